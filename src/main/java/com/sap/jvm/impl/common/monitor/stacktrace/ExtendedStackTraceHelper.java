/*
 * Rebuilds an extended stack trace from a DiagBufReader node stream, reading four sections in a
 * fixed order: the stack trace elements, then classes, strings and objects. Every class, string
 * and object read is put into one map keyed by its address. Classes must come first, because
 * strings and objects look up their class address in that map and fail with an IOException if it
 * is missing. After everything is loaded, each Resolvable in the map and each element is resolved
 * against the map, which lets values read as bare addresses refer to entries stored later.
 * readValue turns a one-character type code into the matching value object.
 */
package com.sap.jvm.impl.common.monitor.stacktrace;

import com.sap.jvm.monitor.stacktrace.ExtendedStackTrace;
import com.sap.jvm.monitor.stacktrace.ObjectReference;
import com.sap.jvm.monitor.stacktrace.Value;
import com.sap.vmc.util.diag.DiagBufReader;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Basic utilities that operate with an extended stack trace.
 * <p>
 * Provides means to retrieve and restore an {@link ExtendedStackTrace} from a serialized form.
 * 
 * @deprecated The functionality provided within this class is deprecated.
 * @see ExtendedStackTrace
 */
@Deprecated
public final class ExtendedStackTraceHelper {

    // service
    /**
     * Reads {@code byte[].length} bytes into {@code byte[]}.
     * 
     * @param inputStream the {@link InputStream} from which the bytes are read off
     * @param dest the destination to write the read data to
     * @throws IOException gets thrown if the stream terminated before the {@code byte[]} was filled
     */
    public static void readBytes(InputStream inputStream, byte[] dest) 
        throws IOException {
        int nrOfBytes = dest.length;
        int read;
        while (nrOfBytes > 0) {
            // The offset grows by the bytes already read; for a 10-byte array where the first read
            // returns 4, the next call reads up to 6 bytes starting at offset 4.
            read = inputStream.read(dest, dest.length - nrOfBytes, nrOfBytes);
            // End of stream (-1) throws instead of looping forever with the array still partly
            // filled.
            if (read < 1) {
                throw new IOException("Could not read enough bytes");
            }
            nrOfBytes -= read;
        }
    }

    // interface
    /**
     * Reads a stack trace from a {@link DiagBufReader} and closes the reader afterwards.
     * 
     * @return the read stack trace
     * @param reader the reader to read the serialized stack trace from
     * @throws IOException an I/O error occurred while reading the stack trace
     */
    public static ExtendedStackTrace getStackTraceFromReader(DiagBufReader reader) 
        throws IOException {
        // Shared by all the section readers and later by the resolution pass; keys are addresses
        // with the flag bit already cleared.
        final HashMap<Long, Object> resolverMap = new HashMap<Long, Object>();

        // The node's entry count includes the throwable address read next, so one is subtracted; a
        // count of 5 gives 4 elements.
        int nrOfStackTraceElements = reader.readNodeStart("ExtendedStackTrace") - 1;
        long throwableAddres = reader.readLong();

        ExtendedStackTraceElementImpl[] elements = 
            new ExtendedStackTraceElementImpl[nrOfStackTraceElements];
        for (int i = 0; i < nrOfStackTraceElements; ++i) {
            elements[i] = ExtendedStackTraceHelper.getNextElement(reader);
        }
        reader.readNodeEnd("ExtendedStackTrace");

        // Types are registered before strings and objects, which need them to resolve their class
        // address.
        int nrOfClasses = reader.readNodeStart("Classes");
        for (int i = 0; i < nrOfClasses; ++i) {
            TypeImpl type = ExtendedStackTraceHelper.readType(reader);

            Long address = new Long(type.getAddress());
            resolverMap.put(address, type);
        }
        reader.readNodeEnd("Classes");

        // Each string takes three entries (address, class address, content), so a count of 9 means
        // 3 strings.
        int nrOfStrings = reader.readNodeStart("Strings") / 3;
        for (int i = 0; i < nrOfStrings; ++i) {
            ExtendedStackTraceHelper.readString(reader, resolverMap);
        }
        reader.readNodeEnd("Strings");

        // Objects take varying numbers of entries, so the count is reduced by what readObject
        // reports until it is used up.
        int nrOfEntries = reader.readNodeStart("Objects");
        while (nrOfEntries > 0) {
            nrOfEntries -= ExtendedStackTraceHelper.readObject(reader, resolverMap);
        }
        reader.readNodeEnd("Objects");

        // Looked up only after all objects are loaded; a missing address yields null, which the
        // ExtendedStackTraceImpl constructor rejects with a NullPointerException.
        ObjectReference throwable = (ObjectReference) resolverMap.get(new Long(throwableAddres));

        // Resolution runs only after all sections are read, so an address may refer to something
        // that appeared later in the stream.
        Set<Map.Entry<Long,Object>> set = resolverMap.entrySet();
        Iterator<Map.Entry<Long,Object>> it = set.iterator();
        while (it.hasNext()) {
            Object next = it.next().getValue();
            if (next instanceof Resolvable) {
                ((Resolvable) next).resolve(resolverMap);
            }
        }
        // Elements are not stored in the map, so they are resolved in a separate pass.
        for (int i = 0; i < elements.length; ++i) {
            elements[i].resolve(resolverMap);
        }

        reader.close();

        return new ExtendedStackTraceImpl(throwable, elements);
    }

