/*
 * A SocketException for FileSocket failures that can name the socket involved; getMessage adds the
 * identifier in the same form as FileSocketTimeoutException.
 */
package com.sap.jvm.inspector.filesocket;

import java.net.SocketException;

public class FileSocketException extends SocketException {

	private static final long serialVersionUID = -6045112300130104298L;
	
	/**
	 * Null when the one-argument constructor is used, which every throw in FileSocketImpl does.
	 */
	private final String socketIdentifier;
	
	public FileSocketException(String msg) {
		super(msg);
		socketIdentifier = null;
	}
	
	public FileSocketException(String msg, String socketIdentifier) {
		super(msg);
		this.socketIdentifier = socketIdentifier;
	}

	@Override
	public String getMessage() {
		if (socketIdentifier == null || socketIdentifier.isEmpty()) {
			return super.getMessage();
		}
		return super.getMessage() + " (socket: " + socketIdentifier + ")";
	}
}
