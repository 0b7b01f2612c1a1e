/*
 * Lets the user move trace flags between an available list and an apply list, then sends the apply
 * list to each VM in the given descriptions. The constructor reads every flag constant and the
 * flags already set in any of those VMs, and removes the applied flags from the available ones. It
 * shows both groups in two TraceFlagsPanel instances backed by name-sorted SortedListModel
 * objects. actionPerformed moves the selected flags between the two models for the arrow buttons,
 * and on Ok or Apply it builds one VmTraceFlagsSet from the apply list and sets it on every VM.
 */
package com.sap.jvm.tools.monitor.jvmmon.gui;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.VmTraceFlag;
import com.sap.jvm.monitor.vm.VmTraceFlagsSet;
import com.sap.jvm.tools.monitor.jvmmon.Resources;
import com.sap.jvm.tools.monitor.jvmmon.VmDescription;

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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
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
 * This class realizes the dialog for the trace flags.  
 * It consists of two panel one for the available flags and one for the 
 * flags selected for apply and a panel with different buttons.
 * 
 */
@SuppressWarnings("serial")
public class TraceFlagsDialog extends JDialog implements ActionListener {
    /**
     * Set by showDialog to the newest instance; actionPerformed hides the dialog through this
     * field rather than through this, so it must point at the dialog whose buttons fire.
     */
    private static TraceFlagsDialog dialog;
    private TraceFlagsPanel applyPanel;
    private TraceFlagsPanel chooseFromPanel;
    /**
     * The caller's list reference is kept as it is, so it decides both which VMs are read at
     * construction and which VMs receive flags on Ok or Apply.
     */
    private ArrayList<VmDescription> vmDescriptions;

    /** Creates and shows the modal trace flags dialog */
    public static void showDialog(JFrame frame, String title, ArrayList<VmDescription> vmDescriptions)
    {
        dialog = new TraceFlagsDialog(frame, title, vmDescriptions);
        // The dialog is modal, so this call blocks until Cancel or Ok hides it.
        dialog.setVisible(true);
    }

