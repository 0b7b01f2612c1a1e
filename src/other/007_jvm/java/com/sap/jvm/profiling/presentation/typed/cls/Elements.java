package com.sap.jvm.profiling.presentation.typed.cls;

import com.sap.jvm.profiling.resource.GenericResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceNameElementTag;

/**
 * Resource name elements for the class statistic providers
 */
public final class Elements {
	
	/**
	 * This class has no members of its own. It differs from the other elements here only by its
	 * type and its tag text, so renaming, merging or moving these classes changes which element a
	 * resource name carries.
	 */
	@ResourceNameElementTag("create class statistic value statistic provider for the class statistic trace")
	public static final class CreateClassStatisticDumpValueStatisticProvider extends GenericResourceNameElement {
	
	}
	
	/**
	 * This is also an empty marker like the one above, separated only by type and tag. This one's
	 * tag names the by-class-loader trace rather than the plain class statistic trace. The "final
	 * static" modifier order means the same as "static final".
	 */
	@ResourceNameElementTag("create class statistic value statistic provider for the class statistic by class loader trace")
	public final static class CreateClassStatisticDumpValueClassLoaderProvider extends GenericResourceNameElement {
		
	}

	/**
	 * Create a class statistic resource name for a young generation trace.
	 */
	@ResourceNameElementTag("create class statistic resource name for young generation trace")
	public static final class CreateClassStatisticDumpValueByYoungGenerationProvider
			extends GenericResourceNameElement {
		
	}

	/**
	 * Create a class statistic resource name for a perm generation trace.
	 */
	@ResourceNameElementTag("create class statistic resource name for perm generation trace")
	public static final class CreateClassStatisticDumpValueByPermGenerationProvider
			extends GenericResourceNameElement {
		
	}

	/**
	 * Create a class statistic resource name for a old generation trace.
	 */
	@ResourceNameElementTag("create class statistic resource name for old generation trace")
	public static final class CreateClassStatisticDumpValueByOldGenerationProvider
			extends GenericResourceNameElement {
		
	}

	/**
	 * Create a class statistic value provider by class loader for the young
	 * generation.
	 */
	@ResourceNameElementTag("class statistic value provider by class loader for the young generation")
	public static final class CreateClassStatisticDumpValueByClassLoaderInYoungProvider 
			extends GenericResourceNameElement {
		
	}

	/**
	 * Create a class statistic value provider by class loader for the perm
	 * generation.
	 */
	@ResourceNameElementTag("class statistic value provider by class loader for the perm generation")
	public static final class CreateClassStatisticDumpValueByClassLoaderInPermProvider 
			extends GenericResourceNameElement {
		
	}

	/**
	 * Create a class statistic value provider by class loader for the old
	 * generation.
	 */
	@ResourceNameElementTag("create class statistic value provider by class loader for the old generation")
	public static final class CreateClassStatisticDumpValueByClassLoaderInOldProvider
			extends GenericResourceNameElement {
		
	}

	/**
	 * Create a called class statistic provider by class loader for the old
	 * generation.
	 */
	@ResourceNameElementTag("create called class statistic provider by class loader for the old generation")
	public static final class CreateCalledClassesByClassLoaderInOldProvider
			extends GenericResourceNameElement {
		
	}

	/**
	 * Create a called class statistic provider by class loader for the young
	 * generation.
	 */
	@ResourceNameElementTag("create called class statistic provider by class loader for the young generation")
	public static final class CreateCalledClassesByClassLoaderInYoungProvider
			extends GenericResourceNameElement {
		
	}

	/**
	 * Create a called class statistic provider by class loader for the perm
	 * generation.
	 */
	@ResourceNameElementTag("create called class statistic provider by class loader for the perm generation")
	public static final class CreateCalledClassesByClassLoaderInPermProvider
			extends GenericResourceNameElement {
		
	}

	/**
	 * Create a called class statistic provider by class loader.
	 */
	@ResourceNameElementTag( "create called class statistic provider by class loader")
	public static final class CreateCalledClassesByClassLoaderProvider extends GenericResourceNameElement {
		
	}

}
