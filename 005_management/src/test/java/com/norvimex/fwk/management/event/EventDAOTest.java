/*
 * Tests EventDAO, EventCategoryDAO and EventTypeDAO using beans from a Spring context shared by
 * the class. The first test stores a 4500-character description and checks that it comes back in
 * several rows that join, in id order, into the original text. The second test creates a category
 * and a type, then finds them by name and by primary key. createEvent is called before pm.open;
 * each find runs between pm.open and pm.close.
 */
package com.norvimex.fwk.management.event;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import com.norvimex.fwk.management.event.dao.EventCategoryDAO;
import com.norvimex.fwk.management.event.dao.EventDAO;
import com.norvimex.fwk.management.event.dao.EventTypeDAO;
import com.norvimex.fwk.management.event.impl.Event;
import com.norvimex.fwk.management.event.impl.EventCategory;
import com.norvimex.fwk.management.event.impl.EventType;
import com.norvimex.fwk.persistence.IPersistenceManager;

class EventDAOTest {

    static ClassPathXmlApplicationContext context;
    static IPersistenceManager pm;

    @BeforeAll
    static void wire() {
        context = new ClassPathXmlApplicationContext("management-test-context.xml");
        pm = (IPersistenceManager) context.getBean("persistenceManager");
    }

    @AfterAll
    static void close() {
        context.close();
    }

    @Test
    void createsLongEventsInSeveralRowsAndFindsThem() {
        EventDAO eventDAO = (EventDAO) context.getBean("eventDAO");
        StringBuilder text = new StringBuilder();
        // The letters cycle a to z, so joining the rows in the wrong order would not rebuild the
        // text.
        for (int i = 0; i < 4500; i++) {
            text.append((char) ('a' + i % 26));
        }
        // Arguments are host, severity, event type, event id and description; no begin or commit
        // surrounds these calls.
        eventDAO.createEvent("pos-07", "ERROR", EventConstants.TYPE_FRAMEWORK_CONSOLE, Integer.valueOf(7), text.toString());
        eventDAO.createEvent("pos-08", "INFO", EventConstants.TYPE_FRAMEWORK_SECURITY, Integer.valueOf(8), "short");

        pm.open();
        // "pos-0%" and "Con%" act as patterns. Three matching rows for one long event show that
        // its description was split into three rows.
        List<Event> rows = eventDAO.findByParameters(null, null, "pos-0%", "ERROR", "Con%", Integer.valueOf(7), Integer.valueOf(10));
        assertEquals(3, rows.size());
        StringBuilder joined = new StringBuilder();
        // Sorting by id restores the written order before the descriptions are joined.
        rows.stream().sorted((a, b) -> a.getId().compareTo(b.getId()))
                .forEach(e -> joined.append(e.getDescription()));
        assertEquals(text.toString(), joined.toString());
        // With no filter, the 3 rows of the long event plus the short one make 4.
        assertEquals(4, eventDAO.findByParameters(null, null, null, null, null, null, Integer.valueOf(10)).size());
        // An exact host value selects only the short event.
        assertEquals(1, eventDAO.findByParameters(null, null, "pos-08", null, null, null, Integer.valueOf(10)).size());
        pm.close();
    }

    @Test
    void findsCategoriesAndTypesByName() {
        EventCategoryDAO categoryDAO = (EventCategoryDAO) context.getBean("eventCategoryDAO");
        EventTypeDAO typeDAO = (EventTypeDAO) context.getBean("eventTypeDAO");
        pm.open();
        pm.begin();
        EventCategory category = new EventCategory();
        category.setName("Security");
        // Both are created inside begin/commit, so their keys are set before the lookups below.
        categoryDAO.create(category);
        EventType type = new EventType();
        type.setName("Login");
        typeDAO.create(type);
        pm.commit();

        List categories = (List) categoryDAO.findByName("Security");
        assertEquals(1, categories.size());
        assertEquals("Security", ((EventCategory) categoryDAO.findByPrimaryKey(category.getId())).getName());
        List types = (List) typeDAO.findByName("Login");
        // EventType is looked up by its eventTypeCode, which serves as its primary key.
        assertEquals(type.getEventTypeCode(), ((EventType) types.get(0)).getEventTypeCode());
        assertEquals("Login", ((EventType) typeDAO.findByPrimaryKey(type.getEventTypeCode())).getName());
        // An unknown name gives an empty list.
        assertTrue(((List) typeDAO.findByName("Logout")).isEmpty());
        pm.close();
    }
}
