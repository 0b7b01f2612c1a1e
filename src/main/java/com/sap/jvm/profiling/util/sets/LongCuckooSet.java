/*
 * Stores a set of longs in one table split into two halves, where each value has one candidate
 * slot in each half, computed from two different mixes of its high and low 32 bits. A sentinel
 * passed in by the subclass marks empty slots and so cannot itself be stored; every call must pass
 * the same one. Adding a value fills a free candidate slot, or evicts the occupant and re-adds it
 * with one try fewer, and a value still homeless when tries reach zero goes into a linear-probing
 * overflow table. When the main-table count reaches 45% of the table length, resize doubles the
 * table, re-adds every value including overflow ones, and recomputes the eviction budget.
 */
package com.sap.jvm.profiling.util.sets;

import java.util.Arrays;

/**
 * Set of long values based on cuckoo hashing with a linear probing overflow set.
 */
@SuppressWarnings("javadoc")
public abstract class LongCuckooSet {

  /**
   * After this load factor is reached we resize the array
   */
  private static final double LOAD_FACTOR = 0.45;

  /**
   * Current hash table
   */
  private long[] hashSet = new long[0];

  /**
   * Amount of values in the hash table (excluding overflow set)
   */
  private int size;
  
  /**
   * Eviction budget for a fresh add, set by resize to floor(5 * log10(resizeLimit)); a table of
   * length 8 gives limit 3 and 2 tries.
   */
  private int tries;

  /**
   * Main-table count at which the next add doubles the table: 45% of the length, truncated.
   */
  private int resizeLimit;

  /**
   * Overflow set; If null then there's no overflow
   */
  private long[] overflowSet;
  /**
   * Occupied overflow slots, kept apart from size so that size() can sum the two.
   */
  private int overflowSetSize;

  /**
   * The table starts with length 0, so resize allocates the first real table; it has nothing to
   * re-add, and it sets resizeLimit and tries.
   */
  protected LongCuckooSet(int capacity, long emptyValue){
    resize(getSuitableCapacity(capacity), emptyValue,1);
  }

  protected final boolean addImpl(long toAdd, long emptyValue){
    return this.addImpl(toAdd, emptyValue, this.tries);
  }

  private boolean addImpl(long toAdd, long emptyValue, int triesLeft) {
    assert toAdd != emptyValue;
    assert triesLeft >= 0;

    // 0xFFFFFFFF is the int -1, which widens to a long of all ones, so the cast alone keeps the
    // low 32 bits.
    int part1 = (int) (toAdd & 0xFFFFFFFF);
    int part2 = (int) (toAdd >>> 32);

    int halfSize = this.hashSet.length / 2;
    // Table lengths are 8 times a power of two, so halfSize is a power of two and the mask acts as
    // a modulo into the lower half.
    int hash1 = (part1 ^ 31 * part2) & (halfSize - 1);
    //Array contains toAdd?
    if (this.hashSet[hash1] == toAdd) {
      return false;
    }

    // A swapped multiplier gives a second, independent position, offset into the upper half.
    int hash2 = halfSize + ((31 * part1 ^ part2) & (halfSize - 1));
    //Array contains toAdd?
    if (this.hashSet[hash2] == toAdd) {
      return false;
    }

    // The overflow table is also searched before any insertion, so add returns false for every
    // value already present wherever it lives.
    if (this.overflowSet != null) {
      //Overflow array contains toAdd?
      int mask = (this.overflowSet.length -1);
      int hash = (part1 ^ 31 * part2) & mask;
      // Linear-probing chains have no holes, so the first empty slot ends the search, and the
      // bound stops a full wrap-around.
      for(int i = 0;i<=mask && this.overflowSet[(i + hash) & mask] != emptyValue;i++){
        if(this.overflowSet[(i + hash) & mask] == toAdd){
          return false; //Contains
        }
      }
    }

    // Growth is checked only after the membership tests, so adding a duplicate never resizes; both
    // slots are recomputed because the table length has doubled.
    if (this.size >= this.resizeLimit) {
      resize(this.hashSet.length * 2, emptyValue, triesLeft);
      halfSize = this.hashSet.length / 2;
      hash1 = (part1 ^ 31 * part2) & (halfSize - 1);
      hash2 = halfSize + ((31 * part1 ^ part2) & (halfSize - 1));
    }

    // Alternate which bucket is tried first depending on the remaining tries
    int tryHash1 = hash1;
    int tryHash2 = hash2;
    // The parity of triesLeft picks which slot is filled first and which occupant is evicted, so
    // successive eviction rounds alternate halves; an even count prefers hash2.
    if ((triesLeft & 0x1) == 0) {
      tryHash1 = hash2;
      tryHash2 = hash1;
    }

    if (this.hashSet[tryHash1] == emptyValue) {
      this.hashSet[tryHash1] = toAdd;
      this.size++;
      return true;
    }

    if (this.hashSet[tryHash2] == emptyValue) {
      this.hashSet[tryHash2] = toAdd;
      this.size++;
      return true;
    }

    // With both slots taken and no budget left, the value goes to overflow; size stays unchanged
    // because overflowSetSize counts it.
    if (triesLeft == 0) {
      //Add to overflow set
      addToOverflowSet(toAdd, emptyValue);
      return true;
    }

    //No space left, evict the old value and reinsert it
    long oldValue = this.hashSet[tryHash1];
    this.hashSet[tryHash1] = toAdd;
    addImpl(oldValue, emptyValue, triesLeft - 1);

    return true;
  }

