package com.sap.jvm.profiling.ui.note;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * An image label used as a push button, with an optional image that is swapped in while the mouse
 * hovers over it.
 */
public class ViewButton {
	
	private Label lbl;

	/**
	 * Constructor of ViewButton
	 * @param parent Parent composite.
	 * @param image Image of the button.
	 * @param action Action of the button.
	 */
	public ViewButton(Composite parent, final Image image, final Runnable action) {
		this(parent, image, null, action);
	}
	
	/**
	 * Constructor of ViewButton
	 * @param parent Parent composite.
	 * @param image Image of the button.
	 * @param hoverImage Image while hovered.
	 * @param action Action of the button.
	 */
	public ViewButton(Composite parent, final Image image, final Image hoverImage, final Runnable action) {
		lbl = new Label(parent, SWT.NONE);
		lbl.setBackground(parent.getBackground());
		lbl.setImage(image);
		lbl.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				// The action runs only if the mouse is released inside the label, so pressing and
				// dragging out cancels the click.
				Point size = lbl.getSize();
				if (e.x >= 0 && e.x < size.x &&
					e.y >= 0 && e.y < size.y) {
					action.run();
				}
			}
		});
		lbl.addMouseTrackListener(new MouseTrackAdapter() {
			public void mouseEnter(MouseEvent e) {
				// Without a hover image, the normal image stays on enter.
				if (hoverImage != null)
					lbl.setImage(hoverImage);
			}
			
			public void mouseExit(MouseEvent e) {
				lbl.setImage(image);
			}
		});
	}
	
	public Control getControl() {
		return lbl;
	}
	
	public void setLayoutData(GridData layoutData) {
		lbl.setLayoutData(layoutData);
	}

}
