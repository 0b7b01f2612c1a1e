/*
 * Provides recursive walks over the renderer node tree that dispatch on the concrete type through
 * chains of instanceof checks. copy rebuilds a tree through the viewer's factory methods,
 * recursing into every child and carrying plain values over through setters. getFirstContentNode
 * descends through wrappers to find the first node that shows content, and firstIsImage builds on
 * it. Both chains end in a RuntimeException for any type they do not list, so a new node type
 * needs a branch in each.
 */
package com.sap.jvm.profiling.viewer.renderer;

import com.sap.jvm.profiling.viewer.ModelViewer;

public class RendererNodeUtils {
	
	/**
	 * A null tree copies to null, and null children inside arrays stay null because each child
	 * comes back through this method.
	 */
	public static RendererNode copy(ModelViewer viewer, RendererNode toCopy) {
		if (toCopy==null) {
			return null;
		}

		if (toCopy instanceof AlignNode) {
			AlignNode<?> alignNode = (AlignNode<?>)toCopy;
			// The child is copied first so the wrapper the viewer builds gets a fresh subtree;
			// each wrapper below follows the same pattern.
			return viewer.newAlignNode(alignNode.getAlignment(), copy(viewer, alignNode.getChild()));
		}
		
		if (toCopy instanceof AlternateNode) {
			AlternateNode<?> alternateNode = (AlternateNode<?>)toCopy;
			RendererNode[] origChildren = alternateNode.getNodes();
			RendererNode[] children = new RendererNode[origChildren.length];
			for(int i=0;i<children.length;i++) {
				children[i] = copy(viewer, origChildren[i]);
			}
			// The selected index is kept, so the copy shows the same alternative; for example,
			// index 1 of three nodes stays 1.
			return viewer.newAlternateNode(alternateNode.getIndex(), children);
		}

		if (toCopy instanceof ChangeBoldNode) {
			ChangeBoldNode<?> boldNode = (ChangeBoldNode<?>)toCopy;
			return viewer.newChangeBoldNode(boldNode.isBold(), copy(viewer, boldNode.getChild()));
		}
		
		if (toCopy instanceof ChangeItalicsNode) {
			ChangeItalicsNode<?> italicsNode = (ChangeItalicsNode<?>)toCopy;
			return viewer.newChangeItalicsNode(italicsNode.isItalics(), copy(viewer, italicsNode.getChild()));
		}

		if (toCopy instanceof ColorNode) {
			ColorNode<?> colorNode = (ColorNode<?>)toCopy;
			return viewer.newColorNode(colorNode.getColor1(), colorNode.getColor2(), colorNode.getColor3(), colorNode.getColor4(), colorNode.getColor5(), colorNode.getColor6(), colorNode.getColor7(), copy(viewer, colorNode.getChild()));
		}
		
		if (toCopy instanceof FixedWidthNode) {
			FixedWidthNode<?> widthNode = (FixedWidthNode<?>)toCopy;
			return viewer.newFixedWidthNode(widthNode.getWidth(), copy(viewer, widthNode.getChild()));
		}

		if (toCopy instanceof FontSizeChangeNode) {
			FontSizeChangeNode<?> fontNode = (FontSizeChangeNode<?>)toCopy;
			return viewer.newFontSizeChangeNode(fontNode.getIncrement(), copy(viewer, fontNode.getChild()));
		}
		
		if (toCopy instanceof ImageNode) {
			ImageNode imageNode = (ImageNode)toCopy;
			return viewer.newImageNode(imageNode.getImage(), imageNode.getAccessibleString());
		}

		if (toCopy instanceof LinkNode) {
			LinkNode<?> linkNode = (LinkNode<?>)toCopy;
			// The runnable is passed to the new link node as it is; the child is copied.
			return viewer.newLinkNode(linkNode.getRunnable(), linkNode.getLinkType(), copy(viewer, linkNode.getChild()));
		}

		if (toCopy instanceof LongAndShortTextNode) {
			LongAndShortTextNode textNode = (LongAndShortTextNode)toCopy;
			LongAndShortTextNode result = viewer.newLongAndShortTextNode();
			result.setShortText(textNode.getShortText());
			result.setLongText(textNode.getLongText());
			return result;
		}

		if (toCopy instanceof MultiChildNode) {
			MultiChildNode<?> multiNode = (MultiChildNode<?>)toCopy;
			RendererNode[] origChildren = multiNode.getChildren();
			RendererNode[] children = new RendererNode[origChildren.length];
			for(int i=0;i<children.length;i++) {
				children[i] = copy(viewer, origChildren[i]);
			}
			return viewer.newMultiChildNode(children);
		}

		if (toCopy instanceof NumberNode) {
			NumberNode numberNode = (NumberNode)toCopy;
			NumberNode result = viewer.newNumberNode();
			// The raw string is used instead of getFormattedNumber so that a null format stays
			// null and the copy still falls back to its number.
			result.setNumber(numberNode.getNumber(), numberNode.getRawFormattedNumber());
			return result;
		}

		if (toCopy instanceof OrderedMultiChildNode) {
			OrderedMultiChildNode<?> multiNode = (OrderedMultiChildNode<?>)toCopy;
			RendererNode[] origChildren = multiNode.getChildren();
			RendererNode[] children = new RendererNode[origChildren.length];
			for(int i=0;i<children.length;i++) {
				children[i] = copy(viewer, origChildren[i]);
			}
			// The order array is cloned, so changing the copy's order leaves the original's order
			// intact.
			return viewer.newOrderedMultiChildNode(multiNode.getOrder().clone(), children);
		}
		
		if (toCopy instanceof OverlayImageNode) {
			OverlayImageNode overlayImageNode = (OverlayImageNode)toCopy;
			// The URI and index arrays are passed on without clone(), unlike the order array
			// above.
			return viewer.newOverlayImageNode(overlayImageNode.getImages(), overlayImageNode.getIndices(), overlayImageNode.getAccessibleString());
		}
		
		if (toCopy instanceof PercentageBarNode) {
			PercentageBarNode percentageNode = (PercentageBarNode)toCopy;
			PercentageBarNode result = viewer.newPercentageBarNode();
			// The six-argument setter carries all six values, including the zeros left by the
			// three-argument form.
			result.setPercentage(percentageNode.getPercentage1(), percentageNode.getPercentage2(), percentageNode.getPercentage3(), percentageNode.getPercentage4(), percentageNode.getPercentage5(), percentageNode.getPercentage6());
			return result;
		}
		
		if (toCopy instanceof SeparatorNode) {
			return viewer.newSeparatorNode();
		}
		
		if (toCopy instanceof SpaceNode) {
			SpaceNode spaceNode = (SpaceNode)toCopy;
			return viewer.newSpaceNode(spaceNode.getWidth());
		}
		
		if (toCopy instanceof TextNode) {
			TextNode textNode = (TextNode)toCopy;
			TextNode result = viewer.newTextNode();
			result.setText(textNode.getText());
			return result;
		}

		if (toCopy instanceof BarChartNode) {
			BarChartNode chartNode = (BarChartNode)toCopy;
			BarChartNode result = viewer.newBarChartNode();
			// The maximum is set before the value because setValue clamps against the current
			// maximum; in the reverse order, any positive value would be clamped against a maximum
			// of 0.
			result.setBarHeader(chartNode.getBarHeader());
			result.setMaxValue(chartNode.getMaxValue());
			result.setValue(chartNode.getValue());
			return result;
		}

		if (toCopy instanceof LineChartNode) {
			LineChartNode chartNode = (LineChartNode)toCopy;
			LineChartNode result = viewer.newLineChartNode();
			// copyValues does not carry the ranges, so both are set here; without this, the copy
			// would keep whatever ranges the new node started with.
			result.copyValues(chartNode);
			result.setXValueRange(chartNode.getXRangeMin(), chartNode.getXRangeMax());
			result.setYValueRange(chartNode.getYRangeMin(), chartNode.getYRangeMax());			
			return result;
		}
		
		if (toCopy instanceof PieChartNode) {
			PieChartNode chartNode = (PieChartNode)toCopy;
			PieChartNode result = viewer.newPieChartNode();
			result.copyValues(chartNode);
			return result;
		}

		// Any type with no branch above, such as BarsChartNode, ends here with the node's toString
		// in the message.
		throw new RuntimeException("Invalid renderer node "+toCopy);
	}

