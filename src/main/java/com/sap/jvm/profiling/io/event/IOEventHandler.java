package com.sap.jvm.profiling.io.event;

import com.sap.jvm.profiling.io.response.DisableIOTraceResponse;
import com.sap.jvm.profiling.io.response.EnableIOTraceResponse;

/**
 * IO Event Handling Callback Interface.
 */
public interface IOEventHandler {

	/**
	 * Handles an {@link EnableIOTraceResponse}
	 *
	 * @param response The {@link EnableIOTraceResponse} to handle
	 */
	public void handle(EnableIOTraceResponse response);

	/**
	 * Handles a {@link DisableIOTraceResponse} event.
	 *
	 * @param response The {@link DisableIOTraceResponse} to handle
	 */
	public void handle(DisableIOTraceResponse response);

	/**
	 * Handles a {@link FileOpenEvent} event.
	 *
	 * @param event The event to handle
	 */
	public void handle(FileOpenEvent event);
	
	/**
	 * Handles a {@link FileNotFoundEvent} event.
	 * 
	 * @param event The event to handle
	 */
	public void handle(FileNotFoundEvent event);

	/**
	 * Handles a {@link FileReadEvent} event.
	 *
	 * @param event The event to handle
	 */
	public void handle(FileReadEvent event);

	/**
	 * Handles a {@link FileWriteEvent} event.
	 *
	 * @param event The event to handle
	 */
	public void handle(FileWriteEvent event);

	/**
	 * Handles a {@link FileCloseEvent} event.
	 *
	 * @param event The event to handle
	 */
	public void handle(FileCloseEvent event);
}
