/*
 * Keeps per-resource view state (validity, parent resource, closed and expanded flags, snapshot
 * flag) in parallel slot arrays and mirrors each change into a file of fixed 12-byte packets after
 * a 5-byte header. A slot's file position is derived from its index, so each mutator updates the
 * arrays, seeks to that packet and rewrites only the fields it changed. The two-argument
 * constructor first loads a previous store through a ResourceDataProvider, keeps valid and
 * snapshot entries, rebuilds the parent-child lists and rewrites the file in the current format.
 * Parent links are kept in both directions: parents holds a child's parent id and children holds
 * each parent's live child ids, which closed uses to decide whether an entry is dropped. All
 * public methods synchronize on the store.
 */
package com.sap.jvm.profiling.controller.impl.resource;

import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.tracing.Trace;

import java.io.IOException;
import java.io.RandomAccessFile;

public final class ViewStateStore {

	public final static String VIEW_STATE_FILE = "viewState.tmp";

	private final static int NR_OF_EXPECTED_INDICES = 100;
	private final static int NR_OF_EXPECTED_CHILDREN = 5;

	/**
	 * Bytes per entry, in this order: valid flag (1), id (4), parent id (4), closed (1), expanded
	 * (1), snapshot (1), giving 12; every seek and skip count in the mutators depends on this
	 * order.
	 */
	private final static int PACKET_LENGTH = 12;
	/**
	 * One marker byte followed by the 4-byte version number.
	 */
	private final static int HEADER_LENGTH = 5;
	/**
	 * Old-format files begin directly with a record's valid flag, written as a boolean, so init
	 * tells the two formats apart by testing the first byte for this value.
	 */
	private final static byte VIEW_STATE_STORE_HEADER = -1;
	/**
	 * Version of the view state store file format. Version 2 additionally
	 * stores a snapshot property for each entry.
	 */
	private final static int VIEW_STATE_STORE_VERSION = 2;

	private RandomAccessResourceFile viewStateFile;

	/**
	 * Slot i of each parallel array describes one entry; an id of 0 marks a slot never used, and
	 * writePayload and init stop at the first such slot.
	 */
	private int[] ids;
	private int[] parents;
	/**
	 * Allocated lazily per parent slot; a removed child is overwritten with 0, so only positive
	 * ids count as live children.
	 */
	private int[][] children;
	private boolean[] closed;
	private boolean[] valid;
	private boolean[] expand;
	private boolean[] isSnp;
	/**
	 * All packet offsets are computed as startOffset + HEADER_LENGTH + index * PACKET_LENGTH.
	 */
	private long startOffset;

	public ViewStateStore(String directory) throws IOException {
		String filename = directory + "/" + VIEW_STATE_FILE;
		viewStateFile = new RandomAccessResourceFileImpl(filename);
		ids = new int[NR_OF_EXPECTED_INDICES];
		parents = new int[NR_OF_EXPECTED_INDICES];
		children = new int[NR_OF_EXPECTED_INDICES][];
		closed = new boolean[NR_OF_EXPECTED_INDICES];
		expand = new boolean[NR_OF_EXPECTED_INDICES];
		valid = new boolean[NR_OF_EXPECTED_INDICES];
		isSnp = new boolean[NR_OF_EXPECTED_INDICES];

		// Captured before the header is written, so the header sits at startOffset and slot 0
		// starts 5 bytes later.
		startOffset = viewStateFile.getPointer();
		viewStateFile.writeByte(VIEW_STATE_STORE_HEADER);
		viewStateFile.writeInt32(VIEW_STATE_STORE_VERSION);
	}

	/**
	 * init seeks and rewrites the file opened by the other constructor, so it must run after that
	 * constructor.
	 */
	public ViewStateStore(String directory, ResourceDataProvider dataProvider) throws IOException {
		this(directory);
		init(dataProvider);
		dataProvider.close();
	}

	/**
	 * Unknown ids report false here, just as open entries do; isAvailable tells the two cases
	 * apart.
	 */
	public synchronized boolean isClosed(int id) {
		int index = getIndex(id);
		if (index > -1) {
			return closed[index];
		} else {
			return false;
		}
	}

