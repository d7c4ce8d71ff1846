package com.norvimex.fwk.persistence.test;

import java.util.Properties;

import javax.sql.DataSource;

import org.hibernate.SessionFactory;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.orm.hibernate3.LocalSessionFactoryBean;

/** Embedded HSQLDB databases and Hibernate 3 session factories for the tests. */
public final class Databases {

	private Databases() {
	}

	/** An in-memory HSQLDB database of the given name. */
	public static DataSource dataSource(String name) {
		return new DriverManagerDataSource("jdbc:hsqldb:mem:" + name, "SA", "");
	}

	/** A Hibernate 3 session factory built by Spring over the data source, creating the schema. */
	public static SessionFactory sessionFactory(DataSource dataSource, String... mappings) throws Exception {
		LocalSessionFactoryBean factoryBean = new LocalSessionFactoryBean();
		factoryBean.setDataSource(dataSource);
		factoryBean.setMappingResources(mappings);
		Properties properties = new Properties();
		properties.setProperty("hibernate.dialect", "org.hibernate.dialect.HSQLDialect");
		properties.setProperty("hibernate.hbm2ddl.auto", "create");
		properties.setProperty("hibernate.cache.use_second_level_cache", "false");
		factoryBean.setHibernateProperties(properties);
		factoryBean.afterPropertiesSet();
		return factoryBean.getObject();
	}
}
