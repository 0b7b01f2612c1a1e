/*
 * Keeps an undo/redo history of filter stores as a bounded array of serialized snapshots of each
 * store's root entry tree. add writes a snapshot after the current position, discards any redo
 * tail and drops the oldest snapshot when the array is full. undo and redo move pos and rebuild a
 * store from the stored bytes. saveInternalState and restoreInternalState capture and roll back
 * the whole history together with one store.
 */
package com.sap.jvm.profiling.ui.workbench.filter;

import com.sap.jvm.profiling.snapshot.filter.ProfilingFilterStore;
import com.sap.jvm.profiling.snapshot.filter.ProfilingFilterStoreHistory;
import com.sap.jvm.profiling.ui.workbench.ProfilingWorkbenchPlugin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.eclipse.ui.XMLMemento;

public class ProfilingFilterStoreHistoryImpl implements ProfilingFilterStoreHistory<ProfilingFilterStore<XMLMemento>> {

	private final int maxDepth;

	/**
	 * Slots 0 to len-1 hold snapshots, and pos is the current one, -1 when the history is empty.
	 */
	private final byte[][] stores;

	private int pos;

	private int len;

	/**
	 * Store and history captured by saveInternalState; null when nothing is saved.
	 */
	private byte[] initState;

	private byte[][] initHistory;

	private int initPos;

	private int initLen;

	public ProfilingFilterStoreHistoryImpl(int maxDepth) {
		this.maxDepth = maxDepth;
		stores = new byte[maxDepth][];
		pos = -1;
		len = 0;
	}

	@Override
	public ProfilingFilterStore<XMLMemento> restoreInternalState() {
		if (initState != null) {
			// The snapshot array is restored together with pos and len.
			System.arraycopy(initHistory, 0, stores, 0, initHistory.length);
			pos = initPos;
			len = initLen;
			return restore(initState);
		}
		return null;
	}

	@Override
	public void saveInternalState(ProfilingFilterStore<XMLMemento> initStore) {
		if (initStore == null) {
			this.initState = null;
			this.initHistory = null;
		} else {
			initState = store(initStore);
			initHistory = new byte[maxDepth][];
			// Copies only the slot references; add replaces slots and never writes into a stored
			// byte array.
			System.arraycopy(stores, 0, initHistory, 0, stores.length);
			initPos = pos;
			initLen = len;
		}
	}

	@Override
	public void add(ProfilingFilterStore<XMLMemento> store) {
		byte[] data = store(store);
		// When pos is at the last slot, everything shifts left by one and the oldest snapshot is
		// dropped, e.g. with maxDepth 3 holding A,B,C, adding D leaves B,C,D.
		if (pos == maxDepth - 1) {
			// fifo
			System.arraycopy(stores, 1, stores, 0, stores.length - 1);
			pos--;
			len--;
		}

		// throw away everything after a change
		for (int i = pos + 1; i < len; i++) {
			stores[i] = null;
		}

		// The new snapshot becomes the last one, so after an undo the redo tail is gone.
		pos++;
		len = pos + 1;
		stores[pos] = data;
	}

	public boolean canRedo() {
		return len > pos + 1;
	}

	public boolean canUndo() {
		// pos 0 is the oldest kept state, so undo never moves before it.
		return pos > 0;
	}

	@Override
	public ProfilingFilterStore<XMLMemento> redo() {
		if (!canRedo()) {
			return null;
		}

		pos++;
		return restore(stores[pos]);
	}

	@Override
	public ProfilingFilterStore<XMLMemento> undo() {
		if (!canUndo()) {
			return null;
		}

		pos--;
		return restore(stores[pos]);
	}

	private static byte[] store(ProfilingFilterStore<XMLMemento> store) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			// Only the root entry tree is serialized; on IOException the error is logged and null
			// is returned.
			oos.writeObject(store.getRoot());
			oos.flush();
			return bos.toByteArray();
		} catch (IOException e) {
			ProfilingWorkbenchPlugin.getDefault().logError("Serialization failed", e); //$NON-NLS-1$
		}
		return null;
	}

	private static ProfilingFilterStore<XMLMemento> restore(byte[] data) {
		ByteArrayInputStream bis = new ByteArrayInputStream(data);
		try {
			ObjectInputStream ois = new ObjectInputStream(bis);
			// The stream must hold a ProfilingFilterStoreEntryImpl root; failures are logged and
			// yield null.
			ProfilingFilterStoreEntryImpl root = (ProfilingFilterStoreEntryImpl) ois.readObject();
			return new ProfilingFilterStoreImpl(root);
		} catch (IOException e) {
			ProfilingWorkbenchPlugin.getDefault().logError("Deserialization failed", e); //$NON-NLS-1$
		} catch (ClassNotFoundException e) {
			ProfilingWorkbenchPlugin.getDefault().logError("Deserialization failed", e); //$NON-NLS-1$
		}
		return null;
	}
}
