package com.sap.jvm.profiling.util.io;

import java.util.ArrayList;
import java.util.List;

/**
 * File name helpers for names that come from a profiled VM, which may use another separator than
 * the local platform.
 */
public final class FileUtils {

	private FileUtils() {
	}

	/**
	 * Joins a name to a directory with the given separator. A name that is already absolute (a
	 * leading separator or a drive letter) is returned as it is.
	 */
	public static String concat(String directory, String name, char separator) {
		if (name == null || isAbsolute(name, separator) || directory == null || directory.length() == 0) {
			return name;
		}
		if (directory.charAt(directory.length() - 1) == separator) {
			return directory + name;
		}
		return directory + separator + name;
	}

	/**
	 * Removes "." and empty components and resolves ".." against the component before it. The
	 * root (leading separator or drive letter) is kept; ".." at the root of an absolute name is
	 * dropped, at the front of a relative name it is kept.
	 */
	public static String normalize(String path, char separator) {
		if (path == null || path.length() == 0) {
			return path;
		}
		String prefix = rootOf(path, separator);
		String rest = path.substring(prefix.length());
		List<String> parts = new ArrayList<String>();
		int start = 0;
		while (start <= rest.length()) {
			int end = rest.indexOf(separator, start);
			if (end < 0) {
				end = rest.length();
			}
			String part = rest.substring(start, end);
			if (part.equals("..")) {
				if (!parts.isEmpty() && !parts.get(parts.size() - 1).equals("..")) {
					parts.remove(parts.size() - 1);
				} else if (prefix.length() == 0) {
					parts.add(part);
				}
			} else if (part.length() > 0 && !part.equals(".")) {
				parts.add(part);
			}
			start = end + 1;
		}
		StringBuilder result = new StringBuilder(prefix);
		for (int i = 0; i < parts.size(); i++) {
			if (i > 0) {
				result.append(separator);
			}
			result.append(parts.get(i));
		}
		return result.toString();
	}

	/**
	 * The directory part of a name, up to and including its last separator ('/' or '\'), or the
	 * empty string if it has none.
	 */
	public static String getFullPath(String name) {
		return name.substring(0, lastSeparator(name) + 1);
	}

	/**
	 * The last component of a name, after its last separator ('/' or '\').
	 */
	public static String getName(String name) {
		return name.substring(lastSeparator(name) + 1);
	}

	/**
	 * The name with every character that is not allowed in a file name on some platform replaced
	 * by '_'.
	 */
	public static String getSafeFileName(String name) {
		StringBuilder result = new StringBuilder(name.length());
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			result.append(c < ' ' || "\\/:*?\"<>|".indexOf(c) >= 0 ? '_' : c);
		}
		return result.toString();
	}

	private static int lastSeparator(String name) {
		return Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
	}

	private static boolean isAbsolute(String name, char separator) {
		return rootOf(name, separator).length() > 0;
	}

	private static String rootOf(String name, char separator) {
		if (name.length() >= 2 && name.charAt(1) == ':' && Character.isLetter(name.charAt(0))) {
			return name.length() > 2 && name.charAt(2) == separator ? name.substring(0, 3) : name.substring(0, 2);
		}
		if (name.length() > 0 && name.charAt(0) == separator) {
			return String.valueOf(separator);
		}
		return "";
	}
}
