package com.sap.jvm.profiling.i18n;

import com.sap.jvm.profiling.ui.graph.utils.Trace;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Static translation lookup: each English source text becomes a deterministic MD5-based key that
 * is looked up in one resource bundle, and the English text itself is used when there is no bundle
 * or key. The shared caches and pools are touched only inside synchronized blocks.
 */
public class I18n {
	
	/** More concrete types of textual content within the application.
	 * In order to categorize the text strings on hand, a type is added to it.
	 * The type name becomes the prefix of the generated text key.
	 */
	public static enum TextType {
		/** 'Button' line type */
        XBUT,
        /** 'CheckBox Label' line type */
        XCKL,
        /** 'Collection/Combobox Entry' line type (to distinguish from XLST) */
        XCOL,
        /** 'Field Label' line type */
        XFLD,
        /** 'Grouping Label' line type */
        XGRP,
        /** 'Link' line type */
        XLNK,
        /** 'List Box Entry' line type (to distinguish from XCOL) */
        XLST,
        /** 'Menu/Submenu/Command (in Context Menu)' line type */
        XMEN,
        /** 'Entry in Mixed Texts' line type */
        XMIT,
        /** 'Message can be translated' line type */
        XMSG,
        /** 'Radio Button Entry' line type */
        XRBL,
        /** 'Tab Strip or Table Column Title' line type */
        XTBS,
        /** 'Window Title' in long form */
        XTIT,
        /** 'Window Title' in short form */
        XTND,
        /** 'Table Column Initial(s)' line type */
        XTOL,
        /** 'Message must not be translated' line type */
        YMSG;
    }

    private static final boolean WARN_ON_MISSING_TRANSLATIONS = false;
    
    /** If set translatable text is surrounded by
     * MARKER_STRING_START<br/>
     * and<br/>
     * MARKER_STRING_END<br/>
     */
    private static final boolean MARK_TRANSLATABLE_TEXT = false;
    private static final String MARKER_STRING_START = "\u203a";  // 0x203a hex = 8250 decimal
    private static final String MARKER_STRING_END   = "\u2039";  // 0x2039 hex = 8249 decimal

    /** If set strings are sanitized and only ascii characters are used
     * in the application..
     */
    public static final boolean onlyAscii = false;

	private I18n() { }
	static {
		// init runs during class loading, so the first lookup already has a locale and a bundle.
		init();
	}

	public static final String BUNDLE_NAME = "com.sap.jvm.profiling.i18n.messages"; //$NON-NLS-1$
	public static final String IMPORT_SEQUENCE = "import static com.sap.jvm.profiling.i18n.I18n.";
	
	/**
	 * Always resets to Locale.US, whatever the default locale is. If the bundle cannot be found,
	 * bundle stays null and every lookup falls back to the English text passed in.
	 */
	public static final void init() { // This allows reinitialization from outside

		currentLocale = Locale.US;
		try {
		    bundle = ResourceBundle.getBundle(BUNDLE_NAME, currentLocale);
		}
		catch (MissingResourceException e) {
			bundle = null;
		}
	}


	/**
	 * Returns the current locale (that was used to initialize the static text)
	 * @return the current locale
	 */
	public static final Locale getLocale() {
		return currentLocale;
	}

	// Translation functions.

	/**
	 * Gets the translation for the given text, loaded dependent on its MD5 hash
	 * @param text The English text that is to be translated
	 * @return The translated text 
	 */
	public static final String ___2(String text) {
		return gettext(textToKey(text), text);
	}
	
	
	/**
	 * Gets the translation for the given text of the given type, loaded dependent on a MD5 hash
	 * @param type The category of the text
	 * @param text The English text that is to be translated
	 * @return The translated text 
	 */
	public static final String _t(TextType type, String text) {
		// With a type and an empty context the key has the form "XBUT_" followed by 32 hex digits.
		return gettext(textToKey(type, "", text), text);
	}

	/**
	 * Gets the translation for the given text, loaded dependent on its MD5 hash
	 * @param text The text that is to be translated
	 * @param args Placeholder replacement arguments.
	 * @return The translated text 
	 */
	public static final String ___3(String text, Object ... args) {
		return gettext(textToKey(text), text, args);
	}
	
	/**
	 * Gets the translation for the given text of the given type, loaded dependent on its MD5 hash
	 * @param type The category of the text
	 * @param text The English text that is to be translated
	 * @param args Placeholder replacement arguments.
	 * @return The translated text 
	 */
	public static final String _t(TextType type, String text, Object ... args) {
		return gettext(textToKey(type, "", text), text, args);
	}

