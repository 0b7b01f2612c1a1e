/*
 * Builds derived resource names for synchronization views by appending elements to a ResourceName.
 * Each public method appends a switch to the blocked or blocking side and removes inliners. The
 * calling variants also append the elements that make the top of the stack the called roots and
 * switch to the calling view. Private checks look at which switch element was appended last, so no
 * public method adds a second switch to a name already on that side.
 */
package com.sap.jvm.profiling.controller.impl.model.sync;

import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.RemoveInliners;
import com.sap.jvm.profiling.snapshot.elements.SwitchToBlocked;
import com.sap.jvm.profiling.snapshot.elements.SwitchToBlocking;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

public class SynchronizationUtils {
  public static ResourceName getBlockedCalledName(ResourceName name) {
    // A name that is already blocked is returned unchanged, so calling this repeatedly appends
    // nothing further.
    if (!isBlocked(name)) {
      return name.addElement(new SwitchToBlocked()).addElement(
        new RemoveInliners());
    } else {
      return name;
    }
  }

  public static ResourceName getBlockedCallingName(ResourceName name) {
    // Appends the same two elements as the called variant plus two trailing ones. A name already
    // on the blocked side is returned as it is, without those trailing calling elements.
    if (!isBlocked(name)) {
      return name.addElement(new SwitchToBlocked())
          .addElement(new RemoveInliners())
          .addElement(new UseTopOfStackAsCalledRoots())
          .addElement(new SwitchToCalling());
    } else {
      return name;
    }
  }

  public static ResourceName getBlockingCalledName(ResourceName name) {
    if (!isBlocking(name)) {
      return name.addElement(new SwitchToBlocking()).addElement(
        new RemoveInliners());
    } else {
      return name;
    }
  }
  
  public static ResourceName getBlockingCallingName(ResourceName name) {
    if (!isBlocking(name)) {
      return name.addElement(new SwitchToBlocking())
          .addElement(new RemoveInliners())
          .addElement(new UseTopOfStackAsCalledRoots())
          .addElement(new SwitchToCalling());
    } else {
      return name;
    }
  }

  /**
   * The later of the two switch elements decides the side. With SwitchToBlocking at index 1 and
   * SwitchToBlocked at index 3, 3 > 1, so the name counts as blocked. Equal indexes make both this
   * check and isBlocking false.
   */
  private static boolean isBlocked(ResourceName name) {
    final int blockingIdx = name.lastIndexOf(SwitchToBlocking.class);
    final int blockedIdx = name.lastIndexOf(SwitchToBlocked.class);

    return blockedIdx > blockingIdx;
  }

  /**
   * Mirror of isBlocked with the comparison reversed, so a name is never both blocked and
   * blocking.
   */
  private static boolean isBlocking(ResourceName name) {
    final int blockingIdx = name.lastIndexOf(SwitchToBlocking.class);
    final int blockedIdx = name.lastIndexOf(SwitchToBlocked.class);

    return blockingIdx > blockedIdx;
  }
}
