package com.sap.jvm.tools.monitor.jvmmon2.gui;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Static lookup of localized texts from a bundle loaded once when the class is initialized.
 */
public final class Resources {
    private static final String BUNDLE_NAME = "com.sap.jvm.tools.monitor.jvmmon.resources.JvmMonResources";

    private static ResourceBundle resources = null;

    private static final Object lock = new Object();

    static {
        // Load the resources.
        try {
            // If loading fails, resources stays null. Every lookup then returns a placeholder text
            // instead of throwing.
            resources = ResourceBundle.getBundle(BUNDLE_NAME);
        } catch (MissingResourceException e) {
            e.printStackTrace();
        }
    }

    // not instantiable
    private Resources() {
        throw new AssertionError();
    }

    /**
     * Shortcut to
     * <code>MessageFormat.format(Resources.getString(key), args);</code>.
     * 
     * @param key
     *            the key of the text to be localized
     * @param args
     *            the arguments to be inserted, maybe null
     * @return the localized and formatted text
     * @see #getString(String)
     */
    public static String getText(String key, Object... args) {
        String format;
        format = getString(key);
        String value = null;

        // A key missing from a loaded bundle yields null and is replaced here. The key itself
        // becomes part of a MessageFormat pattern, so quotes or braces in a key are interpreted as
        // pattern syntax.
        if (format == null) {
            format = "missing resource key: key = \"" + key + "\", "
                    + "arguments = \"{0}\", \"{1}\", \"{2}\"";
        }

        synchronized (lock) {
            // Placeholders without a matching argument stay in the output literally. For example,
            // getText("Ok") on a missing key shows "{0}", "{1}", "{2}" as text.
            value = MessageFormat.format(format, args);
        }

        return value;
    }

    /**
     * Gets a localized text matching the given key. Returns null if the
     * key is not in the resource bundle, and
     * <code>"missing resource bundle: key = "myKey", arguments = "{0}", "{1}", "{2}""</code>
     * if the resource bundle could not be loaded.
     * 
     * @param key
     *            the key of the text to be localized
     * @return the localized text
     * @see #getText(String, Object...)
     */
    private static String getString(String key) {
        if (resources != null) {
            try {
                String value;

                value = resources.getString(key);

                return value;
            } catch (MissingResourceException mre) {
                return null;
            }
        } else { // if resources not ok
            return "missing resource bundle: key = \"" + key + "\", "
                    + "arguments = \"{0}\", \"{1}\", \"{2}\"";
        }
    }
}
