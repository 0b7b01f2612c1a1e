/*
 * Reads an extended stack trace from a stream framed as a four-byte big-endian length followed by
 * that many bytes, which are parsed through DiagBufReader and ExtendedStackTraceHelper. A length
 * of zero or less yields the helper's dummy trace. Writing emits only a zero length, so anything
 * this base writes reads back as the dummy trace.
 */
package com.sap.jvm.impl.common.monitor.stacktrace;

import com.sap.jvm.monitor.stacktrace.ExtendedStackTrace;
import com.sap.jvm.monitor.stacktrace.ExtendedStackTraceHandler;
import com.sap.vmc.util.diag.DiagBufReader;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

@Deprecated
public class ExtendedStackTraceHandlerBase extends ExtendedStackTraceHandler {

  /**
   * Base implementation of the extended stack trace delegate. Reads extended
   * stack traces from a stream in a length prefixed format.
   * 
   */
  public abstract static class ExtendedStackTraceHandlerBaseDelegateImpl
      implements ExtendedStackTraceHandler.ExtendedStackTraceHandlerDelegate {
    
    /**
     * default constructor
     */
    protected ExtendedStackTraceHandlerBaseDelegateImpl() {
      // nothing to do here - constructor for subclasses
    }

    public ExtendedStackTrace getExtendedStackTrace(Throwable throwable, int limitStackDepth, int limitLocals,
        int limitObjects, String classNameFilter) {
      // Returns null for every request, whatever the limits or filter.
      return null;
    }

    public ExtendedStackTrace readExtendedStackTrace(InputStream inputStream) throws IOException {
      int lengthOfStackTrace;
      DataInputStream dataInputStream = new DataInputStream(inputStream);
      lengthOfStackTrace = dataInputStream.readInt();
  
      // A zero length, as written by writeExtendedStackTrace, or a negative one skips reading the
      // body.
      if (lengthOfStackTrace > 0) {
        byte[] arr = readPrefixedBytes(dataInputStream, lengthOfStackTrace);
        DiagBufReader diagBufReader = new DiagBufReader(arr);
        return ExtendedStackTraceHelper.getStackTraceFromReader(diagBufReader);
      }
      return ExtendedStackTraceHelper.createDummyStackTrace();
    }

    private static byte[] readPrefixedBytes(DataInputStream in, int length) throws IOException {
      // The buffer grows with the bytes actually received rather than being sized up front from
      // the untrusted length. For example, a length of 20000 is read as 8192, 8192 and 3616;
      // readFully throws EOFException if the stream ends early.
      int chunkSize = Math.min(length, 8192);
      ByteArrayOutputStream out = new ByteArrayOutputStream(chunkSize);
      byte[] chunk = new byte[chunkSize];
      int remaining = length;
      while (remaining > 0) {
        int n = Math.min(remaining, chunk.length);
        in.readFully(chunk, 0, n);
        out.write(chunk, 0, n);
        remaining -= n;
      }
      return out.toByteArray();
    }
    
    public void writeExtendedStackTrace(OutputStream out, Throwable throwable, int limitStackDepth, int limitLocals,
        int limitObjects, String classNameFilter) throws IOException {
      // writes only a zero length, i.e. an empty stack trace
      DataOutputStream dout = new DataOutputStream(out);
      // writeInt emits four big-endian bytes, the same framing that readInt in
      // readExtendedStackTrace expects.
      dout.writeInt(0);
    }

    protected abstract byte[] getRawStackTrace(Throwable throwable, int limitStackDepth, int limitLocals, int limitObjects, String classNameFilter);
  }
}
