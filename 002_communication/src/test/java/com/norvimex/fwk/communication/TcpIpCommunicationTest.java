/*
 * Starts the TCP, NIO and pooled NIO servers, the sync and async clients and the direct
 * communication on loopback. Plain sockets talk to them using the 6-byte length header and Java
 * serialization. Most setups pair HeaderReader and HeaderWriter with a chain that deserializes on
 * reading and serializes on writing, so listeners see Java objects. Each component a test starts
 * is registered in cleanups; afterwards they run in reverse, the pool is deactivated, and the test
 * waits until the accept and select threads are gone.
 */
package com.norvimex.fwk.communication;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvimex.fwk.communication.impl.AbstractAsyncPooledClientCommunication;
import com.norvimex.fwk.communication.impl.AbstractAsyncPooledListenerWorkerContent;
import com.norvimex.fwk.communication.impl.ISocket;
import com.norvimex.fwk.communication.impl.JavaDirectCommunication;
import com.norvimex.fwk.communication.impl.tcpip.NIOPooledTcpIpCommunication;
import com.norvimex.fwk.communication.impl.tcpip.NIOTcpIpCommunication;
import com.norvimex.fwk.communication.impl.tcpip.TcpIpAsyncClientCommunication;
import com.norvimex.fwk.communication.impl.tcpip.TcpIpCommunication;
import com.norvimex.fwk.communication.impl.tcpip.TcpIpSocket;
import com.norvimex.fwk.communication.impl.tcpip.TcpIpSyncClientCommunication;
import com.norvimex.fwk.communication.io.impl.HeaderReader;
import com.norvimex.fwk.communication.io.impl.HeaderWriter;
import com.norvimex.fwk.interpreter.IInterpreter;
import com.norvimex.fwk.interpreter.IInterpreterManager;
import com.norvimex.fwk.interpreter.impl.DeserializeObjectInterpreter;
import com.norvimex.fwk.interpreter.impl.SerializeObjectInterpreter;
import com.norvimex.fwk.interpreter.impl.SimpleInterpreterManager;
import com.norvimex.fwk.threading.impl.SimpleThreadPool;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The TCP, NIO and direct communications on loopback, with the 6-byte header framing
 * and a serialization interpreter chain.
 */
class TcpIpCommunicationTest {

	/**
	 * The single pool is re-initialized by each test that needs one and deactivated in cleanUp.
	 */
	private final SimpleThreadPool pool = new SimpleThreadPool();

	private final List<Runnable> cleanups = new ArrayList<>();

