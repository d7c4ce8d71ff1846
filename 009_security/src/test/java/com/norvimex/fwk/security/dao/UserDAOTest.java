package com.norvimex.fwk.security.dao;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.norvimex.fwk.security.Group;
import com.norvimex.fwk.security.OldPassword;
import com.norvimex.fwk.security.Role;
import com.norvimex.fwk.security.User;
import com.norvimex.fwk.security.exception.UserAlreadyExistsException;
import com.norvimex.fwk.security.exception.UserPasswordException;

class UserDAOTest extends SecurityTestSupport {

    static List<String> names(java.util.Collection _entities) {
        // String.valueOf calls toString, which Group and Role define as the name, and sorting
        // makes the comparison independent of the order of the collection.
        return ((java.util.Collection<Object>) _entities).stream().map(String::valueOf).sorted().collect(Collectors.toList());
    }

    @Test
    void createsValidatesUpdatesFindsAndDeletesAUser() throws Exception {
        Role cashier = role("Cashier");
        Role manager = role("Manager");
        Role supervisor = role("Supervisor");
        Group staff = group("Staff");
        Group leads = group("Leads", supervisor);

        User ana = newUser("ana", "secret12");
        ana.getRoles().add(cashier);
        ana.getGroups().add(staff);
        assertEquals("User 'ana' created.", tx(() -> userDAO.createUser(ana)));
        // createUser writes the salt (64 uppercase hex digits) and the hash (40) back onto the ana
        // object.
        assertTrue(ana.getPasswordSalt().matches("[0-9A-F]{64}"));
        assertTrue(ana.getPassword().matches("[0-9A-F]{40}"));
        // Validation needs no session; it uses the salt and hash that are now on the ana object.
        assertTrue(userDAO.validatePassword("secret12", ana));
        assertFalse(userDAO.validatePassword("secret13", ana));

        // load returns a copy detached from its session, which is edited and then saved in a new
        // transaction.
        User edited = load("ana");
        edited.setPassword("changed34");
        edited.getRoles().remove(cashier);
        edited.getRoles().add(manager);
        edited.getGroups().add(leads);
        String description = tx(() -> userDAO.updateUser(edited, true));
        assertTrue(description.contains("Added 'Leads' groups."), description);
        // Role changes are reported as removals then additions, with no space between the two
        // sentences.
        assertTrue(description.contains("Deleted 'Cashier' roles.Added 'Manager' roles."), description);
        assertTrue(description.endsWith("The password has been updated."), description);

        // Called outside tx, so pm.close() right after ends the session; everything read below
        // must already have been loaded by this call.
        User full = userDAO.findByUserNameFull("ana");
        pm.close();
        assertEquals(List.of("Leads", "Staff"), names(full.getGroups()));
        // Roles come both directly and through groups: Manager is held directly and Supervisor
        // through Leads, while Staff adds none.
        assertEquals(List.of("Manager", "Supervisor"), names(full.getAllUserRoles()));
        // getRole also finds a role that the user holds only through a group.
        assertEquals(supervisor, full.getRole("Supervisor"));
        assertTrue(userDAO.validatePassword("changed34", full));
        assertFalse(userDAO.validatePassword("secret12", full));

        assertNull(load("nobody"));
        assertEquals("User 'ana' deleted.", tx(() -> userDAO.deleteUser(userDAO.findByUserName("ana"))));
        assertNull(load("ana"));
        // A password change happened above, yet no old password for ana is left after the delete.
        assertTrue(tx(() -> userDAO.getOldPasswordDAO().findOldPasswordsByUsername("ana")).isEmpty());
    }

