package com.sap.jvm.profiling.controller.impl.resource;

import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.tracing.Trace;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Keeps one fixed-size record per resource in parallel arrays indexed by slot, and mirrors each
 * change into a temporary file. A record is 12 bytes: valid (offset 0), id (1-4), parent id (5-8),
 * closed (9), expanded (10) and snapshot (11). For example, slot 3 starts at startOffset + 5 + 3 *
 * 12 = startOffset + 41. An id of 0 marks a slot that was never used. No code here sets an id back
 * to 0, so used slots always form a prefix.
 */
public final class ViewStateStore {

	// file name for temporary index file
	public static final String VIEW_STATE_FILE = "viewState.tmp";

	// number of supported resources initially
	private static final int NR_OF_EXPECTED_INDICES = 100;

	// number of expected children per resource
	private static final int NR_OF_EXPECTED_CHILDREN = 5;

	// length of packet to serialize
	private static final int PACKET_LENGTH = 12;

	/**
	 * One header byte plus the 4-byte version. Records start this far past startOffset.
	 */
	private static final int HEADER_LENGTH = 5;

	// header for viewStateStore
	private static final byte VIEW_STATE_STORE_HEADER = (byte) 0xff;

	// marker that determines the version of the payload
	private static final int VIEW_STATE_STORE_VERSION = 2;

	// file for temporary index data
	private RandomAccessResourceFile viewStateFile;

	// resource identifier for exactly one resource
	private int[] ids;
	// resource identifier of the parent resource
	private int[] parents;

	// all available children of the resource
	private int[][] children;

	// determines if the resource is closed
	private boolean[] closed;

	// determines if a resource has suffered an open/close sequence
	private boolean[] valid;

	// determines if the resource is expanded in the resource view
	private boolean[] expand;
	
	/**
	 * Marks snapshot resources. A slot that is invalid but still a snapshot is not reused by
	 * getNextFreeIndex, and it survives a reload.
	 */
	private boolean[] isSnp;

	// offset position of this store
	private long startOffset;

	/**
	 * Constructor for ViewState
	 * 
	 * @param directory
	 *            to the directory, where this file is created
	 * @throws IOException
	 */
	public ViewStateStore(final String directory) throws IOException {
		String filename = directory + "/" + VIEW_STATE_FILE;
		this.viewStateFile = new RandomAccessResourceFileImpl(filename);
		this.ids = new int[NR_OF_EXPECTED_INDICES];
		this.parents = new int[NR_OF_EXPECTED_INDICES];
		this.children = new int[NR_OF_EXPECTED_INDICES][];
		this.closed = new boolean[NR_OF_EXPECTED_INDICES];
		this.expand = new boolean[NR_OF_EXPECTED_INDICES];
		this.valid = new boolean[NR_OF_EXPECTED_INDICES];
		this.isSnp = new boolean[NR_OF_EXPECTED_INDICES];

		// All record offsets are relative to the position the file had when this store was
		// created.
		this.startOffset = this.viewStateFile.getPointer();
		
		this.viewStateFile.writeByte(VIEW_STATE_STORE_HEADER);
		this.viewStateFile.writeInt32(VIEW_STATE_STORE_VERSION);
	}

	public ViewStateStore(String directory, ResourceDataProvider dataProvider) throws IOException {
		this(directory);
		// Reading the previous contents rewrites the file, including the header just written.
		this.init(dataProvider);
		dataProvider.close();
	}

	/**
	 * Gets a value indicating whether the resource is closed
	 * @param id resource identifier
	 * @return true if the resource is closed else false 
	 */
	public synchronized boolean isClosed(int id) {
		// Unknown ids report not closed, and isOpen reports them as not open as well.
		int index = this.getIndex(id);
		if (index > -1) {
			return this.closed[index];
		}
		return false;
	}
	
	/** 
	 * Gets a value indicating whether an entry for the given resource id is existing in the viewstate. 
	 * @param id resource identifier
	 * @return true if a viewstate is available for the given resource else false
	 */
	public synchronized boolean isAvailable(final int id) {
	    final int index = this.getIndex(id);
	    return index > -1;
	}