	/**
	 * Returns the first node that shows content: wrappers pass through to their child, leaf
	 * content nodes return themselves, and separators and spaces return null so that containers
	 * move on to the next child.
	 */
	public static RendererNode getFirstContentNode(RendererNode node) {
		if (node instanceof AlignNode) {
			AlignNode<?> alignNode = (AlignNode<?>)node;
			return getFirstContentNode(alignNode.getChild());
		}
		
		if (node instanceof AlternateNode) {
			AlternateNode<?> alternateNode = (AlternateNode<?>)node;
			// Only the selected alternative is searched; the other alternatives are ignored.
			return getFirstContentNode(alternateNode.getSelected());
		}

		if (node instanceof ChangeBoldNode) {
			ChangeBoldNode<?> boldNode = (ChangeBoldNode<?>)node;
			return getFirstContentNode(boldNode.getChild());
		}
		
		if (node instanceof ChangeItalicsNode) {
			ChangeItalicsNode<?> italicsNode = (ChangeItalicsNode<?>)node;
			return getFirstContentNode(italicsNode.getChild());
		}

		if (node instanceof ColorNode) {
			ColorNode<?> colorNode = (ColorNode<?>)node;
			return getFirstContentNode(colorNode.getChild());
		}
		
		if (node instanceof FixedWidthNode) {
			FixedWidthNode<?> widthNode = (FixedWidthNode<?>)node;
			return getFirstContentNode(widthNode.getChild());
		}

		if (node instanceof FontSizeChangeNode) {
			FontSizeChangeNode<?> fontNode = (FontSizeChangeNode<?>)node;
			return getFirstContentNode(fontNode.getChild());
		}
		
		if (node instanceof ImageNode) {
			return node;
		}

		if (node instanceof LinkNode) {
			LinkNode<?> linkNode = (LinkNode<?>)node;
			return getFirstContentNode(linkNode.getChild());
		}

		if (node instanceof LongAndShortTextNode) {
			return node;
		}

		if (node instanceof MultiChildNode) {
			MultiChildNode<?> multiNode = (MultiChildNode<?>)node;
			// Children are tried in array order and the first non-null result wins: children
			// [SpaceNode, TextNode] yield the TextNode, while an empty array or one holding only
			// spaces and separators yields null.
			for(RendererNode child: multiNode.getChildren()) {
				if (getFirstContentNode(child)!=null) {
					return getFirstContentNode(child);
				}
			}
			return null;
		}

		if (node instanceof NumberNode) {
			return node;
		}

		if (node instanceof OrderedMultiChildNode) {
			OrderedMultiChildNode<?> multiNode = (OrderedMultiChildNode<?>)node;
			RendererNode[] children = multiNode.getChildren();
			// Indices from the order array pick the children, so order {2, 0} checks child 2
			// before child 0; an index past the end of the array throws.
			for(int index: multiNode.getOrder()) {
				if (getFirstContentNode(children[index])!=null) {
					return getFirstContentNode(children[index]);
				}
			}
			return null;
		}
		
		if (node instanceof OverlayImageNode) {
			return node;
		}
		
		if (node instanceof PercentageBarNode) {
			return node;
		}
		
		// Separators and spaces count as no content, which lets the containers above skip past
		// them.
		if (node instanceof SeparatorNode) {
			return null;
		}
		
		if (node instanceof SpaceNode) {
			return null;
		}
		
		if (node instanceof TextNode) {
			return node;
		}

		if (node instanceof BarChartNode) {
			return node;
		}

		if (node instanceof LineChartNode) {
			return node;
		}

		if (node instanceof PieChartNode) {
			return node;
		}

		// A null node fails every instanceof test and also ends here, whereas copy returns null
		// for it.
		throw new RuntimeException("Invalid renderer node "+node);
	}

	/**
	 * Returns true only when the first content node is an image or an overlay image; a null
	 * result, as for a tree holding only spaces, gives false.
	 */
	public static boolean firstIsImage(RendererNode node) {
		RendererNode first = getFirstContentNode(node);
		if (first instanceof ImageNode || first instanceof OverlayImageNode) {
			return true;
		}
		return false;
	}
}
