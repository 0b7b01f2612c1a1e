/*
 * Checks text typed as a static method reference of the form Class.method(ParamType), with no
 * return type, and records where each recognized part sits in the raw input. validate first tries
 * the full METHOD pattern and, on a match, cuts out class, name and parameter with the P1 and P2
 * finders. Any other text is split at the first '(' and the next ')', and each piece is checked in
 * order, stopping at the first error. getRecognizedParts returns the same types array that
 * validate fills.
 */
package com.sap.jvm.profiling.snapshot.impl.mpt.util;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.snapshot.filter.InputValidator;
import com.sap.jvm.profiling.snapshot.filter.InputValidatorIdentifier;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InputStaticMethodWithoutReturnClassValidator extends InputValidator {

	/**
	 * A qualified class (array brackets allowed), a dot and a name, then exactly one parenthesized
	 * qualified type; only whitespace may follow ')'.
	 */
	protected final static String P_METHOD = "(([a-zA-Z_$][\\w$]*)(\\.([a-zA-Z_$][\\w$]*))*(\\[\\])*)\\.([a-zA-Z_$][\\w$]*)\\s*\\(\\s*(([a-zA-Z_$][\\w$]*)(\\.([a-zA-Z_$][\\w$]*))*(\\[\\])*)\\s*\\)\\s*";
	public final static Pattern METHOD = Pattern.compile("^" + P_METHOD + "$");
	/**
	 * A method name with leading blanks, as in "Math. abs"; CLASS_ERR below is a class part with
	 * trailing blanks, as in "Math .abs".
	 */
	protected final static Pattern METHOD_ERR = Pattern.compile("^\\s+[\\S]+\\s*$");
	protected final static Pattern CLASS_ERR = Pattern.compile("^\\s*[\\S]+\\s+$");
	/**
	 * BASE1 is a '(' later followed by ')'; BASE2 is a '(' with no ')' after it.
	 */
	private final static Pattern BASE1 = Pattern.compile("^.*\\(.*\\).*$");
	private final static Pattern BASE2 = Pattern.compile("^.*\\(.*$");
	/**
	 * Any whitespace inside the already trimmed parameter text is taken as more than one
	 * parameter.
	 */
	private final static Pattern SIG_ERR = Pattern.compile("^.*(\\s.*).*$");
	/**
	 * P1 greedily reaches the '(' and P2 takes '(' plus the text up to ')'; they run only after
	 * METHOD matched, so each find succeeds.
	 */
	private final static Pattern P1 = Pattern.compile(".*\\(");
	private final static Pattern P2 = Pattern.compile("\\(.[^\\)]*");
	
	/**
	 * Index 0 is the class, 1 the method name and 2 the parameter type; the same array is updated
	 * on each call.
	 */
	private InputPart[] types = {
			new InputPart(ContentType.METHOD_CLASS),
			new InputPart(ContentType.METHOD_NAME),
			new InputPart(ContentType.PARAM_CLASS)};

	@Override
	public InputValidatorIdentifier getIdentifier() {
		return InputValidatorIdentifier.MPT_MODIFIER_STATIC_METHOD_VALIDATOR;
	}

	@Override
	protected void validate(String source) {
		String pattern = source.trim();
		if(pattern.length() == 0) {
			setValidIn();
			return;
		}
		// The first occurrence of the first non-blank char is where the trimmed text starts, so
		// offsets are reported against the raw input.
		int trimOffset = source.indexOf(pattern.charAt(0));
		if(METHOD.matcher(pattern).matches()) {
			setInComplete();
			Matcher m = P1.matcher(pattern);
			m.find();
			// For "java.lang.Math.abs(Integer)" the group is "java.lang.Math.abs(" and idx is 14,
			// giving class "java.lang.Math" and name "abs" at 15.
			int idx = m.group().lastIndexOf('.');
			String clazz = m.group().substring(0, idx);
			types[0].update(clazz, trimOffset);
			String method = m.group().substring(idx + 1, m.group().length() -1).trim();
			types[1].update(method, trimOffset + idx + 1);
			m = P2.matcher(pattern);
			m.find();
			String sigType = m.group().substring(1);
			// sigTypeTrim counts the blanks after '(' so the part starts at the type's first
			// letter.
			int sigTypeTrim = sigType.indexOf((sigType = sigType.trim()).charAt(0));
			types[2].update(sigType, trimOffset + m.start() + sigTypeTrim + 1);
			if(InputModifierDefValidator.isPrimitive(sigType)) {
				setErrMsg(I18n.___2("The parameter type cannot be a primitive type!"), types[2].getStart(), types[2].getLength());
				return;
			}
		}
		else {
			int sigOffset, retTypeOffset;
			String retType = null;
			// Without '(' sigOffset is 0, and without a later ')' retTypeOffset is 0; each is used
			// only in the branch where that char exists.
			sigOffset = pattern.indexOf('(') + 1;
			retTypeOffset = pattern.indexOf(')', sigOffset) + 1;
			String method, signatur;
			if(BASE1.matcher(pattern).matches()) {
				retType = pattern.substring(retTypeOffset).trim();
				if(retType.length() == 0) {
					retType = null;
				}
				method = pattern.substring(0, pattern.indexOf('('));
				signatur = pattern.substring(sigOffset, retTypeOffset - 1);
				setAdvancedState();
			}
			else if(BASE2.matcher(pattern).matches()) {
				method = pattern.substring(0, pattern.indexOf('('));
				signatur = pattern.substring(sigOffset);
				setAdvancedState();
			}
			else {
				method = pattern;
				signatur = null;
			}
			// Input that starts with '(' leaves nothing before it.
			if(method.trim().length() == 0) {
				setErrMsg(I18n.___2("empty method definition!"), trimOffset, method.length());
				return;
			}
			int methodTrim = method.indexOf((method = method.trim()).charAt(0));
			// A dot at position 0 is not taken as a separator, so such text goes to the class-only
			// branch.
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
				if(METHOD_ERR.matcher(method).matches()) {
					start = trimOffset + idx + 1;
					setErrMsg(I18n.___2("invalid method name definition!"), start, method.length());
					return;
				}
				types[1].update(method, start + idx + 1);
				// An empty name after a trailing dot, as in "Math.", is let through while the name
				// is still being typed.
				if(method.length() > 0 && !NAME.matcher(method).matches()) {
					start = trimOffset + idx + 1;
					setErrMsg(I18n.___2("invalid method name definition!"), start, method.length());
					return;
				}
			}
			else {
				// Without a dot the text can only be a class; a '(' at this point means the method
				// name was left out.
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
					// Points at the '(' itself.
					int start = trimOffset + sigOffset - 1;
					setErrMsg(I18n.___2("empty signature!"), start, 1);
					return;
				}
				int sigTrimOffset = signatur.indexOf(tmpSig.charAt(0));
				signatur = tmpSig;
				int start = trimOffset + sigOffset + sigTrimOffset;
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
			}
			// Any non-blank text after ')' is rejected, since this form takes no return type.
			if(retType != null) {
				setErrMsg(I18n.___2("no return type expected!"), retTypeOffset, retType.length());
				return;
			}
			setValidIn();
		}
	}

	@Override
	public InputPart[] getRecognizedParts() {
		return types;
	}

}
