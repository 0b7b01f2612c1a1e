/*
 * Declares a factory for renderer nodes, together with the TaskManager it exposes. Callers build
 * node trees by passing child nodes into the wrapping nodes these methods create.
 */
package com.sap.jvm.profiling.presentation;

import com.sap.jvm.profiling.presentation.renderer.AlignNode;
import com.sap.jvm.profiling.presentation.renderer.AlternateNode;
import com.sap.jvm.profiling.presentation.renderer.ChangeBoldNode;
import com.sap.jvm.profiling.presentation.renderer.ChangeItalicsNode;
import com.sap.jvm.profiling.presentation.renderer.ColorNode;
import com.sap.jvm.profiling.presentation.renderer.FixedWidthNode;
import com.sap.jvm.profiling.presentation.renderer.FontSizeChangeNode;
import com.sap.jvm.profiling.presentation.renderer.ImageNode;
import com.sap.jvm.profiling.presentation.renderer.LinkNode;
import com.sap.jvm.profiling.presentation.renderer.LinkType;
import com.sap.jvm.profiling.presentation.renderer.LongAndShortTextNode;
import com.sap.jvm.profiling.presentation.renderer.MultiChildNode;
import com.sap.jvm.profiling.presentation.renderer.NumberNode;
import com.sap.jvm.profiling.presentation.renderer.OrderedMultiChildNode;
import com.sap.jvm.profiling.presentation.renderer.OverlayImageNode;
import com.sap.jvm.profiling.presentation.renderer.PercentageBarNode;
import com.sap.jvm.profiling.presentation.renderer.RendererNode;
import com.sap.jvm.profiling.presentation.renderer.SeparatorNode;
import com.sap.jvm.profiling.presentation.renderer.SpaceNode;
import com.sap.jvm.profiling.presentation.renderer.TextNode;

import java.net.URI;

public interface ModelViewer {

	/**
	 * SimpleModelViewer returns the manager it was constructed with.
	 */
	TaskManager getTaskManager();
	
	/**
	 * creates a node that aligns its child
	 */
	AlignNode newAlignNode(int alignment, RendererNode child);
	
	/**
	 * SimpleModelViewer passes children before selected to the node constructor, the reverse of
	 * this parameter order.
	 */
	AlternateNode newAlternateNode(int selected, RendererNode[] children);

	ChangeBoldNode newChangeBoldNode(boolean isBold, RendererNode child);
	
	ChangeItalicsNode newChangeItalicsNode(boolean isItalics, RendererNode child);
	
	/**
	 * SimpleModelViewer hands all seven values and the child to the ColorNode constructor in this
	 * same order.
	 */
	ColorNode newColorNode(int rgb1, int rgb2, int rgb3, int rgb4, int rgb5, int rgb6, int rgb7, RendererNode child);
	
	FixedWidthNode newFixedWidthNode(int width, RendererNode child);
	
	FontSizeChangeNode newFontSizeChangeNode(int increase, RendererNode child);

	ImageNode newImageNode(URI image, String altText);
	
	/**
	 * In SimpleModelViewer, asString on the returned node yields its accessible string, as it does
	 * for newImageNode.
	 */
	OverlayImageNode newOverlayImageNode(URI[] images, int[] indices, String altText);
	
	LinkNode newLinkNode(Runnable runnable, LinkType linkType, RendererNode child);
	
	LongAndShortTextNode newLongAndShortTextNode();
	
	MultiChildNode newMultiChildNode(RendererNode[] children);

	/**
	 * In SimpleModelViewer the returned node's text form is the plain decimal form of its long
	 * value.
	 */
	NumberNode newNumberNode();
	
	OrderedMultiChildNode newOrderedMultiChildNode(int[] order, RendererNode[] children);
	
	/**
	 * In SimpleModelViewer the returned node's text form is a percentage with two decimal places.
	 */
	PercentageBarNode newPercentageBarNode();
	
	SeparatorNode newSeparatorNode();
	
	SpaceNode newSpaceNode(int width);

	TextNode newTextNode();
}
