/*
 * Hosts a single canvas inside a scrolled composite, on which a RangeLineTableChart draws through
 * an SwtRenderer bound to that canvas. Keyboard traversal events on the canvas become chart calls:
 * up/down move between lines, left/right move between cells, shift with left/right moves the value
 * bar by an accelerating step, Return runs the default action and Escape resets the range
 * selection. Focus changes queue an asynchronous repaint. Screen-reader names come from an
 * AccessibilityController that is registered on the chart when a name is first requested and is
 * dropped on focus loss. With the V_SCROLL style, the minimum scroll height follows the chart's
 * minimum screen height on every resize and layout.
 */
package com.sap.jvm.profiling.ui.graph.swt.controls;

import com.sap.jvm.profiling.ui.graph.RangeLineSelectionListener;
import com.sap.jvm.profiling.ui.graph.RangeLineTableChart;
import com.sap.jvm.profiling.ui.graph.dataset.RangeLineDataSet;
import com.sap.jvm.profiling.ui.graph.dataset.RangeLineTableDataSet;
import com.sap.jvm.profiling.ui.graph.swt.renderer.SwtRenderer;

import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;

public class RangeLineTableControl extends ScrolledComposite {
	
	private Canvas graph_canvas;
	private SwtRenderer renderer;
	private RangeLineTableChart chart;
	/**
	 * Null until the first accessible name request and again after each focus loss, so every new
	 * focus starts with a fresh controller.
	 */
	private AccessibilityController ACCcontroller;
	/**
	 * Set from the style bits before constructGUI runs, because the resize listener and layout
	 * read it.
	 */
	private boolean isVScroll;
	
	/**
	 * Chooses whether the next accessible name carries the chart's name prefix: focused starts
	 * true, and any line, cell or range-line selection clears it, so later requests return only
	 * the accessible text. Cell and range-line selections also put accessible focus back on the
	 * canvas itself.
	 */
	private class AccessibilityController implements RangeLineSelectionListener<RangeLineTableDataSet> {

		boolean focused;
		
		AccessibilityController() {
			focused = true;
		}
		
		boolean isFocused() {
			return focused;
		}
		
		@Override
		public void lineSelected(RangeLineTableDataSet data) {
			focused = false;
		}
		
		@Override
		public void cellSelected(RangeLineTableDataSet data, int col) {
			graph_canvas.getAccessible().setFocus(ACC.CHILDID_SELF);
			focused = false;
		}

		@Override
		public void lineContextSelected(RangeLineTableDataSet data, long point) {
			
		}

		@Override
		public void lineDoubleClickSelection(RangeLineTableDataSet data) {
			
		}

		@Override
		public void timeStampDoubleClicked(RangeLineDataSet.TimeStamp data) {
			
		}
		
		@Override
		public void rangeLineSelected(RangeLineTableDataSet data) {
			graph_canvas.getAccessible().setFocus(ACC.CHILDID_SELF);
			focused = false;
		}
	}

	/**
	 * Daemon thread, so a pending task does not keep the JVM alive after the window closes.
	 */
	private Timer postSelectionTimer = new Timer("Range Table Graph Control Selection Timer", true);
	private TimerTask postSelectionTask;
	public RangeLineTableControl(Composite parent, int style) {
		super(parent, style);
		isVScroll = (style & SWT.V_SCROLL) == SWT.V_SCROLL;
		constructGUI(parent);
	}
	
	/**
	 * Debounces: each call cancels the previously scheduled task and schedules a new one 300 ms
	 * out, which posts its work to the UI thread through Display.asyncExec. Three shift+arrow
	 * presses 100 ms apart run only the last task, 300 ms after the third press.
	 */
	private void asyncSelectionAdjustment() {
		if(postSelectionTask!=null) {
			postSelectionTask.cancel();
		}
		
		postSelectionTask = new TimerTask() {
			
			@Override
			public void run() {
				Display.getDefault().asyncExec(new Runnable() {
					
					@Override
					public void run() {
					}
				});
				
			}
		};
		
		postSelectionTimer.schedule(postSelectionTask, 300);
	}
	
