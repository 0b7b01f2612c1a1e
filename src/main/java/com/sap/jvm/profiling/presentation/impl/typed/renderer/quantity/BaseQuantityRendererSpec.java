/*
 * Collects the settings of a quantity renderer from a loosely typed argument list: the constructor
 * sorts each argument by its runtime type into a tag, a unit table or a tool-tip template, then
 * fills in defaults for whatever was not given. Afterwards the getters hand out the stored values,
 * except that getToolTips builds a new array and getAxisToolTip with arguments formats the axis
 * template. When no units argument is supplied, the unit arrays hold a single unitless entry, and
 * getDefaultFormat and getUnit see no units object.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer.quantity;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.ColumnContext;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.RendererThemeSpec;
import com.sap.jvm.profiling.presentation.typed.entries.BaseQuantity;

/**
 *
 *         Details of a quantity-based renderer exempt for the quantity extractor.
 *
 */
public class BaseQuantityRendererSpec {
  private String tag;
  private String[] units;
  private long[] unitFactors;
  private String singleToolTip;
  private String snapshotToolTip;
  private String viewToolTip;
  private String parentToolTip;
  private String diffToolTip;
  private String axisToolTip;
  private long factors[][];
  private BaseQuantity.Units unitsArg;

  /**
   * Arguments are matched in order, so a later argument of the same type overwrites an earlier
   * one.
   */
  public BaseQuantityRendererSpec(Object... args) {
    // this is in fact a pseudo-object-oriented parser
    for(Object arg : args){
      if(arg instanceof BaseQuantity.Tag){
        this.tag = ((BaseQuantity.Tag)arg).tag;
      }else if(arg instanceof BaseQuantity.Units){
        // The units object is kept whole because getDefaultFormat and getUnit delegate to it.
        this.unitsArg = ((BaseQuantity.Units)arg);
        this.units = unitsArg.units;
        this.unitFactors = unitsArg.factors;
        this.factors = unitsArg.scales;
      }else if(arg instanceof BaseQuantity.DiffToolTip){
        this.diffToolTip = ((BaseQuantity.DiffToolTip)arg).text;
      }else if(arg instanceof BaseQuantity.AxisToolTip){
        this.axisToolTip = ((BaseQuantity.AxisToolTip)arg).text;
      }else if(arg instanceof BaseQuantity.SingleToolTip){
        this.singleToolTip = ((BaseQuantity.SingleToolTip)arg).text;
      }else if(arg instanceof BaseQuantity.SnapshotToolTip){
        this.snapshotToolTip = ((BaseQuantity.SnapshotToolTip)arg).text;
      }else if(arg instanceof BaseQuantity.ViewToolTip){
        this.viewToolTip = ((BaseQuantity.ViewToolTip)arg).text;
      }else if(arg instanceof BaseQuantity.ParentToolTip){
        this.parentToolTip = ((BaseQuantity.ParentToolTip)arg).text;
      }else{
        // A null argument also lands here, where arg.getClass() throws a NullPointerException
        // instead of this exception.
        throw new RuntimeException("Unknown argument type " + arg.getClass());
      }
    }

    // Checked only when assertions are enabled; otherwise a missing tag passes through as null.
    assert(this.tag != null);

    if(this.singleToolTip == null){
      this.singleToolTip = "{0}";
    }
    if(this.snapshotToolTip == null){
      this.snapshotToolTip = I18n.__("percentage of the snapshot", "{0} of the snapshot");
    }
    if(this.viewToolTip == null){
      this.viewToolTip = I18n.__("percentage of the view", "{0} of the view");
    }
    if(this.parentToolTip == null){
      this.parentToolTip = I18n.__("percentage of the parent", "{0} of the parent");
    }
    if(this.units == null){
      // Default: one unnamed unit with factor 1 and the default scales, so values are shown as
      // plain numbers.
      this.units = new String[]{ "" };
      this.unitFactors = new long[]{ 1 };
      this.factors = new long[][]{ BaseQuantity.Units.defaultScales };
    }
    // Runs after the single tool tip has been defaulted, so when neither is given the diff
    // template is also "{0}".
    if(this.diffToolTip == null){
      this.diffToolTip = this.singleToolTip;
    }
  }

  /**
   *
   * @return The base tag.
   */
  public String getTag(){
    return tag;
  }
  public String[] getUnits() {
    return units;
  }
  public long[] getUnitFactors(){
    return unitFactors;
  }
  /**
   * Fixed order: single, snapshot, view, parent; a new array is built on each call.
   */
  public String[] getToolTips(){
    return new String[]{
        singleToolTip, snapshotToolTip, viewToolTip, parentToolTip
    };
  }
  public long[][] getFactors() {
    return factors;
  }
  public String getDiffToolTip(){
    return diffToolTip;
  }
  public String getAxisToolTip(){
    return axisToolTip;
  }
  /**
   * Fills {0} with the value and {1} with the unit string; axisToolTip gets no default in the
   * constructor.
   */
  public String getAxisToolTip(long absValue, String minUnitString){
    return I18n.formatText(axisToolTip, new Object[]{ absValue, minUnitString });
  }

  public long getMaxFromContext(EntryContext entryContext, ColumnContext columnContext){
    return 0;
  }

  /**
   * Returns 0 when no units argument was given, including when the constructor filled in the
   * unitless defaults.
   */
  public int getDefaultFormat(RendererThemeSpec spec){
    if(unitsArg != null){
      return unitsArg.getDefaultFormat(spec);
    }else{
      return 0;
    }
  }

  public BaseQuantity.Units getUnit(){
    return unitsArg;
  }
}
