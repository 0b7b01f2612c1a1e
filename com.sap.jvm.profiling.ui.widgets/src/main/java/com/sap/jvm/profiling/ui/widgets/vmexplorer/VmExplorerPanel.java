/*
 * Hosts a single data panel for the selected VM inside a fill layout; its width comes from another
 * control and its height from its own content. The constructor stores the seven actions in a fixed
 * order and calls setSelected with an empty selection. That call creates the data panel, so later
 * calls only pass the new selection to it.
 */
package com.sap.jvm.profiling.ui.widgets.vmexplorer;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class VmExplorerPanel extends Composite {

	private VmDataPanel currentPanel;
	private Action[] actions;
	private Control widthDefiningControl;
	private FormToolkit toolkit;
	private final CheckProfilingSessionsCallBack profilingSessionInfo;

	public VmExplorerPanel(Composite parent, Control widthDefiningControl, FormToolkit toolkit, final CheckProfilingSessionsCallBack profilingSessionInfo,
			Action addHostsAction, Action profileViaDebugAction, Action onlineDocumentationAction, Action fetchGcHistory, Action fetchClassStatistic,
			Action fetchHeapDump, Action fetchThreadDump) {
		super(parent, SWT.NONE);
		this.toolkit = toolkit;
		this.profilingSessionInfo = profilingSessionInfo;
		this.setLayout(new FillLayout());
		this.widthDefiningControl = widthDefiningControl;
		this.actions = new Action[] {addHostsAction, profileViaDebugAction, onlineDocumentationAction, fetchGcHistory, fetchClassStatistic, fetchHeapDump,
				fetchThreadDump};
		setSelected(new BoardAccessor[0]);
		setBackground(toolkit.getColors().getBackground());
	}
	
	public void setSelected(BoardAccessor[] selectedVms){
		boolean needsLayout = false;
		if(currentPanel==null){
			// The order of the actions array must match the data panel constructor's parameter
			// order. The parent is laid out only when the panel has just been created.
			currentPanel = new VmDataPanel(this, toolkit, profilingSessionInfo, actions[0], actions[1], actions[2], actions[3], actions[4], actions[5],
				actions[6]);
			needsLayout = true;
		}
		// Only the first selected VM is shown; an empty selection passes null.
		BoardAccessor selectedVm = selectedVms.length == 0 ? null: selectedVms[0];
		currentPanel.setSelected(selectedVm);
		if(needsLayout)
			getParent().layout(false, true);
	}
	
	public Point computeSize(int wHint, int hHint, boolean changed)
	{
		// Width follows widthDefiningControl so this panel lines up with it.
		int width   = widthDefiningControl.computeSize(wHint, hHint, changed).x;

		int height  = super.computeSize(wHint, hHint, changed).y;
		return new Point(width, height);
	}
	
	public void setBackground(Color color) {
		super.setBackground(color);
		// Skips the child while it does not exist yet or has been disposed.
		if(currentPanel != null && !currentPanel.isDisposed())
			currentPanel.setBackground(color);
	}

	public IAction getCopyAction() {
		// Returns null while no data panel exists.
		return currentPanel == null ? null : currentPanel.getCopyAction();
	}

}
