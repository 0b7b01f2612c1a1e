/*
 * Renders a class-type entry as an icon with empty text, choosing a pre-built node by the ordinal
 * of the entry's ClassType. The constructor fills two ordinal-indexed tables, one of theme tags
 * and one of alt texts. It decorates the single shared text node once per slot and pads each
 * result with 5-unit spaces inside an align node. The unpadded decorated nodes also go into one
 * AlternateNode for summarized rows, where setSelected switches the visible image. Switches over
 * ClassType produce the tooltips, and the summarized variants include a count.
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

/**
 * The renderer for normal class types (classes, interfaces, primitives, internal classes).
 */
public final class NormalClassTypeRenderer extends EntryRendererBase
{
	public static final String CLASS_NON_ARRAY_IMAGE_TAG = "classType.image.classNonArray";
	public static final String CLASS_ARRAY_IMAGE_TAG = "classType.image.classArray";
	
	public static final String ENUM_NON_ARRAY_IMAGE_TAG = "classType.image.enumNonArray";
	public static final String ENUM_ARRAY_IMAGE_TAG = "classType.image.enumArray";
	
	public static final String INTERNAL_CLASS_NON_ARRAY_IMAGE_TAG = "classType.image.internalClassNonArray";
	public static final String INTERNAL_CLASS_ARRAY_IMAGE_TAG = "classType.image.internalClassArray";
	
	public static final String PRIMITIVE_ARRAY_IMAGE_TAG = "classType.image.primitiveArray";
	public static final String INTERFACE_ARRAY_IMAGE_TAG = "classType.image.interfaceArray";
	
	/**
	 * Padded image nodes indexed by ClassType ordinal; getRenderer returns one of these without
	 * building anything new.
	 */
	private final RendererNode[] images;
	/**
	 * Holds the unpadded decorated nodes in the same ordinal order, so a ClassType ordinal can be
	 * passed directly to setSelected.
	 */
	private final AlternateNode<?> allImages;
	/**
	 * Sized by ClassType.values().length. Each constant needs an assignment below, or its slot
	 * stays null when it is passed to theme.decorate.
	 */
	private final String[] imageTags;
	private final String[] altTexts;
	private final TextNode text;


