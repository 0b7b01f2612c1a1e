/*
 * Maps each class-type entry to a small decorated icon chosen by its NormalClassType.ClassType.
 * The constructor builds one themed node per enum constant from a tag and an alternative text, and
 * every one of these nodes wraps the same empty TextNode. getRenderer then just indexes that
 * prebuilt array by the entry's ordinal. Tooltips come from a separate switch with their own
 * wording, so the alternative text and the tooltip for the same type can differ.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.typed.ColumnContext;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClassType;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererInfo;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

/**
 * Renderer for class type entries. It can render different images based on the class type.
 */
public final class NormalClassTypeRenderer extends EntryRendererBase {

    /**
     * Tag identifying the decoration for the non-array class nodes.
     */
    public static final String CLASS_NON_ARRAY_IMAGE_TAG = "classType.image.classNonArray";
    /**
     * Tag identifying the decoration for the array class nodes.
     */
    public static final String CLASS_ARRAY_IMAGE_TAG = "classType.image.classArray";
    /**
     * Tag identifying the decoration for the non-array enum nodes.
     */
    public static final String ENUM_NON_ARRAY_IMAGE_TAG = "classType.image.enumNonArray";
    /**
     * Tag identifying the decoration for the array enum nodes.
     */
    public static final String ENUM_ARRAY_IMAGE_TAG = "classType.image.enumArray";
    /**
     * Tag identifying the decoration for the non-array internal class nodes.
     */
    public static final String INTERNAL_CLASS_NON_ARRAY_IMAGE_TAG =
            "classType.image.internalClassNonArray";
    /**
     * Tag identifying the decoration for the array internal class nodes.
     */
    public static final String INTERNAL_CLASS_ARRAY_IMAGE_TAG =
            "classType.image.internalClassArray";
    /**
     * Tag identifying the decoration for the array primitive type nodes.
     */
    public static final String PRIMITIVE_ARRAY_IMAGE_TAG = "classType.image.primitiveArray";
    /**
     * Tag identifying the decoration for the array interface nodes.
     */
    public static final String INTERFACE_ARRAY_IMAGE_TAG =
            "classType.image.interfaceArray";
    
    /**
     * One prebuilt node per ClassType, indexed by ordinal; the same node objects are returned
     * again for every entry of that type.
     */
    private final RendererNode[] images;
    /**
     * Decoration tags indexed by ClassType ordinal; several constants share a tag, for example
     * CLASS, INTERFACE and PRIMITIVE all use CLASS_NON_ARRAY_IMAGE_TAG.
     */
    private final String[] imageTags;
    /**
     * Alternative texts indexed the same way and passed to theme.decorate with the matching tag;
     * unlike the tags, each constant gets its own text.
     */
    private final String[] altTexts;
    /**
     * Single text node placed inside every image; both render methods clear it, so the cells show
     * the decoration only.
     */
    private final TextNode text;
        
