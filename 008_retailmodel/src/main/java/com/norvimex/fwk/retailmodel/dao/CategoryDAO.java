/*
 * Stores, changes and removes Category records through the persistence manager inherited from
 * BaseDAO, writing an audit entry through the injected AuditDAO after each change. Every name
 * lookup is a case-insensitive substring LIKE query; create and update narrow it to an exact
 * case-insensitive match to keep names unique. Update loads the stored category by id, diffs its
 * child-category list against the incoming one for the audit text, reconciles that list in place
 * and then copies the remaining properties across. Delete is refused while a retail object or
 * category still lists the category among its categories. setAuditDAO must be called before the
 * user-taking write methods, whose audit step otherwise throws.
 */
package com.norvimex.fwk.retailmodel.dao;

import com.norvimex.fwk.management.audit.AuditSourceConstants;
import com.norvimex.fwk.management.audit.dao.AuditDAO;
import com.norvimex.fwk.persistence.PersistenceException;
import com.norvimex.fwk.persistence.dao.impl.BaseDAO;
import com.norvimex.fwk.retailmodel.CategoryAlreadyExistException;
import com.norvimex.fwk.retailmodel.CategoryNotExistentException;
import com.norvimex.fwk.retailmodel.CategoryReferentialIntegrityException;
import com.norvimex.fwk.retailmodel.RetailmodelException;
import com.norvimex.fwk.retailmodel.impl.Category;
import com.norvimex.fwk.security.User;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.beanutils.BeanUtils;

public final class CategoryDAO extends BaseDAO {
    /**
     * Injected through setAuditDAO; addAuditRegister points it at this DAO's persistence manager
     * before each audit write and throws a SecurityException when it is null.
     */
    protected AuditDAO auditDAO;

    /**
     * Returns the first category whose upper-cased name contains categoryName, so "Food" also
     * matches "Seafood", or null when none match. delete uses this as its existence check.
     */
    public Category findByCategoryName(String categoryName)
            throws RetailmodelException {
        try {
            List select = (List) findCategoriesByName(categoryName);
            if ((select != null) & (select.size() > 0)) {
                // The HQL has no ORDER BY, so when several names contain the text, which one comes
                // first is left to the persistence manager.
                return (Category) select.get(0);
            }
        } catch (PersistenceException pe) {
            throw new RetailmodelException(pe);
        }
        return null;
    }

    /**
     * Get all category objects whose name contains categoryName
     * 
     * @param categoryName
     * @return Collection
     * @throws RetailmodelException
     */
    public Collection findCategoriesByName(String categoryName)
            throws RetailmodelException {
        // Upper-cases the text and wraps it in % wildcards, so "food" becomes "%FOOD%" and matches
        // any name containing it in any case; a % or _ in the input still acts as a LIKE wildcard,
        // and a null name throws NullPointerException here.
        categoryName = new StringBuffer().append("%").append(
                categoryName.toUpperCase()).append("%").toString();
        String hqlQuery = "from Category c where UPPER(c.name) LIKE ?";
        List argList = new ArrayList();
        argList.add(categoryName);
        try {
            return (List) getPersistenceManager().select(hqlQuery, argList);
        } catch (PersistenceException e) {
            throw new RetailmodelException(e);
        }
    }

    /**
     * Treats the inherited lookup's result as a List; exactly one row yields that Category, while
     * zero rows and several rows both yield null.
     */
    public Object findByPrimaryKey(Object primaryKey)
            throws PersistenceException {
        List categoryList = (List) super.findByPrimaryKey(primaryKey);
        if (categoryList.size() == 1) {
            Category category = (Category) categoryList.get(0);
            return category;
        }
        return null;
    }

    /**
     * Retail objects with at least one category whose name contains the text.
     */
    public Collection findRetailObjectByCategoryName(String categoryName) {
        categoryName = new StringBuffer().append("%").append(
                categoryName.toUpperCase()).append("%").toString();
        // The join gives one row per matching category and the query has no distinct, so a retail
        // object with categories "Fruit" and "Dried Fruit" comes back twice for "fruit"; objects
        // without categories never match because the WHERE tests the joined name.
        String hqlQuery = "select r from RetailObject r left join r.categories c where UPPER(c.name) LIKE ?";
        List argList = new ArrayList();
        argList.add(categoryName);
        try {
            return (List) getPersistenceManager().select(hqlQuery, argList);
        } catch (PersistenceException e) {
            // RetailmodelException is thrown here without a throws clause, which compiles only
            // because it is unchecked.
            throw new RetailmodelException(e);
        }
    }

