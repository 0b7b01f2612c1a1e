package com.sap.jvm.tools.console;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.lang.reflect.Method;

/**
 * This class abstracts the output from the 
 * ConsoleReader to file or console
 */
public class ConsoleWriter {
	private PrintWriter theWriter = null;
	private String fileName = null;
	private boolean ansiConsole = false;

	public ConsoleWriter() {
		this(System.out);
	}
	
	public ConsoleWriter(OutputStream outputStream) {
		this.theWriter = new PrintWriter(outputStream);
		this.fileName = null;
		determineIfANSIConsole();
	}

	/**
	 * File output is buffered, so data reaches the file only after the caller flushes or closes
	 * getPrintWriter().
	 */
	public ConsoleWriter(String fileName, boolean append) throws FileNotFoundException {
		FileOutputStream fos = new FileOutputStream(fileName, append);
		BufferedOutputStream bos = new BufferedOutputStream(fos);
		this.theWriter = new PrintWriter(bos);
		this.fileName = fileName;
		determineIfANSIConsole();
	}
	
 	/**
 	 * ANSI is assumed only for console output on a "/" file-separator platform with a
 	 * System.console(). That method is reached by reflection so the class also runs on JVMs
 	 * without it; a null console means no interactive terminal.
 	 */
 	private void determineIfANSIConsole() {
 		if (this.fileName != null) return;
 		
 		// Only assume an ANSI console if "/" is the file separator.
 		if (!"/".equals(System.getProperty("file.separator"))) return;
 	
 		// Can we invoke System.console()?
 		// In order to write to a console the invoking JVM must not be started 
 		// with a stdin redirected to be from a file.
 		Method getConsole = null;
 		try { getConsole = System.class.getMethod("console"); }
 		catch (Exception ignore) { 
 			// No System.console()
 		}
 		if (getConsole == null) return;
 		
 		
 		// Try to get the console
 		Object console = null;
 		try { console = getConsole.invoke(null); }
 		catch (Exception ignore) {
 			// no console available
 		}
 		if (console == null) return;
 		
 		ansiConsole = true;
 	}
 	
 	public String getDumpFileName() {
 		return this.fileName;
 	}
 	
 	/**
 	 * A file name is set only by the file constructor.
 	 */
 	public boolean hasDumpFile() {
 		return this.fileName != null;
 	}
 	
	public boolean isANSIConsole() {
		return this.ansiConsole;
	}
 	
	public PrintWriter getPrintWriter() {
		return this.theWriter;
	}
}
