/*
 * Builds a properties file through PropertiesFile with one typed key and one message that carries
 * a placeholder, markup characters, a context and a source comment. It saves the file, lets
 * XliffExport turn it into XLIFF, and checks both the raw text and the parsed XML.
 */
package com.sap.jvm.profiling.i18n;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XliffExportTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Exports a properties file as GenerateProperties writes it and checks the translation units:
	 * key order, text type from the key prefix, placeholders and the context note.
	 */
	@Test
	public void exportsEveryMessageAsTransUnit() throws Exception {
		PropertiesFile props = new PropertiesFile();
		props.setProperty("XBUT_ok", "OK");
		props.setProperty("a_msg", "Found {0} files in <dir>");
		props.setContext("a_msg", "status line");
		props.addComment("a_msg", "Main.java (line 3)");
		File propsFile = tmp.newFile("messages.properties");
		props.saveToFile(propsFile);

		File xliff = tmp.newFile("messages.xlf");
		XliffExport.export(propsFile, xliff);
		String out = new String(Files.readAllBytes(xliff.toPath()), StandardCharsets.UTF_8);

		// XBUT_ok must come out before a_msg.
		assertTrue(out.indexOf("id=\"XBUT_ok\"") < out.indexOf("id=\"a_msg\""));
		// The key's XBUT prefix becomes the sap:sc attribute.
		assertTrue(out.contains("sap:sc=\"XBUT\""));
		// {0} is wrapped in a numbered ph element, and < and > are escaped as entities, which
		// keeps the file parseable.
		assertTrue(out.contains("<source>Found <ph id=\"1\">{0}</ph> files in &lt;dir&gt;</source>"));
		assertTrue(out.contains("<note>Context info: status line</note>"));

		// The file must be well-formed XML with one unit per message.
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xliff);
		// Parsing would throw on malformed XML, and the two units match the two properties.
		assertEquals(2, doc.getElementsByTagName("trans-unit").getLength());
	}
}
