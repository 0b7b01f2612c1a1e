/*
 * Keeps a board's parsed state in step with raw bytes from a content provider. The constructor
 * parses one snapshot taken at creation, then later bytes arrive either by fetching from the
 * provider or by a caller passing a buffer in. Both paths store the buffer in currentContent and
 * reparse it through one shared step that also notifies update listeners.
 */
package com.sap.jvm.inspector.board;

import com.sap.jvm.tracing.Trace;
import com.sap.jvm.tracing.Tracer;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Iterator;

public class BoardWithProviderImpl extends BoardImpl {
	private final BoardContentProvider contentProvider;

	private ByteBuffer currentContent;

	public BoardWithProviderImpl(BoardContentProvider contentProvider, int pid)
			throws MonitorBoardFormatException {
		super(pid);
		// Parses through the parameter, since the field is not yet assigned; currentContent stays
		// null, so the first getContent fetches again.
		init(contentProvider.getContent(pid), pid);
		this.contentProvider = contentProvider;
		this.currentContent = null;
	}

	@Override
	public synchronized boolean update() {
		if (!isAlive()) {
			return false;
		} else {
			this.currentContent = contentProvider.getContent(getPid());
			return updateInternal();
		}
	}

	public synchronized boolean update(ByteBuffer content) {
		if (!isAlive()) {
			return false;
		} else {
			this.currentContent = content;
			return updateInternal();
		}
	}

	/**
	 * Listeners hear only of a successful parse; format or I/O errors are traced and yield false.
	 */
	private synchronized boolean updateInternal() {
		try {
			if (!updateBoard(currentContent, contentProvider.deliversOnlineData()))
				return false;
			@SuppressWarnings("unchecked")
			Iterator<BoardUpdateListener> iter = updateListener.iterator();
			while (iter.hasNext()) {
				((BoardUpdateListener)iter.next()).updateHasBeenProcessed(this);
			}
			return true;
		} catch (MonitorBoardFormatException ex) {
			Tracer trc = Trace.get(BoardImpl.class);
			trc.error(ex, "Update failed with MonitorBoardFormatException: " + ex.getMessage());
			return false;
		} catch (IOException ex) {
			Tracer trc = Trace.get(BoardImpl.class);
			trc.error(ex, "Update failed with IOException : " + ex.getMessage());
			return false;
		}
	}

	public synchronized ByteBuffer getContent() {
		// Fetches lazily; if the board is no longer alive, update skips the fetch and null is
		// returned.
		if (currentContent == null) update();
		return currentContent;
	}

	@Override
	public boolean belongsToOwnProcess() {
		return false;
	}

	@Override
	public ByteBuffer getCurrentByteBuffer() {
		return this.getContent();
	}
}
