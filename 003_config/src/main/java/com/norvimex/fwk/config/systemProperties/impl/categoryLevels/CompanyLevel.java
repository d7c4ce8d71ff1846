/*
 * Forms the top of the retail-object level chain: getSuperiorLevel returns null, and the inherited
 * getConfigurationProperties reads only this level's own rows, so lower levels that delegate
 * upward to it stop here. Its retail objects come from the injected CompanyDAO.
 */
package com.norvimex.fwk.config.systemProperties.impl.categoryLevels;

import com.norvimex.fwk.retailmodel.dao.CompanyDAO;

import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CompanyLevel extends RetailObjectLevel
{
    protected Logger logger = LoggerFactory.getLogger(CompanyLevel.class);

    public static final String NAME = "company";

    CompanyDAO companyDAO;


    public Object getConfigurationProperty(String key, int categoryCode, Integer retailObjectId, boolean useRetailObjectHierarchy)
    {
        /*
         * Como es el mas general no se pueden ir mas alla no hay mas niveles
         */
        return null;
    }

	public Collection getRetailObjects()
	{
	    // Without an injected DAO both lookups return null rather than an empty collection, so
	    // callers must check for null.
	    if(companyDAO != null)
	    {
	        return companyDAO.findAll();
	    }
	    
		return null;
	}

    public String getName()
    {
        return NAME;
    }

    public RetailObjectLevel getSuperiorLevel()
    {
        return null;
    }


    public Collection getRetailObjects(String description)
    {
	    if(companyDAO != null)
	    {
	        return companyDAO.findCompanies(description, null);
	    }
	    
		return null;
    }

    public CompanyDAO getCompanyDAO()
    {
        return companyDAO;
    }

    public void setCompanyDAO(CompanyDAO companyDAO)
    {
        this.companyDAO = companyDAO;
    }     
}
