/*
 * Builds one standalone Eclipse extension registry per class from the bundle folders under the
 * working directory, then checks the bundles from four sides. Manifest headers are checked against
 * bundle ids, activators and the class path. Class-valued plugin.xml attributes are loaded by
 * reflection and checked against their required types. Ids the Java sources open by literal or
 * constant are checked against the ids the extensions declare, and profile-mode launching is
 * checked for tab groups and shortcut enablement. readBundles fills bundleDirs, bundleParts and
 * registry once, and every test and helper only reads them.
 */
package com.sap.jvm.profiling.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Eclipse plug-ins' registration: each plug-in's bundle folder &lt;bundle-id&gt;/src/main/resources/&lt;bundle-id&gt;
 * holds META-INF/MANIFEST.MF and (where it contributes anything) plugin.xml. The plugin.xml files are
 * read by the Eclipse extension registry itself; every class they name must exist in the build with
 * the type its extension point needs, and every id the plug-ins' code opens or looks up by a string
 * must be declared.
 */
public class PluginRegistrationTest {

    /** The bundles the code names: activators' PLUGIN_ID and the profiler launcher's osgi.bundles. */
    private static final String[] BUNDLES = { "com.sap.jvm.debugging.ui", "com.sap.jvm.profiling.ui",
            "com.sap.jvm.profiling.ui.icons", "com.sap.jvm.profiling.ui.rcp", "com.sap.jvm.profiling.ui.util",
            "com.sap.jvm.profiling.ui.widgets", "com.sap.jvm.profiling.ui.workbench" };

    /** Type a class-valued attribute must have: "point/element/attribute" to type. */
    private static final Map<String, String> TYPES = new HashMap<>();
    static {
        // Keys are point id, element name and attribute joined by slashes; for example a view
        // element's class on org.eclipse.ui.views looks up org.eclipse.ui.views/view/class and
        // must implement IViewPart.
        TYPES.put("org.eclipse.ui.startup/startup/class", "org.eclipse.ui.IStartup");
        TYPES.put("org.eclipse.core.runtime.applications/run/class", "org.eclipse.equinox.app.IApplication");
        TYPES.put("org.eclipse.ui.views/view/class", "org.eclipse.ui.IViewPart");
        TYPES.put("org.eclipse.ui.actionSets/action/class", "org.eclipse.ui.IWorkbenchWindowActionDelegate");
        TYPES.put("org.eclipse.ui.perspectives/perspective/class", "org.eclipse.ui.IPerspectiveFactory");
        TYPES.put("org.eclipse.ui.editors/editor/class", "org.eclipse.ui.IEditorPart");
        TYPES.put("org.eclipse.ui.editors/editor/launcher", "org.eclipse.ui.IEditorLauncher");
        TYPES.put("org.eclipse.ui.editors/editor/contributorClass", "org.eclipse.ui.IEditorActionBarContributor");
        TYPES.put("org.eclipse.ui.preferencePages/page/class", "org.eclipse.ui.IWorkbenchPreferencePage");
        TYPES.put("org.eclipse.ui.elementFactories/factory/class", "org.eclipse.ui.IElementFactory");
        TYPES.put("org.eclipse.ui.importWizards/wizard/class", "org.eclipse.ui.IWorkbenchWizard");
        TYPES.put("org.eclipse.ui.exportWizards/wizard/class", "org.eclipse.ui.IWorkbenchWizard");
        TYPES.put("org.eclipse.core.runtime.preferences/initializer/class",
                "org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer");
        TYPES.put("org.eclipse.core.runtime.adapters/factory/class", "org.eclipse.core.runtime.IAdapterFactory");
        // adaptableType and type only have to name a loadable class, so Object accepts any;
        // checkElement also skips the abstract and constructor checks for these two attributes.
        TYPES.put("org.eclipse.core.runtime.adapters/factory/adaptableType", "java.lang.Object");
        TYPES.put("org.eclipse.core.runtime.adapters/adapter/type", "java.lang.Object");
        TYPES.put("org.eclipse.debug.core.launchConfigurationTypes/launchConfigurationType/delegate",
                "org.eclipse.debug.core.model.ILaunchConfigurationDelegate");
        TYPES.put("org.eclipse.debug.core.sourceLocators/sourceLocator/class",
                "org.eclipse.debug.core.model.IPersistableSourceLocator");
        TYPES.put("org.eclipse.debug.core.launchDelegates/launchDelegate/delegate",
                "org.eclipse.debug.core.model.ILaunchConfigurationDelegate");
        TYPES.put("org.eclipse.debug.ui.launchConfigurationTabGroups/launchConfigurationTabGroup/class",
                "org.eclipse.debug.ui.ILaunchConfigurationTabGroup");
        TYPES.put("org.eclipse.debug.ui.launchShortcuts/shortcut/class", "org.eclipse.debug.ui.ILaunchShortcut");
        TYPES.put("org.eclipse.debug.ui.launchConfigurationTabs/tab/class", "org.eclipse.debug.ui.ILaunchConfigurationTab");
        TYPES.put("org.eclipse.debug.core.breakpoints/breakpoint/class", "org.eclipse.debug.core.model.IBreakpoint");
        TYPES.put("org.eclipse.debug.core.watchExpressionDelegates/watchExpressionDelegate/delegateClass",
                "org.eclipse.debug.core.model.IWatchExpressionDelegate");
        TYPES.put("org.eclipse.ui.editors.markerAnnotationSpecification/specification/annotationImageProvider",
                "org.eclipse.ui.texteditor.IAnnotationImageProvider");
        // The plug-ins' own extension points: the readers keep only instances of these types.
        TYPES.put("com.sap.jvm.debugging.ui.cloudlandscapes/*/class", "com.sap.jvm.util.cloud.CloudLandscapeProvider");
        TYPES.put("com.sap.jvm.profiling.ui.workbench.httptunnel/*/class", "com.sap.jvm.util.http.HttpPollerFactory");
        TYPES.put("com.sap.jvm.profiling.ui.workbench.proxyprovider/*/class", "com.sap.jvm.util.http.ProxyProvider");
        TYPES.put("com.sap.jvm.profiling.ui.workbench.comboeditor/*/class", "com.sap.jvm.util.jface.ComboFieldEditorFactory");
        TYPES.put("com.sap.jvm.profiling.ui.workbench.logdata/*/class", "com.sap.jvm.util.log.LogProvider");
    }

