/*
 * Base class for the security DAO tests: it builds one Spring context per test class and keeps the
 * persistence manager and three DAOs in static fields. Every test step goes through tx. role and
 * group persist new entities through it and return the same objects, which tests go on using after
 * their session closes. newUser only builds an unsaved enabled user with empty group and role
 * lists, and load and changePassword each use a fresh session through tx.
 */
package com.norvimex.fwk.security.dao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import com.norvimex.fwk.persistence.IPersistenceManager;
import com.norvimex.fwk.security.Group;
import com.norvimex.fwk.security.Role;
import com.norvimex.fwk.security.User;

/** Wires the shipped security DAOs over HSQLDB; each tx(...) is one session and transaction. */
abstract class SecurityTestSupport {

    static ClassPathXmlApplicationContext context;
    static IPersistenceManager pm;
    static UserDAO userDAO;
    static GroupDAO groupDAO;
    static RoleDAO roleDAO;

    @BeforeAll
    static void wire() {
        // The fields are static in this base class and shared by every subclass, so each test
        // class wires them again when it starts.
        context = new ClassPathXmlApplicationContext("security-test-context.xml");
        pm = (IPersistenceManager) context.getBean("persistenceManager");
        userDAO = (UserDAO) context.getBean("userDAO");
        groupDAO = (GroupDAO) context.getBean("groupDAO");
        roleDAO = (RoleDAO) context.getBean("roleDAO");
    }

    @AfterAll
    static void close() {
        context.close();
    }

    /**
     * The commit runs only if the work returns. If it throws, no commit is made, the session is
     * still closed in finally and the exception reaches the caller, which is what the assertThrows
     * checks depend on.
     */
    static <T> T tx(Callable<T> _work) throws Exception {
        pm.open();
        pm.begin();
        try {
            T result = _work.call();
            pm.commit();
            return result;
        } finally {
            pm.close();
        }
    }

    static Role role(String _name) throws Exception {
        Role role = new Role();
        role.setName(_name);
        role.setDescription(_name + " role");
        // createRole receives this very object, so the caller keeps whatever the DAO sets on it,
        // including the id that equality is based on.
        tx(() -> roleDAO.createRole(role));
        return role;
    }

    static Group group(String _name, Role... _roles) throws Exception {
        Group group = new Group();
        group.setName(_name);
        // Arrays.asList gives a fixed-size list, so it is copied into an ArrayList that tests can
        // add to and remove from; group("Staff") gives an empty one.
        group.setRoles(new ArrayList(Arrays.asList(_roles)));
        tx(() -> groupDAO.createGroup(group));
        return group;
    }

    static User newUser(String _name, String _password) {
        User user = new User();
        user.setName(_name);
        // The lookups in the tests, such as findByUserName("ana"), match the value set with
        // setName; setUserName gets a longer text.
        user.setUserName(_name + " full name");
        user.setPassword(_password);
        user.setEnabled(true);
        // Empty, mutable lists so that tests can add groups and roles before calling createUser.
        user.setGroups(new ArrayList());
        user.setRoles(new ArrayList());
        return user;
    }

    /** Loads the user in a session of its own, so the result is detached, as a screen would hold it. */
    static User load(String _name) throws Exception {
        return tx(() -> userDAO.findByUserName(_name));
    }

    /** Changes the password of a detached copy of the user through updateUser. */
    static String changePassword(String _name, String _password) throws Exception {
        User user = load(_name);
        user.setPassword(_password);
        return tx(() -> userDAO.updateUser(user, true));
    }
}
