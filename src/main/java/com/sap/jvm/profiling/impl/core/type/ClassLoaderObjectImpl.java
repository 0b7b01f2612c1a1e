package com.sap.jvm.profiling.impl.core.type;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.core.type.ClassLoaderObject;
import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.impl.session.AbstractProfilingSessionImpl;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The Class ClassLoaderObjectImpl.
 */
public final class ClassLoaderObjectImpl implements ClassLoaderObject {

	/** The Constant NO_CLASS_LOADER_ID. */
	public static final int NO_CLASS_LOADER_ID = -1;

	/** The Constant INLINED_AWAY_ID. */
	public static final int INLINED_AWAY_ID = -2;

	/** Index of the special definition of the common "no class loader" class loader object in the various lists. */
	public static final int NO_CLASS_LOADER_INDEX = 1;

	/** Index of the special definition of the common "this has been inlined away" class loader object in the various lists. */
	public static final int INLINED_AWAY_INDEX = 2;

	/** Index of the special definition of the common "this is the bootstrap class loader" class loader object in the various lists. */
	public static final int BOOTSTRAP_INDEX = 1024;

	/**
	 * Shared zero-length arrays. They hold nothing, so every instance can reuse them.
	 */
	private static final UTF8String NO_UTF8_STRINGS[] = {};
	private static final ClassLoaderObjectImpl NO_PARENTS[] = {};

	/**
	 * Not final, because fixupReferences fills it in when only the index was read.
	 */
	private ClassObject classLoaderClass;
	private final int classLoaderClassIndex;
	private final long id;
	private final ClassLoaderObjectImpl parents[];
	private final UTF8String name;
	private final UTF8String urls[];
	private final UTF8String dependencies[];
	private final int index;
	private final AbstractProfilingSessionImpl session;
	private final long creationTime;

	/**
	 * Instantiates a new class loader object.
	 * This constructor is used to construct artificial instances that aren't created by the JVM (e.g. "no class loader" of the JVM)
	 *
	 * @param mapInfo
	 *            the global mapping information container.
	 * @param name the default name for this class loader object, may be overwritten later by information supplied
	 *            by the JVM.
	 * @param id the JVM owned ID for this class loader object.
	 * @param index the profiling owned index for this class loader object.
	 * @param session the session
	 */
	public ClassLoaderObjectImpl(MappingInformation mapInfo, UTF8String name, long id, int index, final AbstractProfilingSessionImpl session) {
		// Artificial loaders have no parents, URLs or dependencies. They get creation time 0, and
		// class index 0 so fixupReferences leaves the class null.
		this.index = index;
		this.session = session;
		this.id = id;
		this.urls = NO_UTF8_STRINGS;
		this.dependencies = NO_UTF8_STRINGS;
		this.name = mapInfo.intern(name);
		this.creationTime = 0;
		this.parents = NO_PARENTS;
		this.classLoaderClassIndex = 0;
		this.classLoaderClass = null;
	}

