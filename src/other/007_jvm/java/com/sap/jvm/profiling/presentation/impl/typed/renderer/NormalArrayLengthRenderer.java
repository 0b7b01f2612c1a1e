/*
 * Renders array-length entries into one themed text node that every call shares, and supplies
 * matching tooltip texts. A single entry shows its length. A group of entries shows only how many
 * entries there are, with the count passed both as the selector for the singular or plural text
 * and as its argument.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.TypedModelListener;
import com.sap.jvm.profiling.presentation.typed.entries.NormalArrayLength;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

public final class NormalArrayLengthRenderer extends EntryRendererBase {
	public static final String TAG = "arrayLength";
	
	private final TextNode text;
	private final RendererNode root;

	public NormalArrayLengthRenderer(ModelViewer viewer, RendererThemeImpl theme,
		TypedModelListener typedModelListener) {
		super(typedModelListener);
		this.text = viewer.newTextNode();
		this.root = theme.decorate(TAG, viewer, text);
	}

	public RendererNode getRenderer(ProviderEntry entry, EntryContext context) {
		// Any entry that is not a NormalArrayLength makes this cast throw ClassCastException.
		NormalArrayLength arrayLength = (NormalArrayLength) entry;
		text.setText(arrayLength.getLength().toString());
		return root;
	}

	public RendererNode getMaximumVersion(EntryContext context) {
		// No entry is given here, so a fixed 13-digit string is set; getMinimumVersion sets an
		// 11-digit one into the same node.
		text.setText("2000000000000");
		return root;
	}

	public RendererNode getMinimumVersion(EntryContext context) {
		text.setText("20000000000");
		return root;
	}

	@Override
	public RendererNode getRendererForOtherChildren(ProviderEntry[] entries, EntryContext context) {
		// Three entries give the plural text with 3 in place of {0}.
		text.setText(I18n._n("1 length", "{0} lengths", entries.length, entries.length));
		return root;
	}

	@Override
	public RendererNode getRendererForCombinedItems(ProviderEntry[] entries, EntryContext context) {
		return getRendererForOtherChildren(entries, context);
	}

	@Override
	public String getToolTip(ProviderEntry entry, EntryContext context) {
		NormalArrayLength arrayLength = (NormalArrayLength) entry;
		// The length object is passed as the message argument, unlike getRenderer, which calls
		// toString on it.
		return I18n._t(I18n.TextType.XTOL, "Arrays which have a length of {0}", arrayLength.getLength());
	}

	@Override
	public String getToolTipForOtherChildren(ProviderEntry[] entries, EntryContext entryContext) {
		return I18n._t(I18n.TextType.XTOL, "Arrays of {0} different lengths", entries.length);
	}

	@Override
	public String getToolTipForCombinedItems(ProviderEntry[] entries, EntryContext context) {
		return getToolTipForOtherChildren(entries, context);
	}
}
