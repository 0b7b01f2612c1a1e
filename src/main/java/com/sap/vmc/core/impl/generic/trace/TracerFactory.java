package com.sap.vmc.core.impl.generic.trace;

import com.sap.vmc.core.Tracer;

/**
 * Implementation of the TracerFactory.
 *
 */
@Deprecated
public class TracerFactory extends com.sap.vmc.core.TracerFactory {
	/**
	 * Delegate implementation for TracerFactory.
	 *
	 */
	@Deprecated
	public static final class TracerFactoryDelegateImpl implements TracerFactoryDelegate {

		@Override
		public Tracer getTracer(final String component) {
			// A null component is rejected here, before a tracer is built.
			if (component == null) {
				throw new NullPointerException("The parameter \"component\" is null");
			}
			// Each call creates a new tracer, and instances are not cached.
			return new TracerImpl(component);
		}
	}

	/**
	 * Implementation of the Tracer interface.
	 *
	 */
	@Deprecated
	private static final class TracerImpl extends AbstractTracer {

		/**
		 * Default trace level threshold.
		 */
		private static final int TRACE_LEVEL = 1;

		/**
		 * Creates a tracer for the given component.
		 *
		 * @param component - the component name used
		 */
		public TracerImpl(final String component) {
		    super();
			this.component = component;
		}

        /**
         * Get the trace level threshold from the system property
         * "JKERNEL_TRACE_LEVEL"
         *
         * @return the trace level threshold
         */
		@Override
		protected int getTraceLevel() {
			// The property is read on every call, so a change takes effect without creating a new
			// tracer. A non-numeric value makes Integer.parseInt throw NumberFormatException from
			// here.
			String traceLevelStr = System.getProperty("JKERNEL_TRACE_LEVEL");
			int traceLevel = TRACE_LEVEL; // default
			if (traceLevelStr != null) {
				traceLevel = Integer.parseInt(traceLevelStr);
			}
			return traceLevel;
		}

		/**
		 * Print a message to system error.
		 *
		 * @param msg
		 *            the trace message
		 */
		@Override
		protected void print(String msg) {
		    // Locking System.err to ensure synchronization with
		    // System.err.print* methods.
			synchronized (System.err) {
				System.err.println(msg);
			}
		}
	}
}
