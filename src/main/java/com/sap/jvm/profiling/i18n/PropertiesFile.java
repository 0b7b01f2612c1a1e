/*
 * Reads and writes message properties files while keeping, per key, the comments and translation
 * context written above the entry. Loading feeds each logical line to java.util.Properties, so
 * escapes and separators follow its rules, and gives the comment lines seen since the last entry
 * to the next key. Texts and infos live in sorted maps, so saving writes entries in key order.
 */
package com.sap.jvm.profiling.i18n;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

/**
 * A message properties file that keeps, beside each key and text, the comments (where a message
 * was found) and the translation context of the message. Both are written as comment lines above
 * the entry: "# " for a comment, "#context: " for the context.
 */
public class PropertiesFile {

	private static final String CONTEXT_PREFIX = "#context: ";

	/**
	 * What the file knows about one message beside its text.
	 */
	public static class MessageInfo {
		/**
		 * A set keeps comments in first-seen order and drops a repeated comment.
		 */
		private final Set<String> comments = new LinkedHashSet<String>();
		private String context;

		public String getContext() {
			return context;
		}

		public List<String> getComments() {
			return new ArrayList<String>(comments);
		}
	}

	private final Map<String, String> properties = new TreeMap<String, String>();
	/**
	 * Infos may hold keys with no text; saving walks the texts only, so such infos are not
	 * written.
	 */
	private final Map<String, MessageInfo> infos = new TreeMap<String, MessageInfo>();

	public PropertiesFile() {
	}

	/**
	 * Loads the file with its comments and contexts.
	 */
	public PropertiesFile(File file) throws IOException {
		load(file, true);
	}

	/**
	 * Loads the keys and texts of the file; its comments and contexts are dropped. A file that
	 * does not exist yet loads as empty.
	 */
	public void loadIgnoringComments(File file) throws IOException {
		if (file.exists()) {
			load(file, false);
		}
	}

	/**
	 * Loading does not clear the maps, so it merges into what is there; a key read again takes the
	 * new text.
	 */
	private void load(File file, boolean withComments) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.ISO_8859_1));
		try {
			// Comment lines collect here until the next entry takes them; comments after the last
			// entry are dropped.
			MessageInfo pending = new MessageInfo();
			String line;
			while ((line = in.readLine()) != null) {
				String trimmed = line.trim();
				if (trimmed.length() == 0) {
					continue;
				}
				if (trimmed.startsWith("#") || trimmed.startsWith("!")) {
					if (trimmed.startsWith(CONTEXT_PREFIX)) {
						pending.context = unescape(trimmed.substring(CONTEXT_PREFIX.length()));
					} else if (trimmed.length() > 1) {
						// A bare # or ! line carries no text and is skipped; for others the marker
						// and surrounding blanks are cut off before unescaping.
						pending.comments.add(unescape(trimmed.substring(1).trim()));
					}
					continue;
				}
				// a logical line goes on while the physical line ends with an odd number of '\'
				StringBuilder logical = new StringBuilder(line);
				// Example: a line ending in one backslash loses it and gets the next line,
				// trimmed, appended; a line ending in two backslashes is complete.
				while (endsWithContinuation(logical) && (line = in.readLine()) != null) {
					logical.setLength(logical.length() - 1);
					logical.append(line.trim());
				}
				Properties entry = new Properties();
				entry.load(new StringReader(logical.toString()));
				for (String key : entry.stringPropertyNames()) {
					properties.put(key, entry.getProperty(key));
					if (withComments) {
						// With comments on, the entry takes over the pending info, replacing any
						// info the key had.
						infos.put(key, pending);
					}
				}
				pending = new MessageInfo();
			}
		} finally {
			in.close();
		}
	}

	private static boolean endsWithContinuation(CharSequence s) {
		int n = 0;
		for (int i = s.length() - 1; i >= 0 && s.charAt(i) == '\\'; i--) {
			n++;
		}
		return n % 2 == 1;
	}

	private static String unescape(String s) throws IOException {
		Properties p = new Properties();
		// The k= prefix makes Properties parse s as a value, so its backslash escapes, including
		// unicode ones, are decoded.
		p.load(new StringReader("k=" + s));
		return p.getProperty("k");
	}

	public Set<String> getKeys() {
		// The live key set of the sorted map, in key order; removing a key from it removes its
		// text.
		return properties.keySet();
	}

	public int size() {
		return properties.size();
	}

	public String getProperty(String key) {
		return properties.get(key);
	}

	public void setProperty(String key, String value) {
		properties.put(key, value);
	}

	public MessageInfo getMessageInfo(String key) {
		return infos.get(key);
	}

	private MessageInfo info(String key) {
		MessageInfo info = infos.get(key);
		if (info == null) {
			info = new MessageInfo();
			infos.put(key, info);
		}
		return info;
	}

	public void addComment(String key, String comment) {
		info(key).comments.add(comment);
	}

	public String getContext(String key) {
		MessageInfo info = infos.get(key);
		return info == null ? null : info.context;
	}

	public void setContext(String key, String context) {
		info(key).context = context;
	}

	/**
	 * Writes all entries in key order, each with its comments and context above it.
	 */
	public void saveToFile(File file) throws IOException {
		Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.ISO_8859_1);
		try {
			for (Map.Entry<String, String> entry : properties.entrySet()) {
				MessageInfo info = infos.get(entry.getKey());
				if (info != null) {
					for (String comment : info.comments) {
						out.write("# " + escape(comment, false) + "\n");
					}
					if (info.context != null) {
						out.write(CONTEXT_PREFIX + escape(info.context, false) + "\n");
					}
				}
				out.write(escape(entry.getKey(), true) + "=" + escape(entry.getValue(), false) + "\n\n");
			}
		} finally {
			out.close();
		}
	}

	private static String escape(String s, boolean isKey) {
		StringBuilder result = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '\\': result.append("\\\\"); break;
			case '\n': result.append("\\n"); break;
			case '\r': result.append("\\r"); break;
			case '\t': result.append("\\t"); break;
			case '\f': result.append("\\f"); break;
			case ' ':
				// Values get only a leading blank escaped, since Properties drops blanks after the
				// separator; keys get every blank escaped, since a blank would end the key.
				result.append(i == 0 || isKey ? "\\ " : " ");
				break;
			case '=': case ':': case '#': case '!':
				// In keys these characters would act as separator or comment marker, so they are
				// escaped; in values they are kept.
				result.append(isKey ? "\\" + c : String.valueOf(c));
				break;
			default:
				// Example: a character with code 0xe4 becomes a six-character unicode escape, so
				// the written file holds only ASCII.
				if (c < 0x20 || c > 0x7e) {
					result.append(String.format("\\u%04x", (int) c));
				} else {
					result.append(c);
				}
			}
		}
		return result.toString();
	}
}
