/*
 * View entry over a class loader that sorts by name ignoring case, breaking ties by index, and
 * renders the loader's URLs as a short comma-separated list of their last path parts.
 * getPersistable turns it into NormalClassLoaderPers for storage.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.core.type.ClassLoaderObject;
import com.sap.jvm.profiling.presentation.typed.EntryContext;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * View representation of a {@link ClassLoaderObject}.
 */
public final class NormalClassLoader implements UniqueEntry {

	private final ClassLoaderObject classLoader;

	public NormalClassLoader(ClassLoaderObject classLoader) {
		assert classLoader != null;
		this.classLoader = classLoader;
	}

	public ClassLoaderObject getClassLoader() {
		return classLoader;
	}

	/** 
	 * Returns the short string representation of this class loader as presented
	 * in a tree view.
	 */
	public String asString() {
		return classLoader.getDisplayName();
	}
	
	public String getShortURLs() {
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < classLoader.getNrOfURLs(); i++) {
			if (i != 0) {
				result.append(", ");
			}
			String url;
			try {
				// Decoding turns escapes such as %20 into characters; if UTF-8 were unsupported
				// the raw string is used.
				url = URLDecoder.decode(classLoader.getURLString(i), "UTF-8");  
			} catch (UnsupportedEncodingException e) {
				url = classLoader.getURLString(i);
			}
			// Keeps the text after the last slash, e.g. "file:/x/lib.jar" gives "lib.jar"; for a
			// trailing slash the slash before it is used, so "file:/x/classes/" gives "classes/"
			// with its slash kept.
			int lastPart = url.lastIndexOf('/');
			if (lastPart == url.length() - 1) { // If URL ends with '/' search next last '/' instead
				lastPart = url.substring(0, lastPart).lastIndexOf('/');
			}
			// With no slash at all the whole decoded URL is appended.
			if (lastPart != -1) {
				result.append(url.substring(lastPart + 1));
			} else {
				result.append(url);
			}
		}
		return result.toString();
	}

	@Override
	public int compareTo(ProviderEntry other, EntryContext ectx) {
		NormalClassLoader otherLoader = (NormalClassLoader) other;

		int result = classLoader.compareToIgnoreCase(otherLoader.classLoader);
		if (result != 0) {
			return result;
		}
		return classLoader.compareByIndex(otherLoader.classLoader);
	}

	@Override
	public int compareToUnique(UniqueEntry other) {
		NormalClassLoader otherLoader = (NormalClassLoader) other;
		// Unique ordering uses the index alone, unlike compareTo.
		return classLoader.compareByIndex(otherLoader.classLoader);
	}

	@Override
	public PersistableProviderEntry getPersistable() {
		return new NormalClassLoaderPers(classLoader);
	}
}
