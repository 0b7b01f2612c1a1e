/*
 * Builds the debugger's Swing window and connects it to a debugging backend. start lays out the
 * thread, variable, breakpoint, expression and source views, wires each manager to the others and
 * to one SwingDebugger context, loads saved settings and, given command-line arguments, connects
 * at once. Each connect path (cloud, manual address, pid, or a VM picked in a browser dialog) that
 * succeeds ends in establishConnectionCommon, which hands one FrontendController to every manager,
 * queues the opening packets and starts it. The handshake or cloud connect fills the static
 * majorVersion and minorVersion fields, which must be set before each FrontendController is built.
 * Window-closing listeners save settings, stop logging and end sessions.
 */
package com.sap.jvm.debugging.ui.swing;

import com.sap.jvm.debugging.controller.DebuggingController;
import com.sap.jvm.debugging.controller.DebuggingControllerFactory;
import com.sap.jvm.debugging.controller.io.CloudDebuggingPoller;
import com.sap.jvm.debugging.controller.packets.ConnectPacketImpl;
import com.sap.jvm.debugging.controller.packets.ConnectToPidPacketImpl;
import com.sap.jvm.debugging.controller.packets.DebuggingPacket;
import com.sap.jvm.debugging.controller.packets.ShutdownPacketImpl;
import com.sap.jvm.debugging.controller.packets.StartDebuggingPacketImpl;
import com.sap.jvm.debugging.controller.packets.breakpoints.BreakpointListPacketImpl;
import com.sap.jvm.debugging.controller.packets.breakpoints.BreakpointParser;
import com.sap.jvm.debugging.presentation.BreakpointSpecification;
import com.sap.jvm.debugging.presentation.BreakpointType;
import com.sap.jvm.debugging.ui.swing.dialog.AboutDialog;
import com.sap.jvm.debugging.ui.swing.dialog.CloudConnectionDialog;
import com.sap.jvm.debugging.ui.swing.dialog.ConnectionDialog;
import com.sap.jvm.debugging.ui.swing.dialog.ReturnValueConfigurationDialog;
import com.sap.jvm.debugging.ui.swing.dialog.RunningJvmDialog;
import com.sap.jvm.debugging.ui.swing.icons.ImageRepository;
import com.sap.jvm.debugging.ui.swing.source.SourceCodeManager;
import com.sap.jvm.inspector.cluster.ProfilingCluster;
import com.sap.jvm.inspector.debugging.RemoteDebuggingBackendProvider;
import com.sap.jvm.monitor.remoteCluster.RemoteCluster;
import com.sap.jvm.monitor.remoteCluster.RemoteVm;
import com.sap.jvm.monitor.vm.DebugState;
import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.SuspendPolicy;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.tools.util.desktop.PlatformUtil;
import com.sap.jvm.tracing.Trace;
import com.sap.jvm.tracing.Tracer;
import com.sap.jvm.util.cloud.CloudService;
import com.sap.jvm.util.cloud.CloudServiceFactory;
import com.sap.jvm.util.concurrent.QueueHelper;
import com.sap.jvm.util.http.Result;
import com.sap.jvm.util.misc.PipedSocket;
import com.sap.jvm.util.misc.SocketAdapter;
import com.sap.jvm.util.misc.SocketAdapterFactory;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URISyntaxException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

/**
 * Static entry point and connection logic; the class holds no instance state, and the version
 * negotiated with the backend lives in shared static fields.
 */
public final class JvmDebugger {

	public static final String VERSION = "2.4.10";
	public static final String TITLE = "SAP JVM Debugger";
	/**
	 * Marker sent to the backend at the start of the handshake and expected back byte for byte
	 * before the version numbers are read.
	 */
	private static final String SAPJVM_BACKEND = "SAPJVM-Backend";

	/**
	 * Renders a throwable's full stack trace as text so checkedStart can show it in a dialog.
	 */
	private static String printStackTraceToString(Throwable t) {
		StringWriter sw = new StringWriter();
		t.printStackTrace(new PrintWriter(sw, true));
		return sw.getBuffer().toString();
	}

	/**
	 * Startup is handed to the Swing event thread because everything start does creates or touches
	 * components.
	 */
	public static void main(String[] args) throws IOException {
		SwingUtilities.invokeLater(() -> checkedStart(args));
	}

	/**
	 * Anything thrown out of start ends the process with status -1 after the trace is shown;
	 * failures of the command-line connection are caught inside start instead and exit with status
	 * 1.
	 */
	static void checkedStart(String[] args) {
		try {
			start(args);
		} catch (Throwable t) {
			JOptionPane.showMessageDialog(null, new JTextArea(printStackTraceToString(t)), "Error", JOptionPane.ERROR_MESSAGE);
			System.exit(-1);
		}
	}

	/**
	 * Managers are created, cross-wired and given the shared context before saved configuration is
	 * imported, so the propertiesChanged calls made by importProperties reach managers that
	 * already have their context.
	 */
	public static void start(String[] args) throws IOException {
		PlatformUtil.initializeApp("SAP JVM Debugger", //$NON-NLS-1$
				ImageRepository.getImage("resources/debugger.png", "Debugger big").getImage()); //$NON-NLS-1$ //$NON-NLS-2$

		// Nimbus is preferred; if it is not installed, or installing it throws, nimbusSet stays
		// false and the platform look and feel is tried next.
		boolean nimbusSet = false;
		try {
			for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
				if ("Nimbus".equals(info.getName())) { //$NON-NLS-1$
					UIManager.setLookAndFeel(info.getClassName());
					nimbusSet = true;
					break;
				}
			}
		} catch (ClassNotFoundException | InstantiationException | IllegalAccessException | UnsupportedLookAndFeelException e) {
			Trace.error(e, "Error installing nimbus look&feel"); //$NON-NLS-1$
		}

		if (!nimbusSet) {
			try {
				UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			} catch (ClassNotFoundException | InstantiationException | IllegalAccessException | UnsupportedLookAndFeelException e) {
				Trace.error(e, "Error installing platform look&feel"); //$NON-NLS-1$
			}
		}

		JFrame frame = new JFrame(TITLE);
		PlatformUtil.initializeFrame(frame, (parentFrame) -> AboutDialog.show(parentFrame));

