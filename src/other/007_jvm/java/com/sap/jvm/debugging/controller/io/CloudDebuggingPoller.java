package com.sap.jvm.debugging.controller.io;

import com.sap.jvm.tracing.Tracer;
import com.sap.jvm.tracing.TracerFactory;
import com.sap.jvm.util.http.HttpPoller;
import com.sap.jvm.util.http.HttpUrlConnectionProvider;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Implementation of {@link HttpPoller} as wrapper of http polling request
 */
public final class CloudDebuggingPoller implements HttpPoller {

    /**
     * Used both as the idle wait between polls and as the pause between retries when the service
     * answers 503.
     */
    private static final int POLL_PERIOD_MS = 1000;
    /**
     * Upper bound on raw payload bytes carried by one request, counted before base64 and URL
     * encoding; 5000 bytes become 6668 base64 characters, and URL encoding can grow them further.
     */
    private static final int REQUEST_SPLIT_SIZE_BYTES = 5000;

    private static final String DATA_PARAMETER_NAME = "debugdata";
    private static final String DATA_COUNTER_NAME = "debugdatacount";
    private static final String MORE_DATA_PARAMETER_NAME = "moredebugdata";

    /**
     * Provider for new connections to the debugging service
     */
    private final HttpUrlConnectionProvider connectionProvider;

    /**
     * Constant URL and arguments for polling.
     */
    private final String pollUrl;
    private final String pollArguments;

    /**
     * User name and password for Basic Authentication.
     */
    private String user;
    private String password;

    /**
     * Output buffer. A byte[] is considered a single packet
     * (no re-splitting of packets is allowed)!
     */
    private final BlockingQueue<byte[]> output = new LinkedBlockingQueue<byte[]>();

    /**
     * Input buffer. Data received from the debugging service ends up here.
     */
    private final BlockingQueue<byte[]> input = new LinkedBlockingQueue<byte[]>();

    private final CloudInputStream is = new CloudInputStream();
    private final CloudOutputStream os = new CloudOutputStream();
    /**
     * Lock for the poller's idle wait; flush() notifies on it so pending output is sent without
     * waiting the full poll period.
     */
    private final Object sync = new Object();
    /**
     * Token used to indicate the end of the input stream (this must be the last
     * element in the input queue!).
     */
    private final byte[] endOfInput = new byte[0];
    /**
     * Shared stop flag: set by closing either stream or by any polling error, and read by the
     * poller thread and both streams.
     */
    private volatile boolean finished = false;
    private final Tracer tracer;

    /**
     * Create new polling HTTP connection (including polling thread).
     *
     * @param url Basic URL to use for the http connection
     * @param arguments Arguments to be added to the URL
     * @param user User name for Basic Authentication
     * @param password Password for Basic Authentication
     * @param connectionProvider Provider for new http connections
     * @param context Context used for creating tracers
     */
    public CloudDebuggingPoller(final String url, final String arguments, final String user,
            final String password, final HttpUrlConnectionProvider connectionProvider,
            final Object context)
    {
        this.connectionProvider = connectionProvider;
        this.pollUrl = url;
        this.pollArguments = arguments;
        this.user = user;
        this.password = password;
        this.tracer = TracerFactory.get(context, CloudDebuggingPoller.class.getName());

        // Polling starts as soon as the object is built; every field above is assigned before
        // start().
        Thread poller = new Thread(new Runnable() {
            public void run() {
                CloudDebuggingPoller.this.run();
            }
        }, "Cloud-Debugging-Poller");

        // Daemon, so a still-running poller does not keep the JVM alive.
        poller.setDaemon(true);
        poller.start();
    }

    /**
     * {@inheritDoc}
     */
    public InputStream getInputStream() {
        return is;
    }

    /**
     * {@inheritDoc}
     */
    public OutputStream getOutputStream() {
        return os;
    }

