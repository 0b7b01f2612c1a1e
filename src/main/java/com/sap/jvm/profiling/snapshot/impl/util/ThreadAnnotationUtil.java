/*
 * Turns a thread annotation resource name into progress texts and into the annotation slot and key
 * of its last element. Each text method switches on the slot from getAnnotationSlot. Slots 0 to 3
 * get a fixed message, and any other slot builds its message from the key that getAnnotationKey
 * returns.
 */
package com.sap.jvm.profiling.snapshot.impl.util;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.GenericThreadAnnotationElement;

public final class ThreadAnnotationUtil
{
	// Slots 0 to 3 have fixed texts, all other slots are described by their annotation key.
	
	public static String getCreateText(ResourceName name)
	{
		switch (getAnnotationSlot(name))
		{
		case 0: 	
			return I18n.___2("Creating the user statistic ... (<%> %)");
		case 1:	
			return I18n.___2("Creating the session statistic ... (<%> %)");
		case 2:	
			return I18n.___2("Creating the request statistic ... (<%> %)");
		case 3:	
			return I18n.___2("Creating the application statistic ... (<%> %)");
		default:
			// The session's key for the slot fills {0}, so slots past 3 are named only at run
			// time.
			return I18n.___3("Creating the {0} statistic ... (<%> %)", getAnnotationKey(name));
		}
	}
	
	public static String getReadText(ResourceName name)
	{
		switch (getAnnotationSlot(name))
		{
		case 0: 	
			return I18n.___2("Reading the user statistic ... (<%> %)");
		case 1:	
			return I18n.___2("Reading the session statistic ... (<%> %)");
		case 2:	
			return I18n.___2("Reading the request statistic ... (<%> %)");
		case 3:	
			return I18n.___2("Reading the application statistic ... (<%> %)");
		default:
			return I18n.___3("Reading the {0} statistic ... (<%> %)", getAnnotationKey(name));
		}
	}

	public static String getWriteText(ResourceName name)
	{
		switch (getAnnotationSlot(name))
		{
		case 0: 	
			return I18n.___2("Writing the user statistic ... (<%> %)");
		case 1:	
			return I18n.___2("Writing the session statistic ... (<%> %)");
		case 2:	
			return I18n.___2("Writing the request statistic ... (<%> %)");
		case 3:	
			return I18n.___2("Writing the application statistic ... (<%> %)");
		default:
			return I18n.___3("Writing the {0} statistic ... (<%> %)", getAnnotationKey(name));
		}
	}

	public static String getAnnotationKey(ResourceName name)
	{
		// The last element of the name must be a GenericThreadAnnotationElement; any other element
		// makes this cast throw ClassCastException.
		GenericThreadAnnotationElement statistic = (GenericThreadAnnotationElement)name.getLastElement();
		int annotationIndex = statistic.getAnnotationSlot();
		// The slot is only a number, and the readable key comes from the session that the name
		// belongs to.
		return name.getSession().getAnnotationKey(annotationIndex).toString();
	}

	public static int getAnnotationSlot(ResourceName name)
	{
		GenericThreadAnnotationElement statistic = (GenericThreadAnnotationElement)name.getLastElement();
		int annotationIndex = statistic.getAnnotationSlot();
		return annotationIndex;
	}
}
