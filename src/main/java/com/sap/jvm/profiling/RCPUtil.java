package com.sap.jvm.profiling;

import com.sap.jvm.tracing.Trace;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Properties;
import java.util.Set;

/**
 * This class contains Profiling relevant methods and constants (commonly
 * needed) for the Profiling Application (UI/RCP).
 */
public class RCPUtil {

    /**
     * Profiler Version (for WORKSPACE relevant marking, required to check
     * within startup)
     */
    public static final String PROFILER_VERSION = "24";
    
    /**
     * Marker File/Directory for Switching Workspace
     */
    public static final String WP_MARKER = ".profiler" + PROFILER_VERSION;
    /**
     * WP Marker Values
     */
    public static final String WP_SWITCH_KEY = "WP_SWITCH_KEY";
    /**
     * Keys run WP_HISTORY_0, WP_HISTORY_1 and so on; reading stops at the first missing index.
     */
    public static final String WP_HISTORY = "WP_HISTORY_";
    public static final String WP_LOCATION_KEY = "WP_LOCATION";

    public static final String SAPJVM_LABEL = "SAPJVM Profiler Workspace";

    /**
     * System Property Which allows to pass a File startup (requires 
     * nongeneric switch location)
     */
    public static final String SYSPROP_STARTUP_KEY = "prf.startup.file";
    
    /**
     * Marks the workspace as switched in the marker file in the user's home
     * directory and shifts the current location into the workspace history.
     * @return true if switch could be marked, false otherwise
     */
    public static boolean markWorkspaceForSwitch() {

        // There is one marker file per profiler version in the home directory, for example
        // .profiler24.
        File wpMarkerFile = new File(System.getProperty("user.home"), WP_MARKER);
        Properties props =  new Properties();

        try{
            
            if (!wpMarkerFile.exists()) {

                wpMarkerFile.createNewFile();
            } else {

                try (FileInputStream in = new FileInputStream(wpMarkerFile)) {
                    props.load(in);
                }
            }

            //Remark Switch:
            props.put(WP_SWITCH_KEY, String.valueOf(true));

            //Shift Locations in History
            Set<String> history = new LinkedHashSet<String>();
            int idx = 0;
            String entry = null;
            // The LinkedHashSet keeps file order and drops duplicate locations.
            while((entry = props.getProperty(WP_HISTORY + idx++)) != null) {

                history.add(entry);
            }
            // The current location is removed so it is stored once, at index 0.
            history.remove(props.getProperty(WP_LOCATION_KEY));

            idx = 0;
            if (props.getProperty(WP_LOCATION_KEY) != null) {
                props.put(WP_HISTORY + idx++, props.getProperty(WP_LOCATION_KEY));
            }
            Iterator<String> it = history.iterator();
            while(it.hasNext()) {

                props.put(WP_HISTORY + idx++, it.next());

                // Index 0 is the current location and 1 to 4 are older ones; idx reaches 5 just
                // after WP_HISTORY_4 is written.
                if (idx == 5) {

                    //remove rest (only keep 4 Last Folders)
                    break;
                }
            }

            // This rewrites the whole file from props, including the switch flag set above.
            try (FileOutputStream out = new FileOutputStream(wpMarkerFile)) {
                props.store(out, SAPJVM_LABEL);
            }

            return true;
        }catch (IOException e) {

            Trace.error(e);
            return false;
        }  
    }
}
