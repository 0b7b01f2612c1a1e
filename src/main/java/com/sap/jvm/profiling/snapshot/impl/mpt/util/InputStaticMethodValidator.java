/*
 * Validates a single-parameter method reference shaped like "a.B.m(C) R" and records four parts:
 * method class, method name, parameter class and return class, each located in the untrimmed
 * input. A full METHOD match marks the input complete and locates the parts with three helper
 * regexes. Otherwise the partial text is split at its parentheses and checked piece by piece,
 * stopping at the first error. Once a '(' is present the advanced state is set, which makes
 * InputModifierDefValidator's chain keep this validator's error rather than try the next one.
 */
package com.sap.jvm.profiling.snapshot.impl.mpt.util;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.snapshot.filter.InputValidator;
import com.sap.jvm.profiling.snapshot.filter.InputValidatorIdentifier;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InputStaticMethodValidator extends InputValidator {
	/**
	 * Dotted class with optional "[]" suffixes, a dot, the method name, one dotted parameter type
	 * in parentheses, then a required return type; whitespace is allowed only around the
	 * parentheses and the parameter.
	 */
	protected final static String P_METHOD = "(([a-zA-Z_$][\\w$]*)(\\.([a-zA-Z_$][\\w$]*))*(\\[\\])*)\\.([a-zA-Z_$][\\w$]*)\\s*\\(\\s*(([a-zA-Z_$][\\w$]*)(\\.([a-zA-Z_$][\\w$]*))*(\\[\\])*)\\s*\\)\\s*(([a-zA-Z_$][\\w$]*)(\\.([a-zA-Z_$][\\w$]*))*(\\[\\])*)";
	public final static Pattern METHOD = Pattern.compile("^" + P_METHOD + "$");
	/**
	 * METHOD_ERR flags a single token with leading blanks, such as " m" after the last dot;
	 * CLASS_ERR flags trailing blanks, such as "a.B " before it.
	 */
	protected final static Pattern METHOD_ERR = Pattern.compile("^\\s+[\\S]+\\s*$");
	protected static final Pattern CLASS_ERR = Pattern.compile("^\\s*[\\S]+\\s+$");
	private static final Pattern BASE1 = Pattern.compile("^.*\\(.*\\).*$");
	private static final Pattern BASE2 = Pattern.compile("^.*\\(.*$");
	/**
	 * Matches any text containing whitespace; it is applied to the trimmed signature, so "a b" is
	 * rejected as more than one parameter.
	 */
	private static final Pattern SIG_ERR = Pattern.compile("^.*(\\s.*).*$");
	/**
	 * On a full match there is exactly one '(' and one ')': P1 runs up to the '(', P2 covers the
	 * parameter text after it, and P3 runs from the ')' to the end.
	 */
	private static final Pattern P1= Pattern.compile(".*\\(");
	private static final Pattern P2 = Pattern.compile("\\(.[^\\)]*");
	private static final Pattern P3 = Pattern.compile("\\).*");
	private InputPart[] types = new InputPart[]{
			new InputPart(ContentType.METHOD_CLASS), 
			new InputPart(ContentType.METHOD_NAME), 
			new InputPart(ContentType.PARAM_CLASS), 
			new InputPart(ContentType.RETURN_CLASS)};

	@Override
	public InputValidatorIdentifier getIdentifier() {
		return InputValidatorIdentifier.MPT_MODIFIER_STATIC_METHOD_VALIDATOR;
	}
	

	@Override
	protected void validate(String input) {
		String pattern = input.trim();
		if (pattern.length() == 0) {
			setValidIn();
			return;
		}
		int trimOffset = input.indexOf(pattern.charAt(0));
		if (METHOD.matcher(pattern).matches()) {
			setInComplete();
			Matcher m = P1.matcher(pattern);
			m.find();
			// Example: "a.B.m (x.C) y" gives P1 text "a.B.m (", idx 3, class "a.B" and method "m"
			// at trimOffset + 4.
			int idx = m.group().lastIndexOf('.');
			String clazz = m.group().substring(0, idx);
			types[0].update(clazz, trimOffset);
			String method = m.group().substring(idx+1, m.group().length() -1).trim();
			types[1].update(method, trimOffset + idx + 1);
			
			m = P2.matcher(pattern);
			m.find();
			String sigType = m.group().substring(1); // remove '('
			// indexOf of the trimmed value's first character gives the count of leading blanks;
			// the extra +1 skips the '('. For "( x.C" this gives sigTypeTrim 1, so the part starts
			// at m.start() + 2.
			int sigTypeTrim = sigType.indexOf((sigType = sigType.trim()).charAt(0));
			types[2].update(sigType, trimOffset + m.start() + sigTypeTrim + 1);
			// A primitive parameter turns the full match into an error on the parameter part.
			if(InputModifierDefValidator.isPrimitive(sigType)) {
				setErrMsg("The parameter type cannot be a primitive type!", types[2].getStart(), types[2].getLength());
				return;
			}
			
			m = P3.matcher(pattern);
			m.find();
			
			String retType = m.group().substring(1);
			int retTypeTrim = retType.indexOf((retType = retType.trim()).charAt(0));
			types[3].update(retType, trimOffset + m.start() + retTypeTrim + 1);
		}else {
			int sigOffset = pattern.indexOf('(') + 1;
			int retTypeOffset = pattern.indexOf(')', sigOffset) + 1;
			String method;
			String signatur;
			String retType;
			if (BASE1.matcher(pattern).matches()){
				// method , signature and return type
				method = pattern.substring(0, pattern.indexOf('('));
				signatur = pattern.substring(sigOffset, retTypeOffset - 1);
				retType = pattern.substring(retTypeOffset);
				// The advanced state is set once '(' has been typed, whether or not a ')' follows.
				setAdvancedState();
			}else if (BASE2.matcher(pattern).matches()){
				// missing return type, get only method and signature
				method = pattern.substring(0, pattern.indexOf('('));
				signatur = pattern.substring(sigOffset);
				retType = null;
				setAdvancedState();
			}else{
				// method only
				method  = pattern;
				signatur = null;
				retType = null;
			}
			String tmpMethod = method.trim();
			// Guarded because charAt would throw when the text before '(' is empty.
			int methodTrim = tmpMethod.length() == 0 ? 0 : method.indexOf(tmpMethod.charAt(0));
			method = tmpMethod;
			// A dot at position 0 takes the no-class branch.
			if (method.lastIndexOf('.') > 0) {
				int idx = method.lastIndexOf('.');
				
				int start = trimOffset + methodTrim;
				
				String clazz = method.substring(0, idx);
				if (CLASS_ERR.matcher(clazz).matches()) {
					setErrMsg(I18n.___2("invalid method class definition!"), trimOffset, clazz.length());
					return;
				}
				clazz = clazz.trim();
				types[0].update(clazz, start);
				
				if (!CLASS.matcher(clazz).matches()) {
					setErrMsg(I18n.___2("invalid method class definition!"), start, idx);
					return;
				}
				//method now contains only the method name
				method = method.substring(idx+1);
				if (METHOD_ERR.matcher(method).matches()) {
					start = trimOffset + idx + 1;
					setErrMsg(I18n.___2("invalid method name definition!"), start, method.length());
					return;
				}
				// start includes trimOffset, and idx is relative to the trimmed method text, so
				// the name begins right after the last dot.
				types[1].update(method, start + idx+ 1);
				if (method.length() > 0 && !NAME.matcher(method).matches()) {
					start= trimOffset + idx + 1;
					setErrMsg(I18n.___2("invalid method name definition!"), start, method.length());
					return;
				}
			}else{
				//method name is missing
				types[0].update(method, trimOffset);
				if (signatur != null) {
					setErrMsg(I18n.___2("missing method name!"), trimOffset, method.length());
					return;
				}else if (!CLASS.matcher(method).matches()) {
					setErrMsg(I18n.___2("invalid method class definition!"), trimOffset, method.length());
					return;
				}
			}

			if (signatur != null) {
				String tmpSig = signatur.trim();
				// "a.B.m()" or "a.B.m( )" reports the error on the '(' itself.
				if (tmpSig.length() == 0) {
					int start = trimOffset + sigOffset - 1;
					setErrMsg(I18n.___2("empty signature!"), start, 1);
					return;
				}
				int sigTrimOffset =  signatur.indexOf((signatur = tmpSig).charAt(0));
				int start = trimOffset + sigOffset + sigTrimOffset;
				if (SIG_ERR.matcher(signatur).matches()) {
					setErrMsg(I18n.___2("only one parameter is accepted!"), start, signatur.length());
					return;
				}else{
					types[2].update(tmpSig, start);
				}
				if (!CLASS.matcher(signatur).matches()) {
					setErrMsg(I18n.___2("invalid signature type definition!"), start, signatur.length());
					return;
				}else if (InputModifierDefValidator.isPrimitive(signatur)){
					setErrMsg(I18n.___2("the signature cannot be a primitive type!"), start, signatur.length());
					return;
				}
				// retType is non-null only in the BASE1 branch. A blank text after ')' reports the
				// error on the ')'.
				if (retType != null) {
					String tmpRet = retType.trim();
					if (tmpRet.length() == 0) {
						start = trimOffset + retTypeOffset - 1;
						setErrMsg(I18n.___2("missing return type!"), start, 1);
						return;
					}
					int retTrimOffset = retType.indexOf((retType = tmpRet).charAt(0));
					start = trimOffset + retTypeOffset + retTrimOffset;
					types[3].update(retType, start);
					if (!CLASS.matcher(retType).matches()) {
						setErrMsg(I18n.___2("invalid return type definition!"), start, retType.length());
						return;
					}
				}
			}
			// Reached when every present piece passed but the text does not yet form a full METHOD
			// match, e.g. "a.B.m(C" with no return type.
			setValidIn();
		}
	}

	/**
	 * Returns the internal array; parts not updated by the latest call keep their earlier content.
	 */
	@Override
	public InputPart[] getRecognizedParts() {
		return types;
	}
	
}
