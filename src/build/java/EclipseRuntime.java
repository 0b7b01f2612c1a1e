/*
 * Build step, not part of the product: writes the Eclipse 4.34 runtime that README's IDE command
 * starts. The pom's "eclipse-runtime" execution runs it (java's source-file mode) after compile.
 *
 *   <out>/plugins/<bsn>_<version>.jar  every bundle: Eclipse's jars from the pom's dependencies,
 *                                      the plain jars they require wrapped with bnd, the plug-ins,
 *                                      the library bundle com.sap.jvm.tools.core and the MAT stand-in
 *   <out>/configuration/config.ini     osgi.bundles: the simple configurator; the boot delegation
 *   <out>/configuration/org.eclipse.equinox.simpleconfigurator/bundles.info  all of them but the
 *                                      profiler product's own bundle, the few that must start
 *   <jvm>                              the stand-in for the vendor JVM's image, where JvmProfiler
 *                                      finds the runtime: lib/plugins is <out>/plugins, every
 *                                      other entry links to this JDK's
 *
 * Arguments: <basedir> <classes> <class path file> <first library jar> <extra jars dir> <out> <jvm>
 * The class path lists Eclipse's jars first and, from the first library jar on, the jars of the
 * libraries the library bundle embeds.
 */
import aQute.bnd.header.Parameters;
import aQute.bnd.osgi.Analyzer;
import aQute.bnd.osgi.FileResource;
import aQute.bnd.osgi.Jar;
import aQute.bnd.version.MavenVersion;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.stream.Stream;

import org.osgi.framework.FrameworkUtil;

/**
 * All work happens in main, in fixed stages: clear the output folders, copy or wrap Eclipse's
 * jars, build the plug-in jars from the project's resources and classes, build the library bundle
 * from the remaining classes and the library jars, and then write the configurator files and the
 * JVM image links. Each stage reads the plugins folder or the maps filled by earlier stages, so
 * the order cannot change.
 */
public class EclipseRuntime {

	static final String CORE = "com.sap.jvm.tools.core";

	/** The profiler product's bundle: JvmProfiler's osgi.bundles names it, the IDE has its own profiling plug-in. */
	static final String PRODUCT = "com.sap.jvm.profiling.ui.rcp";

	/** The plug-ins' Bundle-Version, given to the library bundle too. */
	static final String VERSION = "2.4.6";

	/** Plain jars (by artifactId) that Eclipse's bundles require, wrapped under the name they require. */
	static final Map<String, String> WRAP = Map.ofEntries(Map.entry("xml-apis-ext", "org.w3c.css.sac"),
			Map.entry("batik-css", "org.apache.batik.css"), Map.entry("batik-util", "org.apache.batik.util"),
			Map.entry("batik-constants", "org.apache.batik.constants"), Map.entry("batik-i18n", "org.apache.batik.i18n"),
			Map.entry("commonmark", "org.commonmark"), Map.entry("commonmark-ext-gfm-tables", "org.commonmark-gfm-tables"),
			Map.entry("ant", "org.apache.ant"), Map.entry("junit", "org.junit"), Map.entry("hamcrest-core", "org.hamcrest.core"),
			// a bundle, but without Bundle-Version: JDT's JUnit 4 container asks for org.hamcrest [2.2,3.1)
			Map.entry("hamcrest", "org.hamcrest"),
			// has a manifest, but imports servlet, beanutils and jdom without resolution:=optional
			Map.entry("commons-jxpath", "org.apache.commons.jxpath"));

	/** Jars wrapped into another one's bundle: Eclipse's org.apache.ant holds ant-launcher too. */
	static final Map<String, String> MERGE = Map.of("ant-launcher", "ant");

	/**
	 * Start level and autostart flag per bundle, as written into bundles.info; every other bundle
	 * gets "4,false", and org.eclipse.osgi gets "-1,true" below.
	 */
	static final Map<String, String> START = Map.of("org.apache.felix.scr", "2,true", "org.eclipse.equinox.common", "2,true",
			"org.eclipse.equinox.event", "2,true", "org.eclipse.core.runtime", "4,true", "org.eclipse.equinox.simpleconfigurator", "1,true");

