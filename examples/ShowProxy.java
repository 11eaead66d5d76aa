/*
 * Builds a proxy configuration, prints its mode and automatic script URL, then prints the proxy
 * picked for each argument's protocol and host, or DIRECT when none comes back.
 */
import com.lanvebex.portalnative.proxy.NSProxyConfiguration;

import java.net.InetSocketAddress;
import java.net.URL;

/**
 * Prints the browser user's proxy configuration, and the proxy for each URL argument.
 */
public class ShowProxy {

	public static void main(String[] args) throws Exception {
		NSProxyConfiguration config = new NSProxyConfiguration();
		System.out.println("mode: " + config.getMode());
		System.out.println("script: " + config.getAutomaticScriptURL());
		for (int i = 0; i < args.length; i++) {
			// A malformed argument throws out of main and ends the loop.
			URL url = new URL(args[i]);
			InetSocketAddress proxy =
				config.getProxyForProtocol(url.getProtocol(), url.getHost());
			System.out.println(args[i] + " " + (proxy == null ? "DIRECT" : proxy.toString()));
		}
	}
}
