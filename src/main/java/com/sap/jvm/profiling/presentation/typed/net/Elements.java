/*
 * Gives each provider-creation step of the network I/O trace its own marker type, each nested
 * class tied to one literal text by ResourceNameElementTag. Most classes have empty bodies and
 * inherit everything from GenericResourceNameElement. The rest take one value through their
 * constructors and extend a different base class. Thread annotation classes take an int id, open
 * socket classes take a ResourceName and filter classes take a MethodFilter array. Each of those
 * also has a ResourceReader constructor that hands the reader to its base and lets IOException
 * propagate. Several steps come in plain, Calling and Called forms, each with its own class and
 * tag.
 */
package com.sap.jvm.profiling.presentation.typed.net;

import com.sap.jvm.profiling.resource.GenericResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceNameElementTag;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.snapshot.elements.GenericElementWithResourceName;
import com.sap.jvm.profiling.snapshot.elements.GenericMethodFilterElement;
import com.sap.jvm.profiling.snapshot.elements.GenericThreadAnnotationElement;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * Final holder with no members of its own; the nested class names repeat those in the mpt
 * package's Elements, so callers choose a set by the import they use.
 */
public final class Elements {

	
	/**
	 * An empty body means the class adds no fields or constructors, so it is built exactly as
	 * GenericResourceNameElement allows.
	 */
	@ResourceNameElementTag("create time series provider for the network io trace")
	public static final class CreateTimeSeriesProvider extends GenericResourceNameElement
	{
	}
	
	@ResourceNameElementTag("create calling method tree provider for the network io trace")
	public static final class CreateCallingMethodTreeProvider extends GenericResourceNameElement
	{
	}
	
	/**
	 * The tag texts in this file use both "network io" and "network I/O"; each literal stays
	 * exactly as written, because the annotation value is that string.
	 */
	@ResourceNameElementTag("create calling method statistic provider for the network I/O trace")
	public static final class CreateCallingMethodStatisticProvider extends GenericResourceNameElement
	{
	}

	@ResourceNameElementTag("create calling method statistic by class provider for the network I/O trace")
	public static final class CreateCallingMethodStatisticByClassProvider extends GenericResourceNameElement
	{
	}
	
	@ResourceNameElementTag("create calling method statistic by class loader provider for the network I/O trace")
	public static final class CreateCallingMethodStatisticByClassLoaderProvider extends GenericResourceNameElement
	{
	}
	
	@ResourceNameElementTag("create calling method statistic by package tree provider for the network I/O trace")
	public static final class CreateCallingMethodStatisticByPackageTreeProvider extends GenericResourceNameElement
	{
	}
	
	@ResourceNameElementTag("create calling method statistic by package provider for the network I/O trace")
	public static final class CreateCallingMethodStatisticByPackageProvider extends GenericResourceNameElement
	{
	}
	
	/**
	 * Carries an int annotation id through GenericThreadAnnotationElement instead of being an
	 * empty GenericResourceNameElement subclass.
	 */
	@ResourceNameElementTag("create thread annotation statistic provider for the network I/O trace")
	public static final class CreateThreadAnnotationStatisticProvider extends GenericThreadAnnotationElement
	{
		/**
		 * Passes the id unchanged to the superclass; no range check is made here.
		 */
		public CreateThreadAnnotationStatisticProvider(int annotationId)
		{
			super(annotationId);
		}
		
		/**
		 * Lets GenericThreadAnnotationElement build the element from the reader; an IOException
		 * from it reaches the caller unchanged.
		 */
		public CreateThreadAnnotationStatisticProvider(ResourceReader input) throws IOException
		{
			super(input);
		}
	}
	
	/**
	 * Same two constructors as the uncalled thread annotation element, but with a separate class
	 * and tag, so the two are distinct types.
	 */
	@ResourceNameElementTag("create calling thread annotation statistic provider for the network I/O trace")
	public static final class CreateCallingThreadAnnotationStatisticProvider extends GenericThreadAnnotationElement
	{
		public CreateCallingThreadAnnotationStatisticProvider(int annotationId)
		{
			super(annotationId);
		}
		
		public CreateCallingThreadAnnotationStatisticProvider(ResourceReader input) throws IOException
		{
			super(input);
		}
	}
	
	@ResourceNameElementTag("create thread name statistic provider for the network io trace")
	public static final class CreateThreadNameStatisticProvider extends GenericResourceNameElement
	{
	}
	
