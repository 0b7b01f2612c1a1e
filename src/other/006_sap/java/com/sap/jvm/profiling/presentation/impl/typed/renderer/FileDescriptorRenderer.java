/*
 * Shows a file descriptor entry's number in one theme-decorated number node wrapped in an align
 * node. The node and root are built once and reused: each call overwrites the number and returns
 * the same root. The maximum version sizes the column from the context's largest descriptor. The
 * tooltip names the descriptor using the same number formatting.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.i18n.DataFormatter;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.ColumnContext;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.entries.FileDescriptor;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.NumberNode;
import com.sap.jvm.profiling.viewer.renderer.RendererInfo;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;

public final class FileDescriptorRenderer extends EntryRendererBase {
  public static final String NUMBER_TAG = "fileDescriptor.number";
  
  /**
   * Mutable node shared by every render call; only the number set most recently is current.
   */
  private final NumberNode numberNode;
  private final RendererNode root;
  
  public FileDescriptorRenderer(ModelViewer viewer, RendererThemeImpl theme) {
    super(viewer, theme);
    this.numberNode = viewer.newNumberNode();
    this.root = viewer.newAlignNode(1, theme.decorate(NUMBER_TAG, viewer, this.numberNode));
  }
  
  private RendererNode getRenderer(long fd, EntryContext context) {
    // The node receives both the raw value and its formatted text.
    this.numberNode.setNumber(fd, getFileDescriptorText(fd));
    return this.root;
  }
  
  @Override
  public RendererNode getRenderer(ProviderEntry entry, EntryContext context, ColumnContext columnContext) {
    FileDescriptor fd = (FileDescriptor) entry;
    return getRenderer(fd.getFd(), context);
  }

  @Override
  public RendererNode getMaximumVersion(RendererInfo info, EntryContext context, ColumnContext columnContext) {
    // Sizes the column from the context's largest descriptor; three leading spaces are added so
    // the estimate is wider than the formatted number alone.
    this.numberNode.setNumber(context.getMaxFd(), "   " + getFileDescriptorText(context.getMaxFd()));
    return this.root;
  }
  
  @Override
  public String getToolTip(ProviderEntry entry, EntryContext context, ColumnContext columnContext) {
    FileDescriptor fileDescriptor = (FileDescriptor) entry;
    return I18n.___2("File descriptor {0}", new Object[] {DataFormatter.getNumberText(fileDescriptor.getFd())});
  }
  
  /**
   * Both the cell and the width estimate format through this method; the tooltip calls
   * DataFormatter.getNumberText directly, which gives the same text.
   */
  public String getFileDescriptorText(long fd) {
    return DataFormatter.getNumberText(fd);    
  }
}
