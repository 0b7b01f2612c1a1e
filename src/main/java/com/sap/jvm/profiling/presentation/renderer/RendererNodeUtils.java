/*
 * Walks renderer node trees by testing each node against the known node classes in turn. copy
 * rebuilds a tree bottom-up through the ModelViewer factory methods and recurses into every child.
 * getFirstContentNode searches depth first for the first leaf that carries content, and
 * firstIsImage builds on that search. Both walks throw a RuntimeException for any node class they
 * do not list, so a new node type has to be added to each chain.
 */
package com.sap.jvm.profiling.presentation.renderer;

import com.sap.jvm.profiling.presentation.ModelViewer;

public class RendererNodeUtils {

	/**
	 * Returns null for null input, so null children inside a tree are copied as null. Wrapper
	 * nodes copy their child first and then pass that copy to the matching viewer factory together
	 * with their own setting.
	 */
	public static RendererNode copy(ModelViewer viewer, RendererNode toCopy) {
		if (toCopy == null) {
			return null;
		} else if (toCopy instanceof AlignNode<?>) {
			AlignNode<?> alignNode = (AlignNode<?>) toCopy;
			return viewer.newAlignNode(alignNode.getAlignment(), copy(viewer, alignNode.getChild()));
		} else if (toCopy instanceof AlternateNode<?>) {
			AlternateNode<?> alternateNode = (AlternateNode<?>) toCopy;
			// Every alternative is copied, not just the selected one, and the selected index is
			// kept.
			RendererNode[] origChildren = alternateNode.getNodes();
			RendererNode[] children = new RendererNode[origChildren.length];
			for (int i = 0; i < children.length; i++) {
				children[i] = copy(viewer, origChildren[i]);
			}
			return viewer.newAlternateNode(alternateNode.getIndex(), children);
		} else if (toCopy instanceof ChangeBoldNode<?>) {
			ChangeBoldNode<?> boldNode = (ChangeBoldNode<?>) toCopy;
			return viewer.newChangeBoldNode(boldNode.isBold(), copy(viewer, boldNode.getChild()));
		} else if (toCopy instanceof ChangeItalicsNode<?>) {
			ChangeItalicsNode<?> italicsNode = (ChangeItalicsNode<?>) toCopy;
			return viewer.newChangeItalicsNode(italicsNode.isItalics(), copy(viewer, italicsNode.getChild()));
		} else if (toCopy instanceof ColorNode<?>) {
			ColorNode<?> colorNode = (ColorNode<?>) toCopy;
			return viewer.newColorNode(colorNode.getColor1(), colorNode.getColor2(), colorNode.getColor3(), colorNode.getColor4(),
						 			   colorNode.getColor5(), colorNode.getColor6(), colorNode.getColor7(), 
									   copy(viewer, colorNode.getChild()));
		} else if (toCopy instanceof FixedWidthNode<?>) {
			FixedWidthNode<?> widthNode = (FixedWidthNode<?>) toCopy;
			return viewer.newFixedWidthNode(widthNode.getWidth(), copy(viewer, widthNode.getChild()));
		} else if (toCopy instanceof FontSizeChangeNode<?>) {
			FontSizeChangeNode<?> fontNode = (FontSizeChangeNode<?>) toCopy;
			return viewer.newFontSizeChangeNode(fontNode.getIncrement(), copy(viewer, fontNode.getChild()));
		} else if (toCopy instanceof ImageNode) {
			ImageNode imageNode = (ImageNode) toCopy;
			return viewer.newImageNode(imageNode.getImage(), imageNode.getAccessibleString());
		} else if (toCopy instanceof LinkNode<?>) {
			LinkNode<?> linkNode = (LinkNode<?>) toCopy;
			return viewer.newLinkNode(linkNode.getRunnable(), linkNode.getLinkType(), copy(viewer, linkNode.getChild()));
		} else if (toCopy instanceof LongAndShortTextNode) {
			LongAndShortTextNode textNode = (LongAndShortTextNode) toCopy;
			// Text, number and percentage nodes are created empty by the viewer and then filled
			// through their setters.
			LongAndShortTextNode result = viewer.newLongAndShortTextNode();
			result.setShortText(textNode.getShortText());
			result.setLongText(textNode.getLongText());
			return result;
		} else if (toCopy instanceof MultiChildNode<?>) {
			MultiChildNode<?> multiNode = (MultiChildNode<?>) toCopy;
			RendererNode[] origChildren = multiNode.getChildren();
			RendererNode[] children = new RendererNode[origChildren.length];
			for (int i = 0; i < children.length; i++) {
				children[i] = copy(viewer, origChildren[i]);
			}
			return viewer.newMultiChildNode(children);
		} else if (toCopy instanceof NumberNode) {
			NumberNode numberNode = (NumberNode) toCopy;
			NumberNode result = viewer.newNumberNode();
			// Uses the raw formatted string rather than getFormattedNumber, so a node without one
			// stays without one instead of gaining the decimal text.
			result.setNumber(numberNode.getNumber(), numberNode.getRawFormattedNumber());
			return result;
		} else if (toCopy instanceof OrderedMultiChildNode<?>) {
			OrderedMultiChildNode<?> multiNode = (OrderedMultiChildNode<?>) toCopy;
			RendererNode[] origChildren = multiNode.getChildren();
			RendererNode[] children = new RendererNode[origChildren.length];
			for (int i = 0; i < children.length; i++) {
				children[i] = copy(viewer, origChildren[i]);
			}
			// The order array is cloned, so the copy gets its own array and not the original's.
			return viewer.newOrderedMultiChildNode(multiNode.getOrder().clone(), children);			
		} else if (toCopy instanceof OverlayImageNode) {
			OverlayImageNode overlayImageNode = (OverlayImageNode) toCopy;
			return viewer.newOverlayImageNode(overlayImageNode.getImages(), overlayImageNode.getIndices(), overlayImageNode.getAccessibleString());
		} else if (toCopy instanceof PercentageBarNode) {
			PercentageBarNode percentageNode = (PercentageBarNode) toCopy;
			PercentageBarNode result = viewer.newPercentageBarNode();
			// Uses the six-value setter so that values four to six carry over; the three-value
			// setter would reset them to 0.0.
			result.setPercentage(percentageNode.getPercentage1(), percentageNode.getPercentage2(), percentageNode.getPercentage3(),
								 percentageNode.getPercentage4(), percentageNode.getPercentage5(), percentageNode.getPercentage6());
			return result;
		} else if (toCopy instanceof SeparatorNode) {
			// A separator has no state, so a fresh one is enough.
			return viewer.newSeparatorNode();
		} else if (toCopy instanceof SpaceNode) {
			SpaceNode spaceNode = (SpaceNode) toCopy;
			return viewer.newSpaceNode(spaceNode.getWidth());
		} else if (toCopy instanceof TextNode) {
			TextNode textNode = (TextNode) toCopy;
			TextNode result = viewer.newTextNode();
			result.setText(textNode.getText());
			return result;
		}
		// Reached only for a node class not handled above. A subclass of a listed class matches
		// its parent's branch and is rebuilt through the parent's factory.
		throw new RuntimeException("Invalid renderer node " + toCopy);
	}
	
