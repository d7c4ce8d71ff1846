package com.norvimex.fwk.config.impl;

import com.norvimex.fwk.config.ConfigurationException;
import com.norvimex.fwk.config.IConfiguratorCategory;
import com.norvimex.fwk.config.systemProperties.dao.PropertyCategoryDAO;
import com.norvimex.fwk.config.systemProperties.impl.PropertyCategory;
import com.norvimex.fwk.config.systemProperties.impl.categoryLevels.RetailObjectLevel;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.BeanNameAware;

/**
 * Configures objects for one property category read from the database. Rows from
 * baseConfigurationQuery are loaded first. When the category level is not "base", that level's
 * properties are merged in afterwards, so a key present in both ends up with the level's value.
 */
public class DBConfiguratorCategory extends DBConfigurator implements IConfiguratorCategory, BeanNameAware {

	String categoryName;

	/**
	 * Id del objeto de retail que se quiere configurar.
	 */
	Integer idRetailObject;

	private PropertyCategory propertyCategory;
	
	PropertyCategoryDAO propertyCategoryDAO;

	/**
	 * Query usada para obtener la configuracion del compenente base.
	 */
	String baseConfigurationQuery; 

	/**
	 * Indica si se toma en cuenta la jerarquia de los objetos de retail.
	 */
	boolean useRetailObjectHierarchy;
	/**
	 * Indica los niveles en los cuales se pueden registrar configuraciones.
	 */
	Map levels;
	
	/**
	 * Nombre de la columna que contiene el id de categoria.
	 * Si es null el id de categoria se agrega directamente al final de la query base.
	 */
	private String idCategoryColumn = null;
	
	/**
	 * Nombre de la columna que contiene el nivel.
	 */
	private String roLevelColumn = null;

	/**
	 * The category is looked up by name only once and then kept in propertyCategory, so changing
	 * categoryName after the first load has no effect.
	 */
	protected Map loadDatabase() {
		// Obtenemos la configuracion de una categoria pasada por setter.
		if (propertyCategory == null) {
			propertyCategory = propertyCategoryDAO.findByCategoryName(categoryName);
		}
		
		return loadConfiguredObject();
	}

	private Properties loadConfiguredObject() {
		Connection con = null;
		Properties resultProperties = new Properties();
		try {

			if (logger == null) {
				logger = LoggerFactory.getLogger(DBConfigurator.class);
			}
			
			if (propertyCategory == null) {
				propertyCategory = propertyCategoryDAO.findByCategoryName(categoryName);
			}
			
			con = getConnection();

			logger.debug("Database connection is ready.!");

			String query = "";
			
			// Without idCategoryColumn, the category code is appended directly, so the base query
			// must end just before the value. For example, "... where ID_CAT=" with code 7 gives
			// "... where ID_CAT=7". With a column, the query must already contain a WHERE clause,
			// because " and COL=7" is appended.
			if (idCategoryColumn == null) {
				query = new StringBuffer()
					.append(baseConfigurationQuery)
					.append(propertyCategory.getCode())
					.toString();
			} else {
				query = new StringBuffer()
					.append(baseConfigurationQuery)
					.append(" and ")
					.append(idCategoryColumn)
					.append("=")
					.append(propertyCategory.getCode())
					.toString();
			}

			try (Statement stmt = con.createStatement();
					ResultSet result = stmt.executeQuery(query)) {

				logger.debug("the base configuration was read successfully from Database.!");

				// Carga los parametros obtenidos por la query.
				resultProperties.putAll(loadMapTree(result));
			}

			// Si el nivel de la categoria no es base se agregan las propiedades del nivel.
			if(!propertyCategory.getRoLevel().equalsIgnoreCase("base")) {
				// Obtenemos el level de la categoria para obtener la clase en la que se encuentran los atributos
				RetailObjectLevel retailObjectLevel = (RetailObjectLevel) levels.get(propertyCategory.getRoLevel());
				
				// A level code missing from levels is not an error. Only the query rows are
				// returned and a warning is logged.
				if (retailObjectLevel != null) {
					// Obtenemos las properties del nivel correspondiente.
					resultProperties.putAll(retailObjectLevel.getConfigurationProperties(propertyCategory.getCode(), idRetailObject, useRetailObjectHierarchy));
				} else {
					logger.warn("Los niveles de configuracion configurados son incorrectos. Se cargo la configuración por defecto.");
				}	
			}
			
		} catch (SQLException e) {
			// Any SQL failure surfaces as ConfigurationException. The finally block still closes
			// the connection.
			throw new ConfigurationException("No se pudo obtener la configuracion de la categoria base.",e);

		} finally {
			// A failure to close is only logged, so it neither replaces the loaded result nor the
			// exception being thrown.
			if (con != null) {
				try {
					con.close();
				} catch (SQLException e) {
					logger.error("No se pudo cerrar la conexion.",e);
				}
			}
		}

		return resultProperties;
	}

