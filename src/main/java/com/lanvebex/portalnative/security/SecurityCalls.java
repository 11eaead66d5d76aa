/*
 * Declares privileged file, stream, property, socket, process and dialog operations behind one
 * shared instance that callers get from getInstance instead of naming a subclass.
 */
package com.lanvebex.portalnative.security;

import java.awt.FileDialog;
import java.awt.Frame;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.Properties;

/**
 * Privileged file, URL and network calls, made with the browser's privileges.
 */
public abstract class SecurityCalls {

	/**
	 * Built once when the class initializes and assigned nowhere else here, so every getInstance
	 * call returns the same object.
	 */
	private static SecurityCalls instance = new NSSecurityCalls();

	/**
	 * Returns the shared instance.
	 */
	public static SecurityCalls getInstance() {
		return instance;
	}

	/**
	 * The stream methods take a connection the caller already opened; SecurityCallsTest calls
	 * connect before writing the body and then reading the reply.
	 */
	public abstract InputStream getInputStream(URLConnection connection)
		throws IOException;

	public abstract OutputStream getOutputStream(URLConnection connection)
		throws IOException;

	public abstract InetAddress getInetAddressByName(String hostName)
		throws UnknownHostException;

	public abstract void connect(URLConnection connection) throws IOException;

	public abstract void setSystemProperties(Properties props);

	public abstract Properties getSystemProperties();

	public abstract String getSystemProperty(String propName);

	public abstract FileInputStream newFileInputStream(File file)
		throws IOException;

	public abstract FileOutputStream newFileOutputStream(File file)
		throws IOException;

	public abstract File newFile(String pathname);

	public abstract File newFile(File parent, String child);

	/**
	 * mode takes FileDialog.LOAD or FileDialog.SAVE, and the tests expect the dialog to keep both
	 * the title and the mode.
	 */
	public abstract FileDialog newFileDialog(
		Frame parent,
		String title,
		int mode);

	public abstract Process exec(String[] cmdarray) throws IOException;

	public abstract ServerSocket newServerSocket(int port) throws IOException;

	public abstract Socket newSocket(InetAddress address, int port)
		throws IOException;

	/**
	 * SecurityCallsTest connects a client before calling this, so a connection is already pending.
	 */
	public abstract Socket accept(ServerSocket serversocket) throws IOException;

	/**
	 * SecurityCallsTest expects false from the shared instance.
	 */
	public abstract boolean verifyCertificate();
}
