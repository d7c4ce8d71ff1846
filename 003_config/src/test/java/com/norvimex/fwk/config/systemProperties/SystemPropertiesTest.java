/*
 * In setUp, writes categories, system properties, a company–region–store chain, a terminal and
 * per-object ConfigurationValue rows through the persistence manager of the Spring test context,
 * in one committed transaction. The first test resolves the terminal's values through
 * DBConfiguratorCategory, where a more specific level overrides a wider one. The other two query
 * SystemPropertyDAO and check that an update writes an Audit row. All tests share this static
 * data. The only writes in the tests change mail.host's value and add backup.mail.host, and no
 * other test's assertion depends on either, so the tests pass in any order.
 */
package com.norvimex.fwk.config.systemProperties;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import com.norvimex.fwk.config.impl.DBConfiguratorCategory;
import com.norvimex.fwk.config.systemProperties.dao.SystemPropertyDAO;
import com.norvimex.fwk.config.systemProperties.impl.ConfigurationValue;
import com.norvimex.fwk.config.systemProperties.impl.PropertyCategory;
import com.norvimex.fwk.config.systemProperties.impl.SystemProperty;
import com.norvimex.fwk.management.audit.impl.Audit;
import com.norvimex.fwk.persistence.IPersistenceManager;
import com.norvimex.fwk.retailmodel.impl.Company;
import com.norvimex.fwk.retailmodel.impl.Region;
import com.norvimex.fwk.retailmodel.impl.Store;
import com.norvimex.fwk.retailmodel.impl.Terminal;

/**
 * A terminal's category values at company, store and terminal level, and the system property
 * DAO, on an in-memory HSQLDB.
 */
class SystemPropertiesTest {

    /**
     * Its properties a to d receive the values of the keys pos.a to pos.d.
     */
    public static class Pos {
        private String a, b, c, d;
        public String getA() { return a; }
        public void setA(String _a) { a = _a; }
        public String getB() { return b; }
        public void setB(String _b) { b = _b; }
        public String getC() { return c; }
        public void setC(String _c) { c = _c; }
        public String getD() { return d; }
        public void setD(String _d) { d = _d; }
    }

    static ClassPathXmlApplicationContext context;
    static IPersistenceManager pm;
    static Integer terminalId;

    /**
     * Persists through pm, so the caller must already have opened pm and begun a transaction.
     */
    static PropertyCategory category(int _code, String _name, String _level) {
        PropertyCategory _category = new PropertyCategory();
        _category.setCode(_code);
        _category.setName(_name);
        _category.setRoLevel(_level);
        pm.create(_category);
        return _category;
    }

    static SystemProperty property(PropertyCategory _category, String _key, String _value) {
        SystemProperty _property = new SystemProperty();
        _property.setName(_key + " name");
        _property.setKey(_key);
        _property.setNewValue(_value);
        _property.setPropertyCategory(_category);
        pm.create(_property);
        return _property;
    }

    static void value(SystemProperty _property, Object _retailObject, String _value) throws Exception {
        ConfigurationValue _configurationValue = new ConfigurationValue();
        _configurationValue.setSystemPropertyId(_property.getId());
        // Company, Store and Terminal expose getId without a shared type being used here, hence
        // the reflective call; the id exists only after pm.create.
        _configurationValue.setRetailObjectId((Integer) _retailObject.getClass().getMethod("getId").invoke(_retailObject));
        _configurationValue.setNewValue(_value);
        pm.create(_configurationValue);
    }

    @BeforeAll
    static void setUp() throws Exception {
        context = new ClassPathXmlApplicationContext("config-test-context.xml");
        pm = (IPersistenceManager) context.getBean("persistenceManager");
        pm.open();
        pm.begin();
        // Category 7 at terminal level holds the four pos properties, category 8 at base level
        // holds mail.host, and category 9 at store level holds shop.c.
        PropertyCategory _category = category(7, "Terminal settings", "terminal");
        PropertyCategory _other = category(8, "Mail", "base");
        SystemProperty _a = property(_category, "pos.a", "base-a");
        SystemProperty _b = property(_category, "pos.b", "base-b");
        SystemProperty _c = property(_category, "pos.c", "base-c");
        SystemProperty _d = property(_category, "pos.d", "base-d");
        property(_other, "mail.host", "localhost");
        PropertyCategory _shop = category(9, "Shop settings", "store");
        SystemProperty _shopC = property(_shop, "shop.c", "base-shop-c");

        Store _store = new Store();
        _store.setCode("S1");
        pm.create(_store);
        Region _region = new Region();
        _region.setCode("R1");
        _region.setStores(new ArrayList(List.of(_store)));
        Company _company = new Company();
        _company.setCode("C1");
        _company.setRegions(new ArrayList(List.of(_region)));
        pm.create(_company);
        // The terminal reaches its company only through its store, the region listing that store,
        // and the company listing that region.
        Terminal _terminal = new Terminal();
        _terminal.setCode("T1");
        _terminal.setStore(_store);
        pm.create(_terminal);
        // Precedence per key: pos.a has no rows and stays base-a; pos.b has a company row, giving
        // company-b; pos.c has company and store rows, and store wins with store-c; pos.d has all
        // three, and the terminal wins with terminal-d.
        value(_b, _company, "company-b");
        value(_c, _company, "company-c");
        value(_d, _company, "company-d");
        value(_c, _store, "store-c");
        value(_d, _store, "store-d");
        value(_d, _terminal, "terminal-d");
        // values of another level's category on the same store and company stay out of the terminal's
        value(_shopC, _company, "company-shop-c");
        value(_shopC, _store, "store-shop-c");
        pm.commit();
        pm.close();
        // The id is read once the data is committed; the tests use it to pick the terminal.
        terminalId = _terminal.getId();
    }

