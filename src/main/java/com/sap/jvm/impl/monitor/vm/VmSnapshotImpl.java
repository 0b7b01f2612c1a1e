/*
 * Builds one complete VM snapshot by reading five sub-records back to back from a single stream,
 * in a fixed order: memory, time, state, start, then debug. Each part reads only its own section,
 * so the next one begins where the previous one stopped, and no separators or lengths appear
 * between them.
 */
package com.sap.jvm.impl.monitor.vm;

import com.sap.jvm.monitor.vm.VmDebugInfo;
import com.sap.jvm.monitor.vm.VmMemoryInfo;
import com.sap.jvm.monitor.vm.VmSnapshot;
import com.sap.jvm.monitor.vm.VmStartInfo;
import com.sap.jvm.monitor.vm.VmStateInfo;
import com.sap.jvm.monitor.vm.VmTimeInfo;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.Serializable;

public class VmSnapshotImpl  implements VmSnapshot, Serializable {
    private static final long serialVersionUID = 5626869194561978588L;

    final private VmMemoryInfo memoryInfo;
    final private VmTimeInfo timeInfo;
    final private VmStateInfo stateInfo;
    final private VmDebugInfo debugInfo;
    final private VmStartInfo startInfo;


    /**
     * If any part fails with an IOException, construction stops and no snapshot exists; no
     * partially filled instance is returned.
     */
    public VmSnapshotImpl (DataInputStream ois) throws IOException {
        memoryInfo = new VmMemoryInfoImpl(ois);
        timeInfo = new VmTimeInfoImpl(ois);
        stateInfo = new VmStateInfoImpl(ois);
        // Start info is read before debug info, unlike the field declaration order; the
        // constructor order must match the producer.
        startInfo = new VmStartInfoImpl(ois);
        // Debug info comes last, so its optional trailing flag, detected with available(), only
        // sees bytes left after every other part.
        debugInfo = new VmDebugInfoImpl(ois);
    }


    /**
     * @see VmSnapshot#getMemoryInfo()
     *
     * @return --
     */
    public VmMemoryInfo getMemoryInfo() {
        return memoryInfo;
    }

    /**
     * @see VmSnapshot#getTimeInfo()
     *
     * @return --
     */
    public VmTimeInfo getTimeInfo() {
        return timeInfo;
    }

    /**
     * @see VmSnapshot#getStateInfo()
     *
     * @return --
     */
    public VmStateInfo getStateInfo() {
        return stateInfo;
    }


    /**
     * @see VmSnapshot#getStartInfo()
     *
     * @return --
     */
    public VmStartInfo getStartInfo() {
        return startInfo;
    }


    /**
     * @see VmSnapshot#getDebugInfo()
     *
     * @return --
     */
    public VmDebugInfo getDebugInfo() {
        return debugInfo;
    }

}
