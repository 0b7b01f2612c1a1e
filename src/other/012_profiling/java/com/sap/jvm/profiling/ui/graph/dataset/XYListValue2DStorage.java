/*
 * Presents an XYList, which stores long x values, y values and emphasized flags, as a read-only
 * Value2DStorage. Every x value given out is shifted by xOffset through xToVx, and x values coming
 * in are rounded and shifted back through vxToX before the list is queried. All mutating methods
 * throw. Iterators wrap an XYListIterator and read one element ahead. Iterators from iterator and
 * getChunkIterator must be passed to disposeIterator so the underlying iterator gets closed.
 */
package com.sap.jvm.profiling.ui.graph.dataset;

import com.sap.jvm.profiling.ui.graph.geometry.Value2D;
import com.sap.jvm.profiling.util.dataset.XLongPredicate;
import com.sap.jvm.profiling.util.dataset.XYList;
import com.sap.jvm.profiling.util.dataset.XYListIterator;
import com.sap.jvm.util.threads.ThreadRunner;

import java.io.IOException;
import java.util.Iterator;

public class XYListValue2DStorage implements Value2DStorage {
  
  private final XYList list;
  private final long xOffset;
  private final double minY;
  private final double maxY;

  /**
   * The constructor already advances the underlying iterator, so hasNext is known before next is
   * first called.
   */
  public class IteratorAdapter implements Iterator<Value2D> {

    private final XYListIterator it;
    private boolean hasNext;
    
    public IteratorAdapter(XYListIterator it) {
      this.it = it;
      
      // The shown code treats this result as whether a current element exists.
      hasNext = it.next();
    }

    @Override
    public boolean hasNext() {
      return hasNext;
    }

    @Override
    public Value2D next() {
      // The current fields are copied before it.next() moves on to the next element.
      double x = xToVx(it.x);
      double y = it.y;
      boolean emphazized = it.emphasized;
     
      hasNext = it.next();
      
      return new Value2D(x, y, emphazized);
    }

    @Override
    public void remove() {
      throw new RuntimeException("Not implemented");
    }
    
    /**
     * This is not part of Iterator and is reached through disposeIterator.
     */
    public void close() {
      it.close();
    }
    
  }
  
  public XYListValue2DStorage(XYList list) {
    this.list = list;
    this.xOffset = 0;
    this.minY = list.getMinY();
    this.maxY = list.getMaxY();
  }

  /**
   * The y range given here is reported by getMinY and getMaxY instead of the list's own range.
   */
  public XYListValue2DStorage(XYList list, long xOffset, double minY, double maxY) {
    this.list = list;
    this.xOffset = xOffset;
    this.minY = minY;
    this.maxY = maxY;
  }

  @Override
  public void appendValue(Value2D val) {
    throw new RuntimeException("Not implemented");
  }

  @Override
  public void addSortedValue(Value2D newValue) {
    throw new RuntimeException("Not implemented");
  }

  @Override
  public void removeAll() {
    throw new RuntimeException("Not implemented");
  }

  @Override
  public void removeLast() {
    throw new RuntimeException("Not implemented");
  }

  @Override
  public void removeLast(long count) {
    throw new RuntimeException("Not implemented");
  }

  @Override
  public long getSize() {
    return list.getSize();
  }

  @Override
  public Value2D getValueAt(long idx) {
    return new Value2D(xToVx(list.getX((int) idx)), list.getY((int) idx), list.isEmphasized((int) idx));
  }

  @Override
  public double getValueXAt(long idx) {
    return xToVx(list.getX((int) idx));
  }

  @Override
  public long indexedBS(double x) {
    // The x value is taken back into list coordinates first; with xOffset 100, x=250.4 looks up
    // 150.
    return list.getIndexOfX(vxToX(x));
  }

  @Override
  public Iterator<Value2D> getChunkIterator(long elementOffset, long elements) {
    // The end index is inclusive, so offset 10 with 5 elements reads indexes 10 to 14.
    return new IteratorAdapter(list.getIterator((int)elementOffset, (int) (elementOffset + elements - 1)));
  }

  @Override
  public Iterator<Value2D> iterator() {
    return new IteratorAdapter(list.getIterator(0, (int) (getSize() - 1)));
  }

  @Override
  public void disposeIterator(Iterator<Value2D> iterator) {
    // Only IteratorAdapter instances, as returned by iterator and getChunkIterator, pass this
    // cast.
    IteratorAdapter adapter = (IteratorAdapter) iterator;
    adapter.close();
  }

  @Override
  public void performSafeOperationAsync(Runnable task) {
    // The async variant hands the task to ThreadRunner; the sync variant runs it on the caller's
    // thread.
    ThreadRunner.run(task);
  }

  @Override
  public void performSafeOperationSync(Runnable task) {
    task.run();
  }

  @Override
  public void close() throws IOException {
  }

  public double getMinY() {
    return minY;
  }

  public double getMaxY() {
    return maxY;
  }

  public Value2D getLastValue() {
    // The emphasized flag is always false here, whatever the list stores for its last point.
    return new Value2D(xToVx(list.getMaxX()), list.getLastY(), false);
  }

  @Override
  public long getLowest(long start, final XPredicate predicate) {
    // The predicate is tested against shifted x values, so it works in the same coordinates as the
    // values this class gives out.
    return list.getLowest((int)start, new XLongPredicate() {

      @Override
      public boolean applies(long x) {
        return predicate.applies(xToVx(x));
      }
    });
  }

  @Override
  public long getHighest(long start, final XPredicate predicate) {
    return list.getHighest((int)start, new XLongPredicate() {

      @Override
      public boolean applies(long x) {
        return predicate.applies(xToVx(x));
      }
    });
  }

  @Override
  public void setData(Value2D value, Object data) {
    throw new UnsupportedOperationException();
  }

  @Override
  public Object getData(Value2D value) {
    // y is rounded to the nearest long by adding 0.5 and truncating, so y=3.6 looks up 4.
    return list.getData(vxToX(value.x), (long)(0.5+value.y));
  }

  /**
   * toIndex is exclusive, so indexes 0 to 3 give the elements at 0, 1 and 2.
   */
  public Iterable<Value2D> getValues(final long fromIndex, final long toIndex) {
    return new Iterable<Value2D>() {

      @Override
      public Iterator<Value2D> iterator() {
        return new Iterator<Value2D>() {

          XYListIterator it = list.getIterator((int)fromIndex, (int)toIndex-1);
          boolean valid = it.next();
          boolean closed = false; 
          
          @Override
          public boolean hasNext() {
            // The underlying iterator is closed only once hasNext is called after the last
            // element; the closed flag stops it from being closed a second time.
            if (!valid && !closed) {
              it.close();
              closed = true;
            }
            
            return valid;
          }

          @Override
          public Value2D next() {
            Value2D result = new Value2D(xToVx(it.x), it.y, it.emphasized);
            
            valid = it.next();
            
            return result;
          }

          @Override
          public void remove() {
            throw new UnsupportedOperationException();
          }
        };
      }
    };
  }

  private long xToVx(long x) {
    return x + xOffset;
  }
  
  /**
   * The value is rounded half away from zero before the offset is taken off: 2.5 gives 3 and -2.5
   * gives -3; with offset 100, 102.6 gives 3.
   */
  private long vxToX(double vx) {
    if (vx < 0) {
      return (long)(vx - 0.5) - xOffset;
    }
    return (long)(vx + 0.5) - xOffset;
  }

}
