/*
 * Chains a ByteArrayInputStream over the prefix ahead of the given stream; SequenceInputStream
 * moves on to the wrapped stream once the prefix is exhausted.
 */
package com.sap.jvm.util.http;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.SequenceInputStream;

/**
 * An input stream that yields the given prefix bytes first and then the bytes of the wrapped
 * stream. Closing it closes the wrapped stream.
 */
public class PrefixedInputStream extends SequenceInputStream {

	public PrefixedInputStream(InputStream in, byte[] prefix) {
		super(new ByteArrayInputStream(prefix), in);
	}
}
