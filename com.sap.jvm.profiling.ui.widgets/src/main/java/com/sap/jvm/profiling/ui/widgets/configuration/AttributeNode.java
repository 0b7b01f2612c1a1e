/*
 * Builds the display tree for one trace attribute: an icon, a spacer, the attribute name, a ": "
 * separator and the attribute's value. The value is drawn by the entry renderer picked for the
 * attribute's value type. The icon, spacer, name and separator nodes are made once in the
 * constructor, while getRenderer rebuilds the value node on each call. If setSibling has been
 * called before getRenderer, the name and value slots each become alternate nodes holding both
 * this attribute's and the sibling's entries. refresh reloads the attribute only when the parent
 * is a ProfilingTrace.
 */
package com.sap.jvm.profiling.ui.widgets.configuration;

import com.sap.jvm.profiling.controller.trace.ProfilingTrace;
import com.sap.jvm.profiling.icons.ImageRepository;
import com.sap.jvm.profiling.presentation.typed.ColumnContext;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.EntryRenderer;
import com.sap.jvm.profiling.presentation.typed.TypedModelRenderer;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.AlignNode;
import com.sap.jvm.profiling.viewer.renderer.AlternateNode;
import com.sap.jvm.profiling.viewer.renderer.ImageNode;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.SpaceNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

/**
 * Tree model attribute node representation.
 * 
 */
public final class AttributeNode
{

    private TraceAttribute attribute;
    /**
     * Null until setSibling is called; while it is non-null, getRenderer pairs this node's name
     * and value with the sibling's.
     */
    AttributeNode sibling;
    /**
     * Typed as Object; refresh acts only when it is a ProfilingTrace.
     */
    Object parent;
    TypedModelRenderer modelRenderer;
    EntryRenderer entryRenderer;
    ImageNode imgNode;
    SpaceNode spaceNode;
    /**
     * text1b is assigned only inside getRenderer, and only when a sibling exists.
     */
    TextNode text1a, text1b, text2;

    /**
     * Creates an new instance and initialize it with the given traceAttribute and typedModelRenderer.
     * 
     * @param inAttribute the ModelAttribute
     * @param inRenderer the ModelRenderer
     * @param o the parent node
     */
    AttributeNode(TraceAttribute inAttribute, TypedModelRenderer inRenderer, Object o)
    {
        super();
        this.attribute = inAttribute;
        this.parent = o;
        this.modelRenderer = inRenderer;
        // The renderer is looked up once here and kept, so getRenderer reuses it, and so does a
        // node that has this one as its sibling.
        this.entryRenderer = modelRenderer.getRenderer(attribute.getValueType());

        ModelViewer modelViewer = modelRenderer.getModelViewer();

        this.imgNode = modelViewer.newImageNode(ImageRepository.getImageURI(attribute.getIconKey()), "");
        this.spaceNode = modelViewer.newSpaceNode(4);
        this.text1a = modelViewer.newTextNode(attribute.getName());
        this.text2 = modelViewer.newTextNode(": ");
    }

    public Object getParent()
    {
        return this.parent;
    }

    public String getName()
    {
        return this.attribute.getName();
    }

    public void refresh()
    {
        // For any other parent type, refresh does nothing.
        if (this.parent instanceof ProfilingTrace)
            this.attribute.refresh((ProfilingTrace)this.parent);
    }

    public RendererNode getRenderer()
    {
        boolean hasSibling = this.sibling != null;
        EntryRenderer entryRenderer = this.entryRenderer;

        ModelViewer modelViewer = this.modelRenderer.getModelViewer();

        // The value node is rebuilt on every call, so it reflects the attribute's current value,
        // for example after refresh.
        RendererNode rendererNode = entryRenderer.getRenderer(getValue(), new EntryContext(null), new ColumnContext());

        AlignNode<?> al1a = modelViewer.newAlignNode(16384, this.text1a);
        AlignNode<?> al3a = modelViewer.newAlignNode(131072, rendererNode);

        if (hasSibling)
        {
            // This is recreated on each call from the sibling's attribute name.
            this.text1b = modelViewer.newTextNode(this.sibling.attribute.getName());

            EntryRenderer siblingRenderer = this.sibling.entryRenderer;
            ProviderEntry siblingEntry = this.sibling.getValue();
            EntryContext siblingContext = new EntryContext(null);
            ColumnContext columnContext = new ColumnContext();
            RendererNode siblingRendererNode = siblingRenderer.getRenderer(siblingEntry, siblingContext, columnContext);

            AlignNode<?> al1b = modelViewer.newAlignNode(16384, this.text1b);
            AlignNode<?> al3b = modelViewer.newAlignNode(131072, siblingRendererNode);

            // Each slot gets an alternate node over this node's and the sibling's entries, while
            // the icon, spacer and separator nodes stay shared.
            AlternateNode<?> parent1 = modelViewer.newAlternateNode(0, new RendererNode[] { al1a, al1b });
            AlternateNode<?> parent3 = modelViewer.newAlternateNode(0, new RendererNode[] { al3a, al3b });

            return modelViewer.newMultiChildNode(this.imgNode, this.spaceNode, parent1, this.text2, parent3);
        }
        else
        {
            AlternateNode<?> parent1 = modelViewer.newAlternateNode(0, new RendererNode[] { al1a });
            AlternateNode<?> parent3 = modelViewer.newAlternateNode(0, new RendererNode[] { al3a });

            return modelViewer.newMultiChildNode(this.imgNode, this.spaceNode, parent1, this.text2, parent3);
        }
    }

    /**
     * Passing null makes the next getRenderer call go back to the single-attribute layout.
     */
    public void setSibling(AttributeNode sibling)
    {
        this.sibling = sibling;
    }

    private ProviderEntry getValue()
    {
        return this.attribute.getValue();
    }
}
