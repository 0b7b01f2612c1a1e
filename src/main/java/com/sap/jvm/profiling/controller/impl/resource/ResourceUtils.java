/*
 * Static helpers that build and classify resource names for snapshots, where a snapshot name
 * starts with a GenericSnapshotElement and ends with a SnapshotEndTag. A static map from each
 * snapshot element class to its controller element class is filled once when the class loads, from
 * the controller factory's elements through register. isSnapshotControllerName and
 * getControllerName read that map to recognise or build the name of a snapshot's controller.
 * asSnapshotName and createSnapshotName copy elements into a new ResourceNameImpl bound to the
 * given controller.
 */
package com.sap.jvm.profiling.controller.impl.resource;

import com.sap.jvm.profiling.controller.impl.ControllerImpl;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.SnapshotDefiningElement;
import com.sap.jvm.profiling.snapshot.SnapshotEndTag;
import com.sap.jvm.profiling.snapshot.elements.GenericSnapshotElement;
import com.sap.jvm.tracing.Trace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ResourceUtils
{
	/**
	 * Maps a snapshot element class to the controller element class whose instance is appended to
	 * that snapshot's name; register asserts that each snapshot class is added only once.
	 */
	private static final Map<Class<? extends GenericSnapshotElement>, Class<? extends GenericSnapshotControllerResourceNameElement>> snapshotElementMapping = new HashMap<Class<? extends GenericSnapshotElement>, Class<? extends GenericSnapshotControllerResourceNameElement>>();
	
	/**
	 * Registers the snapshot controller elements of the controller factory before
	 * snapshotElementMapping is first read.
	 */
	static
	{
		List<ResourceNameElement> elements = new ArrayList<ResourceNameElement>();
		// The factory fills the list, and only the snapshot controller elements among its entries
		// are registered.
		ControllerResourceUtil.getFactory().addElements(elements);
		for(ResourceNameElement element : elements)
		{
			if(element instanceof GenericSnapshotControllerResourceNameElement)
			{
				register((GenericSnapshotControllerResourceNameElement)element);
			}
		}
	}
	
	public static ResourceName getParentSnapshotName(ResourceName name)
	{
		// Drops the last two elements and appends a fresh end tag, e.g. [S, A, B, End] becomes [S,
		// A, End].
		return name.stripLastElement().stripLastElement().addElement(new SnapshotEndTag());
	}
	
	public static ResourceName getSnapshotName(ResourceName name)
	{
		ResourceName tmpName = name;
		// Strips from the end until the name ends with an end tag; if stripping yields null first,
		// null is returned.
		while(tmpName != null && !tmpName.endsWithType(new SnapshotEndTag()))
		{
			tmpName = tmpName.stripLastElement();
		}
		
		return tmpName;
	}
	
	public static ResourceName asSnapshotName(ResourceName name, ControllerImpl controller)
	{
		ResourceNameElement[] elements = name.getElements();
		// The first element opens the new name, later end tags are dropped and exactly one is
		// appended, e.g. [S, A, End, B] becomes [S, A, B, End].
		ResourceName snapshotName = new ResourceNameImpl(controller, elements[0]);
		
		for(int i=1; i<elements.length; i++)
		{
			if(elements[i] instanceof SnapshotEndTag)
			{
				// skip existing snapshot end tags
				continue;
			}
			else
			{
				snapshotName = snapshotName.addElement(elements[i]);
			}
		}
		
		// append the snapshot end tag
		snapshotName = snapshotName.addElement(new SnapshotEndTag());
		
		return snapshotName;
	}
	
	public static ResourceName createSnapshotName(ResourceName name, ControllerImpl controller)
	{
		ResourceNameElement[] elements = name.getElements();
		ResourceName snapshotName = new ResourceNameImpl(controller, elements[0]);
		boolean endSnapshotTagReached = false;
		
		for(int i=1; i<elements.length; i++)
		{
			// Everything after the first end tag is dropped except SnapshotDefiningElement
			// instances, e.g. [S, A, End, D, X] with D snapshot-defining gives [S, A, D, End].
			if(endSnapshotTagReached || elements[i] instanceof SnapshotEndTag)
			{
				// copy the following element only if it is a snapshot defining element
				if(endSnapshotTagReached && elements[i] instanceof SnapshotDefiningElement)
				{
					snapshotName = snapshotName.addElement(elements[i]);
				}
				endSnapshotTagReached = true;
			}
			else
			{
				snapshotName = snapshotName.addElement(elements[i]);
			}
		}
		
		// append the snapshot end tag
		snapshotName = snapshotName.addElement(new SnapshotEndTag());
		
		return snapshotName;
	}
	
	public static boolean isSnapshotRelated(ResourceName name)
	{
		ResourceNameElement[] elements = name.getElements();

		// Only the first element decides, so the name need not end with an end tag.
		return(elements[0] instanceof GenericSnapshotElement);
	}
	
	public static boolean isSnapshotName(ResourceName name)
	{
		ResourceNameElement[] elements = name.getElements();

		// At least two elements are needed so that the start and end elements are distinct.
		if(elements.length >= 2 && elements[0] instanceof GenericSnapshotElement && elements[elements.length - 1] instanceof SnapshotEndTag)
		{
			return true;
		}
		
		return false;
	}
	
	public static boolean isSnapshotControllerName(ResourceName name)
	{
		ResourceNameElement[] elements = name.getElements();
		
		if(elements.length >= 2)
		{
			Class<? extends GenericSnapshotControllerResourceNameElement> controllerClazz = snapshotElementMapping.get(elements[0].getClass());
			// Exact class equality is used, so a subclass of the registered controller element
			// does not match.
			if(controllerClazz != null && controllerClazz.equals(elements[elements.length - 1].getClass()))
			{
				return true;
			}
		}
		
		return false;
	}
	
	public static ResourceName getControllerName(Snapshot snapshot)
	{
		ResourceName snapshotName = snapshot.asResourceName();
		ResourceNameElement[] elements = snapshotName.getElements();
		
		Class<? extends GenericSnapshotControllerResourceNameElement> controllerClazz = snapshotElementMapping.get(elements[0].getClass());
		if(controllerClazz != null)
		{
			try
			{
				// Appends a new instance of the mapped controller class, made through its no-arg
				// constructor, to the snapshot's resource name.
				return snapshotName.addElement(controllerClazz.newInstance());
			}
			catch(InstantiationException e)
			{
				Trace.error("Error while creating resource name element for class " + controllerClazz.getName(), e);
			}
			catch(IllegalAccessException e)
			{
				Trace.error("Error while creating resource name element for class " + controllerClazz.getName(), e);
			}
		}
		
		// Reached when the first element's class has no mapping or instantiation failed; with
		// assertions disabled, null is returned.
		assert false;
		return null;
	}
	
	public static void register(GenericSnapshotControllerResourceNameElement element)
	{
		Class<? extends GenericSnapshotElement> snapshotClazz = element.getSnapshotClass();
		assert(!snapshotElementMapping.containsKey(snapshotClazz));
		
		// With assertions disabled, a repeated snapshot class makes the later element class
		// replace the earlier one.
		snapshotElementMapping.put(snapshotClazz, element.getClass());
	}
}
