/*
 * Parses one stack frame line of a thread dump ("at pkg.Class.method(...)...") into a method name,
 * signature, return type, source file and line number, or a native marker. The constructor first
 * tries methodExpr, which expects a parenthesized signature, an optional return type and a
 * parenthesized location. If that fails, it falls back to methodExprAlt, which has only a name and
 * a location. The location text is then parsed by locationExpr as "File.java:123", or else tested
 * against "Native Method". The constructor never throws; it records success in valid, and parse
 * returns null when valid stays false.
 */
package com.sap.jvm.profiling.util.threaddump.parser.lines;

import com.sap.jvm.profiling.util.threaddump.parser.ThreadDumpFormatException;
import com.sap.jvm.profiling.util.threaddump.parser.lines.Expression.Value;

import java.util.regex.Matcher;

public class ThreadDumpMethodLine {

	/**
	 * Sample lines passed to the Expression constructors: the first shows the signature-bearing
	 * form, the second the plain form.
	 */
	private static final String methodExample = "at java.util.concurrent.locks.LockSupport.parkNanos(Ljava/lang/Object;J)V(LockSupport.java:198)";
	private static final String methodExampleAlt = "at com.sap.twogo.scheduler.Scheduler$SchedulerTimerTask.run(Scheduler.java:95)";

	private static final String METHOD_NAME_ID = "METHOD_NAME";
	private static final String METHOD_SIGNATURE_ID = "METHOD_SIGNATURE";
	private static final String METHOD_RETURNTYPE_ID = "METHOD_RETURNTYPE";
	private static final String METHOD_LOCATION_ID = "FILELOCATION";

	private static final Expression methodExpr = new Expression(methodExample, "at", Expression.WHITESPACES1,
			new Value<String>(METHOD_NAME_ID, Expression.NAME, String.class), '(', 
			new Value<String>(METHOD_SIGNATURE_ID, Expression.CHARACTERS0, String.class),
			')', new Value<String>(METHOD_RETURNTYPE_ID, Expression.NAME_OR_EMPTY, String.class), '(', 
			new Value<String>(METHOD_LOCATION_ID, Expression.CHARACTERS, String.class), ')');
	
	private static final Expression methodExprAlt = new Expression(methodExampleAlt, "at", Expression.WHITESPACES1,
			new Value<String>(METHOD_NAME_ID, Expression.NAME, String.class),  
			'(', new Value<String>(METHOD_LOCATION_ID, Expression.CHARACTERS, String.class), ')');


	/**
	 * Same id string as METHOD_LOCATION_ID, but it names a value inside locationExpr, so the two
	 * do not clash.
	 */
	private static final String FILENAME_ID = "FILELOCATION";
	private static final String LINENUMBER_ID = "LINENUMBER";
	private static final Expression locationExpr = new Expression("LockSupport.java:198", new Value<String>(
			FILENAME_ID, Expression.NAME, String.class), ':', new Value<Integer>(LINENUMBER_ID, Expression.NUMBER,
			Integer.class));
	private static final Expression nativeExpr = new Expression("Native Method", "Native Method");

	public static ThreadDumpMethodLine parse(String line) {
		ThreadDumpMethodLine methodLine = new ThreadDumpMethodLine(line);
		return methodLine.valid ? methodLine : null;
	}

	/**
	 * Tests only the signature-bearing form, using the relaxed search.
	 */
	public static boolean recognizes(String line) {
		return methodExpr.findRelaxed(line);
	}

	private String methodName;
	private String methodSignature;
	private String methodReturnType;
	private String fileName;
	private int lineNumber;
	/**
	 * Becomes true only when the location fails the file:line pattern and matches "Native Method".
	 */
	private boolean isNative = false;

	private boolean valid = false;

	public ThreadDumpMethodLine(String methodLine) {
		valid = false;
		Expression mExpr = methodExpr;
		Matcher m = methodExpr.find(methodLine);
		/*
		 * todo: We may be more lenient here in terms of the regular
		 * expressions. try to match the "alternative" expression here
		 */
		boolean useStandardMethodExpression = true;
		if (m == null) {
			// The plain form has no signature or return type values, so mExpr and the flag switch
			// together, and the signature ids are read only from methodExpr.
			m = methodExprAlt.find(methodLine);
			mExpr = methodExprAlt;
			useStandardMethodExpression = false;
		}
		if (m != null) {
			try {
				methodName = (String) mExpr.getValue(METHOD_NAME_ID).getValue(m);

				if (useStandardMethodExpression) {
					methodSignature = (String) mExpr.getValue(METHOD_SIGNATURE_ID).getValue(m);
					methodReturnType = (String) mExpr.getValue(METHOD_RETURNTYPE_ID).getValue(m);
				} else {
					// Placeholder type descriptors fill in for the parts the plain form lacks.
					methodSignature = "LUnknownMethodParameterTypeList;";
					methodReturnType = "LUnknownMethodReturnType;";
				}
				
				// The standard form allows an empty return type, and that case gets the same
				// placeholder.
				if (methodReturnType == null || methodReturnType.equals("")) {
					methodReturnType = "LUnknownMethodReturnType;";
				}
				
				String location = (String) mExpr.getValue(METHOD_LOCATION_ID).getValue(m);
				// For "LockSupport.java:198", fileName becomes "LockSupport.java" and lineNumber
				// 198. Otherwise fileName stays null and lineNumber stays 0, and toString then
				// drops the location.
				m = locationExpr.find(location);
				if (m != null) {
					fileName = (String) locationExpr.getValue(FILENAME_ID).getValue(m);
					lineNumber = (Integer) locationExpr.getValue(LINENUMBER_ID).getValue(m);
				} else {
					m = nativeExpr.find(location);
					isNative = (m != null);
				}
				// Set only after every value was extracted; a ThreadDumpFormatException from any
				// getValue skips this line and leaves the frame invalid.
				valid = true;
			} catch (ThreadDumpFormatException e) {
			}
		}
	}

	public String getMethodName() {
		return methodName;
	}

	public String getMethodSignature() {
		return methodSignature;
	}

	public String getMethodReturnType() {
		return methodReturnType;
	}

	public String getFileName() {
		return fileName;
	}

	public int getLineNumber() {
		return lineNumber;
	}

	@Override
	public String toString() {
		// A null file name covers both native frames and locations that matched neither pattern.
		if (fileName != null) {
			return String.format("%s(%s)%s(%s:%d)", methodName, methodSignature, methodReturnType, fileName, lineNumber);
		} else {
			return String.format("%s(%s)%s", methodName, methodSignature, methodReturnType);
		}
	}

	public boolean isNative() {
		return isNative;
	}

}
