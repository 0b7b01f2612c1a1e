/*
 * Turns an annotation resource name into its slot number and, through the name's profiling
 * session, into the key and description stored for that slot. It then picks localized titles and
 * icon paths by slot. Slots 0, 1, 2, 3 and 5 have fixed labels; any other slot, 4 among them,
 * falls back to a pattern filled with the session's key. Each ResourceName overload looks up the
 * slot and key and delegates to its int overload.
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
	 * A missing key or description becomes a null string in the context, so this method does not
	 * fail on an unset slot.
	 */
	public static ThreadAnnotationContext getContext(ResourceName name) {
		int slot = SnapshotResouceUtil.getAnnotationSlot(name);
		ProfilingSession session = name.getSession();
		UTF8String key = session.getAnnotationKey(slot);
		UTF8String desc = session.getAnnotationDescription(slot);
		return new ThreadAnnotationContext(slot, key == null ? null : key.toString(), desc == null ? null : desc.toString());
	}
	
	/**
	 * Calls toString on the key without a null check, so a slot with no key throws
	 * NullPointerException. The ResourceName title overloads call this even for slots whose fixed
	 * label ignores the key.
	 */
	public static String getKey(ResourceName name) {
		ProfilingSession session = name.getSession();
		int slot = SnapshotResouceUtil.getAnnotationSlot(name);
		return session.getAnnotationKey(slot).toString();
	}
	
	public static String getAnnotationTitle(ResourceName name) {
		return getAnnotationTitle(SnapshotResouceUtil.getAnnotationSlot(name), getKey(name));
	}
	
	public static String getAnnotationTitle(int slot, String key) {
		switch (slot) {
			case 0 : 
				return I18n.___2("Users");
			case 1 :
				return I18n.___2("Sessions");
			case 2 :
				return I18n.___2("Requests");
			case 3 :
				return I18n.___2("Applications");
			case 5 :
				return I18n.___2("Tenants");
			default : 
				// The key fills the {0} marker of the pattern text.
				return I18n.__("A statistic on {0}s. Ex: Requests Statistic", "{0} Statistic", new Object[]{key});
		}
	}

	public static String getBlockedAnnotationTitle(ResourceName name) {
		return getBlockedAnnotationTitle(SnapshotResouceUtil.getAnnotationSlot(name), getKey(name));
	}
	
	/**
	 * Uses the same slot numbering as getAnnotationTitle. Keep all three title switches and
	 * getAnnotationIconKey in step when a slot is added.
	 */
	public static String getBlockedAnnotationTitle(int slot, String key) {
		switch (slot) {
			case 0 : 
				return I18n.___2("Blocked Users");
			case 1 :
				return I18n.___2("Blocked Sessions");
			case 2 :
				return I18n.___2("Blocked Requests");
			case 3 :
				return I18n.___2("Blocked Applications");
			case 5 :
				return I18n.___2("Blocked Tenants");
			default : 
				return I18n.__("A statistic on blocked {0}s. Ex: Blocked Requests Statistic", "Blocked {0} Statistic", new Object[]{key});
		}
	}
	
	public static String getBlockingAnnotationTitle(ResourceName name) {
		return getBlockingAnnotationTitle(SnapshotResouceUtil.getAnnotationSlot(name), getKey(name));
	}
	
	/**
	 * Same slot cases as the blocked variant, with "Blocking" labels and a "Blocking {0}
	 * Statistic" pattern.
	 */
	public static String getBlockingAnnotationTitle(int slot, String key) {
		switch (slot) {
			case 0 : 
				return I18n.___2("Blocking Users");
			case 1 :
				return I18n.___2("Blocking Sessions");
			case 2 :
				return I18n.___2("Blocking Requests");
			case 3 :
				return I18n.___2("Blocking Applications");
			case 5 :
				return I18n.___2("Blocking Tenants");
			default : 
				return I18n.__("A statistic on blocking {0}s. Ex: Blocking Requests Statistic", "Blocking {0} Statistic", new Object[]{key});
		}
	}
	
	public static String getAnnotationIconKey(ResourceName name) {
		return getAnnotationIconKey(SnapshotResouceUtil.getAnnotationSlot(name));
	}
	
	/**
	 * Slot 5 is the only case that returns a PNG path. Every unknown slot shares one generic icon.
	 */
	public static String getAnnotationIconKey(int slot) {
		switch (slot) {
			case 0 : 
				return "views/user_statistic.gif";
			case 1 :
				return "views/session_statistic.gif";
			case 2 :
				return "views/request_statistic.gif";
			case 3 :
				return "views/application_statistic.gif";
			case 5 :
				return "views/tenant_statistic.png";
			default : 
				return "views/generic_annotation_statistic.gif";
		}
	}

}