	public static void main(String[] args) throws Exception {
		Path base = Path.of(args[0]), classes = Path.of(args[1]), out = Path.of(args[5]), plugins = out.resolve("plugins");
		Path jvm = Path.of(args[6]);
		for (Path dir : List.of(out, jvm)) {
			if (Files.exists(dir)) {
				// The reverse order puts children before their parents, so each folder is already
				// empty when it is deleted; the boolean result of delete is ignored.
				try (Stream<Path> s = Files.walk(dir)) { // links are deleted, not followed
					s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
				}
			}
		}
		Files.createDirectories(plugins);
		// The class path file holds one line of entries separated by the platform's path
		// separator; trim drops a trailing newline.
		List<Path> cp = Arrays.stream(Files.readString(Path.of(args[2])).trim().split(File.pathSeparator)).map(Path::of).toList();
		// Everything before this jar counts as Eclipse's; if args[3] is not listed, indexOf gives
		// -1 and subList throws.
		int firstLibrary = cp.indexOf(Path.of(args[3]));
		List<Path> eclipse = new ArrayList<>(cp.subList(0, firstLibrary));
		try (Stream<Path> s = Files.list(Path.of(args[4]))) {
			// The extra jars follow the class path ones in sorted order; in byArtifact a later jar
			// with the same artifact id replaces an earlier one.
			eclipse.addAll(s.sorted().toList());
		}
		Map<String, Path> byArtifact = new HashMap<>();
		eclipse.forEach(p -> byArtifact.put(artifactId(p), p));

		// Eclipse's side
		Set<String> frameworkExports = null;
		for (Path jar : eclipse) {
			// The framework's exports must be known before the second loop, which drops API jars
			// whose packages the framework already exports; frameworkExports stays null if no
			// org.eclipse.osgi jar is listed.
			if (bsn(manifest(jar)).equals("org.eclipse.osgi")) {
				frameworkExports = new Parameters(manifest(jar).getMainAttributes().getValue("Export-Package")).keySet();
			}
		}
		// Java reports amd64 where OSGi platform filters use x86_64; other architectures pass
		// through unchanged.
		String arch = System.getProperty("os.arch").equals("amd64") ? "x86_64" : System.getProperty("os.arch");
		// Eclipse-PlatformFilter headers are matched against these properties, so bundles meant
		// for other systems are skipped.
		Map<String, Object> platform = Map.of("osgi.os", "linux", "osgi.ws", "gtk", "osgi.arch", arch);
		for (Path jar : eclipse) {
			String artifact = artifactId(jar);
			Manifest mf = manifest(jar);
			String filter = mf == null ? null : mf.getMainAttributes().getValue("Eclipse-PlatformFilter");
			if (WRAP.containsKey(artifact)) {
				// The bundle for an artifact also takes the jar of every MERGE key mapped to it,
				// so ant gets ant-launcher's classes.
				wrap(jar, WRAP.get(artifact), MERGE.entrySet().stream().filter(e -> e.getValue().equals(artifact))
						.map(e -> byArtifact.get(e.getKey())).toList(), plugins);
			} else if (bsn(mf).isEmpty() || !bsn(mf).equals("org.eclipse.osgi") && !exports(mf).isEmpty() && frameworkExports.containsAll(exports(mf))
					|| filter != null && !FrameworkUtil.createFilter(filter).matches(platform)) {
				// not a bundle (resources only, or merged above), an OSGi API jar whose packages the
				// framework exports itself, or a fragment for another platform
				continue;
			} else {
				// a copy, no link: EclipseStarter finds its install area from the framework jar's own path
				Files.copy(jar, plugins.resolve(bsn(mf) + "_" + mf.getMainAttributes().getValue("Bundle-Version") + ".jar"));
			}
		}

		// the project's side: the parts are the root and each folder beside src/ with a src/main of its own
		// (stubs/ and the plug-ins); a plug-in <bsn>/ has the folder src/main/resources/<bsn> with its
		// META-INF/MANIFEST.MF (and plugin.xml), and holds its part's classes in the packages it exports
		List<Path> parts;
		try (Stream<Path> s = Files.list(base)) {
			// The root comes first, then its subfolders that have a src/main, sorted by path.
			parts = Stream.concat(Stream.of(base), s.filter(p -> Files.isDirectory(p.resolve("src/main"))).sorted()).toList();
		}
		Map<String, Path> sourceOf = new HashMap<>(); // class or resource path -> its part
		Map<String, Map<String, Path>> bundleDirs = new TreeMap<>(); // part -> bsn -> folder
		for (Path part : parts) {
			Path java = part.resolve("src/main/java"), resources = part.resolve("src/main/resources");
			for (Path root : List.of(java, resources)) {
				if (Files.isDirectory(root)) {
					try (Stream<Path> s = Files.walk(root)) {
						// Keys are paths relative to java or resources with ".java" removed, so
						// "a/b/C.java" becomes "a/b/C"; if two parts share a key, the later part
						// wins.
						s.filter(Files::isRegularFile).forEach(f -> sourceOf.put(slash(root.relativize(f)).replaceAll("\\.java$", ""), part));
					}
				}
			}
			if (Files.isDirectory(resources)) {
				try (Stream<Path> s = Files.list(resources)) {
					// Each subfolder of resources with its own META-INF/MANIFEST.MF becomes a
					// plug-in named after the folder.
					for (Path dir : s.filter(d -> Files.isRegularFile(d.resolve("META-INF/MANIFEST.MF"))).toList()) {
						bundleDirs.computeIfAbsent(part.getFileName().toString(), k -> new TreeMap<>()).put(dir.getFileName().toString(), dir);
					}
				}
			}
		}
		Map<String, String> bundleOfPackage = new HashMap<>(); // "part/package" -> bsn
		Map<String, Jar> jars = new TreeMap<>();
		for (Map.Entry<String, Map<String, Path>> e : bundleDirs.entrySet()) {
			for (Map.Entry<String, Path> b : e.getValue().entrySet()) {
				Manifest mf = manifest(b.getValue());
				// The key holds the part's folder name and the dotted package, so a plug-in only
				// takes classes of its own part.
				exports(mf).forEach(pkg -> bundleOfPackage.put(e.getKey() + "/" + pkg, b.getKey()));
				Jar jar = new Jar(b.getKey());
				jar.setManifest(mf);
				try (Stream<Path> s = Files.walk(b.getValue())) {
					// The manifest file is skipped because setManifest above supplies it to the
					// jar.
					for (Path f : s.filter(Files::isRegularFile).filter(f -> !f.endsWith("META-INF/MANIFEST.MF")).toList()) {
						jar.putResource(slash(b.getValue().relativize(f)), new FileResource(f));
					}
				}
				jars.put(b.getKey(), jar);
			}
		}
		Jar core = new Jar(CORE);
		Set<String> corePackages = new TreeSet<>();
		try (Stream<Path> s = Files.walk(classes)) {
			for (Path f : s.filter(Files::isRegularFile).toList()) {
				String rel = slash(classes.relativize(f)), pkg = rel.contains("/") ? rel.substring(0, rel.lastIndexOf('/')) : "";
				// Inner-class suffixes and ".class" are stripped to find the source, so
				// "a/b/C$1.class" looks up "a/b/C"; resource files keep their name.
				Path part = sourceOf.get(rel.replaceAll("(\\$.*)?\\.class$", ""));
				if (jars.containsKey(rel.split("/")[0]) || part == null && rel.startsWith("org/eclipse/")) {
					continue; // the plug-ins' folders (above); jdimodel.jar's classes, unpacked for javac only
				}
				// A file with no known part, or whose package no plug-in of its part exports, goes
				// into the library bundle.
				String bsn = part == null ? null : bundleOfPackage.get(part.getFileName() + "/" + pkg.replace('/', '.'));
				(bsn == null ? core : jars.get(bsn)).putResource(rel, new FileResource(f));
				// Only packages that hold classes are exported from the library bundle; packages
				// with resources only are not.
				if (bsn == null && rel.endsWith(".class")) {
					corePackages.add(pkg.replace('/', '.'));
				}
			}
		}
		for (Jar jar : jars.values()) {
			// Names follow bsn_version.jar; the bundles.info stage reads the name and version back
			// from each jar's manifest, not from the file name.
			jar.write(plugins.resolve(jar.getName() + "_" + jar.getManifest().getMainAttributes().getValue("Bundle-Version") + ".jar").toFile());
		}

		// the library bundle: every library part, stubs/ but the MAT stand-in, the libraries' jars
		List<String> classPath = new ArrayList<>(List.of("."));
		for (Path lib : cp.subList(firstLibrary, cp.size())) {
			// Each library jar is embedded under lib/ and listed in Bundle-ClassPath under the
			// same path.
			core.putResource("lib/" + lib.getFileName(), new FileResource(lib));
			classPath.add("lib/" + lib.getFileName());
		}
		try (Analyzer an = new Analyzer()) {
			an.setJar(core);
			an.setProperty("Bundle-SymbolicName", CORE);
			an.setProperty("Bundle-Version", VERSION);
			an.setProperty("Bundle-Name", "JVM tools library");
			an.setProperty("Bundle-ClassPath", String.join(",", classPath));
			// corePackages is a TreeSet, so the header lists the packages sorted and without
			// duplicates.
			an.setProperty("Export-Package", String.join(",", corePackages));
			an.setProperty("Require-Bundle", "org.eclipse.core.runtime,org.eclipse.swt,org.eclipse.jface");
			// The project's own packages and Eclipse's packages are not imported, the latter being
			// reached through Require-Bundle; every other referenced package is imported
			// optionally, so a missing one does not stop resolution.
			an.setProperty("Import-Package", "!com.sap.*,!org.eclipse.*,*;resolution:=optional");
			an.setProperty("-noimportjava", "true");
			an.setProperty("-nouses", "true");
			an.setProperty("-noextraheaders", "true");
			core.setManifest(an.calcManifest());
			// bnd errors are only printed; the jar is written regardless.
			an.getErrors().forEach(m -> System.err.println("bnd: " + m));
			core.write(plugins.resolve(CORE + "_" + VERSION + ".jar").toFile());
		}

		// config.ini, and p2's list of the installed bundles, which the simple configurator installs (a
		// later start of it, as PDE's launch configurations bring about, finds them installed) and where
		// JDT's JUnit container looks for org.junit and org.hamcrest first (it logs an error where the list is missing)
		List<String> installed = new ArrayList<>(List.of("#version=1"));
		try (Stream<Path> s = Files.list(plugins)) {
			// Each jar in plugins, including those written above, gives a line
			// "bsn,version,plugins/file,level,autostart".
			for (Path jar : s.sorted().toList()) {
				String name = bsn(manifest(jar));
				if (!name.equals(PRODUCT)) {
					installed.add(name + "," + manifest(jar).getMainAttributes().getValue("Bundle-Version") + ",plugins/" + jar.getFileName() + ","
							+ (name.equals("org.eclipse.osgi") ? "-1,true" : START.getOrDefault(name, "4,false")));
				}
			}
		}
		Files.createDirectories(out.resolve("configuration"));
		// The simple configurator is the only bundle named in osgi.bundles; configUrl points it at
		// the bundles.info written below.
		Files.writeString(out.resolve("configuration/config.ini"),
				"osgi.bundles=org.eclipse.equinox.simpleconfigurator@1:start\nosgi.bundles.defaultStartLevel=4\n"
				+ "org.eclipse.equinox.simpleconfigurator.configUrl=file:org.eclipse.equinox.simpleconfigurator/bundles.info\n"
				// Equinox's default boot delegation (p2 loads org.xml.sax through it) and the JDK internals the plug-ins use
				+ "org.osgi.framework.bootdelegation=javax.*,org.ietf.jgss,org.omg.*,org.w3c.*,org.xml.*,sun.*,com.sun.*,jdk.internal.*\n");
		Files.createDirectories(out.resolve("configuration/org.eclipse.equinox.simpleconfigurator"));
		Files.write(out.resolve("configuration/org.eclipse.equinox.simpleconfigurator/bundles.info"), installed);

		// the vendor JVM's image: lib/plugins holds the runtime, bin, conf and the rest of lib are this JDK's
		Path jdk = Path.of(System.getProperty("java.home"));
		Files.createDirectories(jvm.resolve("lib"));
		// Links every entry of the JDK's home and lib folders except lib itself, so that jvm/lib
		// is a real folder that can also take the plugins link.
		for (Path dir : List.of(jdk, jdk.resolve("lib"))) {
			try (Stream<Path> s = Files.list(dir)) {
				for (Path e : s.filter(e -> !e.equals(jdk.resolve("lib"))).toList()) {
					// relativize keeps the layout, so jdk/bin is linked as jvm/bin and jdk/lib/x
					// as jvm/lib/x.
					Files.createSymbolicLink(jvm.resolve(jdk.relativize(e)), e);
				}
			}
		}
		Files.createSymbolicLink(jvm.resolve("lib/plugins"), plugins.toAbsolutePath());
	}