		// Several icon sizes are supplied so the window system can choose the closest one for
		// title bar, task switcher and dock.
		List<Image> icons = new ArrayList<>();
		icons.add(ImageRepository.getImage("resources/debugger.gif", "Debugger small").getImage()); //$NON-NLS-1$ //$NON-NLS-2$
		icons.add(ImageRepository.getImage("resources/debugger-32.png", "Debugger 32").getImage()); //$NON-NLS-1$ //$NON-NLS-2$
		icons.add(ImageRepository.getImage("resources/debugger-48.png", "Debugger 48").getImage()); //$NON-NLS-1$ //$NON-NLS-2$
		icons.add(ImageRepository.getImage("resources/debugger.png", "Debugger big").getImage()); //$NON-NLS-1$ //$NON-NLS-2$
		frame.setIconImages(icons);

		// Window listeners receive WINDOW_CLOSING before the default close operation exits the
		// JVM, which is what lets the save, logout and shutdown listeners added below do their
		// work.
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		// Set up top split: threads and variables/breakpoints/expressions
		ThreadManager threadManager = new ThreadManager();
		JComponent threads = threadManager.getTree();
		threads.setPreferredSize(new Dimension(500, 300));

		final JTabbedPane localsAndBreakpoints = new JTabbedPane();
		LocalsManager localsManager = new LocalsManager();
		JComponent locals = localsManager.getList();
		locals.setPreferredSize(new Dimension(500, 300));
		addTab(localsAndBreakpoints, "Variables", ImageRepository.getImage("resources/variables.gif", "Variables"), locals); //$NON-NLS-1$ //$NON-NLS-2$

		BreakpointManager breakpointManager = new BreakpointManager();
		// One breakpoint manager is shared by the thread, variable and expression views so they
		// all see the same breakpoint set.
		threadManager.setBreakpointManager(breakpointManager);
		localsManager.setBreakpointManager(breakpointManager);

		JComponent breakpoints = breakpointManager.getList();
		breakpoints.setPreferredSize(new Dimension(500, 300));
		addTab(localsAndBreakpoints, "Breakpoints", ImageRepository.getImage("resources/breakpoints.gif", "Breakpoints"), breakpoints); //$NON-NLS-1$ //$NON-NLS-2$

		ExpressionManager expressionManager = new ExpressionManager();
		expressionManager.setBreakpointManager(breakpointManager);
		JComponent expressions = expressionManager.getList();
		expressions.setPreferredSize(new Dimension(500, 300));
		addTab(localsAndBreakpoints, "Expressions", ImageRepository.getImage("resources/expressions.gif", "Expressions"), expressions); //$NON-NLS-1$ //$NON-NLS-2$

