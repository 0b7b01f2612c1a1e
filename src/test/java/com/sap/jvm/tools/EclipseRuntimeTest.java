/*
 * Builds Equinox frameworks from the build output and checks two bundle sets. The first test
 * installs every bundle listed in bundles.info, resolves them all and loads classes from the
 * project's bundles. The second fills JvmProfiler's static fields, calls its private
 * setEclipseRuntimeProperties to read osgi.bundles and eclipse.product, and restores the system
 * properties. It then installs those bundles from lib/plugins, resolves them and follows
 * plugin.xml from the product to its application class. Each framework gets fresh storage, is only
 * initialised, never started, and is stopped in finally.
 */
package com.sap.jvm.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.eclipse.osgi.container.Module;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;
import org.osgi.framework.wiring.FrameworkWiring;

/**
 * The Eclipse runtime that the build writes (target/eclipse): every bundle that bundles.info lists
 * resolves in Equinox, and each of the project's bundles loads its activator, the classes its
 * plugin.xml names and every class its own classes refer to. The profiler product's bundle set, as
 * JvmProfiler names it, resolves from the build's stand-in of the vendor JVM's image (target/jvm).
 */
public class EclipseRuntimeTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void bundlesResolveAndLoadTheirClasses() throws Exception {
		// target() is the parent of the test classes directory, so this is target/eclipse.
		Path eclipse = target().resolve("eclipse");
		Framework fw = framework();
		try {
			List<Bundle> bundles = new ArrayList<>();
			// the simple configurator that config.ini starts installs the bundles that bundles.info lists
			for (String entry : Files.readAllLines(eclipse.resolve("configuration/org.eclipse.equinox.simpleconfigurator/bundles.info"))) {
				// Each entry is comma-separated, and f[2] is the jar path relative to the eclipse
				// directory. org.eclipse.osgi is skipped because the running framework already
				// provides it.
				String[] f = entry.split(",");
				if (!entry.startsWith("#") && !f[0].equals("org.eclipse.osgi")) {
					assertTrue("bundles.info lists " + entry + ", plugins/ has no such jar", Files.isRegularFile(eclipse.resolve(f[2])));
					// The reference: prefix installs the jar where it is instead of copying it
					// into the framework storage.
					bundles.add(fw.getBundleContext().installBundle("reference:" + eclipse.resolve(f[2]).toUri()));
				}
			}
			List<String> failures = resolve(fw, bundles);
			// Comparing the list's string form with "[]" puts every resolver report into the
			// failure message.
			assertEquals("unresolved bundles", "[]", failures.toString());

			int loaded = 0;
			for (Bundle b : bundles) {
				// Only the project's bundles and org.eclipse.mat.api have their classes loaded;
				// every other bundle only has to resolve.
				if (b.getSymbolicName().startsWith("com.sap.") || b.getSymbolicName().equals("org.eclipse.mat.api")) {
					loaded += loadClasses(b, failures);
				}
			}
			assertEquals("classes the project's bundles cannot load", "[]", failures.toString());
			// The count keeps the check from passing on nothing, for example if no class files
			// were found.
			assertTrue(loaded > 10000);
		} finally {
			// Stops the framework and waits up to 10000 ms for the stop to finish.
			fw.stop();
			fw.waitForStop(10000);
		}
	}

	/**
	 * The profiler product as JvmProfiler sets it up, with java.home at the build's stand-in of the
	 * vendor JVM's image (target/jvm): the bundles of its osgi.bundles list that lib/plugins holds
	 * resolve, among them every project bundle it names, and the product's bundle loads its classes
	 * and the application that its product extension runs. The application itself needs a display.
	 */
	@Test
	public void profilerProductResolvesWithItsApplication() throws Exception {
		Path plugins = target().resolve("jvm/lib/plugins");
		// setEclipseRuntimeProperties writes system properties, so a clone is taken here and
		// restored in finally, which keeps them from leaking into later tests.
		Properties saved = (Properties) System.getProperties().clone();
		String bundleList, product;
		try {
			Class<?> profiler = Class.forName("com.sap.jvm.profiling.startup.JvmProfiler");
			// Sets JvmProfiler's static fields by reflection to Linux, GTK, the mapped
			// architecture and an instance location in the temporary folder.
			for (String[] field : new String[][] { { "os", "linux" }, { "ws", "gtk" }, { "arch", arch() },
					{ "instanceLocation", tmp.getRoot().getPath() } }) {
				Field f = profiler.getDeclaredField(field[0]);
				f.setAccessible(true);
				f.set(null, field[1]);
			}
			Field osgi = profiler.getDeclaredField("OSGIBundle");
			osgi.setAccessible(true);
			// orElseThrow fails the test with NoSuchElementException if lib/plugins has no
			// org.eclipse.osgi jar.
			osgi.set(null, jar(plugins, "org.eclipse.osgi").orElseThrow().toFile());
			Method set = profiler.getDeclaredMethod("setEclipseRuntimeProperties");
			set.setAccessible(true);
			set.invoke(null);
			// Both properties have to be read here, before finally restores the saved properties.
			bundleList = System.getProperty("osgi.bundles");
			product = System.getProperty("eclipse.product");
		} finally {
			System.setProperties(saved);
		}
		Framework fw = framework();
		try {
			List<Bundle> bundles = new ArrayList<>();
			for (String entry : bundleList.split(",")) {
				// Anything after '@', such as a start level, is dropped: "x@4:start" gives "x".
				String name = entry.split("@")[0].trim();
				Optional<Path> jar = jar(plugins, name);
				// A missing jar is allowed only for names outside com.sap.jvm.
				assertTrue("JvmProfiler names " + name + ", the build makes no such bundle", jar.isPresent() || !name.startsWith("com.sap.jvm."));
				if (jar.isPresent()) {
					bundles.add(fw.getBundleContext().installBundle("reference:" + jar.get().toUri()));
				}
			}
			List<String> failures = resolve(fw, bundles);
			assertEquals("unresolved bundles", "[]", failures.toString());

			// The product ID is a bundle's symbolic name plus one more segment: for "a.b.product",
			// the bundle is "a.b" and the extension ID is "product".
			String bsn = product.substring(0, product.lastIndexOf('.'));
			Bundle rcp = bundles.stream().filter(b -> b.getSymbolicName().equals(bsn)).findFirst().orElseThrow();
			String xml;
			try (InputStream in = rcp.getEntry("plugin.xml").openStream()) {
				xml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
			// Finds the products extension with that ID and captures the application ID that
			// follows the bundle prefix. The pattern expects id before point and the product
			// element right after, so other attribute orders in plugin.xml would not match.
			Matcher m = Pattern.compile("id=\"" + Pattern.quote(product.substring(bsn.length() + 1))
					+ "\"\\s+point=\"org.eclipse.core.runtime.products\">\\s*<product\\s+application=\"" + Pattern.quote(bsn) + "\\.([^\"]+)\"").matcher(xml);
			assertTrue("no product " + product, m.find());
			// Then finds the applications extension with that ID and captures the class of its run
			// element.
			Matcher app = Pattern.compile("id=\"" + Pattern.quote(m.group(1))
					+ "\"\\s+point=\"org.eclipse.core.runtime.applications\">\\s*<application>\\s*<run\\s+class=\"([^\"]+)\"").matcher(xml);
			assertTrue("no application " + m.group(1), app.find());
			// Loading through the product bundle checks both that the class is visible from there
			// and that it implements IApplication.
			assertTrue(rcp.loadClass("org.eclipse.equinox.app.IApplication").isAssignableFrom(rcp.loadClass(app.group(1))));
			// failures is still empty at this point because the resolve assertion passed, so only
			// class loading problems are added.
			loadClasses(rcp, failures);
			assertEquals("classes the product's bundle cannot load", "[]", failures.toString());
		} finally {
			fw.stop();
			fw.waitForStop(10000);
		}
	}

	private static String arch() {
		// Java reports amd64 where OSGi environment names use x86_64; every other value is used
		// unchanged.
		return System.getProperty("os.arch").equals("amd64") ? "x86_64" : System.getProperty("os.arch");
	}

	private static Path target() throws Exception {
		// The code source of the test classes is a directory under target, so its parent is
		// target.
		return Path.of(EclipseRuntimeTest.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParent();
	}

	private static Optional<Path> jar(Path plugins, String name) throws IOException {
		try (Stream<Path> files = Files.list(plugins)) {
			// Matches name_ followed by a digit and ending in .jar, so "a.b" does not match
			// "a.b.c_1.jar"; quoting keeps the dots literal. When several versions are present,
			// whichever Files.list returns first is used.
			return files.filter(f -> f.getFileName().toString().matches(Pattern.quote(name) + "_\\d.*\\.jar")).findFirst();
		}
	}

	private Framework framework() throws Exception {
		Map<String, String> props = new HashMap<>();
		// Each framework gets a new storage folder, so the bundles installed by one test never
		// show up in the other.
		props.put("org.osgi.framework.storage", tmp.newFolder().getPath());
		// Boot delegation lets bundles see these JDK packages without importing them.
		props.put("org.osgi.framework.bootdelegation", "jdk.internal.*,sun.management,sun.tools.attach");
		// os, ws and arch are fixed so that platform-filtered bundles resolve as on Linux GTK,
		// whatever the machine running the test.
		props.put("osgi.os", "linux");
		props.put("osgi.ws", "gtk");
		props.put("osgi.arch", arch());
		// The first FrameworkFactory on the class path is used; if there is none, next throws
		// NoSuchElementException.
		Framework fw = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(props);
		// init without start lets bundles be installed and resolved while none of them is started,
		// so no activator runs.
		fw.init();
		return fw;
	}

	/** Resolves the bundles; the resolver's report for each that stays unresolved. */
	private static List<String> resolve(Framework fw, List<Bundle> bundles) {
		// null asks the framework to resolve every installed bundle.
		fw.adapt(FrameworkWiring.class).resolveBundles(null);
		List<String> failures = new ArrayList<>();
		for (Bundle b : bundles) {
			// A bundle that is still INSTALLED after resolveBundles did not resolve.
			if (b.getState() == Bundle.INSTALLED) {
				Module m = b.adapt(Module.class);
				// Resolving that single module again yields a report, and its message for the
				// current revision says why it failed.
				failures.add(m.getContainer().resolve(Collections.singleton(m), true).getResolutionReportMessage(m.getCurrentRevision()));
			}
		}
		return failures;
	}

	/** Loads the bundle's activator, the classes its plugin.xml names and those its classes refer to. */
	private static int loadClasses(Bundle b, List<String> failures) throws IOException {
		int loaded = 0;
		// The TreeSet drops duplicate names and loads them in sorted order.
		Set<String> names = new TreeSet<>();
		String activator = b.getHeaders().get("Bundle-Activator");
		if (activator != null) {
			names.add(activator);
		}
		URL xml = b.getEntry("plugin.xml");
		if (xml != null) {
			try (InputStream in = xml.openStream()) {
				// The capture stops at a quote or colon, so "a.B:data" yields "a.B".
				Matcher m = Pattern.compile("\\b(?:class|delegate|delegateClass|launcher|contributorClass|annotationImageProvider)=\"([^\":]+)")
						.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
				while (m.find()) {
					names.add(m.group(1));
				}
			}
		}
		// findEntries searches the bundle recursively, so classes in nested folders are included.
		for (URL c : Collections.list(b.findEntries("/", "*.class", true))) {
			try (InputStream in = c.openStream()) {
				names.addAll(referencedClasses(in));
			}
		}
		for (String name : names) {
			// java.* classes come only from the boot loader and are never imported by bundles, so
			// they are skipped.
			if (name.startsWith("java.")) {
				continue;
			}
			try {
				// "<bundle>/<class>" in plugin.xml: the registry loads the class from that bundle
				String bsn = name.contains("/") ? name.substring(0, name.indexOf('/')) : b.getSymbolicName();
				// For a name without '/', indexOf is -1 and substring(0) keeps the whole name.
				// When a named bundle does not exist, orElseThrow throws NoSuchElementException,
				// which is not caught here and fails the test.
				b.adapt(Module.class).getContainer().getModules().stream().map(Module::getBundle)
						.filter(o -> bsn.equals(o.getSymbolicName())).findFirst().orElseThrow()
						.loadClass(name.substring(name.indexOf('/') + 1));
				loaded++;
			} catch (ClassNotFoundException | LinkageError e) {
				failures.add(b.getSymbolicName() + " cannot load " + name + " (" + e + ")");
			}
		}
		return loaded;
	}

	/** The classes a class file names: its class constants and the types in its descriptors and signatures. */
	private static Set<String> referencedClasses(InputStream classFile) throws IOException {
		DataInputStream in = new DataInputStream(new BufferedInputStream(classFile));
		// Skips the four-byte magic number and the two-byte minor and major versions.
		in.skipBytes(8);
		// The constant pool count is one more than the number of slots, because index 0 is unused,
		// so the loop starts at 1.
		int count = in.readUnsignedShort();
		String[] utf8 = new String[count];
		List<Integer> classes = new ArrayList<>();
		for (int i = 1; i < count; i++) {
			int tag = in.readUnsignedByte();
			switch (tag) {
			// readUTF reads a two-byte length followed by modified UTF-8, which is how a Utf8
			// constant is stored.
			case 1 -> utf8[i] = in.readUTF();
			// A Class constant holds only the index of the Utf8 entry with its name, and that
			// index may point forward, so names are looked up after the whole pool has been read.
			case 7 -> classes.add(in.readUnsignedShort());
			case 8, 16, 19, 20 -> in.skipBytes(2);
			case 15 -> in.skipBytes(3);
			case 3, 4, 9, 10, 11, 12, 17, 18 -> in.skipBytes(4);
			// Long and Double constants take two pool slots, so the next index is skipped.
			case 5, 6 -> {
				in.skipBytes(8);
				i++;
			}
			// After an unknown tag the length of the entry is unknown, so parsing cannot continue.
			default -> throw new IOException("constant pool tag " + tag);
			}
		}
		Set<String> result = new TreeSet<>();
		for (int index : classes) {
			// Array class constants such as "[Ljava/lang/String;" are skipped; their element types
			// are picked up from the descriptor scan below.
			if (!utf8[index].startsWith("[")) {
				result.add(utf8[index].replace('/', '.'));
			}
		}
		// Needs at least two slash-separated parts ending in ';' or '<': "Ljava/util/List<" gives
		// java/util/List, while names in the default package are not matched.
		Pattern type = Pattern.compile("L([\\w$]+(?:/[\\w$]+)+)[;<]");
		for (String s : utf8) {
			// Only strings that begin like a descriptor or signature are scanned, which keeps most
			// string constants out of the result.
			if (s != null && (s.startsWith("(") || s.startsWith("L") || s.startsWith("[") || s.startsWith("<"))) {
				Matcher m = type.matcher(s);
				while (m.find()) {
					result.add(m.group(1).replace('/', '.'));
				}
			}
		}
		return result;
	}
}