	public synchronized boolean isAvailable(int id) {
		int index = getIndex(id);
		return index > -1;
	}

	/**
	 * Resetting to invalid and non-snapshot makes the slot reusable by getNextFreeIndex. The
	 * packet is patched field by field, skipping the id and expanded bytes.
	 */
	public synchronized void removeInvalidSnpEntry(int id) {
		int index = getIndex(id);
		assert(index > -1 && isSnp[index] && closed[index]);
		if (index > -1) {
			valid[index] = false;
			parents[index] = -1;
			closed[index] = true;
			isSnp[index] = false;
			try {
				viewStateFile.seek(startOffset + HEADER_LENGTH + index * PACKET_LENGTH);
				viewStateFile.writeBoolean(valid[index]);
				viewStateFile.skip(4);
				viewStateFile.writeInt32(parents[index]);
				viewStateFile.writeBoolean(closed[index]);
				viewStateFile.skip(1);
				viewStateFile.writeBoolean(isSnp[index]);
			} catch (IOException ex) {
				Trace.error("could not update the ViewStateStore on snp remove!", ex);
			}
		} else {
			Trace.warn("The resource ID = %d is unknown by the view state store!", id);
		}
	}

	/**
	 * Marks the given resource ID as open and stores the result in the view
	 * state store.
	 * <p>
	 * If there is no entry with the given ID it adds a new entry with the given
	 * id.
	 * </p>
	 *
	 * @param id
	 *            the resource id that was opened.
	 * @param isSnapshot
	 *            determines whether the opened view shows a snapshot view.
	 */
	public synchronized void opened(int id, boolean isSnapshot) {
		int index = getIndex(id);
		boolean isNewView = false;
		boolean isValid = true;
		boolean isClosed = false;
		// An unknown id takes a free slot; a known snapshot that was closed and is opened again as
		// a snapshot is stored invalid and closed instead of open.
		if (index == -1) {
			index = getNextFreeIndex();
			isNewView = true;
		} else if (isSnapshot && closed[index]) {
			/*
			 * the snapshot was once closed and is overwritten by a new snapshot
			 * import. To avoid the double snapshot by the closed snapshot we
			 * simply mark this entry as invalid.
			 */
			isValid = false;
			/*
			 * Since we mark the entry as invalid we should close this entry to
			 * avoid a parent handling.
			 */
			isClosed = true;
		}
		if (isNewView) {
			parents[index] = -1;
		}
		valid[index] = isValid;
		ids[index] = id;
		closed[index] = isClosed;
		isSnp[index] = isSnapshot;
		try {
			viewStateFile.seek(startOffset + HEADER_LENGTH + index * PACKET_LENGTH);
			viewStateFile.writeBoolean(isValid);
			viewStateFile.writeInt32(id);
			// An existing entry keeps its stored parent, so those 4 bytes are skipped rather than
			// overwritten. Example: slot 3 begins at startOffset + 5 + 3 * 12 = startOffset + 41.
			if (isNewView) {
				viewStateFile.writeInt32(-1);
			} else {
				viewStateFile.skip(4);
			}
			viewStateFile.writeBoolean(isClosed);
			viewStateFile.writeBoolean(expand[index]);
			viewStateFile.writeBoolean(isSnp[index]);
		} catch (IOException ex) {
			Trace.error("Could not update the ViewStateStore on open!", ex);
		}
	}

	public synchronized int getParent(int childId) {
		int childIndex = getIndex(childId);
		if (childIndex == -1) {
			return -1;
		} else {
			return parents[childIndex];
		}
	}

	/**
	 * opened runs first so the child surely has a slot; if the parent id has no slot, the parent
	 * link is still stored but no children list is updated.
	 */
	public synchronized void setParent(int parentId, int childId, boolean isSnapshot) {
		opened(childId, isSnapshot);
		int childIndex = getIndex(childId);
		int parentIndex = getIndex(parentId);
		parents[childIndex] = parentId;
		insertChild(parentIndex, childId);
		long pos = startOffset + HEADER_LENGTH + childIndex * PACKET_LENGTH;
		try {
			viewStateFile.seek(pos);
			viewStateFile.skip(1 + 4); // valid + id
			viewStateFile.writeInt32(parentId);
		} catch (IOException ex) {
			Trace.error("Could not write parent id at %d", ex, pos);
		}

	}

