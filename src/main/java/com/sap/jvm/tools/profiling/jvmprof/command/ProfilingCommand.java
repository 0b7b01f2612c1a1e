package com.sap.jvm.tools.profiling.jvmprof.command;

import com.sap.jvm.profiling.core.ThreadFilter;

/**
 * Abstract helper class for 'start' and 'stop' profiling type commands.
 */
public abstract class ProfilingCommand extends JvmProfCommand {

    /** Key for the user argument. */
    protected static final String KEY_USER = "user"; //$NON-NLS-1$

    /** Key for the session argument. */
    protected static final String KEY_SESSION = "session"; //$NON-NLS-1$

    /** Key for the request argument. */
    protected static final String KEY_REQUEST = "request"; //$NON-NLS-1$

    /** Key for the application argument. */
    protected static final String KEY_APPLICATION = "application"; //$NON-NLS-1$

    /**
     * Creates a thread filter and sets the appropriate filter expressions.
     * 
     * @param args The arguments to be used for the setup.
     * @return The created thread filter with filter expressions set, if one was defined. Otherwise, returns <code>null</code>.
     */
    public static ThreadFilter createThreadFilter(final Argument[] args) {
        // Keys match exactly and case-sensitively. Other keys, such as vm or name, are skipped, so
        // the full argument array can be passed in. A key given without a value passes "".
        ThreadFilter threadFilter = new ThreadFilter();
        for (int i = 0; i < args.length; i++) {
            if (args[i].getKey().equals(KEY_USER)) {
                threadFilter.filterUser(args[i].getValue());
            } else if (args[i].getKey().equals(KEY_SESSION)) {
                threadFilter.filterSession(args[i].getValue());
            } else if (args[i].getKey().equals(KEY_REQUEST)) {
                threadFilter.filterRequest(args[i].getValue());
            } else if (args[i].getKey().equals(KEY_APPLICATION)) {
                threadFilter.filterApplication(args[i].getValue());
            }
        }
        // Callers get null instead of a filter that does not filter.
        return threadFilter.isFiltering() ? threadFilter : null;
    }

}
