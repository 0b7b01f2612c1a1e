/*
 * Derives the resource names of blocked or blocking views, in called or calling form, from a base
 * name. The switch and follow-up elements are added only when the name is not already in the
 * requested mode.
 */
package com.sap.jvm.profiling.controller.impl.model.synchronization;

import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.RemoveInliners;
import com.sap.jvm.profiling.snapshot.elements.SwitchToBlocked;
import com.sap.jvm.profiling.snapshot.elements.SwitchToBlocking;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

public class SynchronizationUtils {

	/**
	 * A name that is already blocked is returned unchanged, so RemoveInliners is not added to it
	 * either.
	 */
	public static ResourceName getBlockedCalledName(ResourceName string) {
		if (!isBlocked(string)) {
			return string.addElement(new SwitchToBlocked()).addElement(
					new RemoveInliners());
		}
		return string;
	}

	/**
	 * Adds the same two elements as the called form, then UseTopOfStackAsCalledRoots and
	 * SwitchToCalling, in that order.
	 */
	public static ResourceName getBlockedCallingName(ResourceName string) {
		if (!isBlocked(string)) {
			return string.addElement(new SwitchToBlocked())
					.addElement(new RemoveInliners())
					.addElement(new UseTopOfStackAsCalledRoots())
					.addElement(new SwitchToCalling());
		}
		return string;
	}

	public static ResourceName getBlockingCalledName(ResourceName string) {
		if (!isBlocking(string)) {
			return string.addElement(new SwitchToBlocking()).addElement(
					new RemoveInliners());
		}
		return string;
	}

	public static ResourceName getBlockingCallingName(ResourceName string) {
		if (!isBlocking(string)) {
			return string.addElement(new SwitchToBlocking())
					.addElement(new RemoveInliners())
					.addElement(new UseTopOfStackAsCalledRoots())
					.addElement(new SwitchToCalling());
		}
		return string;
	}

	/**
	 * The later of the two switch elements decides the mode. Example: with SwitchToBlocking at
	 * index 1 and SwitchToBlocked at index 3, 3 > 1, so the name counts as blocked.
	 */
	private static boolean isBlocked(ResourceName name) {
		int blockingIndex = name.lastIndexOf(SwitchToBlocking.class);
		int blockedIndex = name.lastIndexOf(SwitchToBlocked.class);
		return blockedIndex > blockingIndex;
	}

	/**
	 * Mirror of isBlocked. If both indexes are equal, neither test holds, so both kinds of getter
	 * add their switch.
	 */
	private static boolean isBlocking(ResourceName name) {
		int blockingIndex = name.lastIndexOf(SwitchToBlocking.class);
		int blockedIndex = name.lastIndexOf(SwitchToBlocked.class);
		return blockingIndex > blockedIndex;
	}
}
