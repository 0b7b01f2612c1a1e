/*
 * Socket that runs a challenge-response check keyed by a shared token. Both ends hash the token
 * into an xor pattern. The accepting side sends a random challenge masked with that pattern, and
 * the connecting side must return the masked MD5 of the challenge. The connecting constructor
 * answers at once, while authenticationRequest issues and checks the challenge. An optional shared
 * buffered input stream lets callers mark and rewind reads.
 */
package com.sap.jvm.impl.monitor.transport;

import com.sap.jvm.tracing.Trace;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class JvmmondSocket extends Socket {

	private static final byte authenticationVersion = 1;

	private final byte[] xorPattern;

	private boolean returnBufferedInputStream = false;
	private BufferedInputStream bis = null;

	/**
	 * Repeats xorBytes cyclically over message, so with a 16-byte pattern, byte 20 of the message
	 * is combined with pattern byte 4. Applying it twice with the same pattern restores the input.
	 */
	private static byte[] xor(byte[] message, byte[] xorBytes) {
		final byte[] result = new byte[message.length];
		for (int i = 0; i < message.length; i++) {
			result[i] = (byte) ((message[i] ^ xorBytes[i % xorBytes.length]) & 0xff);
		}
		return result;
	}

	private static byte[] getHash(byte[] input) {
		try {
			return MessageDigest.getInstance("MD5").digest(input);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return input;
		}
	}

	private static byte[] xorPatternFromStringToken(String token) {

		if (token == null)
			return null;

		// Each char becomes two bytes, high byte first, so "A" gives 0x00, 0x41 before hashing.
		// The MD5 digest makes the pattern 16 bytes whatever the token length.
		final byte[] xorPattern = new byte[2 * token.length()];

		for (int i = 0; i < token.length(); i++) {
			final char curChar = token.charAt(i);
			xorPattern[2 * i] = (byte) ((curChar >> 8) & 0xff);
			xorPattern[2 * i + 1] = (byte) (curChar & 0xff);
		}

		return getHash(xorPattern);
	}

	public JvmmondSocket(String password, boolean returnBufferedInputStream) throws IOException {
		super();

		this.xorPattern = xorPatternFromStringToken(password);
		this.returnBufferedInputStream = returnBufferedInputStream;
	}

	public JvmmondSocket(String host, int port, String password) throws IOException {
		super(host, port);

		xorPattern = xorPatternFromStringToken(password);

		Trace.get(getClass())
				.debug(() -> "Connecting a socket to " + host + ":" + port + ", password set:" + (password != null)
				+ ".");

		// Without a token, no authentication is exchanged. If the exchange fails, the socket is
		// closed before rethrowing, so callers never receive a connected socket whose
		// authentication failed.
		if (isConnected() && xorPattern != null) {
			try {
				authenticationResponse();
			} catch (IOException ex) {
				super.close();
				throw ex;
			}
		}
	}

	public boolean authenticationRequest() {
		try {
			// write authentication version
			final DataOutputStream ds = new DataOutputStream(getOutputStream());
			ds.write(1);

			// random challenge
			final byte[] challenge = new byte[128];
			new SecureRandom().nextBytes(challenge);

			// xor challenge
			final byte[] xorChallenge = xor(challenge, xorPattern);

			// The challenge is 128 bytes, so its length fits the single length byte the peer
			// reads.
			ds.write(xorChallenge.length & 0xff);
			ds.write(xorChallenge);

			// read hashed challenge
			final DataInputStream dis = new DataInputStream(getInputStream());
			final int length = dis.read() & 0xff;
			final byte[] xoredHashedChallenge = new byte[length];
			dis.readFully(xoredHashedChallenge);
			final byte[] hashedChallenge = xor(xoredHashedChallenge, xorPattern);

			// test hash
			final byte[] testHash = getHash(challenge);

			// compare
			if (testHash.length != hashedChallenge.length) {
				return false;
			}
			for (int i = 0; i < testHash.length && i < hashedChallenge.length; i++) {
				if (hashedChallenge[i] != testHash[i]) {
					return false;
				}
			}

			return true;

		} catch (IOException e) {
			Trace.get(JvmmondSocketTools.class).error(e,  () -> "Caught IOException during socket authentication: " + e.getMessage());
			return false;
		}
	}

	public void authenticationResponse() throws IOException {
		final DataInputStream ds = new DataInputStream(getInputStream());

		// version
		final int version = ds.read() & 0xff;
		// Versions up to the local authenticationVersion are accepted, and a higher one aborts the
		// connection.
		if (version > authenticationVersion) {
			throw new IOException("Can't connect to new xor server: authentication protocol unknown");
		}

		// xor'd challenge
		final int len = ds.read() & 0xff;
		final byte[] xoredChallenge = new byte[len];
		ds.readFully(xoredChallenge);
		final byte[] challenge = xor(xoredChallenge, xorPattern);

		// send xor'd hash of challenge back
		final DataOutputStream dos = new DataOutputStream(getOutputStream());
		final byte[] hashedChallenge = xor(getHash(challenge), xorPattern);
		dos.write(hashedChallenge.length);
		dos.write(hashedChallenge);
	}

	@Override
	public InputStream getInputStream() throws IOException {
		if (!returnBufferedInputStream) {
			return super.getInputStream();
		} else {
			// One BufferedInputStream is created lazily and then reused, so bytes it has already
			// buffered, and any mark set on it, persist across getInputStream calls.
			if (bis == null) {
				synchronized (this) {
					if (bis == null) {
						bis = new BufferedInputStream(super.getInputStream());
					}
				}
			}
			return bis;
		}
	}

}
