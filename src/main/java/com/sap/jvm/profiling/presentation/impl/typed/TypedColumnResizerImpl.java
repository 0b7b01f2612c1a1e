package com.sap.jvm.profiling.presentation.impl.typed;

import com.sap.jvm.profiling.presentation.typed.ColumnContext;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.EntryRenderer;
import com.sap.jvm.profiling.viewer.renderer.RendererInfo;
import com.sap.jvm.profiling.viewer.table.TableColumnResizer;
import com.sap.jvm.profiling.viewer.tree.TreeColumnResizer;

/**
 * This class keeps information about the minimum and maximum sizes of all
 * typed table columns. It may use this information to determine initial and
 * resized column sizes.
 */
public final class TypedColumnResizerImpl implements TreeColumnResizer, TableColumnResizer {
  /** minimum widths for all columns */
  private final int[] minTypeWidths;
  /** maximum widths for all columns */
  private final int[] maxTypeWidths;
  /** all renderers */
  private final EntryRenderer[] renderers;
  /** false at the beginning, set to true when the min/max widths have been determined */
  private boolean isReady;
  /**
   * Context passed to every renderer when its minimum and maximum versions are measured.
   */
  private final EntryContext context;
  /** context information for rendering of all columns */
  private final ColumnContext[] columnContexts;

  /**
   * Creates a new ColumnResizer for a typed table.
   *
   * @param renderers the column renderers to determine the min/max values for
   * @param context the context of the current rendering
   * @param columnContexts the column context information for all columns
   */
  public TypedColumnResizerImpl(EntryRenderer[] renderers,
                                EntryContext context,
                                ColumnContext[] columnContexts) {
    // Index i of renderers, minTypeWidths, maxTypeWidths and columnContexts always refers to the
    // same column. A width of 0 means "not yet known" and is measured lazily in ensureReady.
    this.renderers = renderers;
    minTypeWidths = new int[renderers.length];
    maxTypeWidths = new int[renderers.length];
    this.context = context;
    this.columnContexts = columnContexts;
  }

  /**
   * Initializes the minimum width cache with the given widths. The cache
   * contains the smallest allowed widths for all columns.
   *
   * @param minTypeWidths initial minimum widths
   */
  public void setMinTypeWidths(int[] minTypeWidths) {
    // Copies into the existing cache, so the given array must not be longer than the renderer
    // count. A shorter array leaves the remaining entries unchanged, and entries left at 0 are
    // measured later.
    System.arraycopy(minTypeWidths, 0, this.minTypeWidths, 0, minTypeWidths.length);
  }

  /**
   * Initializes the maximum width cache with the given widths. The cache
   * contains the optimal widths for the types of the columns.
   *
   * @param maxTypeWidths initial maximum widths
   */
  public void setMaxTypeWidths(int[] maxTypeWidths) {
    // Same rules as setMinTypeWidths: at most one entry per renderer, and 0 means "measure later".
    System.arraycopy(maxTypeWidths, 0, this.maxTypeWidths, 0, maxTypeWidths.length);
  }

  /**
   * Checks that the min/max width caches have been initialized. Widths that
   * are still 0 are determined from the renderers.
   *
   * @param rendererInfo the renderer info needed to determine the widths
   * @return true iff the widths are available, false if a renderer is missing
   */
  private boolean ensureReady(RendererInfo rendererInfo) {
    // Widths are measured only once. Zero entries set through the setters after this point are not
    // measured again.
    if (isReady) {
      return true;
    }
    for (int i = 0; i < renderers.length; i++) {
      // Returns before isReady is set, so the next call tries again. Widths already filled for
      // earlier columns stay as they are.
      if (renderers[i] == null) {
        assert false;
        return false;
      }
      // A nonzero value preset through setMinTypeWidths takes precedence over the measured one.
      if (minTypeWidths[i] == 0) {
        minTypeWidths[i] =
          rendererInfo.getWidth(renderers[i].getMinimumVersion(rendererInfo, context, columnContexts[i]));
      }
      if (maxTypeWidths[i] == 0) {
        maxTypeWidths[i] =
          rendererInfo.getWidth(renderers[i].getMaximumVersion(rendererInfo, context, columnContexts[i]));
      }
    }
    isReady = true;
    return true;
  }

