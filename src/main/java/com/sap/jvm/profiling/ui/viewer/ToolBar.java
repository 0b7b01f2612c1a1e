package com.sap.jvm.profiling.ui.viewer;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;

/**
 *
 *   ToolBar is an inlay control which is inserted in-place in form of other composites/controls.
 */
public class ToolBar implements StyledViewer.ControlListener {

	/**
	 * Tool bar.
	 */
	private org.eclipse.swt.widgets.ToolBar toolbar;

	/**
	 * Tool bar manager for control add/remove and layout.
	 */
	private ToolBarManager manager;

	/**
	 * Select color for element.
	 */
	private Color selColor;

	/**
	 * Default color for element
	 */
	private Color defColor;
	
	/**
	 * Constructo simple empty bar. Uses the control of InfoForm
	 * as parent.
	 * @param info
	 * @param newLine
	 */
	public ToolBar(InfoForm info, boolean newLine) {
		toolbar = new org.eclipse.swt.widgets.ToolBar(info.getControl(), SWT.FLAT);
		toolbar.setBackground(info.getControl().getBackground());
		manager = new ToolBarManager(toolbar);
		// Registering last, once the toolbar exists, lets the viewer call back into this listener
		// when it paints or selects.
		info.addControl(toolbar, this, newLine);
	}

	/**
	 * Change background color of tool bar due selection.
	 * @see com.sap.jvm.profiling.ui.viewer.StyledViewer.ControlListener#setSelection(boolean)
	 */
	@Override
	public void setSelection(boolean selected) {
		if (selColor == null) {
			// Captured on the first call, before any selection colour is applied, so it holds the
			// unselected background.
			defColor = toolbar.getBackground();
			selColor = toolbar.getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION);
		}
		toolbar.setBackground(selected ? selColor : defColor);
	}

	/**
	 * Ingore "Copy to clipboard" request.
	 * @see com.sap.jvm.profiling.ui.viewer.StyledViewer.ControlListener#getClipBoardText()
	 */
	@Override
	public String getClipBoardText() {
		// Null adds nothing to copied text.
		return null;
	}

	/**
     * Forbids width strech.
	 * @see com.sap.jvm.profiling.ui.viewer.StyledViewer.ControlListener#strechedWidth()
	 */
	@Override
	public boolean strechedWidth() {
		return false;
	}

	/**
	 * Return builted tool bar.
	 * @return
	 */
	public org.eclipse.swt.widgets.ToolBar getToolBar() {
		return toolbar;
	}	

	/**
	 * Return resulted tool bar manager.
	 * @return
	 */
	public ToolBarManager getToolBarManager() {
		return manager;
	}

	/**
	 * Add tool bar item.
	 * @param action
	 */
	public void add(IAction action) {
		manager.add(action);
		// Forces the new item to show; the viewer measures the toolbar again on its next paint.
		manager.update(true);
	}

}
