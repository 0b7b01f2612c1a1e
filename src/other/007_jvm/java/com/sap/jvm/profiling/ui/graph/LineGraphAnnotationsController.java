/*
 * Holds a list of annotation sets, paints them over a line graph and answers hover queries.
 * repaint clears and refills annotationAreas with each drawn icon's rectangle in display
 * coordinates; isHovering and hovered only scan that map, so their results reflect the last
 * repaint. Range annotations become a translucent band with corner brackets and dotted edges,
 * point annotations a dotted vertical marker with short caps, and both get an icon 20 pixels past
 * the lower marker line. Default severity icons are loaded on first use and cached in static
 * fields shared by all instances.
 */
package com.sap.jvm.profiling.ui.graph;

import com.sap.jvm.profiling.ui.graph.axes.XYGraphAxesModel;
import com.sap.jvm.profiling.ui.graph.dataset.LineGraphAnnotation;
import com.sap.jvm.profiling.ui.graph.dataset.LineGraphAnnotationSet;
import com.sap.jvm.profiling.ui.graph.geometry.Rectangle;
import com.sap.jvm.profiling.ui.graph.renderer.Color;
import com.sap.jvm.profiling.ui.graph.renderer.Font;
import com.sap.jvm.profiling.ui.graph.renderer.Image;
import com.sap.jvm.profiling.ui.graph.renderer.Renderer;
import com.sap.jvm.profiling.ui.icons.ImageIcons;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The controller for the logic of displaying Line graph annotations.
 * 
 *
 */
public class LineGraphAnnotationsController {
	private Font dscrFont;
	private List<LineGraphAnnotationSet> sets = new ArrayList<LineGraphAnnotationSet>();
	/**
	 * Icon rectangle to annotation, rebuilt by each repaint.
	 */
	private Map<Rectangle, LineGraphAnnotation> annotationAreas = new HashMap<Rectangle, LineGraphAnnotation>();
	/**
	 * Loaded lazily by getImage with the first renderer that needs each icon, then reused.
	 */
	private static Image ERROR_IMG;
	private static Image WARNING_IMG;
	private static Image INFO_IMG;
	
	/**
	 * Checks if any annotations defined.
	 * @return <code>true</code> if annotations defined, <code>false</code> otherwise.
	 */
	public boolean anyAnnotationsDefined() {
		return !sets.isEmpty();
	}
	
	/**
	 * Adds the annotation set.
	 * @param set
	 */
	public void addAnnotationSet(LineGraphAnnotationSet set) {
		// A set already present is not added twice.
		if (!sets.contains(set)) {
			sets.add(set);
		}
	}
	
	/**
	 * Removes the annotation set.
	 * @param set
	 */
	public void removeAnnotationSet(LineGraphAnnotationSet set) {
		sets.remove(set);
	}
	
	/**
	 * Removes all annotation sets.
	 */
	public void removeAll() {
		sets.clear();
	}
	
	/**
	 * Returns a list of annotations being in given range with respect to annotation position.
	 * 
	 * @param min start of range
	 * @param max end of range
	 * @return the list of annotations in range or <code>null</code>, if none
	 */
	public List<LineGraphAnnotation> getAnnotations(double min, double max) {
		List<LineGraphAnnotation> selection = new ArrayList<LineGraphAnnotation>();
		for (LineGraphAnnotationSet set : sets) {
			selection.addAll(set.getAnnotations(min, max));
		}
		// Returns null, never an empty list, when no set has an annotation in range.
		return (selection.isEmpty())?null:selection;
	}
	
