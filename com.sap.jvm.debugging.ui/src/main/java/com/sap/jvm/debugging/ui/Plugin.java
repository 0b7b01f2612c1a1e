/*
 * Eclipse UI plugin activator for the debugging tools: it manages numbered session folders, writes
 * per-session trace files, picks network proxies and serves images and workbench objects to the
 * rest of the UI. start records the singleton, prunes old session folders and sets the session
 * counter, opens the proxy service tracker, registers action-filter adapters, starts the
 * log-writer thread and trace levels, and only then registers itself as a trace listener; stop
 * undoes these steps after notifying the bundle stop listeners. Trace events from components under
 * com.sap.jvm.debugging. whose context is a File are put on traceQueue, which is handed to the
 * TaskExecutor on the log-writer thread; print then appends them to a cached stream per file. A
 * timer closes streams idle for 30 seconds, and files above 50,000,000 bytes are renamed and
 * zipped on a separate thread. Most static helpers go through getDefault(), so they work only
 * between start and stop.
 */
package com.sap.jvm.debugging.ui;

import com.sap.jvm.debugging.controller.tasks.TaskExecutor;
import com.sap.jvm.debugging.ui.actions.ActionFilterAdapterFactory;
import com.sap.jvm.debugging.ui.icons.DebuggingIcons;
import com.sap.jvm.debugging.ui.launching.HotCodeReplacementManager;
import com.sap.jvm.debugging.ui.model.IStackFrameImpl;
import com.sap.jvm.debugging.ui.model.IVariableImpl;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.tracing.Trace;
import com.sap.jvm.tracing.TraceListener;
import com.sap.jvm.tracing.Tracer;
import com.sap.jvm.util.cloud.CloudLandscapeProvider;
import com.sap.jvm.util.concurrent.QueueHelper;
import com.sap.jvm.util.http.ProxyProvider;
import com.sap.jvm.util.log.LogCollector;
import com.sap.jvm.util.log.LogProvider;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.internal.net.ProxySelector;
import org.eclipse.core.net.proxy.IProxyData;
import org.eclipse.core.net.proxy.IProxyService;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdapterManager;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.osgi.util.tracker.ServiceTracker;

/**
 * Plugin class.
 * 
 */
@SuppressWarnings("restriction")
public class Plugin extends AbstractUIPlugin implements TraceListener, LogProvider {
    public static final String PLUGIN_ID = "com.sap.jvm.debugging.ui";

    /**
     * The modelId for debugger elements.
     */
    public static final String MODEL_ID = Plugin.PLUGIN_ID + ".RemoteDebuggingPresentation";

    /**
     * Session folders are named this prefix followed by a decimal id, for example
     * "debugging-session-7"; cleanUp and addLogs parse the suffix back with Long.parseLong.
     */
    private static final String SESSION_FOLDER_PREFIX = "debugging-session-";
    /**
     * cleanUp keeps at most this many session folders: with ids 1 to 30 present it deletes 1 to 5.
     */
    private static final int MAX_OLD_SESSIONS = 25;
    /**
     * Serves both as the period of each stream's close timer and as the idle time
     * tryCloseTraceFile waits since the last write.
     */
    private static final int TRACE_FILE_CLOSE_DELAY_MS = 30000;
    /**
     * Decimal megabytes: 50,000,000 bytes; print rotates a file once its length exceeds this.
     */
    private static final long MAX_LOG_FILE_SIZE = 50 * 1000 * 1000;
    /**
     * Open append-mode streams keyed by trace file; it is read and changed only inside runnables
     * placed on traceQueue, either directly or through print and tryCloseTraceFile.
     */
    private static final Map<File, PrintStream> traceStreamCache = new HashMap<File, PrintStream>();
    /**
     * Time in milliseconds of the last write per trace file, set by print, read by
     * tryCloseTraceFile and cleared by rotateTraceFile.
     */
    private static final Map<File, Long> traceStreamCacheAccesses = new HashMap<File, Long>();
    /**
     * Daemon timer, so it never keeps the JVM alive; print schedules one repeating task on it for
     * each stream it opens.
     */
    private static final Timer traceCacheCleaner = new Timer("Debugging-Plugin-Trace-Cache-Cleaner", true);

    /**
     * Filled once by getCloudLandscapes and then held as an unmodifiable map.
     */
    private static Map<String, String> cloudLandscapes;

    /**
     * Matched with startsWith, so "https" also passes this check; the HTTPS scheme is told apart
     * with a second startsWith.
     */
    public static final String HTTP_SCHEME = "http"; //$NON-NLS-1$
    private static final String HTTPS_SCHEME = "https"; //$NON-NLS-1$

    /**
     * Compared with ProxySelector.getDefaultProvider() to choose between the two branches of
     * getProxyData.
     */
    private static final String NATIVE_PROVIDER = "Native"; //$NON-NLS-1$

