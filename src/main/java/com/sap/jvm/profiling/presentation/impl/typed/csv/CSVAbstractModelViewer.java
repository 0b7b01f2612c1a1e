/*
 * Builds the renderer nodes used for CSV export, behind the general ModelViewer factory interface,
 * so that model code written against that interface can render cells as CSV text. Each factory
 * method returns a CSV node and drops the arguments that only matter for on-screen display, such
 * as alignment, fonts, colours, widths, images and link actions. Wrapper nodes keep only their
 * child, and multi-child nodes get their children copied into a new CSVRendererNode array. The
 * table, tree and value-set CSV viewers extend this class and add the export itself. Every child
 * passed in must be a CSVRendererNode, because each one is cast or array-copied into that type.
 */
package com.sap.jvm.profiling.presentation.impl.typed.csv;

import com.sap.jvm.profiling.presentation.ModelViewer;
import com.sap.jvm.profiling.presentation.TaskManager;
import com.sap.jvm.profiling.presentation.TaskManagerAdaptor;
import com.sap.jvm.profiling.presentation.impl.typed.csv.renderer.CSVAlignNode;
import com.sap.jvm.profiling.presentation.impl.typed.csv.renderer.CSVAlternateNode;
import com.sap.jvm.profiling.presentation.impl.typed.csv.renderer.CSVChangeBoldNode;
import com.sap.jvm.profiling.presentation.impl.typed.csv.renderer.CSVChangeItalicsNode;
import com.sap.jvm.profiling.presentation.impl.typed.csv.renderer.CSVColorNode;
import com.sap.jvm.profiling.presentation.impl.typed.csv.renderer.CSVFixedWidthNode;
import com.sap.jvm.profiling.presentation.impl.typed.csv.renderer.CSVFontSizeChangeNode;
import com.sap.jvm.profiling.presentation.impl.typed.csv.renderer.CSVImageNode;
import com.sap.jvm.profiling.presentation.impl.typed.csv.renderer.CSVLinkNode;
import com.sap.jvm.profiling.presentation.impl.typed.csv.renderer.CSVLongAndShortTextNode;
import com.sap.jvm.profiling.presentation.impl.typed.csv.renderer.CSVMultiChildNode;
import com.sap.jvm.profiling.presentation.impl.typed.csv.renderer.CSVNumberNode;
import com.sap.jvm.profiling.presentation.impl.typed.csv.renderer.CSVOrderedMultiChildNode;
import com.sap.jvm.profiling.presentation.impl.typed.csv.renderer.CSVOverlayImageNode;
import com.sap.jvm.profiling.presentation.impl.typed.csv.renderer.CSVPercentageBarNode;
import com.sap.jvm.profiling.presentation.impl.typed.csv.renderer.CSVRendererNode;
import com.sap.jvm.profiling.presentation.impl.typed.csv.renderer.CSVSeparatorNode;
import com.sap.jvm.profiling.presentation.impl.typed.csv.renderer.CSVSpaceNode;
import com.sap.jvm.profiling.presentation.impl.typed.csv.renderer.CSVTextNode;
import com.sap.jvm.profiling.presentation.renderer.LinkNode;
import com.sap.jvm.profiling.presentation.renderer.LinkType;
import com.sap.jvm.profiling.presentation.renderer.RendererNode;

import java.net.URI;

/**
 * This is a ModelViewer that only implements the CSV exports.
 */
public class CSVAbstractModelViewer implements ModelViewer {
  
  /**
   * Each viewer owns one adaptor, created in the constructor, and getTaskManager hands back that
   * same instance on every call.
   */
  private final TaskManagerAdaptor taskManager;
  
  public CSVAbstractModelViewer() {
    taskManager = new TaskManagerAdaptor();
  }
  
  /* (non-Javadoc)
   * @see com.sap.jvm.profiling.presentation.ModelViewer#getTaskManager()
   */
  public TaskManager getTaskManager() {
    return taskManager;
  }

