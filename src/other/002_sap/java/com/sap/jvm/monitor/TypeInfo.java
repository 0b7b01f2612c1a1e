package com.sap.jvm.monitor;

import com.sap.jvm.Capabilities;
import com.sap.jvm.util.Tracer;
import com.sap.jvm.util.TracerFactory;

import java.io.UnsupportedEncodingException;
import java.net.URL;

/**
 * Static id lookups and per-instance class loader calls, all forwarded to a delegate. Only one
 * instance may ever be constructed.
 */
public class TypeInfo {

	private static final String IMPLEMENTATION_CLASS = "com.sap.jvm.impl.monitor.TypeInfo$TypeInfoDelegateImpl";

	/**
	 * Chosen once when the class is initialized. It is null without VM monitoring or when the
	 * implementation cannot be loaded.
	 */
	private static TypeInfoDelegate delegate = Factory.getInstance();

	private static StackTraceElement[] firstStackTrace;
	
	/**
	 * A second construction throws IllegalStateException that carries the first creator's stack
	 * trace.
	 */
	public TypeInfo() {
		/* Check if this is the first type info object */
		if (firstStackTrace == null) {
			/*
			 * Save stacktrace of first type info object to compare against later instantiations.
			 * This will tell the user who else uses this class.
			 */
			firstStackTrace = (new Throwable()).getStackTrace();
		} else {
			String newline = System.getProperty("line.separator");
			StringBuilder message = new StringBuilder("Type info object already created by:");
			message.append(newline);
			/* Append the stack trace of the first creator */
			for (StackTraceElement element : firstStackTrace) {
				message.append(element.toString());
				message.append(newline);
			}

			throw new IllegalStateException(message.toString());
		}
	}

	public static final long getId(Class clazz) {
		/* No delegate without VM monitoring support */
		if (delegate == null) {
			return 0;
		}
		return delegate.getId(clazz);
	}

	public static final long getId(ClassLoader loader) {
		/* No delegate without VM monitoring support */
		if (delegate == null) {
			return 0;
		}
		return delegate.getId(loader);
	}

	public final boolean setClassLoaderInfo(ClassLoader loader,
			String friendlyName, URL[] urls, ClassLoader[] parents) {
		/* No delegate without VM monitoring support */
		if (delegate == null) {
			// Without a delegate the call counts as success.
			return true;
		}

		try {
			/* Encode the name into UTF-8 */
			byte[] utf8Name = null;
			// A null or empty name is passed on as null, not as an empty array. URLs are handled
			// in the same way.
			if (friendlyName != null && friendlyName.length() > 0) {
				utf8Name = friendlyName.getBytes("UTF-8");
			}
			/* Encode all URLs into UTF-8 */
			byte[][] utf8URLs = (byte[][]) null;
			if (urls != null && urls.length > 0) {
				utf8URLs = new byte[urls.length][];
				for (int i = 0; i < urls.length; i++)
					utf8URLs[i] = urls[i].toString().getBytes("UTF-8");

			}
			return delegate.setClassLoaderInfo(loader, utf8Name, utf8URLs,
					parents);
		} catch (UnsupportedEncodingException e) {
			Tracer tracer = TracerFactory.getTracer(TypeInfo.class);
			tracer.error("Cannot find the UTF8 encoder",e);
			// Failing to encode is logged and reported as false.
			return false;
		}
	}

	public final void setClassLoaderDisabled(ClassLoader loader) {
		/* No delegate without VM monitoring support */
		if (delegate == null) {
			return;
		}

		delegate.setClassLoaderDisabled(loader);
	}

	protected static interface TypeInfoDelegate {
		public long getId(Class clazz);

		public long getId(ClassLoader loader);

		public boolean setClassLoaderInfo(ClassLoader loader,
				byte[] friendlyName, byte[][] urls, ClassLoader[] parents);

		public void setClassLoaderDisabled(ClassLoader loader);
	}

	static class Factory {

		static TypeInfoDelegate getInstance() {

			if(!(Capabilities.hasVmMonitoring())) {
				return null;
			}
			
			Class clazz;
			try {
				// The implementation is loaded by name. Any failure to load or create it is logged
				// and leaves the delegate null.
				clazz = Class.forName(IMPLEMENTATION_CLASS);
				return (TypeInfoDelegate) clazz.newInstance();
			} catch (ClassNotFoundException ex) {
				Tracer tracer = TracerFactory.getTracer(TypeInfo.class);
				tracer.error("Cannot find the implementation class",ex);
			} catch (InstantiationException ex) {
				Tracer tracer = TracerFactory.getTracer(TypeInfo.class);
				tracer.error("Cannot instantiate the implementation class",ex);
			} catch (IllegalAccessException ex) {
				Tracer tracer = TracerFactory.getTracer(TypeInfo.class);
				tracer.error("Cannot access the implementation class",ex);
			}

			return null;
		}

	}
}
