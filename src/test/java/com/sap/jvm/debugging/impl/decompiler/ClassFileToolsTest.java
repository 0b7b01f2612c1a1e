/*
 * Runs the command-line class-file tools through their main methods and checks the text they
 * print. A class-wide temporary folder holds the sources and compiled classes. compile() builds
 * Lever and Counter into the shared static folder once, before any test, and some tests compile
 * their own class with -g into separate folders. run() captures System.out around a single tool
 * call, and jar() packs one compiled class into a jar so the jar-reading tools see Lever without
 * Counter.
 */
package com.sap.jvm.debugging.impl.decompiler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import javax.tools.ToolProvider;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The command-line class-file tools, each run through its main on small classes compiled here:
 * Lever (in the unnamed package) calls Counter.add.
 */
public class ClassFileToolsTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Filled by compile() and holds Lever.class and Counter.class built without -g, so they carry
	 * no local variable names.
	 */
	private static File classes;

	@BeforeClass
	public static void compile() throws Exception {
		classes = tmp.newFolder("classes");
		File lever = write("Lever.java", "public class Lever {\n  public static int twice(int x) {\n    return Counter.add(x, x);\n  }\n}\n");
		File counter = write("Counter.java", "public class Counter {\n  public static int add(int a, int b) {\n    return a + b;\n  }\n}\n");
		// Both sources go into one compiler call so Lever's reference to Counter resolves. The
		// null arguments select the default streams, and a result of 0 means success.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", classes.getPath(), lever.getPath(), counter.getPath()));
	}

	@Test
	public void decompilerPrintsTheMethodBody() throws Exception {
		String out = run(() -> Decompiler.main(new String[] { new File(classes, "Lever.class").getPath() }));
		assertTrue(out, out.contains("public static int twice(int)"));
		// With no variable table in the class file, the parameter x is printed as v1.
		assertTrue(out, out.contains("return Counter.add(v1, v1);"));
	}

	/** With debug info, parameters are named from the variable table by slot (a long takes two). */
	@Test
	public void decompilerNamesParametersBySlot() throws Exception {
		File debug = tmp.newFolder("debug");
		File calc = write("Calc.java", "public class Calc {\n  public static int sumTo(int n) {\n    int total = 0;\n"
				+ "    for (int i = 1; i <= n; i++) total += i;\n    return total;\n  }\n"
				+ "  public long scale(long base, int factor) {\n    long result = base * factor;\n    return result;\n  }\n}\n");
		// -g writes the variable tables. In the instance method scale, slot 0 is this, base takes
		// slots 1 and 2, and factor is slot 3, so factor is named only if the long is counted as
		// two slots.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-g", "-d", debug.getPath(), calc.getPath()));
		String out = run(() -> Decompiler.main(new String[] { new File(debug, "Calc.class").getPath() }));
		assertTrue(out, out.contains("public static int sumTo(int n)"));
		assertTrue(out, out.contains("public long scale(long base, int factor)"));
	}

	/** A generic local adds a type table; the plain locals keep their names beside it. */
	@Test
	public void decompilerKeepsPlainNamesBesideGenericLocals() throws Exception {
		File debug = tmp.newFolder("generic");
		File names = write("Names.java", "public class Names {\n  public static int count(int limit) {\n"
				+ "    java.util.List<String> names = new java.util.ArrayList<String>();\n    int total = limit + 1;\n"
				+ "    return total + names.size();\n  }\n}\n");
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-g", "-d", debug.getPath(), names.getPath()));
		String out = run(() -> Decompiler.main(new String[] { new File(debug, "Names.class").getPath() }));
		assertTrue(out, out.contains("total = limit + 1;"));
	}

	/** A class name not on the class path is reported, and the arguments after it are still decompiled. */
	@Test
	public void decompilerGoesOnAfterAClassNotFound() throws Exception {
		// The unresolvable name comes first, so the Lever output can only appear if the tool keeps
		// going after the failure.
		String out = run(() -> Decompiler.main(new String[] { "NoSuchClass", new File(classes, "Lever.class").getPath() }));
		assertTrue(out, out.contains("public static int twice(int)"));
	}

	@Test
	public void disassemblerPrintsTheByteCode() throws Exception {
		String out = run(() -> Disassembler.main(new String[] { new File(classes, "Lever.class").getPath() }));
		assertTrue(out, out.contains("public static int twice(int);"));
		// (?s) lets .* match across lines. Offsets 0 and 1 hold the two one-byte loads of x, so
		// the three-byte invokestatic sits at 2 and ireturn at 5.
		assertTrue(out, out.matches("(?s).*2: invokestatic +Counter\\.add\\(int,int\\):int.*5: ireturn.*"));
	}

	/** A mistyped class name is reported, and the next argument is still disassembled. */
	@Test
	public void disassemblerGoesOnAfterAMistypedClassName() throws Exception {
		String out = run(() -> Disassembler.main(new String[] { "NoSuchLever", new File(classes, "Lever.class").getPath() }));
		assertTrue(out, out.contains("public static int twice(int);"));
	}

	@Test
	public void constantPoolReferenceDisplayListsTheReferencedClassesButNotTheJarsOwn() throws Exception {
		String jar = jar("lever.jar", "Lever.class");
		String out = run(() -> ConstantPoolReferenceDisplay.main(new String[] { jar }));
		// Carriage returns are removed so the expected text matches on any platform's line
		// separator. Lever is absent because the jar defines it.
		assertEquals("Counter\njava.lang.Object\n", out.replace("\r", ""));
	}

	@Test
	public void missingReferenceFinderReportsClassesNoListedJarDefines() throws Exception {
		String lever = jar("lever2.jar", "Lever.class");
		String out = run(() -> MissingReferenceFinder.main(new String[] { lever }));
		// The jar holds only Lever.class, so Counter is the undefined reference, and Lever must
		// not be reported.
		assertTrue(out, out.contains("Counter missing in [" + lever + "]"));
		assertTrue(out, !out.contains("Lever"));
	}

	private interface Job {
		void run() throws Exception;
	}

	private static String run(Job job) throws Exception {
		PrintStream before = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true, "UTF-8"));
		try {
			job.run();
		} finally {
			// Restored in finally so a tool that throws does not leave System.out redirected for
			// later tests.
			System.setOut(before);
		}
		return bytes.toString("UTF-8");
	}

	private static File write(String name, String source) throws Exception {
		File file = new File(tmp.getRoot(), name);
		Files.write(file.toPath(), source.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	private static String jar(String name, String entry) throws Exception {
		File file = new File(tmp.getRoot(), name);
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(file))) {
			out.putNextEntry(new ZipEntry(entry));
			// The entry name is also the file name under classes, since the compiled classes are
			// in the unnamed package.
			out.write(Files.readAllBytes(new File(classes, entry).toPath()));
		}
		return file.getPath();
	}
}
