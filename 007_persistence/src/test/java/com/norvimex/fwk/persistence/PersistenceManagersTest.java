/*
 * Runs the same scenarios (crud, detached update, paging, proxy initialization) against each
 * persistence manager: Hibernate 3 built from a Spring session factory, Hibernate 2 built from an
 * XML file, the template manager, the multithreaded manager over a template factory, and the JDBC
 * manager in URL and data-source modes. The Hibernate 3 and template managers get their in-memory
 * databases by name from Databases; each case here uses a different name, so rows written by one
 * case do not change another's counts. Every scenario follows the open, begin, work, commit, close
 * order. The Hibernate 2 managers are destroyed after use.
 */
package com.norvimex.fwk.persistence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvimex.fwk.persistence.impl.ExtendedHibernate3PersistenceManager;
import com.norvimex.fwk.persistence.impl.ExtendedHibernatePersistenceManager;
import com.norvimex.fwk.persistence.impl.Hibernate3PersistenceManager;
import com.norvimex.fwk.persistence.impl.HibernatePersistenceManager;
import com.norvimex.fwk.persistence.impl.HibernateTemplatePersistenceManager;
import com.norvimex.fwk.persistence.impl.HibernateTemplatePersistenceManagerFactory;
import com.norvimex.fwk.persistence.impl.JDBCPersistenceManager;
import com.norvimex.fwk.persistence.impl.MultithreadedPersistenceManager;
import com.norvimex.fwk.persistence.page.Page;
import com.norvimex.fwk.persistence.test.Databases;
import com.norvimex.fwk.persistence.test.Item;
import com.norvimex.fwk.persistence.test.Widget;

import java.io.File;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;

/** Every persistence manager on an embedded HSQLDB. */
public class PersistenceManagersTest {

	/**
	 * Every Spring-built session factory here maps the Item class from this resource.
	 */
	private static final String H3_MAPPING = "h3/Item.hbm.xml";

	/**
	 * Public and static so that BaseDAOTest builds its manager the same way. The manager must be
	 * configured before initialize is called.
	 */
	public static Hibernate3PersistenceManager hibernate3(Hibernate3PersistenceManager pm, String db) throws Exception {
		pm.setConfigurationType(Hibernate3PersistenceManager.CONFIGURATION_TYPE_SPRING);
		pm.setConfigurationSource(Databases.sessionFactory(Databases.dataSource(db), H3_MAPPING));
		pm.setDriverClass("org.hsqldb.jdbc.JDBCDriver");
		pm.initialize();
		return pm;
	}

	static HibernatePersistenceManager hibernate2(HibernatePersistenceManager pm) throws Exception {
		pm.setConfigurationType(HibernatePersistenceManager.CONFIGURATION_TYPE_XML_FILE);
		// The Hibernate 2 configuration is given as a file-system path taken from the classpath
		// resource's URI, so the resource must sit in a directory, not a jar.
		pm.setConfigurationSource(new File(PersistenceManagersTest.class.getResource("/h2/hibernate.cfg.xml").toURI()).getPath());
		pm.setDriverClass("org.hsqldb.jdbc.JDBCDriver");
		pm.initialize();
		return pm;
	}

	/** open, begin, create, update, load, select (positional and named), delete, commit. */
	private void crud(IPersistenceManager pm) {
		pm.open();
		pm.begin();
		// create fills in alpha's id. Changing qty and calling update in the same transaction is
		// what the later load checks.
		Item alpha = new Item("alpha", Integer.valueOf(1));
		pm.create(alpha);
		pm.create(new Item("beta", Integer.valueOf(2)));
		alpha.setQty(Integer.valueOf(5));
		pm.update(alpha);
		pm.commit();
		pm.close();

		// A new session, so load reads qty 5 from the database rather than from the previous
		// session's objects.
		pm.open();
		pm.begin();
		Item loaded = (Item) pm.load(Item.class, alpha.getId());
		assertEquals(Integer.valueOf(5), loaded.getQty());
		// Positional ? parameters go in a list; named :qty parameters go in a map.
		Collection byName = pm.select("from Item i where i.name = ?", Arrays.asList("beta"));
		assertEquals(Integer.valueOf(2), ((Item) byName.iterator().next()).getQty());
		Map named = new HashMap();
		named.put("qty", Integer.valueOf(5));
		Collection byQty = pm.select("from Item i where i.qty = :qty", named);
		assertEquals("alpha", ((Item) byQty.iterator().next()).getName());
		pm.delete(loaded);
		pm.commit();
		pm.close();

		pm.open();
		// This select runs with no begin, and only beta remains after the delete.
		Collection rest = pm.select("from Item", new ArrayList());
		assertEquals(1, rest.size());
		assertEquals("beta", ((Item) rest.iterator().next()).getName());
		pm.close();
	}