	public NormalClassTypeRenderer(ModelViewer viewer, RendererThemeImpl theme)
	{
		super(viewer, theme);
		
		this.setCombinedTexts(I18n.___2("{0} classes"), 
			                  I18n.___2("{0} other classes"),
			                  I18n.___2("{0} skipped classes"));
		
		// Image tags mapped against the NormalClassType.ClassType enum.
		this.imageTags = new String[NormalClassType.ClassType.values().length];
		// Tags are not unique: INTERFACE and PRIMITIVE reuse CLASS_NON_ARRAY_IMAGE_TAG, and
		// UNDEFINED reuses CLASS_ARRAY_IMAGE_TAG. Those kinds differ only by their alt text.
		this.imageTags[NormalClassType.ClassType.CLASS.ordinal()] = CLASS_NON_ARRAY_IMAGE_TAG;
		this.imageTags[NormalClassType.ClassType.CLASS_ARRAY.ordinal()] = CLASS_ARRAY_IMAGE_TAG;
		this.imageTags[NormalClassType.ClassType.INTERFACE.ordinal()] = CLASS_NON_ARRAY_IMAGE_TAG;
		this.imageTags[NormalClassType.ClassType.INTERFACE_ARRAY.ordinal()] = INTERFACE_ARRAY_IMAGE_TAG;
		this.imageTags[NormalClassType.ClassType.PRIMITIVE.ordinal()] = CLASS_NON_ARRAY_IMAGE_TAG;
		this.imageTags[NormalClassType.ClassType.PRIMITIVE_ARRAY.ordinal()] = PRIMITIVE_ARRAY_IMAGE_TAG;
		this.imageTags[NormalClassType.ClassType.INTERNAL.ordinal()] = INTERNAL_CLASS_NON_ARRAY_IMAGE_TAG;
		this.imageTags[NormalClassType.ClassType.INTERNAL_ARRAY.ordinal()] = INTERNAL_CLASS_ARRAY_IMAGE_TAG;
		this.imageTags[NormalClassType.ClassType.UNDEFINED.ordinal()] = CLASS_ARRAY_IMAGE_TAG;
		this.imageTags[NormalClassType.ClassType.ENUM.ordinal()] = ENUM_NON_ARRAY_IMAGE_TAG;
		this.imageTags[NormalClassType.ClassType.ENUM_ARRAY.ordinal()] = ENUM_ARRAY_IMAGE_TAG;

		// Image alt texts mapped against the NormalClassType.ClassType enum.
		this.altTexts = new String[NormalClassType.ClassType.values().length];
		// Alt texts are built with text type XTOL and paired with the tag of the same index in
		// decorate.
		this.altTexts[NormalClassType.ClassType.CLASS.ordinal()] = I18n._t(I18n.TextType.XTOL, "A non-array class");
		this.altTexts[NormalClassType.ClassType.CLASS_ARRAY.ordinal()] = I18n._t(I18n.TextType.XTOL, "An array class");
		this.altTexts[NormalClassType.ClassType.INTERFACE.ordinal()] = I18n._t(I18n.TextType.XTOL, "An interface");
		this.altTexts[NormalClassType.ClassType.INTERFACE_ARRAY.ordinal()] = I18n._t(I18n.TextType.XTOL, "An array of interfaces");
		this.altTexts[NormalClassType.ClassType.PRIMITIVE.ordinal()] = I18n._t(I18n.TextType.XTOL, "A primitive type");
		this.altTexts[NormalClassType.ClassType.PRIMITIVE_ARRAY.ordinal()] = I18n._t(I18n.TextType.XTOL, "An array of primitive types");
		this.altTexts[NormalClassType.ClassType.INTERNAL.ordinal()] = I18n._t(I18n.TextType.XTOL, "An internal class");
		this.altTexts[NormalClassType.ClassType.INTERNAL_ARRAY.ordinal()] = I18n._t(I18n.TextType.XTOL, "An array of internal types");
		this.altTexts[NormalClassType.ClassType.UNDEFINED.ordinal()] = I18n._t(I18n.TextType.XTOL, "An undefined type");
		this.altTexts[NormalClassType.ClassType.ENUM.ordinal()] = I18n._t(I18n.TextType.XTOL, "An enumeration type");
		this.altTexts[NormalClassType.ClassType.ENUM_ARRAY.ordinal()] = I18n._t(I18n.TextType.XTOL, "An array of enumeration types");
		
		this.text = viewer.newTextNode(null);
		// Filled in the loop below in the same order as imageTags, so index i in images,
		// rawImages, imageTags and altTexts all refer to one ClassType.
		this.images = new RendererNode[this.imageTags.length];
		
		RendererNode[] rawImages = new RendererNode[this.imageTags.length];
		for (int i = 0; i < this.images.length; i++)
		{
			// Every decoration wraps the same this.text node, so clearing it once clears the text
			// of every image.
			rawImages[i] = theme.decorate(this.imageTags[i], viewer, this.text, this.altTexts[i]);
			// The padded copy is used for ordinary cells; the summarized row uses rawImages[i]
			// through allImages without the spaces.
			this.images[i] = viewer.newAlignNode(0,
			                                     viewer.newMultiChildNode(viewer.newSpaceNode(5),
			                                                              rawImages[i],
			                                                              viewer.newSpaceNode(5)));
		}
		this.allImages = viewer.newAlternateNode(0, rawImages);
	}

	public RendererNode getRenderer(ProviderEntry entry, 
			                        EntryContext context,
                                    ColumnContext columnContext)
	{
		NormalClassType type = (NormalClassType)entry;
		// The shared text node stays empty, so only the image is shown.
		this.text.setText("");
		
		// For example, an ENUM entry returns images[ENUM.ordinal()], the node decorated with
		// ENUM_NON_ARRAY_IMAGE_TAG and the alt text "An enumeration type".
		return this.images[type.getType().ordinal()];
	}	

	public RendererNode getMaximumVersion(RendererInfo info, 
			                              EntryContext context,
                                          ColumnContext columnContext)
	{
		this.text.setText("");
		// Returns the ordinal-0 image whatever the context holds, with empty text like every other
		// slot.
		return this.images[0];
	}
	
