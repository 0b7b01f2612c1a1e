/*
 * Callback that is handed a VmDescription through its notify method.
 */
package com.sap.jvm.tools.monitor.jvmmon.gui;

import com.sap.jvm.tools.monitor.jvmmon.VmDescription;

public interface VmListEventListener {
    public void notify(VmDescription vmDescription);
}
