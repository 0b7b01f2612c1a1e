/*
 * Builds a raised-bevel panel that shows a shared memory configuration panel and a shared memory
 * state panel side by side in a horizontal split pane. Both child panels are created once in the
 * constructor and handed out unchanged through the getters.
 */
package com.sap.jvm.tools.monitor.jvmmon.gui;

import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.border.BevelBorder;

public class SharedMemoryPanel extends JPanel {

  private static final double DIVIDER_LOCATION = 0.5;
  
  private static final int DIVIDER_SIZE = 10;
  
  private static final int PREFERRED_HORIZONAL_SPLIT_PANE_SIZE = 400;
  
  private static final int PREFERRED_VERTICAL_SPLIT_PANE_SIZE = 200;
  
  private static final int MINIMUM_HORIZONAL_PANEL_SIZE = 150;
  
  private static final int MINIMUM_VERTICAL_PANEL_SIZE = 100;
  
  private SharedMemoryConfigurationPanel configPanel;
  
  private SharedMemoryStatePanel statePanel;
  
  public SharedMemoryPanel() {
    // GridLayout with one row and any number of columns makes the single split pane fill the whole
    // panel.
    super(new GridLayout(1, 0));
    setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));

    configPanel = new SharedMemoryConfigurationPanel();
    statePanel = new SharedMemoryStatePanel();
    JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
      configPanel, statePanel);
    splitPane.setOneTouchExpandable(true);
    // The double overload treats 0.5 as a proportion of the pane's width, so the divider starts
    // halfway.
    splitPane.setDividerLocation(DIVIDER_LOCATION);
    splitPane.setDividerSize(DIVIDER_SIZE);
    // Both sides share one minimum size, so dragging the divider cannot shrink either child below
    // 150 by 100 pixels.
    Dimension minimumSize = new Dimension(MINIMUM_HORIZONAL_PANEL_SIZE,
                                          MINIMUM_VERTICAL_PANEL_SIZE);
    configPanel.setMinimumSize(minimumSize);
    statePanel.setMinimumSize(minimumSize);
    splitPane.setPreferredSize(
      new Dimension(
        PREFERRED_HORIZONAL_SPLIT_PANE_SIZE,
        PREFERRED_VERTICAL_SPLIT_PANE_SIZE));
    add(splitPane); 
  }
  
  public SharedMemoryConfigurationPanel getConfigPanel() {
    return configPanel;
  }
  
  public SharedMemoryStatePanel getStatePanel() {
    return statePanel;
  }
}
