/*
 * Shows an array length as a single themed text inside an align node. getRenderer writes the
 * length into one shared text node and returns the same root every time. The maximum and minimum
 * versions write fixed digit strings into that node, which give a sample width, and the tooltip
 * formats the length into a localized sentence.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.ColumnContext;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.entries.NormalArrayLength;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererInfo;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

public final
class
    NormalArrayLengthRenderer
extends
    EntryRendererBase
{
    public static final String TAG = "arrayLength";

    /**
     * Shared by every row; the root shows only the most recent text written here.
     */
    private final TextNode text;
    private final RendererNode root;


    public
    NormalArrayLengthRenderer(final ModelViewer viewer, final RendererThemeImpl theme)
    {
        super(viewer, theme);

        this.text = viewer.newTextNode(null);
        this.root = viewer.newAlignNode(
                                    1,
                                    theme.decorate(TAG, viewer, this.text)
                    );

        // Patterns for grouped rows; {0} receives a count, such as 3 in "3 other lengths".
        this.setCombinedTexts(I18n.___2("{0} lengths"),
                              I18n.___2("{0} other lengths"),
                              I18n.___2("{0} skipped lengths"));
    }

    public RendererNode
    getRenderer(
        final ProviderEntry entry,
        final EntryContext context,
        final ColumnContext columnContext
    )
    {
        final NormalArrayLength arrayLength = (NormalArrayLength) entry;
        // Shows getLength() through its toString form.
        this.text.setText(arrayLength.getLength().toString());
        return this.root;
    }

    public RendererNode
    getMaximumVersion(final RendererInfo info, final EntryContext context, final ColumnContext columnContext)
    {
        // A 13-digit sample used for the maximum width.
        this.text.setText("2000000000000");
        return this.root;
    }

   @Override
    public RendererNode
    getMinimumVersion(final RendererInfo info, final EntryContext context, final ColumnContext columnContext)
    {
        // An 11-digit sample, two digits shorter than the maximum sample.
        this.text.setText("20000000000");
        return this.root;
    }

    @Override
    public String
    getToolTip(final ProviderEntry entry, final EntryContext context, final ColumnContext columnContext)
    {
        final NormalArrayLength arrayLength = (NormalArrayLength) entry;
        // formatText puts the length into {0}, so length 16 gives "Arrays which have a length of
        // 16".
        return formatText(
            I18n._t(I18n.TextType.XTOL, "Arrays which have a length of {0}"),
            arrayLength.getLength()
        );
    }
}
