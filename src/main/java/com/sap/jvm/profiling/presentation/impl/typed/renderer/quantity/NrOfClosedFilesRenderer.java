/*
 * Renders the number of closed files as a quantity column on the shared quantity base. The
 * constructor sets up the factor table and tooltip formats. The overrides supply the largest
 * closed-file count held by the entry context and a three-line tooltip for a difference against
 * another view.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer.quantity;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.RendererThemeImpl;
import com.sap.jvm.profiling.presentation.typed.ColumnContext;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.entries.Difference;
import com.sap.jvm.profiling.viewer.ModelViewer;

/**
 * Renderer for the number of closed files.
 */
public final class NrOfClosedFilesRenderer extends QuantityBasedRenderer {
  /**
   * Reuses the 1-2-5 steps from NrOfObjectsRenderer.getFactors as the only factor table, paired
   * with a multiplier of 1, under the key nrOfClosedFiles.
   */
  public NrOfClosedFilesRenderer( ModelViewer viewer, RendererThemeImpl theme ) {
    super( viewer, theme, new String[] { "" }, new long[] { 1L }, new long[][] { NrOfObjectsRenderer.getFactors() }, "nrOfClosedFiles", 0 ); //$NON-NLS-1$ //$NON-NLS-2$

    // Formats are passed in the order plain count, snapshot share, view share and root share; each
    // puts the value into {0}.
    setToolTipTexts( I18n.___2( "{0} closed files" ), I18n.___2( "{0} of the snapshot''s closed files" ), //$NON-NLS-1$ //$NON-NLS-2$
                     I18n.___2( "{0} of the view''s closed files" ), I18n.___2( "{0} of the root''s closed files" ) ); //$NON-NLS-1$ //$NON-NLS-2$
  }

  /**
   * Returns zero without a context, so getMaxClosedFiles is only reached on a non-null context.
   */
  @Override
  protected long getMaxFromContext( final EntryContext context, final ColumnContext columnContext ) {
    if( context != null ) {
      return context.getMaxClosedFiles();
    }

    return 0;
  }

  @Override
  protected String getDiffToolTip( final Difference entry, final long base, final long diff, final double percentage, final EntryContext context,
                                   final ColumnContext columContext ) {
    // The tooltip has three lines: the difference, its percentage of the other view, then the
    // other view's base count. Both counts use the same short-and-exact formatting.
    StringBuilder result = new StringBuilder( getQuantityShortAndExact( diff, context, columContext ) );

    result.append( "\n" ); //$NON-NLS-1$
    result.append( I18n.__( "Percentage", "{0} of the other view's closed files", getPercentageString( percentage ) ) );
    result.append( "\n" ); //$NON-NLS-1$
    result.append( I18n.___3( "{0} closed files in the other view", getQuantityShortAndExact( base, context, columContext ) ) ); //$NON-NLS-1$

    return result.toString();
  }
}
