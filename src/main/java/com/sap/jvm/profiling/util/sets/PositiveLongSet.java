package com.sap.jvm.profiling.util.sets;

/**
 * Long set intended for positive values; -1 is used to mark empty slots.
 */
public final class PositiveLongSet extends LongCuckooSet {

  /**
   * This int is widened to -1L. The value -1 therefore can never be stored.
   */
  private static final int EMPTY_VALUE = -1;
  /**
   * Passes through getSuitableCapacity, which turns 8 into a 16-slot table.
   */
  private static final int DEFAULT_CAPACITY = 8;

  public PositiveLongSet() {
    super(PositiveLongSet.DEFAULT_CAPACITY, PositiveLongSet.EMPTY_VALUE);
  }
  
  public PositiveLongSet(int capacity) {
    super(capacity, PositiveLongSet.EMPTY_VALUE);
  }

  /**
   * @param toAdd an positive long to add
   * @return true if the entry was not already in the set
   */
  public boolean add(long toAdd){
    // toAdd must not be -1, which marks empty slots.
    return super.addImpl(toAdd, PositiveLongSet.EMPTY_VALUE);
  }

  /**
   * @param toSearch an positive long to search
   * @return true if the entry was in the set
   */
  public boolean contains(long toSearch){
    return super.containsImpl(toSearch, PositiveLongSet.EMPTY_VALUE);
  }

  /**
   * @param toRemove an positive long to delete
   * @return true if the entry was removed in the set
   */
  public boolean remove(long toRemove){
    return super.removeImpl(toRemove, PositiveLongSet.EMPTY_VALUE);
  }

  public void clear() {
    super.clearImpl(PositiveLongSet.EMPTY_VALUE);
  }
}
