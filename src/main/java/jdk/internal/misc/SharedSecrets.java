/*
 * Holds one registered implementation per access interface in static fields, each filled by its
 * setter and read by its getter. Most getters, finding the field null, force initialization of a
 * related class (ProcessBuilder, Thread, InetAddress, Properties or ZipEntry) so that class's
 * static initializer can call the setter. They then return the field, which is still null if no
 * setter ran. The class loader access getter has no such step and returns null until set.
 */
package jdk.internal.misc;

import java.net.InetAddress;
import java.util.Properties;
import java.util.zip.ZipEntry;

/** A repository of "shared secrets", which are a mechanism for
    calling implementation-private methods in another package without
    using reflection. A package-private class implements a public
    interface and provides the ability to call package-private methods
    within that package; the object implementing that interface is
    provided through a secret door by this class. */

public class SharedSecrets {
	/**
	 * Used only for ensureClassInitialized in the getters.
	 */
	private static final Unsafe unsafe = Unsafe.getUnsafe();
	private static JavaLangClassLoaderAccess javaLangClassLoaderAccess;
	private static JavaLangProcessAccess javaLangProcessAccess;
	private static JavaLangProcessBuilderAccess javaLangProcessBuilderAccess;
	private static JavaLangThreadAccess javaLangThreadAccess;
	private static JavaNetInetAddressAccess javaNetInetAddressAccess;
	private static JavaUtilPropertiesAccess javaUtilPropertiesAccess;
	private static JavaUtilZipEntryAccess javaUtilZipEntryAccess;

	/**
	 * Setters overwrite any earlier value without checks; passing null clears the registration.
	 */
	public static void setJavaLangClassLoaderAccess(JavaLangClassLoaderAccess jltAccess) {
		javaLangClassLoaderAccess = jltAccess;
	}

	public static JavaLangClassLoaderAccess getJavaLangClassLoaderAccess() {
		return javaLangClassLoaderAccess;
	}

	public static void setJavaLangProcessAccess(JavaLangProcessAccess jlpa) {
		javaLangProcessAccess = jlpa;
	}

	/**
	 * This getter and getJavaLangProcessBuilderAccess both initialize ProcessBuilder, not a
	 * process class.
	 */
	public static JavaLangProcessAccess getJavaLangProcessAccess() {
	    if (javaLangProcessAccess == null) {
		// If ProcessBuilder is already initialized this does nothing more, so a repeat call with
		// the field still null returns null.
		unsafe.ensureClassInitialized(ProcessBuilder.class);
	    }
	    return javaLangProcessAccess;
	}

	public static void setJavaLangProcessProcessBuilderAccess(JavaLangProcessBuilderAccess jlpba) {
		javaLangProcessBuilderAccess = jlpba;
	}

	public static JavaLangProcessBuilderAccess getJavaLangProcessBuilderAccess() {
	    if (javaLangProcessBuilderAccess == null) {
		unsafe.ensureClassInitialized(ProcessBuilder.class);
	    }
	    return javaLangProcessBuilderAccess;
	}

	public static void setJavaLangThreadAccess(JavaLangThreadAccess jlta) {
		javaLangThreadAccess = jlta;
	}


	/**
	 * Initializing Thread gives its static initializer the chance to register the thread
	 * annotation access before the field is read.
	 */
	public static JavaLangThreadAccess getJavaLangThreadAccess() {
	    if (javaLangThreadAccess == null) {
		unsafe.ensureClassInitialized(Thread.class);
	    }
	    return javaLangThreadAccess;
	}

	public static void setJavaNetInetAddressAccess(JavaNetInetAddressAccess jniaa) {
		javaNetInetAddressAccess = jniaa;
	}


	public static JavaNetInetAddressAccess getJavaNetInetAddressAccess() {
	    if (javaNetInetAddressAccess == null) {
		unsafe.ensureClassInitialized(InetAddress.class);
	    }
	    return javaNetInetAddressAccess;
	}

	public static void setJavaUtilPropertiesAccess(JavaUtilPropertiesAccess jupa) {
		javaUtilPropertiesAccess = jupa;
	}

	public static JavaUtilPropertiesAccess getJavaUtilPropertiesAccess() {
	    if (javaUtilPropertiesAccess == null) {
		unsafe.ensureClassInitialized(Properties.class);
	    }
	    return javaUtilPropertiesAccess;
	}

	public static void setJavaUtilZipEntryAccess(JavaUtilZipEntryAccess juzea) {
		javaUtilZipEntryAccess = juzea;
	}

	public static JavaUtilZipEntryAccess getJavaUtilZipEntryAccess() {
	    if (javaUtilZipEntryAccess == null) {
		unsafe.ensureClassInitialized(ZipEntry.class);
	    }
	    return javaUtilZipEntryAccess;
	}

}
