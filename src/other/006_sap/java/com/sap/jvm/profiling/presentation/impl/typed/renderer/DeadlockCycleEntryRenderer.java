/*
 * Renders deadlock membership as a decorated label. The constructor prebuilds MAX_CYCLES pairs of
 * nodes, one direct and one indirect per slot, each with its own theme tag. All of these nodes
 * share one text node. getRenderer sets the shared text and then picks a pair slot by wrapping the
 * cycle number into range. The tooltip reports whether the thread is in a cycle, is blocked by
 * one, or is in none.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.icons.ImageRepository;
import com.sap.jvm.profiling.presentation.typed.ColumnContext;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.entries.DeadlockCycleEntry;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererInfo;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

public final class DeadlockCycleEntryRenderer extends EntryRendererBase
{
  /**
   * Prefix of the per-slot decoration tag; the slot index is appended after a dot.
   */
  public static final String NUMBER_TAG = "deadlockcycle.number";
  
  public DeadlockCycleEntryRenderer(ModelViewer viewer, RendererThemeImpl theme)
  {
    super(viewer, theme);
    
    this.cycleText = viewer.newTextNode(null);
    
    // One direct and one indirect node per slot, both filled in the loop below.
    this.roots = new RendererNode[MAX_CYCLES];
    this.rootsIndirect = new RendererNode[MAX_CYCLES];
    RendererNode arrow;
    String imageTag;
    String altText;
    RendererNode space = viewer.newSpaceNode(5);
    
    for(int i = 0; i < MAX_CYCLES; i++)
    {
      // Slot i gets tag deadlockcycle.number.i and an alt text numbered i + 1, so slot 0 is
      // labelled deadlock 1.
      imageTag = NUMBER_TAG + '.' + i;
      altText = I18n.___2("Deadlock with number {0}", new Object[] {i + 1});
      
      this.roots[i] = 
          viewer.newMultiChildNode(
              viewer.newSpaceNode(5), 
              theme.decorate(
                  imageTag, 
                  viewer, 
                  viewer.newMultiChildNode(
                      space,
                      this.cycleText, 
                      space
                      )
                  , altText
                  ), 
              space
              );
      
      arrow = 
         viewer.newImageNode(
             ImageRepository.getImageURI("navigation/move_back.png"),
             "blocked on"
             );
      
      // The indirect variant has a wider 20-unit lead and an arrow image before the text.
      this.rootsIndirect[i] =  
          viewer.newMultiChildNode(
              viewer.newSpaceNode(20), 
              theme.decorate(
                  imageTag, 
                  viewer, 
                  viewer.newMultiChildNode(
                      space,
                      arrow,
                      space,
                      this.cycleText, 
                      space
                      )
                  , altText
                  ), 
              space
              );
    }
  }

  private final TextNode cycleText;
  
  private final RendererNode[] roots, rootsIndirect;

  @Override
  public RendererNode getRenderer(ProviderEntry e, EntryContext parentContext, ColumnContext columnContext)
  {
    DeadlockCycleEntry cycle = (DeadlockCycleEntry)e;

    String text = "";
    
    if(cycle.isIndirect())
    {
      text = I18n.___2("deadlocked by", new Object[] {cycle.getDeadlockCycle()});
    }
    else
    {
      text = I18n.___2("deadlock {0}", new Object[] {cycle.getDeadlockCycle()});
    }
    
    // cycleText is shared by all 16 nodes, so this one call sets the text of whichever node is
    // returned.
    this.cycleText.setText(text);
    
    // Cycle numbers start at 1 here. Cycle 1 uses slot 0, and cycle 9 wraps back to slot 0. 0 and
    // negative numbers wrap into range too.
    int value = cycle.getDeadlockCycle() - 1;
    value = Math.floorMod(value, this.roots.length);
    
    return cycle.isIndirect() ? this.rootsIndirect[value] : this.roots[value]; 
  }

  @Override
  public RendererNode getMaximumVersion(RendererInfo context, EntryContext parentContext, ColumnContext columnContext)
  {
    // Renders a sample entry built from roots.length - 1 (7) and true through getRenderer, which
    // also overwrites the shared text.
    DeadlockCycleEntry dummy = new DeadlockCycleEntry(this.roots.length - 1, true);
    
    return this.getRenderer(dummy, parentContext, columnContext);
  }
  
  /**
   * Number of prebuilt node pairs and decoration tags; getRenderer wraps cycle numbers into this
   * range.
   */
  static final int MAX_CYCLES = 8;

  @Override
  public String getToolTip(ProviderEntry e, EntryContext parentContext, ColumnContext columnContext)
  {
    DeadlockCycleEntry cycleEntry = (DeadlockCycleEntry)e;
    int cycle = cycleEntry.getDeadlockCycle();
    
    // Any cycle number of 0 or above is reported as a cycle, so only negative values give the
    // not-part text. The number is shown as stored, without the - 1 used for slot selection.
    if(cycle >= 0)
    {
      if(cycleEntry.isIndirect())
      {
        return I18n.___2("Thread is blocked by deadlock cylce with number {0}", new Object[] {cycle});
      }
      else
      {
        return I18n.___2("Thread is part of deadlock cylce with number {0}", new Object[] {cycle});
      }
    }
    else
    {
      return I18n.___2("Not part of any deadlock cycle");
    }
  }
}
