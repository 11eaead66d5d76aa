/*
 * Reads proxy settings from the user's browser preferences file and registers them. getUserPrefs
 * finds the first existing file among prefs.js, preferences.js and liprefs.js in the home
 * directory and turns each user_pref line into a key/value pair. init reads network.proxy.type
 * from those pairs and then does one of three things: it registers a proxy per protocol plus
 * bypass hosts, stores an automatic configuration script URL, or selects direct mode. connect and
 * setAuthorization send their connection calls through SecurityCalls.
 */
package com.lanvebex.portalnative.proxy;

import com.lanvebex.portalnative.security.SecurityCalls;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * This is the NetScape browser specific proxy implementation.
 */
public class NSProxyConfiguration extends ProxyConfiguration {

	/**
	 * Maps each protocol name to a two-element array of preference keys: index 0 is the host key
	 * and index 1 the port key. Iteration order over this Hashtable is not fixed.
	 */
	private static Hashtable protocol2UserPrefsNames = new Hashtable();

	static {
		//These are taken from prefs.js NN's proxy configuration file:
		protocol2UserPrefsNames.put(
			"http",
			new String[]{
				"network.proxy.http",
				"network.proxy.http_port" });
		protocol2UserPrefsNames.put(
			"https",
			new String[]{
				"network.proxy.ssl",
				"network.proxy.ssl_port" });
		protocol2UserPrefsNames.put(
			"ftp",
			new String[]{
				"network.proxy.ftp",
				"network.proxy.ftp_port" });
		protocol2UserPrefsNames.put(
			"socks",
			new String[]{
				"network.proxy.socks",
				"network.proxy.socks_port" });

	}

	protected void init() {
		//get proxy configuration via netscape specific sources

		try {
			Properties userPref = getUserPrefs();
			//if this fails assume direct connection
			//read lines that match those we know the values for:

			String modeStr = userPref.getProperty("network.proxy.type");
			// A missing type key becomes 0 and falls to the default branch, which selects direct
			// mode. A non-numeric value makes parseInt throw, and the empty catch leaves mode as
			// it was.
			if (modeStr == null)
				modeStr = "0";
			switch (Integer.parseInt(modeStr)) {
				//0 => direct connection
				case 1: //The same for all protocols
					mode = 1;
					Enumeration ekeys = protocol2UserPrefsNames.keys();
					while (ekeys.hasMoreElements()) {
						String protocol = (String) ekeys.nextElement();
						String props[] =
							(String[]) protocol2UserPrefsNames.get(protocol);
						if (props == null)
							continue;
						String host = userPref.getProperty(props[0]);
						String port = userPref.getProperty(props[1]);
						// A protocol is registered only when both keys are present. For example,
						// host proxyhost and port 8080 give getProxy("proxyhost:8080"), while a
						// protocol with only one of the two keys is skipped.
						if (host != null
							&& port != null) {
							addProxyForProtocol(
								protocol,
								getProxy(host + ":" + port));
						}
					}
					//network.proxy.no_proxies_on. It's a comma separated list
					String noProxiesOn =
						userPref.getProperty("network.proxy.no_proxies_on");
					if (noProxiesOn != null) {
						StringTokenizer noProxiesOnTokenizer =
							new StringTokenizer(noProxiesOn, ",");
						// Entries are split on commas and trimmed, so "localhost, .local" adds the
						// two bypasses localhost and .local.
						while (noProxiesOnTokenizer.hasMoreTokens()) {
							addProxyBypassForHostOrDomain(
								noProxiesOnTokenizer.nextToken().trim());
						}
					}
					break;
				case 2: //autoconfig_url
					mode = 2;
					automaticScriptURL =
						userPref.getProperty("network.proxy.autoconfig_url");
					break;
				default: // unknown value of modeStr
					mode = 0;
					break;
			}
		}
		catch (Exception e) {
		}
	}

	private Properties getUserPrefs() {
		Properties userPref = new Properties();
		try {
			String userHome =
				SecurityCalls.getInstance().getSystemProperty("user.home");
			// An empty or null user.home makes this line throw. The outer catch then prints the
			// trace and returns empty Properties, which init treats as direct mode.
			if (userHome.charAt(userHome.length() - 1) != File.separatorChar) {
				userHome += File.separator;
			}
			File preferencesFile;

			preferencesFile =
				SecurityCalls.getInstance().newFile(userHome + "prefs.js");
			// The files are tried in this order and only the first existing one is read. When none
			// exists, the empty Properties is returned.
			if (!preferencesFile.exists()) {
				preferencesFile =
					SecurityCalls.getInstance().newFile(
						userHome + "preferences.js");
				if (!preferencesFile.exists()) {
					preferencesFile =
						SecurityCalls.getInstance().newFile(
							userHome + "liprefs.js");
					if (!preferencesFile.exists()) {
						if (debugMode) {
							System.out.println(
								"NSProxyConfiguration.getUserPrefs(): User's pref file not found!");
						}
						return userPref;
					}
				}
			}

			BufferedReader fileReader =
				new BufferedReader(
					new InputStreamReader(
						SecurityCalls.getInstance().newFileInputStream(
							preferencesFile)));
			String nextLine;
			while ((nextLine = fileReader.readLine()) != null) {
				if (nextLine.indexOf("user_pref") >= 0) {
					try {
						// For user_pref("network.proxy.http_port", 8080); the key is the text
						// between the first two quotes. The value is the trimmed text between the
						// next comma and the last closing parenthesis, here 8080.
						int firstQ = nextLine.indexOf('"') + 1;
						int lastQ = nextLine.indexOf('"', firstQ);
						String key = nextLine.substring(firstQ, lastQ);
						int comma = nextLine.indexOf(',', lastQ);
						int lastParen = nextLine.lastIndexOf(')');
						String value =
							nextLine.substring(comma + 1, lastParen).trim();
						int lastIndex = value.length() - 1;
						// Quotes are stripped only from values of two or more characters, so
						// "proxyhost" becomes proxyhost while a lone quote character is kept.
						if (lastIndex > 0
							&& value.charAt(0) == '"'
							&& value.charAt(lastIndex) == '"') {
							value = value.substring(1, lastIndex);
						}
						// A malformed line throws inside the inner try and is skipped. A key that
						// appears again later overwrites the earlier value.
						userPref.put(key, value);
					}
					catch (Exception e) {
					}
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return userPref;
	}

	protected void connect(URLConnectionProvider urlc) throws IOException {
		// This must be set before connecting, because URLConnection rejects the setter once it is
		// connected.
		urlc.getConnection().setAllowUserInteraction(true);
		SecurityCalls.getInstance().connect(urlc.getConnection());
	}

	protected void setAuthorization(URLConnection connection, String encoded) {
		if (encoded == null) {
			if (connection.getRequestProperty("Proxy-Authorization") != null) {
				connection.setRequestProperty("Proxy-Authorization", null);
			}
			return;
		}
		// doOutput must be true before getOutputStream, or URLConnection refuses the stream.
		// Opening the stream connects with the header in place, and a failure is only printed,
		// never thrown.
		connection.setDoInput(true);
		connection.setDoOutput(true);
		connection.setRequestProperty("Proxy-Authorization", encoded);
		// open and close the connection's output stream
		try {
			OutputStream os =
				SecurityCalls.getInstance().getOutputStream(connection);
			os.close();
		}
		catch (Exception e) {
			System.out.println("Can't set Proxy authentication on the url");
			e.printStackTrace();
		}

	}

}
