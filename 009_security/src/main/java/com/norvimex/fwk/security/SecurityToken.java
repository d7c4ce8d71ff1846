package com.norvimex.fwk.security;

/**
 * A salt and the password hashed with it, as UserDAO computes them. Not stored.
 */
public class SecurityToken {

    /** Salt, as hexadecimal text. */
    private String salt;

    /** Hashed password, as hexadecimal text. */
    private String hashedPassword;

    public String getSalt() {
        return salt;
    }

    public void setSalt(String _salt) {
        this.salt = _salt;
    }

    public String getHashedPassword() {
        return hashedPassword;
    }

    public void setHashedPassword(String _hashedPassword) {
        this.hashedPassword = _hashedPassword;
    }
}
