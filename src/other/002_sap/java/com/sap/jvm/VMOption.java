package com.sap.jvm;

import com.sap.jvm.impl.util.NativeCapabilities;
import com.sap.jvm.util.diag.DiagBufReader;

import java.io.IOException;

/**
 * Represents a virtual machine specific command-line option.
 */
public final class VMOption {
    private String format;
    private String syntax;
    private String description;
    private VMOptionUsage usage;

    /**
     * Returns the format of this option.
     *
     * @return The parameter format of this option.
     * @see #getSyntax
     */
    public String getFormat() {
    	return format;
    }

    /**
     * Returns a short description of the format of this option's parameter.
     *
     * @return Short description of parameter format.
     * @see #getFormat
     */
    public String getSyntax() {
    	return syntax;
    }

    /**
     * Returns a short description of this option.
     *
     * @return The description of this option. This may be an empty string
     *         especially for not documented options.
     */
    public String getDescription() {
    	return description;
    }

    /**
     * Returns the usage of this option.
     *
     * @return The usage ({@link VMOptionUsage}) of this option.
     *
     * @see VMOptionUsage
     */
    public VMOptionUsage getUsage() {
    	return usage;
    }

    /**
     * Fields are read in stream order: format, syntax, description, then the usage index. This
     * order must match how the data is written.
     */
    private VMOption(DiagBufReader reader) throws IOException {
    	this.format = reader.readString();
    	this.syntax = reader.readString();
    	this.description = reader.readString();

    	// The index is taken as a position in VMOptionUsage.values(), so reordering the enum
    	// constants changes what each index means. With three constants, an index of 3 raises
    	// IOException.
    	final int usageIndex = reader.readInt();
    	final VMOptionUsage optionUsages[] = VMOptionUsage.values();
    	if (optionUsages.length > usageIndex) {
    		this.usage = optionUsages[usageIndex];
    	} else {
    		throw new IOException("Invalid option usage with index " + usageIndex);
    	}
    }

    /**
     * Acquires all options accepted by the virtual machine.
     *
     * @return array of all options accepted by the current virtual machine.
     */
    public static VMOption[] getVMOptions() {
		try {
			final byte rawData[] = (byte[]) NativeCapabilities.getVMOptions0();
			DiagBufReader reader = new DiagBufReader(rawData);
			reader.readNodeStart("VMOptions");
			// Unlike the capabilities node, the count here is a separate int after the node start.
			final int nrOfOptions = reader.readInt();
			VMOption[] result = new VMOption[nrOfOptions];
			for (int i = 0; i < nrOfOptions; i++) {
				result[i] = new VMOption(reader);
			}
			reader.readNodeEnd("VMOptions");
			return result;
		} catch (IOException e) {
			// Decoding failures surface as InternalError, so callers never see a checked
			// exception.
			throw new InternalError("Unexpected exception while reading options: " + e);
		}
    }
}
