/*
 * Stores a snapshot of a class loader, with id, three kind flags, name, its class and its URL
 * strings, so it can be written to a resource and read back without the live loader. The flags
 * decide the layout: when any is set no class record is written or read, matching the constructor
 * where only such loaders may lack a class. compareTo, equals and hashCode all go through
 * getDisplayName, which falls back from the name to the class name plus short URLs. Short URL text
 * is cached on first use, as fields do not change after construction or read.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.core.type.ClassLoaderObject;
import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.core.type.UTF8Creator;
import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Persistent representation of {@link NormalClassLoader}.
 */
public class NormalClassLoaderPers implements PersistableProviderEntry, UniqueEntry {

	/**
	 * Prototype used only to call read; its empty fields are never read.
	 */
	static final NormalClassLoaderPers readerInstance = new NormalClassLoaderPers();
	
	private long id;
	private boolean isBootstrapClassLoader;
	private boolean isNoStack;
	private boolean isInlinedAway;
	private UTF8String name;

	private NormalClassPers classObject;
	
	private int nrOfURLs;
	private String[] urls;

	// not persisted field
	private int hashCodeCache = -1;
	/**
	 * Built on first call of getShortURLs and reused after; not part of the written form.
	 */
	private String shortURLsCache;
	
	/**
	 * Empty instance for the reader prototype and for read, which fills the fields afterwards.
	 */
	private NormalClassLoaderPers() {
		this.id = 0;
		this.isBootstrapClassLoader = false;
		this.isNoStack = false;
		this.isInlinedAway = false;
		this.name = null;
		this.classObject = null;
		this.nrOfURLs = 0;
		this.urls = new String[0];
	}
	
	public NormalClassLoaderPers(ClassLoaderObject classLoaderObject) {
		this.id = classLoaderObject.getId();
		this.isBootstrapClassLoader = classLoaderObject.isBootstrapClassLoader();
		this.isNoStack = classLoaderObject.isNoStack();
		this.isInlinedAway = classLoaderObject.isInlinedAway();
		this.name = UTF8Creator.create(classLoaderObject.getName());
		ClassObject classObj = classLoaderObject.getClassObject();
		if (classObj != null) {
			this.classObject = new NormalClassPers(classObj);
		} else {
			// Only bootstrap, no-stack or inlined-away loaders may lack a class, which is what
			// lets write and read skip the class record for them.
			assert this.isBootstrapClassLoader || this.isNoStack || this.isInlinedAway;
			this.classObject = null;
		}
		this.nrOfURLs = classLoaderObject.getNrOfURLs();
		// URL strings go into an array of this object's own, so the snapshot no longer needs the
		// live loader.
		this.urls = new String[nrOfURLs];
		for (int i = 0; i < nrOfURLs; i++) {
			this.urls[i] = classLoaderObject.getURLString(i);
		}
	}

	public long getId() {
		return id;
	}

	public boolean isBootstrapClassLoader() {
		return isBootstrapClassLoader;
	}

	public boolean isNoStack() {
		return isNoStack;
	}

	public boolean isInlinedAway() {
		return isInlinedAway;
	}

	public String getName() {
		return name.toString();
	}

	public NormalClassPers getClassObject() {
		return classObject;
	}

	public int getNrOfURLs() {
		return nrOfURLs;
	}

	public String getURLString(int index) {
		return urls[index];
	}
	
	@Override
	public PersistableProviderEntry read(ResourceReader resourceReader) throws IOException {
		// Fields are read in exactly the order write emits them: id, three flags, name, optional
		// class, URL count, then each URL.
		NormalClassLoaderPers instance = new NormalClassLoaderPers();
		instance.id = resourceReader.readInt64();
		instance.isBootstrapClassLoader = resourceReader.readBoolean();
		instance.isNoStack = resourceReader.readBoolean();
		instance.isInlinedAway = resourceReader.readBoolean();
		instance.name = resourceReader.readInternedUTF();
		// The class record is present only when none of the three flags is set.
		if (!(instance.isBootstrapClassLoader || instance.isNoStack || instance.isInlinedAway)) {
			instance.classObject = NormalClassPers.readerInstance.read(resourceReader);
		}
		instance.nrOfURLs = resourceReader.readInt32();
		instance.urls = new String[instance.nrOfURLs];
		for (int i = 0; i < instance.nrOfURLs; i++) {
			instance.urls[i] = resourceReader.readString();
		}
		return instance;
	}