	/**
	 * Removes an invalid snp view state entry, i.e. marks it as invalid and resets parent id. 
	 * 
	 * @param id        resource identifier that must be set to invalid eventually
	 */
	public synchronized void removeInvalidSnpEntry(final int id) {
	    final int index = getIndex(id);
	    // Callers must pass a known, closed snapshot entry. With assertions off, an unknown id
	    // only logs a warning.
	    assert (index > -1) && this.isSnp[index] && this.closed[index];
        if (index > -1) {
            // Clearing both valid and isSnp makes the slot reusable by getNextFreeIndex.
            this.valid[index] = false;
            this.parents[index] = -1;
            this.closed[index] = true;
            this.isSnp[index] = false;
            try {
                this.viewStateFile.seek(this.startOffset + HEADER_LENGTH + index * PACKET_LENGTH);
                this.viewStateFile.writeBoolean(this.valid[index]);
                // Skips the id. The later skip(1) passes over the expanded flag, so only offsets
                // 0, 5-8, 9 and 11 are rewritten.
                this.viewStateFile.skip(4);
                this.viewStateFile.writeInt32(this.parents[index]);
                this.viewStateFile.writeBoolean(this.closed[index]);
                this.viewStateFile.skip(1);
                this.viewStateFile.writeBoolean(this.isSnp[index]);
            } catch (IOException ex) {
                Trace.error("could not update the ViewStateStore on snp remove!", ex);
            }
        } else {
            Trace.warn("The resource ID = %d is unknown by the view state store!", id);
        }
	}
	
    /**
	 * Marks the given resource as opened.
	 * 
	 * @param id resource identifier
	 * @param isSnapshot marks resource as snapshot resource if true
	 */
	public synchronized void opened(int id, boolean isSnapshot) {
		int index = this.getIndex(id);
		boolean isNewView = false;
		// per default, isValid is true and isClosed is false
		boolean isValid = true;
		boolean isClosed = false;

		if (index == -1) {
			// if resource doesn't exist, then append to viewStateStore!
			index = this.getNextFreeIndex();
			isNewView = true;
		} else {
			// a closed snapshot resource stays closed and becomes invalid
			if (isSnapshot && this.closed[index]) {
				isValid = false;
				isClosed = true;
			}
		}

		if (isNewView) {
			// A new or reused slot starts without a parent.
			this.parents[index] = -1;
		}
		// An existing entry whose valid and closed flags are unchanged needs no disk write.
		boolean needsWrite = this.valid[index] != isValid || this.closed[index] != isClosed;

		// update fields
		this.valid[index] = isValid;
		this.ids[index] = id;
		this.closed[index] = isClosed;
		this.isSnp[index] = isSnapshot;

		if (isNewView || needsWrite) {
			try {
				this.viewStateFile.seek(this.startOffset + HEADER_LENGTH + index * PACKET_LENGTH);
				this.viewStateFile.writeBoolean(isValid);
				this.viewStateFile.writeInt32(id);
				if (isNewView) {
					this.viewStateFile.writeInt32(-1);
				} else {
					// Keeps the parent id already on disk for a known resource.
					this.viewStateFile.skip(4);
				}
				this.viewStateFile.writeBoolean(isClosed);
				this.viewStateFile.writeBoolean(this.expand[index]);
				this.viewStateFile.writeBoolean(this.isSnp[index]);
			} catch (IOException ex) {
				Trace.error("Could not update the ViewStateStore on open!", ex);
			}
		}
	}
	
	/**
	 * Gets the parent identifier of the given resource 
	 * @param childId resource identifier for which the parents is returned
	 * @return parent id or <code>-1</code> if no parent exist
	 */
	public synchronized int getParent(int childId) {
		int childIndex = this.getIndex(childId);
		if (childIndex == -1) {
			return -1;
		}
		return this.parents[childIndex];
	}
	
