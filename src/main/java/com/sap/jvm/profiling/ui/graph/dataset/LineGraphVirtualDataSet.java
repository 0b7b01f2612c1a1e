package com.sap.jvm.profiling.ui.graph.dataset;

import com.sap.jvm.profiling.ui.graph.LineGraphRenderer;
import com.sap.jvm.profiling.ui.graph.axes.GraphAxisModel;
import com.sap.jvm.profiling.ui.graph.geometry.Rectangle;
import com.sap.jvm.profiling.ui.graph.geometry.Value2D;
import com.sap.jvm.profiling.ui.graph.geometry.Value2DExtended;
import com.sap.jvm.profiling.ui.graph.progress.RenderingAsyncProgress;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The virtual implementation of the data set which used a storage for not fully
 * depending on the memory.
 * <p>
 * The class implementation provides the abilities to store large amount of
 * values, but also to present them in understandable for human beings way to
 * the user.
 * 
 * 
 */
public class LineGraphVirtualDataSet extends LineGraphDataSet {

  /**
   * The storage used for the values keeping.
   */
  private Value2DStorage storage;

  /**
   * The last placed value in the data set.
   */
  private Value2D lastVal;

  /**
   * The presentation adapter used for the data aggregation to the user
   * presentation values.
   */
  private LineGraphPresentationAdapter presentationAdapter;

  /**
   * The number of values in one pixel up to which the entry, exit, min and max
   * values are tracked.
   */
  private static final int THRESHOLD = 5;

  /**
   * Creates new data set instance with given name.
   * 
   * @param name
   *          The new data set name.
   * @param swapName
   *          The name of the swap file, or null to derive it from the name.
   * @throws IOException
   *           Thrown if the storage cannot be created.
   */
  public LineGraphVirtualDataSet(String name, String swapName)
      throws IOException {
		super(name);

		// Without a swap name, the swap file is named after the data set, so "heap" gives
		// "heap.swp".
		this.storage =
			new Value2DPersistanceList(swapName == null ? name + ".swp" : swapName);
  }

  /**
   * Creates a new dataset view based on the data set passed and for particular
   * range of values.
   * 
   * @param wrappedSet
   *          The data set which values will be used.
   * @param min
   *          The start index of the values.
   * @param max
   *          The end index of the values.
   */
  private LineGraphVirtualDataSet(LineGraphVirtualDataSet wrappedSet, long min,
      long max) {
    // A view shares the presentation adapter of the wrapped set and reads its values through an
    // index range over the wrapped persistence list.
    super(wrappedSet.getName());
    this.presentationAdapter = wrappedSet.presentationAdapter;
    // create Persistence list view
    storage = new Value2DPersistanceList(
        (Value2DPersistanceList) wrappedSet.storage, min, max);
    // The last value is taken from the view's own range, so getLastValue reflects the view and not
    // the wrapped set.
    lastVal = storage.getValueAt(storage.getSize() - 1);
  }

  /**
   * Creates new data set instance with given name.
   * 
   * @param name
   *          The new data set name.
   * @param storage
   *          The storage holding the values.
   * @throws IOException
   *           Declared for storage access failures.
   */
  public LineGraphVirtualDataSet(String name, XYListValue2DStorage storage)
      throws IOException {
    super(name);
    this.storage = storage;
    // The min and max Y of the storage are fed to checkMinMax at the last x. This seeds the Y
    // bounds without scanning every stored value; nothing is seeded for an empty storage.
    if (storage.getSize() > 0) {
      lastVal = storage.getLastValue();
      checkMinMax(new Value2D(lastVal.x, storage.getMinY()));
      checkMinMax(new Value2D(lastVal.x, storage.getMaxY()));
    }
  }

  /**
   * Will close the storage associated with the dataset.
   */
  public void close() throws IOException {
    storage.close();
  }

  /**
   * Will release all the readers that are used by the iterators in the received
   * dataset.
   */
  public void releaseReaders() {
    if (storage instanceof Value2DPersistanceList) {
      Value2DPersistanceList list = (Value2DPersistanceList) storage;
      list.closeAllReadingIterators();
    }
  }