	/**
	 * Gets the translation for the given text under the provided context, loaded dependent on its MD5 hash
	 * @param context The context identifier for the text, can be null, then equivalent to {@link #___2(String)}
	 * @param text The English text that is to be translated
	 * @return The translated text 
	 */
	public static final String __(String context, String text) {
		// A null context goes through textToKey(String), so the key is the bare 32-digit hash of
		// the text with no prefix.
		return gettext(textToKey(null, context, text), text);
	}

    /**
     * Gets the translation for the given text under the provided context, loaded dependent on its MD5 hash
     * @param type The category of the text
     * @param context The context identifier for the text
     * @param text The English text that is to be translated
     * @return The translated text 
     */
    public static final String __t(TextType type, String context, String text) {
        return gettext(textToKey(type, context, text), text);
    }

    /**
	 * Gets the translation for the given text under the provided context, loaded dependent on its MD5 hash
	 * @param context The context identifier for the text, can be null, then equivalent to {@link #___3(String,Object[])}
	 * @param text The English text that is to be translated
	 * @param args Placeholder replacement arguments.
	 * @return The translated text 
	 */
	public static final String __(String context, String text, Object ... args) {
		return gettext(textToKey(null, context, text), text, args);
	}


    /**
     * Gets the translation for the given text under the provided context, loaded dependent on its MD5 hash
     * @param type The category of the text
     * @param context The context identifier for the text
     * @param text The English text that is to be translated
     * @param args Placeholder replacement arguments.
     * @return The translated text 
     */
    public static final String __t(TextType type, String context, String text, Object ... args) {
        return gettext(textToKey(type, context, text), text, args);
    }


	/**
	 * Gets a translation for a text that may be either singular or plural, loaded dependent on MD5 hashs. 
	 *
	 * @param singularText The text that is used when {@code number} is 1
	 * @param pluralText the text that is used when {@code number} is not 1
	 * @param number The number that determines whether the singular or plural version is used
	 * @return A string containing the translated text
	 */
	public static final String _n(String singularText, String pluralText, int number) {
		// Only exactly 1 selects the singular; 0 and negative counts take the plural. Both keys
		// hash the singular and plural together and differ only in the "[0]" or "[1]" suffix.
		if (number == 1) {
			return gettext(textToKey(null, singularText, pluralText, 0), singularText);
		} else { 
			return gettext(textToKey(null, singularText, pluralText, 1), pluralText);
		}
	}
	
	/**
	 * Gets a translation for a text that may be either singular or plural, loaded dependent on MD5 hashs,
	 * and fills its placeholders with the given arguments.
	 *
	 * @param singularText The text that is used when {@code number} is 1
	 * @param pluralText the text that is used when {@code number} is not 1
	 * @param number The number that determines whether the singular or plural version is used
	 * @param args Placeholder replacement arguments.
	 * @return A string containing the translated and formatted text
	 */
	public static final String _n(String singularText, String pluralText, int number, Object ... args) {
		if (number == 1) {
			return gettext(textToKey(null, singularText, pluralText, 0), singularText, args);
		} else { 
			return gettext(textToKey(null, singularText, pluralText, 1), pluralText, args);
		}
	}

	/**
	 * Fills the placeholders in the given formatted text with the given arguments.
	 * <p/>
	 * MessageFormat usage replaces {number} with the appropriate format argument. The string
	 * to substitute parameters in is used as the pattern. See {@link java.text.MessageFormat} for details.
	 * <p/>
	 * Single quotes in the pattern are duplicated before formatting, so they appear literally
	 * in the result and cannot be used for quoting.
	 * 
	 * @param pattern The pattern to be used for the text.
	 * @param args Patters substitutions.
	 * @return A string containing the formatted text
	 */
	public static final String formatText(String pattern, Object ... args) {
		return formatText(currentLocale, pattern, args);
	}

