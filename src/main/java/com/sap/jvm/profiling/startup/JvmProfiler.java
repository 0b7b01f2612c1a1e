/*
 * Starts an Eclipse/OSGi desktop application from the running JVM's installation. checkedMain runs
 * a fixed sequence of steps: it chooses the workspace, moves logging into it, shows a splash, maps
 * the host OS and CPU to OSGi platform names, and finds the org.eclipse.osgi jar under
 * javaHome/lib/plugins. It then splits the command line, publishes everything as system properties
 * and calls EclipseStarter.run through reflection. The steps hand data to each other through
 * static fields (instanceLocation, os/ws/arch, OSGIBundle, eclipseStarterRun, eclipseArgsList,
 * fileArgs, out), so each step depends on the ones before it. An exit value of 23 launches a fresh
 * JVM on the same main class, and any Throwable from the sequence ends in an error popup and exit
 * -1.
 */
package com.sap.jvm.profiling.startup;

import com.sap.jvm.tracing.Trace;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public class JvmProfiler {
	
	// --------------------------------------------------------------------------------------------
	// CONSTANTS
	// --------------------------------------------------------------------------------------------
	
	static final String VERSION = "2.4.10";
	
	/** 
	 * Exit code returned by the application to request a restart.
	 */
	private static final Integer EXIT_RESTART = 23;
	
	/**
	 * Default workspace folder name, placed directly under user.home when the marker file gives no
	 * location.
	 */
	private static final String WORKSPACE_DIRECTORY = "jvmprofiler_24";	
	
	private static final String osProperty = System.getProperty("os.name");
	private static final String archProperty = System.getProperty("os.arch");
	/**
	 * Static initializers run in textual order, so osProperty and archProperty must stay above
	 * this line; detectOS reads osProperty and would throw NullPointerException if it were
	 * declared later.
	 */
	static final String javaHome = detectJavaHome();
	static final OS theOS = detectOS();
	static final boolean isJDKModularized = isJDK9OrHigher();
	
	// --------------------------------------------------------------------------------------------
	// FIELDS
	// --------------------------------------------------------------------------------------------
	
	private static File OSGIBundle;
	/**
	 * Set by resolveBundles from the OSGi jar's own class loader and invoked statically (null
	 * target) in startProfiler.
	 */
	private static Method eclipseStarterRun;
	/**
	 * Stays System.err until setLogFile succeeds, so anything logged before that step, such as
	 * look-and-feel failures, goes to stderr.
	 */
	private static PrintStream out = System.err;
	private static SimpleDateFormat date = new SimpleDateFormat("[yyyy/MM/dd HH:mm:ss]");
	
	/**
	 * Null until getWorkspaceLocation runs; after that method returns normally it is non-null and
	 * non-empty, otherwise an IOException has been thrown.
	 */
	private static String instanceLocation = null;
	/**
	 * OSGi platform identifiers set by determineOSArchitecture; for example Linux on amd64 gives
	 * linux, gtk and x86_64.
	 */
	private static String os, ws, arch;
	
	/**
	 * Arguments that are not existing files, forwarded unchanged to EclipseStarter.run.
	 */
	private static List<String> eclipseArgsList = new ArrayList<String>();
	/**
	 * Paths of file arguments joined with the literal separator %SEP%, later published as
	 * prf.startup.file.
	 */
	private static StringBuilder fileArgs = new StringBuilder();
	
	// --------------------------------------------------------------------------------------------
	// ENUMS
	// --------------------------------------------------------------------------------------------

	public enum OS {
		WINDOWS,
		MACOS,
		LINUX,
		UNSUPPORTED;
		
		public boolean isWindows() {
			return this == WINDOWS;
		}
		public boolean isMacOs() {
			return this == MACOS;
		}
		public boolean isLinux() {
			return this == LINUX;
		}
	}
	

	// --------------------------------------------------------------------------------------------
	// Entry Points
	// --------------------------------------------------------------------------------------------

	/**
	 * This enables to throw checked exceptions. 
	 * The goal is to either (re-)start the main application properly or show an error dialog and terminate. 
	 */
	public static void main(String[] args) {
		// Catches Throwable, including Errors, so every startup failure reaches the popup instead
		// of ending silently; the stack trace is rendered into a string for the dialog.
		try {
			checkedMain(args);
		} catch (Throwable e) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw, true);
			e.printStackTrace(pw);
			DisplayErrorPopup.show(sw.getBuffer().toString());
			System.exit(-1);
		}
	}

	/**
	 * This is the "real" main method that performs all relevant startup tasks:
	 * look and feel, workspace selection, logging, splash screen, platform checks,
	 * bundle resolution, argument parsing and finally the start of the profiler.
	 */
	private static void checkedMain(String[] args) throws Exception {
		// Order matters: the look and feel must be set before the workspace dialog can appear,
		// setLogFile needs instanceLocation, and setEclipseRuntimeProperties needs os/ws/arch and
		// OSGIBundle from the two steps before it.
		setLookAndFeel();
		getWorkspaceLocation();
		setLogFile();
		SplashScreen.show();
		determineOSArchitecture();
		resolveBundles();
		parseArguments(args);
		setEclipseRuntimeProperties();
		startProfiler();
	}

	/**
	 * @return the base directory of the installed SAP JVM - i.e directory
	 *         java.home points to with the trailing "jre" filtered out.
	 */
	private static String detectJavaHome() {
		// Backslashes are normalized first so the suffix test works on Windows; for example
		// C:\jdk\jre becomes C:/jdk, while /opt/jvm stays unchanged.
		String jh = System.getProperty("java.home").replace('\\', '/');
		return jh.endsWith("/jre") ? jh.substring(0, jh.length() - "/jre".length()) : jh;
	}

	private static OS detectOS() {
		// The match is a case-insensitive substring test on os.name; for example "Windows 10"
		// gives WINDOWS and "Mac OS X" gives MACOS.
		final String osPropLower = osProperty.toLowerCase();
		if (osPropLower.indexOf("mac os x") != -1) {
			return OS.MACOS;
		} else if (osPropLower.indexOf("linux") != -1) {
			return OS.LINUX;
		} else if (osPropLower.indexOf("windows") != -1) {
			return OS.WINDOWS;
		}
		return OS.UNSUPPORTED;
	}

	/**
	 * @return <code>true</code> if the SAP JVM being used is of version 9 or
	 *         higher, <code>false</code> otherwise.
	 */
	private static boolean isJDK9OrHigher() {
		String javaVersion = System.getProperty("java.version");
		// Only the text before the first dot counts: "11.0.2" gives 11 (true), "1.8.0_202" gives 1
		// (false), and a version with no dot such as "17" takes the else branch and yields false.
		int indexOfFirstDot = javaVersion.indexOf(".");
		if (indexOfFirstDot >= 0) {
			try {
				return Integer.valueOf(javaVersion.substring(0, indexOfFirstDot)) >= 9;
			} catch (NumberFormatException nfe) {
				return false; // not the expected string format
			}
		} else {
			return false; // not the expected java version string
		}
	}

	private static void setLookAndFeel() {
		// macOS keeps the default look and feel; on other systems a failure is only logged and
		// startup continues.
		if (!theOS.isMacOs()) {
			try {
				UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			}
			catch (final ClassNotFoundException | InstantiationException | IllegalAccessException
					| UnsupportedLookAndFeelException e) {
				logInfo("Could not install the system look and feel.");
				logException(e);
			}
		}
	}

	/**
	 * This method looks for the workspace directory of the profiler. Additional magic is placed into the hidden file
	 * <code>userHome/.profiler24</code>. A <code>Properties</code> file with the key <code>WP_LOCATION</code> is expected there.
	 */
	private static void getWorkspaceLocation() throws IOException {
		final String userHome = System.getProperty("user.home");
		final String defaultWorkspace = userHome + File.separator + WORKSPACE_DIRECTORY;
		// Hidden marker file holding WP_LOCATION, WP_SWITCH_KEY and optional WP_HISTORY_0..9 as a
		// Properties file.
		final File wpMarkerFile = new File(userHome, ".profiler24");
		Properties props = new Properties();
		if (wpMarkerFile.exists()) {
			try {
				props.load(new FileInputStream(wpMarkerFile));
				instanceLocation = props.getProperty("WP_LOCATION");
			} catch (final IOException e) {
				Trace.error(e);
				// The properties are reset so no half-loaded keys are written back later;
				// instanceLocation is still null here, so the dialog path below runs.
				props = new Properties();
			}
		}
		// Reached on first start, or when the marker file lacks WP_LOCATION or could not be read.
		if (instanceLocation == null) {
			String home = System.getProperty("user.home") + File.separator + WORKSPACE_DIRECTORY;
			// If the default workspace already contains workbench metadata it is reused without
			// asking.
			if (new File(home+"\\.metadata\\.plugins\\com.sap.jvm.profiling.ui.workbench\\workspace").exists()){
				instanceLocation = home;
			} else {
				instanceLocation = WorkspaceSelectDialog.show(defaultWorkspace, null);
			}

			if (instanceLocation == null || instanceLocation.isEmpty()) {
				throw new IOException("Workspace location must hava a value after running the selection dialog.");
			}
			// createNewFile just returns false when the file already exists, so this is harmless
			// on a rewrite.
			wpMarkerFile.createNewFile();
			props.put("WP_LOCATION", instanceLocation);
			props.put("WP_SWITCH_KEY", String.valueOf(false));
			props.store(new FileOutputStream(wpMarkerFile), "SAPJVM Profiler Workspace");
		} else if (Boolean.parseBoolean(props.getProperty("WP_SWITCH_KEY"))) {
			final List<String> history = new ArrayList<String>();
			// History keys are read in order from 0 and reading stops at the first missing index,
			// capped at 10; for example _0, _1 and _3 yield only two entries.
			for (int i = 0; i < 10; i++) {
				final String wp = props.getProperty("WP_HISTORY_" + i);
				if (wp == null) {
					break;
				}
				history.add(wp);
			}
			instanceLocation = WorkspaceSelectDialog.show(instanceLocation, history);
			if (instanceLocation == null || instanceLocation.isEmpty()) {
				throw new IOException("Workspace location must hava a value after running the selection dialog.");
			}
			// The switch flag is cleared so the next start uses the new location without the
			// dialog; the history keys are left as loaded.
			props.put("WP_LOCATION", instanceLocation);
			props.put("WP_SWITCH_KEY", String.valueOf(false));
			props.store(new FileOutputStream(wpMarkerFile), "SAPJVM Profiler Workspace");
		}
	}
	
	private static void setLogFile() {
		// The same configuration folder later becomes osgi.configuration.area.
		File logDir = new File(instanceLocation + "/configuration");
		
		if(!logDir.exists()) {
			if(!logDir.mkdirs()) {
				// Every failure in this method returns silently and leaves out pointing at
				// System.err.
				return;
			}
		}
		
		File logFile = new File(logDir, "startup.log");
		
		if(!logFile.exists()) {
			try {
				logFile.createNewFile();
			} catch (IOException e) {
				return;
			}
		}
		
		if(!logFile.canWrite()) {
			return;
		}
		
		try {
			// Append is false, so each start overwrites the previous startup.log; autoflush makes
			// each println reach the file immediately.
			out = new PrintStream(new FileOutputStream(logFile, false), true);
		} catch (FileNotFoundException e) {
			return;
		}
	}
	
	private static void determineOSArchitecture() throws Exception {
		logInfo("Checking the runtime environment...");
		// UNSUPPORTED falls through to default and aborts startup.
		switch (theOS) {
		case LINUX:
			os = "linux";
			ws = "gtk";
			break;
		case MACOS:
			os = "macosx";
			ws = "cocoa";
			break;
		case WINDOWS:
			os = "win32";
			ws = "win32";
			break;
		default:
			final String problem = "Invalid OS. " + osProperty + " is not supported by the SAP JVM Profiler.";
			logError(problem);
			throw new Exception(problem);
		}

		// For example "amd64" maps to x86_64, and any value not listed, such as "aarch64", throws.
		if ("i386".equals(archProperty) || "x86".equals(archProperty)) {
			arch = "x86";
		} else if ("amd64".equals(archProperty) || "x86_64".equals(archProperty)) {
			arch = "x86_64";
		} else if ("ia64".equals(archProperty)) {
			arch = "ia64";
		} else {
			final String problem = "Invalid platform architecture. " + archProperty
					+ " is not supported by the SAP JVM Profiler.";
			logError(problem);
			throw new Exception(problem);
		}
	}
	
	private static void resolveBundles() throws Exception {
		logInfo("Resolving the Eclipse startup bundle...");
		File pluginsDir = new File(javaHome + "/lib/plugins");

		// If several org.eclipse.osgi_ jars exist, the last one in listing order wins, and
		// File.listFiles does not guarantee any order.
		for (File bundle : pluginsDir.listFiles()) {
			if (bundle.getName().startsWith("org.eclipse.osgi_")) {
				OSGIBundle = bundle;
			}
		}

		if (OSGIBundle == null) {
			logError("OSGI Bundle is unresolved");
			throw new IOException("OSGI Bundle is unresolved");
		}

		// The loader holds only the OSGi jar; it delegates to the default parent loader for
		// everything else.
		URLClassLoader initialEclipseUCL = new URLClassLoader(new URL[] { OSGIBundle.toURI().toURL() });

		Class<?> eclipseStarterClass = initialEclipseUCL.loadClass("org.eclipse.core.runtime.adaptor.EclipseStarter");
		// The looked-up signature must match the two arguments passed in startProfiler: a String
		// array and a Runnable.
		eclipseStarterRun = eclipseStarterClass.getMethod("run", new Class[] { String[].class, Runnable.class });

	}

	private static void parseArguments(String[] args) {
		logInfo("Parsing arguments...");
		if (args != null && args.length > 0) {
			for (int i = 0; i < args.length; i++) {
				// Any argument naming an existing regular file counts as a file to open. For
				// example, with -clean, /tmp/a.hprof and /tmp/b.hprof given and both files
				// present, eclipseArgsList is [-clean] and fileArgs is
				// /tmp/a.hprof%SEP%/tmp/b.hprof.
				File f = new File(args[i]);

				if (f.isFile()) {
					logInfo("File argument: " + args[i]);

					if (fileArgs.length() > 0) {
						fileArgs.append("%SEP%");
					}

					fileArgs.append(args[i]);
				} else {
					logInfo("Eclipse argument: " + args[i]);
					eclipseArgsList.add(args[i]);
				}
			}
		}
	}
	
	private static void setEclipseRuntimeProperties() {
		logInfo("Setting up profiler runtime...");
		
		// OSGI Properties
		System.setProperty("eclipse.product", "com.sap.jvm.profiling.ui.rcp.SapJVMProfilingProduct");
		// The instance area and the configuration area both live under the chosen workspace.
		System.setProperty("osgi.instance.area", instanceLocation);
		System.setProperty("osgi.configuration.area", instanceLocation + "/configuration");
		System.setProperty("osgi.os", os);
		System.setProperty("osgi.ws", ws);
		System.setProperty("osgi.arch", arch);
		 // The SWT fragment name is assembled from ws.os.arch, for example
		 // org.eclipse.swt.gtk.linux.x86_64, so determineOSArchitecture must have run.
		 System.setProperty("osgi.bundles",
		 "bcpg,bcprov,bcutil,com.ibm.icu,com.sun.jna,com.sun.jna.platform,com.sap.tools.memory.bobj,com.sap.tools.memory.netweaver.ui,com.sap.tools.memory.netweaver,com.sap.tools.memory.scripts,com.sap.tools.memory.sidecar,com.sap.tools.offlineanalysis.api,com.sap.tools.offlineanalysis.branding,com.sap.tools.threads.api,com.sap.tools.threads.ui,javax.el,jakarta.annotation-api,jakarta.inject.jakarta.inject-api,javax.servlet.jsp,javax.servlet,org.apache.batik.constants,org.apache.batik.css,org.apache.batik.i18n,org.apache.batik.util,org.apache.commons.codec,org.apache.commons.jxpath,org.apache.commons.logging,org.apache.jasper.glassfish,org.apache.lucene.analyzers-common,org.apache.lucene.analyzers-smartcn,org.apache.lucene.core,org.apache.lucene.misc,org.eclipse.birt.chart.device.extension,org.eclipse.birt.chart.device.swt,org.eclipse.birt.chart.engine.extension,org.eclipse.birt.chart.engine,org.eclipse.birt.core,org.eclipse.compare.core, org.eclipse.core.commands,org.eclipse.core.contenttype,org.eclipse.core.databinding.observable,org.eclipse.core.databinding.property,org.eclipse.core.databinding,org.eclipse.core.expressions,org.eclipse.core.filebuffers,org.eclipse.core.filesystem, org.eclipse.core.jobs,org.eclipse.core.net,org.eclipse.core.resources,org.eclipse.core.runtime@start,org.eclipse.core.variables,org.eclipse.e4.core.commands,org.eclipse.e4.core.contexts,org.eclipse.e4.core.di.annotations,org.eclipse.e4.core.di.extensions.supplier,org.eclipse.e4.core.di.extensions,org.eclipse.e4.core.di,org.eclipse.e4.core.services,org.eclipse.e4.emf.xpath,org.eclipse.e4.ui.bindings,org.eclipse.e4.ui.dialogs,org.eclipse.e4.ui.css.core,org.eclipse.e4.ui.css.swt.theme,org.eclipse.e4.ui.ide,org.eclipse.e4.ui.css.swt,org.eclipse.e4.ui.di,org.eclipse.e4.ui.model.workbench,org.eclipse.e4.ui.services,org.eclipse.e4.ui.widgets,org.eclipse.e4.ui.workbench.addons.swt,org.eclipse.e4.ui.workbench.renderers.swt,org.eclipse.e4.ui.workbench.swt,org.eclipse.e4.ui.workbench,org.eclipse.e4.ui.workbench3,org.eclipse.emf.common,org.eclipse.emf.ecore.change,org.eclipse.emf.ecore.xmi,org.eclipse.emf.ecore,org.eclipse.equinox.app,org.eclipse.equinox.bidi,org.eclipse.equinox.common@2:start,org.apache.felix.scr@1:start,org.eclipse.equinox.event,org.eclipse.equinox.http.jetty,org.eclipse.equinox.http.registry,org.eclipse.equinox.http.servlet,org.eclipse.equinox.jsp.jasper.registry,org.eclipse.equinox.jsp.jasper,org.eclipse.equinox.p2.artifact.repository,org.eclipse.equinox.p2.core, org.eclipse.equinox.p2.engine,org.eclipse.equinox.p2.jarprocessor,org.eclipse.equinox.p2.metadata.repository, org.eclipse.equinox.p2.metadata,org.eclipse.equinox.p2.repository,org.eclipse.equinox.preferences,org.eclipse.equinox.registry,org.eclipse.equinox.security, org.eclipse.help.base,org.eclipse.help.ui,org.eclipse.help.webapp,org.eclipse.help,org.eclipse.jdt.annotation,org.eclipse.jetty.http,org.eclipse.jetty.io,org.eclipse.jetty.security,org.eclipse.jetty.server,org.eclipse.jetty.servlet,org.eclipse.jetty.util,org.eclipse.jface.databinding,org.eclipse.jface.notifications,org.eclipse.jface.text,org.eclipse.jface,org.eclipse.mat.api,org.eclipse.mat.chart.ui,org.eclipse.mat.chart,org.eclipse.mat.hprof,org.eclipse.mat.jruby.resolver,org.eclipse.mat.parser,org.eclipse.mat.report,org.eclipse.mat.ui.help,org.eclipse.mat.ui,org.osgi.service.cm,org.osgi.service.component,org.osgi.service.event,org.osgi.service.metatype,org.osgi.service.prefs,org.osgi.util.function,org.osgi.util.promise,org.eclipse.pde.runtime,org.eclipse.swt."
		 +
		 ws + "." + os + "." + arch
				+ ",org.eclipse.swt,org.eclipse.text,org.eclipse.ui.cheatsheets,org.eclipse.ui.editors@start, org.eclipse.ui.forms,org.eclipse.ui.ide, org.eclipse.ui.intro,org.eclipse.ui.navigator,org.eclipse.ui.views.log,org.eclipse.ui.views,org.eclipse.ui.workbench.texteditor,org.eclipse.ui.workbench,org.eclipse.ui,org.mozilla.javascript,org.eclipse.urischeme,org.tukaani.xz,org.w3c.css.sac,org.w3c.dom.events,org.w3c.dom.smil,org.w3c.dom.svg,com.sap.jvm.profiling.ui.icons,com.sap.jvm.profiling.ui.rcp,com.sap.jvm.profiling.ui.util,com.sap.jvm.profiling.ui.widgets,com.sap.jvm.profiling.ui.workbench,com.sap.jvm.tools.core"
		);
		System.setProperty("osgi.clean", "true");
		System.setProperty("osgi.bundles.defaultStartLevel", "4");
		System.setProperty("osgi.install.area", "file:" + javaHome + "/lib");
		// Points the framework at the jar that resolveBundles located.
		System.setProperty("osgi.framework", "file:" + OSGIBundle.getAbsolutePath());
		System.setProperty("osgi.configuration.cascaded", "false");

		// The property is set only when at least one file argument was found.
		if (fileArgs.length() > 0) {
			System.setProperty("prf.startup.file", fileArgs.toString());
		}
	}
	
	private static void startProfiler() throws Exception {
		logInfo("Starting the SAP JVM Profiler RCP Application...");
		// The teardown is passed to EclipseStarter and also run in finally, so the splash closes
		// even when the start fails; running it twice is harmless because it nulls its fields.
		final Runnable splashTearDown = SplashScreen.getTearDown();
		Object result = null;
		try {
			result = eclipseStarterRun.invoke(null,
					eclipseArgsList.toArray(new String[eclipseArgsList.size()]), splashTearDown);
		}
		catch (final IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
			logError("Starting the SAP JVM Profiler failed.");
			logException(e);
			throw e;
		}
		finally {
			splashTearDown.run();
		}
		// A null result is only logged as a warning, and the process still exits with code 0.
		if (result == null) {
			logWarning("EclipseStarter.run(...) returned null.\n" + instanceLocation
					+ "/.metadata/.log may contain additional information.");
		}
		else if (EXIT_RESTART.equals(result)) {
			// The relaunch passes none of the original arguments, is not waited on, and the
			// current JVM exits right after starting it.
			final List<String> commandLine = new ArrayList<String>(5);
			commandLine.add(javaHome + (theOS.isWindows() ? "/bin/javaw" : "/bin/java"));
			if (theOS.isMacOs()) {
				commandLine.add("-XstartOnFirstThread");
			}
			if (isJDKModularized) {
				commandLine.add("--add-modules=sapjvm.profiling.tools");
			} else {
				commandLine.add("-cp");
				commandLine.add(javaHome + "/lib/sapjvm-tools.jar");
			}
			commandLine.add("com.sap.jvm.profiling.startup.JvmProfiler");
			new ProcessBuilder(commandLine).start();
		}
		System.exit(0);
	}
	
	static void logError(String msg) {
		out.println(date.format(new Date())+" ERROR     : "+msg);
	}
	
	static void logWarning(String msg) {
		out.println(date.format(new Date())+" WARNING   : "+msg);		
	}
	
	static void logInfo(String msg) {
		out.println(date.format(new Date())+" INFO      : "+msg);		
	}
	
	/**
	 * Writes the message, then a blank line, then the full stack trace to the same stream.
	 */
	static void logException(Throwable th) {
		out.println(date.format(new Date())+" EXCEPTION : "+th.getMessage());
		out.println();
		th.printStackTrace(out);
	}
}
