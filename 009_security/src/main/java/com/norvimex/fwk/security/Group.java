package com.norvimex.fwk.security;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

/**
 * A named set of roles that users belong to. Two groups are equal when they have the same id, so
 * groups loaded in different sessions compare equal.
 */
public class Group implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer id;

    private String name;

    /**
     * Roles of the group, kept as a List (GroupDAO casts it).
     */
    private List roles;

    /**
     * @param roleName name of the role to look for
     * @return the group's role with that name, or null
     */
    public Role getRole(String roleName) {
        return Role.getRole(roles, roleName);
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

    public List getRoles() {
        return roles;
    }

    /**
     * @param _roles roles of the group; must be a List
     */
    public void setRoles(Collection _roles) {
        this.roles = (List) _roles;
    }

    /**
     * Equal by id; a group without id is equal only to itself.
     */
    public boolean equals(Object _object) {
        if (this == _object) {
            return true;
        }
        if (id == null || !(_object instanceof Group)) {
            return false;
        }
        return id.equals(((Group) _object).getId());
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
