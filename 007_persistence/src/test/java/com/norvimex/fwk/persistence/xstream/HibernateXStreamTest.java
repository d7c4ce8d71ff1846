/*
 * Stores a root Item with two leaves, then serializes one leaf with an XStream whose mapper chain
 * and converters handle Hibernate proxies and persistent collections. The leaf is loaded and
 * written inside one open session. The resulting XML must show the root's data and the sibling
 * leaf through the children set, with no proxy class names, Hibernate classes or class attributes.
 */
package com.norvimex.fwk.persistence.xstream;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvimex.fwk.persistence.PersistenceManagersTest;
import com.norvimex.fwk.persistence.impl.Hibernate3PersistenceManager;
import com.norvimex.fwk.persistence.test.Item;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.mapper.MapperWrapper;

import java.util.Arrays;

import org.hibernate.proxy.HibernateProxy;
import org.junit.jupiter.api.Test;

/** An XStream with the Hibernate mappers and converters writes entities as plain XML. */
class HibernateXStreamTest {

	@Test
	void lazyReferenceAndPersistentCollectionAreWrittenAsPlainXml() throws Exception {
		Hibernate3PersistenceManager pm = PersistenceManagersTest.hibernate3(new Hibernate3PersistenceManager(), "p7");
		pm.open();
		pm.begin();
		Item root = new Item("root", Integer.valueOf(0));
		pm.create(root);
		for (String name : new String[] {"leaf1", "leaf2"}) {
			Item leaf = new Item(name, Integer.valueOf(1));
			leaf.setParent(root);
			pm.create(leaf);
		}
		pm.commit();
		pm.close();

		// HibernatePersistentCollectionMapper wraps HibernateProxyMapper, which wraps XStream's
		// default mapper.
		XStream xstream = new XStream() {
			protected MapperWrapper wrapMapper(MapperWrapper next) {
				return new HibernatePersistentCollectionMapper(new HibernateProxyMapper(next));
			}
		};
		// The proxy converter receives the persistence manager as well as the converter lookup.
		xstream.registerConverter(new HibernateProxyConverter(xstream.getConverterLookup(), pm));
		xstream.registerConverter(new HibernatePersistentCollectionConverter(xstream.getConverterLookup()));

		pm.open();
		Item leaf = (Item) pm.select("from Item i where i.name = ?", Arrays.asList("leaf1")).iterator().next();
		// This precondition makes sure the test really serializes a lazy proxy.
		assertTrue(leaf.getParent() instanceof HibernateProxy);
		String xml = xstream.toXML(leaf);
		pm.close();

		assertTrue(xml.startsWith("<com.norvimex.fwk.persistence.test.Item>"), xml);
		assertTrue(xml.contains("<name>root</name>"), xml);
		assertTrue(xml.contains("<name>leaf2</name>"), xml);
		assertTrue(xml.contains("<children>"), xml);
		assertFalse(xml.contains("CGLIB") || xml.contains("org.hibernate") || xml.contains("class="), xml);
	}
}
