package com.sap.jvm.profiling.ui.icons;

import com.sap.jvm.profiling.icons.IconKeys;

/**
 * Additional Icon keys can be added here
 * 
 */
public interface ProfilingIconKeys extends IconKeys {
}