	@ResourceNameElementTag("create calling thread name statistic provider for the network I/O trace")
	public static final class CreateCallingThreadNameStatisticProvider extends GenericResourceNameElement
	{
	}
	
	@ResourceNameElementTag("create thread id statistic provider for the network io trace")
	public static final class CreateThreadIdStatisticProvider extends GenericResourceNameElement
	{
	}
	
	@ResourceNameElementTag("create calling thread id statistic provider for the network I/O trace")
	public static final class CreateCallingThreadIdStatisticProvider extends GenericResourceNameElement
	{
	}
	
	@ResourceNameElementTag("create host statistic provider for the network io trace")
	public static final class CreateHostStatisticProvider extends GenericResourceNameElement
	{
	}
	
	@ResourceNameElementTag("create calling host statistic provider for the network I/O trace")
	public static final class CreateCallingHostStatisticProvider extends GenericResourceNameElement
	{
	}
	
	/**
	 * Extends GenericElementWithResourceName, so unlike the socket statistic class further down it
	 * carries a ResourceName given at construction.
	 */
	@ResourceNameElementTag("create open socket statistic provider for the network io trace")
	public static final class CreateOpenSocketStatisticProvider extends GenericElementWithResourceName
	{
		/**
		 * Hands the provider name straight to the superclass; a null name is not rejected here.
		 */
		public CreateOpenSocketStatisticProvider(ResourceName providerName)
		{
			super(providerName);
		}
		
		/**
		 * Builds the element from the reader through the superclass, with IOException passed on to
		 * the caller.
		 */
		public CreateOpenSocketStatisticProvider(ResourceReader input) throws IOException
		{
			super(input);
		}
	}
	
	/**
	 * The plain socket statistic element has no constructor of its own, while its open socket
	 * counterpart takes a ResourceName.
	 */
	@ResourceNameElementTag("create socket statistic provider for the network io trace")
	public static final class CreateSocketStatisticProvider extends GenericResourceNameElement
	{
	}

	/**
	 * Calling form of the open socket element, with the same ResourceName and ResourceReader
	 * constructors as the plain form.
	 */
	@ResourceNameElementTag("create calling open socket statistic provider for the network io trace")
	public static final class CreateCallingOpenSocketStatisticProvider extends GenericElementWithResourceName
	{
		public CreateCallingOpenSocketStatisticProvider(ResourceName providerName)
		{
			super(providerName);
		}
		
		public CreateCallingOpenSocketStatisticProvider(ResourceReader input) throws IOException
		{
			super(input);
		}
	}

	@ResourceNameElementTag("create calling socket statistic provider for the network io trace")
	public static final class CreateCallingSocketStatisticProvider extends GenericResourceNameElement
	{
	}
	
	@ResourceNameElementTag("create socket latency statistic provider for the network io trace")
	public static final class CreateSocketLatencyStatisticProvider extends GenericResourceNameElement
	{
	}
	
	@ResourceNameElementTag("create detailed socket statistic provider for the network io trace")
	public static final class CreateDetailedSocketStatisticProvider extends GenericResourceNameElement
	{
	}

	@ResourceNameElementTag("create calling detailed socket statistic provider for the network io trace")
	public static final class CreateCallingDetailedSocketStatisticProvider extends GenericResourceNameElement
	{
	}
	
	@ResourceNameElementTag("create service statistic provider for the network io trace")
	public static final class CreateServiceStatisticProvider extends GenericResourceNameElement
	{
	}
	
	@ResourceNameElementTag("create calling service statistic provider for the network I/O trace")
	public static final class CreateCallingServiceStatisticProvider extends GenericResourceNameElement
	{
	}
	
	/**
	 * Start of the Called forms, which mostly follow the same pattern as the plain and Calling
	 * forms above, including the same base classes for the matching steps.
	 */
	@ResourceNameElementTag("create called time series provider for the network io trace")
	public static final class CreateCalledTimeSeriesProvider extends GenericResourceNameElement
	{
	}
	
	@ResourceNameElementTag("create called method tree provider for the network io trace")
	public static final class CreateCalledMethodTreeProvider extends GenericResourceNameElement
	{
	}
	
	/**
	 * Extends GenericMethodFilterElement, so the element carries a group of method filters in
	 * place of a name or id.
	 */
	@ResourceNameElementTag("create called filter tree provider for the network io trace")
	public static final class CreateCalledFilterTreeProvider extends GenericMethodFilterElement
	{
		/**
		 * Passes the filter array as given to the superclass; this class neither copies nor checks
		 * it, so null or empty arrays go through unchanged.
		 */
		public CreateCalledFilterTreeProvider(MethodFilter[] filtersGroup)
		{
			super(filtersGroup);
		}
		
