/*
 * Contributes its logs by passing them to a given LogCollector.
 */
package com.sap.jvm.util.log;

import java.io.IOException;

public interface LogProvider {

    void addLogs(LogCollector collector) throws IOException ;

}
