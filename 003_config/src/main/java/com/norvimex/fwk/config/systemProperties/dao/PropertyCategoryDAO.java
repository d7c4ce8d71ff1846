package com.norvimex.fwk.config.systemProperties.dao;

import com.norvimex.fwk.config.systemProperties.SystemPropertyException;
import com.norvimex.fwk.config.systemProperties.impl.PropertyCategory;
import com.norvimex.fwk.persistence.PersistenceException;
import com.norvimex.fwk.persistence.dao.impl.BaseDAO;
import com.norvimex.fwk.retailmodel.RetailmodelException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * DAO for PropertyCategory. Persistence errors are rethrown as component-level exceptions.
 */
public class PropertyCategoryDAO extends BaseDAO {

    /**
     * Busca uma {@link PropertyCategory} da base de dados pelo seu id
     */
    public Object findByPrimaryKey(Object key) throws SystemPropertyException {
        try {
            List propertyCategories = (List) super.findByPrimaryKey(key);
            // Both zero and multiple results give null, so callers cannot tell "not found" from
            // "ambiguous".
            if (propertyCategories.size() != 1) {
                return null;
            }

            PropertyCategory propertyCategory = (PropertyCategory) propertyCategories.get(0);
            return propertyCategory;
        } catch (PersistenceException e) {
            throw new SystemPropertyException(e);
        }
    }

    /**
	 * Busca a primeira categoria cujo nome contem o nome passado (LIKE).
	 * 
	 * @param categoryName -
	 *            category name substring
	 * @return the first matching category, or null if none was found
	 * @throws RetailmodelException
	 */
	public PropertyCategory findByCategoryName(String categoryName) throws RetailmodelException {
		try {
			// With no ORDER BY in the query, which match comes first is up to the database.
			List select = (List) findCategoriesByName(categoryName);
			if ((select != null & select.size() > 0))
				return (PropertyCategory) select.get(0);
			else
				return null;
		} catch (PersistenceException e) {
			// PersistenceException from the search is already converted inside
			// findCategoriesByName.
			throw new RetailmodelException(e);
		}
	}

    /**
     * Busca por categorias com nome da categoria passado LIKE.
     * 
     * @param categoryName -
     *            catagory name substring
     * @return category list containing the search results
     * @throws RetailmodelException
     */
    public Collection findCategoriesByName(String categoryName) throws RetailmodelException {
        // Both sides are upper-cased, so the match ignores case. For example, "tax" becomes
        // "%TAX%". A null name throws NullPointerException here.
        categoryName = "%" + categoryName.toUpperCase() + "%";
        String hqlQuery = "from PropertyCategory c where UPPER(c.name) LIKE ?";
        List argList = new ArrayList();
        argList.add(categoryName);
        try {
            Collection select = (List) getPersistenceManager().select(hqlQuery, argList);
            return select;
        } catch (PersistenceException e) {
            throw new RetailmodelException(e);
        }
    }

}
