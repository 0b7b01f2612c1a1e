/*
 * Shows a file descriptor number as a decorated, aligned number node, formatted with the theme's
 * number locale, together with a tooltip naming the descriptor. The single number node is refilled
 * on each call, so the returned root is shared between entries. The maximum version sizes the
 * column from the largest descriptor that the entry context reports.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.ColumnContext;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.entries.FileDescriptor;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.NumberNode;
import com.sap.jvm.profiling.viewer.renderer.RendererInfo;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;

import java.text.NumberFormat;

public final class FileDescriptorRenderer extends EntryRendererBase {

	public static final String NUMBER_TAG = "fileDescriptor.number";
	
	private final RendererNode root;
	private final NumberFormat integerFormat;
	private final NumberNode numberNode; 
	
	public FileDescriptorRenderer(ModelViewer viewer, RendererThemeImpl theme) {
		this.integerFormat = NumberFormat.getInstance(theme.getNumberLocale());
		numberNode = viewer.newNumberNode();
		root = viewer.newAlignNode(
				1, 
				theme.decorate(NUMBER_TAG, viewer, numberNode));
	}
	
	/**
	 * Sets both the numeric value and its display text on the shared node; the context parameter
	 * is not read.
	 */
	private RendererNode getRenderer(long fd, EntryContext context) {
		numberNode.setNumber(fd, getFileDescriptorText(fd));
		return root;
	}
	
	@Override
	public RendererNode getRenderer(ProviderEntry entry, EntryContext context, ColumnContext columnContext) {
		FileDescriptor fd = (FileDescriptor) entry;
		return getRenderer(fd.getFd(), context);
	}

	@Override
	public RendererNode getMaximumVersion(RendererInfo info, EntryContext context, ColumnContext columnContext) {
		// Three leading spaces widen the sample beyond the largest real value: a maximum of 1023
		// is measured as "   1,023" under an English locale.
		numberNode.setNumber(context.getMaxFd(), "   " +getFileDescriptorText(context.getMaxFd()));
		return root;
	}

	@Override
	public String getToolTip(ProviderEntry entry, EntryContext context, ColumnContext columnContext) {
		FileDescriptor fileDescriptor = (FileDescriptor) entry;
		return I18n.___3("File descriptor {0}", integerFormat.format(fileDescriptor.getFd()));
	}

	/**
	 * Used for both the cell text and the maximum-version sample; 1234 becomes "1,234" under an
	 * English locale.
	 */
	public String getFileDescriptorText(long fd) {
		return integerFormat.format(fd);
	}
	
}
