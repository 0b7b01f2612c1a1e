/*
 * Walks renderer node trees by testing a node against each known node class in a fixed sequence of
 * instanceof checks and handling the first match. copy rebuilds a tree through the viewer's
 * factory methods, recursing into the children of wrapper and container nodes. getFirstContentNode
 * descends through wrappers and containers to the leftmost node that carries content, and
 * firstIsImage builds on it. Both dispatchers throw a RuntimeException for a node class that none
 * of their branches names, so a new node type needs a branch in each.
 */
package com.sap.jvm.profiling.viewer.renderer;

import com.sap.jvm.profiling.viewer.ModelViewer;

/**
 * Utility functions that operate on renderer nodes.
 */
public class RendererNodeUtils {
    /**
     * Create a deep copy of the given node.  This is not the same as {@link Object#clone()}, as this not only copies
     * the given node but also its dependent children.
     * 
     * @param toCopy
     *            node to copy.  May be <code>null</code>.
     * @return a deep copy if <code>toCopy</code> is not <code>null</code>, otherwise <code>null</code>
     */
    public static RendererNode copy(ModelViewer viewer, RendererNode toCopy) {
        // A null input gives a null result. The recursive calls therefore also turn a null child
        // into a null child of the copy.
        if (toCopy == null) {
            return null;
        }
        
        // The first instanceof branch that matches wins, so a subclass of a listed class is
        // rebuilt through that class's factory method.
        if (toCopy instanceof AlignNode) {
            AlignNode<?> alignNode = (AlignNode<?>) toCopy;
            
            // Wrapper pattern used by several branches: read the wrapper's own attributes,
            // recursively copy its single child, and let the viewer wrap the copied child.
            return viewer.newAlignNode(alignNode.getAlignment(), copy(viewer, alignNode.getChild()));
        }
        
        if (toCopy instanceof AlternateNode) {
            AlternateNode<?> alternateNode = (AlternateNode<?>) toCopy;
            
            // Every alternative is copied, not only the selected one, and the index is passed on
            // so the copy selects the same alternative.
            RendererNode[] origChildren = alternateNode.getNodes();
            RendererNode[] children = new RendererNode[origChildren.length];
            for (int i = 0; i < children.length; i++) {
            	children[i] = copy(viewer, origChildren[i]);
            }

            return viewer.newAlternateNode(alternateNode.getIndex(), children);
        }
        
        if (toCopy instanceof ChangeBoldNode) {
            ChangeBoldNode<?> boldNode = (ChangeBoldNode<?>) toCopy;
            
            return viewer.newChangeBoldNode(boldNode.isBold(), copy(viewer, boldNode.getChild()));
        }
        
        if (toCopy instanceof ChangeItalicsNode) {
            ChangeItalicsNode<?> italicsNode = (ChangeItalicsNode<?>) toCopy;
            
            return viewer.newChangeItalicsNode(italicsNode.isItalics(), copy(viewer, italicsNode.getChild()));
        }
        
        if (toCopy instanceof ColorNode) {
            ColorNode<?> colorNode = (ColorNode<?>) toCopy;
            
            return viewer.newColorNode(colorNode.getColor1(), colorNode.getColor2(), colorNode.getColor3(),
                    colorNode.getColor4(), colorNode.getColor5(), colorNode.getColor6(), colorNode.getColor7(),
                    copy(viewer, colorNode.getChild()));
        }
        
        if (toCopy instanceof FixedWidthNode) {
            FixedWidthNode<?> widthNode = (FixedWidthNode<?>) toCopy;
            
            return viewer.newFixedWidthNode(widthNode.getWidth(), copy(viewer, widthNode.getChild()));
        }
        
        if (toCopy instanceof FontSizeChangeNode) {
            FontSizeChangeNode<?> fontNode = (FontSizeChangeNode<?>) toCopy;
            
            return viewer.newFontSizeChangeNode(fontNode.getIncrement(), copy(viewer, fontNode.getChild()));
        } 
        
        if (toCopy instanceof ImageNode) {
            ImageNode imageNode = (ImageNode) toCopy;
            
            // Leaf node: the image and accessible string are handed to the factory as they are
            // returned by the getters.
            return viewer.newImageNode(imageNode.getImage(), imageNode.getAccessibleString());
        }
        
        if (toCopy instanceof LinkNode) {
            LinkNode<?> linkNode = (LinkNode<?>) toCopy;
            
            // Only the child is recursively copied; the object returned by getData goes to the
            // factory unchanged.
            return viewer.newLinkNode(linkNode.getData(), linkNode.getLinkType(), copy(viewer, linkNode.getChild()));
        }
        
        if (toCopy instanceof LongAndShortTextNode) {
            LongAndShortTextNode textNode = (LongAndShortTextNode) toCopy;
            
            // This node and the other value nodes below are created empty by the factory and then
            // filled through their setters.
            LongAndShortTextNode result = viewer.newLongAndShortTextNode();
            result.setShortText(textNode.getShortText());
            result.setLongText(textNode.getLongText());
            
            return result;
        }
        
        if (toCopy instanceof MultiChildNode) {
            MultiChildNode<?> multiNode = (MultiChildNode<?>) toCopy;
            
            // Each child is copied in array order, so position i of the copy holds the copy of
            // position i of the original.
            RendererNode[] origChildren = multiNode.getChildren();
            RendererNode[] children = new RendererNode[origChildren.length];
            for (int i = 0; i < children.length; i++) {
            	children[i] = copy(viewer, origChildren[i]);
            }
            
            return viewer.newMultiChildNode(children);
        }
        
        if (toCopy instanceof NumberNode) {
            NumberNode numberNode = (NumberNode) toCopy;
            
            NumberNode result = viewer.newNumberNode();
            // The raw formatted string is used so that an unset one stays null. With number 42 and
            // no format, getFormattedNumber would return "42" and freeze it in the copy, and a
            // later setNumber(43) on the copy would still show "42".
            result.setNumber(numberNode.getNumber(), numberNode.getRawFormattedNumber());
            return result;
        }
        
        if (toCopy instanceof OrderedMultiChildNode) {
            OrderedMultiChildNode<?> multiNode = (OrderedMultiChildNode<?>) toCopy;
            
            RendererNode[] origChildren = multiNode.getChildren();
            RendererNode[] children = new RendererNode[origChildren.length];
            for (int i = 0; i < children.length; i++) {
            	children[i] = copy(viewer, origChildren[i]);
            }
            
            // clone gives the copy its own order array, so reordering one node's array does not
            // reorder the other. The children are copied by position, so the indices still point
            // at the matching copies.
            return viewer.newOrderedMultiChildNode(multiNode.getOrder().clone(), children);
        }
        
        if (toCopy instanceof OverlayImageNode) {
            OverlayImageNode overlayImageNode = (OverlayImageNode) toCopy;
            
            // The images and indices arrays are passed exactly as returned by the getters.
            return viewer.newOverlayImageNode(overlayImageNode.getImages(), 
                    overlayImageNode.getIndices(), overlayImageNode.getAccessibleString());
        }
        
        if (toCopy instanceof PercentageBarNode) {
            PercentageBarNode percentageNode = (PercentageBarNode) toCopy;
            
            PercentageBarNode result = viewer.newPercentageBarNode();
            // The six-argument setter carries all six values, because the three-argument one would
            // zero percentages 4 to 6. The original already satisfies the descending-order
            // assertions.
            result.setPercentage(percentageNode.getPercentage1(), percentageNode.getPercentage2(), percentageNode.getPercentage3(),
            		percentageNode.getPercentage4(), percentageNode.getPercentage5(), percentageNode.getPercentage6());
            return result;
        }
        
        if (toCopy instanceof SeparatorNode) {
            // A separator has no state, so a fresh instance is enough.
            return viewer.newSeparatorNode();
        }
        
        if (toCopy instanceof SpaceNode) {
            SpaceNode spaceNode = (SpaceNode) toCopy;
            
            // A space node is rebuilt from its width alone.
            return viewer.newSpaceNode(spaceNode.getWidth());
        }
        
        if (toCopy instanceof TextNode) {
            TextNode textNode = (TextNode) toCopy;
            
            return viewer.newTextNode(textNode.getText());
        }
        
        if (toCopy instanceof BarChartNode) {
            BarChartNode chartNode = (BarChartNode) toCopy;

            // A bar chart is rebuilt from its header, maximum value and current value.
            BarChartNode result = viewer.newBarChartNode();
            result.setBarHeader(chartNode.getBarHeader());
            result.setMaxValue(chartNode.getMaxValue());
            result.setValue(chartNode.getValue());
            return result;
        }
        
        if (toCopy instanceof LineChartNode) {
            LineChartNode chartNode = (LineChartNode) toCopy;

            LineChartNode result = viewer.newLineChartNode();
            // The values are copied first and the axis ranges set afterwards, taking their minimum
            // and maximum from the original.
            result.copyValues(chartNode);
            result.setXValueRange(chartNode.getXRangeMin(), chartNode.getXRangeMax());
            result.setYValueRange(chartNode.getYRangeMin(), chartNode.getYRangeMax());
            return result;
        }
        
        
        if (toCopy instanceof PieChartNode) {
            PieChartNode chartNode = (PieChartNode) toCopy;

            PieChartNode result = viewer.newPieChartNode();
            // PieChartNode.copyValues clears the new node's data set and re-adds every piece of
            // the original.
            result.copyValues(chartNode);
            return result;
        }
        
        // Reached by any node class that no branch above names. The message includes the node's
        // toString.
        throw new RuntimeException("Invalid renderer node " + toCopy);
    }
    
