package com.sap.jvm.profiling.presentation.typed.tbs;

import com.sap.jvm.profiling.resource.GenericResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceNameElementTag;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.snapshot.elements.GenericMethodFilterElement;
import com.sap.jvm.profiling.snapshot.elements.GenericThreadAnnotationElement;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * A set of elements used to create statistics/tree providers.
 */
public final class Elements {

	/**
	 * Path element used to create a time series provider.
	 */
	@ResourceNameElementTag("create time series provider for the performance hotspot trace")
	public static final class CreateTimeSeriesProvider extends GenericResourceNameElement {}

	
	/**
	 * Path element used to create a parameter statistic provider.
	 */
	@ResourceNameElementTag("create parameter values statistic provider for the performance hotspot trace")
	public static final class CreateParameterValuesStatisticProvider extends GenericResourceNameElement {}

	
	/**
	 * Path element used to create a method invocation statistic provider.
	 */
	@ResourceNameElementTag("create method invocation statistic provider for the performance hotspot trace")
	public static final class CreateMethodInvocationStatisticProvider extends GenericResourceNameElement {}

	
	/**
	 * Path element used to create a thread annotation statistic provider.
	 */
	@ResourceNameElementTag("create called thread annotation statistic provider for the performance hotspot trace")
	public static final class CreateCalledThreadAnnotationStatisticProvider extends GenericThreadAnnotationElement {
		/**
		 * Stores the given id through the superclass constructor, with no range or sign check
		 * here.
		 */
		public CreateCalledThreadAnnotationStatisticProvider(int id) {
			super(id);
		}

		/**
		 * Builds the element from data taken from the reader; any IOException from that read goes
		 * to the caller.
		 */
		public CreateCalledThreadAnnotationStatisticProvider(ResourceReader reader) throws IOException {
			super(reader);
		}
	}

	
	/**
	 * Path element used to create a calling thread annotation statistic provider.
	 */
	@ResourceNameElementTag("create calling thread annotation statistic provider for the performance hotspot trace")
	public static final class CreateCallingThreadAnnotationStatisticProvider extends GenericThreadAnnotationElement {
		/**
		 * Same id handling as the called variant; only the class and its tag tell calling and
		 * called apart.
		 */
		public CreateCallingThreadAnnotationStatisticProvider(int id) {
			super(id);
		}

		/**
		 * Builds the element from the reader; an IOException from reading is not caught here.
		 */
		public CreateCallingThreadAnnotationStatisticProvider(ResourceReader reader) throws IOException {
			super(reader);
		}
	}

	
	/**
	 * Path element used to create a calling thread name statistic provider.
	 */
	@ResourceNameElementTag("create calling thread name statistic provider for the performance hotspot trace")
	public static final class CreateCallingThreadNameStatisticProvider extends GenericResourceNameElement {}

	
	/**
	 * Path element used to create a thread id statistic provider.
	 */
	@ResourceNameElementTag("create called thread id statistic provider for the performance hotspot trace")
	public static final class CreateCalledThreadIdStatisticProvider extends GenericResourceNameElement {}

	
	/**
	 * Path element used to create a thread name statistic provider.
	 */
	@ResourceNameElementTag("create called thread name statistic provider for the performance hotspot trace")
	public static final class CreateCalledThreadNameStatisticProvider extends GenericResourceNameElement {}

	
	/**
	 * Path element used to create a calling thread id statistic provider.
	 */
	@ResourceNameElementTag("create calling thread id statistic provider for the performance hotspot trace")
	public static final class CreateCallingThreadIdStatisticProvider extends GenericResourceNameElement {}


	/**
	 * Path element used to create a tree provider.
	 */
	@ResourceNameElementTag("create called filter tree provider for the performance hotspot trace")
	public static final class CreateCalledFilterTreeProvider extends GenericMethodFilterElement {
		/**
		 * The filter array goes straight to the superclass constructor; nothing here checks it for
		 * null or an empty array.
		 */
		public CreateCalledFilterTreeProvider(MethodFilter[] filter) {
			super(filter);
		}

		/**
		 * Builds the filter element from the reader, so the filters come from the read data, not
		 * from a caller's array.
		 */
		public CreateCalledFilterTreeProvider(ResourceReader reader) throws IOException {
			super(reader);
		}
	}