	/**
	 * 
	 * Fills the placeholders in the given formatted text with the given arguments for a specific locale
	 * 
	 * <p/>
	 * MessageFormat usage replaces {number} with the appropriate format argument. The string
	 * to substitute parameters in is used as the pattern. See {@link java.text.MessageFormat} for details.
	 * <p/>
	 * Single quotes in the pattern are duplicated before formatting, so they appear literally
	 * in the result and cannot be used for quoting.
	 *
	 * @param loc The locale to be used for formatting the text.
	 * @param pattern The pattern to be used for the text.
	 * @param args Placeholder replacement arguments.
	 * @return A string containing the formatted text
	 */
	public static final String formatText(Locale loc, String pattern, Object ... args) {
		MessageFormat formatter = null;
		// Formatters are pooled. One is taken out under the class lock and used outside it, so no
		// two threads share an instance. The pool grows to the largest number of concurrent
		// callers.
		synchronized (I18n.class) {
			if (formatters.size() > 0) {
				formatter = formatters.remove(formatters.size() - 1);
			}
		}
		

		// Duplicate single quotes ourselves ( ' -> '' ), since MessageFormat reduces '' to a single '.
		String final_string = duplicateSingleQuotes( pattern );
		
		if (formatter == null) {
			formatter = new MessageFormat("", loc);
		}
		
		// A pooled formatter may carry another locale. The locale must be set before applyPattern,
		// because MessageFormat builds its number and date subformats from the locale current at
		// that time.
		formatter.setLocale(loc);
		formatter.applyPattern(final_string);
		String result = formatter.format(args);
		
		synchronized (I18n.class) {
			formatters.add(formatter);
		}
		
		return sanitize(result);
	}
	
	
	/**
	 * Fills the placeholders in the given formatted text with the given arguments.
	 * This works in plural form and may choose the plural_pattern if text is plural
	 *
	 * @param singular_pattern The pattern to be used for the text if it is singular
	 * @param plural_pattern the pattern to be used for the text if it is plural
	 * @param number The number that determines whether the singular or plural version is used
	 * @param args Placeholder replacement arguments.
	 * @return A string containing the formatted text
	 */
	public static final String formatText_n(String singular_pattern, String plural_pattern, int number, Object ... args) {
		if (number == 1) {
			return formatText(singular_pattern, args);
		} else { 
			return formatText(plural_pattern, args);
		}
	}
	
	///////////////////////////////////// helpers ////////////////////////////////////////

	private static final String gettext(String text_key, String template_text) {
		// Without a bundle the template is returned unmarked, even if marking is switched on.
		if (bundle == null) {
			return sanitize(template_text);
		}
		
		String markedTemplate_text = MARK_TRANSLATABLE_TEXT ? getMarkedText( template_text ) : template_text;
		
		String msg = null;
		
		try {
			msg = bundle.getString(text_key);
		} catch (MissingResourceException e) {
			StringBuilder warning = new StringBuilder ();
			warning.append("  WARNING: Missing resource for text key \"" + text_key + "\"");
			if(markedTemplate_text != null) {
				warning.append(", default=\"" + markedTemplate_text + "\"");
			}
		}
		
		// A key missing from the bundle falls back to the English template, marked if marking is
		// on.
		String s = (msg != null ? msg : markedTemplate_text );
		return sanitize( s );
	}

	private static final String gettext(String message_key, String markedTemplate_text, Object ... args) {
		
		String message_pattern = null; 
		if (bundle != null) {
			
			try {
				message_pattern = bundle.getString(message_key);
			} catch (MissingResourceException e) {
				StringBuilder warning = new StringBuilder ();
				warning.append("  WARNING: Missing resource for text key \"" + message_key + "\"");
				if(markedTemplate_text != null) {
					warning.append(", default=\"" + markedTemplate_text + "\"");
				}
			}
		}
		
		// This throws only when neither the bundle nor the caller supplies a pattern. Otherwise
		// the English template is formatted with the same arguments.
		if (message_pattern == null) {
			if (markedTemplate_text == null) {
				throw new NullPointerException("No pattern found in resource bundle and defaultText==null");
			} else { 
				message_pattern = MARK_TRANSLATABLE_TEXT ? getMarkedText( markedTemplate_text ) : markedTemplate_text;
			}
		}

		return sanitize( formatText(message_pattern, args) );
	}
	
	private static final String getMarkedText(String text) {
		StringBuilder marked_text = new StringBuilder ();

		marked_text.append( MARKER_STRING_START );
		marked_text.append( text );
		marked_text.append( MARKER_STRING_END );
		
		return marked_text.toString();
	}
	

	/**
	 * Gets an ID from the given text, that is used to look up the translation in the resource bundle.
	 * Computed IDs are cached.
	 * @param text The text that should be translated
	 * @return An ID that is deterministic
	 */
	public static final String textToKey(String text) {
        String result;
        // Lookup and insert take the lock separately, so two threads may hash the same text at
        // once. Both store the same deterministic value.
        synchronized (textToKeyMap) {
            result = textToKeyMap.get(text);
        }
        if (result != null) {
            return result;
        }
		result = getMd5Hash(text);
		synchronized (textToKeyMap) {
			textToKeyMap.put(text, result);
		}
		return result;
	}
	
