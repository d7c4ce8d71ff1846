package com.norvimex.fwk.example;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.springframework.context.support.ClassPathXmlApplicationContext;

import com.norvimex.fwk.interpreter.IInterpreterManager;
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

            ((SimpleThreadPool) _pool).setActive(false);
        } finally {
            _context.close();
        }
    }
}
