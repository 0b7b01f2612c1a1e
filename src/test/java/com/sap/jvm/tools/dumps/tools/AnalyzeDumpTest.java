/*
 * Checks AnalyzeDump in two ways. As a separate java process on a text file, it must exit with
 * status 1 and print only its parse error. In process, PrintVersion on the core from
 * ElfFileTest.writeCore must fail with a message naming libjvm.so.
 */
package com.sap.jvm.tools.dumps.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sap.jvm.tools.dumps.api.Dump;
import com.sap.jvm.tools.dumps.api.DumpFactory;
import com.sap.jvm.tools.dumps.impl.elf.ElfFileTest;
import com.sap.jvm.tools.dumps.tools.jvm.operation.PrintVersion;

/**
 * AnalyzeDump: a file that is no dump ends in the program's own message, and PrintVersion reads
 * the JVM's structures from the dump (on a core without the JVM's library it stops there).
 */
public class AnalyzeDumpTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void rejectsAFileThatIsNoDump() throws Exception {
		File text = tmp.newFile("notes.txt");
		Files.write(text.toPath(), "no dump in here\n".getBytes(StandardCharsets.US_ASCII));
		// The child runs with this VM's java.home and class path so that its exit status can be
		// read; stderr is merged into stdout so the whole output is compared as one message.
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		Process process = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
				AnalyzeDump.class.getName(), text.getPath(), "PrintVersion").redirectErrorStream(true).start();
		// All output is read before waitFor, so the child cannot block on a full pipe while the
		// test waits for it.
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(output, 1, process.waitFor());
		assertEquals("Could not parse the dump file '" + text.getPath() + "'", output.trim());
	}

	@Test
	public void printVersionLooksForTheJvmInTheDump() throws Exception {
		File core = tmp.newFile("core");
		ElfFileTest.writeCore(core);
		Dump dump = DumpFactory.getDump(core.getPath());
		try {
			new PrintVersion().performOperation(dump, new String[0]);
			fail("a core without the JVM's library has no version");
		} catch (RuntimeException e) {
			assertTrue(e.toString(), e.getMessage().contains("libjvm.so"));
		}
	}
}
