/*
 * Writes three small Java sources into a temporary tree, runs GenerateProperties on it, and checks
 * the properties file it writes. Each text found in an I18n call becomes the value under the key
 * textToKey builds from its type, context and text, and a plural pair gets one key per form. Each
 * entry notes its source file and line. Only files that use I18n, by static import or by calls on
 * the class, are parsed, and calls inside comments or with texts built at run time give no entry.
 */
package com.sap.jvm.profiling.i18n.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GeneratePropertiesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void collectsTheMessagesOfASourceTree() throws Exception {
		File src = tmp.newFolder("src");
		Files.write(new File(src, "A.java").toPath(), String.join("\n",
				"import static com.sap.jvm.profiling.i18n.I18n.*;",
				"class A {",
				"  // _t(TextType.XMSG, \"in a comment\")",
				"  String a = __(\"Menu\", \"Open \" + \"file\");",
				"  String b = _t(TextType.XBUT, \"OK\");",
				"  String c = _n(\"{0} file\", \"{0} files\", 2);",
				"}", "").getBytes(StandardCharsets.UTF_8));
		// a file without the static import is not parsed
		Files.write(new File(src, "B.java").toPath(), "class B { String b = __(\"x\", \"y\"); }\n".getBytes(StandardCharsets.UTF_8));
		// the newer forms, called on the imported class; a text built at run time is skipped
		Files.write(new File(src, "C.java").toPath(), String.join("\n",
				"import com.sap.jvm.profiling.i18n.I18n;",
				"class C {",
				"  String a = I18n._ts(I18n.TextType.XMIT, \"Disconnect\") + I18n.___2(\"Plain\");",
				"  String b = I18n._tss(TextType.XCOL, \"Table\", \"Name\") + I18n._s(\"Count: \" + n) + I18n._ssn(\"one\", \"many\", n);",
				"}", "").getBytes(StandardCharsets.UTF_8));
		File out = new File(tmp.getRoot(), "messages.properties");

		GenerateProperties.main(new String[] { "--srcdir", src.getPath(), "--properties", out.getPath() });

		Properties props = new Properties();
		try (InputStream in = new FileInputStream(out)) {
			props.load(in);
		}
		assertEquals("Open file", props.getProperty(I18n.textToKey(null, "Menu", "Open file")));
		assertEquals("OK", props.getProperty(I18n.textToKey(TextType.XBUT, null, "OK")));
		// For a plural pair, index 0 keys the singular and index 1 the plural.
		assertEquals("{0} file", props.getProperty(I18n.textToKey(null, "{0} file", "{0} files", 0)));
		assertEquals("{0} files", props.getProperty(I18n.textToKey(null, "{0} file", "{0} files", 1)));
		// _ts is keyed with an empty context, unlike _t's null.
		assertEquals("Disconnect", props.getProperty(I18n.textToKey(TextType.XMIT, "", "Disconnect")));
		assertEquals("Plain", props.getProperty(I18n.textToKey("Plain")));
		assertEquals("Name", props.getProperty(I18n.textToKey(TextType.XCOL, "Table", "Name")));
		// _ssn with a run-time count still yields entries for its fixed texts.
		assertEquals("many", props.getProperty(I18n.textToKey(null, "one", "many", 1)));
		// Nine entries in all. A gives Open file, OK and two plural forms, and C gives Disconnect,
		// Plain, Name, one and many. B, the comment and the text built with n give none.
		assertEquals(9, props.size());
		// The file is read as ISO-8859-1, the encoding Properties.load assumes for a byte stream.
		String text = new String(Files.readAllBytes(out.toPath()), StandardCharsets.ISO_8859_1);
		assertTrue(text, text.contains("A.java (line 4)"));
		assertFalse(text, text.contains("in a comment"));
	}
}
