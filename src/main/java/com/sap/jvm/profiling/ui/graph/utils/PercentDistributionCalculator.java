package com.sap.jvm.profiling.ui.graph.utils;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Distributes percentages over values so that the rounded results add up to exactly 100 %.
 */
abstract public class PercentDistributionCalculator {
  public interface PercentValue{
    public double getValue();
    public void updatePercent( final double percent );
  }
  
  /**
   * <pre>
   * Algo steps:
   * ------------------------------------------------------------------
   * 0.0 calculate sum of all values. (sum)
   * 1.1 calculate factor f => ( 100.0 / sum )
   * 1.2 the 100% are scaled by 10^digits so that integer parts can be distributed
   * 1.3 for each value x: take the integer part of ( x * f * 10^digits )
   * 2.0 check sum of all integer parts
   * 2.1       if equal to the scaled 100%: update the values with this distribution
   * 2.2       if less: compute a tendency for each value from its remainder
   * 3.      distribute the missing units
   * 3.0   sort by tendency (descending)
   * 3.1   increase the first value and every further value with a tendency
   *       greater than 4, until the sum reaches the scaled 100%
   * </pre>
   * @param values the values to update with their percentage
   * @param digits number of fraction digits of the calculated percentages
   * @return the sum of all values
   */
  public static <T extends PercentValue> double calculate( final List<T> values, final int digits ){

    // With fewer than two values, nothing is updated and 0.0 is returned instead of the sum.
    if ( ( values.size() < 2 ) && ( digits > -1 ) ){
      return 0.0;
    }
    
    // For example, digits = 2 gives check = 10000, shiftWeight = 1000 and shiftPercent = 100. A
    // share of 12.345 % then becomes the integer 1234, and results are later divided by 10^digits
    // (1234 becomes 12.34).
    final int check = (int)Math.pow( 10, digits  + 2);  // 100 % scaled by 10^digits
    
    final double shiftWeight = check / 10.0;
    final double shiftPercent = shiftWeight / 10.0;
        
    double sum = 0;
    for( final PercentValue v : values ){
      sum += v.getValue();
    }

    final double f = 100.0 / sum;    
    
    double sum2 = 0;
    final int[] result = new int[ values.size() ];
    for ( int i = 0; i < result.length; i++) {
      // The cast truncates, so sum2 can only fall short of check or match it.
      result[ i ] = (int)( values.get( i ).getValue() * f * shiftPercent );
      sum2 += result[ i ];
    }
    
    if ( sum2 == check ){
      final double r = Math.pow( 10.0,  digits );
      for ( int i = 0; i < result.length; i++) {
        values.get( i ).updatePercent( result[ i ] / r );
      }
      return sum;
    }
          
    final int[][] ten = new int[ result.length ][ 3 ];
    // idx | tendency | value
    for ( int i = 0; i < result.length; i++) {
      // Column 0 keeps the original index, because sorting reorders the rows.
      ten[ i ][ 0 ] = i;
      // the tendency decides which values are increased first
      ten[ i ][ 1 ] = (int)Math.round( values.get( i ).getValue() * f * shiftWeight % result[ i ] );
      ten[ i ][ 2 ] = result[ i ];
    }

    if ( sum2 > check ) {
      assert false;
    } else {
      // distribute the missing units to the values with the highest tendency
      while ( sum2 < check ) {
        // Re-sorted every round, because tendencies are decremented as units are handed out. The
        // first row always gets a unit. Later rows get one only while their tendency is above 4
        // and units are still missing.
        sortTendency( ten, false );
        int w = ten[ 0 ][ 1 ];
        ten[ 0 ][ 1 ] = w - 1;
        ten[ 0 ][ 2 ]++;
        sum2++;
        // Stops as soon as the total reaches check, so the loop ends with sum2 exactly equal to
        // check.
        for( int i = 1; ( i < ten.length ) && ( sum2 != check ); i++ ){
          w = ten[i][1];
          if ( w > 4 ){
            ten[i][1] = w - 1;
            ten[i][2]++;
            sum2++;
          }
        }
      }
    }
    
    // update the percent values
    final double r = Math.pow( 10.0,  digits );
    // Writes back through the stored index, not the sorted position.
    for( int i = 0; i < ten.length; i++ ){
        values.get( ten[ i ][ 0 ] ).updatePercent( ten[ i ][ 2 ] / r );
    }
    
    return sum;
  }
  
  private static void sortTendency( final int[][] ten, final boolean asc ){
    if ( asc ){
      Arrays.sort( ten, new Comparator<int[]>() {
        @Override
        public int compare( final int[] o1, final int[] o2 ) {
          return o1[ 1 ] - o2[ 1 ];
        }
      });
    } else {
      Arrays.sort( ten, new Comparator<int[]>() {
        @Override
        public int compare( final int[] o1, final int[] o2 ) {
          return o2[ 1 ] - o1[ 1 ];
        }
      });
    }
  }
  
  
  private static class PV implements PercentValue{
    double value;
    double percent;
    
    public PV( final long value ) {
      this.value = value;
    }

    @Override
    public double getValue() {
      return value;
    }

    public double getPercent() {
      return percent;
    }
    
    @Override
    public void updatePercent( final double percent ) {
      this.percent = percent;
    }
  }

  static PercentValue[] valuesV = new PercentValue[]{ new PV( 1100 ), 
                                                 new PV( 1100 ), 
                                                 new PV( 1872 ), 
                                                 new PV( 137 ),
                                                 new PV( 1196 ),
                                                 new PV( 96 ),
                                                 new PV( 1853 ),
                                                 new PV( 1660 ),
                                                 new PV( 945 ),
  };

  
  /**
   * Prints the distributions of random value lists so their percent sums can be checked by eye.
   */
  public static void main( final String[] args ) {
    PercentDistributionCalculator.calculate( Arrays.asList( valuesV ), 2 );
    
    
    int run = 0;
    do {
      final int vCount = (int)(Math.random() * 10.0);
      final PercentValue[] values = new PercentValue[ vCount ];
      for ( int v = 0; v < vCount; v++ ) {
        values[ v ] = new PV( (int)( Math.random() * 100.0 ) );
      }
      
      PercentDistributionCalculator.calculate( Arrays.asList( values ), 2 );
      
      double sum = 0.0;
      for ( final PercentValue v : values ) {
        System.out.println( " v: " + v.getValue() + " -> " + ((PV)v).getPercent() + "%" );
        sum += ((PV)v).getPercent();
      }
      System.out.println( "-----------------" );
      System.out.println( sum + "%" );
      
      run++;
    } while ( run != 20 );
  }
  
}
