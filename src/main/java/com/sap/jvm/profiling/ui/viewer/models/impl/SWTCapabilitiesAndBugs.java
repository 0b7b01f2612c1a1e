package com.sap.jvm.profiling.ui.viewer.models.impl;

import com.sap.jvm.profiling.util.AccessibleObjectWrapper;
import com.sap.jvm.profiling.util.MethodWrapper;
import com.sap.jvm.tracing.Trace;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Transform;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Widget;

/**
 * This class collects all known bugs in SWT on different plattforms,
 * so that the necessary workarounds have a single point of truth.
 */
public class SWTCapabilitiesAndBugs {

  /**
   * Hook handed to MethodWrapper; it calls setAccessible only when the member is not already
   * accessible.
   */
  private static AccessibleObjectWrapper.SetAccessibleHook sah = (AccessibleObject ao) -> {
    if (!ao.isAccessible()) {
      ao.setAccessible(true);
    }
  };
  
  /**
   * All flags are computed once at class load. The flags below depend on declaration order: later
   * fields read earlier ones such as isWindows and isMac.
   */
  public static final boolean isSWT33 = isSWT33();
  public static final boolean isSWT34 = isSWT34();
  public static final boolean isSWT35 = isSWT35();
  public static final boolean isWindows = isWindows();
  public static final boolean isMac = isMac();
  public static final boolean isGtk = isGtk();

  /**
   * If this flag is true, it is necessary to call tree.setTopItem(item) once to update
   * the leftmost column. It seems that otherwise, it is repainted only sometimes
   * (which is one of the reasons for the tree being buggy on Windows 7)
   */
  public static final boolean hasTreeFirstColumnUpdateBug = true;
  
  /**
   * Copies isWindows, so this field must stay below it.
   */
  public static final boolean checkDataEagerly = isWindows;
  public static final boolean cannotUpdateItemInCollapse = cannotUpdateItemInCollapse();

  /**
   * If this flag is true, the string drawing in table rows should always clip to the column
   * size to make sure that widths are enforced.
   */
  public static final boolean useClipWidthForColumn = useClipWidthForColumn();

  /**
   * If this is true, we have to set the GC clipping to the column size in any case
   * in order to ensure that the text fits into the cell.
   */
  public static final boolean alwaysFitInColumn = alwaysFitInColumn();

  /**
   * If this flag is set, the coordinates in the ViewTableEvents must not be adjusted
   * by the item origins.
   */
  public static final boolean viewTableEventCoords = viewTableEventCoords();

  /**
   * If this flag is set, we must add an additional last column or it will
   * be impossible to produce a square view table cut.
   */
  public static final boolean needsAdditionalLastColumn = needsAdditionalLastColumn();

  public static final boolean supportsScrollPosition = supportsScrollPosition();

  /**
   * The version numbers are published as
   * internal constants by an org.eclipse.swt.internal.win32.OS
   * class, so we have to read them using reflection.
   */
  public static int comctl32Major = -1;
  /**
   * Both stay -1 unless isWindows7OrUp reads them on Windows.
   */
  public static int comctl32Minor = -1;
  
  /**
   * Sets comctl32Major and comctl32Minor as a side effect during class initialisation.
   */
  public static final boolean isWindows7OrUp = isWindows7OrUp();

  /**
   * True only on Mac, and only when both Table and Tree declare drawExpansion. isDrawingExpansion
   * relies on this to have both fields.
   */
  public static final boolean needsExpansionWorkaround = isMac && getDrawExpansionField(Table.class) != null
      && getDrawExpansionField(Tree.class) != null;

  /**
   * Resolved lazily on the first call of isFontSettingNeeded that gets past the version and
   * platform checks.
   */
  private static volatile Field handleFieldOfFont;
  private static MethodWrapper getExtensionMethod;
  
  /**
   * These fields are still null when needsExpansionWorkaround is initialised, so that field calls
   * getDrawExpansionField directly.
   */
  private static final Field drawExpansionTableField = getDrawExpansionField(Table.class);
  private static final Field drawExpansionTreeField = getDrawExpansionField(Tree.class);
  
