/*
 * Provides region searches and the audited create, update and delete of regions on top of the
 * retail-object DAO. Each finder builds an HQL string with positional ? parameters, passes a
 * matching argument list to the persistence manager, and wraps any PersistenceException in a
 * RetailmodelException. Each write method first checks code uniqueness or company references. It
 * then changes the region and its store and category lists, persists through the inherited
 * methods, and records one audit entry under the user's name. The one-argument create, update and
 * delete throw, so callers must use the variants that take a User.
 */
package com.norvimex.fwk.retailmodel.dao;

import com.norvimex.fwk.persistence.PersistenceException;
import com.norvimex.fwk.retailmodel.CodeAlreadyExistsException;
import com.norvimex.fwk.retailmodel.RetailObjectNotExistentException;
import com.norvimex.fwk.retailmodel.RetailObjectReferentialIntegrityException;
import com.norvimex.fwk.retailmodel.RetailmodelException;
import com.norvimex.fwk.retailmodel.impl.Region;
import com.norvimex.fwk.retailmodel.impl.Store;
import com.norvimex.fwk.security.User;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.beanutils.BeanUtils;

public final class RegionDAO extends RetailObjectDAO {

    /**
     * StoreDAO
     */
    private StoreDAO storeDAO;

    /**
     * Method that searches regions with the filter of name and code.
     * 
     * @param name Name searched.
     * @param code Code searched.
     * @return Collection of regions.
     * @throws RetailmodelException
     */
    public List findRegions(String name, String code) throws RetailmodelException {
        // Arguments must follow the order of the ? placeholders, and the name is added before the
        // code, matching the order in which the where clause is built below.
        List argList = new ArrayList();
        String nameSql = null;
        String codeSql = null;

        // A null or blank filter adds no condition, but a kept value is not trimmed, so " ab"
        // becomes "% AB%".
        if (name != null && name.trim().length() > 0) {
            nameSql = "UPPER(r.name) LIKE ?";
            // Uppercasing both the column and the argument makes the name match case-insensitive,
            // while the code match below stays case-sensitive.
            name = "%" + name.toUpperCase() + "%";
            argList.add(name);
        }

        if (code != null && code.trim().length() > 0) {
            codeSql = "r.code LIKE ?";
            code = "%" + code + "%";
            argList.add(code);
        }

        // Example: name "nor" and code "7" give "from Region r where UPPER(r.name) LIKE ? and
        // r.code LIKE ?" with arguments ["%NOR%", "%7%"]; with neither filter, all regions come
        // back.
        String hqlQuery = "from Region r";

        boolean whereSql = false;

        if (nameSql != null) {
            whereSql = true;
            hqlQuery += " where " + nameSql;
        }

        if (codeSql != null) {
            if (whereSql) {
                hqlQuery += " and " + codeSql;
            } else {
                whereSql = true;
                hqlQuery += " where " + codeSql;
            }
        }

        try {
            List select = (List) getPersistenceManager().select(hqlQuery, argList);
            return select;
        } catch (PersistenceException e) {
            throw new RetailmodelException(e);
        }
    }

    /**
     * Method that search companies assigned to region.
     * 
     * @param regionId
     *            Identifier of region.
     * @return Collection of companies.
     */
    public Collection findCompaniesByRegion(Integer regionId) throws RetailmodelException {
        // Only companies whose regions collection holds a region with this id match; delete uses
        // this result to refuse removing a region still in use.
        String hqlQuery = "select c from Company c " + "left join c.regions r " + "where r.id = ?";
        List argList = new ArrayList();
        argList.add(regionId);
        try {
            List select = (List) getPersistenceManager().select(hqlQuery, argList);
            return select;
        } catch (PersistenceException e) {
            throw new RetailmodelException(e);
        }
    }

    /**
     * Method that search stores assigned to region.
     * 
     * @param regionId
     *            Identifier of region.
     * @return Collection of stores.
     */
    public Collection findStoresByRegion(Integer regionId) throws RetailmodelException {
        // Same pattern as the company search, applied to the regions collection of Store.
        String hqlQuery = "select s from Store s " + "left join s.regions r " + "where r.id = ?";
        List argList = new ArrayList();
        argList.add(regionId);
        try {
            List select = (List) getPersistenceManager().select(hqlQuery, argList);
            return select;
        } catch (PersistenceException e) {
            throw new RetailmodelException(e);
        }
    }

    /**
     * Method for find stores by companyId
     * 
     * @param companyId
     *            Identifier of the company.
     * @return Collection of stores.
     */
    public Collection findStoresByCompanyId(Integer companyId) {
        // elements(r.stores) flattens the store collection of every region of the company, and
        // distinct drops a store listed under two of its regions.
        String hqlQuery = "select distinct elements(r.stores)"
                + " from Region r left join r.company c where c.id = ?";
        List argList = new ArrayList();
        argList.add(companyId);
        try {
            return (List) getPersistenceManager().select(hqlQuery, argList);
        } catch (PersistenceException e) {
            throw new RetailmodelException(e);
        }

    }

