/*
 * Runs Ruby code in tests under a chosen JRuby jar, driving JRuby's embedding ScriptingContainer
 * entirely through reflection over a fresh URLClassLoader built for each run. Callers pass enum
 * values as varargs options that pick the jar, compile mode, profiling mode, Ruby compatibility
 * level and library zips. getScriptingContainer builds and stores the live container, each run
 * method executes code on it, and terminateContainer ends it. Library zips are unpacked once under
 * the temporary directory, and their subdirectories go into a static list that serves both as the
 * Ruby load path and as the search path for scripts. While a container is live,
 * printJRubyStackTrace finds the thread's JRuby ThreadContext through JDK thread-local internals
 * and merges its Ruby backtrace, frame and parent stacks with the Java stack into one printed
 * view.
 */
package com.sap.jvm.profiling.util;

import com.sap.jvm.util.persistence.FileHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class JRubyRunner {

    /**
     * testDataDir must contain a jruby subdirectory holding the JRuby jars and library zips.
     * tmpDir receives unpacked libraries and copied scripts. loader becomes the parent of every
     * per-run URLClassLoader.
     */
    public JRubyRunner(ClassLoader loader, String testDataDir, String tmpDir) {
        this.testDataDir = testDataDir;
        this.tmpDir = tmpDir;
        this.parentLoader = loader;
    }

    public JRubyRunner(ClassLoader loader) {
        // Takes the data directory from the grmpf.testdata.dir system property and the temporary
        // directory from java.io.tmpdir.
        this(loader, System.getProperty("grmpf.testdata.dir"), System.getProperty("java.io.tmpdir"));
    }

    /**
     * getScriptingContainer maps RUBY_1_8 to CompatVersion.RUBY1_8 and anything else to RUBY1_9.
     * RUBY1_9 is also the default when no RubyVersion option is given.
     */
    public enum RubyVersion {
        RUBY_1_8,
        RUBY_1_9
    }

    /**
     * Each constant names a jar file looked up in the jruby subdirectory of the test data
     * directory. JRUBY_1_6_7 is used when no JRubyVersion option is passed.
     */
    public enum JRubyVersion {
        JRUBY_1_6_7("jruby-complete-1.6.7.jar"),
        JRUBY_1_6_1("jruby-complete-1.6.1.jar"),
        JRUBY_1_7_0("jruby-complete-1.7.0.jar"),
        JRUBY_1_7_4("jruby-complete-1.7.4.jar"),
        JRUBY_1_7_8("jruby-complete-1.7.8.jar"),
        ;

        public String jar;

        JRubyVersion(String jar) {
            this.jar = jar;
        }

        /**
         * Returns a new two-element array on each call, so a caller may change it without
         * affecting others.
         */
        public static JRubyVersion[] latest() {
            return new JRubyVersion[] {JRUBY_1_6_7, JRUBY_1_7_8};
        }
    }

    /**
     * getScriptingContainer maps these to RubyInstanceConfig.CompileMode names: ALL to FORCE, NONE
     * to OFF, OFFIR to OFFIR, ALLIR to FORCEIR and DEFAULT to JIT. COMPILE_ALLIR additionally sets
     * the JIT threshold to 0.
     */
    public enum CompilePolicy {
        COMPILE_ALL,
        COMPILE_ALLIR,
        COMPILE_NONE,
        COMPILE_OFFIR,
        COMPILE_DEFAULT
    }

    /**
     * Mapped by name to RubyInstanceConfig.ProfilingMode as API, FLAT, GRAPH or OFF. OFF is the
     * default, and no mode is set at all for JRUBY_1_6_1.
     */
    public enum ProfilingPolicy {
        PROFILING_OFF,
        PROFILING_API,
        PROFILING_FLAT,
        PROFILING_GRAPH
    }

    /**
     * Each zip string is a colon-separated spec. The text after the last colon is the zip file
     * name in the jruby test data directory, and each earlier segment names a subdirectory of the
     * unpacked library that joins the load path. For KRAMDOWN, kramdown-0.13.5.zip is unpacked and
     * its lib and test subdirectories are added.
     */
    public enum RequieredLibs {
        KRAMDOWN("lib:test:kramdown-0.13.5.zip"),
        FASTERCSV("lib:test:fastercsv-1.5.1.zip"),
        ;
        public String zip;

        RequieredLibs(String zip) {
            this.zip = zip;
        }
    }
    
    public enum DebuggingOpts {
        VERBOSE,
        DEBUG
    }

    /**
     * Unpacks the library once into tmpDir/jruby-lib-NAME and reuses that directory on later
     * calls, including calls from other runner instances. The first entry listed in that directory
     * is taken as the library root. File.listFiles gives no defined order, so the zip is expected
     * to hold a single top-level entry.
     */
    private File addLib(RequieredLibs lib) throws Exception {
        File jrubyJarDir = new File(new File(testDataDir), "jruby"); //$NON-NLS-1$
        File zipName = new File(jrubyJarDir, lib.zip.substring(lib.zip.lastIndexOf(':') + 1));
        File dirName = new File(tmpDir, "jruby-lib-" + lib.name());
        if (!dirName.exists()) {
            FileHelper.delete(dirName);
            FileHelper.unzip(zipName, dirName);
        }
        final File libDir = dirName.listFiles()[0];
        // Splits the part before the last colon, so lib:test:x.zip yields lib and test. Entries
        // are appended to the static libDirs without a duplicate check, so adding the same library
        // twice adds its paths twice.
        for (String part : lib.zip.substring(0, lib.zip.lastIndexOf(':')).split(":")) {
            libDirs.add(new File(libDir, part));
        }
        return libDir;
    }

    /**
     * Calls ScriptingContainer.terminate through the current loader and drops both references, so
     * the next run builds a fresh container and loader. Does nothing when no container is live.
     */
    private void terminateContainer() throws Exception {
        if (currentContainer != null) {
            Class<?> containerClass = currentLoader.loadClass("org.jruby.embed.ScriptingContainer");
            Method terminateMethod = containerClass.getDeclaredMethod("terminate");
            terminateMethod.invoke(currentContainer);
            currentContainer = null;
            currentLoader = null;
        }
    }

    /**
     * Options are scanned once per kind, so order across kinds does not matter. Within a kind the
     * last value wins, and objects of any other type are ignored. currentContainer and
     * currentLoader are set before any setter runs, so an exception part-way through leaves them
     * set. Each enum constant is looked up by name in the loaded jar, and Enum.valueOf throws
     * IllegalArgumentException if that jar lacks the name.
     */
    private Object getScriptingContainer(Object... options) throws Exception {
        System.getProperties().remove("jruby.home");
        JRubyVersion version = JRubyVersion.JRUBY_1_6_7;
        for (Object option : options) {
            if (option instanceof JRubyVersion) {
                version = (JRubyVersion) option;
            }
        }
        File jrubyJarDir = new File(new File(testDataDir), "jruby"); //$NON-NLS-1$
        // The jar path is testDataDir/jruby/<jar>. The URLClassLoader below has parentLoader as
        // its parent and, by standard delegation, asks the parent first. JRuby classes therefore
        // come from the jar only when the parent cannot supply them.
        File jrubyJar = new File(jrubyJarDir, version.jar);
        // Delegate class loading to the parent loader
        currentLoader = new URLClassLoader(new URL[] {jrubyJar.toURL()}, parentLoader);

        // Get main class
        Class<?> containerClass = currentLoader.loadClass("org.jruby.embed.ScriptingContainer");
        // Class.newInstance calls the public no-argument constructor; the instance is stored at
        // once so terminateContainer can find it.
        Object container = containerClass.newInstance();
        currentContainer = container;
        Method setLoader = containerClass.getDeclaredMethod("setClassLoader", ClassLoader.class);
        setLoader.invoke(container, currentLoader);

        // Compile mode
        Class<?> compileModeClass = currentLoader.loadClass("org.jruby.RubyInstanceConfig$CompileMode");
        CompilePolicy compilePolicy = CompilePolicy.COMPILE_DEFAULT;
        for (Object option : options) {
            if (option instanceof CompilePolicy) {
                compilePolicy = (CompilePolicy) option;
            }
        }
        String enumName;
        switch (compilePolicy) {
            case COMPILE_ALL:
                enumName = "FORCE";
                break;
            case COMPILE_NONE:
                enumName = "OFF";
                break;
            case COMPILE_OFFIR:
                enumName = "OFFIR";
                break;
            case COMPILE_ALLIR:
                enumName = "FORCEIR";
                break;
            case COMPILE_DEFAULT:
            default:
                enumName = "JIT";
                break;
        }
        // The raw Enum cast lets Enum.valueOf work on a class known only at run time;
        // COMPILE_DEFAULT, for example, yields CompileMode.JIT.
        Enum<?> compileMode = Enum.valueOf((Class<Enum>) compileModeClass, enumName);
        Method setCompileMode = containerClass.getDeclaredMethod("setCompileMode", compileModeClass);
        setCompileMode.invoke(container, compileMode);
        // Only COMPILE_ALLIR lowers the JIT threshold, to 0 through setJitThreshold. Every other
        // policy keeps the container's own threshold.
        if (compilePolicy == CompilePolicy.COMPILE_ALLIR) {
            Method setCompileThreshold = containerClass.getDeclaredMethod("setJitThreshold", int.class);
            setCompileThreshold.invoke(container, 0);
        }

        // Profiling mode
        Class<?> profilingModeClass = currentLoader.loadClass("org.jruby.RubyInstanceConfig$ProfilingMode");
        ProfilingPolicy profilingPolicy = ProfilingPolicy.PROFILING_OFF;
        for (Object option : options) {
            if (option instanceof ProfilingPolicy) {
                profilingPolicy = (ProfilingPolicy) option;
            }
        }
        switch (profilingPolicy) {
            case PROFILING_API:
                enumName = "API";
                break;
            case PROFILING_FLAT:
                enumName = "FLAT";
                break;
            case PROFILING_GRAPH:
                enumName = "GRAPH";
                break;
            case PROFILING_OFF:
            default:
                enumName = "OFF";
                break;
        }
        // The ProfilingMode class is still loaded above for every version, so it must exist in
        // every jar, JRUBY_1_6_1 included, even though that version skips the setter call.
        if (version != JRubyVersion.JRUBY_1_6_1) { // Profiling mode is not set for 1.6.1
            Enum<?> profilingMode = Enum.valueOf((Class<Enum>) profilingModeClass, enumName);
            Method setProfilingMode = containerClass.getDeclaredMethod("setProfile", profilingModeClass);
            setProfilingMode.invoke(container, profilingMode);
        }

        // Ruby version
        Class<?> compatVersionClass = currentLoader.loadClass("org.jruby.CompatVersion");
        RubyVersion rubyVersion = RubyVersion.RUBY_1_9;
        for (Object option : options) {
            if (option instanceof RubyVersion) {
                rubyVersion = (RubyVersion) option;
            }
        }
        switch (rubyVersion) {
            case RUBY_1_8:
                enumName = "RUBY1_8";
                break;
            case RUBY_1_9:
            default:
                enumName = "RUBY1_9";
                break;
        }
        // RUBY_1_8 maps to CompatVersion.RUBY1_8; RUBY_1_9 and the default map to RUBY1_9.
        Enum<?> compatMode = Enum.valueOf((Class<Enum>) compatVersionClass, enumName);
        Method setCompatVersion = containerClass.getDeclaredMethod("setCompatVersion", compatVersionClass);
        setCompatVersion.invoke(container, compatMode);

        // Add lib dirs
        ArrayList<String> jrubyPaths = new ArrayList<String>();
        // addLib appends to the static libDirs, which also holds entries from earlier calls on any
        // runner. The load path is therefore every library directory added so far, in the order
        // added.
        for (Object option : options) {
            if (option instanceof RequieredLibs) {
                addLib((RequieredLibs) option);
            }
        }
        for (File dir : libDirs) {
            jrubyPaths.add(dir.toString());
        }
        // setLoadPaths takes a List of path strings, hence the conversion from File.
        Method setLoadPaths = containerClass.getDeclaredMethod("setLoadPaths", List.class);
        setLoadPaths.invoke(container, jrubyPaths);

        return container;
    }

    /**
     * Builds a new container from the options, runs the Ruby source text, then terminates it.
     * Errors raised by the Ruby code reach the caller wrapped in the InvocationTargetException
     * that Method.invoke throws.
     */
    public void runSnippet(String snippet, Object... options) throws Exception {
        Object container = getScriptingContainer(options);

        // Run the snippet
        Method evalScriptlet = container.getClass().getDeclaredMethod("runScriptlet", String.class);
        evalScriptlet.invoke(container, snippet);

        terminateContainer();
    }

    /**
     * filename is a relative path. Each libDirs entry is tried in order, and the first existing
     * match is run by its absolute path. Otherwise the classpath resource of that name is copied
     * to tmpDir/tmp.rb and run from there. The lib-dir path returns right after the run and leaves
     * the container current, while the resource path terminates it.
     */
    public void runScript(String filename, Object... options) throws Exception {
        Object container = getScriptingContainer(options);
        ClassLoader loader = container.getClass().getClassLoader();

        // Class.forName with initialize set to false loads PathType through the container's own
        // loader without running its static initializer, so the enum matches the jar in use.
        @SuppressWarnings("unchecked")
        Class<Enum> pathTypeClass = (Class<Enum>) Class.forName("org.jruby.embed.PathType", false, loader);
        Method run = container.getClass().getDeclaredMethod("runScriptlet", pathTypeClass, String.class);

        // ABSOLUTE makes runScriptlet take the string argument as a full file path, which is why
        // absolute paths are passed below.
        Enum<?> pathType = Enum.valueOf(pathTypeClass, "ABSOLUTE");
        // Try to find the file in lib-dir
        for (File dir : libDirs) {
            File file = new File(dir, filename);
            if (file.exists()) {
                run.invoke(container, pathType, file.getAbsolutePath());
                return;
            }
        }

        // Otherwise copy the resource to a tmp file
        InputStream is = getClass().getClassLoader().getResourceAsStream(filename);
        // Every resource run reuses the same tmp.rb name, so each copy overwrites the previous
        // one.
        File file = new File(tmpDir, "tmp.rb");
        FileHelper.copy(is, file);
        run.invoke(container, pathType, file.getAbsolutePath());

        terminateContainer();
    }

    /**
     * Overwrites the library file toReplace, found under libDirs, with the content of replacement,
     * then runs the overwritten file. replacement is read from libDirs when found there; otherwise
     * it comes from the classpath, trying the container's loader before this class's loader.
     * Unpacked libraries are reused across runs, so the overwritten file stays changed for later
     * runs.
     */
    public void runReplacementScript(String replacement, String toReplace, Object... options) throws Exception {
        Object container = getScriptingContainer(options);
        ClassLoader loader = container.getClass().getClassLoader();

        Class<Enum> pathTypeClass = (Class<Enum>) loader.loadClass("org.jruby.embed.PathType");
        Method run = container.getClass().getDeclaredMethod("runScriptlet", pathTypeClass, String.class);
        Enum<?> pathType = Enum.valueOf(pathTypeClass, "ABSOLUTE");

        File file = null;
        File toReplaceFile = null;
        // There is no break, so when several lib dirs hold the same relative path, the last one in
        // libDirs wins for both files.
        for (File dir : libDirs) {
            if (new File(dir, replacement).exists()) {
                file = new File(dir, replacement);
            }
            if (new File(dir, toReplace).exists()) {
                toReplaceFile = new File(dir, toReplace);
            }
        }
        // Fails with the unfound relative path as the message. The check comes before any copy, so
        // no file has been changed at that point.
        if (toReplaceFile == null) {
            throw new IOException(toReplace);
        }
        if (file != null && file.exists()) {
            FileHelper.copy(file, toReplaceFile);
        } else {
            InputStream is = loader.getResourceAsStream(replacement);
            if (is == null) {
                is = getClass().getClassLoader().getResourceAsStream(replacement);
            }
            FileHelper.copy(is, toReplaceFile);
        }

        // The target path is run, not the replacement's own path.
        run.invoke(container, pathType, toReplaceFile.getAbsolutePath());

        terminateContainer();
    }

    /**
     * Needs a container left current by an earlier run, such as runScript's lib-dir path, which
     * does not terminate it. With none, currentContainer is null and the call throws
     * NullPointerException. The container is terminated afterwards, so only one such call can
     * follow each run.
     */
    public void runSnippetWithCurrentContainer(String snippet) throws Exception {
        Method evalScriptlet = currentContainer.getClass().getDeclaredMethod("runScriptlet", String.class);
        evalScriptlet.invoke(currentContainer, snippet);

        terminateContainer();
    }


    /**
     * Any failure of the reflective inspection is printed to standard error instead of thrown, so
     * the caller continues normally.
     */
    public void printJRubyStackTrace() {
        try {
            printJRubyStackTraceImpl();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls a public no-argument getName reflectively. Returns null for null input and throws if o
     * has no such method.
     */
    private String getRubyClassName(Object o) throws Exception {
        if (o == null) {
            return null;
        }
        return (String)o.getClass().getMethod("getName").invoke(o);
    }

    /**
     * Tries o's own getName first. On any failure, for example when o has no getName method, it
     * asks the object returned by o.getMetaClass for its name instead.
     */
    private String getRubyObjectClassName(Object o) throws Exception {
        if (o == null) {
            return null;
        }
        try {
            return getRubyClassName(o);
        } catch (Exception e) {
            // Try using the metaClass
            return getRubyClassName(o.getClass().getMethod("getMetaClass").invoke(o));
        }
    }

    /**
     * Works only while a container is live, that is, between getScriptingContainer and
     * terminateContainer. It reads the Ruby thread context, prints its raw stacks, merges them
     * with the Java stack and prints the result.
     */
    private void printJRubyStackTraceImpl() throws Exception {
        if (currentContainer == null) {
            System.out.println("No current container (already finished)");
            return;
        }

        // Get a hold of the stack trace
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();

        // Get the context
        Field f;
        // Thread.threadLocals, ThreadLocalMap.table and Entry.value are private JDK fields. This
        // lookup therefore depends on the running JDK's internal layout and on setAccessible being
        // permitted.
        f = Thread.class.getDeclaredField("threadLocals");
        f.setAccessible(true);
        Object tlm = f.get(Thread.currentThread());
        if (tlm == null) {
            System.out.println("Thread has no thread locals");
            return;
        }
        f = Class.forName("java.lang.ThreadLocal$ThreadLocalMap").getDeclaredField("table");
        f.setAccessible(true);
        Object[] entries = (Object[])f.get(tlm);
        if (entries == null) {
            System.out.println("Not entries in thread locals");
            return;
        }
        Object context = null;
        // Every slot is scanned. A ThreadContext held in a SoftReference counts only if its
        // runtime field is the very object returned by the container's getRuntime, so contexts of
        // other runtimes on this thread are ignored. With several matches, the last one scanned is
        // kept.
        for (Object entry : entries) {
            if (entry == null) {
                continue;
            }
            f = Class.forName("java.lang.ThreadLocal$ThreadLocalMap$Entry").getDeclaredField("value");
            f.setAccessible(true);
            Object val = f.get(entry);
            if (val instanceof SoftReference<?>) {
                SoftReference<Object> ref = (SoftReference<Object>) val;
                val = ref.get();
                if (val != null && val.getClass().getName().equals("org.jruby.runtime.ThreadContext")) {
                    f = val.getClass().getDeclaredField("runtime");
                    f.setAccessible(true);
                    Method m = currentContainer.getClass().getDeclaredMethod("getRuntime");
                    if (f.get(val) == m.invoke(currentContainer)) {
                        context = val;
                    }
                }
            }
        }
        if (context == null) {
            System.out.println("Found no thread context");
            return;
        }
        System.out.println("Found thread context");

        // Total stack traces methods
        f = context.getClass().getDeclaredField("backtrace");
        f.setAccessible(true);
        Object[] bt = (Object[])f.get(context);
        f = context.getClass().getDeclaredField("backtraceIndex");
        f.setAccessible(true);
        // backtraceIndex is the index of the top entry, so the count is one more, and an index of
        // -1 gives empty arrays and skips the reads. The field handles come from bt[0]'s class and
        // are reused for every entry, so all entries must share that class.
        String[] backtraceMethod = new String[1 + (Integer)f.get(context)];
        String[] backtraceFile = new String[backtraceMethod.length];
        int[] backtraceLine = new int[backtraceMethod.length];
        if (backtraceMethod.length > 0) {
            f = bt[0].getClass().getDeclaredField("method");
            f.setAccessible(true);
            for (int i = 0; i < backtraceMethod.length; i++) {
                backtraceMethod[i] = (String)f.get(bt[i]);
            }
            f = bt[0].getClass().getDeclaredField("filename");
            f.setAccessible(true);
            for (int i = 0; i < backtraceMethod.length; i++) {
                backtraceFile[i] = (String)f.get(bt[i]);
            }
            f = bt[0].getClass().getDeclaredField("line");
            f.setAccessible(true);
            for (int i = 0; i < backtraceMethod.length; i++) {
                backtraceLine[i] = (Integer)f.get(bt[i]);
            }
        }
        System.out.println("bt methods: " + Arrays.toString(backtraceMethod));
        System.out.println("bt lines: " + Arrays.toString(backtraceLine));
        System.out.println("bt files: " + Arrays.toString(backtraceFile));

        // Frames
        f = context.getClass().getDeclaredField("frameStack");
        f.setAccessible(true);
        Object[] fs = (Object[])f.get(context);
        f = context.getClass().getDeclaredField("frameIndex");
        f.setAccessible(true);
        // Sized like the backtrace: frameIndex + 1 entries taken from frameStack.
        String[] frameName = new String[1 + (Integer)f.get(context)];
        String[] frameKlass = new String[frameName.length];
        if (frameName.length > 0) {
            f = fs[0].getClass().getDeclaredField("name");
            f.setAccessible(true);
            for (int i = 0; i < frameName.length; i++) {
                frameName[i] = (String)f.get(fs[i]);
            }
            f = fs[0].getClass().getDeclaredField("klazz");
            f.setAccessible(true);
            for (int i = 0; i < frameKlass.length; i++) {
                frameKlass[i] = getRubyClassName(f.get(fs[i]));
            }
            // A frame whose klazz gave no name falls back to the class name of its self object
            // through getRubyObjectClassName.
            f = fs[0].getClass().getDeclaredField("self");
            f.setAccessible(true);
            for (int i = 0; i < frameKlass.length; i++) {
                if (frameKlass[i] == null) {
                    frameKlass[i] = getRubyObjectClassName(f.get(fs[i]));
                }
            }
        }
        System.out.println("frame names: " + Arrays.toString(frameName));
        System.out.println("frame classes: " + Arrays.toString(frameKlass));

        // parents
        f = context.getClass().getDeclaredField("parentStack");
        f.setAccessible(true);
        Object[] ps = (Object[])f.get(context);
        f = context.getClass().getDeclaredField("parentIndex");
        f.setAccessible(true);
        // parentIndex + 1 names, each read from the module object in parentStack; a null slot
        // gives a null name.
        String[] parent = new String[1 + (Integer)f.get(context)];
        for (int i = 0; i < parent.length; i++) {
            parent[i] = getRubyClassName(ps[i]);
        }
        System.out.println("parents: " + Arrays.toString(parent));

        // Random counts
        f = context.getClass().getDeclaredField("scopeIndex");
        f.setAccessible(true);
        // These two counts are only printed and take no part in the merge below.
        int nrOfDynamicScopes = 1 + (Integer)f.get(context);
        f = context.getClass().getDeclaredField("catchIndex");
        f.setAccessible(true);
        int nrOfContinuations = 1 + (Integer)f.get(context);
        System.out.println("scopes: " + nrOfDynamicScopes);
        System.out.println("continuations: " + nrOfContinuations);

        // Stack combination code
        ArrayList<Integer> lines = new ArrayList<Integer>();
        // The lists are parallel, with one entry per merged row, and they are built from the
        // outermost Java frame inwards.
        ArrayList<String> methods = new ArrayList<String>();
        ArrayList<String> klasses = new ArrayList<String>();
        ArrayList<String> files = new ArrayList<String>();
        ArrayList<String> sources = new ArrayList<String>();
        ArrayList<String> parents = new ArrayList<String>();
        // btIndex, frameIndex and parentIndex are cursors into the Ruby backtrace, frame and
        // parent arrays. Each advances as matching Java frames are met.
        int btIndex = 2;
        int frameIndex = 0;
        int parentIndex = 0;
        // Walks from the bottom of the Java stack (the highest index) toward the top and stops
        // before index 0, so stack[i - 1] always exists as the next-inner frame for the paired
        // checks.
        for (int i = stack.length - 1; i > 0; i--) {
            String name = stack[i].getClassName() + '.' + stack[i].getMethodName();
            String nextName = stack[i - 1].getClassName() + '.' + stack[i - 1].getMethodName();
            // Branches are tried in order and only the first match applies. An interpreter entry
            // point adds no row of its own; it fills the line and file of the row added just
            // before it from the next backtrace entry, so an earlier row must already exist.
            if (BLOCK_BT_1.equals(name) || BLOCK_BT_2.equals(name) || CLASS_BT_1.equals(name) ||
                    ROOT_BT_1.equals(name) || METHOD_BT_1.equals(name) || METHOD_BT_2.equals(name)) {
                // Attach the Ruby backtrace entry to the previously added frame
                lines.set(lines.size() - 1, backtraceLine[btIndex]);
                files.set(files.size() - 1, backtraceFile[btIndex]);
                sources.set(sources.size() - 1, sources.get(sources.size() - 1) + " bt by " + name);
                btIndex++;
            } else if (EVAL_BT_1.equals(name) || EVAL_BT_2.equals(name)) {
                // An eval gets its own row, with the backtrace method name and no class.
                lines.add(backtraceLine[btIndex]);
                methods.add(backtraceMethod[btIndex]);
                klasses.add("");
                files.add(backtraceFile[btIndex]);
                parents.add("");
                sources.add(name);
                btIndex++;
            } else if (BLOCK_F_1.equals(name) && BLOCK_1.equals(nextName) || BLOCK_F_2.equals(name)) {
                lines.add(-1);
                methods.add("block");
                klasses.add(frameKlass[frameIndex]);
                files.add("");
                parents.add(parent[parentIndex]);
                sources.add(name);
                frameIndex++;
                parentIndex++;
            } else if (CLASS_F_1.equals(name)) {
                lines.add(-1);
                methods.add("class");
                klasses.add(frameKlass[frameIndex]);
                files.add("");
                parents.add(parent[parentIndex]);
                sources.add(name);
                frameIndex++;
                parentIndex++;
            } else if (ROOT_F_1.equals(name) || ROOT_F_3.equals(name) && ROOT_BT_1.equals(nextName)) {
                lines.add(0);
                methods.add("(root)");
                klasses.add("");
                files.add("");
                sources.add(name);
            } else if (ROOT_F_2.equals(name) || ROOT_F_4.equals(name)) {
                lines.add(0);
                methods.add("(root)");
                klasses.add(frameKlass[frameIndex]);
                files.add("");
                parents.add(parent[parentIndex]);
                sources.add(name);
                frameIndex++;
                parentIndex++;
            } else if (METHOD_F_1.equals(name) && METHOD_BT_1.equals(nextName) ||
                       METHOD_F_2.equals(name) && METHOD_BT_2.equals(nextName)) {
                lines.add(0);
                methods.add(frameName[frameIndex]);
                klasses.add(frameKlass[frameIndex]);
                files.add("");
                parents.add(parent[parentIndex]);
                sources.add(name);
                frameIndex++;
                parentIndex++;
            } else if (!name.startsWith("rubyjit.") && name.contains("$RUBY$") && stack[i].getLineNumber() > 0) {
                // Compiled Ruby script: recover module/class/method nesting from the bytecode
                Class[] classes = new Class[stack.length + 20];
                // Frames of compiled scripts, whose Java method names contain $RUBY$, get their
                // nesting path from the generated class itself. fillInClasses is called with the
                // array, and the class used is read i - 1 slots after the first slot that holds
                // this runner's class.
                Class vmNatives = Class.forName("com.sap.jvm.impl.monitor.vm.natives.VmNatives");
                Method fillInClasses = vmNatives.getDeclaredMethod("fillInClasses", classes.getClass());
                fillInClasses.invoke(null, (Object)classes);
                Class clazz = null;
                // frameIndex advances here and again when a row is added below, so a matched
                // compiled frame moves it two steps.
                frameIndex++;
                for (int j = 0; j < classes.length; j++) {
                    if (classes[j] == getClass()) {
                        clazz = classes[i + j - 1];
                        break;
                    }
                }

                // prefixes maps generated Java method names to Ruby nesting paths, starting from
                // __file__ at the top level. Passes over clazz's methods repeat until a pass adds
                // no new key, because a body method must be mapped before its nested definitions
                // can be. Example: a pass over __file__ finds module__0$RUBY$Foo and stores Foo,
                // and the next pass over that method stores its class_1$RUBY$Bar as Foo::Bar.
                HashMap<String,String> prefixes = new HashMap<String,String>();
                prefixes.put("__file__", "");
                int lastSize = 0;
                while (prefixes.size() != lastSize) {
                    lastSize = prefixes.size();
                    for (Method method : clazz.getDeclaredMethods()) {
                        String methodName = method.getName();
                        String prefix = prefixes.get(methodName);
                        // Only methods that already have a path are disassembled. The path gains a
                        // :: separator unless it is the empty top level.
                        if (prefix != null) {
                            if (prefix.length() > 0) {
                                prefix += "::";
                            }
                            // Disassemble the method and drop the leading offset columns
                            String rawDis = (String)vmNatives.getDeclaredMethod("disassemble", Method.class).invoke(null, method);
                            // The disassembly is split into lines and each line is cut at a fixed
                            // column, so the rest can be compared with the instruction constants;
                            // lines too short to cut become empty.
                            String dis[] = rawDis.split("\n");
                            for (int j = 0; j < dis.length; j++) {
                                if (dis[j].length() > 19) {
                                    dis[j] = dis[j].substring(19);
                                } else {
                                    dis[j] = "";
                                }
                            }
                            for (int j = 0; j < dis.length; j++) {
                                if (dis[j].equals(MODULE_DEF_1)) { // RubyModule.defineOrGetModuleUnder
                                    String searchPrefix = method.getDeclaringClass().getName() + ".module__";
                                    // The nested body method is the next invokestatic of a method
                                    // named module__ on the same class after the define call. Its
                                    // name before '(' gives the key, and the text after the last
                                    // $RUBY$ (6 characters) gives the module name.
                                    for (int k = j + 1; k < dis.length; k++) {
                                        if (dis[k].startsWith("invokestatic " + searchPrefix)) {
                                            String p = dis[k].substring(0, dis[k].indexOf('('));
                                            String value = p.substring(p.lastIndexOf("$RUBY$") + 6);
                                            String key = p.substring(p.lastIndexOf('.') + 1);
                                            prefixes.put(key, prefix + value);
                                            break;
                                        }
                                    }
                                }
                                if (dis[j].equals(CLASS_DEF_1)) { // RubyModule.defineOrGetClassUnder
                                    String searchPrefix = method.getDeclaringClass().getName() + ".class_";
                                    // Same search as for modules, with class_ as the name prefix.
                                    for (int k = j + 1; k < dis.length; k++) {
                                        if (dis[k].startsWith("invokestatic " + searchPrefix)) {
                                            String p = dis[k].substring(0, dis[k].indexOf('('));
                                            String value = p.substring(p.lastIndexOf("$RUBY$") + 6);
                                            String key = p.substring(p.lastIndexOf('.') + 1);
                                            prefixes.put(key, prefix + value);
                                            break;
                                        }
                                    }
                                }
                                if (dis[j].equals(METHOD_DEF_1)) { // Helpers.def
                                    // The method name is loaded by an ldc somewhere above the call
                                    String searchPrefix1 = "ldc 'method__";
                                    String searchPrefix2 = "ldc_w 'method__";
                                    // Searches backwards for the nearest ldc or ldc_w that loads a
                                    // method__ string. The key skips the 5 characters of ldc ' or
                                    // the 7 of ldc_w ' and drops the closing quote, so ldc
                                    // 'method__2$RUBY$run' gives key method__2$RUBY$run and name
                                    // run.
                                    for (int k = j - 1; k >= 0; k--) {
                                        if (dis[k].startsWith(searchPrefix1)) {
                                            String key = dis[k].substring(5, dis[k].length() - 1);
                                            String value = key.substring(key.lastIndexOf("$RUBY$") + 6);
                                            prefixes.put(key, prefix + value);
                                            break;
                                        }
                                        if (dis[k].startsWith(searchPrefix2)) {
                                            String key = dis[k].substring(7, dis[k].length() - 1);
                                            String value = key.substring(key.lastIndexOf("$RUBY$") + 6);
                                            prefixes.put(key, prefix + value);
                                            break;
                                        }
                                    }
                                }
                                if (dis[j].startsWith(BLOCK_DEF_1)) { // e_3a_.tmp.tmp
                                    // The instruction before gives a hint of how the block method is called
                                    String p = dis[j - 1];
                                    // Keeps the text after the first double quote, then after the
                                    // next single quote, of the previous line. If that text starts
                                    // with a backslash, = and block_, the first two characters are
                                    // dropped, the text up to the next backslash plus $RUBY$ forms
                                    // a method name prefix, and the first declared method with
                                    // that prefix is mapped to this path plus block.
                                    p = p.substring(p.indexOf('"') + 1);
                                    p = p.substring(p.indexOf("'") + 1);
                                    if (p.startsWith("\\=block_")) {
                                        p = p.substring(2);
                                        p = p.substring(0, p.indexOf('\\'));
                                        p += "$RUBY$";
                                        for (Method m : clazz.getDeclaredMethods()) {
                                            String mn = m.getName();
                                            if (mn.startsWith(p)) {
                                                prefixes.put(mn, prefix + "block");
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Strip the class name
                String methodName = name.substring(name.lastIndexOf('.') + 1);
                // Only frames whose method got a path produce a row. That row keeps the Java line
                // number and file name, uses the path as its class and leaves the method empty.
                if (prefixes.containsKey(methodName)) {
                    lines.add(stack[i].getLineNumber());
                    methods.add("");
                    klasses.add(prefixes.get(methodName));
                    files.add(stack[i].getFileName());
                    parents.add("");
                    sources.add(name);
                    frameIndex++;
                    parentIndex++;
                }
            } else if (name.startsWith("rubyjit.") && stack[i].getLineNumber() > 0) {
                // For JIT-compiled frames, a method not starting with block_ advances frameIndex
                // once more here, on top of the advance for the row.
                if (!stack[i].getMethodName().startsWith("block_")) {
                    frameIndex++;
                }
                // The Ruby name is the class name without the rubyjit. prefix, cut at its last
                // underscore, with each $ turned into :. For example, rubyjit.Foo$bar_ABC gives
                // Foo:bar.
                String rn = stack[i].getClassName().substring("rubyjit.".length());
                rn = rn.substring(0, rn.lastIndexOf('_'));
                rn = rn.replace('$', ':');
                lines.add(stack[i].getLineNumber());
                methods.add("");
                klasses.add(rn);
                files.add(stack[i].getFileName());
                parents.add("");
                sources.add(name);
                frameIndex++;
                parentIndex++;
            }
        }
        // Rows are formatted as class.method:line (file) followed by the Java frame in brackets.
        // They are printed innermost first, since the lists were built outer to inner, and each
        // row is padded with spaces to the length of the longest row.
        int maxLen = 0;
        ArrayList<String> stackOutput = new ArrayList<String>(lines.size());
        for (int i = 0; i < lines.size(); i++) {
            stackOutput.add(klasses.get(i) + "." + methods.get(i) + ":" + lines.get(i) + " (" + files.get(i) + ")" +
                            "  [" + sources.get(i) + "]");
        }
        for (int i = stackOutput.size() - 1; i >= 0; i--) {
            maxLen = Math.max(maxLen, stackOutput.get(i).length());
        }
        for (int i = stackOutput.size() - 1; i >= 0; i--) {
            System.out.print(stackOutput.get(i));
            for (int j = stackOutput.get(i).length(); j < maxLen; j++) {
                System.out.print(' ');
            }
            System.out.println();
        }

        // The final cursor values show how far the merge consumed each Ruby array.
        System.out.println("frameIndex: " + frameIndex + ", parentIndex: " + parentIndex + ", btIndex: " + btIndex);

        // Ends with the plain Java stack of this call, printed to standard output next to the
        // merged view.
        new Exception().printStackTrace(System.out);
    }

    /**
     * Static, so library paths added by any runner accumulate for as long as this class stays
     * loaded. They feed every later container's load path and every script lookup.
     */
    private static ArrayList<File> libDirs = new ArrayList<File>();
    private final String testDataDir;
    private final String tmpDir;
    private final ClassLoader parentLoader;

    /**
     * Set by getScriptingContainer and cleared by terminateContainer. A non-null value marks the
     * live container that runSnippetWithCurrentContainer and printJRubyStackTrace work on.
     */
    private Object currentContainer;
    private URLClassLoader currentLoader;

    /**
     * Instruction texts, matched exactly against disassembly lines once their leading columns are
     * cut off.
     */
    private static final String MODULE_DEF_1 = "invokevirtual org.jruby.RubyModule.defineOrGetModuleUnder(java.lang.String)org.jruby.RubyModule";
    private static final String CLASS_DEF_1 = "invokevirtual org.jruby.RubyModule.defineOrGetClassUnder(java.lang.String, org.jruby.RubyClass)org.jruby.RubyClass";
    private static final String METHOD_DEF_1 = "invokestatic org.jruby.runtime.Helpers.def(org.jruby.runtime.ThreadContext, org.jruby.runtime.builtin.IRubyObject, java.lang.Object, java.lang.String, java.lang.String, org.jruby.parser.StaticScope, int, java.lang.String, int, org.jruby.internal.runtime.methods.CallConfiguration, java.lang.String)org.jruby.runtime.builtin.IRubyObject";
    /**
     * Fully qualified Class.method names compared with Java stack frames. The _BT_ names mark
     * interpreter entry points tied to Ruby backtrace entries, and the _F_ names mark frames that
     * start merged rows. BLOCK_1, ROOT_BT_1 and the METHOD_BT names also serve as next-inner frame
     * checks.
     */
    private static final String BLOCK_BT_1 = "org.jruby.evaluator.ASTInterpreter.INTERPRET_BLOCK";
    private static final String BLOCK_BT_2 = "org.jruby.ir.interpreter.Interpreter.INTERPRET_BLOCK";
    private static final String BLOCK_F_1 = "org.jruby.runtime.InterpretedBlock.yield";
    private static final String BLOCK_F_2 = "org.jruby.runtime.commonYieldPath.commonYieldPath";
    private static final String BLOCK_1 = "org.jruby.runtime.InterpretedBlock.evalBlockBody";
    private static final String CLASS_BT_1 = "org.jruby.evaluator.ASTInterpreter.INTERPRET_CLASS";
    private static final String CLASS_F_1 = "org.jruby.evaluator.ASTInterpreter.evalClassDefinitionBody";
    private static final String EVAL_BT_1 = "org.jruby.evaluator.ASTInterpreter.INTERPRET_EVAL";
    private static final String EVAL_BT_2 = "org.jruby.ir.interpreter.Interpreter.INTERPRET_EVAL";
    private static final String ROOT_BT_1 = "org.jruby.evaluator.ASTInterpreter.INTERPRET_ROOT";
    private static final String ROOT_F_1 = "org.jruby.Ruby.evalScriptlet";
    private static final String ROOT_F_2 = "org.jruby.Ruby.loadFile";
    private static final String ROOT_F_3 = "org.jruby.Ruby.runInterpreter";
    private static final String ROOT_F_4 = "org.jruby.embed.ScriptingContainer.runScriptlet";
    private static final String METHOD_BT_1 = "org.jruby.evaluator.ASTInterpreter.INTERPRET_METHOD";
    private static final String METHOD_BT_2 = "org.jruby.ir.interpreter.Interpreter.INTERPRET_METHOD";
    private static final String METHOD_F_1 = "org.jruby.internal.runtime.methods.InterpretedMethod.call";
    private static final String METHOD_F_2 = "org.jruby.internal.runtime.methods.InterpretedIRMethod.call";
    /**
     * Matched as a prefix, not exactly, in the block search.
     */
    private static final String BLOCK_DEF_1 = "invokevirtual e_3a_.tmp.tmp.getBlockBody";
}
