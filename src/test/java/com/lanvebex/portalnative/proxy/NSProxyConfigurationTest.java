/*
 * Checks how NSProxyConfiguration reads browser preferences and connects through a proxy. Before
 * each test the user.home property points at a fresh temporary folder. The test then writes
 * prefs.js or preferences.js there, or nothing, builds a configuration and asserts its mode,
 * script URL and per-protocol proxies. The last test runs a local HTTP server as the proxy, which
 * echoes the Proxy-Authorization header to show when credentials are sent.
 */
package com.lanvebex.portalnative.proxy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NSProxyConfigurationTest {

	@TempDir
	Path home;

	private String oldHome;

	@BeforeEach
	void pointUserHomeAtTempFolder() {
		// Saved so restoreUserHome can put it back, leaving later tests in the same JVM with the
		// real home folder.
		oldHome = System.getProperty("user.home");
		System.setProperty("user.home", home.toString());
	}

	@AfterEach
	void restoreUserHome() {
		System.setProperty("user.home", oldHome);
	}

	@Test
	void manualProxiesWithBypassList() throws Exception {
		// Mode 1 with an HTTP and an SSL proxy. The bypass list is comma-separated with a space
		// after the comma, and one entry starts with a dot.
		Files.writeString(home.resolve("prefs.js"),
			"user_pref(\"network.proxy.type\", 1);\n"
			+ "user_pref(\"network.proxy.http\", \"proxy.example\");\n"
			+ "user_pref(\"network.proxy.http_port\", 3128);\n"
			+ "user_pref(\"network.proxy.ssl\", \"secure.example\");\n"
			+ "user_pref(\"network.proxy.ssl_port\", 8443);\n"
			+ "user_pref(\"network.proxy.no_proxies_on\", \"localhost, .lan.example\");\n");
		ProxyConfiguration config = new NSProxyConfiguration();
		assertEquals(1, config.getMode());
		assertEquals(InetSocketAddress.createUnresolved("proxy.example", 3128),
			config.getProxyForProtocol("http", "www.example.com"));
		// The test expects the ssl preference to serve the https protocol.
		assertEquals(InetSocketAddress.createUnresolved("secure.example", 8443),
			config.getProxyForProtocol("https", "www.example.com"));
		assertNull(config.getProxyForProtocol("http", "localhost"));
		// Bypass matching ignores case: Host.LAN.example lower-cases to host.lan.example, which
		// ends with .lan.example.
		assertNull(config.getProxyForProtocol("http", "Host.LAN.example"));
		// No ftp proxy is set, so the map lookup gives null even though the host isn't bypassed.
		assertNull(config.getProxyForProtocol("ftp", "www.example.com"));
	}

	@Test
	void automaticScriptFromPreferencesJs() throws Exception {
		Files.writeString(home.resolve("preferences.js"),
			"user_pref(\"network.proxy.type\", 2);\n"
			+ "user_pref(\"network.proxy.autoconfig_url\", \"http://wpad.example/proxy.pac\");\n");
		ProxyConfiguration config = new NSProxyConfiguration();
		assertEquals(2, config.getMode());
		assertEquals("http://wpad.example/proxy.pac", config.getAutomaticScriptURL());
		// In mode 2 getProxyForProtocol returns null before any bypass or protocol lookup.
		assertNull(config.getProxyForProtocol("http", "www.example.com"));
	}

	@Test
	void noPrefsFileMeansDirect() {
		// With no preferences file in the empty home folder, the mode is 0.
		assertEquals(0, new NSProxyConfiguration().getMode());
	}

	@Test
	void connectSendsCredentialsOnlyWhenGiven() throws Exception {
		// Port 0 lets the system pick a free port. String.valueOf turns a missing header into the
		// text null, which the second call expects.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] reply = String.valueOf(
				exchange.getRequestHeaders().getFirst("Proxy-Authorization")).getBytes();
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		server.start();
		try {
			Proxy proxy = new Proxy(Proxy.Type.HTTP, server.getAddress());
			ProxyConfiguration config = new NSProxyConfiguration();
			assertEquals("Basic dTpw", connectAndRead(config, proxy, "Basic dTpw"));
			assertEquals("null", connectAndRead(config, proxy, null));
		}
		finally {
			server.stop(0);
		}
	}

	private static String connectAndRead(ProxyConfiguration config, Proxy proxy, String encoded)
		throws Exception {
		URLConnection connection = new URL("http://www.example.com/").openConnection(proxy);
		config.connect(() -> connection, encoded);
		// The assertion requires the connection to be connected after config.connect in both
		// cases, so when credentials are given, setAuthorization has to leave it connected.
		assertThrows(IllegalStateException.class, () -> connection.setDoInput(true));
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes());
		}
	}
}
