/*
 * Renders an interpreted-time fraction as a formatted percentage next to a percentage bar,
 * coloured good, medium or bad by fixed thresholds. The constructor builds three root trees that
 * differ only in the theme tag on the text, and all three hold the same text node and bar node.
 * getRenderer writes both shared nodes and then picks a root, so the result reflects only the
 * latest call. No tooltip and no maximum version are supplied; both methods return null.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.ColumnContext;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.entries.InterpretedFraction;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.PercentageBarNode;
import com.sap.jvm.profiling.viewer.renderer.RendererInfo;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

import java.text.NumberFormat;

/**
 * The renderer for the {@link InterpretedFraction}.
 */
public class InterpretedFractionRenderer extends EntryRendererBase {

  /** The tag for the percentage text in case the interpreted time percentage is good. */
  public static final String PERCENTAGE_TAG_GOOD = "interpretedFraction.percentage-good";
  
  /** The tag for the percentage text in case the interpreted time percentage is medium. */
  public static final String PERCENTAGE_TAG_MEDIUM = "interpretedFraction.percentage-medium";
  
  /** The tag for the percentage text in case the interpreted time percentage is bad. */
  public static final String PERCENTAGE_TAG_BAD = "interpretedFraction.percentage-bad";
  
  /** The tag for the percentage bar. */
  public static final String PERCENTAGE_BAR_TAG = "interpretedFraction.percentage-bar";
 
  /**
   * Percent format scales by 100 and always shows two decimals, so 0.0734 becomes 7.34% with the
   * locale's separators.
   */
  private final NumberFormat percentageFormat;

  private final PercentageBarNode percentageNode;
  private final TextNode percentageTextNode;
  /**
   * All three roots wrap the same percentageTextNode and percentageNode, so writing those nodes
   * updates whichever root is returned.
   */
  private final RendererNode rootGood;
  private final RendererNode rootMedium;
  private final RendererNode rootBad;  
    
  /**
   * Constructs a new interpreted time percentage renderer.
   * 
   * @param viewer           the model viewer
   * @param theme             the theme of the renderer 
   */
  public InterpretedFractionRenderer(ModelViewer viewer, RendererThemeImpl theme) {
    percentageFormat = NumberFormat.getPercentInstance(theme.getNumberLocale());
    percentageFormat.setMinimumFractionDigits(2);
    percentageFormat.setMaximumFractionDigits(2);
      
    percentageNode = viewer.newPercentageBarNode();
    percentageTextNode = viewer.newTextNode(null);
    
    rootGood = viewer.newMultiChildNode(
      theme.decorate(PERCENTAGE_TAG_GOOD, viewer, percentageTextNode),  
      viewer.newSpaceNode(10),
      theme.decorate(PERCENTAGE_BAR_TAG, viewer, percentageNode)
      );
    
    rootMedium = viewer.newMultiChildNode(
      theme.decorate(PERCENTAGE_TAG_MEDIUM, viewer, percentageTextNode),  
      viewer.newSpaceNode(10),
      theme.decorate(PERCENTAGE_BAR_TAG, viewer, percentageNode)
      );
    
    rootBad = viewer.newMultiChildNode(
      theme.decorate(PERCENTAGE_TAG_BAD, viewer, percentageTextNode),  
      viewer.newSpaceNode(10),
      theme.decorate(PERCENTAGE_BAR_TAG, viewer, percentageNode)
      );        
  }

  @Override
  public RendererNode getRenderer(ProviderEntry entry, EntryContext entryContext, ColumnContext columnContext) {
    InterpretedFraction interpretedFractionProviderEntry = (InterpretedFraction)entry;
    double interpretedFraction = interpretedFractionProviderEntry.getFraction();
    
    // A fraction above 0.15 is bad, above 0.05 is medium, anything else, including exactly 0.05,
    // is good.
    double colorSchemeBad = 0.15;
    double colorSchemeMedium = 0.05;

    // A negative fraction marks an unknown value: the bar is emptied and the text reads unknown.
    if (interpretedFraction < 0.0) {
      percentageNode.setPercentage(0.0, 0.0, 0.0);  
    } else {
      // The first bar value is the full 1.0 and the second is the fraction itself.
      percentageNode.setPercentage(1.0, interpretedFraction, 0.0);
    }

    if (interpretedFraction >= 0.0) {
      percentageTextNode.setText(percentageFormat.format(interpretedFraction));  
    } else {
      percentageTextNode.setText(I18n.___2("unknown"));
    }
    
    // Example: 0.15 is not above 0.15, so it gets rootMedium; 0.2 gets rootBad. A negative
    // fraction falls through to rootGood.
    return (interpretedFraction > colorSchemeBad) ? rootBad  : (interpretedFraction > colorSchemeMedium) ? rootMedium : rootGood;
  }

  @Override
  public String getToolTip(ProviderEntry entry, EntryContext entryContext, ColumnContext columnContext) {
   return null;
  }

  @Override
  public RendererNode getMaximumVersion(RendererInfo info, EntryContext contextInfo, ColumnContext columnContext) {
    return null;
  }

}
