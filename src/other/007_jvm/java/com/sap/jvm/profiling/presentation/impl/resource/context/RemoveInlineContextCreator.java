/*
 * Supplies one fixed context for removed inlining, used for both RemoveInliners and
 * RemovePredefinedInliners elements. The label, tooltip and description never read the element, so
 * every instance of those types looks the same. The label node gets its text once in the
 * constructor, and its decorated root is reused on each call.
 */
package com.sap.jvm.profiling.presentation.impl.resource.context;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.resource.ElementContextCreator;
import com.sap.jvm.profiling.presentation.typed.RendererTheme;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.elements.RemoveInliners;
import com.sap.jvm.profiling.snapshot.elements.RemovePredefinedInliners;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

/**
 * Creates context for "remove inline" described by
 * {@link RemoveInliners} and {@link RemovePredefinedInliners}
 *
 */
public final class RemoveInlineContextCreator
    implements ElementContextCreator
{
    private static final String TAG = "context.removeInlining";

    private RendererNode root;

    public RemoveInlineContextCreator(ModelViewer viewer, RendererTheme theme)
    {
        TextNode text = viewer.newTextNode();
        text.setText(I18n.___2("remove inlining"));
        root = theme.decorate(TAG, viewer, text);
    }

    /**
     * The element is ignored; the same root built in the constructor is returned each time.
     */
    public RendererNode createRendererNode(ResourceNameElement element
                                       )
    {
        return root;
    }

    public String createToolTip(ResourceNameElement element
                                )
    {
        // The tooltip wording differs from the label and description, which both use the lowercase
        // "remove inlining" key.
        return I18n.___2("Removed inlining");
    }

    public Class[] getSupportedElements()
    {
        return new Class[]
        { RemoveInliners.class, RemovePredefinedInliners.class };
    }

    public String createContextDescription(ResourceNameElement element)
    {
        return I18n.___2("remove inlining");
    }

}
