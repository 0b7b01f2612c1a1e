package com.sap.jvm.testframework.logging;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * Logger class logging everything to a file.
 */
public class FileLogger extends BaseLogger {

	/** System property dependend newline string. */
	public static final String NEWLINE = System.getProperty("line.separator");

	protected Writer writer;

	/**
	 * Constructor which expects the log file.
	 */
	public FileLogger(File file) throws IOException {
		// FileWriter truncates an existing file and uses the platform default encoding.
		writer = new FileWriter(file);
	}

	/**
	 * Constructor which expects the log file.
	 * @throws IOException 
	 */
	public FileLogger(String file) throws IOException {
		this(new File(file));
	}

	/**
	 * Constructor which uses the given writer for log communication.
	 */
	public FileLogger(Writer writer) {
		this.writer = writer;
	}

	public void log(int state, String message) {
		String line = makeLine(state, message);
		if (parent != null)
			parent.log(state, message);
		try {
			writer.write(line);
			writer.write(NEWLINE);
			// Flushing every line keeps the file complete even if close is never called.
			writer.flush();
		} catch (IOException ex) {
			// Write failures are printed and swallowed, so logging never throws to the caller. The
			// parent has already been given the message.
			ex.printStackTrace();
		}
	}

	/**
	 * Closes the underlying writer.
	 */
	public void close() {
		try {
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
