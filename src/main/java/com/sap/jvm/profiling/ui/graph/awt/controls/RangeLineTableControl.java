package com.sap.jvm.profiling.ui.graph.awt.controls;

import com.sap.jvm.profiling.ui.graph.RangeLineTableChart;
import com.sap.jvm.profiling.ui.graph.awt.renderer.AwtRenderer;

import java.awt.BorderLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JPanel;

/**
 * Swing control representing a {@link RangeLineTableChart} graph. Please see
 * documentation of the graph to get users help.
 */
public class RangeLineTableControl extends JPanel {

	/**
	 * Field initializers run before the constructor body, so the renderer and chart exist when the
	 * listeners are attached.
	 */
	private AwtRenderer renderer = new AwtRenderer();

	private RangeLineTableChart chart = new RangeLineTableChart(renderer);

	/**
	 * Creates new control with default settings.
	 */
	public RangeLineTableControl() {
		// The defaults are a null caption and 1 column. The constructor uses neither.
		this(null, 1);
	}

	/**
	 * Creates new control. The chart repaints on focus changes and reacts to
	 * the up, down and enter keys.
	 * 
	 * @param caption
	 *            - the axis title (currently not used).
	 * @param columns
	 *            - currently not used.
	 */
	public RangeLineTableControl(String caption, int columns) {

		// AWT delivers key events only to the focused component, so the drawing component must be
		// focusable.
		renderer.getComponent().setFocusable(true);
		renderer.getComponent().addFocusListener(new FocusListener() {
			// The drawing area is repainted both on gaining and on losing focus.
			public void focusGained(FocusEvent e) {
				chart.repaintDrawingArea(renderer);
			}

			public void focusLost(FocusEvent e) {
				chart.repaintDrawingArea(renderer);
			}
		});
		renderer.getComponent().addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// Keys other than down, up and enter are ignored.
				if (e.getKeyCode() == KeyEvent.VK_DOWN) {
					chart.selectNext();
				} else if (e.getKeyCode() == KeyEvent.VK_UP) {
					chart.selectPrevious();
				} else if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					chart.performDefaultActionSelection();
				}
			}
		});

		setLayout(new BorderLayout());
		add(renderer.getComponent(), BorderLayout.CENTER);
	}
	/**
	 * Gets the chart associated with this range-line table control instance.
	 * @return the chart beeing rendered to this control.
	 */
	public RangeLineTableChart getChart() {
		return chart;
	}
}
