/*
 * Changes the class name XStream writes for Hibernate persistent collections, so the output names
 * a JDK collection instead of a Hibernate type. Two parallel arrays pair each Hibernate collection
 * class with its JDK replacement. serializedClass finds the type's index in the first array and
 * delegates with the class at the same index in the second. Every other type passes straight to
 * the wrapped mapper.
 */
package com.norvimex.fwk.persistence.xstream;

import com.thoughtworks.xstream.mapper.Mapper;
import com.thoughtworks.xstream.mapper.MapperWrapper;

/**
 * Maps Hibernate persistent collection classes to their JDK counterparts.
 */
public class HibernatePersistentCollectionMapper extends MapperWrapper {

    /**
     * Static caches for resolved classes. Each is loaded once, by the first instance's field
     * initializers, and then shared by all later instances.
     */
    static Class persistentListClass;
    static Class persistentSetClass;
    static Class persistentMapClass;
    static Class persistentSortedSetClass;
    static Class persistentSortedMapClass;
    static Class persistentBagClass;
    static Class arrayListClass;
    static Class hashSetClass;
    static Class hashMapClass;
    static Class treeSetClass;
    static Class treeMapClass;

    /**
     * Order must match jdkClasses: entry i here is written as entry i there. For example,
     * PersistentSortedSet at index 3 becomes TreeSet at index 3.
     */
    private final Class[] hbClasses = {
        persistentListClass == null ? persistentListClass = classForName("org.hibernate.collection.PersistentList") : persistentListClass,
        persistentSetClass == null ? persistentSetClass = classForName("org.hibernate.collection.PersistentSet") : persistentSetClass,
        persistentMapClass == null ? persistentMapClass = classForName("org.hibernate.collection.PersistentMap") : persistentMapClass,
        persistentSortedSetClass == null ? persistentSortedSetClass = classForName("org.hibernate.collection.PersistentSortedSet") : persistentSortedSetClass,
        persistentSortedMapClass == null ? persistentSortedMapClass = classForName("org.hibernate.collection.PersistentSortedMap") : persistentSortedMapClass,
        persistentBagClass == null ? persistentBagClass = classForName("org.hibernate.collection.PersistentBag") : persistentBagClass
    };
    /**
     * ArrayList appears twice because both lists and bags map to it; by the second entry the class
     * is already cached.
     */
    private final Class[] jdkClasses = {
        arrayListClass == null ? arrayListClass = classForName("java.util.ArrayList") : arrayListClass, //PersistentList --> ArrayList   
        hashSetClass == null ? hashSetClass = classForName("java.util.HashSet") : hashSetClass, //PersistentSet --> HashSet        
        hashMapClass == null ? hashMapClass = classForName("java.util.HashMap") : hashMapClass, //PersistentMap --> HashMap        
        treeSetClass == null ? treeSetClass = classForName("java.util.TreeSet") : treeSetClass, //PersistentSortedSet --> TreeSet       
        treeMapClass == null ? treeMapClass = classForName("java.util.TreeMap") : treeMapClass, //PersistentSortedMap --> TreeMap
        arrayListClass == null ? arrayListClass = classForName("java.util.ArrayList") : arrayListClass, //PersistentBag --> ArrayList
    };

    public HibernatePersistentCollectionMapper(Mapper wrapped) {
        super(wrapped);
    }
    static Class persistentCollectionClass;

    public String serializedClass(Class type) {
        // Null and non-Hibernate types skip the search entirely.
        if (type != null && (persistentCollectionClass == null ? persistentCollectionClass = classForName("org.hibernate.collection.PersistentCollection") : persistentCollectionClass).isAssignableFrom(type)) {
            // Matching uses equals, so only these exact classes are renamed. Any other
            // PersistentCollection subclass falls through and keeps its own name.
            for (int i = 0; i < hbClasses.length; i++) {
                if (type.equals(hbClasses[i])) {
                    return super.serializedClass(jdkClasses[i]);
                }
            }
        }
        return super.serializedClass(type);
    }

    /**
     * Unchecked wrapper over Class.forName, so it can run inside the field initializers above. A
     * missing class surfaces as NoClassDefFoundError with the original exception as its cause.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException cnfe) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(cnfe);
        }
    }


}