  private static boolean isSWT33() {
    /*
     * We need to make this detail look infalible with respect to the SWT version.
     * Checking the two last character of the SWT version is not enough since versions
     * like 96 are possible, which would produce a wrong result.
     */
    try {
      // A missing shear(float, float) marks SWT 3.3; a SecurityException is treated the same way.
      Transform.class.getDeclaredMethod("shear", new Class<?>[] { float.class, float.class });
      return false;
    } catch (SecurityException e) {
      Trace.error("Could not query method", e);
      return true; /* be conservative */
    } catch (NoSuchMethodException e) {
      return true;
    }
  }

  private static boolean isSWT34() {
    if (isSWT33()) {
      return false;
    }
    /* How do we know SWT 3.4 for sure ... */
    try {
      // On a non-3.3 SWT, a missing StyledText.setBlockSelection(boolean) marks 3.4.
      StyledText.class.getDeclaredMethod("setBlockSelection", new Class<?>[] { boolean.class });
      return false;
    } catch (SecurityException e) {
      Trace.error("Could not query method", e);
      return true; /* be conservative */
    } catch (NoSuchMethodException e) {
      return true;
    }
  }

  private static boolean isSWT35() {
    // Anything that is neither 3.3 nor 3.4 counts as 3.5 or later.
    return !isSWT33() && !isSWT34();
  }

  private static boolean isWindows() {
    return "win32".equals(SWT.getPlatform());
  }

  private static boolean isMac() {
    // Both Mac ports count.
    return "cocoa".equals(SWT.getPlatform()) || "carbon".equals(SWT.getPlatform());
  }

  private static boolean isGtk() {
    return "gtk".equals(SWT.getPlatform());
  }

  /**
   * On Windows, the
   * fontdata information after calling gc.getFont() can no longer be
   * trusted. One reason is that handle gets set to -1. If we detect this
   * situation, the caller has to reset the contents of gc.setFont(font).
   * 
   * @param gc
   *          a graphics context.
   * @return true if this situation is detected.
   */
  public static boolean isFontSettingNeeded(GC gc) {
    // Only SWT 3.3 and 3.4 on Windows are inspected; everything else returns false without
    // reflection.
    if (!(isSWT33 || isSWT34)) {
      /* SWT version is newer -> assume that this problem is gone. */
      return false;
    }
    if (!isWindows) {
      return false;
    }
    Font font = gc.getFont();
    /*
     * Get the handle of the font through reflection. Since we are looking at the instance
     * of the exact font class saved in the gc, the matching field must succeed.
     */
    if (handleFieldOfFont == null) {
      try {
        handleFieldOfFont = Font.class.getDeclaredField("handle");
      } catch (NoSuchFieldException e) {
        /* this means that the next version of SWT has not this field anymore */
        Trace.warn("The expected 'handle' field in an SWT widget is missing", e);
        return false;
      }
    }
    /*
     * The fonts use longs or ints for the handle in different versions. Since the difference
     * is apparently that the later one uses longs (prepared for more than 32 bits?), we
     * just switch in the case of int/long.
     */
    try {
      Object handle = handleFieldOfFont.get(font);
      // The handle may be an int or a long, and -1 in either form is detected. Any other type, or
      // an access failure, yields false.
      if (handle instanceof Integer) {
        return ((Integer) handle).intValue() == -1; 
      } else if (handle instanceof Long) {
        return ((Long) handle).longValue() == -1;
      }
    } catch (IllegalAccessException e) {
      Trace.warn("Could not access the 'handle' field", e);
    }
    return false;
  }
  
  /**
   * Returns true if it is impossible to call 
   * TableItem.setBackground(Color)
   * or something that calls it during a Tree.collapse(Item)
   * event on Windows 7 without making the GUI partially
   * unresponsive if the tree does not receive the focus.
   * <p>
   * Apparently, all different ways of calling setBackground()
   * during collapse failed and make the gui unresponsive until
   * the next click anywhere.
   * 
   * @return true in any case.
   */
  private static boolean cannotUpdateItemInCollapse() {
    return true;
  }
  
