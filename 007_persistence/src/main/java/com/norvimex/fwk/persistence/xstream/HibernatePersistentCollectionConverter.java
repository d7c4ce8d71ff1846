/*
 * Serializes Hibernate persistent collections through XStream. It forces each collection to load,
 * copies its stored snapshot into an ordinary JDK collection, and hands that copy to whichever
 * converter is registered for the copy's class. canConvert accepts any PersistentCollection
 * subtype, and marshal does the conversion. The static classForName helper resolves the Hibernate
 * interface lazily on first use. Nothing is read back: unmarshal returns null for any input.
 */
package com.norvimex.fwk.persistence.xstream;

import com.thoughtworks.xstream.converters.ConversionException;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.ConverterLookup;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.SortedMap;
import java.util.TreeSet;

import org.hibernate.collection.PersistentBag;
import org.hibernate.collection.PersistentCollection;
import org.hibernate.collection.PersistentSet;
import org.hibernate.collection.PersistentSortedSet;

/**
 * Marshals Hibernate persistent collections as plain JDK collections.
 */
public class HibernatePersistentCollectionConverter implements Converter {

    /**
     * Used at marshal time to find the converter for the replacement collection, so its elements
     * are written by XStream's normal rules for that JDK type.
     */
    private final ConverterLookup converterLookup;

    public HibernatePersistentCollectionConverter(ConverterLookup converterLookup) {
        this.converterLookup = converterLookup;
    }

    /**
     * Filled on the first canConvert call and reused by every later call.
     */
    static Class persistentCollectionClass;

    public boolean canConvert(Class type) {
        return (persistentCollectionClass == null ? persistentCollectionClass = classForName("org.hibernate.collection.PersistentCollection") : persistentCollectionClass).isAssignableFrom(type);
    }

    public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
        try {
            PersistentCollection col = (PersistentCollection) source;
            // Loads the contents from the database if they are still lazy, so the snapshot read
            // next actually holds the elements.
            col.forceInitialization();
            Object collection = source;
            collection = col.getStoredSnapshot();
            // PersistentSortedSet extends PersistentSet, so it must be tested first or it would
            // become an unordered HashSet. A set snapshot is a map whose values are the
            // elements; for a sorted set it is a sorted map.
            if (source instanceof PersistentSortedSet) {
                TreeSet sorted = new TreeSet(((SortedMap) collection).comparator());
                sorted.addAll(((SortedMap) collection).values());
                collection = sorted;
            } else if (source instanceof PersistentSet) {
                // Only the snapshot's values are kept, so the result is an unordered HashSet with
                // the same elements.
                collection = new HashSet(((HashMap) collection).values());
            } else if (source instanceof PersistentBag) {
                PersistentBag bg = (PersistentBag) source;
                // A bag is copied by iterating the live collection rather than its snapshot, which
                // keeps duplicates and iteration order. Lists and maps match no branch and are
                // written as their snapshot object unchanged.
                collection = new ArrayList();
                ((ArrayList) collection).addAll(bg);
            }
            converterLookup.lookupConverterForType(collection.getClass()).marshal(collection, writer, context);
        } catch (Exception e) {            
            // Any failure surfaces as an XStream ConversionException, including a
            // ClassCastException from a snapshot of unexpected type.
            throw new ConversionException(e);
        }
    }

    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        return null;
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError with the
     * original as its cause, so the lookup can sit inside a plain expression.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException cnfe) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(cnfe);
        }
    }
}
