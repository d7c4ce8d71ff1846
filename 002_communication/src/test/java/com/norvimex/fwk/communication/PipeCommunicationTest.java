/*
 * Starts the 4690 pipe servers (local, remote and sequence) and plays the terminal side through
 * pipe streams whose files live in a temporary root folder. Before each test the system properties
 * point the pipe library at that root and at node 007, and the shared thread pool is initialized.
 * Each test registers a cleanup for every pipe it opens and every server it starts. Afterwards
 * those cleanups run in reverse, the pool is deactivated, the properties are cleared, and the test
 * waits until the server reader threads and cache timers have ended.
 */
package com.norvimex.fwk.communication;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import com.ibm.OS4690.POSPipeInputStream;
import com.ibm.OS4690.POSPipeOutputStream;
import com.norvimex.fwk.communication.impl.pipes.LocalPipeCommunication;
import com.norvimex.fwk.communication.impl.pipes.RemotePipeCommunication;
import com.norvimex.fwk.communication.impl.pipes.SequencePipeCommunication;
import com.norvimex.fwk.communication.impl.pipes.p2pe.P2PECommunicationListener;
import com.norvimex.fwk.communication.impl.pipes.p2pe.P2PERequestInterpreter;
import com.norvimex.fwk.communication.impl.pipes.p2pe.P2PEResponseInterpreter;
import com.norvimex.fwk.communication.io.impl.HeaderLocalPipeReader;
import com.norvimex.fwk.communication.io.impl.HeaderLocalPipeWriter;
import com.norvimex.fwk.communication.io.impl.HeaderRemotePipeReader;
import com.norvimex.fwk.communication.io.impl.HeaderRemotePipeWriter;
import com.norvimex.fwk.communication.io.impl.PipeMessagesCache;
import com.norvimex.fwk.communication.io.impl.PipeReader;
import com.norvimex.fwk.communication.io.impl.PipeStreamBufferProvider;
import com.norvimex.fwk.communication.io.impl.PipeWriter;
import com.norvimex.fwk.communication.io.impl.SequencePipePacket;
import com.norvimex.fwk.interpreter.IInterpreter;
import com.norvimex.fwk.interpreter.impl.SimpleInterpreterManager;
import com.norvimex.fwk.threading.impl.SimpleThreadPool;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The 4690 pipe servers, with a peer on the stand-in pipes. Everything runs on node
 * "007", so the replies to terminal 7 come back to this process.
 */
class PipeCommunicationTest {

	@TempDir
	Path root;

	/**
	 * One pool serves the remote and sequence servers; it is initialized before each test and
	 * deactivated after it.
	 */
	private final SimpleThreadPool pool = new SimpleThreadPool();

	private final List<Runnable> cleanups = new ArrayList<>();

	@BeforeEach
	void useTemporaryPipes() {
		System.setProperty("com.ibm.OS4690.root", root.toString());
		System.setProperty("com.ibm.OS4690.node", "007");
		pool.initialize("pipe-test-", 2, 1, 4, 8, 1000, 0, 100);
	}

