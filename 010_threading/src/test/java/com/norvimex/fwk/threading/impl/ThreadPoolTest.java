/*
 * Tests the two thread pool implementations. work builds a job that records the name of its thread
 * and counts down a latch, and can first wait on a gate latch so that a test can keep workers
 * busy. runFive submits five such jobs and checks that none ran on the test's own thread.
 * SimpleThreadPool is tested for running work, refusing work beyond its threads, and refusing then
 * accepting work across setActive(false) and setActive(true). ApacheThreadPool is tested for
 * running work and ending its threads on close, and each test deactivates or closes its pool in
 * finally.
 */
package com.norvimex.fwk.threading.impl;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import com.norvimex.fwk.threading.IThreadPool;
import com.norvimex.fwk.threading.IWorkerContent;
import com.norvimex.fwk.threading.ThreadCreationLimitExceededException;
import com.norvimex.fwk.threading.WorkerContentException;

class ThreadPoolTest {

    /** Counts down a latch on the thread that runs it, optionally waiting on a gate first. */
    static IWorkerContent work(CountDownLatch _done, Set<String> _threads, CountDownLatch _gate) {
        return new IWorkerContent() {
            public void work() {
                try {
                    // The gate wait is capped at 5 seconds, so a job cannot block forever if the
                    // gate is never opened.
                    if (_gate != null) _gate.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                }
                // Jobs write from several pool threads at once, which is why the callers pass a
                // concurrent set.
                _threads.add(Thread.currentThread().getName());
                _done.countDown();
            }
            public String getContentIdentificationString() { return "test"; }
            public boolean handleExceptionBeforeWorkerDeath(Exception e) { return false; }
        };
    }

    static void runFive(IThreadPool _pool, Set<String> _threads) throws Exception {
        CountDownLatch _done = new CountDownLatch(5);
        for (int i = 0; i < 5; i++) {
            _pool.run(work(_done, _threads, null));
        }
        // Waiting at most 5 seconds turns a stuck pool into a failed assertion instead of a hung
        // test.
        assertTrue(_done.await(5, TimeUnit.SECONDS));
        assertFalse(_threads.contains(Thread.currentThread().getName()));
    }

    @Test
    void simpleThreadPoolRunsWorkOnItsThreads() throws Exception {
        SimpleThreadPool _pool = new SimpleThreadPool();
        _pool.initialize("T1-", 2, 1, 4, 8, 60000, 10, 60000);
        Set<String> _threads = ConcurrentHashMap.newKeySet();
        try {
            runFive(_pool, _threads);
        } finally {
            _pool.setActive(false);
        }
    }

    @Test
    void simpleThreadPoolRefusesWorkPastItsThreadLimit() throws Exception {
        SimpleThreadPool _pool = new SimpleThreadPool();
        _pool.initialize("T1L-", 1, 1, 1, 2, 60000, 1, 60000);
        CountDownLatch _gate = new CountDownLatch(1);
        CountDownLatch _done = new CountDownLatch(2);
        Set<String> _threads = ConcurrentHashMap.newKeySet();
        try {
            _pool.run(work(_done, _threads, _gate));
            _pool.run(work(_done, _threads, _gate));
            // Both jobs are held on the gate; a third job is refused with an exception, and no
            // thread is left idle.
            assertThrows(ThreadCreationLimitExceededException.class, () -> _pool.run(work(_done, _threads, _gate)));
            assertEquals(0, _pool.getNumIdle());
            _gate.countDown();
            assertTrue(_done.await(5, TimeUnit.SECONDS));
            // Two distinct thread names show that each job had a thread of its own.
            assertEquals(2, _threads.size());
        } finally {
            _pool.setActive(false);
        }
    }

    @Test
    void simpleThreadPoolRefusesWorkWhileInactiveAndRunsItAgainOnceReactivated() throws Exception {
        SimpleThreadPool _pool = new SimpleThreadPool();
        _pool.initialize("TR-", 1, 1, 1, 2, 60000, 1, 60000);
        CountDownLatch _gate = new CountDownLatch(1);
        CountDownLatch _done = new CountDownLatch(2);
        Set<String> _threads = ConcurrentHashMap.newKeySet();
        try {
            // the pooled worker is idle in its loop before it gets the job
            Thread _worker = Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("TR-1")).findFirst().get();
            while (_worker.getState() != Thread.State.TIMED_WAITING) Thread.sleep(10);
            // Thread names are the prefix plus a number, which is how TR-1 was found above; the
            // job goes to a worker that is already waiting.
            _pool.run(work(_done, _threads, _gate));
            _pool.setActive(false);
            // While inactive, the pool refuses new work with WorkerContentException, even though
            // the gated job is still running.
            assertThrows(WorkerContentException.class, () -> _pool.run(work(_done, _threads, null)));
            // the busy worker ends its job while the pool is inactive
            _gate.countDown();
            // Waits up to 5 seconds for TR-1 to finish before the pool is reactivated.
            _worker.join(5000);
            _pool.setActive(true);
            // _done reaches zero only when both the gated job and this one have run, so this
            // proves the reactivated pool accepts work again.
            _pool.run(work(_done, _threads, null));
            assertTrue(_done.await(5, TimeUnit.SECONDS));
        } finally {
            _pool.setActive(false);
        }
    }

    @Test
    void apacheThreadPoolRunsWorkOnPooledThreads() throws Exception {
        ApacheThreadPool _pool = new ApacheThreadPool();
        _pool.initialize();
        Set<String> _threads = ConcurrentHashMap.newKeySet();
        try {
            runFive(_pool, _threads);
        } finally {
            _pool.close();
        }
        // closing ends every worker thread
        for (Thread _thread : Thread.getAllStackTraces().keySet()) {
            if (_threads.contains(_thread.getName())) {
                _thread.join(2000);
                // Every thread that ran a job must have ended within 2 seconds of close.
                assertFalse(_thread.isAlive());
            }
        }
    }
}
