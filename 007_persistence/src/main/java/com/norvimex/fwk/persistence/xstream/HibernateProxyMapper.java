/*
 * Makes XStream treat a Hibernate proxy as its direct superclass rather than the generated proxy
 * class. Both the written class name and the immutable-value check use that superclass, and all
 * other types pass to the wrapped mapper unchanged.
 */
package com.norvimex.fwk.persistence.xstream;

import com.thoughtworks.xstream.mapper.Mapper;
import com.thoughtworks.xstream.mapper.MapperWrapper;

/**
 * Maps Hibernate proxy classes to the proxied entity class.
 */
public class HibernateProxyMapper extends MapperWrapper {

    public HibernateProxyMapper(Mapper wrapped) {
        super(wrapped);
    }
    static Class hibernateProxyClass;

    public String serializedClass(Class type) {
        // Null types are excluded before the proxy test.
        if (type != null && (hibernateProxyClass == null ? hibernateProxyClass = classForName("org.hibernate.proxy.HibernateProxy") : hibernateProxyClass).isAssignableFrom(type)) {
            return super.serializedClass(type.getSuperclass());
        }
        return super.serializedClass(type);
    }

    public boolean isImmutableValueType(Class type) {
        // Asks the wrapped mapper about the superclass, so a proxy counts as immutable exactly
        // when its superclass does.
        if ((hibernateProxyClass == null ? hibernateProxyClass = classForName("org.hibernate.proxy.HibernateProxy") : hibernateProxyClass).isAssignableFrom(type)) {
            type = type.getSuperclass();
        }
        return super.isImmutableValueType(type);
    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException cnfe) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(cnfe);
        }
    }


}