	/**
	 * Path element used to create a tree provider.
	 */
	@ResourceNameElementTag("create performance called method tree provider")
	public static final class CreateCalledMethodTreeProvider  extends GenericResourceNameElement {
		/**
		 * Behaves like the implicit default constructor that the tagged classes with an empty body
		 * get, so it adds no state.
		 */
		public CreateCalledMethodTreeProvider() {
		}
		
	}

	
	/**
	 * Path element used to create a method statistic provider.
	 */
	@ResourceNameElementTag("create performance called method statistic provider")
	public static final class CreateCalledMethodStatisticProvider extends GenericResourceNameElement {
		/**
		 * A public no-argument constructor with no body, creating the element without any
		 * parameter.
		 */
		public CreateCalledMethodStatisticProvider() {
		}
		
	}

	
	/**
	 * Path element used to create a method statistic by package tree provider.
	 */
	@ResourceNameElementTag("create called method statistic by package tree provider for the performance hotspot trace")
	public static final class CreateCalledMethodStatisticByPackageTreeProvider extends GenericResourceNameElement {
		/**
		 * Takes no arguments, so every instance is built the same way; the tag alone says which
		 * provider is meant.
		 */
		public CreateCalledMethodStatisticByPackageTreeProvider() {
		}
		
	}

	
	/**
	 * Path element used to create a method statistic by package provider.
	 */
	@ResourceNameElementTag("create called method statistic by package provider for the performance hotspot trace")
	public static final class CreateCalledMethodStatisticByPackageProvider extends GenericResourceNameElement {
		/**
		 * Empty constructor; the package grouping comes from the tag, not from any field set here.
		 */
		public CreateCalledMethodStatisticByPackageProvider() {
		}
		
	}

	
	/**
	 * Path element used to create a method statistic by class provider.
	 */
	@ResourceNameElementTag("create called method statistic by class provider for the performance hotspot trace")
	public static final class CreateCalledMethodStatisticByClassProvider extends GenericResourceNameElement {
		/**
		 * Empty constructor; the class grouping comes from the tag, not from any field set here.
		 */
		public CreateCalledMethodStatisticByClassProvider() {
		}
		
	}

	
	/**
	 * Path element used to create a method statistic by class loader provider.
	 */
	@ResourceNameElementTag("create called method statistic by class loader provider for the performance hotspot trace")
	public static final class CreateCalledMethodStatisticByClassLoaderProvider extends GenericResourceNameElement {
		/**
		 * Empty constructor; the class loader grouping comes from the tag, not from any field set
		 * here.
		 */
		public CreateCalledMethodStatisticByClassLoaderProvider() {
		}
		
	}

	
	/**
	 * Path element used to create a calling method tree provider.
	 */
	@ResourceNameElementTag("create calling method tree provider for the performance hotspot trace")
	public static final class CreateCallingMethodTreeProvider extends GenericResourceNameElement {
		/**
		 * Calling-side counterpart of the called method tree element, also built with no
		 * arguments.
		 */
		public CreateCallingMethodTreeProvider() {
		}
		
	}