    /**
     * Categories that list, among their own categories, one whose name contains the text.
     */
    public Collection findCategoriesByCategoryName(String categoryName) {
        categoryName = new StringBuffer().append("%").append(
                categoryName.toUpperCase()).append("%").toString();
        // Categories reference categories here: c1 ranges over the categories listed inside c, so
        // the result is the parents of the matching categories, not the matches themselves.
        String hqlQuery = "select c from Category c left join c.categories c1 where UPPER(c1.name) LIKE ?";
        List argList = new ArrayList();
        argList.add(categoryName);
        try {
            return (List) getPersistenceManager().select(hqlQuery, argList);
        } catch (PersistenceException e) {
            throw new RetailmodelException(e);
        }
    }

    /**
     * Returns the category whose name equals categoryName, ignoring case, or null when none does.
     */
    private Category findByExactCategoryName(String categoryName)
            throws RetailmodelException {
        Collection select = findCategoriesByName(categoryName);
        if (select != null) {
            Iterator iter = select.iterator();
            while (iter.hasNext()) {
                Category element = (Category) iter.next();
                // The substring query is only a prefilter; for "Food" it may fetch "Food" and
                // "Seafood", and this comparison keeps only "Food", returning the first such exact
                // match.
                if (categoryName.equalsIgnoreCase(element.getName())) {
                    return element;
                }
            }
        }
        return null;
    }

    /**
     * Runs an HQL query whose single parameter is a category id.
     */
    private List findReferencing(String hqlQuery, Object categoryId) {
        List argList = new ArrayList();
        argList.add(categoryId);
        try {
            // Used by delete for both reference checks; the id is bound as the query's only
            // positional parameter.
            return (List) getPersistenceManager().select(hqlQuery, argList);
        } catch (PersistenceException e) {
            throw new RetailmodelException(e);
        }
    }

    protected void addAuditRegister(String userName, String description) {
        if (auditDAO != null) {
            // Gives the audit DAO this DAO's persistence manager so the audit row goes through the
            // same manager as the change it describes. Callers invoke this after their write, so a
            // missing AuditDAO throws only once that write call has already been made.
            auditDAO.setPersistenceManager(getPersistenceManager());
            auditDAO.addAuditRegister("Info",
                    AuditSourceConstants.TYPE_FRAMEWORK_RETAILMODEL, userName,
                    description);
        } else {
            throw new com.norvimex.fwk.security.SecurityException("The AuditDAO is null.");
        }
    }

    /**
     * Builds a list of quoted names, each followed by a space, e.g. [Food, Drinks] gives "'Food'
     * 'Drinks' "; null or empty input gives "", which update tests with length() to leave a
     * section out. Every element must be a Category or the cast fails.
     */
    protected String getObjectNames(List objectList) {
        String nameList = "";
        if (objectList != null && objectList.size() > 0) {
            Iterator iter = objectList.iterator();
            while (iter.hasNext()) {
                Category element = (Category) iter.next();
                nameList = new StringBuffer().append(nameList).append("'")
                        .append(element.getName()).append("' ").toString();
            }
        }
        return nameList;
    }

    /**
     * Returns the members of oldList absent from newList, compared with equals: old [A, B] and new
     * [B, C] give [A]. With newList null or empty, the old list itself is returned rather than a
     * copy; with oldList null or empty, the result is a fresh empty list.
     */
    protected List getDeletedObjects(List newList, List oldList) {
        List resultList = new ArrayList();

        if (oldList != null && oldList.size() > 0) {
            if (newList != null && newList.size() > 0) {
                Iterator iter = oldList.iterator();
                while (iter.hasNext()) {
                    Object element = iter.next();
                    if (!newList.contains(element)) {
                        resultList.add(element);
                    }
                }
            } else {
                resultList = oldList;
            }
        }

        return resultList;
    }

    /**
     * Mirror of getDeletedObjects: returns the members of newList absent from oldList, so new [B,
     * C] and old [A, B] give [C]; with oldList null or empty, the new list itself is returned.
     */
    protected List getAssignedObjects(List newList, List oldList) {
        List resultList = new ArrayList();

        if (newList != null && newList.size() > 0) {
            if (oldList != null && oldList.size() > 0) {
                Iterator iter = newList.iterator();
                while (iter.hasNext()) {
                    Object element = iter.next();
                    if (!oldList.contains(element)) {
                        resultList.add(element);
                    }
                }
            } else {
                resultList = newList;
            }
        }

        return resultList;
    }

