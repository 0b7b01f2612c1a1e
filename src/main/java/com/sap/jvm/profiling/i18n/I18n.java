package com.sap.jvm.profiling.i18n;

import com.sap.jvm.tracing.Trace;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class I18n {

	/* strong feature flag to permit switching off translation warnings for now */
	private static final boolean WARN_ON_MISSING_TRANSLATIONS = false;

	/* marker strings for text to be translated */
	private static final boolean MARK_TRANSLATABLE_TEXT = false;
	private static final String MARKER_STRING_START = "\u203A";
	private static final String MARKER_STRING_END = "\u2039";
	
	/* 
	 * Switch to be used when instrumenting code 
	 * Some non-ASCII characters are mapped to ASCII (e.g. the right arrow to "->")
	 */
	public static final boolean onlyAscii = "true".equals(System.getProperty("com.sap.jvm.profiling.i18n.onlyAscii"));

	/* constants */
	public static final String BUNDLE_NAME = "com.sap.jvm.profiling.i18n.messages";
	public static final String IMPORT_SEQUENCE = "import static com.sap.jvm.profiling.i18n.I18n.";

	//--------------------------------------------------------------------------
	//
	// member variables
	//
	//--------------------------------------------------------------------------

	private static final String emptyContext = "";	
	private static Locale currentLocale = null;
	private static ResourceBundle bundle = null;
	
	private static ArrayList<MessageFormat> formatters = new ArrayList<MessageFormat>(); // recycle to avoid high object
																						 // allocation rate

	// cache for hash keys:
	// use simple text as key
	private static java.util.ArrayList<java.security.MessageDigest> messageDigests = new ArrayList<java.security.MessageDigest>();
	/**
	 * These caches only grow. Each is locked on itself because callers on any thread may look up
	 * keys.
	 */
	private static java.util.HashMap<String, String> textToKeyMap = new java.util.HashMap<String,String>();
	// use context and text as key; use enum or null as context category
	private static java.util.HashMap<ContextAndText, String> contexToKeyMap = new java.util.HashMap<I18n.ContextAndText,String>();	
	private static java.util.HashMap<ContextAndText, String> singularToKeyMap = new java.util.HashMap<I18n.ContextAndText,String>();
	private static java.util.HashMap<ContextAndText, String>  pluralToKeyMap = new java.util.HashMap<I18n.ContextAndText,String>();
	//--------------------------------------------------------------------------
	//
	// initialization
	//
	//--------------------------------------------------------------------------
	static { init(); }
	private I18n() {}
	/**
	 * The locale is always reset to Locale.US here. The static initializer calls this at class
	 * load, and a later call reloads the bundle.
	 */
	public static final void init() {
		currentLocale = Locale.US;
		try { 
			bundle = ResourceBundle.getBundle(BUNDLE_NAME, currentLocale);
		} catch (java.util.MissingResourceException e) {
			Trace.error(e, () -> "Could not find resource bundle " + BUNDLE_NAME);
			// A null bundle switches all gettext calls to returning their default text.
			bundle = null; // just to make sure
		}
	}

	/**
	 * Returns the current locale used for translation lookup and text formatting.
	 *
	 * @return the Locale object of the current instance
	 */
	public static final Locale getLocale() { return currentLocale; }


	//--------------------------------------------------------------------------
	//
	// interface
	//
	//--------------------------------------------------------------------------

	public static enum TextType {
		XBUT, /* Button, fith theming: non-shortcut */
		XCKL, /* CheckLabel */
		XCOL, /* Table Column (Simple message list) */
		XFLD, /* Field, fith theming: non-shortcut */
		XGRP, /* Group header */
		XLNK, /* L/LBT link, fith theming: shortcut */
		XLST, /* List */
		XMEN, /* Menu: item and sub menu, fith theming: shortcut */
		XMIT, /* Menu item only, fith theming: shortcut */
		XMSG, /* Message, application message */
		XRBL, /* RadioLabel */
		XTBS, /* TabStrip Title item */
		XTIT, /* Title (usually only the dialog's title) */
		XTND, /* Textedit (fix/default/initial text) */
		XTOL, /* Tooltip */

		YMSG /* Dynamic Message in Text */
	}
	
	// The older call forms, kept for their many callers: each one is the same lookup as the
	// newer method named beside it.

	/** Same as {@link #_s(String)}. */
	public static final String ___2(String text) {
		return _s(text);
	}

	/** Same as {@link #_s(String, Object...)}. */
	public static final String ___2(String text, Object... args) {
		return _s(text, args);
	}

	/** Same as {@link #_s(String, Object...)}. */
	public static final String ___3(String text, Object... args) {
		return _s(text, args);
	}

	/** Same as {@link #_ts(TextType, String)}. */
	public static final String _t(TextType type, String text) {
		return _ts(type, text);
	}

	/** Same as {@link #_ts(TextType, String, Object...)}. */
	public static final String _t(TextType type, String text, Object... args) {
		return _ts(type, text, args);
	}

	/** Same as {@link #_ss(String, String)}. */
	public static final String __(String context, String text) {
		return _ss(context, text);
	}

	/** Same as {@link #_ss(String, String, Object...)}. */
	public static final String __(String context, String text, Object... args) {
		return _ss(context, text, args);
	}

	/** Same as {@link #_tss(TextType, String, String)}. */
	public static final String __t(TextType type, String context, String text) {
		return _tss(type, context, text);
	}

	/** Same as {@link #_tss(TextType, String, String, Object...)}. */
	public static final String __t(TextType type, String context, String text, Object... args) {
		return _tss(type, context, text, args);
	}

	/** Same as {@link #_ssn(String, String, int)}. */
	public static final String _n(String singularText, String pluralText, int number) {
		return _ssn(singularText, pluralText, number);
	}

	/** Same as {@link #_ssn(String, String, int, Object...)}. */
	public static final String _n(String singularText, String pluralText, int number, Object... args) {
		return _ssn(singularText, pluralText, number, args);
	}

	/**
	 * Returns externalized string for given key and default text.
	 * 
	 * @param defaultText
	 *            the text for translation without variables.
	 * @return the translation for the given text
	 */
	public static final String _s(String defaultText) {
		return gettext(textToKey(defaultText), defaultText);
	}
	
	/**
	 * Returns externalized pattern for given key and default text.
	 * 
	 * @param defaultText
	 *            the text for translation. will be formatted with arguments
	 * @param arguments
	 *            the arguments for the format string
	 * @return the formatted translation for the given text
	 */
	public static final String _s(String defaultText, Object... arguments) {
		return gettext(textToKey(defaultText), defaultText, arguments);
	}
	
	/**
	 * Returns externalized string for given key and default text.
	 * 
	 * @param context
	 *            translation context
	 * @param defaultText
	 *            the text for translation without variables.
	 * @return the translation for the given text
	 */
	public static final String _ss(String context, String defaultText) {
		return gettext(textToKey(null, context, defaultText), defaultText);
	}
	
	/**
	 * Returns externalized pattern for given key and default text.
	 * 
	 * @param context
	 *            translation context
	 * @param defaultText
	 *            the text for translation. will be formatted with arguments
	 * @param arguments
	 *            the arguments for the format string
	 * @return the formatted translation for the given text
	 */
	public static final String _ss(String context, String defaultText, Object... arguments) {
		return gettext(textToKey(null, context, defaultText), defaultText, arguments);
	}

	/**
	 * Returns externalized string for given key and default texts (plural form). Hint: if {@code n} is inline then both
	 * plural forms must be inline.
	 * 
	 * @param singular
	 *            the text for translation (singular form) without variables.
	 * @param plural
	 *            the text for translation (plural form) without variables.
	 * @param n
	 *            controls whether {@code singular} or {@code plural} is used
	 * @return the translation for the given text
	 */
	public static final String _ssn(String singular, String plural, int n) {
		// Only n == 1 selects the singular form. Every other value, including 0 and negative
		// numbers, selects the plural.
		if (n == 1)
			return gettext(textToKey(null, singular, plural, 0), singular);
		else
			return gettext(textToKey(null, singular, plural, 1), plural);
	}
	
	/**
	 * Returns externalized pattern for given key and default texts (plural form). Hint: if {@code n} is inline then
	 * both plural forms must be inline.
	 * 
	 * @param singular
	 *            the text for translation (singular form). will be formatted with arguments
	 * @param plural
	 *            the text for translation (plural form). will be formatted with arguments
	 * @param n
	 *            controls whether {@code singular} or {@code plural} is used
	 * @param arguments
	 *            the arguments for the format string
	 * @return the formatted translation for the given text
	 */
	public static final String _ssn(String singular, String plural, int n, Object... arguments) {
		if (n == 1)
			return gettext(textToKey(null, singular, plural, 0), singular, arguments);
		else
			return gettext(textToKey(null, singular, plural, 1), plural, arguments);
	}

	
	/**
	 * Returns externalized string for given key and default text.
	 * 
	 * @param type
	 * 			type of text, e.g. XBUT for buttons 
	 * @param defaultText
	 *            the text for translation without variables.
	 * @return the translation for the given text
	 */
	public static final String _ts(TextType type, String defaultText) {
		return gettext(textToKey(type, emptyContext, defaultText), defaultText);
	}
	
	/**
	 * Returns externalized pattern for given key and default text.
	 * 
	 * @param type
	 * 			type of text, e.g. XBUT for buttons 
	 * @param defaultText
	 *            the text for translation. will be formatted with arguments
	 * @param arguments
	 *            the arguments for the format string
	 * @return the formatted translation for the given text
	 */
	public static final String _ts(TextType type, String defaultText, Object... arguments) {
		return gettext(textToKey(type, emptyContext, defaultText), defaultText, arguments);
	}

	/**
	 * Returns externalized string for given key and default text.
	 * 
	 * @param type
	 * 			type of text, e.g. XBUT for buttons 
	 * @param context
	 *            translation context
	 * @param defaultText
	 *            the text for translation without variables.
	 * @return the translation for the given text
	 */
	public static final String _tss(TextType type, String context, String defaultText) {
		return gettext(textToKey(type, context, defaultText), defaultText);
	}

	/**
	 * Returns externalized pattern for given key and default text.
	 * 
	 * @param type
	 * 			type of text, e.g. XBUT for buttons 
	 * @param context
	 *            translation context
	 * @param defaultText
	 *            the text for translation. will be formatted with arguments
	 * @param arguments
	 *            the arguments for the format string
	 * @return the formatted translation for the given text
	 */
	public static final String _tss(TextType type, String context, String defaultText, Object... arguments) {
		return gettext(textToKey(type, context, defaultText), defaultText, arguments);
	}
	
	//----------------------------------------------------------
	// message formatting
	//----------------------------------------------------------
	/**
	 * Returns a formatted string representing the text for the pattern with named parameters.
	 * that pattern is applied to values in {@code arguments} with using current default locale for formatting
	 * 
	 * @param pattern
	 *            the pattern for the formatted text
	 * @param arguments
	 *            an array of objects to be formatted and substituted
	 * @return the formatted text with named parameters
	 */
	public static final String formatText(String pattern, Object... arguments) {
		return formatText(currentLocale, pattern, arguments);
	}
	
	/**
	 * Returns a formatted string representing the text for the pattern with named parameters.
	 * that pattern is applied to values in {@code arguments} with using specified locale for formatting
	 * 
	 * @param locale
	 *            the Locale used for value formatting
	 * @param pattern
	 *            the pattern for the formatted text
	 * @param arguments
	 *            an array of objects to be formatted and substituted
	 * @return the formatted text with named parameters
	 */
	public static final String formatText(Locale locale, String pattern, Object... arguments) {
		MessageFormat formatter = null;
		
		// get a cached, already used formatter
		synchronized (I18n.class) {
			if (formatters.size() > 0)
				formatter = formatters.remove(formatters.size()-1);
		}
		if (formatter == null) // create new on none cached
			formatter = new MessageFormat("", locale);
		
		// set the language used for format
		formatter.setLocale(locale);
		
		// NOTE: pattern is passed in already as text (use apostrophe as normal and not as escape char)
		formatter.applyPattern(I18n.duplicateSingleQuotes(pattern));

		// perform the format job
		String result = formatter.format(arguments);

		// recycle formatter for later usage
		synchronized (I18n.class) {
			// The pool grows to the largest number of formatters in use at once and is never
			// trimmed.
			formatters.add(formatter);
		}
		
		return I18n.sanitize(result);
	}
	
	/**
	 * Returns a formatted string representing the text for the pattern with named parameters.
	 * if {@code n == 1} singular pattern {@code singularPattern} is applied to values in {@code arguments} with using
	 * current default locale for formatting; plural pattern {@code pluralPattern} is applied for all other numbers
	 * 
	 * @param singularPattern
	 *            the pattern for the formatted text for singular form
	 * @param pluralPattern
	 *            the pattern for the formatted text for plural form
	 * @param n
	 *            controls whether {@code singularPattern} or {@code pluralPattern} is used
	 * @param arguments
	 *            an array of objects to be formatted and substituted
	 * @return the formatted text with named parameters
	 */
	public static final String formatText_n(String singularPattern, String pluralPattern, int n, Object... arguments) {
		if (n==1)
			return formatText(singularPattern, arguments);
		else
			return formatText(pluralPattern, arguments);
	}


	//--------------------------------------------------------------------------
	//
	// internal
	//
	//--------------------------------------------------------------------------
	
	/**
	 * Returns externalized string for given key and default text.
	 * 
	 * @param key
	 *            the text key (in our case: the md5hash)
	 * @param defaultText
	 *            the text for translation without variables.
	 * @return the translation, either from resource bundle, or {@code defaultText}
	 */
	private static final String gettext(String key, String defaultText) {
		// With no bundle, every lookup falls back to the default text, which is sanitized but not
		// formatted.
		if (bundle == null)
			return sanitize(defaultText);
		String msg = null;
		try {		
			msg = bundle.getString(key);
		} catch (MissingResourceException e) {
			if (WARN_ON_MISSING_TRANSLATIONS)
				Trace.warn(buildMissingKeyWarning(key, defaultText));
		}
		
		// A missing key leaves msg null, so the default text is used silently unless warnings are
		// enabled.
		return sanitize(msg != null ? msg : defaultText);
	}
	
	/**
	 * Returns externalized pattern for given key and default text.
	 * 
	 * @param key
	 *            the text key (in our case: the md5hash)
	 * @param defaultText
	 *            the text for translation. will be formatted with arguments
	 * @param arguments
	 *            the arguments for the format string
	 * @return the formatted translation for the given text
	 */
	private static final String gettext(String key, String defaultText, Object... arguments) {
		String pattern = null;

		if (bundle != null) {
			try {		
				pattern = bundle.getString(key);
			} catch (MissingResourceException e) {
				pattern = null; /* do nothing - use default text instead */
				if (WARN_ON_MISSING_TRANSLATIONS)
					Trace.warn(buildMissingKeyWarningAlt(key, defaultText));
			}
		}
		
		if (pattern == null) {
			// With no bundle entry, the default text becomes the pattern, and formatting needs a
			// non-null pattern.
			if (defaultText == null)
				throw new NullPointerException("No pattern found in resource bundle and defaultText==null");
			pattern = defaultText;
		}

		// this might be a slow operation, but we don't cache this yet, because of the difficulty to translate text
		// with apostrophs
		String result = formatText(pattern, arguments);

		// Identity comparison is deliberate. It is true only when the bundle gave no pattern and
		// the default text object itself was used, so only untranslated text gets the markers.
		if (WARN_ON_MISSING_TRANSLATIONS && pattern == defaultText) 
			result = getMarkedText(result);
		
		// formatText has already sanitized the result. Calling sanitize again changes nothing
		// because all replacements are ASCII.
		return sanitize(result);
	}
	
	private static final String getMarkedText(String defaultText) {
		return MARKER_STRING_START + defaultText + MARKER_STRING_END;
	}

	public static final String textToKey(String defaultText) {
		String result;
		
		// get result from cache
		synchronized(textToKeyMap) {
			result = textToKeyMap.get(defaultText);
		}

		// The check and the put are not atomic, so two threads may both compute the hash. Both
		// compute the same value, so the second put only overwrites it.
		if (result != null)
			return result;

		// calculate key
		result = I18n.getMd5Hash(defaultText);

		// put into cache
		synchronized(textToKeyMap) {
			textToKeyMap.put(defaultText, result);
		}
		
		return result;
	}

	public static final String textToKey(TextType type, String singular, String plural, int index) {
		ContextAndText key = new ContextAndText(type, singular, plural);
		String result;
		
		// get result from cache
		if (index == 0) {
			synchronized(singularToKeyMap) {
				result = singularToKeyMap.get(key);
			}
		} else {
			assert (index == 1);
			synchronized(pluralToKeyMap) {
				result = pluralToKeyMap.get(key);
			}
		}

		if (result != null)
			return result;

		// calculate key
		if (type == null)
			result = I18n.getMd5Hash(singular, plural)+"["+index+"]";
		else
			result = type.name()+"_"+I18n.getMd5Hash(singular, plural)+"["+index+"]";

		// put into cache
		if (index == 0) {
			synchronized(singularToKeyMap) {
				singularToKeyMap.put(key, result);
			}
		} else {
			assert (index == 1);
			synchronized(pluralToKeyMap) {
				pluralToKeyMap.put(key, result);
			}
		}
		
		return result;
	}

	public static final String textToKey(TextType type, String context, String defaultText) {
		// With no type and no context the key is the plain text hash, so _ss(null, text) shares
		// its key and cache with _s(text).
		if (type == null && context == null)
			return I18n.textToKey(defaultText);
		
		ContextAndText key = new ContextAndText(type, context, defaultText);
		String result;
		
		// get result from cache
		synchronized(contexToKeyMap) {
			result = contexToKeyMap.get(key);
		}

		if (result != null)
			return result;

		// calculate key
		if (type == null)
			result = I18n.getMd5Hash(context, defaultText);
		else
			result = type.name()+"_"+I18n.getMd5Hash(context, defaultText);

		// put into cache
		synchronized(contexToKeyMap) {
			contexToKeyMap.put(key, result);
		}
		
		return result;
	}

	private static String getMd5Hash(String... texts) {
		MessageDigest digest = null;

		// get a cached, already used digest
		synchronized (I18n.class) {
			if (messageDigests.size() > 0) {
				digest = messageDigests.remove(messageDigests.size() - 1);
			}
		}

		if (digest == null) {
			try {
				digest = MessageDigest.getInstance("MD5");
			} catch (NoSuchAlgorithmException e) {
				Trace.error(e, "Could not get MD5 digest");
				return null;
			}
		}

		// Recycled digests may hold state from an earlier aborted call, so reset is needed before
		// each use.
		digest.reset();
		byte[] md5hash = null;
		try {
			// The digest runs over the UTF-8 bytes of all non-null texts joined with no separator,
			// so a null entry adds nothing and ("ab", "c") hashes the same as ("a", "bc").
			for (int i = 0; i < texts.length; ++i) {
				if (texts[i] != null) {
					digest.update(texts[i].getBytes("UTF-8"));
				}
			}
			md5hash = digest.digest();
		} catch (UnsupportedEncodingException e) {
			Trace.error("Cannot convert to UTF-8");
			return null;
		} finally {
			// recycle digest for later usage
			synchronized (I18n.class) {
				// This runs in finally so the digest goes back to the pool even when encoding
				// fails and the method returns null.
				messageDigests.add(digest);
			}
		}
		
		// hex string with two digits per byte
		StringBuilder result = new StringBuilder(32);
		for(byte b : md5hash) {
			// Adding 0x100 forces three hex digits so that substring(1) always leaves two, keeping
			// leading zeros: byte 0x05 gives 0x105, "105", then "05"; byte -1 gives 255 + 256 =
			// 511, "1ff", then "ff". Sixteen bytes give a 32-character key.
			result.append(Integer.toString((b & 0xff) + 0x100, 16).substring(1));
		}
		return result.toString();
	}
	
	/**
	 * Duplicates all single apostrophe characters in a text
	 * from true internal string representation to the weired
	 * resource bundle representation of single quotes or apostrophes
	 * because MessageFormat requires them to be escaped with another apostrophe
	 */
	private static String duplicateSingleQuotes(String text) {
		// Text without apostrophes is returned as is, so most calls create no new string.
		if (text.indexOf('\'') == -1)
			return text;
		
		StringBuilder result = new StringBuilder(text.length()+10);
		for (int i=0; i<text.length(); i++) {
			char c = text.charAt(i);
			result.append(c);
			if (c == '\'')
				result.append(c);
		}
		return result.toString();
	}
	
	public static String sanitize(String text) {
		if (I18n.onlyAscii)
			return forceSanitize(text);
		else
			return text;
	}
	
	public static String forceSanitize(String text) {
		
		// Null passes through as null, so gettext can sanitize a missing default text without a
		// check.
		if (text == null)
			return null;
		
		StringBuilder result = new StringBuilder(text.length());
		
		for (int i=0; i<text.length(); i++) {
			// Unicode characters to be replaced:
			//   U+00B5 (Micro sign) => 'u'
			//   U+200A (Hair space) => ' '
			//   U+2009 (Thin space) => ' '
			//   U+2002 (En space) => ' '
			//   U+00D7 (Multiplication sign) => 'x'
			//   U+2192 (Right arrow) => "->"
			//   
			// all other characters are kept unchanged
			char c = text.charAt(i);
			
			// Every character up to '~' is printable ASCII or a control character and is copied
			// unchanged. Only the characters above it go through the switch.
			if (c > '~') {
				switch (c) {
					
					case '\u2009':
					case '\u200A':
					case '\u2002':						
						c = ' ';
						break;
					case '\u00B5':
						c = 'u';
						break;
					case '\u00D7':
						c = 'x';
						break;
					case '\u2192': // arrow
						// The arrow becomes two characters, so it is appended here and continue
						// skips the single-character append below.
						result.append("->");
						continue;
					default:
						break;
				}
			}

			result.append(c);
		}
		
		return result.toString();
	}
		
	//--------------------------------------------------------------------------
	//
	// helper
	//
	//--------------------------------------------------------------------------

	private static String buildMissingKeyWarning(String key, String defaultText) {
		StringBuilder warning = new StringBuilder();
		warning.append("  WARNING: Missing resource for text key \"");
		warning.append(key + "\"");
		if (defaultText != null) {
			warning.append(", default=\"");
			warning.append(defaultText);
			warning.append("\"");
		}

		return warning.toString();
	}
	
	private static String buildMissingKeyWarningAlt(String key, String defaultText) {
		StringBuilder warning = new StringBuilder();
		warning.append("  WARNING: Missing resource for text key \"");
		warning.append(key + "\"");
		if (defaultText != null) {
			warning.append(", default=\"");
			warning.append(defaultText);
			warning.append("\"");
		}

		return warning.toString();
	}

	
	//----------------------------------------------------------
	// internal helper
	//----------------------------------------------------------
	// TextType based context/text to key map implementation
	private static class ContextAndText {
		private final I18n.TextType type;
		private final String context;
		private final String text;
		private final int hashCode;

		public ContextAndText(I18n.TextType type, String context, String text) {
			this.type = type;
			// A null context is stored as "", so null and "" contexts share one cache entry and
			// one key.
			this.context = context == null ? emptyContext : context; // use empty text as key default
			this.text = text;
			// hashcode must respect null
			if (type == null)
				this.hashCode = this.context.hashCode() ^ text.hashCode();
			else
				this.hashCode = type.hashCode() ^ this.context.hashCode() ^ text.hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			if (obj instanceof ContextAndText) {
				ContextAndText ref = (ContextAndText) obj;
				// Enum constants are singletons, so == compares types correctly and also matches
				// two null types.
				return this.type == ref.type && this.context.equals(ref.context) && this.text.equals(ref.text);
			}
			return false;
		}

		@Override
		public int hashCode() {
			return this.hashCode;
		}
	}
}
