/*
 * Paints annotation markers from every registered set into a line graph and answers hover queries
 * for them. repaint walks each set's annotations in order and converts their values to pixel x
 * positions through the axes model. Annotations that land too close together are grouped into
 * merged AnnotationPane objects, and each pane is then painted as a point stamp or a shaded range.
 * While painting, every drawn icon's display rectangle is recorded in annotationAreas with the
 * annotation or pane it stands for; isHovering and hovered only search those rectangles, so they
 * reflect the last repaint and find nothing before the first one. Icons come from the optional
 * image factory or, without one, from severity icons cached in static fields.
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
import com.sap.jvm.profiling.ui.graph.renderer.Renderer.LineType;
import com.sap.jvm.profiling.ui.icons.ImageIcons;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Stack;

public class LineGraphAnnotationsController {
		
	private Font dscrFont;
	private List<LineGraphAnnotationSet> sets = new ArrayList<LineGraphAnnotationSet>();
	/**
	 * Hit areas from the last repaint, in display coordinates; each value is either a
	 * LineGraphAnnotation or a merged AnnotationPane. Cleared at the start of every repaint.
	 */
	private Map<Rectangle, Object> annotationAreas = new HashMap<Rectangle, Object>();	
	private LineGraphAnnotationsImageFactory imgFactory;
	private LineGraphAnnotationTooltipProvider tooltipProvider;
	
	/**
	 * Severity icons are loaded on first use and shared by all controllers, so the renderer passed
	 * on the first load supplies them for every later caller.
	 */
	private static Image ERROR_IMG;
	private static Image WARNING_IMG;
	private static Image INFO_IMG;	
	
	public void setTooltipProvider(LineGraphAnnotationTooltipProvider tooltipProvider) {		
		this.tooltipProvider = tooltipProvider;
	}

	public void setImgFactory(LineGraphAnnotationsImageFactory imgFactory) {
		this.imgFactory = imgFactory;
	}

	public boolean anyAnnotationsDefined() {
		return !sets.isEmpty();
	}
	
	/**
	 * A set already present, as judged by equals, is ignored, so each set is painted once per
	 * repaint.
	 */
	public void addAnnotationSet(LineGraphAnnotationSet set) {		
		if (!sets.contains(set)) {			
			sets.add(set);
		}
	}
	
	public void removeAnnotationSet(LineGraphAnnotationSet set) {
		sets.remove(set);
	}
	
	public void removeAll() {
		sets.clear();
	}	
		
	/**
	 * Collects each set's annotations between min and max in set order; returns null rather than
	 * an empty list when nothing matches, so callers must check for null.
	 */
	public List<LineGraphAnnotation> getAnnotations(double min, double max) {
		List<LineGraphAnnotation> selection = new ArrayList<LineGraphAnnotation>();	
		for (LineGraphAnnotationSet set : sets) {
			selection.addAll(set.getAnnotations(min, max));
		}
		return selection.isEmpty() ? null : selection;
	}
	
	/**
	 * Draws a point annotation at pixel x pos: the icon centered on pos, a short tick with a stub
	 * at bottom row y and at top row 2, joined by a dotted line from y - 7 up to 9. The icon's hit
	 * area maps to the pane when it holds several annotations, so a hover lists all of them, and
	 * otherwise to the single annotation.
	 */
	private void paintStamp(Renderer renderer, Rectangle graphArea, int pos, int y, AnnotationPane pane) {
		LineGraphAnnotation a = pane.getAnnotation();
		
		Image img = getImage(a, renderer);
		if (img != null) {
			Rectangle size = img.getBounds();			
			int imgX = pos - img.getBounds().width / 2;
			// The icon sits height + 3 pixels past y; with a 16 pixel icon and y = 198 it is drawn
			// at row 217.
			int imgY = (y) + img.getBounds().height + 3;
			renderer.drawImage(img, imgX, imgY);
			// The rectangle is converted with graphArea.getXonDisplay and getYonDisplay so hover
			// points in display coordinates can be tested against it.
			annotationAreas.put(new Rectangle(graphArea.getXonDisplay(imgX), graphArea.getYonDisplay(imgY), size.width, size.height), pane.isMerged() ? pane : pane.getAnnotation());							
		}
		
		renderer.setLineWidth(2);	
		renderer.setForeground(a.getBorderColor());			
		
		renderer.drawLine(pos - 3, y, pos + 3, y);
		renderer.drawLine(pos, y, pos, y - 5);			
		renderer.drawLine(pos - 3, 2, pos + 3, 2);
		renderer.drawLine(pos, 2, pos, 7);
		
		renderer.setLineWidth(1); 
		renderer.setLineStyle(LineType.LINE_DOT);
		renderer.drawLine(pos, y - 7, pos, 9);		
		
		renderer.setLineStyle(LineType.LINE_SOLID);		
	}

	/**
	 * A non-range first annotation makes the whole pane a stamp, even if later merged annotations
	 * are ranges. Ranges get a translucent fill, bracket-shaped borders at both ends, dotted
	 * connectors up the plot and then icons whose hit areas are registered for hovering.
	 */
	private void paintPane(Renderer renderer, Rectangle graphArea, AnnotationPane pane) {			
		if (!pane.getAnnotation().isRange()) {			
			paintStamp(renderer, graphArea, pane.area.x, pane.area.y, pane);			
		} else {	
			Color paneColor = pane.getAnnotation().getColor();
			Color borderColor = pane.getAnnotation().getBorderColor();			
			// A pane mixing several icon types cannot show one annotation's colors, so both fill
			// and border fall back to gray.
			if (pane.isMerged() && !pane.isSingleType()) {
				paneColor = borderColor = Color.GRAY_MIDDLE; 	
			}
		
			renderer.setFillColor(paneColor);					
			renderer.setForeground(borderColor);
					
			if (pane.isMerged()) {
				// Merged panes are additionally hatched with vertical lines every 2 pixels from
				// just below the bottom edge to 15 pixels above it.
				renderer.setAlpha(60);			
				renderer.fillRectangle(pane.area.x, pane.area.y, pane.area.width, pane.area.height);
				int x = pane.area.x; 
				while (x < pane.area.x_end) {
					renderer.drawLine(x, pane.area.y + 1, x, pane.area.y - 15);
					x+=2;				
				}
			} else {
				renderer.setAlpha(60);				
				renderer.fillRectangle(pane.area.x, pane.area.y, pane.area.width, pane.area.height);
			}								
		
			renderer.setAlpha(255);
			renderer.setLineWidth(2);
			
			// Ranges wider than 15 pixels get 15 pixel corner brackets at each end with a dotted
			// line between; narrower ones get one solid line across the whole width. Example:
			// width 40 from x = 100 gives brackets from 100 to 115 and 125 to 140, and a dotted
			// line from 117 to 122.
			boolean isFullSized = pane.area.width > 15;
			if (isFullSized) {			
				renderer.drawLine(pane.area.x, pane.area.y, pane.area.x + 15, pane.area.y);
				renderer.drawLine(pane.area.x, pane.area.y + 1, pane.area.x, pane.area.y - 15);
				renderer.drawLine(pane.area.x_end, pane.area.y, pane.area.x_end - 15, pane.area.y); 
				renderer.drawLine(pane.area.x_end, pane.area.y + 1, pane.area.x_end, pane.area.y - 15);
				
				// Only single-annotation panes repeat the brackets near the top at row 3, half
				// transparent.
				if (!pane.isMerged()) {
					renderer.setAlpha(128);									
					renderer.drawLine(pane.area.x, 3, pane.area.x + 15, 3);
					renderer.drawLine(pane.area.x, 2, pane.area.x, 19); 
					renderer.drawLine(pane.area.x_end, 3, pane.area.x_end - 15, 3);
					renderer.drawLine(pane.area.x_end, 2, pane.area.x_end, 19); 				
				}
			} else {
				renderer.drawLine(pane.area.x, pane.area.y, pane.area.x_end, pane.area.y);
				renderer.drawLine(pane.area.x, pane.area.y + 1, pane.area.x, pane.area.y - 15);
				renderer.drawLine(pane.area.x_end, pane.area.y + 1, pane.area.x_end, pane.area.y - 15);
				
				if (!pane.isMerged()) {
					renderer.setAlpha(128);									
					renderer.drawLine(pane.area.x, 3, pane.area.x_end, 3);
					renderer.drawLine(pane.area.x, 2, pane.area.x, 19); 				
					renderer.drawLine(pane.area.x_end, 2, pane.area.x_end, 19);
				}
			}																	
		
			renderer.setLineWidth(1);
			renderer.setAlpha(255);
			renderer.setLineStyle(LineType.LINE_DOT);															
			
			if (isFullSized) {
				renderer.drawLine(pane.area.x + 17, pane.area.y, pane.area.x_end - 18, pane.area.y);
				if (!pane.isMerged()) {
					renderer.drawLine(pane.area.x + 17, 4, pane.area.x_end - 18, 4);
				}
			}						
			// The dotted end lines reach row 2 for merged panes but stop at 22 for single ones,
			// just below the top brackets that end at 19.
			int lineEnd = pane.isMerged() ? 2 : 22; 
			renderer.drawLine(pane.area.x, pane.area.y - 17, pane.area.x, lineEnd);
			renderer.drawLine(pane.area.x_end, pane.area.y - 17, pane.area.x_end, lineEnd);
			
			renderer.setDefaultColors();
			renderer.setLineStyle(LineType.LINE_SOLID);
			
			if (!pane.isMerged()) {
				Image img = getImage(pane.getAnnotation(), renderer);
				if (img != null) {
					int imgX = pane.area.x - img.getBounds().width / 2; 
					int imgY = pane.area.y + img.getBounds().height + 3;
									
					Rectangle size = img.getBounds();
					renderer.drawImage(img, imgX, imgY);
					annotationAreas.put(new Rectangle(graphArea.getXonDisplay(imgX), graphArea.getYonDisplay(imgY), size.width, size.height), pane.getAnnotation());
				}			
			} else if (pane.isSingleType()){
				Image img = getImage(pane.getAnnotation(), renderer);
				if (img != null) {
					int imgX = pane.area.x - img.getBounds().width / 2; 
					int imgY = pane.area.y + img.getBounds().height + 3;
									
					Rectangle size = img.getBounds();
					// A single-type merged pane draws its icon twice, offset by 3 pixels; the hit
					// area covers only the front copy and maps to the pane.
					renderer.drawImage(img, imgX + 3, imgY + 3);
					renderer.drawImage(img, imgX, imgY);
					annotationAreas.put(new Rectangle(graphArea.getXonDisplay(imgX), graphArea.getYonDisplay(imgY), size.width, size.height), pane);								
				}							
			} else {				
				int imgX = -1;
				int imgY = -1;
				int offsetX = -1;
				int height = -1;
				int width = -1;							
				int lastIconwidth = -1;
				
				// Mixed types draw one icon per distinct key in first-seen order, each shifted 6
				// pixels right of the previous. The hit width starts at the first icon's width and
				// grows by each later icon's width minus the previous one plus 6 when positive;
				// two 16 pixel icons give 16 + 6 = 22, reaching the second icon's right edge. Null
				// images are skipped, and if all are null no hit area is stored.
				for (Entry<String, Image> e : pane.types.entrySet()) {
					if (e.getValue() == null) {
						continue;
					}
					Rectangle size = e.getValue().getBounds();
					if (imgX == -1){
						imgX = pane.area.x - size.width / 2;
						imgY = pane.area.y + size.height + 3;
						offsetX = imgX;
						height = size.height;
						width = size.width;										
					} else {
						int delta =  size.width - lastIconwidth + 6;										
						if (delta > 0) {
							width += delta;
						}
					}
					lastIconwidth = size.width;
					
					renderer.drawImage(e.getValue(), offsetX, imgY);
					offsetX += 6;
				}    		

				if (imgX != -1) {
					annotationAreas.put(new Rectangle(graphArea.getXonDisplay(imgX), graphArea.getYonDisplay(imgY), width, height), pane);
				}
			}
		}		
	}
	
	/**
	 * Rebuilds the hit areas and paints all sets; synchronized so two repaints on this controller
	 * do not interleave. Each set is laid out on its own, so panes from different sets may
	 * overlap.
	 */
	public synchronized void repaint(Renderer renderer, XYGraphAxesModel model, Rectangle graphArea, Rectangle valueArea) {		
		annotationAreas.clear();
		// The description font, one point smaller than the renderer's, is derived once and then
		// kept even if the renderer's font changes later.
		if (dscrFont == null) {
			dscrFont = new Font(renderer.getFont().getName(), renderer.getFont().getSize() - 1, renderer.getFont().getStyle());
		}
		
		// When a value area exists, the clip runs from the value area's top through the graph
		// area, so markers can reach into it.
		if (valueArea.height > 0) {
			Rectangle clip = new Rectangle(graphArea.x, valueArea.y, graphArea.width, valueArea.height + graphArea.height);
			renderer.setPaintArea(graphArea, clip);
		}

		renderer.setForeground(Color.GRAY);
		for (LineGraphAnnotationSet set : sets) {			
			Stack<AnnotationPane> paintStack = new Stack<AnnotationPane>();					
			List<AnnotationPane> commited = new ArrayList<AnnotationPane>();
			
			List<LineGraphAnnotation> ranges = set.getAllAnnotations();
			int count = ranges.size();
			for (int i = 0; i < count; i++) {
				
				int pos, y, endPos;
				renderer.setLineStyle(LineType.LINE_SOLID);
			
				LineGraphAnnotation a = ranges.get(i);
				
				pos = getPosition(a, model, graphArea);
				y = graphArea.height - 2;
				endPos = pos;				
				if (a.isRange()) {
					endPos = getEndPosition(a, model, graphArea);
				}				
								
				// endPos < 0 means the annotation ends left of the visible area and is skipped;
				// the first one starting at or past the right edge ends the loop, which relies on
				// the set listing annotations by ascending position.
				if (endPos < 0) {
					continue;
				} else if (pos >= graphArea.width) {
					break; //no points (annotations) to draw anymore
				}
				
				// A new annotation starts its own pane when its x is at least the last pane's
				// minimum distance from that pane's x; otherwise it is merged into the last pane.
				// Example: last pane at x = 90 with the default distance 18: an annotation at 100
				// merges, one at 108 starts a new pane.
				if (paintStack.isEmpty()) {			
					paintStack.push(new AnnotationPane(pos, y, endPos - pos, graphArea.height - 6, a, renderer));			
				} else {										
					AnnotationPane lastPane = paintStack.peek();
					
					if (pos - lastPane.area.x >= lastPane.getMinDistance()) { //no intersection, OK	
						boolean commitStack = true;
						// Panes stay on the stack while any of them still extends past pos; only
						// when all end at or before pos are they moved to the committed list.
						for (AnnotationPane p : paintStack) {
							if (p.area.x_end > pos) {
								commitStack = false;
								break;
							}
						}
						
						if (commitStack) {
							commited.addAll(paintStack);
							paintStack.clear();
						}
						
						paintStack.push(new AnnotationPane(pos, y, endPos - pos, graphArea.height - 6, a, renderer));																
												
					} else { //intersection detected, merge panes
						lastPane.merge(pos, endPos, a);
					}
				}
			}

			if (!paintStack.isEmpty()) {
				commited.addAll(paintStack);
			}
			
			// Panes are painted in the order they were created, so later panes draw over earlier
			// ones.
			for (AnnotationPane pane : commited) {
				paintPane(renderer, graphArea, pane);
			}						
		}
		renderer.setLineStyle(LineType.LINE_SOLID);
	}
	
	class AnnotationPane {
		private Rectangle area;
		private List<LineGraphAnnotation> annotations = new ArrayList<LineGraphAnnotation>();
		private Map<String, Image> types = new LinkedHashMap<String, Image>();
		/**
		 * Pixels the next annotation must lie from this pane's x to start a new pane; it grows by
		 * 9 with each added icon type, e.g. 27 for two types.
		 */
		private int minNextDistance = 18;
		private Renderer renderer;
		
		public AnnotationPane(int x, int y, int width, int height, LineGraphAnnotation a, Renderer renderer) {
			this.renderer = renderer;
			area = new Rectangle(x, y, width, height);
			annotations.add(a);
			// The first annotation's image key and image seed the type map, whose size decides
			// between single-type and mixed painting.
			types.put(getImageKey(a, renderer), getImage(a, renderer));
		}
		
		List<LineGraphAnnotation> getAllAnnotations() {
			return annotations;
		}
		
		public boolean isSingleType() {
			return types.size() == 1;
		}
		
		public void merge(int pos, int endPos, LineGraphAnnotation a) {
	    	// Widens the pane so it reaches endPos but never shrinks it, and area.x stays at the
	    	// first annotation's position. A stamp passes endPos = pos, so it extends the pane to
	    	// its own x.
	    	area.updateWidth(Math.max(area.width, endPos - area.x));			
	    	annotations.add(a);			
	    	String type = getImageKey(a, renderer);
	    	if (!types.containsKey(type)) {	    		
	    		types.put(type, getImage(a, renderer));
	    		minNextDistance += 9;
	    	}
		}
		
		/**
		 * The first annotation added represents the pane: it decides stamp versus range, the
		 * colors and the single-type icon.
		 */
		public LineGraphAnnotation getAnnotation() {
			return annotations.get(0);
		}
		
		public boolean isMerged() {
			return annotations.size() > 1;
		}
		
		public int getMinDistance() {
			return minNextDistance;
		}
	}
			
	/**
	 * When a factory is set its result is used as is, even null; without one, icons follow
	 * severity, and a severity other than ERROR, WARNING or INFO gets no icon.
	 */
	private Image getImage(LineGraphAnnotation a, Renderer renderer) {
		if (imgFactory != null) {
			return imgFactory.provideImage(a, renderer);
		}
		
		switch(a.getSeverity()) {
		case ERROR:
			if (ERROR_IMG == null) { ERROR_IMG = ImageIcons.ERROR.getImage(renderer); };
			return ERROR_IMG;	
		
		case WARNING:
			if (WARNING_IMG == null) { WARNING_IMG = ImageIcons.WARNING.getImage(renderer); }; 
			return WARNING_IMG;		
	
		case INFO:
			if (INFO_IMG == null) { INFO_IMG = ImageIcons.INFO.getImage(renderer); }; 
			return INFO_IMG;
		}
		
		return null;
	}
	
	/**
	 * Keys decide which annotations count as the same type in a pane; without a factory the
	 * severity name is the key, matching the severity icons.
	 */
	private String getImageKey(LineGraphAnnotation a, Renderer renderer) {
		if (imgFactory != null) {
			return imgFactory.provideImageKey(a, renderer);
		}		
		return a.getSeverity().name();
	}
	
	/**
	 * Returns the annotation or pane under the display point, or null. The areas sit in a HashMap,
	 * so when several overlap, which one is returned is not defined.
	 */
	public Object isHovering(int x, int y, Renderer renderer) {
		for (Entry<Rectangle, Object> e : annotationAreas.entrySet()) {			
			if (e.getKey().isIn(x, y)) {
				return e.getValue();
			}
		}
		return null;
	}
		
	/**
	 * Shows a tooltip for the first hit area containing the point and returns true, or returns
	 * false if none does. A tooltip provider receives the annotation list, with all of a pane's
	 * annotations; otherwise the messages are joined with newlines, none after the last.
	 */
	public boolean hovered(int x, int y, Renderer renderer) {
		if (tooltipProvider != null) {			
			List<LineGraphAnnotation> annotations = new ArrayList<LineGraphAnnotation>();
			
			for (Entry<Rectangle, Object> e : annotationAreas.entrySet()) { 
				if (e.getKey().isIn(x, y)) {
					if (e.getValue() instanceof AnnotationPane) {
						AnnotationPane pane = ((AnnotationPane)e.getValue());
						annotations.addAll(pane.getAllAnnotations());
					} else {
						annotations.add((LineGraphAnnotation) e.getValue());
					}
					
					renderer.provideToolTip(x, y, tooltipProvider.provideTooltip(annotations));
					return true;					
				}
			}				
		} else {
			for (Entry<Rectangle, Object> e : annotationAreas.entrySet()) {
				if (e.getKey().isIn(x, y)) {
					StringBuilder tooltip = new StringBuilder();
					
					if (e.getValue() instanceof AnnotationPane) {
						AnnotationPane pane = ((AnnotationPane)e.getValue());
						int count = pane.getAllAnnotations().size();						
						for (LineGraphAnnotation a : pane.annotations) {
							count--;
							tooltip.append(a.getMessage());
							if (count > 0) {
								tooltip.append('\n');
							}		
						}
					} else {
						tooltip.append(((LineGraphAnnotation) e.getValue()).getMessage());
					}
					renderer.provideToolTip(x, y, tooltip.toString());
					return true;
				}
			}
		}
		return false;
	}
		
	/**
	 * Maps the annotation's start value to a pixel x within the graph width through the axes
	 * model.
	 */
	private int getPosition(LineGraphAnnotation annotation, XYGraphAxesModel model, Rectangle graphArea) {
		return model.getXPosition(graphArea.width, annotation.getValue());
	}
	
	private int getEndPosition(LineGraphAnnotation annotation, XYGraphAxesModel model, Rectangle graphArea) {
		return model.getXPosition(graphArea.width, annotation.getEndValue());
	}
}
