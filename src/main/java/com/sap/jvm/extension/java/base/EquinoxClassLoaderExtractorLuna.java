/*
 * Extracts a ClassLoaderInformation from an Equinox bundle class loader by reflection: its bundle
 * symbolic name, the file URLs of its host and fragment classpath entries, the class loaders of
 * the bundles it requires, and text labels for those required bundles and attached fragments.
 * getInfo filters loaders by class, and getInfoImpl runs under doPrivileged and reuses or builds
 * an extractor whose Class and Method handles getExtractor resolves once. getInfoForLoaderImpl
 * then walks the class loader, classpath manager, bundle loader and wiring objects with those
 * handles. The built extractor and the loader class it belongs to are shared across threads
 * through refHolder.
 */
package com.sap.jvm.extension.java.base;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.List;

public class EquinoxClassLoaderExtractorLuna {
	private static final String EQUINOX_CLASS_LOADER_NAME = "org.eclipse.osgi.internal.loader.EquinoxClassLoader";
	private static final String MODULE_CLASS_LOADER_NAME = "org.eclipse.osgi.internal.loader.ModuleClassLoader";
	private static final String CLASS_PATH_MANAGER_NAME = "org.eclipse.osgi.internal.loader.classpath.ClasspathManager";
	private static final String CLASS_PATH_ENTRY_NAME = "org.eclipse.osgi.internal.loader.classpath.ClasspathEntry";
	private static final String FRAGMENT_CLASSPATH_NAME = "org.eclipse.osgi.internal.loader.classpath.FragmentClasspath";
	private static final String BUNDLE_FILE_NAME = "org.eclipse.osgi.storage.bundlefile.BundleFile";
	private static final String BUNDLE_LOADER_NAME = "org.eclipse.osgi.internal.loader.BundleLoader";
	private static final String BUNDLE_NAME = "org.osgi.framework.Bundle";
	private static final String MODULE_WIRING_NAME = "org.eclipse.osgi.container.ModuleWiring";
	private static final String MODULE_REVISION_NAME = "org.eclipse.osgi.container.ModuleRevision";
	private static final String GENERATION_NAME = "org.eclipse.osgi.storage.BundleInfo$Generation";
	private static final String MODULE_WIRE_NAME = "org.eclipse.osgi.container.ModuleWire";

	/**
	 * Cache pairing the loader class an extractor was built for with that extractor. It is
	 * replaced as a whole object, never mutated, and volatile so that readers see a fully built
	 * holder; it starts out empty, so the first call always takes the name check in getInfo.
	 */
	private static volatile ReferenceHolder<EquinoxClassLoaderExtractorLuna> refHolder = new ReferenceHolder<EquinoxClassLoaderExtractorLuna>(null, null);

	/**
	 * Read once at class initialization, so enabling or disabling the feature later has no effect
	 * on this class.
	 */
	private static final boolean isEnabled = EquinoxClassLoaderExtractor.isEnabled();
	
	public static ClassLoaderInformation getInfo(ClassLoader loader) {
		if (!isEnabled) return null;
		WeakReference<Class<? extends ClassLoader>> ref = refHolder.loaderClassRef;
		// Fast path: an identity match with the cached loader class skips the string comparison.
		// The cached class can only have been stored after passing the name check below, so this
		// accepts nothing that check would reject.
		if (ref.get() == loader.getClass()) {
			return getInfoImpl(loader);
		}
		String name = loader.getClass().getName();
		// Only the exact Equinox loader class name qualifies; subclasses or other loaders with a
		// different name return null.
		if (name.equals(EQUINOX_CLASS_LOADER_NAME)) {			
			return getInfoImpl(loader);
		}
		return null;
	}
	
	private static ClassLoaderInformation getInfoImpl(final ClassLoader loader) {		
		try {
			return AccessController.doPrivileged(new PrivilegedAction<ClassLoaderInformation>() {
				@Override
				public ClassLoaderInformation run() {
					ReferenceHolder<EquinoxClassLoaderExtractorLuna> holder = refHolder; 
					EquinoxClassLoaderExtractorLuna extractor = holder.extractorRef.get();
					// The cached extractor is reused only when it was built for this exact Class
					// object. A loader class with the same name but defined by another class
					// loader gets a fresh extractor, because its reflective handles belong to a
					// different class.
					if (extractor != null && holder.loaderClassRef.get() == loader.getClass()) {
						return extractor.getInfoForLoader(loader);
					}
					try {
						extractor = getExtractor(loader);
						// Publishes the new extractor for later calls; concurrent threads may each
						// build one, and the last write wins.
						refHolder = new ReferenceHolder<EquinoxClassLoaderExtractorLuna>(loader.getClass(), extractor);
						return extractor.getInfoForLoader(loader);
					} catch (ClassNotFoundException e) {				
					} catch (NoSuchMethodException e) {				
					} catch (NoSuchFieldException e) {				
					} catch (SecurityException e) {				
					}
					// Any reflective lookup failure yields null rather than an exception; anything
					// else thrown inside, including runtime exceptions from the walk, is swallowed
					// by the outer catch, which also returns null.
					return null;	
				}	
			});
		} catch (Throwable t) { }
		return null;
	}
		
