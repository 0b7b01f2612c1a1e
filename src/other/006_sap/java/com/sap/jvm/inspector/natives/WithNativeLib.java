/*
 * Loads the sapjvm_inspector native library once, during class initialization, so that subclasses
 * such as InspectorNatives can call their natives. loadLibrary runs inside
 * AccessController.doPrivileged and maps os.name and os.arch to a platform directory name and a
 * file suffix. It then either lets System.loadLibrary search java.library.path or loads an
 * absolute file built from system properties. Failures are printed, not thrown, so the class still
 * initializes, and later native calls fail with UnsatisfiedLinkError.
 */
package com.sap.jvm.inspector.natives;

import java.io.File;
import java.io.IOException;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

public class WithNativeLib
{

	/**
	 * Bare base name: System.loadLibrary adds the platform's own prefix and suffix, while the
	 * manual paths add the prefix and suffix chosen in loadLibrary.
	 */
	private static final  String          libName     = "sapjvm_inspector";

	static {
        try 
        {
            // An IOException from loadLibrary, such as an unknown architecture, arrives here
            // wrapped in PrivilegedActionException. An UnsatisfiedLinkError is handled inside
            // loadLibrary itself.
            AccessController.doPrivileged(new PrivilegedExceptionAction<Object>()
                    {
                public Object run() throws IOException
                {
                    loadLibrary();
                    return null;
                }
                    }
            );
        } catch (PrivilegedActionException e)
        {
            e.printStackTrace();
        }
	}