	/**
	 * An entry that still has live children keeps its parent and validity and is only flagged
	 * closed.
	 */
	public synchronized void closed(int id) {
		int index = getIndex(id);
		if (index > -1) {
			closed[index] = true;
			// an entry that still has children stays valid
			if (!existsChildren(index)) {
				// A childless top-level non-snapshot entry stays valid, so isOpen can later report
				// it as closed rather than unknown. removeChild may call closed again for a closed
				// parent left without children, so closing cascades up a chain of closed
				// ancestors.
				if ((parents[index] > -1) || isSnp[index]) {
					valid[index] = false;
				}
				removeChild(parents[index], id);
				parents[index] = -1;
			}
			try {
				viewStateFile.seek(startOffset + HEADER_LENGTH + index * PACKET_LENGTH);
				viewStateFile.writeBoolean(valid[index]);
				viewStateFile.skip(4); // id
				viewStateFile.writeInt32(parents[index]);
				// Only the fields up to the closed flag are written; the expanded and snapshot
				// bytes keep their values.
				viewStateFile.writeBoolean(true);
			} catch (IOException ex) {
				Trace.error("could not update the ViewStateStore on close!", ex);
			}
		} else {
			Trace.warn("The resource ID = %d is unknown by the view state store!", id);
		}
	}

	public synchronized void expanded(int id, boolean state) {
		int index = getIndex(id);
		if (index > -1) {
			expand[index] = state;
			try {
				// valid is rewritten with its current value before skipping 9 bytes to reach the
				// expanded flag.
				viewStateFile.seek(startOffset + HEADER_LENGTH + index * PACKET_LENGTH);
				viewStateFile.writeBoolean(valid[index]);
				viewStateFile.skip(4 + 4 + 1); // id + parent + closed
				viewStateFile.writeBoolean(state);
			} catch (IOException ex) {
				Trace.error("could not update the ViewStateStore on expand!", ex);
			}
		} else {
			Trace.warn("The resource ID = %d is unknown by the view state store!", id);
		}
	}

	public synchronized boolean isExpanded(int id) {
		int index = getIndex(id);
		if (index < 0) {
			return false;
		}
		assert (index < valid.length);
		// An invalid entry never reports expanded, even when its flag is set.
		return valid[index] && expand[index];
	}

	public synchronized boolean isOpen(int id) {
		int index = getIndex(id);
		if (index < 0) {
			return false;
		}
		assert (index < valid.length);
		return valid[index] && !closed[index];
	}

	public synchronized int[] getChildren(int id) {
		int index = getIndex(id);
		if (index < 0) {
			return new int[0];
		}
		// Counts positive ids first, then copies them; removed children are 0, so {7, 0, 9, 0, 0}
		// yields {7, 9}.
		int[] tmpChildren = children[index];
		int length = 0;
		if (tmpChildren != null) {
			for (int i = 0; i < tmpChildren.length; i++) {
				if (tmpChildren[i] > 0) {
					length++;
				}
			}
		}
		int[] retValue = new int[length];
		if (length > 0 && tmpChildren != null) {
			int j = 0;
			for (int i = 0; i < tmpChildren.length; i++) {
				if (tmpChildren[i] > 0) {
					retValue[j] = tmpChildren[i];
					j++;
				}
			}
		}
		return retValue;
	}

	/**
	 * Writes the same header and packet layout to another file, with big-endian ints from
	 * RandomAccessFile.writeInt, and stops at the first slot whose id is 0.
	 */
	public synchronized void writePayload(RandomAccessFile file, ProgressReporter reporter) throws IOException {
		file.writeByte(VIEW_STATE_STORE_HEADER);
		file.writeInt(VIEW_STATE_STORE_VERSION);
		for (int i = 0; i < ids.length; i++) {
			if (ids[i] == 0) {
				return;
			}
			file.writeBoolean(valid[i]);
			file.writeInt(ids[i]);
			file.writeInt(parents[i]);
			file.writeBoolean(closed[i]);
			file.writeBoolean(expand[i]);
			file.writeBoolean(isSnp[i]);
		}
	}

