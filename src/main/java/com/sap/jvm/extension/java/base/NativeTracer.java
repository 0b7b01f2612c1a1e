package com.sap.jvm.extension.java.base;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import jdk.internal.misc.Unsafe;

/**
 * A NativeTracer object implements a simple API for writing to jvx tracefiles
 * from within JVM code.
 */
public final class NativeTracer {

	/* The flag index returned by the native code, used for trace operations */
	private final int traceFlag;
	/* Address of the flag in the nativ code, used for enabled checks */
	private final long traceFlagAddr;

	/* We shall never expose an instace of this class outside of */
	/* the class NativeTracer. */
	private static final Unsafe unsafe = Unsafe.getUnsafe();

	/* debug levels */
	private static final int NORMAL = 2;
	/**
	 * Passed to trace0 as the detail level, where a lower value is more severe. Only the tr
	 * variants check on() first, so warnings and errors always reach traceImpl.
	 */
	private static final int WARNING = 1;
	private static final int ERROR = 0;

	private static final String INTERNALS_TRACE_NAME = "JdkInternals";
	private static final String NETWORK_IO_BASIC_TRACE_NAME = "NetworkIoBasic";
	
    /**
     * The tracer for JdkInternals.
     */
	public static final NativeTracer INTERNALS_TRACE = new NativeTracer(INTERNALS_TRACE_NAME);
	
    /**
     * The tracer for NetworkIoBasic.
     */
    public static final NativeTracer NETWORK_IO_BASIC_TRACE = new NativeTracer(NETWORK_IO_BASIC_TRACE_NAME);
	
	/**
	 * Created lazily inside the synchronized get(). The two predefined tracers are seeded in, so
	 * looking up their names returns the shared constants instead of building duplicates.
	 */
	private static Map<String,NativeTracer> instances = null;


	private NativeTracer(final String traceName) {
		// The native side returns -1 when it has no flag for this name. traceFlagAddr then stays
		// 0, and on() does not read it for that value.
		this.traceFlag = getTraceFlag0(traceName);

		/* Only a valid flag index has an address */
		this.traceFlagAddr = (this.traceFlag >= 0) ? getTraceFlagAddr0(this.traceFlag) : 0;
	}

	/** Get the NativeTracer for the given name */
	public static synchronized NativeTracer get(final String traceName) {
		if(instances == null) {
			instances = new HashMap<String, NativeTracer>();
			instances.put(INTERNALS_TRACE_NAME, INTERNALS_TRACE);
			instances.put(NETWORK_IO_BASIC_TRACE_NAME, NETWORK_IO_BASIC_TRACE);
		}
		NativeTracer result = instances.get(traceName);
		// An unknown name gets a new tracer that is cached, so each name maps to one instance.
		// Entries are never removed.
		if(result == null) {
			result = new NativeTracer(traceName);
			instances.put(traceName, result);
		}
		return result;
	}

	/** return whether this tracer is enabled */
	public boolean on() {
		/* Return 'true' in case no flag index could be retrieved, so that */
		/* the trace falls back to the traceImpl path: */
		if (traceFlag == -1)
			return true;
		else
			return (unsafe.getByte(this.traceFlagAddr) != 0);
	}

	/** The 'print ln' method of the NativeTracer class */
	public void tr(final String message) {
		/*
		 * Drop messages early as 'on' method will not touch the native
		 * subsystem:
		 */
		if (on())
			traceImpl(NORMAL, message);
	}

	/**
	 * The print method of the NativeTracer class, with the message supplied lazily
	 */
	public void tr(final Supplier<String> message) {
		/*
		 * Drop messages early as 'on' method will not touch the native
		 * subsystem:
		 */
		if (on())
			traceImpl(NORMAL, message.get());
	}

	/** Trace stacktrace and message */
	public void tr(final Throwable throwable, final String message) {
		// The message is built into a stack trace string only after on() passes, so a disabled
		// trace costs nothing more.
		if (on())
			traceImpl(NORMAL, throwable, message);
	}

	/** Trace stacktrace and message */
	public void tr(final Throwable throwable, final Supplier<String> message) {
		if (on())
			traceImpl(NORMAL, throwable, message.get());
	}

	/** Print warning */
	public void warning(final String message) {
		// Warnings and errors skip the on() check, so a disabled trace still writes them.
		traceImpl(WARNING, message);
	}

	/** Trace stacktrace and message as warning */
	public void warning(final Throwable throwable, final String message) {
		traceImpl(WARNING, throwable, message);
	}

	/** Print error */
	public void error(final String message) {
		traceImpl(ERROR, message);
	}

	/** Trace stacktrace and message as error */
	public void error(final Throwable throwable, final String message) {
		traceImpl(ERROR, throwable, message);
	}

	/** Core trace implementation for all types. Must be thread safe! */
	public synchronized void traceImpl(final int level, final String message) {
		try {
			// The method is synchronized on this tracer, so calls on one tracer never interleave,
			// while different tracers can write at the same time. The fallback prints without a
			// trailing line separator.
			trace0(message, this.traceFlag, level);
		} catch (UnsatisfiedLinkError ex) {
			/*
			 * UnsatisfiedLinkError means the native methods are not there,
			 * print to System.err instead.
			 */
			System.err.print(message.replaceAll("\n", System.lineSeparator()));
		}

	}

	/**
	 * Core trace implementation for base throwables
	 */
	private void traceImpl(final int level, final Throwable throwable, final String message) {
		// A null throwable degrades to a plain message trace.
		if (throwable == null) {
			traceImpl(level, message);
		} else {
			CharArrayWriter carrWr = new CharArrayWriter();
			PrintWriter prWr = new PrintWriter(carrWr);
			throwable.printStackTrace(prWr);
			prWr.flush();
			// The text has the form "msg\nAssociated Exception:\n" followed by the printed stack
			// trace. The flush makes sure all printed text is in carrWr before it is read.
			traceImpl(level, (message + "\nAssociated Exception:\n" + carrWr.toString()));
		}
	}

	/**
	 * Get the trace flag index for the given trace name from the native code.
	 * Returns -1 in case no flag index could be retrieved.
	 */
	private native static int getTraceFlag0(final String trcName);

	/**
	 * Returns the address of the flag with the given index. The returned
	 * address can be read for the current state of a trace.
	 */
	private native static long getTraceFlagAddr0(final int traceFlag);

	/** Writes msg to the trace file with the given detail level */
	private native static void trace0(final String msg, final int traceFlag, final int details);

}
