/*
 * Maps a thread-annotation slot, read from a ResourceName through SnapshotResouceUtil, to the
 * session's key and description, localized titles and icon paths. Slots 0 to 3 have fixed titles
 * and icons. Any other slot falls back to a generic title built from the session's annotation key,
 * or to a generic icon. The ResourceName overloads resolve the slot and key, then delegate to the
 * int overloads.
 */
package com.sap.jvm.profiling.presentation.typed;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.ThreadAnnotationContext;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.resource.SnapshotResouceUtil;

public final class ThreadAnnotationUtil {
	/**
	 * A missing key or description from the session is passed on as a null string rather than
	 * rejected.
	 */
	public static ThreadAnnotationContext getContext(ResourceName name) {
		int slot = SnapshotResouceUtil.getAnnotationSlot(name);
		ProfilingSession session = name.getSession();
		UTF8String key = session.getAnnotationKey(slot);
		UTF8String desc = session.getAnnotationDescription(slot);
		
		return new ThreadAnnotationContext(slot, key == null ? null : key.toString(), desc == null ? null : desc.toString());
	}
	/**
	 * Expects the session to hold a key for the slot; there is no null check here, so a missing
	 * key ends in a NullPointerException.
	 */
	public static String getKey(ResourceName name) {
		ProfilingSession session = name.getSession();
		int slot = SnapshotResouceUtil.getAnnotationSlot(name);
		return session.getAnnotationKey(slot).toString();
	}
	
	public static String getAnnotationTitle(ResourceName name) {
		// getKey runs even for slots 0 to 3, whose titles ignore the key, so its precondition
		// applies to every slot.
		return getAnnotationTitle(SnapshotResouceUtil.getAnnotationSlot(name), getKey(name));
	}
	
	public static String getAnnotationTitle(int slot, String key) {
		
		switch(slot) {
		case 0 :
			return I18n.___2("Users");
		case 1 :
			return I18n.___2("Sessions");
		case 2 :
			return I18n.___2("Requests");
		case 3 :
			return I18n.___2("Applications");
		default :
			// The key fills {0}: for slot 5 with key Tenant, the English pattern yields Tenant
			// Statistic.
			return I18n.__("A statistic on {0}s. Ex: Requests Statistic", "{0} Statistic", key);
		}
	}
	
public static String getBlockedAnnotationTitle(ResourceName name) {
		return getBlockedAnnotationTitle(SnapshotResouceUtil.getAnnotationSlot(name), getKey(name));
	}
	
	public static String getBlockedAnnotationTitle(int slot, String key) {
		
		switch(slot) {
		case 0 :
			return I18n.___2("Blocked Users");
		case 1 :
			return I18n.___2("Blocked Sessions");
		case 2 :
			return I18n.___2("Blocked Requests");
		case 3 :
			return I18n.___2("Blocked Applications");
		default :
			return I18n.__("A statistic on blocked {0}s. Ex: Blocked Requests Statistic", "Blocked {0} Statistic", key);
		}
	}

public static String getBlockingAnnotationTitle(ResourceName name) {
	return getBlockingAnnotationTitle(SnapshotResouceUtil.getAnnotationSlot(name), getKey(name));
}

public static String getBlockingAnnotationTitle(int slot, String key) {
	
	switch(slot) {
	case 0 :
		return I18n.___2("Blocking Users");
	case 1 :
		return I18n.___2("Blocking Sessions");
	case 2 :
		return I18n.___2("Blocking Requests");
	case 3 :
		return I18n.___2("Blocking Applications");
	default :
		return I18n.__("A statistic on blocking {0}s. Ex: Blocking Requests Statistic", "Blocking {0} Statistic", key);
	}
}

	public static String getAnnotationIconKey(ResourceName name){
		return getAnnotationIconKey(SnapshotResouceUtil.getAnnotationSlot(name));
	}
	
	/**
	 * Returns a relative icon path: one per fixed slot, and the generic icon for every other slot,
	 * including negative ones.
	 */
	public static String getAnnotationIconKey(int slot) {
		final String iconKey;
		
		switch(slot) {
		case 0 :
			iconKey = "views/user_statistic.gif";
			break;
		case 1 :
			iconKey = "views/session_statistic.gif";
			break;
		case 2 :
			iconKey = "views/request_statistic.gif";
			break;
		case 3 :
			iconKey = "views/application_statistic.gif";
			break;
		default :
			iconKey = "views/generic_annotation_statistic.gif";
		}
		
		return iconKey;
	}

	/**
	 * Returns the fixed slots other than the given one, in ascending order; for slot 2 the result
	 * is {0, 1, 3}. The slot must be 0 to 3, because for any other value all four indices are
	 * written into the three-element array.
	 */
	public static int[] getOtherSlots(int slot) {
		int retValue[] = new int[3];
		int current = 0;
		if(0 != slot)
			retValue[current++] = 0;
		if(1 != slot)
			retValue[current++] = 1;
		if(2 != slot)
			retValue[current++] = 2;
		if(3 != slot)
			retValue[current++] = 3;
		
		return retValue;
	}
}