  /**
   * Will return a dataset view for the particular range of values. The view
   * attributes will be the same as in the data set presented.
   * 
   * @param min
   *          The lowest X value to be included in the view.
   * @param max
   *          The highest X value to be included in the view.
   * @return The new data set view based on the one given.
   */
  public LineGraphVirtualDataSet getSetView(double min, double max) {
    // The X bounds are turned into storage indexes by binary search, so the storage must be sorted
    // by x.
    return new LineGraphVirtualDataSet(this, storage.indexedBS(min),
        storage.indexedBS(max)) {
		};
  }

  /**
   * Will set the presentation adapter for the dataset. The presentation adapter
   * will be used in the rescale presentation and will allow doing some
   * reductions.
   * 
   * @param adapter
   *          The presentation adapter to be used.
   */
  public void setPresentationAdapter(LineGraphPresentationAdapter adapter) {
    presentationAdapter = adapter;
  }

  @Override
  protected Value2D addValue(double x, double y, boolean emphasized, Object data) {
	  Value2D newValue = new Value2D(x, y, emphasized);
    setData(newValue, data);

    // Appending only when x is strictly greater than the last x keeps the storage sorted by x,
    // which indexedBS relies on. Equal or smaller x goes through the sorted insert.
    if ((lastVal != null) && (lastVal.x >= x)) {
      storage.addSortedValue(newValue);
      checkMinMax(newValue);
      // The last value is re-read from the storage because a sorted insert with an x equal to the
      // last one may place the new value at the end.
      lastVal = storage.getValueAt(storage.getSize() - 1);
    } else {
      storage.appendValue(newValue);
      lastVal = newValue;
      checkMinMax(newValue);
    }

    return newValue;
  }

  @Override
  public long getSize() {
    return storage.getSize();
  }

  @Override
  public void removeValue(double x, long index) {
    throw new IllegalStateException("not supported operation!!!");
  }

  @Override
  public Iterator<Value2D> iterator() {
    return storage.iterator();
  }

  @Override
  public void dispose(Iterator<Value2D> iteratorToUse) {
    storage.disposeIterator(iteratorToUse);
  }

  @Override
  public void removeAllValues() {
    storage.removeAll();
    lastVal = null;
  }

  @Override
  public void removeFirstValues(long remove_count) {
    throw new IllegalStateException("not supported operation!!!");
  }

  @Override
  public void removeLastValues(long removeCount) {
    storage.removeLast(removeCount);
    if (storage.getSize() > 0)
      lastVal = storage.getValueAt(storage.getSize() - 1);
    else
      lastVal = null;
  }

  @Override
  public Value2D getFirstValue() {
    return getValueAt(0);
  }

  @Override
  public Value2D getLastValue() {
    return lastVal;
  }

  @Override
  public void setData(Value2D value, Object data) {
    storage.setData(value, data);
  }

  @Override
  public Object getData(Value2D value) {
    return storage.getData(value);
  }

  @Override
  public long getIndexOfXValue(double x) {
    // An empty set yields -1 instead of searching the storage.
    if (isEmpty()) {
      return -1;
    }
    return storage.indexedBS(x);
  }

  /**
   * This method provides the value at the specified index, if the data set is
   * empty the method will return null.
   * <p>
   * The index is not validated here.
   * 
   * @param idx
   *          The index of the value to be read.
   * @return The value at the specified index, or null if the data set is
   *         empty.
   */
  @Override
  public Value2D getValueAt(long idx) {
    if (isEmpty()) {
      return null;
    }
    return storage.getValueAt(idx);
  }

  @Override
  public double getYValueAt(double x) {
    if (isEmpty()) {
      return 0;
    }
    // check bounds
    if (isEmpty() || (getFirstValue().x > x) || (getLastValue().x < x)) {
      return 0;
    }

    // gets the lowest of the values with same x
    long idx = storage.indexedBS(x);

    // When the search hits the final index there is no right neighbour, so only an exact x match
    // returns a real Y.
    if (idx + 1 == getSize()) {
      if (storage.getValueXAt(idx) == x) {
        return getValueAt(idx).y;
      }
      // outside the bounds
      return 0;
    }

    Value2D v1 = getValueAt(idx + 1);
    Value2D v2 = getValueAt(idx);

    if (v1.x == x) {
      return v1.y;
    }
    if (v2.x == x) {
      return v2.y;
    }

    // we need to calculate the Y value
    double dy = (v2.y - v1.y) / (v2.x - v1.x);

    return v2.y + (dy * (x - v2.x));
  }

