package com.sap.vmc.core.impl.sapjvm.monitor.stacktrace;

import com.sap.vmc.core.impl.common.monitor.stacktrace.ExtendedStackTraceHandlerBase;
import com.sap.vmc.core.monitor.stacktrace.ExtendedStackTraceConfig;

/**
* Extended stack trace handling implementation for SapJvm.
*/
@Deprecated
public final class ExtendedStackTraceHandler extends ExtendedStackTraceHandlerBase {
	
	/**
     * Contains methods used to handle extended stack traces delegating to
     * instance specific methods.
     * 
     */
	@Deprecated
    public static final class ExtendedStackTraceHandlerDelegateImpl extends ExtendedStackTraceHandlerBaseDelegateImpl {

        /**
         * Configs are never stored here. Adding and removing always return false, lookup returns
         * null, and the list is always empty.
         */
        @Override
        public void clearExtendedStackTraceConfigs() {
            // no op
        }

        @Override
        public boolean addExtendedStackTraceConfig(ExtendedStackTraceConfig config) {
            return false;
        }

        @Override
        public boolean removeExtendedStackTraceConfig(String name) {
            return false;
        }

        @Override
        public ExtendedStackTraceConfig getExtendedStackTraceConfig(String name) {
            return null;
        }

        @Override
        public ExtendedStackTraceConfig[] getExtendedStackTraceConfigs() {
            ExtendedStackTraceConfig[] result;
            // An empty array rather than null, so callers can iterate without a null check.
            result = new ExtendedStackTraceConfig[0];
            return result;
        }

        /**
         * Get the raw extended stack trace; not available here.
         * 
         * @param t
         *            the stack trace relevant {@link Throwable}
         * @param maxDepth
         *            the maximum stack depth
         * @param maxStackComponents
         *            the maximum number of stored components
         * @param maxArrays
         *            the maximum number of objects
         * @param ec
         *            the class filter
         * 
         * @return always <code>null</code>
         */
        @Override
        protected byte[] getRawStackTrace(Throwable t, int maxDepth, int maxStackComponents, 
        		int maxArrays, String ec) {
            return null;
        }

        /**
         * Get internal class name.
         * 
         * @param className
         *            the class name
         * 
         * @return the internal class name
         */
        private static String getInternalClassName(String className) {
            // Converts a dotted name to slash form, for example "java.lang.String" to
            // "java/lang/String".
            return className.replace('.', '/');
        }

        /**
         * Get external class name.
         * 
         * @param className
         *            the class name
         * 
         * @return the external class name
         */
        private static String getExternalClassName(String className) {
            // The inverse of getInternalClassName: "java/lang/String" becomes "java.lang.String".
            return className.replace('/', '.');
        }
    }
}
