/*
 * Groups marker element types for the performance hotspot trace, each a nested final class
 * carrying its own ResourceNameElementTag text. The classes take three shapes, set by their
 * superclass: method-filter elements built from a MethodFilter array, thread-annotation elements
 * built from an int, and plain elements with no body. The shapes that take arguments pair a value
 * constructor with a ResourceReader constructor. Both hand their input straight to the superclass,
 * so any payload, and how it is read, lives there rather than here.
 */
package com.sap.jvm.profiling.presentation.typed.tbs;

import com.sap.jvm.profiling.resource.GenericResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceNameElementTag;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.snapshot.elements.GenericMethodFilterElement;
import com.sap.jvm.profiling.snapshot.elements.GenericThreadAnnotationElement;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * Holder only: apart from the nested types it declares no members of its own.
 */
public final class Elements 
{

	/**
	 * Shares its superclass and constructors with CreateCalledFilterTreeProvider; between the two,
	 * only the tag text and the class differ.
	 */
	@ResourceNameElementTag(value="create called filter statistic provider for the performance hotspot trace")
	public final static class CreateCalledFilterStatisticProvider extends GenericMethodFilterElement
	{
		public CreateCalledFilterStatisticProvider(MethodFilter[] f)
		{
			super(f);
		}

		/**
		 * The superclass consumes the reader, so this class adds nothing of its own to the stored
		 * form.
		 */
		public CreateCalledFilterStatisticProvider(ResourceReader r) throws IOException
		{
			super(r);
		}
	}

	@ResourceNameElementTag(value="create called filter tree provider for the performance hotspot trace")
	public final static class CreateCalledFilterTreeProvider extends GenericMethodFilterElement
	{
		public CreateCalledFilterTreeProvider(MethodFilter[] f)
		{
			super(f);
		}

		public CreateCalledFilterTreeProvider(ResourceReader r) throws IOException
		{
			super(r);
		}
	}

	/**
	 * Bodyless subclasses like this one get only the implicit no-argument constructor and carry
	 * nothing beyond their type and tag.
	 */
	@ResourceNameElementTag(value="create called method statistic by class loader provider for the performance hotspot trace")
	public final static class CreateCalledMethodStatisticByClassLoaderProvider extends GenericResourceNameElement
	{
	}

	@ResourceNameElementTag(value="create called method statistic by class provider for the performance hotspot trace")
	public final static class CreateCalledMethodStatisticByClassProvider extends GenericResourceNameElement
	{
	}

	@ResourceNameElementTag(value="create called method statistic by package provider for the performance hotspot trace")
	public final static class CreateCalledMethodStatisticByPackageProvider extends GenericResourceNameElement
	{
	}

	@ResourceNameElementTag(value="create called method statistic by package tree provider for the performance hotspot trace")
	public final static class CreateCalledMethodStatisticByPackageTreeProvider extends GenericResourceNameElement
	{
	}

	/**
	 * Unlike most of its siblings, its tag has no hotspot-trace suffix and puts "performance" near
	 * the front, so tag text cannot be derived from the class name.
	 */
	@ResourceNameElementTag(value="create performance called method statistic provider")
	public final static class CreateCalledMethodStatisticProvider extends GenericResourceNameElement
	{
	}

	@ResourceNameElementTag(value="create performance called method tree provider")
	public final static class CreateCalledMethodTreeProvider extends GenericResourceNameElement
	{
	}

	/**
	 * Thread-annotation shape: the int passed here goes unchanged to
	 * GenericThreadAnnotationElement, and the reader constructor likewise defers entirely to it.
	 */
	@ResourceNameElementTag(value="create called thread annotation statistic provider for the performance hotspot trace")
	public final static class CreateCalledThreadAnnotationStatisticProvider extends GenericThreadAnnotationElement
	{
		public CreateCalledThreadAnnotationStatisticProvider(int i)
		{
			super(i);
		}

		public CreateCalledThreadAnnotationStatisticProvider(ResourceReader r) throws IOException
		{
			super(r);
		}
	}

	@ResourceNameElementTag(value="create called thread id statistic provider for the performance hotspot trace")
	public final static class CreateCalledThreadIdStatisticProvider extends GenericResourceNameElement
	{
	}

	@ResourceNameElementTag(value="create called thread name statistic provider for the performance hotspot trace")
	public final static class CreateCalledThreadNameStatisticProvider extends GenericResourceNameElement
	{
	}

	/**
	 * From here, the calling-method classes mirror the called-method ones above (by class loader,
	 * class, package and package tree), with "calling" in place of "called" in each tag.
	 */
	@ResourceNameElementTag(value="create calling method statistic by class loader provider for the performance hotspot trace")
	public final static class CreateCallingMethodStatisticByClassLoaderProvider extends GenericResourceNameElement
	{
	}