	synchronized public void repaint(Renderer renderer, XYGraphAxesModel model, Rectangle graphArea, Rectangle valueArea) {
		annotationAreas.clear();
		// Derived once, one size smaller than the renderer's font at the first repaint.
		if (dscrFont == null) {
			dscrFont = new Font(renderer.getFont().getName(), renderer.getFont().getSize() - 1, renderer.getFont().getStyle());
		}
		// The clip starts at the value area and spans both heights, so icons drawn past the graph
		// area stay visible.
		if (valueArea.height > 0) {
			// enable drawing over the x axes
			Rectangle clip = new Rectangle(graphArea.x, valueArea.y, graphArea.width, valueArea.height+graphArea.height);
			renderer.setPaintArea(graphArea, clip);
		}
		renderer.setForeground(Color.GRAY);
		for (LineGraphAnnotationSet set : sets) {
			for (LineGraphAnnotation a : set.getAllAnnotations()) {
				renderer.setLineStyle(Renderer.LineType.LINE_SOLID);
				int pos = getPosition(a,model,graphArea);
				// Lower marker line, two pixels short of the area's height; icons go 20 pixels
				// beyond it.
				int y = graphArea.height-2;
				if (a.isRange()) {
					int endPos = getEndPosition(a,model,graphArea);
					// A range is drawn only if it overlaps the area: its end is not left of 0 and
					// its start is left of the width.
					if (endPos>=0 && pos < graphArea.width) {
						renderer.setFillColor(a.getColor());
						renderer.setAlpha(60);
						//Draw rectangle
						renderer.fillRectangle(pos, y, endPos-pos, graphArea.height-6);
						//Draw borders
						renderer.setAlpha(255);
						renderer.setLineWidth(2);
						renderer.setForeground(a.getBorderColor());
						// Ranges wider than 15 pixels get 15-pixel bracket arms at each corner,
						// e.g. pos 10 and end 30 gives 20; narrower ones get lines across the
						// whole width.
						boolean isFullSized = (endPos - pos) > 2 * 5 + 5;
						if (isFullSized) { // full sized
							renderer.drawLine(pos, y, pos+15, y);
							renderer.drawLine(pos, y+1, pos, y-15);
							
							renderer.drawLine(endPos, y, endPos-15, y);
							renderer.drawLine(endPos, y+1, endPos, y-15);
							
							renderer.drawLine(pos, 3, pos+15, 3);
							renderer.drawLine(pos, 2, pos, 19);
							
							renderer.drawLine(endPos, 3, endPos-15, 3);
							renderer.drawLine(endPos, 2, endPos, 19);
						}
						else {
							renderer.drawLine(pos, y, endPos, y);
							renderer.drawLine(pos, y+1, pos, y-15);
							renderer.drawLine(endPos, y+1, endPos, y-15);
							
							renderer.drawLine(pos, 3, endPos, 3);
							renderer.drawLine(pos, 2, pos, 19);
							renderer.drawLine(endPos, 2, endPos, 19);
						}
						// Draw dotted border lines
						renderer.setLineWidth(1);
						renderer.setLineStyle(Renderer.LineType.LINE_DOT);
						if (isFullSized) {
							// The dotted parts fill the gap between the bracket arms.
							renderer.drawLine(pos+17, y, endPos-18, y);
							renderer.drawLine(pos+17, 4, endPos-18, 4);
						}
						renderer.drawLine(pos, y-17, pos, 22);
						renderer.drawLine(endPos, y-17, endPos, 22);
						// Draw image
						int imgX =  (pos - 7);
						int imgY = y + 20;
						Image img = getImage(a, renderer);
						if (img != null) {
							Rectangle size = img.getBounds();
							renderer.drawImage(img, imgX, imgY);
							// Stored in display coordinates so hover checks can use mouse
							// positions directly.
							annotationAreas.put(new Rectangle(graphArea.getXonDisplay(imgX), graphArea.getYonDisplay(imgY), size.width, size.height), a);
						}
					}
				}
				else {
					// Point annotations are drawn only when their pixel position lies within the
					// area's width.
					if (pos >= 0 && pos < graphArea.width) {
						// draw image
						int imgX =  (pos - 7);
						int imgY = y + 20;
						Image img = getImage(a, renderer);
						if (img != null) {
							Rectangle size = img.getBounds();
							renderer.drawImage(img, imgX, imgY);
							annotationAreas.put(new Rectangle(graphArea.getXonDisplay(imgX), graphArea.getYonDisplay(imgY), size.width, size.height), a);
						}			
						
						// draw line with box
						renderer.setLineWidth(2);
						renderer.setForeground(a.getBorderColor());
						renderer.drawLine(pos-3, y, pos+3, y);
						renderer.drawLine(pos, y, pos, y-5);
	
						renderer.drawLine(pos-3, 2, pos+3, 2);
						renderer.drawLine(pos, 2, pos, 7);
						renderer.setLineWidth(1);
						renderer.setLineStyle(Renderer.LineType.LINE_DOT);
						renderer.drawLine(pos, y-7, pos, 9);
					}
				}
			}
		}
		// Resets the style so later drawing with this renderer is not dotted.
		renderer.setLineStyle(Renderer.LineType.LINE_SOLID);
	}
	
	/**
	 * An annotation's own image wins; otherwise severity picks a cached icon, and an unknown
	 * severity returns null, so no icon and no hover area are added.
	 */
	private Image getImage(LineGraphAnnotation a, Renderer renderer) {
		if (a.getImage() != null) return a.getImage(); 
		switch (a.getSeverity()) {
			case ERROR: {
				if (ERROR_IMG == null) ERROR_IMG = ImageIcons.ERROR.getImage(renderer); return ERROR_IMG;
			}
			case WARNING: {
				if (WARNING_IMG == null) WARNING_IMG = ImageIcons.WARNING.getImage(renderer); return WARNING_IMG;
			}
			case INFO: {
				if (INFO_IMG == null) INFO_IMG = ImageIcons.INFO.getImage(renderer); return INFO_IMG;
			}
			default: {
				return null;
			}
		}
	}
	
	/**
	 * Returns the first hit in map iteration order, so among overlapping icons which one wins is
	 * not fixed.
	 */
	public LineGraphAnnotation isHovering(int x, int y, Renderer renderer) {
		for (Map.Entry<Rectangle, LineGraphAnnotation> e : annotationAreas.entrySet()) {
			if (e.getKey().isIn(x, y)) {
				return e.getValue();
			}
		}
		return null;
	}
	
	/**
	 * Shows the hit annotation's message as a tooltip at the pointer and returns true; false if no
	 * icon is under it.
	 */
	public boolean hovered(int x, int y, Renderer renderer) {
		for (Map.Entry<Rectangle, LineGraphAnnotation> e : annotationAreas.entrySet()) {
			if (e.getKey().isIn(x, y)) {
				renderer.provideToolTip(x, y, e.getValue().getMessage());
				return true;
			}
		}
		return false;
	}

	
	/**
	 * Maps the annotation value to an x pixel across the graph width using the axes model.
	 */
	private int getPosition(LineGraphAnnotation annotation, XYGraphAxesModel model, Rectangle graphArea) {
		return model.getXPosition(graphArea.width, annotation.getValue());
	}
	
	private int getEndPosition(LineGraphAnnotation annotation, XYGraphAxesModel model, Rectangle graphArea) {
		return model.getXPosition(graphArea.width, annotation.getEndValue());		
	}
	
}