    /**
     * Sets the parent/child relationship. If the child does not exist,
     * then the child is added first!
     * 
     * @param parentId
     *            resource identifier of the parent
     * @param childId
     *            resource identifier of the child
     * @param isSnapshot
     *            <code>true</code> if the child is a snapshot resource,
     *            otherwise, <code>false</code>
     */
	public synchronized void setParent(int parentId, int childId, boolean isSnapshot) {
		// This guarantees the child has a slot, so childIndex is not -1 below.
		this.opened(childId, isSnapshot);
		int childIndex = this.getIndex(childId);
		int parentIndex = this.getIndex(parentId);
		
		// Avoids inserting the child twice and rewriting an unchanged record.
		if (this.parents[childIndex] == parentId) {
			return;
		}

		this.parents[childIndex] = parentId;
		// An unknown parent (index -1) is still recorded as the parent, but it gets no children
		// list.
		this.insertChild(parentIndex, childId);

		long pos = this.startOffset + HEADER_LENGTH + childIndex * PACKET_LENGTH;
		try {
			this.viewStateFile.seek(pos);
			// Skips the valid flag and the id to land on the parent field at offset 5.
			this.viewStateFile.skip(5);
			this.viewStateFile.writeInt32(parentId); // write parent id
		} catch (IOException e) {
			Trace.error("Could not write parent id at %d", e, pos);
		}
	}

	/**
	 * Marks the given resource as closed
	 * @param id resource identifier
	 */
	public synchronized void closed(int id) {
		int index = this.getIndex(id);
		if (index > -1) {
			this.closed[index] = true;
			// A resource that still has children stays valid and keeps its parent, so the tree can
			// still be rebuilt.
			if (!this.existsChildren(index)) {
				// only child or snapshot resources become invalid
				if(this.parents[index] > -1 || this.isSnp[index]) {
					this.valid[index] = false;
				}
				// This must run before the parent is reset to -1 below. It may recursively close
				// the parent when this was its last child and the parent is already closed.
				this.removeChild(this.parents[index], id);
				this.parents[index] = -1;
			}
			try {
				this.viewStateFile.seek(this.startOffset + HEADER_LENGTH + index * PACKET_LENGTH);
				this.viewStateFile.writeBoolean(this.valid[index]);
				this.viewStateFile.skip(4);
				this.viewStateFile.writeInt32(this.parents[index]);
				this.viewStateFile.writeBoolean(true);
			} catch (IOException ex) {
				Trace.error("could not update the ViewStateStore on close!", ex);
			}
		} else {
			Trace.warn("The resource ID = %d is unknown by the view state store!", id);
		}
	}

	/**
	 * Sets the new expand state of the given resource.
	 * @param id resource identifier
	 * @param state determines if the resource is currently expanded or not.
	 */
	public synchronized void expanded(int id, boolean state) {
		int index = this.getIndex(id);
		if (index > -1) {
			// Writes only on an actual change.
			if (this.expand[index] != state) {
				this.expand[index] = state;
				try {
					this.viewStateFile.seek(this.startOffset + HEADER_LENGTH + index * PACKET_LENGTH);
					this.viewStateFile.writeBoolean(this.valid[index]);
					// Skips id, parent and closed (4 + 4 + 1) to reach the expanded flag at offset
					// 10.
					this.viewStateFile.skip(9);
					this.viewStateFile.writeBoolean(state);
				} catch (IOException ex) {
					Trace.error("could not update the ViewStateStore on expand!", ex);
				}
			}
		} else {
			Trace.warn("The resource ID = %d is unknown by the view state store!", id);
		}
	}

	/**
	 * States if the resource is currently expanded in the resource view
	 * @param id resource identifier
	 * @return <code>true</code> if the resource is expanded else <code>false</code>
	 */
	public synchronized boolean isExpanded(final int id) {
		int index = this.getIndex(id);
		if (index < 0) {
			return false;
		}
		assert (index < this.valid.length);
		// Invalid entries always report not expanded, whatever their stored flag.
		return this.valid[index] && this.expand[index];
	}