    /**
     * Mutates persistedObjects in place until it holds the same members as newObjects: missing
     * members are appended first, then unwanted ones are dropped through the iterator, which
     * avoids ConcurrentModificationException. Kept members keep their position, so persisted [A,
     * B] and new [B, C] end as [B, C]. Neither list may be null.
     */
    protected void updatePersistentList(List persistedObjects, List newObjects) {
        Iterator itObjects = newObjects.iterator();
        while (itObjects.hasNext()) {
            Object user = itObjects.next();
            if (!persistedObjects.contains(user)) {
                persistedObjects.add(user);
            }
        }
        Iterator itOldObjects = persistedObjects.iterator();
        while (itOldObjects.hasNext()) {
            Object user = itOldObjects.next();
            if (!newObjects.contains(user)) {
                itOldObjects.remove();
            }
        }
    }

    /**
     * This method store a Category object
     * 
     * @param object
     *            The Category object to be stored
     * @param user
     *            The user who is adding the new Category. It will be used for
     *            auditory proposes.
     * @throws RetailmodelException
     * @throws CategoryAlreadyExistException
     */
    public void create(Object object, User user) throws RetailmodelException,
            CategoryAlreadyExistException {
        // The name check runs before the insert. A stored name equal to this one, ignoring case,
        // raises CategoryAlreadyExistException, and nothing is stored.
        String objectName = ((Category) object).getName();
        Category newCategory = (Category) object;
        Category category = findByExactCategoryName(objectName);
        if (category == null) {
            try {
                // The insert comes before the audit entry; a PersistenceException from either step
                // is wrapped in RetailmodelException.
                super.create(object);

                String description = new StringBuffer().append("Category '")
                        .append(newCategory.getName()).append("' was created. ")
                        .toString();
                List categories = newCategory.getCategories();
                if (categories != null && categories.size() > 0) {
                    description = new StringBuffer().append(description)
                            .append("Categories  ").append(
                                    getObjectNames(categories)).append(
                                    " were assigned to Category '").append(
                                    newCategory.getName()).append("'. ")
                            .toString();
                }

                addAuditRegister(user.getName(), description);
            } catch (PersistenceException e) {
                throw new RetailmodelException(e);
            }
        } else {
            throw new CategoryAlreadyExistException();
        }
    }

    /**
     * This method updates a Category object
     * 
     * @param object
     *            The Category object to be updated
     * @param user
     *            The user who is updating the Category. It will be used
     *            for auditory proposes.
     * @throws RetailmodelException
     * @throws CategoryAlreadyExistException
     */
    public void update(Object object, User user) throws RetailmodelException,
            CategoryAlreadyExistException {
        Category updatedCategory = (Category) object;
        String objectName = updatedCategory.getName();
        // The exact-name lookup runs before anything changes, but its result is acted on only
        // after the copy, where it decides whether the save happens.
        Category category = findByExactCategoryName(objectName);
        // The stored instance is what gets saved; the incoming object only supplies the new
        // values. A missing id raises CategoryNotExistentException before any list or property
        // changes.
        Category categoryToUpdate = (Category) findByPrimaryKey(updatedCategory
                .getId());
        if (categoryToUpdate == null) {
            throw new CategoryNotExistentException();
        }
        // Read before copyProperties overwrites the stored name, so the audit can report a rename.
        String nameToAudit = categoryToUpdate.getName();
        List newCategories = updatedCategory.getCategories();
        List categoriesToUpdate = categoryToUpdate.getCategories();
        // Both diffs must be computed before updatePersistentList makes the stored list equal to
        // the new one; after that, both would be empty.
        String deletedCategories = getObjectNames(getDeletedObjects(
                newCategories, categoriesToUpdate));
        String assignedCategories = getObjectNames(getAssignedObjects(
                newCategories, categoriesToUpdate));
        updatePersistentList(categoriesToUpdate, newCategories);
        categoryToUpdate.setCategories(null);
        try {
            // Copies every matching readable property of the incoming category onto the stored
            // one, id and categories included; reflection failures surface as the two exceptions
            // caught below.
            BeanUtils.copyProperties(categoryToUpdate, updatedCategory);
            // Replaces the incoming list reference that copyProperties just set with the stored
            // list, now reconciled to the same members.
            categoryToUpdate.setCategories(categoriesToUpdate);
            // No exact-name match, or a match with this same id (e.g. changing "food" to "Food"),
            // lets the save go ahead; a match with another id, such as renaming id 5 to "food"
            // while id 7 is "Food", throws instead.
            if (category == null) {
                super.update(categoryToUpdate);
            } else {
                Integer objectId = updatedCategory.getId();
                if (!category.getId().equals(objectId)) {
                    throw new CategoryAlreadyExistException();
                } else {
                    super.update(categoryToUpdate);
                }
            }

            String description = new StringBuffer().append("Category '")
                    .append(nameToAudit).append("' was updated. ").toString();

            // This comparison is case-sensitive, so a case-only rename from "food" to "Food" is
            // audited as a name change even though the uniqueness check ignores case.
            if (!nameToAudit.equals(updatedCategory.getName())) {
                description = new StringBuffer()
                        .append(description)
                        .append("Name has changed from '").append(nameToAudit)
                        .append("' to '").append(updatedCategory.getName())
                        .append("'").toString();
            }
            // After the copy, getName() returns the new name, so these sentences name the category
            // as it is now.
            if (assignedCategories.length() > 0) {
                description = new StringBuffer().append(description).append(
                        "Categories  ").append(assignedCategories).append(
                        " were assigned to Category '").append(
                        categoryToUpdate.getName()).append("'. ").toString();
            }
            if (deletedCategories.length() > 0) {
                description = new StringBuffer().append(description).append(
                        "Categories  ").append(deletedCategories).append(
                        " were deleted from Category '").append(
                        categoryToUpdate.getName()).append("'. ").toString();
            }

            addAuditRegister(user.getName(), description);
        } catch (IllegalAccessException iae) {
            throw new RetailmodelException(iae);
        } catch (InvocationTargetException ie) {
            throw new RetailmodelException(ie);
        } catch (PersistenceException e) {
            throw new RetailmodelException(e);
        }
    }