    /**
     * Standard JDK proxy system property keys; getProxyData writes the selected proxy into them in
     * the native-provider branch.
     */
    private static final String PROP_HTTPS_PROXY_PORT = "https.proxyPort"; //$NON-NLS-1$
    private static final String PROP_HTTP_PROXY_PORT = "http.proxyPort"; //$NON-NLS-1$
    private static final String PROP_HTTPS_PROXY_HOST = "https.proxyHost"; //$NON-NLS-1$
    private static final String PROP_HTTP_PROXY_HOST = "http.proxyHost"; //$NON-NLS-1$

    /* The plugin itself */
    private static Plugin plugin;
    /* Service tracker for supporting proxies */
    private static ServiceTracker<IProxyService, ?> proxyTracker;
    /* IActionFilter adapter */
    private ActionFilterAdapterFactory fActionFilterAdapterFactory;

    /**
     * Hot code replacement manager.
     */
    private HotCodeReplacementManager hotCodeReplacementManager;

    /**
     * Lets code that only knows ProxyProvider resolve proxies through this plugin's getProxy.
     */
    private final ProxyProvider urlConnectionProvider = new ProxyProvider() {
        public Proxy getProxy(URL url) {
            return Plugin.this.getProxy(url);
        }
    };

    /**
     * Set by cleanUp during start to one past the highest existing folder id, then advanced by
     * createNextSessionWorkspace.
     */
    private final AtomicLong nextSessionId = new AtomicLong();

    /**
     * Created in start and set to null in stop; the timer tasks in print check for null so they
     * queue nothing after stop.
     */
    private BlockingQueue<Runnable> traceQueue;
    private TaskExecutor executor;

    /**
     * Listener for bundle stop
     */
    public interface BundleLifeCycleListener {
        /**
         * Stop bundle
         */
        void stopBundle();
    }

    /**
     * LinkedHashSet notifies listeners in registration order and ignores a listener that is
     * already registered.
     */
    protected static Set<BundleLifeCycleListener> bundleStopListeners = new LinkedHashSet<BundleLifeCycleListener>();

    /**
     * Created on first use by getImages from the plugin's image registry.
     */
    private DebuggingIcons images;
    /**
     * Add a new stopBundle listener
     * @param listener
     */
    public static void addBundleStopListener(BundleLifeCycleListener listener) {
        bundleStopListeners.add(listener);
    }

    /**
     * Removes from the same set that addBundleStopListener fills.
     */
    public static void removeBoardUpdateListener(BundleLifeCycleListener listener) {
        bundleStopListeners.remove(listener);
    }

    /**
     * The constructor of the plugin.
     */
    public Plugin() {
        super();
        // Only constructed here; start calls startup and stop calls shutdown on it.
        hotCodeReplacementManager = new HotCodeReplacementManager();
    }

    @Override
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public void start(BundleContext context) throws Exception {
        super.start(context);

        // The singleton is published before the remaining start steps, so getDefault() already
        // returns this plugin during them.
        plugin = this;
        // Must run before any createNextSessionWorkspace call so that new ids land above the
        // folders already on disk.
        cleanUp();

        // getProxyService reads from this tracker; it stays open until stop closes it.
        proxyTracker = new ServiceTracker(context, IProxyService.class, null);
        proxyTracker.open();

        IAdapterManager manager = Platform.getAdapterManager();
        fActionFilterAdapterFactory = new ActionFilterAdapterFactory();
        // One factory serves three model types; the single unregisterAdapters call in stop removes
        // it from all of them.
        manager.registerAdapters(fActionFilterAdapterFactory, IVariableImpl.class);
        manager.registerAdapters(fActionFilterAdapterFactory, IStackFrameImpl.class);
        manager.registerAdapters(fActionFilterAdapterFactory, IVariableImpl.IValueImpl.class);
        hotCodeReplacementManager.startup();

        // The queue and its executor must exist before Trace.addListener(this) below, because
        // toTrace puts every accepted event into traceQueue.
        traceQueue = new LinkedBlockingQueue<Runnable>();
        executor = new TaskExecutor(traceQueue, new Object());
        Thread executorThread = new Thread(executor, "Debugging-Plugin-Log-Writer");
        executorThread.setDaemon(true);
        executorThread.start();

        // The default level is ERROR, the debugging components are raised to DEBUG, and three io
        // subpackages are then set to NONE, the narrower patterns being set after the broad one.
        Trace.setDefaultTraceLevel(Tracer.TraceLevel.ERROR);
        Trace.setTraceLevel(Pattern.compile("com\\.sap\\.jvm\\.debugging.*"), Tracer.TraceLevel.DEBUG);
        Trace.setTraceLevel(Pattern.compile("com\\.sap\\.jvm\\.debugging\\.controller\\.io\\.reader\\.full.*"), Tracer.TraceLevel.NONE);
        Trace.setTraceLevel(Pattern.compile("com\\.sap\\.jvm\\.debugging\\.controller\\.io\\.writer\\.full.*"), Tracer.TraceLevel.NONE);
        Trace.setTraceLevel(Pattern.compile("com\\.sap\\.jvm\\.debugging\\.controller\\.io\\.file.*"), Tracer.TraceLevel.NONE);
        // Registered last, once the queue that toTrace writes to is running.
        Trace.addListener(this);
        DebuggingContextManager.startup();
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        // Listeners are told first, while getDefault() still returns this plugin.
        for (BundleLifeCycleListener l : bundleStopListeners) {
            l.stopBundle();
        }
        // From here getDefault() returns null, and the static image and workbench helpers
        // dereference it.
        plugin = null;
        proxyTracker.close();
        super.stop(context);
        IAdapterManager manager = Platform.getAdapterManager();
        manager.unregisterAdapters(fActionFilterAdapterFactory);
        hotCodeReplacementManager.shutdown();
        Trace.removeListener(this);
        Trace.setTraceLevel(Pattern.compile("com\\.sap\\.jvm\\.debugging.*"), Tracer.TraceLevel.NONE);
        // Setting traceQueue to null afterwards makes any timer task that fires later return
        // without queueing a close.
        executor.stop();
        traceQueue = null;
        executor = null;

    }

