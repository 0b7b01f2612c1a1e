package com.sap.jvm.inspector;

import java.io.File;
import java.io.IOException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

/**
 * This base class is the only place where the native library containing inspector support is loaded. 
 * Hence, it must be initialized before any native methods of this library are executed. 
 */
public class WithInspectorNativeLib 
{
	public static final String LIB_BASE_NAME = "sapjvm_inspector";
    /**
     * This must stay above the static block: static initializers run in textual order, and trace
     * reads doTrace during loading.
     */
    private static final boolean doTrace = AccessController.doPrivileged(
			(PrivilegedAction<Boolean>) () -> Boolean.getBoolean("com.sap.jvm.inspector.natives.traceLoading"));

	/**
    * This static initializer loads the native lib.
    */
	static
	{
       try 
       {
          // Privileged, so property reads and library loading use this class's permissions rather
          // than the caller's.
          AccessController.doPrivileged (
          (PrivilegedExceptionAction<Void>) 
          () -> {
        	  loadWithAppropriateMechanism();
        	  return null;
          }
        );
      }
      catch(PrivilegedActionException e)
      {
    	 trace(e);
    	  
         // A failed load fails class initialization. Later uses of this class or its subclasses
         // then get NoClassDefFoundError.
         throw new ExceptionInInitializerError(e);
      }
   }
   
	private static void trace(String msg) {
		if(doTrace)
			System.err.println(msg);
	}
	
	private static void trace(Throwable t) {
		if(doTrace)
			t.printStackTrace(System.err);
	}
	
   private static String getLibraryName()
   {
	   // An explicit name overrides the platform-derived file name and is used exactly as given.
	   String libraryName = System.getProperty("com.sap.jvm.inspector.natives.libraryname");

	   if(libraryName != null && !libraryName.isEmpty()) 
	   {
		   trace("Native library name given by property: " + libraryName);
		   return libraryName;
	   }
	   else
	   {
		   // For example, Linux gives "libsapjvm_inspector.so" and Windows gives
		   // "sapjvm_inspector.dll".
		   String prefix = "lib"; // UNIX default
		   String suffix = ".so"; // Linux default
		   String os = System.getProperty("os.name").toLowerCase();
		   String arch = System.getProperty("os.arch").toLowerCase();
			
		   if (os.indexOf("windows") != -1)
		   {
			   suffix = ".dll";
			   prefix = "";
		   }
		   else if (os.indexOf("hp-ux") != -1 && arch.indexOf("pa_risc") != -1)
		   {
				// The ".sl" suffix applies only on PA-RISC. Other HP-UX architectures keep ".so".
				suffix = ".sl";
		   } else if (os.indexOf("mac os") != -1) {
			   if("amd64".equals(arch) || "x86_64".equals(arch)) {
				   suffix = ".dylib";
			   } else if("x86".equals(arch) || "i386".equals(arch)) {
				   suffix = ".dylib";
			   }
		   }
		   
		   return prefix + LIB_BASE_NAME + suffix;
	   }
   }
   
