/*
 * Keeps line-graph points in a Value2DStorage and turns them into at most one aggregated point per
 * screen pixel for drawing. addValue appends or inserts in x order and keeps lastVal as the point
 * with the largest x, and lookups go through the storage's binary search indexedBS.
 * rescaleVisibleSet, moveVisibleSet and getEntireVisibleSet feed a storage iterator into
 * calculateVisibleSet. That method either averages each pixel's points itself or, when a
 * presentation adapter is set, passes each pixel's group to the adapter. determineStateChange
 * compares the current axis and area with the state saved in the rendering context and returns a
 * code for what changed.
 */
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
 * A line graph data set whose values are kept in a {@link Value2DStorage}, by default a
 * persistence list backed by a swap file.
 */
public class LineGraphVirtualDataSet extends LineGraphDataSet {
    private Value2DStorage storage;
    /**
     * Cached point with the largest x. It is null while the set is empty and is refreshed after
     * every add or remove, so getLastValue needs no storage access.
     */
    private Value2D lastVal;
    private LineGraphPresentationAdapter presentationAdapter;
    /**
     * Only the first five points that fall on one pixel shape entry, exit, min and max. Later
     * points only add to the average and to the emphasis flag.
     */
    private static final int THRESHOLD = 5;

    public LineGraphVirtualDataSet(String name, String fileName) throws IOException {
    super(name);
    // With no file name given, the swap file is the set name plus ".swp".
    storage = new Value2DPersistanceList(fileName == null ? name + ".swp" : fileName);
    }

    /**
     * Backs the view with the index range min..max of the parent's list. The cast requires the
     * parent to use a Value2DPersistanceList. The view shares the parent's presentation adapter.
     */
    private LineGraphVirtualDataSet(LineGraphVirtualDataSet set, long min, long max) {
    super(set.getName());
    presentationAdapter = set.presentationAdapter;
    storage = new Value2DPersistanceList((Value2DPersistanceList) set.storage, min, max);
    lastVal = storage.getValueAt(storage.getSize() - 1);
    }

    public LineGraphVirtualDataSet(String name, XYListValue2DStorage storage) throws IOException {
    super(name);
    this.storage = storage;

    if (storage.getSize() > 0) {
        lastVal = storage.getValueAt(storage.getSize() - 1);
        // Two synthetic points at the last x carry the storage's min and max y, so the y extent is
        // seeded without iterating every stored value.
        checkMinMax(new Value2D(lastVal.x, storage.getMinY()));
        checkMinMax(new Value2D(lastVal.x, storage.getMaxY()));
    }
    }

    public void close() throws IOException {
    storage.close();
    }

    /**
     * The x bounds become storage indices through indexedBS before the view is built.
     */
    public LineGraphVirtualDataSet getSetView(final double min, final double max) {
    return new LineGraphVirtualDataSet(this, storage.indexedBS(min), storage.indexedBS(max)) {
    };
    }

    public void setPresentationAdapter(LineGraphPresentationAdapter adapter) {
    presentationAdapter = adapter;
    }

    @Override
    protected Value2D addValue(
    double x,
    double y,
    boolean emphasized,
    Object data) {

    Value2D newValue = new Value2D(x, y, emphasized);
    setData(newValue, data);
    // A point whose x is strictly greater than the last x, or the first point, is appended
    // cheaply. An equal or smaller x goes through the sorted insert. For example, lastVal.x=10 and
    // x=10 takes the sorted path.
    if ((lastVal == null) || !(lastVal.x >= x)) {
    storage.appendValue(newValue);

    lastVal = newValue;
    checkMinMax(newValue);
    } else {
    storage.addSortedValue(newValue);
    checkMinMax(newValue);

    // The insert places the point somewhere inside the order, so the last point is read back from
    // storage instead of being taken to be newValue.
    lastVal = storage.getValueAt(storage.getSize() - 1);
    }

    return newValue;
    }

    @Override
    public long getSize() {
    return storage.getSize();
    }

    @Override
    public Iterator<Value2D> iterator() {
    return storage.iterator();
    }

    @Override
    public void dispose(Iterator<Value2D> iterator) {
    storage.disposeIterator(iterator);
    }

    @Override
    public void removeAllValues() {
    storage.removeAll();

    lastVal = null;
    }