  /**
   * Re-calculates the width after expansion of the first column. 
   *
   * @param firstColunmOffset the offset in the first column caused by the x-offset of the viewport
   * @param columnWidth the current column width
   * @param minFirstColumnWidth the minimum desirable width of the first (or row header) column
   * @param rendererInfo the renderers for screen and print variant
   * @return the fixed width of the first column
   */
  public int resizeFirstColumnAfterExpand(int firstColunmOffset,
                                          int columnWidth,
                                          int minFirstColumnWidth,
                                          RendererInfo rendererInfo) {
    if (!ensureReady(rendererInfo)) {
      return columnWidth;
    }
    // The visible part of the first column is its width minus the offset. Example: offset 20,
    // width 100, minTypeWidths[0] 90, minFirstColumnWidth 60 gives 80 < 90, so the result is 110.
    if (columnWidth - firstColunmOffset < Math.max(minTypeWidths[0], minFirstColumnWidth)) {
      return Math.max(minTypeWidths[0], minFirstColumnWidth) + firstColunmOffset;
    } else {
      return columnWidth;
    }
  }

  /**
   * Re-calculates column sizes after a tree is expanded - without extra width.
   *
   * @param availableWidth the total available width
   * @param columnWidths the current column widths
   * @param minColumnWidths the minimum width for each column
   * @param visible the information which columns are currently visible
   * @param rendererInfo the renderers for screen and print variant
   * @return array of all column widths
   */
  public int[] getInitialSizes(int availableWidth,
                               int[] columnWidths,
                               int[] minColumnWidths,
                               boolean[] visible,
                               RendererInfo rendererInfo) {
    // Offset 0 means no nesting indentation is added to the first column.
    return getInitialSizes(availableWidth, 0, columnWidths, minColumnWidths, visible, rendererInfo);
  }

  /**
   * Re-calculates column sizes after a tree is expanded.
   *
   * @param availableWidth the total available width
   * @param maxFirstColumnOffset the maximum offset caused by a nested level
   * @param columnWidths the current column widths
   * @param minColumnWidths the minimum width for each column
   * @param visible the information which columns are currently visible
   * @param rendererInfo the renderers for screen and print variant
   * @return array of all column widths
   */
  public int[] getInitialSizes(int availableWidth,
                               int maxFirstColumnOffset,
                               int[] columnWidths,
                               int[] minColumnWidths,
                               boolean[] visible,
                               RendererInfo rendererInfo) {
    ensureReady(rendererInfo);

    // first step: compute initial widths (without extra width)
    int offset = maxFirstColumnOffset;
    // The result has one entry per renderer but the loop runs over visible, so visible must not be
    // longer than renderers.
    int[] result = new int[renderers.length];
    // Sum of the visible widths. The difference to availableWidth is handed to
    // resizeAfterWidthChange with offset 0: a positive difference grows columns, a negative one
    // shrinks them.
    int initialWidth = 0;
    for (int i = 0; i < visible.length; i++) {
      // Columns never get narrower than their current width, and only column 0 gets the offset.
      // Example: width 50, type minimum 40, offset 16, column minimum 30 gives max(50, max(56,
      // 30)) = 56.
      result[i] = Math.max(columnWidths[i], Math.max(minTypeWidths[i] + offset, minColumnWidths[i]));
      offset = 0;
      if (visible[i]) {
        initialWidth += result[i];
      }
    }

    // second step: expand re-calculated column widths to available width
    return resizeAfterWidthChange(availableWidth, availableWidth - initialWidth, result, minColumnWidths, visible, rendererInfo);
  }