	public synchronized void close() {
		viewStateFile.close();
	}

	// ////////////////////////////////////////////////////////////////////////
	// PRIVATE PART
	// ////////////////////////////////////////////////////////////////////////

	private void removeChild(int parentId, int childId) {
		// Parent ids of 0 or below mean no parent; parents uses -1 for that.
		if (parentId <= 0) {
			return;
		}
		int parentIndex = getIndex(parentId);
		// A parent without a slot keeps no children list.
		if (parentIndex < 0) {
			return;
		}
		int[] currentChildren = children[parentIndex];
		if (currentChildren == null) {
			return;
		}
		for (int i = 0; i < currentChildren.length; i++) {
			if (currentChildren[i] == childId) {
				currentChildren[i] = 0;
				break;
			}
		}
		// A closed parent that just lost a child is closed again so it can be invalidated and
		// detached once its last child is gone.
		if (closed[parentIndex]) {
			closed(parentId);
		}
	}

	private boolean existsChildren(int index) {
		int[] currentChildren = children[index];
		if (currentChildren != null) {
			for (int i = 0; i < currentChildren.length; i++) {
				if (currentChildren[i] > 0) {
					return true;
				}
			}
		}
		return false;
	}

	private void append(boolean isValid, int id, int parentId, boolean closedState, boolean expandState, boolean snp)
			throws IOException {
		viewStateFile.writeBoolean(isValid);
		viewStateFile.writeInt32(id);
		viewStateFile.writeInt32(parentId);
		viewStateFile.writeBoolean(closedState);
		viewStateFile.writeBoolean(expandState);
		viewStateFile.writeBoolean(snp);
	}

	/**
	 * Invalid entries that are not snapshots are dropped while loading, so the surviving entries
	 * are packed into consecutive slots from 0.
	 */
	private void init(ResourceDataProvider dataProvider) throws IOException {
		int index = 0;
		if (!dataProvider.isEof()) {
			byte header = dataProvider.readByte();
			if (header == VIEW_STATE_STORE_HEADER) {
				// inline recognition of the version to avoid backward issues
				// with older store versions
				int ver = dataProvider.readInt();
				while (!dataProvider.isEof()) {
					boolean isValid = dataProvider.readBoolean();
					int id = dataProvider.readInt();
					int parentId = dataProvider.readInt();
					boolean closedState = dataProvider.readBoolean();
					boolean expandState = dataProvider.readBoolean();
					// Only version 2 packets carry the snapshot byte; other versions are read as
					// 11-byte packets with snapshot false.
					boolean snp = (ver == 2) ? dataProvider.readBoolean() : false;

					if (!isValid && !snp) {
						continue;
					}

					resize(index);
					ids[index] = id;
					valid[index] = isValid;
					closed[index] = closedState;
					expand[index] = expandState;
					isSnp[index] = snp;
					if (isValid) {
						parents[index] = parentId;
						// getIndex finds only parents already loaded from earlier packets; a
						// parent that appears later in the stream does not receive this child in
						// its list.
						insertChild(getIndex(parentId), id);
					} else {
						parents[index] = -1;
					}
					index++;
				}
			} else {
				// this is the old format
				valid[index] = header != 0;
				ids[index] = dataProvider.readInt();
				parents[index] = dataProvider.readInt();
				closed[index] = dataProvider.readBoolean();
				insertChild(getIndex(parents[index]), ids[index]);
				index++;
				while (!dataProvider.isEof()) {
					boolean isValid = dataProvider.readBoolean();
					int id = dataProvider.readInt();
					int parentId = dataProvider.readInt();
					boolean closedState = dataProvider.readBoolean();
					if (isValid) {
						resize(index);
						ids[index] = id;
						parents[index] = parentId;
						valid[index] = true;
						closed[index] = closedState;
						insertChild(getIndex(parentId), id);
						index++;
					}
				}
			}
			// The file is rewritten in the current format with the surviving entries, so slot
			// indices and packet positions agree again.
			viewStateFile.seek(0);
			viewStateFile.clear();
			viewStateFile.writeByte(VIEW_STATE_STORE_HEADER);
			viewStateFile.writeInt32(VIEW_STATE_STORE_VERSION);

			for (int i = 0; i < ids.length; i++) {
				if (ids[i] == 0) {
					return;
				}
				append(valid[i], ids[i], parents[i], closed[i], expand[i], isSnp[i]);
			}
		}
	}

