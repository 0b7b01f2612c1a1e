/*
 * Maps each kind of per-thread measurement to a reader that takes it from a ThreadDumpItem, and to
 * a printable form with its unit. ThreadDumpHintTopConsumer gets a getter from createGetter,
 * subtracts the readings of a run's first and last items, and passes the difference to toString
 * for display.
 */
package com.sap.jvm.profiling.impl.thread.compare.hints;

import com.sap.jvm.profiling.thread.ThreadDumpItem;

class ThreadDumpItemValue
{

    /**
     * Reads one numeric measurement from an item; callers subtract two readings to get an
     * increment.
     */
    interface ValueGetter
    {
        long getValue(ThreadDumpItem item);
    }

    public enum ValueType
    {
        /**
         * SOCKET_IO and FILE_IO combine read and written bytes.
         */
        CPU_TIME, ALLOCATED, SOCKET_READ, SOCKET_WRITE, SOCKET_IO, SOCKETS_OPENED, FILE_READ, FILE_WRITE, FILE_IO, FILES_OPENED
    }

    /**
     * Returns a print representation of the given value type including given value
     *
     * @param type
     * @param value
     */
    public static String toString(ValueType type, long value)
    {
        // CPU time prints as ms because createGetter divides the item's value by 1000; byte types
        // show bytes, and open counts have no unit.
        switch (type)
        {
            case CPU_TIME:
                return String.format("%d ms", value);
            case ALLOCATED:
            case SOCKET_READ:
            case SOCKET_WRITE:
            case SOCKET_IO:
            case FILE_READ:
            case FILE_WRITE:
            case FILE_IO:
                return String.format("%d bytes", value);
            case SOCKETS_OPENED:
            case FILES_OPENED:
                return Long.toString(value);
            default:
                // Reached only for a constant that has no case; every current constant has one, so
                // any new constant needs a case here.
                assert false;
                throw new InternalError("unknown value type");
        }
    }

    /**
     * Returns a getter that reads the given value type from a ThreadDumpItem
     *
     * @param type
     */
    public static ValueGetter createGetter(ValueType type)
    {
        switch (type)
        {
            case CPU_TIME:
                return new ValueGetter()
                {
                    public long getValue(ThreadDumpItem item)
                    {
                        // Integer division by 1000 drops the remainder, and each reading is
                        // converted before two of them are subtracted.
                        return item.getCpuTime(false) / 1000;
                    }
                };
            case ALLOCATED:
                return new ValueGetter()
                {
                    public long getValue(ThreadDumpItem item)
                    {
                        // Every getter passes false to the item accessors, the same flag the
                        // live-lock scoring uses for CPU time.
                        return item.getMemoryConsumption(false);
                    }
                };
            case SOCKET_READ:
                return new ValueGetter()
                {
                    public long getValue(ThreadDumpItem item)
                    {
                        return item.getSocketBytesRead(false);
                    }
                };
            case SOCKET_WRITE:
                return new ValueGetter()
                {
                    public long getValue(ThreadDumpItem item)
                    {
                        return item.getSocketBytesWritten(false);
                    }
                };
            case SOCKET_IO:
                return new ValueGetter()
                {
                    public long getValue(ThreadDumpItem item)
                    {
                        // The sum of the two readings that SOCKET_READ and SOCKET_WRITE return
                        // separately.
                        return item.getSocketBytesRead(false) + item.getSocketBytesWritten(false);
                    }
                };
            case FILE_READ:
                return new ValueGetter()
                {
                    public long getValue(ThreadDumpItem item)
                    {
                        return item.getFileBytesRead(false);
                    }
                };
            case FILE_WRITE:
                return new ValueGetter()
                {
                    public long getValue(ThreadDumpItem item)
                    {
                        return item.getFileBytesWritten(false);
                    }
                };
            case FILE_IO:
                return new ValueGetter()
                {
                    public long getValue(ThreadDumpItem item)
                    {
                        // The sum of the two readings that FILE_READ and FILE_WRITE return
                        // separately.
                        return item.getFileBytesRead(false) + item.getFileBytesWritten(false);
                    }
                };
            case SOCKETS_OPENED:
                return new ValueGetter()
                {
                    public long getValue(ThreadDumpItem item)
                    {
                        return item.getNumSocketsOpen(false);
                    }
                };
            case FILES_OPENED:
                return new ValueGetter()
                {
                    public long getValue(ThreadDumpItem item)
                    {
                        return item.getNumFilesOpen(false);
                    }
                };
        }
        // The switch has no default, so the compiler needs this exit; it runs only for a constant
        // without a case above.
        assert false;
        throw new InternalError("unknown value type");
    }
}
