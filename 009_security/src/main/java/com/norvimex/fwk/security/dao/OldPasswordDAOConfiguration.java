/*
 * Holds how many old passwords OldPasswordDAO keeps per user before it overwrites the oldest one.
 */
package com.norvimex.fwk.security.dao;

public class OldPasswordDAOConfiguration {

    private int oldPasswords;

    public int getOldPasswords() {
        return oldPasswords;
    }

    public void setOldPasswords(int oldPasswords) {
        this.oldPasswords = oldPasswords;
    }
}
