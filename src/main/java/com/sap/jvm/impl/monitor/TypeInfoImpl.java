/*
 * Static bridge between monitoring code and the JVM: class-loader metadata is handed to the JDK's
 * internal class-loader access, and numeric ids of classes and class loaders are read through
 * native methods, each id read first checking the monitoring read permission before the native
 * call.
 */
package com.sap.jvm.impl.monitor;

import com.sap.jvm.impl.extensions.WithExtensionsNativeLib;
import com.sap.jvm.monitor.MonitoringPermission;

import jdk.internal.misc.JavaLangClassLoaderAccess;
import jdk.internal.misc.SharedSecrets;

public final class TypeInfoImpl extends WithExtensionsNativeLib {

	/**
	 * Fetched once at class initialization and shared by both class-loader setters.
	 */
	private static JavaLangClassLoaderAccess jlcla = SharedSecrets.getJavaLangClassLoaderAccess();


	public static boolean setClassLoaderInfo(ClassLoader classLoader, byte []classLoaderId, byte [][]parents, ClassLoader []otherParentClassLoaders, byte [][]delegates) {
		return jlcla.setClassLoaderInfo(classLoader, classLoaderId, parents, otherParentClassLoaders, delegates);
	}

	public static void setClassLoaderDisabled(ClassLoader classLoader) {
		jlcla.setClassLoaderDisabled(classLoader);
	}


	public static long getClassId(Class<?> type) {
		MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
		return getClassId0(type);
	}

	private static native long getClassId0(Class<?> type);


	public static long getClassLoaderId(ClassLoader cl) {
		MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
		return getClassLoaderId0(cl);
	}

	private static native long getClassLoaderId0(ClassLoader cl);

}
