/*
 * Lets the user choose which trace flags are enabled on one or more monitored VMs through a modal
 * dialog with two lists. The flags and their enabled state are read from the first VM; disabled
 * flags start in the left list and enabled ones in the right. Arrow buttons move the selected
 * flags between two name-sorted list models. Ok or Apply send the ids of every flag in the right
 * list to each VM in turn. showDialog builds a new dialog on each call and keeps it in a static
 * field, which the action handler uses to hide it.
 */
package com.sap.jvm.tools.monitor.jvmmon2.gui;

import com.sap.jvm.inspector.jvmmon.MonitoredVm;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

/**
 * Acts as the listener for all five buttons and tells them apart by their action command strings.
 */
public class TraceFlagsDialog extends JDialog implements ActionListener {
	
	/**
	 * Replaced by each showDialog call; Cancel and Ok hide the dialog held here.
	 */
	private static TraceFlagsDialog dialog;
	private TraceFlagsPanel chooseFromPanel;
	private TraceFlagsPanel applyPanel;
	/**
	 * Only the first entry is read for the flag list, but every entry receives the ids on Ok or
	 * Apply.
	 */
	private List<MonitoredVm> vms;

	/**
	 * Blocks until the dialog is hidden, since the dialog is modal and setVisible(true) on a modal
	 * dialog does not return before then.
	 */
	public static void showDialog(JFrame frame, String title, List<MonitoredVm> vms) {
		dialog = new TraceFlagsDialog(frame, title, vms);
		dialog.setVisible(true);
	}
	
	private TraceFlagsDialog(JFrame frame, String title, List<MonitoredVm> vms) {
		super(frame, title, true);
		this.vms = vms;
		
		MonitoredVm.TraceFlagSpec[] allFlags;
		try {
			// The list must hold at least one VM or get(0) throws; the flags of the other VMs are
			// never read.
			allFlags = vms.get(0).getTraceFlags();
		} catch (IOException e) {
			// flags could not be read; show empty lists
			allFlags = new MonitoredVm.TraceFlagSpec[0];
		}
		
		ArrayList<MonitoredVm.TraceFlagSpec> disabledFlags = new ArrayList<MonitoredVm.TraceFlagSpec>();
		ArrayList<MonitoredVm.TraceFlagSpec> enabledFlags = new ArrayList<MonitoredVm.TraceFlagSpec>();

		// Each flag's current state decides its starting list: enabled flags go to the right,
		// disabled ones to the left.
		for (MonitoredVm.TraceFlagSpec flag: allFlags) {
			if (flag.enabled)
				enabledFlags.add(flag);
			else
				disabledFlags.add(flag);
		}
		
		JPanel tracePanel = new JPanel(new GridBagLayout());
		tracePanel.setBorder(BorderFactory.createEmptyBorder(
				0 /*top*/, 
				0, /*left*/ 
				10,/*bottom*/
				0/*right*/));
		
		{
			// Column 0 gets weight 1 in both directions, like column 2, so the two lists share any
			// extra space equally.
			GridBagConstraints c = new GridBagConstraints();
			c.fill = GridBagConstraints.BOTH;
			c.gridx = 0;
			c.gridy = 0;
			c.weightx = 1;
			c.weighty = 1;
			chooseFromPanel = new TraceFlagsPanel(
					Resources.getText("Choose from..."), //$NON-NLS-1$
					disabledFlags);
			tracePanel.add(chooseFromPanel, c);
		}
		JPanel panel = new JPanel();
		panel.setBorder(
				BorderFactory.createEmptyBorder(10, 	// top 
										  		10, 	// left 
										  		10, 	// bottom
										  		10));	// right
		// Glue above and below the arrows, with a fixed filler between them, keeps the pair
		// centred vertically.
		BoxLayout boxLayout = new BoxLayout(panel, BoxLayout.Y_AXIS);
		panel.setLayout(boxLayout);
		panel.add(Box.createGlue());
		JButton toButton = new JButton(IconManager.RightArrow);
		toButton.setActionCommand("to"); //$NON-NLS-1$
		toButton.addActionListener(this);
		toButton.setAlignmentX(0.5f);
		panel.add(toButton);
		toButton.setAlignmentY(0.5f);
		// A fixed 20-pixel vertical gap between the two arrow buttons.
		Box.Filler hFill = new Box.Filler(new Dimension(0,20), new Dimension(0,20), new Dimension(0,20));
		panel.add(hFill);
		JButton fromButton = new JButton(IconManager.LeftArrow);
		fromButton.setAlignmentX(0.5f);
		fromButton.setActionCommand("from"); //$NON-NLS-1$
		fromButton.addActionListener(this);
		panel.add(fromButton);
		panel.add(Box.createGlue());
		{
			// No weight and no fill, so the arrow column keeps its preferred width while the lists
			// stretch.
			GridBagConstraints c = new GridBagConstraints();
			c.fill = GridBagConstraints.NONE;
			c.gridx = 1;
			c.gridy = 0;
			tracePanel.add(panel, c);
		}

		{
			GridBagConstraints c = new GridBagConstraints();
			c.fill = GridBagConstraints.BOTH;
			c.gridx = 2;
			c.gridy = 0;
			c.weightx = 1;
			c.weighty = 1;
			applyPanel = new TraceFlagsPanel(
					Resources.getText("Apply..."), //$NON-NLS-1$
					enabledFlags);
			tracePanel.add(applyPanel, c);
		}

		JButton okButton = new JButton(Resources.getText("Ok")); //$NON-NLS-1$
		okButton.addActionListener(this);
		okButton.setActionCommand("Ok"); //$NON-NLS-1$
		JButton applyButton = new JButton(Resources.getText("Apply")); //$NON-NLS-1$
		applyButton.addActionListener(this);
		applyButton.setActionCommand("Apply"); //$NON-NLS-1$
		JButton cancelButton = new JButton(Resources.getText("Cancel")); //$NON-NLS-1$
		cancelButton.setActionCommand("Cancel"); //$NON-NLS-1$
		cancelButton.addActionListener(this);
		// Pressing Enter in the dialog triggers Ok.
		getRootPane().setDefaultButton(okButton);
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout());
		buttonPanel.add(okButton);
		buttonPanel.add(applyButton);
		buttonPanel.add(cancelButton);
		Container contentPane = getContentPane();
		contentPane.add(tracePanel, BorderLayout.CENTER);
		contentPane.add(buttonPanel, BorderLayout.PAGE_END);
		setLocationRelativeTo(frame);
		
