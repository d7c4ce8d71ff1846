/*
 * Builds a terminal's configuration from up to three layers, each laid over the last with
 * Properties.putAll so that later values win. The first layer is either the terminal group's rows
 * at this same level or, when there is no group, the store's properties from the superior level.
 * The second is the rows of the terminal's category at this level, and the last is the terminal's
 * own rows. With the hierarchy flag off, only the terminal rows are returned. The terminal DAO and
 * the superior level come from setters.
 */
package com.norvimex.fwk.config.systemProperties.impl.categoryLevels;

import com.norvimex.fwk.retailmodel.dao.TerminalDAO;
import com.norvimex.fwk.retailmodel.impl.Terminal;

import java.util.Collection;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TerminalLevel extends RetailObjectLevel
{
    /**
     * Hides the inherited logger; the base-class queries still log under the RetailObjectLevel
     * logger.
     */
    protected Logger logger = LoggerFactory.getLogger(TerminalLevel.class);

    public static final String NAME = "terminal";

    TerminalDAO terminalDAO;

    /**
     * Nivel superior
     */
    RetailObjectLevel superiorLevel;

    public Properties getConfigurationProperties(int categoryCode, Integer retailObjectId, boolean useRetailObjectHierarchy)
    {
        Properties result = new Properties();

        if (useRetailObjectHierarchy)
        {
            /*
             * Si encuentra la terminal con ese id podemos tomar su grupo o su tienda
             */
            Terminal t = (Terminal) terminalDAO.load(Terminal.class, retailObjectId);

            if (t != null)
            {
                if (t.getGroup() != null)
                {
                    // Group and category ids are looked up through this level's own query, so
                    // their rows must be found in the same table as terminal rows, keyed by the
                    // group or category id.
                    result = super.getConfigurationProperties(categoryCode, t.getGroup().getId(), useRetailObjectHierarchy);
                }
                else
                {
                    // The superior level receives the store id and may itself climb further up its
                    // own chain.
                    result = superiorLevel.getConfigurationProperties(categoryCode, t.getStoreId(), useRetailObjectHierarchy);
                }

                if (t.getCategory() != null)
                {
                    result.putAll(super.getConfigurationProperties(categoryCode, t.getCategory().getId(), useRetailObjectHierarchy));
                }

            }
            else
            {
                // An unknown terminal id here yields only the terminal's own rows, with nothing
                // from group, store or category.
                logger.info("No se encontró una terminal con id " + retailObjectId);
            }
        }

        // Example: store 3 has k=a, category 7 has k=b and j=c, and terminal 9 has j=d. Terminal
        // 9, in store 3 with category 7 and no group, gets k=b and j=d.
        result.putAll(super.getConfigurationProperties(categoryCode, retailObjectId, useRetailObjectHierarchy));

        return result;
    }

    /**
     * Keys each query by a level string bound to the level column. Unlike the category-code
     * variant, a missing terminal or a loaded object of another class falls back to asking the
     * superior level with the terminal id itself.
     */
    public Properties getConfigurationProperties(String level, Integer retailObjectId, boolean useRetailObjectHierarchy)
    {
        Properties result = new Properties();

        if (useRetailObjectHierarchy)
        {
            try
            {
                /*
                 * Si encuentra la terminal con ese id podemos tomar su grupo o su tienda
                 */
                Terminal t = (Terminal) terminalDAO.load(Terminal.class, retailObjectId);

                if (t != null)
                {
                    if (t.getGroup() != null)
                    {

                        result = super.getConfigurationProperties(level, t.getGroup().getId(), useRetailObjectHierarchy);
                    }
                    else
                    {
                        result = superiorLevel.getConfigurationProperties(level, t.getStoreId(), useRetailObjectHierarchy);
                    }

                    if (t.getCategory() != null)
                    {
                        result.putAll(super.getConfigurationProperties(level, t.getCategory().getId(), useRetailObjectHierarchy));
                    }

                }
                else
                {
                    logger.info("No se encontró una terminal con id " + retailObjectId);
                    result = superiorLevel.getConfigurationProperties(level, retailObjectId, useRetailObjectHierarchy);
                }
            }
            catch (ClassCastException cce)
            {
                logger.info("No se encontró una terminal con id " + retailObjectId);
                result = superiorLevel.getConfigurationProperties(level, retailObjectId, useRetailObjectHierarchy);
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

    public TerminalDAO getTerminalDAO()
    {
        return terminalDAO;
    }

    public void setTerminalDAO(TerminalDAO terminalDAO)
    {
        this.terminalDAO = terminalDAO;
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
        if (terminalDAO != null)
        {
            return terminalDAO.findAll();
        }

        return null;
    }

    public String getName()
    {
        return NAME;
    }

    public Collection getRetailObjects(String description)
    {
        if (terminalDAO != null)
        {
            return terminalDAO.findTerminals(description, null);
        }

        return null;
    }

}
