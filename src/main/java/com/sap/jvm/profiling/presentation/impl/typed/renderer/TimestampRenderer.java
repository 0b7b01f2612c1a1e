/*
 * Renders a timestamp entry as a date-time text inside an aligned node, formatted in the session's
 * time zone. A zero timestamp counts as missing and shows the entry's missing message instead. The
 * single text node is rewritten on every call, so the returned root reflects the last entry. The
 * tooltip uses the long timestamp format instead of the seconds format.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.i18n.DataFormatter;
import com.sap.jvm.profiling.presentation.typed.ColumnContext;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.presentation.typed.entries.Timestamp;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererInfo;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

public final class TimestampRenderer extends EntryRendererBase {

   private final RendererNode root;
   private final TextNode dateNode;

   public TimestampRenderer(ModelViewer viewer, RendererThemeImpl theme) {
      super(viewer, theme);
      dateNode = viewer.newTextNode(null);
      root = viewer.newAlignNode(1, dateNode);
   }

   public RendererNode getMaximumVersion(RendererInfo info,
      EntryContext context, ColumnContext columnContext) {
      // Fixed sample text with padding spaces; it only sizes the column and is overwritten by the
      // next getRenderer call.
      dateNode.setText("  12/23/10 13:23:00 AM  ");
      return root;
   }

   public RendererNode getRenderer(ProviderEntry entry,
      EntryContext context, ColumnContext columnContext) {
      Timestamp timestamp = (Timestamp)entry;
      long time = timestamp.getTimestamp();
      // Zero marks an absent time and is never formatted as a date.
      if (time==0) {
         dateNode.setText(timestamp.getMissingMessage());
      } else {
         dateNode.setText(DataFormatter.getTimeStampSeconds(time,context.getSession().getTimeZone()));
      }
      return root;
   }

   @Override
   public String getToolTip(ProviderEntry entry, EntryContext context,
      ColumnContext columnContext) {
      Timestamp timestamp = (Timestamp)entry;
      long time = timestamp.getTimestamp();
      if (time==0) {
         return timestamp.getMissingMessage();
      } else {
         // Long form for the tooltip, while the cell uses the shorter seconds form of the same
         // time and zone.
         return DataFormatter.getTimeStampLong(time,context.getSession().getTimeZone());
      }
   }
}