    /** Attributes whose value is a class name. */
    private static final Set<String> CLASS_ATTRIBUTES = Set.of("class", "delegate", "delegateClass", "launcher",
            "contributorClass", "annotationImageProvider", "adaptableType", "type");

    /**
     * Bundle id (its folder name) to its folder; a TreeMap, so bundles are visited and contributed
     * to the registry sorted by id.
     */
    private static final Map<String, Path> bundleDirs = new TreeMap<>();
    /**
     * Bundle id to the name of the top-level part folder that holds it, used to reach that part's
     * src/main/java.
     */
    private static final Map<String, String> bundleParts = new HashMap<>();
    /**
     * Set once by readBundles before any test runs; all extension queries go through it.
     */
    private static IExtensionRegistry registry;

    /**
     * Three phases in a fixed order: find the bundles, contribute stub declarations for every
     * foreign extension point, then contribute each plugin.xml, so the extensions find their
     * points when added.
     */
    @BeforeClass
    public static void readBundles() throws IOException {
        // Paths are relative to the working directory, so the test must run from the folder
        // holding the parts.
        try (Stream<Path> parts = Files.list(new File(".").toPath())) {
            for (Path part : (Iterable<Path>) parts.filter(p -> p.getFileName().toString().matches("com\\.sap\\.jvm\\..*"))::iterator) {
                Path resources = part.resolve("src/main/resources");
                if (!Files.isDirectory(resources)) {
                    continue;
                }
                try (Stream<Path> dirs = Files.list(resources)) {
                    for (Path dir : (Iterable<Path>) dirs::iterator) {
                        // A folder counts as a bundle only if it holds META-INF/MANIFEST.MF; a
                        // later part with a folder of the same name overwrites the earlier entry
                        // in both maps.
                        if (Files.isRegularFile(dir.resolve("META-INF/MANIFEST.MF"))) {
                            bundleDirs.put(dir.getFileName().toString(), dir);
                            bundleParts.put(dir.getFileName().toString(), part.getFileName().toString());
                        }
                    }
                }
            }
        }
        // The registry is created with this object as master token, and every addContribution
        // below passes the same object.
        Object token = new Object();
        registry = RegistryFactory.createRegistry(null, token, null);
        // The host's extension points (Eclipse's own), so that the plug-ins' extensions link to them.
        Map<String, Set<String>> hostPoints = new TreeMap<>();
        Set<String> ownPoints = new HashSet<>();
        for (Map.Entry<String, Path> e : bundleDirs.entrySet()) {
            Path xml = e.getValue().resolve("plugin.xml");
            if (Files.isRegularFile(xml)) {
                String text = new String(Files.readAllBytes(xml), StandardCharsets.UTF_8);
                // A bundle's own points are recorded with the bundle id as prefix, e.g.
                // extension-point id="httptunnel" in com.sap.jvm.profiling.ui.workbench becomes
                // com.sap.jvm.profiling.ui.workbench.httptunnel, so they are not stubbed.
                Matcher m = Pattern.compile("<extension-point\\s+id=\"([^\"]+)\"").matcher(text);
                while (m.find()) {
                    ownPoints.add(e.getKey() + "." + m.group(1));
                }
                // Every referenced point is split at its last dot into namespace and simple id:
                // org.eclipse.ui.views becomes namespace org.eclipse.ui with id views.
                m = Pattern.compile("point=\"([^\"]+)\"").matcher(text);
                while (m.find()) {
                    String point = m.group(1);
                    int dot = point.lastIndexOf('.');
                    hostPoints.computeIfAbsent(point.substring(0, dot), k -> new TreeSet<>()).add(point.substring(dot + 1));
                }
            }
        }
        // One stub contribution per namespace declares each referenced point no bundle declares; a
        // namespace whose points are all the bundles' own still gets an empty plugin element.
        for (Map.Entry<String, Set<String>> e : hostPoints.entrySet()) {
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?><plugin>");
            for (String id : e.getValue()) {
                if (!ownPoints.contains(e.getKey() + "." + id)) {
                    xml.append("<extension-point id=\"").append(id).append("\" name=\"").append(id).append("\"/>");
                }
            }
            // The contributor is named after the namespace, so the registry gives each stub point
            // the full id the extensions name, e.g. org.eclipse.ui plus views.
            registry.addContribution(new java.io.ByteArrayInputStream(xml.append("</plugin>").toString().getBytes(StandardCharsets.UTF_8)),
                    ContributorFactorySimple.createContributor(e.getKey()), false, e.getKey(), null, token);
        }
        // Each plugin.xml is contributed under its bundle id, which becomes the namespace of its
        // extensions and own points and the contributor name allExtensions filters on; a rejected
        // file fails the whole class here.
        for (Map.Entry<String, Path> e : bundleDirs.entrySet()) {
            Path xml = e.getValue().resolve("plugin.xml");
            if (Files.isRegularFile(xml)) {
                try (InputStream in = Files.newInputStream(xml)) {
                    assertTrue("registry rejects " + xml, registry.addContribution(in,
                            ContributorFactorySimple.createContributor(e.getKey()), false, xml.toString(), null, token));
                }
            }
        }
    }