  @Override
  public Value2D getNext(Value2D value) {
    throw new IllegalStateException("not supported operation!!!");
  }

  @Override
  public Value2D getPrevious(Value2D value) {
    throw new IllegalStateException("not supported operation!!!");
  }

  /**
   * Will pass the operation to the storage to be performed asynchronously.
   * 
   * @param runnable
   *          The object to be executed.
   */
  public void performSafeOperationAsync(Runnable runnable) {
    storage.performSafeOperationAsync(runnable);
  }

  /**
   * Will pass the operation to the storage to be performed synchronously.
   * 
   * @param runnable
   *          The object to be executed.
   */
  public void performSafeOperationSync(Runnable runnable) {
    storage.performSafeOperationSync(runnable);
  }

  /**
   * Will return the y value for the one received, as calculated by the
   * LineGraphDataSet.
   * 
   * @param val
   *          The value which stored pair we are looking for.
   * 
   * @return The y value.
   */
  public double getVisibleYValueAt(double val) {
    // This deliberately uses the base class calculation rather than the storage-based override
    // above.
    return super.getYValueAt(val);
  }

  /**
   * Will provide the points to be drawn on the canvas.
   * <p>
   * The method will fill the list with the points for the values which will
   * be drawn on the canvas directly, aggregating the values falling into the
   * same pixel.
   * 
   * @param iterator
   *          The iterator to be used to iterate through values in the graph.
   * @param outList
   *          the list where the points will be sent.
   * @param taskProgress
   *          the progress which has to be updated.
   * @param allSize
   *          the number of values after which the progress is updated.
   * @param xAxisModel
   *          the x axis model to be used
   * @param screenWidth
   *          the width of the graph canvas.
   */
  private void calculateVisibleSet(Iterator<Value2D> iterator,
      List<Value2DExtended> outList, RenderingAsyncProgress.Progress taskProgress, long allSize,
      GraphAxisModel xAxisModel, int screenWidth) {
    // An empty storage adds nothing to the output list.
    if (storage.getSize() == 0) {
      return;
    }

    try {

      // The adapter path returns inside the try, so the finally block still disposes the iterator.
      if (presentationAdapter != null) {
        calculateVisibleSet2(iterator, outList, taskProgress, allSize,
            xAxisModel, screenWidth);
        return;
      }

      Value2DExtended lastValue = iterator.hasNext()
          ? new Value2DExtended(iterator.next())
          : null;

      // Consecutive values that map to the same pixel are merged into one output point. Their y is
      // summed here and divided by the count when the pixel changes or the loop ends. For example,
      // 2, 4 and 6 in one pixel give y=12/3=4.
      if (lastValue != null) {
        long lastValPos = getPixel(screenWidth, xAxisModel.getRange(),
            lastValue.x);
        int step = 1;
        int count = 1;
        outList.add(lastValue);

        while (iterator.hasNext() && !taskProgress.isCanceled()) {
          Value2D val = iterator.next();

          long valPos = getPixel(screenWidth, xAxisModel.getRange(), val.x);
          if (lastValPos == valPos) {
            lastValue.y += val.y;
            // Entry, exit, min and max are only touched while fewer than THRESHOLD values have
            // been merged. After that, only the y sum, the count and the emphasized flag change.
            if (count < THRESHOLD) {
              if (count == 0) {
                lastValue.entry = lastValue.exit = val.y;
              } else if (count == 1) {
                lastValue.entry = lastValue.exit = val.y;
              } else if (count == 2) {
                lastValue.exit = val.y;
              } else if (count == 3) {
                lastValue.max = lastValue.min = lastValue.exit;
                lastValue.exit = val.y;
              } else {
                if (lastValue.max < val.y) {
                  lastValue.max = val.y;
                } else if (lastValue.min > val.y) {
                  lastValue.min = val.y;
                }
                lastValue.exit = val.y;
              }
            }

            count++;
            // One emphasized value marks the whole merged pixel as emphasized.
            if (val.emphasized) {
              lastValue.emphasized = true;
            }
          } else {
            lastValue.y /= count;

            lastValue = new Value2DExtended(val);
            lastValPos = valPos;
            count = 1;

            // add value to out list
            outList.add(lastValue);
          }

          // Progress advances every allSize values. When allSize is 0, as in the callers that pass
          // NULL_PROGRESS, step starts at 1 and never matches, so no updates happen.
          if (step++ == allSize) {
            taskProgress.incWorked();
            taskProgress.updateUI();
            step = 0;
          }
        }

        lastValue.y /= count;
      }
    } finally {
      // as we may can cancel the operation the iterator hae to be disposed.
      storage.disposeIterator(iterator);
    }

  }