	/**
	 * Path element used to create a calling method statistic provider.
	 */
	@ResourceNameElementTag("create calling method statistic provider for the performance hotspot trace")
	public static final class CreateCallingMethodStatisticProvider extends GenericResourceNameElement {
		/**
		 * Empty constructor, matching the other calling method elements, which carry no parameter
		 * of their own.
		 */
		public CreateCallingMethodStatisticProvider() {
		}
		
	}

	
	/**
	 * Path element used to create a calling method statistic by package tree provider.
	 */
	@ResourceNameElementTag("create calling method statistic by package tree provider for the performance hotspot trace")
	public static final class CreateCallingMethodStatisticByPackageTreeProvider extends GenericResourceNameElement {
		/**
		 * Empty constructor; only the tag separates this from the called by package tree element.
		 */
		public CreateCallingMethodStatisticByPackageTreeProvider() {
		}
		
	}

	
	/**
	 * Path element used to create a calling method statistic by package provider.
	 */
	@ResourceNameElementTag("create calling method statistic by package provider for the performance hotspot trace")
	public static final class CreateCallingMethodStatisticByPackageProvider extends GenericResourceNameElement {
		/**
		 * Empty constructor; only the tag separates this from the called by package element.
		 */
		public CreateCallingMethodStatisticByPackageProvider() {
		}
		
	}

	
	/**
	 * Path element used to create a calling method statistic by class provider.
	 */
	@ResourceNameElementTag("create calling method statistic by class provider for the performance hotspot trace")
	public static final class CreateCallingMethodStatisticByClassProvider extends GenericResourceNameElement {
		/**
		 * Empty constructor; only the tag separates this from the called by class element.
		 */
		public CreateCallingMethodStatisticByClassProvider() {
		}
		
	}
	
	
	/**
	 * Path element used to create a calling method statistic by class loader provider.
	 */
	@ResourceNameElementTag("create calling method statistic by class loader provider for the performance hotspot trace")
	public static final class CreateCallingMethodStatisticByClassLoaderProvider extends GenericResourceNameElement {
		/**
		 * Empty constructor; only the tag separates this from the called by class loader element.
		 */
		public CreateCallingMethodStatisticByClassLoaderProvider() {
		}
		
	}

	
	/**
	 * Path element used to create a thread id statistic provider.
	 */
	@ResourceNameElementTag("create thread id statistic provider for the performance hotspot trace")
	public static final class CreateThreadIdStatisticProvider extends GenericResourceNameElement {
		/**
		 * Unlike the called and calling thread id elements, this one has its own tag and an
		 * explicit empty constructor.
		 */
		public CreateThreadIdStatisticProvider() {
		}
		
	}

	
	/**
	 * Path element used to create a thread name statistic provider.
	 */
	@ResourceNameElementTag("create thread name statistic provider for the performance hotspot trace")
	public static final class CreateThreadNameStatisticProvider  extends GenericResourceNameElement {
		/**
		 * Empty constructor; the thread name grouping comes from the tag, not from any field set
		 * here.
		 */
		public CreateThreadNameStatisticProvider() {
		}
		
	}
	
	
	/**
	 * Path element used to create a thread annotation statistic provider.
	 */
	@ResourceNameElementTag("create performance thread annotation statistic provider")
	public static final class CreateThreadAnnotationStatisticProvider extends GenericThreadAnnotationElement {
		/**
		 * Passes the id unchanged to the superclass, just as the called and calling thread
		 * annotation elements do.
		 */
		public CreateThreadAnnotationStatisticProvider(int id) {
			super(id);
		}
		
		/**
		 * Builds the element from the given reader; any IOException goes to the caller.
		 */
		public CreateThreadAnnotationStatisticProvider(ResourceReader resourceReader) throws IOException {
			super(resourceReader);
		}		
	}

	
	/**
	 * Path element used to create a filtered statistic provider.
	 */
	@ResourceNameElementTag("create called filter statistic provider for the performance hotspot trace")
	public static final class CreateCalledFilterStatisticProvider extends GenericMethodFilterElement {
		/**
		 * The filter array goes straight to the superclass; nothing here checks it for null or an
		 * empty array.
		 */
		public CreateCalledFilterStatisticProvider(MethodFilter[] filter) {
			super(filter);
		}
		
		/**
		 * Builds the filters from the reader; an IOException from reading is not caught here.
		 */
		public CreateCalledFilterStatisticProvider(ResourceReader resourceReader) throws IOException {
			super(resourceReader);
		}		
	}
	
	
	/**
	 * Path element used to create a called time series provider.
	 */
	@ResourceNameElementTag("create called time series provider for the performance trace")
	public static final class CreateCalledTimeSeriesProvider  extends GenericResourceNameElement {}
	
	/**
	 * Path element used to create a parameter statistic provider.
	 */
	@ResourceNameElementTag("create method parameter statistic provider for the performance hotspot trace")
	public static final class CreateMethodParameterStatisticProvider extends GenericResourceNameElement {}

	/**
	 * Path element used to create a compiled vs. interpreted statistic provider.
	 */
	@ResourceNameElementTag("compiled vs. interpreted provider for the performance hotspot trace")
	public static final class CreateCompiledVsInterpretedProvider extends GenericResourceNameElement {}

	/**
	 * Path element used to create a native vs. non-native statistic provider.
	 */
	@ResourceNameElementTag("native vs. non-native provider for the performance hotspot trace")
	public static final class CreateNativeVsNonNativeProvider extends GenericResourceNameElement {}

	/**
	 * Path element used to create a detailed compiled vs. interpreted statistic provider.
	 */
	@ResourceNameElementTag("detailed compiled vs. interpreted provider for the performance hotspot trace")
	public static final class CreateDetailedCompiledVsInterpretedProvider extends GenericResourceNameElement {}
}
