/*
 * Loads the sapjvm_inspector native library in a static initializer, before any subclass's native
 * methods are used. loadLibrary maps os.name and os.arch to a platform directory name and the
 * file's prefix and suffix. It then either calls System.loadLibrary with the JVM's default search
 * path or loads an absolute file path built from system properties. Load failures are printed, not
 * thrown, so the class still finishes initializing when the library is missing.
 */
package com.sap.jvm.inspector;

import java.io.File;
import java.io.IOException;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

/**
 * Classes that derive from this base class make sure that the native library
 * has been loaded before access to native functions.
 *
 */
public class WithInspectorNativeLib {

    /**
     * Base name only; the prefix and suffix are added for explicit file paths, and
     * System.loadLibrary adds the platform's own.
     */
    static private final String libName = "sapjvm_inspector";

    static {
        try {
            // The load runs with this class's own permissions, so a caller that lacks them under a
            // security manager does not block it.
            AccessController.doPrivileged(new PrivilegedExceptionAction<Void>() {

                @Override
                public Void run() throws Exception {
                    loadLibrary();
                    return null;
                }
            });
        } catch (PrivilegedActionException e) {
            // An IOException for an unknown architecture is wrapped in a PrivilegedActionException
            // and ends up here, printed, with no library loaded.
            e.printStackTrace();
        }
    }

    private static void loadLibrary() throws IOException {
        String platform = null;
        String libnameDefinedByProperty="";
        // None of the three properties is required; an empty string stands for "not set" in the
        // checks below.
        libnameDefinedByProperty = System.getProperty("com.sap.jvm.inspector.natives.libraryname","");
        String libDirectoryDefinedByProperty="";
        libDirectoryDefinedByProperty = System.getProperty("com.sap.jvm.inspector.natives.directory","");
        String platformRootDirectory="";
        platformRootDirectory = System.getProperty("com.sap.jvm.inspector.natives.platformRoot","");
        // These defaults apply to every branch that does not override them.
        String prefix = "lib";
        String suffix = ".so";

        String os = System.getProperty("os.name").toLowerCase();
        String arch = System.getProperty("os.arch").toLowerCase();

        // os.name is matched by lowercase substring. For example, "Windows 10" with arch "amd64"
        // gives platform ntamd64 and file sapjvm_inspector.dll.
        if (os.indexOf("windows") != -1) {
            suffix = ".dll";
            prefix = "";
            if ("i386".equals(arch) || "x86".equals(arch)) {
                platform = "ntintel";
            } else if ("amd64".equals(arch) || "x86_64".equals(arch)) {
                platform = "ntamd64";
            } else if ("ia64".equals(arch)) {
                platform = "ntia64";
            } else {
                throw new IOException("Unknown architecture '" + arch + "' on Windows");
            }
        } else if (os.indexOf("linux") != -1 || os.indexOf("powerpc") != -1) {
            if ("i386".equals(arch) || "x86".equals(arch)) {
                platform = "linuxintel";
            } else if ("amd64".equals(arch) || "x86_64".equals(arch)) {
                platform = "linuxx86_64";
            } else if ("ia64".equals(arch)) {
                platform = "linuxia64";
            } else if ("ppc64".equals(arch) || "powerpc".equals(arch)) {
                platform = "linuxppc64";
            } else if ("ppc64le".equals(arch)) { // ppc64 little endian
                platform = "linuxppc64le";
            } else if ("zarch_64".equals(arch) || "s390x".equals(arch)) {
                platform = "linuxs390x";
            } else {
                throw new IOException("Unknown architecture '" + arch + "' on Linux");
            }
        } else if (os.indexOf("sunos") != -1) {
            if ("sparcv9".equals(arch) || "sparc".equals(arch)) {
                platform = "sun_64";
            } else if ("amd64".equals(arch) || "x86".equals(arch)) {
                platform = "sunx86_64";
            } else {
                throw new IOException("Unknown architecture '" + arch + "' on Solaris");
            }
        } else if (os.indexOf("hp-ux") != -1) {
            // HP-UX matches the architecture by substring, while the other branches need an exact
            // value.
            if (arch.indexOf("ia64") != -1) {
                platform = "hpia64";
            } else if (arch.indexOf("pa_risc") != -1) {
                platform = "hp_64";
                // Only PA-RISC uses .sl; HP-UX on ia64 keeps the .so default.
                suffix = ".sl";
            } else {
                throw new IOException("Unknown architecture '" + arch + "' on HP-UX");
            }
        } else if (os.indexOf("aix") != -1) {
            if ("ppc64".equals(arch)) {
                platform = "rs6000_64";
            } else {
                throw new IOException("Unknown architecture '" + arch + "' on AIX");
            }
        } else if ((os.indexOf("os400") != -1) || (os.indexOf("os/400") != -1)) {
            if ("ppc64".equals(arch) || "powerpc".equals(arch))  {
                platform = "as400_pase_64";
            } else {
                throw new IOException("Unknown architecture '" + arch + "' on OS/400");
            }
        } else if (os.indexOf("mac os") != -1) {
            if ("amd64".equals(arch) || "x86_64".equals(arch)) {
                platform = "bsdx86_64";
                suffix = ".dylib";
            } else if ("x86".equals(arch) || "i386".equals(arch)) {
                platform = "bsdintel";
                suffix = ".dylib";
            } else {
                throw new IOException("Unknown architecture '" + arch + "' on Mac OS X");
            }
        }
        // For example, Linux on x86_64 gives libsapjvm_inspector.so. This is the default file name
        // in directory mode and the name shown in the failure message.
        String libraryName = prefix + libName + suffix;
        try {

            // With neither path property set, the JVM resolves libName through java.library.path,
            // and the platform mapping only chose the suffix.
            if (libDirectoryDefinedByProperty.length() == 0 && platformRootDirectory.length() == 0) {
                System.loadLibrary(libName);
            } else {
                File f=null;
                // The platformRoot property wins over the directory property, and the libraryname
                // property is ignored here. The path is root/platform/file, for example
                // root/linuxx86_64/libsapjvm_inspector.so.
                if (platformRootDirectory.length() != 0) {
                    System.out.println("Using "+platformRootDirectory+" as root directory for inspector native library");
                    f = new File(platformRootDirectory+"/"+platform+"/"+prefix + libName + suffix);
                } else {
                    System.out.println("Load inspector library from (com.sap.jvm.inspector.natives.directory) :"+libDirectoryDefinedByProperty);
                    
                    // default lib name, if the system property is not defined.
                    String libNameToBeUsed=libraryName;
                    if (libnameDefinedByProperty.length()!=0) {
                        // The property replaces the whole file name, so no prefix or suffix is
                        // added to it.
                        libNameToBeUsed=libnameDefinedByProperty;
                        System.out.println("Using inspector library name (com.sap.jvm.inspector.natives.libraryname) :"+libnameDefinedByProperty);
                    }
                    f = new File(libDirectoryDefinedByProperty+"/" + libNameToBeUsed);                
                }
                System.out.println("Load lib "+f.getAbsolutePath());
                // System.load needs an absolute path, so relative property values are resolved
                // against the working directory.
                System.load(f.getAbsolutePath());
            }
        } catch (UnsatisfiedLinkError ex) {
            // Only link errors are caught here, and the message always names the default file name
            // even when another file was tried.
            System.out.println("Loading of " + libraryName + " failed because of: " + ex.getMessage());
        }
    }


}