  /**
   * Will provide the points to be drawn on the canvas using the presentation
   * adapter.
   * <p>
   * The values falling into the same pixel are collected and passed to the
   * presentation adapter which places the resulting points in the list.
   * 
   * @param iterator
   *          The iterator to be used to iterate through values in the graph.
   * @param outList
   *          the list where the points will be sent.
   * @param taskProgress
   *          the progress which has to be updated.
   * @param allSize
   *          the number of values after which the progress is updated.
   * @param xAxisModel
   *          the x axis model to be used
   * @param screenWidth
   *          the width of the graph canvas.
   */
  private void calculateVisibleSet2(Iterator<Value2D> iterator,
      List<Value2DExtended> outList, RenderingAsyncProgress.Progress taskProgress, long allSize,
      GraphAxisModel xAxisModel, int screenWidth) {
    // Values are collected per pixel and handed to the adapter in groups. The first completed
    // group goes to createFirstPixelValue, later ones go to createPixelValue, and the trailing
    // group always goes to createLastPixelValue. If every value falls into one pixel, only
    // createLastPixelValue is called.
    Value2D firstValue = iterator.hasNext() ? iterator.next() : null;

    if (firstValue != null) {
      long lastValPos = getPixel(screenWidth, xAxisModel.getRange(),
          firstValue.x);

      int step = 1;

      List<Value2D> pixelValues = new ArrayList<Value2D>();
      pixelValues.add(firstValue);

      boolean firstMarker = true;

      while (iterator.hasNext() && !taskProgress.isCanceled()) {
        Value2D val = iterator.next();

        long valPos = getPixel(screenWidth, xAxisModel.getRange(), val.x);
        if (lastValPos == valPos) {
          // keep the same value
          pixelValues.add(val);
        } else {
          if (firstMarker) {
            presentationAdapter.createFirstPixelValue(pixelValues, outList);
            firstMarker = false;
          } else {
            presentationAdapter.createPixelValue(pixelValues, outList);
          }

          // reset cursor
          pixelValues = new ArrayList<Value2D>();
          pixelValues.add(val);
          lastValPos = valPos;
        }

        if (step++ == allSize) {
          taskProgress.incWorked();
          taskProgress.updateUI();
          step = 0;
        }
      }

      // we should process the left values.
      presentationAdapter.createLastPixelValue(pixelValues, outList);
    }
  }

  /**
   * Will calculate the pixel for a particular x value.
   * 
   * @param width
   *          The width where the value should be placed.
   * @param range
   *          The x axis range.
   * @param x
   *          The value to be placed on the screen.
   * @return The pixel with associated x value.
   */
  private long getPixel(int width, double range, double x) {
    // The pixel is absolute, measured from x=0, and truncated toward zero. With width 800 and
    // range 200, x=37.5 and x=37.6 both give pixel 150, and -0.2 and 0.2 both give pixel 0.
    return (long) ((width / range) * x);
  }

