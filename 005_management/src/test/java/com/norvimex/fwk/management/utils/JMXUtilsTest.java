/*
 * Registers a standard MBean through JMXUtils and checks it on the platform MBean server. Counter
 * implements CounterMBean, so under standard MBean naming its getCount is read as the attribute
 * "Count".
 */
package com.norvimex.fwk.management.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.management.ManagementFactory;

import javax.management.ObjectName;

import org.junit.jupiter.api.Test;

class JMXUtilsTest {

    public interface CounterMBean {
        int getCount();
    }

    public static class Counter implements CounterMBean {
        public int getCount() {
            return 3;
        }
    }

    @Test
    void registersAndUnregistersOnThePlatformServer() throws Exception {
        ObjectName name = new ObjectName("norvimex.test:name=counter");
        JMXUtils.registerMBean(new Counter(), "counter", "norvimex.test", JMXUtils.JBOSS_MBEAN_STYLE);
        assertEquals(3, ManagementFactory.getPlatformMBeanServer().getAttribute(name, "Count"));
        // Unregistered so the name does not stay on the JVM-wide server.
        JMXUtils.unregisterMBean(name);
        assertFalse(ManagementFactory.getPlatformMBeanServer().isRegistered(name));
    }
}
