package com.sap.jvm.profiling.presentation.impl.csv;

import com.sap.jvm.tracing.Trace;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.math.BigDecimal;

/**
 * Writes cells separated by the comma string and ends lines with CRLF. Cell text goes through
 * CSVQuoter before it is written.
 */
public class CSVWriter {

    private final Writer stream;
    private final String comma;
    private final Quoter quoter;
    private final char decimalPoint;
    private boolean isFirst = true;

    /**
     * Creates a new {@link CSVWriter}.
     *
     * @param stream  The stream.
     * @param decimalPoint The decimal point.
     * @param comma The comma.
     */
    public CSVWriter(Writer stream, char decimalPoint, String comma) {
        this.stream = stream;
        this.comma = comma;
        this.decimalPoint = decimalPoint;
        this.quoter = new CSVQuoter(comma);
    }

    /**
     * An IOException here is traced and rethrown unchecked, so the caller learns that the write
     * failed.
     */
    private void write(String content) {
        try {
            this.stream.write(content);
        } catch (IOException e) {
            Trace.warn("Could not write", e);
            throw new UncheckedIOException("Could not write", e);
        }
    }

    public void add(String content) {
        write(quoter.quote(content));
    }

    public void add(double value) {
        // new BigDecimal(double) gives the exact binary value in plain notation, with no exponent.
        // For example, 0.1 prints as 0.1000000000000000055511151231257827021181583404541015625.
        String result = new BigDecimal(value).toPlainString();
        if (decimalPoint != '.') {
            // The decimal point is swapped before quoting, so the quoter sees the final text.
            add(result.replace('.', decimalPoint));
        } else {
            add(result);
        }
    }

    public void add(long value) {
        add(Long.toString(value));
    }

    /**
     * The first cell of a line gets no separator. newLine resets this state.
     */
    public void newCell() {
        if (!isFirst) {
            write(comma);
        } else {
            isFirst = false;
        }
    }

    public void newLine() {
        write("\r\n");
        isFirst = true;
    }
}
