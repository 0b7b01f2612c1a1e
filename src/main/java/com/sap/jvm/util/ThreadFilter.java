/*
 * Holds a thread user pattern in which the empty string, "*" and "**" all mean no filtering; the
 * setter stores any such pattern as "**", so getUserPattern never returns "" or "*".
 */
package com.sap.jvm.util;

import java.io.Serializable;

public final class ThreadFilter implements Serializable {
    public static final String NO_FILTER = "**";
    private String userPattern = NO_FILTER;

    public String getUserPattern() {
        return userPattern;
    }
    
    public boolean isFiltering() {
    	return isFiltering(userPattern);
    }

    public void setUserPattern(String theUserPattern) throws ThreadFilterParseException {    	
    	if (isFiltering(theUserPattern)) {
    		userPattern = theUserPattern;
		} else {
			userPattern = NO_FILTER;
		}
    }
    
    public static boolean isFiltering(String pattern) {
    	return (pattern.length() > 0) && !NO_FILTER.equals(pattern) && !("*".equals(pattern));
    }

}
