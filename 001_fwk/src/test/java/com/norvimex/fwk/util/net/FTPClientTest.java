/*
 * Drives the framework's FTPClient against a MockFtpServer fake server with an in-memory Unix file
 * system. A named user with home /home stores, lists, fetches and deletes files, and an anonymous
 * user fetches from /pub. start() builds a new server for each test and waits until it is up.
 * stop() disconnects the client, when one was created, before stopping the server.
 */
package com.norvimex.fwk.util.net;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.apache.commons.net.ftp.FTP;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.mockftpserver.fake.filesystem.FileSystem;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;

/**
 * net.FTPClient against a FakeFtpServer (MockFtpServer) on a loopback ephemeral port.
 */
class FTPClientTest {

    @TempDir
    Path dir;

    FakeFtpServer server;
    FileSystem fileSystem;
    FTPClient client;

    @BeforeEach
    void start() throws Exception {
        server = new FakeFtpServer();
        // Port 0 makes the server bind a free port, which getServerControlPort() returns once the
        // server has started.
        server.setServerControlPort(0);
        server.addUserAccount(new UserAccount("store", "secret", "/home"));
        // The anonymous account has no password and is allowed to log in without one.
        UserAccount anonymous = new UserAccount("anonymous", null, "/pub");
        anonymous.setPasswordRequiredForLogin(false);
        server.addUserAccount(anonymous);
        fileSystem = new UnixFakeFileSystem();
        fileSystem.add(new DirectoryEntry("/home"));
        fileSystem.add(new FileEntry("/pub/prices.txt", "1;0.99"));
        server.setFileSystem(fileSystem);
        server.start();
        // start() can return before the server listens, so this polls every 10 ms for at most 500
        // rounds, about 5 seconds.
        for (int i = 0; i < 500 && !server.isStarted(); i++) {
            Thread.sleep(10);
        }
    }

    @AfterEach
    void stop() {
        // client stays null when a test fails before or inside the constructor.
        if (client != null) {
            client.disconnect();
        }
        server.stop();
    }

    @Test
    void storesListsRetrievesAndDeletes() throws Exception {
        client = new FTPClient("127.0.0.1", "store", "secret", server.getServerControlPort());
        assertTrue(client.setFileType(FTP.BINARY_FILE_TYPE));
        // After login the working directory is the account's home folder.
        assertEquals("/home", client.getWorkingDirectory());

        // The path is relative to /home, so this creates /home/in and then /home/in/2024.
        client.makeDirectories("in/2024/");
        assertTrue(client.changeworkingDirectory("in/2024"));
        File local = dir.resolve("sales.txt").toFile();
        Files.writeString(local.toPath(), "sale 1\r\nsale 2");
        client.storeFile("sales.txt", local.getAbsolutePath());
        // The bytes 1, 2 and 0xFF must come back unchanged below, which the binary file type set
        // above allows.
        client.storeFile("more.txt", new ByteArrayInputStream(new byte[] {1, 2, (byte) 0xFF}));
        String[] names = client.listNames(".");
        Arrays.sort(names);
        assertArrayEquals(new String[] {"more.txt", "sales.txt"}, names);

        File back = dir.resolve("back.bin").toFile();
        client.retrieveFile("/home/in/2024/more.txt", back.getAbsolutePath());
        assertArrayEquals(new byte[] {1, 2, (byte) 0xFF}, Files.readAllBytes(back.toPath()));

        assertTrue(client.deleteFile("sales.txt"));
        // The server's file system is checked directly, so only sales.txt must be gone.
        assertFalse(fileSystem.exists("/home/in/2024/sales.txt"));
        assertTrue(fileSystem.exists("/home/in/2024/more.txt"));
    }

    @Test
    void anonymousRetrievesAndFailuresAreReported() throws Exception {
        client = new FTPClient("127.0.0.1", "anonymous", null, server.getServerControlPort());
        File local = dir.resolve("prices.txt").toFile();
        // The relative name resolves against the anonymous account's home, /pub.
        client.retrieveFile("prices.txt", local.getAbsolutePath());
        assertEquals("1;0.99", Files.readString(local.toPath()));

        File missing = dir.resolve("missing.txt").toFile();
        assertThrows(FTPClientException.class, () -> client.retrieveFile("missing.txt", missing.getAbsolutePath()));
        // A failed retrieval throws and leaves no local file behind.
        assertFalse(missing.exists());
        // A wrong password makes the constructor itself throw FTPClientException.
        FTPClientException _refused = assertThrows(FTPClientException.class,
            () -> new FTPClient("127.0.0.1", "store", "wrong", server.getServerControlPort()));
        // the server's reply is read before disconnecting
        assertFalse(_refused.getMessage().endsWith("null"), _refused.getMessage());
    }
}