    @AfterAll
    static void tearDown() {
        context.close();
    }

    static void assertTerminalValues(Pos _pos) {
        assertEquals("base-a", _pos.getA());
        assertEquals("company-b", _pos.getB());
        assertEquals("store-c", _pos.getC());
        assertEquals("terminal-d", _pos.getD());
    }

    @Test
    void terminalGetsItsCategoryValuesOverriddenByStoreAndTerminal() {
        DBConfiguratorCategory _configurator = (DBConfiguratorCategory) context.getBean("terminalConfigurator");
        pm.open();
        try {
            Pos _pos = new Pos();
            Map _objects = new HashMap();
            _objects.put("pos", new ArrayList(List.of(_pos)));
            // The retail object id must be set before initialize, which reads the values for it.
            _configurator.setIdRetailObject(terminalId);
            _configurator.setConfiguredObjects(_objects);
            _configurator.initialize();
            assertTerminalValues(_pos);

            // The map holds only the four keys of category 7, resolved for the terminal; shop.c
            // and mail.host are absent.
            Map _values = _configurator.getConfigureObjects("terminal", terminalId);
            assertEquals(Map.of("pos.a", "base-a", "pos.b", "company-b", "pos.c", "store-c", "pos.d", "terminal-d"), _values);

            // each object configured for the level gets every value, base values included
            for (int i = 0; i < 2; i++) {
                Pos _other = new Pos();
                Map _byName = new HashMap();
                _byName.put("pos", new ArrayList(List.of(_other)));
                // Two rounds with fresh objects show that a repeated call sets every value again.
                _configurator.configureObjects("terminal", terminalId, _byName);
                assertTerminalValues(_other);
            }
        } finally {
            pm.close();
        }
    }

    @Test
    void systemPropertiesAreFoundAndUpdatedWithAnAuditRow() {
        SystemPropertyDAO _dao = (SystemPropertyDAO) context.getBean("systemPropertyDAO");
        pm.open();
        try {
            // Matches the four pos. properties and none of the mail or shop ones.
            assertEquals(4, _dao.findPropertiesByName("pos.").size());
            assertEquals(1, _dao.findPropertiesByCategoryCode(8).size());
            // With a key, only that property of category 7 matches; with a null key, all four of
            // the category match.
            assertEquals(1, _dao.findByParameters("pos.a", 7).size());
            assertEquals(4, _dao.findByParameters(null, 7).size());
            // A property with no id or key is rejected with SystemPropertyException.
            assertThrows(SystemPropertyException.class, () -> _dao.update(new SystemProperty()));

            pm.begin();
            SystemProperty _host = _dao.findPropertiesByKey("mail.host");
            // The caller carries the previous value in oldValue, which is where the audit text's
            // "from 'localhost'" comes from.
            _host.setOldValue(_host.getNewValue());
            _host.setNewValue("mailer");
            _dao.update(_host, "admin");
            pm.commit();
            pm.close();

            // A new session after the commit, so the checks read what was stored.
            pm.open();
            assertEquals("mailer", _dao.findPropertiesByKey("mail.host").getNewValue());
            // The single ? is bound from the parameter list, here the user passed to update.
            List _audits = (List) pm.select("from Audit a where a.user = ?", List.of("admin"));
            assertEquals(1, _audits.size());
            assertEquals("Property value: mail.host changed from 'localhost' to 'mailer'.", ((Audit) _audits.get(0)).getDescription());
        } finally {
            pm.close();
        }
    }

    @Test
    void propertiesAreFoundByTheExactKeyAndWithoutParameters() {
        SystemPropertyDAO _dao = (SystemPropertyDAO) context.getBean("systemPropertyDAO");
        pm.open();
        try {
            pm.begin();
            // A second key ending in mail.host, so the lookup below shows that findPropertiesByKey
            // matches the whole key.
            property(category(10, "Backup mail", "base"), "backup.mail.host", "backup");
            pm.commit();
            assertEquals("mail.host", _dao.findPropertiesByKey("mail.host").getKey());
            // With both parameters null, every property counts: four pos, mail.host, shop.c and
            // backup.mail.host, seven in all.
            assertEquals(7, _dao.findByParameters(null, null).size());
        } finally {
            pm.close();
        }
    }
}
