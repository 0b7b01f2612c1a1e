package com.sap.vmc.core.impl.common.monitor.stacktrace;

import com.sap.vmc.core.monitor.stacktrace.ExtendedStackTrace;
import com.sap.vmc.core.monitor.stacktrace.ExtendedStackTraceHandler;
import com.sap.vmc.util.diag.DiagBufReader;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Basic implementation of the ExtendedStackTraceHandler.
 * 
 * Note that this class represents something rather low level. It should normally not
 * be necessary to construct an instance of this class or to call one of its methods. 
 * The functionality defined by this class will typically be accessed using the 
 * {@link ExtendedStackTraceHandler ExtendedStackTraceHandler}.
 * 
 * @see java.lang.Throwable
 * @see java.lang.StackTraceElement
 */
@Deprecated
public class ExtendedStackTraceHandlerBase extends ExtendedStackTraceHandler {

	/**
	 * An {@link ExtendedStackTraceHandler.ExtendedStackTraceHandlerDelegate} that 
	 * parses the stacktrace.
	 * 
	 * Note that this is only an abstract class. The abstract method {@link #getRawStackTrace getRawStackTrace} 
	 * has to be implemented with the specific JVM functionality that retrieves 
	 * the raw stacktrace representation.  
	 *
	 * @see java.lang.Throwable
	 * @see java.lang.StackTraceElement
	 */
	@Deprecated
	public abstract static class ExtendedStackTraceHandlerBaseDelegateImpl implements ExtendedStackTraceHandlerDelegate {
		// ctor with visibility protection
		
		protected ExtendedStackTraceHandlerBaseDelegateImpl() {
			super();
		}

		/**
		 * Returns an array of bytes containing the extended stacktrace of a specified {@link java.lang.Throwable Throwable}.
		 * 
		 * @param throwable the Throwable whose extended stacktrace is to be retrieved
		 * @param maxDepth the maximum scan depth for each object of the stacktrace
		 * @param maxStoredComponents the maximum number of elements of each array contained underneath a local variable/parameter or static field
		 * @param maxObjects the maximum number of objects returned
		 * @param classFilter a regular expression filtering the classes of objects contained in the returned extended stacktrace
		 */
		protected abstract byte[] getRawStackTrace(Throwable throwable, int maxDepth, int maxStoredComponents, int maxObjects, String classFilter);
		
		/**
		 * Returns an {@link ExtendedStackTrace} for a specified {@link java.lang.Throwable Throwable}.
		 * <br>
		 * This implementation does not retrieve an extended stacktrace and always returns {@code null}.
		 * </br>
		 * 
		 * @return always {@code null}
		 */
		public ExtendedStackTrace getExtendedStackTrace(Throwable throwable, int maxDepth, int maxStoredComponents, int maxObjects, String classFilter) {
			return null;
		}

		/**
		 * Reads an {@link ExtendedStackTrace ExtendedStackTrace} from an {@link java.io.InputStream InputStream}.
		 * The stream holds the length of the raw stacktrace as an int, followed by the raw bytes.
		 * 
		 * @param in the input stream containing the extended stacktrace.
		 * 
		 * @return the extended stacktrace represented as an {@link ExtendedStackTrace}; {@code null}
		 * if the stored length is not positive.
		 */

		public ExtendedStackTrace readExtendedStackTrace(InputStream in) throws IOException {
			DataInputStream dataIn = new DataInputStream(in);
			// The int is big-endian, the form that writeExtendedStackTrace writes through
			// DataOutputStream.
			int rawStackTraceLength = dataIn.readInt();

			// 0 is what writeExtendedStackTrace writes when there is no stacktrace. A negative
			// length is also treated as none, and nothing more is read from the stream.
			if (rawStackTraceLength > 0) {
				// Reads from in directly rather than from dataIn. DataInputStream does not buffer
				// ahead, so no bytes are lost between the two.
				byte[] rawStackTrace = readRawStackTrace(in, rawStackTraceLength);
				DiagBufReader reader = new DiagBufReader(rawStackTrace);
				return ExtendedStackTraceHelper.getStackTraceFromReader(reader);
			} else {
				return null;
			}
		}

		/**
		 * Reads the given length in chunks of at most 8192 bytes, so a large length does not
		 * allocate everything up front. For example, 20000 is read as 8192, 8192, then 3616.
		 */
		private static byte[] readRawStackTrace(InputStream in, int length) throws IOException {
			final int chunkSize = 8192;
			ByteArrayOutputStream buffer = new ByteArrayOutputStream(Math.min(length, chunkSize));
			byte[] chunk = new byte[Math.min(length, chunkSize)];
			int remaining = length;
			while (remaining > 0) {
				// The last chunk is shrunk to the remainder so that no more than length bytes are
				// taken from the stream.
				if (remaining < chunk.length) {
					chunk = new byte[remaining];
				}
				ExtendedStackTraceHelper.readBytes(in, chunk);
				// The buffer copies the chunk, so the same array can be reused for the next read.
				buffer.write(chunk, 0, chunk.length);
				remaining -= chunk.length;
			}
			return buffer.toByteArray();
		}

		/**
		 * Writes an extended stacktrace of the specified {@link java.lang.Throwable Throwable} to an {@link java.io.OutputStream OutputStream}.
		 * <br>
		 * This implementation writes only a length of 0, i.e. no stacktrace.
		 * </br>
		 * 
		 * @param out the output stream to which the extended stacktrace is to be written to
		 * @param throwable the Throwable whose extended stacktrace is to be retrieved
		 * @param maxDepth the maximum scan depth for each object of the stacktrace
		 * @param maxStoredComponents the maximum number of elements of each array contained underneath a local variable/parameter or static field
		 * @param maxObjects the maximum number of objects returned
		 * @param classFilter a regular expression filtering the classes of objects contained in the extended stacktrace
		 */
		public void writeExtendedStackTrace(OutputStream out, Throwable throwable, int maxDepth, int maxStoredComponents, int maxObjects, String classFilter) throws IOException {
			DataOutputStream stream = new DataOutputStream(out);
			
			// readExtendedStackTrace returns null for this length.
			stream.writeInt(0); // no stacktrace at all
		}
	}
}
