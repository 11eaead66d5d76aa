/*
 * Stand-in for the privilege manager of the Netscape browser's Java VM, the
 * host program that this library runs in and that can't run here. It holds
 * only the members that the library calls.
 */
package netscape.security;

import java.security.CodeSource;
import java.security.cert.Certificate;
import java.util.Vector;

/**
 * Grants privileges and tells the principals of the calling code.
 */
public class PrivilegeManager {

	/**
	 * Grants the target, as a user who clicks Grant, and returns.
	 */
	public static void enablePrivilege(String target) {
	}

	/**
	 * Returns the principals of the calling class: its codebase, then one for
	 * each certificate that the class was signed with.
	 */
	public static Object[] getMyPrincipals() {
		Class caller = StackWalker.getInstance(
			StackWalker.Option.RETAIN_CLASS_REFERENCE).getCallerClass();
		CodeSource source = caller.getProtectionDomain().getCodeSource();
		Vector principals = new Vector();
		principals.addElement(source.getLocation());
		Certificate[] certificates = source.getCertificates();
		if (certificates != null) {
			for (int i = 0; i < certificates.length; i++) {
				principals.addElement(certificates[i]);
			}
		}
		return principals.toArray();
	}
}