    private TraceFlagsDialog(JFrame frame, String title, ArrayList<VmDescription> vmDescriptions)
    {
        super(frame, title, true);
        
        this.vmDescriptions = vmDescriptions;
        
        // get the available trace flags
        Vector<VmTraceFlag> allFlags = getAllFlags();
        
        // get the trace flags set in any of the connected vms
        Vector<VmTraceFlag> appliedFlags = getAppliedFlags();
        
        // remove applied flags from available flags
        allFlags.removeAll(appliedFlags);

        // Three-column grid: the available list is in column 0, the arrow buttons in column 1 and
        // the apply list in column 2. Only the two list columns have weight, so any extra space is
        // split between them.
        JPanel tracePanel = new JPanel(new GridBagLayout());
        tracePanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.BOTH;
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1.0;
        c.weighty = 1.0;
        chooseFromPanel = new TraceFlagsPanel(Resources.getText("Choose from..."), allFlags);
        tracePanel.add(chooseFromPanel, c);

        JPanel panel = new JPanel();
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        BoxLayout boxLayout = new BoxLayout(panel, BoxLayout.Y_AXIS);
        panel.setLayout(boxLayout);
        // Glue above the arrow buttons and glue below them keep the pair vertically centred.
        panel.add(Box.createGlue());
        JButton toButton = new JButton(IconManager.RightArrow);
        toButton.setActionCommand("to");
        toButton.addActionListener(this);
        toButton.setAlignmentX(JLabel.CENTER_ALIGNMENT);
        panel.add(toButton);
        toButton.setAlignmentY(JComponent.CENTER_ALIGNMENT);
        // The minimum, preferred and maximum sizes are all 0x20, so the gap between the arrows
        // stays exactly 20 pixels.
        Box.Filler hFill = new Box.Filler(new Dimension(0, 20), new Dimension(0, 20), new Dimension(0, 20));
        panel.add(hFill);
        JButton fromButton = new JButton(IconManager.LeftArrow);
        fromButton.setAlignmentX(JLabel.CENTER_ALIGNMENT);
        fromButton.setActionCommand("from");
        fromButton.addActionListener(this);
        panel.add(fromButton);
        panel.add(Box.createGlue());
        c = new GridBagConstraints();
        c.fill = GridBagConstraints.NONE;
        c.gridx = 1;
        c.gridy = 0;
        tracePanel.add(panel, c);

        c = new GridBagConstraints();
        c.fill = GridBagConstraints.BOTH;
        c.gridx = 2;
        c.gridy = 0;
        c.weightx = 1.0;
        c.weighty = 1.0;
        // appliedFlags can hold a flag once per VM that sets it; the TreeSet behind the model
        // keeps only one copy.
        applyPanel = new TraceFlagsPanel(Resources.getText("Apply..."), appliedFlags);
        tracePanel.add(applyPanel, c);
        
        JButton okButton = new JButton(Resources.getText("Ok"));
        okButton.addActionListener(this);
        okButton.setActionCommand("Ok");
        JButton applyButton = new JButton(Resources.getText("Apply"));
        applyButton.addActionListener(this);
        applyButton.setActionCommand("Apply");
        JButton cancelButton = new JButton(Resources.getText("Cancel"));
        cancelButton.setActionCommand("Cancel");
        cancelButton.addActionListener(this);
        // Pressing Enter triggers Ok.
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

    public void actionPerformed(ActionEvent e)
    {
        // *************************** Cancel button ****************************
        if ("Cancel".equals(e.getActionCommand()))
            dialog.setVisible(false);
        // *************************** Apply or Ok button ************************
        else if ("Ok".equals(e.getActionCommand()) || "Apply".equals(e.getActionCommand())) {
            // The set holds exactly the flags now in the apply list, so a flag moved back to the
            // available list is left out of it.
            VmTraceFlagsSet traceFlagsSet = new VmTraceFlagsSet();
            for (int i=0; i<applyPanel.listModel.getSize(); i++) {
                VmTraceFlag flagDescription = (VmTraceFlag)applyPanel.listModel.getElementAt(i);
                traceFlagsSet.setFlag(flagDescription);
            }
            // Every VM receives the same set; a VM that throws InvalidVmException is skipped, and
            // the remaining VMs are still updated.
            for (int i=0; i<vmDescriptions.size(); i++) {
                VmDescription vmDescription = vmDescriptions.get(i);
                try {
                    vmDescription.getVm().setTraceFlags(traceFlagsSet);
                } catch (InvalidVmException ex) {
                    // ignore for now
                }
            }
            // Apply reaches this point too but leaves the dialog open; only Ok hides it.
            if ("Ok".equals(e.getActionCommand()))
                dialog.setVisible(false);
        }
        // *************************** to button ********************************
        else if ("to".equals(e.getActionCommand())) {
            // The indices are read before either model changes, because adding or removing flags
            // shifts the sorted positions.
            int indices[] = chooseFromPanel.getSelectedIndices();
            for (int i=0; i<indices.length; i++) {
                VmTraceFlag flagDescription = (VmTraceFlag)chooseFromPanel.listModel.getElementAt(indices[i]);
                applyPanel.listModel.add(flagDescription);
            }
            // Walks the whole apply list and removes each entry from the available list.
            // removeElement returns false for flags that are not there, so only the flags just
            // moved disappear from it.
            for (int i=0; i<applyPanel.listModel.getSize(); i++) {
                VmTraceFlag flagDescription = (VmTraceFlag)applyPanel.listModel.getElementAt(i);
                chooseFromPanel.listModel.removeElement(flagDescription);
            }
            // Every old selection index is cleared, since after the move it no longer marks the
            // flag it did.
            for (int i=0; i<indices.length; i++) {
                chooseFromPanel.list.getSelectionModel().removeSelectionInterval(indices[i], indices[i]);
            }
        }
        // *************************** from button ******************************
        else if ("from".equals(e.getActionCommand())) {
            // Mirror of the "to" branch, with the source and target panels swapped.
            int indices[] = applyPanel.getSelectedIndices();
            for (int i=0; i<indices.length; i++) {
                VmTraceFlag flagDescription = (VmTraceFlag)applyPanel.listModel.getElementAt(indices[i]);
                chooseFromPanel.listModel.add(flagDescription);
            }
            for (int i=0; i<chooseFromPanel.listModel.getSize(); i++) {
                VmTraceFlag flagDescription = (VmTraceFlag)chooseFromPanel.listModel.getElementAt(i);
                applyPanel.listModel.removeElement(flagDescription);
            }
            for (int i=0; i<indices.length; i++) {
                applyPanel.list.getSelectionModel().removeSelectionInterval(indices[i], indices[i]);
            }
        }
    }
    
    /**
     * Returns a fresh Vector of every enum constant, so the constructor's removeAll changes only
     * this copy.
     */
    private Vector<VmTraceFlag> getAllFlags()
    {
        Vector<VmTraceFlag> retValue = new Vector<VmTraceFlag>();
        for (VmTraceFlag flag : VmTraceFlag.values()) {
            retValue.add(flag);
        }
        return retValue;
    }

    /**
     * Collects the flags set in each VM without merging them: if two VMs both set the same flag,
     * the result holds it twice. A VM that throws InvalidVmException adds nothing.
     */
    private Vector<VmTraceFlag> getAppliedFlags()
    {
        Vector<VmTraceFlag> retValue = new Vector<VmTraceFlag>();
        for (int i=0; i<vmDescriptions.size(); i++) {
            VmDescription vmDescription = vmDescriptions.get(i);
            VmTraceFlagsSet traceFlagsSet = null;
            try {
                traceFlagsSet = vmDescription.getVm().getTraceFlags();
            } catch (InvalidVmException ex) {
                // ignore this vm
            }
            // traceFlagsSet stays null when the call threw, and a count of zero skips the scan
            // over all constants.
            if ((traceFlagsSet != null) && (traceFlagsSet.getNrOfFlagsSet() > 0)) {
                for (VmTraceFlag flag : VmTraceFlag.values()) {
                	if (traceFlagsSet.isSet(flag))
                        retValue.add(flag);
                }
            }
         }
        return retValue;
    }

    /**
     * Orders flags by their enum constant name; because those names are unique, the TreeSet treats
     * two flags as equal only when they are the same constant.
     */
    public class NameComparatorImpl implements Comparator<VmTraceFlag> {
        public int compare(VmTraceFlag o1, VmTraceFlag o2) {
            return o1.name().compareTo(o2.name());
        }
    }
    
    /**
     * A ListModel over a name-sorted TreeSet. A flag's index is its position in sorted order, so
     * indices shift whenever a flag is added or removed.
     */
    @SuppressWarnings("rawtypes")
    public class SortedListModel extends AbstractListModel {
        // Define a SortedSet
        TreeSet<VmTraceFlag> model;
        
        public SortedListModel() {
            model = new TreeSet<VmTraceFlag>(new NameComparatorImpl());
        }
        
        public int getSize() {
            return model.size();
        }
        
        public Object getElementAt(int index) {
            // Rebuilds the array on each call; an index outside 0..size-1 throws
            // ArrayIndexOutOfBoundsException.
            return model.toArray()[index];
        }
        
        public void add(Object element) {
            // A duplicate add returns false and fires no event. A real add reports the whole range
            // as changed, because the insertion point is not tracked.
            if (model.add((VmTraceFlag)element)) {
                fireContentsChanged(this, 0, getSize());
            }
        }
        
        public void addAll(Object elements[]) {
            // The cast requires a real VmTraceFlag[]; any other array type throws
            // ClassCastException. The event fires even when nothing new was added.
            Collection<VmTraceFlag> c = Arrays.asList((VmTraceFlag[])elements);
            model.addAll(c);
            fireContentsChanged(this, 0, getSize());
        }

        public void clear() {
            model.clear();
            fireContentsChanged(this, 0, getSize());
        }
        
        public boolean contains(Object element) {
            // The name comparator casts its arguments, so passing anything other than a
            // VmTraceFlag throws ClassCastException.
            return model.contains(element);
        }
        
        public Object firstElement() {
            // Throws NoSuchElementException when the model is empty, as lastElement does.
            return model.first();
        }
        
        @SuppressWarnings("unchecked")
        public Iterator iterator() {
            return model.iterator();
        }
        
        public Object lastElement() {
            return model.last();
        }
        
        /**
         * Returns whether the flag was present, and fires a change only in that case.
         */
        public boolean removeElement(Object element) {
            boolean removed = model.remove(element);
            if (removed) {
                fireContentsChanged(this, 0, getSize());
            }
            return removed;
        }
    }

    @SuppressWarnings("serial")
	public class TraceFlagsPanel extends JPanel
    {
        /**
         * Preferred size in pixels of each list's scroll pane: 210 wide and 200 high.
         */
        private final static int PREFERRED_HORIZONTAL_SIZE = 210;
        private final static int PREFERRED_VERTICAL_SIZE = 200;
        private JList list;
        private SortedListModel listModel;
        
        public TraceFlagsPanel(String title, Vector<VmTraceFlag> data) {
            super(new GridLayout(1, 0));
            listModel = new SortedListModel();
            // Duplicate entries in data collapse into one row through the model's set.
            for (int i=0; i<data.size(); i++) {
                listModel.add(data.get(i));
            }
            list = new JList(listModel) {
                // When scrolling up by one unit from the top of a row, scroll to the start of the previous row.
                public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
                    int row;
                    // Special-cases only upward vertical scrolling while a row is visible.
                    // Example: the first visible row is 5, its top is exactly at the viewport top,
                    // and rows are 16 pixels high. The point one pixel above falls in row 4, so
                    // one unit scroll moves up 16 pixels and shows row 4 whole. If row 5 is only
                    // partly visible, or the top row is 0, the default increment is used.
                    if (orientation == SwingConstants.VERTICAL && direction < 0 && (row = getFirstVisibleIndex()) != -1) {
                        Rectangle r = getCellBounds(row, row);
                        if ((r.y == visibleRect.y) && (row != 0)) {
                            Point loc = r.getLocation();
                            loc.y--;
                            int prevIndex = locationToIndex(loc);
                            Rectangle prevR = getCellBounds(prevIndex, prevIndex);

                            // If no earlier row is found above, the result is 0, so no scroll
                            // happens.
                            if (prevR == null || prevR.y >= r.y) {
                                return 0;
                            }
                            return prevR.height;
                        }
                    }
                    return super.getScrollableUnitIncrement(visibleRect, orientation, direction);
                }
                
                public String getToolTipText(MouseEvent e) {
                    // Returns -1 on an empty list, in which case there is no tooltip; otherwise it
                    // gives the nearest row, so pointing below the last row shows the last flag's
                    // description.
                    int index = locationToIndex(e.getPoint());
                    if (index > -1) {
                        ListModel lm = getModel();
                        VmTraceFlag flagDescription = (VmTraceFlag)lm.getElementAt(index);
                        return flagDescription.getDescription();
                    }
                    return null;
                }
            };
            list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
            list.setLayoutOrientation(JList.VERTICAL);
            list.setVisibleRowCount(-1);
            JScrollPane listScroller = new JScrollPane(list);
            listScroller.setPreferredSize(new Dimension(PREFERRED_HORIZONTAL_SIZE, PREFERRED_VERTICAL_SIZE));
            listScroller.setAlignmentX(LEFT_ALIGNMENT);
            setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
            JLabel label = new JLabel(title);
            label.setLabelFor(list);
            add(label);
            // A 5-pixel gap between the title label and the list.
            add(Box.createRigidArea(new Dimension(0,5)));
            add(listScroller);
            setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        }
        
        public int[] getSelectedIndices() {
            // Returns an empty array when nothing is selected, so the move loops in
            // actionPerformed do nothing.
            if (list.isSelectionEmpty()) {
                return new int[0];
            }
            else {
                return list.getSelectedIndices();
            }
        }
    }
}
