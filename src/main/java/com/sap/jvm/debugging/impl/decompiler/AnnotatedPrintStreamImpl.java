/*
 * Collects everything printed as lines and records which line each pending annotation lands on.
 * setContext chooses the key prefixes and setAnnotation marks a bci. The next write of any kind
 * then maps each context:bci key to the line number where that write starts, and getResult and
 * getAnnotations read out the outcome.
 */
package com.sap.jvm.debugging.impl.decompiler;

import com.sap.jvm.debugging.decompiler.AnnotatedPrintStream;
import com.sap.jvm.jdi.ReferenceType;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Collects printed text as lines. An annotation set by setAnnotation is attached to the line the
 * next print call writes to: the key is context + ":" + bci and the value is the 1-based line
 * number in getResult, as the views that highlight it count lines.
 */
public class AnnotatedPrintStreamImpl implements AnnotatedPrintStream {

	private final String className;
	private final long classObjectId;
	private final List<String> lines = new ArrayList<String>();
	private final StringBuilder currentLine = new StringBuilder();
	private final Map<String, Integer> annotations = new HashMap<String, Integer>();
	/**
	 * Empty until setContext is called, so an annotation set before then records nothing.
	 */
	private String[] contexts = new String[0];
	private boolean annotationPending;
	private int pendingBci;

	public AnnotatedPrintStreamImpl() {
		this(null, 0);
	}

	public AnnotatedPrintStreamImpl(ReferenceType clazz) {
		this(clazz.name(), clazz.classObject().uniqueID());
	}

	public AnnotatedPrintStreamImpl(String className, long classObjectId) {
		this.className = className;
		this.classObjectId = classObjectId;
	}

	private void write(String text) {
		if (annotationPending) {
			for (String context : contexts) {
				annotations.put(context + ":" + pendingBci, Integer.valueOf(lines.size() + 1));
			}
			annotationPending = false;
		}
		// '\r' is dropped, so "\r\n" and "\n" endings produce the same lines.
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\n') {
				lines.add(currentLine.toString());
				currentLine.setLength(0);
			} else if (c != '\r') {
				currentLine.append(c);
			}
		}
	}

	public void format(String format, Object... args) {
		write(String.format(format, args));
	}

	public void print(boolean b) {
		write(String.valueOf(b));
	}

	public void print(char c) {
		write(String.valueOf(c));
	}

	public void print(int i) {
		write(String.valueOf(i));
	}

	public void print(long l) {
		write(String.valueOf(l));
	}

	public void print(float f) {
		write(String.valueOf(f));
	}

	public void print(double d) {
		write(String.valueOf(d));
	}

	public void print(CharSequence s) {
		write(String.valueOf(s));
	}

	public void print(Object o) {
		write(String.valueOf(o));
	}

	public void println(boolean b) {
		// The concatenation converts values just as print does, so println(x) gives the same text
		// as print(x) followed by println().
		write(b + "\n");
	}

	public void println(char c) {
		write(c + "\n");
	}

	public void println(int i) {
		write(i + "\n");
	}

	public void println(long l) {
		write(l + "\n");
	}

	public void println(float f) {
		write(f + "\n");
	}

	public void println(double d) {
		write(d + "\n");
	}

	public void println(CharSequence s) {
		write(s + "\n");
	}

	public void println(Object o) {
		write(o + "\n");
	}

	public void println() {
		write("\n");
	}

	public void printStackTrace(Throwable e) {
		StringWriter trace = new StringWriter();
		e.printStackTrace(new PrintWriter(trace));
		// The whole trace goes through a single write, so a pending annotation attaches to its
		// first line.
		write(trace.toString());
	}

	public void setContext(String context) {
		this.contexts = new String[] { context };
	}

	public void setContext(String context, String alternativeContext) {
		this.contexts = new String[] { context, alternativeContext };
	}

	/**
	 * A second call before any write overwrites the bci; only the last one is recorded.
	 */
	public void setAnnotation(int bci) {
		this.pendingBci = bci;
		this.annotationPending = true;
	}

	public String getClassName() {
		return className;
	}

	public long getClassObjectId() {
		return classObjectId;
	}

	/**
	 * The completed lines, plus the current line if it holds text.
	 */
	public String[] getResult() {
		List<String> result = new ArrayList<String>(lines);
		// A partial last line is included but an empty one is not, so text ending in a newline
		// yields no extra empty line.
		if (currentLine.length() > 0) {
			result.add(currentLine.toString());
		}
		return result.toArray(new String[result.size()]);
	}

	/**
	 * The live map is returned, so later writes keep changing what the caller sees.
	 */
	public Map<String, Integer> getAnnotations() {
		return annotations;
	}
}
