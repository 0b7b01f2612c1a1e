/*
 * Collects the settings for a quantity renderer from a varargs list of typed argument objects: a
 * tag, a units bundle, and several tooltip texts. The constructor dispatches on each argument's
 * type. A later argument of the same type overwrites an earlier one, and an unknown type throws.
 * After the loop, default tooltips and a single unnamed unit fill any gaps. Getters expose the
 * results, and getToolTips packs four tooltip patterns in the fixed order single, snapshot, view,
 * parent.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer.quantity;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.ColumnContext;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.RendererThemeSpec;
import com.sap.jvm.profiling.presentation.typed.entries.BaseQuantity;

/**
 * This class takes the supplied arguments and produces
 * the needed values for the renderer.
 */
public class BaseQuantityRendererSpec {
  
  private String tag;
  private String[] units;
  private long[]  unitFactors;
  private String singleToolTip;
  private String snapshotToolTip;
  private String viewToolTip;
  private String parentToolTip;
  private String diffToolTip;
  private String axisToolTip;
  private long[][] factors;
  private BaseQuantity.Units unitsArg;
  
  /**
   * Arguments may come in any order because each one is matched by its type.
   */
  public BaseQuantityRendererSpec(Object... tags) {
    for (Object arg : tags) {
      if (arg instanceof BaseQuantity.Tag) {
        tag = ((BaseQuantity.Tag) arg).tag;
      } else if (arg instanceof BaseQuantity.Units) {
        unitsArg = (BaseQuantity.Units) arg;
        units = unitsArg.units;
        unitFactors = unitsArg.factors;
        // One Units argument supplies names, factors and scales together, so the three arrays
        // always come from the same source.
        factors = unitsArg.scales;  
      } else if (arg instanceof BaseQuantity.DiffToolTip) {
        diffToolTip = ((BaseQuantity.DiffToolTip) arg).text;
      } else if (arg instanceof BaseQuantity.AxisToolTip) {
        axisToolTip = ((BaseQuantity.AxisToolTip) arg).text;
      } else if (arg instanceof BaseQuantity.SingleToolTip) {
        singleToolTip = ((BaseQuantity.SingleToolTip) arg).text;
      } else if (arg instanceof BaseQuantity.SnapshotToolTip) {
        snapshotToolTip = ((BaseQuantity.SnapshotToolTip) arg).text;
      } else if (arg instanceof BaseQuantity.ViewToolTip) {
        viewToolTip = ((BaseQuantity.ViewToolTip) arg).text;
      } else if (arg instanceof BaseQuantity.ParentToolTip) {
        parentToolTip = ((BaseQuantity.ParentToolTip) arg).text;
      } else {
        // A null argument fails every instanceof test and reaches this branch, where getClass
        // throws NullPointerException.
        throw new RuntimeException("Unknown argument type " + arg.getClass());
      }
    }
    
    // Only checked when assertions are enabled; otherwise a missing tag leaves getTag returning
    // null.
    assert tag != null;
    
    if (singleToolTip == null) {
      singleToolTip = "{0}";
    }
    if (snapshotToolTip == null) {
      snapshotToolTip = I18n.__("percentage of the snapshot", "{0} of the snapshot");
    }
    if (viewToolTip == null) {
      viewToolTip = I18n.__("percentage of the view", "{0} of the view");
    }
    if (parentToolTip == null) {
      parentToolTip = I18n.__("percentage of the parent", "{0} of the parent");
    }
    // Without a Units argument there is one unnamed unit with factor 1 and the default scales.
    if (units == null) {
      units = new String[] { "" };
      unitFactors = new long[] { 1 };
      factors = new long[][] { BaseQuantity.Units.defaultScales };
    }
    // This runs after singleToolTip's own default, so the diff tooltip ends up as the supplied
    // single tooltip or "{0}".
    if (diffToolTip == null) {
      diffToolTip = singleToolTip;
    }
  }

  public String getTag() {
    return tag;
  }

  public String[] getUnits() {
    return units;
  }

  public long[] getUnitFactors() {
    return unitFactors;
  }
  
  public String[] getToolTips() {
    // A new array is built on every call, and callers rely on the index order single, snapshot,
    // view, parent.
    return new String[] {singleToolTip, snapshotToolTip, viewToolTip, parentToolTip };
  }

  public long[][] getFactors() {
    return factors;
  }

  public String getDiffToolTip() {
    return diffToolTip;
  }

  public String getAxisToolTip() {
    return axisToolTip;
  }

  public String getAxisToolTip(long maxQuantity, String format) {
    // Fills the axis tooltip pattern with the maximum quantity and the given format through
    // I18n.formatText.
    return I18n.formatText(axisToolTip, maxQuantity, format);
  }

  public long getMaxFromContext(EntryContext entryContext, ColumnContext rendererContext) {
    // Always 0 here; the value changes only if a subclass overrides this method.
    return 0;
  }

  public int getDefaultFormat(RendererThemeSpec spec) {
    // When no Units argument was given, the default format index is 0.
    return (unitsArg != null) ? unitsArg.getDefaultFormat(spec) : 0;
  }

  public BaseQuantity.Units getUnit() {
    return unitsArg;
  }
  
}
