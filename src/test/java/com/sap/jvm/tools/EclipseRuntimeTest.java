package com.sap.jvm.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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
 * The Eclipse runtime that the build writes (target/eclipse): every bundle that config.ini names
 * resolves in Equinox, and each of the project's bundles loads its activator, the classes its
 * plugin.xml names and every class its own classes refer to.
 */
public class EclipseRuntimeTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void bundlesResolveAndLoadTheirClasses() throws Exception {
		Path eclipse = Path.of(EclipseRuntimeTest.class.getProtectionDomain().getCodeSource().getLocation().toURI())
				.resolveSibling("eclipse");
		Properties config = new Properties();
		try (InputStream in = Files.newInputStream(eclipse.resolve("configuration/config.ini"))) {
			config.load(in);
		}
		Map<String, String> props = new HashMap<>();
		props.put("org.osgi.framework.storage", tmp.getRoot().getPath());
		props.put("org.osgi.framework.bootdelegation", "jdk.internal.*,sun.management,sun.tools.attach");
		props.put("osgi.os", "linux");
		props.put("osgi.ws", "gtk");
		props.put("osgi.arch", System.getProperty("os.arch").equals("amd64") ? "x86_64" : System.getProperty("os.arch"));
		Framework fw = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(props);
		fw.init();
		try {
			BundleContext context = fw.getBundleContext();
			List<Bundle> bundles = new ArrayList<>();
			for (String entry : config.getProperty("osgi.bundles").split(",")) {
				String name = entry.split("@")[0];
				Path jar;
				try (Stream<Path> files = Files.list(eclipse.resolve("plugins"))) {
					jar = files.filter(f -> f.getFileName().toString().matches(Pattern.quote(name) + "_\\d.*\\.jar")).findFirst()
							.orElseThrow(() -> new AssertionError("config.ini names " + name + ", plugins/ has no " + name + "_<version>.jar"));
				}
				bundles.add(context.installBundle("reference:" + jar.toUri()));
			}
			fw.adapt(FrameworkWiring.class).resolveBundles(null);
			List<String> failures = new ArrayList<>();
			for (Bundle b : bundles) {
				if (b.getState() == Bundle.INSTALLED) {
					Module m = b.adapt(Module.class);
					failures.add(m.getContainer().resolve(Collections.singleton(m), true).getResolutionReportMessage(m.getCurrentRevision()));
				}
			}
			assertEquals("unresolved bundles", "[]", failures.toString());

			int loaded = 0;
			for (Bundle b : bundles) {
				if (!b.getSymbolicName().startsWith("com.sap.") && !b.getSymbolicName().equals("org.eclipse.mat.api")) {
					continue;
				}
				Set<String> names = new TreeSet<>();
				String activator = b.getHeaders().get("Bundle-Activator");
				if (activator != null) {
					names.add(activator);
				}
				URL xml = b.getEntry("plugin.xml");
				if (xml != null) {
					try (InputStream in = xml.openStream()) {
						Matcher m = Pattern.compile("\\b(?:class|delegate|delegateClass|launcher|contributorClass|annotationImageProvider)=\"([^\":]+)")
								.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
						while (m.find()) {
							names.add(m.group(1));
						}
					}
				}
				for (URL c : Collections.list(b.findEntries("/", "*.class", true))) {
					try (InputStream in = c.openStream()) {
						names.addAll(referencedClasses(in));
					}
				}
				for (String name : names) {
					if (name.startsWith("java.")) {
						continue;
					}
					try {
						b.loadClass(name);
						loaded++;
					} catch (ClassNotFoundException | LinkageError e) {
						failures.add(b.getSymbolicName() + " cannot load " + name + " (" + e + ")");
					}
				}
			}
			assertEquals("classes the project's bundles cannot load", "[]", failures.toString());
			assertTrue(loaded > 10000);
		} finally {
			fw.stop();
			fw.waitForStop(10000);
		}
	}

	/** The classes a class file names: its class constants and the types in its descriptors and signatures. */
	private static Set<String> referencedClasses(InputStream classFile) throws IOException {
		DataInputStream in = new DataInputStream(new BufferedInputStream(classFile));
		in.skipBytes(8);
		int count = in.readUnsignedShort();
		String[] utf8 = new String[count];
		List<Integer> classes = new ArrayList<>();
		for (int i = 1; i < count; i++) {
			int tag = in.readUnsignedByte();
			switch (tag) {
			case 1 -> utf8[i] = in.readUTF();
			case 7 -> classes.add(in.readUnsignedShort());
			case 8, 16, 19, 20 -> in.skipBytes(2);
			case 15 -> in.skipBytes(3);
			case 3, 4, 9, 10, 11, 12, 17, 18 -> in.skipBytes(4);
			case 5, 6 -> {
				in.skipBytes(8);
				i++;
			}
			default -> throw new IOException("constant pool tag " + tag);
			}
		}
		Set<String> result = new TreeSet<>();
		for (int index : classes) {
			if (!utf8[index].startsWith("[")) {
				result.add(utf8[index].replace('/', '.'));
			}
		}
		Pattern type = Pattern.compile("L([\\w$]+(?:/[\\w$]+)+)[;<]");
		for (String s : utf8) {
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