    /**
     * All the actual work is done here.
     */
    private void run() {
        final String charset = "UTF-8";

        // Basic Authentication sends the base64 form of user:password.
        String userPass = user + ":" + password;
        String basicAuthentication = null;
        Method base64Encoder = null;

        try {
            // Looked up by reflection; if the class or method cannot be found, finished is set
            // before the first request, so the loop below never runs and readers get end of stream
            // at once.
            Class<?> dataConverterClass = Class.forName("javax.xml.bind.DatatypeConverter");
            base64Encoder = dataConverterClass.getMethod("printBase64Binary", byte[].class);
            basicAuthentication = base64Encoder.invoke(null, userPass.getBytes()).toString();
        }
        catch (Exception ex) {
            finished = true;
            tracer.error("Error during base64 encoding", ex);
        }

        // Tail of a packet cut at the request size limit; it is sent first in the next request.
        byte[] remaining = null;
        while (!finished) {
            try {
                // Create URL string including arguments
                StringBuilder urlString = new StringBuilder();
                urlString.append(pollUrl).append('?').append(pollArguments);
                // With no fixed arguments the first parameter must not be preceded by '&'.
                boolean lastArgumentWasEmpty = (pollArguments.length() == 0);

                // is there already something in the output queue
                // (remaining from an data too large for one request)?
                byte[] buffer = (remaining != null) ? remaining : output.poll();
                remaining = null;

                int counter = 0;
                long size = 0;
                // Takes packets until the queue is empty or the request is full; a packet already
                // held in buffer is used before the queue is polled again.
                while ((buffer != null) || ((buffer = output.poll()) != null)) {

                    // the buffer is too large => re-split and move remaining data into own buffer
                    if (size + buffer.length > REQUEST_SPLIT_SIZE_BYTES) {
                        tracer.debug("Request too large => Splitting it...");

                        // Cut at the limit: with 3000 bytes already added and a 4000-byte packet,
                        // 2000 bytes go now and 2000 stay in remaining. size is below the limit
                        // here, so both parts are non-empty.
                        byte[] tmp = new byte[(int) (REQUEST_SPLIT_SIZE_BYTES - size)];
                        remaining = new byte[buffer.length - tmp.length];

                        System.arraycopy(buffer, 0, tmp, 0, tmp.length);
                        System.arraycopy(buffer, tmp.length, remaining, 0, remaining.length);

                        buffer = tmp;
                    }

                    // add argument separator if necessary
                    if(!lastArgumentWasEmpty) {
                        urlString.append('&');
                    }
                    lastArgumentWasEmpty = false;

                    // Add buffer as data parameter
                    urlString.append(DATA_PARAMETER_NAME)
                             .append(counter++)
                             .append('=')
                             .append( URLEncoder.encode(base64Encoder.invoke(null, (Object)buffer).toString(), charset) );
                    size += buffer.length;
                    buffer = null;

                    // A full request stops packing; this always happens right after a split, so
                    // remaining is never overwritten by a second split.
                    if (size == REQUEST_SPLIT_SIZE_BYTES) {
                        break;
                    }
                }

                // Add argument separator and count of data parameters if necessary
                if(!lastArgumentWasEmpty) {
                    urlString.append('&');
                }
                // The count is sent even when it is zero, so a request without data still polls
                // for input.
                urlString.append(DATA_COUNTER_NAME)
                         .append('=')
                         .append(counter);

                // Set only after a split, marking the last data parameter as the start of a packet
                // continued in the next request.
                if (remaining != null) {
                    urlString.append('&').append(MORE_DATA_PARAMETER_NAME).append('=').append(true);
                }

                HttpURLConnection connection = null;
                int i=0;
                // Up to 10 attempts while the service answers 503, pausing POLL_PERIOD_MS between
                // them; any other status leaves the loop at once.
                while (true) {
                    i++;

                    // Create the connection
                    connection = (HttpURLConnection) connectionProvider.openUrlConnection(new URL(urlString.toString()));

                    // Set authentication for connection
                    connection.setRequestProperty("Authorization", "Basic " + basicAuthentication);

                    // Prepare the connection
                    connection.setDoOutput(true);
                    connection.setUseCaches(false);

                    // Sets the charset:
                    // HTTP 1.1 says to use ASCII if no charset is present on the
                    // "content-type" header. However, we take care of
                    // passing
                    // charset names, so we force "UTF-8" here.
                    connection.setRequestProperty("Accept-Charset", charset);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=" + charset);

                    // If the debugging service is not available 503 will be returned, in that case we will try the connection up to 10 times.
                    connection.connect();
                    int respCode = connection.getResponseCode();
                    if(respCode==503) {
                        if(i<10) {
                            tracer.tr("Debugging service unavailable => Retrying...");
                            connection.disconnect();
                            try {
                                // An interrupt only shortens the pause; the attempt still counts.
                                Thread.sleep(POLL_PERIOD_MS);
                            }
                            catch(java.lang.InterruptedException ex) {
                                // expected
                            }
                            continue;
                        }
                        else {
                            // The loop ends anyway; getInputStream then throws IOException for the
                            // error status, which stops polling.
                            tracer.warn("Debugging service unavailable => Giving up...");
                        }
                    }

                    break;
                }

                InputStream inputStream = new BufferedInputStream(connection.getInputStream());

                buffer = new byte[32*1024];
                int read;
                // read returns at least one byte until end of stream, so only non-empty chunks
                // reach input; each is copied because buffer is reused by the next read.
                while ((read = inputStream.read(buffer)) != -1) {
                    final byte[] tmp = new byte[read];
                    System.arraycopy(buffer, 0, tmp, 0, read);
                    input.add(tmp);
                }

                // Checking for pending output and waiting under the same lock as flush() means a
                // flush cannot fall between the check and the wait and be missed.
                synchronized (sync) {
                    // more data to send => poll again immediately
                    if ((remaining != null) || !output.isEmpty()) {
                        // More to send: poll again at once instead of waiting.
                        continue;
                    }
                    try {
                        // Without a flush, newly written output waits up to POLL_PERIOD_MS.
                        sync.wait(POLL_PERIOD_MS);
                    }
                    catch (InterruptedException ex) {
                        // expected
                    }
                }

                connection.disconnect();
            }
            catch (URISyntaxException ex) {
                // Any of these errors stops polling for good; the loop exits and end of input is
                // signalled.
                finished = true;
                tracer.error("Error while polling for debugging information", ex);
            } catch (IOException ex) {
                finished = true;
                tracer.error("Error while polling for debugging information", ex);
            } catch (IllegalArgumentException ex) {
                finished = true;
                tracer.error("Error while polling for debugging information", ex);
            } catch (IllegalAccessException ex) {
                finished = true;
                tracer.error("Error while polling for debugging information", ex);
            } catch (InvocationTargetException ex) {
                finished = true;
                tracer.error("Error while polling for debugging information", ex);
            }
        }
        // Appended after every other chunk, whatever ended the loop; readers compare by identity,
        // so only this array means end of stream.
        input.add(endOfInput);
    }

