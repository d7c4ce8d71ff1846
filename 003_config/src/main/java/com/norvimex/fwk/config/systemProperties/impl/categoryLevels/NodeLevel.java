/*
 * Declares a level whose own lookups all answer null: no name, no superior level, no retail
 * objects and no single property. Only the inherited getConfigurationProperties methods, which
 * query through the level configuration set on it, can return data.
 */
package com.norvimex.fwk.config.systemProperties.impl.categoryLevels;

import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NodeLevel extends RetailObjectLevel
{
    protected Logger       logger      = LoggerFactory.getLogger(NodeLevel.class);

    public static final String NAME = "node";
    
    public Object getConfigurationProperty(String key, int categoryCode, Integer retailObjectId, boolean useRetailObjectHierarchy)
    {
        /*
         * Como es el mas general no se pueden ir mas alla no hay mas niveles
         */
        return null;
    }

    public Collection getRetailObjects()
    {

        return null;
    }

    public String getName()
    {
        return null;
    }

    public RetailObjectLevel getSuperiorLevel()
    {
        return null;
    }

    public Collection getRetailObjects(String description)
    {
        return null;
    }

}
