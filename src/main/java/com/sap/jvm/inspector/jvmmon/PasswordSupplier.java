package com.sap.jvm.inspector.jvmmon;

import java.io.IOException;

/**
 * Abstraction to retrieve the password the user has entered for jvmmon, used for remote connection only.
 */
@FunctionalInterface
public interface PasswordSupplier {
	/**
	 * Used only for remote connections; may fail with IOException.
	 */
	String get() throws IOException;
}
