package com.sap.jvm.profiling.ui.viewer.models;

/**
 * A listener on link clicks within a SWT model viewer.
 */
public interface SWTLinkListener {

    /**
     * Called if a link with given data was clicked. Returns <code>true</code>
     * if the link was handled such that other listeners do not need to consider
     * the given link. 
     * 
     * @param data the link data.
     * 
     * @return <code>true</code> if the link was completely handled, and <code>false</code>
     *         otherwise.
     */
    public boolean linkFollowed(Object data);
}