		pack();
	}

	/**
	 * Manages buttons <code>Cancel</code>, <code>Ok</code>, 
	 * <code>Apply</code>, <code>to</code>, <code>from</code>.
	 */
	public void actionPerformed(ActionEvent e) {
		// Cancel only hides the dialog; list moves made so far are not sent to any VM.
		if ("Cancel".equals(e.getActionCommand())) { //$NON-NLS-1$
			dialog.setVisible(false);
		} else 
		if ("Ok".equals(e.getActionCommand()) || //$NON-NLS-1$
				"Apply".equals(e.getActionCommand())) { //$NON-NLS-1$
			// The ids come in the name order of the right list, because the sorted model returns
			// elements in that order.
			int[] ids = new int[applyPanel.listModel.getSize()];
			for (int i = 0; i < applyPanel.listModel.getSize(); i++) {
				MonitoredVm.TraceFlagSpec flag = (MonitoredVm.TraceFlagSpec) 
							applyPanel.listModel.getElementAt(i);
				ids[i] = flag.id;
			}
			// Each VM gets the same array; an IOException from one VM does not stop the loop for
			// the rest.
			for (int i = 0; i < vms.size(); i++) {
				MonitoredVm vm = vms.get(i);
				try {
					vm.setTraceFlags(ids);
				} catch (IOException ex) {
					// ignored; continue with the remaining VMs
				}
			}
			// Apply leaves the dialog open, while Ok also hides it.
			if ("Ok".equals(e.getActionCommand())) { //$NON-NLS-1$
				dialog.setVisible(false);
			}
		} else
		if ("to".equals(e.getActionCommand())) { //$NON-NLS-1$
			// Move: each selected left entry is added to the right model, where a name already
			// present is ignored.
			int[] indices = chooseFromPanel.getSelectedIndices();
			for (int i = 0; i < indices.length; i++) {
				MonitoredVm.TraceFlagSpec flagDescription = (MonitoredVm.TraceFlagSpec) 
					chooseFromPanel.listModel.getElementAt(indices[i]);
				applyPanel.listModel.add(flagDescription);
			}
			// Removes from the left model every name now in the right one; names absent on the
			// left find no match and fire no event.
			for (int i = 0; i < applyPanel.listModel.getSize(); i++) {
				MonitoredVm.TraceFlagSpec flagDescription = (MonitoredVm.TraceFlagSpec) 
					applyPanel.listModel.getElementAt(i);	
				chooseFromPanel.listModel.removeElement(flagDescription);
			}
			// Example: with 5 entries and indices {1,3,4} selected, 3 move and 2 remain, so
			// indices 3 and 4 are out of range and cleared, while index 1 stays selected on
			// whatever entry now sits there.
			int newSize = chooseFromPanel.listModel.getSize();
			// Going from the highest index down keeps lower indices in place, since
			// removeIndexInterval shifts the indices above the removed one.
			for (int i = indices.length - 1; i >= 0; i--)
				if (indices[i] >= newSize)
					chooseFromPanel.list.getSelectionModel().
						removeIndexInterval(indices[i], indices[i]);
		} else 
		if ("from".equals(e.getActionCommand())) { //$NON-NLS-1$
			// Mirror of the "to" branch with the two panels swapped.
			int[] indices = applyPanel.getSelectedIndices();
			for (int i = 0; i < indices.length; i++) {
				MonitoredVm.TraceFlagSpec flagDescription = (MonitoredVm.TraceFlagSpec) 
					applyPanel.listModel.getElementAt(indices[i]);	
				chooseFromPanel.listModel.add(flagDescription);
			}
			for (int i = 0; i < chooseFromPanel.listModel.getSize(); i++) {
				MonitoredVm.TraceFlagSpec flagDescription = (MonitoredVm.TraceFlagSpec) 
					chooseFromPanel.listModel.getElementAt(i);	
				applyPanel.listModel.removeElement(flagDescription);
			}
			// update selection in this list
			int newSize = applyPanel.listModel.getSize();
			for (int i = indices.length - 1; i >= 0; i--)
				if (indices[i] >= newSize)
					applyPanel.list.getSelectionModel().
						removeIndexInterval(indices[i], indices[i]);			
		}
	}
	
	/**
	 * Compares by name alone, so two specs with equal names count as the same element in the
	 * sorted set.
	 */
	public class NameComparatorImpl implements Comparator<MonitoredVm.TraceFlagSpec> {

		public int compare(MonitoredVm.TraceFlagSpec o1,
				MonitoredVm.TraceFlagSpec o2) {
			return o1.name.compareTo(o2.name);
		}
	}
	
	/**
	 * This class implements list model which contains trace flag description objects sorted by name. 
	 * Sorting is provided by TreeSet abstract data structure.
	 */
	public class SortedListModel extends AbstractListModel {
		
		/**
		 * Ordering, duplicates and remove all go by name through the comparator, not by equals.
		 */
		TreeSet<MonitoredVm.TraceFlagSpec> model;
		
		public SortedListModel() {
			model = new TreeSet<MonitoredVm.TraceFlagSpec>(new NameComparatorImpl());
		}
		
		public int getSize() {
			return model.size();
		}

		public Object getElementAt(int index) {
			// Copies the set to an array on each call, so one lookup costs time linear in the set
			// size; the index follows name order.
			return model.toArray()[index];
		}

		public void add(Object element) {
			// The event fires only when the set changed; a name already present adds nothing and
			// notifies no listener.
			if (model.add((MonitoredVm.TraceFlagSpec) element))
				fireContentsChanged(this, 0, getSize());
		}
		
		/**
		 * Add all elements of <code>elements</code> array into the existing model.
		 * @param elements Elements to add.
		 */
		public void addAll(Object[] elements) {
			Collection<MonitoredVm.TraceFlagSpec> c = 
				Arrays.asList((MonitoredVm.TraceFlagSpec[]) elements);
			model.addAll(c);
			// Fires even when every element was already present.
			fireContentsChanged(this, 0, getSize());
		}

	    //Remove all contents of the model.
		public void clear() {
			model.clear();
			fireContentsChanged(this, 0, getSize());
		}

		public boolean contains(Object element) {
			return model.contains(element);
		}

		public Object firstElement() {
			return model.first();
		}

		public Iterator iterator() {
			return model.iterator();
		}

		public Object lastElement() {
			return model.last();
		}

		/**
		 * Matching goes by name, so a different spec object with the same name removes the stored
		 * one.
		 */
		public boolean removeElement(Object element) {
			boolean removed = model.remove(element);
			if (removed)
				fireContentsChanged(this, 0, getSize());
			return removed;
		}
	}
	
	/**
	 * This class represents a graphic panel which can be used for manipulations with trace flag objects. Basic
	 * control over the panel is provided by the TraceFlagsDialog class. 
	 */
	public class TraceFlagsPanel extends JPanel {

		private static final int PREFERRED_HORIZONTAL_SIZE = 210;

		private static final int PREFERRED_VERTICAL_SIZE = 200;
		
		private JList list;

		private SortedListModel listModel;
		
		public TraceFlagsPanel(String title, ArrayList<MonitoredVm.TraceFlagSpec> data) {
			// This GridLayout is replaced by the BoxLayout set further down.
			super(new GridLayout(1, 0));
			this.listModel = new SortedListModel();
			for (int i = 0; i < data.size(); i++) {
				listModel.add(data.get(i));
			}
			
			//Create the list and put it in a scroll pane.
			this.list = new JList(listModel) {
				/**
				 * When scrolling up and the first visible row starts exactly at the top of the
				 * visible area, scroll by the height of the previous row; scroll by nothing if
				 * there is no such row above.
				 */
				@Override
				public int getScrollableUnitIncrement(Rectangle visibleRect,
						int orientation,
						int direction) {
					int row;
					if (orientation == SwingConstants.VERTICAL &&
							direction < 0 && 
							(row = getFirstVisibleIndex()) != -1) {
						Rectangle r = getCellBounds(row, row);
						if ((r.y == visibleRect.y) && (row != 0)) {
							Point loc = r.getLocation();
							// One pixel above the current row's top falls inside the row before
							// it.
							loc.y--;
							int prevIndex = locationToIndex(loc);
							Rectangle prevR = getCellBounds(prevIndex, prevIndex);

							// Returns 0 when no row lies above, for example when locationToIndex
							// gave back the same row.
							if (prevR == null || prevR.y >= r.y) {
								return 0;
							}
							return prevR.height;
						}
					}
					return super.getScrollableUnitIncrement(
							visibleRect, orientation, direction);
				}
				@Override
				public String getToolTipText(MouseEvent e) {
		        	// locationToIndex returns the nearest row, or -1 when the list is empty.
		        	int index = locationToIndex(e.getPoint());
		        	if (index > -1) {
		                ListModel lm = getModel();
		                MonitoredVm.TraceFlagSpec flagDescription = (MonitoredVm.TraceFlagSpec) lm
		                        .getElementAt(index);
						return flagDescription.description;
					}
					return null;
				}
			};
			this.list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			this.list.setLayoutOrientation(JList.VERTICAL);
			// With a value below 1 the row count does not fix the viewport size; the scroll pane's
			// preferred size below does.
			this.list.setVisibleRowCount(-1);
			JScrollPane listScroller = new JScrollPane(this.list);
			listScroller.setPreferredSize(
					new Dimension(
							PREFERRED_HORIZONTAL_SIZE, 
							PREFERRED_VERTICAL_SIZE));
			listScroller.setAlignmentX(LEFT_ALIGNMENT);

			setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
			
			JLabel label;
			label = new JLabel(title);
			label.setLabelFor(this.list);
			add(label);

			add(Box.createRigidArea(new Dimension(0, 5)));
			add(listScroller);
			setBorder(BorderFactory.createEmptyBorder(
					10, 	// top 
					10, 	// left 
					10, 	// bottom
					10));	// right
		}
		
		/**
		 * Returns an empty array when nothing is selected, so the move loops in the dialog run
		 * zero times.
		 */
		public int[] getSelectedIndices() {
			if (this.list.isSelectionEmpty()) {
				return new int[0];
			} else {
				return this.list.getSelectedIndices();
			}
		}
	}
}
