/*
 * Resource-name elements that request method-parameter trace controllers. CalledUtils appends them
 * to a selection name to open a controller. Each element kind is marked by the text of its
 * ResourceNameElementTag, and all but the thread annotation element carry no data of their own.
 */
package com.sap.jvm.profiling.controller.impl.model.mpt;

import com.sap.jvm.profiling.controller.impl.resource.GenericSnapshotControllerResourceNameElement;
import com.sap.jvm.profiling.controller.impl.resource.SnapshotElementTag;
import com.sap.jvm.profiling.resource.GenericResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceNameElementTag;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.snapshot.elements.GenericThreadAnnotationElement;

import java.io.IOException;

public final class Elements
{
	@ResourceNameElementTag("create calling method tree controller for the method parameter trace")
	public static final class CreateCallingMethodTreeController extends GenericResourceNameElement
	{
	}

	@ResourceNameElementTag("create method parameter statistic controller for the method parameter trace")
	public static final class CreateMethodParameterStatisticController extends GenericResourceNameElement
	{
	}

	@ResourceNameElementTag("create method invocation statistic controller for the method parameter trace")
	public static final class CreateMethodInvocationStatisticController extends GenericResourceNameElement
	{
	}

	@ResourceNameElementTag("create thread id statistic controller for the method parameter trace")
	public static final class CreateThreadIdStatisticController extends GenericResourceNameElement
	{
	}
	
	@ResourceNameElementTag("create thread name statistic controller for the method parameter trace")
	public static final class CreateThreadNameStatisticController extends GenericResourceNameElement
	{
	}
	
	@ResourceNameElementTag("create time series controller for the method parameter trace")
	public static final class CreateTimeSeriesController extends GenericResourceNameElement
	{
	}
	
	/**
	 * Links this controller element, through SnapshotElementTag, to the method-parameter snapshot
	 * element class it is made for.
	 */
	@ResourceNameElementTag("method parameter snapshot controller")
	@SnapshotElementTag(com.sap.jvm.profiling.snapshot.mpt.Elements.MethodParameterSnapshotElement.class)
	public static final class CreateMethodParameterSnapshotController extends GenericSnapshotControllerResourceNameElement
	{
	}
	
	@ResourceNameElementTag("create parameter values statistic controller")
	public static final class CreateParameterValuesStatisticController extends GenericResourceNameElement
	{
	}

	/**
	 * Carries the annotation slot, which ThreadAnnotationStatisticControllerImpl reads back
	 * through getAnnotationSlot.
	 */
	@ResourceNameElementTag("create mpt thread annotation statistic controller")
	public static final class CreateThreadAnnotationStatisticController extends GenericThreadAnnotationElement
	{
		/**
		 * Used when a name is built in code, as CalledUtils does with the slot it is given.
		 */
		public CreateThreadAnnotationStatisticController(int slot)
		{
			super(slot);
		}

		/**
		 * Rebuilds the element from a ResourceReader, for names that are read back instead of
		 * built in code.
		 */
		public CreateThreadAnnotationStatisticController(ResourceReader reader) throws IOException
		{
			super(reader);
		}
	}
}
