/*
 * Exercises the shared SecurityCalls instance against real resources. It covers files in a
 * temporary folder, replacing and restoring system properties, a loopback socket pair, an HTTP
 * request with a body to a local server, running a process, building file dialogs and the
 * certificate check. Each test releases what it opens in finally or try-with-resources blocks, so
 * a failed assertion doesn't leave servers, sockets, frames or changed properties behind.
 */
package com.lanvebex.portalnative.security;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.awt.FileDialog;
import java.awt.Frame;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SecurityCallsTest {

	/**
	 * Every test goes through whatever object getInstance returns.
	 */
	private final SecurityCalls calls = SecurityCalls.getInstance();

	@Test
	void filesAreWrittenReadListedRenamedAndDeleted(@TempDir Path dir) throws Exception {
		File folder = calls.newFile(dir.toString());
		File file = calls.newFile(folder, "x.txt");
		try (OutputStream out = calls.newFileOutputStream(file)) {
			out.write("hello".getBytes());
		}
		assertTrue(file.exists());
		assertTrue(file.isFile());
		// Five is the byte count of hello.
		assertEquals(5, file.length());
		try (InputStream in = calls.newFileInputStream(file)) {
			assertEquals("hello", new String(in.readAllBytes()));
		}
		// The folder is fresh, so the listing holds only x.txt; sub is made after this check.
		assertArrayEquals(new String[]{"x.txt"}, folder.list());
		assertTrue(calls.newFile(folder, "sub").mkdir());
		File renamed = calls.newFile(folder, "y.txt");
		assertTrue(file.renameTo(renamed));
		assertFalse(file.exists());
		assertTrue(renamed.exists());
		assertTrue(renamed.delete());
		assertFalse(renamed.exists());
	}

	@Test
	void systemPropertiesAreSetAndRead() {
		// props is a copy of the current properties plus one extra key, so the others stay set
		// while the test runs.
		Properties old = calls.getSystemProperties();
		Properties props = new Properties();
		props.putAll(old);
		props.setProperty("portalnative.test", "yes");
		try {
			calls.setSystemProperties(props);
			assertEquals("yes", calls.getSystemProperty("portalnative.test"));
			assertEquals("yes", calls.getSystemProperties().getProperty("portalnative.test"));
		}
		finally {
			// Restoring even on failure keeps the extra key away from later tests.
			calls.setSystemProperties(old);
		}
	}

	@Test
	void socketsCarryBytesBothWays() throws Exception {
		// Port 0 picks a free port. The client connects before accept is called, so the connection
		// is already pending when accept runs.
		try (ServerSocket server = calls.newServerSocket(0);
			Socket client = calls.newSocket(
				calls.getInetAddressByName("localhost"), server.getLocalPort());
			Socket accepted = calls.accept(server)) {
			// One byte each way shows both directions of the pair carry data.
			client.getOutputStream().write(1);
			assertEquals(1, accepted.getInputStream().read());
			accepted.getOutputStream().write(2);
			assertEquals(2, client.getInputStream().read());
		}
	}

	@Test
	void urlConnectionSendsBodyAndReadsReply() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] reply = ("got " + new String(exchange.getRequestBody().readAllBytes())).getBytes();
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		server.start();
		try {
			URLConnection connection = new URL(
				"http://127.0.0.1:" + server.getAddress().getPort() + "/").openConnection();
			// setDoOutput has to come before connect. The assertThrows below confirms connect
			// really connected, since setting it afterwards throws IllegalStateException.
			connection.setDoOutput(true);
			calls.connect(connection);
			assertThrows(IllegalStateException.class, () -> connection.setDoOutput(true));
			// Closing the output stream ends the request body before the reply is read; the server
			// answers got followed by the body.
			try (OutputStream out = calls.getOutputStream(connection)) {
				out.write("body".getBytes());
			}
			try (InputStream in = calls.getInputStream(connection)) {
				assertEquals("got body", new String(in.readAllBytes()));
			}
		}
		finally {
			server.stop(0);
		}
	}

	@Test
	void execRunsAProcess() throws Exception {
		// Needs an echo program on the path; the test expects its output to end with a newline and
		// its exit code to be 0.
		Process process = calls.exec(new String[]{"echo", "two", "words"});
		assertEquals("two words\n", new String(process.getInputStream().readAllBytes()));
		assertEquals(0, process.waitFor());
	}

	@Test
	void fileDialogKeepsTitleAndMode() {
		// Creating a Frame needs a display and throws HeadlessException without one; it is
		// disposed in finally.
		Frame frame = new Frame();
		try {
			FileDialog load = calls.newFileDialog(frame, "Open", FileDialog.LOAD);
			assertEquals("Open", load.getTitle());
			assertEquals(FileDialog.LOAD, load.getMode());
			FileDialog save = calls.newFileDialog(frame, "Save", FileDialog.SAVE);
			assertEquals("Save", save.getTitle());
			assertEquals(FileDialog.SAVE, save.getMode());
		}
		finally {
			frame.dispose();
		}
	}

	@Test
	void unsignedClassesAreNotVerified() {
		assertFalse(calls.verifyCertificate());
	}
}
