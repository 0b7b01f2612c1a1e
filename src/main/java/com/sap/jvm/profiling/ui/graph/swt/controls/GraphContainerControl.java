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
 * This class represents a control hosting a GraphChartContainer, which is drawn on a single canvas
 * and offers keyboard and accessibility interaction to the user.
 */
public class GraphContainerControl extends Composite {

	/**
	 * Canvas hosting graph chart.
	 */
	private Canvas graph_canvas;

	/**
	 * Renderer for graph chart.
	 */
	private SwtRenderer graph_renderer;

	/**
	 * The chart container.
	 */
	private GraphChartContainer container;

	/**
	 * <code>true</code> until the first size computation, which uses
	 * the font height as height hint.
	 */
	private boolean initSize = true;

	/**
	 * The ACC controller.
	 */
	private AccessibilityController ACCcontroller;

	// *** CONSTRUCTOR *****************************************************************************************
	/**
	 * Constructor.
	 * <br/><b>NOTE:</b> <i>After instantiation the chart container is ready to run, no further initialization calls are required.</i>
	 * @param parent See {@link org.eclipse.swt.widgets.Composite#Composite(Composite, int)}.
	 * @param style See {@link org.eclipse.swt.widgets.Composite#Composite(Composite, int)}.
	 * @param columns The column count the chart container is provided with.
	 */
	public GraphContainerControl(final Composite parent, final int style, final int columns) {
		super(parent, style);
		// The canvas must exist before the renderer is built on it, and the renderer before the
		// container that draws through it.
		this.constructGUI(this);
		graph_renderer = new SwtRenderer(graph_canvas);
		container = new GraphChartContainer(graph_renderer, columns);
		container.enableLegend(false);

		Color clBackground = this.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND);
		this.graph_canvas.setBackground(clBackground);
		// The canvas takes over the parent's context menu, because the canvas covers this whole
		// composite.
		this.graph_canvas.setMenu(this.getParent().getMenu());
		
