/*
 * Repeats the back-buffer test through SwtRenderer instead of raw GC and Image handling. One
 * button draws a square into the renderer and another calls showScreenBuffer to bring the buffer
 * to the screen. A renderer action listener resets the static SHIFT offset whenever the drawing
 * area is resized. The listener's other callbacks are left empty.
 */
package com.sap.jvm.profiling.ui.graph.swt.example;

import com.sap.jvm.profiling.ui.graph.renderer.Renderer;
import com.sap.jvm.profiling.ui.graph.renderer.RendererActionListener;
import com.sap.jvm.profiling.ui.graph.swt.renderer.SwtRenderer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class SimpleRendererSWTExample {
	
	private static int SHIFT = 0;

	
	public static void main(String[] args) {
		Display display = new Display();
	    Shell shell = new Shell(display);	    
	    shell.setLayout(new GridLayout(1, false));
	    	    
	    Canvas canvas = new Canvas(shell, SWT.NO_BACKGROUND);
	    canvas.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));	    
	    
	    final SwtRenderer renderer = new SwtRenderer(canvas);
	    	    
	    Button but = new Button(shell, SWT.FLAT);
	    but.setText("paint on buffer");
	    but.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Each click moves the square 10 pixels right and 10 up: first (100,300), then
				// (110,290).
				renderer.drawRectangle(100 + SHIFT, 300 - SHIFT, 100, 100);
				SHIFT += 10;
			}
		});
	    
	    but = new Button(shell, SWT.FLAT);
	    but.setText("show buffer");
	    but.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				renderer.showScreenBuffer();
			}
		});
	    
	    // resizedDrawingArea is the only callback with a body. It resets SHIFT so squares start
	    // again at (100,300) after a resize.
	    renderer.addRendererActionListener(new RendererActionListener() {
			@Override
			public void mouseUpRight(Renderer source, int x, int y) { }		
			@Override
			public void mouseUpLeft(Renderer source, int x, int y) { }		
			@Override
			public void mouseMovedByRightPressed(Renderer source, int x, int y) {
			}		
			@Override
			public void mouseMovedByLeftPressed(Renderer source, int x, int y) {
				
			}		
			@Override
			public void mouseMoved(Renderer source, int x, int y) {	}		
			@Override
			public void mouseHovered(Renderer source, int x, int y) {
			}		
			@Override
			public void mouseDownRight(Renderer source, int x, int y) {
			}		
			@Override
			public void mouseDownLeft(Renderer source, int x, int y) {
			}		
			@Override
			public void mouseDoubleClicked(Renderer source, int x,
					int y) {
			}		
			@Override
			public void initializedDrawingArea(Renderer source) { }			
			@Override
			public void dispose() {}		
			@Override
			public void resizedDrawingArea(Renderer source) {
				SHIFT = 0;
			}		
			@Override
			public void repaintDrawingArea(Renderer source) {}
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