	/**
	 * States if the resource is currently open
	 * @param id resource identifier
	 * @return <code>true</code> if the resource is open else <code>false</code>
	 */
	public synchronized boolean isOpen(final int id) {
		final int index = this.getIndex(id);
		if (index < 0) {
			return false;
		}
		assert (index < this.valid.length);
		return this.valid[index] && !this.closed[index];
	}

	/**
	 * Returns all available children of the given resource.
	 * @param id resource identifier
	 * @return all available children ids
	 */
	public synchronized int[] getChildren(final int id) {
		final int index = this.getIndex(id);
		if (index < 0) {
			return new int[0];
		}
		// Child cells holding 0 or less are gaps left by removeChild.
		final int[] tmpChildren = this.children[index];
		int length = 0;
		if (tmpChildren != null) {
			for (int i = 0; i < tmpChildren.length; i++) {
				if (tmpChildren[i] > 0) {
					length++;
				}
			}
		}

		// Returns a new, compact array that does not alias the stored children.
		final int[] retValue = new int[length];

		// perform copy, remove gaps due to deletes
		if (length > 0 && tmpChildren != null) {
			for (int i = 0, j = 0; i < tmpChildren.length; i++) {
				if (tmpChildren[i] > 0) {
					retValue[j] = tmpChildren[i];
					j++;
				}
			}
		}
		return retValue;
	}

	/**
	 * Writes the payload in an append mode.
	 * @param file underlying file resource to write in
	 * @param reporter instance to a reporter indicating the progress.
	 * @throws IOException if any exception occurs during writing to disk.
	 */
	public synchronized void writePayload(final RandomAccessFile file, final ProgressReporter reporter) throws IOException {
		
		// Uses the same header and record layout as the temporary file.
		file.writeByte(VIEW_STATE_STORE_HEADER);
		file.writeInt(VIEW_STATE_STORE_VERSION);

		for (int i = 0; i < this.ids.length; i++) {
			// The first id of 0 ends the used prefix. Invalid records are written too, and init
			// drops the non-snapshot ones on reload.
			if (this.ids[i] == 0) {
				return;
			}
			file.writeBoolean(this.valid[i]);
			file.writeInt(this.ids[i]);
			file.writeInt(this.parents[i]);
			file.writeBoolean(this.closed[i]);
			file.writeBoolean(this.expand[i]);
			file.writeBoolean(this.isSnp[i]);
		}
	}

	/**
	 * Closes the view state store including underlying index file.
	 */
	public synchronized void close() {
		this.viewStateFile.close();
	}

	/**
	 * Removes the given child id from the parent's children
	 * @param parentId resource identifier for the parent resource
	 * @param childId resource identifier for the child
	 */
	private void removeChild(final int parentId, final int childId) {
		// Covers the -1 no-parent marker and 0.
		if (parentId <= 0) {
			return;
		}
		final int parentIndex = this.getIndex(parentId);
		// A parent without a slot keeps no children list.
		if (parentIndex < 0) {
			return;
		}

		final int[] currentChildren = this.children[parentIndex];
		if (currentChildren == null) {
			return;
		}

		// invalidate corresponding child id entry 
		for (int i = 0; i < currentChildren.length; i++) {
			if (currentChildren[i] == childId) {
				// Leaves a gap that insertChild reuses and getChildren skips.
				currentChildren[i] = 0;
				break;
			}
		}

		// Closing an already closed parent again lets it become invalid once its last child is
		// gone.
		if (this.closed[parentIndex]) {
			this.closed(parentId);
		}
	}

	/**
	 * Performs a check whether children exist.
	 * @param index of the resource
	 * @return <code>true</code> if children exist else <code>false</code>
	 */
	private boolean existsChildren(final int index) {
		final int[] currentChildren = this.children[index];
		if (currentChildren != null) {
			for (int i = 0; i < currentChildren.length; i++) {
				if (currentChildren[i] > 0) {
					return true;
				}
			}
		}
		return false;
	}

