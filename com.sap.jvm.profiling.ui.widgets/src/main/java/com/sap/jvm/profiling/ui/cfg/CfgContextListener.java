/*
 * Callback contract for CfgContext: one method per kind of change, each given the affected key or
 * maps in their before and after state.
 */
package com.sap.jvm.profiling.ui.cfg;

import java.util.Map;

public interface CfgContextListener {

    public void valueChanded(String key, String oldValue, String newValue);
    public void dataMapChanged(Map<String, String> oldMap, Map<String, String> newMap);
    public void contextClearing(Map<String, String> clearingData);
    public void contextCleared(Map<String, String> emptyData);
}
