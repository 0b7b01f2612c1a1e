/*
 * Starts a Swing debugger frontend. It builds a window with a thread tree, tabs for variables,
 * breakpoints and expressions, and a source view. It then connects the window to a debugging
 * backend, either over a socket or, with the single argument -cloud, through an HTTP polling
 * channel to a cloud service. Both paths end in a FrontendController built over the chosen
 * streams; it is handed to all five UI managers, queued with an optional debuggee connect packet,
 * the initial breakpoints and a start packet, and only then started. The backend major and minor
 * version are held in two static fields, which the socket handshake or the cloud connect response
 * fills before the controller is created.
 */
package com.sap.jvm.debugging.ui.swing;

import com.sap.jvm.debugging.cloudhelper.ExecuteHttpCall;
import com.sap.jvm.debugging.cloudhelper.Result;
import com.sap.jvm.debugging.controller.io.CloudDebuggingPoller;
import com.sap.jvm.debugging.controller.packets.ConnectPacketImpl;
import com.sap.jvm.debugging.controller.packets.DebuggingPacket;
import com.sap.jvm.debugging.controller.packets.ShutdownPacketImpl;
import com.sap.jvm.debugging.controller.packets.StartDebuggingPacketImpl;
import com.sap.jvm.debugging.controller.packets.breakpoints.BreakpointListPacketImpl;
import com.sap.jvm.debugging.controller.packets.breakpoints.BreakpointParser;
import com.sap.jvm.debugging.presentation.BreakpointSpecification;
import com.sap.jvm.debugging.presentation.BreakpointType;
import com.sap.jvm.debugging.ui.swing.icons.ImageRepository;
import com.sap.jvm.tracing.Trace;
import com.sap.jvm.util.concurrent.QueueHelper;
import com.sap.jvm.util.http.HttpUrlConnectionProvider;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.UIManager.LookAndFeelInfo;
import javax.swing.WindowConstants;

/**
 * Main frame of the debugger.
 */
public final class Main {

    /** Handshake bytes. */
    private static final String SAPJVM_BACKEND = "SAPJVM-Backend";

    /** Trace flag. */
    private static final boolean TRACE = Boolean.getBoolean("com.sap.jvm.debugging.controller.version.trace");

    /** The first port of the local backend port trial range. */
    private static final int BACKEND_PORT = Integer.getInteger("com.sap.jvm.debugging.controller.backend.port", 2345);

    /** The local backend port range. */
    private static final int BACKEND_RANGE = Integer.getInteger("com.sap.jvm.debugging.controller.backend.range", 10);

    /** Frontend major version. */
    private static final int MY_MAJOR_VERSION = 0;

    /** Frontend minor version. */
    private static final int MY_MINOR_VERSION = 1;

    /** Backend major version. */
    private static int majorVersion = -1;

    /** Backend minor version. */
    private static int minorVersion = -1;

