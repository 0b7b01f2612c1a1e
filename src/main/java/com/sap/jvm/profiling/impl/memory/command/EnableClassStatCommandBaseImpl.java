package com.sap.jvm.profiling.impl.memory.command;

import com.sap.jvm.profiling.impl.core.command.CommandImpl;
import com.sap.jvm.profiling.memory.AgeRange;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * This class is used to transfer an EnableClassStatBaseCommand into a
 * corresponding data stream.
 * 
 */
abstract class EnableClassStatCommandBaseImpl extends CommandImpl {

	/**
	 * The array is kept as passed, without a copy, so changes the caller later makes to it show up
	 * in what is printed and written.
	 */
	private final AgeRange[] ageRanges;

	/**
	 * Constructor
	 * 
	 * @param ageRange
	 *            the range of the age (in number of gc cycles) for which the
	 *            statistic shall be delivered
	 * @throws IllegalArgumentException
	 *             thrown if 'ageRange' is null
	 */
	protected EnableClassStatCommandBaseImpl(final AgeRange ageRange) {
		// A null ageRange becomes a one-element array holding null, which the array constructor
		// then rejects with IllegalArgumentException.
		this(new AgeRange[] {ageRange});
	}

	/**
	 * Constructor
	 * 
	 * @param ageRanges
	 *            the ranges of the age (in number of gc cycles) for which the
	 *            statistic shall be delivered
	 * @throws IllegalArgumentException
	 *             thrown if 'ageRanges' is null, or one entry of the
	 *             'ageRanges' array is null
	 */
	protected EnableClassStatCommandBaseImpl(final AgeRange[] ageRanges) {
		if (ageRanges == null)
			throw new IllegalArgumentException("The parameter \"ageRanges is null.");
		// Every element is checked before the field is assigned. An empty array passes and is
		// written with a count of 0.
		for (int i = 0; i < ageRanges.length; i++)
			if (ageRanges[i] == null)
				throw new IllegalArgumentException("One of the elements within the \"ageRanges\" array is null.");
		this.ageRanges = ageRanges;
	}

	@Override
	public void print(final PrintStream stream) {
		stream.println("(age ranges = ");
		if (this.ageRanges != null) {
			stream.print("age ranges = ");
			for (int i = 0; i < this.ageRanges.length; i++) {
				if (i == 0) {
					stream.print("(");
				} else {
					stream.print(" (");
				}
				stream.print(this.ageRanges[i].getLowerLimit());
				stream.print(",");
				stream.print(this.ageRanges[i].getUpperLimit());
				stream.println(")");
			}
		} else {
			stream.print("no age ranges");
		}
		stream.print(getAdditionalPrintContent());
		stream.println(')');
	}

	/**
	 * This is a hook for subclasses. Its text is printed just before the closing parenthesis, and
	 * the default adds nothing.
	 */
	protected String getAdditionalPrintContent() {
		return "";
	}

	@Override
	protected void writeToStreamImpl(final DataOutputStream stream) throws IOException {
		// The tag comes from the subclass, while the id and ranges layout is shared by all
		// subclasses.
		writeUint16(stream, this.getTypeTag());
		stream.writeLong(this.getId());
		if (this.ageRanges != null) {
			// After the uint16 count, each range takes 8 bytes, lower then upper limit. For
			// example, two ranges take 2 + 16 = 18 bytes after the id.
			writeUint16(stream, this.ageRanges.length);
			for (int i = 0; i < this.ageRanges.length; i++) {
				stream.writeInt(this.ageRanges[i].getLowerLimit());
				stream.writeInt(this.ageRanges[i].getUpperLimit());
			}
		} else {
			writeUint16(stream, 0);
		}
	}

	protected abstract int getTypeTag();

	protected int getAdditionalSize() {
		return 0;
	}

}
