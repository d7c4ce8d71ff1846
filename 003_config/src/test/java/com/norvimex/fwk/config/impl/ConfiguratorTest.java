/*
 * Checks four configurators that turn key=value lines into setter calls on the objects listed
 * under a key's first segment in configuredObjects. The plain properties configurator reads a file
 * and can reload it on a timer. The DB configurator reads two columns of a query. The Spring
 * variants run inside an application context built from inline XML. Every source carries the same
 * VALUES, so a single assertConfigured covers each of them.
 */
package com.norvimex.fwk.config.impl;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hsqldb.jdbc.JDBCDataSource;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.core.io.ByteArrayResource;

import com.norvimex.fwk.config.ConfigurationException;

class ConfiguratorTest {

    /**
     * Raw List and Map properties let the configurator's parsed lists and maps be set directly,
     * whatever their element types.
     */
    public static class Target {
        private String name;
        private int size;
        private List items;
        private Map options;
        public String getName() { return name; }
        public void setName(String _name) { name = _name; }
        public int getSize() { return size; }
        public void setSize(int _size) { size = _size; }
        public List getItems() { return items; }
        public void setItems(List _items) { items = _items; }
        public Map getOptions() { return options; }
        public void setOptions(Map _options) { options = _options; }
    }

    /**
     * 'uno' arrives as uno without quotes, 3 as an int, [a,'b',3] as the list a, b and Integer 3,
     * and {k=1} as a map from k to Integer 1. other.name names no configured object and must not
     * stop the others from being set.
     */
    static final String VALUES = "target.name='uno'\ntarget.size=3\ntarget.items=[a,'b',3]\ntarget.options={k=1}\nother.name=x\n";

    /**
     * Both the map and the list are mutable, since addAndConfigure adds to the list for "target".
     */
    static Map<String, List<Object>> objects(Object _object) {
        Map<String, List<Object>> _objects = new HashMap<>();
        _objects.put("target", new ArrayList<>(List.of(_object)));
        return _objects;
    }

    static void assertConfigured(Target _target) {
        assertEquals("uno", _target.getName());
        assertEquals(3, _target.getSize());
        assertEquals(List.of("a", "b", 3), _target.getItems());
        assertEquals(1, _target.getOptions().get("k"));
    }

    /**
     * Polls up to 100 × 50 ms, about 5 s, then asserts once more so that a timeout fails the test.
     */
    static void waitFor(java.util.function.BooleanSupplier _condition) throws InterruptedException {
        for (int i = 0; i < 100 && !_condition.getAsBoolean(); i++) Thread.sleep(50);
        assertTrue(_condition.getAsBoolean());
    }

    @Test
    void propertiesConfiguratorSetsValuesAndReloadsAChangedFile(@TempDir File _dir) throws Exception {
        File _file = new File(_dir, "config.properties");
        Files.writeString(_file.toPath(), VALUES);
        Target _target = new Target();
        PropertiesConfigurator _configurator = new PropertiesConfigurator();
        _configurator.setPropertyFile(_file.getPath());
        _configurator.setConfiguredObjects(objects(_target));
        // With the timer on, the file is re-read every 100 ms, which is how the size change below
        // reaches the target without another call.
        _configurator.setUsingTimer(true);
        _configurator.setQueryInterval(100);
        _configurator.initialize();
        assertConfigured(_target);

        Files.writeString(_file.toPath(), VALUES.replace("size=3", "size=4"));
        waitFor(() -> _target.getSize() == 4);
        Target _added = new Target();
        // An object added after the reload is configured with the current values, so it gets size
        // 4 and not the 3 read at initialize.
        _configurator.addAndConfigure(_added, "target");
        assertEquals(4, _added.getSize());
    }

    @Test
    void propertiesConfiguratorFailsOnAMissingFile() {
        PropertiesConfigurator _configurator = new PropertiesConfigurator();
        _configurator.setPropertyFile("/no/such/file.properties");
        _configurator.setConfiguredObjects(objects(new Target()));
        // A missing file surfaces as ConfigurationException from initialize.
        assertThrows(ConfigurationException.class, _configurator::initialize);
    }

