/*
 * Builds renderer nodes for the ModelViewer interface and holds only the TaskManager given at
 * construction. Each factory call creates a new node. Most factories pass their arguments straight
 * to the node constructor. The image, overlay image, number and percentage bar nodes are instead
 * created as anonymous subclasses that supply asString, which sets their plain text form: the
 * accessible string for images, the decimal number, and a percentage with two decimals.
 */
package com.sap.jvm.profiling.viewer;

import com.sap.jvm.profiling.viewer.renderer.AlignNode;
import com.sap.jvm.profiling.viewer.renderer.AlternateNode;
import com.sap.jvm.profiling.viewer.renderer.BarChartNode;
import com.sap.jvm.profiling.viewer.renderer.BarsChartNode;
import com.sap.jvm.profiling.viewer.renderer.ChangeBoldNode;
import com.sap.jvm.profiling.viewer.renderer.ChangeItalicsNode;
import com.sap.jvm.profiling.viewer.renderer.ColorNode;
import com.sap.jvm.profiling.viewer.renderer.FixedWidthNode;
import com.sap.jvm.profiling.viewer.renderer.FontSizeChangeNode;
import com.sap.jvm.profiling.viewer.renderer.ImageNode;
import com.sap.jvm.profiling.viewer.renderer.LineChartNode;
import com.sap.jvm.profiling.viewer.renderer.LinkNode;
import com.sap.jvm.profiling.viewer.renderer.LinkType;
import com.sap.jvm.profiling.viewer.renderer.LongAndShortTextNode;
import com.sap.jvm.profiling.viewer.renderer.MultiChildNode;
import com.sap.jvm.profiling.viewer.renderer.NumberNode;
import com.sap.jvm.profiling.viewer.renderer.OrderedMultiChildNode;
import com.sap.jvm.profiling.viewer.renderer.OverlayImageNode;
import com.sap.jvm.profiling.viewer.renderer.PercentageBarNode;
import com.sap.jvm.profiling.viewer.renderer.PieChartNode;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.SeparatorNode;
import com.sap.jvm.profiling.viewer.renderer.SpaceNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

import java.net.URI;

public final class SimpleModelViewer implements ModelViewer {

    /**
     * The taskmanager running used to build this view.
     */
    private final TaskManager taskManager;