  /**
   * Re-calculates column sizes after a column is removed or new columns are shown.
   *
   * @param availableWidth the total available width
   * @param columnWidths the current column widths
   * @param minColumnWidths the minimum width for each column
   * @param visible the information which columns are currently visible
   * @param rendererInfo the renderers for screen and print variant
   * @return array of all column widths
   */
  public int[] resizeAfterColumnChange(int availableWidth,
                                       int[] columnWidths,
                                       int[] minColumnWidths,
                                       boolean[] visible,
                                       RendererInfo rendererInfo) {
    return resizeAfterColumnChange(availableWidth, 0, columnWidths, minColumnWidths, visible, rendererInfo);
  }

  /**
   * Re-calculates column sizes after a column is removed or new columns are shown.
   *
   * @param availableWidth the total available width
   * @param maxFirstColumnOffset the maximum offset caused by a nested level
   * @param columnWidths the current column widths
   * @param minColumnWidths the minimum width for each column
   * @param visible the information which columns are currently visible
   * @param rendererInfo the renderers for screen and print variant
   * @return array of all column widths
   */
  public int[] resizeAfterColumnChange(int availableWidth,
                                       int maxFirstColumnOffset,
                                       int[] columnWidths,
                                       int[] minColumnWidths,
                                       boolean[] visible,
                                       RendererInfo rendererInfo) {
    ensureReady(rendererInfo);

    // first step: compute initial widths (without extra width)
    int offset = maxFirstColumnOffset;
    int[] result = new int[renderers.length];
    int[] maxExpansion = new int[result.length];
    int initialWidth = 0;
    int toMaxExpand = 0;
    for (int i = 0; i < visible.length; i++) {
      int max = 0;
      // A width of 0 or 1 is treated as a column that has just been shown. It starts at its
      // minimum and may grow up to its type maximum. Columns with a real width keep it, and their
      // max stays 0.
      if (columnWidths[i] <= 1) {
        result[i] = Math.max(minTypeWidths[i] + offset, minColumnWidths[i]);
        max = Math.max(result[i], Math.max(maxTypeWidths[i] + offset, minColumnWidths[i]));
      } else {
        result[i] = columnWidths[i];
      }
      offset = 0;
      if (visible[i]) {
        initialWidth += result[i];
        // A kept column has max 0, so its expansion clamps to 0. Hidden columns keep expansion 0
        // because the array is only filled here.
        maxExpansion[i] = Math.max(max - result[i], 0);
        toMaxExpand += maxExpansion[i];
      }
    }

    // second step: expand re-calculated column widths to available width
    int widthDiff = availableWidth - initialWidth;
    // Nothing is shrunk here, so the result may be wider than availableWidth.
    if (widthDiff <= 0) {
      return result;
    }
    // There is room for every new column to reach its maximum. Each grows fully, and any space
    // left over stays unused.
    if (toMaxExpand <= widthDiff) {
      for (int i = 0; i < result.length; i++) {
        result[i] += maxExpansion[i];
      }
      return result;
    }
    // toMaxExpand is positive here because it exceeds widthDiff > 0. Example: widthDiff 30,
    // toMaxExpand 60 gives factor 0.5, so expansions of 40 and 20 add 20 and 10. Truncation to int
    // may leave a few pixels unused.
    double factor = (double)widthDiff / (double)toMaxExpand;
    for (int i = 0; i < columnWidths.length; i++) {
      result[i] += (int)(maxExpansion[i] * factor);
    }
    return result;
  }

  /**
   * Re-calculates column sizes after a column is resized.
   *
   * @param availableWidth the total available width
   * @param widthDiff the width difference caused by the resizing
   * @param columnWidths the current column widths
   * @param minColumnWidths the minimum width for each column
   * @param visible the information which columns are currently visible
   * @return array of all column widths
   */
  public int[] resizeAfterWidthChange(int availableWidth,
                                      int widthDiff,
                                      int[] columnWidths,
                                      int[] minColumnWidths,
                                      boolean[] visible,
                                      RendererInfo rendererInfo) {
    return resizeAfterWidthChange(availableWidth, widthDiff, 0, columnWidths, minColumnWidths, visible, rendererInfo);
  }

