/*
 * Looks up a single PropertyType by id through the inherited BaseDAO lookup, turning persistence
 * failures into SystemPropertyException so callers see only this component's exception type.
 */
package com.norvimex.fwk.config.systemProperties.dao;

import com.norvimex.fwk.config.systemProperties.SystemPropertyException;
import com.norvimex.fwk.config.systemProperties.impl.PropertyType;
import com.norvimex.fwk.persistence.PersistenceException;
import com.norvimex.fwk.persistence.dao.impl.BaseDAO;

import java.util.List;

public class PropertyTypeDAO extends BaseDAO {

    /**
     * Busca uma {@link PropertyType} da base de dados pelo seu id
     */
    public Object findByPrimaryKey(Object key) throws SystemPropertyException {
        try {
            List PropertyTypes = (List) super.findByPrimaryKey(key);
            // The inherited lookup result is cast to a list; an empty result and a result with
            // more than one row both give null rather than an error.
            if (PropertyTypes.size() != 1) {
                return null;
            }

            PropertyType propertyType = (PropertyType) PropertyTypes.get(0);
            return propertyType;
        } catch (PersistenceException e) {
            throw new SystemPropertyException(e);
        }
    }

}
