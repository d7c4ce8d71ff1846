/*
 * Handles named service requests; only "encryptPassword" is recognised, and every other request
 * returns -3.
 */
package com.norvimex.fwk.os4690;

import com.norvimex.fwk.os4690.tools.Utils;

import java.util.List;

public class OS4690Services
{

    public static String REQ_ENCRIPT = "encryptPassword";

    private native String encryptPassword(String newPassword);

    public int process(String req, List params)
    {
        if (REQ_ENCRIPT.equals(req))
        {
            // Off OS4690 the request succeeds without touching params.
            if (!Utils.runsInOS4690())
			{
			    return 0;
			}
			
            if (Utils.runsInTerminal())
			{
			    // On a terminal, the encrypted text from the native call replaces the password as
			    // the only element of params.
			    String encrypt = encryptPassword((String) params.get(0));
				params.clear();
				params.add(encrypt);
				return 0;
			}
			
            // Elsewhere, pw.286 from the config.path directory runs with the password as argument;
            // success needs rc 0 and at least one entry in params, otherwise -10 is returned.
            String cfgPath = System.getProperty("config.path");

			ExtendedFile pgm = new ExtendedFile(cfgPath, "pw.286");

			String cmd = pgm.getAbsolutePath() + " " + params.get(0);
			cmd = cmd.replaceAll("/cdrive/f_drive/", "f:/");

			params.clear();
			int rc = Utils.process4690Command(cmd, params);

			if (rc == 0 && params.size() > 0)
				return 0;
			else
				return -10;
        }

		return -3;
    }

}