    /**
     * Main method.
     * 
     * @param args
     *            the command line arguments
     */
    public static void main(String[] args) throws IOException {

        // Try to use the Nimbus look and feel
        try {
            // Picks the installed look and feel named Nimbus when one is listed; any exception
            // while setting it falls to the catch below and keeps the default look and feel.
            LookAndFeelInfo[] installedLookAndFeels = UIManager.getInstalledLookAndFeels();
            for (LookAndFeelInfo info : installedLookAndFeels) {
                if ("Nimbus".equals(info.getName())) {
                    UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (Exception e) {
            // Use default look&feel
        }

        JFrame frame = new JFrame("SAP JVM Swing Debugger");

        // Set when the list-based icon setter cannot be looked up or invoked, so that the
        // single-image fallback below runs instead.
        boolean fail = false;
        try { // Use reflection to circumvent compatibility issues in older versions
            // A NoSuchMethodException here only switches to the fallback. The list offers four
            // icon sizes so the window system can choose the one that fits each place the icon is
            // shown.
            Method method = frame.getClass().getMethod("setIconImages", List.class);
            List<Image> list = new ArrayList<Image>();
            list.add(ImageRepository.getImage("resources/debugger.gif", "Debugger small").getImage());
            list.add(ImageRepository.getImage("resources/debugger-32.png", "Debugger 32").getImage());
            list.add(ImageRepository.getImage("resources/debugger-48.png", "Debugger 48").getImage());
            list.add(ImageRepository.getImage("resources/debugger.png", "Debugger big").getImage());
            method.invoke(frame, list);
        } catch (SecurityException e) {
            fail = true;
        } catch (NoSuchMethodException e) {
            fail = true;
        } catch (IllegalArgumentException e) {
            fail = true;
        } catch (IllegalAccessException e) {
            fail = true;
        } catch (InvocationTargetException e) {
            fail = true;
        }
        if (fail) { // Use instance method as fallback
            frame.setIconImage(ImageRepository.getImage("resources/debugger.gif", "Debugger small").getImage());
        }
        // Closing the window exits the JVM, but JFrame notifies its window listeners first, so the
        // closing listeners added in connect still run before the exit.
        frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);

        // Setup window components
        ThreadManager threadManager = new ThreadManager();
        JComponent threads = threadManager.getTree();
        threads.setPreferredSize(new Dimension(500, 300));

        final JTabbedPane localsAndBreakpoints = new JTabbedPane();

        LocalsManager localsManager = new LocalsManager();
        JComponent locals = localsManager.getList();
        locals.setPreferredSize(new Dimension(500, 300));
        addTab(localsAndBreakpoints, "Variables", ImageRepository.getImage("resources/variables.gif", "Variables"),
                locals);

        // A single breakpoint manager instance is shared by the thread, locals, expression and
        // source code managers, so all of them work with the same object.
        final BreakpointManager breakpointManager = new BreakpointManager();
        threadManager.setBreakpointManager(breakpointManager);
        localsManager.setBreakpointManager(breakpointManager);
        final JComponent breakpoints = breakpointManager.getList();
        breakpoints.setPreferredSize(new Dimension(500, 300));
        addTab(localsAndBreakpoints, "Breakpoints",
                ImageRepository.getImage("resources/breakpoints.gif", "Breakpoints"), breakpoints);

        ExpressionManager expressionManager = new ExpressionManager();
        expressionManager.setBreakpointManager(breakpointManager);
        JComponent expressions = expressionManager.getList();
        expressions.setPreferredSize(new Dimension(500, 300));
        addTab(localsAndBreakpoints, "Expressions", ImageRepository.getImage("resources/expressions.gif", "Expressions"),
                expressions);

        // Top row: the thread tree on the left and the tabbed pane on the right. The true argument
        // turns on continuous layout, so both sides redraw while the divider is dragged.
        JSplitPane topSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, threads, localsAndBreakpoints);
        topSplit.setOneTouchExpandable(true);

        // These runnables let the source code manager switch the tabbed pane to the expressions or
        // breakpoints tab without holding a reference to the pane itself.
        final Runnable expressionTabSelector = new Runnable() {
            public void run() {
                localsAndBreakpoints.setSelectedComponent(expressions);
            }
        };
        final Runnable breakpointTabSelector = new Runnable() {
            public void run() {
                localsAndBreakpoints.setSelectedComponent(breakpoints);
            }
        };

        SourceCodeManager sourceCodeManager =
                new SourceCodeManager(expressionTabSelector, breakpointTabSelector, breakpointManager);
        threadManager.setSourceCodeManager(sourceCodeManager);
        JComponent sourceCode = sourceCodeManager.getSource();
        sourceCode.setPreferredSize(new Dimension(800, 450));
        // Splits the window vertically, with the thread and tab row on top and the larger source
        // view below.
        JSplitPane mainSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true, topSplit, sourceCode);
        mainSplit.setOneTouchExpandable(true);

        frame.getContentPane().add(mainSplit);
        // The frame is packed, centred and shown before connect runs, so the connection dialogs
        // and input prompts opened there have a visible frame as their parent.
        frame.pack();
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);

