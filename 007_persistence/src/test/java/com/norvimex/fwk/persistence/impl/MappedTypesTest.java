/*
 * Saves two Account entities through a Hibernate3PersistenceManager set up from a Spring-built
 * session factory, then reads the raw ACCOUNT columns with JdbcTemplate and loads one entity back
 * through the manager. The raw check shows Boolean true and false stored as 1 and 0, and the
 * secret stored as something other than its plain text. The reload shows both values converted
 * back.
 */
package com.norvimex.fwk.persistence.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.norvimex.fwk.persistence.test.Account;
import com.norvimex.fwk.persistence.test.Databases;

import java.util.Arrays;
import java.util.Map;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/** CounterGenerator, IntBooleanType and EncryptedStringType used from a mapping. */
class MappedTypesTest {

	@Test
	void generatedIdsIntBooleanAndEncryptedStringAreStoredAndReadBack() throws Exception {
		DataSource dataSource = Databases.dataSource("p6");
		Hibernate3PersistenceManager pm = new Hibernate3PersistenceManager();
		pm.setConfigurationType(Hibernate3PersistenceManager.CONFIGURATION_TYPE_SPRING);
		pm.setConfigurationSource(Databases.sessionFactory(dataSource, "h3/Account.hbm.xml"));
		// initialize runs only after the configuration type and source are set, and before any
		// session is opened.
		pm.initialize();

		pm.open();
		pm.begin();
		Account open = new Account();
		open.setActive(Boolean.TRUE);
		open.setSecret("open sesame");
		Account closed = new Account();
		closed.setActive(Boolean.FALSE);
		closed.setSecret("shut");
		Integer openId = (Integer) pm.create(open);
		Integer closedId = (Integer) pm.create(closed);
		pm.commit();
		pm.close();
		// Distinct ids show that the generator gave each create its own value.
		assertNotEquals(openId, closedId);

		JdbcTemplate jdbc = new JdbcTemplate(dataSource);
		Map row = jdbc.queryForMap("SELECT ACTIVE, SECRET FROM ACCOUNT WHERE ID = ?", openId);
		assertEquals(1, ((Number) row.get("ACTIVE")).intValue());
		assertNotEquals("open sesame", row.get("SECRET"));
		assertEquals(0, jdbc.queryForInt("SELECT ACTIVE FROM ACCOUNT WHERE ID = ?", closedId));

		// This is a new session after close, so the entity is built from the stored row through
		// the mapped types.
		pm.open();
		Account read = (Account) pm.select("from Account a where a.id = ?", Arrays.asList(openId)).iterator().next();
		assertEquals(Boolean.TRUE, read.getActive());
		assertEquals("open sesame", read.getSecret());
		pm.close();
	}
}