		/**
		 * Builds the filter group from the reader through GenericMethodFilterElement, and any
		 * IOException propagates.
		 */
		public CreateCalledFilterTreeProvider(ResourceReader input) throws IOException
		{
			super(input);
		}
	}
	
	/**
	 * Same filter-group constructors as the filter tree element, kept as a separate type under its
	 * own tag.
	 */
	@ResourceNameElementTag("create called filter statistic provider for the network io trace")
	public static final class CreateCalledFilterStatisticProvider extends GenericMethodFilterElement
	{
		public CreateCalledFilterStatisticProvider(MethodFilter[] filtersGroup)
		{
			super(filtersGroup);
		}
		
		public CreateCalledFilterStatisticProvider(ResourceReader input) throws IOException
		{
			super(input);
		}
	}
	
	@ResourceNameElementTag("create called method statistic provider for the network I/O trace")
	public static final class CreateCalledMethodStatisticProvider extends GenericResourceNameElement
	{
	}
	
	@ResourceNameElementTag("create called method statistic by class provider for the network io trace")
	public static final class CreateCalledMethodStatisticByClassProvider extends GenericResourceNameElement
	{
	}
	
	@ResourceNameElementTag("create called method statistic by class loader provider for the network io trace")
	public static final class CreateCalledMethodStatisticByClassLoaderProvider extends GenericResourceNameElement
	{
	}
	
	@ResourceNameElementTag("create called method statistic by package tree provider for the network io trace")
	public static final class CreateCalledMethodStatisticByPackageTreeProvider extends GenericResourceNameElement
	{
	}
	
	@ResourceNameElementTag("create called method statistic by package provider for the network io trace")
	public static final class CreateCalledMethodStatisticByPackageProvider extends GenericResourceNameElement
	{
	}
	
	/**
	 * Called form of the thread annotation element, taking an int id or a ResourceReader like the
	 * other two.
	 */
	@ResourceNameElementTag("create called thread annotation statistic provider for the network io trace")
	public static final class CreateCalledThreadAnnotationStatisticProvider extends GenericThreadAnnotationElement
	{
		public CreateCalledThreadAnnotationStatisticProvider(int annotationId)
		{
			super(annotationId);
		}
		
		public CreateCalledThreadAnnotationStatisticProvider(ResourceReader input) throws IOException
		{
			super(input);
		}
	}
	
	@ResourceNameElementTag("create called thread name statistic provider for the network io trace")
	public static final class CreateCalledThreadNameStatisticProvider extends GenericResourceNameElement
	{
	}
	
	@ResourceNameElementTag("create called thread id statistic provider for the network io trace")
	public static final class CreateCalledThreadIdStatisticProvider extends GenericResourceNameElement
	{
	}
	
	@ResourceNameElementTag("create called host statistic provider for the network io trace")
	public static final class CreateCalledHostStatisticProvider extends GenericResourceNameElement
	{
	}
	
	/**
	 * Called form of the open socket element, again carrying a ResourceName through
	 * GenericElementWithResourceName.
	 */
	@ResourceNameElementTag("create called open socket statistic provider for the network io trace")
	public static final class CreateCalledOpenSocketStatisticProvider extends GenericElementWithResourceName
	{
		public CreateCalledOpenSocketStatisticProvider(ResourceName providerName)
		{
			super(providerName);
		}
		
		public CreateCalledOpenSocketStatisticProvider(ResourceReader input) throws IOException
		{
			super(input);
		}
	}
	
	@ResourceNameElementTag("create called socket statistic provider for the network io trace")
	public static final class CreateCalledSocketStatisticProvider extends GenericResourceNameElement
	{
	}
	
	@ResourceNameElementTag("create called detailed socket statistic provider for the network io trace")
	public static final class CreateCalledDetailedSocketStatisticProvider extends GenericResourceNameElement
	{
	}
	
	/**
	 * Last of the Called forms; like most classes here it has an empty body and relies entirely on
	 * GenericResourceNameElement.
	 */
	@ResourceNameElementTag("create called service statistic provider for the network io trace")
	public static final class CreateCalledServiceStatisticProvider extends GenericResourceNameElement
	{
	}
	
}