    /**
     * Method that finds stores that aren't assigned to any region.
     * 
     * @return Collection of stores.
     */
    public Collection findNotAssignedStores() {

        // Loads every store and filters in memory, so the cost grows with the total store count;
        // the null list means the query has no positional arguments.
        String _queryString = "select s from Store s";
        List params = null;
        try {
            List select = (List) getPersistenceManager().select(_queryString, params);
            List resultList = new ArrayList();
            if (select != null) {
                Iterator iter = select.iterator();
                while (iter.hasNext()) {
                    Store store = (Store) iter.next();
                    List regions = store.getRegions();
                    // A null regions list and an empty one both count as not assigned.
                    if (regions == null || regions.size() == 0) {
                        resultList.add(store);
                    }
                }
            }
            return resultList;
        } catch (PersistenceException e) {
            throw new RetailmodelException(e);
        }
    }

    /**
     * Method that creates the object.
     * 
     * @param Object :
     *            Object to be created.
     * @param user :
     *            Logged user.
     * @throws RetailmodelException .
     * @throws CodeAlreadyExistsException .
     */
    public void create(Object o, User user) throws RetailmodelException,
            CodeAlreadyExistsException {

        Region newRegion = (Region) o;

        // With false, a matching code counts as taken unless the region already has an id and the
        // match equals it. existCode calls toString on the code, so the code must be set.
        if (!existCode(newRegion, false)) {
            try {
                // Update references in Stores.
                List stores = newRegion.getStores();
                if (stores != null) {
                    Store store;
                    List storeRegions;
                    for (int i = 0; i < stores.size(); i++) {
                        store = (Store) stores.get(i);
                        storeRegions = store.getRegions();
                        if (storeRegions == null) {
                            storeRegions = new ArrayList();
                        }
                        storeRegions.add(newRegion);
                        store.setRegions(storeRegions);
                    }
                }

                // If we are not creating a region with a Company, we
                // persist the object.
                if (newRegion.getCompany() == null) {
                    // super.create skips this class's one-argument create, which throws, and
                    // reaches the inherited persistence create; when a company is set, this method
                    // persists nothing.
                    super.create(o);
                }
                // Example: region "North" with stores S1 and S2 gets an audit text that begins
                // "Region 'North' was created. " and then lists the stores as "'S1' 'S2' ".
                String description = "Region '" + newRegion.getName() + "' was created. ";
                // Audit changes for Categories.
                List categories = newRegion.getCategories();
                if (categories != null && categories.size() > 0) {
                    description += "Categories  " + this.getObjectNames(categories)
                            + " were assigned to Region '" + newRegion.getName() + "'. ";
                }
                // Audit changes for Stores.
                if (stores != null && stores.size() > 0) {
                    description += "Stores  " + this.getObjectNames(stores)
                            + " were assigned to Region ' " + newRegion.getName() + "'. ";
                }

                // addAuditRegister throws SecurityException when no AuditDAO is set, and by then
                // the region may already be saved; user must be non-null.
                this.addAuditRegister(user.getName(), description);

            } catch (PersistenceException e) {
                throw new RetailmodelException(e);
            }
        } else {
            throw new CodeAlreadyExistsException("codeAlreadyExists");
        }
    }