	/**
	 * @param node Node you want to retrieve the first content node from
	 * @return the first node of a renderer tree that actually has content (for 
	 * example that will be filled with text, an image or numbers), if the 
	 * whole subtree of this node does not have one return null
	 */
	public static RendererNode getFirstContentNode(RendererNode node) {
		// A null node matches no branch and ends in the RuntimeException below, unlike copy, which
		// returns null.
		if (node instanceof AlignNode<?>) {
			AlignNode<?> alignNode = (AlignNode<?>) node;
			return getFirstContentNode(alignNode.getChild());
		} else if (node instanceof AlternateNode<?>) {
			AlternateNode<?> alternateNode = (AlternateNode<?>) node;
			// Only the currently selected alternative is searched.
			return getFirstContentNode(alternateNode.getSelected());
		} else if (node instanceof ChangeBoldNode<?>) {
			ChangeBoldNode<?> boldNode = (ChangeBoldNode<?>) node;
			return getFirstContentNode(boldNode.getChild());
		} else if (node instanceof ChangeItalicsNode<?>) {
			ChangeItalicsNode<?> italicsNode = (ChangeItalicsNode<?>) node;
			return getFirstContentNode(italicsNode.getChild());
		} else if (node instanceof ColorNode<?>) {
			ColorNode<?> colorNode = (ColorNode<?>) node;
			return getFirstContentNode(colorNode.getChild());
		} else if (node instanceof FixedWidthNode<?>) {
			FixedWidthNode<?> widthNode = (FixedWidthNode<?>) node;
			return getFirstContentNode(widthNode.getChild());
		} else if (node instanceof FontSizeChangeNode<?>) {
			FontSizeChangeNode<?> fontNode = (FontSizeChangeNode<?>) node;
			return getFirstContentNode(fontNode.getChild());
		} else if (node instanceof ImageNode) {
			// Image, long/short text, number, overlay image, percentage and text nodes count as
			// content and are returned themselves.
			return node;
		} else if (node instanceof LinkNode<?>) {
			LinkNode<?> linkNode = (LinkNode<?>) node;
			return getFirstContentNode(linkNode.getChild());
		} else if (node instanceof LongAndShortTextNode) {
			return node;
		} else if (node instanceof MultiChildNode<?>) {
			MultiChildNode<?> multiNode = (MultiChildNode<?>) node;
			// Returns content from the first child whose subtree has any. For example, children
			// [space, text] yield the text node, because the space gives null.
			for (RendererNode child : multiNode.getChildren()) {
				if (getFirstContentNode(child) != null) {
					return getFirstContentNode(child);
				}
			}
			return null;
		} else if (node instanceof NumberNode) {
			return node;
		} else if (node instanceof OrderedMultiChildNode<?>) {
			OrderedMultiChildNode<?> multiNode = (OrderedMultiChildNode<?>) node;
			RendererNode[] children = multiNode.getChildren();
			// Children are visited in the sequence the order array gives. For example, order {2,
			// 0} tries children[2] and then children[0]; children missing from the order array are
			// never searched.
			for (int index : multiNode.getOrder()) {
				if (getFirstContentNode(children[index]) != null) {
					return getFirstContentNode(children[index]);
				}
			}
			return null;
		} else if (node instanceof OverlayImageNode) {
			return node;
		} else if (node instanceof PercentageBarNode) {
			return node;
		} else if (node instanceof SeparatorNode) {
			// Separators and spaces carry no content, so the search moves on to later siblings.
			return null;
		} else if (node instanceof SpaceNode) {
			return null;
		} else if (node instanceof TextNode) {
			return node;
		}
		throw new RuntimeException("Invalid renderer node " + node);
	}
	
	/**
	 * True only if the first content node is an ImageNode or an OverlayImageNode; a tree without
	 * content gives false. A null or unknown node throws, as in getFirstContentNode.
	 */
	public static boolean firstIsImage(RendererNode node) {
		RendererNode first = getFirstContentNode(node);
		if (first instanceof ImageNode || first instanceof OverlayImageNode) {
			return true;
		}
		return false;
	}

}