	/**
     * This method loads the according implementation library.
     * 
     * @throws IOException 
     *           If the architecture is unknown on the detected operating system
     * 		
     */
	private static void loadLibrary()
        throws IOException
	{
		// Stays null if os.name matches no branch below, and no exception is thrown in that case;
		// string concatenation then puts null as the directory name under platformRoot.
		String platform = null;
        // Each of these properties defaults to the empty string, which the code below treats as
        // not set.
        String libnameDefinedByProperty = System.getProperty("com.sap.jvm.inspector.natives.libraryname", "");
        String libDirectoryDefinedByProperty = System.getProperty("com.sap.jvm.inspector.natives.directory", "");
        String platformRootDirectory = System.getProperty("com.sap.jvm.inspector.natives.platformRoot", "");
		// Unix-style defaults; the Windows, HP-UX PA-RISC and Mac OS branches override them.
		String prefix = "lib";
		String suffix = ".so";
		// Lower-cased so that the substring tests below match regardless of case.
		String os = System.getProperty("os.name").toLowerCase();
		String arch = System.getProperty("os.arch").toLowerCase();

		// The families are tested in order and the first match wins. For example, an os.name
		// containing windows with os.arch amd64 gives platform ntamd64, an empty prefix and the
		// .dll suffix.
		if (os.indexOf("windows") != -1) 
		{
			suffix = ".dll";
			prefix = "";
			if ("i386".equals(arch) || "x86".equals(arch))
				platform = "ntintel";
			else if ("amd64".equals(arch) || "x86_64".equals(arch))
				platform = "ntamd64";
			else if ("ia64".equals(arch))
				platform = "ntia64";
			else
				throw new IOException("Unknown architecture '"+arch+"' on Windows");
		}
		else if (os.indexOf("linux") != -1 || os.indexOf("powerpc") != -1)
		{
			// An os.name containing powerpc also reaches this branch. Arch x86_64 gives
			// linuxx86_64 and keeps the lib prefix and the .so suffix.
			if ("i386".equals(arch) || "x86".equals(arch))
				platform = "linuxintel";
			else if ("amd64".equals(arch) || "x86_64".equals(arch))
				platform = "linuxx86_64";
			else if ("ia64".equals(arch))
				platform = "linuxia64";
			else if ("ppc64".equals(arch) || "powerpc".equals(arch))
				platform = "linuxppc64";
			else if ("ppc64le".equals(arch))
				platform = "linuxppc64le";
			else if ("zarch_64".equals(arch) || "s390x".equals(arch))
				platform = "linuxs390x";
			else
				throw new IOException("Unknown architecture '"+arch+"' on Linux");
		}
		else if (os.indexOf("sunos") != -1) 
		{
			// sparc and sparcv9 both map to sun_64, and amd64 and x86 both map to sunx86_64.
			if ("sparcv9".equals(arch) || "sparc".equals(arch))
				platform = "sun_64";
			else if ("amd64".equals(arch) || "x86".equals(arch))
				platform = "sunx86_64";
			else
				throw new IOException("Unknown architecture '"+arch+"' on Solaris");
		}
		else if (os.indexOf("hp-ux") != -1) 
		{
			// Here arch is matched by substring, not exact equality. Only the PA-RISC case changes
			// the suffix, to .sl.
			if (arch.indexOf("ia64") != -1)
				platform = "hpia64";
			else if (arch.indexOf("pa_risc") != -1)
			{
				platform = "hp_64";
				suffix = ".sl";
			}
			else
				throw new IOException("Unknown architecture '"+arch+"' on HP-UX");
		}
		else if (os.indexOf("aix") != -1) 
		{
			// Only ppc64 is accepted here; the suffix stays .so.
			if ("ppc64".equals(arch))
				platform = "rs6000_64";
			else
				throw new IOException("Unknown architecture '"+arch+"' on AIX");
		}
		else if (os.indexOf("os400") != -1 || os.indexOf("os/400") != -1) 
		{
			if ("ppc64".equals(arch) || "powerpc".equals(arch))
				platform = "as400_pase_64";
			else
				throw new IOException("Unknown architecture '"+arch+"' on OS/400");
		}
		else if (os.indexOf("mac os") != -1) 
		{
			// Both Mac architectures switch the suffix to .dylib and keep the lib prefix.
			if ("amd64".equals(arch) || "x86_64".equals(arch)) {
				platform = "bsdx86_64";
				suffix = ".dylib";
			} else if ("x86".equals(arch) || "i386".equals(arch)) {
				platform = "bsdintel";
				suffix = ".dylib";
			} else {
				throw new IOException("Unknown architecture '"+arch+"' on Mac OS X");
			}
		}

        // File name for the manual load paths and for the failure message, for example
        // libsapjvm_inspector.so on Linux or sapjvm_inspector.dll on Windows.
        String libraryName = prefix + libName + suffix;
        try
        {
            // With neither directory property set, the JVM searches java.library.path, and
            // platform and the libraryname property go unused.
            if (libDirectoryDefinedByProperty.length() == 0 && platformRootDirectory.length() == 0)
            {
                System.loadLibrary(libName);
            }
            else
            {
                File f = null;
                // platformRoot takes precedence: when it is set, the directory and libraryname
                // properties are ignored.
                if(platformRootDirectory.length() == 0)
                {
                    System.out.print( "Load inspector library from (com.sap.jvm.inspector.natives.directory) :"+libDirectoryDefinedByProperty+"\n" );
                    String libNameToBeUsed = libraryName;
                    // libraryname replaces the whole file name, prefix and suffix included, and
                    // only takes effect together with the directory property.
                    if(libnameDefinedByProperty.length() != 0)
                    {
                        libNameToBeUsed = libnameDefinedByProperty;
                        System.out.print( "Using inspector library name (com.sap.jvm.inspector.natives.libraryname) :"+libnameDefinedByProperty+"\n" );
                    }

                    f = new File(libDirectoryDefinedByProperty+"/"+libNameToBeUsed);
                }
                else
                {
                    System.out.println("Use "+platformRootDirectory+" as root director for the native libraries");
                    // The path is root/platform/file, for example
                    // root/linuxx86_64/libsapjvm_inspector.so.
                    f = new File(platformRootDirectory+ "/"+platform+"/"+prefix+libName+suffix);                
                }
                System.out.println("Load lib "+f.getAbsolutePath() );
                // System.load requires an absolute path; getAbsolutePath resolves a relative
                // property value against the working directory.
                System.load(f.getAbsolutePath());
            }
        }
        catch(UnsatisfiedLinkError ex)
        {
            // The error is only printed, so class initialization completes without the library.
            System.out.print( "Loading of "+libraryName+" via System.loadLibrary failed because of: "+ex.getMessage()+"\n" );
        }
	}

	/**
	 * ensures that the implementation library is loaded.
	 */
	public static void ensureNativeLibLoaded() {}	
}
