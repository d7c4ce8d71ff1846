/*
 * Runs one call through each framework module in a fixed order and prints one line for each.
 * Before the Spring context loads, it writes a file4690.ini into a new temporary folder, with an
 * access entry for tlog that points at tlog.dat in that folder, and sets config.path to the
 * folder. The persistence session opened for the security step stays open through the retail model
 * and paged select steps and is closed only after the system property is stored. The configurator
 * bean is then fetched before the alert bean, and the thread pool fetched early is deactivated
 * before the context closes.
 */
package com.norvimex.fwk.example;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.springframework.context.support.ClassPathXmlApplicationContext;

import com.norvimex.fwk.communication.impl.tcpip.NIOTcpIpCommunication;
import com.norvimex.fwk.communication.impl.tcpip.TcpIpSyncClientCommunication;
import com.norvimex.fwk.config.systemProperties.impl.SystemProperty;
import com.norvimex.fwk.interpreter.IInterpreterManager;
import com.norvimex.fwk.management.alert.IAlertService;
import com.norvimex.fwk.management.alert.impl.SimpleAlert;
import com.norvimex.fwk.os4690.FileManager;
import com.norvimex.fwk.persistence.IPersistenceManager;
import com.norvimex.fwk.persistence.page.Page;
import com.norvimex.fwk.retailmodel.dao.StoreDAO;
import com.norvimex.fwk.retailmodel.impl.Store;
import com.norvimex.fwk.security.User;
import com.norvimex.fwk.security.dao.IUserDAO;
import com.norvimex.fwk.threading.IThreadPool;
import com.norvimex.fwk.threading.IWorkerContent;
import com.norvimex.fwk.threading.impl.SimpleThreadPool;
import com.norvimex.fwk.util.encode.DES;