	/**
     * Gets an ID from the given text, that is used to look up the translation in the resource bundle.
     * Computed IDs are cached.
     * @param type The category of the text
     * @param singular The text that should be translated for the singular instance
     * @param plural The text that should be translated for the plural instance
     * @param idx 0 for the singular key, 1 for the plural key
     * @return An ID that is deterministic
     */
    public static final String textToKey(TextType type, String singular, String plural, int idx) {
        // For plural keys the singular takes the context slot and the plural the text slot. The
        // same pair is cached in two maps because each index yields a different key.
        ContextAndText cat = new ContextAndText(type, singular, plural);
        String result;
        if (idx == 0) {
            synchronized (singularToKeyMap) {
                result = singularToKeyMap.get(cat);
            }
        } else {
            assert idx == 1;
            synchronized (pluralToKeyMap) {
                result = pluralToKeyMap.get(cat);
            }
        }
        if (result != null) {
            return result;
        }
        
        // Example: type XMSG gives "XMSG_" + 32 hex digits + "[1]" for the plural key. Without a
        // type the prefix and underscore are absent.
        result = type == null ? getMd5Hash(singular, plural)+"["+idx+"]"
                : type.name()+"_"+getMd5Hash(singular, plural)+"["+idx+"]"; 
        if (idx == 0) {
            synchronized (singularToKeyMap) {
                singularToKeyMap.put(cat, result);
            }
        } else {
            assert idx == 1;
            synchronized (pluralToKeyMap) {
                pluralToKeyMap.put(cat, result);
            }
        }
        return result;
    }

	
	/**
	 * Gets an ID from the given text, that is used to look up the translation in the resource bundle.
	 * Computed IDs are cached.
	 * @param type The category of the text
	 * @param context The context of text if contexts and message objects are to be used
	 * @param text The text that should be translated
	 * @return An ID that is deterministic
	 */
	public static final String textToKey(TextType type, String context, String text) {
	    // With neither a type nor a context the key is the plain text hash, the same as for ___2,
	    // so these calls share translations.
	    if (type == null && context == null) {
	        return textToKey(text);
	    }
	    ContextAndText cat = new ContextAndText(type, context, text);
        String result;
        synchronized (contexToKeyMap) {
            result = contexToKeyMap.get(cat);
        }
        if (result != null) {
            return result;
        }
        
        result = type == null ? getMd5Hash(context, text)
                : type.name()+"_"+getMd5Hash(context, text); 
        synchronized (contexToKeyMap) {
            contexToKeyMap.put(cat, result);
        }
        return result;
	}
	
	
	/**
	 * Calculates an MD5 hash over the given texts. If there are several texts, they are hashed one after another.
	 * @param texts The texts that should be converted to a new key
	 * @return An ID that depends on the given string
	 */
	private static String getMd5Hash(String ... texts) {
		// Digests are pooled like formatters; each is used by one thread only, between its removal
		// and its return.
		MessageDigest digest = null;
		synchronized (I18n.class) { // Test and remove are two separate actions, cannot be covered alone
			if (messageDigests.size() > 0) {
				digest = messageDigests.remove(messageDigests.size() - 1);
			}
		}
		if (digest == null) {
			try {
				digest = MessageDigest.getInstance("MD5");
			} catch (NoSuchAlgorithmException e) {
				Trace.error("Could not get MD5 digest", e);
				// Returns null instead of a key when MD5 is unavailable.
				return null;
			}
		}
		// Reset so that a digest returned after an interrupted update does not carry earlier bytes
		// into this hash.
		digest.reset();
		byte[] md5hash = null;
		try {
			// Parts are fed back to back with no separator, and null parts are skipped.
			for (int i = 0 ; i < texts.length ; ++i ) {
				if (texts[i] != null) {
					digest.update(texts[i].getBytes("UTF-8"));
				}
			}
			md5hash = digest.digest();
		} catch (UnsupportedEncodingException e) {
			Trace.error("Cannot convert to UTF-8");
			return null;
		} finally {
			synchronized (I18n.class) { // Return the digest to the pool
				messageDigests.add(digest);
			}
		}
		StringBuilder result = new StringBuilder(32);
		for (byte b : md5hash) {
			// Adding 0x100 forces three hex digits, and dropping the first leaves a zero-padded
			// pair. Byte 0x0A gives 266, "10a", then "0a"; byte -1 gives 511, "1ff", then "ff".
			// The 16-byte digest therefore always yields 32 characters.
			result.append(Integer.toString((b & 0xFF) + 0x100, 16).substring(1));
		}
		return result.toString();
	}