    static GenericApplicationContext context(String _configurator) {
        String _xml = "<beans xmlns='http://www.springframework.org/schema/beans' xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance'"
                + " xsi:schemaLocation='http://www.springframework.org/schema/beans http://www.springframework.org/schema/beans/spring-beans-3.2.xsd'>"
                + _configurator
                + "<bean id='target' class='" + Target.class.getName() + "'/></beans>";
        GenericApplicationContext _context = new GenericApplicationContext();
        new XmlBeanDefinitionReader(_context).loadBeanDefinitions(new ByteArrayResource(_xml.getBytes()));
        return _context;
    }

    /**
     * In the Spring variants the list holds bean names, here "target", which the configurator
     * resolves to beans of the context.
     */
    static final String OBJECTS = "<property name='configuredObjects'><map><entry key='target'><list><value>target</value></list></entry></map></property>";

    @Test
    void springPropertiesConfiguratorConfiguresBeansOfTheContext(@TempDir File _dir) throws Exception {
        File _file = new File(_dir, "config.properties");
        Files.writeString(_file.toPath(), VALUES);
        GenericApplicationContext _context = context("<bean id='configurator' class='" + SpringPropertiesConfigurator.class.getName() + "'>"
                + "<property name='propertyFile' value='" + _file.getPath() + "'/>" + OBJECTS + "</bean>");
        // The assertion follows refresh directly, so the configuring happens while the context
        // starts.
        _context.refresh();
        assertConfigured((Target) _context.getBean("target"));
        _context.close();
    }

    /**
     * Each test passes its own in-memory database name; otherwise the second create table on a
     * shared database would fail.
     */
    static JDBCDataSource database(String _name) throws Exception {
        JDBCDataSource _dataSource = new JDBCDataSource();
        _dataSource.setUrl("jdbc:hsqldb:mem:" + _name);
        _dataSource.setUser("SA");
        try (Connection _connection = _dataSource.getConnection(); Statement _statement = _connection.createStatement()) {
            _statement.execute("create table config (k varchar(80), v varchar(80))");
            for (String _line : VALUES.split("\n")) {
                // The limit of 2 splits only at the first '=', so "target.options={k=1}" gives
                // "target.options" and "{k=1}".
                String[] _pair = _line.split("=", 2);
                // Doubling single quotes keeps them inside the SQL literal, so the stored value of
                // target.name is 'uno' with its quotes.
                _statement.execute("insert into config values ('" + _pair[0] + "', '" + _pair[1].replace("'", "''") + "')");
            }
        }
        return _dataSource;
    }

    @Test
    void dbConfiguratorSetsValuesFromATableAndAppliesChanges() throws Exception {
        JDBCDataSource _dataSource = database("dbconfigurator");
        Target _target = new Target();
        DBConfigurator _configurator = new DBConfigurator();
        _configurator.setDatasource(_dataSource);
        _configurator.setSqlString("select k, v from config");
        // objectColumn and objectValue name the result columns that hold the key and the value.
        _configurator.setObjectColumn("k");
        _configurator.setObjectValue("v");
        _configurator.setConfiguredObjects(objects(_target));
        _configurator.initialize();
        assertConfigured(_target);
        try (Connection _connection = _dataSource.getConnection(); Statement _statement = _connection.createStatement()) {
            _statement.execute("update config set v = '9' where k = 'target.size'");
        }
        // The row for target.name still holds 'uno', yet the local name survives configureObjects
        // while the size takes 9. So a repeated configureObjects sets only the rows whose value
        // changed since the last read.
        _target.setName("changed here");
        _configurator.configureObjects();
        assertEquals(9, _target.getSize());
        assertEquals("changed here", _target.getName());
    }

    @Test
    void springDBConfiguratorConfiguresBeansOfTheContext() throws Exception {
        GenericApplicationContext _context = context("<bean id='configurator' class='" + SpringDBConfigurator.class.getName() + "'>"
                + "<property name='datasource' ref='dataSource'/><property name='sqlString' value='select k, v from config'/>"
                + "<property name='objectColumn' value='k'/><property name='objectValue' value='v'/>" + OBJECTS + "</bean>");
        // Registered before refresh so that ref='dataSource' in the XML resolves.
        _context.getBeanFactory().registerSingleton("dataSource", database("springdbconfigurator"));
        _context.refresh();
        assertConfigured((Target) _context.getBean("target"));
        _context.close();
    }
}
