/*
 * Exercises GroupDAO and RoleDAO against the context wired by SecurityTestSupport, running each
 * step in its own tx so every entity handed to a DAO is detached from the session that loaded it.
 * The group test creates roles and a group, edits a detached copy and checks the change
 * descriptions updateGroup returns. It also checks the lookups by role, user and name fragment,
 * the refusal to delete a group a user still belongs to, and that a delete recorded with
 * addAuditRegister gives one audit row. The role test covers renaming, changing only the
 * description, a name clash on update, and the refusal to delete while a user or a group still
 * holds the role.
 */
package com.norvimex.fwk.security.dao;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.norvimex.fwk.management.audit.dao.AuditDAO;
import com.norvimex.fwk.security.Group;
import com.norvimex.fwk.security.Role;
import com.norvimex.fwk.security.User;
import com.norvimex.fwk.security.exception.GroupAlreadyExistsException;
import com.norvimex.fwk.security.exception.GroupNotExistentException;
import com.norvimex.fwk.security.exception.GroupReferentialIntegrityException;
import com.norvimex.fwk.security.exception.RoleAlreadyExistsException;
import com.norvimex.fwk.security.exception.RoleNotExistentException;
import com.norvimex.fwk.security.exception.RoleReferentialIntegrityException;

class GroupRoleDAOTest extends SecurityTestSupport {

    @Test
    void createsUpdatesFindsAndDeletesGroups() throws Exception {
        Role seller = role("Seller");
        Role refunds = role("Refunds");
        Group group = group("Sales", seller);
        // A second group with the name of an existing one is refused, even though it is a new
        // object.
        assertThrows(GroupAlreadyExistsException.class, () -> group("Sales"));

        // A screen holds the group with its roles, renames it and gives it one more role.
        Group edited = tx(() -> {
            Group found = groupDAO.findByGroupName("Sales");
            // Reading the size fills the roles list while the session is still open, so the
            // detached copy can be read and changed after tx closes it.
            found.getRoles().size();
            return found;
        });
        edited.setName("Shop");
        edited.getRoles().add(refunds);
        // The description names each change in turn, the rename then the added role, each sentence
        // followed by a space.
        assertEquals("Group name has changed from 'Sales' to 'Shop'. Added 'Refunds'. ",
                tx(() -> groupDAO.updateGroup(edited)));
        edited.getRoles().remove(seller);
        // With the name unchanged the description opens with the group name instead of a rename
        // note, then lists the removed role.
        assertEquals("Group 'Shop'. Deleted 'Seller'. ", tx(() -> groupDAO.updateGroup(edited)));
        assertEquals(List.of(refunds), tx(() -> roleDAO.findByGroupName("Shop")));
        // Group equality is by id, so the freshly loaded group matches the detached edited copy.
        assertEquals(List.of(edited), tx(() -> groupDAO.findByRoleName("Refunds")));
        // A name fragment search: 'ho' is found in 'Shop', so exactly one group comes back.
        assertEquals(1, tx(() -> groupDAO.findGroupsByGroupName("ho")).size());
        // The old name finds nothing, so the rename replaced the name rather than adding a second
        // group.
        assertNull(tx(() -> groupDAO.findByGroupName("Sales")));

        User dan = newUser("dan", "password1");
        // group and edited share an id, so dan joins the renamed group.
        dan.getGroups().add(group);
        tx(() -> userDAO.createUser(dan));
        assertEquals(List.of(edited), tx(() -> groupDAO.findByUserName("dan")));
        // A group that a user still belongs to cannot be deleted.
        assertThrows(GroupReferentialIntegrityException.class,
                () -> tx(() -> groupDAO.deleteGroup(groupDAO.findByGroupName("Shop"))));
        tx(() -> userDAO.deleteUser(userDAO.findByUserName("dan")));
        // The delete description is written as an audit entry under 'admin' in the same
        // transaction as the delete.
        assertEquals("Group 'Shop' deleted.", tx(() -> {
            String description = groupDAO.deleteGroup(groupDAO.findByGroupName("Shop"));
            groupDAO.addAuditRegister("admin", description);
            return description;
        }));
        // edited still carries the deleted group's id, so a second delete reports that the group
        // no longer exists.
        assertThrows(GroupNotExistentException.class, () -> tx(() -> groupDAO.deleteGroup(edited)));
        AuditDAO auditDAO = (AuditDAO) context.getBean("auditDAO");
        // The filters include 'admin' and 'Security'; only the one entry written above is
        // expected.
        List audit = tx(() -> auditDAO.findByParameters(null, null, "admin", null, "Security", 10, "admin", null, null));
        assertEquals(1, audit.size());
    }

    @Test
    void createsRenamesFindsAndDeletesRoles() throws Exception {
        Role auditor = role("Auditor");
        assertThrows(RoleAlreadyExistsException.class, () -> role("Auditor"));

        auditor.setName("Inspector");
        // auditor is the same object passed to createRole, so changing its name and passing it
        // back renames the stored role.
        assertEquals("Role name has changed from 'Auditor' to 'Inspector'. ", tx(() -> roleDAO.updateRole(auditor)));
        auditor.setDescription("checks the books");
        // A change to the description alone returns a null description, yet the lookup below shows
        // the change was saved.
        assertNull(tx(() -> roleDAO.updateRole(auditor)));
        Role found = tx(() -> roleDAO.findByRoleName("Inspector"));
        assertEquals("checks the books", found.getDescription());
        assertNull(tx(() -> roleDAO.findByRoleName("Auditor")));
        // Searches by a fragment of the name and by a fragment of the description each find the
        // renamed role.
        assertEquals(List.of(auditor), tx(() -> roleDAO.findRolesByRoleName("spect")));
        assertEquals(List.of(auditor), tx(() -> roleDAO.findByDescription("books")));
        Role clerk = role("Clerk");
        clerk.setName("Inspector");
        // Renaming clerk onto the name of another role is refused.
        assertThrows(RoleAlreadyExistsException.class, () -> tx(() -> roleDAO.updateRole(clerk)));
        clerk.setName("Teller");
        clerk.setDescription("serves customers");
        // After the refused update, clerk can still be renamed and given a new description in a
        // later transaction.
        tx(() -> roleDAO.updateRole(clerk));
        assertEquals("serves customers", tx(() -> roleDAO.findByRoleName("Teller")).getDescription());

        // In use by a user directly, then by a group: delete is refused both times.
        User eve = newUser("eve", "password1");
        eve.getRoles().add(auditor);
        tx(() -> userDAO.createUser(eve));
        Group office = group("Office", auditor);
        assertEquals(List.of(auditor), tx(() -> roleDAO.findByUserName("eve")));
        assertThrows(RoleReferentialIntegrityException.class,
                () -> tx(() -> roleDAO.deleteRole(roleDAO.findByRoleName("Inspector"))));
        tx(() -> userDAO.deleteUser(userDAO.findByUserName("eve")));
        // Refused again after eve is gone, because group Office still holds the role.
        assertThrows(RoleReferentialIntegrityException.class,
                () -> tx(() -> roleDAO.deleteRole(roleDAO.findByRoleName("Inspector"))));
        tx(() -> groupDAO.deleteGroup(groupDAO.findByGroupName("Office")));
        // Once no user or group holds it, the delete goes through and returns its description.
        assertEquals("Role 'Inspector' deleted.", tx(() -> roleDAO.deleteRole(roleDAO.findByRoleName("Inspector"))));
        // auditor keeps the deleted role's id, so deleting it again reports the role missing.
        assertThrows(RoleNotExistentException.class, () -> tx(() -> roleDAO.deleteRole(auditor)));
    }
}
