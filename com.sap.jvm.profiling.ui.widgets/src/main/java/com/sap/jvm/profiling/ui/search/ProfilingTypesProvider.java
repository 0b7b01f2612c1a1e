package com.sap.jvm.profiling.ui.search;

import com.sap.jvm.profiling.ProfilingSession;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Matches are reported through the listener's encountered methods. The boolean result is kept by
 * the job as whether anything was found. Throwing OperationCanceledException makes the job report
 * a cancellation.
 */
public interface ProfilingTypesProvider {

	/**
	 * A Method is also a Type and a Package, so code that tells them apart must test Method first.
	 */
	public interface Method extends Type {
		
		String getMethodName();
		
		String getFullQualifiedMethodName();
		
		String getFullNameWithSimpleTypes();
		
		String getSignature();
		
		String getReturnType();
		
		boolean isConstructor();
		
		boolean isStatic();
		
	}
	
	public interface Type extends Package {
		
		String getTypeName();
		
		String getFullQualifiedName();
		
		boolean isClass();
		
		boolean isEnum();
		
		boolean isInterface();
		
	}
	
	public interface Package {
		
		String getPackageName();
		
	}
	
	/**
	 * The sessions searched; a cloned job reuses them.
	 */
	public ProfilingSession[] getProfilingSessions();
	
	/**
	 * Searches for a package with matching prefix and reports it back to the given listener.
	 * 
	 * @param prefix
	 * @param listener
	 */
    public boolean searchForPackages(String prefix, ProfilingTypeSearchListener listener, IProgressMonitor monitor);
		
	/**
	 * Searches for a method with matching prefix and reports it back to the given listener.
	 * 
	 * @param prefix
	 * @param listener
	 */
	public boolean searchForMethods(String prefix, ProfilingTypeSearchListener listener, IProgressMonitor monitor);

	/**
	 * Searches for methods declared in type and reports them back to the given listener.
	 * 
	 * @param type
	 * @param listener
	 */
	public boolean searchForTypeMethods(Type type, ProfilingTypeSearchListener listener, IProgressMonitor monitor);

	/**
	 * Searches for a type with matching prefix and reports it back to the given listener.
	 * 
	 * @param prefix
	 * @param listener
	 */
	public boolean searchForTypes(String prefix, ProfilingTypeSearchListener listener, IProgressMonitor monitor);
	
	/**
	 * Searches for a given type and reports it back to the given listener.
	 * 
	 * @param pattern
	 * @param listener
	 */
	public boolean searchForType(String pattern, ProfilingTypeSearchListener listener, IProgressMonitor monitor);
	
	/**
	 * Searches for a class loader with matching prefix and reports it back to the given listener.
	 * 
	 * @param prefix
	 * @param listener
	 */
	public boolean searchForClassLoaders(String prefix, ProfilingTypeSearchListener listener, IProgressMonitor monitor);
	
}
