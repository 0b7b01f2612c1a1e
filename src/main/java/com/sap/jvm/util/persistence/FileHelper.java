package com.sap.jvm.util.persistence;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * A helper class that contains static methods for file operations like copying,
 * deleting or (un)zipping.
 */
public final class FileHelper {

	/**
	 * Copies a file to another location.
	 *
	 * @param src
	 *            - the source file.
	 * @param dest
	 *            - the destination file.
	 * @throws IOException
	 *             If an I/O error occurs.
	 */
	public static void copy(File src, File dest) throws IOException {
		try (InputStream in = new FileInputStream(src)) {
			copy(in, dest);
		}
	}

	/**
	 * Copies an input stream to a destination (local) file.
	 *
	 * @param is
	 *            - the input stream.
	 * @param file
	 *            - the destination file.
	 * @throws IOException
	 *             If an I/O error occurs.
	 */
	public static void copy(InputStream is, File file) throws IOException {
		try (OutputStream bos = new FileOutputStream(file)) {
			copy(is, bos);
		}
	}

	/**
	 * Copies an input stream to an output stream.
	 *
	 * @param is
	 *            - the input stream.
	 * @param os
	 *            - the output stream.
	 * @throws IOException
	 *             If an I/O error occurs.
	 */
	public static void copy(InputStream is, OutputStream os) throws IOException {
		byte[] buffer = new byte[8192];
		int read;
		// Neither stream is closed here. Callers own both streams.
		while ((read = is.read(buffer)) > 0) {
			os.write(buffer, 0, read);
		}
	}

	/**
	 * Deletes a file or directory.
	 *
	 * @param file
	 *            - the file to be deleted.
	 * @throws IOException
	 *             If an I/O error occurs.
	 */
	public static void delete(File file) throws IOException {
		// A missing file is not an error, so callers can delete without checking first.
		if (!file.exists()) {
			return;
		}

		if (file.isDirectory()) {
			// Children are removed first so the directory is empty when it is deleted below.
			for (File child : file.listFiles()) {
				delete(child);
			}
		}

		if (!file.delete()) {
			throw new IOException("Cannot delete " + file);
		}
	}

	/**
	 * Unzips a file to a destination directory.
	 *
	 * @param file
	 *            - the zip file.
	 * @param dest
	 *            - the destination directory.
	 * @throws IOException
	 *             If an I/O error occurs.
	 */
	public static void unzip(File file, File dest) throws IOException {
		if (!dest.exists()) {
			if (!dest.mkdirs()) {
				throw new IOException("Could not create " + dest);
			}
		} else if (!dest.isDirectory()) {
			throw new IOException("Destination " + dest + " is not a directory");
		}

		String destPath = dest.getCanonicalPath();
		// The separator is added so that a sibling such as "/tmp/out2/a" does not pass as being
		// inside "/tmp/out". A root path already ends in the separator.
		String destPrefix = destPath.endsWith(File.separator) ? destPath : destPath + File.separator;

		try (ZipFile zip = new ZipFile(file)) {
			for (ZipEntry entry : Collections.list(zip.entries())) {
				File destFile = new File(dest + "/" + entry.getName());
				String destFilePath = destFile.getCanonicalPath();
				// Entry names such as "../x" resolve outside dest after canonicalisation and are
				// rejected. The equality test allows entries that resolve to dest itself, such as
				// "./".
				if (!destFilePath.equals(destPath) && !destFilePath.startsWith(destPrefix)) {
					throw new IOException("Entry " + entry.getName() + " is outside of " + dest);
				}
				if (entry.isDirectory()) {
					destFile.mkdirs();
				} else {
					destFile.getParentFile().mkdirs();
					try (InputStream is = new BufferedInputStream(zip.getInputStream(entry))) {
						copy(is, destFile);
					}
				}
			}
		}
	}

	/**
	 * Zips a directory and all its subdirectories to a file. An existing
	 * destination file is deleted first.
	 *
	 * @param dir
	 *            - the source directory.
	 * @param dest
	 *            - the destination file.
	 * @throws IOException
	 *             If an I/O error occurs.
	 */
	public static void zip(File dir, File dest) throws IOException {
		if (!dir.exists()) {
			throw new IOException("Directory " + dir + " does not exists");
		}
		if (!dir.isDirectory()) {
			throw new IOException(dir + " is not a directory");
		}
		// This recurses, so a directory at dest is removed with its contents.
		delete(dest);
		try (ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(dest)))) {
			// Entries are named relative to dir, without dir's own name. For example, dir/a/b.txt
			// is stored as "a/b.txt".
			for (File file : dir.listFiles()) {
				zip(zos, "", file);
			}
		}
	}

	/**
	 * Zips a file or a directory and all its subdirectories to a zip output stream.
	 *
	 * @param zos
	 *            - the zip output stream.
	 * @param prefix
	 *            - the prefix.
	 * @param file
	 *            - the file or directory to zip.
	 * @throws IOException
	 *             If an I/O error occurs.
	 */
	private static void zip(ZipOutputStream zos, String prefix, File file) throws IOException {
		// Entry names always use "/". The empty-prefix case avoids a leading slash.
		String newPrefix = prefix + (prefix.length() == 0 ? "" : "/") + file.getName();
		// Directories get no entry of their own, so empty directories do not appear in the
		// archive.
		if (file.isDirectory()) {
			for (File child : file.listFiles()) {
				zip(zos, newPrefix, child);
			}
		} else {
			try {
				// The file is opened before putNextEntry, so an unreadable file adds no entry. The
				// finally block closes a started entry even when the copy fails.
				try (BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file))) {
					zos.putNextEntry(new ZipEntry(newPrefix));
					copy(bis, zos);
				}
			} finally {
				zos.closeEntry();
			}
		}
	}

	/**
	 * Appends text to a file.
	 *
	 * @param text
	 *            - the text to append.
	 * @param dest
	 *            - the destination.
	 * @throws IOException
	 *             If an I/O error occurs.
	 */
	public static void appendText(String text, File dest) throws IOException {
		// Opened in append mode. The text is always encoded as UTF-8, whatever the platform
		// default.
		try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(dest, true))) {
			try (ByteArrayInputStream bis = new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8))) {
				copy(bis, bos);
			}
		}
	}

}
