/*
 * Collects the string keys under which this plug-in's settings are stored, as compile-time
 * constants that any class can use without an instance. All fields of an interface are implicitly
 * public, static and final, so the modifiers written here add nothing. Each attribute key is the
 * plug-in id followed by a dot and a short attribute name.
 */
package com.sap.jvm.profiling.ui.cfg;

/**
 * Interface containing the keys for all plug-in specific launch persistent configuration attributes.
 */
public interface CfgConstants {

    /**
     * The literal is repeated as the prefix of each key below rather than built from this field,
     * so changing it here does not rename them.
     */
    static final String PLUGIN_ID = "com.sap.jvm.profiling.ui.widgets"; //$NON-NLS-1$ 
    
    /**
     * Named PREF_ rather than CFG_ATTR_, yet it carries the same plug-in prefix as the attribute
     * keys.
     */
    static final String PREF_WORKSPACE_BUILD = "com.sap.jvm.profiling.ui.widgets.profWorkspaceBuild"; //$NON-NLS-1$
    
    static final String CFG_ATTR_HOST_NAME = "com.sap.jvm.profiling.ui.widgets.hostName"; //$NON-NLS-1$
    static final String CFG_ATTR_PORT_NR = "com.sap.jvm.profiling.ui.widgets.port"; //$NON-NLS-1$
    static final String CFG_ATTR_DEAMON_PORT_NR = "com.sap.jvm.profiling.ui.widgets.deamonport"; //$NON-NLS-1$
    static final String CFG_ATTR_APP_NAME = "com.sap.jvm.profiling.ui.widgets.appName"; //$NON-NLS-1$
    static final String CFG_ATTR_PID = "com.sap.jvm.profiling.ui.widgets.serverPID"; //$NON-NLS-1$ 
    static final String CFG_ATTR_PRF_SERVER = "com.sap.jvm.profiling.ui.widgets.server"; //$NON-NLS-1$    
    static final String CFG_ATTR_DEBUG_ONLY = "com.sap.jvm.profiling.ui.widgets.pureDebugging"; //$NON-NLS-1$
    static final String CFG_ATTR_ALLOW_TERMINATE_VM = "com.sap.jvm.profiling.ui.widgets.allowTerminateVm"; //$NON-NLS-1$
    static final String CFG_ATTR_ALLOW_DEBUGGING = "com.sap.jvm.profiling.ui.widgets.allowDebugging"; //$NON-NLS-1$
    static final String CFG_ATTR_PROF_FILE = "com.sap.jvm.profiling.ui.widgets.profFilePath"; //$NON-NLS-1$ 
    static final String CFG_ATTR_IS_IN_WORKSPACE = "com.sap.jvm.profiling.ui.widgets.profWorkspaceCfg"; //$NON-NLS-1$ 
    static final String CFG_ATTR_WORKSPACE_ID = "com.sap.jvm.profiling.ui.widgets.profWorkspaceCfgID"; //$NON-NLS-1$
    static final String CFG_ATTR_HEARTBEAT_INTERVAL = "com.sap.jvm.profiling.ui.widgets.heartBeatInterval"; //$NON-NLS-1$
    static final String CFG_ATTR_RESOURCE_CACHE = "com.sap.jvm.profiling.ui.widgets.resourceCache"; //$NON-NLS-1$
    static final String CFG_ATTR_STARTED_4_ACTION_EXECUTION = "com.sap.jvm.profiling.ui.widgets.started4ActionExecution";  //$NON-NLS-1$	
    static final String CFG_ATTR_SWITCH_TO_PERSPECTIVE_WHEN_CONNECTION_IS_OPENED = "com.sap.jvm.profiling.ui.widgets.switch_to_perspective_when_opened";  //$NON-NLS-1$  
    
    /**
     * Plain values without the plug-in prefix; by their names they are the choices stored under
     * the switch-to-perspective key above.
     */
    static final String CFG_ATTR_VALUE_SWITCH_TO_PERSPECTIVE_ALWAYS = "ALWAYS";  //$NON-NLS-1$  
    static final String CFG_ATTR_VALUE_SWITCH_TO_PERSPECTIVE_NEVER = "NEVER";  //$NON-NLS-1$  
    static final String CFG_ATTR_VALUE_SWITCH_TO_PERSPECTIVE_PROMPT= "PROMPT";  //$NON-NLS-1$  

    /**
     * Unprefixed and equal to its own name, like the keys defined in CfgContext.
     */
    static final String KEY_CFG_NAME = "KEY_CFG_NAME"; //$NON-NLS-1$ 
}