	@AfterEach
	void cleanUp() throws InterruptedException {
		// Reversed, so that clients close before the servers they talk to are stopped.
		Collections.reverse(cleanups);
		cleanups.forEach(Runnable::run);
		pool.setActive(false);
		// stop() ends the servers' accept and select threads
		waitFor(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getName().endsWith("ComunicationThread")));
	}

	@Test
	void tcpServerAnswersEachMessageOfAConnection() throws Exception {
		int port = startTcpServer();
		try (Socket socket = connect(port)) {
			// two messages back to back in one write
			socket.getOutputStream().write(concat(frame(serialize("hello")), frame(serialize("world"))));
			assertEquals("HELLO", readFrame(socket.getInputStream()));
			assertEquals("WORLD", readFrame(socket.getInputStream()));
		}
	}

	@Test
	void tcpServerDropsAnUninterpretableMessageAndKeepsTheConnection() throws Exception {
		int port = startTcpServer();
		try (Socket socket = connect(port)) {
			// The first body isn't serialized data, so the deserializing chain can't read it. The
			// server drops that message and still answers the next one on the same socket.
			socket.getOutputStream().write(concat(frame("not serialized".getBytes()), frame(serialize("next"))));
			assertEquals("NEXT", readFrame(socket.getInputStream()));
		}
	}

	@Test
	void tcpServerClosesTheConnectionWhenItsListenerFails() throws Exception {
		int port = startTcpServer(message -> {
			throw new IllegalStateException("listener failed");
		});
		try (Socket socket = connect(port)) {
			socket.getOutputStream().write(frame(serialize("boom")));
			// A result of -1 means the server closed the socket instead of answering.
			assertEquals(-1, socket.getInputStream().read());
		}
	}

	@Test
	void tcpServerStoppedRightAfterInitializeReleasesItsPort() throws Exception {
		TcpIpCommunication server = new TcpIpCommunication(false);
		int port = freePort();
		server.setPort(port);
		server.initialize();
		// Stopping at once, possibly before the accept thread has bound, must still free the port.
		// Binding it again after half a second throws if the port is still held.
		server.stop();
		Thread.sleep(500);
		new ServerSocket(port).close();
	}

	@Test
	void nioServerAnswersTheSyncClient() throws Exception {
		NIOTcpIpCommunication server = new NIOTcpIpCommunication(false);
		// This server is given no thread pool and still answers.
		assertEquals("NIO", startNioServerAndSend(server, "nio"));
	}

	@Test
	void pooledNioServerAnswersTheSyncClient() throws Exception {
		NIOPooledTcpIpCommunication server = new NIOPooledTcpIpCommunication(false);
		server.setThreadPool(initializedPool());
		assertEquals("POOLED", startNioServerAndSend(server, "pooled"));
	}

	@Test
	void nioServerJoinsAMessageSplitAcrossReads() throws Exception {
		NIOTcpIpCommunication server = new NIOTcpIpCommunication(false);
		int port = startNioServer(server);
		byte[] request = frame(serialize("split"));
		try (Socket socket = connect(port)) {
			// The first 10 bytes are the 6-byte header plus 4 body bytes. The pause lets them
			// arrive as a separate read, so the server has to keep the partial message until the
			// rest comes.
			socket.getOutputStream().write(Arrays.copyOfRange(request, 0, 10));
			Thread.sleep(200);
			socket.getOutputStream().write(Arrays.copyOfRange(request, 10, request.length));
			assertEquals("SPLIT", readFrame(socket.getInputStream()));
		}
	}

	@Test
	void deferredNioServerSendsTheResponseGivenLaterForTheListenersKey() throws Exception {
		// With true the server doesn't answer at once; the reply is supplied later through
		// sendResponse.
		NIOTcpIpCommunication server = new NIOTcpIpCommunication(true);
		int port = startNioServer(server);
		try (Socket socket = connect(port)) {
			socket.getOutputStream().write(frame(serialize("defer")));
			// the listener returns "DEFER" as the key, registered once the message is read
			waitFor(() -> {
				try {
					// Retried through waitFor because this throws CommunicationException while the
					// server holds no such key.
					server.sendResponse("DEFER", "LATER");
					return true;
				} catch (CommunicationException e) {
					return false;
				}
			});
			assertEquals("LATER", readFrame(socket.getInputStream()));
		}
	}

	@Test
	void syncClientWithoutRespondingMessageOnlySends() throws Exception {
		// The peer accepts only after initialize(), so the client's connection waits in the
		// backlog of 1.
		try (ServerSocket peer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			TcpIpSyncClientCommunication client = syncClient(peer.getLocalPort());
			client.setRespondingMessage(false);
			client.initialize();
			cleanups.add(client::close);
			try (Socket accepted = peer.accept()) {
				// Without a responding message, send returns null without waiting for a reply,
				// while the peer still receives the framed object.
				assertEquals(null, client.send("one-way"));
				assertEquals("one-way", readFrame(accepted.getInputStream()));
			}
		}
	}

	@Test
	void asyncClientReceivesBackToBackMessagesAndStopsOnClose() throws Exception {
		TcpIpAsyncClientCommunication client = new TcpIpAsyncClientCommunication();
		List<Object> received = Collections.synchronizedList(new ArrayList<>());
		client.setCommunicationListener(collectInto(received));
		client.setReadIntervalMillis(10);
		client.setConnectionRetryIntervalMillis(100);
		try (ServerSocket peer = listeningPeer()) {
			client.setPort(peer.getLocalPort());
			// The plain async client's worker thread is named AsyncListenerWorkerContent, so its
			// end is detected by that name.
			exchangeWithAsyncClient(client, client::isConnected, received, peer, () -> Thread.getAllStackTraces().keySet()
					.stream().noneMatch(t -> t.getName().equals("AsyncListenerWorkerContent")));
			assertEquals(Arrays.asList("one", "two"), received);
		}
	}

	@Test
	void pooledAsyncClientReceivesBackToBackMessagesAndStopsOnClose() throws Exception {
		PooledClient client = new PooledClient();
		List<Object> received = Collections.synchronizedList(new ArrayList<>());
		client.setCommunicationListener(collectInto(received));
		client.setReadIntervalMillis(10);
		client.setConnectionRetryIntervalMillis(100);
		client.setMaxLiveConnections(1);
		client.setThreadPool(initializedPool());
		try (ServerSocket peer = listeningPeer()) {
			// The port goes straight into the field that the worker's socket factory reads.
			client.port = peer.getLocalPort();
			// Here the worker runs in the pool, so its end shows as no active pool thread.
			exchangeWithAsyncClient(client, client::isConnected, received, peer, () -> pool.getNumActive() == 0);
			assertEquals(Arrays.asList("one", "two"), received);
		}
	}

	@Test
	void directCommunicationRunsWriterChainListenerAndReaderChain() {
		JavaDirectCommunication direct = new JavaDirectCommunication();
		direct.setWriterInterpreterManager(chain(new SerializeObjectInterpreter()));
		direct.setReaderInterpreterManager(chain(new DeserializeObjectInterpreter()));
		List<Object> seen = new ArrayList<>();
		direct.registerListener(message -> {
			seen.add(message);
			return message;
		});
		direct.initialize();

		// The writer chain serializes the string and hands it to the listener as bytes. The
		// listener returns it unchanged and the reader chain deserializes it, so the same string
		// comes back.
		assertEquals("direct", direct.send("direct"));
		assertTrue(seen.get(0) instanceof byte[]);
	}

	/**
	 * The smallest pooled async client a caller would write: a TCP socket per worker.
	 */
	static class PooledClient extends AbstractAsyncPooledClientCommunication {
		/**
		 * Set by the test before initialize(); every worker socket connects to this port.
		 */
		int port;

		protected AbstractAsyncPooledListenerWorkerContent createAsyncListenerWorkerContent(
				IAsyncClientCommunication client, IInterpreterManager readInterpreterManager,
				ICommunicationListener listener) {
			return new AbstractAsyncPooledListenerWorkerContent(client, readInterpreterManager, listener) {
				public ISocket createSocketQualifier() throws Exception {
					// Each call opens a new TCP connection to the client's host name and this
					// port.
					return new TcpIpSocket(new Socket(getHostName(), port));
				}

				// Connection events are ignored, because the test watches isConnected instead.
				public void notifyDisconnection() {
				}

				public void notifyConnection() {
				}

				public String getContentIdentificationString() {
					return "pooled-async";
				}
			};
		}
	}

	/**
	 * The client sends "ping" and the peer answers with two messages in one write; after close()
	 * the peer sees the end of the stream and no new connection arrives.
	 */
	private void exchangeWithAsyncClient(IAsyncClientCommunication client, BooleanSupplier connected,
			List<Object> received, ServerSocket peer, BooleanSupplier workerEnded) throws Exception {
		client.setHostName("127.0.0.1");
		client.setReader(new HeaderReader());
		client.setWriter(new HeaderWriter());
		client.setReaderInterpreterManager(chain(new DeserializeObjectInterpreter()));
		client.setWriterInterpreterManager(chain(new SerializeObjectInterpreter()));
		client.setMaxConnectionFailureCount(1);
		client.initialize();
		// It is also registered for cleanup, where it runs after the explicit close below.
		cleanups.add(client::close);

		try (Socket accepted = peer.accept()) {
			accepted.setSoTimeout(5000);
			// accept() returning proves only the peer side of the connection, so sending waits
			// until the client reports itself connected.
			waitFor(connected);
			client.send("ping");
			assertEquals("ping", readFrame(accepted.getInputStream()));

			// Two frames in one write check that the client's reader splits them, and received
			// collects them in order.
			accepted.getOutputStream().write(concat(frame(serialize("one")), frame(serialize("two"))));
			waitFor(() -> received.size() == 2);

			client.close();
			assertEquals(-1, accepted.getInputStream().read());
			peer.setSoTimeout(500);
			// A timeout here shows that the client didn't reconnect after closing.
			assertThrows(SocketTimeoutException.class, peer::accept);
			waitFor(workerEnded);
			assertTrue(client.isClosed());
		}
	}

	private static ICommunicationListener collectInto(List<Object> received) {
		return message -> {
			received.add(message);
			// The async listener only records each message and returns nothing.
			return null;
		};
	}

	private int startTcpServer() throws Exception {
		// The default listener upper-cases the string it gets, so "hello" is answered with
		// "HELLO".
		return startTcpServer(message -> ((String) message).toUpperCase());
	}

	private int startTcpServer(ICommunicationListener listener) throws Exception {
		TcpIpCommunication server = new TcpIpCommunication(false);
		int port = freePort();
		server.setPort(port);
		server.setReader(new HeaderReader());
		server.setWriter(new HeaderWriter());
		server.setReaderInterpreterManager(chain(new DeserializeObjectInterpreter()));
		server.setWriterInterpreterManager(chain(new SerializeObjectInterpreter()));
		server.registerListener(listener);
		server.setThreadPool(initializedPool());
		server.initialize();
		cleanups.add(server::stop);
		return port;
	}

	private int startNioServer(NIOTcpIpCommunication server) throws Exception {
		int port = freePort();
		server.setHostname("127.0.0.1");
		server.setPort(port);
		server.setReader(new HeaderReader());
		server.setWriter(new HeaderWriter());
		server.setReaderInterpreterManager(chain(new DeserializeObjectInterpreter()));
		server.setWriterInterpreterManager(chain(new SerializeObjectInterpreter()));
		server.registerListener(message -> ((String) message).toUpperCase());
		server.initialize();
		cleanups.add(server::stop);
		return port;
	}

	private Object startNioServerAndSend(NIOTcpIpCommunication server, String message) throws Exception {
		TcpIpSyncClientCommunication client = syncClient(startNioServer(server));
		client.initialize();
		cleanups.add(client::close);
		// The sync client serializes the string, waits for the framed reply and returns it
		// deserialized.
		return client.send(message);
	}

	private TcpIpSyncClientCommunication syncClient(int port) {
		TcpIpSyncClientCommunication client = new TcpIpSyncClientCommunication();
		client.setHostName("127.0.0.1");
		client.setPort(port);
		// A 5-second socket timeout keeps a missing reply from hanging the test.
		client.setSocketTimeout(5000);
		client.setRespondingMessage(true);
		client.setReader(new HeaderReader());
		client.setWriter(new HeaderWriter());
		client.setReaderInterpreterManager(chain(new DeserializeObjectInterpreter()));
		client.setWriterInterpreterManager(chain(new SerializeObjectInterpreter()));
		return client;
	}

	private SimpleThreadPool initializedPool() {
		pool.initialize("comm-test-", 2, 1, 4, 8, 1000, 0, 100);
		return pool;
	}

	private static SimpleInterpreterManager chain(IInterpreter... interpreters) {
		SimpleInterpreterManager manager = new SimpleInterpreterManager();
		manager.setInterpreters(new ArrayList<>(Arrays.asList(interpreters)));
		return manager;
	}

	private static ServerSocket listeningPeer() throws Exception {
		// Binds port 0 on loopback with a backlog of 5, and accept() gives up after 5 seconds.
		ServerSocket peer = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		peer.setSoTimeout(5000);
		return peer;
	}

	private static int freePort() throws Exception {
		// Binding port 0 finds a free port, and the socket is closed so that the server under test
		// can bind it.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/** Connects once the server thread has bound its port. */
	private static Socket connect(int port) throws Exception {
		// The server binds in its own thread, so refused connections are retried every 20 ms for
		// up to 5 seconds.
		long deadline = System.currentTimeMillis() + 5000;
		while (true) {
			try {
				Socket socket = new Socket("127.0.0.1", port);
				socket.setSoTimeout(5000);
				return socket;
			} catch (java.net.ConnectException e) {
				if (System.currentTimeMillis() > deadline)
					throw e;
				Thread.sleep(20);
			}
		}
	}

	/**
	 * Polls every 10 ms and fails with "timed out" after 5 seconds; PipeCommunicationTest uses it
	 * as well.
	 */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < deadline, "timed out");
			Thread.sleep(10);
		}
	}

	private static byte[] serialize(Object o) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(o);
		}
		return bytes.toByteArray();
	}

	/** The 6-byte header: the length, little-endian, then two zero bytes. */
	private static byte[] frame(byte[] body) {
		// For example, a 300-byte body gives the header 2C 01 00 00 00 00.
		int n = body.length;
		return concat(new byte[] { (byte) n, (byte) (n >> 8), (byte) (n >> 16), (byte) (n >> 24), 0, 0 }, body);
	}

	private static Object readFrame(InputStream in) throws Exception {
		DataInputStream data = new DataInputStream(in);
		byte[] header = new byte[6];
		data.readFully(header);
		// Rebuilds the little-endian length from the first four header bytes, and the last two are
		// ignored.
		byte[] body = new byte[(header[0] & 0xFF) | (header[1] & 0xFF) << 8 | (header[2] & 0xFF) << 16 | (header[3] & 0xFF) << 24];
		data.readFully(body);
		// The body is deserialized here, so each frame must hold exactly one serialized object.
		return new ObjectInputStream(new ByteArrayInputStream(body)).readObject();
	}

	private static byte[] concat(byte[] a, byte[] b) {
		// copyOf pads with zeros up to the full length, and b is then copied over that tail.
		byte[] all = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, all, a.length, b.length);
		return all;
	}
}
