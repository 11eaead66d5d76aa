/*
 * Wraps a real File so that operations touching the file system first enable Netscape file
 * privileges. Every constructor builds the superclass on the placeholder path ".", and each
 * overridden method delegates to the inner truefile. Any File method not overridden here therefore
 * works on the placeholder instead. Methods that touch the disk first call the retrying
 * enablePrivilege for general file access, then enable one read, write or delete privilege
 * directly.
 */
package com.lanvebex.portalnative.security;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

import netscape.security.PrivilegeManager;

/**
 * File wrapper that enables Netscape privileges before accessing the wrapped file.
 *
 */
class NSFile extends File {
	
	static final String UFA = "UniversalFileAccess";
	static final String UFR = "UniversalFileRead";
	static final String UFW = "UniversalFileWrite";
	static final String UFD = "UniversalFileDelete";
	static final String UPR = "UniversalPropertyRead";
	
	private static final String DUMMY_FILE = ".";
	
	private File truefile;

	/**
	 * Retries enabling the privilege until it succeeds.
	 */
	private static void enablePrivilege(String privilege) {
		// Loops until PrivilegeManager accepts the request, so the caller blocks for as long as
		// the privilege is refused.
		boolean result;
		do {
			try {
				PrivilegeManager.enablePrivilege(privilege);
				result = true;
			}
			catch (Exception e) {
				result = false;
			}
		} while (!result);
	}
	
	public NSFile(String pathname) {
		super(DUMMY_FILE);
		truefile = new File(pathname);
	}

	public NSFile(String parent, String child) {
		super(DUMMY_FILE);
		truefile = new File(parent, child);
	}

	public NSFile(File parent, String child) {
		super(DUMMY_FILE);
		// Unwraps an NSFile parent so the child resolves against its real path rather than the
		// placeholder.
		File realparent = (parent instanceof NSFile)?((NSFile)parent).truefile:parent;
		truefile = new File(realparent, child);
	}
	
	/**
	 * Name, path, parent and absoluteness come from the path string alone, so these methods enable
	 * no privilege.
	 */
	public String getName() {
		return truefile.getName();
	}

	public String getPath() {
		return truefile.getPath();
	}

	public String getAbsolutePath() {
		enablePrivilege(UFA);
		// The second privilege is enabled once, without the retry loop.
		PrivilegeManager.enablePrivilege(UPR);
		return truefile.getAbsolutePath();
	}

	public String getCanonicalPath() throws IOException {
		enablePrivilege(UFA);
		PrivilegeManager.enablePrivilege(UFR);
		return truefile.getCanonicalPath();
	}

	public String getParent() {
		return truefile.getParent();
	}

	public boolean exists() {
		enablePrivilege(UFA);
		PrivilegeManager.enablePrivilege(UFR);
		return truefile.exists();
	}

	public boolean canWrite() {
		enablePrivilege(UFA);
		PrivilegeManager.enablePrivilege(UFW);
		return truefile.canWrite();
	}

	public boolean canRead() {
		enablePrivilege(UFA);
		PrivilegeManager.enablePrivilege(UFR);
		return truefile.canRead();
	}

	public boolean isFile() {
		enablePrivilege(UFA);
		PrivilegeManager.enablePrivilege(UFR);
		return truefile.isFile();
	}

	public boolean isDirectory() {
		enablePrivilege(UFA);
		PrivilegeManager.enablePrivilege(UFR);
		return truefile.isDirectory();
	}

	public boolean isAbsolute() {
		return truefile.isAbsolute();
	}

	public long lastModified() {
		enablePrivilege(UFA);
		PrivilegeManager.enablePrivilege(UFR);
		return truefile.lastModified();
	}

	public long length() {
		enablePrivilege(UFA);
		PrivilegeManager.enablePrivilege(UFR);
		return truefile.length();
	}

	public boolean mkdir() {
		enablePrivilege(UFA);
		PrivilegeManager.enablePrivilege(UFW);
		return truefile.mkdir();
	}

	public boolean renameTo(File dest) {
		enablePrivilege(UFA);
		PrivilegeManager.enablePrivilege(UFW);
		// The destination is unwrapped like a constructor parent, so renaming to another NSFile
		// targets its real path.
		return truefile.renameTo((dest instanceof NSFile)?((NSFile)dest).truefile:dest);
	}

	public boolean mkdirs() {
		enablePrivilege(UFA);
		PrivilegeManager.enablePrivilege(UFW);
		return truefile.mkdirs();
	}

	public String[] list() {
		enablePrivilege(UFA);
		PrivilegeManager.enablePrivilege(UFR);
		return truefile.list();
	}

	public String[] list(FilenameFilter filter) {
		enablePrivilege(UFA);
		PrivilegeManager.enablePrivilege(UFR);
		return truefile.list(filter);
	}

	public boolean delete() {
		enablePrivilege(UFA);
		PrivilegeManager.enablePrivilege(UFD);
		return truefile.delete();
	}

	/**
	 * Hashes the inner file so that hashCode agrees with equals, which compares inner files.
	 */
	public int hashCode() {
		return truefile.hashCode();
	}

	public boolean equals(Object obj) {
		// A plain File with the same path is never equal, because only NSFile instances are
		// compared.
		if (obj instanceof NSFile) {
			NSFile nsobj = (NSFile)obj;
			return truefile.equals(nsobj.truefile);
		}
		else {
			return false;
		}
	}

	public String toString() {
		return truefile.toString();
	}
	
	/**
	 * Gives package code the real file for operations such as opening streams, which cannot use
	 * the placeholder superclass.
	 */
	File getTrueFile() {
		return truefile;
	}
}
