package com.sap.jvm.monitor.iostat;

/**
 * Dummy implementation of IoProbe used, when a type is not supported on
 * specific environment. Reset has no effect and values are always zero.
 */
@Deprecated
class DummyIoProbeImpl implements IoProbe {

    /**
     * Only IoStatistics creates this, when the platform lacks I/O statistics. It keeps the
     * requested type so getType still answers correctly.
     */
    private final IoStatType _type;

    public DummyIoProbeImpl(IoStatType type) {
        _type = type;
    }

    @Override
    public void close() {
        // nothing
    }

    @Override
    public IoStatType getType() {
        return _type;
    }

    @Override
    public long getValue() throws IoStatException {
        // Always zero, so callers can read a dummy probe without a special case. isDummy tells
        // this zero apart from a real measurement.
        return 0;
    }

    @Override
    public void reset() throws IoStatException {
        // nothing
    }

    @Override
    public boolean isDummy() {
        return true;
    }
}
