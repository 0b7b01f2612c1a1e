/*
 * I/O measurement kinds, each with an integer Offset.
 */
package com.sap.jvm.monitor.iostat;

@Deprecated
public enum IoStatType {

    /**
     * UNKNOWNIO and OTHERIO constants share offsets 5 and 6, so Offset alone cannot tell them
     * apart.
     */
    UNKNOWNIO_BYTES_READ(5),
    UNKNOWNIO_BYTES_WRITTEN(6),
    FILEIO_BYTES_READ(1),
    FILEIO_BYTES_WRITTEN(2),
    NETIO_BYTES_READ(3),
    NETIO_BYTES_WRITTEN(4),
    OTHERIO_BYTES_READ(5),
    OTHERIO_BYTES_WRITTEN(6),
    NUM_FILES_OPENED(7),
    NUM_FILES_STILL_OPEN(8),
    NUM_SOCKETS_OPENED(9),
    NUM_SOCKETS_STILL_OPEN(10);

    public final int Offset;

    private IoStatType(int offset) {
        Offset = offset;
    }
}
