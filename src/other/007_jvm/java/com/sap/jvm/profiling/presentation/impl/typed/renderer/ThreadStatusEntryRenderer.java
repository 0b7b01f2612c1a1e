/*
 * Renders a thread's status as an icon plus label. The constructor prebuilds one node tree per
 * ThreadStatus, each wrapping the same shared TextNode in the theme's decoration for that state's
 * image. getRenderer and getMaximumVersion set that text and return the tree for the state. A
 * returned node therefore shows only the text of the latest call and must be drawn before the next
 * one.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.presentation.typed.ColumnContext;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.presentation.typed.entries.ThreadStatusEntry;
import com.sap.jvm.profiling.thread.ThreadStatus;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererInfo;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

public final class ThreadStatusEntryRenderer extends EntryRendererBase {

  private final RendererNode[] images;
  private final TextNode text;

  public ThreadStatusEntryRenderer(
    ModelViewer viewer,
    RendererThemeImpl theme)
  {
    int numStates = ThreadStatus.values().length;
    text = viewer.newTextNode(null);
    images = new RendererNode[numStates];
    // Slot i holds the tree for getThreadState(i), while getRenderer indexes by getValue(), so the
    // two numberings must agree.
    for (int i = 0; i < numStates; ++i) {

      ThreadStatus threadStatus = ThreadStatus.getThreadState(i);
      // The image tag is "threadstatus.image." followed by the state's export text in lower case,
      // and the display text serves as the alternate text.
      String imageTag = "threadstatus.image." + threadStatus.getExportText().toLowerCase();
      String altText = threadStatus.getDisplayText();
      images[i] = viewer.newMultiChildNode(
        viewer.newSpaceNode(5),
        theme.decorate(
          imageTag, 
          viewer,
          viewer.newMultiChildNode(
            viewer.newSpaceNode(5),
            text,
            viewer.newSpaceNode(5)
          ),
          altText
        ),
        viewer.newSpaceNode(5)
      );
    }
  }

  @Override
  public RendererNode getRenderer(
    ProviderEntry entry,
    EntryContext context,
    ColumnContext columnContext)
  {
    ThreadStatusEntry type = (ThreadStatusEntry)entry;
    text.setText(type.getDisplayText());
    int value = type.getThreadState().getValue();
    // An out-of-range value fails this assert only when assertions are enabled; otherwise the
    // array access below throws.
    assert 0 <= value && value < images.length;
    return images[value];
  }
  
  @Override
  public RendererNode getMaximumVersion(
    RendererInfo rendererInfo, 
    EntryContext context, 
    ColumnContext columnContext) 
  {
    int maxValue = ThreadStatus.values().length - 1;
    // text of the last state, used for sizing
    text.setText(
      new ThreadStatusEntry(ThreadStatus.getThreadState(maxValue)).getDisplayText()
    );
    return images[maxValue];
  }

  @Override
  public String getToolTip(
    ProviderEntry entry,
    EntryContext context,
    ColumnContext columnContext)
  {
    return ((ThreadStatusEntry) entry).getDisplayText();
  }
}
