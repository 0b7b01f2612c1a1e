package com.sap.jvm.debugging.decompiler;

import java.util.Map;

/**
 * This interface defines the print commands needed to print annotated bytecode
 */
public interface AnnotatedPrintStream {
	/**
	 * Prints a format string to the corresponding output stream. For details see java.io.PrintStream
	 */
	void format(String format, Object... args);
	/**
	 * Prints a boolean. For details see java.io.PrintStream
	 */
	void print(boolean b);
	/**
	 * Prints a char. For details see java.io.PrintStream
	 */
	void print(char c);
	/**
	 * Prints an integer. For details see java.io.PrintStream
	 */
	void print(int i);
	/**
	 * Prints a long. For details see java.io.PrintStream
	 */
	void print(long l);
	/**
	 * Prints a float. For details see java.io.PrintStream
	 */
	void print(float f);
	/**
	 * Prints a double. For details see java.io.PrintStream
	 */
	void print(double d);
	/**
	 * Prints a CharSequence. For details see java.io.PrintStream
	 */
	void print(CharSequence s);
	/**
	 * Prints an object. For details see java.io.PrintStream
	 */
	void print(Object o);
	/**
	 * Prints a boolean with newline. For details see java.io.PrintStream
	 */
	void println(boolean b);
	/**
	 * Prints a char with newline. For details see java.io.PrintStream
	 */
	void println(char c);
	/**
	 * Prints an integer with newline. For details see java.io.PrintStream
	 */
	void println(int i);
	/**
	 * Prints a long with newline. For details see java.io.PrintStream
	 */
	void println(long l);
	/**
	 * Prints a float with newline. For details see java.io.PrintStream
	 */
	void println(float f);
	/**
	 * Prints a double with newline. For details see java.io.PrintStream
	 */
	void println(double d);
	/**
	 * Prints a CharSequence with newline. For details see java.io.PrintStream
	 */
	void println(CharSequence s);
	/**
	 * Prints an object with newline. For details see java.io.PrintStream
	 */
	void println(Object o);
	/**
	 * Prints an empty line.
	 */
	void println();
	/**
	 * Prints a stack trace of a Throwable. For details see java.io.PrintStream
	 */
	void printStackTrace(Throwable e);

	/**
	 * Sets the context of an annotation. This context is used by this annotation.
	 */
	void setContext(String context);
	/**
	 * Sets two contexts, e.g. two names of the same method; each annotation is stored for both.
	 */
	void setContext(String context, String alternativeContext);
	/**
	 * Sets the annotation to the eol position of the next call of one of the print(ln) commands.
	 */
	void setAnnotation(int bci);

	/**
	 * Gives back the name of the currently decompiled class.
	 */ 
	String getClassName();
	/**
	 * Gives back the unique id of the ClassObject of the currently decompiled class.
	 */
	long getClassObjectId();

	/**
	 * Gives back the result of the decompilation pass.
	 */
	String[] getResult();
	
	/**
	 * Gives back the map of annotations. This map maps between the context and line number
	 * and a bytecode index.
	 */ 
	Map<String, Integer> getAnnotations();
}