	/**
	 * Looks up the category by id on every call and never touches the propertyCategory field. The
	 * local variable shadows it, and idObject is used instead of idRetailObject. The id itself,
	 * not the category code, goes into the query.
	 */
	public Properties loadConfiguredObject(int category, Integer idObject) {
		Connection con = null;
		Properties resultProperties = new Properties();
		
		// Obtenemos la categoria de id pasado por parametro.
		PropertyCategory propertyCategory = (PropertyCategory) propertyCategoryDAO.load(PropertyCategory.class, new Integer(category));

		try {

			if (logger == null) {
				logger = LoggerFactory.getLogger(DBConfigurator.class);
			}
			
			con = getConnection();

			logger.debug("Database connection is ready.!");

			String query = "";
			
			if (idCategoryColumn == null) {
				query = new StringBuffer()
					.append(baseConfigurationQuery)
					.append(category)
					.toString();
			} else {
				query = new StringBuffer()
					.append(baseConfigurationQuery)
					.append(" and ")
					.append(idCategoryColumn)
					.append("=")
					.append(category)
					.toString();
			}
			logger.debug(new StringBuffer().append("Query to execute: ").append(query).toString());

			try (Statement stmt = con.createStatement();
					ResultSet result = stmt.executeQuery(query)) {

				logger.debug("the base configuration was read successfully from Database.!");

				// Carga los parametros obtenidos por la query.
				// Each object gets every base value, not only those changed since the last load.
				resultProperties.putAll(loadMapTree(result, new HashMap()));
			}

			// Si el nivel de la categoria no es base se agregan las propiedades del nivel.
			if(!propertyCategory.getRoLevel().equals("base")) {
				// Obtenemos el level de la categoria para obtener la clase en la que se encuentran los atributos
				RetailObjectLevel retailObjectLevel = (RetailObjectLevel) levels.get(propertyCategory.getRoLevel());

				if (retailObjectLevel != null) {
					// Obtenemos las properties del nivel correspondiente.
					resultProperties.putAll(retailObjectLevel.getConfigurationProperties(category, idObject, useRetailObjectHierarchy));
				} else {
					logger.warn("Los niveles de configuracion configurados son incorrectos. Se cargo la configuración por defecto.");
				}
			}
			
		} catch (SQLException e) {
			throw new ConfigurationException("No se pudo obtener la configuracion de la categoria base.",e);

		} finally {
			if (con != null) {
				try {
					con.close();
					con = null;
				} catch (SQLException e) {
					logger.error("No se pudo cerrar la conexion.",e);
				}
			}
		}

		return resultProperties;
	}