    /**
     * This method deletes a Category object
     * 
     * @param object
     *            The Category object to be deleted
     * @param user
     *            The user who is deleting the Category. It will be used for
     *            auditory proposes.
     * @throws RetailmodelException
     * @throws CategoryNotExistentException
     * @throws CategoryReferentialIntegrityException
     */
    public void delete(Object object, User user) throws RetailmodelException,
            CategoryNotExistentException, CategoryReferentialIntegrityException {
        if (object == null) {
            throw new CategoryNotExistentException();
        }
        String objectName = ((Category) object).getName();
        // This check passes when any stored name contains the passed name, e.g. "Food" with only
        // "Seafood" stored; the reference checks and the deletion then use the passed object's id,
        // not the match. No match at all raises CategoryNotExistentException.
        Category category = findByCategoryName(objectName);
        if (category != null) {
            // Deletion is refused while any retail object or category references this category.
            List retailObjectList = findReferencing(
                    "select r from RetailObject r join r.categories c where c.id = ?",
                    ((Category) object).getId());
            List categoryList = findReferencing(
                    "select c from Category c join c.categories c1 where c1.id = ?",
                    ((Category) object).getId());
            // A null or empty result from either query counts as no references; both must be empty
            // for the delete to run.
            if ((retailObjectList == null || retailObjectList.isEmpty())
                    && (categoryList == null || categoryList.isEmpty())) {
                try {
                    // Deletes the stored instance with the passed object's id, so a copy from an
                    // earlier session can be passed.
                    super.delete(findByPrimaryKey(((Category) object).getId()));

                    // The audit text uses the passed object's name, not the stored one.
                    addAuditRegister(user.getName(), new StringBuffer()
                            .append("Category '").append(
                                    ((Category) object).getName()).append(
                                    "' was deleted.").toString());
                } catch (PersistenceException e) {
                    throw new RetailmodelException(e);
                }
            } else {
                throw new CategoryReferentialIntegrityException();
            }
        } else {
            throw new CategoryNotExistentException();
        }
    }

    /**
     * Not supported; always throws RetailmodelException
     */
    public void create(Object obj) throws RetailmodelException {
        throw new RetailmodelException("This method is not supported.");
    }

    /**
     * Not supported; always throws RetailmodelException
     */
    public void update(Object obj) throws RetailmodelException {
        throw new RetailmodelException("This method is not supported.");
    }

    /**
     * Not supported; always throws RetailmodelException
     */
    public void delete(Object obj) throws RetailmodelException {
        throw new RetailmodelException("This method is not supported.");
    }

    /**
     * @return Returns the auditDAO.
     */
    public AuditDAO getAuditDAO() {
        return auditDAO;
    }

    /**
     * @param auditDAO
     *            The auditDAO to set.
     */
    public void setAuditDAO(AuditDAO auditDAO) {
        this.auditDAO = auditDAO;
    }
}
