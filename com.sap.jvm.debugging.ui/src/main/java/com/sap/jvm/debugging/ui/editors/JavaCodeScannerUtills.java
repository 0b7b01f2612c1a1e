package com.sap.jvm.debugging.ui.editors;

import org.eclipse.jdt.ui.PreferenceConstants;
import org.eclipse.jdt.ui.text.IColorManager;
import org.eclipse.jdt.ui.text.IJavaColorConstants;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.IWordDetector;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.rules.WordRule;
import org.eclipse.swt.SWT;

/**
 * Scanner rules that colour Java keywords, primitive types and literals in decompiled code the way
 * the Java editor does, taking colours and bold style from the Java editor preferences.
 */
public final class JavaCodeScannerUtills {

	/**
	 * Keywords, primitive type names and the literals true, false and null all get the plain
	 * keyword token; return is left out here because it gets its own token.
	 */
	private static final String[] KEYWORDS = {
		"abstract", "assert", "break", "case", "catch", "class", "continue", "default", "do", "else",
		"enum", "extends", "final", "finally", "for", "goto", "if", "implements", "import",
		"instanceof", "interface", "native", "new", "package", "private", "protected", "public",
		"static", "strictfp", "super", "switch", "synchronized", "this", "throw", "throws",
		"transient", "try", "volatile", "while",
		"boolean", "byte", "char", "double", "float", "int", "long", "short", "void",
		"false", "null", "true"
	};

	private JavaCodeScannerUtills() {
	}

	public static IRule[] getJavaCodeRules(IColorManager colorManager, IPreferenceStore store) {
		IToken keyword = createToken(colorManager, store, IJavaColorConstants.JAVA_KEYWORD,
				PreferenceConstants.EDITOR_JAVA_KEYWORD_BOLD);
		IToken keywordReturn = createToken(colorManager, store, IJavaColorConstants.JAVA_KEYWORD_RETURN,
				PreferenceConstants.EDITOR_JAVA_KEYWORD_RETURN_BOLD);
		IToken other = createToken(colorManager, store, IJavaColorConstants.JAVA_DEFAULT,
				PreferenceConstants.EDITOR_JAVA_DEFAULT_BOLD);

		// The detector accepts the same characters as a Java identifier, so a run such as int2 or
		// _return is read as one word, matches no keyword and gets the default token.
		WordRule words = new WordRule(new IWordDetector() {
			public boolean isWordStart(char c) {
				return Character.isJavaIdentifierStart(c);
			}

			public boolean isWordPart(char c) {
				return Character.isJavaIdentifierPart(c);
			}
		}, other);
		for (String word : KEYWORDS) {
			words.addWord(word, keyword);
		}
		// Added after the loop with its own token, so return takes the separate colour and style
		// of the Java editor's return-keyword preference.
		words.addWord("return", keywordReturn);
		return new IRule[] { words };
	}

	private static IToken createToken(IColorManager colorManager, IPreferenceStore store, String colorKey, String boldKey) {
		// A false or unset bold preference gives SWT.NORMAL; the null background leaves the
		// editor's own background in place.
		int style = store.getBoolean(boldKey) ? SWT.BOLD : SWT.NORMAL;
		return new Token(new TextAttribute(colorManager.getColor(colorKey), null, style));
	}
}
