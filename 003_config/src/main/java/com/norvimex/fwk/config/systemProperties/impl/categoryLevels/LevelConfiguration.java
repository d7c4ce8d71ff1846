package com.norvimex.fwk.config.systemProperties.impl.categoryLevels;

import com.norvimex.fwk.config.systemProperties.dao.SystemPropertyDAO;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

/**
 * Esta clase tiene la configuracion de un nivel 
 * especifico. Tiene toda la informacion necesaria para saber 
 * que ir a buscar y de donde. 
 */
public class LevelConfiguration
{
    private DataSource datasource;
    /**
     * A cached connection per configuration and thread. Levels that share this instance share
     * the connection only within the same thread.
     */
    private final ThreadLocal<Connection> conn = new ThreadLocal<Connection>();
    /**
     * Query para obtener la configuracion de las propiedades de este nivel
     */
    String query;
    
    /**
     * Nombre de la columna de la tabla en donde se saca la llave de la configuracion
     */
    protected String objectKeyColumn;
    /**
     * Nombre de la columna de la tabla en donde se saca el valor de la configuracion
     */
    protected String objectValueColumn;
    /**
     * Nombre de la columna de la tabla en donde se saca el id del objeto de retail 
     */
    String idRetailObjectColumn;
    /**
     * Nombre de la columna de la tabla en donde se saca el id de la categoria 
     */
    String idCategoryColumn;
    
    /**
     * Nombre de la columna de la tabla en donde se saca el nivel del objeto de retail
     */
    String idRetailObjectLevelColumn;
    
    /**
     * Origen de la data para poder entrar a la tabla en donde conseguir la informacion
     */    
	public DataSource getDatasource()
	{
		return datasource;
	}

	public void setDatasource(DataSource datasource)
	{
		this.datasource = datasource;
	}

    public String getObjectKeyColumn()
    {
        return objectKeyColumn;
    }

    public void setObjectKeyColumn(String objectKeyColumn)
    {
        this.objectKeyColumn = objectKeyColumn;
    }

    public String getObjectValueColumn()
    {
        return objectValueColumn;
    }

    public void setObjectValueColumn(String objectValueColumn)
    {
        this.objectValueColumn = objectValueColumn;
    }

    public String getIdCategoryColumn()
    {
        return idCategoryColumn;
    }

    public void setIdCategoryColumn(String idCategoryColumn)
    {
        this.idCategoryColumn = idCategoryColumn;
    }

    public String getIdRetailObjectColumn()
    {
        return idRetailObjectColumn;
    }

    public void setIdRetailObjectColumn(String idRetailObjectColumn)
    {
        this.idRetailObjectColumn = idRetailObjectColumn;
    }
    
    SystemPropertyDAO systemPropertyDAO;

    public SystemPropertyDAO getSystemPropertyDAO()
    {
        return systemPropertyDAO;
    }

    public void setSystemPropertyDAO(SystemPropertyDAO systemPropertyDAO)
    {
        this.systemPropertyDAO = systemPropertyDAO;
    }

    public String getQuery()
    {
        return query;
    }

    /**
     * Lookups append " and <column> = ..." clauses to this text, so the query must end where
     * further AND conditions can follow, for example after a WHERE clause.
     */
    public void setQuery(String query)
    {
        this.query = query;
    }

    /**
     * Getter del campo idRetailObjectLevelColumn.
     * @return String.
     */
    public String getIdRetailObjectLevelColumn()
    {
        return idRetailObjectLevelColumn;
    }

    /**
     * Setter del campo idRetailObjectLevelColumn.
     * @param idRetailObjectLevelColumn El campo idRetailObjectLevelColumn con el valor a asignar.
     */
    public void setIdRetailObjectLevelColumn(String idRetailObjectLevelColumn)
    {
        this.idRetailObjectLevelColumn = idRetailObjectLevelColumn;
    }
    
    public Connection getConnection() throws SQLException
    {
        // Opened lazily on first use and reused until closeConnection clears it. The datasource
        // must be set before this, or the call fails with a NullPointerException.
        if(conn.get() == null)
        {
            conn.set(getDatasource().getConnection());
        }
        
        return conn.get();
    }
    
    
    public void closeConnection()
    {
        Connection current = conn.get();
        if(current != null)
        {
            try
            {
                current.close();
            }
            catch (SQLException e)
            {
                // A close failure is only printed. The reference is still dropped below, so the
                // next getConnection opens a fresh connection.
                e.printStackTrace();
            }
            conn.remove();
        }
    }
}