	private void insertChild(int parentIndex, int childId) {
		if (parentIndex < 0) {
			return;
		}
		int freeIndex = -1;
		int[] tmpChildren = children[parentIndex];
		if (tmpChildren == null) {
			tmpChildren = new int[NR_OF_EXPECTED_CHILDREN];
			children[parentIndex] = tmpChildren;
		}
		// The scan remembers the last free position and returns early if the child is already
		// listed, so duplicates are never added.
		for (int i = 0; i < tmpChildren.length; i++) {
			if (tmpChildren[i] <= 0) {
				freeIndex = i;
			}
			if (tmpChildren[i] == childId) {
				return;
			}
		}
		if (freeIndex >= 0) {
			tmpChildren[freeIndex] = childId;
		} else {
			int newTmpChildrenSize = tmpChildren.length * 2 > Integer.MAX_VALUE ? Integer.MAX_VALUE
					: tmpChildren.length * 2;
			int[] newTmpChildren = new int[newTmpChildrenSize];
			System.arraycopy(tmpChildren, 0, newTmpChildren, 0, tmpChildren.length);
			children[parentIndex] = newTmpChildren;
			newTmpChildren[tmpChildren.length] = childId;
		}
	}

	/**
	 * All seven arrays grow together, doubling once, so callers pass at most the current length:
	 * init advances one slot at a time and getNextFreeIndex passes the length itself. Example: 100
	 * slots become 200.
	 */
	private void resize(int index) {
		if (index >= valid.length) {
			int newIndexSize = valid.length * 2 > Integer.MAX_VALUE ? Integer.MAX_VALUE : valid.length * 2;
			boolean[] newValid = new boolean[newIndexSize];
			System.arraycopy(valid, 0, newValid, 0, valid.length);
			int[] newIds = new int[newIndexSize];
			System.arraycopy(ids, 0, newIds, 0, valid.length);
			int[] newParents = new int[newIndexSize];
			System.arraycopy(parents, 0, newParents, 0, valid.length);
			boolean[] newClosed = new boolean[newIndexSize];
			System.arraycopy(closed, 0, newClosed, 0, valid.length);
			boolean[] newExpand = new boolean[newIndexSize];
			System.arraycopy(expand, 0, newExpand, 0, valid.length);
			boolean[] newIsSnp = new boolean[newIndexSize];
			System.arraycopy(isSnp, 0, newIsSnp, 0, valid.length);
			int[][] newChildren = new int[newIndexSize][];
			for (int i = 0; i < valid.length; i++) {
				// Child lists are shared with the new outer array, not copied.
				newChildren[i] = children[i]; // it is enough to change the
				// pointer...
			}
			valid = newValid;
			ids = newIds;
			parents = newParents;
			children = newChildren;
			closed = newClosed;
			expand = newExpand;
			isSnp = newIsSnp;
		}
	}

	/**
	 * Only slots that are neither valid nor snapshots are reused; closed but valid entries and
	 * invalid snapshots keep their slots.
	 */
	private int getNextFreeIndex() {
		for (int i = 0; i < valid.length; i++) {
			if (!valid[i] && !isSnp[i]) {
				return i;
			}
		}
		int freeSlot = valid.length;
		resize(freeSlot);
		return freeSlot;
	}

	/**
	 * Linear scan over all slots; negative ids return -1 just like unknown ids.
	 */
	private int getIndex(int id) {
		if (id < 0) {
			return -1;
		}
		for (int i = 0; i < ids.length; i++) {
			if (ids[i] == id) {
				return i;
			}
		}
		return -1;
	}
}