  /* (non-Javadoc)
   * @see com.sap.jvm.profiling.presentation.ModelViewer#newAlignNode(int, com.sap.jvm.profiling.presentation.renderer.RendererNode)
   */
  public CSVAlignNode newAlignNode(int alignment, RendererNode child) {
    // The alignment value is ignored. The cast throws ClassCastException if the child was built by
    // a different viewer type rather than by this factory.
    return new CSVAlignNode((CSVRendererNode)child);
  }

  /* (non-Javadoc)
   * @see com.sap.jvm.profiling.presentation.ModelViewer#newAlternateNode(int, com.sap.jvm.profiling.presentation.renderer.RendererNode[])
   */
  public CSVAlternateNode newAlternateNode(int selectedElement,
      RendererNode[] roots) {
    // System.arraycopy checks each element as it stores it into the CSVRendererNode array, so a
    // non-CSV root throws ArrayStoreException. Null entries and an empty array pass through. The
    // node gets its own array, so later changes to the caller's array do not affect it.
    CSVRendererNode[] newRoots = new CSVRendererNode[roots.length];
    System.arraycopy(roots, 0, newRoots, 0, roots.length);
    return new CSVAlternateNode(selectedElement, newRoots);
  }

  /* (non-Javadoc)
   * @see com.sap.jvm.profiling.presentation.ModelViewer#newChangeBoldNode(boolean, com.sap.jvm.profiling.presentation.renderer.RendererNode)
   */
  public CSVChangeBoldNode newChangeBoldNode(boolean makeBold, RendererNode child) {
    // The makeBold flag is ignored. Plain-text CSV has no bold, so the node just wraps the child.
    return new CSVChangeBoldNode((CSVRendererNode)child);
  }

  /* (non-Javadoc)
   * @see com.sap.jvm.profiling.presentation.ModelViewer#newChangeItalicsNode(boolean, com.sap.jvm.profiling.presentation.renderer.RendererNode)
   */
  public CSVChangeItalicsNode newChangeItalicsNode(boolean italics, RendererNode child) {
    // The italics flag is dropped for the same reason as bold.
    return new CSVChangeItalicsNode((CSVRendererNode) child);
  }

  /* (non-Javadoc)
   * @see com.sap.jvm.profiling.presentation.ModelViewer#newColorNode(int, int, int, int, int, int, int, com.sap.jvm.profiling.presentation.renderer.RendererNode)
   */
  public CSVColorNode newColorNode(int foregroundRed, int foregroundGreen, int foregroundBlue,
                                int backgroundRed, int backgroundGreen, int backgroundBlue,
                                int maxRed, RendererNode child) {
    // None of the seven colour components reach the node. Only the child is kept for its text.
    return new CSVColorNode((CSVRendererNode)child);
  }

  /* (non-Javadoc)
   * @see com.sap.jvm.profiling.presentation.ModelViewer#newFixedWidthNode(int, com.sap.jvm.profiling.presentation.renderer.RendererNode)
   */
  public CSVFixedWidthNode newFixedWidthNode(int width, RendererNode child) {
    // The width is not passed on, so a CSV cell is never padded or truncated to a fixed width
    // here.
    return new CSVFixedWidthNode((CSVRendererNode)child);
  }

  /* (non-Javadoc)
   * @see com.sap.jvm.profiling.presentation.ModelViewer#newFontSizeChangeNode(int, com.sap.jvm.profiling.presentation.renderer.RendererNode)
   */
  public CSVFontSizeChangeNode newFontSizeChangeNode(int increase, RendererNode child) {
    // The font size increase has no CSV meaning and is dropped.
    return new CSVFontSizeChangeNode((CSVRendererNode) child);
  }

