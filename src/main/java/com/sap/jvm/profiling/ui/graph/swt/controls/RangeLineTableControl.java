/*
 * A scrolled SWT control that draws a RangeLineTableChart on one canvas through an SwtRenderer and
 * turns keyboard traversal into chart navigation and selection. constructGUI builds the canvas,
 * renderer and chart in that order and makes the canvas the scrolled content. Accessibility works
 * in two steps: the first name request creates an AccessibilityController and registers it as a
 * selection listener on the chart, and losing focus unregisters and drops it, so the next request
 * starts a fresh controller. With vertical scrolling, resize and layout keep the minimum height
 * equal to the chart's minimal screen height.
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
	
	private AccessibilityController ACCcontroller;
	
	private boolean isVScroll;

	public RangeLineTableControl(final Composite parent, final int style) {
		super(parent, style);
		// True only when the style contains V_SCROLL; it decides whether resize and layout update
		// the scroll minimum height.
		isVScroll = (style & SWT.V_SCROLL) == SWT.V_SCROLL;
		constructGUI(parent);
	}

	private  Timer postSelectionTimer = new Timer("Range Table Graph Control Selection Timer", true);
	
	private TimerTask postSelectionTask;
	
	/**
	 * Cancels any pending task and schedules a new one 300 ms ahead, so a quick burst of calls
	 * leaves only the last task pending.
	 */
	private void asyncSelectionAdjustment() {
		if (postSelectionTask != null) {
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
	
	// *****************************************************************************************************
	/**
	 * Create the GUI controls.
	 * 
	 * @param parent The new parent composite.
	 */
	private void constructGUI(final Composite parent) {

		this.setLayout(new FillLayout());
		this.addControlListener(new ControlAdapter() {
			/* (non-Javadoc)
			 * @see org.eclipse.swt.events.ControlAdapter#controlResized(org.eclipse.swt.events.ControlEvent)
			 */
			@Override
			public void controlResized(ControlEvent e) {
				if (isVScroll) {
					// Keeps the scrollable minimum height at the chart's minimal screen height, so
					// a viewport shorter than the chart scrolls instead of squeezing it.
					setMinHeight(chart.getMinScreen().height);
				}
			}
		});

		// Create canvas.
		this.graph_canvas = new Canvas(this, SWT.NO_BACKGROUND);
		// The renderer needs the canvas and the chart needs the renderer, so these three steps
		// must stay in this order.
		renderer = new SwtRenderer(graph_canvas);
		chart = new RangeLineTableChart(renderer);
		graph_canvas.setBackground(getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		setContent(graph_canvas);
		graph_canvas.addTraverseListener(new TraverseListener() {
			
			// Per-listener state for key acceleration: the time of the previous traverse event and
			// the current step width.
			long lastTs;
			
			int step;
			
			@Override
			public void keyTraversed(TraverseEvent e) {
				// Events closer than 100 ms raise the step by one, up to 10; a longer gap resets
				// it to 1. Example: events 50 ms apart give steps 1, 2, 3 and so on, and the first
				// event always gives 1 because lastTs starts at 0.
				long ts = System.currentTimeMillis();
				if (ts - lastTs < 100) {
					if (step < 10) {
						step++;
					}
				}
				else {
					step = 1;
				}
				lastTs = ts;
				
				// Only the two tab cases set doit to true, which lets focus leave the canvas;
				// every other case leaves doit as it was delivered.
				switch (e.detail) {
					case SWT.TRAVERSE_ESCAPE: {
						chart.resetRangeSelection(false);
						break;
					}
					case SWT.TRAVERSE_RETURN: {
						chart.performDefaultActionSelection();
						break;
					}
					case SWT.TRAVERSE_TAB_PREVIOUS: {
						e.doit = true;
						break;
					}
					case SWT.TRAVERSE_TAB_NEXT: {
						e.doit = true;
						break;
					}
					case SWT.TRAVERSE_MNEMONIC: {
						break;
					}
					case SWT.TRAVERSE_PAGE_NEXT: {
						break;
					}
					case SWT.TRAVERSE_PAGE_PREVIOUS: {
						break;
					}
					case SWT.TRAVERSE_ARROW_PREVIOUS: {
						// The event detail already decides the direction, so both keys on an axis
						// lead to the same call. stateMask must equal 0 or exactly SHIFT; any
						// other modifier combination does nothing.
						if (e.stateMask == 0) {
							if(e.keyCode == SWT.ARROW_UP || e.keyCode == SWT.ARROW_DOWN) {
								chart.selectPrevious();
							}
							else if (e.keyCode == SWT.ARROW_RIGHT || e.keyCode == SWT.ARROW_LEFT) {
								chart.setPreviousCellFocused();
							}
						}
						else if (e.stateMask == SWT.SHIFT) {
							if (e.keyCode == SWT.ARROW_RIGHT || e.keyCode == SWT.ARROW_LEFT) {
								// Shift plus an arrow moves the value-bar selection back by the
								// accelerated step, for example 3 units after three fast presses.
								chart.selectFromValueBar(-step, false);
								asyncSelectionAdjustment();
							}
						}
						
						break;
					}
					case SWT.TRAVERSE_ARROW_NEXT: {
						if (e.stateMask == 0) {
							if(e.keyCode == SWT.ARROW_UP || e.keyCode == SWT.ARROW_DOWN) {
								chart.selectNext();
							}
							else if (e.keyCode == SWT.ARROW_RIGHT  || e.keyCode == SWT.ARROW_LEFT) {
								chart.setNextCellFocused();
							}
						}
						else if (e.stateMask == SWT.SHIFT) {
							if (e.keyCode == SWT.ARROW_RIGHT || e.keyCode == SWT.ARROW_LEFT) {
								chart.selectFromValueBar(step, false);
								asyncSelectionAdjustment();
							}
						}
						break;
					}
					default: {
						
					}
				}
			}
		});

		this.graph_canvas.addKeyListener(new KeyAdapter() {
		});

		this.graph_canvas.addFocusListener(new FocusListener() {

			@Override
			public void focusGained(FocusEvent arg0) {
				// The repaint runs later through the renderer and is skipped if the canvas has
				// been disposed by then.
				renderer.asyncExec(new Runnable() {
					@Override
					public void run() {
						if (!graph_canvas.isDisposed()) {
							chart.repaintDrawingArea(renderer);
						}
					}
				});
			}

			@Override
			public void focusLost(FocusEvent arg0) {
				// The controller is unregistered before the field is cleared, so the chart keeps
				// no listener that the next getName would duplicate.
				chart.removeRangeLineSelectionListener(ACCcontroller);
				ACCcontroller = null;
				renderer.asyncExec(new Runnable() {
					@Override
					public void run() {
						if (!graph_canvas.isDisposed()) {
							chart.repaintDrawingArea(renderer);
						}
					}
				});
			}
		});

		this.graph_canvas.getAccessible().addAccessibleListener(new AccessibleAdapter() {

			public void getDescription(AccessibleEvent e) {
				super.getName(e);
			}
			/* (non-Javadoc)
			 * @see org.eclipse.swt.accessibility.AccessibleAdapter#getName(org.eclipse.swt.accessibility.AccessibleEvent)
			 */
			@Override
			public void getName(AccessibleEvent e) {
				// A controller is created only on demand and registered at once, so selection
				// callbacks reach the focused flag used below.
				if (ACCcontroller == null) {
					chart.addRangeLineSelectionListener((ACCcontroller = new AccessibilityController()));
				}
				if (e.childID == ACC.CHILDID_SELF) {
					// The first announcement after focus includes the control name. Once any
					// selection callback clears focused, only the chart's accessible text is
					// returned.
					if (ACCcontroller.isFocused()) {
						e.result = chart.getAccessibleName() + ", " + chart.getAccessibleText();						
					}
					else {
						e.result = chart.getAccessibleText();
					}
				}
			}
		});
		
		// Content is stretched to fill the viewport in both directions but never gets narrower
		// than 150 pixels.
		setExpandHorizontal(true);
		setExpandVertical(true);
		setMinWidth(150);
	}
	// *****************************************************************************************************
	
	int i = 0;

	/**
	 * @return the chart
	 */
	public RangeLineTableChart getChart() {
		return chart;
	}
	
	public void setAccessibleControlName(String name) {
		this.chart.setAccessibleControlName(name);
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		// The height is always the chart's minimum screen height. hHint is ignored and wHint is
		// passed through unchanged; without one the scrolled composite's own width is used.
		return new Point (wHint == SWT.DEFAULT ? super.computeSize(wHint, hHint, changed).x : wHint, chart.getMinScreen().height);
	}
	
	@Override
	public void layout(boolean changed, boolean all) {
		// Setting the minimum height before the super call means this layout pass already uses the
		// chart's current height.
		if (isVScroll) setMinHeight(chart.getMinScreen().height);
		super.layout(changed, all);
	}
	
	private class AccessibilityController implements RangeLineSelectionListener<RangeLineTableDataSet> {

		/**
		 * Starts true, so a new controller announces the control name once.
		 */
		boolean focused = true;

		boolean isFocused() {
			return focused;
		}

		@Override
		public void lineSelected(RangeLineTableDataSet data) {
			focused = false;
		}
		
		@Override
		public void cellSelected(RangeLineTableDataSet data, int col) {
			// Reporting focus on the canvas itself to the accessibility layer prompts a new
			// announcement, which then gives the shorter text.
			graph_canvas.getAccessible().setFocus(ACC.CHILDID_SELF);
			focused = false;
		}
		
		@Override
		public void rangeLineSelected(RangeLineTableDataSet data) {
			graph_canvas.getAccessible().setFocus(ACC.CHILDID_SELF);
			focused = false;
		}
		@Override
		public void lineDoubleClickSelection(RangeLineTableDataSet data) {
			
		}
		@Override
		public void lineContextSelected(RangeLineTableDataSet Data, long pos) {
			
		}
		
		public void timeStampDoubleClicked(RangeLineDataSet.TimeStamp data) {
			
		}
		

	}
	
	@Override
	public void setMenu(Menu menu) {
		// The renderer is told whether a context menu exists, and the menu is set on the canvas,
		// where the mouse events arrive.
		this.renderer.setRendererWithContextMenu(menu != null);
		this.graph_canvas.setMenu(menu);
	}

}
