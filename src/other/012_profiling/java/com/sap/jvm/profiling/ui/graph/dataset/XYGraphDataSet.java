/*
 * Abstract base for a named series of 2D points with optional data attached to each point. It
 * keeps a running y minimum and maximum, answers lookups by x and acts as a legend entry.
 * Subclasses fill the protected value list and keep the y range current with resetMinMax and
 * checkMinMax. Lookups by x use binary search, and the x range is read from the first and last
 * points, so the list must be sorted by ascending x. Iteration works on a copy of the list, which
 * is why dispose has nothing to do.
 */
package com.sap.jvm.profiling.ui.graph.dataset;

import com.sap.jvm.profiling.ui.graph.geometry.Value2D;
import com.sap.jvm.profiling.ui.graph.legend.LegendItem;
import com.sap.jvm.profiling.ui.graph.renderer.Color;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/*
 * Implementation of a Graph.
 */
public abstract class XYGraphDataSet implements DataSet, Value2DSet, LegendItem {

  public enum GraphType { SIMPLE, EMPHASIZED, COMBINED, COLORED };
  
  /**
   * Subclasses add to this list directly and must keep it in ascending x order for indexedBS,
   * getMinX and getMaxX.
   */
  protected List<Value2D> values = new ArrayList<Value2D>();
  private   Map<Value2D, Object> value_data = new HashMap<Value2D, Object>();
  private   String name;
  private   double min;
  private   double max;
  /**
   * A random color is used until setGraphColor replaces it.
   */
  private   Color cl_graph = Color.getRandomColor();

  protected XYGraphDataSet(String name) {
    this.name = name;
    resetMinMax();
  }

  /**
   * The sentinels make the first checkMinMax call replace both bounds; getMinY and getMaxY return
   * 0 while the set is empty, so the sentinels are never reported.
   */
  protected final void resetMinMax() {
    min = Double.MAX_VALUE;
    max = -Double.MAX_VALUE;
  }

  /**
   * Only y is tracked here, because the x extremes come from the first and last points of the
   * sorted list.
   */
  protected final void checkMinMax(Value2D val) {
    min = Math.min(min, val.y);
    max = Math.max(max, val.y);
  }

  @Override
  public String getName() {
    return name;
  }

  public void setData(Value2D value, Object data) {
    value_data.put(value, data);
  }

  public Object getData(Value2D value) {
    return value_data.get(value);
  }

  public XYGraphDataSet[] getCombinedItems() {
    return null;
  }

  @Override
  public Iterator<Value2D> iterator() {
    // The copy lets callers iterate while values changes without the iterator failing.
    return new ArrayList<Value2D>(values).iterator();
  }

  @Override
  public void dispose(Iterator<Value2D> iterator) {
    
  }
  
  @Override
  public boolean isEmpty() {
    return getSize() < 1;
  }

  @Override
  public long getSize() {
    return values.size();
  }

  public double getMinY() {
    return isEmpty() ? 0 : min;
  }

  public double getMaxY() {
    return isEmpty() ? 0 : max;
  }

  public double getMinX() {
    return isEmpty() ? 0 : getFirstValue().x;
  }

  public double getMaxX() {
    return isEmpty() ? 0 : getLastValue().x;
  }

  public void removeAllValues() {
    values.clear();
    value_data.clear();
    resetMinMax();
  }

  public Value2D getValueAt(long idx) {
    return values.get((int)idx);
  }
  
  public Value2D getFirstValue() {
    return values.size() > 0 ? values.get(0) : null;
  }  

  public Value2D getLastValue() {
    return values.size() > 0 ? values.get(values.size() - 1) : null;
  }

  public boolean isXIn(double x) {
    // The bounds are strict, so an x equal to the first or last point's x gives false.
    if (!isEmpty() && getFirstValue().x < x && getLastValue().x > x) {
      return true;
    }
    return false;
  }

  public double getYValueAt(double x) {
    // Outside the stored x range the result is 0 and is not extrapolated; with points from x=2 to
    // x=8, x=9 gives 0.
    if (values.isEmpty() || values.get(0).x > x || values.get(values.size()-1).x < x) {
      return 0;
    }
    
    // idx is either the exact match or the last index whose x lies below the target.
    int idx = indexedBS(values, x);
    
    // At the last index there is no right neighbor, so only an exact match gives a value.
    if (idx + 1 >= values.size()) {
      if (values.get(idx).x == x) {
        return values.get(idx).y;
      }
      return 0;
    }

    Value2D v1 = values.get(idx + 1);
    Value2D v2 = values.get(idx);

    if (v1.x == x) {
      return v1.y;
    } 
    else if (v2.x == x) {
      return v2.y;
    }
    
    // interpolate new y value:

    // no division by zero possible v1.x != v2.x, because then one
    // value could be v2.x or v1.x.
    double dy = (v2.y - v1.y) / (v2.x - v1.x);
    
    // Example with neighbors (3, 1.8) and (4.5, 7.9) at x=4: dy = -6.1 / -1.5 ≈ 4.067, so the
    // result is 1.8 + 4.067 ≈ 5.867.
    return v2.y + dy * (x - v2.x);
  }

  /**
   * The result is -1 only for an empty set; an x before the first point gives 0, not -1.
   */
  public long getIndexOfXValue(double x) {
    if (values.isEmpty()) {
      return -1;
    }

    return indexedBS(values, x);
  }

  /**
   * Binary search that returns the exact index on a hit; on a miss it returns the floor index,
   * clamped to 0. Example with x values [2, 3, 4.5]: x=4 ends with low=2 and returns 1, x=10
   * returns 2, x=1 returns 0.
   */
  private int indexedBS(List<Value2D> list, double x){
    int low = 0;
    int high = list.size()-1;
    
    while( low <= high ) {
      int mid = (low + high) >> 1;
      Value2D midVal = list.get(mid);
      double cmp = midVal.x - x;
      
      if ( cmp < 0 ) {
        low = mid + 1;
      } else if ( cmp > 0 ) {
        high = mid - 1;
      } else {
        return mid;
      }
    }
    
    return low == 0 ? 0 : (low - 1);  
  }

  // === Item Color ===================================================================================================

  public void setGraphColor(Color color) {
    cl_graph = color;
  }

  public final Color getGraphColor() {
    return cl_graph;
  }

  // === Implemented Interface Methods ===========================================================

  public abstract GraphType getType();
  
  @Override
  public Color getItemColor() {
    // The legend shows this set with its graph color and its name, and it is never a separator.
    return getGraphColor();
  }

  @Override
  public String getItemText() {
    return getName();
  }

  @Override
  public boolean isSeparatorItem() {
    return false;
  }
}
