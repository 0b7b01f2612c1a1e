package com.sap.jvm.impl.extensions;

import com.sap.jvm.VMOption;
import com.sap.jvm.VMOptionUsage;
import com.sap.jvm.monitor.MonitoringPermission;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/** The implementation of the vm options. */
public final class VMOptionImpl extends VMOption {

    static {
        // VMOptionImpl does not extend WithExtensionsNativeLib, so this empty call is what forces
        // that class to initialize and load the native library before getVMOptions0 is used.
        WithExtensionsNativeLib.load();
    }

    /**
     * Creates a {@link VMOption} instance with data from a {@link DataInputStream}.
     * @param dataIn The {@link DataInputStream} containing the data for this {@link VMOption}
     * 
     * @throws IOException If the data is not in the expected format.
     */
    public VMOptionImpl(DataInputStream dataIn) throws IOException {
        // Fields are read in the fixed order of the native record: format, syntax and description
        // as modified UTF-8 strings, then an int usage index. Reordering these reads misaligns
        // every later record.
        super();
        this.format = dataIn.readUTF();
        this.syntax = dataIn.readUTF();
        this.description = dataIn.readUTF();
        int optionUsage = dataIn.readInt();
        // The index maps onto VMOptionUsage declaration order, so reordering those enum constants
        // changes the meaning of every option's usage.
        VMOptionUsage[] vmOptionUsages = VMOptionUsage.values();
        // An index equal to or above the number of constants is reported as malformed data.
        if (vmOptionUsages.length > optionUsage) {
            this.usage = vmOptionUsages[optionUsage];
        } else {
            throw new IOException("Invalid option usage with index " + optionUsage);
        }
    }

    /**
     * Provides an array of {@link VMOptionImpl}s.
     *
     * @return An array of {@link VMOptionImpl}s
     * @see com.sap.jvm.APIInterface#getVMOptions()
     */
    public static VMOption[] readVMOptions() {
        // This is the only permission check on the getVMOptions path.
        MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);

        try {
            DataInputStream dataIn = new DataInputStream(new ByteArrayInputStream(getVMOptions0()));

            // The stream starts with a 4-byte entry count. A count of 0 yields an empty array, and
            // any bytes after the last record are never read.
            int length = dataIn.readInt();

            VMOption[] result = new VMOption[length];
            for (int i = 0; i < length; i++) {
                result[i] = new VMOptionImpl(dataIn);
            }

            return result;
        } catch (IOException e) {
            // A truncated record or a bad usage index surfaces here as an InternalError, not as a
            // checked exception.
            throw new InternalError("Unexpected exception while reading options.", e);
        }
    }

    /**
     * This function returns a byte array with the format:
     * <code>
     * &lt;J numberOfEntries&gt;([&lt;J stringlength&gt;&lt;J string data bytes&gt;{3}&lt;J usageIndex&gt;])*<br>
     * </code>
     *
     * @return a byte array containing all option properties.
     */
    private static native byte[] getVMOptions0();

}
