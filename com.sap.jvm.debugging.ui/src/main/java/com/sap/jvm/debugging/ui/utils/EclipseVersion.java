package com.sap.jvm.debugging.ui.utils;

import com.sap.jvm.tracing.Trace;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Transform;

/**
 * A simple helper class, effective for one run of the plugin, that decides if the current SWT version
 * is 3.3 or 3.4. Because we can't run exclusively on one of both we have to check across all supported
 * versions which is the current one.
 */
public abstract class EclipseVersion {
  
  /* On 3.3 Transform has no shear method */
  public static final boolean isSWT33 = isSWT33();
  
  /* 3.4 has no setBlockSelection on StyledText */
  public static final boolean isSWT34 = isSWT34();

  /**
   * Reflection probe run once at class load. True when Transform declares no shear(float, float),
   * and also when the query is refused.
   */
  private static boolean isSWT33() {
    try {
      Transform.class.getDeclaredMethod("shear", float.class, float.class);
      return false;
    } catch (SecurityException e) { //should not happen
      Trace.error("Could not query method", e); //$NON-NLS-1$
      return true;
    } catch (NoSuchMethodException e) {
      return true;
    }
  }
  
  private static boolean isSWT34() {
    // A true isSWT33 wins, so at most one flag is ever true. Otherwise true only when StyledText
    // declares no setBlockSelection(boolean).
    if(isSWT33()) {
      return false;
    }
    try {
      StyledText.class.getDeclaredMethod("setBlockSelection", boolean.class); //$NON-NLS-1$
      return false;
    } catch (SecurityException e) { //should not happen
      Trace.error("Could not query method", e); //$NON-NLS-1$
      return true;
    } catch (NoSuchMethodException e) {
      return true;
    }
  }
}
