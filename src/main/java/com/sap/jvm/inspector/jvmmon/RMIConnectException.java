/*
 * IOException subclass that carries only a message and a cause.
 */
package com.sap.jvm.inspector.jvmmon;

import java.io.IOException;

public class RMIConnectException extends IOException {

	private static final long serialVersionUID = -1512030341958295699L;

	public RMIConnectException(String message, Throwable cause) {
		super(message, cause);
	}

}
