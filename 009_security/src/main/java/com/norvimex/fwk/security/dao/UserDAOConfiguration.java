/*
 * Holds settings for user accounts as plain bean properties: a minimum password size, three
 * character-kind flags, a list of administrator roles and a day count for inactive users. Each
 * setter stores its argument as given, with no range or null check, and each getter returns the
 * stored value.
 */
package com.norvimex.fwk.security.dao;

import java.util.List;

public class UserDAOConfiguration {

    // password settings
    //*************GENERAL PROPERTIES
    protected int minPasswordSize;
    protected boolean useNumericCharacter;
    protected boolean useAlphabeticalCharacter;
    protected boolean specialCharactersAllowed;
    /**
     * The list is kept by reference, so changes the caller makes after setting it also show
     * through the getter.
     */
    private List userAdministratorRoles;
    private long blockInactiveUserMinDays;
    
	public long getBlockInactiveUserMinDays() {
		return blockInactiveUserMinDays;
	}
    /**
     * Zero or negative values are stored unchanged.
     */
    public void setBlockInactiveUserMinDays(long blockInactiveUserMinDays) {
		this.blockInactiveUserMinDays = blockInactiveUserMinDays;
	}
    public List getUserAdministratorRoles() {
        return userAdministratorRoles;
    }
    public void setUserAdministratorRoles(List userAdministratorRoles) {
        this.userAdministratorRoles = userAdministratorRoles;
    }
    public int getMinPasswordSize() {
        return minPasswordSize;
    }
    public void setMinPasswordSize(int minPasswordSize) {
        this.minPasswordSize = minPasswordSize;
    }
    public boolean isUseNumericCharacter() {
        return useNumericCharacter;
    }
    public void setUseNumericCharacter(boolean useNumericCharacter) {
        this.useNumericCharacter = useNumericCharacter;
    }
    public boolean isUseAlphabeticalCharacter() {
        return useAlphabeticalCharacter;
    }
    public void setUseAlphabeticalCharacter(boolean useAlphabeticalCharacter) {
        this.useAlphabeticalCharacter = useAlphabeticalCharacter;
    }
    public boolean isSpecialCharactersAllowed() {
        return specialCharactersAllowed;
    }
    public void setSpecialCharactersAllowed(boolean specialCharactersAllowed) {
        this.specialCharactersAllowed = specialCharactersAllowed;
    }
}
