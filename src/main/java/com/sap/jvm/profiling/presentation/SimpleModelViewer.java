/*
 * Implements the node factory by building each renderer node directly from the given arguments,
 * typing generic nodes with RendererNode. Node kinds that need a text form get anonymous
 * subclasses here that supply asString. Images and overlays use their accessible string, numbers
 * their decimal value, and percentage bars a two-decimal percent. The task manager is given at
 * construction and only handed back.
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

public final class SimpleModelViewer implements ModelViewer {
	private final TaskManager taskManager;
	
	/**
	 * Stored as given with no null check, and returned by getTaskManager.
	 */
	public SimpleModelViewer(TaskManager taskManager) {
		this.taskManager = taskManager;
	}
	
	@Override
	public TaskManager getTaskManager() {
		return taskManager;
	}

	@Override
	public AlignNode<RendererNode> newAlignNode(int alignment, RendererNode child) {
		return new AlignNode<RendererNode>(alignment, child);
	}
	
	@Override
	public AlternateNode newAlternateNode(int selected, RendererNode[] children) {
		// The constructor takes children first, then the selected index.
		return new AlternateNode<RendererNode>(children, selected);
	}
	
	@Override
	public ChangeBoldNode newChangeBoldNode(boolean isBold, RendererNode child) {
		return new ChangeBoldNode<RendererNode>(isBold, child);
	}
	
	@Override
	public ChangeItalicsNode newChangeItalicsNode(boolean isItalics, RendererNode child) {
		return new ChangeItalicsNode<RendererNode>(isItalics, child);
	}

	@Override
	public ColorNode newColorNode(int rgb1, int rgb2, int rgb3, int rgb4,
			int rgb5, int rgb6, int rgb7, RendererNode child) {
		return new ColorNode<RendererNode>(rgb1, rgb2, rgb3, rgb4, rgb5, rgb6, rgb7, child);
	}

	@Override
	public FixedWidthNode newFixedWidthNode(int width, RendererNode child) {
		return new FixedWidthNode<RendererNode>(width, child);
	}

	@Override
	public FontSizeChangeNode newFontSizeChangeNode(int increase, RendererNode child) {
		return new FontSizeChangeNode<RendererNode>(increase, child);
	}

	@Override
	public ImageNode newImageNode(URI image, String altText) {
		// asString returns the accessible string, so the text output of an image comes from that
		// string rather than from the image.
		return new ImageNode(image, altText) {
			
			@Override
			public String asString() {
				return getAccessibleString();
			}
		};
	}
	
	/**
	 * Same text form as newImageNode: the accessible string.
	 */
	public OverlayImageNode newOverlayImageNode(URI[] images, int[] indices, String altText) {
		return new OverlayImageNode(images, indices, altText) {
			
			@Override
			public String asString() {
				return getAccessibleString();
			}
		};
	}

	@Override
	public LinkNode newLinkNode(Runnable runnable, LinkType linkType,
			RendererNode child) {
		return new LinkNode<RendererNode>(runnable, linkType, child);
	}

	@Override
	public LongAndShortTextNode newLongAndShortTextNode() {
		return new LongAndShortTextNode();
	}

	@Override
	public MultiChildNode newMultiChildNode(RendererNode[] children) {
		return new MultiChildNode<RendererNode>(children);
	}

	@Override
	public NumberNode newNumberNode() {
		return new NumberNode() {

			@Override
			public String asString() {
				// Plain decimal with no grouping; for example, 1234567 gives "1234567".
				return Long.toString(getNumber());
			}
		};
	}

	@Override
	public OrderedMultiChildNode newOrderedMultiChildNode(int[] order,
			RendererNode[] children) {
		return new OrderedMultiChildNode<RendererNode>(order, children);
	}

	@Override
	public PercentageBarNode newPercentageBarNode() {
		return new PercentageBarNode() {

			@Override
			public strictfp String asString() {
				// Treats getPercentage1 as a fraction. Adding 0.5 before the cast rounds
				// non-negative values to hundredths of a percent; for example, 0.12346 gives
				// 1234.6 + 0.5 = 1235.1, cast to 1235.
				int asInt = (int) (10000 * getPercentage1() + .5);
				
				// Builds the whole percent, tenths and hundredths separately so a zero digit is
				// kept. For example, 1235 gives 12, 3 and 5, so "12.35 %", and 1205 gives "12.05
				// %".
				return (asInt / 100) + "." + (asInt / 10) % 10 + "" + (asInt % 10) + " %";
			}};
	}

	@Override
	public SeparatorNode newSeparatorNode() {
		return new SeparatorNode();
	}

	@Override 
	public SpaceNode newSpaceNode(int width) {
		return new SpaceNode(width);
	}

	@Override
	public TextNode newTextNode() {
		return new TextNode();
	}
}
