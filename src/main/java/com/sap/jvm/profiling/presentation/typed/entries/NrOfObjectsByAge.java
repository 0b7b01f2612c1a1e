/*
 * Both constructors pass the array unchanged to AmountByAge, which decides how the counts are
 * stored.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

/**
 * Numbers of objects per age, from int or long arrays passed to AmountByAge.
 */
public class NrOfObjectsByAge extends AmountByAge {

  public NrOfObjectsByAge(int[] amounts) {
    super(amounts);
  }

  public NrOfObjectsByAge(long[] amounts) {
    super(amounts);
  }
}
