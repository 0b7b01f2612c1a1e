/*
 * Renders an array length range as bracketed text, showing one bound when the range covers a
 * single length and two bounds otherwise. formatIndex shortens exact multiples of a million or a
 * thousand with M or k suffixes and shows Integer.MAX_VALUE as an open end. The maximum and
 * minimum versions use fixed sample texts. All three methods write into the same text node.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.i18n.DataFormatter;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.ColumnContext;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.entries.ArrayLengthRange;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererInfo;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

/**
 * This class is a renderer for drawing the 
 * range an array length statistic belongs to.
 *
 */
public final class ArrayLengthRangeRenderer extends EntryRendererBase
{
  public ArrayLengthRangeRenderer(ModelViewer viewer, RendererThemeImpl theme)
  {
    super(viewer, theme);
    
    // root text node
    this.root = viewer.newTextNode(null);
    
    // Three message patterns, each with a {0} placeholder for a count, handed to the base class.
    this.setCombinedTexts(
        I18n.___2("{0} array length ranges"),
        I18n.___2("{0} other array length ranges"),
        I18n.___2("{0} skipped array length ranges")
        );
  }
  
  /**
   * Divisors formatIndex uses to choose the M and k suffixes.
   */
  private static final int THOUSAND = 1000, MILLION = 1000 * 1000;
  
  /**
   * Created once and reused: every getRenderer, getMaximumVersion and getMinimumVersion call
   * overwrites its text and returns this same instance, so a returned node only holds the text of
   * the latest call.
   */
  private final TextNode root;

  @Override
  public RendererNode getRenderer(ProviderEntry e, EntryContext parentContext, ColumnContext context)
  {
    final ArrayLengthRange range = (ArrayLengthRange)e;
    
    // create header text
    if(range.getFrom() + 1 == range.getTo())
    {
      // An end exactly one above the start means a single length, e.g. from 5 to 6 gives [5];
      // otherwise both bounds are shown, e.g. from 1000 to 2000 gives [1k - 2k] with
      // DataFormatter.UNIT_SEP before each suffix.
      this.root.setText(
          "[" + this.formatIndex(range.getFrom()) + "]"
          );
    }
    else
    {
      this.root.setText(
          "[" + this.formatIndex(range.getFrom()) + 
          " - " +
          this.formatIndex(range.getTo()) +
          "]"
          );
    }
    
    return this.root;
  }

  /**
   * The order of checks matters. 0 comes first because 0 % MILLION is 0 and would otherwise print
   * with an M. Millions are tested before thousands because every multiple of a million is also a
   * multiple of a thousand, so 3000000 gives 3 M and not 3000 k. A value such as 1500 fits neither
   * and prints in full.
   */
  private String formatIndex(int index)
  {
    if(index == 0)
    {
      return DataFormatter.getNumberText(index);
    }
    if(index == Integer.MAX_VALUE)
    {
      return "...";
    }
    if(index % MILLION == 0)
    {
      return 
          DataFormatter.getNumberText(index / MILLION) + 
          DataFormatter.UNIT_SEP +
          "M";
    }
    if(index % THOUSAND == 0)
    {
      return 
          DataFormatter.getNumberText(index / THOUSAND) + 
          DataFormatter.UNIT_SEP +
          "k";
    }
    return DataFormatter.getNumberText(index);
  }

  @Override
  public RendererNode getMaximumVersion(RendererInfo context,
      EntryContext parentContext, ColumnContext columnContext)
  {
    // Fixed sample text with long bounds rather than entry data; it overwrites the shared root.
    this.root.setText("[7293847928739 - 24379487928739487]");
    return this.root;
  }
  
  @Override
  public RendererNode getMinimumVersion(RendererInfo context,
      EntryContext parentContext, ColumnContext columnContext)
  {
    // Fixed shorter sample text; as above, the shared root node is returned.
    this.root.setText("[0000320 - 2342343]");
    return this.root;
  }
}