    @Test
    void createUserEnforcesThePasswordRulesAndUniqueNames() throws Exception {
        // Six passwords that createUser must refuse.
        for (String bad : new String[] {"short1", "lettersonly", "12345678", "with space1", "special#12", null}) {
            Exception refused = assertThrows(RuntimeException.class, () -> tx(() -> userDAO.createUser(newUser("bea", bad))));
            // null may fail with any RuntimeException; every other value must fail with
            // UserPasswordException.
            assertTrue(refused instanceof UserPasswordException || bad == null, bad + ": " + refused);
        }
        // None of the refused attempts left a user behind.
        assertNull(load("bea"));
        tx(() -> userDAO.createUser(newUser("bea", "goodpass1")));
        assertThrows(UserAlreadyExistsException.class, () -> tx(() -> userDAO.createUser(newUser("bea", "otherpass1"))));
    }

    @Test
    void keepsTheLastPasswordsAndRefusesReusingThem() throws Exception {
        // The history length is shared with the other tests through the same DAO, so it is set to
        // 2 here and put back to 5 in finally.
        userDAO.getOldPasswordDAO().getConfiguration().setOldPasswords(2);
        try {
            tx(() -> userDAO.createUser(newUser("cid", "first111")));
            changePassword("cid", "second22");
            changePassword("cid", "third333");
            changePassword("cid", "fourth44");
            // Three passwords were replaced (first, second, third), but with a limit of 2 only two
            // are kept; first111 is the one dropped, as the end of the test shows.
            List history = (List) tx(() -> userDAO.getOldPasswordDAO().findOldPasswordsByUsername("cid"));
            assertEquals(2, history.size());
            for (Object old : history) {
                assertNotNull(((OldPassword) old).getPasswordSalt());
            }
            UserPasswordException reused = assertThrows(UserPasswordException.class, () -> changePassword("cid", "second22"));
            assertEquals("passwordAlreadyExists", reused.getMessage());
            // The current password counts as used as well.
            assertThrows(UserPasswordException.class, () -> changePassword("cid", "fourth44"));
            // The name cid is already taken, yet the failure is about the old password, so the
            // password is checked before the name.
            assertThrows(UserPasswordException.class, () -> tx(() -> userDAO.createUser(newUser("cid", "third333"))));
            // The oldest one has left the history, so it may be used again.
            changePassword("cid", "first111");
            assertTrue(userDAO.validatePassword("first111", load("cid")));
        } finally {
            userDAO.getOldPasswordDAO().getConfiguration().setOldPasswords(5);
        }
    }

    @Test
    void blocksInactiveUsersButNotAdministrators() throws Exception {
        Role administrator = role("Administrator");
        // 100 days in milliseconds is 100L*24*3600*1000 = 8,640,000,000, which is beyond the int
        // range, hence the long literal.
        Date longAgo = new Date(System.currentTimeMillis() - 100L * 24 * 3600 * 1000);
        Group admins = group("Admins", administrator);
        // Each name sets up one case: boss and chief hold Administrator directly or through
        // Admins, fresh logged in just now, exempt has blocking turned off and newbie has no last
        // login.
        String[] names = {"idle", "boss", "fresh", "exempt", "newbie", "chief"};
        for (String name : names) {
            User user = newUser(name, "password1");
            user.setBlocksOnUserNoActivity(!name.equals("exempt"));
            user.setLastUserLogin(name.equals("fresh") ? new Date() : name.equals("newbie") ? null : longAgo);
            if (name.equals("boss")) {
                user.getRoles().add(administrator);
            }
            if (name.equals("chief")) {
                user.getGroups().add(admins);
            }
            tx(() -> userDAO.createUser(user));
        }
        userDAO.openSessionAndBlockInactiveUsers();
        // Only idle is disabled: an old last login is not enough to block a user who has blocking
        // off, has no login date or holds Administrator by either route.
        assertFalse(load("idle").isEnabled());
        assertTrue(load("boss").isEnabled());
        assertTrue(load("fresh").isEnabled());
        assertTrue(load("exempt").isEnabled());
        assertTrue(load("newbie").isEnabled());
        assertTrue(load("chief").isEnabled());
    }
}
