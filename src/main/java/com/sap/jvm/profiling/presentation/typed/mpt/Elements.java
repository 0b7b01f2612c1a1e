/*
 * Gives each provider-creation step of the method parameter trace its own marker type, each nested
 * class bound to one fixed text through the ResourceNameElementTag annotation. All classes except
 * one have empty bodies and take their state and construction from GenericResourceNameElement. The
 * thread annotation class instead extends GenericThreadAnnotationElement and so carries an integer
 * annotation id. The enclosing class is final and only groups these types.
 */
package com.sap.jvm.profiling.presentation.typed.mpt;

import com.sap.jvm.profiling.resource.GenericResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceNameElementTag;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.snapshot.elements.GenericThreadAnnotationElement;

import java.io.IOException;

public final class Elements {
	
	/**
	 * The tag value is a string literal, so changing its wording changes the value that any code
	 * reading this annotation will see.
	 */
	@ResourceNameElementTag("create time series provider for the method parameter trace")
	public static final class CreateTimeSeriesProvider extends GenericResourceNameElement
	{
	}
	
	@ResourceNameElementTag("create thread name statistic provider for the method parameter trace")
	public static final class CreateThreadNameStatisticProvider extends GenericResourceNameElement
	{
	}
	
	@ResourceNameElementTag("create thread id statistic provider for the method parameter trace")
	public static final class CreateThreadIdStatisticProvider extends GenericResourceNameElement
	{
	}
	
	@ResourceNameElementTag("create calling method tree provider for the method parameter trace")
	public static final class CreateCallingMethodTreeProvider extends GenericResourceNameElement
	{
	}
	
	@ResourceNameElementTag("create method invocation statistic provider for the method parameter trace")
	public static final class CreateMethodInvocationStatisticProvider extends GenericResourceNameElement
	{
	}
	
	@ResourceNameElementTag("create method parameter statistic provider for the method parameter trace")
	public static final class CreateMethodParameterStatisticProvider extends GenericResourceNameElement
	{
	}
	
	@ResourceNameElementTag("create parameter values statistic provider")
	public static final class CreateParameterValuesStatisticProvider extends GenericResourceNameElement
	{
	}
	
	/**
	 * The one element here with its own constructors; both hand their argument straight to
	 * GenericThreadAnnotationElement and add no state of their own.
	 */
	@ResourceNameElementTag("create mpt thread annotation statistic provider")
	public static final class CreateThreadAnnotationStatisticProvider extends GenericThreadAnnotationElement
	{
		/**
		 * Builds the element in code from an annotation id; the id is not checked here.
		 */
		public CreateThreadAnnotationStatisticProvider(int annotationId)
		{
			super(annotationId);
		}
		
		/**
		 * Builds the element from a ResourceReader through the superclass, and any IOException
		 * raised there propagates to the caller.
		 */
		public CreateThreadAnnotationStatisticProvider(ResourceReader input) throws IOException
		{
			super(input);
		}
	}
}