	static void wrap(Path jar, String bsn, List<Path> merged, Path plugins) throws Exception {
		// The version is taken from the file name, so "x-1.2.3.jar" gives "1.2.3", and is then
		// converted from Maven's form to OSGi's.
		String version = MavenVersion.parseMavenString(jar.getFileName().toString().replaceAll(".*-(\\d[^-]*)\\.jar$", "$1"))
				.getOSGiVersion().toString();
		try (Jar bundle = new Jar(jar.toFile()); Analyzer an = new Analyzer()) {
			for (Path m : merged) {
				bundle.addAll(new Jar(m.toFile()));
			}
			bundle.remove("module-info.class");
			an.setJar(bundle);
			an.setProperty("Bundle-SymbolicName", bsn);
			an.setProperty("Bundle-Version", version);
			// Every package is exported at the jar's version, and every import is optional, so the
			// wrapped bundle resolves even if its dependencies are absent.
			an.setProperty("Export-Package", "*;version=" + version);
			an.setProperty("Import-Package", "*;resolution:=optional");
			an.setProperty("-noimportjava", "true");
			an.setProperty("-nouses", "true");
			an.setProperty("-noextraheaders", "true");
			bundle.setManifest(an.calcManifest());
			bundle.write(plugins.resolve(bsn + "_" + version + ".jar").toFile());
		}
	}

