/*
 * Stores method parameters in a split layout: a leading run kept as Parameter objects, and a tail
 * of one value type packed into a primitive or specialised column. fromList chooses the split and
 * picks the store by the tail's type; get rebuilds a Parameter for a packed index by subtracting
 * the leading count. On disk the column is a flat list: write expands every index through get, and
 * read parses the list and runs it back through fromList. The session given at construction goes
 * to the class and method columns.
 */
package com.sap.jvm.profiling.snapshot.impl.util.column;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.core.type.UTF8Creator;
import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.method.parameters.BooleanParameter;
import com.sap.jvm.profiling.method.parameters.ByteParameter;
import com.sap.jvm.profiling.method.parameters.CharParameter;
import com.sap.jvm.profiling.method.parameters.ClassParameter;
import com.sap.jvm.profiling.method.parameters.DoubleParameter;
import com.sap.jvm.profiling.method.parameters.FloatParameter;
import com.sap.jvm.profiling.method.parameters.IntParameter;
import com.sap.jvm.profiling.method.parameters.LongParameter;
import com.sap.jvm.profiling.method.parameters.MethodParameter;
import com.sap.jvm.profiling.method.parameters.Parameter;
import com.sap.jvm.profiling.method.parameters.ParameterType;
import com.sap.jvm.profiling.method.parameters.ShortParameter;
import com.sap.jvm.profiling.method.parameters.StringParameter;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.util.column.LongColumnBase;