   private static String getPlatformDirName() throws IOException
   {
	   // Every branch either sets platform or throws, so null is never returned.
	   String platform = null;
		
	   String os = System.getProperty("os.name").toLowerCase();
	   String arch = System.getProperty("os.arch").toLowerCase();
		
	   if (os.indexOf("windows") != -1)
	   {
		   if ("i386".equals(arch) || "x86".equals(arch))
			   platform = "ntintel";
		   else if ("amd64".equals(arch) || "x86_64".equals(arch))
			   platform = "ntamd64";
		   else if ("ia64".equals(arch))
			   platform = "ntia64";
		   else throw new IOException ("Unknown architecture '" + arch + "' on Windows");
	   } 
	   else if (os.indexOf("linux") != -1 || os.indexOf("powerpc") != -1)
	   {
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
		   else throw new IOException ("Unknown architecture '" + arch + "' on Linux");
	   } 
	   else if (os.indexOf("sunos") != -1)
	   {
		   if ("sparcv9".equals(arch) || "sparc".equals(arch))
			   platform = "sun_64";
		   else if ("amd64".equals(arch) || "x86".equals(arch))
			   platform = "sunx86_64";
		   else
			   throw new IOException ("Unknown architecture '" + arch + "' on Solaris");
	   } 
	   else if (os.indexOf("hp-ux") != -1)
	   {
		   if (arch.indexOf("ia64") != -1)
			   platform = "hpia64";
		   else if (arch.indexOf("pa_risc") != -1)
			   platform = "hp_64";
		   else
			   throw new IOException ("Unknown architecture '" + arch + "' on HP-UX");
	   }
	   else if (os.indexOf("aix") != -1)
	   {
		   if ("ppc64".equals(arch))
			   platform = "rs6000_64";
		   else
			   throw new IOException ("Unknown architecture '" + arch + "' on AIX");
	   }
	   else if (os.indexOf("os400") != -1 || os.indexOf("os/400") != -1)
	   {
		   if ("ppc64".equals(arch) || "powerpc".equals(arch))
			   platform = "as400_pase_64";
		   else
			   throw new IOException ("Unknown architecture '" + arch + "' on OS/400");
	   } else if(os.indexOf("mac os") != -1) {
		   if("amd64".equals(arch) || "x86_64".equals(arch))
			   platform = "bsdx86_64";
		   else if("x86".equals(arch) || "i386".equals(arch))
			   platform = "bsdintel";
		   else {
			   throw new IOException ("Unknown architecture '" + arch + "' on Mac OS X");
		   }
	   }
	   else throw new IOException("Unknown os '" + os + "'.");
			
	   return platform;
   }
   
   
   /**
    * Loads the native library in an appropriate way:
    * If a platform root directory property was set, it is used, otherwise if a library directory
    * property is set it is used to find the library to load. If no such property is set,
    * the default System.loadLibrary mechanism is used.
    * 
    * @throws IOException if the library to-be-loaded doesn't seem to be there
    */
	private static void loadWithAppropriateMechanism() throws IOException
	{
		String platformRootDirectory = System.getProperty("com.sap.jvm.inspector.natives.platformRoot");
		// Precedence is platform root first, then library directory, then java.library.path.
		if(platformRootDirectory != null && !platformRootDirectory.isEmpty())
		{
			loadFromPlatformRoot(platformRootDirectory);
		}
		else
		{
			String libDirectory = System.getProperty("com.sap.jvm.inspector.natives.directory");

			if (libDirectory != null && !libDirectory.isEmpty()) {
				loadFromDirectory(libDirectory);
			} else {		
				// loadLibrary maps the base name to the platform file name itself and searches
				// java.library.path.
				System.loadLibrary(LIB_BASE_NAME);
			}
		}
	}

	/**
	 * Loads the native library excpecting a platform root directory structure,
	 * i.e. a directory containing several sub-directories for each platform.
	 * 
	 * @param platformRoot the absolute path to the platform root directory
	 * @throws IOException if the library to-be-loaded doesn't seem to be there
	 */
	private static void loadFromPlatformRoot(String platformRoot) throws IOException {
		trace("Loading library " + LIB_BASE_NAME + " from platform root directory " + platformRoot + ".");
		String platform = getPlatformDirName();
		// For example, root "/opt/x" on Linux amd64 gives
		// "/opt/x/linuxx86_64/libsapjvm_inspector.so".
		loadFromDirectory(platformRoot + File.separator + platform);		
	}

	/**
	 * Loads the native library from a directory which contains the library directly without
	 * any further platform directories.
	 * 
	 * @param libDirectory the absolute path to a directory containing the right platform library
	 * @throws IOException if the library to-be-loaded doesn't seem to be there
	 */
	private static void loadFromDirectory(String libDirectory) throws IOException {
		trace("Loading library " + LIB_BASE_NAME + " from directory " + libDirectory + ".");
		String libraryName = getLibraryName();
		// System.load requires an absolute path. A relative directory is resolved against the
		// working directory.
		String libpath = new File(libDirectory + File.separator + libraryName).getAbsolutePath();
		trace("Loading " + libpath + "...");
		System.load(libpath);
	}
}
