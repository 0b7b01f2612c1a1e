/*
 * Parses a socket frame line into two SocketData ends: the expression locates the two address
 * texts, SocketData splits each into host, address and port, and IPAddress turns the address text
 * into raw bytes with integer views. Use parse for a null on mismatch and recognizes as a cheap
 * pre-check.
 */
package com.sap.jvm.profiling.util.threaddump.parser.lines;

import com.sap.jvm.profiling.util.threaddump.parser.ThreadDumpFormatException;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.regex.Matcher;

/**
 * A frame line naming the socket the frame works on: a "- " line holding the local and then the
 * remote end, each written as java.net.InetSocketAddress prints it ("host/address:port", the host
 * may be empty, an IPv6 address may be bracketed).
 */
public class ThreadDumpSocketInfoLine {

	/**
	 * An IPv4 or IPv6 address given as a literal.
	 */
	public static class IPAddress {
		/**
		 * 4 bytes for IPv4, 16 for IPv6, as InetAddress.getAddress returns them.
		 */
		private final byte[] bytes;

		/**
		 * Only literals are taken, so no name lookup ever happens here.
		 */
		public IPAddress(String literal) throws ThreadDumpFormatException {
			// Brackets are dropped only as a pair, so "[::1]" becomes "::1".
			String lit = literal.startsWith("[") && literal.endsWith("]") ? literal.substring(1, literal.length() - 1) : literal;
			// Only text shaped like a dotted quad, or holding a colon among hex digits, colons and
			// dots with an optional %scope, reaches getByName.
			if (!lit.matches("\\d{1,3}(\\.\\d{1,3}){3}") && !lit.matches("[\\da-fA-F:.]*:[\\da-fA-F:.]*(%\\w+)?")) {
				throw new ThreadDumpFormatException(String.format("'%s' is no IP address.", literal));
			}
			try {
				bytes = InetAddress.getByName(lit).getAddress();
			} catch (UnknownHostException e) {
				throw new ThreadDumpFormatException(String.format("'%s' is no IP address.", literal));
			}
		}

		public boolean isIpv4Addr() {
			return bytes.length == 4;
		}

		/**
		 * The IPv4 address, first octet in the high byte.
		 */
		public int getAddr() {
			return (int) toLong(0, 4);
		}

		/**
		 * The upper 64 bits of an IPv6 address.
		 */
		public long getNetworkPrefix() {
			// Needs 16 bytes; on a 4-byte address reading index 4 throws.
			return toLong(0, 8);
		}

		/**
		 * The lower 64 bits of an IPv6 address.
		 */
		public long getHostAddress() {
			return toLong(8, 16);
		}

		private long toLong(int from, int to) {
			long result = 0;
			for (int i = from; i < to; i++) {
				// Masking with 0xff stops sign extension, so byte 0xC0 adds 192 rather than -64.
				result = (result << 8) | (bytes[i] & 0xff);
			}
			return result;
		}

		@Override
		public String toString() {
			try {
				return InetAddress.getByAddress(bytes).getHostAddress();
			} catch (UnknownHostException e) {
				return "?";
			}
		}
	}

	/**
	 * One end of the socket: "host/address:port".
	 */
	public static class SocketData {
		private final String hostname;
		private final IPAddress address;
		private final int port;

		public SocketData(String text) throws ThreadDumpFormatException {
			int slash = text.indexOf('/');
			// The last colon is taken because IPv6 addresses hold colons themselves: "/[::1]:8080"
			// gives an empty host, address "[::1]" and port 8080.
			int colon = text.lastIndexOf(':');
			// A missing slash, or no colon after it, is rejected.
			if (slash < 0 || colon < slash) {
				throw new ThreadDumpFormatException(String.format("'%s' is no socket address.", text));
			}
			hostname = text.substring(0, slash);
			address = new IPAddress(text.substring(slash + 1, colon));
			try {
				port = Integer.parseInt(text.substring(colon + 1));
			} catch (NumberFormatException e) {
				throw new ThreadDumpFormatException(String.format("'%s' has no valid port.", text));
			}
		}

		/**
		 * Empty when the dump gives no host name.
		 */
		public String getHostname() {
			return hostname;
		}

		public IPAddress getAddress() {
			return address;
		}

		public int getPort() {
			return port;
		}

		@Override
		public String toString() {
			return hostname + "/" + address + ":" + port;
		}
	}

	/**
	 * Matches one end: an optional host without spaces or slashes, a slash, then non-space text
	 * ending in a colon and digits.
	 */
	private static final Expression.Regex SOCKET_ADDRESS = new Expression.Regex("[^\\s/]*/\\S+:\\d+");
	private static final String LOCAL_ID = "LOCAL";
	private static final String REMOTE_ID = "REMOTE";
	private static final Expression socketExpr = new Expression("- socket localhost/127.0.0.1:51234 -> example.org/93.184.216.34:443",
			'-',
			new Expression.Regex(".*?"),
			new Expression.Value<SocketData>(LOCAL_ID, SOCKET_ADDRESS, SocketData.class),
			new Expression.Regex(".*?"),
			new Expression.Value<SocketData>(REMOTE_ID, SOCKET_ADDRESS, SocketData.class));

	private final SocketData localSocket;
	private final SocketData remoteSocket;

	/**
	 * Returns null instead of throwing when the line does not fit.
	 */
	public static ThreadDumpSocketInfoLine parse(String line) {
		try {
			return new ThreadDumpSocketInfoLine(line);
		} catch (ThreadDumpFormatException e) {
			return null;
		}
	}

	/**
	 * The cheap prefix test on the trimmed line runs before the expression search.
	 */
	public static boolean recognizes(String line) {
		return line.trim().startsWith("-") && socketExpr.findRelaxed(line);
	}

	public ThreadDumpSocketInfoLine(String line) throws ThreadDumpFormatException {
		Matcher m = socketExpr.match(line);
		// Both values are declared with SocketData.class, which these casts rely on.
		localSocket = (SocketData) socketExpr.getValue(LOCAL_ID).getValue(m);
		remoteSocket = (SocketData) socketExpr.getValue(REMOTE_ID).getValue(m);
	}

	public SocketData getLocalSocket() {
		return localSocket;
	}

	public SocketData getRemoteSocket() {
		return remoteSocket;
	}

	@Override
	public String toString() {
		return "socket " + localSocket + " -> " + remoteSocket;
	}
}
