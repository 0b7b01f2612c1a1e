/*
 * Checks a static method reference written as Class.method(ParamType) ReturnType and records the
 * offsets of its four recognized parts in the raw input. A complete match of METHOD is split with
 * P1, P2 and P3. Any other text is split at the first '(' and the next ')' and checked part by
 * part; each error returns at once, so parts after it are not updated in that call. The parameter
 * may not be primitive, while the return type is only checked against CLASS.
 */
package com.sap.jvm.profiling.snapshot.impl.mpt.util;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.snapshot.filter.InputValidator;
import com.sap.jvm.profiling.snapshot.filter.InputValidatorIdentifier;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InputStaticMethodValidator extends InputValidator {

	/**
	 * One qualified parameter type in parentheses, then a required qualified return type after ')'
	 * and optional whitespace.
	 */
	protected final static String P_METHOD = "(([a-zA-Z_$][\\w$]*)(\\.([a-zA-Z_$][\\w$]*))*(\\[\\])*)\\.([a-zA-Z_$][\\w$]*)\\s*\\(\\s*(([a-zA-Z_$][\\w$]*)(\\.([a-zA-Z_$][\\w$]*))*(\\[\\])*)\\s*\\)\\s*(([a-zA-Z_$][\\w$]*)(\\.([a-zA-Z_$][\\w$]*))*(\\[\\])*)";
	public final static Pattern METHOD = Pattern.compile("^" + P_METHOD + "$");
	protected final static Pattern METHOD_ERR = Pattern.compile("^\\s+[\\S]+\\s*$");
	protected final static Pattern CLASS_ERR = Pattern.compile("^\\s*[\\S]+\\s+$");
	private final static Pattern BASE1 = Pattern.compile("^.*\\(.*\\).*$");
	private final static Pattern BASE2 = Pattern.compile("^.*\\(.*$");
	private final static Pattern SIG_ERR = Pattern.compile("^.*(\\s.*).*$");
	private final static Pattern P1 = Pattern.compile(".*\\(");
	private final static Pattern P2 = Pattern.compile("\\(.[^\\)]*");
	/**
	 * P3 takes ')' and everything after it, which on a full match is the return type.
	 */
	private final static Pattern P3 = Pattern.compile("\\).*");
	
	/**
	 * Index 3 holds the return type; indexes 0 to 2 are the class, the method name and the
	 * parameter.
	 */
	private InputPart[] types = {
			new InputPart(ContentType.METHOD_CLASS),
			new InputPart(ContentType.METHOD_NAME),
			new InputPart(ContentType.PARAM_CLASS),
			new InputPart(ContentType.RETURN_CLASS)};

	@Override
	public InputValidatorIdentifier getIdentifier() {
		// Same identifier as the variant without a return type.
		return InputValidatorIdentifier.MPT_MODIFIER_STATIC_METHOD_VALIDATOR;
	}

	@Override
	protected void validate(String source) {
		String pattern = source.trim();
		if(pattern.length() == 0) {
			setValidIn();
			return;
		}
		int trimOffset = source.indexOf(pattern.charAt(0));
		if(METHOD.matcher(pattern).matches()) {
			setInComplete();
			Matcher m = P1.matcher(pattern);
			m.find();
			int idx = m.group().lastIndexOf('.');
			String clazz = m.group().substring(0, idx);
			types[0].update(clazz, trimOffset);
			String method = m.group().substring(idx + 1, m.group().length() -1).trim();
			types[1].update(method, trimOffset + idx + 1);
			m = P2.matcher(pattern);
			m.find();
			String sigType = m.group().substring(1);
			int sigTypeTrim = sigType.indexOf((sigType = sigType.trim()).charAt(0));
			types[2].update(sigType, trimOffset + m.start() + sigTypeTrim + 1);
			if(InputModifierDefValidator.isPrimitive(sigType)) {
				setErrMsg(I18n.___2("The parameter type cannot be a primitive type!"), types[2].getStart(), types[2].getLength());
				return;
			}
			m = P3.matcher(pattern);
			m.find();
			// For "Math.abs(Integer)  Long" the group is ")  Long"; after dropping ')' two blanks
			// remain, so the part starts at the 'L'.
			String retType = m.group().substring(1);
			int retTypeTrim = retType.indexOf((retType = retType.trim()).charAt(0));
			types[3].update(retType, trimOffset + m.start() + retTypeTrim + 1);
		}
		else {
			int sigOffset, retTypeOffset;
			sigOffset = pattern.indexOf('(') + 1;
			retTypeOffset = pattern.indexOf(')', sigOffset) + 1;
			String method, signatur, retType;
			if(BASE1.matcher(pattern).matches()) {
				method = pattern.substring(0, pattern.indexOf('('));
				signatur = pattern.substring(sigOffset, retTypeOffset - 1);
				// The return text keeps its blanks here; they are measured later to find where the
				// type starts.
				retType = pattern.substring(retTypeOffset);
				setAdvancedState();
			}
			else if(BASE2.matcher(pattern).matches()) {
				method = pattern.substring(0, pattern.indexOf('('));
				signatur = pattern.substring(sigOffset);
				retType = null;
				setAdvancedState();
			}
			else {
				method = pattern;
				signatur = null;
				retType = null;
			}
			// Nothing before '(' counts as an empty method.
			if(method.trim().length() == 0) {
				setErrMsg(I18n.___2("empty method definition!"), trimOffset, method.length());
				return;
			}
			int methodTrim = method.indexOf((method = method.trim()).charAt(0));
			// A dot at position 0 is not a separator, so such text falls to the class-only branch.
			if(method.lastIndexOf('.') > 0) {
				int idx = method.lastIndexOf('.');
				int start = trimOffset + methodTrim;
				String clazz = method.substring(0, idx);
				if(CLASS_ERR.matcher(clazz).matches()) {
					setErrMsg(I18n.___2("invalid method class definition!"), trimOffset, clazz.length());
					return;
				}
				clazz = clazz.trim();
				types[0].update(clazz, start);
				if(!CLASS.matcher(clazz).matches()) {
					setErrMsg(I18n.___2("invalid method class definition!"), start, idx);
					return;
				}
				method = method.substring(idx + 1);
				// Blanks right after the last dot make the name invalid.
				if(METHOD_ERR.matcher(method).matches()) {
					start = trimOffset + idx + 1;
					setErrMsg(I18n.___2("invalid method name definition!"), start, method.length());
					return;
				}
				types[1].update(method, start + idx + 1);
				// An empty name after a trailing dot, as in "Math.", passes while the user is
				// still typing.
				if(method.length() > 0 && !NAME.matcher(method).matches()) {
					start = trimOffset + idx + 1;
					setErrMsg(I18n.___2("invalid method name definition!"), start, method.length());
					return;
				}
			}
			else {
				// With no dot the whole text is a class; a '(' then means the method name is
				// missing.
				types[0].update(method, trimOffset);
				if(signatur != null) {
					setErrMsg(I18n.___2("missing method name!"), trimOffset, method.length());
					return;
				}
				if(!CLASS.matcher(method).matches()) {
					setErrMsg(I18n.___2("invalid method class definition!"), trimOffset, method.length());
					return;
				}
			}
			if(signatur != null) {
				String tmpSig = signatur.trim();
				if(tmpSig.length() == 0) {
					// Points at the '(' when the parentheses hold only blanks.
					int start = trimOffset + sigOffset - 1;
					setErrMsg(I18n.___2("empty signature!"), start, 1);
					return;
				}
				int sigTrimOffset = signatur.indexOf(tmpSig.charAt(0));
				signatur = tmpSig;
				int start = trimOffset + sigOffset + sigTrimOffset;
				// Whitespace inside the trimmed parameter, as in "Integer String", is read as a
				// second parameter.
				if(SIG_ERR.matcher(signatur).matches()) {
					setErrMsg(I18n.___2("only one parameter is accepted!"), start, signatur.length());
					return;
				}
				types[2].update(tmpSig, start);
				if(!CLASS.matcher(signatur).matches()) {
					setErrMsg(I18n.___2("invalid signature type definition!"), start, signatur.length());
					return;
				}
				if(InputModifierDefValidator.isPrimitive(signatur)) {
					setErrMsg(I18n.___2("the signature cannot be a primitive type!"), start, signatur.length());
					return;
				}
				// Null only for BASE2 input, so an unclosed parameter list is still accepted while
				// typing.
				if(retType != null) {
					String tmpRet = retType.trim();
					if(tmpRet.length() == 0) {
						// Points at the ')' when nothing follows it.
						start = trimOffset + retTypeOffset -1;
						setErrMsg(I18n.___2("missing return type!"), start, 1);
						return;
					}
					int retTrimOffset = retType.indexOf(tmpRet.charAt(0));
					start = trimOffset + retTypeOffset + retTrimOffset;
					retType = tmpRet;
					types[3].update(retType, start);
					// Unlike the parameter, a primitive return type is not rejected here.
					if(!CLASS.matcher(retType).matches()) {
						setErrMsg(I18n.___2("invalid return type definition!"), start, retType.length());
						return;
					}
				}
			}
			setValidIn();
		}
	}

	@Override
	public InputPart[] getRecognizedParts() {
		return types;
	}

}
