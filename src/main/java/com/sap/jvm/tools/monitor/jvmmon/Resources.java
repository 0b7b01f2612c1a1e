package com.sap.jvm.tools.monitor.jvmmon;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * This class provides access to the texts and resources used by jvmmon.
 *
 */
public final class Resources {
	private static final String BUNDLE_NAME = "com.sap.jvm.tools.monitor.jvmmon.resources.JvmMonResources";
	private static ResourceBundle resources = null;

	private static final Object lock = new Object();

	private Resources() {
		// Throws even when the constructor is called through reflection.
		throw new AssertionError();
	}

	static {
		try {
			// A missing bundle is only printed. getString then returns a placeholder for every
			// key.
			resources = ResourceBundle.getBundle(BUNDLE_NAME);
		} catch (MissingResourceException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Retrieves the text from the resources identified by the specified key. If
	 * the requested key is not defined, the specified arguments contain
	 * information about the missing resource.
	 *
	 * @param key
	 *            the resource key
	 * @param args
	 *            the arguments to pass to the message formatter
	 * @return the formatted text
	 */
	public static String getText(String key, Object... args) {
		String format = getString(key);
		// Unknown keys still produce text. The placeholder shows up to three of the arguments.
		if (format == null) {
			format = "missing resource key: key = \"" + key + "\", "
					+ "arguments = \"{0}\", \"{1}\", \"{2}\"";
		}

		String ss = null;
		// All formatting is serialized on one shared lock.
		synchronized (lock) {
			ss = MessageFormat.format(format, args);
		}
		return ss;
	}

	private static String getString(String key) {
		if (resources != null) {
			try {
				return resources.getString(key);
			} catch (MissingResourceException e) {
				return null;
			}
		}
		return "missing resource bundle: key = \"" + key + "\", "
	 			+ "arguments = \"{0}\", \"{1}\", \"{2}\"";
	}
}