	@AfterEach
	void cleanUp() throws InterruptedException {
		// Reversing makes each server stop before the peer pipe opened ahead of it is closed.
		Collections.reverse(cleanups);
		cleanups.forEach(Runnable::run);
		pool.setActive(false);
		System.clearProperty("com.ibm.OS4690.root");
		System.clearProperty("com.ibm.OS4690.node");
		// stop() ends the server's reader thread and the message cache's timer
		TcpIpCommunicationTest.waitFor(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getName().endsWith("PipeCommunication") || t.getName().startsWith("Timer-")));
	}

	@Test
	void localPipeServerAnswersOnItsOutputPipe() throws Exception {
		// The peer's reading end of pi:LOUT is opened before the server starts and is closed only
		// after the server stops.
		POSPipeInputStream replies = peerPipe(new POSPipeInputStream("pi:LOUT", 1024));
		LocalPipeCommunication server = new LocalPipeCommunication();
		server.setInputPipeName("pi:LIN");
		server.setOutputPipeName("pi:LOUT");
		server.setInputPipeSize(1024);
		server.setReader(new HeaderLocalPipeReader());
		server.setWriter(new HeaderLocalPipeWriter());
		// The listener upper-cases the request bytes and returns them as the reply.
		server.registerListener(message -> new String((byte[]) message).toUpperCase().getBytes());
		server.initialize();
		cleanups.add(server::stop);

		try (POSPipeOutputStream requests = new POSPipeOutputStream("pi:LIN")) {
			// The request is framed by the same header writer whose format the server's reader
			// expects.
			new HeaderLocalPipeWriter().writeMessage("local pipe".getBytes(), new PipeStreamBufferProvider(null, requests));
		}
		byte[] reply = assertTimeoutPreemptively(Duration.ofSeconds(10),
				() -> new HeaderLocalPipeReader().readMessage(new PipeStreamBufferProvider(replies, null)));
		assertEquals("LOCAL PIPE", new String(reply));
	}

	@Test
	void remotePipeServerRunsAP2PEExchange() throws Exception {
		POSPipeInputStream replies = startP2PEServer(bytes -> "<reply/>".getBytes());
		// The P2PE listener reads the terminal's file S007. Its six-digit prefix 000012 matches
		// message id 12 of the request, and <request/> is the 10 bytes the request declares.
		Files.write(root.resolve("S007"), "000012<request/>".getBytes());

		ByteBuffer reply = sendP2PERequest(replies, 12, 10);

		// The first short is 0 here and carries an error code in the next test. Bytes 2 to 3 echo
		// message id 12, and bytes 4 to 7 hold 8, the length of <reply/>, which is written to R007
		// behind the same prefix.
		assertEquals(0, reply.getShort(0));
		assertEquals(12, reply.getShort(2));
		assertEquals(8, reply.getInt(4));
		assertEquals("000012<reply/>", new String(Files.readAllBytes(root.resolve("R007"))));
	}

	@Test
	void p2peRepliesWithAnErrorCodeWhenTheRequestDoesNotMatchItsFile() throws Exception {
		POSPipeInputStream replies = startP2PEServer(bytes -> "<reply/>".getBytes());
		Files.write(root.resolve("S007"), "000012<request/>".getBytes());

		assertEquals(5, sendP2PERequest(replies, 13, 10).getShort(0)); // another message id
		assertEquals(8, sendP2PERequest(replies, 12, 99).getShort(0)); // another size
		// Removing the file leaves a request that otherwise matches, so only the missing-file case
		// is tested.
		Files.delete(root.resolve("S007"));
		assertEquals(3, sendP2PERequest(replies, 12, 10).getShort(0)); // no file
	}

	@Test
	void sequencePipeServerJoinsChunksAndAnswersInChunks() throws Exception {
		// With 30-byte chunks each carries 9 body bytes, so the 25-byte request needs 3 chunks,
		// and so does its 25-byte upper-case reply.
		int chunkSize = 30;
		POSPipeInputStream replies = peerPipe(new POSPipeInputStream(chunkSize, 'R'));
		SequencePipeCommunication server = new SequencePipeCommunication();
		server.setLocalPipe(false);
		server.setInputPipeName("S");
		server.setOutputPipeName("R");
		server.setInputPipeSize(chunkSize);
		server.setOutputPipeSize(chunkSize);
		// The server gets its own message cache, whose timer is among the threads cleanUp waits
		// for.
		server.setPipeMessagesCache(new PipeMessagesCache());
		server.setThreadPool(pool);
		// The same reader, sized to one chunk, is given to the server and is used below to read
		// the reply chunks.
		PipeReader reader = new PipeReader();
		reader.setMessageSize(chunkSize);
		server.setReader(reader);
		server.setWriter(new PipeWriter());
		// the listener gets the whole request packet; its body is padded with zeros
		server.registerListener(message -> new String(((SequencePipePacket) message).getBody()).trim().toUpperCase().getBytes());
		server.initialize();
		cleanups.add(server::stop);

		SequencePipePacket request = new SequencePipePacket();
		request.setTerminal(7);
		request.setDate("171226");
		request.setTime("193000");
		request.setBody("a request of three chunks".getBytes());
		try (POSPipeOutputStream requests = new POSPipeOutputStream('S', "007")) {
			// format() splits the packet into numbered chunks, and each one is written as its own
			// pipe message.
			for (byte[] chunk : request.format(chunkSize))
				requests.write(chunk);
		}

		String reply = assertTimeoutPreemptively(Duration.ofSeconds(10), () -> {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			SequencePipePacket packet;
			// Chunks are read until one whose number equals the total, here the third, and every
			// chunk must name terminal 7.
			do {
				packet = SequencePipePacket.parse(reader.readMessage(new PipeStreamBufferProvider(replies, null)));
				assertEquals(7, packet.getTerminal().intValue());
				body.write(packet.getBody());
			} while (packet.getMessageNumber().intValue() < packet.getMessageTotal().intValue());
			assertEquals(3, packet.getMessageTotal().intValue());
			return body.toString().trim();
		});
		assertEquals("A REQUEST OF THREE CHUNKS", reply);
	}

	@Test
	void headerLocalPipeWriterSendsAnEmptyMessageAsOneHeaderOnlyPacket() throws Exception {
		PipeStreamBufferProvider in = new PipeStreamBufferProvider(peerPipe(new POSPipeInputStream("pi:EMPTY", 1024)), null);
		try (POSPipeOutputStream out = new POSPipeOutputStream("pi:EMPTY")) {
			// An empty message is followed by another one, so the header-only packet must neither
			// swallow the next message nor merge with it.
			new HeaderLocalPipeWriter().writeMessage(new byte[0], new PipeStreamBufferProvider(null, out));
			new HeaderLocalPipeWriter().writeMessage("next".getBytes(), new PipeStreamBufferProvider(null, out));
		}
		assertTimeoutPreemptively(Duration.ofSeconds(10), () -> {
			assertEquals(0, new HeaderLocalPipeReader().readMessage(in).length);
			assertEquals("next", new String(new HeaderLocalPipeReader().readMessage(in)));
		});
	}

	@Test
	void sequencePipePacketRefusesABodyOfMoreThan99Chunks() {
		SequencePipePacket packet = new SequencePipePacket();
		packet.setTerminal(7);
		packet.setDate("171226");
		packet.setTime("193000");
		// 99 * 9 = 891 bytes fill exactly 99 chunks, while 900 bytes would need a 100th chunk,
		// which format() refuses.
		packet.setBody(new byte[99 * 9]); // 9 body bytes per 30-byte chunk
		assertEquals(99, packet.format(30).length);
		packet.setBody(new byte[100 * 9]);
		assertThrows(CommunicationException.class, () -> packet.format(30));
	}

	/**
	 * Starts a remote pipe server on pipe P that answers P2PE requests on pipe Q; its files are in
	 * the temporary folder.
	 */
	private POSPipeInputStream startP2PEServer(ICommunicationListener inner) throws Exception {
		// Replies to terminal 7 come back on pipe Q, read in 64-byte messages.
		POSPipeInputStream replies = peerPipe(new POSPipeInputStream(64, 'Q'));
		P2PECommunicationListener p2pe = new P2PECommunicationListener();
		// The listener works on files under the temporary root, and the path is given with a
		// trailing slash.
		p2pe.setPath(root.toString() + "/");
		p2pe.registerListener(inner);

		RemotePipeCommunication server = new RemotePipeCommunication();
		server.setInputPipeName('P');
		server.setOutputPipeName('Q');
		server.setInputPipeSize(64);
		server.setThreadPool(pool);
		server.setReader(new HeaderRemotePipeReader());
		server.setWriter(new HeaderRemotePipeWriter());
		// The request interpreter turns the raw pipe bytes into the listener's input, and the
		// response interpreter turns its answer into the bytes written to Q.
		server.setReaderInterpreterManager(chain(new P2PERequestInterpreter()));
		server.setWriterInterpreterManager(chain(new P2PEResponseInterpreter()));
		server.registerListener(p2pe);
		server.initialize();
		cleanups.add(server::stop);
		return replies;
	}

	/** Terminal 7 sends the 8-byte request (terminal, message id, size) and reads the reply. */
	private ByteBuffer sendP2PERequest(POSPipeInputStream replies, int messageId, int size) throws Exception {
		try (POSPipeOutputStream requests = new POSPipeOutputStream('P', "007")) {
			// ByteBuffer is big-endian, so terminal 7, id 12 and size 10 go out as 00 07 00 0C 00
			// 00 00 0A.
			requests.write(ByteBuffer.allocate(8).putShort((short) 7).putShort((short) messageId).putInt(size).array());
		}
		byte[] reply = new byte[8];
		// readFully waits for all 8 bytes even if they arrive in pieces, and the timeout fails the
		// test instead of letting it hang.
		assertTimeoutPreemptively(Duration.ofSeconds(10), () -> new DataInputStream(replies).readFully(reply));
		return ByteBuffer.wrap(reply);
	}

	private POSPipeInputStream peerPipe(POSPipeInputStream pipe) {
		// Closing is deferred to cleanUp, and a failing close surfaces there as an unchecked
		// exception.
		cleanups.add(() -> {
			try {
				pipe.close();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		return pipe;
	}

	private static SimpleInterpreterManager chain(IInterpreter... interpreters) {
		SimpleInterpreterManager manager = new SimpleInterpreterManager();
		// The interpreters are copied into a modifiable ArrayList before the manager gets them.
		manager.setInterpreters(new ArrayList<>(Arrays.asList(interpreters)));
		return manager;
	}
}
