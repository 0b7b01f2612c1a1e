package com.sap.jvm.profiling.ui.launching.configuration;

import com.sap.jvm.tracing.Trace;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.Properties;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.IStreamsProxy;

/**
 * Copies its own class file into the temp directory so that another Java executable can run main
 * and report its system properties on stderr, which the caller then parses here.
 */
public class SapJvmStartupTester {

	/**
	 * Name of this class
	 */
	private static final String CLASS_NAME = SapJvmStartupTester.class.getName();

	/**
	 * Name of the package of this class
	 */
	private static final String PACKAGE = SapJvmStartupTester.class.getPackage().getName();

	/**
	 * Java temp directory
	 */
	private static final String CLASS_PATH = System.getProperty("java.io.tmpdir");

	/**
	 * Name of class file
	 */
	private static final String CLASS_FILE = SapJvmStartupTester.class.getSimpleName() + ".class";

	/**
	 * Pathname of the path of this class file
	 */
	private static final String PACKAGE_PATH = CLASS_PATH + File.separatorChar + PACKAGE.replace('.', File.separatorChar);

	/**
	 * Pathname of the this class file
	 */
	private static final String CLASS_FILE_PATH = PACKAGE_PATH + File.separatorChar + CLASS_FILE;

	/**
	 * System property key and value separator
	 */
	private static final char SEPARATOR = ' ';

	/**
	 * Java VM vendor property key
	 */
	private static final String KEY_VENDOR = "java.vm.vendor";

	/**
	 * Java VM profiling server availability property key
	 */
	private static final String KEY_PRF_SERVER = "com.sap.vm.profilingserver";

	/**
	 * SAP JVM Profiler Test output header
	 */
	private static final String OUTPUT_HEADER = "SAP JVM PROFILER TEST VM APPLICATION";

	/**
	 * SAP JVM startup test VM application entry point. This Java application outputs the 
	 * system properties to the standard error stream so that a caller can check 
	 * the following:
	 * 		- if SAP JVM is used
	 *		- if profiling server is available
	 *
	 * @param args Ignored
	 * @see #parseProperties(String)
	 */
	public static void main(String[] args) {
		// The header must come first: parseProperties rejects any output whose first line,
		// trimmed, is not exactly this text.
		System.err.println(OUTPUT_HEADER);
		// Each property becomes one line: the key, a single space, then the trimmed value. For
		// example "user.language en". Properties whose trimmed value is empty are skipped.
		for (Iterator<Object> iterator = System.getProperties().keySet().iterator(); iterator.hasNext() ; ) {
			final String key = iterator.next().toString();
			final String value = System.getProperty(key).trim();
			if (value.length() > 0) {
				final String line = key + SEPARATOR + value;
				System.err.println(line);
			}
		}
	}
	
