package com.sap.jvm.profiling.impl.core.type;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.core.type.ArrayClassObject;
import com.sap.jvm.profiling.core.type.ClassLoaderObject;
import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

/**
 * Class representation for array classes.
 */
public final class ArrayClassObjectImpl extends ClassObjectImpl implements ArrayClassObject {
	private final NonArrayClassObjectImpl superClass;
	private final short arrayDepth;
	private final ClassObjectImpl baseClassObject;
	private final UTF8String name;
	private final short headerSize;
	private final short elementSize;

	/**
	 * Instantiates a new array class object implementation object from a packet.
	 *
	 * @param reader
	 *            the packet resource reader which provides the packet binary data.
	 * @param mapInfo
	 *            the global mapping information container.
	 * @param index
	 *            the profiling owned index for this array class
	 * @throws IOException
	 *             signals that the operation on the stream failed.
	 */
	public ArrayClassObjectImpl(ResourceReader reader, MappingInformation mapInfo, int index) throws IOException {
		super(reader, index);

		// superclass
		reader.readClassObject();
		// The superclass on the wire is consumed but ignored. Every array class reports
		// java.lang.Object from mapInfo instead.
		superClass = mapInfo.getJavaLangObjectClassObject();
		assert superClass != null;
		// The depth is read unsigned and asserted positive, so it lies in 1..255.
		this.arrayDepth = reader.readUint8();
		assert arrayDepth > 0;

		// base class object
		baseClassObject = (ClassObjectImpl) reader.readClassObject();
		assert baseClassObject != null;

		/* name is base type array-qualified */
		name = mapInfo.intern(baseClassObject.getName() + getArrayString(arrayDepth));
		// The asserted ranges are header 12..24 bytes and element 1..8 bytes. They are only
		// checked when assertions are enabled.
		headerSize = reader.readInt16();

		assert headerSize >= 12;
		assert headerSize <= 24;
		elementSize = reader.readInt16();
		assert elementSize >= 1 /* T_BOOLEAN, T_BYTE */;
		assert elementSize <= 8;
	}

	/**
	 * Builds one "[]" per dimension, so base int with depth 2 is named "int[][]".
	 */
	private static String getArrayString(int depth) {
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < depth; i++) {
			result.append("[]");
		}
		return result.toString();
	}

	@Override
	public int getArrayDimension() {
		return arrayDepth;
	}

	@Override
	public ClassObjectImpl getBaseClass() {
		return baseClassObject;
	}

	/**
	 * The loader, package, session, internal and JavaScript flags all come from the base class.
	 */
	@Override
	public ClassLoaderObject getClassLoader() {
		return baseClassObject.getClassLoader();
	}

	@Override
	public String getName() {
		return name.toString();
	}

	@Override
	public NonArrayClassObjectImpl getSuperClass() {
		return superClass;
	}

	@Override
	public boolean isInternalClass() {
		return baseClassObject.isInternalClass();
	}

	@Override
	public boolean isPrimitive() {
		return false;
	}

	@Override
	public long getInstanceSize(int length) {
		// The arithmetic is done in long so a large length cannot overflow int. For example,
		// element 4, length 10, header 12: 52 rounds up to 56.
		long result = elementSize;
		result *= length;
		result += headerSize;
		// align object size to 8 bytes
		result = (result + 7L) & ~7L;
		return result;
	}

	/**
	 * Returns the object header size rounded up to 8 bytes.
	 *
	 * @return the aligned header size in bytes.
	 */
	public int getAlignedHeaderSize() {
		// For example, 12 rounds up to 16, and 16 stays 16.
		return (headerSize + 7) & ~7;
	}

	@Override
	public void write(PacketResourceWriter writer) throws IOException {
		// The superclass and base class are written as indices, not as ids.
		writer.initializePacket((short) 401);

		writer.writeInt64(getId());
		writer.writeInt32(getSuperClass().getIndex());
		writer.writeInt8(getArrayDimension());
		writer.writeInt32(getBaseClass().getIndex());
		writer.writeInt16(headerSize);
		writer.writeInt16(elementSize);

		writer.finalizePacket();
	}

	@Override
	public ProfilingSession getSession() {
		return baseClassObject.getSession();
	}

	@Override
	public UTF8String getNameUTF() {
		return name;
	}

	@Override
	public UTF8String getPackageNameUTF() {
		return baseClassObject.getPackageNameUTF();
	}

	@Override
	public PackageName getPackage() {
		return baseClassObject.getPackage();
	}

	@Override
	public boolean isSyntheticJavaScriptClass() {
		return baseClassObject.isSyntheticJavaScriptClass();
	}
}
