package com.sap.jvm.profiling.snapshot.filter;

import com.sap.jvm.profiling.i18n.I18n;

/**
 * Parser for class filter.
 */
public class ClassFilterParser extends AbstractFilterParser {

    @Override
    protected ErrorSpec checkParameter(String part, String param) {
        // A bare "<default>" is accepted for every part that takes a parameter.
        if ("<default>".equals(param)) {
            // ok
        } else if ("package".equals(part) || "subpackage".equals(part)) {
            int i=0;
            // A leading "<default>" is skipped and the rest is checked. For "<default>.a",
            // checking starts at index 9. Reported indexes are positions within param.
            if (param.startsWith("<default>")) {
                i="<default>".length();
            }
            for (; i < param.length(); i++) {
                char c = param.charAt(i);
                if (c != '.' && !Character.isJavaIdentifierPart(c)) {
                    // The error range covers exactly the one offending character.
                    return new ErrorSpec(i, i + 1, I18n._s("Invalid character"));
                }
            }
        } else if ("loaderid".equals(part)) {
            try {
                // The value is only checked for parsing as a long; it is not kept. On failure the
                // whole parameter is marked.
                Long.parseLong(param);
            } catch (NumberFormatException ex) {
                return new ErrorSpec(0, param.length(), I18n._s("Invalid number"));
            }
        }
        return null;
    }

    @Override
    protected String checkExpression(String part, Node expr) {
        // Expressions receive no extra checks here.
        return null;
    }

    @Override
    protected ErrorSpec checkPattern(String pattern) {
        int len = pattern.length();
        for (int i = 0; i < len; i++) {
            char c = pattern.charAt(i);
            // Besides '.' and Java identifier characters, only these wildcard and bracket
            // characters are allowed in a pattern.
            if (c != '.' && c != '$' && c != '*' && c != '?'
                    && c != '[' && c != ']' && c != '{' && c != '}'
                    && c != '<' && c != '>'
                    && !Character.isJavaIdentifierPart(c)) {
                return new ErrorSpec(i, i + 1, I18n._s("Invalid character '{0}'", new Object[] { "" + c }));
            }
        }
        return null;
    }

    @Override
    protected String[] getKeywordsWithExpression() {
        return new String[] {
                "instanceof", // class or interface implemented by class or inherited by superclass
                "extends", // class that extends specified class
                "implements", // class that implements the specified interface
                "loaderclass" // classes of loader that satisfies given clause
        };
    }

    @Override
    protected String[] getKeywordsWithParameter() {
        return new String[] {
                "package", // specific package NOCHECK:$STOP_WORD_LIST
                "subpackage", // specific package or subpackages of it NOCHECK:$STOP_WORD_LIST
                "loadername", // specific loader with that name
                "loaderid" // specific loader with that id
        };
    }

    @Override
    protected String[] getKeywordsWithoutParameters() {
        return new String[] {
                "has_finalizer", // class has finalize() NOCHECK:$STOP_WORD_LIST
                "is_array", // a Java array NOCHECK:$STOP_WORD_LIST
                "is_internal", // a VM internal class NOCHECK:$STOP_WORD_LIST
                "is_public", // declared public NOCHECK:$STOP_WORD_LIST
                "is_private", // declared private NOCHECK:$STOP_WORD_LIST
                "is_protected", // declared protected NOCHECK:$STOP_WORD_LIST
                "is_package_private", // declared with default access
                "is_abstract", // abstract NOCHECK:$STOP_WORD_LIST
                "is_final", // final NOCHECK:$STOP_WORD_LIST
                "is_synthetic", // compiler generated class
                "is_static", // static nested class
                            "is_annotation", // annotation type NOCHECK:$STOP_WORD_LIST
                "is_enum", // enum type NOCHECK:$STOP_WORD_LIST
                            "is_interface",
        };
    }

    @Override
    protected String[] getObsoleteKeywordsWithoutParameters() {
        // These are spellings of has_finalizer, is_array and is_internal without the underscores.
        return new String[]{"hasfinalizer", "isarray", "isinternal"};
    }

    @Override
    protected boolean needsInternalParameters(String part) {
        // Only these list parts take internal parameters; every other part gives false.
        if ("classlist".equals(part)
        		|| "packagelist".equals(part)
        		|| "subpackagelist".equals(part)
        		|| "loaderlist".equals(part)
        		|| "filterlist".equals(part)) {
            return true;
        }
        return false;
    }

}
