package com.sap.jvm.profiling.snapshot.filter;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parse of the method parameter specification.
 * <p>
 * Allowed forms:<br>
 * &nbsp;&nbsp;&lt;method(&lt;paramspec&gt;)&gt;<br>
 * &nbsp;&nbsp;&lt;method&gt;
 * <p>
 * &lt;Param-Spec&gt; = &lt;Param&gt; ('' | ',' &lt;Param&gt;)<br>
 * &lt;Param&gt; = &lt;ClassName&gt;[]...
 */
public class MethodParameterParser {

	/**
	 * Splits on a comma plus any whitespace after it. Whitespace before a comma is removed later
	 * by trimming each parameter.
	 */
	private static Pattern PARAM_SPLIT_TAG = Pattern.compile(",[\\s]*");

	public MethodParameterParser() {
	}

	/**
	 * Parses a method specification of the form <code>&lt;class.name(&lt;sig&gt;)</code> or <code>&lt;class.name&gt;</code>.
	 * @param spec The method specification
	 * @return The method parameters
	 */
	public MethodSpec parseMethodSpecification(String spec) {
		MethodSpec method = new MethodSpec();
		// A blank spec returns at once, so every other field stays null.
		if (spec.trim().length() == 0) {
			method.error = "Empty method specification";
			return method;
		}
		String bracketsPrefix;
		int bracketOpen = spec.indexOf('(');
		// A '(' at index 0 fails this test and is treated like a missing signature.
		if (bracketOpen > 0) {
			int bracketClose = spec.indexOf(')');
			bracketsPrefix = spec.substring(0, bracketOpen).trim();
			// Fewer than three characters cannot hold class, '.' and name, as in "a.b(". The error
			// is recorded, but class and name are still extracted below.
			if (bracketOpen < 3) {
				method.error = "Invalid method name!";
			} else if (bracketClose > 0) {
				if (bracketClose < bracketOpen) {
					method.methodName = spec.substring(0, bracketClose);
					method.error = "Invalid bracket specification missing '('!";
					return method;
				}
				// Text after ')' is the return type, and empty means void. For example,
				// "p.C.m(int) java.lang.String" gives "java.lang.String", with simple type
				// "String".
				String bracketsSuffix = spec.substring(bracketClose + 1).trim();
				if (bracketsSuffix.length() == 0) {
					method.returnType = method.returnSimpleType = "void";
				} else {
					method.returnType = bracketsSuffix;
					int lastSep = method.returnType.lastIndexOf('.');
					method.returnSimpleType = (lastSep > 0 ? method.returnType.substring(lastSep + 1) : method.returnType);
				}
				String signature = spec.substring(bracketOpen + 1, bracketClose).trim();
				parseSigrnature(signature, method.signature);
			} else {
				method.error = "Opened method signature!";
			}
		} else {
			// The error is recorded, yet the whole spec is still split into class and method name
			// below.
			method.error = "Missing the method signature!";
			bracketsPrefix = spec;
			bracketOpen = spec.length();
		}
		// For example, "java.util.List.add" gives class "java.util.List", name "add", package
		// "java.util" and simple class "List".
		int lastSep = bracketsPrefix.lastIndexOf('.');
		if (lastSep == -1) {
			method.methodName = bracketsPrefix;
			method.error = "Missing the method class!";
			return method;
		}
		if (lastSep == bracketOpen) {
			method.error = "Missing the method name!";
		} else {
			// the prefix is trimmed, so it may be shorter than bracketOpen
			method.methodName = bracketsPrefix.substring(lastSep + 1);
		}
		method.methodClass = bracketsPrefix.substring(0, lastSep);
		lastSep = method.methodClass.lastIndexOf('.');
		// A class with no dot, or only a leading one, goes into the "<default>" package.
		if (lastSep > 0) {
			method.packageName = method.methodClass.substring(0, lastSep);
			method.methodClassSimple = method.methodClass.substring(lastSep + 1);
		} else {
			method.packageName = "<default>";
			method.isDefaultPackage = true;
			method.methodClassSimple = method.methodClass;
		}
		return method;
	}

	/**
	 * Parses the signature of a method specification of the form <code>&lt;class.name(&lt;sig&gt;)</code>.
	 * @param methodSpec The method specification
	 * @return The method parameters
	 */
	public SignatureSpec parseMethodSignature(String methodSpec) {
		SignatureSpec signature = new SignatureSpec();
		int bracketOpen = methodSpec.indexOf('(');
		int bracketClose = methodSpec.indexOf(')');
		// A missing ')' also lands in the next check, because indexOf returns -1, which is below
		// bracketOpen.
		if (bracketOpen < 3) {
			signature.error = "Invalid method name specification!";
			return signature;
		}
		if (bracketClose < bracketOpen) {
			signature.error = "Invalid bracket specification missing '('!";
			return signature;
		}
		String sig = methodSpec.substring(bracketOpen + 1, bracketClose).trim();
		parseSigrnature(sig, signature);
		return signature;
	}

	/**
	 * Parses a method signature <code>&lt;type1&gt;, &lt;type2[]&gt;</code>.
	 * @param sigSpec The method signature
	 * @return The method parameters
	 */
	public SignatureSpec parseSig(String sigSpec) {
		SignatureSpec signature = new SignatureSpec();
		// Empty input yields a signature that is valid, with no parameters.
		parseSigrnature(sigSpec.trim(), signature);
		return signature;
	}

	/**
	 * Convert the simple type from the signature to the string representation.
	 * @param type Simple type name. For an inner class it uses the format <code>innerclass.inner2</code>...
	 * @return The simple type string representation.
	 */
	public static String getSimpleTypeRepresentation(String type) {
		// '$' takes precedence over '.': "a.b.Outer$Inner" gives "Inner", and "a.b.C" gives "C".
		int idx = type.lastIndexOf('$');
		if ((idx == -1) && ((idx = type.lastIndexOf('.')) == -1)) {
			return type;
		}
		return type.substring(idx + 1);
	}

