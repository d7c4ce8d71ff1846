/*
 * Checks how SimpleAlertService schedules SimpleAlert checks, both without a pool and on a
 * SimpleThreadPool, and how checks end at the stop time or on unregistration. Every alert a test
 * builds shares one always-true counting condition and one fired counter. JUnit 5 creates a new
 * test instance for each method, so both counts start at zero. Tests sleep, read the counters,
 * sleep again to show that the counts no longer move, and assert that no thread named "Timer-" is
 * left.
 */
package com.norvimex.fwk.management.alert;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

import com.norvimex.fwk.management.ManagementException;
import com.norvimex.fwk.management.alert.impl.SimpleAlert;
import com.norvimex.fwk.management.alert.impl.SimpleAlertService;
import com.norvimex.fwk.management.alert.impl.action.LoggerAction;
import com.norvimex.fwk.threading.impl.SimpleThreadPool;

class SimpleAlertServiceTest {

    /** A condition that always holds and counts its checks. */
    static class CountingCondition implements ICondition {
        /**
         * Atomic because the condition is checked on scheduler threads while the test thread reads
         * the count.
         */
        final AtomicInteger checks = new AtomicInteger();
        public boolean check() {
            checks.incrementAndGet();
            return true;
        }
        public String getMessage() {
            return "check " + checks.get();
        }
    }

    final CountingCondition condition = new CountingCondition();
    final AtomicInteger fired = new AtomicInteger();

    /**
     * The start time is 0, so the alert is already due, and _stopTime is an absolute time in ms.
     * Because the condition always holds, each check should run both actions: the info logger and
     * the lambda that counts firings.
     */
    SimpleAlert alert(long _frequency, long _stopTime) {
        LoggerAction logger = new LoggerAction();
        logger.setLoggingLevel(LoggerAction.LOGGER_ACTION_INFO);
        SimpleAlert alert = new SimpleAlert();
        alert.setName("disk");
        alert.setCheckFrecuency(_frequency);
        alert.setStartTime(0);
        alert.setStopTime(_stopTime);
        alert.setCondition(condition);
        alert.setAction(Arrays.asList(logger, (IAction) _message -> fired.incrementAndGet()));
        return alert;
    }

    /** Registers an alert checked every 50 ms for 500 ms and checks it ran repeatedly, then stopped. */
    void checksUntilStopTime(SimpleAlertService _service) throws Exception {
        _service.setAlwaysCheckAlert(true);
        _service.registerAlert(alert(50, System.currentTimeMillis() + 500));
        assertEquals(1, _service.getCurrentAlerts().size());
        // 800 ms covers the 500 ms window plus slack, so the stop time has passed when the counts
        // are read.
        Thread.sleep(800);
        int checks = condition.checks.get();
        // A check every 50 ms for 500 ms gives about 10 checks; the range 4 to 12 allows for a
        // late first run and for scheduling jitter.
        assertTrue(checks >= 4 && checks <= 12, "checks: " + checks);
        // Each check fired the counting action exactly once, since the condition never returns
        // false.
        assertEquals(checks, fired.get());
        assertTrue(_service.getCurrentAlerts().isEmpty());
        Thread.sleep(200);
        // No check in the extra 200 ms shows that the schedule really ended rather than just
        // dropping out of the list.
        assertEquals(checks, condition.checks.get());
        assertNoTimerThreadLeft();
    }

    /** The Timer of a stopped or unregistered alert ends its thread. */
    static void assertNoTimerThreadLeft() {
        // java.util.Timer names its threads "Timer-" followed by a number. The check covers the
        // whole JVM, so a Timer left by any other code also fails it.
        assertTrue(Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("Timer-")));
    }

    @Test
    void alertIsCheckedEveryPeriodUntilItsStopTime() throws Exception {
        // The false flag with no pool set; the next test passes true together with a pool.
        checksUntilStopTime(new SimpleAlertService(false));
    }

    @Test
    void alertIsCheckedOnThePoolUntilItsStopTime() throws Exception {
        SimpleThreadPool pool = new SimpleThreadPool();
        pool.initialize("Alert-", 2, 1, 4, 8, 60000, 10, 60000);
        try {
            SimpleAlertService service = new SimpleAlertService(true);
            service.setThreadPool(pool);
            checksUntilStopTime(service);
        } finally {
            // The pool is deactivated in finally, so this also happens when an assertion fails.
            pool.setActive(false);
        }
    }

    @Test
    void unregisterStopsTheChecks() throws Exception {
        SimpleAlertService service = new SimpleAlertService(false);
        service.setAlwaysCheckAlert(true);
        // A 30 ms period with the stop time a minute away, so only unregisterAlert can end the
        // checks within the test.
        SimpleAlert alert = alert(30, System.currentTimeMillis() + 60000);
        service.registerAlert(alert);
        Thread.sleep(200);
        service.unregisterAlert(alert);
        // The 100 ms wait lets any check already running finish before the count is read. At 30
        // ms, 200 ms gives about 6 checks, so a lower bound of 2 allows for a slow start.
        Thread.sleep(100);
        int checks = condition.checks.get();
        assertTrue(checks >= 2, "checks: " + checks);
        Thread.sleep(200);
        assertEquals(checks, condition.checks.get());
        assertTrue(service.getCurrentAlerts().isEmpty());
        assertNoTimerThreadLeft();
        // The alert is no longer registered, so a second unregisterAlert throws
        // ManagementException.
        assertThrows(ManagementException.class, () -> service.unregisterAlert(alert));
    }

    @Test
    void alertPastItsStopTimeIsNotScheduled() throws Exception {
        SimpleAlertService service = new SimpleAlertService(false);
        service.setAlwaysCheckAlert(true);
        // A stop time 1 ms in the past: the alert is accepted but never checked and never listed.
        service.registerAlert(alert(30, System.currentTimeMillis() - 1));
        Thread.sleep(100);
        assertEquals(0, condition.checks.get());
        assertTrue(service.getCurrentAlerts().isEmpty());
        assertNoTimerThreadLeft();
    }

    @Test
    void expiredAlertsOfTheSameNameLeaveTheLiveOneRegistered() throws Exception {
        SimpleAlertService service = new SimpleAlertService(false);
        service.setAlwaysCheckAlert(true);
        SimpleAlert live = alert(30, System.currentTimeMillis() + 60000);
        service.registerAlert(live);
        // 100 expired alerts with the same name "disk" are registered after the live one and must
        // not displace or cancel it.
        for (int i = 0; i < 100; i++) {
            service.registerAlert(alert(30, System.currentTimeMillis() - 1));
        }
        // getCurrentAlerts holds AlertExecutionTask objects; unwrapping them must leave exactly
        // the live alert.
        assertEquals(List.of(live), service.getCurrentAlerts().stream().map(t -> ((SimpleAlertService.AlertExecutionTask) t).getAlert()).toList());
        // Unregistered so that its timer does not keep running after the test.
        service.unregisterAlert(live);
    }
}
