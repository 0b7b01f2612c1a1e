/*
 * Builds, stores and reloads a filter that keeps only files opened and never closed in an IO event
 * stream. create walks an IOValueIterator and keeps a map from file id to its latest open event. A
 * close event removes that id from the map. The remaining events are packed into parallel arrays
 * inside a FilterByFileId. The reader constructor restores that element after a version check.
 * write emits the version first and then the element, the same order the reader constructor
 * consumes.
 */
package com.sap.jvm.profiling.snapshot.impl.io;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.io.event.FileCloseEvent;
import com.sap.jvm.profiling.io.event.FileOpenEvent;
import com.sap.jvm.profiling.resource.AbstractResource;
import com.sap.jvm.profiling.resource.OperationCanceledException;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.elements.FilterByFileId;
import com.sap.jvm.profiling.snapshot.filter.FileFilter;
import com.sap.jvm.profiling.snapshot.io.OpenFileFilter;

import java.io.IOException;
import java.util.HashMap;

public class OpenFileFilterImpl extends AbstractResource implements
		OpenFileFilter {
	private static final int VERSION = 0;

	// == fields ==

	private FilterByFileId filterElement;

	// == constructors ==
	public OpenFileFilterImpl(ResourceReader reader, ResourceName name,
			ProgressReporter reporter) throws IOException {
		super(name);
		// The version must be read before the element, because write puts it first in the stream.
		reader.readVersion(VERSION, VERSION);
		this.filterElement = new FilterByFileId(reader);
	}

	/**
	 * Used only by create, which supplies a freshly computed element instead of reading one.
	 */
	private OpenFileFilterImpl(FilterByFileId filterElement, ResourceName name) {
		super(name);
		this.filterElement = filterElement;
	}

	// == static create method ==

	public static OpenFileFilterImpl create(ResourceName name,
			ProgressReporter reporter) throws IOException,
			OperationCanceledException {
		IOValueIterator it = new IOValueIterator(name, reporter,
				I18n.___2("Searching for open files ... (<%> %)"));
		// Keyed by file id, so a second open of the same id replaces the first. Removing an id
		// that was never opened does nothing. The open is stored before the close is checked, so
		// an iteration that carries both for one id leaves it removed.
		HashMap<Long, FileOpenEvent> openFiles = new HashMap<Long, FileOpenEvent>();
		while (it.next()) {
			FileOpenEvent fileOpenEvent = it.getFileOpenEvent();
			if (fileOpenEvent != null) {
				openFiles.put(fileOpenEvent.getId(), fileOpenEvent);
			}
			FileCloseEvent fileCloseEvent = it.getFileCloseEvent();
			if (fileCloseEvent != null) {
				openFiles.remove(fileCloseEvent.getId());
			}
		}

		// The three arrays share one index order, taken from the map's iteration, and contIndex is
		// just each entry's position. For example, if ids 7 and 9 survive, contIndex is {0, 1}. If
		// every file was closed, all three arrays have length zero.
		long[] fileIds = new long[openFiles.size()];
		long[] fds = new long[openFiles.size()];
		long[] contIndex = new long[openFiles.size()];
		int i = 0;
		for (FileOpenEvent openEvent : openFiles.values()) {
			fileIds[i] = openEvent.getId();
			fds[i] = openEvent.getFd();
			contIndex[i] = i;
			i++;
		}
		return new OpenFileFilterImpl(new FilterByFileId(fileIds, contIndex,
				fds), name);

	}

	// == dependents ==

	public ResourceName[] getDependents() {
		return null;
	}

	// == modifiability ==

	public boolean isModifiable() {
		return false;
	}

	/**
	 * @return {@link FileFilter}
	 */
	public FileFilter getFilter() {
		return filterElement.getFilter();
	}

	// == serialization ==

	public long calculateWriteWork() {
		// Reports no write work, although write still writes the version and the element.
		return 0;
	}

	public void write(ResourceWriter writer, ProgressReporter reporter)
			throws IOException {
		writer.writeVersion(VERSION);
		filterElement.write(writer);
	}

}