		// This runs only after the container is assigned, since the overridden setBackground also
		// passes the color to the container.
		this.setBackground(clBackground);
		this.setGraphAreaBackground(clBackground);
	}
	// *********************************************************************************************************

	/**
	 * Returns the internal graph chart container.
	 * @return The graph chart container.
	 */
	public GraphChartContainer getChartContainer() {
		return container;
	}

	// *****************************************************************************************************
	/**
	 * Create the GUI controls.
	 * 
	 * @param parent
	 *            The new parent composite.
	 */
	private void constructGUI(final Composite parent) {

		// Initialize layout manager.
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.verticalSpacing = 0;
		layout.horizontalSpacing = 0;
		parent.setLayout(layout);

		// Create canvas.
		this.graph_canvas = new Canvas(parent, SWT.NO_BACKGROUND);
		this.graph_canvas.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		this.graph_canvas.addKeyListener(new KeyAdapter() {
		});

		this.graph_canvas.addTraverseListener(new TraverseListener() {
			@Override
			public void keyTraversed(TraverseEvent e) {
				// Traversals are consumed by default. doit is set back to true only for traversals
				// not handled here, and when Tab moves past the first or last chart.
				e.doit = false;
				if (e.detail == SWT.TRAVERSE_ARROW_NEXT) {
					if (container.isLegendFocused()) {
						switch (e.keyCode) {
						case SWT.ARROW_UP: {
							// While the legend is focused, the arrow keys move it 5 units at a
							// time. The second argument is true for left/right and false for
							// up/down.
							container.moveLegend(5, false);
							break;
						}
						case SWT.ARROW_DOWN: {
							container.moveLegend(-5, false);
							break;
						}
						case SWT.ARROW_LEFT: {
							container.moveLegend(-5, true);
							break;
						}
						case SWT.ARROW_RIGHT: {
							container.moveLegend(5, true);
							break;
						}
						}
					} else {
						// Up/down step through legend items. Left/right go to the next element of
						// the chart.
						if ((e.keyCode == SWT.ARROW_DOWN) || (e.keyCode == SWT.ARROW_UP)) {
							container.focusNextLegendItem();
						} else {
							container.keyNext();
						}
					}
				} else if (e.detail == SWT.TRAVERSE_ARROW_PREVIOUS) {
					// This branch repeats the legend moves of the "next" branch, so that each
					// arrow key always moves the legend the same way, whichever traversal detail
					// SWT reports for it.
					if (container.isLegendFocused()) {
						switch (e.keyCode) {
						case SWT.ARROW_UP: {
							container.moveLegend(5, false);
							break;
						}
						case SWT.ARROW_DOWN: {
							container.moveLegend(-5, false);
							break;
						}
						case SWT.ARROW_LEFT: {
							container.moveLegend(-5, true);
							break;
						}
						case SWT.ARROW_RIGHT: {
							container.moveLegend(5, true);
							break;
						}
						}
					} else {
						if ((e.keyCode == SWT.ARROW_UP) || (e.keyCode == SWT.ARROW_DOWN)) {
							container.focusPrevLegendItem();
						} else {
							container.keyPrevious();
						}
					}
				} else if (e.detail == SWT.TRAVERSE_ESCAPE) {
					container.resetFocused();
					container.refresh();
				} else if (e.detail == SWT.TRAVERSE_RETURN) {
					container.toggleFocusItemSelection();
				} else if (e.detail == SWT.TRAVERSE_TAB_NEXT) {
					// false means there is no further chart. The focus is then reset, and the
					// traversal is allowed to take focus off the canvas.
					if (!container.focusNextChart()) {
						e.doit = true;
						container.resetFocused();
					}
					container.refresh();
				} else if (e.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
					if (!container.focusPreviousChart()) {
						e.doit = true;
						container.resetFocused();
					}
					container.refresh();
				} else {
					e.doit = true;
				}

			}
		});

		this.graph_canvas.addFocusListener(new FocusListener() {

			@Override
			public void focusLost(FocusEvent arg0) {
				// The controller is dropped so that the next name query builds a new one, whose
				// text again starts with the control name.
				container.removeAccessibilityStateListener();
				ACCcontroller = null;
				container.refresh();
			}

			@Override
			public void focusGained(FocusEvent arg0) {
			}
		});

		this.graph_canvas.getAccessible().addAccessibleListener(new AccessibleAdapter() {

			/* (non-Javadoc)
			 * @see org.eclipse.swt.accessibility.AccessibleAdapter#getName(org.eclipse.swt.accessibility.AccessibleEvent)
			 */
			@Override
			public void getName(AccessibleEvent e) {
				// The state listener is registered lazily, on the first accessible name query.
				if (ACCcontroller == null) {
					ACCcontroller = new AccessibilityController();
					container.setAccessibilityStateListener(ACCcontroller);
				}
				// Only the canvas itself gets a name. Queries for child IDs get no result.
				if (e.childID == ACC.CHILDID_SELF)
					e.result = ACCcontroller.ACCText;
			}
		});
	}
	// *****************************************************************************************************

	@Override
	public void setBackground(Color color) {
		super.setBackground(color);
		this.container.setBackground(Util.getColor(color));
	}

	/**
	 * Sets the new background color for the graph area only. The graph area is
	 * the {@link Canvas} component with the exact chart settings.
	 * 
	 * @param color The new back ground color.
	 */
	public void setGraphAreaBackground(Color color) {
		this.graph_canvas.setBackground(color);
	}

	/**
	 * Sets the new background color for the graph area only. The graph area is
	 * the {@link Canvas} component with the exact chart settings.
	 * 
	 * @param color The new back ground color.
	 */
	public void setGraphAreaBackground(com.sap.jvm.profiling.ui.graph.renderer.Color color) {
		this.graph_canvas.setBackground(Util.getSWTColor(color));
	}

	/**
	 * Adds a key listener to the inner graph canvas.
	 * @param listener The listener to add.
	 */
	public void addKeyListener(KeyListener listener) {
		this.graph_canvas.addKeyListener(listener);
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		if (initSize) {
			initSize = false;
			// On the first call the caller's height hint is ignored and the font height is used
			// instead.
			return super.computeSize(wHint, getFont().getFontData()[0].getHeight(), changed);
		}
		
		Point size = super.computeSize(wHint, hHint, changed);
		// With exactly one chart that has minimum bounds, its minimum height is used, even if that
		// is smaller than the layout's size.
		if ((container.getChartsCount() == 1) && (container.getMinChartBounds(0) != null)) {
			size.y = container.getMinChartBounds(0).height;
		}
		else {
			// Otherwise the height is at least the font height plus 5, e.g. a 9-point font gives
			// at least 14.
			size.y = Math.max(size.y, getFont().getFontData()[0].getHeight() + 5);
		}
		return size;
	}

	@Override
	public void setMenu(Menu menu) {
		// A null menu tells the renderer that no context menu is present.
		graph_renderer.setRendererWithContextMenu(menu != null);
		this.graph_canvas.setMenu(menu);
	}

	@Override
	public void dispose() {
		try {
			// The renderer is disposed before the composite. Both steps check for an earlier
			// dispose, so repeated calls do nothing more.
			if ((graph_renderer != null) && (!graph_renderer.isDisposed())) {
				graph_renderer.dispose();
			}
			if (!isDisposed()) {
				super.dispose();
			}
		} catch (Exception e) {}
	}

	private class AccessibilityController implements AccessibilityStateListener {

		/**
		 * A daemon timer, so a pending announcement does not keep the JVM alive.
		 */
		private Timer actionTimer = new Timer("ACC Graph Container Action Timer", true);

		private TimerTask lastAction = null;

		private String ACCText;
		
		public AccessibilityController() {
			// The first text holds the control name and the state. Later updates hold only the
			// state text.
			ACCText = container.getAccessibleControlName() + ", " + container.getAccessibleStateText();
		}

		void performAccActivity() {
			// The canvas may already be disposed when the delayed task runs.
			if (!graph_canvas.isDisposed()) {
				graph_canvas.getAccessible().setFocus(ACC.CHILDID_SELF);
			}
		}

		@Override
		public void stateChanged(AccessibleControl component) {
			// A pending announcement is cancelled, so a burst of state changes leads to one focus
			// notification, 800 ms after the last change.
			if (lastAction != null) {
				lastAction.cancel();
			}
			ACCText = container.getAccessibleStateText();
			// Null or empty state text schedules nothing.
			if (ACCText != null && ACCText.length() > 0) {
				actionTimer.schedule(lastAction = new TimerTask() {
					@Override
					public void run() {
						// Timer tasks run off the UI thread, so the accessibility call is posted
						// to the display thread.
						Display.getDefault().asyncExec(new Runnable() {
							@Override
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

	@Override
	public void addMouseListener(MouseListener listener) {
		super.addMouseListener(listener);
		// Listeners are added to both the composite and the canvas, because the canvas fills the
		// composite and receives most mouse events.
		this.graph_canvas.addMouseListener(listener);
	}

	@Override
	public void removeMouseListener(MouseListener listener) {
		super.removeMouseListener(listener);
		this.graph_canvas.removeMouseListener(listener);
	}

	@Override
	public void addMouseTrackListener(MouseTrackListener listener) {
		super.addMouseTrackListener(listener);
		this.graph_canvas.addMouseTrackListener(listener);
	}

	@Override
	public void removeMouseTrackListener(MouseTrackListener listener) {
		super.removeMouseTrackListener(listener);
		this.graph_canvas.removeMouseTrackListener(listener);
	}

	@Override
	public void setToolTipText(String string) {
		super.setToolTipText(string);
		graph_canvas.setToolTipText(string);
	}
}