  /**
   * Looks at the two candidate slots, then probes the overflow chain from the value's hash until
   * it reaches an empty slot.
   */
  protected final boolean containsImpl(long toSearch, long emptyValue){
    assert toSearch != emptyValue;
    int part1 = (int) (toSearch & 0xFFFFFFFF);
    int part2 = (int) (toSearch >>> 32);

    int halfSize = this.hashSet.length / 2;
    int hash1 = (part1 ^ 31 * part2) & (halfSize - 1);

    if(this.hashSet[hash1] == toSearch){
      return true;
    }

    int hash2 = halfSize + ((31 * part1 ^ part2) & (halfSize - 1));
    if(this.hashSet[hash2] == toSearch){
      return true;
    }

    if (this.overflowSet != null) {
      int mask = (this.overflowSet.length -1);
      int hash = (part1 ^ 31 * part2) & mask;
      for (int i = 0; i <= mask;i++){
        if (this.overflowSet[(i + hash) & mask] == emptyValue) {
          break;
        }
        if (this.overflowSet[(i + hash) & mask] == toSearch) {
          return true; // Contains
        }
      }
    }

    return false;
  }

  /**
   * A main-table slot can be emptied directly because each cuckoo slot is looked up on its own.
   */
  protected final boolean removeImpl(long toRemove, long emptyValue){
    assert toRemove!= emptyValue;

    int part1 = (int) (toRemove & 0xFFFFFFFF);
    int part2 = (int) (toRemove >>> 32);

    int halfSize = this.hashSet.length / 2;
    int hash1 = (part1 ^ 31 * part2) & (halfSize - 1);
    if (this.hashSet[hash1] == toRemove) {
      this.hashSet[hash1] = emptyValue;
      this.size--;
      return true;
    }

    int hash2 = halfSize + ((31 * part1 ^ part2) & (halfSize - 1));
    if (this.hashSet[hash2] == toRemove) {
      this.hashSet[hash2] = emptyValue;
      this.size--;
      return true;
    }

    if (this.overflowSet != null) {

      int mask = (this.overflowSet.length -1);
      int hash = (part1 ^ 31 * part2) & mask;

      for(int i = 0;i<=mask;i++){
        if(this.overflowSet[(i + hash) & mask] == emptyValue){
          // An empty slot ends the chain, so the value is absent.
          return false;
        }
        if(this.overflowSet[(i + hash) & mask] == toRemove){
          // Emptying a slot would break the probe chains behind it, so the overflow table is
          // rebuilt: every other entry, walked from the slot after the match, is re-added into a
          // fresh table, and it stays null if none remain.
          long[] oldOverflowSet = this.overflowSet;
          this.overflowSet = null;
          this.overflowSetSize = 0;

          //Reinsert the remaining elements
          for (int j = 1; j <= mask;j++){
            long value = oldOverflowSet[(i+j + hash) & mask];
            if(value != emptyValue){
              addToOverflowSet(value, emptyValue);
            }
          }
          return true;
        }
      }
    }

    return false;
  }

