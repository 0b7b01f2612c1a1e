/*
 * Loads the inspector native library once, when the class is initialized. The static block runs
 * loadLibrary inside AccessController.doPrivileged, so a subclass such as the natives holder only
 * needs to be initialized, and calling ensureNativeLibLoaded is enough to do that. loadLibrary
 * maps os.name and os.arch to a platform directory name and a file prefix and suffix. It then
 * chooses among three load routes based on system properties. Load failures are printed rather
 * than thrown, so initialization completes even when the library is absent.
 */
package com.sap.jvm.inspector.natives;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

/**
 * Contains the load code for the native library libsapjvm_inspector.so
 *
 */
public class WithNativeLib {

    /**
     * Bare base name without prefix or suffix: System.loadLibrary adds the platform decoration
     * itself, while the explicit-path routes build the file name from prefix, this name and
     * suffix.
     */
    private final static String libName = "sapjvm_inspector";

    /**
     * Thread that drains an input stream into content line by line until end of stream, storing
     * each line with a trailing newline; an IOException stops reading and keeps whatever was read
     * so far.
     */
    private static class StreamConsumer extends Thread {

        InputStream is;
        StringBuffer content = new StringBuffer();

        StreamConsumer(String name, InputStream is) {
            super(name);
            this.is = is;
        }