	/**
	 * Selects by level rather than by category. roLevelColumn must be set, and
	 * baseConfigurationQuery must already hold a WHERE clause, because " and <column> = ?" is
	 * appended.
	 */
	public Properties loadConfiguredObject(String level, Integer idObject) {
		Connection con = null;
		Properties resultProperties = new Properties();

		try {

			if (logger == null) {
				logger = LoggerFactory.getLogger(DBConfigurator.class);
			}
			
			con = getConnection();

			logger.debug("Database connection is ready.!");

			String query = new StringBuffer()
				.append(baseConfigurationQuery)
				.append(" and ")
				.append(roLevelColumn)
				.append(" = ?")
				.toString();
			
			logger.debug(new StringBuffer().append("Query to execute: ").append(query).toString());

			// El nivel se pasa como parametro de la query.
			try (PreparedStatement stmt = con.prepareStatement(query)) {
				// The level is bound as a statement parameter, so its text is never part of the SQL.
				stmt.setString(1, level);
				try (ResultSet result = stmt.executeQuery()) {

					logger.debug("the base configuration was read successfully from Database.!");

					// Carga los parametros obtenidos por la query.
					// Each object gets every base value, not only those changed since the last load.
					resultProperties.putAll(loadMapTree(result, new HashMap()));
				}
			}

			if(!"base".equals(level)) {
				// Obtenemos el level de la categoria para obtener la clase en la que se encuentran los atributos
				RetailObjectLevel retailObjectLevel = (RetailObjectLevel) levels.get(level);
				
				if (retailObjectLevel != null) {
					// Obtenemos las properties del nivel correspondiente.
					resultProperties.putAll(retailObjectLevel.getConfigurationProperties(level, idObject, useRetailObjectHierarchy));
				} else {
					logger.warn("Los niveles de configuracion configurados son incorrectos. Se cargo la configuración por defecto.");
				}
			}

		} catch (SQLException e) {
			throw new ConfigurationException("No se pudo obtener la configuracion del nivel base.",e);

		} finally {
			if (con != null) {
				try {
					con.close();
					con = null;
				} catch (SQLException e) {
					logger.error("No se pudo cerrar la conexion.",e);
				}
			}
		}

		return resultProperties;
	}

	/**
	 * Applies the loaded properties to the given objects and returns that same map instance.
	 */
	public Map configureObjects(int category, Integer idRO, Map objects) {
		// Obtiene todas las propiedades que van a ser configuradas.
		Properties resultProperties = loadConfiguredObject(category, idRO);

		// Configura los objetos con las properties enviadas.
		super.configureMapObjects(objects, resultProperties);
		
		return objects;
	}

	public Map configureObjects(String level, Integer idRO, Map objects) {
		// Obtiene todas las propiedades que van a ser configuradas.
		Properties resultProperties = loadConfiguredObject(level, idRO);

		// Configura los objetos con las properties enviadas.
		super.configureMapObjects(objects, resultProperties);
		
		return objects;
	}

	/**
	 * Only loads the properties. Nothing is configured, and the Properties object is returned as a
	 * Map.
	 */
	public Map getConfigureObjects(String level, Integer idRO) {
		// Obtiene todas las propiedades que van a ser configuradas.
		Properties resultProperties = loadConfiguredObject(level, idRO);

		return resultProperties;
	}
	
	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String category) {
		this.categoryName = category;
	}

	public Integer getIdRetailObject() {
		return idRetailObject;
	}

	public void setIdRetailObject(Integer idRetailObject) {
		this.idRetailObject = idRetailObject;
	}

	public PropertyCategoryDAO getPropertyCategoryDAO() {
		return propertyCategoryDAO;
	}

	public void setPropertyCategoryDAO(PropertyCategoryDAO propertyCategoryDAO) {
		this.propertyCategoryDAO = propertyCategoryDAO;
	}

	public String getBaseConfigurationQuery() {
		return baseConfigurationQuery;
	}

	public void setBaseConfigurationQuery(String idRetailObjectColumn) {
		this.baseConfigurationQuery = idRetailObjectColumn;
	}

	public Map getLevels() {
		return levels;
	}

	public void setLevels(Map levels) {
		this.levels = levels;
	}

	public boolean isUseRetailObjectHierarchy() {
		return useRetailObjectHierarchy;
	}

	public void setUseRetailObjectHierarchy(boolean useRetailObjectHierarchy) {
		this.useRetailObjectHierarchy = useRetailObjectHierarchy;
	}

	public String getIdCategoryColumn() {
		return idCategoryColumn;
	}

	public void setIdCategoryColumn(String idCategoryColumn) {
		this.idCategoryColumn = idCategoryColumn;
	}

	public String getRoLevelColumn() {
		return roLevelColumn;
	}

	public void setRoLevelColumn(String roLevelColumn) {
		this.roLevelColumn = roLevelColumn;
	}
}