  /**
   * For unknown reasons, when I pass a rect to the
   * gc.drawText method, it works smoothly on Ubuntu but not (partially) 
   * on Windows 7 (and maybe other Windows versions, too).
   * So it seems necessary to call gc.setClipping(rect) instead. That
   * apparently does not cause major problems on Ubuntu, although it is not
   * set back after the text drawing.
   * 
   * @return true on Windows and if the SWT version is 3.4 or newer.
   */
  private static boolean useClipWidthForColumn() {
    return isWindows && (isSWT34 || isSWT35);    
  }

  private static boolean alwaysFitInColumn() {
    return isWindows;
  }
  
  private static boolean viewTableEventCoords() {
    return isWindows;
  }
  
  private static boolean needsAdditionalLastColumn() {
    return isGtk;
  }
  
  private static boolean supportsScrollPosition() {
    return isMac;
  }
  
  /**
   * Calls {@link FileDialog#getFilterIndex()} on all dialects
   * of SWT that implement this possibility. Since the method is not available
   * in SWT 3.3, we must use reflection; otherwise, we get link errors when the method
   * is not available.
   * 
   * @param fd the filedialogue to scan.
   * @return the index of the selected extension, or -1 if not available.
   */
  public static synchronized int getExtensionFromFileDialog(FileDialog fd) {
    // Before 3.4 this returns -1 without touching reflection.
    if (!isSWT34 && !isSWT35) {
      return -1; /* not available */
    }
    if (getExtensionMethod == null) {
      // Resolved once; the method is synchronized, so this lazy lookup cannot race.
      getExtensionMethod = new MethodWrapper(FileDialog.class, "getFilterIndex", sah, new Class<?>[0]);
    }
    return (Integer) getExtensionMethod.invoke(fd, new Object[0]);
  }

  /**
   * Windows 7 has new icons, etc. We use this information to give it
   * a real fancy look and feel.
   * 
   * @return true if we are installed on a windows version whose comctl32.dll has version 6.16 or bigger.
   */
  private static boolean isWindows7OrUp() {
    if (!isWindows()) {
      return false;
    }
    try {
      Class<?> osClass = Class.forName("org.eclipse.swt.internal.win32.OS");
      comctl32Major = osClass.getDeclaredField("COMCTL32_MAJOR").getInt(null);
      comctl32Minor = osClass.getDeclaredField("COMCTL32_MINOR").getInt(null);
      
      // True when major > 6, or when major is 6 and minor >= 16. For example, 6.16 gives true and
      // 6.10 gives false.
      if (comctl32Major > 6) {
        return true;
      }
      return comctl32Major >= 6 && comctl32Minor >= 16;
    } catch (Exception e) {
      // Any reflection failure, such as a missing class or field, yields false.
      return false;
    }
  }

  /**
   * Returns the accessible drawExpansion field, or null if it is missing or access is denied.
   */
  private static Field getDrawExpansionField(Class<?> clazz) {
    Field result;
    try {
      result = clazz.getDeclaredField("drawExpansion");
      result.setAccessible(true);
    } catch (SecurityException e) {
      return null;
    } catch (NoSuchFieldException e) {
      return null;
    }
    return result;    
  }

  /**
   * Returns true if we should not access any <i>data</i> information (which includes text and images)
   * of the widget's elements because we are currently drawing the expansion and will likely get
   * strange results from the getters.
   *
   * @param widget the widget.
   * @return <code>true</code> if the table or tree is currently drawing its expansion.
   */
  public static boolean isDrawingExpansion(Widget widget) {
    if (!needsExpansionWorkaround) {
      return false;
    }
    // Holds because needsExpansionWorkaround is true only when both lookups succeeded.
    assert drawExpansionTableField != null && drawExpansionTreeField != null;

    Field field;
    if (widget instanceof Table) {
      field = drawExpansionTableField;
    } else if (widget instanceof Tree) {
      field = drawExpansionTreeField;
    } else {
      // Widgets other than Table and Tree are never reported as drawing an expansion.
      return false;
    }
    try {
      return field.getBoolean(widget);
    } catch (IllegalArgumentException e) {
      return false;
    } catch (IllegalAccessException e) {
      return false;
    }
  }
}