    /**
     * @return The plugin
     */
    public static Plugin getDefault() {
        return plugin;
    }

    /**
     * @return the proxy service of the eclipse framework
     */
    public IProxyService getProxyService() {
        // ServiceTracker.getService returns null when no proxy service is tracked.
        return (IProxyService) proxyTracker.getService();
    }

    /**
     * Opens a new URLConnection to the specified URL. The URL connection is configured using proxies which are selected using eclipse proxy service.
     * @param url URL specification to open a connection to
     * @return An URL connection to the URL
     * @throws URISyntaxException Throws in case URI is not well-formed
     * @throws MalformedURLException Throws in case of an invalid URL pattern
     * @throws IOException Throws in case of an IO exception
     */
    public URLConnection openURLConnection(String url) throws URISyntaxException, MalformedURLException, IOException {
        // new URL throws MalformedURLException for a malformed string before any proxy lookup.
        return openURLConnection(new URL(url));
    }

    /**
     * Opens a new URLConnection to the specified URL. The URL connection is configured using proxies which are selected using eclipse proxy service.
     * @param url to open a connection to
     * @return An URL connection to the URL
     * @throws URISyntaxException Throws in case URI is not well-formed
     * @throws MalformedURLException Throws in case of an invalid URL pattern
     * @throws IOException Throws in case of an IO exception
     */
    public URLConnection openURLConnection(URL url) throws URISyntaxException, MalformedURLException, IOException {
        IProxyService proxyService = getProxyService();
        // The proxy service is asked with the full URI, unlike getProxyData's non-native branch,
        // which asks by host.
        IProxyData[] proxyDataForHost = proxyService.select(url.toURI());
        // The protocol is trimmed and lowercased, so "HTTPS" becomes "https": it passes the http
        // check, sets https to true, and only an entry of type "HTTPS" is then used.
        String urlSpec = url.getProtocol().trim().toLowerCase();
        if (urlSpec.startsWith(HTTP_SCHEME)) {
            boolean https = urlSpec.startsWith(HTTPS_SCHEME);
            for (IProxyData data : proxyDataForHost) {
                // Every entry is turned into a Proxy of type HTTP, including HTTPS entries; the
                // first entry whose type matches the scheme wins.
                Proxy proxy = new Proxy(Proxy.Type.HTTP,
                    new InetSocketAddress(data.getHost(), data.getPort()));
                if (data.getType().equals("HTTPS") && https) {
                    return url.openConnection(proxy);
                } else if (data.getType().equals("HTTP") && !https) {
                    return url.openConnection(proxy);
                }
            }
        }
        // Reached for non-http protocols such as ftp and when no entry matches, giving a
        // connection without an explicit proxy.
        return url.openConnection();
    }

    /**
     * @return A ProxyProvider instance using URL connections to access Web services
     */
    public ProxyProvider getProxyProvider() {
        return urlConnectionProvider;
    }

    /**
     * Retrieve the images Lazy get of the debugging images
     */
    private synchronized DebuggingIcons getImages() {
        // The method is synchronized, so concurrent first callers still create only one
        // DebuggingIcons.
        if (images == null) {
            images = new DebuggingIcons(this.getImageRegistry());
        }
        return images;
    }

    /**
     * Returns the image descriptor for the given key.
     * 
     * @param iconKey
     *            key describing the requested image descriptor.
     */
    @SuppressWarnings("null")
    public static ImageDescriptor getImageDescriptor(String iconKey) {
        // Like every static image helper here, this delegates through getDefault() and the lazily
        // created icon set.
        return getDefault().getImages().getImageDescriptor(iconKey);
    }

    /**
     * Returns the composed image descriptor for the given keys.
     * 
     * @param keyBase
     *            the base image key (e.g., "archive")
     * @param keyOverlay
     *            the overlay image key (e.g., "overlay")
     */
    public static ImageDescriptor getComposedImageDescriptor(String keyBase, String keyOverlay) {
        // Unused overlay slots are passed as null to the four-key form.
        return getDefault().getImages().getComposedImageDescriptor(keyBase, keyOverlay, null, null);
    }

