/*
 * Renders the number of write/read roundtrips as a quantity column on the shared quantity base.
 * The constructor sets up the factor table and four tooltip formats. The overrides supply the
 * largest write/read roundtrip count held by the entry context and a three-line tooltip describing
 * a difference against another view.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer.quantity;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.RendererThemeImpl;
import com.sap.jvm.profiling.presentation.typed.ColumnContext;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.entries.Difference;
import com.sap.jvm.profiling.viewer.ModelViewer;

/**
 * Renderer for the number of write/read roundtrips.
 */
public final class NrOfWriteReadRoundtripsRenderer extends QuantityBasedRenderer {
  /**
   * Passes the key nrOfRoundtrips, the same key used by NrOfRoundtripsRenderer and
   * NrOfReadWriteRoundtripsRenderer, along with the 1-2-5 steps from
   * NrOfObjectsRenderer.getFactors and multiplier 1.
   */
  public NrOfWriteReadRoundtripsRenderer ( ModelViewer viewer, RendererThemeImpl theme ) {
    super( viewer, theme, new String[] { "" }, new long[] { 1L }, new long[][] { NrOfObjectsRenderer.getFactors() }, "nrOfRoundtrips", 0 ); //$NON-NLS-1$ //$NON-NLS-2$

    // The formats are ordered plain count, snapshot share, view share and root share, with {0}
    // receiving the value.
    setToolTipTexts( I18n.___2( "{0} write/read roundtrips" ), I18n.___2( "{0} of the snapshot''s write/read roundtrips" ), //$NON-NLS-1$ //$NON-NLS-2$
                     I18n.___2( "{0} of the view''s write/read roundtrips" ), I18n.___2( "{0} of the root''s write/read roundtrips" ) ); //$NON-NLS-1$ //$NON-NLS-2$
  }

  /**
   * A null context yields zero; otherwise the maximum comes from getMaxWriteReadRoundtrips.
   */
  @Override
  protected long getMaxFromContext( final EntryContext context, final ColumnContext columnContext ) {
    if( context != null ) {
      return context.getMaxWriteReadRoundtrips();
    }

    return 0;
  }

  @Override
  protected String getDiffToolTip( final Difference entry, final long base, final long diff, final double percentage, final EntryContext context,
                                   final ColumnContext columContext ) {
    // The diff is followed on separate lines by its percentage of the other view and by the other
    // view's base count. Both counts are formatted short and exact.
    StringBuilder result = new StringBuilder( getQuantityShortAndExact( diff, context, columContext ) );

    result.append( "\n" ); //$NON-NLS-1$
    result.append( I18n.__( "Percentage", "{0} of the other view's write/read roundtrips", getPercentageString( percentage ) ) );
    result.append( "\n" ); //$NON-NLS-1$
    result.append( I18n.___3( "{0} write/read roundtrips in the other view", getQuantityShortAndExact( base, context, columContext ) ) ); //$NON-NLS-1$

    return result.toString();
  }
}
