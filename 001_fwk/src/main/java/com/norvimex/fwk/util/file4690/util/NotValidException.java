/*
 * Checked exception with an optional message; it adds nothing to Exception.
 */
package com.norvimex.fwk.util.file4690.util;

public class NotValidException extends Exception
{
    public NotValidException ()
    {
        super();
    }

    public NotValidException (String _messageString)
    {
        super(_messageString);
    }
}
