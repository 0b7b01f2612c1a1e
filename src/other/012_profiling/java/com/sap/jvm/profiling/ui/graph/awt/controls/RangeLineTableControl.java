/*
 * Wraps a RangeLineTableChart in a Swing panel: the chart draws through an AwtRenderer whose
 * component fills the panel. That component is made focusable and given two listeners. Focus gain
 * or loss repaints the chart's drawing area, and the Up, Down and Enter keys are passed to the
 * chart's selection methods. Callers reach the chart through getChart().
 */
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
 * AWT component for the {@link RangeLineTableChart}.
 */
public class RangeLineTableControl extends JPanel {

	private AwtRenderer renderer;
	private RangeLineTableChart chart;

	/**
	 * Constructor.
	 */
	public RangeLineTableControl() {
		// Delegates with a null caption and one column; the two-argument constructor never reads
		// either value.
		this(null, 1);
	}

	/**
	 * Constructor.
	 * 
	 * @param caption
	 *            not used
	 * @param columns
	 *            not used
	 */
	public RangeLineTableControl(String caption, int columns) {
		this.renderer = new AwtRenderer();
		this.chart = new RangeLineTableChart(this.renderer);
		// Swing delivers key events only to the focus owner, and only a focusable component can
		// take focus, so without this the key listener below would never fire.
		this.renderer.getComponent().setFocusable(true);

		this.renderer.getComponent().addFocusListener(new FocusListener() {

			public void focusGained(FocusEvent e) {
				// Gaining and losing focus both trigger the same repaint of the drawing area
				// through this control's renderer.
				RangeLineTableControl.this.chart
						.repaintDrawingArea(RangeLineTableControl.this.renderer);
			}

			public void focusLost(FocusEvent e) {
				RangeLineTableControl.this.chart
						.repaintDrawingArea(RangeLineTableControl.this.renderer);
			}

		});
		this.renderer.getComponent().addKeyListener(new KeyAdapter() {

			public void keyPressed(KeyEvent e) {
				// Down moves the selection forward, Up moves it back and Enter runs the default
				// action for the current selection; any other key is ignored.
				if (e.getKeyCode() == KeyEvent.VK_DOWN) {
					RangeLineTableControl.this.chart.selectNext();
				} else if (e.getKeyCode() == KeyEvent.VK_UP) {
					RangeLineTableControl.this.chart.selectPrevious();
				}
				else if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					RangeLineTableControl.this.chart.performDefaultActionSelection();
				}
			}
		});

		this.setLayout(new BorderLayout());
		this.add(this.renderer.getComponent(), BorderLayout.CENTER);
	}

	/**
	 * @return the underlying {@link RangeLineTableChart}
	 */
	public RangeLineTableChart getChart() {
		return this.chart;
	}
}
