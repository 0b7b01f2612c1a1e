/*
 * Checks text that names a static method as Class.method(Type), with exactly one non-primitive
 * parameter type and no return type, and records where the class, the method name and the
 * parameter type sit in the original text. validate first tries the full METHOD pattern; if that
 * fails, it splits the text by hand at parentheses and dots to report the first problem with a
 * message and a span. The three parts in types are updated in place on each call and handed out by
 * getRecognizedParts.
 */
package com.sap.jvm.profiling.snapshot.impl.mpt.util;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.snapshot.filter.InputValidator;
import com.sap.jvm.profiling.snapshot.filter.InputValidatorIdentifier;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InputStaticMethodWithoutReturnClassValidator extends InputValidator {

	/**
	 * Captures a dotted class name with optional array brackets, then the method name, then one
	 * dotted parameter type in parentheses, with whitespace allowed around and inside the
	 * parentheses.
	 */
	protected static final String P_METHOD =
		"(([a-zA-Z_$][\\w$]*)(\\.([a-zA-Z_$][\\w$]*))*(\\[\\])*)\\.([a-zA-Z_$][\\w$]*)\\s*" +
		"\\(\\s*(([a-zA-Z_$][\\w$]*)(\\.([a-zA-Z_$][\\w$]*))*(\\[\\])*)\\s*\\)\\s*";
	   
    public static final Pattern METHOD = Pattern.compile("^" + P_METHOD + "$");
    /**
     * METHOD_ERR matches a single token with leading blanks, and CLASS_ERR a single token with
     * trailing blanks; both flag blanks next to the last dot.
     */
    protected static final Pattern METHOD_ERR = Pattern.compile("^\\s+[\\S]+\\s*$");
    protected static final Pattern CLASS_ERR = Pattern.compile("^\\s*[\\S]+\\s+$");
    
    /**
     * P1 greedily takes everything through the last '(', and P2 takes a '(' plus the text after it
     * that contains no ')'.
     */
    private static final Pattern BASE1 = Pattern.compile("^.*\\(.*\\).*$");
    private static final Pattern BASE2 = Pattern.compile("^.*\\(.*$");
    private static final Pattern SIG_ERR = Pattern.compile("^.*(\\s.*).*$");
    private static final Pattern P1 = Pattern.compile(".*\\(");
    private static final Pattern P2 = Pattern.compile("\\(.[^\\)]*");
    
    /**
     * Index 0 is the method class, 1 the method name and 2 the parameter type, matching the
     * updates in validate.
     */
    private InputPart[] types = new InputPart[] {
    		new InputPart(ContentType.METHOD_CLASS),
    		new InputPart(ContentType.METHOD_NAME),
    		new InputPart(ContentType.PARAM_CLASS)
	    };

    public InputStaticMethodWithoutReturnClassValidator() {
        super();
    }

    public InputValidatorIdentifier getIdentifier() {
        return InputValidatorIdentifier.MPT_MODIFIER_STATIC_METHOD_VALIDATOR;
    }

    protected void validate(String source) {
        String pattern = source.trim();
        if(pattern.length() == 0) {
            setValidIn();
            return;
        }
        // Offset of the first non-blank character in source; reported positions add it so spans
        // point into the untrimmed text.
        int trimOffset = source.indexOf(pattern.charAt(0));
        if(METHOD.matcher(pattern).matches()) {
        	setInComplete();
        	// Example: source "  a.B.m( x.Y )" gives trimOffset 2; P1 finds "a.B.m(", whose last
        	// dot at 3 yields class "a.B" at 2 and method "m" at 6; P2 starts at 5 with " x.Y ",
        	// which has one leading blank, so "x.Y" is placed at 2+5+1+1 = 9.
        	Matcher m = P1.matcher(pattern);
        	m.find();
        	int idx = m.group().lastIndexOf('.');
        	String clazz = m.group().substring(0, idx);
        	types[0].update(clazz, trimOffset);
        	String method = m.group().substring(idx + 1, m.group().length() - 1).trim();
        	types[1].update(method, trimOffset + idx + 1);
        	m = P2.matcher(pattern);
        	m.find();
        	String sigType = m.group().substring(1);        	
        	int sigTypeTrim = sigType.indexOf((sigType = sigType.trim()).charAt(0));
        	types[2].update(sigType, trimOffset + m.start() + sigTypeTrim + 1);
            if(InputModifierDefValidator.isPrimitive(sigType)) {
            	setErrMsg("The parameter type cannot be a primitive type!", types[2].getStart(), types[2].getLength()); 
                return;            	
            }
            return;
        }
        String method;
        String signatur;
        String retType = null;
        // Both offsets become 0 when the character is absent, because indexOf yields -1.
        int sigOffset = ((pattern.indexOf('(') + 1));
        int retTypeOffset = pattern.indexOf(')', sigOffset) + 1;
        int start;
        // Text after ')' is kept as retType only so that it can be reported as unexpected at the
        // end.
        if(BASE1.matcher(pattern).matches()) {
            retType = pattern.substring(retTypeOffset).trim();
            if(retType.length() == 0) {
                retType = null;
            }
            method = pattern.substring(0, pattern.indexOf('('));
            signatur = pattern.substring(sigOffset, retTypeOffset - 1);
            setAdvancedState();
        } else if(BASE2.matcher(pattern).matches()) {
            method = pattern.substring(0, pattern.indexOf('('));
            signatur = pattern.substring(sigOffset);
            setAdvancedState();
        } else {
            method = pattern;
            signatur = null;
        }
        int methodTrim = method.length() == 0 ? 0 : (method.indexOf(((method = method.trim())).charAt(0)));
        // A dot at position 0 does not count, so such text falls to the no-dot branch and is
        // checked as a class name.
        if(method.lastIndexOf('.') > 0) {
            int idx = method.lastIndexOf('.');
            int methodClassTrim = methodTrim;
            start = trimOffset + methodClassTrim;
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
            // An empty name after the dot skips the NAME check.
            if(method.length() > 0 && !NAME.matcher(method).matches()) {
                start = trimOffset + idx + 1;
                setErrMsg(I18n.___2("invalid method name definition!"), start, method.length());
                return;
            }
        } else {
            types[0].update(method, trimOffset);
            // Parentheses without any dot before them mean the method name is missing.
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
            String tmpSig;
            if((tmpSig = signatur.trim()).length() == 0) {
                // An empty signature is marked at the '(' itself, one character long.
                start = (trimOffset + sigOffset) - 1;
                setErrMsg(I18n.___2("empty signature!"), start, 1);
                return;
            }
            int sigTrimOffset = (signatur.indexOf((signatur = tmpSig).charAt(0)));
            start = (trimOffset + sigOffset) + sigTrimOffset;
            // Any blank inside the trimmed signature, as in "a b", is taken as more than one
            // parameter.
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
        if(retType != null) {
            setErrMsg(I18n.___2("no return type expected!"), retTypeOffset, retType.length());
            return;
        } else {
            setValidIn();
            return;
        }
    }

	/**
	 * Returns the same array that validate updates, so its parts reflect the latest call.
	 */
	public InputPart[] getRecognizedParts() {
		return types;
	}

}
