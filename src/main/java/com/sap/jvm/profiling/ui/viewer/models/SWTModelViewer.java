/*
 * Builds the SWT version of each renderer node, so that callers can put together a node tree
 * through the ModelViewer interface and get SWT nodes back. Child nodes come in typed as
 * RendererNode and are cast, or copied element by element, into SWTRendererNode. Every child must
 * therefore already be an SWT node, for example one made by this factory. The class holds no
 * state, and each call returns a new object.
 */
package com.sap.jvm.profiling.ui.viewer.models;

import com.sap.jvm.profiling.ui.viewer.models.impl.renderer.SWTAlignNode;
import com.sap.jvm.profiling.ui.viewer.models.impl.renderer.SWTAlternateNode;
import com.sap.jvm.profiling.ui.viewer.models.impl.renderer.SWTAxisChartNode;
import com.sap.jvm.profiling.ui.viewer.models.impl.renderer.SWTBarChartNode;
import com.sap.jvm.profiling.ui.viewer.models.impl.renderer.SWTBarsChartNode;
import com.sap.jvm.profiling.ui.viewer.models.impl.renderer.SWTChangeBoldNode;
import com.sap.jvm.profiling.ui.viewer.models.impl.renderer.SWTChangeItalicsNode;
import com.sap.jvm.profiling.ui.viewer.models.impl.renderer.SWTColorNode;
import com.sap.jvm.profiling.ui.viewer.models.impl.renderer.SWTFixedWidthNode;
import com.sap.jvm.profiling.ui.viewer.models.impl.renderer.SWTFontSizeChangeNode;
import com.sap.jvm.profiling.ui.viewer.models.impl.renderer.SWTImageNode;
import com.sap.jvm.profiling.ui.viewer.models.impl.renderer.SWTLineChartNode;
import com.sap.jvm.profiling.ui.viewer.models.impl.renderer.SWTLinkNode;
import com.sap.jvm.profiling.ui.viewer.models.impl.renderer.SWTLongAndShortTextNode;
import com.sap.jvm.profiling.ui.viewer.models.impl.renderer.SWTMultiChildNode;
import com.sap.jvm.profiling.ui.viewer.models.impl.renderer.SWTNumberNode;
import com.sap.jvm.profiling.ui.viewer.models.impl.renderer.SWTOrderedMultiChildNode;
import com.sap.jvm.profiling.ui.viewer.models.impl.renderer.SWTOverlayImageNode;
import com.sap.jvm.profiling.ui.viewer.models.impl.renderer.SWTPercentageBarNode;
import com.sap.jvm.profiling.ui.viewer.models.impl.renderer.SWTPieChartNode;
import com.sap.jvm.profiling.ui.viewer.models.impl.renderer.SWTRendererNode;
import com.sap.jvm.profiling.ui.viewer.models.impl.renderer.SWTSeparatorNode;
import com.sap.jvm.profiling.ui.viewer.models.impl.renderer.SWTSpaceNode;
import com.sap.jvm.profiling.ui.viewer.models.impl.renderer.SWTTextNode;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.TaskManager;
import com.sap.jvm.profiling.viewer.TaskManagerAdaptor;
import com.sap.jvm.profiling.viewer.renderer.AxisChartNode;
import com.sap.jvm.profiling.viewer.renderer.LinkType;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;

import java.net.URI;

/**SWT implementation for {@link com.sap.jvm.profiling.viewer.ModelViewer}.
 */
public final class SWTModelViewer implements ModelViewer {

   /**
    * {@inheritDoc}
    */
   public SWTAlignNode newAlignNode(int align, RendererNode child) {
      // The cast throws ClassCastException when the child is a RendererNode of some other
      // implementation; a null child passes the cast unchanged.
      return new SWTAlignNode(align, (SWTRendererNode)child);
   }

   /**
    * {@inheritDoc}
    */
   public SWTAlternateNode newAlternateNode(int index, RendererNode[] children) {
      // A null children array throws NullPointerException here, while an empty one yields an empty
      // SWT array.
      SWTRendererNode[] childNodes = new SWTRendererNode[children.length];
      // The copy is needed because a RendererNode[] cannot be cast to SWTRendererNode[].
      // System.arraycopy checks each element at run time and throws ArrayStoreException at the
      // first non-SWT node. Null elements are copied as null.
      System.arraycopy(children, 0, childNodes, 0, children.length);
      return new SWTAlternateNode(index, childNodes);
   }

   /**
    * {@inheritDoc}
    */
   public SWTChangeBoldNode newChangeBoldNode(boolean bold, RendererNode child) {
      return new SWTChangeBoldNode(bold, (SWTRendererNode)child);
   }