        @Override
        public void run() {
            try {
                InputStreamReader isr = new InputStreamReader(is);
                BufferedReader br = new BufferedReader(isr);
                String line = null;
                while ((line = br.readLine()) != null) {
                    content.append(line + "\n");
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
    }

    /**
     * Throws IOException when a recognised OS reports an unrecognised architecture, and this check
     * runs before the load step, so it aborts even the java.library.path route. Example: os.name
     * Linux and os.arch amd64 give platform linuxx86_64, prefix lib and suffix .so.
     */
    private static void loadLibrary() throws IOException {
        String platform = null;
        String libnameDefinedByProperty = System.getProperty("com.sap.jvm.inspector.natives.libraryname", "");
        String libDirectoryDefinedByProperty = System.getProperty("com.sap.jvm.inspector.natives.directory", "");
        String platformRootDirectory = System.getProperty("com.sap.jvm.inspector.natives.platformRoot", "");
        String prefix = "lib";
        String suffix = ".so";
        // Lower-cased so the substring and equality checks below match regardless of how the JVM
        // capitalises the values.
        String os = System.getProperty("os.name").toLowerCase();
        String arch = System.getProperty("os.arch").toLowerCase();

        boolean needXBit = false;

        // os.name is matched by substring, so any name containing windows qualifies; Windows drops
        // the lib prefix, giving sapjvm_inspector.dll.
        if (os.indexOf("windows") != -1) {
            suffix = ".dll";
            prefix = "";
            if ("i386".equals(arch) || "x86".equals(arch))
                platform = "ntintel";
            else if ("amd64".equals(arch) || "x86_64".equals(arch))
                platform = "ntamd64";
            else if ("ia64".equals(arch))
                platform = "ntia64";
            else
                throw new IOException("Unknown architecture '" + arch + "' on Windows");
        } else if (os.indexOf("linux") != -1 || os.indexOf("powerpc") != -1) {
            // An os.name containing powerpc is treated the same as Linux.
            if ("i386".equals(arch) || "x86".equals(arch))
                platform = "linuxintel";
            else if ("amd64".equals(arch) || "x86_64".equals(arch))
                platform = "linuxx86_64";
            else if ("ia64".equals(arch))
                platform = "linuxia64";
            else if ("ppc64".equals(arch) || "powerpc".equals(arch))
                platform = "linuxppc64";
            else if ("zarch_64".equals(arch) || "s390x".equals(arch))
                platform = "linuxs390x";
            else
                throw new IOException("Unknown architecture '" + arch + "' on Linux");
        } else if (os.indexOf("sunos") != -1) {
            if ("sparcv9".equals(arch) || "sparc".equals(arch))
                platform = "sun_64";
            else if ("amd64".equals(arch) || "x86".equals(arch))
                platform = "sunx86_64";
            else
                throw new IOException("Unknown architecture '" + arch + "' on Solaris");
        } else if (os.indexOf("hp-ux") != -1) {
            needXBit = true;
            // Unlike the exact comparisons elsewhere, HP-UX architectures are matched by
            // substring, and only PA-RISC also switches the suffix.
            if (arch.indexOf("ia64") != -1) {
                platform = "hpia64";
            } else if (arch.indexOf("pa_risc") != -1) {
                platform = "hp_64";
                suffix = ".sl"; // note the ".sl"
            } else {
                throw new IOException("Unknown architecture '" + arch + "' on HP-UX");
            }
        } else if (os.indexOf("aix") != -1) {
            if ("ppc64".equals(arch)) {
                platform = "rs6000_64";
            } else {
                throw new IOException("Unknown architecture '" + arch + "' on AIX");
            }
        } else if (os.indexOf("os400") != -1 || os.indexOf("os/400") != -1) {
            // Both ppc64 and powerpc map to the same 64-bit platform name.
            if ("ppc64".equals(arch)) {
                platform = "as400_pase_64";
            } else if ("powerpc".equals(arch)) {
                platform = "as400_pase_64";
            } else {
                throw new IOException("Unknown architecture '" + arch + "' on OS/400");
            }
        } 

        // Used as the default file name in the directory route and in the failure message; the
        // platformRoot route rebuilds the same name itself.
        String libraryName = prefix + libName + suffix; 

        try {
            // Without a configured directory the library is resolved via java.library.path.
            if (libDirectoryDefinedByProperty.length() == 0 && platformRootDirectory.length() == 0) {
                System.loadLibrary(libName);
            } else {
                File f = null;

                // platformRoot takes precedence when both directory properties are set, and the
                // libraryname property is ignored there. Example: platformRoot /opt/lib on Linux
                // amd64 gives /opt/lib/linuxx86_64/libsapjvm_inspector.so.
                if (platformRootDirectory.length() != 0) {
                    System.out.println("Use " + platformRootDirectory + " as root director for the native libraries");
                    f = new File(platformRootDirectory + "/" + platform + "/" + prefix + libName + suffix);
                } else {
                    System.out.print("Load inspector library from (com.sap.jvm.inspector.natives.directory) :"
                            + libDirectoryDefinedByProperty + "\n");
                    String libNameToBeUsed = libraryName;
                    // libraryname replaces the whole file name, prefix and suffix included, and is
                    // honoured only together with the directory property.
                    if (libnameDefinedByProperty.length() != 0) {
                        libNameToBeUsed = libnameDefinedByProperty;
                        System.out.print("Using inspector library name (com.sap.jvm.inspector.natives.libraryname) :"
                                + libnameDefinedByProperty + "\n");
                    }
                    f = new File(libDirectoryDefinedByProperty + "/" + libNameToBeUsed);
                }
                System.out.println("Load lib " + f.getAbsolutePath());
                // System.load requires an absolute path; getAbsolutePath resolves a relative
                // property value against the working directory.
                System.load(f.getAbsolutePath());
            }
        } catch (UnsatisfiedLinkError ex) {
            // The link error is swallowed after printing, so class initialization succeeds and the
            // failure surfaces as UnsatisfiedLinkError only when a native method is first called.
            System.out.print("Loading of " + libraryName + " via System.loadLibrary failed because of: "
                    + ex.getMessage() + "\n");
        }
    }

    /**
     * Empty on purpose: the call triggers class initialization, and the JVM runs the static loader
     * at most once per class loader.
     */
    public static void ensureNativeLibLoaded() {
        // noop, just to force load
    }

    static {
        try {
            // Under a security manager, doPrivileged lets the load run with this class's own
            // permissions; an IOException from loadLibrary arrives wrapped in
            // PrivilegedActionException.
            AccessController.doPrivileged(new PrivilegedExceptionAction<Object>() {
                public Object run() throws IOException {
                    loadLibrary();
                    return null;
                }
            });
        } catch (PrivilegedActionException e) {
            // Printed rather than rethrown, so an unknown architecture does not make class
            // initialization fail.
            e.printStackTrace();
        }
    }
}
