/*
 * Writes a Hibernate proxy as the entity it stands for, so the XStream output carries the real
 * object instead of proxy internals. marshal first asks the proxy's lazy initializer for the
 * target. If that throws, it reloads the entity by identifier through the injected persistence
 * manager. It then hands the result to the converter XStream has registered for it.
 */
package com.norvimex.fwk.persistence.xstream;

import com.norvimex.fwk.persistence.IPersistenceManager;
import com.thoughtworks.xstream.converters.ConversionException;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.ConverterLookup;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import org.hibernate.proxy.HibernateProxy;

/**
 * Marshals Hibernate proxies as their underlying entity, loading it when the
 * proxy cannot be initialized.
 */
public class HibernateProxyConverter implements Converter {

    private final ConverterLookup converterLookup;
    /**
     * Consulted only on the fallback path, when the proxy cannot produce its target.
     */
    private IPersistenceManager persistenceManager;

    public HibernateProxyConverter(ConverterLookup converterLookup, IPersistenceManager persistenceManager) {
        this.converterLookup = converterLookup;
        this.persistenceManager = persistenceManager;
    }

    static Class hibernateProxyClass;

    public boolean canConvert(Class clazz) {
        return (hibernateProxyClass == null ? hibernateProxyClass = classForName("org.hibernate.proxy.HibernateProxy") : hibernateProxyClass).isAssignableFrom(clazz);
    }

    public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
        try {
            // Any other object writes nothing.
            if (source instanceof HibernateProxy) {
                Object impl = null;
                Class c = null;
                try {
                    impl = ((HibernateProxy) source).getHibernateLazyInitializer().getImplementation();
                } catch (Throwable t) {
                    // Fallback: rebuilds the entity from the identifier and entity name the proxy
                    // still holds, treating the entity name as a fully qualified class name.
                    Object id = ((HibernateProxy) source).getHibernateLazyInitializer().getIdentifier();
                    String clase = ((HibernateProxy) source).getHibernateLazyInitializer().getEntityName();
                    c = Class.forName(clase);
                    impl = persistenceManager.load(c, id);
                }//fin catch

                // When the loaded object is itself a proxy, the lookup uses the entity class c
                // rather than the proxy's class, because a lookup by proxy class would select this
                // same converter again.
                if (impl instanceof HibernateProxy) {
                    converterLookup.lookupConverterForType(c).marshal(impl, writer, context);
                } else {
                    converterLookup.lookupConverterForType(impl.getClass()).marshal(impl, writer, context);
                }
            }//end if     
        } catch (Exception e) {
            // Also covers class-resolution and loading failures from the fallback path.
            throw new ConversionException("Cannot marshal Hibernate proxy", e);
        }
    }

    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        return null;
    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException cnfe) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(cnfe);
        }
    }
}