    /**
     * Returns the composed image descriptor for the given keys.
     * 
     * @param keyBase
     *            the base image key (e.g., "archive")
     * @param keyOverlay
     *            the overlay image key (e.g., "overlay")
     * @param keyOverlay2
     *            the overlay image key (e.g., "overlay")
     */
    public static ImageDescriptor getComposedImageDescriptor(String keyBase, String keyOverlay, String keyOverlay2) {
        return getDefault().getImages().getComposedImageDescriptor(keyBase, keyOverlay, keyOverlay2, null);
    }

    /**
     * Returns the composed image descriptor for the given keys.
     * 
     * @param keyBase
     *            the base image key (e.g., "archive")
     * @param keyOverlay
     *            the overlay image key (e.g., "overlay")
     * @param keyOverlay2
     *            the second overlay image key (e.g., "overlay")
     * @param keyOverlay3
     *            the third overlay image key (e.g., "overlay")
     */
    public static ImageDescriptor getComposedImageDescriptor(String keyBase, String keyOverlay, String keyOverlay2,
        String keyOverlay3) {
        return getDefault().getImages().getComposedImageDescriptor(keyBase, keyOverlay, keyOverlay2, keyOverlay3);
    }

    /**
     * Returns the composed image for the given keys.
     * 
     * @param keyBase
     *            the base image key (e.g., "archive")
     * @param keyOverlay
     *            the overlay image key (e.g., "overlay")
     */
    public static Image getComposedImage(String keyBase, String keyOverlay) {
        return getDefault().getImages().getComposedImage(keyBase, keyOverlay, null, null);
    }

    /**
     * Returns the composed image for the given keys.
     * 
     * @param keyBase
     *            the base image key (e.g., "archive")
     * @param keyOverlay
     *            the overlay image key (e.g., "overlay")
     * @param keyOverlay2
     *            the overlay image key (eg. 'overlay')
     */
    public static Image getComposedImage(String keyBase, String keyOverlay, String keyOverlay2) {
        return getDefault().getImages().getComposedImage(keyBase, keyOverlay, keyOverlay2, null);
    }

    /**
     * Returns the composed image for the given keys.
     * 
     * @param keyBase
     *            the base image key (e.g., "archive")
     * @param keyOverlay
     *            the overlay image key (e.g., "overlay")
     * @param keyOverlay2
     *            the overlay image key (eg. 'overlay')
     * @param keyOverlay3
     *            the overlay image key (eg. 'overlay')
     */
    public static Image getComposedImage(String keyBase, String keyOverlay, String keyOverlay2, String keyOverlay3) {
        return getDefault().getImages().getComposedImage(keyBase, keyOverlay, keyOverlay2, keyOverlay3);
    }

    public static Image getComposedImage(Image img, String keyOverlay) {
        // Uses an existing image as the base instead of a key; the unused overlay slots are null.
        return getDefault().getImages().getComposedImage(img, keyOverlay, null, null);
    }

    /**
     * Returns the image for the given key.
     * 
     * @param iconKey
     *            Image key describing the requested image.
     */
    @SuppressWarnings("null")
    public static Image getImage(String iconKey) {
        return getDefault().getImages().getImage(iconKey);
    }

    /**
     * @return Eclipse workspace directory of this plugin
     */
    public File getWorkspace() {
        // The folder "workspace" under the plugin state location; mkdir creates only this last
        // level when it is missing.
        File file = getStateLocation().addTrailingSeparator().append("workspace").toFile();
        if (!file.exists()) {
            file.mkdir();
        }
        return file;
    }

    /**
     *
     * @return Active workbench page
     */
    public static IWorkbenchPage getActivePage() {
        // Returns null when no active workbench window exists.
        IWorkbenchWindow w = getActiveWorkbenchWindow();
        if (w != null) {
            return w.getActivePage();
        }
        return null;
    }

    /**
     *
     * @return Active workbench window
     */
    public static IWorkbenchWindow getActiveWorkbenchWindow() {
        return getDefault().getWorkbench().getActiveWorkbenchWindow();
    }

    /**
     * @return Active workbench shell
     */
    public static Shell getActiveWorkbenchShell() {
        IWorkbenchWindow window = getActiveWorkbenchWindow();
        if (window != null) {
            return window.getShell();
        }
        return null;
    }

    /**
     * Creates an appropriate status dialog for the given status
     *
     * @param status
     *            status to open
     */
    public static void statusDialog(IStatus status) {
        // The shell may be null when no workbench window is active.
        Shell shell = Plugin.getActiveWorkbenchShell();
        // INFO, WARNING and ERROR all open ErrorDialog with different titles; OK, CANCEL and any
        // other severity show nothing.
        switch (status.getSeverity()) {
            case IStatus.INFO:
                ErrorDialog.openError(shell, I18n._s("Info"), null, status);
                break;
            case IStatus.WARNING:
                ErrorDialog.openError(shell, I18n._s("Warning"), null, status);
                break;
            case IStatus.ERROR:
                ErrorDialog.openError(shell, I18n._s("Error"), null, status);
                break;
            default:
                // ignore OK and cancel status
                break;
        }
    }