    /**
     * Creates a Dummy StackTrace, that can be used as a placeholder.
     * 
     * @return a dummy StackTrace
     */
    public static ExtendedStackTrace createDummyStackTrace() {
        // Addresses are 1 rather than 0 because TypeImpl and ReferenceImpl reject address 0; class
        // loader address 0 leaves the loader null.
        ObjectTypeImpl dummyObjType = new ObjectTypeImpl(1l, 0l, "", false, new String[0],
            new char[0], null, null);
        ObjectReference dummyRef = new ObjectReferenceImpl(1l, dummyObjType, true, null);
        ExtendedStackTrace dummyTrace = new ExtendedStackTraceImpl(dummyRef,
            new ExtendedStackTraceElementImpl[0]);

        return dummyTrace;
    }

    // service
    private static ExtendedStackTraceElementImpl getNextElement(DiagBufReader reader)
        throws IOException {
        // The entry count covers the fixed entries, one per associated type and three per local
        // variable, which is how the number of locals is derived below.
        int nrOfEntries = reader.readNodeStart("StackTraceElement");
        long classBlockAddress = reader.readLong();
        String className = reader.readString();
        long classLoaderAddress = reader.readLong();
        String methodName = reader.readString();
        String methodSignature = reader.readString();
        boolean isNative = reader.readBoolean();
        boolean isCompiled = reader.readBoolean();
        int pcOffset = reader.readInt();
        int lineNumber = reader.readInt();
        String fileName = reader.readString();
        boolean isStatic = reader.readBoolean();
        int nrOfDeclaredParameters = reader.readInt();
        int nrOfAssociatedTypes = reader.readInt();

        // 3 = slot, type/name, value
        final int entriesPerLocal = 3;
        final int readEntries = 12;
        // With 21 entries and 3 associated types this gives (21 - 12 - 3) / 3 = 2 locals.
        int nrOfLocals = 
            (nrOfEntries - readEntries
                - nrOfAssociatedTypes )
                / entriesPerLocal;
        long[] associatedTypes = new long[nrOfAssociatedTypes];
        for (int i = 0; i < nrOfAssociatedTypes; ++i) {
            associatedTypes[i] = reader.readLong();
        }

        int[] slots = new int[nrOfLocals];
        String[] names = new String[nrOfLocals];
        Value[] values = new Value[nrOfLocals];
        char t;
        for (int i = 0; i < nrOfLocals; ++i) {
            slots[i] = reader.readInt();
            // The first character is the type code and the rest is the name, so "Icount" gives
            // type 'I' and name "count"; an empty string throws.
            final String typeAndName = reader.readString();
            names[i] = typeAndName.substring(1);
            t = typeAndName.charAt(0);
            values[i] = readValue(t, reader);
        }

        // local vars are not necessarily sorted - sort them by slot here
        for (int i = 0; i < nrOfLocals; ++i) {
            // The three parallel arrays are swapped together so each slot keeps its name and
            // value; only names and values, now in slot order, are passed on.
            for (int j = i + 1; j < nrOfLocals; ++j) {
                if (slots[i] > slots[j]) {
                    int tmpInt;
                    String tmpString;
                    Value tmpValue;

                    tmpInt = slots[i];
                    slots[i] = slots[j];
                    slots[j] = tmpInt;

                    tmpString = names[i];
                    names[i] = names[j];
                    names[j] = tmpString;

                    tmpValue = values[i];
                    values[i] = values[j];
                    values[j] = tmpValue;
                }
            }
        }

        ExtendedStackTraceElementImpl result =
            new ExtendedStackTraceElementImpl(className, classBlockAddress, classLoaderAddress,
                methodName, methodSignature, isNative, isCompiled, lineNumber, fileName, pcOffset,
                isStatic, nrOfDeclaredParameters, names, values, associatedTypes);

        // The node end is read only after every entry has been consumed, so the reader is
        // positioned at the next element.
        reader.readNodeEnd("StackTraceElement");
        return result;
    }

