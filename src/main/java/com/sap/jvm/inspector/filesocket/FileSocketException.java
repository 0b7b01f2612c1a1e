/*
 * A SocketException that can also carry the identifier of the file socket it came from. toString
 * appends that identifier when it is present.
 */
package com.sap.jvm.inspector.filesocket;

import java.net.SocketException;

public class FileSocketException extends SocketException {
	
	private static final long serialVersionUID = -6045112300130104298L;

    /**
     * This is null when the exception was built by either of the first two constructors.
     */
    private final String socketIdentifier;
	
	/**
	 * Creates a FileSocketException with the given detail message.
	 * 
	 * @param reason the detail message
	 */
	public FileSocketException(String reason) {
		// The String cast selects the identifier constructor. A bare null would be ambiguous
		// between the String and Throwable overloads.
		this(reason, (String)null);
	}

	/**
	 * Creates a FileSocketException with the given detail message and cause.
	 * 
	 * @param reason the detail message
	 * @param cause the cause
	 */
	public FileSocketException(String reason, Throwable cause) {
		this(reason, (String)null);
		// initCause succeeds here because the SocketException(String) constructor leaves the cause
		// unset. A second initCause call would throw.
		initCause(cause);
	}

    /**
     * Creates a FileSocketException with the given detail message and socket identifier.
     * 
     * @param reason the detail message
     * @param socketIdentifier the identifier of the socket the exception originated from
     */
	public FileSocketException(String reason, String socketIdentifier) {
		super(reason);
		this.socketIdentifier = socketIdentifier;
	}

	@Override
	public String toString() {
		if (socketIdentifier == null) {
			return super.toString();
		} else {
			// For example, reason "refused" with identifier "s1" gives the superclass text
			// followed by " (socket: s1)".
			return super.toString() + " (socket: " + socketIdentifier + ")";
		}
	}
	
}