	/**
	 * Instantiates a new class loader object.
	 *
	 * @param reader
	 *            the packet resource reader which provides the packet binary data.
	 * @param mapInfo
	 *            the global mapping information container.
	 * @param index
	 *            the index
	 * @param session
	 *            the session
	 * @param resolveClasses
	 *            the resolve classes
	 * @throws IOException
	 *             signals that the operation on the stream failed.
	 */
	public ClassLoaderObjectImpl(ResourceReader reader, MappingInformation mapInfo, int index,
			final AbstractProfilingSessionImpl session, final boolean resolveClasses) throws IOException {
		this.index = index;
		this.id = reader.readInt64();
		// With resolveClasses the class object is resolved at once, and for id 0 nothing is read
		// at all. Otherwise only the index is read, to be resolved later by fixupReferences.
		if (resolveClasses) {
			if (id != 0) {
				this.classLoaderClass = reader.readClassObject();
				this.classLoaderClassIndex = classLoaderClass.getIndex();
			} else {
				this.classLoaderClassIndex = 0;
			}
		} else {
			this.classLoaderClassIndex = reader.readInt32();
		}

		final int nrOfParents = reader.readInt32();
		// A negative parent count is rejected as a malformed packet.
		if (nrOfParents < 0) {
			throw new IOException("Invalid number of class loader parents: " + nrOfParents);
		}
		if (nrOfParents == 0) {
			parents = NO_PARENTS;
		} else {
			// Null parents are dropped, so getNrOfParents can be smaller than the count on the
			// wire. write then emits the reduced count.
			final List<ClassLoaderObjectImpl> nonNullParents = new ArrayList<ClassLoaderObjectImpl>();
			for (int i = 0; i < nrOfParents; i++) {
				final ClassLoaderObjectImpl parent = (ClassLoaderObjectImpl) reader.readClassLoaderObject();
				if (parent != null) {
					nonNullParents.add(parent);
				}
			}

			parents = nonNullParents.toArray(new ClassLoaderObjectImpl[nonNullParents.size()]);
		}

		this.name = mapInfo.intern(reader.readUTF());
		// The count is unsigned 16-bit. Zero shares the empty array.
		final int nrOfURLs = reader.readUint16();
		if (nrOfURLs > 0) {
			this.urls = new UTF8String[nrOfURLs];
			for (int i = 0; i < nrOfURLs; i++) {
				this.urls[i] = mapInfo.intern(reader.readUTF());
			}
		} else {
			this.urls = NO_UTF8_STRINGS;
		}

		UTF8String deps[] = NO_UTF8_STRINGS;
		// This boolean is read and discarded; write always emits false in its place.
		reader.readBoolean();
		// Without system info, the creation time is read only if bytes remain. With system info,
		// it is read only if the capabilities report loader creation times. Otherwise it is -1.
		final boolean assumeCreationTime = (session.getSystemInfo() == null) && reader.hasNext();
		if (assumeCreationTime || (session.getSystemInfo() != null && session.getCapabilities().hasCreationTimeOfLoaders())) {
			/*
			 * Without system info, the creation time is only read if there is something left to read.
			 */
			creationTime = reader.readInt64();
			// Dependencies are optional even when a creation time is present.
			if (reader.hasNext()) {
				final int nrOfDependencies = reader.readUint16();
				if (nrOfDependencies > 0) {
					deps = new UTF8String[nrOfDependencies];
					for (int i = 0; i < nrOfDependencies; i++) {
						deps[i] = reader.readUTF();
					}
				}
			}
		} else {
			creationTime = -1;
		}
		this.dependencies = deps;

		this.session = session;
	}

	@Override
	public final int getIndex() {
		return index;
	}

	@Override
	public ClassObject getClassObject() {
		return classLoaderClass;
	}

	@Override
	public long getId() {
		return id;
	}

	@Override
	public int getNrOfParents() {
		return parents.length;
	}

	@Override
	public ClassLoaderObjectImpl getParent(int parentIndex) {
		return parents[parentIndex];
	}

	@Override
	public boolean isBootstrapClassLoader() {
		// Special loaders are identified by index, not by JVM id.
		return index == BOOTSTRAP_INDEX;
	}

	@Override
	public boolean isNoStack() {
		return index == NO_CLASS_LOADER_INDEX;
	}

	@Override
	public boolean isInlinedAway() {
		return index == INLINED_AWAY_INDEX;
	}

	@Override
	public String getName() {
		return name.toString();
	}

	@Override
	public int getNrOfURLs() {
		return urls.length;
	}

	@Override
	public String getURLString(int urlIndex) {
		return urls[urlIndex].toString();
	}

	@Override
	public String getURLs() {
		final String asStrings[] = new String[urls.length];
		for (int i = 0; i < urls.length; i++) {
			asStrings[i] = getURLString(i);
		}
		return Arrays.toString(asStrings);
	}

	@Override
	public boolean hasSameName(ClassLoaderObject other) {
		final ClassLoaderObjectImpl otherImpl = (ClassLoaderObjectImpl) other;
		// Compares references, so this is true only when both names are the same interned
		// instance.
		return name == otherImpl.name;
	}