  /**
   * Will calculate the value of the pixel passed.
   * 
   * @param width
   *          The width where the value should be placed.
   * @param range
   *          The x axis range.
   * @param pixel
   *          The pixel which value we are looking for.
   * @return The value for the pixel received.
   */
  private double getPixelValue(int width, double range, long pixel) {
    // This is the inverse of getPixel and yields the x at the left edge of the pixel:
    // 150/(800/200)=37.5.
    return pixel / (width / range);
  }

  /**
   * Will retrieve the start offset which can be used for the rescale
   * operation.
   * 
   * @param width
   *          The width of the screen.
   * @param range
   *          The range of the screen.
   * @param value
   *          The value to be checked if exists in the set.
   * @param low
   *          <code>true</code> if we want to retrieve the lowest offset or
   *          <code>false</code> if we are looking for the highest offset.
   * @return The offset found.
   */
  long getOffset(int width, double range, double value, boolean low) {
    // The value is first snapped to the start x of its pixel, so the search lands at that pixel's
    // boundary rather than at the raw value.
    long pixel = getPixel(width, range, value);
    double val = getPixelValue(width, range, pixel);

    // find the offset for the value received
    long offset = storage.indexedBS(val);

    if (low) {
      final long pixelToSearch = getPixel(width, range,
          storage.getValueXAt(offset));

      // The offset is widened downward through getLowest to the values whose x maps to the same
      // pixel, so a pixel is never split at the start.
      return storage.getLowest(offset, new XPredicate() {
        @Override
        public boolean applies(double x) {
          return getPixel(width, range, x) == pixelToSearch;
        }
      });
    } else {
      // we should return the last value in this pixel here and not the first
      // one as we are looking for the exclusive end
      if ((offset + 1) < storage.getSize()) {
        final long pixelToSearch = getPixel(width, range,
            storage.getValueXAt(offset + 1));

        return storage.getHighest(offset + 1, new XPredicate() {
          @Override
          public boolean applies(double x) {
            return getPixel(width, range, x) == pixelToSearch;
          }
        });
      }

      // When the found offset is already the last index, there is no following pixel to extend
      // into.
      return offset - 1;
    }
  }

  public synchronized void rescaleVisibleSet(RenderingAsyncProgress.Progress taskProgress,
      GraphAxisModel xAxisModel, int screenWidth, LineGraphRenderer.RenderingContext rCtx) {

    if (xAxisModel == null) {
      throw new IllegalStateException("Missing the axis model!!!!");
    }

    // we should reset here the state of the visible set.
    rCtx.resetVisibleSet();

    if (isEmpty()) {
      return;
    }

    // find the offset for the min value of the axis
    long offset = getOffset(screenWidth, xAxisModel.getRange(),
        xAxisModel.getMin(), true);

    // find the offset for the last value on the axis here
    long valuesCount = getOffset(screenWidth, xAxisModel.getRange(),
        xAxisModel.getMax(), false) - offset;
    // The work is split into 30 progress units, for example 3000 values give an update every 100
    // values. Fewer than 30 values give allSize 0, so the progress bar is not advanced.
    long allSize = valuesCount / 30;

    if (taskProgress.isCanceled()) {
      return;
    }

    taskProgress.beginTask(getName(), 30);
    taskProgress.updateUI();

    // we have to make sure again that we have at least 2 values
    // after or before the field basing what is the origin for the
    // loop
    if (storage.getSize() - 1 > offset && valuesCount > 0) {
		calculateVisibleSet(
				storage.getChunkIterator(offset, valuesCount),
				rCtx.getVisibleSet(), taskProgress, allSize, xAxisModel,
				screenWidth);

		// A cancelled pass may have filled the set only partly, so it is cleared.
		if (taskProgress.isCanceled()) {
			rCtx.resetVisibleSet();
		}
    } else {
      rCtx.resetVisibleSet();
    }
  }

