/*
 * Renders a thread-status entry as its display text inside a theme-decorated icon, padded by
 * spaces on both sides. The constructor builds one node tree per ThreadStatus, indexed by status
 * value. All these trees share one text node, which getRenderer and getMaximumVersion overwrite
 * before returning the matching tree.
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
   
   /**
    * Slot i holds the tree built for ThreadStatus.getThreadState(i), and lookups use getValue().
    * Both rely on status values running from 0 to values().length - 1.
    */
   private final RendererNode[] images;
   /**
    * Single text node referenced by every tree in images, so only the most recent call's text is
    * shown.
    */
   private final TextNode text;
   
   public ThreadStatusEntryRenderer(ModelViewer viewer, RendererThemeImpl theme) {
      super(viewer, theme);
      int numStates = ThreadStatus.values().length;
      text = viewer.newTextNode(null);
      images = new RendererNode[numStates];
      for (int i=0; i<numStates; i++) {
         ThreadStatus threadStatus = ThreadStatus.getThreadState(i);
         final String imageTag = "threadstatus.image." + threadStatus.getExportText().toLowerCase();
         final String altText = threadStatus.getDisplayText();
         
         images[i] = viewer.newMultiChildNode(
            viewer.newSpaceNode(5),
            theme.decorate(imageTag, viewer, viewer.newMultiChildNode(
               viewer.newSpaceNode(5), text, viewer.newSpaceNode(5)), altText),
            viewer.newSpaceNode(5));
      }
   }

   public RendererNode getRenderer(ProviderEntry entry,
      EntryContext context, ColumnContext columnContext) {
      ThreadStatusEntry type = (ThreadStatusEntry)entry;
      text.setText(type.getDisplayText());
      int value = type.getThreadState().getValue();
      // The assert is active only when assertions are enabled; otherwise an out-of-range value
      // fails at the array access with ArrayIndexOutOfBoundsException.
      assert(value>=0 && value<images.length);
      return images[value];
   }

   public RendererNode getMaximumVersion(RendererInfo info,
      EntryContext context, ColumnContext columnContext) {
      // Chooses the status with the longest display text as the sizing sample. Strict greater-than
      // keeps the first of equally long texts. The unknown status is only the starting value,
      // because the first status examined always replaces it.
      int maxValue = -1;
      ThreadStatus maxStatus = ThreadStatus.THREAD_STATUS_UNKNOWN;
      for (ThreadStatus status : ThreadStatus.values()) {
         int statusLen = status.getDisplayText().length();
         if (statusLen>maxValue) {
            maxValue = statusLen;
            maxStatus = status;
         }
      }
      text.setText(maxStatus.getDisplayText());
      return images[maxStatus.getValue()];
   }
   
   @Override
   public String getToolTip(ProviderEntry entry, EntryContext context,
      ColumnContext columnContext) {
      return ((ThreadStatusEntry)entry).getDisplayText();
   }
}