    /**
     * Method that update the object.
     * 
     * @param Object :
     *            Object to be updated.
     * @param User :
     *            Logged user.
     * @throws RetailmodelException .
     * @throws CodeAlreadyExistsException .
     */
    public void update(Object o, User user) throws RetailmodelException,
            CodeAlreadyExistsException {
        Region updatedRegion = (Region) o;
        // The differences below are measured against this loaded copy, not against the object the
        // caller passed.
        Region regionToUpdate = (Region) findByPrimaryKey(updatedRegion.getId());
        if (regionToUpdate == null) {
            throw new RetailObjectNotExistentException();
        }
        // Read before copyProperties overwrites the name, so the audit shows the old name and can
        // detect a rename.
        String nameToAudit = regionToUpdate.getName();

        boolean updateMethod = true;
        // With true, the code is taken only if a region with that code is not equal to
        // updatedRegion.
        if (!existCode(updatedRegion, updateMethod)) {
            // Stores and Categories changes.
            List newStores = updatedRegion.getStores();
            List storesToUpdate = regionToUpdate.getStores();
            List newCategories = updatedRegion.getCategories();
            List categoriesToUpdate = regionToUpdate.getCategories();

            // Differences must be taken before updatePersistentList changes storesToUpdate in
            // place, or they would come out empty. Example: old [A, B] and new [B, C] give deleted
            // 'A' and assigned 'C'.
            String deletedStores = this.getObjectNames(this.getDeletedObjects(newStores,
                    storesToUpdate));
            String assignedStores = this.getObjectNames(this.getAssignedObjects(newStores,
                    storesToUpdate));
            String deletedCategories = this.getObjectNames(this.getDeletedObjects(newCategories,
                    categoriesToUpdate));
            String assignedCategories = this.getObjectNames(this.getAssignedObjects(newCategories,
                    categoriesToUpdate));

            /*
             * Store Update.
             */
            this.updatePersistentList(storesToUpdate, newStores);
            // updatePersistentList iterates the new list, so the updated region must carry
            // non-null store and category lists; afterwards the loaded list object holds exactly
            // the new elements.
            regionToUpdate.setStores(null);
            /*
             * Categories update.
             */
            this.updatePersistentList(categoriesToUpdate, newCategories);
            regionToUpdate.setCategories(null);

            try {
                // copyProperties(dest, orig) copies every property of updatedRegion onto the
                // loaded region, including its store and category lists, so the next two lines put
                // back the synchronized lists that were loaded.
                BeanUtils.copyProperties(regionToUpdate, updatedRegion);
                regionToUpdate.setStores(storesToUpdate);
                regionToUpdate.setCategories(categoriesToUpdate);

                // Calls the inherited update, not this class's one-argument override, which
                // throws.
                super.update(regionToUpdate);

                String description = "Region '" + nameToAudit + "' was updated. ";
                // Audit Region name change.
                if (!nameToAudit.equals(updatedRegion.getName())) {
                    description += "Name has changed from '" + nameToAudit + "' to '"
                            + updatedRegion.getName() + "'. ";
                }
                // Audit changes for Stores.
                if (assignedStores.length() > 0) {
                    description += "Stores  " + assignedStores + " were assigned to Region '"
                            + regionToUpdate.getName() + "'. ";
                }
                if (deletedStores.length() > 0) {
                    description += "Stores  " + deletedStores + " were deleted from Region '"
                            + regionToUpdate.getName() + "'. ";
                }
                // Audit changes for Categories.
                if (assignedCategories.length() > 0) {
                    description += "Categories  " + assignedCategories
                            + " were assigned to Region '" + regionToUpdate.getName() + "'. ";
                }
                if (deletedCategories.length() > 0) {
                    description += "Categories  " + deletedCategories
                            + " were deleted from Region '" + regionToUpdate.getName() + "'. ";
                }

                // Needs a set AuditDAO and a non-null user, as in create.
                this.addAuditRegister(user.getName(), description);

            } catch (IllegalAccessException e) {
                throw new RetailmodelException(e);
            } catch (InvocationTargetException e) {
                throw new RetailmodelException(e);
            } catch (PersistenceException e) {
                throw new RetailmodelException(e);
            }

        } else {
            throw new CodeAlreadyExistsException("codeAlreadyExists");
        }
    }

    /**
     * Method that deletes the object.
     * 
     * @param Object :
     *            Object to be delete.
     * @throws RetailmodelException .
     * @throws RetailObjectNotExistentException .
     * @throws RetailObjectReferentialIntegrityException .
     */
    public void delete(Object o, User user) throws RetailmodelException,
            RetailObjectNotExistentException, RetailObjectReferentialIntegrityException {
        // A null argument is reported as a missing object, not as a persistence error.
        if (o == null) {
            throw new RetailObjectNotExistentException();

        } else {
            Integer regionId = ((Region) o).getId();

            // Reloads by id so that the persisted instance is the one deleted.
            Region region = (Region) findByPrimaryKey(regionId);

            if (region != null) {
                List companyList = (List) findCompaniesByRegion(regionId);

                // Any company that still lists the region blocks deletion; stores that reference
                // it do not.
                if (companyList != null && !companyList.isEmpty()) {
                    throw new RetailObjectReferentialIntegrityException();
                } else {
                    try {
                        // Goes to RetailModelDAO.delete, which runs deleteChilds first; a Region
                        // is not a Country, State or Store, so nothing cascades before the base
                        // delete.
                        super.delete(region);

                        // The audit text takes the name from the caller's object, not from the
                        // reloaded region.
                        this.addAuditRegister(user.getName(), "Region '"
                                + ((Region) o).getName() + "' was deleted.");
                    } catch (PersistenceException e) {
                        throw new RetailmodelException(e);
                    }
                }
            } else {
                throw new RetailObjectNotExistentException();
            }
        }
    }

    /**
     * @return Returns the storeDAO.
     */
    public StoreDAO getStoreDAO() {
        return storeDAO;
    }

    /**
     * @param storeDAO
     *            The storeDAO to set.
     */
    public void setStoreDAO(StoreDAO storeDAO) {
        this.storeDAO = storeDAO;
    }

    /**
     * Method that creates the object.
     */
    public void create(Object o) throws RetailmodelException {
        // All three one-argument overloads throw, which routes writes through the user variants
        // that check and audit; the calls to super inside them skip these overrides.
        throw new RetailmodelException("This method is not supported.");
    }

    /**
     * Method that updates the object.
     */
    public void update(Object o) throws RetailmodelException {
        throw new RetailmodelException("This method is not supported.");
    }

    /**
     * Method that deletes the object.
     */
    public void delete(Object o) throws RetailmodelException {
        throw new RetailmodelException("This method is not supported.");
    }

}