        try {
            // Any exception while connecting is caught here, including I/O and URI errors and
            // runtime ones such as a port number that does not parse. It is shown as class name
            // plus message in an error dialog, and the program then exits with status 1.
            connect(args, frame, threadManager, localsManager, breakpointManager, expressionManager, sourceCodeManager);
        } catch (Exception e) {
            JOptionPane.showMessageDialog(frame, e.getClass().getName() +
                    (e.getMessage() == null ? "" : ": " + e.getMessage()), "Exception occurred while setting up connection",
                    JOptionPane.ERROR_MESSAGE);
            System.exit(1);
        }
    }

    /**
     * Adds an tab.
     * 
     * @param pane
     *            the tabbed pane
     * @param title
     *            the title
     * @param icon
     *            the image
     * @param component
     *            the component
     */
    private static void addTab(JTabbedPane pane, String title, Icon icon, JComponent component) {
        // Adds the tab, then tries to replace its header with a label that shows the icon left of
        // the title, with a 5 pixel gap. The new tab's index is getTabCount() - 1, e.g. 2 right
        // after the third tab is added. Reflection is used because setTabComponentAt may not
        // exist; on any reflective failure the plain header from addTab stays.
        pane.addTab(title, icon, component);
        // Try to use setTabComponentAt method via reflection
        try {
            Method method =
                    pane.getClass().getMethod("setTabComponentAt", new Class<?>[] { int.class, Component.class });
            JLabel component2 = new JLabel(title);
            component2.setIcon(icon);
            component2.setIconTextGap(5);
            component2.setHorizontalTextPosition(SwingConstants.RIGHT);
            method.invoke(pane, new Object[] { Integer.valueOf(pane.getTabCount() - 1), component2 });
        } catch (SecurityException e) {
            // Do nothing (= no images at tab headers)
        } catch (NoSuchMethodException e) {
            // Do nothing (= no images at tab headers)
        } catch (IllegalArgumentException e) {
            // Do nothing (= no images at tab headers)
        } catch (IllegalAccessException e) {
            // Do nothing (= no images at tab headers)
        } catch (InvocationTargetException e) {
            // Do nothing (= no images at tab headers)
        }
    }

    /**
     * Sets up the connection to the controller and the debug target.
     * 
     * @param args
     *            the command line arguments
     * @param frame
     *            the main frame
     * @param threadManager
     *            the thread manager
     * @param localsManager
     *            the locals manager
     * @param breakpointManager
     *            the breakpoint manager
     * @param expressionManager
     *            the expression manager
     * @param sourceCodeManager
     *            the source code manager
     * @throws IOException
     *             if an I/O error occurs
     * @throws URISyntaxException
     *             if a URI syntax exception occurs
     */
    private static void connect(String[] args, final JFrame frame, ThreadManager threadManager,
            LocalsManager localsManager, BreakpointManager breakpointManager, ExpressionManager expressionManager,
            SourceCodeManager sourceCodeManager) throws IOException, URISyntaxException {

        // True when no connect packet is to be sent to a debuggee. It is always set in cloud mode,
        // and in socket mode when the debuggee address is "-" or "-:-".
        boolean noDebuggeeConnect = false;
        String debugAddress = null;
        int debugPort = -1;
        // A single packet handler serves whichever connection is chosen below, and it forwards
        // incoming packets to the same five managers that the window shows.
        final PacketHandlerImpl packetHandler =
                new PacketHandlerImpl(threadManager, localsManager, breakpointManager, expressionManager,
                        sourceCodeManager);

        FrontendController con;
        // Cloud mode needs exactly one argument equal to -cloud. Any other argument list,
        // including an empty one, goes to the socket branch.
        if (args.length == 1 && "-cloud".equals(args[0])) {
            // Check Java version (6+ required)
            String jversion = System.getProperty("java.version");
            // Drops a leading "1." so that old-style and new-style version strings both start with
            // the major number, then counts its leading digits.
            String major = jversion.startsWith("1.") ? jversion.substring(2) : jversion;
            int end = 0;
            while (end < major.length() && Character.isDigit(major.charAt(end))) {
                end++;
            }
            // A version string without a leading digit after that step cannot be compared, so the
            // program exits with status 0 before any parsing.
            if (end == 0) {
                System.err.println("Unknown Java version format: " + jversion);
                System.exit(0);
            }
            try {
                // Compares the leading digits of the major version, e.g. "1.6.0_45" gives "6"
                // and "11.0.2" or "9" give "11" or "9".
                int version = Integer.parseInt(major.substring(0, end));
                if (version < 6) {
                    System.err.println("Cloud debugging is only possible with Java 6 and above.");
                    System.exit(0);
                }
            } catch (NumberFormatException e) {
                System.err.println("Unknown Java version format: " + jversion);
                System.exit(0);
            }

            // Cloud with polling
            CloudConnectionDialog dialog = new CloudConnectionDialog(frame);
            // Cancelling the cloud dialog ends the program with status 0.
            boolean connect = dialog.show();
            if (!connect) {
                System.err.println("Debugging cloud connection dialog aborted.");
                System.exit(0);
                return;
            }
            final String serviceUrl = dialog.getLandscapeUrl();
            final String serviceArgs =
                    "account=" + dialog.getAccountName() + "&app=" + dialog.getApplicationName() + "&component=" +
                            dialog.getComponentName();
            final String userName = dialog.getUserName();
            final String password = dialog.getPassword();
            final Proxy proxy = dialog.getProxy();
            String method = "start";
            // The start call is made first. Its Result is then replaced by the Result of the
            // connect call, which carries the version headers and the reply with the server
            // version.
            Result result = callServiceUrl(serviceUrl + "/" + method + "?" + serviceArgs, userName, password, null, proxy);
            // Set HTTP headers for explicit version exchange handshake ...
            Map<String, String> headers = new HashMap<String, String>();
            // The connect request carries the frontend version 0.1 as two headers, and its Result
            // supplies the server major and minor version that are stored in the static fields.
            headers.put("Debugging-Frontend-Major-Version", Integer.toString(MY_MAJOR_VERSION));
            headers.put("Debugging-Frontend-Minor-Version", Integer.toString(MY_MINOR_VERSION));
            // ... and retrieve the version of the debugger on the landscape
            result = callServiceUrl(serviceUrl + "/connect?" + serviceArgs, userName, password, headers, proxy);
            majorVersion = result.getMajorServerVersion();
            minorVersion = result.getMinorServerVersion();

            // The poller gets the refresh endpoint, the query, the credentials and a connection
            // provider. Its input and output streams feed the controller just as a socket's
            // streams do in the other branch, and the provider opens each URL through the proxy
            // chosen in the dialog.
            CloudDebuggingPoller poller =
                    new CloudDebuggingPoller(serviceUrl + "/refresh", serviceArgs, userName, password,
                            new HttpUrlConnectionProvider() {
                                public URLConnection openUrlConnection(URL url) throws URISyntaxException,
                                        MalformedURLException, IOException {
                                    return url.openConnection(proxy);
                                }
                            }, null);
            con =
                    new FrontendController(poller.getInputStream(), poller.getOutputStream(), packetHandler, majorVersion,
                            minorVersion, false);
            // No connect packet is queued for a debuggee in cloud mode.
            noDebuggeeConnect = true;

            // On window close the service is called with disconnect and then stop, in that order.
            // Errors are only printed to stderr, so the window still closes.
            frame.addWindowListener(new WindowAdapter() {

                @Override
                public void windowClosing(WindowEvent e) {
                    try {
                        callServiceUrl(serviceUrl + "/disconnect?" + serviceArgs, userName, password, null, proxy);
                        callServiceUrl(serviceUrl + "/stop?" + serviceArgs, userName, password, null, proxy);
                    } catch (IOException exc) {
                        System.err.println("Error while stopping debugging session: " + exc.getMessage());
                    } catch (URISyntaxException exc) {
                        System.err.println("Error while stopping debugging session: URISyntaxException " +
                                exc.getMessage());
                    }
                }
            });

            // Keep debugger alive after request
            System.setProperty("com.sap.jvm.debugging.ui.backend.keepalive", "true");

        } else {

            String debugAddressBackup = null;
            String backendAddress = null;
            boolean spawnBackend = false;

            // With no arguments, a dialog supplies the debuggee address, the backend address and
            // whether to spawn a local backend. The assert requires that exactly one of spawning
            // and a backend address is chosen.
            if (args.length == 0) {
                // Get debugging target connection data now
                ConnectionDialog dialog = new ConnectionDialog(frame);
                boolean connect = dialog.show();
                if (!connect) {
                    System.err.println("Debugging connection dialog aborted.");
                    System.exit(0);
                    return;
                }
                debugAddressBackup = dialog.getDebuggeeAddress();
                backendAddress = dialog.getBackendAddress();
                spawnBackend = dialog.spawnBackend();
                assert (spawnBackend && backendAddress == null) || (!spawnBackend && backendAddress != null);
            } else {
                // Command line arguments
                debugAddressBackup =
                        args.length > 0 ? args[0] : JOptionPane.showInputDialog(frame,
                                "Debugging target address and port", "Remote Host", JOptionPane.QUESTION_MESSAGE);
                if (debugAddressBackup == null) {
                    System.err.println("Debugging address selection aborted.");
                    System.exit(0);
                    return;
                }
                backendAddress =
                        args.length > 1 ? args[1] : JOptionPane.showInputDialog(frame,
                                "Debugging backend address and port", "Backend Host", JOptionPane.QUESTION_MESSAGE);
                if (backendAddress == null) {
                    System.err.println("Backend address selection aborted.");
                    System.exit(0);
                    return;
                }
                // A third argument equal to "spawn" requests a local backend; otherwise
                // spawnBackend keeps its initial false.
                spawnBackend = args.length > 2 ? "spawn".equals(args[2]) : spawnBackend;
            }

            // The address format is host:port, e.g. "localhost:8000" gives host "localhost" and
            // port 8000. "-" or "-:-" means run without a debuggee. Any other form that lacks
            // exactly one colon or has a blank part exits with status 0.
            String[] split = debugAddressBackup.split(":");
            if (debugAddressBackup.equals("-") || debugAddressBackup.equals("-:-")) {
                noDebuggeeConnect = true;
            } else if (split.length != 2 || split[0].trim().length() == 0 || split[1].trim().length() == 0) {
                System.err.println("Illegal debugging address: " + debugAddressBackup);
                System.exit(0);
            }
            debugAddress = noDebuggeeConnect ? null : split[0].trim();
            // Without a debuggee the host stays null and the port stays -1; the assert before the
            // connect packet depends on this pairing.
            debugPort = noDebuggeeConnect ? -1 : Integer.parseInt(split[1]);

            if (spawnBackend) {
                // Do local backend launch
                ServerSocket serverSocket = null;
                int fixPort = -1;
                // Tries ports from BACKEND_PORT up to BACKEND_PORT + BACKEND_RANGE - 1, by default
                // 2345 through 2354. fixPort holds the last port tried, which is the bound port
                // when the loop breaks.
                for (int i = 0; i < BACKEND_RANGE; i++) {
                    fixPort = BACKEND_PORT + i;
                    try {
                        serverSocket = com.sap.jvm.debugging.controller.Main.createSocket(fixPort);
                        break;
                    } catch (IOException exc) {
                        // Port in use, try the next one in the range
                    }
                }
                // When every port fails, or BACKEND_RANGE is zero or less so the loop never runs,
                // the program exits with status 0.
                if (serverSocket == null) {
                    System.err.println("Unable to launch debugging backend locally in port range [" + BACKEND_PORT + ".." +
                            (BACKEND_PORT + BACKEND_RANGE) + "].");
                    System.exit(0);
                }
                final ServerSocket s = serverSocket;
                // The backend runs inside this JVM. The bound server socket is passed to the
                // controller's establishConnection on a separate thread, and an I/O error there
                // ends the program.
                Thread thread = new Thread(new Runnable() {
                    public void run() {
                        try {
                            com.sap.jvm.debugging.controller.Main.establishConnection(s, true);
                        } catch (IOException exc) {
                            Trace.error("Error while establishing local debugging connection", exc);
                            System.exit(0);
                        }
                    }
                }, "Debugging Backend Starter");
                // Daemon, so this thread does not keep the JVM alive after the UI exits.
                thread.setDaemon(true);
                thread.start();
                // The frontend then connects to that port like any remote backend, replacing any
                // backend address given earlier.
                backendAddress = "localhost:" + fixPort;
            }

            split = backendAddress.split(":");
            // The backend address follows the same host:port rule as the debuggee address, but it
            // has no "-" form.
            if (split.length != 2 || split[0].trim().length() == 0 || split[1].trim().length() == 0) {
                System.err.println("Illegal backend address: " + backendAddress);
                System.exit(0);
            }

            String address = split[0].trim();
            int port = Integer.parseInt(split[1]);
            // Opens the TCP connection and runs the handshake, which fills the backend version
            // fields before the controller is built with them.
            Socket socket = new Socket(address, port);
            performHandshake(socket);

            con =
                    new FrontendController(socket.getInputStream(), socket.getOutputStream(), packetHandler, majorVersion,
                            minorVersion, false);
        }
        if (TRACE) {
            Trace.debug("Connection established: frontend version=%d.%d, backend version=%d.%d", MY_MAJOR_VERSION,
                    MY_MINOR_VERSION, majorVersion, minorVersion);
        }

        // Set controller at dependent UI components
        threadManager.setController(con);
        localsManager.setController(con);
        breakpointManager.setController(con);
        expressionManager.setController(con);
        sourceCodeManager.setController(con);

        // Send connection request to debuggee VM
        if (!noDebuggeeConnect) {
            assert (debugAddress != null && debugPort > 0);
            DebuggingPacket connectPacket = new ConnectPacketImpl(debugAddress, debugPort);
            QueueHelper.put(con.getWriteQueue(), connectPacket);
        }

        handleInitialBreakpoints(con.getWriteQueue());

        con.start();

        final FrontendController controller = con;
        // Unless the keepalive property is set, as cloud mode does, closing the window queues a
        // shutdown packet. finishJournal is called in either case.
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                if (!Boolean.getBoolean("com.sap.jvm.debugging.ui.backend.keepalive")) {
                    QueueHelper.put(controller.getWriteQueue(), new ShutdownPacketImpl());
                }
                controller.finishJournal();
            }
        });
    }

    /**
     * Performs the handshake.
     * 
     * @param socket
     *            the socket
     * @throws IOException
     *             if an I/O error occurs
     */
    private static void performHandshake(Socket socket) throws IOException {
        // Sends the handshake text as one byte per char, then the frontend major and minor version
        // as two big-endian 4-byte ints, and flushes before waiting for the reply.
        DataOutputStream out = new DataOutputStream(socket.getOutputStream());
        out.write(getBytes(SAPJVM_BACKEND));
        out.writeInt(MY_MAJOR_VERSION);
        out.writeInt(MY_MINOR_VERSION);
        out.flush();
        // Reads exactly as many bytes as the handshake text has chars. It loops because a read may
        // return fewer bytes than asked for, and an end of stream before that is an error.
        byte[] buffer = new byte[SAPJVM_BACKEND.length()];
        for (int offset = 0, total = buffer.length; total > 0;) {
            int count = socket.getInputStream().read(buffer, offset, total);
            if (count < 0) {
                throw new IOException("Connection closed before end of handshake");
            }
            offset += count;
            total -= count;
        }
        // The backend must send back the same bytes; otherwise the connection fails with the
        // received bytes in the message.
        if (!Arrays.equals(buffer, getBytes(SAPJVM_BACKEND))) {
            throw new IOException("Received unexpected handshake: " + Arrays.toString(buffer));
        }
        // The echoed text is followed by the backend major and minor version as two 4-byte ints.
        // readInt throws EOFException if the stream ends first.
        DataInputStream in = new DataInputStream(socket.getInputStream());
        majorVersion = in.readInt();
        minorVersion = in.readInt();
    }

    /**
     * Returns the bytes.
     * 
     * @param string
     *            the string
     * @return the byte array
     */
    private static byte[] getBytes(String string) {
        // Keeps only the low 8 bits of each char, so the array length always equals the string
        // length, which the handshake reader relies on.
        byte[] result = new byte[string.length()];
        for (int i = 0; i < result.length; i++) {
            result[i] = (byte)string.charAt(i);
        }
        return result;
    }

    /**
     * Handles a assembled list of breakpoints and puts command into the write queue.
     * 
     * @param con
     *            the write queue of the controller
     */
    private static void handleInitialBreakpoints(BlockingQueue<DebuggingPacket> con) {
        // Reads nine system properties, one for each breakpoint type, and each holds a
        // semicolon-separated list. All parsed entries go into a single list packet, queued before
        // the start packet.
        List<BreakpointSpecification> bps = new ArrayList<BreakpointSpecification>();
        handleBreakpoints(bps, BreakpointType.EXCEPTION,
                System.getProperty("com.sap.jvm.debugging.ui.breakpoints.exceptions"));
        handleBreakpoints(bps, BreakpointType.METHOD_ENTRY,
                System.getProperty("com.sap.jvm.debugging.ui.breakpoints.methodentry"));
        handleBreakpoints(bps, BreakpointType.ABSOLUTE_METHOD_LINE,
                System.getProperty("com.sap.jvm.debugging.ui.breakpoints.absolutemethod"));
        handleBreakpoints(bps, BreakpointType.RELATIVE_METHOD_LINE,
                System.getProperty("com.sap.jvm.debugging.ui.breakpoints.relativemethod"));
        handleBreakpoints(bps, BreakpointType.WATCH_POINT,
                System.getProperty("com.sap.jvm.debugging.ui.breakpoints.watch"));
        handleBreakpoints(bps, BreakpointType.LINE, System.getProperty("com.sap.jvm.debugging.ui.breakpoints.line"));
        handleBreakpoints(bps, BreakpointType.METHOD_BYTE_CODE_INDEX,
                System.getProperty("com.sap.jvm.debugging.ui.breakpoints.bci"));
        handleBreakpoints(bps, BreakpointType.METHOD_EXIT,
                System.getProperty("com.sap.jvm.debugging.ui.breakpoints.methodexit"));
        handleBreakpoints(bps, BreakpointType.TYPE_LINE,
                System.getProperty("com.sap.jvm.debugging.ui.breakpoints.typeline"));

        if (bps.size() > 0) {
            QueueHelper.put(con, new BreakpointListPacketImpl(bps.toArray(new BreakpointSpecification[bps.size()])));
        }

        // The start packet is queued even when no breakpoint property is set.
        QueueHelper.put(con, new StartDebuggingPacketImpl());
    }

    /**
     * Handles a assembled list of breakpoint in serialized form.
     * 
     * @param bps
     *            the breakpoint list
     * @param type
     *            the type
     * @param bpStr
     *            the serialized breakpoints
     */
    private static void handleBreakpoints(List<BreakpointSpecification> bps, BreakpointType type, String bpStr) {
        // A missing property adds nothing. Each part split on ";" is parsed with the given type,
        // e.g. a value "a;b" adds two specifications, and the properties are read in the fixed
        // order of the calls above.
        if (bpStr != null) {
            String[] split = bpStr.split(";");
            for (String s : split) {
                bps.add(BreakpointParser.deserialize(type, s));
            }
        }
    }

    /**
     * Call the URL of a service and return a {@link Result} object.
     * 
     * @param url
     *            url of the service
     * @param userName
     *            user name
     * @param password
     *            password
     * @param headers
     *            map of HTTP headers to add to the request
     * @param proxy
     *            the proxy to open the connection through
     * @return the {@link Result} holds all fields of the result which can be accessed through its getters
     * @throws IOException
     *             if an I/O Exception occurs
     * @throws URISyntaxException
     *             if a URI syntax exception occurs
     */
    private static Result callServiceUrl(String url, String userName, String password, Map<String, String> headers,
            Proxy proxy) throws IOException, URISyntaxException {
        // Opens the URL through the given proxy and hands the connection, the URL text, the
        // credentials and the headers, which may be null, to the HTTP helper that returns the
        // Result.
        return ExecuteHttpCall.callServiceUrl(new URL(url).openConnection(proxy), url, userName, password, headers);
    }
}
