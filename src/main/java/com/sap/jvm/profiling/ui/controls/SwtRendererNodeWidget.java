/*
 * Draws a single SWTRendererNode onto a canvas. On each paint, the event's GC is wrapped in a
 * VirtualGC, the node's baseline is measured, and the node is rendered across the widget's full
 * width with a RendererContext built from the widget's size. The preferred size is the node's own
 * width and height, measured through a temporary GC.
 */
package com.sap.jvm.profiling.ui.controls;

import com.sap.jvm.profiling.ui.viewer.models.impl.renderer.RendererContext;
import com.sap.jvm.profiling.ui.viewer.models.impl.renderer.SWTRendererNode;
import com.sap.jvm.profiling.ui.viewer.models.impl.renderer.VirtualGC;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

public class SwtRendererNodeWidget extends Canvas {

	private SWTRendererNode node;

	public SwtRendererNodeWidget(Composite parent, SWTRendererNode node, int style) {
		// Double buffering keeps each repaint from flickering.
		super(parent, SWT.DOUBLE_BUFFERED | style);
		this.node = node;
		this.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				paint(e);
			}
		});
	}
	
	private void paint(PaintEvent e) {
		VirtualGC gc = new VirtualGC(e.gc, 0, 0, 0, 0, null);
		Point size = this.getSize();
		int baseLine = node.getBaseLine(gc);
		
		node.render(gc, 0, 0, 0, size.x, false, new RendererContext(size.y, baseLine,new int[0],new int[0],size,size, null, null));
	}
	
	/**
	 * Only repaints; the widget keeps its size until the parent lays it out again.
	 */
	public void setNode(SWTRendererNode node) {
		this.node = node;
		this.redraw();
	}

	/**
	 * The width and height hints are ignored, and the GC created for measuring is disposed before
	 * returning.
	 */
	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		GC realGc = new GC(this);
		VirtualGC gc = new VirtualGC(realGc, 0, 0, 0, 0, null);
		
		int height = node.getHeight(gc);
		int width = node.getWidth(gc);
		realGc.dispose();
		
		return new Point(width, height);
	}
	

}
