/*
 * SWT composite that hosts one canvas filling it without margins and draws charts on that canvas
 * through an SwtRenderer and a GraphChartContainer. The canvas is built first, the renderer is
 * wrapped around it and the container around the renderer; the listeners added in constructGUI
 * reach the container only when events arrive later. Keyboard traversal is turned into chart and
 * legend navigation. Accessibility support is created when an accessible name is first requested,
 * registered with the container as a state listener, and dropped when the canvas loses focus.
 * Mouse, tooltip, key and menu calls are forwarded to the canvas.
 */
package com.sap.jvm.profiling.ui.graph.swt.controls;

import com.sap.jvm.profiling.ui.graph.GraphChartContainer;
import com.sap.jvm.profiling.ui.graph.accessibility.AccessibilityStateListener;
import com.sap.jvm.profiling.ui.graph.accessibility.AccessibleControl;
import com.sap.jvm.profiling.ui.graph.swt.renderer.SwtRenderer;
import com.sap.jvm.profiling.ui.graph.swt.renderer.Util;

import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;

/**
 * Simple container for GraphCharts container 
 */ 
public class GraphContainerControl extends Composite {

	private Canvas graph_canvas;
	
	private final SwtRenderer graph_renderer;
	
	private final GraphChartContainer container;
	
	/**
	 * True until the first computeSize call, which then uses the font height as its height hint.
	 */
	private boolean initSize = true;
	
	/**
	 * Null until an accessible name is requested and again after focus loss; the next request then
	 * creates a new controller.
	 */
	private AccessibilityController ACCcontroller;

	public GraphContainerControl(Composite parent, int style, int columns) {
		super(parent, style);
				
		// Must run before the renderer is created, because the renderer is built on graph_canvas.
		constructGUI (this);
		
		this.graph_renderer = new SwtRenderer (graph_canvas);
		
		this.container = new GraphChartContainer (graph_renderer, columns);
		container.enableLegend (false);
		
		// Initial state
        final Color clBackground = getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND);
		graph_canvas.setBackground(clBackground);
		graph_canvas.setMenu(getParent().getMenu());
		
