/*
 * Runs X25AsyncClientCommunication against a loopback TCP server that plays the remote end of the
 * circuit, once through each of two providers and once more for each where the first call is
 * cleared. exchange configures and initializes the client, accepts the circuit, sends a 300-byte
 * message and checks the packets, then answers and checks that the listener queue receives the
 * whole reply. The Linux provider is built once and shared by all tests. The Windows provider is
 * built per test, and its static instance is reset so the next test can build another.
 */
package com.norvimex.fwk.communication.impl.x25;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.norvimex.fwk.communication.CommunicationException;
import com.norvimex.fwk.communication.impl.x25.linux.X25LinuxProvider;
import com.norvimex.fwk.communication.impl.x25.win.X25WinProvider;
import com.norvimex.fwk.communication.io.impl.PipeWriter;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The X.25 client on a circuit of the stand-in native libraries, whose peer here is a TCP
 * server on loopback speaking their frames (1 byte Q/D/M, 2 bytes big-endian length, data).
 */
@Timeout(30)
class X25AsyncClientCommunicationTest {

    /** Longer than two 128-byte packets, so it travels as three with the M bit on the first two. */
    static byte[] message(char c) {
        // 300 bytes split as 128 + 128 + 44. Each byte is c + (i % 26), so the letters cycle
        // through 26 values: for 'a', byte 26 is 'a' again.
        byte[] message = new byte[300];
        for (int i = 0; i < message.length; i++) {
            message[i] = (byte) (c + i % 26);
        }
        return message;
    }

    /** Reads packets until one without the M bit, and returns the whole message. */
    static byte[] readMessage(DataInputStream in) throws Exception {
        ByteArrayOutputStream message = new ByteArrayOutputStream();
        int qdm;
        do {
            // Only the exact value 1 continues the loop; any other first byte marks the last
            // packet.
            qdm = in.readUnsignedByte();
            // The length is two big-endian bytes (0 to 65535), and readFully throws EOFException
            // if the stream ends before that many bytes arrive.
            byte[] data = new byte[in.readUnsignedShort()];
            in.readFully(data);
            message.write(data);
        } while (qdm == 1);
        return message.toByteArray();
    }

    /**
     * Mirrors readMessage by cutting the message into 128-byte packets with flag 1 on all but the
     * last. For 300 bytes this gives offsets 0, 128 and 256, lengths 128, 128 and 44, and flags 1,
     * 1 and 0; an empty message writes no packet at all.
     */
    static void writeMessage(DataOutputStream out, byte[] message) throws Exception {
        for (int i = 0; i < message.length; i += 128) {
            int length = Math.min(128, message.length - i);
            out.writeByte(i + length < message.length ? 1 : 0);
            out.writeShort(length);
            out.write(message, i, length);
        }
        out.flush();
    }

    /**
     * Client to destination through the provider: sends a message, the peer answers it. With
     * clearFirst the peer clears the first call, and the client must call again.
     */
    void exchange(X25Provider provider, String destination, boolean clearFirst) throws Exception {
        X25AsyncClientCommunication client = new X25AsyncClientCommunication();
        // Port 0 lets the system choose a free port, and the server is bound to loopback only.
        try (ServerSocket peer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            peer.setSoTimeout(10000);
            // Publishes the server's port under a key built from the destination; each test uses
            // its own destination, so the shared provider never sees another test's port.
            System.setProperty("x25.peer." + destination, Integer.toString(peer.getLocalPort()));
            BlockingQueue<Object> replies = new LinkedBlockingQueue<Object>();
            client.setName("x25");
            client.setSource("1234");
            client.setDestination(destination);
            client.setX25Provider(provider);
            client.setReader(new X25HeaderReader());
            client.setWriter(new PipeWriter());
            client.setMaxConnectionFailureCount(1);
            client.setReadIntervalMillis(10);
            client.setConnectionRetryIntervalMillis(100);
            // Each received message goes into the queue so the test thread can wait for it.
            client.setCommunicationListener(m -> { replies.add(m); return null; });
            client.initialize();
            // Closing the first accepted socket clears that call, so the second accept only
            // succeeds once the client has called again.
            if (clearFirst) {
                peer.accept().close();
            }
            try (Socket circuit = peer.accept()) {
                circuit.setSoTimeout(10000);
                // Waits at most 500 × 10 ms, about 5 s.
                for (int i = 0; i < 500 && !client.isConnected(); i++) {
                    Thread.sleep(10);
                }
                client.send(message('a'));

                assertArrayEquals(message('a'), readMessage(new DataInputStream(circuit.getInputStream())));
                writeMessage(new DataOutputStream(circuit.getOutputStream()), message('A'));
                // poll returns null after 10 s, and the array comparison then fails.
                assertArrayEquals(message('A'), (byte[]) replies.poll(10, TimeUnit.SECONDS));

                client.close();
                // Closing the client must end the circuit, which the peer sees as end of stream
                // (-1).
                assertEquals(-1, circuit.getInputStream().read(), "the call is cleared");
            }
        } finally {
            // On the normal path close runs twice, here and just above.
            client.close();
        }
    }

    static X25LinuxProvider linuxProvider;

    /**
     * Synchronized so that two tests running together cannot build two providers.
     */
    static synchronized X25LinuxProvider linuxProvider() throws Exception {
        // Its select loop never ends, so one serves every test.
        if (linuxProvider == null) {
            linuxProvider = new X25LinuxProvider();
        }
        return linuxProvider;
    }

    void exchangeThroughWinProvider(String destination, boolean clearFirst) throws Exception {
        X25WinProvider provider = new X25WinProvider();
        try {
            // A second constructor call while one provider exists must throw.
            assertThrows(CommunicationException.class, X25WinProvider::new, "one instance only");
            provider.openAPI();
            exchange(provider, destination, clearFirst);
        } finally {
            provider.closeAPI();
            X25WinProvider.setX25WinProvider(null);
        }
    }

    @Test
    void linuxProviderCarriesMessagesBothWays() throws Exception {
        exchange(linuxProvider(), "31100001", false);
    }

    @Test
    void winProviderCarriesMessagesBothWays() throws Exception {
        exchangeThroughWinProvider("31100002", false);
    }

    @Test
    void linuxProviderCallsAgainWhenPeerClears() throws Exception {
        exchange(linuxProvider(), "31100003", true);
    }

    @Test
    void winProviderCallsAgainWhenPeerClears() throws Exception {
        exchangeThroughWinProvider("31100004", true);
    }
}