	/** The Extended managers' update of a detached copy of a row the session already holds. */
	private void updateDetachedCopy(IPersistenceManager pm) {
		pm.open();
		pm.begin();
		Item original = new Item("original", Integer.valueOf(1));
		pm.create(original);
		pm.commit();
		pm.close();

		pm.open();
		pm.begin();
		// The select puts the stored row into this session first. update then receives a different
		// object with the same id, and the reread name "copy" shows that the copy's state was
		// written.
		pm.select("from Item i where i.id = ?", Arrays.asList(original.getId()));
		Item copy = new Item("copy", Integer.valueOf(9));
		copy.setId(original.getId());
		pm.update(copy);
		pm.commit();
		pm.close();

		pm.open();
		Item reread = (Item) pm.select("from Item i where i.id = ?", Arrays.asList(original.getId())).iterator().next();
		assertEquals("copy", reread.getName());
		pm.close();
	}

	/** A page of a query ordered by name: page 2 of 3 rows out of 7. */
	private void paging(IPersistenceManager pm) {
		pm.open();
		pm.begin();
		// Seven rows, page0 to page6, each with qty equal to its index.
		for (int i = 0; i < 7; i++) {
			pm.create(new Item("page" + i, Integer.valueOf(i)));
		}
		pm.commit();
		// Page 2 of size 3 starts at row (2-1)*3 = 3, giving page3 to page5. Seven rows make
		// (7+3-1)/3 = 3 pages. The paged select runs after commit in the same open session.
		Page page = pm.select("from Item i where i.name like ? order by i.name", Arrays.asList("page%"), 2, 3);
		assertEquals(7, page.getTotalRows());
		assertEquals(3, page.getTotalPages());
		assertEquals(Arrays.asList("page3", "page4", "page5"), names(page.getList()));
		Map named = Collections.singletonMap("min", Integer.valueOf(5));
		// qty >= 5 matches only page5 and page6, and both fit on page 1 of size 3.
		Page last = pm.select("from Item i where i.qty >= :min order by i.name", named, 1, 3);
		assertEquals(2, last.getTotalRows());
		assertEquals(Arrays.asList("page5", "page6"), names(last.getList()));
		pm.close();
	}

	/**
	 * Converts the raw rows to names, keeping their order, so that whole pages compare as lists.
	 */
	private static List names(Collection items) {
		List names = new ArrayList();
		for (Object item : items) {
			names.add(((Item) item).getName());
		}
		return names;
	}

	@Test
	void hibernate3ManagerFromSpringSessionFactory() throws Exception {
		crud(hibernate3(new Hibernate3PersistenceManager(), "p1h3"));
		updateDetachedCopy(hibernate3(new ExtendedHibernate3PersistenceManager(), "p1h3x"));
	}

	@Test
	void hibernate2ManagerFromConfigurationFile() throws Exception {
		// destroy releases this manager before the next one is built from the same configuration
		// file.
		HibernatePersistenceManager pm = hibernate2(new HibernatePersistenceManager());
		crud(pm);
		pm.destroy();
		ExtendedHibernatePersistenceManager extended = (ExtendedHibernatePersistenceManager) hibernate2(new ExtendedHibernatePersistenceManager());
		updateDetachedCopy(extended);
		extended.destroy();
	}

	@Test
	void templateManagerAndMultithreadedManager() throws Exception {
		// The template manager needs only the session factory: no configuration type and no driver
		// class is set.
		HibernateTemplatePersistenceManager pm = new HibernateTemplatePersistenceManager();
		pm.setConfigurationSource(Databases.sessionFactory(Databases.dataSource("p1tpl"), H3_MAPPING));
		pm.initialize();
		crud(pm);

		HibernateTemplatePersistenceManagerFactory factory = new HibernateTemplatePersistenceManagerFactory();
		factory.setSessionFactory(Databases.sessionFactory(Databases.dataSource("p1mt"), H3_MAPPING));
		factory.setDriverClass("org.hsqldb.jdbc.JDBCDriver");
		// The multithreaded manager gets its managers from the factory, which holds the session
		// factory and the driver.
		crud(new MultithreadedPersistenceManager(factory));
	}

	@Test
	void templateSelectThatFailsLeavesNoRowLimit() throws Exception {
		// initialize is never called here; open works from the session factory alone.
		HibernateTemplatePersistenceManager pm = new HibernateTemplatePersistenceManager();
		pm.setConfigurationSource(Databases.sessionFactory(Databases.dataSource("p1tplmax"), H3_MAPPING));
		pm.open();
		pm.begin();
		for (int i = 0; i < 3; i++) {
			pm.create(new Item("max" + i, Integer.valueOf(i)));
		}
		pm.commit();
		pm.close();
		// A positional select on an unmapped entity with a 2-row limit fails with a
		// RuntimeException. The unlimited select that follows still returns all 3 rows, so the
		// limit did not stay on the template. The named-parameter form fails with a
		// PersistenceException instead.
		assertThrows(RuntimeException.class, () -> pm.select("from Nothing", new ArrayList(), 2));
		assertEquals(3, pm.select("from Item", new ArrayList()).size());
		assertThrows(PersistenceException.class, () -> pm.select("from Nothing", new HashMap(), 2));
		assertEquals(3, pm.select("from Item", new ArrayList()).size());
	}

