package com.norvimex.fwk.config.systemProperties.dao;

import com.norvimex.fwk.config.systemProperties.SystemPropertyException;
import com.norvimex.fwk.persistence.PersistenceException;
import com.norvimex.fwk.persistence.dao.impl.BaseDAO;

public class PropertyModuleDAO extends BaseDAO {

    /**
     * Busca um modulo de propriedade da base de dados pelo seu id
     */
    public Object findByPrimaryKey(Object key) throws SystemPropertyException {
        try {
            // Unlike the other DAOs, the base result is returned as is, with no single-row
            // unwrapping.
            return super.findByPrimaryKey(key);
        } catch (PersistenceException e) {
            throw new SystemPropertyException(e);
        }
    }
}
