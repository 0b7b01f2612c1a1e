/*
 * Helpers shared by the transport. A fixed handshake sequence marks the newer protocol on an
 * incoming stream, and a static table maps "ip:port" keys to password tokens. registerPassword
 * fills the table for every address of a host. lookupPasswordToken later resolves a host the same
 * way to pick the token for JvmmondSocket, and a null result means no authentication.
 */
package com.sap.jvm.impl.monitor.transport;

import com.sap.jvm.tracing.Trace;
import com.sap.jvm.tracing.Tracer;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

public class JvmmondSocketTools {

	public final static char[] HANDSHAKE = { 's', 'a', 'p', 'j', 'v', 'm', 'm', 'o', 'n', 'd', 't', 'e', 's', 't' };

	/**
	 * An address counts as local if a server socket on an ephemeral port can be bound to it, and
	 * any failure means not local.
	 */
	static boolean isLocalAddress(InetAddress addr) {
		try {
			new ServerSocket(0, 10, addr).close();
			return true;
		} catch (Exception ex) {
			return false;
		}
	}


	public static boolean newProtocolHandshake(Socket s) {
		final Tracer trc = Trace.get(JvmmondSocketTools.class);


		InputStream is;
		try {
			is = s.getInputStream();
		} catch (IOException e) {
			trc.error(e, "Could not get InputStream for new protocol handshake.");
			return false;
		}
		// With a BufferedInputStream, the handshake bytes are marked so that a failed match
		// rewinds them for another reader. With any other stream, bytes read before a mismatch are
		// lost.
		boolean doReset = false;
		if (is instanceof BufferedInputStream) {
			trc.debug("Returned InputStream is an instance of BufferedInputStream.");
			((BufferedInputStream) is).mark(HANDSHAKE.length);
			doReset = true;
		} else {
			trc.debug("Returned InputStream is not an instance of BufferedInputStream.");
		}

		try {
			for (int i = 0; i < HANDSHAKE.length; i++) {
				try {
					if (is.read() != HANDSHAKE[i]) {
						trc.debug("Handshake for new protocol unsuccessful.");
						return false;
					}
				} catch (IOException e) {
					final int currI = i;
					trc.debug(e, () -> "Caught IOException reading " + currI + ". byte of handshake.");
					return false;
				}
			}
			// Once all 14 bytes match, the same sequence is echoed back to the peer.
			try {
				// Handshake was successful -> Needs to be answered.
				final OutputStream os = s.getOutputStream();
				for (int i = 0; i < HANDSHAKE.length; i++) {
					os.write(HANDSHAKE[i]);
				}
			} catch (IOException e) {
				trc.warn(e, "Caught IOException writing handshake.");
				return false;
			}
			// Clearing the flag skips the reset, so the handshake bytes stay consumed after
			// success.
			doReset = false;
			trc.debug("Handshake for new protocol successful.");
			return true;
		} finally {
			if (doReset) {
				try {
					((BufferedInputStream) is).reset();
				} catch (IOException e) {
					trc.warn(e, "Caught IOException resetting stream after unsuccessful handshake.");
				}
			}
		}
	}

	private static Map<String, String> tokenMap = new HashMap<String, String>();

	public static final String getPasswordFromHexRepresentation(String hexRep) throws IllegalArgumentException {
		if (hexRep.length() % 4 != 0) {
			throw new IllegalArgumentException("HexString must have even length.");
		}

		// Each password char takes four hex digits, so "00410042" yields "AB". A length not
		// divisible by four is rejected, and non-hex digits make parseInt throw
		// NumberFormatException.
		final char[] passwordChars = new char[hexRep.length() / 4];

		for (int i = 0; i < passwordChars.length; i++) {
			final String hex = hexRep.substring(4 * i, 4 * i + 4);
			passwordChars[i] = (char) Integer.parseInt(hex, 16);
		}
		return new String(passwordChars);
	}

	public static void registerPassword(String token, String host, int port) {
		try {
			final InetAddress[] addrs = InetAddress.getAllByName(host);
			for(int i = 0; i < addrs.length; i++) {
				final String ipAddress = addrs[i].getHostAddress();
				tokenMap.put(ipAddress + ":" + port, token);
			}

			// A local host is also stored under the local host's own address, so a lookup through
			// that address finds the token. An unresolvable host registers nothing.
			if (isLocalAddress(InetAddress.getByName(host))) {
				final String ipAddress = InetAddress.getLocalHost().getHostAddress();
				tokenMap.put(ipAddress + ":" + port, token);
			}
		} catch (UnknownHostException ex) {
			return;
		}
	}

	public static String lookupPasswordToken(String host, int port) {
		try {
			String token = null;
			final InetAddress[] addrs = InetAddress.getAllByName(host);
			// The first address of the host that has a token wins, and the local-address fallback
			// runs only when none of them has one.
			for(int i = 0; i < addrs.length && token == null; i++) {
				final String ipAddress = addrs[i].getHostAddress();
				token = tokenMap.get(ipAddress + ":" + port);
			}

			if (token == null && isLocalAddress(InetAddress.getByName(host))) {
				final String ipAddress = InetAddress.getLocalHost().getHostAddress();
				token = tokenMap.get(ipAddress + ":" + port);
			}
			return token;
		} catch (UnknownHostException ex) {
			return null;
		}
	}

}