	/**
	 * Creates the execution environment of the SAP JVM startup test VM application.
	 *
	 * @param javaExecutablePath The pathname of the Java executable
	 * @param vmArgs The array of VM arguments, null for no arguments
	 * @return The command array, or null if the class file could not be copied
	 */
	static String[] createExecutionEnvironment(final String javaExecutablePath, final String[] vmArgs) {
		try {		
			final File classPathDir = Files.createTempDirectory("sapjvmtest").toFile();
			final File classFile = new File(classPathDir, PACKAGE.replace('.', File.separatorChar) + File.separatorChar + CLASS_FILE);
			// The class file is written into a new directory created for this call only, so
			// no earlier copy exists and the file is always written fresh.
			if (!(classFile.exists() && checkCRC())) {
				// copy the class file to the temp directory...
				classFile.getParentFile().mkdirs();
				final FileOutputStream outputStream = new FileOutputStream(classFile, false);
				// The name is relative, so it resolves in the package of
				// ProfilingLaunchDelegateUtils.
				final InputStream inputStream = ProfilingLaunchDelegateUtils.class.getResourceAsStream(CLASS_FILE);
				final byte[] buffer = new byte[1024];
				int length;
				// read returns -1 at end of stream, so the loop stops on any count that is not
				// positive.
				while ((length = inputStream.read(buffer)) > 0) {
					outputStream.write(buffer, 0, length);
				}
				outputStream.close();
			}
			// create the command with the path to Java...
			final String[] cmdarray;
			// VM arguments must come before the class name, or the child would get them as program
			// arguments. For example, {"-Xmx64m"} gives 5 elements: executable, -Xmx64m, -cp, temp
			// dir, class name.
			if (vmArgs == null) {
				// The classpath is the new temp directory root because the class file was written
				// under a subdirectory path matching its package.
				cmdarray = new String[] { javaExecutablePath, "-cp", classPathDir.getAbsolutePath(), CLASS_NAME };
			} else {
				// get the Java args...
				cmdarray = new String[4+vmArgs.length];
				int i=0;
				cmdarray[i++] = javaExecutablePath;
				for (String element : vmArgs) {
					cmdarray[i++] = element;
				}
				cmdarray[i++] = "-cp";
				cmdarray[i++] = classPathDir.getAbsolutePath();
				cmdarray[i++] = CLASS_NAME;
			}
			return cmdarray;
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached only after an IOException while copying the class file.
		return null;
	}
	
	/**
	 * Gets the VM test dataset for a given process, where
	 * the data is read out of the <code>IProcess.getStreamsProxy().getErrorStreamMonitor()</code>.
	 *
	 * @param process IProcess
	 * @return The instance of {@link VMTestInfo}
	 */
	static VMTestInfo getVmTestInfo(final IProcess process) {
		final IStreamsProxy streamsProxy = process.getStreamsProxy();
		if (streamsProxy != null) {
			final String text = streamsProxy.getErrorStreamMonitor().getContents();
			final Properties props = parseProperties(text);
			return props != null ? new VMTestInfo(props) : new VMTestInfo(text);
		}
		return null;
	}
	
	/**
	 * Checks whether the {@link SapJvmStartupTester} class file in the temp 
	 * directory is invalid. If it is, then this class file should be
	 * replaced.
	 *
	 * @return <code>true</code> if valid in the temp directory; <code>false</code> otherwise
	 */
	private static boolean checkCRC() {
		InputStream installedClassStream = null;
		InputStream currentClassStream = null;
		try {
			installedClassStream = SapJvmStartupTester.class.getResourceAsStream(CLASS_FILE);
			currentClassStream = new FileInputStream(CLASS_FILE_PATH);
			final Checksum checkSum1 = new CRC32();
			final Checksum checkSum2 = new CRC32();
			int len = 0;
			byte[] buffer = new byte[1024];
			while ((len = installedClassStream.read(buffer)) > 0) {
				checkSum1.update(buffer, 0, len);
			}
			while ((len = currentClassStream.read(buffer)) > 0) {
				checkSum2.update(buffer, 0, len);
			}
			if (checkSum1.getValue() == checkSum2.getValue()) {
				installedClassStream.close();
				currentClassStream.close();
				return true;
			} else {
				Trace.warn("Invalid <<" + SapJvmStartupTester.class.getSimpleName() + ">> class in the Temp directory. CRC32 check failed!");
			}
		} catch (IOException e) {
			if (installedClassStream != null) try { installedClassStream.close(); } catch (IOException e1) { e1.printStackTrace(); }
			if (currentClassStream != null) try { currentClassStream.close(); } catch (IOException e1) { e1.printStackTrace(); }
			return false;
		}
		try {
			installedClassStream.close();
			currentClassStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Parses the error output of the SAP JVM startup test VM
	 * application in order to retrieve {@link Properties} instance.
	 * 
	 * @param errOut The content of <code>ERROR_OUT</code> output
	 * @return The instance of {@link Properties}
	 */
	private static Properties parseProperties(String errOut) {
		final BufferedReader bufferedReader = new BufferedReader(new StringReader(errOut));
		try {
			String line = bufferedReader.readLine();
			if (line == null) {
				return null;
			} else {
				line = line.trim();
				if (!line.equals(OUTPUT_HEADER)) {
					return null;
				}
			}
			int idx;
			final Properties props = new Properties();
			while ((line = bufferedReader.readLine()) != null) {
				// The key is the text before the first space and the value is the trimmed rest.
				// For example "a.b x y" gives key "a.b" and value "x y".
				idx = line.indexOf(SEPARATOR);
				props.setProperty(line.substring(0, idx), line.substring(idx+1).trim());
			}
			// Returns null instead of an empty set so the caller builds an error instance.
			return !props.isEmpty() ? props : null;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * {@link VMTestInfo} contains the information about the executed VM
	 * application.
	 * 
	 */
	static class VMTestInfo {     

		/**
		 * Error flag
		 */
		private boolean isError;
		
		/**
		 * SAP JVM flag
		 */
		private boolean sapJvm;
		
		/**
		 * Profiling server availability flag
		 */
		private boolean profilingServer;
		
		/**
		 * Properties set
		 */
		private Properties props;
		
		/**
		 * Error message
		 */
		private String errorMsg;
		
		/**
		 * Creates an error instance of {@link VMTestInfo}.
		 * 
		 * @param err The error message
		 */
		private VMTestInfo(String err) {
			// In an error instance the props field stays null and both flags stay false.
			isError = true;
			errorMsg = err;
		}
		
		/**
		 * Creates an instance of {@link VMTestInfo} with the given filled
		 * properties.
		 * 
		 * @param props {@link Properties} instance
		 */
		private VMTestInfo(Properties props) {
			this.props = props;
			// The vendor property must be present. The check is a case-sensitive substring match
			// on "SAP".
			sapJvm = props.getProperty(KEY_VENDOR).contains("SAP");
			if (sapJvm) {
				// Checked only for an SAP JVM. parseBoolean gives true only for "true", in any
				// case. A missing key gives false.
				profilingServer = props.containsKey(KEY_PRF_SERVER) ? Boolean.parseBoolean(props.getProperty(KEY_PRF_SERVER)) : false;
			}
		}
		
		/**
		 * Returns whether an error occurred during the execution of the
		 * test VM application.
		 * 
		 * @return <code>true</code> if error occurred; <code>false</code> otherwise
		 */
		public boolean isVmStartupError() {
			return isError;
		}
		
		/**
		 * Returns the error message.
		 * 
		 * @return the error message
		 */
		public String getErrorMessage() {
			return errorMsg;
		}
		
		/**
		 * Returns whether <code>java.vm.vendor</code> property is set
		 * and the given Java VM is SAP Java SE VM.
		 * 
		 * @return <code>true</code> if SAP Java SE VM; <code>false</code> otherwise
		 */
		public boolean isSapJvm() {
			return sapJvm;
		}
		
		/**
		 * Returns whether the profiling server is available.
		 * 
		 * @return <code>true</code> if the profiling server is there; <code>false</code> otherwise
		 */
		public boolean isProfilingServerAvailable() {
			return profilingServer;
		}
		
		/**
		 * Returns {@link Properties} instance with the system properties.
		 * 
		 * @return {@link Properties}
		 */
		public Properties getSystemProperties() {
			return props;
		}
		
	}

}