	/** initializeObject unwraps the proxies and keeps the plain elements, in order. */
	private void initializeObject(IPersistenceManager pm) {
		pm.open();
		pm.begin();
		Item parent = new Item("proxied", Integer.valueOf(3));
		pm.create(parent);
		Item child = new Item("child", Integer.valueOf(4));
		child.setParent(parent);
		pm.create(child);
		pm.commit();
		pm.close();
		pm.open();
		// Reading the child in a fresh session leaves its parent as a proxy, whose class is not
		// Item.
		Item loaded = (Item) pm.select("from Item i where i.name = ?", Arrays.asList("child")).iterator().next();
		Object proxy = loaded.getParent();
		assertNotEquals(Item.class, proxy.getClass());
		// The proxy comes back as a real Item, and the plain child comes back as the very same
		// object, in the same positions.
		List initialized = new ArrayList(pm.initializeObject(Arrays.asList(proxy, loaded)));
		assertEquals(2, initialized.size());
		assertEquals(Item.class, initialized.get(0).getClass());
		assertEquals("proxied", ((Item) initialized.get(0)).getName());
		assertSame(loaded, initialized.get(1));
		pm.close();
	}

	@Test
	void initializeObjectOnHibernate2And3AndTemplate() throws Exception {
		HibernatePersistenceManager pm = hibernate2(new HibernatePersistenceManager());
		initializeObject(pm);
		pm.destroy();
		initializeObject(hibernate3(new Hibernate3PersistenceManager(), "p1init3"));
		// As above, the template manager is used without initialize.
		HibernateTemplatePersistenceManager template = new HibernateTemplatePersistenceManager();
		template.setConfigurationSource(Databases.sessionFactory(Databases.dataSource("p1inittpl"), H3_MAPPING));
		initializeObject(template);
	}

	@Test
	void pagedSelectOnHibernate2And3() throws Exception {
		paging(hibernate3(new Hibernate3PersistenceManager(), "p2h3"));
		HibernatePersistenceManager pm = hibernate2(new HibernatePersistenceManager());
		paging(pm);
		pm.destroy();
	}

	@Test
	void jdbcManagerInUrlAndDataSourceModes() throws Exception {
		JDBCPersistenceManager byUrl = new JDBCPersistenceManager();
		// URL mode needs the driver name, user and password on top of the URL; here the password
		// is empty.
		byUrl.setConfigurationType(JDBCPersistenceManager.CONFIGURATION_TYPE_URL);
		byUrl.setConfigurationSource("jdbc:hsqldb:mem:p1jdbc");
		byUrl.setDriverName("org.hsqldb.jdbc.JDBCDriver");
		byUrl.setUser("SA");
		byUrl.setPassword("");
		byUrl.initialize();
		// Statements with no parameters are passed null as the parameter argument.
		byUrl.executeNonQuery("CREATE TABLE widget (widgetid VARCHAR(10) PRIMARY KEY, name VARCHAR(20))", null);
		jdbcCrud(byUrl);

		// The data source reaches the same in-memory database, p1jdbc, so the widget table already
		// exists. The first round deleted every row, so w1 and w2 can be inserted again.
		DataSource dataSource = Databases.dataSource("p1jdbc");
		JDBCPersistenceManager byDataSource = new JDBCPersistenceManager();
		byDataSource.setConfigurationType(JDBCPersistenceManager.CONFIGURATION_TYPE_DATASOURCE);
		byDataSource.setConfigurationSource(dataSource);
		byDataSource.initialize();
		jdbcCrud(byDataSource);

		// an object without public fields has no id to delete by: refused, the row stays
		byDataSource.executeNonQuery("CREATE TABLE item (name VARCHAR(20))", null);
		byDataSource.executeNonQuery("INSERT INTO item VALUES ('kept')", null);
		assertThrows(PersistenceException.class, () -> byDataSource.delete(new Item("kept", Integer.valueOf(1))));
		// The count of 1 shows that the refused delete left the row in place.
		assertEquals(Integer.valueOf(1), byDataSource.executeNonQuery("DELETE FROM item", null));
	}

	private void jdbcCrud(JDBCPersistenceManager pm) throws Exception {
		pm.open();
		pm.begin();
		// Widget rows are matched by their id, so a delete only needs the id and the name can be
		// null.
		pm.create(new Widget("w1", "first"));
		pm.create(new Widget("w2", "second"));
		pm.update(new Widget("w1", "changed"));
		pm.delete(new Widget("w2", null));
		pm.commit();
		// execute returns the live ResultSet, which has to be read before close.
		ResultSet resultSet = (ResultSet) pm.execute("SELECT name FROM widget WHERE widgetid = ?", Arrays.asList("w1"));
		assertTrue(resultSet.next());
		assertEquals("changed", resultSet.getString(1));
		// executeNonQuery returns the affected-row count as an Integer; only w1 remains, and the
		// table is left empty for the next mode.
		assertEquals(Integer.valueOf(1), pm.executeNonQuery("DELETE FROM widget", null));
		pm.close();
	}
}
