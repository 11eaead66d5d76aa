package com.lanvebex.portalnative.proxy;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The browser user's proxy configuration, read when it is made.
 */
public abstract class ProxyConfiguration {

	protected static boolean debugMode;

	/**
	 * 0 direct connection, 1 one proxy per protocol, 2 automatic script.
	 */
	protected int mode;

	protected String automaticScriptURL;

	private Hashtable protocol2Proxy = new Hashtable();

	private Vector proxyBypass = new Vector();

	public ProxyConfiguration() {
		// Runs from the base constructor, so subclass field initializers have not run yet; the two
		// collections above already exist.
		init();
	}

	/**
	 * Reads the configuration.
	 */
	protected abstract void init();

	protected abstract void connect(URLConnectionProvider urlc)
		throws IOException;

	protected abstract void setAuthorization(
		URLConnection connection,
		String encoded);

	/**
	 * Turns "host:port" into an unresolved address.
	 */
	protected InetSocketAddress getProxy(String hostAndPort) {
		// The last colon splits host from port: "proxy.example:3128" gives proxy.example and 3128.
		// Without a colon, substring throws.
		int colon = hostAndPort.lastIndexOf(':');
		return InetSocketAddress.createUnresolved(
			hostAndPort.substring(0, colon),
			Integer.parseInt(hostAndPort.substring(colon + 1)));
	}

	protected void addProxyForProtocol(
		String protocol,
		InetSocketAddress proxy) {
		protocol2Proxy.put(protocol, proxy);
	}

	protected void addProxyBypassForHostOrDomain(String hostOrDomain) {
		proxyBypass.addElement(hostOrDomain.toLowerCase());
	}

	public int getMode() {
		return mode;
	}

	public String getAutomaticScriptURL() {
		return automaticScriptURL;
	}

	/**
	 * Returns the proxy for the protocol, or null where the connection to
	 * host goes direct.
	 */
	public InetSocketAddress getProxyForProtocol(String protocol, String host) {
		if (mode != 1) {
			return null;
		}
		String lowerHost = host.toLowerCase();
		for (int i = 0; i < proxyBypass.size(); i++) {
			// Suffix match on lowered names: entry ".lan.example" catches "Host.LAN.example".
			if (lowerHost.endsWith((String) proxyBypass.elementAt(i))) {
				return null;
			}
		}
		// A protocol with no entry gives null, so it goes direct.
		return (InetSocketAddress) protocol2Proxy.get(protocol);
	}

	/**
	 * Connects the connection, sending the encoded proxy credentials where
	 * there are some.
	 */
	public void connect(URLConnectionProvider urlc, String encoded)
		throws IOException {
		// With credentials only setAuthorization runs; connect(urlc) is not called on that path.
		if (encoded != null) {
			setAuthorization(urlc.getConnection(), encoded);
		}
		else {
			connect(urlc);
		}
	}
}
