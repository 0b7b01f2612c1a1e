package com.sap.jvm.tools.console;

import java.util.List;

/**
 * Adds completion candidates for buffer to complete; empty means none.
 */
public interface Completor
{
	/**
     * Complete the specified buffer
     *
     * @param buffer the buffer to complete
     * @param complete a list of complete values
     */
    void complete(String buffer, List<String> complete);
}
