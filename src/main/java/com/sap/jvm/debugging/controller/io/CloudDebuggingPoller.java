/*
 * Bridges a stream-style debugging connection onto repeated HTTP polling through a CloudService.
 * Bytes written to the output stream are queued as chunks. A daemon thread started in the
 * constructor packs them into request parameters, at most 5000 bytes per request, and passes the
 * input queue to getNextPackages, which the input stream then reads from. Flushing wakes the
 * poller early. Closing either stream, or an I/O failure in the poller, sets the shared finished
 * flag, after which the thread exits and queues the endOfInput marker.
 */
package com.sap.jvm.debugging.controller.io;

import com.sap.jvm.tracing.Trace;
import com.sap.jvm.tracing.Tracer;
import com.sap.jvm.util.cloud.CloudService;
import com.sap.jvm.util.http.HttpPoller;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public final class CloudDebuggingPoller implements HttpPoller {
  private static final int POLL_PERIOD_MS = 1000;
  private static final int REQUEST_SPLIT_SIZE_BYTES = 5000;
  private final BlockingQueue<byte[]> output = new LinkedBlockingQueue<byte[]>();
  private final BlockingQueue<byte[]> input = new LinkedBlockingQueue<byte[]>();
  private final CloudInputStream is = new CloudInputStream();
  private final CloudOutputStream os = new CloudOutputStream();
  private final Object sync = new Object();
  private final CloudService theCloudService;
  private final Tracer tracer;

  /**
   * Sentinel checked by identity, not content: a zero-length array arriving from the service is a
   * different object, so only this instance signals end of input.
   */
  private final byte[] endOfInput = new byte[0];
  
  private volatile boolean finished = false;

  public CloudDebuggingPoller(CloudService cloudService, Object traceContext)
  {
    theCloudService = cloudService;
    tracer = Trace.get(CloudDebuggingPoller.class.getName(), traceContext);
    
    Thread thread = new Thread(new Runnable() {
      public void run() {
        CloudDebuggingPoller.this.run();
      }
    }, "Cloud-Debugging-Poller");
    
    thread.setDaemon(true);
    thread.start();
  }

  public InputStream getInputStream()
  {
    return is;
  }

  public OutputStream getOutputStream()
  {
    return os;
  }

  private void run() {
    byte[] nextBuffer = null;

    
    while (!finished)
    {
      try {
        Map<String, String> parameters = theCloudService.getParameters();

        // A remainder left from a split in the previous round is sent first, so byte order is kept
        // across requests.
        byte[] buffer = nextBuffer != null ? nextBuffer : output.poll();
        nextBuffer = null;
        int dataCounter = 0;
        long dataSize = 0;
        
        while (buffer != null || (buffer = output.poll()) != null) {
          
          // Example: with dataSize 4200 and a 1500-byte buffer, an 800-byte head fills this
          // request and the remaining 700 bytes become nextBuffer for the next one.
          if (dataSize + buffer.length > REQUEST_SPLIT_SIZE_BYTES) {
            tracer.debug("Request too large => Splitting it...");
            byte[] tmpBuffer = new byte[(int) (REQUEST_SPLIT_SIZE_BYTES - dataSize)];
            nextBuffer = new byte[buffer.length - tmpBuffer.length];
            
            System.arraycopy(buffer, 0, tmpBuffer, 0, tmpBuffer.length);
            System.arraycopy(buffer, tmpBuffer.length, nextBuffer, 0, nextBuffer.length);
            
            buffer = tmpBuffer;
          }
          
          parameters.put("debugdata" + Integer.toString(dataCounter++), theCloudService.encode(buffer));
          dataSize += buffer.length;
          buffer = null; // in any case: either we got added (GOOD) or we save it for the next package (ALSO GOOD)!
          // After a split dataSize equals the limit exactly, so this also ends the loop then,
          // leaving nextBuffer for the next round.
          if (dataSize == REQUEST_SPLIT_SIZE_BYTES) { break; }
        }
        // Entries are numbered debugdata0 to debugdata(count-1). The count is zero when nothing
        // was queued, so an empty request still polls for incoming packets.
        parameters.put("debugdatacount", Integer.toString(dataCounter));
        if (nextBuffer != null) {
          parameters.put("moredebugdata", Boolean.toString(true));
        }
        theCloudService.getNextPackages(input, parameters, tracer, POLL_PERIOD_MS);

        synchronized (sync) {
          // Pending data skips the wait so the next request goes out at once. Otherwise the thread
          // sleeps up to POLL_PERIOD_MS or until flush notifies.
          if (nextBuffer != null || !output.isEmpty())
            continue;
          try {
            sync.wait(POLL_PERIOD_MS);
          } catch (InterruptedException e) {
          }
        }
      } catch (IOException | URISyntaxException e) {
        // Any I/O or URI error ends polling for good, and both streams then report closed.
        finished = true;
        tracer.error(e, "Error while polling for debugging information");
      }
    }
    // Wakes a reader blocked in take so it returns -1 instead of hanging.
    input.add(endOfInput);
  }

  private class CloudInputStream extends InputStream {
    private byte[] current = null;
    /**
     * current null with offset -1 means no buffer is partly consumed.
     */
    private int offset = -1;

    public int read() throws IOException {
      // Once finished, end of stream is returned at once, even if received packets are still
      // queued.
      if (finished)
        return -1;

      getNextBuffer();
      if (current == endOfInput) {
        assert finished;
        current = null;
        offset = -1;
        return -1;
      }
      byte result = current[offset++];
      if (offset >= current.length) {
        current = null;
        offset = -1;
      }

      return result & 0xFF;
    }

    public int read(byte[] b, int off, int len) throws IOException {
      if (b == null)
        throw new NullPointerException();
      if ((len < 0) || (off > b.length) || (off < 0) || ((off + len) > b.length) || ((off + len) < 0))
        throw new IndexOutOfBoundsException();
      if (len == 0)
        return 0;

      if (finished)
        return -1;

      getNextBuffer();
      if (current == endOfInput) {
        assert finished;
        current = null;
        offset = -1;
        return -1;
      } 
      int count = 0;
      // Copies only from the current buffer and returns a short count at its end, rather than
      // blocking for the next packet.
      while (count < len) {
        b[off + count] = current[offset++];
        ++count;
        if (offset >= current.length) {
          current = null;
          offset = -1;
          break;
        }
      }

      return count;
    }

    /**
     * Blocks until a buffer arrives, retrying after interrupts. It returns early while a buffer is
     * still partly read.
     */
    private synchronized void getNextBuffer() {
      if (current != null)
        return;

      while (current == null) {
        try {
          current = input.take();
        } catch (InterruptedException e) {
        }
      }
      offset = 0;
    }

    public int available() throws IOException {
      // Returns only 0 or 1, not a byte count, and ignores bytes left in current.
      return (input.isEmpty()) ? 0 : 1;
    }

    public void close() throws IOException {
      finished = true;
    }
  }

  private class CloudOutputStream extends OutputStream {
    public void write(int b) throws IOException {
      if (finished) {
        throw new IOException("Connection closed");
      }
      
      byte[] value = new byte[1];
      value[0] = (byte) b;
      output.add(value);
    }

    public void write(byte[] b, int off, int len) throws IOException {
      if (finished) {
        throw new IOException("Connection closed");
      }
      
      if (b == null)
        throw new NullPointerException();
      if ((off > b.length) || (off < 0) || (len < 0) || ((off + len) > b.length) || ((off + len) < 0)) {
        throw new IndexOutOfBoundsException();
      }
      if (len == 0) {
        return;
      }

      // Queues a copy so later changes to the caller's array cannot alter data waiting to be sent.
      byte[] value = new byte[len];
      System.arraycopy(b, off, value, 0, len);
      output.add(value);
    }

    /**
     * Only wakes the poller. It does not wait for the data to be sent.
     */
    public void flush() throws IOException {
      synchronized (sync) {
        sync.notifyAll();
      }
    }

    public void close() throws IOException {
      finished = true;
    }

  }
}
