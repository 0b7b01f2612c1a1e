/*
 * Editor input for the VM Explorer that carries the grouping column index and restores or saves
 * the BoardsController state along with it. The persistable writes the index and the controller
 * state and names the factory id used to read them back. Any two instances compare equal.
 */
package com.sap.jvm.profiling.ui.workbench.views.vmexplorer;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;
import com.sap.jvm.profiling.ui.widgets.vmexplorer.BoardsController;
import com.sap.jvm.profiling.ui.workbench.views.ProfilingEditorInput;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPersistableElement;

public class VmExplorerInput implements ProfilingEditorInput {
	private static final String KEY_GROUP_IDX = "GROUP_IDX";
	private int groupIdx = 0;
	
	public VmExplorerInput() {
		groupIdx = 0;
		// Without a memento, the controller is restored from null.
		BoardsController.get().restoreControllerState(null);
	}

	public VmExplorerInput(IMemento memento) {
		Integer groupIndex = memento.getInteger(KEY_GROUP_IDX);
		// A memento without the key falls back to index 0, the first column spec.
		groupIdx = (groupIndex == null) ? 0 : groupIndex;
		BoardsController.get().restoreControllerState(memento);
	}

	public int getGroupIdx() {
		return groupIdx;
	}

	/**
	 * Holds a VmExplorerColumnSpec ordinal, set by the editor's group listener and written out by
	 * saveState.
	 */
	public void setGroupIdx(int idx) {
		this.groupIdx = idx;
	}

	public <T> T getAdapter(Class<T> adapter) {
		return null;
	}

	public String getToolTipText() {
		return getName();
	}

	public IPersistableElement getPersistable() {
		return new IPersistableElement() {
			public void saveState(IMemento memento) {
				memento.putInteger(KEY_GROUP_IDX, groupIdx);
				BoardsController.get().saveControllerState(memento);
			}

			public String getFactoryId() {
				return "com.sap.jvm.profiling.ui.workbench.VmExplorerEditorFactory";
			}
		};
	}

	public String getName() {
		return I18n._ts(I18n.TextType.XGRP, "VM Explorer");
	}

	public ImageDescriptor getImageDescriptor() {
		return ProfilingIconsPlugin.getImageDescriptor("vm_monitor/vm_monitor.gif");
	}

	public boolean exists() {
		return true;
	}

	
	@Override
	public int hashCode() {
		// all instances are equal, so they share one fixed hash code
		return 1297459;
	}
	
	@Override
	public boolean equals(Object obj) {
		return (obj instanceof VmExplorerInput);
	}
}