	public ClassLoaderInformation getInfoForLoader(ClassLoader loader) {
		try {
			return getInfoForLoaderImpl(loader);
		} catch (IllegalAccessException e) {
			return null;
		} catch (InvocationTargetException e) {
			return null;
		}
	}
		
	/**
	 * Steps run in a fixed order so the dependency labels list every "Required Bundle: x" entry
	 * before any "Fragment: y" entry. For example, a bundle requiring a and b with fragment f
	 * yields dependencies [Required Bundle: a, Required Bundle: b, Fragment: f].
	 */
	private ClassLoaderInformation getInfoForLoaderImpl(ClassLoader loader) throws IllegalAccessException, InvocationTargetException {
		final String[] urls = getUrls(loader);	
		Object bundleLoader = getBundleLoader(loader);
		Object bundle = getBundle(loader);
		String name = getSymbolicName(bundle);
		final ArrayList<String> toAdd = new ArrayList<String>();
		ClassLoader[] parents = getClassLoadersFromBundleLoader(bundleLoader, toAdd);
		addFragmentNames(loader, toAdd);
		// An empty label list is reported as null, not as an empty array.
		String[] dependencies = toAdd.size() == 0 ? null : toAdd.toArray(new String[toAdd.size()]);		
		return new ClassLoaderInformation(loader, name, parents, urls, dependencies);
	}
		
	/**
	 * Resolves every Equinox type by name through EquinoxClassLoaderExtractor.forName with the
	 * examined loader, then looks up the public no-argument getters (plus
	 * getRequiredModuleWires(String)) used by the walk. Any missing class or method aborts the
	 * whole build with a checked exception, so a returned extractor always has every field set.
	 */
	private static EquinoxClassLoaderExtractorLuna getExtractor(ClassLoader loader) throws ClassNotFoundException, NoSuchMethodException, NoSuchFieldException, SecurityException {
		EquinoxClassLoaderExtractorLuna result = new EquinoxClassLoaderExtractorLuna();
		result.equinoxClassLoaderClass = EquinoxClassLoaderExtractor.forName(loader, EQUINOX_CLASS_LOADER_NAME);
		result.moduleClassLoaderClass = EquinoxClassLoaderExtractor.forName(loader, MODULE_CLASS_LOADER_NAME);
		result.bundleLoaderClass = EquinoxClassLoaderExtractor.forName(loader, BUNDLE_LOADER_NAME );
		result.classPathEntryClass = EquinoxClassLoaderExtractor.forName(loader, CLASS_PATH_ENTRY_NAME);
		result.bundleFileClass = EquinoxClassLoaderExtractor.forName(loader, BUNDLE_FILE_NAME);
		result.classpathManagerClass = EquinoxClassLoaderExtractor.forName(loader, CLASS_PATH_MANAGER_NAME);
		result.fragmentClasspathClass = EquinoxClassLoaderExtractor.forName(loader, FRAGMENT_CLASSPATH_NAME);
		result.bundleClass = EquinoxClassLoaderExtractor.forName(loader, BUNDLE_NAME);
		result.moduleWiringClass = EquinoxClassLoaderExtractor.forName(loader, MODULE_WIRING_NAME);
		result.moduleRevisionClass = EquinoxClassLoaderExtractor.forName(loader, MODULE_REVISION_NAME);
		result.generationClass = EquinoxClassLoaderExtractor.forName(loader, GENERATION_NAME);
		result.moduleWireClass = EquinoxClassLoaderExtractor.forName(loader, MODULE_WIRE_NAME);
		result.getClassPathManagerMethod = result.equinoxClassLoaderClass.getMethod("getClasspathManager");
		result.getBundleLoaderMethod = result.equinoxClassLoaderClass.getMethod("getBundleLoader");
		result.getFragmentClasspathsMethod = result.classpathManagerClass.getMethod("getFragmentClasspaths");
		result.getHostClassPathEntriesMethod = result.classpathManagerClass.getMethod("getHostClasspathEntries");
		result.getEntriesMethod = result.fragmentClasspathClass.getMethod("getEntries");
		result.getGenerationMethod = result.fragmentClasspathClass.getMethod("getGeneration");
		result.getBundleFileMethod = result.classPathEntryClass.getMethod("getBundleFile"); 
		result.getBaseFileMethod = result.bundleFileClass.getMethod("getBaseFile");
		result.getWiringMethod = result.bundleLoaderClass.getMethod("getWiring");
		result.getBundleMethod = result.moduleClassLoaderClass.getMethod("getBundle");
		result.getSymbolicNameMethod = result.bundleClass.getMethod("getSymbolicName");
		result.getClassLoaderMethod = result.moduleWiringClass.getMethod("getClassLoader");
		result.getRequiredModuleWiresMethod = result.moduleWiringClass.getMethod("getRequiredModuleWires", String.class);
		result.getRevisionWiringMethod = result.moduleWiringClass.getMethod("getRevision");
		result.getSymbolicNameRevisionMethod = result.moduleRevisionClass.getMethod("getSymbolicName");
		result.getRevisionGenerationMethod = result.generationClass.getMethod("getRevision");
		result.getProviderWiringMethod = result.moduleWireClass.getMethod("getProviderWiring");
		return result;
	}
	
