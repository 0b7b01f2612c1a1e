/*
 * Builds a VmPrintOutputPanel headless, sets the pattern 'a*' and prints 'baab', then checks that
 * a search position exists and that there is no next one.
 */
package com.sap.jvm.tools.monitor.jvmmon.gui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.swing.JToolBar;

import org.junit.Test;

/** jvmmon's output pane highlights the matches of the search pattern typed into its toolbar. */
public class VmPrintOutputPanelTest {

    @Test(timeout = 10000)
    public void patternThatAlsoMatchesEmptyTextFindsItsMatches() {
        System.setProperty("java.awt.headless", "true");
        VmPrintOutputPanel panel = new VmPrintOutputPanel(new JToolBar());
        panel.setSearchPattern("a*");
        panel.print("baab");
        assertTrue(panel.hasSearchPos());
        assertFalse(panel.hasNextSearchPos());
    }
}