	/**
	 * Example: "don't show {0}" becomes "don''t show {0}", which MessageFormat prints as "don't
	 * show x". Quotes can therefore never escape braces in these patterns.
	 */
	private static String duplicateSingleQuotes(String inString) {
		if (inString.indexOf('\'') == -1) {
			return inString;
		}
		
		StringBuilder builder = new StringBuilder(inString.length() + 10);
		
		for (int idx = 0; idx < inString.length(); ++idx) {
			char c = inString.charAt(idx);
			
			builder.append(c);
			
			if (c == '\'') {
                // Replace single ' by ''
                builder.append(c);
            }
		}
		 
		return builder.toString();
	}
	
	/**
	 * Sanitizes the string via {@link #forceSanitize(String)} if {@link #onlyAscii} is set,
	 * otherwise returns it unchanged.
	 * @param inString Raw string
	 * @return The string to be used
	 */
	public static String sanitize(String inString) {
	    if (onlyAscii) {
	        return forceSanitize(inString);
	    } else {
	        return inString;
	    }
	}

	/**
	 * Replaces some special non-ASCII characters in the string by ASCII equivalents
	 * @param inString Raw string
	 * @return String with the known special characters replaced
	 */
	public static String forceSanitize(String inString) {
		if (inString == null)
			return null;

		StringBuilder result = new StringBuilder(inString.length());

		for (int i = 0; i < inString.length(); ++i) {
			char c = inString.charAt(i);
			
			// Only characters above 0x7e are examined. Any not listed below are kept unchanged, so
			// the output may still contain non-ASCII characters.
			if (c > 0x007e) {
				if (c == '\u2009' || c == '\u200a' || c == '\u2002') {
					// Some more spaces
					c = ' ';
				}
				else if (c == '\u00b5') {
					// Special micro sign
					c = 'u';
				}
				else if (c == '\u00d7') {
					// Special multiplication sign
					c = 'x';
				}
				else if (c == '\u2192') {
					// Replace arrow by two chars
					result.append("->");
					// The arrow expands to two characters, so the result can be longer than the
					// input; continue skips the single-character append below.
					continue;
				}
			}
			result.append(c);
		}
		
		return result.toString();
	}

    /**
     * Immutable cache key for the typed and context maps, with the hash computed once in the
     * constructor. text must be non-null, since its hashCode is taken eagerly.
     */
    private static class ContextAndText {
        private final TextType type;
        private final String context;
        private final String text;
        private final int hashCode;
        
        public ContextAndText(TextType type, String context, String text) {
            super();
            this.type = type;
            // A null context is stored as emptyContext, so equals and hashCode need no null
            // checks, and a null and an empty context map to the same entry.
            this.context = context == null ? emptyContext : context;
            this.text = text;
            hashCode = type == null ? this.context.hashCode() ^ text.hashCode() : type.hashCode() ^ this.context.hashCode() ^ text.hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof ContextAndText) {
                ContextAndText o = (ContextAndText)obj;
                // Enum constants are singletons, so comparing types by identity is exact, and null
                // equals only null.
                if(type == o.type && context.equals(o.context) && text.equals(o.text)) {
                    return true;
                }
            }
            
            return false;
        }

        @Override
        public int hashCode() {
            return hashCode;
        }
        
    }
	
	private static final String emptyContext = "";
	
	/**
	 * currentLocale and bundle must keep no initializer. The static block above runs init() before
	 * these declarations, and an initializer here would overwrite what init() set.
	 */
	private static Locale currentLocale;
	private static ResourceBundle bundle;
	
	private static ArrayList<MessageFormat> formatters = new ArrayList<MessageFormat>();
	private static ArrayList<MessageDigest> messageDigests = new ArrayList<MessageDigest>();
    private static HashMap<String, String> textToKeyMap = new HashMap<String, String>();
    private static HashMap<ContextAndText, String> contexToKeyMap = new HashMap<ContextAndText, String>();
    private static HashMap<ContextAndText, String> singularToKeyMap = new HashMap<ContextAndText, String>();
    private static HashMap<ContextAndText, String> pluralToKeyMap = new HashMap<ContextAndText, String>();
	
	
}
