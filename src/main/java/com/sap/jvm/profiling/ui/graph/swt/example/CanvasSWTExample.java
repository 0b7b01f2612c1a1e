/*
 * Compares drawing straight onto a canvas with drawing into an off-screen image that is copied to
 * the canvas on demand. Static state holds the current target and is shared by the resize listener
 * and both buttons: working_gc, working_image and the SHIFT offset. Until the first resize,
 * working_gc is the canvas GC itself, so "paint on buffer" draws directly on screen. Each resize
 * swaps in a new image sized to the canvas.
 */
package com.sap.jvm.profiling.ui.graph.swt.example;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class CanvasSWTExample {
	
	private static GC working_gc;
	private static Image working_image;
	private static int SHIFT = 0;

	
	public static void main(String[] args) {
		Display display = new Display();
	    Shell shell = new Shell(display);
	    
	    shell.setLayout(new GridLayout(1, false));
	    	    
	    Canvas canvas = new Canvas(shell, SWT.NO_BACKGROUND);
	    canvas.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));	    
	    
	    final GC canvas_gc = new GC(canvas);
	    working_gc = canvas_gc;
	    // Placeholder image so that the first resize has something to dispose.
	    working_image = new Image(canvas.getDisplay(), 10, 10);
	    	    
	    // Runs once the event loop starts dispatching, drawing a text and a circle straight onto
	    // the canvas.
	    display.asyncExec(new Runnable() {
			@Override
			public void run() {				
			    canvas_gc.drawText("Cool!!! gute Plattform...", 100, 80);	
			    canvas_gc.drawOval(100,100,100,100);
			}
		});	    
	    
	    canvas.addControlListener(new ControlListener() {
			@Override
			public void controlResized(ControlEvent e) {
				System.out.println("canvas resized...");
				SHIFT = 0;
				int screen_width = canvas.getBounds().width;
				int screen_height = canvas.getBounds().height;
				// SWT rejects images with zero width or height, so a collapsed canvas keeps the
				// previous buffer.
				if (screen_height > 0 && screen_width > 0) {
					if (!working_image.isDisposed()) {
						working_image.dispose();
					}
					working_image = new Image(canvas.getDisplay(), screen_width, screen_height);
					// The canvas GC is shared with the async drawing and with "show buffer", so
					// only a GC opened on an image is disposed here.
					if (working_gc != canvas_gc && !working_gc.isDisposed()) {
						working_gc.dispose();
					}
					working_gc = new GC(working_image);
				}				
			}
			@Override
			public void controlMoved(ControlEvent e) {
			}
		});
	    
	    
	    Button but = new Button(shell, SWT.FLAT);
	    but.setText("paint on buffer");
	    but.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Each click moves the square 10 pixels down and right: first (100,10), then
				// (110,20), and so on until a resize resets SHIFT.
				working_gc.drawRectangle(100 + SHIFT, 10 + SHIFT, 100, 100);
				SHIFT += 10;
			}
		});
	    
	    but = new Button(shell, SWT.FLAT);
	    but.setText("show buffer");
	    but.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				canvas_gc.drawImage(working_image, 0, 0);
				Image old = working_image;
				// Copies the shown image through its pixel data, so later painting adds to what is
				// already on screen rather than to a blank image.
				working_image = new Image(old.getDevice(), old.getImageData());
				working_gc =  new GC(working_image);
				old.dispose();
			}
		});
	    
	    
	    shell.setSize(900, 400);
	    shell.open();
	    shell.setText("Canvas Back Buffer Test");
	    while (!shell.isDisposed()) {
	      if (!display.readAndDispatch()) {
	        display.sleep();
	      }
	    }
	    display.dispose();
	    System.exit(0);
	    
	}
	
	

}
