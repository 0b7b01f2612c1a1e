/*
 * Draws a small icon for a class-type entry in a profiling table, choosing one of several themed
 * images by the entry's ClassType, and gives a matching tooltip. The constructor builds every
 * image once, in arrays indexed by the enum ordinal. getRenderer and getMaximumVersion then only
 * clear the shared text node and return a prebuilt node. For summarized rows, one AlternateNode
 * holding all raw images is switched to the entry's ordinal and combined with a count label.
 * Because the returned nodes are shared and mutated, a node is only valid until the next call on
 * this renderer.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.ColumnContext;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClassType;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.AlternateNode;
import com.sap.jvm.profiling.viewer.renderer.RendererInfo;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

public final class NormalClassTypeRenderer extends EntryRendererBase
{
    /**
     * Theme tags passed to theme.decorate to pick an image; several ClassType values share a tag,
     * see the constructor.
     */
    final static public String CLASS_NON_ARRAY_IMAGE_TAG = "classType.image.classNonArray";

    final static public String CLASS_ARRAY_IMAGE_TAG = "classType.image.classArray";

    final static public String ENUM_NON_ARRAY_IMAGE_TAG = "classType.image.enumNonArray";

    final static public String ENUM_ARRAY_IMAGE_TAG = "classType.image.enumArray";

    final static public String INTERNAL_CLASS_NON_ARRAY_IMAGE_TAG = "classType.image.internalClassNonArray";

    final static public String INTERNAL_CLASS_ARRAY_IMAGE_TAG = "classType.image.internalClassArray";

    final static public String PRIMITIVE_ARRAY_IMAGE_TAG = "classType.image.primitiveArray";

    final static public String INTERFACE_ARRAY_IMAGE_TAG = "classType.image.interfaceArray";

    /**
     * Per-ClassType node returned by getRenderer: the decorated image padded by 5 units of space
     * on each side, indexed by ClassType ordinal.
     */
    private final RendererNode[] images;

    /**
     * Holds the unpadded decorated images so a summarized entry can select one by ordinal with
     * setSelected.
     */
    final private AlternateNode<?> allImages;

    private final String[] imageTags;

    private final String[] altTexts;

    /**
     * Single text node shared by every decorated image; getRenderer and getMaximumVersion set it
     * to the empty string before returning an image.
     */
    private final TextNode text;

    public NormalClassTypeRenderer(ModelViewer viewer, RendererThemeImpl theme)
    {
        super(viewer, theme);
        setCombinedTexts(I18n.___2("{0} classes"), I18n.___2("{0} other classes"), I18n.___2("{0} skipped classes"));

        // Both lookup tables are sized by the enum and filled by ordinal, so every ClassType
        // constant needs a slot here; an unset slot stays null and is passed to theme.decorate as
        // it is. INTERFACE and PRIMITIVE reuse the non-array class image and differ only in their
        // alternative text.
        imageTags = new String[NormalClassType.ClassType.values().length];
        imageTags[NormalClassType.ClassType.CLASS.ordinal()] = CLASS_NON_ARRAY_IMAGE_TAG;
        imageTags[NormalClassType.ClassType.CLASS_ARRAY.ordinal()] = CLASS_ARRAY_IMAGE_TAG;
        imageTags[NormalClassType.ClassType.INTERFACE.ordinal()] = CLASS_NON_ARRAY_IMAGE_TAG;
        imageTags[NormalClassType.ClassType.INTERFACE_ARRAY.ordinal()] = INTERFACE_ARRAY_IMAGE_TAG;
        imageTags[NormalClassType.ClassType.PRIMITIVE.ordinal()] = CLASS_NON_ARRAY_IMAGE_TAG;
        imageTags[NormalClassType.ClassType.PRIMITIVE_ARRAY.ordinal()] = PRIMITIVE_ARRAY_IMAGE_TAG;
        imageTags[NormalClassType.ClassType.INTERNAL.ordinal()] = INTERNAL_CLASS_NON_ARRAY_IMAGE_TAG;
        imageTags[NormalClassType.ClassType.INTERNAL_ARRAY.ordinal()] = INTERNAL_CLASS_ARRAY_IMAGE_TAG;
        imageTags[NormalClassType.ClassType.UNDEFINED.ordinal()] = CLASS_ARRAY_IMAGE_TAG;
        imageTags[NormalClassType.ClassType.ENUM.ordinal()] = ENUM_NON_ARRAY_IMAGE_TAG;
        imageTags[NormalClassType.ClassType.ENUM_ARRAY.ordinal()] = ENUM_ARRAY_IMAGE_TAG;

        // Alternative texts handed to theme.decorate together with the image, one per ClassType
        // ordinal.
        altTexts = new String[NormalClassType.ClassType.values().length];
        altTexts[NormalClassType.ClassType.CLASS.ordinal()] = I18n._t(I18n.TextType.XTOL, "A non-array class");
        altTexts[NormalClassType.ClassType.CLASS_ARRAY.ordinal()] = I18n._t(I18n.TextType.XTOL, "An array class");
        altTexts[NormalClassType.ClassType.INTERFACE.ordinal()] = I18n._t(I18n.TextType.XTOL, "An interface");
        altTexts[NormalClassType.ClassType.INTERFACE_ARRAY.ordinal()] = I18n._t(I18n.TextType.XTOL, "An array of interfaces");
        altTexts[NormalClassType.ClassType.PRIMITIVE.ordinal()] = I18n._t(I18n.TextType.XTOL, "A primitive type");
        altTexts[NormalClassType.ClassType.PRIMITIVE_ARRAY.ordinal()] = I18n._t(I18n.TextType.XTOL, "An array of primitive types");
        altTexts[NormalClassType.ClassType.INTERNAL.ordinal()] = I18n._t(I18n.TextType.XTOL, "An internal class");
        altTexts[NormalClassType.ClassType.INTERNAL_ARRAY.ordinal()] = I18n._t(I18n.TextType.XTOL, "An array of internal types");
        altTexts[NormalClassType.ClassType.UNDEFINED.ordinal()] = I18n._t(I18n.TextType.XTOL, "An undefined type");
        altTexts[NormalClassType.ClassType.ENUM.ordinal()] = I18n._t(I18n.TextType.XTOL, "An enumeration type");
        altTexts[NormalClassType.ClassType.ENUM_ARRAY.ordinal()] = I18n._t(I18n.TextType.XTOL, "An array of enumeration types");

        text = viewer.newTextNode(null);

        // The loop decorates each tag once into rawImages. It then wraps that same node for the
        // images table, so images[i] and the AlternateNode share one decorated child per ordinal.
        images = new RendererNode[imageTags.length];
        RendererNode[] rawImages = new RendererNode[imageTags.length];
        for (int i = 0; i < images.length; i++)
        {
            rawImages[i] = theme.decorate(imageTags[i], viewer, text, altTexts[i]);
            images[i] = viewer.newAlignNode(0, viewer.newMultiChildNode(viewer.newSpaceNode(5), rawImages[i], viewer.newSpaceNode(5)));
        }

        allImages = viewer.newAlternateNode(0, rawImages);
    }

    @Override
    public RendererNode getRenderer(ProviderEntry entry, EntryContext context, ColumnContext columnContext)
    {
        NormalClassType type = (NormalClassType) entry;
        text.setText(""); //$NON-NLS-1$
        // The ordinal picks the padded image built in the constructor; no node is created per
        // call.
        return images[type.getType().ordinal()];
    }

    @Override
    public RendererNode getMaximumVersion(RendererInfo info, EntryContext context, ColumnContext columnContext)
    {
        text.setText(""); //$NON-NLS-1$
        // Returns the padded image for ordinal 0 as the size sample, with the shared text cleared
        // just as in getRenderer.
        return images[0];
    }

    @Override
    public String getToolTip(ProviderEntry entry, EntryContext context, ColumnContext columnContext)
    {
        // Each ClassType has its own sentence here, independent of the shorter alternative texts
        // set in the constructor; null is returned only for a constant not listed.
        switch (((NormalClassType) entry).getType())
        {
            case CLASS:
                return (I18n._t(I18n.TextType.XTOL, "A non-interface, non-internal, non-array class"));
            case CLASS_ARRAY:
                return (I18n._t(I18n.TextType.XTOL, "An array of a non-interface, non-internal class"));
            case INTERFACE:
                return (I18n._t(I18n.TextType.XTOL, "An interface"));
            case INTERFACE_ARRAY:
                return (I18n._t(I18n.TextType.XTOL, "An array of interfaces"));
            case PRIMITIVE:
                return (I18n._t(I18n.TextType.XTOL, "A primitive type"));
            case PRIMITIVE_ARRAY:
                return (I18n._t(I18n.TextType.XTOL, "An array of primitive type"));
            case INTERNAL:
                return (I18n._t(I18n.TextType.XTOL, "An internal non-array class"));
            case INTERNAL_ARRAY:
                return (I18n._t(I18n.TextType.XTOL, "An array of internal classes"));
            case UNDEFINED:
                return (I18n._t(I18n.TextType.XTOL, "An unknown class type"));
            case ENUM:
                return (I18n._t(I18n.TextType.XTOL, "An enumration type"));
            case ENUM_ARRAY:
                return (I18n._t(I18n.TextType.XTOL, "An array of enumeration types"));
        }
        return null;
    }

    @Override
    public RendererNode getRendererForSummarizedEntry(ProviderEntry entry, EntryContext context, ColumnContext columnContext, long count)
    {
        NormalClassType type = (NormalClassType) entry;
        // Selecting on the shared AlternateNode changes what every earlier summarized node shows,
        // since all of them hold this one instance.
        allImages.setSelected(type.getType().ordinal());
        // The result is icon, a separator text and a right-aligned "{0} ×" count; with count 3 the
        // last part reads "3 ×".
        return viewer.newMultiChildNode(allImages, viewer.newTextNode(I18n.___3("{0}: {1}", "", "")), viewer.newAlignNode(1, viewer.newTextNode(I18n.__("{0} a number of times", "{0} \u00D7 ",
                count))));
    }

    @Override
    public String getTooltTipForSummarizedEntry(ProviderEntry entry, EntryContext context, ColumnContext columnContext, long count)
    {
        // Count-aware counterpart of getToolTip: the same cases, with the count formatted into
        // {0}, for example 4 and INTERFACE giving "4 interfaces".
        switch (((NormalClassType) entry).getType())
        {
            case CLASS:
                return I18n._t(I18n.TextType.XTOL, "{0} non-interface, non-internal, non-array classes", count);
            case CLASS_ARRAY:
                return I18n._t(I18n.TextType.XTOL, "{0} array of a non-interface, non-internal classes", count);
            case INTERFACE:
                return I18n._t(I18n.TextType.XTOL, "{0} interfaces", count);
            case INTERFACE_ARRAY:
                return I18n._t(I18n.TextType.XTOL, "{0} arrays of interfaces", count);
            case PRIMITIVE:
                return I18n._t(I18n.TextType.XTOL, "{0} primitive types", count);
            case PRIMITIVE_ARRAY:
                return I18n._t(I18n.TextType.XTOL, "{0} arrays of primitive types", count);
            case INTERNAL:
                return I18n._t(I18n.TextType.XTOL, "{0} internal non-array classes", count);
            case INTERNAL_ARRAY:
                return I18n._t(I18n.TextType.XTOL, "{0} arrays of internal classes", count);
            case UNDEFINED:
                return I18n._t(I18n.TextType.XTOL, "{0} unknown class types", count);
            case ENUM:
                return I18n._t(I18n.TextType.XTOL, "{0} enumration types", count);
            case ENUM_ARRAY:
                return I18n._t(I18n.TextType.XTOL, "{0} arrays of enumeration types", count);
        }

        return null;
    }

}