	// Appends the fields to the underlying file.
	private void append(boolean isValid, int id, int parentId, boolean isClosed, boolean isExpanded, boolean isSnp) throws IOException {
		this.viewStateFile.writeBoolean(isValid);
		this.viewStateFile.writeInt32(id);
		this.viewStateFile.writeInt32(parentId);
		this.viewStateFile.writeBoolean(isClosed);
		this.viewStateFile.writeBoolean(isExpanded);
		this.viewStateFile.writeBoolean(isSnp);
	}

	// reads the tmp file and initializes layout
	private void init(ResourceDataProvider dataProvider) throws IOException {
		int index = 0;
		// An empty source leaves the file with only the header written by the constructor.
		if (!dataProvider.isEof()) {

			byte header = dataProvider.readByte();
			// 0xff marks the versioned format. Otherwise the first byte is already the valid flag
			// of the first legacy record, which has no header and is 10 bytes: valid, id, parent,
			// closed.
			if (header == VIEW_STATE_STORE_HEADER) {
			    int ver = dataProvider.readInt();
				while (!dataProvider.isEof()) {
				    boolean isValid = dataProvider.readBoolean();
                    int id = dataProvider.readInt();
                    int parentId = dataProvider.readInt();
                    boolean closedState = dataProvider.readBoolean();
                    boolean expandState = dataProvider.readBoolean();
                    // Only version 2 records carry the snapshot byte. Older versioned records are
                    // 11 bytes.
                    boolean snp = (ver == VIEW_STATE_STORE_VERSION) ? dataProvider.readBoolean() : false;
                    
                    // Entries that are neither valid nor snapshot are dropped, which compacts the
                    // slots.
                    if (!isValid && !snp) {
                        continue;
                    }
				    
                    resize(index);
                    this.ids[index] = id;
                    this.valid[index] = isValid;
                    this.closed[index] = closedState;
                    this.expand[index] = expandState;
                    this.isSnp[index] = snp;

                    if (isValid) {
                        this.parents[index] = parentId;
                    } else {
                        // Invalid snapshot entries are kept, but detached from any parent.
                        this.parents[index] = -1;
                    }	        
                    
                    index++;
				}				
			} else {
				// The first legacy record is kept even if invalid. Later ones are kept only when
				// valid.
				this.valid[index] = header != 0;
				this.ids[index] = dataProvider.readInt(); 
				this.parents[index] = dataProvider.readInt();
				this.closed[index] = dataProvider.readBoolean();
				index++;

				while (!dataProvider.isEof()) {
					final boolean isValid = dataProvider.readBoolean();
					final int id = dataProvider.readInt();
					final int parentId = dataProvider.readInt();
					final boolean closedState = dataProvider.readBoolean();
					
					if (isValid) {
						resize(index);
	
						this.ids[index] = id;
						this.parents[index] = parentId;
						this.valid[index] = true;
						this.closed[index] = closedState;
						index++;
					}	
				}
			}
			
			// write layout back...
			this.viewStateFile.seek(0);
			// The file is rewritten from its start with the compacted records, always in the
			// current version.
			this.viewStateFile.clear();

			this.viewStateFile.writeByte(VIEW_STATE_STORE_HEADER);
			this.viewStateFile.writeInt32(VIEW_STATE_STORE_VERSION);

			for (int i = 0; i < this.ids.length; i++) {
				if (this.ids[i] == 0) {
					break;
				}
				if (this.valid[i]) {
					// Children lists are rebuilt from parent ids once all records are loaded. A
					// parent that was not loaded yields index -1 and is ignored by insertChild.
					this.insertChild(this.getIndex(this.parents[i]), this.ids[i]);
				}
				append(this.valid[i], this.ids[i], this.parents[i], this.closed[i], this.expand[i], this.isSnp[i]);
			}			
		}
	}