  /**
   * Keeps the table length, resizeLimit and tries, and drops only the contents.
   */
  protected final void clearImpl(long emptyValue) {
    Arrays.fill(this.hashSet, emptyValue);
    this.overflowSet = null;
    this.overflowSetSize = 0;
    this.size = 0;
  }

  public final int size(){
    return this.size + this.overflowSetSize;
  }

  public final boolean isEmpty(){
    return this.size() == 0;
  }

  /**
   * Creates an 8-slot table on first use and doubles it once the table is over half full: with 5
   * entries in 8 slots, adding a sixth first rehashes into 16. Duplicates are not checked here, so
   * callers check first.
   */
  private void addToOverflowSet(long toAdd, long emptyValue) {
    if (this.overflowSet == null) {
      this.overflowSet = new long[8];
      Arrays.fill(this.overflowSet, emptyValue);
    } else if (this.overflowSet.length < this.overflowSetSize * 2) {
      long[] oldOverflowSet = this.overflowSet;
      this.overflowSet = new long[this.overflowSet.length * 2];
      this.overflowSetSize = 0;
      Arrays.fill(this.overflowSet, emptyValue);
      for (long value : oldOverflowSet) {
        if (value != emptyValue) {
          addToOverflowSet(value, emptyValue);
        }
      }
    }

    int mask = (this.overflowSet.length -1);
    int part1 = (int) (toAdd & 0xFFFFFFFF);
    int part2 = (int) (toAdd >>> 32);
    int hash = (part1 ^ 31 * part2) & mask;
    for (int i = 0;i<=mask;i++){
      if (this.overflowSet[(i + hash) & mask] == emptyValue) {
        this.overflowSet[(i + hash) & mask] = toAdd;
        this.overflowSetSize++;
        return;
      }
    }

    assert false; //We should have inserted the item
  }

  /**
   * Swaps in a fresh table filled with the empty value, clears the overflow state, re-adds every
   * old value through addImpl with the given tries, and only after that recomputes resizeLimit and
   * tries.
   */
  private void resize(int newSize, long emptyValue, int nrOfTries) {

    long[] oldHashSet = this.hashSet;
    long[] oldOverflowSet = this.overflowSet;

    this.hashSet = new long[newSize];

    Arrays.fill(this.hashSet, emptyValue);
    this.overflowSet = null;
    this.overflowSetSize = 0;
    this.size = 0;

    for(long value : oldHashSet){
      if(value != emptyValue){
        addImpl(value, emptyValue, nrOfTries);
      }
    }

    if (oldOverflowSet != null) {
      for (long value : oldOverflowSet) {
        if (value != emptyValue) {
          addImpl(value, emptyValue, nrOfTries);
        }
      }
    }

    this.resizeLimit = (int)(this.hashSet.length * LongCuckooSet.LOAD_FACTOR);
    this.tries = (int)(Math.log10(this.resizeLimit) * 5.0d);
  }

  /**
   * Gives the smallest power of two, at least 8, whose length times 0.9 reaches capacity: 8 gives
   * 16 because 7.2 < 8, and 100 gives 128 because 57.6 < 100 ≤ 115.2.
   */
  private static final int getSuitableCapacity(int capacity){
    int result = 8;
    while(result*LongCuckooSet.LOAD_FACTOR*2.0d < capacity){
      result *= 2;
    }
    return result;
  }

  @Override
  public String toString(){
    return "A set with " + this.size() + " entries";
  }

}