  /**
   * Re-calculates column sizes after a column is resized.
   *
   * @param availableWidth the total available width
   * @param widthDiff the width difference caused by the resizing
   * @param maxFirstColumnOffset the maximum offset caused by a nested level
   * @param columnWidths the current column widths
   * @param minColumnWidths the minimum width for each column
   * @param visible the information which columns are currently visible
   * @return array of all column widths
   */
  public int[] resizeAfterWidthChange(int availableWidth,
                                      int widthDiff,
                                      int maxFirstColumnOffset,
                                      int[] columnWidths,
                                      int[] minColumnWidths,
                                      boolean[] visible,
                                      RendererInfo rendererInfo) {
    ensureReady(rendererInfo);
    // first determine whether there is anything to do at all
    int[] result = columnWidths.clone();
    int overallWidth = 0;
    for (int i = 0; i < result.length; i++) {
      if (visible[i]) {
        overallWidth += result[i];
      }
    }
    // A negative difference means the columns have to shrink.
    if (widthDiff < 0) {
      // The visible columns already fit, so no shrinking is needed.
      if (overallWidth < availableWidth) {
        return result;
      }
      int[] maxShrink = new int[result.length];
      int offset = maxFirstColumnOffset;
      int toMaxShrink = 0;
      for (int i = 0; i < result.length; i++) {
        // The lower bound of column 0 includes the nesting offset.
        int min = Math.max(minTypeWidths[i] + offset, minColumnWidths[i]);
        offset = 0;
        maxShrink[i] = Math.max(result[i] - min, 0);
        if (visible[i]) {
          toMaxShrink += maxShrink[i];
        }
      }
      // The request exceeds the available slack, so every column goes to its minimum. The total
      // may still exceed availableWidth.
      if (toMaxShrink <= -widthDiff) {
        for (int i = 0; i < result.length; i++) {
          result[i] -= maxShrink[i];
        }
        return result;
      }
      // toMaxShrink is positive here because it exceeds -widthDiff > 0. Example: widthDiff -30,
      // toMaxShrink 120 gives factor 0.25, so a column with 80 slack shrinks by 20.
      double factor = (double)(-widthDiff) / (double)toMaxShrink;
      for (int i = 0; i < columnWidths.length; i++) {
        result[i] -= (int)(maxShrink[i] * factor);
      }
      return result;
    }
    // widthDiff >= 0 from here. If the visible total is already too wide, the columns are not
    // expanded.
    if (overallWidth > availableWidth) {
      return result;
    }
    // compute the possible expansion of each column
    int[] maxExpansion = new int[result.length];
    int offset = maxFirstColumnOffset;
    int toMaxExpand = 0;
    for (int i = 0; i < result.length; i++) {
      // The target is at least the current width, so an expansion is never negative. Only column 0
      // adds the offset.
      int max = Math.max(result[i], Math.max(maxTypeWidths[i] + offset, minColumnWidths[i]));
      offset = 0;
      maxExpansion[i] = Math.max(max - result[i], 0);
      if (visible[i]) {
        toMaxExpand += maxExpansion[i];
      }
    }

    // expand re-calculated column widths to available width
    if (toMaxExpand <= widthDiff) {
      // Every column reaches its target width, and any remaining space is left unused.
      for (int i = 0; i < result.length; i++) {
        result[i] += maxExpansion[i];
      }
      return result;
    }
    // toMaxExpand is positive here: a total of 0 always satisfies the branch above, since
    // widthDiff >= 0.
    double factor = (double)widthDiff / (double)toMaxExpand;
    for (int i = 0; i < columnWidths.length; i++) {
      result[i] += (int)(maxExpansion[i] * factor);
    }
    return result;
  }
}
