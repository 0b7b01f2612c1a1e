package com.sap.jvm.tools.console;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;

/**
 * The ConsoleWriter stores a PrintWriter and, if the PrintWriter is given an OutputStream,
 * the name used to create that OutputStream, if it is a file.
 */
public class ConsoleWriter {

	/**
	 * The given PrintWriter. Once constructed, never null.
	 */
	private PrintWriter	theWriter		= null;

	/**
	 * The given file name. May be null.
	 */
	private String		fileName		= null;

	/**
	 * No-args constructor. Writes to System.out.
	 */
	public ConsoleWriter() {
		this( System.out );
	}

	/**
	 * Use the given OutputStream. The stream type (file, System.out, etc.) is unknown.
	 * @param outputStream Where to write output.
	 */
	public ConsoleWriter(final OutputStream outputStream) {
		// The PrintWriter has no autoflush, so callers must flush to see any output.
		theWriter = new PrintWriter( outputStream );
		fileName = null;
	}

	/**
	 * append=true keeps existing file content. Output is buffered and reaches the file only on
	 * flush or close.
	 */
	public ConsoleWriter(final String fileName, final boolean append) throws FileNotFoundException {
		final FileOutputStream fos = new FileOutputStream( fileName, append );
		final BufferedOutputStream bos = new BufferedOutputStream( fos );
		theWriter = new PrintWriter( bos );
		// Set only after the file has been opened, so a failed open throws before the instance
		// exists.
		this.fileName = fileName;
	}

	/**
	 * Get the dump/print file name, as given to the constructor, if any.
	 * @return The name of the file used to create the PrintWriter, if that
	 * was done. Returns null if not file name was given to the constructor.
	 */
	public String getDumpFileName() {
		return fileName;
	}

	/**
	 * Returns true if this instance has a target file name.
	 * @return True if this instance has a target file name.
	 */
	public boolean hasDumpFile() {
		return fileName != null;
	}

	/**
	 * Get the PrintWriter.
	 * @return The PrintWriter.
	 */
	public PrintWriter getPrintWriter() {
		return theWriter;
	}

}
