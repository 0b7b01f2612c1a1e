/*
 * Records the GC statistic viewer's tree state as id paths: which nodes are expanded, which are
 * selected, and which is at the top. Expanded paths are wrapped in Path, so arrays with the same
 * ids count as one entry regardless of identity. Callers save state while viewing and read it back
 * to restore the tree.
 */
package com.sap.jvm.profiling.ui.workbench.views.gc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GcStatisticViewerState {

  private List<long[]> selectedPaths = new ArrayList<long[]>();
  private Set<Path> expandedPaths = new HashSet<Path>();
  private long[] topNodePath;

  /**
   * Gives a long[] equality and hashing by content. The hash is cached on first use, so the array
   * must not change after wrapping; a hash that happens to be 0 is simply recomputed each time.
   */
  private class Path {
    int hash;
    long[] path;

    public Path(long[] path){
      this.path = path;
    }

    @Override
    public int hashCode() {
      if (hash == 0) {
        hash = Arrays.hashCode(path);
      }
      return hash;
    }

    @Override
    public boolean equals(Object obj) {
      return obj instanceof Path ? Arrays.equals(path, ((Path) obj).path) : false;
    }
  }

  /**
   * Adds or removes by content, so a new array with the same ids removes the entry stored earlier.
   */
  public void saveExpansionState(long[] path, boolean expand) {
    Path item = new Path(path);
    if (expand) {
      expandedPaths.add(item);
    } else {
      expandedPaths .remove(item);
    }
  }

  /**
   * Returns a new list ordered by HashSet iteration, not by the order in which paths were saved.
   */
  public List<long[]> getExpandedPaths() {
    ArrayList<long[]> result = new ArrayList<long[]>(expandedPaths.size());
    for (Path path : expandedPaths) {
      result.add(path.path);
    }
    return result;
  }

  public void saveSelectionState(List<long[]> selectedPaths) {
    // Keeps the caller's list itself, so later changes to that list show up here.
    this.selectedPaths = selectedPaths;
  }

  public List<long[]> getSelectedPaths() {
    return selectedPaths;
  }


  @Override
  public String toString() {
    StringBuilder result = new StringBuilder();
    result.append("Expanded: ");
    boolean first = true;
    for (Path path : expandedPaths) {
      if (!first) {
        result.append(", ");
      }
      result.append(Arrays.toString(path.path) );
      first = false;
    }
    result.append("\n");
    result.append("Selected: ");
    first = true;
    for (long[] path : selectedPaths) {
      if (!first) {
        result.append(", ");
      }
      result.append(Arrays.toString(path) );
      first = false;
    }

    return result.toString();
  }

  public void setTopItemPath(long[] path) {
    topNodePath = path;
  }

  public long[] getTopItemPath() {
    return topNodePath;
  }
}