	@Override
	public void write(ResourceWriter resourceWriter) throws IOException {
		resourceWriter.writeInt64(id);
		resourceWriter.writeBoolean(isBootstrapClassLoader);
		resourceWriter.writeBoolean(isNoStack);
		resourceWriter.writeBoolean(isInlinedAway);
		resourceWriter.writeUTF(name);
		// Same condition as in read; changing one side alone misaligns every later field in the
		// stream.
		if (!(isBootstrapClassLoader || isNoStack || isInlinedAway)) {
			classObject.write(resourceWriter);
		}
		resourceWriter.writeInt32(nrOfURLs);
		for (int i = 0; i < nrOfURLs; i++) {
			resourceWriter.writeString(urls[i]);
		}
	}

	@Override
	public int compareTo(ProviderEntry other, EntryContext ectx) {
		if (this == other) {
			return 0;
		}
		NormalClassLoaderPers otherLoader = (NormalClassLoaderPers) other;
		// Loaders are ordered, and through equals identified, by display name ignoring case, so
		// two loaders with the same label match even with different ids.
		return getDisplayName().compareToIgnoreCase(otherLoader.getDisplayName());
	}

	/**
	 * Bootstrap and no-stack loaders get fixed labels. Otherwise the name is used, or, when the
	 * name is empty, the class full name, when there is a class, followed directly by the short URLs
	 * with no separator.
	 */
	public String getDisplayName() {
		if (isBootstrapClassLoader()) {
			return "<bootstrap>";
		} else if (isNoStack()) {
			return "<no stack>";
		}
		if (!name.isEmpty()) {
			return getName();
		}
		// e.g. with an empty name, class "com.x.Loader" and URLs "a.jar" and "b.jar" this gives
		// "com.x.Loadera.jar, b.jar".
		StringBuilder result = new StringBuilder();
		if (getClassObject() != null) {
			result.append(getClassObject().getFullName());
		}
		result.append(getShortURLs());
		return result.toString();
	}
	
	@Override
	public int compareToUnique(UniqueEntry other) {
		// Same display-name order as compareTo; the context is unused.
		return compareTo(other, null);
	}

	@Override
	public PersistableProviderEntry getPersistable() {
		return this;
	}
	
	@Override
	public boolean equals(Object obj) {
		return compareTo((ProviderEntry)obj, null) == 0;
	}

	@Override
	public int hashCode() {
		// -1 marks a hash not computed yet; the display name does not change after construction or
		// read, so the cached value stays valid.
		if(hashCodeCache == -1) {
			hashCodeCache = getDisplayName().hashCode();
		}
		return hashCodeCache;
	}

	public String getShortURLs() {
		// Same rule as in NormalClassLoader.getShortURLs: each decoded URL is cut to the part
		// after its last slash, or after the slash before a trailing one, and parts are joined
		// with ", ".
		if (shortURLsCache == null) {
			StringBuilder result = new StringBuilder();
			for (int i = 0; i < nrOfURLs; i++) {
				if (i != 0) {
					result.append(", ");
				}
				String url;
				try {
					url = URLDecoder.decode(urls[i], "UTF-8");
				} catch (UnsupportedEncodingException e) {
					url = urls[i];
				}
				int lastPart = url.lastIndexOf('/');
				if (lastPart == url.length() - 1) { // If URL ends with '/' search next
													// last '/' instead
					lastPart = url.substring(0, lastPart).lastIndexOf('/');
				}
				if (lastPart != -1) {
					result.append(url.substring(lastPart + 1));
				} else {
					result.append(url);
				}
			}
			shortURLsCache = result.toString();
		}
		return shortURLsCache;
	}

}