	/**
	 * The Class and Method fields below are written only inside getExtractor, before the instance
	 * is published, and never changed afterwards.
	 */
	private Class<?> equinoxClassLoaderClass;
	private Class<?> moduleClassLoaderClass;
	private Class<?> bundleLoaderClass;
	private Class<?> classPathEntryClass;
	private Class<?> classpathManagerClass;
	private Class<?> fragmentClasspathClass;
	private Class<?> bundleFileClass;
	private Class<?> bundleClass;
	private Class<?> moduleWiringClass;
	private Class<?> moduleRevisionClass;
	private Class<?> generationClass;
	private Class<?> moduleWireClass;

	
	private Method getClassPathManagerMethod;
	private Method getBundleLoaderMethod;
	private Method getFragmentClasspathsMethod;
	private Method getHostClassPathEntriesMethod;
	private Method getEntriesMethod;
	private Method getGenerationMethod;
	private Method getBundleFileMethod;
	private Method getBaseFileMethod;
	private Method getWiringMethod;
	private Method getBundleMethod;
	private Method getSymbolicNameMethod;
	private Method getClassLoaderMethod;
	private Method getRequiredModuleWiresMethod;
	private Method getRevisionWiringMethod;
	private Method getSymbolicNameRevisionMethod;
	private Method getRevisionGenerationMethod;
	private Method getProviderWiringMethod;
	
	private Object getBundleLoader(Object loader) throws IllegalAccessException, InvocationTargetException {
		if (equinoxClassLoaderClass.isAssignableFrom(loader.getClass())) {
			Object result = getBundleLoaderMethod.invoke(loader);
			// A result of another type is reported as no bundle loader (null).
			if (bundleLoaderClass.isAssignableFrom(result.getClass())) {
				return result;
			}
		}			
		return null;
	}
	
	private Object getBundle(Object loader) throws IllegalAccessException, InvocationTargetException {
		if (equinoxClassLoaderClass.isAssignableFrom(loader.getClass())) {
			Object bundle = getBundleMethod.invoke(loader);
			// Returns null for a null bundle or an object that is not an OSGi Bundle, which
			// getSymbolicName then turns into a null name.
			if (bundle != null && bundleClass.isAssignableFrom(bundle.getClass())) {
				return bundle;
			}
		}
		return null;
	}
	
	private String getSymbolicName(Object bundle) throws IllegalAccessException, InvocationTargetException {
		if (bundle == null) return null;
		Object name = getSymbolicNameMethod.invoke(bundle);
		if (name instanceof String) {
			return (String) name;
		}
		return null;
	}
	
	private void addFragmentNames(Object loader, ArrayList<String> toAdd) throws IllegalAccessException, InvocationTargetException {
		if (loader == null) return;
		if (!equinoxClassLoaderClass. isAssignableFrom(loader.getClass())) return;
		Object manager = getClassPathManagerMethod.invoke(loader);
		Object fragmentClasspaths = getFragmentClasspathsMethod.invoke(manager);
		// A result that is not an array means no fragments. Entries, generations or revisions of
		// unexpected types are skipped silently, and a null symbolic name appears as the text
		// "Fragment: null".
		if (fragmentClasspaths instanceof Object[]) {
			for (Object fragmentClasspath : (Object[]) fragmentClasspaths) {
				if (fragmentClasspathClass.isAssignableFrom(fragmentClasspath.getClass())) {
					Object generation = getGenerationMethod.invoke(fragmentClasspath);
					if (generation != null && generationClass.isAssignableFrom(generation.getClass())) {
						Object revision = getRevisionGenerationMethod.invoke(generation);
						if (revision != null && moduleRevisionClass.isAssignableFrom(revision.getClass())) {
							toAdd.add("Fragment: " + getSymbolicNameRevisionMethod.invoke(revision));
						}
					}
				}	
			}		
		}		
	}
		