	/**
	 * Fixup references.
	 *
	 * @param mapInfo
	 *            the map info
	 */
	public void fixupReferences(MappingInformation mapInfo) {
		// Index 0 means no class, so the class stays null. This covers artificial loaders and id 0
		// read with resolveClasses.
		if (classLoaderClassIndex != 0) {
			classLoaderClass = mapInfo.getClassObject(classLoaderClassIndex);
			assert classLoaderClass != null;
		}
	}

	/**
	 * Write.
	 *
	 * @param writer
	 *            the writer
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	public void write(PacketResourceWriter writer) throws IOException {
		writer.initializePacket((short) 404);

		writer.writeInt64(id);
		// The class is written as an index, matching the form read when resolveClasses is false.
		writer.writeInt32(classLoaderClassIndex);
		final int nrOfParents = getNrOfParents();
		writer.writeInt32(nrOfParents);
		for (int i = 0; i < nrOfParents; i++) {
			writer.writeInt32(getParent(i).getIndex());
		}
		writer.writeString(getName());
		final int numberOfUrls = getNrOfURLs();
		// Counts are read back as unsigned 16-bit, so values up to 65535 survive a round trip.
		writer.writeInt16((short) numberOfUrls);
		for (int i = 0; i < numberOfUrls; i++) {
			writer.writeString(getURLString(i));
		}
		writer.writeBoolean(false);
		// The creation time is always written, even -1. On reading, it is only picked up under the
		// conditions in the constructor.
		writer.writeInt64(creationTime);
		writer.writeInt16((short) getNrOfDependencies());
		for (UTF8String dependency: dependencies) {
			writer.writeUTF(dependency);
		}

		writer.finalizePacket();
	}

	@Override
	public ProfilingSession getSession() {
		return session;
	}

	@Override
	public String getDisplayName() {
		// Precedence: bootstrap, then a non-empty name, then the class name with short URLs, for
		// example "x.Loader (lib.jar, classes/)".
		if (isBootstrapClassLoader()) {
			return "<bootstrap>"; //$NON-NLS-1$
		} else if (!name.isEmpty()) {
			return getName();
		} else {
			final StringBuilder result = new StringBuilder(getClassObject().getFullName());
			if (urls.length > 0) {
				result.append(" ("); //$NON-NLS-1$
				for (int i = 0; i < urls.length; i++) {
					if (i != 0) {
						result.append(", "); //$NON-NLS-1$
					}
					result.append(getShortURLString(i));
				}
				result.append(")"); //$NON-NLS-1$
			}

			return result.toString();
		}
	}

	@Override
	public String getShortURLString(int urlIndex) {
		String url;
		try {
			// Percent escapes are decoded first, so "%20" becomes a space. UTF-8 is always
			// supported, so the catch only falls back to the raw string.
			url = URLDecoder.decode(getURLString(urlIndex), "UTF-8"); //$NON-NLS-1$
		} catch (final UnsupportedEncodingException cantHappen) {
			url = getURLString(urlIndex);
		}

		// Keeps the last path segment and ignores a trailing slash. "file:/a/lib.jar" gives
		// "lib.jar", and "file:/a/classes/" gives "classes/". With no slash, the whole string is
		// returned.
		int lastPart = url.lastIndexOf('/');
		if (lastPart == url.length() - 1) {
			lastPart = url.substring(0, lastPart).lastIndexOf('/');
		}
		if (lastPart != -1) {
			return url.substring(lastPart + 1);
		} else {
			return url;
		}
	}

	@Override
	public int compareToIgnoreCase(ClassLoaderObject other) {
		return getDisplayName().compareToIgnoreCase(other.getDisplayName());
	}

	@Override
	public int compareByIndex(ClassLoaderObject other) {
		final int otherIndex = other.getIndex();
		// Explicit comparison rather than subtraction, which could overflow for extreme indices.
		return index < otherIndex ? -1 : index > otherIndex ? 1 : 0;
	}

	@Override
	public long getCreationTime() {
		return creationTime;
	}

	@Override
	public String getDependency(int dependencyIndex) {
		return dependencies[dependencyIndex].toString();
	}

	@Override
	public int getNrOfDependencies() {
		return dependencies.length;
	}
}
