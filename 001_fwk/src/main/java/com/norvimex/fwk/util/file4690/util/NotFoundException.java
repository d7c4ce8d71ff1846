/*
 * Checked exception with an optional message; it adds nothing to Exception.
 */
package com.norvimex.fwk.util.file4690.util;

public class NotFoundException extends Exception
{
    public NotFoundException ()
    {
        super();
    }

    public NotFoundException (String _messageString)
    {
        super(_messageString);
    }
}