	static String artifactId(Path jar) {
		// Removes the last "-digit…" segment before .jar, so "x-y-1.0.jar" gives "x-y".
		return jar.getFileName().toString().replaceAll("-\\d[^-]*\\.jar$", "");
	}

	static Manifest manifest(Path jarOrDir) {
		try {
			// A folder is read as a plug-in resource folder; anything else is opened as a jar, and
			// a jar without a manifest yields null.
			if (Files.isDirectory(jarOrDir)) {
				try (InputStream in = Files.newInputStream(jarOrDir.resolve("META-INF/MANIFEST.MF"))) {
					return new Manifest(in);
				}
			}
			try (JarFile jar = new JarFile(jarOrDir.toFile())) {
				return jar.getManifest();
			}
		} catch (IOException e) {
			throw new RuntimeException(jarOrDir.toString(), e);
		}
	}

	static String bsn(Manifest mf) {
		String bsn = mf == null ? null : mf.getMainAttributes().getValue("Bundle-SymbolicName");
		// Drops directives, so "a.b;singleton:=true" gives "a.b"; a null manifest or a missing
		// header gives "".
		return bsn == null ? "" : bsn.split(";")[0].trim();
	}

	static Set<String> exports(Manifest mf) {
		return new Parameters(mf.getMainAttributes().getValue("Export-Package")).keySet();
	}

	static String slash(Path p) {
		return p.toString().replace(File.separatorChar, '/');
	}
}