    /**
     * Creates and returns a new empty session workspace with a unique name. The returned folder is located in the workspace of this plugin.
     * @return New session workspace
     */
    public File createNextSessionWorkspace() {
        // getAndIncrement hands out the current value: with the counter at 8 the folder is
        // debugging-session-8 and the next call gets 9.
        long id = this.nextSessionId.getAndIncrement();
        File result = new File(getWorkspace(), SESSION_FOLDER_PREFIX + id);
        result.mkdir();
        return result;
    }

    /**
     * Initializes the session counter and removes the oldest debugging sessions.
     */
    private void cleanUp() {
        File workspace = getWorkspace();
        File[] sessions = workspace.listFiles();
        // An empty or unlistable workspace means there is no earlier session, so numbering starts
        // at 1.
        if ((sessions == null) || (sessions.length == 0)) {
            this.nextSessionId.set(1);
            return;
        }

        long maxId = 0;
        List<Long> oldSessions = new ArrayList<Long>();
        for (File dir : sessions) {
            // Files, foreign names and non-numeric suffixes such as "debugging-session-abc" are
            // skipped; they neither raise the id nor ever get deleted here.
            if (dir.isDirectory() && dir.getName().startsWith(SESSION_FOLDER_PREFIX)) {
                String stringId = dir.getName().substring(SESSION_FOLDER_PREFIX.length());
                try {
                    long id = Long.parseLong(stringId);
                    maxId = Math.max(maxId, id);
                    oldSessions.add(id);
                } catch (NumberFormatException e) {
                    continue;
                }
            }
        }
        // When folders exist but none parse, maxId stays 0 and numbering still starts at 1.
        this.nextSessionId.set(maxId + 1);

        // With exactly 25 sessions nothing would be deleted anyway, because the loop bound below
        // is 0.
        if (oldSessions.size() < MAX_OLD_SESSIONS) {
            return;
        }
        // Numeric sorting puts the oldest ids first, so 9 comes before 10, which a sort by name
        // would not give.
        Collections.sort(oldSessions);
        for (int i = 0; i < (oldSessions.size() - MAX_OLD_SESSIONS); ++i) {
            delete(new File(workspace, SESSION_FOLDER_PREFIX + oldSessions.get(i)));
        }
    }

    /**
     * Deletes depth first, children before their directory, because File.delete does not remove a
     * non-empty directory; failed deletions are ignored.
     */
    private void delete(File file) {
        if (!file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] childFiles = file.listFiles();
            if (childFiles != null) {
                for (File f : childFiles) {
                    delete(f);
                }
            }
        }
        file.delete();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void toTrace(final Tracer.TraceLevel level,
        final String component,
        final Object context,
        final String message) {
        // Events from other components, or whose context is not a File, are dropped here before
        // anything is queued.
        if (!checkComponentAndContext(component, context)) {
            return;
        }
        // The file work runs later as a queued runnable, so the thread that traced does no file
        // I/O here.
        QueueHelper.put(this.traceQueue, new Runnable() {
            @Override
            public void run() {
                print((File) context, level, component, message, null);
            }
        });
    }

    @Override
    public void toTrace(final Tracer.TraceLevel level,
        final String component,
        final Object context,
        final Throwable throwable,
        final String message) {
        if (!checkComponentAndContext(component, context)) {
            return;
        }
        QueueHelper.put(this.traceQueue, new Runnable() {
            @Override
            public void run() {
                print((File) context, level, component, message, throwable);
            }
        });
    }

    /**
     * The File check guards the (File) cast done in the queued runnables.
     */
    private boolean checkComponentAndContext(final String component, final Object context) {
        return (component.startsWith("com.sap.jvm.debugging.") && (context instanceof File));
    }