		JSplitPane topSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, threads, localsAndBreakpoints);
		topSplit.setOneTouchExpandable(true);

		// Set up main split
		SourceCodeManager sources = new SourceCodeManager(new Runnable() {
			@Override
			public void run() {
				localsAndBreakpoints.setSelectedComponent(expressions);
			}
		}, new Runnable() {
			@Override
			public void run() {
				localsAndBreakpoints.setSelectedComponent(breakpoints);
			}
		}, breakpointManager);

		threadManager.setSourceCodeManager(sources);
		breakpointManager.setSourceCodeManager(sources);

		JComponent sourceCode = sources.getSource();
		sourceCode.setPreferredSize(new Dimension(800, 450));

		JSplitPane mainSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true, topSplit, sourceCode);
		mainSplit.setOneTouchExpandable(true);

		// The context wraps the same manager instances wired above; it must exist before
		// setContext is called on each manager, and the connect methods later reach every manager
		// through it.
		SwingDebugger debugger = new SwingDebugger(threadManager, localsManager, breakpointManager, expressionManager, sources);
		threadManager.setContext(debugger);
		breakpointManager.setContext(debugger);
		sources.setContext(debugger);
		localsManager.setContext(debugger);

		// Settings in the per-user file are merged in at startup; the window-closing listener
		// below writes them back to the same file.
		if (SwingDebugger.DEFAULT_PROPERTY_LOCATION.exists()) {
			debugger.importProperties(SwingDebugger.DEFAULT_PROPERTY_LOCATION);
		}

		frame.getContentPane().add(mainSplit);

		addMenuBar(frame, debugger);

		// pack runs before setLocationRelativeTo(null) so centering uses the frame's final size.
		frame.pack();
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);

		frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				debugger.exportProperties(SwingDebugger.DEFAULT_PROPERTY_LOCATION);
				debugger.disableLogging();
			}
		});

		// Any argument triggers an immediate connect; a failure shows the exception class and
		// message and exits with status 1.
		if (args.length > 0) {
			try {
				connect(args, frame, debugger);
			} catch (Exception e) {
				JOptionPane.showMessageDialog(frame, e.getClass().getName() + (e.getMessage() == null ? "" : ": " + e.getMessage()),
						"Exception occurred while setting up connection", JOptionPane.ERROR_MESSAGE);
				System.exit(1);
			}
		}
	}

	/**
	 * Builds the File menu: configuration import, export and clear, the logging toggle and, except
	 * on Mac OS X, About and Exit.
	 */
	private static void addMenuBar(final JFrame frame, final SwingDebugger debugger) {
		JMenuBar bar = new JMenuBar();

		JMenu menu = new JMenu("File"); //$NON-NLS-1$
		menu.setMnemonic(KeyEvent.VK_F);

		JMenuItem importConfig = new JMenuItem("Import Configuration...", ImageRepository.getImage("resources/import.gif", "Import")); //$NON-NLS-1$ //$NON-NLS-2$
		importConfig.setMnemonic(KeyEvent.VK_I);
		importConfig.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				JFileChooser chooser = new JFileChooser();
				chooser.setMultiSelectionEnabled(false);
				chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
				chooser.setDialogTitle("Import Debugger Configuration"); //$NON-NLS-1$
				int result = chooser.showOpenDialog(frame);
				// Only an existing file is imported; its keys are merged into the current
				// configuration rather than replacing it.
				if (result == JFileChooser.APPROVE_OPTION && chooser.getSelectedFile().exists()) {
					debugger.importProperties(chooser.getSelectedFile());
				}
			}
		});
		menu.add(importConfig);

		JMenuItem exportConfig = new JMenuItem("Export Configuration...", ImageRepository.getImage("resources/export.gif", "Export")); //$NON-NLS-1$ //$NON-NLS-2$
		exportConfig.setMnemonic(KeyEvent.VK_E);
		exportConfig.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Asks before overwriting: answering No returns without approving, so the chooser
				// stays open; any other answer, including closing the question, goes on to
				// approve.
				JFileChooser chooser = new JFileChooser() {
					private static final long serialVersionUID = 115390083946075681L;

					@Override
					public void approveSelection() {
						File file = getSelectedFile();
						if (file != null && file.exists()) {
							int result = JOptionPane.showConfirmDialog(this, "The selected file already exists. Do you want to overwrite it?",
									"Overwrite Existing File?", JOptionPane.YES_NO_OPTION);
							if (result == JOptionPane.NO_OPTION) {
								return;
							}
						}
						super.approveSelection();
					}
				};
				chooser.setMultiSelectionEnabled(false);
				chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
				chooser.setDialogTitle("Export Debugger Configuration"); //$NON-NLS-1$
				int result = chooser.showSaveDialog(frame);
				if (result == JFileChooser.APPROVE_OPTION) {
					debugger.exportProperties(chooser.getSelectedFile());
				}
			}
		});
		menu.add(exportConfig);

		JMenuItem removeConfig = new JMenuItem("Clear Configuration", ImageRepository.getImage("resources/remove_grey_all.gif", "Remove Configuration")); //$NON-NLS-1$ //$NON-NLS-2$
		removeConfig.setMnemonic(KeyEvent.VK_C);
		removeConfig.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				debugger.clearProperties();
			}
		});
		menu.add(removeConfig);

		menu.addSeparator();

		// Selecting the item asks for a log file and enables logging; clearing it disables
		// logging.
		final JCheckBoxMenuItem loggingConfig = new JCheckBoxMenuItem("Log Messages...", ImageRepository.getImage("resources/logging.gif", "Logging")); //$NON-NLS-1$ //$NON-NLS-2$
		loggingConfig.setMnemonic(KeyEvent.VK_L);
		loggingConfig.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (loggingConfig.isSelected()) {
					// The log path chosen last time, kept in the configuration, is preselected.
					String initialSelection = debugger.getProperties().getProperty(LOG_FILE_KEY);
					JFileChooser chooser = new JFileChooser() {
						private static final long serialVersionUID = 7026628735124406387L;

						@Override
						public void approveSelection() {
							File file = getSelectedFile();
							if (file != null && file.exists()) {
								int result = JOptionPane.showConfirmDialog(this, "The selected file already exists. Do you want to overwrite it?",
										"Overwrite Existing File?", JOptionPane.YES_NO_OPTION);
								if (result == JOptionPane.NO_OPTION) {
									return;
								}
							}
							super.approveSelection();
						}
					};
					if (initialSelection != null) {
						chooser.setSelectedFile(new File(initialSelection));
					}
					chooser.setMultiSelectionEnabled(false);
					chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
					chooser.setDialogTitle("Log File Configuration"); //$NON-NLS-1$
					int result = chooser.showSaveDialog(frame);
					if (result == JFileChooser.APPROVE_OPTION) {
						String fileName = chooser.getSelectedFile().toString();
						// Storing the path under LOG_FILE_KEY lets an exported configuration carry
						// the log location.
						debugger.getProperties().setProperty(LOG_FILE_KEY, fileName);
						debugger.enableLogging(fileName);
					}
				} else {
					debugger.disableLogging();
				}
			}
		});
		menu.add(loggingConfig);

		// On Mac OS X these items are left out; the About action there is the callback handed to
		// PlatformUtil.initializeFrame in start.
		if (!isMacOS) {
			menu.addSeparator();
			JMenuItem about = new JMenuItem("About"); //$NON-NLS-1$
			about.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					AboutDialog.show(frame);
				}
			});
			menu.add(about);

			JMenuItem exit = new JMenuItem("Exit"); //$NON-NLS-1$
			exit.setMnemonic(KeyEvent.VK_X);
			exit.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Sending WINDOW_CLOSING instead of exiting directly runs the same listeners
					// as the close button before EXIT_ON_CLOSE ends the process.
					frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
				}
			});
			menu.add(exit);
		}

		bar.add(menu);

		frame.setJMenuBar(bar);
	}

	/**
	 * Adds the tab, then tries to put a label with icon and text on the tab itself through
	 * setTabComponentAt looked up by reflection.
	 */
	private static void addTab(JTabbedPane pane, String title, Icon icon, JComponent component) {
		pane.addTab(title, icon, component);

		try {
			Method setTabAt = pane.getClass().getMethod("setTabComponentAt", int.class, Component.class); //$NON-NLS-1$

			JLabel label = new JLabel(title);
			label.setIcon(icon);
			label.setIconTextGap(5);
			label.setHorizontalTextPosition(SwingConstants.RIGHT);
			// getTabCount() - 1 is the index of the tab just added; if the method cannot be found
			// or called, the tab keeps the plain title and icon from addTab.
			setTabAt.invoke(pane, pane.getTabCount() - 1, label);
		} catch (SecurityException | NoSuchMethodException | IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
			// Not supported --> ignore (we simply do not have a label on top)
		}
	}

	/**
	 * Pipes are the default; setting the system property com.sap.jvm.debugging.controller.no.pipes
	 * to true makes a locally spawned backend listen on a TCP port instead.
	 */
	private static final boolean USE_PIPES_FOR_LOCAL_BACKEND = !Boolean.getBoolean("com.sap.jvm.debugging.controller.no.pipes");
	private static final String LOG_FILE_KEY = "log_file";
	private static final boolean isMacOS = System.getProperty("os.name").startsWith("Mac OS X");

	/**
	 * Only the single argument -cloud selects the cloud dialog; anything else, for example
	 * host:8000 localhost:2345, is parsed as a manual connection.
	 */
	private static void connect(String[] args, JFrame frame, SwingDebugger context) {
		if (args.length == 1 && "-cloud".equals(args[0])) {
			createCloudController(context, true);
		} else {
			createManualController(args, context, true);
		}
	}

	public static void createCloudController(SwingDebugger context) {
		createCloudController(context, false);
	}

	/**
	 * exitOnCancel is true for the command-line path, so cancelling the dialog ends the process
	 * with status 0; from the menu, cancelling just returns.
	 */
	private static void createCloudController(SwingDebugger context, boolean exitOnCancel) {
		JFrame frame = getFrame(context);
		CloudConnectionDialog dialog = new CloudConnectionDialog(frame, context);
		if (!dialog.show()) {
			if (exitOnCancel) {
				System.err.println("Debugging cloud connection dialog aborted.");
				System.exit(0);
			}
			return;
		}

		final String landscapeURL = dialog.getLandscapeUrl();
		final String accountName = dialog.getAccountName();
		final String applicationName = dialog.getApplicationName();
		final String componentName = dialog.getComponentName();
		context.setName(accountName + ":" + applicationName + ":" + componentName + " [" + landscapeURL + "]");

		final CloudService cloudService = CloudServiceFactory.createDebuggingService(landscapeURL, dialog.getUserName(), dialog.getPassword(), dialog.getProxy(),
				accountName, applicationName, componentName);

		try {
			cloudService.start();
			Map<String, String> headers = new HashMap<>();
			// The frontend advertises version 0.2, the same numbers the socket handshake writes.
			headers.put("Debugging-Frontend-Major-Version", Integer.toString(0));
			headers.put("Debugging-Frontend-Minor-Version", Integer.toString(2));

			Result connectResult = cloudService.connect(headers);
			// The server's version goes into the shared static fields before the
			// FrontendController below is built with them.
			majorVersion = connectResult.getMajorServerVersion();
			minorVersion = connectResult.getMinorServerVersion();
		} catch (IOException | URISyntaxException e) {
			disconnectCloud(cloudService);
			throw new RuntimeException(e);
		}

		// The poller exposes the cloud service as an input and output stream pair for the
		// controller.
		final CloudDebuggingPoller poller = new CloudDebuggingPoller(cloudService, null);
		final FrontendController controller = new FrontendController(poller.getInputStream(), poller.getOutputStream(), context.handler, majorVersion, minorVersion, false);
		frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				disconnectCloud(cloudService);
			}
		});

		// This process-wide property makes the close listener in establishConnectionCommon skip
		// the shutdown packet, and it stays set for any later connection.
		System.setProperty("com.sap.jvm.debugging.ui.backend.keepalive", "true");
		// The cloud path queues no connect packet of its own.
		establishConnectionCommon(controller, context, null);
	}

	public static void createManualController(SwingDebugger context) {
		createManualController(new String[0], context, false);
	}

	/**
	 * Accepted arguments: none (connection dialog), -p pid (attach to a local process), or
	 * debuggee address, optional backend address, optional third word spawn.
	 */
	private static void createManualController(String[] args, SwingDebugger context, boolean exitOnCancel) {
		JFrame frame = getFrame(context);
		DebuggingPacket initialPacket = null;
		String debugAddressTarget = null;
		Object backendAddressTarget = null;
		boolean spawnBackend = false;

		if (args.length == 0) {
			ConnectionDialog dialog = new ConnectionDialog(frame, context);
			if (!dialog.show()) {
				if (exitOnCancel) {
					System.err.println("Debugging connection dialog aborted.");
					System.exit(0);
				}
				return;
			}
			debugAddressTarget = dialog.getDebuggeeAddress();
			backendAddressTarget = dialog.getBackendAddress();
			spawnBackend = dialog.spawnBackend();
			// The dialog gives either a backend address or a request to spawn one, never both.
			assert ((spawnBackend && backendAddressTarget == null) || (!spawnBackend && backendAddressTarget != null));
		} else if (args[0].equals("-p") && args.length == 2) {
			initialPacket = new ConnectToPidPacketImpl(Integer.parseInt(args[1]));
			spawnBackend = true;
			context.setName("localhost (pid " + args[1] + ")");
		} else {
			// A missing backend address is asked for interactively; cancelling either prompt exits
			// with status 0.
			debugAddressTarget = args.length > 0 ? args[0] : JOptionPane.showInputDialog(frame, "Debugging target address and port", "Remote Host", JOptionPane.QUESTION_MESSAGE);
			if (debugAddressTarget == null) {
				System.err.println("Debugging address selection aborted.");
				System.exit(0);
				return;
			}
			backendAddressTarget = args.length > 1 ? args[1] : JOptionPane.showInputDialog(frame, "Debugging backend address and port", "Backend Host", JOptionPane.QUESTION_MESSAGE);
			if (backendAddressTarget == null) {
				System.err.println("Backend address selection aborted.");
				System.exit(0);
				return;
			}
			// A third argument other than spawn leaves spawnBackend false.
			spawnBackend = args.length > 2 ? "spawn".equals(args[2]) : spawnBackend;
		}

		// A debuggee address must have the form host:port, for example myhost:8000, which becomes
		// a connect packet and the name myhost:8000.
		if (debugAddressTarget != null) {
			boolean omitConnect = false;
			String[] strings = debugAddressTarget.split(":");
			// The address - or -:- means the backend is already attached, so no connect packet is
			// queued.
			if (debugAddressTarget.equals("-") || debugAddressTarget.equals("-:-")) {
				// omit connect packet from UI
				omitConnect = true;
			} else if (strings.length != 2 || strings[0].trim().length() == 0 || strings[1].trim().length() == 0) {
				System.err.println("Illegal debugging address: " + debugAddressTarget);
				System.exit(0);
			}
			if (!omitConnect) {
				String address = strings[0].trim();
				// A non-numeric port such as myhost:abc makes parseInt throw
				// NumberFormatException; on the command-line path start catches it and exits with
				// status 1.
				int port = Integer.parseInt(strings[1]);

				assert (address != null && port > 0);
				initialPacket = new ConnectPacketImpl(address, port);
				context.setName(address + ":" + port);
			}
		}

		// Spawning replaces whatever backend address was given with the local backend's pipe end
		// or localhost:port string.
		if (spawnBackend) {
			backendAddressTarget = spawnDebuggingBackendLocally();
		}

		// When no debuggee address named the connection, the backend address string is used, or a
		// placeholder for a pipe.
		if (context.getName().equals(SwingDebugger.NOT_CONNECTED)) {
			context.setName(backendAddressTarget instanceof String ? ((String) backendAddressTarget) : "<unknown connection endpoint>");
		}
		connectToDebuggingBackend(context, backendAddressTarget, initialPacket);
	}

	/**
	 * Accepts either a connected SocketAdapter, as returned for a piped local backend, or a
	 * host:port string; both run the handshake and then establishConnectionCommon.
	 */
	private static void connectToDebuggingBackend(SwingDebugger context, Object backendAddressTarget, DebuggingPacket initialPacket) {
		if (backendAddressTarget instanceof SocketAdapter) {
			SocketAdapter socket = (SocketAdapter) backendAddressTarget;
			try {
				// The handshake must come first: it sets majorVersion and minorVersion, which the
				// controller constructor reads.
				performHandshake(socket);
				FrontendController controller = new FrontendController(socket.getInputStream(), socket.getOutputStream(), context.handler, majorVersion, minorVersion, false);
				establishConnectionCommon(controller, context, initialPacket);
				return;
			} catch (IOException e) {
				// On an I/O failure the socket is closed, logging any error from closing, and the
				// original error is rethrown unchecked.
				try {
					socket.close();
				} catch (IOException e2) {
					Trace.error(e2, "Error while closing the connection");
				}
				throw new RuntimeException(e);
			}
		} else if (backendAddressTarget instanceof String) {
			// create socket
			String[] strings = ((String) backendAddressTarget).split(":");
			// Same host:port check as the debuggee address; a malformed backend address exits with
			// status 0.
			if (strings.length != 2 || strings[0].trim().length() == 0 || strings[1].trim().length() == 0) {
				System.err.println("Illegal backend address: " + backendAddressTarget);
				System.exit(0);
			}
			String backendAddress = strings[0].trim();
			int backendPort = Integer.parseInt(strings[1]);

			Socket socket = null;
			try {
				socket = new Socket(backendAddress, backendPort);
				performHandshake(SocketAdapterFactory.getForSocket(socket));
				FrontendController controller = new FrontendController(socket.getInputStream(), socket.getOutputStream(), context.handler, majorVersion, minorVersion, false);
				establishConnectionCommon(controller, context, initialPacket);
				return;
			} catch (IOException e) {
				if (socket != null) {
					try {
						socket.close();
					} catch (IOException e1) {
						Trace.error(e1, "Error while closing the connection");
					}
				}
				throw new RuntimeException(e);
			}
		} else {
			throw new IllegalArgumentException("Unknown debugging backend address type: " + backendAddressTarget.getClass());
		}
	}

	private static final boolean TRACE = Boolean.getBoolean("com.sap.jvm.debugging.controller.version.trace");
	private static final int BACKEND_PORT = Integer.getInteger("com.sap.jvm.debugging.controller.backend.port", 2345);
	private static final int BACKEND_RANGE = Integer.getInteger("com.sap.jvm.debugging.controller.backend.range", 10);

	/**
	 * Starts a debugging backend inside this process on a daemon thread and returns the endpoint
	 * the frontend should use.
	 */
	private static Object spawnDebuggingBackendLocally() {
		if (USE_PIPES_FOR_LOCAL_BACKEND) {
			try {
				// The backend runs on the left end of the in-memory socket pair; the right end is
				// returned for the frontend.
				final PipedSocket ps = new PipedSocket();
				Thread backendThread = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							DebuggingController controller = DebuggingControllerFactory.establishConnection(ps.leftSide(), true);
							controller.shutdownOnError(true);
						} catch (IOException e) {
							Trace.error(e, "Error while establishing local debugging connection");
						}
					}
				}, "Debugging Backend Starter");
				// Daemon threads do not keep the JVM alive after the window closes.
				backendThread.setDaemon(true);
				backendThread.start();
				return ps.rightSide();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		} else {
			ServerSocket socket = null;
			int localBackendPort = -1;
			// Ports are tried upward from BACKEND_PORT; with the defaults 2345 and 10, ports 2345
			// through 2354 are tried and the first that binds is kept.
			for (int i = 0; i < BACKEND_RANGE; i++) {
				localBackendPort = BACKEND_PORT + i;
				try {
					socket = new ServerSocket(localBackendPort);
					break;
				} catch (IOException e) {
					// continue
				}
			}
			// If no port in the range binds, the process exits with status 0.
			if (socket == null) {
				System.err.println("Unable to launch debugging backend locally in port range [" + BACKEND_PORT + ".." + (BACKEND_PORT + BACKEND_RANGE) + "].");
				System.exit(0);
			}

			// The bound server socket is handed to the backend thread, and localhost plus the
			// bound port is returned for the frontend to connect to.
			final ServerSocket serverSocket = socket;
			Thread spawnThread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						DebuggingController controller = DebuggingControllerFactory.establishConnection(serverSocket, true);
						controller.shutdownOnError(true);
					} catch (IOException e) {
						Trace.error(e, "Error while establishing local debugging connection");
						System.exit(0);
					}
				}
			}, "Debugging Backend Starter");
			spawnThread.setDaemon(true);
			spawnThread.start();
			return "localhost:" + localBackendPort;
		}
	}

	/**
	 * Common final step of every connect path; a null controller is ignored.
	 */
	private static void establishConnectionCommon(final FrontendController controller, SwingDebugger context, DebuggingPacket initialPacket) {
		if (controller == null) {
			return;
		}

		if (TRACE) {
			Trace.debug("Connection established: frontend version=%d.%d, backend version=%d.%d", 0, 2, majorVersion, minorVersion);
		}

		// When the controller reports it has finished, the views and name are reset and the user
		// is told the program ended.
		FrontendController.ControllerListener terminationListener = new FrontendController.ControllerListener() {
			@Override
			public void finished() {
				context.reset();
				JOptionPane.showMessageDialog(null, "The debugged program terminated.", "Program termination", JOptionPane.INFORMATION_MESSAGE);
			}
		};
		controller.addListener(terminationListener);
		// The connect packet is queued first, ahead of the breakpoint list and start packet queued
		// below.
		if (initialPacket != null) {
			QueueHelper.put(controller.getWriteQueue(), initialPacket);
		}

		// Every manager gets the same controller; the thread view also gets the termination
		// listener.
		context.threads.setController(controller);
		context.threads.setControllerListener(terminationListener);

		context.locals.setController(controller);
		context.breakpoints.setController(controller);
		context.expressions.setController(controller);
		context.sources.setController(controller);

		// Initial breakpoints and the start packet are queued before controller.start, so they
		// follow the connect packet.
		handleInitialBreakpoints(controller.getWriteQueue());
		controller.start();

		// On close a shutdown packet is queued unless the keepalive property is true, and the
		// controller's journal is finished in both cases.
		getFrame(context).addWindowListener(new WindowAdapter() {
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
	 * Connects to a VM picked in the running-JVM dialog, local or remote, enabling debugging in it
	 * where needed.
	 */
	public static void createControllerUsingBrowser(SwingDebugger context) {
		JFrame frame = getFrame(context);
		RunningJvmDialog dialog = new RunningJvmDialog(frame, context);
		if (!dialog.show()) {
			return;
		}

		// A null selected host means the VM runs on this machine.
		final boolean isLocal = dialog.getSelectedHost() == null;
		// if host is local and file sockets are supported, connect via the pid
		DebuggingPacket initialPacket = null;
		String name;
		int debuggeePort = -1;
		// A local VM with file-socket support is attached by pid; otherwise its debug port is
		// found or opened through its Vm handle.
		if (!isLocal || !dialog.supportsFileSockets()) {
			Vm vm;
			if (isLocal) {
				vm = ProfilingCluster.getVm(dialog.getSelectedProcessId());
			} else {
				try {
					// Remote VMs are reached through an RMI registry on the selected host and
					// port.
					Registry registry = LocateRegistry.getRegistry(dialog.getSelectedHost(), dialog.getSelectedPort());
					RemoteCluster cluster = (RemoteCluster) registry.lookup("RemoteCluster"); //$NON-NLS-1$

					RemoteVm remoteVm = cluster.getVm(dialog.getSelectedProcessId());
					vm = cluster.getVm(remoteVm);
				} catch (RemoteException e) {
					Trace.error(e, "Error while retrieving handle to remote debuggee");
					JOptionPane.showMessageDialog(frame, "Error while establishing the debugging connection:\n" + e.getMessage() + " (" + e.getClass().getName()
							+ ")\nPlease, ensure that jvmmond is still running", "Connection Error", JOptionPane.ERROR_MESSAGE);
					return;
				} catch (NotBoundException e) {
					Trace.error(e, "Error while retrieving handle to remote debuggee");
					JOptionPane.showMessageDialog(frame, "Error while establishing the debugging connection:\n" + e.getMessage() + " (" + e.getClass().getName()
							+ ")\nPlease, ensure that jvmmond is still running", "Connection Error", JOptionPane.ERROR_MESSAGE);
					return;
				}
			}

			if (vm == null) {
				JOptionPane.showMessageDialog(frame, "Could not establish a connection to the VM. Process with pid " + dialog.getSelectedProcessId() + " seems to be gone.",
						"Connection Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
			try {
				// If a debugger is attached, the user may stop that session; debugging is then
				// enabled if inactive, and the port is read once the VM waits for a debugger.
				if (vm.getDebugInfo().getDebugState() == DebugState.STATE_DEBUGGER_ATTACHED) {
					if (JOptionPane.showConfirmDialog(frame, "The selected VM is being debugged. Do you want to stop the ongoing debugging session?", "Warning",
							JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
						return;
					}

					vm.stopDebug();
					// Polls up to 20 times at 100 ms, about two seconds, for the old session to
					// end.
					for (int counter = 0; vm.getDebugInfo().getDebugState() != DebugState.STATE_NOT_ACTIVE && counter++ < 20;) {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							// ignore
						}
					}
				}
				if (vm.getDebugInfo().getDebugState() == DebugState.STATE_NOT_ACTIVE) {
					// Debugging is enabled without suspending the VM's threads.
					vm.startDebug(SuspendPolicy.SUSPEND_NONE);
					// Wait until the debugging port is available
					DebugState state;
					// The same two-second polling; if another debugger attaches meanwhile,
					// connecting is abandoned.
					for (int counter = 0; (state = vm.getDebugInfo().getDebugState()) != DebugState.STATE_WAIT_FOR_DEBUGGER && counter++ < 20;) {
						if (state == DebugState.STATE_DEBUGGER_ATTACHED) {
							JOptionPane.showMessageDialog(frame, "Another debugger has already been attached to the selected VM.", "Connection Error", JOptionPane.ERROR_MESSAGE);
							return;
						}
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							// ignore
						}
					}
					// Still not waiting for a debugger after polling counts as a timeout.
					if (vm.getDebugInfo().getDebugState() != DebugState.STATE_WAIT_FOR_DEBUGGER) {
						JOptionPane.showMessageDialog(frame, "Timeout while enabling debugging (possibly invalid VM state).", "Connection Error", JOptionPane.ERROR_MESSAGE);
						return;
					}
					debuggeePort = vm.getDebugInfo().getDebugPort();
				} else {
					// Any state other than inactive or waiting for a debugger is rejected.
					if (vm.getDebugInfo().getDebugState() != DebugState.STATE_WAIT_FOR_DEBUGGER) {
						JOptionPane.showMessageDialog(frame, "Invalid VM state (" + vm.getDebugInfo().getDebugState() + ").", "Connection Error", JOptionPane.ERROR_MESSAGE);
						return;
					}
					debuggeePort = vm.getDebugInfo().getDebugPort();
				}

			} catch (InvalidVmException e) {
				Trace.error(e, "Error while setting up debuggee VM");
				JOptionPane.showMessageDialog(frame, "The state of the selected VM has changed.", "Connection Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
			// For example a remote VM on host h listening on 8000 is named h:8000.
			name = (isLocal ? "localhost" : dialog.getSelectedHost()) + ":" + debuggeePort;
		} else {
			// connect to the local process via its pid
			initialPacket = new ConnectToPidPacketImpl(dialog.getSelectedProcessId());
			name = "localhost" + " (pid " + dialog.getSelectedProcessId() + ")";
		}

		Object debuggingBackendAddress = null;
		// For remote VMs a backend is first requested on the remote host itself.
		if (!isLocal) {
			// try to spawn debugging backend on remote side
			try {
				Registry registry = LocateRegistry.getRegistry(dialog.getSelectedHost(), dialog.getSelectedPort());
				RemoteDebuggingBackendProvider provider = (RemoteDebuggingBackendProvider) registry.lookup("RemoteDebuggingProvider"); //$NON-NLS-1$
				// Always connect to localhost on remote side!
				int backendPort = provider.createDebuggingBackend("localhost", debuggeePort, false);
				// Only a positive port counts as success; otherwise the local fallback below is
				// used.
				if (backendPort > 0) {
					debuggingBackendAddress = dialog.getSelectedHost() + ":" + backendPort;
				}
			} catch (RemoteException e) {
				Trace.debug(e, () -> "Error while spawning debugging backend on host " + dialog.getSelectedHost() + ", falling back to local debugging backend");
			} catch (NotBoundException e) {
				Trace.debug(e, () -> "Error while spawning debugging backend on host " + dialog.getSelectedHost() + ", falling back to local debugging backend");
			}
		}

		// A locally spawned backend has to be told where the debuggee is: by the pid packet if
		// set, else by a connect packet to the VM's host and debug port; a remote backend already
		// knows it.
		if (debuggingBackendAddress == null) {
			debuggingBackendAddress = spawnDebuggingBackendLocally();
			if (initialPacket == null) {
				initialPacket = new ConnectPacketImpl(isLocal ? "localhost" : dialog.getSelectedHost(), debuggeePort);
			}
		}

		context.setName(name);
		connectToDebuggingBackend(context, debuggingBackendAddress, initialPacket);
	}

	/**
	 * Disconnects then stops the session; errors are printed and not rethrown.
	 */
	private static void disconnectCloud(CloudService cloudService) {
		try {
			cloudService.disconnect();
			cloudService.stop();
		} catch (IOException exc) {
			System.err.println("Error while stopping debugging session: " + exc.getMessage());
		} catch (URISyntaxException exc) {
			System.err.println("Error while stopping debugging session: URISyntaxException " + exc.getMessage());
		}
	}

	/**
	 * The threads tree sits inside the main frame, so its root is that frame once start has added
	 * the views.
	 */
	private static JFrame getFrame(SwingDebugger context) {
		return (JFrame) SwingUtilities.getRoot(context.threads.getTree());
	}

	/**
	 * Writes the marker and frontend version 0.2, reads the marker back and checks it, then reads
	 * the backend's major and minor version.
	 */
	private static void performHandshake(SocketAdapter socket) throws IOException {
		DataOutputStream dataOut = new DataOutputStream(socket.getOutputStream());

		dataOut.write(getBytes(SAPJVM_BACKEND));
		dataOut.writeInt(0);
		dataOut.writeInt(2);
		dataOut.flush();

		byte[] handshake = new byte[SAPJVM_BACKEND.length()];
		int offset = 0;
		int result;
		// read may return fewer bytes than asked; the loop advances offset until the whole marker
		// has arrived, and end of stream fails the handshake.
		for (int length = handshake.length; length > 0; length -= result) {
			result = socket.getInputStream().read(handshake, offset, length);
			if (result < 0) {
				throw new IOException("Connection closed before end of handshake");
			}
			offset += result;
		}

		// A mismatch fails the connection and shows the received bytes.
		if (!Arrays.equals(handshake, getBytes(SAPJVM_BACKEND))) {
			throw new IOException("Received unexpected handshake: " + Arrays.toString(handshake));
		}

		DataInputStream dataIn = new DataInputStream(socket.getInputStream());

		// The backend's version is stored in the shared fields used by the next
		// FrontendController.
		majorVersion = dataIn.readInt();
		minorVersion = dataIn.readInt();
	}

	/**
	 * Keeps the low eight bits of each char, one byte per character.
	 */
	private static byte[] getBytes(String value) {
		byte[] result = new byte[value.length()];
		for (int i = 0; i < result.length; i++) {
			result[i] = (byte) value.charAt(i);
		}
		return result;
	}

	/**
	 * -1 until a handshake or cloud connect sets them; each new connection overwrites both.
	 */
	private static int majorVersion = -1;
	private static int minorVersion = -1;

	/**
	 * The managers and dialogs take Main.SwingDebugger; this version overrides its public members
	 * and setName, so they act on this instance's own state, also where the managers call Main's
	 * connect code.
	 */
	public static class SwingDebugger extends Main.SwingDebugger {
		/**
		 * Per-user configuration file in the home directory, imported at startup and written on
		 * window close.
		 */
		public static final File DEFAULT_PROPERTY_LOCATION = new File(System.getProperty("user.home") + File.separator + ".debugger-config.properties"); //$NON-NLS-1$ //$NON-NLS-2$
		/**
		 * Name shown when no session is active; createManualController compares against it to
		 * decide whether a fallback name is needed.
		 */
		private static final String NOT_CONNECTED = "<not connected>";

		private final ThreadManager threads;
		private final LocalsManager locals;
		private final BreakpointManager breakpoints;
		private final ExpressionManager expressions;
		private final SourceCodeManager sources;
		/**
		 * Built from the same managers and passed to every FrontendController so incoming packets
		 * update these views.
		 */
		private final PacketHandlerImpl handler;
		private final Properties properties = new Properties();
		private String name = NOT_CONNECTED;

		public SwingDebugger(ThreadManager threads, LocalsManager locals, BreakpointManager breakpoints, ExpressionManager expressions, SourceCodeManager sources) {
			super(threads, locals, breakpoints, expressions, sources);
			this.threads = threads;
			this.locals = locals;
			this.breakpoints = breakpoints;
			this.expressions = expressions;
			this.sources = sources;
			this.handler = new PacketHandlerImpl(threads, locals, breakpoints, expressions, sources);
		}

		/**
		 * Clears every view and marks the context as not connected; called when the debugged
		 * program terminates.
		 */
		public void reset() {
			threads.reset();
			locals.reset();
			breakpoints.reset();
			expressions.reset();
			sources.reset();
			setName(NOT_CONNECTED);
		}

		public Properties getProperties() {
			return properties;
		}

		/**
		 * Failures to write or close are logged as warnings and not thrown, so closing the window
		 * is never blocked by them.
		 */
		public void exportProperties(File targetFile) {
			BufferedOutputStream os = null;
			try {
				os = new BufferedOutputStream(new FileOutputStream(targetFile));
				properties.store(os, "sap jvm debugger configuration");
			} catch (IOException e) {
				Trace.warn(e, "Error while storing debugger configuration."); //$NON-NLS-1$
			} finally {
				if (os != null) {
					try {
						os.close();
					} catch (IOException e) {
						Trace.warn(e, "Error while storing debugger configuration."); //$NON-NLS-1$
					}
				}
			}
		}

		/**
		 * Properties.load adds and replaces keys but keeps others, so a copy of the old values is
		 * taken first for the running-JVM dialog to compare against.
		 */
		public void importProperties(File sourceFile) {
			Properties before = new Properties();
			before.putAll(properties);

			BufferedInputStream is = null;
			try {
				is = new BufferedInputStream(new FileInputStream(sourceFile));
				properties.load(is);
				// Listeners are notified only after a successful load; a read error skips them.
				breakpoints.propertiesChanged();
				sources.propertiesChanged();
				RunningJvmDialog.propertiesChanged(this, before);
			} catch (IOException e) {
				Trace.warn(e, "Error while loading debugger configuration"); //$NON-NLS-1$
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						Trace.warn(e, "Error while loading debugger configuration."); //$NON-NLS-1$
					}
				}
			}
		}

		/**
		 * Clearing is delegated to each manager and dialog, each removing its own entries from the
		 * shared properties.
		 */
		public void clearProperties() {
			breakpoints.clearProperties();
			sources.clearProperties();
			RunningJvmDialog.clearProperties(this);
			ConnectionDialog.clearProperties(this);
			CloudConnectionDialog.clearProperties(this);
			ReturnValueConfigurationDialog.clearProperties(this);
		}

		public String getName() {
			return name;
		}

		/**
		 * Package-private; the connect code sets the name as a connection is established.
		 */
		void setName(String name) {
			this.name = name;
		}

		/**
		 * Turns on debug tracing for the debugging packages, then sets the full reader, writer and
		 * file I/O packages to NONE, writes traces to the given file and installs an
		 * uncaught-exception handler.
		 */
		public void enableLogging(String fileName) {
			for (Pattern p : ON_PATTERNS) {
				com.sap.jvm.tracing.Trace.setTraceLevel(p, Tracer.TraceLevel.DEBUG);
			}
			for (Pattern p : OFF_PATTERNS) {
				com.sap.jvm.tracing.Trace.setTraceLevel(p, Tracer.TraceLevel.NONE);
			}

			com.sap.jvm.tracing.Trace.enableFileOutput(fileName, true);

			// The previous default handler is kept so the new one can pass exceptions on and
			// disableLogging can restore it.
			ueh = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
				com.sap.jvm.tracing.Trace.error(e, () -> "Thread '" + t.getName() + "' terminated with exception");
				if (ueh != null) {
					ueh.uncaughtException(t, e);
				}
			});
		}

		/**
		 * Stops file tracing and puts back the handler saved by enableLogging.
		 */
		public void disableLogging() {
			com.sap.jvm.tracing.Trace.disableFileOutput();
			Thread.setDefaultUncaughtExceptionHandler(ueh);
		}

		private static final Pattern[] ON_PATTERNS = new Pattern[] { Pattern.compile("com\\.sap\\.jvm\\.debugging.*") };
		private static final Pattern[] OFF_PATTERNS = new Pattern[] { Pattern.compile("com\\.sap\\.jvm\\.debugging\\.controller\\.io\\.reader\\.full.*"),
				Pattern.compile("com\\.sap\\.jvm\\.debugging\\.controller\\.io\\.writer\\.full.*"), Pattern.compile("com\\.sap\\.jvm\\.debugging\\.controller\\.io\\.file.*") };

		/**
		 * Handler that was installed before enableLogging; null when there was none.
		 */
		private Thread.UncaughtExceptionHandler ueh = null;
	}

	/**
	 * Major Java version derived from java.version at class load.
	 */
	public static int jdkVersion;
	static {
		String java_version = System.getProperty("java.version");
		// 1.8.0_252 matches and gives 8, a version starting with 9 gives 9, and any other form,
		// such as 17.0.1, gives -1.
		Matcher mat = Pattern.compile("1\\.(\\d+)\\..*").matcher(java_version);
		if (mat.matches())
			jdkVersion = Integer.parseInt(mat.group(1));
		else if (java_version.startsWith("9"))
			jdkVersion = 9;
		else
			jdkVersion = -1;
	}

	/**
	 * Reads breakpoint lists from system properties, one per breakpoint type, and queues them
	 * followed by the start packet.
	 */
	private static void handleInitialBreakpoints(BlockingQueue<DebuggingPacket> writeQueue) {
		List<BreakpointSpecification> specs = new ArrayList<>();
		handleBreakpoints(specs, BreakpointType.EXCEPTION, System.getProperty("com.sap.jvm.debugging.ui.breakpoints.exceptions"));
		handleBreakpoints(specs, BreakpointType.METHOD_ENTRY, System.getProperty("com.sap.jvm.debugging.ui.breakpoints.methodentry"));
		handleBreakpoints(specs, BreakpointType.ABSOLUTE_METHOD_LINE, System.getProperty("com.sap.jvm.debugging.ui.breakpoints.absolutemethod"));
		handleBreakpoints(specs, BreakpointType.RELATIVE_METHOD_LINE, System.getProperty("com.sap.jvm.debugging.ui.breakpoints.relativemethod"));
		handleBreakpoints(specs, BreakpointType.WATCH_POINT, System.getProperty("com.sap.jvm.debugging.ui.breakpoints.watch"));
		handleBreakpoints(specs, BreakpointType.LINE, System.getProperty("com.sap.jvm.debugging.ui.breakpoints.line"));
		handleBreakpoints(specs, BreakpointType.METHOD_BYTE_CODE_INDEX, System.getProperty("com.sap.jvm.debugging.ui.breakpoints.bci"));
		handleBreakpoints(specs, BreakpointType.METHOD_EXIT, System.getProperty("com.sap.jvm.debugging.ui.breakpoints.methodexit"));
		handleBreakpoints(specs, BreakpointType.TYPE_LINE, System.getProperty("com.sap.jvm.debugging.ui.breakpoints.typeline"));

		// A breakpoint list packet is queued only when at least one breakpoint was given.
		if (specs.size() > 0) {
			QueueHelper.put(writeQueue, new BreakpointListPacketImpl(specs.toArray(new BreakpointSpecification[specs.size()])));
		}
		// The start packet is queued in every case, after any breakpoints.
		QueueHelper.put(writeQueue, new StartDebuggingPacketImpl());
	}

	/**
	 * Splits a semicolon-separated list and parses each entry as the given type; a value a;b adds
	 * two specifications, and a null property adds none.
	 */
	private static void handleBreakpoints(List<BreakpointSpecification> specs, BreakpointType type, String breakpoints) {
		if (breakpoints != null) {
			String[] bps = breakpoints.split(";");
			for (String b : bps) {
				specs.add(BreakpointParser.deserialize(type, b));
			}
		}
	}
}