    private class CloudInputStream extends InputStream {

        /**
         * Chunk being read and index of its next byte; null and -1 while no chunk is held.
         */
        private byte[] current = null;
        private int offset = -1;

        @Override
        public int read() throws IOException {

            // Once finished is set, chunks still queued are no longer returned.
            if (finished) {
                return -1;
            }

            // Blocks until the poller delivers a chunk or the end marker.
            getNextBuffer();
            if (current == endOfInput) {
                assert finished;
                current = null;
                offset = -1;
                return -1;
            }

            // Masked to 0..255 as InputStream requires, keeping -1 free for end of stream.
            int result = current[offset++] & 0xFF;
            if (offset >= current.length) {
                current = null;
                offset = -1;
            }
            return result;
        }

        @Override
        public int read(final byte b[], final int off, final int len) throws IOException {

            // Argument checks follow InputStream.read; the (off + len) < 0 test catches int
            // overflow.
            if (b == null) {
                throw new NullPointerException();
            }
            else if ((len < 0) || (off > b.length) || (off < 0)
                     || ((off + len) > b.length) || ((off + len) < 0))
            {
                throw new IndexOutOfBoundsException();
            }
            else if (len == 0) {
                return 0;
            }

            if (finished) {
                return -1;
            }

            getNextBuffer();
            if (current == endOfInput) {
                assert finished;
                current = null;
                offset = -1;
                return -1;
            }

            // get some bytes from the current buffer
            int count = 0;
            // Never spans chunks: with 60 bytes left in the current chunk and len 1000, 60 is
            // returned and the next call waits for a new chunk.
            while (count < len) {

                b[off + count] = current[offset++];
                count++;

                if (offset >= current.length) {
                    current = null;
                    offset = -1;
                    break;
                }
            }
            return count;
        }

        private synchronized void getNextBuffer() {

            //  there's already another buffer
            if (current != null) {
                return;
            }
            // Interrupts are swallowed and the take retried, so a waiting reader is released only
            // by a chunk or the end marker.
            while (current == null) {
                try {
                    current = input.take();
                }
                catch (InterruptedException ex) {
                    // expected
                }
            }
            offset = 0;
        }

        @Override
        public int available() throws IOException {
            // Reports 1 when at least one chunk is queued, not a byte count; bytes left in current
            // are not counted.
            return input.isEmpty() ? 0 : 1;
        }

        @Override
        public void close() throws IOException {
            // Shared flag: closing the input also stops the poller and the output stream.
            finished = true;
        }
    }

    private class CloudOutputStream extends OutputStream {

        @Override
        public void write(int b) throws IOException {

            if (finished) {
                throw new IOException("Connection closed");
            }

            // Each call queues its own one-byte packet; the poller packs consecutive packets into
            // one request.
            byte[] tmp = new byte[1];
            tmp[0] = (byte) b;
            output.add(tmp);
        }

        @Override
        public void write(final byte b[], final int off, final int len) throws IOException {

            if (finished) {
                throw new IOException("Connection closed");
            }

            // need to check for null first!
            if (b == null) {
                throw new NullPointerException();
            }
            else if ((off > b.length) || (off < 0) || (len < 0) || ((off + len) > b.length) || ((off + len) < 0)) {
                throw new IndexOutOfBoundsException();
            }
            else if (len == 0) {
                return;
            }

            // Copied so the caller may reuse b; one call becomes one queued packet.
            final byte[] tmp = new byte[len];
            System.arraycopy(b, off, tmp, 0, len);
            output.add(tmp);
        }

        @Override
        public void flush() throws IOException {
            synchronized (sync) {
                // Wakes the poller from its idle wait so queued output is sent without delay.
                sync.notifyAll();
            }
        }

        @Override
        public void close() throws IOException {
            // Same shared flag as the input stream; the poller leaves its loop after its current
            // iteration and signals end of input.
            finished = true;
        }
    }
}