  public synchronized void moveVisibleSet(GraphAxisModel xAxisModel,
      int screenWidth, boolean leftMoved, LineGraphRenderer.RenderingContext rCtx) {

    List<Value2DExtended> visibleSet = rCtx.getVisibleSet();

    if (leftMoved) {
      // Values are prepended only when the axis still overlaps the first visible point. Otherwise,
      // or when the set is empty, the whole set is rebuilt by the rescale below.
      if (!visibleSet.isEmpty()
          && !(xAxisModel.getMax() < visibleSet.get(0).x)) {
        // we should append some new values to the start

        // find the offset for the min value of the axis
        long offset = getOffset(screenWidth, xAxisModel.getRange(), xAxisModel
            .getMin(), true);

        // find the offset for the last value on the axis here
        long valuesCount = getOffset(screenWidth, xAxisModel.getRange(),
            visibleSet.get(0).x, false) - offset;

        if (valuesCount > 0) {
          List<Value2DExtended> list = new ArrayList<Value2DExtended>();
          calculateVisibleSet(storage.getChunkIterator(offset, valuesCount),
              list, RenderingAsyncProgress.Progress.NULL_PROGRESS, 0, xAxisModel, screenWidth);

          if (!list.isEmpty()) {
            // find the position from where we have to substitute the values
            Value2D lastNew = list.get(list.size() - 1);
            Value2D firstOld = visibleSet.get(0);

            // New points at or right of the first existing point are dropped, so the prepended
            // range never overlaps or duplicates existing points.
            while (firstOld.x <= lastNew.x && !list.isEmpty()) {
              list.remove(list.size() - 1);
              if (!list.isEmpty()) {
                lastNew = list.get(list.size() - 1);
              }
            }

            // place the rest of the values in the beginning of the visible set
            visibleSet.addAll(0, list);
          }
        }
      } else {
        // nothing placed in the visible set so far
        rescaleVisibleSet(RenderingAsyncProgress.Progress.NULL_PROGRESS, xAxisModel, screenWidth, rCtx);
      }
    } else {
      // Values are appended only when the axis min has not moved past the last visible point.
      // Otherwise the whole set is rebuilt.
      if (!visibleSet.isEmpty()
          && !(xAxisModel.getMin() > visibleSet.get(
              visibleSet.size() - 1).x)) {
        // find the position from where we start loading additional values
        long offset = getOffset(screenWidth, xAxisModel.getRange(),
            visibleSet.get(visibleSet.size() - 1).x, true);

        // find the offset for the last value on the axis here
        long valuesCount = getOffset(screenWidth, xAxisModel.getRange(),
            xAxisModel.getMax(), false) - offset;

        if (valuesCount > 0) {
          // we have values to process
          List<Value2DExtended> list = new ArrayList<Value2DExtended>();
          calculateVisibleSet(storage.getChunkIterator(offset,
              valuesCount), list, RenderingAsyncProgress.Progress.NULL_PROGRESS, 0, xAxisModel,
              screenWidth);

          // we may have some values to process or not
          if (!list.isEmpty()) {
            Value2D lastOld = visibleSet.get(visibleSet.size() - 1);
            Value2D firstNew = list.get(0);

            // Existing tail points at or right of the first new point are dropped, because the
            // newly computed range already covers them.
            while (lastOld.x >= firstNew.x && !visibleSet.isEmpty()) {
              // we have to remove the value as the range for the new
              // values include also this value
              visibleSet.remove(visibleSet.size() - 1);
              if (!visibleSet.isEmpty()) {
                lastOld = visibleSet.get(visibleSet.size() - 1);
              }
            }

            visibleSet.addAll(list);
          }
        }
      } else {
        // nothing there
        rescaleVisibleSet(RenderingAsyncProgress.Progress.NULL_PROGRESS, xAxisModel, screenWidth, rCtx);
      }
    }

    // Above 400 points, 80 are cut from an end when the point 150 in from that end lies outside
    // the axis range. The head is checked before the tail, so the tail check sees the shortened
    // list.
    if (visibleSet.size() > 400) {
      // we can remove non visible values from the head if necessary or so
      // remove from the head if there are a lot values
      if (!xAxisModel.isInRange(visibleSet.get(150).x)) {
        // it can be cut
        visibleSet.subList(0, 80).clear();
      }

      if (!xAxisModel.isInRange(visibleSet.get(visibleSet.size() - 150).x)) {
        // we can remove from the tail
        visibleSet.subList(visibleSet.size() - 80, visibleSet.size()).clear();
      }
    }
  }