   /**
    * {@inheritDoc}
    */
   public SWTChangeItalicsNode newChangeItalicsNode(boolean italics, RendererNode child) {
      return new SWTChangeItalicsNode(italics, (SWTRendererNode)child);
   }

   /**
    * {@inheritDoc}
    */
   public SWTColorNode newColorNode(int red1, int green1, int blue1, int red2, int green2, int blue2, int percentage,
      RendererNode child) {
      return new SWTColorNode(red1, green1, blue1, red2, green2, blue2, percentage, (SWTRendererNode)child);
   }

   /**
    * {@inheritDoc}
    */
   public SWTFixedWidthNode newFixedWidthNode(int width, RendererNode child) {
      return new SWTFixedWidthNode(width, (SWTRendererNode)child);
   }

   /**
    * {@inheritDoc}
    */
   public SWTFontSizeChangeNode newFontSizeChangeNode(int fontSizeInc, RendererNode child) {
      return new SWTFontSizeChangeNode(fontSizeInc, (SWTRendererNode)child);
   }

   /**
    * {@inheritDoc}
    */
   public SWTImageNode newImageNode(URI image, String text) {
      return new SWTImageNode(image, text);
   }

   /**
    * {@inheritDoc}
    */
   public SWTLinkNode newLinkNode(final Object data, final LinkType type, RendererNode child) {
      return new SWTLinkNode(data, type, (SWTRendererNode)child);
   }

   /**
    * {@inheritDoc}
    */
   public SWTLongAndShortTextNode newLongAndShortTextNode() {
      return new SWTLongAndShortTextNode();
   }

   /**
    * {@inheritDoc}
    */
   public SWTMultiChildNode newMultiChildNode(RendererNode... children) {
      // Called with no arguments, the varargs array has length zero, so the node is created with
      // an empty child array.
      SWTRendererNode[] childNodes = new SWTRendererNode[children.length];
      System.arraycopy(children, 0, childNodes, 0, children.length);
      return new SWTMultiChildNode(childNodes);
   }

   /**
    * {@inheritDoc}
    */
   public SWTNumberNode newNumberNode() {
      return new SWTNumberNode();
   }

   /**
    * {@inheritDoc}
    */
   public SWTOrderedMultiChildNode newOrderedMultiChildNode(int[] order, RendererNode[] children) {
      // Only the children are copied into an SWT-typed array. The order array is handed on as
      // given, and its length is not checked against the children here.
      SWTRendererNode[] nodes = new SWTRendererNode[children.length];
      System.arraycopy(children, 0, nodes, 0, children.length);
      return new SWTOrderedMultiChildNode(order, nodes);
   }

   /**
    * {@inheritDoc}
    */
   public SWTOverlayImageNode newOverlayImageNode(URI[] images, int[] order, String altText) {
      // Both arrays are passed straight to the node, without the copy done for child nodes.
      return new SWTOverlayImageNode(images, order, altText);
   }

   /**
    * {@inheritDoc}
    */
   public SWTPercentageBarNode newPercentageBarNode() {
      return new SWTPercentageBarNode();
   }

   /**
    * {@inheritDoc}
    */
   public SWTSeparatorNode newSeparatorNode() {
      return new SWTSeparatorNode();
   }

   /**
    * {@inheritDoc}
    */
   public SWTSpaceNode newSpaceNode(int space) {
      return new SWTSpaceNode(space);
   }

   /**
    * {@inheritDoc}
    */
   public SWTTextNode newTextNode(String value) {
      return new SWTTextNode(value);
   }

   /**
    * {@inheritDoc}
    */
   public SWTBarChartNode newBarChartNode() {
      return new SWTBarChartNode();
   }

   /**
    * Returns the SWTBarsChartNode type, which is separate from the SWTBarChartNode made by
    * newBarChartNode.
    */
   public SWTBarsChartNode newBarsChartNode() {
      return new SWTBarsChartNode();
   }

   /**
    * {@inheritDoc}
    */
   public SWTLineChartNode newLineChartNode() {
      return new SWTLineChartNode();
   }

   /**
    * {@inheritDoc}
    */
   public SWTPieChartNode newPieChartNode() {
      return new SWTPieChartNode();
   }

   /**
    * The declared return type is the interface AxisChartNode, not the SWT class, so callers see
    * only the interface methods unless they cast.
    */
   public AxisChartNode newAxisChartNode(int orientation, int labelPosition) {
      return new SWTAxisChartNode(orientation, labelPosition);
   }

   
   /**
    * Each call creates a new TaskManagerAdaptor, so no task manager instance is shared between
    * callers or kept by this factory.
    */
   public TaskManager getTaskManager() {
      return new TaskManagerAdaptor();
   }
}
