/*
 * Performs file, property, process and socket operations, each after enabling the matching
 * Netscape privilege. Each such privilege is enabled by a direct PrivilegeManager call made once,
 * without the retrying that NSFile does. The local enablePrivilege calls beside these do nothing.
 * Files are created as NSFile and the stream factories unwrap them to their real file, so files
 * passed to newFileInputStream or newFileOutputStream must come from newFile.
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

import netscape.security.PrivilegeManager;

/**
 * Netscape privileged file, URL and network calls.
 */
public class NSSecurityCalls extends SecurityCalls {

	protected static final String UAEQA = "UniversalAwtEventQueueAccess";
	protected static final String UEA = "UniversalExecAccess";
	protected static final String UA = "UniversalAccept";
	protected static final String UTA = "UniversalThreadAccess";
	protected static final String ULA = "UniversalLinkAccess";
	protected static final String UFA = "UniversalFileAccess";
	protected static final String UPJA = "UniversalPrintJobAccess";
	protected static final String UPR = "UniversalPropertyRead";
	protected static final String UPW = "UniversalPropertyWrite";
	protected static final String UC = "UniversalConnect";
	protected static final String UL = "UniversalListen";

	/**
	 * Does nothing; the privileges are enabled directly by the callers.
	 */
	private static void enablePrivilege(String privilege) {
	}
	
	public InputStream getInputStream(URLConnection connection)
		throws IOException {
		enablePrivilege(UC);
		PrivilegeManager.enablePrivilege(UC);
		return connection.getInputStream();
	}

	public OutputStream getOutputStream(URLConnection connection)
		throws IOException {
		enablePrivilege(UC);
		PrivilegeManager.enablePrivilege(UC);
		return connection.getOutputStream();
	}

	public InetAddress getInetAddressByName(String hostName)
		throws UnknownHostException {
		enablePrivilege(UC);
		PrivilegeManager.enablePrivilege(UC);
		enablePrivilege(UL);
		PrivilegeManager.enablePrivilege(UL);
		return InetAddress.getByName(hostName);
	}

	public void connect(URLConnection connection) throws IOException {
		enablePrivilege(UC);
		PrivilegeManager.enablePrivilege(UC);
		connection.connect();
	}

	public void setSystemProperties(Properties props) {
		enablePrivilege(UPR);
		PrivilegeManager.enablePrivilege(UPR);
		enablePrivilege(UPW);
		PrivilegeManager.enablePrivilege(UPW);
		System.setProperties(props);
	}

	/**
	 * Enables write as well as read, because the returned object is the live system property set
	 * rather than a copy.
	 */
	public Properties getSystemProperties() {
		enablePrivilege(UPR);
		PrivilegeManager.enablePrivilege(UPR);
		enablePrivilege(UPW);
		PrivilegeManager.enablePrivilege(UPW);
		return System.getProperties();
	}

	public String getSystemProperty(String propName) {
		enablePrivilege(UPR);
		PrivilegeManager.enablePrivilege(UPR);
		return System.getProperty(propName);
	}

	public FileInputStream newFileInputStream(File file) throws IOException {
		enablePrivilege(UFA);
		PrivilegeManager.enablePrivilege(UFA);
		// The cast throws ClassCastException for a File not made by newFile. Both input and output
		// streams use the general file access privilege.
		File realfile = ((NSFile)file).getTrueFile();
		return new FileInputStream(realfile);
	}

	public FileOutputStream newFileOutputStream(File file)
		throws IOException {
		enablePrivilege(UFA);
		PrivilegeManager.enablePrivilege(UFA);
		File realfile = ((NSFile)file).getTrueFile();
		return new FileOutputStream(realfile);
	}

	/**
	 * Returns an NSFile so that later queries on the file enable their own privileges.
	 */
	public File newFile(String pathname) {
		return new NSFile(pathname);
	}

	public File newFile(File parent, String child) {
		return new NSFile(parent, child);
	}

	/**
	 * Creates the dialog without enabling any privilege.
	 */
	public FileDialog newFileDialog(Frame parent, String title, int mode) {
		return new FileDialog(parent, title, mode);
	}

	public Process exec(String[] cmdarray) throws IOException {
		enablePrivilege(UEA);
		PrivilegeManager.enablePrivilege(UEA);
		return Runtime.getRuntime().exec(cmdarray);
	}
	
	public ServerSocket newServerSocket(int port) throws IOException {
		enablePrivilege(UL);
		PrivilegeManager.enablePrivilege(UL);
		return new ServerSocket(port);
	}
	
	public Socket newSocket(InetAddress address, int port) throws IOException {
		enablePrivilege(UC);
		PrivilegeManager.enablePrivilege(UC);
		return new Socket(address, port);
	}
	
	/**
	 * Listening and accepting are separate privileges. newServerSocket enables only listen, and
	 * the accept privilege is enabled here for each incoming connection.
	 */
	public Socket accept(ServerSocket serversocket) throws IOException {
		enablePrivilege(UA);
		PrivilegeManager.enablePrivilege(UA);
		return serversocket.accept();
	}
		
	public boolean verifyCertificate() {
		// Returns true only when PrivilegeManager reports exactly two principals; any other count,
		// including one, gives false.
		return PrivilegeManager.getMyPrincipals().length == 2;
	}
}
