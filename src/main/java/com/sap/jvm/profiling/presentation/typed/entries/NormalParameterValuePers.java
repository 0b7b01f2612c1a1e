/*
 * Persistable wrapper for a parameter value. It stores either a Parameter or, for class and method
 * values, a NormalClassPers or NormalMethodPers built from it. write marks those two kinds with a
 * -1 byte and their type tag before the entry's own data, and writes other parameters through
 * Parameter.write. read branches on the same leading byte. Equality, hashing and ordering all go
 * through the stored object.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.method.parameters.ClassParameter;
import com.sap.jvm.profiling.method.parameters.MethodParameter;
import com.sap.jvm.profiling.method.parameters.Parameter;
import com.sap.jvm.profiling.method.parameters.ParameterType;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public class NormalParameterValuePers implements PersistableProviderEntry {
    /**
     * Serves only as the receiver for read; passing null stores null as the value, which read
     * never touches.
     */
    static final NormalParameterValuePers readerInstance = new NormalParameterValuePers((Parameter)null);

    /**
     * Holds a Parameter, a NormalClassPers, a NormalMethodPers, or whatever entry the second
     * constructor was given.
     */
    private final Object value;

    public NormalParameterValuePers(Parameter value) {
        // Class and method parameters are replaced by their persistable entry forms so that those
        // classes write them.
        if (value instanceof ClassParameter) {
            ClassObject classObject = ((ClassParameter) value).getValue();
            this.value = new NormalClassPers(classObject);
        } else if (value instanceof MethodParameter) {
            MethodObject method = ((MethodParameter)value).getMethod();
            ClassObject receiverClass = ((MethodParameter)value).getReceiverClass();
            this.value = new NormalMethodPers(method, receiverClass);
        } else {
            this.value = value;
        }
    }

    /**
     * Stores an already-read class or method entry as is, for use by read.
     */
    public NormalParameterValuePers(PersistableProviderEntry pers) {
        value = pers;
    }

    @Override
    public PersistableProviderEntry read(ResourceReader reader) throws IOException {
        int tag = reader.readInt8();
        // A first byte other than -1 means an ordinary parameter record, which is handed to
        // Parameter.read.
        if (tag != -1) {
            return new NormalParameterValuePers(Parameter.read(reader));
        }
        // After the -1 marker, the next byte is the type tag that write emitted.
        tag = reader.readInt8();
        if (tag == ParameterType.CLASS.getTag()) {
            return new NormalParameterValuePers(NormalClassPers.readerInstance.read(reader));
        }
        // Any tag other than CLASS is taken as METHOD; with assertions enabled, any other value
        // raises AssertionError.
        assert(tag == ParameterType.METHOD.getTag());
        return new NormalParameterValuePers(NormalMethodPers.readerInstance.read(reader));
    }

    @Override
    public void write(ResourceWriter writer) throws IOException {
        if (value instanceof NormalClassPers) {
            // -1 is the marker that read checks to tell these entries apart from ordinary
            // Parameter records.
            writer.writeInt8(-1);
            writer.writeInt8(ParameterType.CLASS.getTag());
            ((NormalClassPers)value).write(writer);
        } else if (value instanceof NormalMethodPers) {
            writer.writeInt8(-1);
            writer.writeInt8(ParameterType.METHOD.getTag());
            ((NormalMethodPers)value).write(writer);
        } else {
            ((Parameter)value).write(writer);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof NormalParameterValuePers) {
            NormalParameterValuePers other = (NormalParameterValuePers) obj;
            // Delegates to the stored object's equals, so value must be non-null here.
            return value.equals(other.value);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public int compareTo(ProviderEntry other, EntryContext context) {
        Object otherValue = ((NormalParameterValuePers)other).value;
        if (value instanceof Parameter) {
            if (otherValue instanceof Parameter) {
                // Plain parameters reuse NormalParameterValue's ordering by wrapping both sides.
                return new NormalParameterValue((Parameter)value).compareTo(new NormalParameterValue((Parameter)otherValue), context);
            }
        } else if (value instanceof NormalClassPers) {
            if (otherValue instanceof NormalClassPers) {
                return ((NormalClassPers)value).compareTo((NormalClassPers)otherValue, context);
            }
        } else if (value instanceof NormalMethodPers) {
            if (otherValue instanceof NormalMethodPers) {
                return ((NormalMethodPers)value).compareTo((NormalMethodPers)otherValue, context);
            }
        }
        // Mixed kinds, such as a Parameter against a NormalClassPers, fall back to text order:
        // first ignoring case, then case-sensitive to break ties.
        String str1 = value.toString();
        String str2 = otherValue.toString();
        int result = str1.compareToIgnoreCase(str2);
        if (result == 0) {
            return str1.compareTo(str2);
        }
        return result;
    }

    public Object getValue() {
        return value;
    }

}
