/*
 * Axis model for byte quantities in powers of 1024. A major tick size is picked from a fixed
 * ascending table of multiples of 1, k, M, G, T, P and E. Each label divides the tick value by a
 * power of 1024 derived from that tick size. It then appends the matching one of the seven
 * suffixes given to the constructor.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer.axis;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * This class provides an implementation of the axis model for values
 * that are based on a multiplier given in bytes.
 */
public class ByteBasedAxisModel extends AbstractAxisModel {

  private static final long k = 1024;
  private static final long M = k * k;
  private static final long G = k * M;
  private static final long T = k * G;
  private static final long P = k * T;
  private static final long E = k * P;
  
  private final String[] suffices;

  public ByteBasedAxisModel(
    Locale locale,
    String singleSuffix, 
    String kiloSuffix, 
    String megaSuffix, 
    String gigaSuffix, 
    String teraSuffix,
    String petaSuffix,
    String exaSuffix) 
  {
    super(locale);
    // Suffix order must follow the exponent, from index 0 for bytes up to index 6 for exa.
    suffices = new String[] {singleSuffix, kiloSuffix, megaSuffix, gigaSuffix, teraSuffix, petaSuffix, exaSuffix};
  }
  
  @Override
  protected long[] getPossibleTickSizes() {
    return new long[] { 
      1L,          2L,         5L,          10L,         20L,         25L,         50L,         100L,
      200L,        250L,       500L,        k,           2*k,         5*k,         10*k,        20*k,
      25*k,        50*k,       100*k,       200*k,       250*k,       500*k,       M,           M*2,
      M*5,         M*10,       M*20,        M*25,        M*50,        M*100,       M*200,       M*250, 
      M*500,       G,          2*G,         5*G,         10*G,        20*G,        25*G,        50*G,
      100*G,       200*G,      250*G,       500*G,       T,           T*2,         T*5,         T*10,
      T*20,        T*25,       T*50,        T*100,       T*200,       T*250,       T*500,       P,
      P*2,         P*5,        P*10,        P*20,        P*25,        P*50,        P*100,       P*200,
      P*250,       P*500,      E,           E*2,         E*5,         E*10,        E*20,        E*25,
      E*50,        E*100,      E*200,       E*250,       E*500
    };       
  }

  private long getScaleForTickSize(long tickSize) {
    long base = 1;
    // The scale is the largest power of 1024 strictly below the tick size, capped at E. A tick of
    // 1024 therefore stays in bytes, while 2048 or 5120 switch to k.
    while(base * k < tickSize && base < E) {
      base *= k;
    }
    return base;
  }

  private String withSuffix(long value, long base) {
    long b = 1;
    int suffixIndex = 0;
    // Counts how many times 1024 fits into the base to find the suffix index, from 0 to 6.
    while(b * k <= base && b < E) {
      b *= k;
      ++suffixIndex;
    }
    return NumberFormat.getInstance(getNumberLocale()).format(value) + " " + suffices[suffixIndex];
  }
  
  @Override
  public int getNrOfMinorTicks(long majorTickSize, long min, long max) {
    return 5;
  }

  @Override
  public String getTickLabel(long tickValue, long tickSize, long min, long max) {
    long base = getScaleForTickSize(tickSize);
    // Integer division truncates, so with a tick size of 5120 a tick value of 10240 is labelled 10
    // plus the kilo suffix.
    long value = tickValue / base;
    return withSuffix(value, base);
  }
}
