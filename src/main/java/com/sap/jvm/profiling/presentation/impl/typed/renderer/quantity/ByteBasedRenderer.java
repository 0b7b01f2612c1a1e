package com.sap.jvm.profiling.presentation.impl.typed.renderer.quantity;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.RendererThemeImpl;
import com.sap.jvm.profiling.presentation.typed.NrOfBytesFormat;
import com.sap.jvm.profiling.viewer.ModelViewer;

/**
 * Base for all renderers that are based on numbers of bytes.
 */
public abstract class ByteBasedRenderer extends QuantityBasedRenderer {
  /**
   * Binary units, each 1024 times the previous one. P is 2^50, which still fits in a long.
   */
  private static final long k = 1024;
  private static final long M = k * 1024;
  private static final long G = M * 1024;
  private static final long T = G * 1024;
  private static final long P = T * 1024;
  
  /**
   * Every unit receives this same array instance as its list of factors.
   */
  private static final long[] factors = new long[] {1, 2, 5, 10, 20, 50, 100, 200, 500};
  
  /**
   * Default constructor. Builds up the units with default values.
   * @param viewer  The current model viewer
   * @param theme   The current theme
   * @param tagPrefix   the tag prefix
   */
  public ByteBasedRenderer(ModelViewer viewer, RendererThemeImpl theme, String tagPrefix) {
    this(viewer, theme, 
         I18n.__("Unit|bytes", "B"), I18n.__("Unit|kilo bytes", "KB"), I18n.__("Unit|mega bytes", "MB"), 
         I18n.__("Unit|giga bytes", "GB"), I18n.__("Unit|tera bytes", "TB"), I18n.__("Unit|peta bytes", "PB"), tagPrefix);
  }
  
  /**
   * Contructor with unit being overwriteable.
   * @param viewer        The current model viewer.
   * @param theme         The current theme.
   * @param B             the text for the B unit
   * @param KB            the text for the KB unit
   * @param MB            the text for the MB unit
   * @param GB            the text for the GB unit
   * @param TB            the text for the TB unit
   * @param PB            the text for the PB unit
   * @param tagPrefix     the tag prefix
   */
  public ByteBasedRenderer(ModelViewer viewer, RendererThemeImpl theme, 
                           String B, String KB, String MB, String GB, String TB, String PB, String tagPrefix) {
    // These three arrays run in parallel: index i pairs a label, its divisor and its factors.
    // convertFormat returns indices into this order.
    super(viewer, theme, 
          new String[] {B, KB, MB, GB, TB, PB},
          new long[] {1, k, M, G, T, P},
          new long[][] {factors, factors, factors, factors, factors, factors}, 
          tagPrefix, convertFormat(theme.getSpec().getNrOfBytesFormat()));
  }
  
  /**
   * Converts a {@link NrOfBytesFormat} to the internally used integer format identifier.
   * @param format    the format
   * @return          the internally used integer format identifier
   * @postcondition   the returned int used internally by a QuantityBasedRenderer 
   *                  determines which unit to be used when formatting.
   */
  private static int convertFormat(NrOfBytesFormat format) {
    // A non-negative result is an index into the unit arrays (1 is KB, up to 5 for PB). NO_UNIT
    // maps to 0, the plain byte unit. Negative results select best-unit modes, and -1 is also the
    // result for any other constant.
    switch(format) {
      case ALWAYS_GB :
        return 3;
      case ALWAYS_KB : 
        return 1;
      case ALWAYS_MB : 
        return 2;
      case ALWAYS_PB : 
        return 5;
      case ALWAYS_TB : 
        return 4;
      case BEST_GLOBAL_UNIT :
        return -2;
      case BEST_UNIT :
        return -1;
      case NO_UNIT : 
        return 0;
      default : 
        return -1;
    }
  }
}