	private ClassLoader[] getClassLoadersFromBundleLoader(Object bundleLoader, ArrayList<String> toAdd) throws IllegalAccessException, InvocationTargetException {
		if (!bundleLoaderClass.isAssignableFrom(bundleLoader.getClass())) {
			return null;
		}
		Object wiring = getWiringMethod.invoke(bundleLoader);
		if (!moduleWiringClass.isAssignableFrom(wiring.getClass())) {
			return null;
		}
	
		// The cast makes invoke receive a one-element argument array holding a null namespace. A
		// bare null would be taken as the whole argument array, meaning no arguments, and the call
		// would fail.
		Object requiredWires = getRequiredModuleWiresMethod.invoke(wiring, (String) null);
		if (!(requiredWires instanceof List<?>)) return null;
		List<?> requiredWiresList = (List<?>) requiredWires;
		List<ClassLoader> result = new ArrayList<ClassLoader>(); 
		for (Object requiredWire : requiredWiresList) {			
			if (!moduleWireClass.isAssignableFrom(requiredWire.getClass())) {
				continue;
			}
			Object providerWiring = getProviderWiringMethod.invoke(requiredWire);
			if (!moduleWiringClass.isAssignableFrom(providerWiring.getClass())) {
				continue;
			}
			Object loader = getClassLoaderMethod.invoke(providerWiring);
			// A wire contributes a parent loader only when its provider wiring yields a
			// ClassLoader. Its "Required Bundle" label is still added afterwards as long as the
			// provider revision has the expected type.
			if (loader instanceof ClassLoader) {
				result.add((ClassLoader)loader);
			}
			Object revision = getRevisionWiringMethod.invoke(providerWiring);
			if (!moduleRevisionClass.isAssignableFrom(revision.getClass())) {
				continue;
			}
			toAdd.add("Required Bundle: " + getSymbolicNameRevisionMethod.invoke(revision));					
		}
		// Unlike the URLs and dependency labels, an empty result here is returned as an empty
		// array, not as null.
		return result.toArray(new ClassLoader[result.size()]);
	}
	
	private String[] getUrls(Object loader) throws IllegalAccessException, InvocationTargetException {
		if (loader == null) return null;
		if (!equinoxClassLoaderClass.isAssignableFrom(loader.getClass())) return null;
		Object manager = getClassPathManagerMethod.invoke(loader);
		ArrayList<String> urls = new ArrayList<String>();
		// Host entries are collected first and each fragment's entries after them, so URL order
		// follows the classpath search order as the manager reports it.
		Object classpathEntries = getHostClassPathEntriesMethod.invoke(manager);
		addUrlsForClasspathEntries(classpathEntries, urls);
		Object fragmentClasspaths = getFragmentClasspathsMethod.invoke(manager);
		if (fragmentClasspaths instanceof Object[]) {
			for (Object fragmentClasspath : (Object[]) fragmentClasspaths) {
				if (fragmentClasspathClass.isAssignableFrom(fragmentClasspath.getClass())) {
					classpathEntries = getEntriesMethod.invoke(fragmentClasspath);
					addUrlsForClasspathEntries(classpathEntries, urls);
				}	
			}		
		}
		// No collected URLs is reported as null.
		return urls.size() == 0 ? null : urls.toArray(new String[urls.size()]);
	}
	
	private void addUrlsForClasspathEntries(Object classpathEntries, ArrayList<String> toAdd) throws IllegalAccessException, InvocationTargetException {
		if (classpathEntries instanceof Object[]) {
			for (Object entry : (Object[]) classpathEntries) {
				// Entries without a bundle file, or whose base file is not a java.io.File,
				// contribute nothing.
				Object bundleFile = getBundleFileMethod.invoke(entry);
				if (bundleFile != null) {
					Object file = getBaseFileMethod.invoke(bundleFile);
					if (file instanceof File) {
						try {
							// The file is turned into a file: URL string, e.g.
							// /opt/app/plugins/a.jar becomes file:/opt/app/plugins/a.jar. An
							// existing directory gets a trailing slash from toURI. If the URL
							// cannot be formed, the plain path string is used instead.
							toAdd.add(((File) file).toURI().toURL().toExternalForm());
						} catch (MalformedURLException ex) {
							toAdd.add(file.toString());
						}
					}
				}
			}
		}
	}

}