    /**
     * Creates a {@link SimpleModelViewer}.
     *
     * @param taskManager       task manager where jobs will run
     */
    public SimpleModelViewer(TaskManager taskManager) {
        // Stored as given and handed out by getTaskManager; nothing else in this class uses it.
        this.taskManager = taskManager;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.sap.jvm.profiling.viewer.ModelViewer#getTaskManager()
     */
    @Override
    public final TaskManager getTaskManager() {
        return this.taskManager;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.sap.jvm.profiling.viewer.ModelViewer#newAlignNode(int,
     * com.sap.jvm.profiling.viewer.renderer.RendererNode)
     */
    @Override
    public final AlignNode<RendererNode>
        newAlignNode(final int alignment, final RendererNode child) {
        // The diamond infers RendererNode as the type argument, which matches the parameterized
        // return type declared here; the other factories return raw types.
        return new AlignNode<>(alignment, child);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.sap.jvm.profiling.viewer.ModelViewer#newAlternateNode(int,
     * com.sap.jvm.profiling.viewer.renderer.RendererNode[])
     */
    @Override
    public final AlternateNode newAlternateNode(final int selected,
                                                final RendererNode[] children) {
        // The AlternateNode constructor takes the children first and the selected index second,
        // the reverse of this method's parameter order.
        return new AlternateNode<>(children, selected);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.sap.jvm.profiling.viewer.ModelViewer#newChangeBoldNode(boolean,
     * com.sap.jvm.profiling.viewer.renderer.RendererNode)
     */
    @Override
    public final ChangeBoldNode newChangeBoldNode(final boolean isBold,
                                                  final RendererNode child) {
        return new ChangeBoldNode<>(isBold, child);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.sap.jvm.profiling.viewer.ModelViewer#newChangeItalicsNode(boolean,
     * com.sap.jvm.profiling.viewer.renderer.RendererNode)
     */
    @Override
    public final ChangeItalicsNode
        newChangeItalicsNode(final boolean isItalics, final RendererNode child) {
        return new ChangeItalicsNode<>(isItalics, child);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.sap.jvm.profiling.viewer.ModelViewer#newColorNode(int, int, int,
     * int, int, int, int, com.sap.jvm.profiling.viewer.renderer.RendererNode)
     */
    @Override
    public final ColorNode newColorNode(final int rgb1, final int rgb2,
                                        final int rgb3, final int rgb4,
                                        final int rgb5, final int rgb6,
                                        final int rgb7, final RendererNode child) {
        // The seven int values reach ColorNode in the same order they arrive, followed by the
        // child.
        return new ColorNode<>(rgb1, rgb2, rgb3, rgb4, rgb5, rgb6, rgb7, child);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.sap.jvm.profiling.viewer.ModelViewer#newFixedWidthNode(int,
     * com.sap.jvm.profiling.viewer.renderer.RendererNode)
     */
    @Override
    public final FixedWidthNode newFixedWidthNode(final int width,
                                                  final RendererNode child) {
        return new FixedWidthNode<>(width, child);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.sap.jvm.profiling.viewer.ModelViewer#newFontSizeChangeNode(int,
     * com.sap.jvm.profiling.viewer.renderer.RendererNode)
     */
    @Override
    public final FontSizeChangeNode
        newFontSizeChangeNode(final int increase, final RendererNode child) {
        return new FontSizeChangeNode<>(increase, child);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.sap.jvm.profiling.viewer.ModelViewer#newImageNode(java.net.URI,
     * java.lang.String)
     */
    @Override
    public final ImageNode newImageNode(final URI image, final String altText) {
        // An anonymous subclass whose text form is the node's accessible string rather than
        // anything drawn from the image itself.
        return new ImageNode(image, altText) {

            @Override
            public String asString() {
                return getAccessibleString();
            }

        };
    }

    /*
     * (non-Javadoc)
     *
     * @see com.sap.jvm.profiling.viewer.ModelViewer#newOverlayImageNode(java.net
     * .URI[], int[], java.lang.String)
     */
    @Override
    public OverlayImageNode newOverlayImageNode(URI[] images, int[] indices,
            String altText) {
        // Gets the same text form as newImageNode, the accessible string, whatever images and
        // indices are layered.
        return new OverlayImageNode(images, indices, altText)  {

            @Override
            public String asString() {
                return getAccessibleString();
            }

        };
    }


    /*
     * (non-Javadoc)
     *
     * @see com.sap.jvm.profiling.viewer.ModelViewer#newLinkNode(java.lang.Object,
     * com.sap.jvm.profiling.viewer.renderer.LinkType,
     * com.sap.jvm.profiling.viewer.renderer.RendererNode)
     */
    @Override
    public final LinkNode newLinkNode(final Object data, final LinkType linkType,
                                      final RendererNode child) {
        return new LinkNode<>(data, linkType, child);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.sap.jvm.profiling.viewer.ModelViewer#newLongAndShortTextNode()
     */
    @Override
    public final LongAndShortTextNode newLongAndShortTextNode() {
        return new LongAndShortTextNode();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.sap.jvm.profiling.viewer.ModelViewer#newMultiChildNode(com.sap
     * .jvm.profiling.viewer.renderer.RendererNode[])
     */
    @Override
    public final MultiChildNode newMultiChildNode(final RendererNode... children) {
        // The varargs array is passed on as it is; a call with no arguments hands MultiChildNode
        // an empty array.
        return new MultiChildNode<>(children);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.sap.jvm.profiling.viewer.ModelViewer#newNumberNode()
     */
    @Override
    public final NumberNode newNumberNode() {
        // The text form is the plain decimal of getNumber, with no grouping or unit; for example
        // 1234567 becomes "1234567".
        return new NumberNode() {

            @Override
            public String asString() {
                return Long.toString(getNumber());
            }

        };
    }

    /*
     * (non-Javadoc)
     *
     * @see com.sap.jvm.profiling.viewer.ModelViewer#newOrderedMultiChildNode(int[],
     * com.sap.jvm.profiling.viewer.renderer.RendererNode[])
     */
    @Override
    public final OrderedMultiChildNode
        newOrderedMultiChildNode(final int[] order, final RendererNode[] children) {
        return new OrderedMultiChildNode<>(order, children);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.sap.jvm.profiling.viewer.ModelViewer#newPercentageBarNode()
     */
    @Override
    public final PercentageBarNode newPercentageBarNode() {
        // getPercentage1 is taken as a fraction where 1.0 means 100 %, scaled to hundredths of a
        // percent and rounded.
        return new PercentageBarNode() {

            @Override
            public strictfp String asString() {
                // Adding 0.5 before the int cast rounds half up for non-negative values; 0.12345
                // gives 1234.5 + 0.5 = 1235.
                final int asInt = (int)(10000.0 * getPercentage1() + 0.5);
                // The digits are split by integer arithmetic, which always gives exactly two
                // decimals: 1235 / 100 = 12, (1235 / 10) % 10 = 3, 1235 % 10 = 5, giving "12.35
                // %"; 0.5 gives 5000 and "50.00 %".
                return asInt / 100 + "." + (asInt / 10) % 10 + "" + asInt  % 10 + " %";
            }

        };
    }

    /*
     * (non-Javadoc)
     *
     * @see com.sap.jvm.profiling.viewer.ModelViewer#newSeparatorNode()
     */
    @Override
    public final SeparatorNode newSeparatorNode() {
        return new SeparatorNode();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.sap.jvm.profiling.viewer.ModelViewer#newSpaceNode(int)
     */
    @Override
    public final SpaceNode newSpaceNode(final int width) {
        return new SpaceNode(width);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.sap.jvm.profiling.viewer.ModelViewer#newTextNode(java.lang.String)
     */
    @Override
    public final TextNode newTextNode(final String text) {
        return new TextNode(text);
    }

    /**
     * Unlike the factories above, the four chart factories are not final; because the class itself
     * is final, this makes no difference to callers.
     */
    @Override
    public BarChartNode newBarChartNode() {
        return new BarChartNode();
    }

    @Override
    public BarsChartNode newBarsChartNode() {
        return new BarsChartNode();
    }

    @Override
    public LineChartNode newLineChartNode() {
        return new LineChartNode();
    }

    @Override
    public PieChartNode newPieChartNode() {
        return new PieChartNode();
    }

}
