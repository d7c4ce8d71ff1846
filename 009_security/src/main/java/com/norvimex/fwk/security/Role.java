package com.norvimex.fwk.security;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;

/**
 * A named permission, held by users directly or through their groups. Two roles are equal when
 * they have the same id, so roles loaded in different sessions compare equal.
 */
public class Role implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer id;

    private String name;

    private String description;

    /**
     * Finds a role by name in a collection of roles.
     * @param roles roles to look in; null gives null
     * @param roleName name of the role to look for
     * @return the first role with that name, or null
     */
    public static Role getRole(Collection roles, String roleName) {
        if (roles != null) {
            for (Iterator i = roles.iterator(); i.hasNext();) {
                Role role = (Role) i.next();
                if (role.getName().equals(roleName)) {
                    return role;
                }
            }
        }
        return null;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer _id) {
        this.id = _id;
    }

    public String getName() {
        return name;
    }

    public void setName(String _name) {
        this.name = _name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String _description) {
        this.description = _description;
    }

    /**
     * Equal by id; a role without id is equal only to itself.
     */
    public boolean equals(Object _object) {
        if (this == _object) {
            return true;
        }
        if (id == null || !(_object instanceof Role)) {
            return false;
        }
        return id.equals(((Role) _object).getId());
    }

    public int hashCode() {
        return (id == null) ? System.identityHashCode(this) : id.hashCode();
    }

    /**
     * @return name
     */
    public String toString() {
        return name;
    }
}
