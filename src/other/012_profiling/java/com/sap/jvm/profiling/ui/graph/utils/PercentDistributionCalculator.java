/*
 * Turns a list of values into percentages with a fixed number of decimals that sum to exactly 100.
 * calculate counts in integer units of the last decimal and truncates each share. sortTendency
 * then ranks entries by their next digit, and the missing units go to the highest-ranked entries.
 * The results are written back through updatePercent.
 */
package com.sap.jvm.profiling.ui.graph.utils;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * A utility class to calculate the percentage values of a list of values
 * with a given number of decimals, distributing the rounding remainder
 * so that the percentages add up to 100.
 */
public abstract class PercentDistributionCalculator
{
	/**
	 * Sample holder used by main; it stores the value and the percent written back to it.
	 */
	private static class PV implements PercentValue
	{
		double value;
		double percent;
		public PV(long value)
		{
			this.value = value;
		}
		@Override
		public double getValue()
		{
			return value;
		}
		public double getPercent()
		{
			return percent;
		}
		@Override
		public void updatePercent(double newPercent)
		{
			percent = newPercent;
		}
	}
	
	static PercentValue[] valuesV = {
		new PV(1100), new PV(1100), new PV(1872), new PV(137), new PV(1196), new PV(96),	new PV(1853),	new PV(1660), new PV(945),
	};
	
  public interface PercentValue
  {
    double getValue();
    void updatePercent(double percent);
  }
  
  public static <T extends PercentValue> double calculate(List<T> values, int digits)
  {
    // With fewer than two values and digits of zero or more, this returns 0 and writes no
    // percents.
    if(values.size() < 2 && digits > -1) return 0;
    
    // For digits 2, check is 10000 (100.00% in units of 0.01), shiftWeight is 1000 and
    // shiftPercent is 100.
    int check = (int) Math.pow(10, digits + 2);
    double shiftWeight = check/10d;
    double shiftPercent = shiftWeight/10;
    
    double sum = 0;
    for (PercentValue v : values)
    {
      sum += v.getValue();
    }
    
    double f = 100d/sum;
    double sum2 = 0;
    int[] result = new int[values.size()];
    for (int i = 0; i < result.length; i++)
    {
      // Gives the truncated share in last-decimal units. Values 1, 1, 1 give 3333 each, so sum2 is
      // 9999.
      result[i] = (int) (values.get(i).getValue()*f * shiftPercent);
      sum2 += result[i];
    }
    
    // If truncation lost nothing, the shares are final. The return value is the sum of the inputs.
    if(sum2 == check)
    {
      double r = Math.pow(10, digits);
      for (int i = 0; i < result.length; i++)
      {
        values.get(i).updatePercent(((int)result[i])/r);
      }
      return sum;
    }
    
    int[][] ten = new int[result.length][3];
    for (int i = 0; i < result.length; i++)
    {
      ten[i][0] = i;
      // Gives the next decimal digit of the share: for 33.333%, the shifted value 33333.33 modulo
      // 3333 is 3.33, which rounds to 3.
      ten[i][1] = (int) Math.round((values.get(i).getValue()*f * shiftWeight) % result[i]);
      ten[i][2] = result[i];
    }
    
    // When the truncated parts sum above check, no adjustment runs and they are written as they
    // are.
    if(sum2 > check)
    {
      assert(false);
    }
    else
    {
      // Each pass adds one unit to the entry with the largest digit, then to any other entry whose
      // digit is above 4, and stops at check. For 1, 1, 1 the first entry gets 3334, giving 33.34,
      // 33.33 and 33.33.
      while(sum2 < check)
      {
        sortTendency(ten, false);
        int w = ten[0][1];
        ten[0][1] = w - 1;
        ten[0][2] = ten[0][2] + 1;
        ++sum2;
        for (int i = 1; i < ten.length && sum2 != check; i++)
        {
          w = ten[i][1];
          if(w > 4)
          {
            ten[i][1] = w - 1;
            ten[i][2] = ten[i][2] + 1;
            ++sum2;
          }
        }
      }
    }
    
    double r = Math.pow(10, digits);
    for (int i = 0; i < ten.length; i++)
    {
      // Sorting has reordered ten, so column 0 maps each row back to its value.
      values.get(ten[i][0]).updatePercent(((int)ten[i][2])/r);
    }
    
    return sum;
  }

  private static void sortTendency(int[][] ten, boolean asc)
  {
    if(asc)
      Arrays.sort(ten, new Comparator<int[]>()
      {
        @Override
        public int compare(int[] o1, int[] o2)
        {
          return o1[1] - o2[1];
        }
      });
    else
      Arrays.sort(ten, new Comparator<int[]>()
      {
        @Override
        public int compare(int[] o1, int[] o2)
        {
          return o2[1] - o1[1];
        }
      });
  }
  
  /**
   * Runs the fixed sample, then 20 random lists of up to nine values, and prints each percent and
   * their total.
   */
  public static void main(String[] args)
  {
    calculate(Arrays.asList(valuesV), 2);
    for (long idx = 0; idx != 20; ++idx)
    {
      int vCount = (int) (Math.random() * 10);
      PercentValue[] values = new PercentValue[vCount];
      for (int i = 0; i != vCount; ++i)
        values[i] = new PV((int) (Math.random() * 100));
      calculate(Arrays.asList(values), 2);
      double sum = 0;
      for (PercentValue v : values)
      {
        System.out.println(" v: " + v.getValue() +" -> " + ((PV)v).getPercent()+"%");
        sum += ((PV)v).getPercent();
      }
      System.out.println("-----------------");
      System.out.println(sum + "%");
    }
  }
}