    private static void print(File file,
        Tracer.TraceLevel level,
        String component,
        String message,
        Throwable throwable) {
        // WARN and ERROR are also sent to Trace.get(component); DEBUG and other levels go only to
        // the file.
        if (level == Tracer.TraceLevel.WARN) {
            if (throwable == null) {
                Trace.get(component).warn(message);
            } else {
                Trace.get(component).warn(throwable, message);
            }
        } else if (level == Tracer.TraceLevel.ERROR) {
            if (throwable == null) {
                Trace.get(component).error(message);
            } else {
                Trace.get(component).error(throwable, message);
            }
        }

        // Rotation runs before the cache lookup: it closes and removes the cached stream, so the
        // lookup misses and a new empty file is opened under the same name.
        if (file.length() > MAX_LOG_FILE_SIZE) {
            rotateTraceFile(file);
        }
        PrintStream stream = traceStreamCache.get(file);
        if (stream == null) {
            try {
                // Append mode keeps whatever the file already holds when a stream is reopened
                // after an idle close or a restart.
                stream = new PrintStream(new FileOutputStream(file, true));
                traceStreamCache.put(file, stream);
                // The repeating task does not close the stream itself; it queues a runnable so the
                // close happens in the same place as writes. The cancel() inside resolves to the
                // enclosing TimerTask, since Runnable has no cancel, and stops the repetition once
                // the file is closed.
                traceCacheCleaner.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        BlockingQueue<Runnable> queue = plugin.traceQueue;
                        if (queue == null) {
                            return;
                        }
                        QueueHelper.put(queue, new Runnable() {
                            @Override
                            public void run() {
                                if (tryCloseTraceFile(file)) {
                                    cancel();
                                }
                            }
                        });
                    }
                }, TRACE_FILE_CLOSE_DELAY_MS, TRACE_FILE_CLOSE_DELAY_MS);
            } catch (IOException e) {
                Trace.error("Error while opening file: %s", e, file);
                return;
            }
        }
        // One timestamp serves both the idle tracking and the date printed in the record.
        long accessTime = System.currentTimeMillis();
        traceStreamCacheAccesses.put(file, accessTime);

        String levelString;
        // Levels other than DEBUG, WARN and ERROR are printed as "UNKNOWN".
        switch (level) {
            case DEBUG:
                levelString = "DEBUG";
                break;
            case WARN:
                levelString = "WARNING";
                break;
            case ERROR:
                levelString = "ERROR";
                break;
            default:
                levelString = "UNKNOWN";
                break;
        }
        // Produces lines such as "<date> - WARNING - com.sap.jvm.debugging.x: message", followed
        // by the stack trace when one is given.
        stream.printf("%s - %s - %s: %s%n", new Date(accessTime), levelString, component, message);
        if (throwable != null) {
            throwable.printStackTrace(stream);
        }
        // Flushed after each record, so the content reaches the file even while the stream stays
        // cached.
        stream.flush();
    }

    /**
     * Returns false only when the last write is under 30 seconds old: last write at 100000 ms and
     * a check at 120000 gives 120000 < 130000, false, while at 131000 the stream is closed.
     * Without an access entry the close happens at once, and true is also returned when no stream
     * is open.
     */
    private static boolean tryCloseTraceFile(File file) {
        Long accessTimeLong = traceStreamCacheAccesses.get(file);
        if (accessTimeLong != null) {
            long access = accessTimeLong.longValue();
            long now = System.currentTimeMillis();
            if (now < (access + TRACE_FILE_CLOSE_DELAY_MS)) {
                return false;
            }
        }
        PrintStream stream = traceStreamCache.remove(file);
        if (stream != null) {
            stream.flush();
            stream.close();
        }
        return true;
    }

    private static void rotateTraceFile(File file) {
        // Dropping the access time makes the following tryCloseTraceFile close the stream however
        // recent the last write was.
        traceStreamCacheAccesses.remove(file);
        if (tryCloseTraceFile(file)) {
            final File dir = file.getParentFile();
            File[] siblings = dir.listFiles();
            if (siblings != null) {
                // The starting value of -1 gives index 0 for the first archive: trace.log becomes
                // trace.log.0.zip, and with trace.log.0.zip and trace.log.3.zip present the next
                // one is trace.log.4.zip.
                long highestIndex = -1;
                final String prefix = file.getName() + ".";
                final String suffix = ".zip";
                final int minLength = prefix.length() + suffix.length();
                for (File f : siblings) {
                    String name = f.getName();
                    // Requiring a length above minLength ensures a non-empty middle part; a
                    // non-numeric middle is skipped by the catch.
                    if (name.startsWith(prefix) && name.endsWith(suffix) && (name.length() > minLength)) {
                        String number = name.substring(prefix.length(), name.length() - ".zip".length());
                        try {
                            highestIndex = Math.max(highestIndex, Long.parseLong(number));
                        } catch (NumberFormatException e) {
                            continue;
                        }
                    }
                }
                final String zipName = prefix + (highestIndex + 1) + suffix;
                final String entryName = file.getName();

                // The rename to "<zipName>.in" frees the original name at once, so the next print
                // starts a new file while compression runs in the background.
                final File tmpFile = new File(dir, zipName + ".in");
                file.renameTo(tmpFile);

                // Compression runs on its own thread so the trace queue is not held up while a
                // large file is zipped.
                new Thread(new Runnable() {
                    @Override
                    @SuppressWarnings("resource")
                    public void run() {
                        OutputStream fos = null;
                        ZipOutputStream zos = null;
                        InputStream is = null;
                        try {
                            is = new FileInputStream(tmpFile);
                            is = new BufferedInputStream(is);
                            fos = new FileOutputStream(new File(dir, zipName));
                            zos = new ZipOutputStream(new BufferedOutputStream(fos));
                            // Copies in 4096-byte chunks into one zip entry named after the
                            // original trace file.
                            byte[] buffer = new byte[4096];
                            zos.putNextEntry(new ZipEntry(entryName));
                            int length;
                            while ((length = is.read(buffer)) >= 0) {
                                zos.write(buffer, 0, length);
                            }
                            zos.closeEntry();
                            // The input is closed and set to null before the temporary file is
                            // deleted, so finally does not close it twice; after an IOException
                            // the .in file stays on disk.
                            is.close();
                            is = null;
                            tmpFile.delete();
                        } catch (IOException ioe) {
                            // swallow
                        } finally {
                            try {
                                if (is != null) {
                                    is.close();
                                }
                                // Closing the zip stream also closes fos beneath it; fos is closed
                                // directly only when the zip stream was never created.
                                if (zos != null) {
                                    zos.flush();
                                    zos.close();
                                } else if (fos != null) {
                                    fos.close();
                                }
                            } catch (IOException ioe) {
                                // swallow
                            }
                        }
                    }
                }, "Debugging-Plugin-Log-Compressor").start();
            }
        }
    }

    @Override
    public void addLogs(LogCollector collector) throws IOException {
        // The folders are parsed the same way as in cleanUp, but nothing is deleted and no counter
        // is set.
        File workspace = getWorkspace();
        File[] sessions = workspace.listFiles();
        if ((sessions == null) || (sessions.length == 0)) {
            return;
        }
        List<Long> oldSessions = new ArrayList<Long>();
        for (File dir : sessions) {
            if (dir.isDirectory() && dir.getName().startsWith(SESSION_FOLDER_PREFIX)) {
                String stringId = dir.getName().substring(SESSION_FOLDER_PREFIX.length());
                try {
                    long id = Long.parseLong(stringId);
                    oldSessions.add(id);
                } catch (NumberFormatException e) {
                    continue;
                }
            }
        }

        Collections.sort(oldSessions);
        // Sessions are visited in ascending id order; each direct child of a session folder is
        // added under "<folder>/<name>", for example "debugging-session-3/trace.log".
        for (int i = 0; i < oldSessions.size(); ++i) {
            String folderName = SESSION_FOLDER_PREFIX + oldSessions.get(i);
            File sessionFolder = new File(workspace, folderName);
            File[] sessionFiles = sessionFolder.listFiles();
            if ((sessionFiles == null) || (sessionFiles.length == 0)) {
                continue;
            }
            for (int j = 0; j < sessionFiles.length; ++j) {
                collector.addFile(sessionFiles[j], folderName + "/" + sessionFiles[j].getName());
            }
        }
    }

    public static Map<String, String> getCloudLandscapes() {
        // Built only on the first call; later calls return the cached map even if extensions
        // change.
        if (cloudLandscapes == null) {
            Map<String, String> landscapes = new HashMap<String, String>();
            IConfigurationElement[] configs = Platform.getExtensionRegistry().getConfigurationElementsFor(
                "com.sap.jvm.debugging.ui.cloudlandscapes");
            for (IConfigurationElement element : configs) {
                try {
                    // Each contribution's "class" attribute is instantiated; objects that are not
                    // CloudLandscapeProvider are ignored, and putAll lets a later provider
                    // overwrite an equal key.
                    Object providerObj = element.createExecutableExtension("class"); //$NON-NLS-1$
                    if (providerObj instanceof CloudLandscapeProvider) {
                        CloudLandscapeProvider provider = (CloudLandscapeProvider) providerObj;
                        landscapes.putAll(provider.getLandscapes());
                    }
                } catch (CoreException e) {
                    // A provider that fails to load is logged and skipped; the others are still
                    // collected.
                    Trace.warn("Exception while creating cloud landscape providers", e);
                }
            }
            cloudLandscapes = Collections.unmodifiableMap(landscapes);
        }
        return cloudLandscapes;
    }



    /**
     *
     * Get a proxy object from a URL
     *
     * @param url
     *            the url to load
     * @return the proxy
     */
    public Proxy getProxy(final URL url) {
        // Both an unconvertible URL and a null result from getProxyData give Proxy.NO_PROXY;
        // otherwise an HTTP proxy is built from the data's host and port.
        IProxyData proxyData;
        try {
            proxyData = getProxyData(url.toURI());
        } catch (URISyntaxException e) {
            e.printStackTrace();
            return Proxy.NO_PROXY;
        }
        if (proxyData == null) {
            return Proxy.NO_PROXY;
        } else {
            return new Proxy(Proxy.Type.HTTP,
                new InetSocketAddress(proxyData.getHost(), proxyData.getPort()));
        }
    }

    /**
     * Retrieve Proxy Data for the given URI.
     *
     * @param uri
     *            the uri
     * @return proxy data for the given URI
     */
    public IProxyData getProxyData(final URI uri) {

		// With the "Native" provider the proxy service chooses by URI and the JDK proxy properties
		// are updated; any other provider is matched by host and scheme without touching system
		// properties.
		String defaultProxyProvider = ProxySelector.getDefaultProvider();
		if (NATIVE_PROVIDER.equals(defaultProxyProvider)) {
			String existing_prop_http_proxyHost = System.getProperty(PROP_HTTP_PROXY_HOST);
			String existing_prop_http_proxyPort = System.getProperty(PROP_HTTP_PROXY_PORT);
			String existing_prop_https_proxyHost = System.getProperty(PROP_HTTPS_PROXY_HOST);
			String existing_prop_https_proxyPort = System.getProperty(PROP_HTTPS_PROXY_PORT);

			IProxyService proxyService = getProxyService();
			// A missing service or disabled proxies skip to the final return of null.
			if (proxyService != null && proxyService.isProxiesEnabled()) {
				IProxyData[] proxies = proxyService.select(uri);
				IProxyData selectedProxy = selectProxyFromProxies(uri.getScheme(),
						proxies);
	            if (selectedProxy != null) {
	                // The selected host and port are written to both the http and https
	                // properties, whatever the scheme, and only when they differ: host "p" and
	                // port 8080 with nothing set yields http.proxyHost=p, https.proxyHost=p and
	                // both ports "8080".
	                if (IProxyData.HTTP_PROXY_TYPE.equals(selectedProxy.getType())
	                		|| IProxyData.HTTPS_PROXY_TYPE.equals(selectedProxy.getType())) {
	                    if (selectedProxy.getHost() != null) {
	                    	if (!selectedProxy.getHost().equals(existing_prop_http_proxyHost)) {
	                    		System.setProperty(PROP_HTTP_PROXY_HOST, selectedProxy.getHost());
	                    	}
	                    	if (!selectedProxy.getHost().equals(existing_prop_https_proxyHost)) {
	                    		System.setProperty(PROP_HTTPS_PROXY_HOST, selectedProxy.getHost());
	                    	}
	                    }
	                    // A port of 0 or less leaves the port properties as they are.
	                    if (selectedProxy.getPort() > 0) {
	                    	if (!((selectedProxy.getPort() + "").equals(existing_prop_http_proxyPort))) {
	                    		System.setProperty(PROP_HTTP_PROXY_PORT, selectedProxy.getPort() + ""); //$NON-NLS-1$
	                    	}
	                    	if (!((selectedProxy.getPort() + "").equals(existing_prop_https_proxyPort))) {
	                    		System.setProperty(PROP_HTTPS_PROXY_PORT, selectedProxy.getPort() + ""); //$NON-NLS-1$
	                    	}

	                    }
	                }
	                // Returned even when its type is neither HTTP nor HTTPS; only the property
	                // updates are skipped then.
	                return selectedProxy;
	            }
	        }
		} else {
			IProxyService proxyService = getProxyService();
	        // Looks up proxies by host only and then matches the type strings "HTTPS" or "HTTP"
	        // exactly against the scheme, as openURLConnection does.
	        IProxyData[] proxyDataForHost = proxyService.getProxyDataForHost(uri.getHost());
	        String urlSpec = uri.getScheme().trim().toLowerCase();
	        if (urlSpec.startsWith(HTTP_SCHEME)) {
	            boolean https = urlSpec.startsWith(HTTPS_SCHEME);
	            for (IProxyData data : proxyDataForHost) {
	                if (data.getType().equals("HTTPS") && https) {
	                    return data;
	                } else if (data.getType().equals("HTTP") && !https) {
	                    return data;
	                }
	            }
	        }
		}

        // No matching proxy, or a native branch with no selection, ends here.
        return null;
    }

    /**
     * A single entry is returned without checking its type; with several, the first entry whose
     * type matches the scheme wins, otherwise the first entry: scheme "https" with [HTTP, HTTPS]
     * gives the second.
     */
    private IProxyData selectProxyFromProxies(String protocol,
    		IProxyData[] proxies) {
        if ((proxies == null) || (proxies.length == 0)) {
            return null;
        }
        if (proxies.length == 1) {
            return proxies[0];
        }

		// Compared exactly, ignoring case, unlike the startsWith checks elsewhere, so a scheme
		// such as "ftp" falls through to the first entry.
		if (protocol.equalsIgnoreCase(HTTP_SCHEME)) {
			for (IProxyData proxy : proxies) {
				if (proxy.getType().equals(IProxyData.HTTP_PROXY_TYPE)) {
					return proxy;
				}
			}
		} else if (protocol.equalsIgnoreCase(HTTPS_SCHEME)) {
			for (IProxyData proxy : proxies) {
				if (proxy.getType().equals(IProxyData.HTTPS_PROXY_TYPE)) {
					return proxy;
				}
			}
        }

        return proxies[0];
    }

    /**
     * Retrieve SWT Display
     *
     * @return swt display
     */
    public static Display getStandardDisplay() {
        // Display.getCurrent() is non-null only on a thread that owns a display, so other threads
        // get the default display.
        Display display = Display.getCurrent();
        if (display == null) {
            display = Display.getDefault();
        }
        return display;
    }

}
