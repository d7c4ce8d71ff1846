/*
 * Checks that BaseDAO's findAll and findByPrimaryKey run the statements set on it, through a
 * Hibernate 3 manager on database p3, and that its create writes through the same manager.
 */
package com.norvimex.fwk.persistence.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norvimex.fwk.persistence.PersistenceManagersTest;
import com.norvimex.fwk.persistence.dao.impl.BaseDAO;
import com.norvimex.fwk.persistence.impl.Hibernate3PersistenceManager;
import com.norvimex.fwk.persistence.test.Item;

import java.util.Collection;

import org.junit.jupiter.api.Test;

/** BaseDAO runs its configured find statements through the manager. */
class BaseDAOTest {

	/** A DAO as the applications write them: BaseDAO with its statements set. */
	static class ItemDAO extends BaseDAO {
	}

	@Test
	void findAllAndFindByPrimaryKeyRunTheSetStatements() throws Exception {
		Hibernate3PersistenceManager pm = PersistenceManagersTest.hibernate3(new Hibernate3PersistenceManager(), "p3");
		ItemDAO dao = new ItemDAO();
		dao.setPersistenceManager(pm);
		// Ordering by name puts "first" first in the findAll result.
		dao.setFindAllStatement("from Item i order by i.name");
		dao.setFindByPrimaryKeyStatement("from Item i where i.id = ?");

		pm.open();
		pm.begin();
		Item first = new Item("first", Integer.valueOf(1));
		dao.create(first);
		dao.create(new Item("second", Integer.valueOf(2)));
		pm.commit();

		Collection all = dao.findAll();
		assertEquals(2, all.size());
		assertEquals("first", ((Item) all.iterator().next()).getName());
		// findByPrimaryKey returns a collection of matches, not a single object, hence the cast
		// and the size check.
		Collection found = (Collection) dao.findByPrimaryKey(first.getId());
		assertEquals(1, found.size());
		assertEquals(first.getId(), ((Item) found.iterator().next()).getId());
		pm.close();
	}
}
