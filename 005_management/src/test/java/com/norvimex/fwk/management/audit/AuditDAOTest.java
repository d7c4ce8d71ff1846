/*
 * Runs AuditDAO against the persistence manager and DAO beans wired in
 * management-test-context.xml, loaded once for the class and closed afterwards. The single test
 * writes three rows: two through addAuditRegister and one built by hand with a date 40 days back.
 * It then searches by user, by partial type, source and host values, and with a row limit, and
 * lists the sources and users. Finally it purges rows older than a 30-day minimum and finds the
 * purge recorded as a new audit row. Writes, searches and the purge run inside pm.begin/commit,
 * within one pm.open/close.
 */
package com.norvimex.fwk.management.audit;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import com.norvimex.fwk.management.audit.dao.AuditDAO;
import com.norvimex.fwk.management.audit.dao.AuditDAOConfiguration;
import com.norvimex.fwk.management.audit.impl.Audit;
import com.norvimex.fwk.persistence.IPersistenceManager;

class AuditDAOTest {

    static ClassPathXmlApplicationContext context;
    static IPersistenceManager pm;
    static AuditDAO auditDAO;

    @BeforeAll
    static void wire() {
        // Static because @BeforeAll methods must be static; every test shares this one context.
        context = new ClassPathXmlApplicationContext("management-test-context.xml");
        pm = (IPersistenceManager) context.getBean("persistenceManager");
        auditDAO = (AuditDAO) context.getBean("auditDAO");
    }

    @AfterAll
    static void close() {
        context.close();
    }

    @Test
    void addsSearchesListsAndPurgesAuditRows() {
        Date now = new Date();
        pm.open();
        pm.begin();
        // Short form: type, source, user and description.
        auditDAO.addAuditRegister(AuditTypeConstants.AUDIT_TYPE_INFO, AuditSourceConstants.TYPE_FRAMEWORK_SECURITY, "ana", "login");
        // Long form also sets host address, host name, state and details, which the second search
        // below matches.
        auditDAO.addAuditRegister(AuditTypeConstants.AUDIT_TYPE_WARNING, AuditSourceConstants.TYPE_FRAMEWORK_RETAILMODEL, "bob",
                "store changed", "10.1.2.3", "pos-01", AuditTypeConstants.State.STATE_OK, "details");
        Audit old = new Audit();
        old.setType(AuditTypeConstants.AUDIT_TYPE_INFO);
        old.setSource(AuditSourceConstants.TYPE_FRAMEWORK_CONSOLE);
        old.setUser("carl");
        old.setDescription("long ago");
        // 40 days in ms is 40*24*3600*1000 = 3,456,000,000, more than an int can hold, so the 40L
        // makes the product a long.
        old.setDate(new Date(now.getTime() - 40L * 24 * 3600 * 1000));
        auditDAO.create(old);
        pm.commit();

        pm.begin();
        // Only the user filter is set. "admin" is the user the search is made for, and 10 caps the
        // number of rows returned.
        List byUser = auditDAO.findByParameters(null, null, "ana", null, null, Integer.valueOf(10), "admin", null, null);
        assertEquals(1, byUser.size());
        assertEquals("login", ((Audit) byUser.get(0)).getDescription());
        // A start time one minute back plus the fragments "Warn", "Retail", "10.1" and "pos"
        // select bob's row alone.
        List byTypeSourceHost = auditDAO.findByParameters(new Date(now.getTime() - 60000), null, null, "Warn", "Retail",
                Integer.valueOf(10), "admin", "10.1", "pos");
        assertEquals(1, byTypeSourceHost.size());
        assertEquals("bob", ((Audit) byTypeSourceHost.get(0)).getUser());
        // Every search adds its own row, by the logged on user, so the newest row comes first.
        List all = auditDAO.findByParameters(null, null, null, null, null, Integer.valueOf(2), "admin", null, null);
        // A limit of 2 caps the result even though more rows exist.
        assertEquals(2, all.size());
        assertTrue(((Audit) all.get(0)).getDescription().startsWith("Audit info requested."));
        pm.commit();

        List sources = auditDAO.getEventSourcesList();
        // "Audit" is present only because of the rows the searches wrote; the expected list is in
        // alphabetical order.
        assertEquals(List.of("Audit", "Console", "Retail Model", "Security"), sources);
        // "admin" appears because each search above was recorded for that user.
        assertEquals(List.of("admin", "ana", "bob", "carl"), auditDAO.getAuditUsersList());

        AuditDAOConfiguration configuration = new AuditDAOConfiguration();
        // carl's row is 40 days old, which is past the 30-day minimum, while the other rows were
        // just written.
        configuration.setMinStorageDays(30);
        auditDAO.setConfiguration(configuration);
        pm.begin();
        auditDAO.depurateHistory("admin");
        pm.commit();
        List users = auditDAO.getAuditUsersList();
        // carl had only the old row, so he drops out of the user list.
        assertFalse(users.contains("carl"));
        // The purge is recorded as its own row by admin with source "Audit", and its description
        // reports the single deleted row.
        List purge = auditDAO.findByParameters(null, null, "admin", null, "Audit", Integer.valueOf(10), "admin", null, null);
        assertTrue(((Audit) purge.get(0)).getDescription().contains("Deleted rows: 1."), ((Audit) purge.get(0)).getDescription());
        pm.close();
    }
}
