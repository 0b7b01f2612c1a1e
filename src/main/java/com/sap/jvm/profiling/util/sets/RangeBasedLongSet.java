/*
 * Builds an immutable set from a sorted copy of the input, packing runs of consecutive values into
 * start and size pairs and isolated values into a separate array. contains rejects values outside
 * the min and max bounds first, then binary-searches the singles and the range starts.
 * getFirstRanges merges both kinds in ascending order and returns each as a half-open pair.
 */
package com.sap.jvm.profiling.util.sets;

import com.sap.jvm.profiling.util.splitarray.SplitArray32;
import com.sap.jvm.profiling.util.splitarray.SplitArray64;
import com.sap.jvm.util.pair.LongPair;

import java.util.Arrays;

public abstract class RangeBasedLongSet {

  /**
   * An empty input gives min 1 and max 0, so the bounds test rejects every value.
   */
  private final long min, max;

  protected RangeBasedLongSet(long[] sorted){
    if(sorted.length == 0){
      this.min = 1;
      this.max = 0;
    }else{
      this.min = sorted[0];
      this.max = sorted[sorted.length-1];
    }
  }
  
  /**
   * Sorts a clone so the caller's array keeps its order.
   */
  public static RangeBasedLongSet create(long[] values){
    long[] sorted = values.clone();
    Arrays.sort(sorted);
    return new Impl64(sorted);
  }
  
  public abstract int getNrOfRanges();
  public abstract LongPair[] getFirstRanges(int nrOfRanges);

  /**
   * Only a bounds test, so values in gaps also pass; Impl64 adds the exact membership check.
   */
  public boolean contains(long value){
    if(value < this.min || value > this.max){
      return false;
    }
    return true;
  }
  
  /**
   * starts and sizes are parallel arrays, and all three arrays are ascending because they are
   * filled from sorted input.
   */
  private static class Impl64 extends RangeBasedLongSet{
    
    //contains the range: first elements start of range, second size
    private final long[] starts;
    private final int[] sizes;
    private final long[] singles;
    
    public Impl64(long[] sorted){
      super(sorted);
      
      if(sorted.length == 0){
        this.singles = this.starts = new long[0];
        this.sizes = new int[0];
      }else{
        SplitArray64 tmpStarts = new SplitArray64();
        SplitArray32 tmpSizes = new SplitArray32();
        SplitArray64 tmpSingles = new SplitArray64();
        long lastValue = sorted[0];
        long firstValue = lastValue;
        int rangeSize = 1;
        // For {1,2,3,5,7,8} the loop counts 1..3 (size 3), stores it as a range when 5 breaks the
        // run, stores 5 as a single when 7 breaks it, and leaves 7..8 open for the flush below.
        for(int i=1;i<sorted.length;i++){
          long curr = sorted[i];
          if(lastValue+1 != curr){
            //End of a range reached
            
            if(lastValue == firstValue){
              //Single no range
              tmpSingles.add(lastValue);
              firstValue = curr;
            }else{
              //Range of size > 1
              tmpStarts.add(firstValue);
              tmpSizes.add(rangeSize);
              rangeSize = 1;
              firstValue = curr;
            }
          }else{
            rangeSize++;
          }
          lastValue = curr;
        }

        //Add the last one
        if(rangeSize == 1){
          tmpSingles.add(lastValue);
        }else{
          tmpStarts.add(firstValue);
          tmpSizes.add(rangeSize);
        }

        this.starts = tmpStarts.toArray();
        this.sizes = tmpSizes.toArray();
        this.singles = tmpSingles.toArray();
      }
    }
    
    @Override
    public int getNrOfRanges(){
      return singles.length + starts.length;
    }
    

    @Override
    public LongPair[] getFirstRanges(int nrOfRanges) {
      // A two-way merge of the ascending singles and starts that takes the smaller head each step;
      // for the example above, 2 ranges give (1,4) and (5,6).
      int length =  Math.min(this.getNrOfRanges(), nrOfRanges);
      LongPair[] result = new LongPair[length];
      int singleIndex = 0;
      int startIndex = 0;
      int index;
      for(index =0;index < length; index++){
        if(singleIndex < singles.length){
          //At least one still left
          if(startIndex < starts.length){
            //Two left both valid
            if(singles[singleIndex] < starts[startIndex]){
              //Single is smaller
              result[index] = new LongPair(singles[singleIndex], singles[singleIndex] + 1);
              singleIndex++;
            }else{
              //Start is smaller
              result[index] = new LongPair(starts[startIndex], starts[startIndex] + sizes[startIndex]);
              startIndex++;
            }
          }else{
            result[index] = new LongPair(singles[singleIndex], singles[singleIndex] + 1);
            singleIndex++;
          }
        }else{
          result[index] = new LongPair(starts[startIndex], starts[startIndex] + sizes[startIndex]);
          startIndex++;
        }
      }
      assert index == result.length;
      return result;
    }


    @Override
    public boolean contains(long value) {
      if(!super.contains(value)){
        return false;
      }

      long checkValue = value;
      
      //Check single
      int index = Arrays.binarySearch(singles, checkValue);
      if (index >= 0) {
        return true;
      }else{
        //Check starts
        index = Arrays.binarySearch(starts, checkValue);
        if(index >= 0){
          return true;
        }

        // index < -1 means the insertion point is at least 1, so a range starts below the value;
        // index -1 means the value lies before every start.
        if(index < -1){
          //Check the range starting before the value
          index = -index - 2;
          // For 8 with starts {1,7} and sizes {3,2}, the search returns -3, index becomes 1, and 8
          // < 7+2 holds.
          return value < starts[index] + sizes[index];
        }
      }
      
      return false;
    }


    
    
  }

}