    /**
     * Returns the actual content node.  This is to figure out whether an entry starts with an image,
     * for example.
     * 
     * @param node
     *            the renderer node to return the first content node for.  Must not be `null`.
     * @return the <em>first</em> child node that can actually be interpreted as content, or `null` if there is none.
     */
    public static RendererNode getFirstContentNode(RendererNode node) {
        // Wrapper nodes carry no content of their own, so the search continues in their single
        // child.
        if (node instanceof AlignNode) {
            AlignNode<?> alignNode = (AlignNode<?>) node;
            
            return getFirstContentNode(alignNode.getChild());
        }
        
        if (node instanceof AlternateNode) {
            AlternateNode<?> alternateNode = (AlternateNode<?>) node;
            
            // Only the currently selected alternative is searched, because it is the one that is
            // shown; copy, in contrast, handles all alternatives.
            return getFirstContentNode(alternateNode.getSelected());
        }
        
        if (node instanceof ChangeBoldNode) {
            ChangeBoldNode<?> boldNode = (ChangeBoldNode<?>) node;
            
            return getFirstContentNode(boldNode.getChild());
        }
        
        if (node instanceof ChangeItalicsNode) {
            ChangeItalicsNode<?> italicsNode = (ChangeItalicsNode<?>) node;
            
            return getFirstContentNode(italicsNode.getChild());
        }
        
        if (node instanceof ColorNode) {
            ColorNode<?> colorNode = (ColorNode<?>) node;
            
            return getFirstContentNode(colorNode.getChild());
        }
        
        if (node instanceof FixedWidthNode) {
            FixedWidthNode<?> widthNode = (FixedWidthNode<?>) node;
            
            return getFirstContentNode(widthNode.getChild());
        }
        
        if (node instanceof FontSizeChangeNode) {
            FontSizeChangeNode<?> fontNode = (FontSizeChangeNode<?>) node;
            
            return getFirstContentNode(fontNode.getChild());
        } 
        
        // Leaf nodes that show something, such as images, texts, numbers, bars and charts, are
        // themselves the content node.
        if (node instanceof ImageNode) {
            return node;
        }
        
        if (node instanceof LinkNode) {
            LinkNode<?> linkNode = (LinkNode<?>) node;
            
            return getFirstContentNode(linkNode.getChild());
        }
        
        if (node instanceof LongAndShortTextNode) {
            return node;
        }
        
        if (node instanceof MultiChildNode) {
            MultiChildNode<?> multiNode = (MultiChildNode<?>) node;
            
            // The first child whose subtree yields a non-null node wins. For children [SpaceNode,
            // TextNode], the space gives null and the TextNode is returned. An empty array, or
            // children that are all spaces and separators, gives null.
            for (RendererNode child : multiNode.getChildren()) {
                if (getFirstContentNode(child) != null) {
                    return getFirstContentNode(child);
                }
            }
            
            return null;
        }
        
        if (node instanceof NumberNode) {
            return node;
        }
        
        if (node instanceof OrderedMultiChildNode) {
            OrderedMultiChildNode<?> multiNode = (OrderedMultiChildNode<?>) node;
            
            final RendererNode[] children = multiNode.getChildren();
            // Children are visited in the sequence given by the order array, not by array
            // position. With order {2, 0}, children[2] is checked before children[0], and children
            // whose index is not in the order array are never examined. An index outside the
            // children array throws ArrayIndexOutOfBoundsException.
            for (final int index : multiNode.getOrder()) {
                if (getFirstContentNode(children[index]) != null) {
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
        
        // Separators and spaces count as no content. Returning null lets the container loops skip
        // leading spacing and move to the next child.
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
        
        // A null node also ends up here, because instanceof is false for null.
        throw new RuntimeException("Invalid renderer node " + node);
    }

    /**
     * Determines whether the first content node is an image, which is a convenience function to avoid deep inspection
     * of what the first content node is.
     * 
     * @param node
     *            the renderer node to check whether it starts with an image, never `null`.
     * @return `true` if node starts with an image, `false` otherwise.
     */
    public static boolean firstIsImage(RendererNode node) {
        // Returns true only when the first content node is an ImageNode or an OverlayImageNode. A
        // null result gives false, since instanceof is false for null. For a MultiChildNode with
        // children [SpaceNode, ImageNode] the result is true; with children [TextNode, ImageNode]
        // it is false.
        final RendererNode first = getFirstContentNode(node);
        
        if ((first instanceof ImageNode) || (first instanceof OverlayImageNode)) {
            return true;
        } else {
            return false;
        }
    }
}