	private void constructGUI(Composite parent) {
		setLayout(new FillLayout());
		
		// Re-applies the minimum height on resize so the vertical scroll range tracks the chart's
		// current minimum screen height.
		addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e) {
				if(isVScroll) {
					setMinHeight(chart.getMinScreen().height);
				}
			}
		});
		
		graph_canvas = new Canvas(this, SWT.NO_BACKGROUND);
		
		renderer = new SwtRenderer(graph_canvas);
		chart = new RangeLineTableChart(renderer);
		
		
		graph_canvas.setBackground(getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		// Makes the canvas the scrolled content, so the expand and min-size settings at the end of
		// this method apply to it.
		setContent(graph_canvas);
		
		// lastTs and step belong to this one listener instance and persist across key presses.
		graph_canvas.addTraverseListener(new TraverseListener() {
			long lastTs;
			int step;
			public void keyTraversed(TraverseEvent e) {
				
				// repeated key presses within 100 ms accelerate the step, up to 10
				long ts = System.currentTimeMillis();
				// Example: presses at 0, 50, 120 and 300 ms give steps 1, 2, 3, then 1 again,
				// because 300 - 120 is not below 100.
				if(ts-lastTs<100) {
					if(step<10) step++;
				}else step = 1;
				
				lastTs = ts;
				
				switch(e.detail) {
					case SWT.TRAVERSE_TAB_NEXT:
					case SWT.TRAVERSE_TAB_PREVIOUS:
							// Only tab traversal is allowed to proceed, so tabbing still moves
							// focus out of the canvas.
							e.doit = true;
						break;
					case SWT.TRAVERSE_RETURN:
						chart.performDefaultActionSelection();
						break;
					case SWT.TRAVERSE_ESCAPE:
						chart.resetRangeSelection(false);
						break;
					case SWT.TRAVERSE_ARROW_PREVIOUS:
						// The modifier mask is compared exactly, so arrows held with Ctrl or with
						// Shift plus another modifier do nothing.
						if(e.stateMask==0) {
							if(e.keyCode==SWT.ARROW_UP || e.keyCode==SWT.ARROW_DOWN) {
								chart.selectPrevious();
							}else if(e.keyCode==SWT.ARROW_RIGHT || e.keyCode == SWT.ARROW_LEFT) {
								chart.setPreviousCellFocused();
							}
						}else if(e.stateMask==SWT.SHIFT) {
							if(e.keyCode==SWT.ARROW_RIGHT || e.keyCode == SWT.ARROW_LEFT) {
								// A negative count moves the value-bar selection backwards by the
								// current step.
								chart.selectFromValueBar(-step, false);
								asyncSelectionAdjustment();
							}
						}
						break;
					case SWT.TRAVERSE_ARROW_NEXT:
						if(e.stateMask==0) {
							if(e.keyCode==SWT.ARROW_UP || e.keyCode==SWT.ARROW_DOWN) {
								chart.selectNext();
							}else if(e.keyCode==SWT.ARROW_RIGHT || e.keyCode == SWT.ARROW_LEFT) {
								chart.setNextCellFocused();
							}
						}
						else if(e.stateMask==SWT.SHIFT) {
							if(e.keyCode==SWT.ARROW_RIGHT || e.keyCode == SWT.ARROW_LEFT) {
								chart.selectFromValueBar(step, false);
								asyncSelectionAdjustment();
							}
						}
						break;
					default:
						break;
				}
			}
		});
		
		graph_canvas.addKeyListener(new KeyAdapter() {
			
			
		});
		
		// Repaints are queued through the renderer after focus changes instead of being drawn
		// inside the focus event.
		graph_canvas.addFocusListener(new FocusListener() {
			
			@Override
			public void focusLost(FocusEvent e) {
				
				// Detaching here means the next name request builds a new controller with focused
				// true, so the prefixed name is read again after refocus.
				chart.removeRangeLineSelectionListener(ACCcontroller);
				ACCcontroller = null;
				renderer.asyncExec(new Runnable() {
					@Override
					public void run() {
						// The runnable executes later, so the canvas may already be disposed by
						// then.
						if(!graph_canvas.isDisposed()) chart.repaintDrawingArea(renderer);
					}
				});
			}
			
			@Override
			public void focusGained(FocusEvent e) {
				renderer.asyncExec(new Runnable() {
					@Override
					public void run() {
						if(!graph_canvas.isDisposed()) chart.repaintDrawingArea(renderer);
					}
				});
			}
		});
		

		graph_canvas.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			
			public void getDescription(AccessibleEvent e) {
				super.getName(e);
			}
			
			@Override
			public void getName(AccessibleEvent e) {
				// Lazy registration: the controller only starts tracking selections once an
				// assistive tool asks for a name.
				if(ACCcontroller==null) {
					chart.addRangeLineSelectionListener(ACCcontroller = new AccessibilityController());
				}
				// Only the canvas itself is answered; requests for other child IDs leave the
				// result unset.
				if (e.childID == ACC.CHILDID_SELF) {
					
					if(ACCcontroller.isFocused()) {
						// Example: name "Threads" and text "Row 2" produce "Threads, Row 2" while
						// focused, and only "Row 2" after a selection.
						e.result = new StringBuilder(String.valueOf(chart.getAccessibleName())).append(", ").append(chart.getAccessibleText()).toString();
					}else{
						e.result = chart.getAccessibleText();
					}
						
				}
			}
		});
		
		
		
		// The canvas stretches to fill the viewport, and below 150 pixels of width the composite
		// scrolls horizontally instead.
		setExpandHorizontal(true);
		setExpandVertical(true);
		setMinWidth(150);
	}
	
	
	int i = 0;

	public RangeLineTableChart getChart() {
		return chart;
	}
	
	public void setAccessibleControlName(String name) {
		chart.setAccessibleControlName(name);
	}
	
	/**
	 * Height ignores hHint and is always the chart's minimum screen height; the width hint is
	 * returned unchanged, and without one the scrolled composite's own width.
	 */
	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		return new Point(wHint == SWT.DEFAULT ? super.computeSize(wHint, hHint, changed).x : wHint, chart.getMinScreen().height);
	}
	
	/**
	 * Same minimum-height update as on resize, applied before the superclass lays out the content.
	 */
	@Override
	public void layout(boolean changed, boolean all) {
		if(isVScroll) {
			setMinHeight(chart.getMinScreen().height);
		}
		super.layout(changed, all);
	}

	/**
	 * Tells the renderer whether a context menu is attached before handing the menu to the canvas.
	 */
	public void setMenu(Menu amenu) {
		renderer.setRendererWithContextMenu(amenu!=null);
		graph_canvas.setMenu(amenu);
	}

}
