/*
 * Renders timestamp entries as locale-formatted dates: a short date with medium time in the cell,
 * and a long date and time in the tooltip. A value of 0 marks a missing timestamp, and the entry's
 * missing message is shown instead. The single TextNode is rewritten on every call and returned
 * inside the same aligned root node.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.presentation.typed.ColumnContext;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.presentation.typed.entries.Timestamp;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererInfo;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

import java.text.DateFormat;
import java.util.Date;

public final class TimestampRenderer extends EntryRendererBase {
  
  private final DateFormat shortFormat;
  private final DateFormat longFormat;
  private final RendererNode root;
  private final TextNode dateNode;

  public TimestampRenderer(ModelViewer viewer, RendererThemeImpl theme) {
    // Both formats take the theme's number locale rather than a separate date locale.
    shortFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM, theme.getNumberLocale());
    longFormat = 
      DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG, theme.getNumberLocale());
    dateNode = viewer.newTextNode(null);
    root = viewer.newAlignNode(1, dateNode);
  }
  
  @Override
  public RendererNode getMaximumVersion(
    RendererInfo rendererInfo,
    EntryContext context, 
    ColumnContext columnContext) 
  {
    // a date that should be longer than any date occurring in a snapshot
    dateNode.setText("  12/23/10 13:23:00 AM  ");
    return root;
  }
  
  @Override
  public RendererNode getRenderer(
    ProviderEntry entry,
    EntryContext context, 
    ColumnContext columnContext)
  {
    Timestamp timestamp = (Timestamp)entry;
    long time = timestamp.getTimestamp();
    // Zero is checked before formatting, so the epoch instant itself is never displayed as a date.
    if (time == 0) {
      dateNode.setText(timestamp.getMissingMessage());
    }
    else {
      // The timestamp is used as milliseconds since the epoch, the unit java.util.Date expects.
      dateNode.setText(shortFormat.format(new Date(time)));
    }
    return root;
  }
  
  @Override
  public String getToolTip(
    ProviderEntry entry,
    EntryContext context, 
    ColumnContext columnContext)
  {
    Timestamp timestamp = (Timestamp)entry;
    long time = timestamp.getTimestamp();
    if (time == 0) {
      return timestamp.getMissingMessage();
    }
    return longFormat.format(new Date(time));
  }
}