	/**
	 * Inserts the child into the children of the given resource
	 * @param parentIndex index of the parent resource
	 * @param childId resource identifier
	 */
	private void insertChild(final int parentIndex, final int childId) {
		if (parentIndex < 0) {
			return;
		}
		int[] tmpChildren = this.children[parentIndex];

		if (tmpChildren == null) {
			tmpChildren = new int[NR_OF_EXPECTED_CHILDREN];
			this.children[parentIndex] = tmpChildren;
		}
		// first look for gaps in the storage! (also look if index already
		// exists!)
		int freeIndex = -1;
		// The whole array is scanned without an early break, so an existing entry is found even
		// after a gap. freeIndex ends on the last gap.
		for (int i = 0; i < tmpChildren.length; i++) {
			if (tmpChildren[i] <= 0) {
				freeIndex = i;
			}
			if (tmpChildren[i] == childId) {
				// nothing to do !
				return;
			}
		}

		// assign free index directly
		if (freeIndex >= 0) {
			tmpChildren[freeIndex] = childId;
			return;
		}

		// If we found neither a gap nor the entry, we have to resize!
		int newTmpChildrenSize = (tmpChildren.length * 2 > Integer.MAX_VALUE) ? Integer.MAX_VALUE : tmpChildren.length * 2;
		final int[] newTmpChildren = new int[newTmpChildrenSize];
		System.arraycopy(tmpChildren, 0, newTmpChildren, 0, tmpChildren.length);
		this.children[parentIndex] = newTmpChildren;
		newTmpChildren[tmpChildren.length] = childId;
	}

	/**
	 * Checks if resize is needed
	 * @param index of a resource
	 */
	private void resize(final int index) {
		// All parallel arrays grow together so they share valid.length. One doubling suffices
		// because callers pass at most the current length, for example growing from 100 to 200.
		if (index >= this.valid.length) {
			int newIndexSize = (this.valid.length * 2 > Integer.MAX_VALUE) ? Integer.MAX_VALUE : this.valid.length * 2;

			boolean[] newValid = new boolean[newIndexSize];
			System.arraycopy(this.valid, 0, newValid, 0, this.valid.length);

			int[] newIds = new int[newIndexSize];
			System.arraycopy(this.ids, 0, newIds, 0, this.valid.length);

			int[] newParents = new int[newIndexSize];
			System.arraycopy(this.parents, 0, newParents, 0, this.valid.length);

			boolean[] newClosed = new boolean[newIndexSize];
			System.arraycopy(this.closed, 0, newClosed, 0, this.valid.length);

			boolean[] newExpand = new boolean[newIndexSize];
			System.arraycopy(this.expand, 0, newExpand, 0, this.valid.length);
			
			boolean[] newIsSnp = new boolean[newIndexSize];
            System.arraycopy(this.isSnp, 0, newIsSnp, 0, this.valid.length);

			int[][] newChildren = new int[newIndexSize][];
			// Child arrays are carried over by reference, not copied.
			for (int i = 0; i < this.valid.length; i++) {
				newChildren[i] = this.children[i];
			}
			this.valid = newValid;
			this.ids = newIds;
			this.parents = newParents;
			this.children = newChildren;
			this.closed = newClosed;
			this.expand = newExpand;
			this.isSnp = newIsSnp;
		}

	}

	/**
	 * Gets the next free index.
	 * @return index of to be assigend
	 */
	private int getNextFreeIndex() {
		for (int i = 0; i < this.valid.length; i++) {
			// Reuses the first slot that is neither valid nor snapshot, including never-used slots
			// with id 0.
			if (!this.valid[i] && !this.isSnp[i]) {
				return i;
			}
		}
		// all resources are valid
		final int freeSlot = this.valid.length;
		resize(freeSlot);
		return freeSlot;
	}

	/**
	 * Gets the index of the given resource id
	 * @param id resource identifier
	 * @return index of the resource or <code>-1</code> if it cannot be found
	 */	
	private int getIndex(final int id) {
		// Negative ids, such as the -1 no-parent marker, never match.
		if (id < 0) {
			return -1;
		}
		for (int i = 0; i < this.ids.length; i++) {
			if (this.ids[i] == id) {
				return i;
		}
	}
		return -1;
	}
}