	@Override
	public String getToolTip(ProviderEntry entry, 
			                 EntryContext context,
                             ColumnContext columnContext)
	{
		switch (((NormalClassType)entry).getType())
		{
			case CLASS: return I18n._t(I18n.TextType.XTOL, "A non-interface, non-internal, non-array class"); 				
			case CLASS_ARRAY: return I18n._t(I18n.TextType.XTOL, "An array of a non-interface, non-internal class"); 
			case INTERFACE: return I18n._t(I18n.TextType.XTOL, "An interface");
			case INTERFACE_ARRAY: return I18n._t(I18n.TextType.XTOL, "An array of interfaces"); 
			case PRIMITIVE: return I18n._t(I18n.TextType.XTOL, "A primitive type"); 
			case PRIMITIVE_ARRAY: return I18n._t(I18n.TextType.XTOL, "An array of primitive type"); 
			case INTERNAL: return I18n._t(I18n.TextType.XTOL, "An internal non-array class"); 
			case INTERNAL_ARRAY: return I18n._t(I18n.TextType.XTOL, "An array of internal classes"); 
			case UNDEFINED: return I18n._t(I18n.TextType.XTOL, "An unknown class type"); 
			case ENUM: return I18n._t(I18n.TextType.XTOL, "An enumration type"); 
			case ENUM_ARRAY: return I18n._t(I18n.TextType.XTOL, "An array of enumeration types");
		}
		
		// Reached only for a ClassType constant with no case above.
		return null;
	}
	
	@Override
	public RendererNode getRendererForSummarizedEntry(ProviderEntry entry, 
			                                          EntryContext context,
                                                      ColumnContext columnContext,
                                                      long count)
	{
		NormalClassType type = (NormalClassType)entry;

		// This mutates the one shared AlternateNode, so an earlier summarized node that contains
		// allImages also shows the latest selection.
		this.allImages.setSelected(type.getType().ordinal());
			
		// Unlike getRenderer, this builds a new multi-child node on each call: the selected image,
		// a text node built from "{0}: {1}" with two empty arguments, and an align node (mode 1)
		// holding the count followed by a multiplication sign. For a count of 3, the last part
		// reads "3 × ".
		return viewer.newMultiChildNode(this.allImages,
				                        viewer.newTextNode(I18n.___2("{0}: {1}", "", "")),
				                        viewer.newAlignNode(1, 
				                                            viewer.newTextNode(I18n.__("{0} a number of times", "{0} \u00d7 ", count))));
	}

	@Override
	public String getTooltTipForSummarizedEntry(ProviderEntry entry, 
			                                    EntryContext context,
                                                ColumnContext columnContext, 
                                                long count)
	{
		// Same cases as getToolTip, with count as the {0} argument of each pattern.
		switch (((NormalClassType)entry).getType())
		{
			case CLASS: return I18n._t(I18n.TextType.XTOL, "{0} non-interface, non-internal, non-array classes", count); 				
			case CLASS_ARRAY: return I18n._t(I18n.TextType.XTOL, "{0} array of a non-interface, non-internal classes", count); 
			case INTERFACE: return I18n._t(I18n.TextType.XTOL, "{0} interfaces", count); 
			case INTERFACE_ARRAY: return I18n._t(I18n.TextType.XTOL, "{0} arrays of interfaces", count); 
			case PRIMITIVE: return I18n._t(I18n.TextType.XTOL, "{0} primitive types", count); 
			case PRIMITIVE_ARRAY: return I18n._t(I18n.TextType.XTOL, "{0} arrays of primitive types", count); 
			case INTERNAL: return I18n._t(I18n.TextType.XTOL, "{0} internal non-array classes", count); 
			case INTERNAL_ARRAY: return I18n._t(I18n.TextType.XTOL, "{0} arrays of internal classes", count); 
			case UNDEFINED: return I18n._t(I18n.TextType.XTOL, "{0} unknown class types", count); 
			case ENUM: return I18n._t(I18n.TextType.XTOL, "{0} enumration types", count); 
			case ENUM_ARRAY: return I18n._t(I18n.TextType.XTOL, "{0} arrays of enumeration types", count); 
		}
		
		// As in getToolTip, reached only for a ClassType constant without a case.
		return null;
	}
}