	/**
	 * Parse the signature specification.
	 * @param sigSpec The specification
	 * @param signature The signature
	 */
	private void parseSigrnature(String sigSpec, SignatureSpec signature) {
		// An empty spec leaves parameterTypes null, so isEmpty is true and the count is 0.
		if (sigSpec.length() > 0) {
			ArrayList<String> paramList = new ArrayList<String>();
			Matcher match = PARAM_SPLIT_TAG.matcher(sigSpec);
			int begin = 0;
			while(match.find()) {
				// Catches a leading comma, and a comma directly after the previous separator. For
				// example, "int, ,long" fails at the second comma.
				if (begin == match.start()) {
					signature.error = "Empty method parameter!";
					return;
				}
				paramList.add(sigSpec.substring(begin, match.start()).trim());
				begin = match.end();
			}
			// No separator was found, so the whole spec is one parameter.
			if (begin == 0) {
				paramList.add(sigSpec.trim());
			} else {
				// A trailing comma, as in "int,", leaves nothing after the last separator.
				if (begin == sigSpec.length()) {
					signature.error = "Missing last parameter specification!";
					return;
				}
				paramList.add(sigSpec.substring(begin).trim());
			}
			signature.parameterTypes = new String[paramList.size()];
			signature.parameterSimpleTypes = new String[signature.parameterTypes.length];
			for (int i = 0; i < signature.parameterTypes.length; i++) {
				signature.parameterTypes[i] = paramList.get(i);
				int lastSep = signature.parameterTypes[i].lastIndexOf('.');
				// For example, "java.lang.String[]" gives "String[]".
				signature.parameterSimpleTypes[i] = (lastSep != -1 ? signature.parameterTypes[i].substring(lastSep + 1) : signature.parameterTypes[i]);
			}
		}
	}

	/**
	 * The result of the parsing.
	 */
	public static class MethodSpec {

		/** The full qualified class name. */
		private String methodClass;

		/** The simple class name (not full qualified). */
		private String methodClassSimple;

		/** The method name. */
		private String methodName;

		/** The full qualified return type. */
		private String returnType;

		/** The simple return type. */
		private String returnSimpleType;

		/** The package name. */
		private String packageName;

		/** The default package. */
		private boolean isDefaultPackage;

		/** The method signature. */
		private SignatureSpec signature;

		/** The error message. */
		private String error;

		/**
		 * The signature is never null, so isValid and getErrorMessage can call it directly.
		 */
		private MethodSpec() {
			signature = new SignatureSpec();
		}

		/**
		 * Returns true, if the method spec is valid.
		 */
		public boolean isValid() {
			// Both the method-level error and the signature error must be null. getErrorMessage
			// reports the method-level one first.
			return (error == null) && signature.isValid();
		}

		/**
		 * Returns an error message, if the method is not valid.
		 */
		public String getErrorMessage() {
			if (error == null) {
				return signature.getErrorMessage();
			} else {
				return error;
			}
		}

		/**
		 * The full qualified class name.
		 */
		public String getMethodClass() {
			return methodClass;
		}

		/**
		 * The simple class name (not full qualified).
		 */
		public String getMethodClassSimple() {
			return methodClassSimple;
		}

		/**
		 * The method name.
		 */
		public String getMethodName() {
			return methodName;
		}

		/**
		 * The full qualified return type.
		 */
		public String getReturnType() {
			return returnType;
		}

		/**
		 * The simple return type.
		 */
		public String getReturnSimpleType() {
			return returnSimpleType;
		}

		/**
		 * The package name.
		 */
		public String getPackageName() {
			return packageName;
		}

		/**
		 * Is the default package
		 */
		public boolean isDefaultPackage() {
			return isDefaultPackage;
		}

		/**
		 * The method signature.
		 */
		public SignatureSpec getSignature() {
			return signature;
		}

	}

	/**
	 * Result of the method signature parsing.
	 */
	public static class SignatureSpec {

		/** The full qualified parameter types. */
		private String[] parameterTypes;

		/** The simple parameter types. */
		private String[] parameterSimpleTypes;

		/** The error message. */
		private String error;

		private SignatureSpec() {
		}

		/**
		 * Returns true, if the signature is valid.
		 */
		public boolean isValid() {
			return error == null;
		}

		/**
		 * Returns the error message.
		 */
		public String getErrorMessage() {
			return error;
		}

		/**
		 * Returns the full qualified parameter types.
		 */
		public String[] getParameterTypes() {
			return parameterTypes;
		}

		/**
		 * Returns the simple parameter types.
		 */
		public String[] getParameterSimpleTypes() {
			return parameterSimpleTypes;
		}

		/**
		 * Returns true, if the signature is empty.
		 */
		public boolean isEmpty() {
			return parameterTypes == null;
		}

		/**
		 * Returns the parameter count.
		 */
		public int getParameterCount() {
			return (isEmpty() ? 0 : parameterTypes.length);
		}

		/**
		 * Returns the full qualified parameter type at a specific index.
		 * @param idx The parameter index
		 */
		public String getParameterType(int idx) {
			// On an empty signature this returns null for any idx. Otherwise an out-of-range idx
			// throws ArrayIndexOutOfBoundsException.
			return (isEmpty() ? null : parameterTypes[idx]);
		}

		/**
		 * Returns the simple parameter type at a specific index.
		 * @param idx The parameter index
		 */
		public String getParameterSimpleType(int idx) {
			return (isEmpty() ? null : parameterSimpleTypes[idx]);
		}

	}

}