    @Test
    public void manifestsNameTheirActivatorsAndExistingBundles() throws Exception {
        // The folders found must be exactly the bundles the code names, none missing and none
        // extra.
        assertEquals(new TreeSet<>(List.of(BUNDLES)), bundleDirs.keySet());
        Set<String> available = new HashSet<>(bundleDirs.keySet());
        available.add("com.sap.jvm.tools.core"); // the library bundle that the build makes
        // Every jar on the test class path whose manifest has a Bundle-SymbolicName counts as
        // available; directives after a semicolon are cut off.
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            if (entry.endsWith(".jar") && new File(entry).isFile()) {
                try (JarFile jar = new JarFile(entry)) {
                    Manifest mf = jar.getManifest();
                    String bsn = mf == null ? null : mf.getMainAttributes().getValue("Bundle-SymbolicName");
                    if (bsn != null) {
                        available.add(bsn.split(";")[0].trim());
                    }
                }
            }
        }
        for (Map.Entry<String, Path> e : bundleDirs.entrySet()) {
            String id = e.getKey();
            Attributes main;
            try (InputStream in = new FileInputStream(e.getValue().resolve("META-INF/MANIFEST.MF").toFile())) {
                main = new Manifest(in).getMainAttributes();
            }
            // The symbolic name may carry directives after a semicolon, so only the part before it
            // must equal the folder name.
            assertEquals(id + " folder", id, main.getValue("Bundle-SymbolicName").split(";")[0].trim());
            assertEquals(id, "2", main.getValue("Bundle-ManifestVersion"));
            assertEquals(id, "lazy", main.getValue("Bundle-ActivationPolicy"));
            String activator = main.getValue("Bundle-Activator");
            if (activator != null) {
                // The activator must implement BundleActivator, extend Plugin, have its source in
                // the bundle's own part and publish PLUGIN_ID equal to the bundle id.
                Class<?> c = checkType(id + " Bundle-Activator", activator, "org.osgi.framework.BundleActivator");
                assertTrue(id + ": activator is no plug-in class", Class.forName("org.eclipse.core.runtime.Plugin").isAssignableFrom(c));
                assertTrue(id + ": activator's source is not beside the bundle folder",
                        new File(bundleParts.get(id) + "/src/main/java/" + activator.replace('.', '/') + ".java").isFile());
                // getField finds public fields only, and get(null) needs a static one, so
                // PLUGIN_ID must be public and static or the test ends with an exception.
                Field pluginId = c.getField("PLUGIN_ID");
                assertEquals(id + ": PLUGIN_ID", id, pluginId.get(null));
            } else {
                assertTrue("only the widgets and product bundles have no activator",
                        Set.of("com.sap.jvm.profiling.ui.widgets", "com.sap.jvm.profiling.ui.rcp").contains(id));
            }
            String required = main.getValue("Require-Bundle");
            // A missing header means no requirements; every entry not marked resolution:=optional
            // must name a bundle folder, the core library or a bundle jar on the class path.
            for (String req : required == null ? new String[0] : required.split(",")) {
                String name = req.split(";")[0].trim();
                if (!req.contains("resolution:=optional")) {
                    assertTrue(id + " requires unknown bundle " + name, available.contains(name));
                }
            }
            String exported = main.getValue("Export-Package");
            // Each exported package must be a directory in its part's sources:
            // com.sap.jvm.profiling.ui maps to src/main/java/com/sap/jvm/profiling/ui.
            for (String pkg : exported == null ? new String[0] : exported.split(",")) {
                assertTrue(id + " exports a package its part doesn't hold: " + pkg,
                        new File(bundleParts.get(id) + "/src/main/java/" + pkg.trim().replace('.', '/')).isDirectory());
            }
        }
    }

    /**
     * Walks every element of every extension the bundles contribute and checks each class-valued
     * attribute; requiring more than 50 keeps an empty or unlinked registry from passing.
     */
    @Test
    public void everyNamedClassExistsWithItsType() throws Exception {
        int checked = 0;
        for (IExtension ext : allExtensions()) {
            String point = ext.getExtensionPointUniqueIdentifier();
            for (IConfigurationElement el : ext.getConfigurationElements()) {
                checked += checkElement(point, el);
            }
        }
        assertTrue("no classes named", checked > 50);
    }

    @Test
    public void idsTheCodeUsesAreDeclared() throws Exception {
        // declared maps each point to the ids of its elements, and point#element to each element's
        // debugModel or, when that is absent, its markerType; an element with neither adds null.
        Map<String, Set<String>> declared = new HashMap<>();
        for (IExtension ext : allExtensions()) {
            String point = ext.getExtensionPointUniqueIdentifier();
            for (IConfigurationElement el : ext.getConfigurationElements()) {
                String id = el.getAttribute("id");
                declared.computeIfAbsent(point, k -> new HashSet<>()).add(id);
                declared.computeIfAbsent(point + "#" + el.getName(), k -> new HashSet<>()).add(
                        el.getAttribute("debugModel") != null ? el.getAttribute("debugModel") : el.getAttribute("markerType"));
            }
            // Content types are looked up by qualified id, so the extension's namespace is put in
            // front of each element id; the point's set was created by the loop above.
            if (point.equals("org.eclipse.core.contenttype.contentTypes")) {
                for (IConfigurationElement el : ext.getConfigurationElements()) {
                    declared.get(point).add(ext.getNamespaceIdentifier() + "." + el.getAttribute("id"));
                }
            }
            // A marker type's id is the extension's own unique id, not an element attribute, so it
            // is taken from the extension.
            if (point.equals("org.eclipse.core.resources.markers")) {
                declared.computeIfAbsent(point, k -> new HashSet<>()).add(ext.getUniqueIdentifier());
            }
        }
        // Ids written in the plug-ins' code next to the call that opens or looks them up.
        String[][] uses = {
                { "org.eclipse.ui.views", "(?:showView|findView|addView|addShowViewShortcut|addPlaceholder)\\(\\s*\"(com\\.sap\\.jvm[^\"]*)\"" },
                { "org.eclipse.ui.perspectives", "(?:showPerspective\\(|findPerspectiveWithId\\(|setLaunchPerspective\\([^;]*,)\\s*\"(com\\.sap\\.jvm[^\"]*)\"" },
                { "org.eclipse.ui.editors", "openEditor\\([^;]*,\\s*\"(com\\.sap\\.jvm[^\"]*)\"" },
                { "org.eclipse.ui.editors", "return\\s+\"(com\\.sap\\.jvm\\.[\\w.]*Editor[A-Z]*)\"\\s*;" },
                { "org.eclipse.ui.elementFactories", "getFactoryId\\(\\)\\s*\\{[^}]*?return\\s+\"([^\"]+)\"" },
                { "org.eclipse.debug.core.launchConfigurationTypes", "getLaunchConfigurationType\\(\\s*\"(com\\.sap\\.jvm[^\"]*)\"" },
                { "org.eclipse.debug.ui.launchGroups", "getLaunchGroup\\(\\s*\"(com\\.sap\\.jvm[^\"]*)\"" },
                { "org.eclipse.ui.contexts", "activateContext\\(\\s*\"(com\\.sap\\.jvm[^\"]*)\"" },
                { "org.eclipse.ui.commands", "setActionDefinitionId\\(\\s*\"(com\\.sap\\.jvm[^\"]*)\"" },
                { "org.eclipse.core.contenttype.contentTypes", "\"getContentType\"[^;]*;[^;]*\"(com\\.sap\\.jvm[^\"]*)\"" },
        };
        // Group 1 of each pattern is the id, collected under that pattern's point; the two editor
        // patterns feed one set, so ids from either are checked alike.
        Map<String, Set<String>> used = new TreeMap<>();
        // A part holding several bundles is scanned only once; the TreeSet drops duplicate part
        // names and sorts them.
        for (String part : new TreeSet<>(bundleParts.values())) {
            try (Stream<Path> files = Files.walk(new File(part + "/src/main/java").toPath())) {
                for (Path f : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".java"))::iterator) {
                    String src = new String(Files.readAllBytes(f), StandardCharsets.UTF_8);
                    for (String[] use : uses) {
                        Matcher m = Pattern.compile(use[1]).matcher(src);
                        while (m.find()) {
                            used.computeIfAbsent(use[0], k -> new TreeSet<>()).add(m.group(1));
                        }
                    }
                    // Any point the code reads by literal id must exist in the registry, either
                    // declared by a bundle or stubbed by readBundles.
                    Matcher m = Pattern.compile("getConfigurationElementsFor\\(\\s*\"([^\"]+)\"").matcher(src);
                    while (m.find()) {
                        assertTrue("extension point read but not declared: " + m.group(1),
                                registry.getExtensionPoint(m.group(1)) != null);
                    }
                }
            }
        }
        // Ids the code holds in constants and opens through them.
        addConstants(used, "org.eclipse.ui.views", "com.sap.jvm.profiling.ui.ProfilingUIConstants", "CONFIGURATION_VIEW_ID");
        addConstants(used, "org.eclipse.ui.perspectives", "com.sap.jvm.profiling.ui.ProfilingUIConstants", "PROFILING_PERSPECTIVE_ID");
        addConstants(used, "org.eclipse.debug.ui.launchGroups", "com.sap.jvm.profiling.ui.ProfilingUIConstants", "ID_LAUNCH_GROUP");
        addConstants(used, "org.eclipse.debug.core.launchConfigurationTypes", "com.sap.jvm.profiling.ui.ProfilingUIConstants",
                "ONLINE_CONFIGURATION_TYPE_ID", "OFFLINE_CONFIGURATION_TYPE_ID", "HANA_CLOUD_CONFIGURATION_TYPE_ID");
        addConstants(used, "org.eclipse.ui.editors", "com.sap.jvm.profiling.ui.workbench.ProfilingWorkbenchConstants",
                "CFG_STATUS_EDITOR_ID", "SNP_STATUS_EDITOR_ID", "PRS_STATUS_EDITOR_ID", "RESOURCE_CONTROLLER_EDITOR_ID",
                "ID_VM_EXPLORER", "ID_VM_CONNECTION", "RESULTS_OVERVIEW_EDITOR_ID");
        addConstants(used, "org.eclipse.ui.elementFactories", "com.sap.jvm.profiling.ui.workbench.ProfilingWorkbenchConstants",
                "RESOURCE_CONTROLLER_EDITOR_FACTORY_ID", "CONFIGURATION_EDITOR_FACTORY_ID", "INTRO_EDITOR_FACTORY_ID",
                "ID_VM_EXPLORER_FACTORY");
        addConstants(used, "org.eclipse.ui.editors", "com.sap.jvm.debugging.ui.editors.SapJvmSourceViewEditor", "DISASSEMBLE_EDITOR_ID");
        addConstants(used, "org.eclipse.core.resources.markers", "com.sap.jvm.debugging.ui.editors.SapJvmAnnotationImageProvider",
                "SAP_JVM_BC_BREAKPOINT_MARKER", "SAP_JVM_DC_BREAKPOINT_MARKER");
        // Breakpoint marker ids are checked twice: as ids on the markers point and as the
        // markerType of breakpoint elements, which declared keys as point#element.
        addConstants(used, "org.eclipse.debug.core.breakpoints#breakpoint", "com.sap.jvm.debugging.ui.editors.SapJvmAnnotationImageProvider",
                "SAP_JVM_BC_BREAKPOINT_MARKER", "SAP_JVM_DC_BREAKPOINT_MARKER");
        // The watch expression delegate's element must name the plug-in's MODEL_ID as its
        // debugModel.
        addConstants(used, "org.eclipse.debug.core.watchExpressionDelegates#watchExpressionDelegate", "com.sap.jvm.debugging.ui.Plugin", "MODEL_ID");

        // All used ids absent from their point's declared set are gathered, so one failure lists
        // every gap; a point with no declarations counts as empty.
        List<String> missing = new ArrayList<>();
        for (Map.Entry<String, Set<String>> e : used.entrySet()) {
            for (String id : e.getValue()) {
                if (!declared.getOrDefault(e.getKey(), Set.of()).contains(id)) {
                    missing.add(e.getKey() + ": " + id);
                }
            }
        }
        assertTrue("ids used by the code but not declared: " + missing, missing.isEmpty());
        // More than 50 distinct editor ids must be found, so patterns that stop matching do not
        // make the test pass with nothing to check.
        assertTrue(used.get("org.eclipse.ui.editors").size() > 50);
    }

    /**
     * Every launch type with a profile-mode delegate has a tab group for profile mode, to which the
     * profiling tab is added, and every profiling shortcut is offered by Profile As on a selection.
     */
    @Test
    public void profileModeHasTabGroupsAndShortcutEnablement() {
        // Groups the top-level configuration elements of all the bundles' extensions by point id,
        // so each rule below can look up its point.
        Map<String, List<IConfigurationElement>> byPoint = new HashMap<>();
        for (IExtension ext : allExtensions()) {
            byPoint.computeIfAbsent(ext.getExtensionPointUniqueIdentifier(), k -> new ArrayList<>()).addAll(List.of(ext.getConfigurationElements()));
        }
        Map<String, String> profileGroups = new HashMap<>(); // type -> group id
        for (IConfigurationElement group : byPoint.get("org.eclipse.debug.ui.launchConfigurationTabGroups")) {
            for (IConfigurationElement mode : group.getChildren("launchMode")) {
                // A group serves a launch type when any launchMode child has mode profile; a later
                // group for the same type replaces the earlier one.
                if (mode.getAttribute("mode").equals("profile")) {
                    profileGroups.put(group.getAttribute("type"), group.getAttribute("id"));
                }
            }
        }
        Set<String> tabbed = new HashSet<>();
        for (IConfigurationElement tab : byPoint.getOrDefault("org.eclipse.debug.ui.launchConfigurationTabs", List.of())) {
            // Only contributions of the profiling tab class count; their group attribute names the
            // tab group they add the tab to.
            if (tab.getAttribute("class").equals("com.sap.jvm.profiling.ui.launching.configuration.ProfilingConfigurationTab")) {
                tabbed.add(tab.getAttribute("group"));
            }
        }
        int delegates = 0;
        for (IConfigurationElement delegate : byPoint.get("org.eclipse.debug.core.launchDelegates")) {
            // The modes value is searched for profile as a substring, so a list such as
            // run,debug,profile qualifies.
            if (!delegate.getAttribute("modes").contains("profile")) {
                continue;
            }
            delegates++;
            String group = profileGroups.get(delegate.getAttribute("type"));
            assertTrue("no profile-mode tab group for " + delegate.getAttribute("type"), group != null);
            assertTrue("no profiling tab in " + group, tabbed.contains(group));
        }
        Set<String> definitions = new HashSet<>();
        // Definition ids from all bundles; shortcut enablement may only reference expressions
        // declared here.
        byPoint.getOrDefault("org.eclipse.core.expressions.definitions", List.<IConfigurationElement>of()).forEach(d -> definitions.add(d.getAttribute("id")));
        for (IConfigurationElement shortcut : byPoint.get("org.eclipse.debug.ui.launchShortcuts")) {
            // A shortcut without contextualLaunch gets an empty array, so the next assertion fails
            // with the shortcut's id rather than an index error; only the first contextualLaunch
            // is inspected.
            IConfigurationElement[] enablement = shortcut.getChildren("contextualLaunch").length == 0 ? new IConfigurationElement[0]
                    : shortcut.getChildren("contextualLaunch")[0].getChildren("enablement");
            assertEquals(shortcut.getAttribute("id") + ": no contextualLaunch enablement", 1, enablement.length);
            for (IConfigurationElement ref : enablement[0].getChildren("reference")) {
                assertTrue("undeclared " + ref.getAttribute("definitionId"), definitions.contains(ref.getAttribute("definitionId")));
            }
        }
        // Exactly five delegates support profile mode, so adding or removing one requires changing
        // this count.
        assertEquals(5, delegates);
    }

    /**
     * Collects extensions from every namespace but keeps only those whose contributor name is a
     * bundle id, which drops the stub contributions named after host namespaces.
     */
    private static IExtension[] allExtensions() {
        List<IExtension> all = new ArrayList<>();
        for (String ns : registry.getNamespaces()) {
            for (IExtension ext : registry.getExtensions(ns)) {
                if (bundleDirs.containsKey(ext.getContributor().getName())) {
                    all.add(ext);
                }
            }
        }
        return all.toArray(new IExtension[0]);
    }

    /**
     * Returns how many class-valued attributes were checked in el and, recursively, in all its
     * descendants, all judged under the extension's point.
     */
    private static int checkElement(String point, IConfigurationElement el) throws Exception {
        int checked = 0;
        for (String attr : el.getAttributeNames()) {
            // type names a class only on the adapters point; elsewhere, such as a tab group's
            // type, it is an id and is skipped.
            if (!CLASS_ATTRIBUTES.contains(attr) || (attr.equals("type") && !point.equals("org.eclipse.core.runtime.adapters"))) {
                continue;
            }
            // The exact rule is tried first, then the point's wildcard rule; with neither the test
            // fails, so each new class attribute needs an entry in TYPES.
            String type = TYPES.get(point + "/" + el.getName() + "/" + attr);
            if (type == null) {
                type = TYPES.get(point + "/*/" + attr);
            }
            if (type == null) {
                fail("no rule for class attribute " + point + "/" + el.getName() + "/" + attr);
            }
            Class<?> c = checkType(point + "/" + el.getName() + "/" + attr, el.getAttribute(attr), type);
            // Classes the registry creates must be concrete and have a public no-argument
            // constructor; adapter types are only named, never created.
            if (!attr.equals("adaptableType") && !attr.equals("type")) {
                assertTrue(c + " is abstract", !Modifier.isAbstract(c.getModifiers()));
                try {
                    c.getConstructor();
                } catch (NoSuchMethodException e) {
                    fail(c + " has no public no-argument constructor for the registry");
                }
            }
            checked++;
        }
        for (IConfigurationElement child : el.getChildren()) {
            checked += checkElement(point, child);
        }
        return checked;
    }

    /**
     * Loads the class through the test's own loader without initializing it, asserts it is
     * assignable to typeName, and returns it for further checks.
     */
    private static Class<?> checkType(String what, String className, String typeName) throws ClassNotFoundException {
        ClassLoader loader = PluginRegistrationTest.class.getClassLoader();
        Class<?> c;
        try {
            // A value such as bundle/pkg.Cls is loaded by the part after the slash; without a
            // slash indexOf gives -1, so substring(0) uses the whole name.
            c = Class.forName(className.substring(className.indexOf('/') + 1), false, loader);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(what + ": class not in the build: " + className);
        }
        if (className.contains("/")) { // "<bundle>/<class>": the registry loads the class from that bundle
            // The jar the class was loaded from must declare the named bundle as its symbolic
            // name; a class loaded from a directory makes JarFile throw, and the check fails.
            try (JarFile jar = new JarFile(new File(c.getProtectionDomain().getCodeSource().getLocation().toURI()))) {
                assertEquals(what + ": bundle of " + className, className.substring(0, className.indexOf('/')),
                        jar.getManifest().getMainAttributes().getValue("Bundle-SymbolicName").split(";")[0].trim());
            } catch (IOException | java.net.URISyntaxException e) {
                throw new AssertionError(what + ": " + e);
            }
        }
        assertTrue(what + ": " + className + " is no " + typeName, Class.forName(typeName, false, loader).isAssignableFrom(c));
        return c;
    }

    /**
     * Reads static String constants by reflection, private ones included, and adds their values to
     * used under point, as if the code had named the ids literally.
     */
    private static void addConstants(Map<String, Set<String>> used, String point, String className, String... fields)
            throws Exception {
        Class<?> c = Class.forName(className, false, PluginRegistrationTest.class.getClassLoader());
        for (String field : fields) {
            // getDeclaredField sees only fields declared in that class itself, not inherited ones;
            // setAccessible lets private constants be read.
            Field f = c.getDeclaredField(field);
            f.setAccessible(true);
            used.computeIfAbsent(point, k -> new TreeSet<>()).add((String) f.get(null));
        }
    }
}
