package com.norvimex.fwk.example;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.springframework.context.support.ClassPathXmlApplicationContext;

import com.norvimex.fwk.interpreter.IInterpreterManager;
import com.norvimex.fwk.os4690.FileManager;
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
        Files.writeString(new File(_cfg, "file4690.ini").toPath(), "access {\n  tlog logfile rw 0 0 \"" + _cfg + "/tlog.dat\"\n}\n");
        new File(_cfg, "tlog.dat").createNewFile();
        System.setProperty("config.path", _cfg.getPath());

        ClassPathXmlApplicationContext _context = new ClassPathXmlApplicationContext("example.xml");
        try {
            // 001_fwk
            String _cipher = DES.encrypt("example-key-of-24-chars!", "hola", DES.TRIPLE_DES);
            System.out.println("001 fwk: 3DES of 'hola' = " + _cipher + " -> " + DES.decrypt("example-key-of-24-chars!", _cipher, DES.TRIPLE_DES));

            // 010_threading
            IThreadPool _pool = (IThreadPool) _context.getBean("threadPool");
            CountDownLatch _done = new CountDownLatch(1);
            String[] _thread = new String[1];
            _pool.run(new IWorkerContent() {
                public void work() {
                    _thread[0] = Thread.currentThread().getName();
                    _done.countDown();
                }
                public String getContentIdentificationString() { return "example"; }
                public boolean handleExceptionBeforeWorkerDeath(Exception e) { return false; }
            });
            _done.await(5, TimeUnit.SECONDS);
            System.out.println("010 threading: work ran on " + _thread[0]);

            // 004_interpreter
            byte[] _bytes = (byte[]) ((IInterpreterManager) _context.getBean("cipherChain")).transform("a message");
            Object _back = ((IInterpreterManager) _context.getBean("decipherChain")).transform(_bytes);
            System.out.println("004 interpreter: " + _bytes.length + " ciphered bytes -> " + _back);

            // 006_os4690
            FileManager _files = (FileManager) _context.getBean("fileManager");
            _files.writeLogFile("TLOG", "sale 1;".getBytes());
            byte[] _log = new byte[64];
            int _n = _files.readBinary("TLOG", _log, 0, _log.length);
            _files.close("TLOG");
            System.out.println("006 os4690: log file holds '" + new String(_log, 0, _n) + "'");

            ((SimpleThreadPool) _pool).setActive(false);
        } finally {
            _context.close();
        }
    }
}
