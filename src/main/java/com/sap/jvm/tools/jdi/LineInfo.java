/*
 * Line facts for a location under a stratum; source name and path may be absent.
 */
package com.sap.jvm.tools.jdi;

import com.sap.jvm.jdi.AbsentInformationException;

interface LineInfo {

    String liStratum();
    int     liLineNumber();
    String  liSourceName() throws AbsentInformationException;
    String  liSourcePath() throws AbsentInformationException;
}