	@ResourceNameElementTag(value="create calling method statistic by class provider for the performance hotspot trace")
	public final static class CreateCallingMethodStatisticByClassProvider extends GenericResourceNameElement
	{
	}

	@ResourceNameElementTag(value="create calling method statistic by package provider for the performance hotspot trace")
	public final static class CreateCallingMethodStatisticByPackageProvider extends GenericResourceNameElement
	{
	}

	@ResourceNameElementTag(value="create calling method statistic by package tree provider for the performance hotspot trace")
	public final static class CreateCallingMethodStatisticByPackageTreeProvider extends GenericResourceNameElement
	{
	}

	@ResourceNameElementTag(value="create calling method statistic provider for the performance hotspot trace")
	public final static class CreateCallingMethodStatisticProvider extends GenericResourceNameElement
	{
	}

	@ResourceNameElementTag(value="create calling method tree provider for the performance hotspot trace")
	public final static class CreateCallingMethodTreeProvider extends GenericResourceNameElement
	{
	}

	/**
	 * Same thread-annotation shape as CreateCalledThreadAnnotationStatisticProvider; only the tag
	 * and the class differ.
	 */
	@ResourceNameElementTag(value="create calling thread annotation statistic provider for the performance hotspot trace")
	public final static class CreateCallingThreadAnnotationStatisticProvider extends GenericThreadAnnotationElement
	{
		public CreateCallingThreadAnnotationStatisticProvider(int i)
		{
			super(i);
		}

		public CreateCallingThreadAnnotationStatisticProvider(ResourceReader r) throws IOException
		{
			super(r);
		}
	}

	@ResourceNameElementTag(value="create calling thread id statistic provider for the performance hotspot trace")
	public final static class CreateCallingThreadIdStatisticProvider extends GenericResourceNameElement
	{
	}

	@ResourceNameElementTag(value="create calling thread name statistic provider for the performance hotspot trace")
	public final static class CreateCallingThreadNameStatisticProvider extends GenericResourceNameElement
	{
	}

	/**
	 * The tag drops the leading "create" that the class name carries, and the same holds for the
	 * detailed and native variants below.
	 */
	@ResourceNameElementTag(value="compiled vs. interpreted provider for the performance hotspot trace")
	public final static class CreateCompiledVsInterpretedProvider extends GenericResourceNameElement
	{
	}

	@ResourceNameElementTag(value="detailed compiled vs. interpreted provider for the performance hotspot trace")
	public final static class CreateDetailedCompiledVsInterpretedProvider extends GenericResourceNameElement
	{
	}

	@ResourceNameElementTag(value="create method invocation statistic provider for the performance hotspot trace")
	public final static class CreateMethodInvocationStatisticProvider extends GenericResourceNameElement
	{
	}

	@ResourceNameElementTag(value="create method parameter statistic provider for the performance hotspot trace")
	public final static class CreateMethodParameterStatisticProvider extends GenericResourceNameElement
	{
	}

	@ResourceNameElementTag(value="native vs. non-native provider for the performance hotspot trace")
	public final static class CreateNativeVsNonNativeProvider extends GenericResourceNameElement
	{
	}

	@ResourceNameElementTag(value="create parameter values statistic provider for the performance hotspot trace")
	public final static class CreateParameterValuesStatisticProvider extends GenericResourceNameElement
	{
	}

	/**
	 * A thread-annotation element with neither "called" nor "calling" in its tag; like
	 * CreateCalledMethodStatisticProvider, its tag puts "performance" in front and lacks the
	 * hotspot-trace suffix.
	 */
	@ResourceNameElementTag(value="create performance thread annotation statistic provider")
	public final static class CreateThreadAnnotationStatisticProvider extends GenericThreadAnnotationElement
	{
		public CreateThreadAnnotationStatisticProvider(int i)
		{
			super(i);
		}

		public CreateThreadAnnotationStatisticProvider(ResourceReader r) throws IOException
		{
			super(r);
		}
	}

	/**
	 * Thread id and thread name statistics without a called or calling direction; both are plain
	 * bodyless elements like their directed counterparts above.
	 */
	@ResourceNameElementTag(value="create thread id statistic provider for the performance hotspot trace")
	public final static class CreateThreadIdStatisticProvider extends GenericResourceNameElement
	{
	}

	@ResourceNameElementTag(value="create thread name statistic provider for the performance hotspot trace")
	public final static class CreateThreadNameStatisticProvider extends GenericResourceNameElement
	{
	}

}