    // service
    private static int readObject(DiagBufReader reader, HashMap<Long, Object> resolverMap)
        throws IOException {
        long address = reader.readLong();
        // The low bit marks a read-only object and is cleared to get the address; 0x1001 gives
        // read-only at 0x1000.
        boolean isReadOnly = (address & 1l) == 1l;
        address = address & ~1l;
        long classAddress = reader.readLong();

        // The class must already be in the map from the Classes section; a string or object stored
        // at that address fails the instanceof check.
        Object resolvedType = resolverMap.get(new Long(classAddress));
        if (!(resolvedType instanceof TypeImpl)) {
            throw new IOException("Could not resolve classAddress " + classAddress);
        }

        // Counts the address and class address; arrays then add length, component count and one
        // per component, so an array of 3 ints reports 7.
        int entriesRead = 2;
        if (resolvedType instanceof ArrayTypeImpl) {
            ArrayTypeImpl type = (ArrayTypeImpl) resolvedType;
            int length = reader.readInt();
            int nrOfComponents = reader.readInt();
            Value[] values = new Value[nrOfComponents];
            for (int i = 0; i < nrOfComponents; ++i) {
                // All components are decoded with the array's single component type code.
                values[i] = readValue(type.componentType(), reader);
            }
            ArrayReferenceImpl value =
                new ArrayReferenceImpl(address, type, isReadOnly, length, values);
            resolverMap.put(new Long(address), value);

            entriesRead += nrOfComponents + 2;
        } else {
            // Any type that is not an array type is treated as an object type.
            ObjectTypeImpl type = (ObjectTypeImpl) resolvedType;
            // The field count comes from the type, not the stream, so the stream must hold exactly
            // one value per declared field.
            int nrOfFields = type.getNrOfFields();
            Value[] values = new Value[nrOfFields];
            for (int i = 0; i < nrOfFields; ++i) {
                values[i] = readValue(type.getType(i), reader);
            }
            ObjectReferenceImpl value =
                new ObjectReferenceImpl(address, type, isReadOnly, values);
            resolverMap.put(new Long(address), value);

            entriesRead += nrOfFields;
        }
        return entriesRead;
    }

