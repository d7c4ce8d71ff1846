package com.norvimex.fwk.config.systemProperties.impl.categoryLevels;

import com.norvimex.fwk.config.ConfigurationException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base for all configuration levels. levelConfiguration must be set before any lookup. Subclasses
 * override the lookups to merge inherited values from a superior level before their own.
 */
public abstract class RetailObjectLevel implements IRetailObjectLevel
{
    protected Logger logger = LoggerFactory.getLogger(RetailObjectLevel.class);

    protected LevelConfiguration levelConfiguration;

    /**
     * Dada una clase de configuracion y un objeto de retail carga las propiedades
     * dependiendo del nivel.
     * 
     * @param categoryCode
     * @param retailObjectId
     * @param useRetailObjectHierarchy Verifica si se usa la jerarquia de objetos de retail
     * @return El Map con la configuracion
     */
    public Properties getConfigurationProperties(int categoryCode, Integer retailObjectId, boolean useRetailObjectHierarchy)
    {
        try
        {

            // Example: with category 5 and id 12, this gives "<query> and <categoryColumn> = 5 and
            // <objectColumn> = 12". A null retailObjectId becomes the literal text null.
            // useRetailObjectHierarchy is ignored here; subclasses act on it.
            String queryString = levelConfiguration.getQuery() + " and " + levelConfiguration.idCategoryColumn + " = " + categoryCode
                    + " and " + levelConfiguration.idRetailObjectColumn + " = " + retailObjectId;

            if (logger.isDebugEnabled())
            {
                logger.debug("Query: " + queryString);
            }

            try (Statement stmt = levelConfiguration.getConnection().createStatement();
                    ResultSet rs = stmt.executeQuery(queryString))
            {
                return loadMapTree(rs, levelConfiguration.objectKeyColumn, levelConfiguration.objectValueColumn);
            }
        }
        catch (SQLException e)
        {
            throw new ConfigurationException("Error obteniendo la configuracion para el nivel.", e);
        }
        finally
        {
            // Runs after loadMapTree has consumed the result set, because the return value is
            // computed before finally. Every call therefore opens and closes its own connection.
            levelConfiguration.closeConnection();
        }
    }

    /**
     * Dada una clase de configuracion y un objeto de retail carga las propiedades dependiendo del nivel.
     * 
     * @param level
     * @param retailObjectId
     * @param useRetailObjectHierarchy Verifica si se usa la jerarquia de objetos
     * 
     * @return El Map con la configuracion
     */
    public Properties getConfigurationProperties(String level, Integer retailObjectId, boolean useRetailObjectHierarchy)
    {
        try
        {

            // El nivel se pasa como parametro de la consulta
            String queryString = levelConfiguration.getQuery() + " and " + levelConfiguration.idRetailObjectLevelColumn + " = ?"
                    + " and " + levelConfiguration.idRetailObjectColumn + " = " + retailObjectId;

            if (logger.isDebugEnabled())
            {
                logger.debug("Query: " + queryString);
            }

            try (PreparedStatement stmt = levelConfiguration.getConnection().prepareStatement(queryString))
            {
                stmt.setString(1, level);
                try (ResultSet rs = stmt.executeQuery())
                {
                    return loadMapTree(rs, levelConfiguration.objectKeyColumn, levelConfiguration.objectValueColumn);
                }
            }
        }
        catch (SQLException e)
        {
            throw new ConfigurationException("Error obteniendo la configuracion para el nivel " + level + ".", e);
        }
        finally
        {
            levelConfiguration.closeConnection();
        }
    }

    /**
     * Dado un nombre de propiedad y un objeto de configuracion en una de las clases abstractas se carga la propiedad del objeto apropiado
     * dependiendo de la categoria que pueda para todas las posibles configuraciones, en el nivel que encuentre.
     * 
     * @param key nombre de la propiedad a cargar
     * @param categoryCode Codigo de categoria
     * @param retailObjectId Id del objeto de retail
     * @param useRetailObjectHierarchy Verifica si se usa la jerarquia de objetos
     * @return El valor de la propiedad cargada
     */
    public abstract Object getConfigurationProperty(String key, int categoryCode, Integer retailObjectId,
            boolean useRetailObjectHierarchy);

    /**
     * Cargar el map de la configuration de acuerdo a los datos entregados
     * 
     * @param rs
     * @param objectColumnKey
     * @param objectColumnValue
     * @throws SQLException
     * @return El Map con la configuracion
     */
    protected Properties loadMapTree(ResultSet rs, String objectColumnKey, String objectColumnValue) throws SQLException
    {
        Properties mapResult = new Properties();

        // Rows with a null value are skipped, so a missing key and a null-valued key look the
        // same. If a key repeats, the later row overwrites the earlier one. A null key makes
        // Properties.put throw a NullPointerException.
        while (rs.next())
        {
            String key = rs.getString(objectColumnKey);
            Object value = rs.getObject(objectColumnValue);

            if (value != null)
            {
                // Values keep their JDBC type. Properties.getProperty returns null for any
                // non-String value, so callers need get() to read them.
                mapResult.put(key, value);
            }

        }

        return mapResult;
    }

    public LevelConfiguration getLevelConfiguration()
    {
        return this.levelConfiguration;
    }

    public void setLevelConfiguration(LevelConfiguration levelConfiguration)
    {
        this.levelConfiguration = levelConfiguration;
    }

    /**
     * @return CategoryLevel siguiente al nivel de CategoryLevel
     */
    public abstract RetailObjectLevel getSuperiorLevel();

    public abstract String getName();

    
}
