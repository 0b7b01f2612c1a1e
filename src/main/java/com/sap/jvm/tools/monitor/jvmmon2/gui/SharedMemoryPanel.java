package com.sap.jvm.tools.monitor.jvmmon2.gui;

import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.border.BevelBorder;

/**
 * Shows the configuration table and the state panel side by side in a horizontal split pane.
 */
public class SharedMemoryPanel extends JPanel {

    private static final double DIVIDER_LOCATION = 0.5d;
    private static final int DIVIDER_SIZE = 10;
    private static final int PREFERRED_HORIZONAL_SPLIT_PANE_SIZE = 400;
    private static final int PREFERRED_VERTICAL_SPLIT_PANE_SIZE = 200;

    private static final int MINIMUM_HORIZONAL_PANEL_SIZE = 150;
    private static final int MINIMUM_VERTICAL_PANEL_SIZE = 100;

    private SharedMemoryConfigurationPanel configPanel;
    private SharedMemoryStatePanel statePanel;

    public SharedMemoryPanel() {
        super(new GridLayout(1, 0));

        this.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));

        this.configPanel = new SharedMemoryConfigurationPanel();
        this.statePanel = new SharedMemoryStatePanel();

        //Create a split pane with the two panels in it.
        final JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, this.configPanel, this.statePanel);
        splitPane.setOneTouchExpandable(true);
        // The fraction is applied to the split pane's size at the time of this call.
        splitPane.setDividerLocation(DIVIDER_LOCATION);
        splitPane.setDividerSize(DIVIDER_SIZE);
        // The same 150x100 minimum applies to both sides. Dragging the divider stops where either
        // side would drop below 150 pixels wide.
        Dimension minimumSize = new Dimension(MINIMUM_HORIZONAL_PANEL_SIZE, MINIMUM_VERTICAL_PANEL_SIZE);
        //Provide minimum sizes for the two components in the split pane.

        this.configPanel.setMinimumSize(minimumSize);
        this.statePanel.setMinimumSize(minimumSize);
        // With the 10-pixel divider, a 400-pixel preferred width leaves about (400 - 10) / 2 = 195
        // pixels per side.
        splitPane.setPreferredSize(new Dimension(PREFERRED_HORIZONAL_SPLIT_PANE_SIZE,
                PREFERRED_VERTICAL_SPLIT_PANE_SIZE));

        //Add the split pane to this panel.
        add(splitPane);

    }

    /**
     * get the configuration panel.
     * @return the panel
     */
    public SharedMemoryConfigurationPanel getConfigPanel() {
        // Exposed so callers can select rows or feed VM data into each half separately.
        return this.configPanel;
    }

    /**
     * get the state panel.
     * @return the panel
     */
    public SharedMemoryStatePanel getStatePanel() {
        return this.statePanel;
    }

}
