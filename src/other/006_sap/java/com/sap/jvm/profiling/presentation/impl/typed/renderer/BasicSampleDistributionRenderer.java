/*
 * Renders a time distribution entry as a percentage bar. The bar has cumulative segments for
 * interpreter, compiled, inlined and native time. A tooltip lists each part's time and share. A
 * single root node is built in the constructor and returned for every entry, with only the bar's
 * values changed per call. Entries with zero total time get an empty bar and no tooltip.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.i18n.DataFormatter;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.ColumnContext;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.presentation.typed.entries.TimeDistributionEntryBase;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.PercentageBarNode;
import com.sap.jvm.profiling.viewer.renderer.RendererInfo;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;

public class BasicSampleDistributionRenderer extends SampleDistributionRendererBase
{
  /**
   * Decoration tag the theme applies to the percentage bar.
   */
  public static final String PERCENTAGE_TAG = "basicSampleDistribution.percentage-bar"; 
  
  private final PercentageBarNode percentageNode;
  
  private final RendererNode rootNode;
  
  public BasicSampleDistributionRenderer(ModelViewer viewer, RendererThemeImpl theme)
  {
    super(viewer, theme);
    
    this.percentageNode = viewer.newPercentageBarNode();
    
    // The bar sits between two 5-unit spaces inside an align node; this root is shared by all
    // calls.
    this.rootNode =  viewer.newAlignNode(
        1,
        viewer.newMultiChildNode(
            viewer.newSpaceNode(5),
            theme.decorate(
                PERCENTAGE_TAG,
                viewer,
                this.percentageNode
                ),
            viewer.newSpaceNode(5)
            )
        );
  }
  
  public RendererNode getRenderer(ProviderEntry e,
      EntryContext parentContext, ColumnContext columnContext)
  {
    final TimeDistributionEntryBase entry = (TimeDistributionEntryBase)e;
    
    // set percentage values
    if(entry.getTotalTime() == 0)
    {
      // With no total time all six values are 0 instead of the entry's percentages; getToolTip
      // returns null for the same case.
      this.percentageNode.setPercentage(0, 0, 0, 0, 0, 0);
    }
    else
    {
      // The values are cumulative, from the innermost part outward: e.g. interpreter 10, compiled
      // 20, inlined 5 and native 15 in all give p4 = 10, p3 = 30, p2 = 35 and p1 = 50. Other time
      // is in none of the sums, and the last two arguments are always 0.
      double p4 = entry.getInterpreterPercentage();
      double p3 = p4 + entry.getCompiledPercentage();
      double p2 = p3 + entry.getInlinedPercentage();
      double p1 = p2 + entry.getNativeInterpreterPercentage() + entry.getNativeCompiledPercentage() + entry.getNativeInlinedPercentage() ;
      
      this.percentageNode.setPercentage(
          p1,
          p2,
          p3,
          p4,
          0,
          0
          );
    }
    
    return this.rootNode;
  }
  
  @Override
  public RendererNode getMaximumVersion(RendererInfo context,
                                        EntryContext parentContext,
                                        ColumnContext columnContext)
  {
    // Returns the shared root with whatever percentages the latest getRenderer call set.
    return this.rootNode;
  }

  @Override
  public String getToolTip(ProviderEntry e, EntryContext parentContext,
      ColumnContext columnContext)
  {
    final TimeDistributionEntryBase entry = (TimeDistributionEntryBase)e;
    
    if(entry.getTotalTime() == 0)
    {
      return null;
    }
    
    StringBuilder result = new StringBuilder();
    
    result.append(
        I18n.___2(
            "Time in interpreter: {0} ({1})\n",
            new Object[] {
                getTimeText(entry.getInterpreterTime()),
                DataFormatter.getPercentage(entry.getInterpreterPercentage())
                }
            )
        );
    
    result.append(
        I18n.___2(
            "Time compiled: {0} ({1})\n",
            new Object[] {
                getTimeText(entry.getCompiledTime()),
                DataFormatter.getPercentage(entry.getCompiledPercentage())
                }
            )
        );
    
    result.append(
        I18n.___2(
            "Time inlined: {0} ({1})\n",
            new Object[] {
                getTimeText(entry.getInlinedTime()),
                DataFormatter.getPercentage(entry.getInlinedPercentage())
                }
            )
        );
    
    // The three native parts are merged into one line, both in time and in percentage.
    result.append(
        I18n.___2(
            "Time in native: {0} ({1})\n",
            new Object[] {
                getTimeText(
                    entry.getNativeCompiledTime() +
                    entry.getNativeInlinedTime() +
                    entry.getNativeInterpreterTime()
                    ),                
                DataFormatter.getPercentage(
                    entry.getNativeInterpreterPercentage() +
                    entry.getNativeCompiledPercentage() +
                    entry.getNativeInlinedPercentage()
                    )
                }
            )
        );    
    
    // The last line has no trailing newline, unlike the four before it.
    result.append(
        I18n.___2(
            "Time other: {0} ({1})",
            new Object[] {
                getTimeText(entry.getOtherTime()),
                DataFormatter.getPercentage(entry.getOtherPercentage())
                }
            )
        );
  
    return result.toString();
  }
}