import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ParameterColumn implements SerializableColumn<Parameter> {

    private static final int VERSION = 1;

    /**
     * Type of the packed tail; stays null when every parameter is kept directly.
     */
    private ParameterType type;
    /**
     * Leading run, from index 0 up to and including the last error-typed parameter; empty when
     * none is error-typed.
     */
    private Parameter[] parameters;
    /**
     * fromList fills only one packed store, except that a METHOD tail also fills classColumn with
     * receiver classes.
     */
    private LongColumnBase longColumn;
    private float[] floatColumn;
    private double[] doubleColumn;
    private UTF8StringColumn stringColumn;
    private ClassColumn classColumn;
    private MethodColumn methodColumn;

    private final ProfilingSession session;
    /**
     * Total parameter count, direct plus packed.
     */
    private int size;

    public ParameterColumn(ProfilingSession session) {
        this.session = session;
        this.type = null;
    }

    /**
     * Scanning from the end, start becomes the index just past the last error-typed parameter, and
     * everything before it goes into parameters. The tail from start is packed by its first
     * element's type, and the setters' casts assume every tail element has that type. Example:
     * [int 5, error, int 7, int 8] gives start 2, parameters [5, error] and longs [7, 8]. With no
     * error-typed entry start stays 0 and the whole list is packed.
     */
    public void fromList(List<Parameter> list) {
        size = list.size();
        int start = 0;
        ArrayList<Parameter> directParameters = new ArrayList<Parameter>();
        for (int i = (size - 1); i >= 0; i--) {
            if (list.get(i).isErrorType()) {
                directParameters.add(list.get(i));
                // i + 1 is at least 1, so start is 0 only until the first error is met from the
                // end, which fixes it after the last error.
                if (start == 0) {
                    start = (i + 1);
                }
            } else if (start != 0) {
                directParameters.add(list.get(i));
            }
        }
        // The scan collected elements back to front, so this restores list order.
        Collections.reverse(directParameters);
        parameters = directParameters.toArray(new Parameter[directParameters.size()]);
        // Everything is direct, the empty list included, so no packed store or type is set.
        if (start == size) {
            return;
        }
        type = list.get(start).getType();
        switch (type) {
        case BOOLEAN: {
            setBooleans(list, start);
            break;
        }
        case BYTE: {
            setBytes(list, start);
            break;
        }
        case SHORT: {
            setShorts(list, start);
            break;
        }
        case CHAR: {
            setChars(list, start);
            break;
        }
        case INT: {
            setInts(list, start);
            break;
        }
        case LONG: {
            setLongs(list, start);
            break;
        }
        case FLOAT: {
            setFloats(list, start);
            break;
        }
        case DOUBLE: {
            setDoubles(list, start);
            break;
        }
        case STRING: {
            setStrings(list, start);
            break;
        }
        case CLASS: {
            setClasses(list, start);
            break;
        }
        case METHOD: {
            setMethods(list, start);
            break;
        }
        default:
            assert false;
        }
    }

    /**
     * Installs the values as column 0 of a one-column LongColumnBase, then asks the base to
     * convert that column if it can; booleans and all integral types share this store.
     */
    private void setLongValues(long[] values) {
        longColumn = new LongColumnBase(1);
        final long[][] toFill = longColumn.setNrOfRows(values.length);
        toFill[0] = values;
        longColumn.convertColumnIfPossible(0);
    }

    private void setBooleans(final List<Parameter> list, final int start) {
        long[] values = new long[list.size() - start];
        for (int i = start; i < list.size(); i++) {
            // Booleans become 1 or 0 so get can decode them with a non-zero test.
            values[i - start] = ((BooleanParameter) list.get(i)).getValue() ? 1L : 0L;
        }
        setLongValues(values);
    }

    private void setBytes(List<Parameter> list, int start) {
        long[] values = new long[list.size() - start];
        for (int i = start; i < list.size(); i++) {
            // Byte, short, char and int widen to long without loss, and get narrows them back with
            // the matching cast.
            values[i - start] = ((ByteParameter) list.get(i)).getValue();
        }
        setLongValues(values);
    }

    private void setShorts(List<Parameter> list, int start) {
        long[] values = new long[list.size() - start];
        for (int i = start; i < list.size(); i++) {
            values[i - start] = ((ShortParameter) list.get(i)).getValue();
        }
        setLongValues(values);
    }

    private void setChars(List<Parameter> list, int start) {
        long[] values = new long[list.size() - start];
        for (int i = start; i < list.size(); i++) {
            values[i - start] = ((CharParameter) list.get(i)).getValue();
        }
        setLongValues(values);
    }

    private void setInts(List<Parameter> list, int start) {
        long[] values = new long[list.size() - start];
        for (int i = start; i < list.size(); i++) {
            values[i - start] = ((IntParameter) list.get(i)).getValue();
        }
        setLongValues(values);
    }

    private void setLongs(List<Parameter> list, int start) {
        long[] values = new long[list.size() - start];
        for (int i = start; i < list.size(); i++) {
            values[i - start] = ((LongParameter) list.get(i)).getValue();
        }
        setLongValues(values);
    }

    private void setFloats(List<Parameter> list, int start) {
        // Floats and doubles keep their own primitive arrays instead of the long store.
        floatColumn = new float[list.size() - start];
        for (int i = start; i < list.size(); i++) {
            floatColumn[i - start] = ((FloatParameter) list.get(i)).getValue();
        }
    }

    private void setDoubles(List<Parameter> list, int start) {
        doubleColumn = new double[list.size() - start];
        for (int i = start; i < list.size(); i++) {
            doubleColumn[i - start] = ((DoubleParameter) list.get(i)).getValue();
        }
    }

    private void setStrings(final List<Parameter> list, final int start) {
        stringColumn = new UTF8StringColumn();
        // The anonymous list is a shifted view of the tail: its index 0 is list element start, and
        // its size excludes the direct run.
        stringColumn.fromList(new AbstractList<UTF8String>() {

            @Override
            public UTF8String get(int index) {
                return UTF8Creator.create(((StringParameter) list.get(index + start)).getUTF());
            }

            @Override
            public int size() {
                return list.size() - start;
            }

        });
    }

    private void setClasses(final List<Parameter> list, final int start) {
        classColumn = new ClassColumn(session);
        classColumn.fromList(new AbstractList<ClassObject>() {

            @Override
            public ClassObject get(int index) {
                return ((ClassParameter) list.get(index + start)).getValue();
            }

            @Override
            public int size() {
                return list.size() - start;
            }

        });
    }

    /**
     * A method tail needs two columns kept in step, methods and their receiver classes, both
     * indexed by the same tail position.
     */
    private void setMethods(final List<Parameter> list, final int start) {
        methodColumn = new MethodColumn(session);
        methodColumn.fromList(new AbstractList<MethodObject>() {

            @Override
            public MethodObject get(int index) {
                return ((MethodParameter) list.get(index + start)).getMethod();
            }

            @Override
            public int size() {
                return list.size() - start;
            }

        });
        classColumn = new ClassColumn(session);
        classColumn.fromList(new AbstractList<ClassObject>() {

            @Override
            public ClassObject get(int index) {
                return ((MethodParameter) list.get(index + start)).getReceiverClass();
            }

            @Override
            public int size() {
                return list.size() - start;
            }

        });
    }

    /**
     * Indices below parameters.length come from the direct run; the rest are shifted by that
     * length into the packed store. With parameters [5, error] and longs [7, 8], get(3) reads long
     * 1 and returns IntParameter 8.
     */
    public Parameter get(int index) {
        if (index < parameters.length) {
            return parameters[index];
        }
        long raw;
        if (longColumn != null) {
            raw = longColumn.getValue(0, index - parameters.length);
            // The long store serves six types, so type chooses the Parameter to rebuild and the
            // cast narrows raw back to its stored width.
            switch (type) {
            case BOOLEAN:
                return new BooleanParameter(raw != 0L);
            case BYTE:
                return new ByteParameter((byte) raw);
            case SHORT:
                return new ShortParameter((short) raw);
            case CHAR:
                return new CharParameter((char) raw);
            case INT:
                return new IntParameter((int) raw);
            case LONG:
                return new LongParameter(raw);
            default:
                break;
            }
        } else if (stringColumn != null) {
            assert type == ParameterType.STRING;
            return new StringParameter(stringColumn.get(index - parameters.length).getBytes());
        } else if (methodColumn != null) {
            assert type == ParameterType.METHOD;
            return new MethodParameter(methodColumn.get(index - parameters.length), classColumn.get(index
                    - parameters.length));
        } else if (classColumn != null) {
            assert type == ParameterType.CLASS;
            return new ClassParameter(classColumn.get(index - parameters.length));
        } else if (floatColumn != null) {
            assert type == ParameterType.FLOAT;
            return new FloatParameter(floatColumn[index - parameters.length]);
        }
        assert doubleColumn != null;
        assert type == ParameterType.DOUBLE;
        return new DoubleParameter(doubleColumn[index - parameters.length]);
    }

    @Override
    public void read(final ResourceReader reader, ProgressReporter reporter) throws IOException {
        reader.readVersion(VERSION);
        // Every parameter is parsed in full before the split is rebuilt.
        final Parameter[] params = new Parameter[reader.readInt32()];
        for (int i = 0; i < params.length; i++) {
            reporter.reportNextOrThrow();
            params[i] = Parameter.read(reader);
        }
        // Running the parsed array back through fromList recomputes the direct run and packed
        // store, so the stored form does not depend on the split.
        fromList(new AbstractList<Parameter>() {

            @Override
            public Parameter get(int index) {
                return params[index];
            }

            @Override
            public int size() {
                return params.length;
            }
        });
    }

    public int size() {
        return size;
    }

    @Override
    public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
        writer.writeVersion(VERSION);
        // Writes the flat count and each parameter rebuilt by get, the layout read expects.
        writer.writeInt32(size);
        for (int i = 0; i < size; i++) {
            reporter.reportNextOrThrow();
            get(i).write(writer);
        }
    }

    @Override
    public long getWork(int dummy) {
        return size;
    }

}
