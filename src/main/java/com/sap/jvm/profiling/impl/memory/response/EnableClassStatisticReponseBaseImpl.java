/*
 * Shared base for responses to enabling a class statistic. After the base response fields, it
 * reads a count and that many pairs of age bounds into two parallel arrays. writeInternal writes
 * them back in the same layout, and getAgeRange, getNrOfAgeRanges and print all work from these
 * arrays.
 */
package com.sap.jvm.profiling.impl.memory.response;

import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.core.ResponseImpl;
import com.sap.jvm.profiling.memory.AgeRange;
import com.sap.jvm.profiling.memory.response.EnableClassStatisticResponseBase;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Base class for the responses to enabling a class statistic.
 * 
 */
public abstract class EnableClassStatisticReponseBaseImpl extends ResponseImpl implements EnableClassStatisticResponseBase {

    /**
     * Parallel arrays: index i of both holds the bounds of the i-th range, and both always have
     * the same length.
     */
    private final int[] ageRangesFrom;
    private final int[] ageRangesTo;

    /**
     * Reads an {@link EnableClassStatisticReponseBaseImpl} from a
     * {@link ResourceReader}.
     * 
     * @param name -
     *            the name of the response.
     * @param reader -
     *            an {@link ResourceReader}.
     * @throws IOException -
     *             in case of IO errors.
     */
    public EnableClassStatisticReponseBaseImpl(String name, ResourceReader reader) throws IOException {
        super(name, reader);
        // The layout is a count followed by from/to pairs: a count of 2 followed by 0, 3, 4, 10
        // gives the ranges 0-3 and 4-10. The assert applies only with assertions enabled. Without
        // them a zero count yields empty arrays, and a negative count throws
        // NegativeArraySizeException.
        int nrOfAgeRanges = reader.readInt32();
        assert nrOfAgeRanges > 0;
        this.ageRangesFrom = new int[nrOfAgeRanges];
        this.ageRangesTo = new int[nrOfAgeRanges];
        for (int i = 0; i < nrOfAgeRanges; ++i) {
            this.ageRangesFrom[i] = reader.readInt32();
            this.ageRangesTo[i] = reader.readInt32();
        }
    }

    @Override
    public AgeRange getAgeRange(int index) {
        // Builds a new AgeRange on each call; an index outside 0 to count minus 1 throws
        // ArrayIndexOutOfBoundsException.
        return new AgeRange(this.ageRangesFrom[index], this.ageRangesTo[index]);
    }

    @Override
    public int getNrOfAgeRanges() {
        return this.ageRangesFrom.length;
    }

    @Override
    protected void writeInternal(ResourceWriter writer) throws IOException {
        // Appends the ranges after the base fields, in the same order in which the constructor
        // reads them.
        super.writeInternal(writer);
        writer.writeInt32(this.ageRangesFrom.length);
        for (int i = 0; i < this.ageRangesFrom.length; ++i) {
            writer.writeInt32(this.ageRangesFrom[i]);
            writer.writeInt32(this.ageRangesTo[i]);
        }
    }

    @Override
    public void print(ProfilingPrintStream stream) {
        stream.printlnResponseHeader(this);
        stream.formatln("Nr. of age ranges : %d", this.ageRangesFrom.length);

        for (int i = 0; i < this.ageRangesFrom.length; ++i) {
            stream.formatln("Age range         : %d - %d", this.ageRangesFrom[i], this.ageRangesTo[i]);
        }
    }
}
