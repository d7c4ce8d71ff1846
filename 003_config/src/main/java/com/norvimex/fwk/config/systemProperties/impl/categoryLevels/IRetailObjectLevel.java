package com.norvimex.fwk.config.systemProperties.impl.categoryLevels;

import java.util.Collection;

/**
 * Lists the retail objects of one level, either all of them or filtered by description.
 */
public interface IRetailObjectLevel
{
    /**
     * Retorna todos los RetailObjects de este nivel
     */
    public Collection getRetailObjects();

    /**
     * @param description descripcion del RetailObject
     * @return Los RetailObjects con la descripcion dada
     */
    public Collection getRetailObjects(String description);
}
