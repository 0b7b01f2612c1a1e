/*
 * Wraps a NativeIoProbeImpl for one I/O statistic type. It passes close, value reads and resets
 * through, and turns native failures into IoStatException for callers of the IoProbe interface.
 */
package com.sap.jvm.impl.monitor.iostat;

import com.sap.jvm.monitor.iostat.IoProbe;
import com.sap.jvm.monitor.iostat.IoStatException;
import com.sap.jvm.monitor.iostat.IoStatType;

public final class IoProbeImpl implements IoProbe {
    private final NativeIoProbeImpl impl;
    private final IoStatType type;
    
    public IoProbeImpl(IoStatType type) throws NativeIoStatException {
        this.type = type;
        // The native probe is selected by the type's Offset field; a failure here leaves the
        // constructor as NativeIoStatException.
        this.impl = new NativeIoProbeImpl(type.Offset);
    }
    
    public void close() {
        this.impl.close();
    }

    public IoStatType getType() {
        return this.type;
    }

    public long getValue() throws IoStatException {
        try {
            return this.impl.getValue();
        } catch(NativeIoStatException e) {
            throw new IoStatException(e);
        }
    }

    public void reset() throws IoStatException {
        try {
            this.impl.reset();
        } catch(NativeIoStatException e) {
            throw new IoStatException(e);
        }
    }

	/**
	 * Always reports false.
	 */
	@Override
	public boolean isDummy() {
		return false;
	}
}