    /**
     * Creates a new instance using viewer and theme.
     * 
     * @param viewer the viewer to use
     * @param theme the theme revealing the renderer decorations
     */
    public NormalClassTypeRenderer(ModelViewer viewer, RendererThemeImpl theme) {
        // Gives the base class the labels for grouped rows of combined, other and skipped classes,
        // with {0} as the placeholder.
        setCombinedTexts(I18n.___2("{0} classes"), 
                I18n.___2("{0} other classes"), 
                I18n.___2("{0} skipped classes"),
                viewer);
        
        // Sizing by values().length and writing by ordinal keeps the table independent of the
        // enum's declaration order; a constant not assigned below would leave null at its index,
        // and that null tag would reach theme.decorate in the loop further down.
        this.imageTags = new String[NormalClassType.ClassType.values().length];
        this.imageTags[NormalClassType.ClassType.CLASS.ordinal()] = CLASS_NON_ARRAY_IMAGE_TAG;
        this.imageTags[NormalClassType.ClassType.CLASS_ARRAY.ordinal()] = CLASS_ARRAY_IMAGE_TAG;
        this.imageTags[NormalClassType.ClassType.INTERFACE.ordinal()] = CLASS_NON_ARRAY_IMAGE_TAG;
        this.imageTags[NormalClassType.ClassType.INTERFACE_ARRAY.ordinal()] = 
                INTERFACE_ARRAY_IMAGE_TAG;
        this.imageTags[NormalClassType.ClassType.PRIMITIVE.ordinal()] = CLASS_NON_ARRAY_IMAGE_TAG;
        this.imageTags[NormalClassType.ClassType.PRIMITIVE_ARRAY.ordinal()] = 
                PRIMITIVE_ARRAY_IMAGE_TAG;
        this.imageTags[NormalClassType.ClassType.INTERNAL.ordinal()] = 
                INTERNAL_CLASS_NON_ARRAY_IMAGE_TAG;
        this.imageTags[NormalClassType.ClassType.INTERNAL_ARRAY.ordinal()] = 
                INTERNAL_CLASS_ARRAY_IMAGE_TAG;
        // UNDEFINED reuses the class-array tag rather than one of its own, so its image differs
        // from CLASS_ARRAY only in the alternative text.
        this.imageTags[NormalClassType.ClassType.UNDEFINED.ordinal()] = CLASS_ARRAY_IMAGE_TAG;
        this.imageTags[NormalClassType.ClassType.ENUM.ordinal()] = ENUM_NON_ARRAY_IMAGE_TAG;
        this.imageTags[NormalClassType.ClassType.ENUM_ARRAY.ordinal()] = ENUM_ARRAY_IMAGE_TAG;
        
        // Same ordinal layout as imageTags; each XTOL text here is handed to the theme together
        // with the tag at the same index.
        this.altTexts = new String[NormalClassType.ClassType.values().length];
        this.altTexts[NormalClassType.ClassType.CLASS.ordinal()] = 
                I18n._t(TextType.XTOL, "A non-array class");
        this.altTexts[NormalClassType.ClassType.CLASS_ARRAY.ordinal()] = 
                I18n._t(TextType.XTOL, "An array class");
        this.altTexts[NormalClassType.ClassType.INTERFACE.ordinal()] = 
                I18n._t(TextType.XTOL, "An interface");
        this.altTexts[NormalClassType.ClassType.INTERFACE_ARRAY.ordinal()] = 
                I18n._t(TextType.XTOL, "An array of interfaces");
        this.altTexts[NormalClassType.ClassType.PRIMITIVE.ordinal()] = 
                I18n._t(TextType.XTOL, "A primitive type");
        this.altTexts[NormalClassType.ClassType.PRIMITIVE_ARRAY.ordinal()] = 
                I18n._t(TextType.XTOL, "An array of primitive types");
        this.altTexts[NormalClassType.ClassType.INTERNAL.ordinal()] = 
                I18n._t(TextType.XTOL, "An internal class");
        this.altTexts[NormalClassType.ClassType.INTERNAL_ARRAY.ordinal()] = 
                I18n._t(TextType.XTOL, "An array of internal types");
        this.altTexts[NormalClassType.ClassType.UNDEFINED.ordinal()] = 
                I18n._t(TextType.XTOL, "An undefined type");
        this.altTexts[NormalClassType.ClassType.ENUM.ordinal()] = 
                I18n._t(TextType.XTOL, "An enumeration type");
        this.altTexts[NormalClassType.ClassType.ENUM_ARRAY.ordinal()] = 
                I18n._t(TextType.XTOL, "An array of enumeration types");

        // Created once before the loop and shared, so a single setText call in the render methods
        // reaches every image.
        this.text = viewer.newTextNode(null);
        this.images = new RendererNode[this.imageTags.length];
        // For each ordinal this builds a 0-aligned row of a space node of 5, the decorated text
        // and another space node of 5; for ENUM_ARRAY the middle part is
        // decorate(ENUM_ARRAY_IMAGE_TAG, viewer, text, "An array of enumeration types").
        for (int i = 0; i < this.images.length; ++i) {
            this.images[i] = viewer.newAlignNode(0, viewer.newMultiChildNode(viewer.newSpaceNode(5),
                    theme.decorate(this.imageTags[i], viewer, this.text, this.altTexts[i]),
                    viewer.newSpaceNode(5)));
        }
    }
    
    /**
     * {@inheritDoc}
     */
    public RendererNode getRenderer(ProviderEntry entry, EntryContext context,
            ColumnContext columnContext) {
        // The cast assumes only NormalClassType entries arrive here; any other entry fails with
        // ClassCastException.
        NormalClassType type = (NormalClassType) entry;
        // Cleared on each call because the same text node sits inside every image.
        this.text.setText("");
        // Direct ordinal lookup: an INTERFACE entry returns the node built with
        // CLASS_NON_ARRAY_IMAGE_TAG and the alternative text "An interface".
        return this.images[type.getType().ordinal()];
    }
    
    /**
     * {@inheritDoc}
     */
    public RendererNode getMaximumVersion(RendererInfo info, EntryContext context,
            ColumnContext columnContext) {
        // The maximum version is the image at ordinal 0 with empty text; which ClassType that is
        // depends on the enum's declaration order.
        this.text.setText("");
        return this.images[0];
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public String getToolTip(ProviderEntry entry, EntryContext context,
            ColumnContext columnContext) {
        // The tooltip wording is separate from the alternative texts: CLASS reads "A
        // non-interface, non-internal, non-array class" here but "A non-array class" as alt text.
        switch (((NormalClassType) entry).getType()) {
            case CLASS:
                return I18n._t(TextType.XTOL, "A non-interface, non-internal, non-array class");
            case CLASS_ARRAY:
                return I18n._t(TextType.XTOL,
                        "An array of a non-interface, non-internal class");
            case INTERFACE:
                return I18n._t(TextType.XTOL, "An interface");
            case INTERFACE_ARRAY:
                return I18n._t(TextType.XTOL, "An array of interfaces");
            case PRIMITIVE:
                return I18n._t(TextType.XTOL, "A primitive type");
            case PRIMITIVE_ARRAY:
                return I18n._t(TextType.XTOL, "An array of primitive type");
            case INTERNAL:
                return I18n._t(TextType.XTOL, "An internal non-array class");
            case INTERNAL_ARRAY:
                return I18n._t(TextType.XTOL, "An array of internal classes");
            case UNDEFINED:
                return I18n._t(TextType.XTOL, "An unknown class type");
            case ENUM:
                return I18n._t(TextType.XTOL, "An enumration type");
            case ENUM_ARRAY:
                return I18n._t(TextType.XTOL, "An array of enumeration types");
        }
        
        // Reached only for a ClassType constant that has no case above.
        return null;
    }
}
