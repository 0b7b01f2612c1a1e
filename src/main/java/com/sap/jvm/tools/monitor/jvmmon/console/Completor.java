/*
 * Callback that fills a candidate list for completing a partial input line.
 */
package com.sap.jvm.tools.monitor.jvmmon.console;

import java.util.List;

public interface Completor
{

    void complete( String buf, List<String> candidates);

}
