package com.lanvebex.portalnative.proxy;

import java.net.URLConnection;

/**
 * Hands in the URL connection that the caller opened.
 */
public interface URLConnectionProvider {

	/**
	 * ProxyConfiguration.connect calls this itself only when encoded credentials are given.
	 */
	URLConnection getConnection();
}
