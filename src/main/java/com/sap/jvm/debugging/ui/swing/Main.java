/*
 * Builds the Swing debugger window and connects it to a debugging backend. main lays out the
 * thread, variables, breakpoints, expressions and source views, wires them to one shared
 * SwingDebugger context and, when arguments are given, connects at once. There are three entry
 * paths: a cloud service, a manual address or pid, or a JVM picked in a browser dialog. Each
 * builds a FrontendController over a byte stream and hands it to establishConnectionCommon, which
 * gives it to every view and queues the opening packets. Socket and pipe backends first pass
 * through performHandshake, which fills the static protocol version fields that the controller
 * then receives.
 */
package com.sap.jvm.debugging.ui.swing;

import com.apple.eawt.Application;
import com.sap.jvm.debugging.controller.DebuggingController;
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
import com.sap.jvm.tracing.Trace;
import com.sap.jvm.util.concurrent.QueueHelper;
import com.sap.jvm.util.cloud.CloudService;
import com.sap.jvm.util.cloud.CloudServiceFactory;
import com.sap.jvm.util.http.Result;
import com.sap.jvm.util.misc.SimpleSocketAdapter;
import com.sap.jvm.util.misc.SocketAdapter;
import com.sap.jvm.util.misc.SocketAdapterForSocket;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URISyntaxException;
import java.nio.channels.Channels;
import java.nio.channels.Pipe;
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
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public final class Main {

	/**
	 * Shown in the About dialog opened from the File menu.
	 */
	private static final String VERSION = "2.2.21";

	
	
	private static final String ABOUT_NAME = "SAP JVM Debugger";

	/**
	 * Marker both ends exchange when a socket or pipe connection opens; performHandshake sends it
	 * one byte per character and expects the same bytes back.
	 */
	private static final String SAPJVM_BACKEND = "SAPJVM-Backend";

	/**
	 * Read once at class load; when true, establishConnectionCommon logs the frontend and backend
	 * protocol versions.
	 */
	private static final boolean TRACE =
		Boolean.getBoolean("com.sap.jvm.debugging.controller.version.trace");

	/**
	 * First port tried for a locally spawned backend when pipes are off; with the defaults 2345
	 * and range 10, ports 2345 through 2354 are tried in order.
	 */
	private static final int BACKEND_PORT =
		Integer.getInteger("com.sap.jvm.debugging.controller.backend.port", 2345);

	/**
	 * Number of consecutive ports spawnDebuggingBackendLocally tries, starting at BACKEND_PORT.
	 */
	private static final int BACKEND_RANGE =
		Integer.getInteger("com.sap.jvm.debugging.controller.backend.range", 10);

	/**
	 * Pipes are the default; setting the no.pipes property to true makes
	 * spawnDebuggingBackendLocally use a server socket instead.
	 */
	private static final boolean USE_PIPES_FOR_LOCAL_BACKEND =
		!Boolean.getBoolean("com.sap.jvm.debugging.controller.no.pipes");
	
	/**
	 * Properties key under which the last chosen log file path is kept, so the chooser can
	 * preselect it next time.
	 */
	private static final String LOG_FILE_KEY = "log_file";

	/**
	 * Backend protocol major version, -1 until performHandshake or a cloud connect sets it; the
	 * field is static, so each new connection overwrites the previous value.
	 */
	private static int majorVersion = -1;

	/**
	 * Backend protocol minor version, set together with majorVersion.
	 */
	private static int minorVersion = -1;

	/**
	 * Set at the start of main and used to apply the macOS-only setup there.
	 */
	private static boolean isMacOs;
	
	/**
	 * Major JDK number, set only when java.version has the old "1.x." form: "1.8.0_202" gives 8,
	 * while "17.0.9" does not match and leaves -1.
	 */
	public static int jdkVersion = -1;



	/**
	 * <p>
	 * Launch the SAP JVM debugger UI and, if command-line arguments are
	 * given, set up a debugging connection from them.
	 * </p>
	 *
	 * @param args
	 *            the command-line arguments
	 */
    @SuppressWarnings("serial")
	public static void main(String[] args) throws IOException {
    	// Determined before any Swing component is built, because the screen menu bar property
    	// below must be in place before addMenuBar creates the menu bar.
    	isMacOs = System.getProperty("os.name").startsWith("Mac OS X");
    	// The pattern needs a leading "1." and a second dot, so group 1 is the number between
    	// them.
    	Pattern pat = Pattern.compile("1\\.(\\d+)\\..*");
    	Matcher mat = pat.matcher(System.getProperty("java.version"));
    	if (mat.matches()) {
    		jdkVersion = Integer.parseInt(mat.group(1));
    	}
    	if (isMacOs) {
    		System.setProperty("apple.laf.useScreenMenuBar", "true");
    		System.setProperty("com.apple.mrj.application.apple.menu.about.name", ABOUT_NAME);
    		// Sets the dock icon through the platform's application API; this runs only on macOS.
    		Application app = Application.getApplication();
    		app.setDockIconImage(ImageRepository.getImage("resources/debugger.png", "Debugger big").getImage());
    	}
		try {
			// Switches to the Nimbus look and feel if it is installed; any failure is swallowed
			// and the default look and feel stays.
			for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
				if ("Nimbus".equals(info.getName())) {
					UIManager.setLookAndFeel(info.getClassName());
					break;
				}
			}
		} catch (Exception e) {
		}

        JFrame frame = new JFrame(ABOUT_NAME);
        boolean failed = false;
        // setIconImages is looked up reflectively, so runtimes without the list form still start;
        // any reflective failure sets failed and falls back to the single small icon.
        try {
        	Method setIconImages = frame.getClass().getMethod("setIconImages", List.class);

        	List<Image> icons = new ArrayList<Image>();
        	icons.add(ImageRepository.getImage("resources/debugger.gif", "Debugger small").getImage());
        	icons.add(ImageRepository.getImage("resources/debugger-32.png", "Debugger 32").getImage());
        	icons.add(ImageRepository.getImage("resources/debugger-48.png", "Debugger 48").getImage());
        	icons.add(ImageRepository.getImage("resources/debugger.png", "Debugger big").getImage());
        	setIconImages.invoke(frame, icons);

        } catch (SecurityException e) {
        	failed = true;
        } catch (NoSuchMethodException e) {
        	failed = true;
        } catch (IllegalArgumentException e) {
        	failed = true;
        } catch (IllegalAccessException e) {
        	failed = true;
        } catch (InvocationTargetException e) {
        	failed = true;
        }
        if (failed) {
        	frame.setIconImage(ImageRepository.getImage("resources/debugger.gif", "Debugger small").getImage());
        }
        // With EXIT_ON_CLOSE, the window listeners added below still receive windowClosing before
        // the process exits, so their save and shutdown steps run.
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        
        // The thread tree fills the left of the top split, and the tabbed variables, breakpoints
        // and expressions views fill the right.
        ThreadManager threadManager = new ThreadManager();
        JComponent threads = threadManager.getTree();
        threads.setPreferredSize(new Dimension(500,300));

        final JTabbedPane localsAndBreakpoints = new JTabbedPane();
        LocalsManager localsManager = new LocalsManager();
        JComponent locals = localsManager.getList();
        locals.setPreferredSize(new Dimension(500,300));
        addTab(localsAndBreakpoints, "Variables", ImageRepository.getImage("resources/variables.gif", "Variables"), locals);

        // One BreakpointManager is shared by the thread, locals, expression and source managers so
        // they all see the same breakpoint set.
        final BreakpointManager breakpointManager = new BreakpointManager();
        threadManager.setBreakpointManager(breakpointManager);
        localsManager.setBreakpointManager(breakpointManager);
        final JComponent breakpoints = breakpointManager.getList();
        breakpoints.setPreferredSize(new Dimension(500,300));
        addTab(localsAndBreakpoints, "Breakpoints", ImageRepository.getImage("resources/breakpoints.gif", "Breakpoints"), breakpoints);

        final ExpressionManager expressionManager = new ExpressionManager();
        expressionManager.setBreakpointManager(breakpointManager);
        final JComponent expressions = expressionManager.getList();
        expressions.setPreferredSize(new Dimension(500,300));
        addTab(localsAndBreakpoints, "Expressions", ImageRepository.getImage("resources/expressions.gif", "Expressions"), expressions);
        
        JSplitPane topSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true,
            threads, localsAndBreakpoints);

        topSplit.setOneTouchExpandable(true);

        // The two callbacks let the source view bring the Expressions or Breakpoints tab to the
        // front; they capture the final tabbed pane and components.
        SourceCodeManager sources = new SourceCodeManager(new Runnable() {
        	public void run() {
        		localsAndBreakpoints.setSelectedComponent(expressions);
        	}
        }, new Runnable() {
        	public void run() {
        		localsAndBreakpoints.setSelectedComponent(breakpoints);
        	}
        }, breakpointManager);
        threadManager.setSourceCodeManager(sources);
        breakpointManager.setSourceCodeManager(sources);
        JComponent sourceCode = sources.getSource();
        sourceCode.setPreferredSize(new Dimension(800,450));

        JSplitPane mainSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true, topSplit, sourceCode);
        mainSplit.setOneTouchExpandable(true);

        // The context is built after every manager exists, and each manager then gets the context
        // back; this two-step wiring resolves the mutual references.
        final SwingDebugger debugger =
        	new SwingDebugger(threadManager, localsManager, breakpointManager, expressionManager, sources);
        threadManager.setContext(debugger);
        breakpointManager.setContext(debugger);
        sources.setContext(debugger);
        localsManager.setContext(debugger);
        // Saved configuration is loaded before the frame is shown, so breakpoint and source
        // settings apply from the start.
        if (SwingDebugger.DEFAULT_PROPERTY_LOCATION.exists()) {
        	debugger.importProperties(SwingDebugger.DEFAULT_PROPERTY_LOCATION);
        }

        frame.getContentPane().add(mainSplit);
        // The menu bar is added before pack so the computed frame size includes it.
        addMenuBar(frame, debugger);
        frame.pack();
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);

        // On close, the configuration is saved to the default file and any log file is closed.
        frame.addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					debugger.exportProperties(SwingDebugger.DEFAULT_PROPERTY_LOCATION);
					debugger.disableLogging();
				}
			});
        
        // Any exception while connecting from arguments is shown in a dialog, and the process then
        // exits with status 1.
        if (args.length > 0) {
        	try {
        		connect(args, frame, debugger);
        	} catch (Exception e) {
        		JOptionPane.showMessageDialog(frame,
        				e.getClass().getName() + (e.getMessage() == null ? "" : ": " + e.getMessage()),
        				"Exception occurred while setting up connection", JOptionPane.ERROR_MESSAGE);
        		System.exit(1);
        	}
        }
	}

    /**
     * Parses the major Java version from java.version and accepts 6 or higher: "1.8.0_202" gives
     * 8, "17.0.9" gives 17, and a dotless "17" is parsed whole.
     */
    public static boolean isCloudDebuggingSupported() {
        String version = System.getProperty("java.version");
        int firstDot = version.indexOf(".");
        int lastDot = version.lastIndexOf(".");

        // A version with exactly one dot, such as "9.0", is reported as unknown and rejected.
        if (firstDot >= 0 && firstDot == lastDot) {
        	System.err.println("Unknown Java version format: " + version);
            return false;
        }
        
        try {
            // "1.8.0_202" names version 8, while from Java 9 on the version comes first, as in "17.0.9"
            int majorJavaVersion = firstDot < 0 ? Integer.parseInt(version)
            		: version.startsWith("1.") ? Integer.parseInt(version.substring(firstDot + 1, lastDot))
            		: Integer.parseInt(version.substring(0, firstDot));

            if (majorJavaVersion >= 6) {
            	return true;
            }
            System.err.println("Cloud debugging is only possible with Java 6 and above.");
            return false;
        } catch (NumberFormatException e) {
        	System.err.println("Unknown Java version format: " + version);
            return false;
        }
    }
    
	/**
	 * Builds the single File menu. Its items import, export or clear the context's Properties,
	 * toggle logging, show About, or close the window.
	 */
	private static void addMenuBar(final JFrame frame, final SwingDebugger debugger) {
		JMenuBar bar = new JMenuBar();
		JMenu menu = new JMenu("File");;
		menu.setMnemonic('F');

		// Import loads only an existing file; the file's keys are merged into the current
		// properties by importProperties.
		final JMenuItem importConfig = new JMenuItem("Import Configuration...",
				ImageRepository.getImage("resources/import.gif", "Import"));

		importConfig.setMnemonic('I');
		importConfig.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JFileChooser chooser = new JFileChooser();
				chooser.setMultiSelectionEnabled(false);
				chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
				chooser.setDialogTitle("Import Debugger Configuration");
	
				int result = chooser.showOpenDialog(frame);
	
				if (result == JFileChooser.APPROVE_OPTION) {
					if (chooser.getSelectedFile().exists()) {
						debugger.importProperties(chooser.getSelectedFile());
					}
				}
			}
		});
		menu.add(importConfig);

		final JMenuItem exportConfig = new JMenuItem("Export Configuration...",
				ImageRepository.getImage("resources/export.gif", "Export"));
		exportConfig.setMnemonic('E');
		exportConfig.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// approveSelection is overridden to confirm overwriting an existing file; only the
				// No answer returns and keeps the chooser open, while Yes or closing the confirm
				// box goes on to approve.
				JFileChooser chooser = new JFileChooser() {
					@Override
					public void approveSelection() {
						File file = getSelectedFile();
		                if (file != null && file.exists()) {
		                    int result = JOptionPane.showConfirmDialog(this,
		                    		"The selected file already exists. Do you want to overwrite it?",
		                    		"Overwrite Existing File?",
		                    		JOptionPane.YES_NO_OPTION);

		                    switch (result) {
		                    case JOptionPane.NO_OPTION:
		                        return;
		                    }
		                }
		                super.approveSelection();
					}
				};
				
				chooser.setMultiSelectionEnabled(false);
				chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
				chooser.setDialogTitle("Export Debugger Configuration");
	
				int result = chooser.showSaveDialog(frame);
	
				if (result == JFileChooser.APPROVE_OPTION) {
					debugger.exportProperties(chooser.getSelectedFile());
				}
			}
		});
		menu.add(exportConfig);

		final JMenuItem removeConfig = new JMenuItem("Clear Configuration",
				ImageRepository.getImage("resources/remove_grey_all.gif", "Remove Configuration"));
		removeConfig.setMnemonic('C');
		removeConfig.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				debugger.clearProperties();
			}
		});
		menu.add(removeConfig);

		menu.addSeparator();

		// Checking the item opens a save chooser preset to the last log path; approving it stores
		// the path and starts logging, and unchecking stops logging.
		final JCheckBoxMenuItem loggingConfig = new JCheckBoxMenuItem("Log Messages...",
				ImageRepository.getImage("resources/logging.gif", "Logging"));
		loggingConfig.setMnemonic('L');
		loggingConfig.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (loggingConfig.isSelected()) {
					String initialSelection = debugger.getProperties().getProperty(LOG_FILE_KEY);
					JFileChooser chooser = new JFileChooser() {
						
						@Override
						public void approveSelection() {
							File file = getSelectedFile();
			                if (file != null && file.exists()) {
			                    int result = JOptionPane.showConfirmDialog(this,
			                    		"The selected file already exists. Do you want to overwrite it?",
			                    		"Overwrite Existing File?",
			                    		JOptionPane.YES_NO_OPTION);

			                    switch (result) {
			                    case JOptionPane.NO_OPTION:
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
					chooser.setDialogTitle("Log File Configuration");
		
					int result = chooser.showSaveDialog(frame);
		
					if (result == JFileChooser.APPROVE_OPTION) {
						// The path is stored in the shared properties so the next export or the
						// close handler saves it with the configuration.
						debugger.getProperties().setProperty(LOG_FILE_KEY, chooser.getSelectedFile().toString());
						debugger.enableLogging(chooser.getSelectedFile());
					}
				} else {
					debugger.disableLogging();
				}
			}
		});
		menu.add(loggingConfig);

		menu.addSeparator();

		final JMenuItem about = new JMenuItem("About");
		about.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				AboutDialog ad = new AboutDialog(frame, 
						"About SAP JVM Debugger",
						"resources/debugger.png", 
						ABOUT_NAME, 
						"Version: " + VERSION, 
						"Copyright \u00a9 SAP SE 2014.  All rights reserved."
						);
				ad.setVisible(true);
			}
		});
		menu.add(about);
		
		final JMenuItem exit = new JMenuItem("Exit");
		exit.setMnemonic('X');
		exit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Exit dispatches WINDOW_CLOSING rather than calling System.exit, so every close
				// listener runs first and EXIT_ON_CLOSE then ends the process.
				frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
			}
		});
		menu.add(exit);

		bar.add(menu);
		frame.setJMenuBar(bar);
	}



	/**
	 * Adds the tab, then reflectively installs a label showing the icon left of the title with a 5
	 * pixel gap as the tab component. Index getTabCount() - 1 is the tab just added, and any
	 * reflective failure leaves the plain tab.
	 */
	private static void addTab(JTabbedPane pane, String title, Icon icon, JComponent component) {
		pane.addTab(title, icon, component);
		try {
			Method setTabAt = pane.getClass().getMethod("setTabComponentAt", int.class, Component.class);
			JLabel label = new JLabel(title);
			label.setIcon(icon);
			label.setIconTextGap(5);
			label.setHorizontalTextPosition(SwingConstants.RIGHT);
			setTabAt.invoke(pane, pane.getTabCount() - 1, label);
		} catch (SecurityException e) {
			// Good enough
		} catch (NoSuchMethodException e) {
			// ? -> not supported
		} catch (IllegalArgumentException e) {
			// should not occur
		} catch (IllegalAccessException e) {
			// initially ignore, probably still work
			
		} catch (InvocationTargetException e) {
			// if we cannot add, ignore
		}
	}

	
	
	/**
	 * Exactly one "-cloud" argument selects the cloud path; anything else, including "-cloud"
	 * followed by more arguments, is parsed as manual connection arguments. exitOnCancel is true
	 * here, so cancelling a dialog ends the process.
	 */
	private static void connect(String[] args, JFrame frame, SwingDebugger context) {
		if (args.length == 1 && "-cloud".equals(args[0])) {
			createCloudController(context, true);
		} else {
			createManualController(args, context, true);
		}
	}



	/**
	 * Menu entry point: cancelling the dialog simply returns instead of exiting.
	 */
	public static void createCloudController(final SwingDebugger context) {
		createCloudController(context, false);
	}
	
	/**
	 * Shows the cloud dialog, connects the service with frontend version headers, stores the
	 * server version in the static fields and runs a poller-backed controller through the common
	 * setup. An unsupported Java version or a cancel returns, or exits when exitOnCancel is set.
	 */
	private static void createCloudController(final SwingDebugger context, boolean exitOnCancel) {
		if (!isCloudDebuggingSupported()) {
			if (exitOnCancel) System.exit(0);
			return;
		}
		JFrame frame = getFrame(context);
        CloudConnectionDialog dialog = new CloudConnectionDialog(frame, context);
		if (!dialog.show()) {
			if (exitOnCancel) {
				System.err.println("Debugging cloud connection dialog aborted.");
				System.exit(0);
			}
			return;
		}

        
        String serviceUrl = dialog.getLandscapeUrl();
        String user = dialog.getUserName();
        String password = dialog.getPassword();
        
        // Account, application and component identify which remote component the debugging service
        // attaches to.
        Map<String, String> serviceParameters = new HashMap<String, String>();
        serviceParameters.put("account", dialog.getAccountName());
        serviceParameters.put("app", dialog.getApplicationName());
        serviceParameters.put("component", dialog.getComponentName());

        Proxy proxy = dialog.getProxy();
        CloudService cloudService =
            new CloudServiceFactory().connectDebuggingService(serviceUrl, user, password, proxy, serviceParameters);

        
        // Final copy so the anonymous close listener below can capture the service.
        final CloudService debuggingService = cloudService;
        
        // The service is started and then connected with frontend version 0.2, the same version
        // performHandshake sends; an IO or URI failure disconnects the service before the error is
        // rethrown unchecked.
        try {
            cloudService.start();

            Map<String, String> headers = new HashMap<String, String>();
            headers.put("Debugging-Frontend-Major-Version", Integer.toString(0)); // frontend version
            headers.put("Debugging-Frontend-Minor-Version", Integer.toString(2));
                        
            Result connectResult = cloudService.connect(headers);
            majorVersion = connectResult.getMajorServerVersion();
            minorVersion = connectResult.getMinorServerVersion();
        } catch (IOException exc) {
        	disconnectCloud(cloudService);
        	throw new RuntimeException(exc);
        } catch (URISyntaxException exc) {
        	disconnectCloud(cloudService);
        	throw new RuntimeException(exc);
        }
        
    	// The display name has the form account:application:component [landscape URL].
    	context.setName(dialog.getAccountName() + ":" + dialog.getApplicationName() + ":" + dialog.getComponentName() + " [" + dialog.getLandscapeUrl() + "]");
        
        // The poller exposes an input and output stream over the service, so the controller reads
        // and writes packets as it would over a socket.
        CloudDebuggingPoller poller = new CloudDebuggingPoller(cloudService, null);
        FrontendController controller =
            new FrontendController(poller.getInputStream(), poller.getOutputStream(), context.handler, majorVersion, minorVersion, false);
        frame.addWindowListener(new WindowAdapter() {
        	@Override public void windowClosing(WindowEvent e) {
        		disconnectCloud(debuggingService);
        	}
        });
        // This JVM-wide property makes establishConnectionCommon's close handler skip the shutdown
        // packet, for this and any later connection in the same process.
        System.setProperty("com.sap.jvm.debugging.ui.backend.keepalive", "true");
        establishConnectionCommon(controller, context, null);
	}

	public static void createManualController(final SwingDebugger context) {
		createManualController(new String[0], context, false);
	}
	
	/**
	 * Accepts three input shapes. With no arguments a dialog is shown. "-p pid" connects a spawned
	 * local backend to that process. Otherwise args[0] is the debuggee address, args[1] the
	 * backend address and an optional args[2] of "spawn" requests a local backend.
	 */
	private static void createManualController(String[] args, final SwingDebugger context, boolean exitOnCancel) {
		JFrame frame = getFrame(context);
		DebuggingPacket initialPacket = null;
		Object backendAddressTarget = null;
		String debugAddressTarget = null;
		boolean spawnBackend = false;
		
		// Retrieve connection arguments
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
        	// The dialog yields either a spawn request with no backend address or a backend
        	// address without spawning.
        	assert spawnBackend && backendAddressTarget == null || !spawnBackend && backendAddressTarget != null;
        } else if (args[0].equals("-p") && args.length == 2) {
        	initialPacket = new ConnectToPidPacketImpl(Integer.parseInt(args[1]));
        	spawnBackend = true;
			// The debuggee address stays null on this path, so the address check below is skipped
			// and the pid packet is kept.
			context.setName("localhost (pid " + args[1] + ")");
        } else {
	        debugAddressTarget = args.length > 0 ?
	        	args[0] :
	        	JOptionPane.showInputDialog(frame, "Debugging target address and port", "Remote Host", JOptionPane.QUESTION_MESSAGE);
	        if (debugAddressTarget == null) {
        		System.err.println("Debugging address selection aborted.");    
        		System.exit(0);
	        	return;
	        }
			// With only one argument, the backend address is asked for in an input dialog;
			// cancelling either prompt here exits whatever exitOnCancel says.
			backendAddressTarget = args.length > 1 ?
				args[1] :
	        	JOptionPane.showInputDialog(frame, "Debugging backend address and port", "Backend Host", JOptionPane.QUESTION_MESSAGE);
	        if (backendAddressTarget == null) {
        		System.err.println("Backend address selection aborted.");    
        		System.exit(0);
	        	return;
	        }
        	// Only the exact word "spawn" in the third argument turns spawning on; any other value
        	// leaves it off.
        	spawnBackend = args.length > 2 ? "spawn".equals(args[2]) : spawnBackend;	        
        }

        // a debuggee address results in a connect request packet sent to the backend
        if (debugAddressTarget != null) {
			// "-" or "-:-" means no connect packet is sent, so the backend is reached without
			// asking it to attach to a debuggee.
			boolean omitConnect = false;
			// Test debuggee address
        	String[] strings = debugAddressTarget.split(":");
			if (debugAddressTarget.equals("-") || debugAddressTarget.equals("-:-")) {
				omitConnect = true;
			} else if (strings.length != 2 || strings[0].trim().length() == 0 || strings[1].trim().length() == 0) {
				System.err.println("Illegal debugging address: " + debugAddressTarget);
				System.exit(0);
			}
			if (!omitConnect) {
				String address = strings[0].trim();
				int port = Integer.parseInt(strings[1]);
				assert address != null && port > 0;
				initialPacket = new ConnectPacketImpl(address, port);			
				context.setName(address + ":" + port);
			}
        }
		// Spawning replaces any given backend address with the local backend's pipe adapter or
		// "localhost:port" string.
		if (spawnBackend) {
			backendAddressTarget = spawnDebuggingBackendLocally();
		}
		// When no debuggee name was set, the backend address becomes the name; a pipe adapter is
		// not a String, so a placeholder is shown instead.
		if (context.getName().equals(SwingDebugger.NOT_CONNECTED)) {
			context.setName(backendAddressTarget instanceof String ? (String) backendAddressTarget : "<unknown connection endpoint>");
		}
		
		connectToDebuggingBackend(context, backendAddressTarget, initialPacket);
	}

	/**
	 * Accepts either a SocketAdapter from a pipe-spawned backend or a "host:port" String. In both
	 * cases it runs the handshake, builds a controller with the versions just read and finishes in
	 * establishConnectionCommon. On an IOException the connection is closed and the error is
	 * rethrown unchecked.
	 */
	private static void connectToDebuggingBackend(final SwingDebugger context, Object backendAddressTarget, DebuggingPacket initialPacket) {
		if (backendAddressTarget instanceof SocketAdapter) {
			SocketAdapter socket = (SocketAdapter) backendAddressTarget;
			try {
				performHandshake(socket);
				FrontendController controller =
					new FrontendController(socket.getInputStream(), socket.getOutputStream(),
						context.handler, majorVersion, minorVersion, false);
				establishConnectionCommon(controller, context, initialPacket);
				return;
			} catch (IOException e) {
				try {
					socket.close();
				} catch (IOException e2) {
					Trace.error("Error while closing the connection", e2);
				}
				throw new RuntimeException(e);
			}
		} else if (!(backendAddressTarget instanceof String)) {
			throw new IllegalArgumentException("Unknown debugging backend address type: " + backendAddressTarget.getClass());
		}

    	// The backend address is validated the same way as the debuggee address: exactly two
    	// non-blank parts around ':'.
    	String[] strings = ((String) backendAddressTarget).split(":");
        if (strings.length != 2 || strings[0].trim().length() == 0 || strings[1].trim().length() == 0) {
            System.err.println("Illegal backend address: " + backendAddressTarget);    
            System.exit(0);
        }
        
        final String backendAddress = strings[0].trim();
        final int backendPort = Integer.parseInt(strings[1]);
        Socket socket = null;
        try {
            // If the Socket constructor fails, socket stays null, which is why the close below is
            // guarded.
            socket = new Socket(backendAddress, backendPort);
            performHandshake(new SocketAdapterForSocket(socket));
            FrontendController controller = new FrontendController(
                socket.getInputStream(), socket.getOutputStream(),
                context.handler, majorVersion, minorVersion, false);
            establishConnectionCommon(controller, context, initialPacket);
        } catch (IOException e) {
        	if (socket != null) {
        		try {
        			socket.close();
        		} catch (IOException e2) {
        			Trace.error("Error while closing the connection", e2);
        		}
        	}
            throw new RuntimeException(e);
		}
	}

	/**
	 * Starts a backend inside this JVM on a daemon thread and returns how to reach it. With pipes
	 * it returns the frontend's SocketAdapter; otherwise it returns a "localhost:port" string for
	 * a bound server socket. A daemon thread does not keep the JVM alive after the UI exits.
	 */
	private static Object spawnDebuggingBackendLocally() {
		if (USE_PIPES_FOR_LOCAL_BACKEND) {
			try {
				// The two pipes are crossed: the backend reads pipe1 and writes pipe2 through
				// socket1, and the frontend reads pipe2 and writes pipe1 through socket2.
				Pipe pipe1 = Pipe.open();
				final InputStream is1 = Channels.newInputStream(pipe1.source());
				final OutputStream os1 = Channels.newOutputStream(pipe1.sink());
				Pipe pipe2 = Pipe.open();
				final InputStream is2 = Channels.newInputStream(pipe2.source());
				final OutputStream os2 = Channels.newOutputStream(pipe2.sink());
				final SocketAdapter socket1 = new SimpleSocketAdapter(is1, os2);
				final SocketAdapter socket2 = new SimpleSocketAdapter(is2, os1);
				// Backend setup runs off the calling thread, so the caller can go straight on to
				// the handshake over socket2.
				Thread spawnThread = new Thread(new Runnable() {
						public void run() {
							try {
								DebuggingController controller = 
									com.sap.jvm.debugging.controller.Main.establishConnection(socket1, true);
								controller.shutdownOnError(true);
							} catch (IOException e) {
								Trace.error("Error while establishing local debugging connection", e);
							}
						}
					}, "Debugging Backend Starter");
				spawnThread.setDaemon(true);
				spawnThread.start();
				return socket2;
			} catch (IOException e) {
				throw new RuntimeException(e);
			}			
		}
		ServerSocket socket = null;
		int localBackendPort = -1;
		// Takes the first port for which createSocket succeeds; for example, with 2345 busy, 2346
		// is tried next.
		for (int i = 0; i < BACKEND_RANGE; i++) {
			localBackendPort = Main.BACKEND_PORT + i;
			try {
				socket = com.sap.jvm.debugging.controller.Main.createSocket(localBackendPort);
				break;
			} catch (IOException e) {
				// port not available, try the next one
				continue;
			}
		}
		if (socket == null) {
	        System.err.println("Unable to launch debugging backend locally in port range [" + BACKEND_PORT + ".." + (Main.BACKEND_PORT + Main.BACKEND_RANGE) + "].");
			System.exit(0);						
		}
		// Final copy so the starter thread can capture the bound socket.
		final ServerSocket serverSocket = socket;
		Thread spawnThread = new Thread(new Runnable() {
				public void run() {
					try {
						DebuggingController controller = 
							com.sap.jvm.debugging.controller.Main.establishConnection(serverSocket, true);
						controller.shutdownOnError(true);
					} catch (IOException e) {
						Trace.error("Error while establishing local debugging connection", e);
						// In socket mode a failed backend start ends the whole process, while the
						// pipe mode above only logs the error.
						System.exit(0);
					}
				}
			}, "Debugging Backend Starter");
		spawnThread.setDaemon(true);
		spawnThread.start();
		// The returned string is later split and connected to by connectToDebuggingBackend.
		return "localhost:" + localBackendPort;
	}

	/**
	 * Registers the termination listener, queues the initial packet, hands the controller to every
	 * view, queues breakpoints and the start packet, then starts the controller. In the write
	 * queue the connect request therefore comes before the breakpoint list and the start packet.
	 */
	private static void establishConnectionCommon(final FrontendController controller, final SwingDebugger context, DebuggingPacket initialPacket) {
		if (controller == null) return;

        if (TRACE) {
            Trace.debug("Connection established: frontend version=%d.%d, backend version=%d.%d",
            	new Object[] {0, 2, majorVersion, minorVersion});
        }

        // When the debuggee finishes, every view and the display name are reset before the user is
        // told.
        FrontendController.ControllerListener terminationListener = new FrontendController.ControllerListener() {
            public void finished() {
            	context.reset();
            	JOptionPane.showMessageDialog(null, "The debugged program terminated.", "Program termination", JOptionPane.INFORMATION_MESSAGE);
            }
        };
        controller.addListener(terminationListener);
        if (initialPacket != null) QueueHelper.put(controller.getWriteQueue(), initialPacket);
        context.threads.setController(controller);
        context.threads.setControllerListener(terminationListener);;
        context.locals.setController(controller);
        context.breakpoints.setController(controller);
        context.expressions.setController(controller);
        context.sources.setController(controller);
        handleInitialBreakpoints(controller.getWriteQueue());
        controller.start();
        // Each connection adds its own close listener to the frame. On close it sends a shutdown
        // packet unless keepalive is set, and always finishes the controller's journal.
        getFrame(context).addWindowListener(new WindowAdapter() {
        	@Override public void windowClosing(WindowEvent e) {
        		if (!Boolean.getBoolean("com.sap.jvm.debugging.ui.backend.keepalive")) {
        			QueueHelper.put(controller.getWriteQueue(), new ShutdownPacketImpl());
				}
        		controller.finishJournal();
        	}
        });
	}

	/**
	 * Lets the user pick a running JVM by host (null means local) and pid. A local JVM that
	 * supports file sockets gets a pid connect packet directly. Any other JVM gets a Vm handle,
	 * has debugging brought into the wait-for-debugger state and has its debug port read, and then
	 * a backend is chosen.
	 */
	public static void createControllerUsingBrowser(final SwingDebugger context) {
		final JFrame frame = getFrame(context);
        RunningJvmDialog dialog = new RunningJvmDialog(frame, context);
		if (!dialog.show()) return;

		boolean isLocal = dialog.getSelectedHost() == null;
		DebuggingPacket initialPacket = null;
		int debuggeePort = -1;
		final String name;
		if (isLocal && dialog.supportsFileSockets()) {
			initialPacket = new ConnectToPidPacketImpl(dialog.getSelectedProcessId());
			name = "localhost (pid " + dialog.getSelectedProcessId() + ")";
		} else {
			final Vm vm;
			if (isLocal) {
				vm = ProfilingCluster.getVm(dialog.getSelectedProcessId());
			} else {
				RemoteCluster cluster;
				try {
					// The remote Vm handle comes from the "RemoteCluster" object in the selected
					// host's RMI registry; a lookup failure shows an error and aborts.
					final Registry registry = LocateRegistry.getRegistry(dialog.getSelectedHost(), dialog.getSelectedPort());
					cluster = (RemoteCluster) registry.lookup("RemoteCluster");
					RemoteVm remoteVm = cluster.getVm(dialog.getSelectedProcessId());
					vm = cluster.getVm(remoteVm);
				} catch (RemoteException e) {
					Trace.error("Error while retrieving handle to remote debuggee", e);
					JOptionPane.showMessageDialog(frame,
						"Error while establishing the debugging connection:" + '\n' + e.getMessage() + " (" + e.getClass().getName() + ")" + '\n' +
						"Please, ensure that jvmmond is still running", "Connection Error", JOptionPane.ERROR_MESSAGE);
					return;
				} catch (NotBoundException e) {
					Trace.error("Error while retrieving handle to remote debuggee", e);
					JOptionPane.showMessageDialog(frame,
						"Error while establishing the debugging connection:" + '\n' + e.getMessage() + " (" + e.getClass().getName() + ")" + '\n' +
						"Please, ensure that jvmmond is still running", "Connection Error", JOptionPane.ERROR_MESSAGE);
					return;
				}
			}
			if (vm == null) {
				JOptionPane.showMessageDialog(frame, "Could not establish a connection to the VM. Process with pid " + dialog.getSelectedProcessId()
					+ " seems to be gone.", "Connection Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
			try {
				// If another debugger is attached, the user may stop it. The state is then polled
				// up to 20 times at 100 ms, about two seconds, for not-active, and interrupts are
				// ignored.
				if (vm.getDebugInfo().getDebugState() == DebugState.STATE_DEBUGGER_ATTACHED) {
					if (JOptionPane.showConfirmDialog(frame, "The selected VM is being debugged. Do you want to stop the ongoing debugging session?",
						"Warning", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) return;
					vm.stopDebug();
					int counter = 0;
					while ((vm.getDebugInfo().getDebugState() != DebugState.STATE_NOT_ACTIVE) && counter++ < 20) {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							// Busy wait
						}
					}
				}
				// From not-active, debugging is started without suspending. The state is then
				// polled up to 20 times at 100 ms for wait-for-debugger, and seeing attached
				// meanwhile means another debugger took the VM.
				if (vm.getDebugInfo().getDebugState() == DebugState.STATE_NOT_ACTIVE) {
					vm.startDebug(SuspendPolicy.SUSPEND_NONE);
					DebugState state;
					int counter = 0;
					while (((state = vm.getDebugInfo().getDebugState()) != DebugState.STATE_WAIT_FOR_DEBUGGER) && counter++ < 20) {
						if (state == DebugState.STATE_DEBUGGER_ATTACHED) {
							JOptionPane.showMessageDialog(frame, "Another debugger has already been attached to the selected VM.",
								"Connection Error", JOptionPane.ERROR_MESSAGE);
							return;
						}
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							// Busy wait
						}
					}
					// Checked again after the loop, since the loop also ends when the counter runs
					// out.
					if (vm.getDebugInfo().getDebugState() != DebugState.STATE_WAIT_FOR_DEBUGGER) {
						JOptionPane.showMessageDialog(frame, "Timeout while enabling debugging (possibly invalid VM state).",
							"Connection Error", JOptionPane.ERROR_MESSAGE);
						return;
					}
					debuggeePort = vm.getDebugInfo().getDebugPort();
				} else if (vm.getDebugInfo().getDebugState() == DebugState.STATE_WAIT_FOR_DEBUGGER) {
					debuggeePort = vm.getDebugInfo().getDebugPort();
				} else {
					JOptionPane.showMessageDialog(frame, "Invalid VM state (" + vm.getDebugInfo().getDebugState() + ").",
						"Connection Error", JOptionPane.ERROR_MESSAGE);
					return;
				}
			} catch (InvalidVmException e) {
				Trace.error("Error while setting up debuggee VM", e);
				JOptionPane.showMessageDialog(frame, "The state of the selected VM has changed.",
					"Connection Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
			// For example, a local VM waiting on port 8000 is named "localhost:8000".
			name = (isLocal ? "localhost" : dialog.getSelectedHost()) + ":" + debuggeePort;
		}
        
		final Object debuggingBackendAddress;
		// For a remote VM, the provider on the target host is asked to create a backend that
		// attaches to the debuggee at localhost from that host's view. A positive port means
		// success, giving host:backendPort, and no connect packet is added. RMI errors are only
		// traced and fall back to a local backend.
		if (!isLocal) {
			Object address = null;
			try {
				final Registry registry = LocateRegistry.getRegistry(dialog.getSelectedHost(), dialog.getSelectedPort());
				RemoteDebuggingBackendProvider provider = (RemoteDebuggingBackendProvider) registry.lookup("RemoteDebuggingProvider");
				int backendPort = provider.createDebuggingBackend("localhost", debuggeePort, false);
				if (backendPort > 0) {
					address = dialog.getSelectedHost() + ":" + backendPort;
				}
			} catch (RemoteException e) {
				Trace.debug("Error while spawning debugging backend on host " + dialog.getSelectedHost() + ", falling back to local debugging backend", e);
			} catch (NotBoundException e) {
				Trace.debug("Error while spawning debugging backend on host " + dialog.getSelectedHost() + ", falling back to local debugging backend", e);
			}
			if (address == null) {
				address = spawnDebuggingBackendLocally();
				if (initialPacket == null) {
					// isLocal is false in this branch, so the packet targets the selected host and
					// the local backend attaches across the network.
					initialPacket = new ConnectPacketImpl(isLocal ? "localhost" : dialog.getSelectedHost(), debuggeePort);
				}
			}
			debuggingBackendAddress = address;
		} else {
			// Locally, a pid packet chosen earlier is kept; otherwise the local backend is told to
			// attach to localhost at the debug port.
			debuggingBackendAddress = spawnDebuggingBackendLocally();
			if (initialPacket == null) {
				initialPacket = new ConnectPacketImpl("localhost", debuggeePort);
			}
		}
    	context.setName(name);
        connectToDebuggingBackend(context, debuggingBackendAddress, initialPacket);
	}

	/**
	 * Disconnects and stops the service, printing errors instead of throwing, so it can run from
	 * the close listener and from connect failure paths.
	 */
	private static void disconnectCloud(CloudService cloudService) {
		try {
			cloudService.disconnect();
			cloudService.stop();
		} catch (IOException e) {
			System.err.println("Error while stopping debugging session: " + e.getMessage());
		} catch (URISyntaxException e) {
			System.err.println("Error while stopping debugging session: URISyntaxException " + e.getMessage());
		}
	}

	/**
	 * The root of the thread tree is the main frame, because main places the tree inside the
	 * frame's split panes.
	 */
	private static JFrame getFrame(SwingDebugger context) {
		return (JFrame) SwingUtilities.getRoot(context.threads.getTree());
	}

	/**
	 * Sends the marker bytes and frontend version 0 and 2 as big-endian ints, then reads back the
	 * 14 marker bytes and checks them. It then stores the backend's two version ints in the static
	 * fields.
	 */
	private static void performHandshake(SocketAdapter socket)
		throws IOException {
		DataOutputStream dataOut =
			new DataOutputStream(socket.getOutputStream());
		dataOut.write(getBytes(SAPJVM_BACKEND));
		dataOut.writeInt(0); // frontend version
		dataOut.writeInt(2);
		dataOut.flush();

		byte[] handshake = new byte[SAPJVM_BACKEND.length()];
		int offset = 0;
		int result, length = handshake.length;
		// read may return fewer bytes than requested, so the loop keeps reading until the whole
		// marker has arrived; end of stream throws.
		while (length > 0) {
			result = socket.getInputStream().read(handshake, offset, length);
			if (result < 0) {
				throw new IOException("Connection closed before end of handshake");
			}
			offset += result;
			length -= result;
		}
		if (!Arrays.equals(handshake, getBytes(SAPJVM_BACKEND))) {
			throw new IOException("Received unexpected handshake: " + Arrays.toString(handshake));
		}

		// The raw reads consumed exactly the marker length, so the next bytes on the same stream
		// are the two version ints.
		DataInputStream dataIn =
			new DataInputStream(socket.getInputStream());
		majorVersion = dataIn.readInt();
		minorVersion = dataIn.readInt();
	}

	/**
	 * Keeps the low 8 bits of each char with no charset involved, which maps the ASCII marker
	 * one-to-one to bytes.
	 */
	private static byte[] getBytes(String value) {
		byte[] result = new byte[value.length()];
		for (int i = 0; i < result.length; i++) {
			result[i] = (byte) value.charAt(i);
		}
		return result;
	}

	/**
	 * Reads nine system properties, each a ';'-separated list for one breakpoint type, into one
	 * list in a fixed order. It queues one breakpoint list packet if anything was found and always
	 * queues the start packet after it. For example, the line property set to "A;B" adds two line
	 * breakpoints.
	 */
	private static void handleInitialBreakpoints(BlockingQueue<DebuggingPacket> writeQueue) {
		List<BreakpointSpecification> specs = new ArrayList<BreakpointSpecification>();

		handleBreakpoints(specs, BreakpointType.EXCEPTION,
				System.getProperty("com.sap.jvm.debugging.ui.breakpoints.exceptions"));

		handleBreakpoints(specs, BreakpointType.METHOD_ENTRY,
				System.getProperty("com.sap.jvm.debugging.ui.breakpoints.methodentry"));

		handleBreakpoints(specs, BreakpointType.ABSOLUTE_METHOD_LINE,
				System.getProperty("com.sap.jvm.debugging.ui.breakpoints.absolutemethod"));

		handleBreakpoints(specs, BreakpointType.RELATIVE_METHOD_LINE,
				System.getProperty("com.sap.jvm.debugging.ui.breakpoints.relativemethod"));

		handleBreakpoints(specs, BreakpointType.WATCH_POINT,
				System.getProperty("com.sap.jvm.debugging.ui.breakpoints.watch"));

		handleBreakpoints(specs, BreakpointType.LINE,
				System.getProperty("com.sap.jvm.debugging.ui.breakpoints.line"));

		handleBreakpoints(specs, BreakpointType.METHOD_BYTE_CODE_INDEX,
				System.getProperty("com.sap.jvm.debugging.ui.breakpoints.bci"));
		
		handleBreakpoints(specs, BreakpointType.METHOD_EXIT,
				System.getProperty("com.sap.jvm.debugging.ui.breakpoints.methodexit"));
		
		handleBreakpoints(specs, BreakpointType.TYPE_LINE,
				System.getProperty("com.sap.jvm.debugging.ui.breakpoints.typeline"));
		
		if (specs.size() > 0) {
			QueueHelper.put(writeQueue, new BreakpointListPacketImpl(specs.toArray(new BreakpointSpecification[specs.size()])));
		}
		QueueHelper.put(writeQueue, new StartDebuggingPacketImpl());
	}

	/**
	 * An unset property adds nothing; each ';'-separated piece is parsed by BreakpointParser with
	 * the given type, and a trailing ';' adds nothing because split drops trailing empty strings.
	 */
	private static void handleBreakpoints(List<BreakpointSpecification> specs, BreakpointType type,
			String breakpoints) {
		if (breakpoints != null) {
			String[] bps = breakpoints.split(";");
			for (String b : bps) {
				specs.add(BreakpointParser.deserialize(type, b));
			}
		}
	}

	/**
	 * Shared context for one debugger window. It holds the five view managers, the packet handler
	 * passed to each FrontendController, the configuration Properties that views and dialogs read
	 * and write, the display name and an optional log writer.
	 */
	public static class SwingDebugger {

		/**
		 * Loaded by main at start when present, and written by the close listener.
		 */
		public static final File DEFAULT_PROPERTY_LOCATION =
			new File(System.getProperty("user.home") + File.separator + ".debugger-config.properties");

		/**
		 * createManualController compares the name against this value to tell whether a connection
		 * name has been set yet.
		 */
		private static final String NOT_CONNECTED = "<not connected>";
		
		private final ThreadManager threads;

		private final LocalsManager locals;

		private final BreakpointManager breakpoints;
		
		private final ExpressionManager expressions;

		private final SourceCodeManager sources;

		/**
		 * Built once from the same managers and passed to every FrontendController, so each
		 * connection updates the same views.
		 */
		private final PacketHandlerImpl handler;

		private final Properties properties = new Properties();
		
		private String name;

		/**
		 * Null while logging is off.
		 */
		private TraceWriter writer;
		
				
		public SwingDebugger(ThreadManager threads, LocalsManager locals, BreakpointManager breakpoints,
			ExpressionManager expressions, SourceCodeManager sources) {
			this.name = NOT_CONNECTED;
			this.writer = null;
			this.threads = threads;
			this.locals = locals;
			this.breakpoints = breakpoints;
			this.expressions = expressions;
			this.sources = sources;
			this.handler =
				new PacketHandlerImpl(threads, locals, breakpoints, expressions, sources);
		}

		/**
		 * Called when the debuggee terminates; it clears each view and restores the not-connected
		 * name.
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
		 * Writes the whole property set; errors are only logged, and the stream is closed in
		 * finally.
		 */
		public void exportProperties(File targetFile) {
			BufferedOutputStream os = null;
			try {
				os = new BufferedOutputStream(new FileOutputStream(targetFile));
				properties.store(os, "sap jvm debugger configuration");
			} catch (IOException e) {
				Trace.warn("Error while storing debugger configuration.", e);
			} finally {
				if (os != null) {
					try {
						os.close();
					} catch (IOException e) {
						Trace.warn("Error while storing debugger configuration.", e);
					}
				}
			}
		}

		
		public void importProperties(File sourceFile) {
			// A snapshot taken before loading lets RunningJvmDialog compare old and new values.
			Properties before = new Properties();
			before.putAll(properties);

			BufferedInputStream is = null;
			try {
				is = new BufferedInputStream(new FileInputStream(sourceFile));
				// load adds or overwrites keys but removes none, so importing merges the file into
				// the current configuration; if it fails, the change notifications below are
				// skipped.
				properties.load(is);
				breakpoints.propertiesChanged();
				sources.propertiesChanged();
				RunningJvmDialog.propertiesChanged(this, before);
			} catch (IOException e) {
				Trace.warn("Error while loading debugger configuration", e);
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						Trace.warn("Error while loading debugger configuration.", e);
					}
				}
			}
		}
		
		/**
		 * Does not clear the Properties object itself; it asks each manager and dialog class in
		 * turn, passing this context to the dialogs.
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
		 * Package-private so that only code in this package, such as Main for each connection,
		 * renames the context.
		 */
		void setName(String name) {
			this.name = name;
		}

		/**
		 * Any current writer is closed first, so at most one log file is open at a time.
		 */
		public void enableLogging(File file) {
			if (writer != null) {
				writer.close();
			}
			try {
				writer = new TraceWriter(file);
			} catch (FileNotFoundException e) {
				Trace.error("Error while creating log redirection", e);
			}
		}
		
		/**
		 * The null check makes repeated calls harmless, for example a menu uncheck followed by the
		 * close handler.
		 */
		public void disableLogging() {
			if (writer != null) {
				writer.close();
				writer = null;
			}
		}
	}

}
