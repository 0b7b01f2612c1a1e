/*
 * Parses text shaped like "a.B.m(C, D) R" into method class, method name, signature and return
 * class, checks each piece against the inherited CLASS and NAME patterns, and records where each
 * piece sits as an InputPart. validate clears the four string fields on every call but reuses the
 * three fixed parts and the parameter list. updateParameter grows the parameter list one slot at a
 * time and updateParametersCount trims surplus entries. Errors are gathered into one InputPart and
 * reported only after all parts have been updated, so highlighting stays current even for faulty
 * input.
 */
package com.sap.jvm.profiling.snapshot.impl.mpt.util;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.snapshot.filter.InputValidator;
import com.sap.jvm.profiling.snapshot.filter.InputValidatorIdentifier;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class InputMethodDefValidator extends com.sap.jvm.profiling.snapshot.filter.InputMethodDefValidator {
	private static final String CONSTRUCTOR = "<init>";
	private static final String STATIC_CONSTRUCTOR = "<clinit>";
	/**
	 * BASE needs a '(' followed later by ')'; BASE2 is tested only after BASE fails, so it catches
	 * a '(' with no closing ')' yet.
	 */
	private static final Pattern BASE = Pattern.compile("^.*\\(.*\\).*$");
	private static final Pattern BASE2 = Pattern.compile("^.*\\(.*$");
	private static final Pattern PARAMS = Pattern.compile(",");
	
	private InputPart[] classMethodAndRetType = new InputPart[]{new InputPart(ContentType.METHOD_CLASS), 
																new InputPart(ContentType.METHOD_NAME), 
																new InputPart(ContentType.RETURN_CLASS)};
	private List<InputPart> paramTypes = new ArrayList<InputPart>();
	
	
	String className;
	String methodName;
	String signature;
	String returnClassName;
	@Override
	public InputValidatorIdentifier getIdentifier() {
		return InputValidatorIdentifier.METHOD_DEF_VALIDATOR;
	}

	@Override
	public String getClassName() {
		return className;
	}

	@Override
	public String getMethodName() {
		return methodName;
	}

	@Override
	public String getSignature() {
		return signature; 
	}

	@Override
	public String getReturnClassName() {
		return returnClassName;
	}
	
	/**
	 * idx may equal the list size, which appends a part, or be below it, which reuses a part;
	 * validate passes 0, 1, 2 … in order, so the exception branch is not reached from there.
	 */
	private void updateParameter(int idx, String param, int startOffset) {
		if (idx > paramTypes.size()) {
			throw new IllegalArgumentException(I18n._t(I18n.TextType.XMSG, "invalid parameter index!"));
		}else if (paramTypes.size() == idx){
			InputPart newType = new InputPart(ContentType.PARAM_CLASS);
			newType.update(param, startOffset);
			paramTypes.add(newType);
		}else {
			paramTypes.get(idx).update(param, startOffset);;
		}
	}
	
	/**
	 * Removes entries from the end only; a size at or above the current count removes nothing.
	 */
	private void updateParametersCount(int size) {
		int toBeRemoved = paramTypes.size() - size;
		for (int i = 0; i < toBeRemoved; i++) {
            paramTypes.remove(paramTypes.size() - 1);
        }
	}
	
	@Override
	protected void validate(String input) {
		String pattern = input.trim();
		className = null;
		methodName = null;
		signature = null;
		returnClassName = null;
		// Blank input is valid but not complete, and every recognized part is cleared.
		if (pattern.length() == 0) {
			setValidIn();
			
			classMethodAndRetType[0].reset();
			classMethodAndRetType[1].reset();
			classMethodAndRetType[2].reset();
			updateParametersCount(0);
			return;
		}
		
		// Offset of the first non-blank character in the raw input; every part offset adds it so
		// positions refer to the untrimmed text, e.g. "  a.b(" gives 2.
		int trimOffset = input.indexOf(pattern.charAt(0));
		
		String classMethodName = null;
		// Both offsets point just past their bracket; they are used only in branches where the '('
		// exists.
		int sigOffset = pattern.indexOf('(') + 1;
		int retOffset = pattern.indexOf(')', sigOffset) + 1;
		InputPart error = null;
		// Example: "a.B.m(C, x.Y) z" gives classMethodName "a.B.m", signature "C, x.Y" and
		// returnClassName " z".
		if (BASE.matcher(pattern).matches()) {
			classMethodName = pattern.substring(0, sigOffset - 1);
			signature = pattern.substring(sigOffset, retOffset-1);
			returnClassName = pattern.substring(retOffset);
		}else if (BASE2.matcher(pattern).matches()){
			classMethodName = pattern.substring(0, sigOffset - 1);
			signature = pattern.substring(sigOffset); 
			classMethodAndRetType[2].reset();
		}else{
			classMethodName = pattern;
			classMethodAndRetType[2].reset();
			updateParametersCount(0);
		}
		
		// Splits at the last dot: "a.B.m" gives methodNameOffset 4, className "a.B" and methodName
		// "m". A dot at position 0 falls to the else branch.
		if (classMethodName.indexOf('.') > 0) {
			int methodNameOffset =  classMethodName.lastIndexOf('.') + 1;
			className = classMethodName.substring(0, methodNameOffset-1);
			methodName = classMethodName.substring(methodNameOffset).trim();
			classMethodAndRetType[0].update(className, trimOffset);
			classMethodAndRetType[1].update(methodName, trimOffset + methodNameOffset);
			if (!CLASS.matcher(className).matches()) {
				error = new InputPart(I18n._t(I18n.TextType.XMSG, "invalid method class specification!"), trimOffset, className.length());
			}
			// An empty method name passes, so "a.B." is accepted while typing; <init> and <clinit>
			// skip the NAME check.
			if (error == null && methodName.length() > 0 && !(CONSTRUCTOR.equals(methodName) || STATIC_CONSTRUCTOR.equals(methodName))
					&& !NAME.matcher(methodName).matches()) {
				error = new InputPart(I18n._t(I18n.TextType.XMSG, "invalid method name specification!"), trimOffset + methodNameOffset, methodName.length());
			}
		}else{
			classMethodAndRetType[0].update(classMethodName, trimOffset);
			classMethodAndRetType[1].update(classMethodName, trimOffset);
			// Identity check: only the no-parenthesis branch assigns pattern itself, so a name
			// without a dot is an error only once '(' has been typed.
			if (classMethodName != pattern) {
				error = new InputPart(I18n._t(I18n.TextType.XMSG, "missing either the class or method definition!"), trimOffset, classMethodName.length());
			}
		}
		
		String trimedSig = null;
		
		if (signature != null && (trimedSig = signature.trim()).length() > 0) {
			// String.split drops trailing empty strings, so "C," yields just ["C"]; the trailing
			// comma is caught after the loop instead.
			String[] paramClasses = PARAMS.split(signature);
			int i = 0, idx = 0;
			for (String paramClass : paramClasses) {
				// i adds each earlier piece's length plus one for its comma, so paramOffset is
				// where the current piece begins in the raw input.
				int paramOffset = trimOffset + sigOffset + i;
				String tmpParam = paramClass.trim();
				
				if (tmpParam.length() > 0) {
					int start  = paramOffset + paramClass.indexOf(tmpParam.charAt(0));
					updateParameter(idx, tmpParam, start);
					
					if (error == null && !(CLASS.matcher(tmpParam).matches())) {
						error = new InputPart(I18n._t(I18n.TextType.XMSG, "invalid parameter class definition!"), start, tmpParam.length());
					}
				}else{
					updateParameter(idx, "", paramOffset);
					// This error replaces any earlier one, and it starts one character early so
					// that it covers the '(' or comma before the empty piece.
					error = new InputPart(I18n._t(I18n.TextType.XMSG, "empty parameter class definition!"), paramOffset - 1, paramClass.length() + 1);
				}
				i += paramClass.length() + 1;
				idx++;
			}
			
			updateParametersCount(idx);
			
			if (error == null && trimedSig.charAt(trimedSig.length() - 1) == ',') {
				error = new InputPart(I18n._t(I18n.TextType.XMSG, "missing next parameter definition!"), trimOffset + sigOffset + signature.length() - 1, 1);
			}
		}else{
			updateParametersCount(0);
		}
		// Once a ')' is present and no error was found, the input is complete, even when the
		// return type is still blank.
		if (returnClassName != null) {
			String tmpRetType = returnClassName.trim();
			if (tmpRetType.length() > 0) {
				int trimRetOffset = returnClassName.indexOf(tmpRetType.charAt(0));
				int start  = trimOffset + retOffset + trimRetOffset;
				classMethodAndRetType[2].update(tmpRetType, start); 
				if (error == null && !CLASS.matcher(tmpRetType).matches()) {
					error = new InputPart(I18n._t(I18n.TextType.XMSG, "invalid return type definition!"), start, tmpRetType.length());
				}
			}else{
				classMethodAndRetType[2].reset();
			}
				
			if (error == null) {
				setInComplete();
				return;
			}
			
		}else{
			classMethodAndRetType[2].reset();
		}
		if (error == null) {
			setValidIn();
		}else{
			setErrMsg(error.getContent(), error.getStart(), error.getLength());
		}
	}

	/**
	 * Fixed parts come first (class, name, return class), then parameters in order; the internal
	 * array itself is returned when there are no parameters.
	 */
	@Override
	public InputPart[] getRecognizedParts() {
		if (paramTypes.isEmpty()) {
			return classMethodAndRetType;
		}else{
			InputPart[] result = new InputPart[3 + paramTypes.size()];
			result[0] = classMethodAndRetType[0];
			result[1] = classMethodAndRetType[1];
			result[2] = classMethodAndRetType[2];
			for (int i = 3; i < result.length; i++) {
				result[i] = paramTypes.get(i - 3);
			}
			return result;
		}
	}

}
