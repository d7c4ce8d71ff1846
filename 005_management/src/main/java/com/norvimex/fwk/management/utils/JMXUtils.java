/*
 * Registers and unregisters MBeans on a shared MBeanServer that is chosen lazily and held in a
 * static field. Registration builds an ObjectName of the form domain:name=<name>, picks the server
 * on first use and logs the canonical name. Unregistration first queries the server and removes
 * the bean only if it is present. Both methods are synchronized on the class and log checked JMX
 * exceptions instead of throwing them. initialize must have run, directly or through
 * registerMBean, before unregisterMBean is called.
 */
package com.norvimex.fwk.management.utils;

import java.lang.management.ManagementFactory;
import java.util.List;
import java.util.Set;

import javax.management.InstanceAlreadyExistsException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.MalformedObjectNameException;
import javax.management.NotCompliantMBeanException;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.RuntimeOperationsException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JMXUtils {
    private static final Logger logger = LoggerFactory.getLogger(JMXUtils.class);
    
    /**
     * Only style 0 builds an ObjectName in registerMBean; for any other style the name stays null
     * and is passed to the server as such.
     */
    public static final int JBOSS_MBEAN_STYLE = 0;
    public static final int ORACLE_MBEAN_STYLE = 1;
    /**
     * Shared by all methods; it stays null until initialize runs.
     */
    protected static MBeanServer mBeanServer;
    
    public static synchronized void registerMBean(final Object registerObject, final String name, final String domain, final int style) {
        try {
            String beanName = "";
            ObjectName objName = null;
            // Example: name "Cache" and domain "app" give the ObjectName app:name=Cache.
            if (style == 0) {
                beanName = domain + ":name=" + name;
                objName = new ObjectName(beanName);
            }
            // The server is resolved once and reused by later calls, including unregisterMBean.
            if (JMXUtils.mBeanServer == null) {
                initialize();
            }
            final ObjectInstance registered = JMXUtils.mBeanServer.registerMBean(registerObject, objName);
            JMXUtils.logger.info("Registered MBean: " + registered.getObjectName().getCanonicalName());
        }
        catch (MalformedObjectNameException mfoEx) {
            JMXUtils.logger.error("An exception has occurred while registering MBean.", mfoEx);
        }
        catch (InstanceAlreadyExistsException iaeEx) {
            JMXUtils.logger.error("An exception has occurred while registering MBean.", iaeEx);
        }
        catch (MBeanRegistrationException mbeEx) {
            JMXUtils.logger.error("An exception has occurred while registering MBean.", mbeEx);
        }
        catch (NotCompliantMBeanException ncmbeEx) {
            JMXUtils.logger.error("An exception has occurred while registering MBean.", ncmbeEx);
        }
        catch (RuntimeOperationsException roEx) {
            JMXUtils.logger.error("An exception has occurred while registering MBean.", roEx);
        }
    }
    
    public static synchronized void unregisterMBean(final ObjectName objectName) {
        try {
            // Querying first turns an attempt to unregister an absent name into a silent no-op
            // instead of a logged InstanceNotFoundException.
            final Set registeredMBeans = JMXUtils.mBeanServer.queryMBeans(objectName, null);
            if (!registeredMBeans.isEmpty()) {
                JMXUtils.mBeanServer.unregisterMBean(objectName);
                JMXUtils.logger.info("Unregistered MBean: " + objectName.getCanonicalName());
            }
        }
        catch (InstanceNotFoundException infEx) {
            JMXUtils.logger.error("An exception has occurred while unregistering MBean.", infEx);
        }
        catch (MBeanRegistrationException mbeEx) {
            JMXUtils.logger.error("An exception has occurred while unregistering MBean.", mbeEx);
        }
    }
    
    public static void initialize() {
        // Takes the first server found, or the JVM's platform server when none exists yet.
        final List list = MBeanServerFactory.findMBeanServer(null);
        JMXUtils.mBeanServer = list.isEmpty() ? ManagementFactory.getPlatformMBeanServer() : (MBeanServer) list.get(0);
    }
}
