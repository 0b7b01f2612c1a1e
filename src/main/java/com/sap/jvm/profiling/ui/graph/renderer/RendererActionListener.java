package com.sap.jvm.profiling.ui.graph.renderer;

/**
 * Provides listener interface for actions fired by renderer
 */
public interface RendererActionListener {
	
	/**
	 * Fired when some IRenderer is resized
	 * @param renderer
	 */
	public void resizedDrawingArea (Renderer renderer);
	
	/**
	 * Fired when some IRenderer decides to repaint (show)
	 * @param renderer
	 */
	public void repaintDrawingArea (Renderer renderer);
	
	/**
	 * Fired when Renderer drawing canvas is first allocated and it can process
	 * visibility requests like isFocused(), which normally needed to define a visible size for rendering.
	 * @param renderer
	 */
	public void initializedDrawingArea (Renderer renderer);
	
	/**
	 * Fired when mouse is moved
	 * @param renderer
	 */
	public void mouseMoved (Renderer renderer, int x, int y);

	/**
	 * Fired when mouse is hovered
	 * @param renderer
	 */
	public void mouseHovered (Renderer renderer, int x, int y);

	/**
	 * Fired when mouse is moved after right button pressed
	 * @param renderer
	 */
	public void mouseMovedByRightPressed (Renderer renderer, int x, int y);

	/**
	 * Fired when mouse is moved after left button pressed
	 * @param renderer
	 */
	public void mouseMovedByLeftPressed (Renderer renderer, int x, int y);

	/**
	 * Fired when left button is down
	 * @param renderer
	 */
	public void mouseDownLeft (Renderer renderer, int x, int y);
	
	/**
	 * Fired when right button is down
	 * @param renderer
	 */
	public void mouseDownRight (Renderer renderer, int x, int y);
	
	/**
	 * Fired when left button is up
	 * @param renderer
	 */
	public void mouseUpLeft (Renderer renderer, int x, int y);
	
	/**
	 * Fired when right button is up
	 * @param renderer
	 */
	public void mouseUpRight (Renderer renderer, int x, int y);
	
	/**
	 * Fired when left button double click occurs
	 * @param renderer
	 */
	public void mouseDoubleClicked (Renderer renderer, int x, int y);
	
	/**
	 * Fired when renderer should be disposed
	 */
	public void dispose ();
	
}
