package com.sap.jvm.debugging.breakpoints;

/**
 * getClassName is null when matching goes by filename.
 */
public interface LineBreakpoint extends Breakpoint {

    int lineNr();

    String getFilename();

    /**
     * The class name used for matching instead of the filename. Can be null.
     */
    String getClassName();

}
