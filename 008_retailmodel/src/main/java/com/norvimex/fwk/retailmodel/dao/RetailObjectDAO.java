package com.norvimex.fwk.retailmodel.dao;

import com.norvimex.fwk.persistence.PersistenceException;
import com.norvimex.fwk.retailmodel.RetailmodelException;
import com.norvimex.fwk.retailmodel.impl.Category;
import com.norvimex.fwk.retailmodel.impl.Company;
import com.norvimex.fwk.retailmodel.impl.Holding;
import com.norvimex.fwk.retailmodel.impl.Region;
import com.norvimex.fwk.retailmodel.impl.RetailObject;
import com.norvimex.fwk.retailmodel.impl.Store;
import com.norvimex.fwk.retailmodel.impl.Terminal;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RetailObjectDAO extends RetailModelDAO {
    public RetailObjectDAO() {
        // Both statements name the RetailObject base class, so lookups run against that type
        // rather than one subclass.
        setFindAllStatement("from " + RetailObject.class.getName());
        setFindByPrimaryKeyStatement("from " + RetailObject.class.getName()
                + " ro where ro.id = ?");
    }

    /**
     * Method that returns the object associated to the primary key.
     * 
     * @param key
     * @return Object object
     * @throws RetailmodelException
     */
    public Object findByPrimaryKey(Object key) throws RetailmodelException {

        RetailObject retailObject;

        try {
            retailObject = (RetailObject) super.findByPrimaryKey(key);
            return retailObject;
        } catch (PersistenceException e) {
            throw new RetailmodelException(e);
        }
    }

    /**
     * Method that makes a string with the names of objects in the collection.
     * 
     * @param List
     *            objectList
     * @return String
     */
    protected String getObjectNames(List objectList) {
        // Each name is quoted and followed by a space: names A and B give "'A' 'B' ". Other types
        // are skipped; a null or empty list gives "".
        String nameList = "";
        if (objectList != null && objectList.size() > 0) {
            Iterator iter = objectList.iterator();
            while (iter.hasNext()) {
                Object element = iter.next();
                if (element instanceof Holding) {
                    nameList += "'" + ((Holding) element).getRazonSocial() + "' ";
                } else if (element instanceof Company) {
                    nameList += "'" + ((Company) element).getRazonSocial() + "' ";
                } else if (element instanceof Region) {
                    nameList += "'" + ((Region) element).getName() + "' ";
                } else if (element instanceof Store) {
                    nameList += "'" + ((Store) element).getName() + "' ";
                } else if (element instanceof Terminal) {
                    nameList += "'" + ((Terminal) element).getName() + "' ";
                } else if (element instanceof Category) {
                    nameList += "'" + ((Category) element).getName() + "' ";
                }
            }
        }
        return nameList;
    }

    /**
     * Method that returns the objects that are in the second list and not in
     * the first one.
     * 
     * @param newList
     *            first List.
     * @param oldList
     *            second list.
     * @return List of objects.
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
                // oldList itself is returned, not a copy, so read the result before that list is
                // edited. Old [A,B], new [B,C] gives [A].
                resultList = oldList;
            }
        }
        return resultList;
    }

    /**
     * Method that returns the objects that are in the first and not in the
     * second one.
     * 
     * @param newList
     *            Final list.
     * @param oldList
     *            original list.
     * @return List of objects.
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
                // newList itself is returned when oldList is null or empty. New [B,C], old [A,B]
                // gives [C].
                resultList = newList;
            }
        }
        return resultList;
    }

    /**
     * Makes the persisted list contain exactly the objects of the new list.
     * 
     * @param persistedObjects
     * @param newObjects
     */
    protected void updatePersistentList(List persistedObjects, List newObjects) {
        // Both lists must be non-null. Adds run before removals and contains stops duplicates:
        // persisted [A,B] with new [B,C] becomes [A,B,C], then [B,C], in the same list instance.
        Iterator itObjects = newObjects.iterator();
        Object newObject;
        while (itObjects.hasNext()) {
            newObject = itObjects.next();
            if (!persistedObjects.contains(newObject)) {
                persistedObjects.add(newObject);
            }
        }

        Iterator itOldObjects = persistedObjects.iterator();
        Object oldObject;

        while (itOldObjects.hasNext()) {
            oldObject = itOldObjects.next();

            if (!newObjects.contains(oldObject)) {
                // Removal goes through the iterator so the ongoing iteration stays valid.
                itOldObjects.remove();
            }
        }
    }
}
