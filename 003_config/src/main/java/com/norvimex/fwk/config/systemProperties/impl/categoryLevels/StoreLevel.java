/*
 * Builds a store's configuration by layering rows from two levels. When the hierarchy flag is set,
 * it loads the store, takes the company id of the store's first region and asks the superior level
 * for that company's properties, then adds the store's own rows on top. Because Properties.putAll
 * replaces existing keys, a key set for both the company and the store ends up with the store
 * value. The store DAO and the superior level are injected by setters and must be set before a
 * hierarchical lookup.
 */
package com.norvimex.fwk.config.systemProperties.impl.categoryLevels;

import com.norvimex.fwk.retailmodel.dao.StoreDAO;
import com.norvimex.fwk.retailmodel.impl.Region;
import com.norvimex.fwk.retailmodel.impl.Store;

import java.util.Collection;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StoreLevel extends RetailObjectLevel
{
    /**
     * Hides the inherited logger field, so the debug query lines written by the base-class methods
     * still go to the RetailObjectLevel logger.
     */
    protected Logger logger = LoggerFactory.getLogger(StoreLevel.class);

    public static final String NAME = "store";
    
    StoreDAO storeDAO;
    
    /**
     * Nivel superior
     */
    RetailObjectLevel superiorLevel;
    
    /**
     * Example: store 5's first region belongs to company 10, company 10 has k=a and j=b, and store
     * 5 has k=c, so the result is k=c, j=b. With the flag off, or with the store or its regions
     * missing, only store 5's rows come back.
     */
    public Properties getConfigurationProperties(int categoryCode, Integer retailObjectId, boolean useRetailObjectHierarchy)
    {
        Properties result = new Properties();
        
        if(useRetailObjectHierarchy)
        {
            /*
             * Si encuentra la tienda con ese id podemos tomar su companyId
             */
            Store s = (Store) storeDAO.load(Store.class, retailObjectId);
            
            if(s != null)
            {
                if (s.getRegions() != null && s.getRegions().size() > 0)
                {
                    // Only the first region is used; a null first region leaves the result empty
                    // before the store rows are added.
                    Region r = (Region) s.getRegions().get(0);

                    if (r != null)
                    {
                        result = superiorLevel.getConfigurationProperties(categoryCode, r.getCompanyId() , useRetailObjectHierarchy);
                    }
                }
                else
                {
                    logger.info("No se encontró ninguna región asociada a la tienda con id " + s.getId());
                }
            }
            else
            {
                logger.info("No se encontró una tienda con id " + retailObjectId);
            }
        }
                                 
        result.putAll(super.getConfigurationProperties(categoryCode, retailObjectId, useRetailObjectHierarchy));
        return result;
    }
    
    /**
     * Uses the same layering as the category-code variant, but each query filters the level column
     * with the given level string bound as a parameter, and the same string is passed up
     * unchanged.
     */
    public Properties getConfigurationProperties(String level, Integer retailObjectId,  boolean useRetailObjectHierarchy)
    {
        Properties result = new Properties();
        
        if(useRetailObjectHierarchy)
        {
            
            try
            {
                /*
                 * Si encuentra la tienda con ese id podemos tomar su companyId
                 */
                Store s = (Store) storeDAO.load(Store.class, retailObjectId);
                
                if(s != null)
                {
                    
                    if (s.getRegions() != null && s.getRegions().size() > 0)
                    {
                        Region r = (Region) s.getRegions().get(0);
                        
                        if(r != null)
                        {
                            result = superiorLevel.getConfigurationProperties(level, r.getCompanyId() , useRetailObjectHierarchy);
                        }
                    }
                    else
                    {
                        logger.info("No se encontró ninguna región asociada a la tienda con id " + s.getId());
                    }
                }
                else
                {
                    logger.info("No se encontró una tienda con id " + retailObjectId);
                }
            }
            catch(ClassCastException cce)
            {
                // When the loaded object is not a Store, the id is handed to the superior level as
                // it is, and the store-level rows are still added over that result.
                logger.info("No se encontró una tienda con id " + retailObjectId);
                result = superiorLevel.getConfigurationProperties(level, retailObjectId , useRetailObjectHierarchy);
            }
        }
        
                
        result.putAll(super.getConfigurationProperties(level, retailObjectId, useRetailObjectHierarchy));
        
               
        
        return result;
    }
    
    public Object getConfigurationProperty(String key, int categoryCode, Integer retailObjectId, boolean useRetailObjectHierarchy)
    {
        /*
         * No se obtiene en este nivel
         */
        return null;
    }
    
    
	public StoreDAO getStoreDAO()
	{
		return storeDAO;
	}

	public void setStoreDAO(StoreDAO storeDAO)
	{
		this.storeDAO = storeDAO;
	}
	
    public RetailObjectLevel getSuperiorLevel()
    {
        return superiorLevel;
    }

    public void setSuperiorLevel(RetailObjectLevel superiorLevel)
    {
        this.superiorLevel = superiorLevel;
    }
    
	public Collection getRetailObjects()
	{
	    if(storeDAO != null)
	    {
	        return storeDAO.findAll();
	    }
	    
		return null;
	}

    public String getName()
    {
        return NAME;
    }

    public Collection getRetailObjects(String description)
    {
	    if(storeDAO != null)
	    {
	        return storeDAO.findStores(description, null);
	    }
	    
		return null;
    }
}