    @Override
    public void removeLastValues(long removeCount) {
    storage.removeLast(removeCount);

    if (storage.getSize() > 0) {
        lastVal = storage.getValueAt(storage.getSize() - 1);
    } else {
        lastVal = null;
    }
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
    // Returns -1 for an empty set; otherwise the index comes straight from the storage binary
    // search.
    if (isEmpty()) {
        return -1;
    }

    return storage.indexedBS(x);
    }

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
        return 0D;
    }

    // Any x outside the stored x span yields 0 rather than an extrapolated value.
    if (isEmpty() || (getFirstValue().x > x) || (getLastValue().x < x)) {
        return 0D;
    }

    long idx = storage.indexedBS(x);

    // At the final index there is no right neighbour, so only an exact x match returns a value.
    if ((idx + 1) == getSize()) {
        if (storage.getValueXAt(idx) == x) {
        return getValueAt(idx).y;
        }

        return 0D;
    }

    // idx is used as the left neighbour and idx+1 as the right one, with exact x matches returned
    // directly.
    Value2D v1 = getValueAt(idx + 1);
    Value2D v2 = getValueAt(idx);

    if (v1.x == x) {
        return v1.y;
    }

    if (v2.x == x) {
        return v2.y;
    }

    // Linear interpolation. For v2=(2,10), v1=(4,20) and x=3: dy=(10-20)/(2-4)=5, so the result is
    // 10+5*(3-2)=15.
    double dy = (v2.y - v1.y) / (v2.x - v1.x);

    return v2.y + (dy * (x - v2.x));
    }

    /**
     * Neighbour navigation, removal from the front and removal by x all throw
     * IllegalStateException for this storage-backed set.
     */
    @Override
    public Value2D getNext(Value2D value) {
    throw new IllegalStateException("not supported operation!!!");
    }

    @Override
    public Value2D getPrevious(Value2D value) {
    throw new IllegalStateException("not supported operation!!!");
    }

    @Override
    public void removeFirstValues(long remove_count) {
    throw new IllegalStateException("not supported operation!!!");
    }

    @Override
    public void removeValue(double x_value, long remove_count) {
    throw new IllegalStateException("not supported operation!!!");
    }

    public void performSafeOperationAsync(Runnable task) {
    storage.performSafeOperationAsync(task);
    }

    public void performSafeOperationSync(Runnable task) {
    storage.performSafeOperationSync(task);
    }

    /**
     * Uses the superclass interpolation, bypassing the storage-based override above.
     */
    public double getVisibleYValueAt(double val) {
    return super.getYValueAt(val);
    }

    /**
     * Merges consecutive points that map to the same pixel into one Value2DExtended whose y ends
     * as their mean. Example: width 800 and range 200 give 4 pixels per unit, so x=10.1 and x=10.2
     * both land on pixel 40 and are merged. Tracing one pixel, the 2nd point sets entry and exit,
     * the 3rd sets exit, the 4th seeds min and max from the previous exit, and the 5th widens min
     * or max.
     */
    private void calculateVisibleSet(
    Iterator<Value2D> storageIterator,
    List<Value2DExtended> visibleSet,
    RenderingAsyncProgress.Progress progress,
    long stepSize,
    GraphAxisModel xAxis,
    int width) {

    if (storage.getSize() == 0) {
        return;
    }

    try {
        if (presentationAdapter != null) {
        // The adapter path builds the pixel values itself. The finally block below still disposes
        // the iterator on this path.
        calculateVisibleSet2(storageIterator, visibleSet, progress, stepSize, xAxis, width);

        return;
        }

        long lastValPos;
        Value2DExtended lastValue;

        lastValue = storageIterator.hasNext()
            ? new Value2DExtended(storageIterator.next()) : null;

        if (lastValue != null) {
        lastValPos = getPixel(width, xAxis.getRange(), lastValue.x);

        int step = 1;
        int count = 1;

        visibleSet.add(lastValue);

        while (storageIterator.hasNext() && !progress.isCanceled()) {
            Value2D val = storageIterator.next();
            long valPos = getPixel(width, xAxis.getRange(), val.x);

            // values falling on the same pixel are merged into one averaged value
            if (lastValPos == valPos) {
            lastValue.y += val.y;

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

            if (val.emphasized) {
                lastValue.emphasized = true;
            }
            } else {
            // The sum of the finished pixel is turned into its mean before the next group starts.
            lastValue.y /= count;

            lastValue = new Value2DExtended(val);
            lastValPos = valPos;

            count = 1;

            visibleSet.add(lastValue);
            }

            // Progress is reported every stepSize points. With stepSize 0, step starts at 1 and
            // only grows, so no progress is reported.
            if ((step++) == stepSize) {
            progress.incWorked();
            progress.updateUI();

            step = 0;
            }
        }

        // The loop divides only when a new pixel begins, so the last group is averaged here.
        lastValue.y /= count;
        }
    } finally {
        storage.disposeIterator(storageIterator);
    }
    }

    /**
     * Collects each pixel's points into a list. It passes the first group to
     * createFirstPixelValue, the middle groups to createPixelValue and the remaining group to
     * createLastPixelValue. If every point shares one pixel, only createLastPixelValue runs. The
     * iterator is disposed by the calling method.
     */
    private void calculateVisibleSet2(
    Iterator<Value2D> iterator,
    List<Value2DExtended> visibleSet,
    RenderingAsyncProgress.Progress progress,
    long stepSize,
    GraphAxisModel xAxis,
    int width) {

    Value2D firstValue = iterator.hasNext() ? iterator.next() : null;

    if (firstValue != null) {
    long lastValPos = getPixel(width, xAxis.getRange(), firstValue.x);

    int step = 1;

    List<Value2D> pixelValues = new ArrayList<Value2D>();

    pixelValues.add(firstValue);

    boolean firstMarker = true;

    while (iterator.hasNext() && !progress.isCanceled()) {
        Value2D val = iterator.next();
        long valPos = getPixel(width, xAxis.getRange(), val.x);

        if (lastValPos == valPos) {
        pixelValues.add(val);
        } else {
        if (firstMarker) {
            presentationAdapter.createFirstPixelValue(pixelValues, visibleSet);
            firstMarker = false;
        } else {
            presentationAdapter.createPixelValue(pixelValues, visibleSet);
        }

        pixelValues = new ArrayList<Value2D>();
        pixelValues.add(val);

        lastValPos = valPos;
        }

        if ((step++) == stepSize) {
        progress.incWorked();
        progress.updateUI();

        step = 0;
        }
    }

    presentationAdapter.createLastPixelValue(pixelValues, visibleSet);
    }
    }

    /**
     * The absolute pixel is counted from x=0, not from the axis minimum. The cast truncates toward
     * zero, e.g. (800/200)*10.2=40.8 becomes 40.
     */
    private long getPixel(int width, double range, double x) {
    return (long) ((width / range) * x);
    }

    /**
     * Inverse of getPixel. It gives the x where a pixel starts, e.g. pixel 40 becomes 10.0 at 4
     * pixels per unit.
     */
    private double getPixelValue(int width, double range, long pixel) {
    return pixel / (width / range);
    }

    /**
     * Snaps the value to the start of its pixel and looks up its index. For the low bound, it
     * widens down to the lowest index whose x shares the pixel of the found point. For the high
     * bound, it widens up to the highest index sharing the pixel of the next point. When no next
     * point exists, it returns offset-1.
     */
    long getOffset(final int width, final double range, double value, boolean low) {
    long pixel = getPixel(width, range, value);
    double val = getPixelValue(width, range, pixel);
    long offset = storage.indexedBS(val);

    if (low) {
    final long pixelToSearch = getPixel(width, range, storage.getValueXAt(offset));

    return storage.getLowest(offset, new XPredicate() {
        public boolean applies(double x) {
        return getPixel(width, range, x) == pixelToSearch;
        }
    });
    }

    if ((offset + 1) < storage.getSize()) {
    final long pixelToSearch = getPixel(width, range, storage.getValueXAt(offset + 1));

    return storage.getHighest(offset + 1, new XPredicate() {
        public boolean applies(double x) {
        return getPixel(width, range, x) == pixelToSearch;
        }
    });
    }

    return offset - 1;
    }

    /**
     * Rebuilds the visible set from scratch for the axis range. It is synchronized with
     * moveVisibleSet because both modify the context's list. Progress is split into 30 units, so
     * 3000 values give a stepSize of 100. Fewer than 30 values give 0 and no progress ticks.
     */
    public synchronized void rescaleVisibleSet(
    RenderingAsyncProgress.Progress progress,
    GraphAxisModel xAxis,
    int width,
    LineGraphRenderer.RenderingContext ctx) {

    if (xAxis == null) {
        throw new IllegalStateException("Missing the axis model!!!!");
    }

    ctx.resetVisibleSet();

    long offset = getOffset(width, xAxis.getRange(), xAxis.getMin(), true);
    long valuesCount = getOffset(width, xAxis.getRange(), xAxis.getMax(), false) - offset;
    long stepSize = valuesCount / 30;

    if (progress.isCanceled()) {
        return;
    }

    progress.beginTask(getName(), 30);
    progress.updateUI();

    calculateVisibleSet(
        storage.getChunkIterator(offset, valuesCount),
        ctx.getVisibleSet(), progress, stepSize, xAxis, width);

    if (progress.isCanceled()) {
        // A cancelled run leaves an empty visible set rather than a partial one.
        ctx.resetVisibleSet();
    }
    }

    /**
     * Extends the cached visible set after a pan instead of recomputing it. If the cache is empty
     * or no longer overlaps the new axis range, it falls back to a full rescale.
     */
    public synchronized void moveVisibleSet(
    GraphAxisModel xAxis,
    int width,
    boolean leftMoved,
    LineGraphRenderer.RenderingContext rCtx) {

    List<Value2DExtended> visibleSet = rCtx.getVisibleSet();

    if (leftMoved) {
    if ((visibleSet.isEmpty()) || (xAxis.getMax() < visibleSet.get(0).x)) {
        rescaleVisibleSet(RenderingAsyncProgress.Progress.NULL_PROGRESS, xAxis, width, rCtx);
    } else {
        long offset = getOffset(width, xAxis.getRange(), xAxis.getMin(), true);
        // Only the points from the new axis minimum up to the first cached x are aggregated.
        long valuesCount = getOffset(width, xAxis.getRange(), visibleSet.get(0).x, false) - offset;

        if (valuesCount > 0) {
        List<Value2DExtended> list = new ArrayList<Value2DExtended>();

        calculateVisibleSet(
            storage.getChunkIterator(offset, valuesCount), list,
            RenderingAsyncProgress.Progress.NULL_PROGRESS, 0, xAxis, width);

        if (!list.isEmpty()) {
            Value2D lastNew = list.get(list.size() - 1);
            Value2D firstOld = visibleSet.get(0);

            // New pixels at or beyond the first cached x are dropped so the prepended part does
            // not overlap the cache.
            while ((firstOld.x <= lastNew.x) && !list.isEmpty()) {
            list.remove(list.size() - 1);

            if (!list.isEmpty()) {
                lastNew = list.get(list.size() - 1);
            }
            }

            visibleSet.addAll(0, list);
        }
        }
    }
    } else {
    if ((visibleSet.isEmpty()) || (xAxis.getMin() > visibleSet.get(
            visibleSet.size() - 1).x)) {
        rescaleVisibleSet(RenderingAsyncProgress.Progress.NULL_PROGRESS, xAxis, width, rCtx);
    } else {
        // Aggregation starts at the last cached x.
        long offset = getOffset(
            width, xAxis.getRange(), visibleSet.get(visibleSet.size() - 1).x, true);

        long valuesCount = getOffset(width, xAxis.getRange(), xAxis.getMax(), false) - offset;

        if (valuesCount > 0) {
        List<Value2DExtended> list = new ArrayList<Value2DExtended>();

        calculateVisibleSet(
            storage.getChunkIterator(offset, valuesCount), list,
            RenderingAsyncProgress.Progress.NULL_PROGRESS, 0, xAxis, width);

        if (!list.isEmpty()) {
            Value2D lastOld = visibleSet.get(visibleSet.size() - 1);
            Value2D firstNew = list.get(0);

            // Cached tail entries at or beyond the first new x are dropped before appending, so
            // the freshly built pixels win.
            while ((lastOld.x >= firstNew.x) && !visibleSet.isEmpty()) {
            visibleSet.remove(visibleSet.size() - 1);

            if (!visibleSet.isEmpty()) {
                lastOld = visibleSet.get(visibleSet.size() - 1);
            }
            }

            visibleSet.addAll(list);
        }
        }
    }
    }

    // Bounds the cache. Above 400 entries, if the entry 150 from either end lies off the axis, 80
    // entries are cut from that end. After one cut the list still has over 320 entries, so index
    // size-150 stays valid for the second check.
    if (visibleSet.size() > 400) {
    if (!xAxis.isInRange(visibleSet.get(150).x)) {
        visibleSet.subList(0, 80).clear();
    }

    if (!xAxis.isInRange(visibleSet.get(visibleSet.size() - 150).x)) {
        visibleSet.subList(visibleSet.size() - 80, visibleSet.size()).clear();
    }
    }
    }

    /**
     * Aggregates the whole storage, ignoring the axis minimum and maximum.
     */
    public List<Value2DExtended> getEntireVisibleSet(
    RenderingAsyncProgress.Progress progress,
    int stepSize,
    GraphAxisModel xAxis,
    int width) {

    if (xAxis == null) {
        throw new IllegalStateException("Missing the axes model!!!!");
    }

    List<Value2DExtended> result = new ArrayList<Value2DExtended>();

    calculateVisibleSet(storage.iterator(), result, progress, stepSize, xAxis, width);

    return result;
    }

    /**
     * Returns a screen-state code, and every code except -1 is first saved via saveScreenState.
     * The codes are: 0 for sparse data or a saved state of 0 (both reset the cache), 1 for a width
     * change, 2 for a range change over 0.25 percent, 3 or 4 when the axis minimum moved down or
     * up, 5 when the set grew, and -1 for no change.
     */
    public int determineStateChange(
    GraphAxisModel xAxisModel,
    Rectangle graphArea,
    LineGraphRenderer.RenderingContext rCtx) {

    if (getAvgValuesToWidth(graphArea.width, xAxisModel) < graphArea.width) {
        rCtx.resetVisibleSet();

        return rCtx.saveScreenState(
        getSize(), xAxisModel, graphArea, 0);
    }

    if (graphArea.width != rCtx.getScreenWidth()) {
        return rCtx.saveScreenState(
        getSize(), xAxisModel, graphArea, 1);
    }

    double range = xAxisModel.getRange() - rCtx.getXAxisRange();

    if (range != 0) {
        // Relative range change in percent. For example, a range going from 1000 to 1003 gives
        // 0.1*3=0.3, which exceeds 0.25.
        double f = (100D / rCtx.getXAxisRange()) * range;

        if ((f > 0.25D) || (f < -0.25D)) {
        return rCtx.saveScreenState(
            getSize(), xAxisModel, graphArea, 2);
        }
    }

    if (rCtx.getScreenState() == 0) {
        rCtx.resetVisibleSet();

        return rCtx.saveScreenState(
        getSize(), xAxisModel, graphArea, 0);
    }

    if (xAxisModel.getMin() < rCtx.getMinXValue()) {
        return rCtx.saveScreenState(
        getSize(), xAxisModel, graphArea, 3);
    } else if (xAxisModel.getMin() > rCtx.getMinXValue()) {
        return rCtx.saveScreenState(
        getSize(), xAxisModel, graphArea, 4);
    }

    if (getSize() > rCtx.getDataSize()) {
        return rCtx.saveScreenState(
        getSize(), xAxisModel, graphArea, 5);
    }

    return -1;
    }

    /**
     * Scales the value count by the pixel span of the data up to the given width. For example,
     * 1000 values spanning 500 pixels at width 800 give 1600. When all data share one pixel, the
     * division yields Infinity, which Math.round turns into Long.MAX_VALUE.
     */
    private long getAvgValuesToWidth(int width, GraphAxisModel xAxisModel) {
    if (storage.getSize() == 0L) {
        return 0;
    }

    long allPixels = getPixel(
        width, xAxisModel.getRange(), storage.getValueXAt(storage.getSize() - 1L)) -
        getPixel(width, xAxisModel.getRange(), storage.getValueXAt(0L));

    return (long) Math.round((storage.getSize() / (double) allPixels) * width);
    }

    @Override
    public Iterable<Value2D> getValues(long fromIndex, long toIndex) {
    // An XYListValue2DStorage serves index ranges itself; other storages use the inherited
    // iteration.
    if (storage instanceof XYListValue2DStorage) {
        return ((XYListValue2DStorage) storage).getValues(fromIndex, toIndex);
    }

    return super.getValues(fromIndex, toIndex);
    }
}