  /* (non-Javadoc)
   * @see com.sap.jvm.profiling.presentation.ModelViewer#newImageNode(java.net.URI, java.lang.String)
   */
  public CSVImageNode newImageNode(URI image, String alternative) {
    // Neither the image URI nor the alternative text is given to the node, so whatever it writes
    // cannot depend on them.
    return new CSVImageNode();
  }
  
  /* (non-Javadoc)
   * @see com.sap.jvm.profiling.presentation.ModelViewer#newLinkNode(java.lang.Runnable, com.sap.jvm.profiling.presentation.renderer.LinkType, com.sap.jvm.profiling.presentation.renderer.RendererNode)
   */
  public LinkNode newLinkNode(Runnable runner, LinkType type, RendererNode child) {
    // The Runnable and the link type are discarded. An exported link contributes only its child's
    // text.
    return new CSVLinkNode((CSVRendererNode)child);
  }

  /* (non-Javadoc)
   * @see com.sap.jvm.profiling.presentation.ModelViewer#newLongAndShortTextNode()
   */
  public CSVLongAndShortTextNode newLongAndShortTextNode() {
    return new CSVLongAndShortTextNode();
  }

  /* (non-Javadoc)
   * @see com.sap.jvm.profiling.presentation.ModelViewer#newMultiChildNode(com.sap.jvm.profiling.presentation.renderer.RendererNode[])
   */
  public CSVMultiChildNode newMultiChildNode(RendererNode[] children) {
    // Children are copied the same way as in newAlternateNode, with the same ArrayStoreException
    // for non-CSV elements.
    CSVRendererNode[] newChildren = new CSVRendererNode[children.length];
    System.arraycopy(children, 0, newChildren, 0, children.length);
    return new CSVMultiChildNode(newChildren);
  }

  /* (non-Javadoc)
   * @see com.sap.jvm.profiling.presentation.ModelViewer#newNumberNode()
   */
  public CSVNumberNode newNumberNode() {
    return new CSVNumberNode();
  }

  /* (non-Javadoc)
   * @see com.sap.jvm.profiling.presentation.ModelViewer#newOrderedMultiChildNode(int[], com.sap.jvm.profiling.presentation.renderer.RendererNode[])
   */
  public CSVOrderedMultiChildNode newOrderedMultiChildNode(int[] order, RendererNode[] children) {
    // The order array is passed on unchanged and is not checked against the number of children
    // here.
    CSVRendererNode[] newChildren = new CSVRendererNode[children.length];
    System.arraycopy(children, 0, newChildren, 0, children.length);
    return new CSVOrderedMultiChildNode(order, newChildren);
  }

  /* (non-Javadoc)
   * @see com.sap.jvm.profiling.presentation.ModelViewer#newOverlayImageNode(java.net.URI[], int[], java.lang.String)
   */
  public CSVOverlayImageNode newOverlayImageNode(URI[] images, int[] hotSpots, String alternative) {
    // The image URIs, hot spots and alternative text are all unused, as in newImageNode.
    return new CSVOverlayImageNode();
  }

  /* (non-Javadoc)
   * @see com.sap.jvm.profiling.presentation.ModelViewer#newPercentageBarNode()
   */
  public CSVPercentageBarNode newPercentageBarNode() {
    return new CSVPercentageBarNode();
  }

  /* (non-Javadoc)
   * @see com.sap.jvm.profiling.presentation.ModelViewer#newSeparatorNode()
   */
  public CSVSeparatorNode newSeparatorNode() {
    return new CSVSeparatorNode();
  }

  /* (non-Javadoc)
   * @see com.sap.jvm.profiling.presentation.ModelViewer#newSpaceNode(int)
   */
  public CSVSpaceNode newSpaceNode(int width) {
    // The requested width is ignored.
    return new CSVSpaceNode();
  }

  /* (non-Javadoc)
   * @see com.sap.jvm.profiling.presentation.ModelViewer#newTextNode()
   */
  public CSVTextNode newTextNode() {
    return new CSVTextNode();
  }
}