  public List<Value2DExtended> getEntireVisibleSet(RenderingAsyncProgress.Progress taskProgress,
      int allSize, GraphAxisModel xAxisModel, int screenWidth) {
    if (xAxisModel == null) {
      throw new IllegalStateException("Missing the axes model!!!!");
    }

    List<Value2DExtended> result = new ArrayList<Value2DExtended>();
    calculateVisibleSet(storage.iterator(), result, taskProgress, allSize,
        xAxisModel, screenWidth);

    return result;
  }

  public int determineStateChange(GraphAxisModel xAxisModel,
      Rectangle graphArea, LineGraphRenderer.RenderingContext rCtx) {
    /*
     * The case will be observed when the average x values count which is placed
     * to the rectangle with width = graphArea.width.
     */
    if (getAvgValuesToWidth(graphArea.width, xAxisModel) < graphArea.width) {
      rCtx.resetVisibleSet();
      return rCtx.saveScreenState(getSize(), xAxisModel, graphArea, 0);
    }

    /*
     * Judge from the width of the canvas
     */
    if (graphArea.width != rCtx.getScreenWidth()) {
      return rCtx.saveScreenState(getSize(), xAxisModel, graphArea, 1);
    }

    /*
     * Judge from the range of the axis.
     */
    double range = xAxisModel.getRange() - rCtx.getXAxisRange();
    if (range != 0) {
      // The change is measured as a percentage of the previous range. From 1000 to 1003,
      // f=0.1*3=0.3, which exceeds 0.25.
      double f = (100 / rCtx.getXAxisRange()) * range;
      if (f > 0.25 || f < -0.25) {
        return rCtx.saveScreenState(getSize(), xAxisModel, graphArea, 2);
      }
    }

    /*
     * Check whether the previous state was the one without pixel pairs
     */
    if (rCtx.getScreenState() == 0) {
      rCtx.resetVisibleSet();
      return rCtx.saveScreenState(getSize(), xAxisModel, graphArea, 0);
    }

    /*
     * Verify the lower bound of x has been moved to the left
     */
    if (xAxisModel.getMin() < rCtx.getMinXValue()) {
      return rCtx.saveScreenState(getSize(), xAxisModel, graphArea, 3);
    }

    /*
     * Verify the lower bound of x has been moved to the right
     */
    if (xAxisModel.getMin() > rCtx.getMinXValue()) {
      return rCtx.saveScreenState(getSize(), xAxisModel, graphArea, 4);
    }

    /*
     * Check if we have new values added.
     */
    if (getSize() > rCtx.getDataSize()) {
      return rCtx.saveScreenState(getSize(), xAxisModel, graphArea, 5);
    }

    return -1;
  }

  /**
   * Retrieves the ratio of how much values in average can be stored in one
   * pixel.
   * 
   * @param screenWidth
   *          The width of the screen.
   * @param xAxisModel
   *          The axis which default range will be used.
   * @return The ratio of how much values can be stored in one pixel.
   */
  private long getAvgValuesToWidth(int screenWidth, GraphAxisModel xAxisModel) {
    if (storage.getSize() == 0) {
      return 0;
    }

    // The pixel span runs from the first to the last x. With 10000 values over 500 pixels and
    // width 800, the result is 20*800=16000. When all values share one pixel, the double division
    // gives Infinity and Math.round returns Long.MAX_VALUE.
    long allPixels = getPixel(screenWidth, xAxisModel.getRange(), storage
        .getValueXAt(storage.getSize() - 1))
        - getPixel(screenWidth, xAxisModel.getRange(), storage.getValueXAt(0));

    return Math.round(((double) storage.getSize() / (double) allPixels)
        * screenWidth);
  }

  @Override
  public Iterable<Value2D> getValues(long beginIndex, long endIndex) {
    // XYListValue2DStorage serves index ranges itself. Other storages fall back to the base class
    // iteration.
    if (storage instanceof XYListValue2DStorage) {
      return ((XYListValue2DStorage) storage).getValues(beginIndex, endIndex);
    }

    return super.getValues(beginIndex, endIndex);
  }
}