		// setBackground is overridden to pass the color on to container, so this call must stay
		// after container is assigned.
		setBackground(clBackground);
		setGraphAreaBackground(clBackground);
	}
	
	public GraphChartContainer getChartContainer () {
		return container;
	}
	
	
	private void constructGUI(Composite parent) {
		GridLayout gl = new GridLayout (1, false);
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		gl.verticalSpacing = 0;
		gl.horizontalSpacing = 0;
		parent.setLayout(gl);
		
		graph_canvas = new Canvas(parent, SWT.NO_BACKGROUND);
		graph_canvas.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		graph_canvas.addKeyListener(new KeyAdapter() {
		});
		
		graph_canvas.addTraverseListener(new TraverseListener() {
			@Override
			public void keyTraversed(final TraverseEvent e) {
				// Traversal is swallowed by default; only the branches that set doit back to true
				// let SWT move focus out of the canvas.
				e.doit = false;
				if (e.detail == SWT.TRAVERSE_ARROW_NEXT) {
					// While the legend has focus the arrow keys move it by 5 instead of
					// navigating, using the same key table in both arrow branches, so the move
					// depends only on the key code. Otherwise up and down step through legend
					// items and the remaining arrows step through chart items.
					if (container.isLegendFocused()) {
						switch (e.keyCode) {
							case SWT.ARROW_UP: container.moveLegend(5, false); break;
							case SWT.ARROW_DOWN: container.moveLegend(-5, false); break;
							case SWT.ARROW_LEFT: container.moveLegend(-5, true); break;
							case SWT.ARROW_RIGHT: container.moveLegend(5, true); break;
						}
					} else if (e.keyCode == SWT.ARROW_DOWN || e.keyCode == SWT.ARROW_UP) {
						container.focusNextLegendItem();
					} else {
						container.keyNext();
					}
				} else if (e.detail == SWT.TRAVERSE_ARROW_PREVIOUS) {
					if (container.isLegendFocused()) {
						switch (e.keyCode) {
							case SWT.ARROW_UP: container.moveLegend(5, false); break;
							case SWT.ARROW_DOWN: container.moveLegend(-5, false); break;
							case SWT.ARROW_LEFT: container.moveLegend(-5, true); break;
							case SWT.ARROW_RIGHT: container.moveLegend(5, true); break;
						}
					} else if (e.keyCode == SWT.ARROW_UP || e.keyCode == SWT.ARROW_DOWN) {
						container.focusPrevLegendItem();
					} else {
						container.keyPrevious();	
					}
				} else if (e.detail == SWT.TRAVERSE_ESCAPE) {
					container.resetFocused();
					container.refresh();
				} else if (e.detail == SWT.TRAVERSE_RETURN) {
					container.toggleFocusItemSelection();
				} else if (e.detail == SWT.TRAVERSE_TAB_NEXT) {
					// When there is no further chart to focus, traversal may leave the control and
					// the focus state is cleared; the refresh repaints in either case.
					if (!container.focusNextChart()) {
						e.doit = true;
						container.resetFocused();
					};
					container.refresh();
				} else if (e.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
					if (!container.focusPreviousChart()) {
						e.doit = true;
						container.resetFocused();
					};
					container.refresh();
				} else {
					// Other traversal kinds keep their SWT default handling.
					e.doit = true;
				}
			}
		});
		
		// reset focus in case when focus is lost
		graph_canvas.addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent e) {
				// Unregisters and drops the accessibility controller, so a later name request
				// rebuilds it with current text.
				container.removeAccessibilityStateListener();
				ACCcontroller = null;
				
				container.refresh();
			}
			
			@Override
			public void focusGained(FocusEvent e) {}
		});
		
		graph_canvas.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			@Override
			public void getName(AccessibleEvent e) {
				if (ACCcontroller == null) {
					ACCcontroller = new AccessibilityController();
					container.setAccessibilityStateListener(ACCcontroller);
				}
				// Only the canvas itself is given a name; requests for child IDs leave the result
				// unchanged.
				if (e.childID == ACC.CHILDID_SELF) {
					e.result = ACCcontroller.ACCText;
				}		
			}
		});
	}

	/**
	 * Sets container background
	 */
	public void setBackground(Color color) {
		super.setBackground (color);
		// A null color is passed on as null; any other color is converted to the renderer's color
		// type.
		if (color == null) {
			container.setBackground(null);
		} else
			container.setBackground(Util.getColor (color));
	}
	
	public void setGraphAreaBackground (Color color) {
		graph_canvas.setBackground(color);
	}
	
	public void setGraphAreaBackground (com.sap.jvm.profiling.ui.graph.renderer.Color color) {
		graph_canvas.setBackground(Util.getSWTColor(color));
	}

	public void addKeyListener (KeyListener listener) {
		graph_canvas.addKeyListener(listener);
	}

	public Point computeSize(int hint, int hint2, boolean changed) {
		// The first call passes the font height as the height hint instead of the caller's hint.
		if (initSize) {
			initSize = false;
			return super.computeSize(hint, getFont().getFontData()[0].getHeight(), changed);
		}
		// use height stored by charts or by the default font if charts are not initialized yet
		final Point size = super.computeSize(hint, hint2, changed);
		// Example: with one chart whose minimum bounds are 120 high, the height becomes 120;
		// otherwise a computed height of 10 with a font height of 9 is raised to 14.
		if (container.getChartsCount() == 1 && container.getMinChartBounds(0) != null) {
			// use chart's bounds if single chart
			size.y = container.getMinChartBounds(0).height;
		} else {
			// default min size: font height + 5px
			size.y = Math.max(size.y, getFont().getFontData()[0].getHeight() + 5);
		}
		return size;
	}
	
	public void setMenu (Menu menu) {
		// Tells the renderer whether the canvas has a context menu.
		graph_renderer.setRendererWithContextMenu (menu != null);
		graph_canvas.setMenu(menu);
	}
	
	/**
	 * Simple explicit screen disposing - without clients' dangling references problems
	 */
	public void dispose () {
		// The renderer is disposed before the composite and its canvas; any exception in either
		// step is ignored.
		try {
			if (graph_renderer != null && !graph_renderer.isDisposed()) graph_renderer.dispose();
			if (!isDisposed()) super.dispose();
		} catch (Exception e) {
			
		}
	}

	/**
	 * Debounces accessibility state changes: each change cancels the pending task, stores the new
	 * state text and, when it is non-empty, schedules a task 800 ms later on a daemon timer
	 * thread. That task hands performAccActivity to the UI thread through asyncExec, since SWT
	 * widgets may only be used there.
	 */
	private class AccessibilityController implements AccessibilityStateListener {
		private final Timer actionTimer;
		private TimerTask lastAction;
		private String ACCText;
		
		private AccessibilityController() {
			this.actionTimer = new Timer ("ACC Graph Container Action Timer", true);
			this.lastAction = null;
			// The first text holds the control name and the state; later updates in stateChanged
			// replace it with the state text alone.
			ACCText = container.getAccessibleControlName() + ", " + container.getAccessibleStateText();
		}
		
		void performAccActivity()
		{
			// The canvas may have been disposed during the delay, so the focus call is skipped in
			// that case.
			if(!graph_canvas.isDisposed())
				graph_canvas.getAccessible().setFocus(ACC.CHILDID_SELF);
		}
		
		@Override
		public void stateChanged(AccessibleControl control) {
			// A null or empty state text still cancels the pending task, leaving nothing
			// scheduled.
			if (lastAction != null) lastAction.cancel();
			
			ACCText = container.getAccessibleStateText();	
	        if (ACCText != null && ACCText.length() > 0) {			
				actionTimer.schedule (lastAction = new TimerTask() {
					public void run() {
						Display.getDefault().asyncExec(new Runnable () {
							public void run() {
								performAccActivity();
								lastAction = null;
							}
						});
					}
				}, 800);
	        }
		}		
	}

	/*
	 * Container passthrough methods
	 */
	
	public void addMouseListener (MouseListener listener) {
		// Each listener is added to both the composite and the canvas, because the canvas covers
		// the composite and receives the events over its area.
		super.addMouseListener(listener);
		graph_canvas.addMouseListener(listener);
	}

	public void removeMouseListener(MouseListener listener) {
		super.removeMouseListener(listener);
		graph_canvas.removeMouseListener(listener);	
	}

	public void addMouseTrackListener(MouseTrackListener listener) {
		super.addMouseTrackListener(listener);
		graph_canvas.addMouseTrackListener(listener);		
	}

	public void removeMouseTrackListener(MouseTrackListener listener) {
		super.removeMouseTrackListener(listener);
		graph_canvas.removeMouseTrackListener(listener);
	}

	public void setToolTipText (String string) {
		super.setToolTipText(string);
		graph_canvas.setToolTipText (string);
	}



}