    // service
    private static void readString(DiagBufReader reader, Map<Long, Object> resolverMap)
        throws IOException {
        long address = reader.readLong();
        // Same low-bit read-only flag as objects.
        boolean isReadOnly = (address & 1l) == 1l;
        address = address & ~1l;
        long classAddress = reader.readLong();

        Object resolvedType = resolverMap.get(new Long(classAddress));
        if (!(resolvedType instanceof TypeImpl)) {
            throw new IOException("Could not resolve classAdress");
        }

        String content = reader.readString();
        StringReferenceImpl value =
            new StringReferenceImpl(address, (TypeImpl) resolvedType, isReadOnly, content);
        resolverMap.put(new Long(address), value);
    }

    // service
    private static TypeImpl readType(DiagBufReader reader) throws IOException {
        int nrOfEntries = reader.readNodeStart("Class");
        long address = reader.readLong();
        // For types the low bit marks a shared class.
        boolean isShared = (address & 1l) == 1l;
        address = address & ~1l;
        long classLoaderAddress = reader.readLong();
        String name = reader.readString();

        TypeImpl result;
        // Names starting with '[' denote array types, whose next string holds the component type
        // code as its first character.
        if (name.charAt(0) == '[') {
            char componentType = reader.readString().charAt(0);
            result =
                new ArrayTypeImpl(address, classLoaderAddress, name, isShared, componentType);
        } else {
            // The static field count is stored as a short.
            int nrOfStaticFields = reader.readShort();
            String[] staticNames = new String[nrOfStaticFields];
            Value[] staticValues = new Value[nrOfStaticFields];
            for (int i = 0; i < nrOfStaticFields; ++i) {
                String typeAndName = reader.readString();
                char type = typeAndName.charAt(0);
                staticNames[i] = typeAndName.substring(1);
                staticValues[i] = readValue(type, reader);
            }

            // Four fixed entries (address, loader, name, static count) plus two per static field;
            // 10 entries with 2 statics leave 2 instance fields.
            int nrOfFields = nrOfEntries - 4 - nrOfStaticFields * 2;
            String[] names = new String[nrOfFields];
            char[] types = new char[nrOfFields];
            for (int i = 0; i < nrOfFields; ++i) {
                String typeAndName = reader.readString();
                types[i] = typeAndName.charAt(0);
                names[i] = typeAndName.substring(1);
            }

            result =
                new ObjectTypeImpl(address, classLoaderAddress, name, isShared, names, types,
                    staticNames, staticValues);
        }

        reader.readNodeEnd("Class");
        return result;
    }

    // service
    private static Value readReferenceValue(DiagBufReader reader) throws IOException {
        long address = reader.readLong();
        // 0 stands for null and 1 for a non-null reference with no address; any other value is
        // kept as an address to be replaced during resolution.
        if (address == 0) {
            return null;
        } else if (address == 1) {
            return NonNullValueImpl.getNonNullValue();
        } else {
            return new AddressValueImpl(address);
        }
    }

    // service
    private static Value readValue(char type, DiagBufReader reader) throws IOException {
        // Codes follow JVM field descriptor letters; byte and char are read as shorts and
        // narrowed, 'U' consumes a boolean and yields the unknown marker, and any other code
        // throws.
        switch (type) {
        case 'L':
            return readReferenceValue(reader);
        case 'Z':
            return new BooleanValueImpl(reader.readBoolean());
        case 'B':
            return new ByteValueImpl((byte) reader.readShort());
        case 'C':
            return new CharValueImpl((char) reader.readShort());
        case 'S':
            return new ShortValueImpl(reader.readShort());
        case 'I':
            return new IntValueImpl(reader.readInt());
        case 'J':
            return new LongValueImpl(reader.readLong());
        case 'F':
            return new FloatValueImpl(reader.readFloat());
        case 'D':
            return new DoubleValueImpl(reader.readDouble());
        case 'U':
            reader.readBoolean();
            return UnknownValueImpl.getUnknownValue();
        default:
            throw new IOException("Unknown type '" + type + "'");
        }
    }
}