/**
 * The short example: loads example.xml, which wires the framework's own classes, runs one call
 * through each part and prints the results.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        // 006_os4690 reads file4690.ini from the folder named by config.path
        File _cfg = Files.createTempDirectory("os4690").toFile();
        // The path of tlog.dat goes inside double quotes in the entry; the file itself is created
        // empty on the next line so it exists before the file manager writes to it.
        Files.writeString(new File(_cfg, "file4690.ini").toPath(), "access {\n  tlog logfile rw 0 0 \"" + _cfg + "/tlog.dat\"\n}\n");
        new File(_cfg, "tlog.dat").createNewFile();
        // Set before the context below is built.
        System.setProperty("config.path", _cfg.getPath());

        ClassPathXmlApplicationContext _context = new ClassPathXmlApplicationContext("example.xml");
        try {
            // 001_fwk
            String _cipher = DES.encrypt("example-key-of-24-chars!", "hola", DES.TRIPLE_DES);
            // Triple DES with the 24-character key; decrypting needs the same key and the same
            // mode.
            System.out.println("001 fwk: 3DES of 'hola' = " + _cipher + " -> " + DES.decrypt("example-key-of-24-chars!", _cipher, DES.TRIPLE_DES));

            // 010_threading
            IThreadPool _pool = (IThreadPool) _context.getBean("threadPool");
            CountDownLatch _done = new CountDownLatch(1);
            // A one-element array lets the anonymous job hand back its thread name, and countDown
            // before await returns makes that write visible to main.
            String[] _thread = new String[1];
            _pool.run(new IWorkerContent() {
                public void work() {
                    _thread[0] = Thread.currentThread().getName();
                    _done.countDown();
                }
                public String getContentIdentificationString() { return "example"; }
                public boolean handleExceptionBeforeWorkerDeath(Exception e) { return false; }
            });
            // Waits at most 5 seconds for the job to run.
            _done.await(5, TimeUnit.SECONDS);
            System.out.println("010 threading: work ran on " + _thread[0]);

            // 004_interpreter
            byte[] _bytes = (byte[]) ((IInterpreterManager) _context.getBean("cipherChain")).transform("a message");
            // The decipher chain is given the bytes produced by the cipher chain.
            Object _back = ((IInterpreterManager) _context.getBean("decipherChain")).transform(_bytes);
            System.out.println("004 interpreter: " + _bytes.length + " ciphered bytes -> " + _back);

            // 002_communication: a request goes ciphered over loopback TCP to the server's listener
            NIOTcpIpCommunication _server = (NIOTcpIpCommunication) _context.getBean("tcpServer");
            _server.registerListener(message -> "echo of '" + message + "'");
            _server.initialize();
            TcpIpSyncClientCommunication _client = (TcpIpSyncClientCommunication) _context.getBean("tcpClient");
            // The client is pointed at the port the server socket is bound to, read after the
            // server has been initialized.
            _client.setPort(_server.getServerSocket().getLocalPort());
            _client.initialize();
            // The reply is the text built by the listener registered above.
            System.out.println("002 communication: " + _client.send("a request"));

            // 006_os4690
            FileManager _files = (FileManager) _context.getBean("fileManager");
            _files.writeLogFile("TLOG", "sale 1;".getBytes());
            byte[] _log = new byte[64];
            // Up to 64 bytes are read and the count is returned, so only the bytes actually read
            // are turned into text.
            int _n = _files.readBinary("TLOG", _log, 0, _log.length);
            _files.close("TLOG");
            System.out.println("006 os4690: log file holds '" + new String(_log, 0, _n) + "'");

            // 009_security: create a user, look it up and check passwords
            IPersistenceManager _pm = (IPersistenceManager) _context.getBean("persistenceManager");
            IUserDAO _users = (IUserDAO) _context.getBean("userDAO");
            User _user = new User();
            _user.setName("ana");
            _user.setUserName("Ana Example");
            _user.setPassword("secret12");
            _user.setEnabled(true);
            _user.setGroups(new ArrayList());
            _user.setRoles(new ArrayList());
            // This session stays open through the next steps; only transactions are committed and
            // begun again within it.
            _pm.open();
            _pm.begin();
            System.out.println("009 security: " + _users.createUser(_user));
            _pm.commit();
            // The lookup and the password checks run after the commit, in the same open session.
            User _found = _users.findByUserName("ana");
            System.out.println("009 security: found '" + _found.getUserName() + "', password ok: " + _users.validatePassword("secret12", _found)
                    + ", wrong password ok: " + _users.validatePassword("wrong123", _found));

            // 008_retailmodel: stores created with their audit rows, found by name
            StoreDAO _stores = (StoreDAO) _context.getBean("storeDAO");
            _pm.begin();
            String[] _names = {"Main street", "Harbour", "Main square"};
            for (int i = 0; i < _names.length; i++) {
                Store _store = new Store();
                _store.setCode("S" + i);
                _store.setName(_names[i]);
                // Each store is created with the user just committed, and all three are committed
                // together.
                _stores.create(_store, _found);
            }
            _pm.commit();
            System.out.println("008 retailmodel: stores named 'main': " + _stores.findStores("main", null).size());

            // 007_persistence: a paged select through the persistence manager
            Page _page = _pm.select("from Store s order by s.name", Arrays.asList(), 2, 2);
            System.out.println("007 persistence: page 2 of " + _page.getTotalPages() + " holds '" + ((Store) _page.getList().get(0)).getName()
                    + "' (" + _page.getTotalRows() + " stores)");

            // 003_config: a system property sets the alert's check frequency
            SystemProperty _property = new SystemProperty();
            _property.setName("alert check frequency");
            _property.setKey("alert.checkFrecuency");
            _property.setNewValue("100");
            _pm.begin();
            // Stored in a transaction of its own, after which the session opened for the security
            // step is closed.
            _pm.create(_property);
            _pm.commit();
            _pm.close();
            // The returned bean is not used; the call only makes sure the configurator exists
            // before the alert bean is fetched.
            _context.getBean("configurator");
            SimpleAlert _alert = (SimpleAlert) _context.getBean("alert");
            System.out.println("003 config: alert checked every " + _alert.getCheckFrecuency() + " ms");

            // 005_management: the alert is checked on the pool until its stop time
            IAlertService _alerts = (IAlertService) _context.getBean("alertService");
            // The alert stops 350 ms from now and main sleeps 600 ms, so the stop time has passed
            // when the count is printed.
            _alert.setStopTime(System.currentTimeMillis() + 350);
            _alerts.registerAlert(_alert);
            Thread.sleep(600);
            System.out.println("005 management: alert past its stop time, alerts registered: " + _alerts.getCurrentAlerts().size());

            ((SimpleThreadPool) _pool).setActive(false);
        } finally {
            // The pool was deactivated just above, before the context is closed.
            _context.close();
        }
    }
}
