/*
 * Renders object counts as a quantity column and builds the 1-2-5 factor table that the other
 * count and rate renderers reuse. getMaxFromContext reads the largest object count from the entry
 * context.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer.quantity;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.RendererThemeImpl;
import com.sap.jvm.profiling.presentation.typed.ColumnContext;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.viewer.ModelViewer;

/**
 * Renderer for numbers of objects.
 */
public final class NrOfObjectsRenderer extends QuantityBasedRenderer {
  /**
   * The factor table is built here directly, paired with multiplier 1 under the key nrOfObjects.
   */
  public NrOfObjectsRenderer( ModelViewer viewer, RendererThemeImpl theme ) {
    super( viewer, theme, new String[] { "" }, new long[] { 1L }, new long[][] { getFactors() }, "nrOfObjects", 0 ); //$NON-NLS-1$ //$NON-NLS-2$

    // The last of the four formats refers to the parent's objects, where the other count renderers
    // refer to the root.
    setToolTipTexts( I18n.___2( "{0} objects" ), I18n.___2( "{0} of the snapshot''s objects" ), //$NON-NLS-1$ //$NON-NLS-2$
                     I18n.___2( "{0} of the view''s objects" ), I18n.___2( "{0} of the parent''s objects" ) ); //$NON-NLS-1$ //$NON-NLS-2$
  }

  /**
   * Returns the 1-2-5 scale steps for each of 15 powers of ten.
   */
  public static long[] getFactors() {
    final int max = 15;

    // Three slots per power of ten give 45 ascending entries. Each call allocates a new array.
    long[] result = new long[max * 3];

    long fac    = 1;
    for (int i = 0; i < max; i++) 
    {
      // For i = 2 the loop writes 100, 200 and 500 to indices 6, 7 and 8. The largest entry is 5
      // times 10^14, well inside the long range.
      result[i * 3 + 0] = fac;
      result[i * 3 + 1] = fac * 2;
      result[i * 3 + 2] = fac * 5;
      fac *= 10;
    }
    return result;
  }

  @Override
  protected long getMaxFromContext( final EntryContext context, final ColumnContext columnContext ) {
    // Without a context the maximum is zero.
    if( context == null ) {
      return 0;
    }

    return context.getMaxObjects();
  }
}
