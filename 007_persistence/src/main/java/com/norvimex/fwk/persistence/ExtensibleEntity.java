package com.norvimex.fwk.persistence;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * This component's classes and interfaces are used in different types of persistence implementations,
 * all along Synthesis' applications.  <PRE>
 * Bussiness Desc:
 * To encapsulate all the details related with processing the persistence layer.
 * Extended attributes on the object level must be handled through a Map instead of being defined on the class.
 * Is assumed that the implementation will conform to the uses of these methods but not enforce them (e.g.  get
 * returning {@code null} if it does not contain the value or throwing a {@code ClassCastException} when the value exists
 * and is not the expected type).
 *</PRE>
 */
public abstract class ExtensibleEntity implements Serializable {

    /** {@code long} - Serial Version ID. */
    private static final long serialVersionUID = 1L;

    /** This Map will hold what the applications need to persist from the current object. */
    private Map properties = new HashMap();

    /**
     * It represents all the properties added to the entity during its life time.
     * @return Map
     */
    public Map getProperties() {
        // Returns the live map, not a copy, so changes made through it change the entity; it is
        // null after setProperties(null).
        return this.properties;
    }

    /**
     * Copies all of the properties from the specified map to this entity's map.  The effect of this call is equivalent
     * to calling {@code put(k, v)} on this map once for each properties for key {@code k} and value {@code v} in the
     * specified map. <p> If this map's map is modified while the operation is in progress, the results of the
     * operation are undefined.  This implementation iterates over the specified map, calling the put operation once for
     * each entry returned by the iteration. <p> If there are existing properties in this entity, the new properties
     * override the existing property if any.
     * @param _properties which represents the new properties related with the current object.
     */
    public void setProperties(Map _properties) {
        // The map can be null here only after an earlier setProperties(null); it is recreated
        // before merging.
        if (this.properties == null) {
            this.properties = new HashMap();
        }
        if (_properties != null) {
            // Merges rather than replaces: keys absent from _properties keep their values, shared
            // keys take the new value, and the given map itself is not kept.
            this.properties.putAll(_properties);
        } else {
            // A null argument drops every property and leaves the map null; get then returns null
            // for any key and set starts a new map.
            this.properties = _properties;
        }
    }

    /**
     * Returns the value of the property with the specified key. Only properties added with {@code set(Object, Object)}/
     * {@code setProperties(Map)} will return a property; even if the container specifies a property of that name. <p>
     * This implementation returns {@code null} if there are no properties yet or if the property has not been set.
     * @param _key which represents the property key to return.
     * @return This method gets the property value for a specific key.
     */
    public Object get(Object _key) {
        // Guards the null map left by setProperties(null).
        return ((properties != null) ? properties.get(_key) : null);
    }

    /**
     * Associates the specified value with the specified key in this entity's properties.  If the entity
     * previously contained a mapping for this key, the old value is replaced. <p> This implementation creates the
     * properties map first if there is none.
     * @param _key which represents the property key to be associated with a
     * @param _value which represents the value to be associated with the specified key.
     * @return This method returns the previous value associated with specified key, or null if there was no mapping for
     * key. A null return can also indicate that the Object previously associated null with the specified key.
     */
    public Object set(Object _key, Object _value) {
        if (properties == null) {
            properties = new HashMap();
        }
        return properties.put(_key, _value);
    }
}
