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
 * Collects printed text line by line. An annotation set with {@link #setAnnotation(int)} maps
 * "context:bci" (for both names of the current context) to the line the next print lands on.
 */
public class AnnotatedPrintStreamImpl implements AnnotatedPrintStream {

	private final String className;
	private final long classObjectId;
	private final List<String> lines = new ArrayList<String>();
	private final StringBuilder currentLine = new StringBuilder();
	private final Map<String, Integer> annotations = new HashMap<String, Integer>();
	private String context;
	private String alternativeContext;
	/** The bci waiting for the next print, or null. */
	private Integer pendingBci;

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

	private void append(String text) {
		if (pendingBci != null) {
			int line = lines.size();
			annotations.put(context + ":" + pendingBci, line);
			if (alternativeContext != null) {
				annotations.put(alternativeContext + ":" + pendingBci, line);
			}
			pendingBci = null;
		}
		int start = 0;
		for (int newline = text.indexOf('\n'); newline >= 0; newline = text.indexOf('\n', start)) {
			currentLine.append(text, start, newline);
			lines.add(currentLine.toString());
			currentLine.setLength(0);
			start = newline + 1;
		}
		currentLine.append(text, start, text.length());
	}

	@Override
	public void format(String format, Object... args) {
		append(String.format(format, args));
	}

	@Override
	public void print(boolean b) {
		append(String.valueOf(b));
	}

	@Override
	public void print(char c) {
		append(String.valueOf(c));
	}

	@Override
	public void print(int i) {
		append(String.valueOf(i));
	}

	@Override
	public void print(long l) {
		append(String.valueOf(l));
	}

	@Override
	public void print(float f) {
		append(String.valueOf(f));
	}

	@Override
	public void print(double d) {
		append(String.valueOf(d));
	}

	@Override
	public void print(CharSequence s) {
		append(String.valueOf(s));
	}

	@Override
	public void print(Object o) {
		append(String.valueOf(o));
	}

	@Override
	public void println(boolean b) {
		append(b + "\n");
	}

	@Override
	public void println(char c) {
		append(c + "\n");
	}

	@Override
	public void println(int i) {
		append(i + "\n");
	}

	@Override
	public void println(long l) {
		append(l + "\n");
	}

	@Override
	public void println(float f) {
		append(f + "\n");
	}

	@Override
	public void println(double d) {
		append(d + "\n");
	}

	@Override
	public void println(CharSequence s) {
		append(s + "\n");
	}

	@Override
	public void println(Object o) {
		append(o + "\n");
	}

	@Override
	public void println() {
		append("\n");
	}

	@Override
	public void printStackTrace(Throwable e) {
		StringWriter trace = new StringWriter();
		e.printStackTrace(new PrintWriter(trace));
		append(trace.toString().replace("\r\n", "\n"));
	}

	@Override
	public void setContext(String context, String alternativeContext) {
		this.context = context;
		this.alternativeContext = alternativeContext;
	}

	@Override
	public void setAnnotation(int bci) {
		this.pendingBci = bci;
	}

	@Override
	public String getClassName() {
		return className;
	}

	@Override
	public long getClassObjectId() {
		return classObjectId;
	}

	@Override
	public String[] getResult() {
		List<String> result = new ArrayList<String>(lines);
		if (currentLine.length() > 0) {
			result.add(currentLine.toString());
		}
		return result.toArray(new String[result.size()]);
	}

	@Override
	public Map<String, Integer> getAnnotations() {
		return annotations;
	}
}
