/*
 * A SocketTimeoutException that can carry the identifier of the socket that timed out and adds it
 * to the message.
 */
package com.sap.jvm.inspector.filesocket;

import java.net.SocketTimeoutException;

/**
 * Exception to transport timeout infos.
 */
public class FileSocketTimeoutException extends SocketTimeoutException {

	private static final long serialVersionUID = 8786274348610579789L;
	
	private final String socketIdentifier;

	public FileSocketTimeoutException(String msg) {
		super(msg);
		socketIdentifier = null;
	}
	
	public FileSocketTimeoutException(String msg, String socketIdentifier) {
		super(msg);
		this.socketIdentifier = socketIdentifier;
	}

	/**
	 * A null or empty identifier leaves the message unchanged; otherwise "read timed out" with
	 * identifier "s1" becomes "read timed out (socket: s1)".
	 */
	@Override
	public String getMessage() {
		if (socketIdentifier == null || socketIdentifier.isEmpty()) {
			return super.getMessage();
		}
		return super.getMessage() + " (socket: " + socketIdentifier + ")";
	}
}
