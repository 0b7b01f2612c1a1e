/*
 * Builds the main Swing window of a JVM monitoring tool: a toolbar, four menus, a vertical split
 * with the VM list and detail panel above and a text output panel below, and a status bar. Most
 * buttons and menu items carry a string action command and report to this frame's actionPerformed.
 * That method reads the rows currently selected in the VM list panel and then either calls the Vm
 * directly, opens a dialog, or runs a MonitorOperation and appends its text to the output panel.
 * Selection changes arrive through notify, which re-enables controls with updateControls. The menu
 * bar and toolbar are built before the list panel registers this frame as its listener, because
 * updateControls walks both of them.
 */
package com.sap.jvm.tools.monitor.jvmmon.gui;

import com.apple.eawt.Application;
import com.sap.jvm.impl.monitor.cluster.natives.ClusterNatives;
import com.sap.jvm.inspector.natives.InspectorNatives;
import com.sap.jvm.monitor.cluster.ClusterType;
import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.MonitorOperation;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.tools.monitor.jvmmon.HostConnection;
import com.sap.jvm.tools.monitor.jvmmon.Resources;
import com.sap.jvm.tools.monitor.jvmmon.VmDescription;
import com.sap.jvm.tools.monitor.jvmmon.command.PrintVirtualizationInfoCommand;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.filechooser.FileFilter;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

public class JvmMonGui extends JFrame implements ActionListener, VmListEventListener {
    /**
     * Window title. On Mac OS X, main also uses it as the application menu name.
     */
    static final String title = Resources.getText("SAP JVM Monitoring Tool");
    /**
     * Initial frame width in pixels, applied in start together with the height below (1020 x 700).
     */
    private static final int HORIZONTAL_INITIAL_SIZE = 1020;
    private static final int VERTICAL_INITIAL_SIZE = 700;
    private JMenuBar menuBar;
    private JToolBar toolBar;
    private VmPanel vmPanel;
    private VmListPanel vmListPanel;
    private VmPrintOutputPanel vmPrintOutputPanel;
    /**
     * Host connections shared with VmPanel and AddClusterDialog. The constructor seeds the list
     * with one entry built from a null host and -1.
     */
    private ArrayList<HostConnection> connectionList = new ArrayList<HostConnection>();
    /**
     * Timer that clears the status bar. setStatusBarText replaces it on each call, because a
     * cancelled java.util.Timer cannot schedule new tasks.
     */
    private Timer statusBarTimer;

    /**
     * In this file it sets only the status bar delay: 5 seconds becomes 5000 ms, used as both the
     * first delay and the repeat period.
     */
    final static int REFRESH_DELAY_SECONDS = 5;
    
    /**
     * Directory of the last approved "save output" dialog. It stays null until the first save, in
     * which case the chooser opens in its default directory.
     */
    File currentSaveDirectory = null;
    
    /**
     * Default shown in the symbol info input dialog. fillArguments overwrites it after each valid
     * positive entry.
     */
    private int lastSymbolInfoNum = 10;
    /**
     * Default shown in the flight recorder input dialog (50 at start). It is updated the same way
     * as the symbol info default.
     */
    private int lastFlightRecoderNum = 50;
    
    /**
     * Output toolbar arrow buttons. updatePrevNextButtons sets their enabled state from the output
     * panel's search position.
     */
    private JButton prevButton;
    private JButton nextButton;
    
    /**
     * Print menu counterparts of the arrow buttons, kept in fields so updatePrevNextButtons can
     * toggle them as well.
     */
    private JMenuItem prevMenuItem;
    private JMenuItem nextMenuItem;
    
    /**
     * Search field in the output toolbar. Pressing Enter applies its text as the search pattern,
     * and "clearOutput" empties it.
     */
    private JTextField searchPatternEdit;
    
    /**
     * Status bar label in the south region. setStatusBarText writes it and the timer task clears
     * it.
     */
    private JLabel statusBar;

    /**
     * Set only in main. If start is called directly, it keeps its default false and the non-Mac
     * accelerators and icon path are used.
     */
    private static boolean isMacOS;
    
    /**
     * <p>Main method which starts the GUI.</p>
     */
    public static void main(String[] args) {
        // Decided before start runs, so the system properties below are set before any Swing menu
        // bar exists.
        isMacOS = System.getProperty("os.name").startsWith("Mac OS X");
        if (isMacOS) {
            // Asks the Mac look and feel to put the JMenuBar into the screen-wide menu bar instead
            // of the window.
            System.setProperty("apple.laf.useScreenMenuBar", "true");
            System.setProperty("com.apple.mrj.application.apple.menu.about.name", title);
        }
        // start does the actual window creation. main only prepares the platform-specific
        // properties.
        start();
    }

    /**
     * Entrypoint into the Jvmmon-Gui.
     */
    public static void start() {
        // useOld defaults to true. Only a property value other than "true" hands control to the
        // jvmmon2 GUI. For example, "false" delegates and returns, while an unset property or
        // "true" stays here.
        boolean useOld = true;
        String oldProp = System.getProperty("com.sap.jvm.monitor.useOldJvmMon");
        if (oldProp != null) {
            useOld = "true".equals(oldProp);
        }
        if (!useOld) {
            // Delegates all window creation to the other GUI's start method and returns before
            // this class builds anything.
            com.sap.jvm.tools.monitor.jvmmon2.gui.JvmMonGui.start();
            return;
        }
        // The look and feel, the frame construction and the dialogs all run on the Swing event
        // dispatch thread.
        SwingUtilities.invokeLater(
            new Runnable() {
                public void run()
                {
                    // Set Look And Feel
                    try {
                        // If the system look and feel cannot be set, the stack trace is printed
                        // and the default look and feel remains in use.
                        UIManager.setLookAndFeel(
                               UIManager.getSystemLookAndFeelClassName()); 
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Sets the default locale for the whole JVM before any component is created,
                    // so later formatting uses US conventions.
                    Locale.setDefault(Locale.US);
                    // Must come before the frame is constructed, because the setting only affects
                    // frames created afterwards.
                    JFrame.setDefaultLookAndFeelDecorated(true);

                    JvmMonGui jvmMonGui = new JvmMonGui();
                    // Size is set before setLocationRelativeTo(null), because centering uses the
                    // frame's current size.
                    jvmMonGui.setSize(HORIZONTAL_INITIAL_SIZE, VERTICAL_INITIAL_SIZE);
                    jvmMonGui.setLocationRelativeTo(null);  // center on screen
                    jvmMonGui.setVisible(true); 
                    // The same image is used on both paths: as the Dock icon on Mac OS X, and as
                    // the frame icon elsewhere.
                    if (JvmMonGui.isMacOS) {
                        // set icon on Mac OS X Dock
                        Application app = Application.getApplication(); 
                        app.setDockIconImage( IconManager.AppleDocIcon ); 
                    } else {
                        // set icon on windows task bar and in application
                        jvmMonGui.setIconImage(IconManager.AppleDocIcon);
                    }
                    
                    // The frame is already visible here, so the warning dialog appears on top of
                    // it with the frame as parent.
                    if(InspectorNatives.couldElevate())
                    {
                        JOptionPane.showMessageDialog(jvmMonGui, Resources.getText("Jvmmon-Gui is not run as administrator. This might limit the number of visible JVMs."), Resources.getText("Warning"), JOptionPane.WARNING_MESSAGE);    
                    }
                }
            }
        );
    }
    
    /**
     * Construction order matters. Toolbar and menus come first, then the VM panel and listener
     * registration, then the output panel and status bar, and finally the data refresh.
     */
    public JvmMonGui() {
        super(title);

        try {
            // Seeds the connection list with one entry built from a null host and -1. If that
            // constructor throws a remote or not-bound exception, the list stays empty and VmPanel
            // receives it as is.
            connectionList.add(new HostConnection(null, -1));
        } catch (RemoteException re) {
            // do nothing
        } catch (NotBoundException nbe) {
            // do nothing
        }

        // Closing the window ends the whole JVM through System.exit.
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        JFrame.setDefaultLookAndFeelDecorated(true);

        // Created up front so the first setStatusBarText call has a timer to cancel.
        statusBarTimer = new Timer(); 
        
        // create toolbar
        {
            // createToolbar fills the bar. It is attached to the content pane later, once the
            // content pane has been replaced.
            toolBar = new JToolBar();
            createToolbar(toolBar);
        }
        
        // create and add menu bar
        {
            menuBar = new JMenuBar();
            // The menu bar is installed first. The calls below add menus in order, which gives the
            // bar order Command, Print, Dump, Debugging.
            setJMenuBar(menuBar);       
            createCommandMenu(menuBar);
            createPrintMenu(menuBar);
            createDumpMenu(menuBar);       
            createDebuggingMenu(menuBar);               
        }
                
        // create and add vm list
        {
            // VmPanel receives the shared connection list and owns the list panel. This frame only
            // keeps a reference to it.
            vmPanel = new VmPanel(connectionList);
            vmListPanel = vmPanel.getVmListPanel();
            // From now on, selection changes call notify and updateControls, which read menuBar
            // and toolBar, both already built above.
            vmListPanel.addVmListEventListener(this);
            // Selects the first row. If this notifies the listener, updatePrevNextButtons runs
            // while vmPrintOutputPanel is still null, which is why that method checks for null.
            vmListPanel.setSelectedRow(0);
        }
        
        // create and add main panel
        JPanel content = new JPanel();
        {
            content.setLayout(new BorderLayout());
            content.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
            // Replaces the default content pane, so the 2-pixel empty border frames the toolbar,
            // split pane and status bar.
            setContentPane(content);
            Container cp = getContentPane();
            
            cp.add(toolBar, BorderLayout.NORTH);
            
            // createOutputToolbar also assigns searchPatternEdit, prevButton and nextButton, so
            // those fields are null until this line.
            vmPrintOutputPanel = new VmPrintOutputPanel(createOutputToolbar());
            
            // VERTICAL_SPLIT stacks its components: the VM panel goes on top and the print output
            // below.
            JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, vmPanel, vmPrintOutputPanel);
            cp.add(splitPane, BorderLayout.CENTER);
            
            splitPane.setOneTouchExpandable(true);
            splitPane.setDividerSize(10); 
            // Installs a divider that ignores borders and removes the split pane's own border.
            flattenSplitPane(splitPane); // removes border
            
            statusBar = new JLabel();
            // The label starts empty. setStatusBarText fills it and a timer task clears it.
            cp.add(statusBar, BorderLayout.SOUTH);
        }
        
        // Initialize all the data
        vmPanel.refreshData();
    }

    /**
     * Adds the Debugging menu. Its four items send commands handled in actionPerformed: the
     * port-range and two start items open dialogs, and stop calls the Vm.
     */
    private void createDebuggingMenu(JMenuBar newMenuBar) {
 
        JMenu debuggingMenuItem = new JMenu(Resources.getText("Debugging"));
        debuggingMenuItem.setMnemonic(KeyEvent.VK_D);
        newMenuBar.add(debuggingMenuItem);  
        
        // add debugging port range menu item
        {
            // Has no accelerator. The selected rows are passed to DebuggingPortRangeDialog, and
            // the detail panel is refreshed afterwards.
            JMenuItem menuItem = new JMenuItem(Resources.getText("Set debugging port range..."));
            menuItem.addActionListener(this);
            menuItem.setActionCommand("setDebuggingPortRange");    
            debuggingMenuItem.add(menuItem);
        }  
        
        // add start debugging menu item
        {
            // F7 starts remote debugging. actionPerformed offers only VMs whose debug port is -1
            // and passes false as the dialog's last argument.
            JMenuItem menuItem = new JMenuItem(Resources.getText("Start debugging..."));
            menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F7, 0));
            menuItem.addActionListener(this);
            menuItem.setActionCommand("startDebugging");
            menuItem.setIcon(IconManager.Debugging);
            debuggingMenuItem.add(menuItem);
        }  
        
        // add start local debugging menu item
        {
            // F6 takes the same path as F7 but passes true to DebuggingDialog.
            JMenuItem menuItem = new JMenuItem(Resources.getText("Start local debugging..."));
            menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F6, 0));
            menuItem.addActionListener(this);
            menuItem.setActionCommand("startLocalDebugging");
            menuItem.setIcon(IconManager.LocalDebugging);
            debuggingMenuItem.add(menuItem);
        }  
        
        // add stop debugging menu item
        {
            // F9 calls stopDebug on every selected VM and ignores InvalidVmException.
            JMenuItem menuItem = new JMenuItem(Resources.getText("Stop debugging"));
            menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F9, 0));
            menuItem.addActionListener(this);
            menuItem.setActionCommand("stopDebugging");
            menuItem.setIcon(IconManager.StopDebugging);
            debuggingMenuItem.add(menuItem);
        }  

    }

    /**
     * Adds the Dump menu. Each item's command makes actionPerformed call a Vm dump method on every
     * selected VM, or open a parameter dialog. Failures are swallowed, and only the status bar
     * reports that the command was triggered.
     */
    private void createDumpMenu(JMenuBar newMenuBar) {
        JMenu dumpMenu = new JMenu(Resources.getText("Dump"));
        dumpMenu.setMnemonic(KeyEvent.VK_U);
        newMenuBar.add(dumpMenu);   
        
        // add dump stack trace menu item
        {
            JMenuItem dumpStackTraceMI = new JMenuItem(Resources.getText("Dump stack trace"));
            // Ctrl+S triggers the plain dump. The "with information" variant below uses Alt+S and
            // opens a dialog instead.
            dumpStackTraceMI.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.CTRL_MASK));
            dumpStackTraceMI.addActionListener(this);
            dumpStackTraceMI.setActionCommand("dumpStackTrace");
            dumpStackTraceMI.setIcon(IconManager.Stack);
            dumpMenu.add(dumpStackTraceMI);
        }   
        
        // add dump stack trace with information menu item
        {
            // Opens StackTraceDialog with the selected rows. Nothing happens when no row is
            // selected.
            JMenuItem dumpStackTraceMI = new JMenuItem(Resources.getText("Dump stack trace with information..."));
            dumpStackTraceMI.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.ALT_MASK));
            dumpStackTraceMI.addActionListener(this);
            dumpStackTraceMI.setActionCommand("dumpStackTraceWithInfo");
            dumpMenu.add(dumpStackTraceMI);
        }   
        
        // add dump heap menu item
        {
            JMenuItem dumpHeapMI = new JMenuItem(Resources.getText("Dump heap"));
            // Ctrl+H dumps the heap directly. Alt+H opens HeapDumpDialog.
            dumpHeapMI.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_H, KeyEvent.CTRL_MASK));
            dumpHeapMI.addActionListener(this);
            dumpHeapMI.setActionCommand("dumpHeap");
            dumpHeapMI.setIcon(IconManager.Heap);
            dumpMenu.add(dumpHeapMI);  
        }  
                
        // add dump heap with information menu item
        {
            // Unlike the direct dumps, this command writes no status bar text after its dialog.
            JMenuItem dumpHeapWithInfoMI = new JMenuItem(Resources.getText("Dump heap with information..."));
            dumpHeapWithInfoMI.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_H, KeyEvent.ALT_MASK));
            dumpHeapWithInfoMI.addActionListener(this);
            dumpHeapWithInfoMI.setActionCommand("dumpHeapWithInfo");
            dumpMenu.add(dumpHeapWithInfoMI);  
        }  
                
        // add dump dll info menu item
        {
            JMenuItem dumpDllInfoMI = new JMenuItem(Resources.getText("Dump DLL info"));
            dumpDllInfoMI.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L, KeyEvent.CTRL_MASK));
            dumpDllInfoMI.addActionListener(this);
            dumpDllInfoMI.setActionCommand("dumpDllInfo");
            dumpDllInfoMI.setIcon(IconManager.DLL);
            dumpMenu.add(dumpDllInfoMI);  
        }  
                
        // add dump garbage collection history menu item
        {
            JMenuItem dumpGcHistoryMI = new JMenuItem(Resources.getText("Dump garbage collection history"));
            dumpGcHistoryMI.addActionListener(this);
            dumpGcHistoryMI.setActionCommand("dumpGcHistory");
            dumpGcHistoryMI.setIcon(IconManager.GarbageHistory);
            dumpMenu.add(dumpGcHistoryMI);  
        }  
                        
        // add dump class statistic menu item
        {
            JMenuItem dumpClassStatMI = new JMenuItem(Resources.getText("Dump class statistic"));
            // Ctrl+Shift+C gives the plain class statistic and Alt+Shift+C the detailed one. Both
            // are Dump commands, separate from the Print menu versions.
            dumpClassStatMI.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK));
            dumpClassStatMI.addActionListener(this);
            dumpClassStatMI.setActionCommand("dumpClassStatistic");
            dumpClassStatMI.setIcon(IconManager.Classes);
            dumpMenu.add(dumpClassStatMI);  
        }  
                        
        // add dump detailed class statistic menu item
        {
            JMenuItem dumpDetailedClassStatMI = new JMenuItem(Resources.getText("Dump detailed class statistic"));
            dumpDetailedClassStatMI.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK));
            dumpDetailedClassStatMI.addActionListener(this);
            dumpDetailedClassStatMI.setActionCommand("dumpDetailedClassStatistic");
            dumpMenu.add(dumpDetailedClassStatMI);  
        }  
        
        // add dump Codeblobs menu item
        {
            // Opens CodeblobDumpDialog first. Only if it returns true are its method name and
            // detail flag passed to dumpCodeblobs on each selected VM.
            JMenuItem dumpCodeblobsMI = new JMenuItem(Resources.getText("Dump Codeblobs..."));
            dumpCodeblobsMI.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_B, KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK));
            dumpCodeblobsMI.addActionListener(this);
            dumpCodeblobsMI.setActionCommand("dumpCodeblobs");
            dumpMenu.add(dumpCodeblobsMI);
        }         
                                
        // add dump hserrinfo menu item
        {
            JMenuItem dumpHsErrorInfoMI = new JMenuItem(Resources.getText("Dump HsErrorInfo"));
            dumpHsErrorInfoMI.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK));
            dumpHsErrorInfoMI.addActionListener(this);
            dumpHsErrorInfoMI.setActionCommand("dumpHsErrorInfo");
            dumpMenu.add(dumpHsErrorInfoMI);  
        }     
        
        // add dump symbolinfo menu item
        {
            JMenuItem dumpSymboInfoMI = new JMenuItem(Resources.getText("Dump symbol info"));
            dumpSymboInfoMI.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I, KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK));
            dumpSymboInfoMI.addActionListener(this);
            dumpSymboInfoMI.setActionCommand("dumpSymbolInfo");
            dumpMenu.add(dumpSymboInfoMI);  
        }  
        
        // add dump safepointstate menu item
        {
            // Has no accelerator. InvalidVmException from dumpSafepointState is ignored per VM.
            JMenuItem dumpSafepointStateMI = new JMenuItem(Resources.getText("Dump safepoint state"));
            dumpSafepointStateMI.addActionListener(this);
            dumpSafepointStateMI.setActionCommand("dumpSafepointState");
            dumpMenu.add(dumpSafepointStateMI);  
        }   
    }

    /**
     * Adds the Command menu of VM-level actions. The returned menu is not used by the constructor.
     */
    private JMenu createCommandMenu(JMenuBar newMenuBar) {
 
        JMenu commandMenu = new JMenu(Resources.getText("Command"));
        commandMenu.setMnemonic(KeyEvent.VK_C);
        newMenuBar.add(commandMenu);  
       
        {   
            // F5 re-reads all data through vmPanel.refreshData. "refresh" stays enabled without a
            // selection because it is listed in actionsAlwaysAvailable.
            JMenuItem refreshMI = new JMenuItem(Resources.getText("Refresh"));
            refreshMI.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0));
            refreshMI.addActionListener(this);
            refreshMI.setActionCommand("refresh");
            refreshMI.setIcon(IconManager.Refresh);
            commandMenu.add(refreshMI);    
        }          
        
        // add entry add cluster
        {   
            // Opens AddClusterDialog with the shared connection list and refreshes afterwards.
            // Like "refresh", it stays enabled without a selection.
            JMenuItem addClusterMI = new JMenuItem(Resources.getText("Add cluster..."));
            addClusterMI.addActionListener(this);
            addClusterMI.setActionCommand("addCluster");
            addClusterMI.setIcon(IconManager.AddCluster);
            commandMenu.add(addClusterMI);    
        }        
        
        // add separator
        {
            commandMenu.addSeparator();
        }
                
        // add exit vm menu item
        {
            JMenuItem exitVmMI = new JMenuItem(Resources.getText("Exit VM"));
            // Uses Meta on Mac OS X and Ctrl elsewhere. actionPerformed asks for confirmation
            // before exiting the selected VMs.
            exitVmMI.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, isMacOS ? KeyEvent.META_MASK : KeyEvent.CTRL_MASK));
            exitVmMI.addActionListener(this);
            exitVmMI.setActionCommand("exitVM");
            commandMenu.add(exitVmMI);    
        }          

        // add force garbage collection menu item
        {
            JMenuItem forceGcMI = new JMenuItem(Resources.getText("Force garbage collection"));
            forceGcMI.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_G, isMacOS ? KeyEvent.META_MASK : KeyEvent.CTRL_MASK));
            forceGcMI.addActionListener(this);
            forceGcMI.setActionCommand("forceGc");
            forceGcMI.setIcon(IconManager.Garbage);
            commandMenu.add(forceGcMI);    
        }     
     
        // add force maximum compaction to garbage collection menu item
        {
            JMenuItem forceMaxGcMI = new JMenuItem(Resources.getText("Force maximum compaction GC"));
            forceMaxGcMI.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_G, isMacOS ? KeyEvent.META_MASK : KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK));
            forceMaxGcMI.addActionListener(this);
            forceMaxGcMI.setActionCommand("forceMaxGc");
            commandMenu.add(forceMaxGcMI);    
        } 
        
        // add retrieve complete GC history menu item
        {
            // Asks for a target file, then writes each selected VM's complete GC history to it,
            // using one file per VM when more than one VM is selected.
            JMenuItem retrieveGcHistory = new JMenuItem(Resources.getText("Retrieve complete GC history..."));
            retrieveGcHistory.addActionListener(this);
            retrieveGcHistory.setActionCommand("retrieveGcHistory");
            commandMenu.add(retrieveGcHistory);    
        } 
        
        // add stop command line profiling
        {
            // Runs only for local VMs. Remote selections trigger a warning and are skipped.
            JMenuItem stopProfilingMI = new JMenuItem(Resources.getText("Stop profiling"));
            stopProfilingMI.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, KeyEvent.ALT_MASK));
            stopProfilingMI.addActionListener(this);
            stopProfilingMI.setActionCommand("stopProfiling");
            commandMenu.add(stopProfilingMI);
        } 
        
        // change command line flags
        {
            // Checks for remote VMs the same way, then opens CommandLineFlagsDialog.
            JMenuItem changeCommandlineFlagsMI = new JMenuItem(Resources.getText("Change command line flags..."));
            changeCommandlineFlagsMI.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, KeyEvent.ALT_MASK));
            changeCommandlineFlagsMI.addActionListener(this);
            changeCommandlineFlagsMI.setActionCommand("changeCmdFlags");
            commandMenu.add(changeCommandlineFlagsMI);
        } 
          
        // set coredump to its hard limit
        {
            // Calls ClusterNatives.setCoreSizeToMax for each local selected VM.
            JMenuItem setCoreSizeToHardLimitMI = new JMenuItem(Resources.getText("Set core size limit to max"));
            setCoreSizeToHardLimitMI.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.ALT_MASK));
            setCoreSizeToHardLimitMI.addActionListener(this);
            setCoreSizeToHardLimitMI.setActionCommand("setCoreSizeToHardLimit");
            commandMenu.add(setCoreSizeToHardLimitMI);
        }                
        
        // add menunitem for "set trace flags"
        {
            // Opens TraceFlagsDialog with the selected rows and then refreshes the detail panel.
            JMenuItem setTraceFlagsMI = new JMenuItem(Resources.getText("Set trace flags..."));
            setTraceFlagsMI.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, isMacOS ? KeyEvent.META_MASK : KeyEvent.CTRL_MASK));
            setTraceFlagsMI.addActionListener(this);
            setTraceFlagsMI.setActionCommand("setTraceFlags");
            setTraceFlagsMI.setIcon(IconManager.Flags);
            commandMenu.add(setTraceFlagsMI);
        }      
        
        // add submenu item exit on non MAC OS platforms
        if (!isMacOS) {
            commandMenu.addSeparator();
            // "exit" calls System.exit(0). It is one of the commands kept enabled without a
            // selection.
            JMenuItem exitMI = new JMenuItem(Resources.getText("Exit"));
            exitMI.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F4, KeyEvent.ALT_MASK));
            exitMI.addActionListener(this);
            exitMI.setActionCommand("exit");
            commandMenu.add(exitMI);
        }
        return commandMenu;
    }

    /**
     * Toolbar buttons reuse the menu items' action commands, so a button and its menu item run the
     * same actionPerformed branch. updateControls enables them by the same command test.
     */
    private void createToolbar(JToolBar newToolBar) {
        JButton refreshButton = new JButton(IconManager.Refresh);
        refreshButton.setActionCommand("refresh");
        refreshButton.addActionListener(this);
        refreshButton.setToolTipText(Resources.getText("Refreshes the complete content"));
        newToolBar.add(refreshButton);

        JButton addClusterButton = new JButton(IconManager.AddCluster);
        addClusterButton.setActionCommand("addCluster");
        addClusterButton.addActionListener(this);
        addClusterButton.setToolTipText(Resources.getText("Add cluster..."));
        newToolBar.add(addClusterButton); 
        
        newToolBar.addSeparator();
        
        JButton dumpStackTraceButton = new JButton(IconManager.Stack);
        dumpStackTraceButton.setActionCommand("dumpStackTrace");
        dumpStackTraceButton.addActionListener(this);
        dumpStackTraceButton.setToolTipText(Resources.getText("Dump stack trace"));
        newToolBar.add(dumpStackTraceButton);  
        
        JButton dumpHeapButton = new JButton(IconManager.Heap);
        dumpHeapButton.setActionCommand("dumpHeap");
        dumpHeapButton.addActionListener(this);
        dumpHeapButton.setToolTipText(Resources.getText("Dump heap"));
        newToolBar.add(dumpHeapButton);  
        
        JButton dumpDllInfoButton = new JButton(IconManager.DLL);
        dumpDllInfoButton.setActionCommand("dumpDllInfo");
        dumpDllInfoButton.addActionListener(this);
        dumpDllInfoButton.setToolTipText(Resources.getText("Dump DLL info"));
        newToolBar.add(dumpDllInfoButton);  
        
        JButton forceGcButton = new JButton(IconManager.Garbage);
        forceGcButton.setActionCommand("forceGc");
        forceGcButton.addActionListener(this);
        forceGcButton.setToolTipText(Resources.getText("Force garbage collection"));
        newToolBar.add(forceGcButton);  
        
        JButton dumpGcHistoryButton = new JButton(IconManager.GarbageHistory);
        dumpGcHistoryButton.setActionCommand("dumpGcHistory");
        dumpGcHistoryButton.addActionListener(this);
        dumpGcHistoryButton.setToolTipText(Resources.getText("Dump garbage collection history"));
        newToolBar.add(dumpGcHistoryButton);  
        
        JButton dumpClassStatButton = new JButton(IconManager.Classes);
        dumpClassStatButton.setActionCommand("dumpClassStatistic");
        dumpClassStatButton.addActionListener(this);
        dumpClassStatButton.setToolTipText(Resources.getText("Dump class statistic"));
        newToolBar.add(dumpClassStatButton);  
        
        newToolBar.addSeparator();
        
        JButton setTraceFlagsButton = new JButton(IconManager.Flags);
        setTraceFlagsButton.setActionCommand("setTraceFlags");
        setTraceFlagsButton.addActionListener(this);
        setTraceFlagsButton.setToolTipText(Resources.getText("Set trace flags..."));
        newToolBar.add(setTraceFlagsButton);       
        
        newToolBar.addSeparator();
        
        JButton startDebuggingButton = new JButton(IconManager.Debugging);
        startDebuggingButton.setActionCommand("startDebugging");
        startDebuggingButton.addActionListener(this);
        startDebuggingButton.setToolTipText(Resources.getText("Start debugging..."));
        newToolBar.add(startDebuggingButton);  
        
        JButton startLocalDebuggingButton = new JButton(IconManager.LocalDebugging);
        startLocalDebuggingButton.setActionCommand("startLocalDebugging");
        startLocalDebuggingButton.addActionListener(this);
        startLocalDebuggingButton.setToolTipText(Resources.getText("Start local debugging..."));
        newToolBar.add(startLocalDebuggingButton);  
        
        JButton stopDebuggingButton = new JButton(IconManager.StopDebugging);
        stopDebuggingButton.setActionCommand("stopDebugging");
        stopDebuggingButton.addActionListener(this);
        stopDebuggingButton.setToolTipText(Resources.getText("Stop debugging"));
        newToolBar.add(stopDebuggingButton);  
        
        // Rollover makes the icon buttons show their border only when the mouse is over them.
        newToolBar.setRollover(true); 
    }
    
    /**
     * Adds the Print menu. Most items use MonitorOperation.toString() as their command, so the
     * fallback branch of actionPerformed can map the command back to the operation and send the
     * result text to the output panel.
     */
    private void createPrintMenu(JMenuBar newMenuBar) {
        JMenu printMenu = new JMenu(Resources.getText("Print"));
        printMenu.setMnemonic(KeyEvent.VK_P);
        newMenuBar.add(printMenu);        

        // add print stack trace menu item
        {
            JMenuItem printStackTraceMI = new JMenuItem(Resources.getText("Print stack trace"));
            printStackTraceMI.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, isMacOS ? KeyEvent.META_MASK : KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK));
            printStackTraceMI.addActionListener(this);
            // Stack trace printing gets the argument "-l" from fillArguments.
            printStackTraceMI.setActionCommand(MonitorOperation.GET_STACK_TRACE.toString());
            printMenu.add(printStackTraceMI);            
        }
        
        // add print dll info menu item
        {
            JMenuItem printDllInfoMI = new JMenuItem(Resources.getText("Print DLL info"));
            printDllInfoMI.addActionListener(this);
            printDllInfoMI.setActionCommand(MonitorOperation.GET_DLL_INFO.toString());
            printMenu.add(printDllInfoMI);               
        }
        
        // add print compressed class-space info menu item
        {
            JMenuItem printCCSInfo = new JMenuItem(Resources.getText("Print compressed class-space info"));
            printCCSInfo.addActionListener(this);
            printCCSInfo.setActionCommand(MonitorOperation.GET_CCS_INTERNALS.toString());
            printMenu.add(printCCSInfo);               
        }

        // add print gc history menu item
        {
            JMenuItem printGcHistoryMI = new JMenuItem(Resources.getText("Print garbage collection history"));
            printGcHistoryMI.addActionListener(this);
            printGcHistoryMI.setActionCommand(MonitorOperation.GET_GC_HISTORY.toString());
            printMenu.add(printGcHistoryMI);               
        }
        
        // add print class statistic menu item
        {
            JMenuItem printClassStatMI = new JMenuItem(Resources.getText("Print class statistic"));
            printClassStatMI.addActionListener(this);
            printClassStatMI.setActionCommand(MonitorOperation.GET_CLASS_STATISTIC.toString());
            printMenu.add(printClassStatMI);               
        }
        
        // add print detailed class statistic menu item
        {
            JMenuItem printDetailedClassStatMI = new JMenuItem(Resources.getText("Print detailed class statistic"));
            printDetailedClassStatMI.addActionListener(this);
            // The "Detailed" suffix keeps this command distinct from the plain class statistic.
            // actionPerformed matches it before the generic lookup and passes "true" as the only
            // argument.
            printDetailedClassStatMI.setActionCommand(MonitorOperation.GET_CLASS_STATISTIC.toString() + "Detailed");
            printMenu.add(printDetailedClassStatMI);               
        }
        
        // add print codeblobs menu item
        {
            // fillArguments opens CodeblobDumpDialog for this operation. Cancelling the dialog
            // prints nothing.
            JMenuItem printCodeblobsMI = new JMenuItem(Resources.getText("Print Codeblobs..."));
            printCodeblobsMI.addActionListener(this);
            printCodeblobsMI.setActionCommand(MonitorOperation.GET_CODE_BLOBS.toString());
            printMenu.add(printCodeblobsMI);               
        }  
                 
        // add print hserrinfo menu item
        {
            JMenuItem printHsErrorInfoMI = new JMenuItem(Resources.getText("Print HsErrorInfo"));
            printHsErrorInfoMI.addActionListener(this);
            printHsErrorInfoMI.setActionCommand(MonitorOperation.GET_HS_ERROR_INFO.toString());
            printMenu.add(printHsErrorInfoMI);               
        }  
                
        // add print symbolinfo menu item
        {
            JMenuItem printSymboInfoMI = new JMenuItem(Resources.getText("Print symbol info..."));
            printSymboInfoMI.addActionListener(this);
            // fillArguments asks for the number of symbols, defaulting to lastSymbolInfoNum.
            printSymboInfoMI.setActionCommand(MonitorOperation.GET_SYMBOL_INFO.toString());
            printMenu.add(printSymboInfoMI);               
        } 
        
        // add print virtualization info menu item
        {
            // The title is kept in a local variable because the anonymous listener also puts it
            // into the header it prints.
            String virtTitle = Resources.getText("Print virtualization info...");
            JMenuItem printVirtualizationInfo = new JMenuItem(virtTitle);
            // Uses its own listener instead of this frame, so actionPerformed never sees this
            // item. The text is computed from the row's VM internals by
            // PrintVirtualizationInfoCommand rather than by performOperation.
            printVirtualizationInfo.addActionListener(new InternalOperationActionListener() {
                public List<String> getOutput(VmDescription row) {
                    return PrintVirtualizationInfoCommand.getResultAsText(row.getVmInternals());
                }
                public String getTitel(VmDescription row) {
                    // Prints "?" when the row has no connection. Example header: >>> Performed
                    // operation "Print virtualization info..." on host "h1" with PID 4711:
                    // followed by a blank line.
                    String hostName = row.getConnection() == null ? "?" : row.getConnection().getHostname();
                    return ">>> Performed operation \"" + virtTitle + "\" on host \"" + hostName + "\" with PID " + row.getPid() + ":\n\n";
                }
                
            });
            printMenu.add(printVirtualizationInfo);               
        }  
        
        // add print signal handler menu item
        {
            JMenuItem printSignalHandlers = new JMenuItem(Resources.getText("Print signal handlers"));
            printSignalHandlers.addActionListener(this);
            printSignalHandlers.setActionCommand(MonitorOperation.GET_SIGNAL_HANDLERS.toString());
            printMenu.add(printSignalHandlers);               
        }  
                        
        // add print system information menu item
        {
            JMenuItem printSystemInformation = new JMenuItem(Resources.getText("Print system information"));
            printSystemInformation.addActionListener(this);
            // fillArguments adds the argument "full" for this operation.
            printSystemInformation.setActionCommand(MonitorOperation.GET_SYSTEM_INFORMATION.toString());
            printMenu.add(printSystemInformation);               
        }
        
        // add print system properties menu item
        {
            JMenuItem printSystemProperties = new JMenuItem(Resources.getText("Print system properties"));
            printSystemProperties.addActionListener(this);
            printSystemProperties.setActionCommand(MonitorOperation.GET_SYSTEM_PROPERTIES.toString());
            printMenu.add(printSystemProperties);
        }
        
        // print flight recorder
        {
            JMenuItem printFlightrecorderMI = new JMenuItem(Resources.getText("Print Flightrecorder..."));
            printFlightrecorderMI.addActionListener(this);
            // fillArguments asks for how many recent events to show, defaulting to
            // lastFlightRecoderNum.
            printFlightrecorderMI.setActionCommand(MonitorOperation.GET_FLIGHT_RECORDER.toString());
            printFlightrecorderMI.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, isMacOS ? KeyEvent.META_MASK : KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK));
            printMenu.add(printFlightrecorderMI);               
        }   
        
        // add print JIT information 
        {
            JMenuItem printJITInfo = new JMenuItem(Resources.getText("Print JIT info")); //$NON-NLS-1$
            printJITInfo.addActionListener(this);
            printJITInfo.setActionCommand(MonitorOperation.GET_JIT_INFO.toString());
            printMenu.add(printJITInfo);
        }
                                
                        
        // add separator
        {
            // The separator splits the operation items from the output-handling items below it.
            printMenu.addSeparator();
        }
        
        // add save print output menu item
        {       
            // Shares the "saveOutputAs" command with the output toolbar's save button.
            JMenuItem savePrintOutputAsMI = new JMenuItem(Resources.getText("Save print output as..."));
            savePrintOutputAsMI.addActionListener(this);
            savePrintOutputAsMI.setActionCommand("saveOutputAs");
            savePrintOutputAsMI.setIcon(IconManager.Save);
            printMenu.add(savePrintOutputAsMI);  
        }   
        
        // add clear print output menu item
        {   
            JMenuItem clearPrintOutputMI = new JMenuItem(Resources.getText("Clear print output"));
            clearPrintOutputMI.addActionListener(this);
            clearPrintOutputMI.setActionCommand("clearOutput");
            clearPrintOutputMI.setIcon(IconManager.Clear);
            printMenu.add(clearPrintOutputMI);  
        } 
        
        // add separator
        {
            printMenu.addSeparator();
        }
        
        // add previous match menu item
        {   
            // F3 with Ctrl, or Meta on Mac OS X, moves to the previous match. Plain F3 moves to
            // the next one.
            prevMenuItem = new JMenuItem(Resources.getText("Focus previous match"));
            prevMenuItem.addActionListener(this);
            prevMenuItem.setActionCommand("prevMatch");
            prevMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F3, isMacOS ? KeyEvent.META_MASK : KeyEvent.CTRL_MASK));
            printMenu.add(prevMenuItem);  
        }  
        
        // add next match menu item
        {   
            nextMenuItem = new JMenuItem(Resources.getText("Focus next match"));
            nextMenuItem.addActionListener(this);
            nextMenuItem.setActionCommand("nextMatch");
            nextMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0));
            printMenu.add(nextMenuItem);  
        }        
    }        

    /**
     * Builds the toolbar that VmPrintOutputPanel shows above the output text. It contains clear,
     * save, the search field and the two match buttons, and it assigns the fields for the last
     * three.
     */
    private JToolBar createOutputToolbar() {
        JToolBar outputToolbar = new JToolBar();
        
        JButton clearButton = new JButton(IconManager.Clear);
        clearButton.addActionListener(this);
        clearButton.setToolTipText(Resources.getText("Clear output text window"));
        clearButton.setActionCommand("clearOutput");
        outputToolbar.add(clearButton); 
        
        JButton saveButton = new JButton(IconManager.Save);
        saveButton.addActionListener(this);
        saveButton.setToolTipText(Resources.getText("Save the print output into a file"));
        saveButton.setActionCommand("saveOutputAs");
        outputToolbar.add(saveButton); 
        
        outputToolbar.addSeparator();
        
        JLabel searchLabel = new JLabel(Resources.getText("Search Pattern:"), JLabel.RIGHT);
        searchLabel.setToolTipText(Resources.getText("Search pattern (Ctrl-F)"));
        searchLabel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
        outputToolbar.add(searchLabel); 
        
        searchPatternEdit = new JTextField();
        // Caps the field at 150 x 30 pixels so the toolbar layout does not stretch it across the
        // whole bar.
        searchPatternEdit.setMaximumSize(new Dimension(150, 30));
        // Fires on Enter. A non-empty text becomes the search pattern and an empty text sets null,
        // which clears the search. The match buttons are then refreshed and focus returns to the
        // output text.
        searchPatternEdit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JTextField textField = (JTextField)e.getSource();
                String pattern = textField.getText();
                if (pattern.length() != 0) {
                    vmPrintOutputPanel.setSearchPattern(pattern);
                } else {
                    vmPrintOutputPanel.setSearchPattern(null);                    
                }
                updatePrevNextButtons();
                
                // move focus back to output panel 
                vmPrintOutputPanel.getTextOutput().requestFocus();
            }            
        });
        
        // set search focus on ctrl-f
        searchPatternEdit.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_F, isMacOS ? KeyEvent.META_MASK : KeyEvent.CTRL_MASK), "setSearchFocus");
        // Bound under WHEN_IN_FOCUSED_WINDOW, so Ctrl+F (Meta+F on Mac OS X) reaches
        // TextfieldFocusAction from anywhere in the window.
        searchPatternEdit.getActionMap().put("setSearchFocus", new TextfieldFocusAction(searchPatternEdit));
        searchPatternEdit.setToolTipText(Resources.getText("Search pattern (Ctrl-F)"));        
        outputToolbar.add(searchPatternEdit); 
        
        // Stored in a field because updatePrevNextButtons enables it only when the output panel
        // reports a previous match.
        prevButton = new JButton(IconManager.LeftArrow);
        prevButton.addActionListener(this);
        prevButton.setToolTipText(Resources.getText("Focus previous match"));
        prevButton.setActionCommand("prevMatch");    
        outputToolbar.add(prevButton); 
        
        nextButton = new JButton(IconManager.RightArrow);
        nextButton.addActionListener(this);
        nextButton.setToolTipText(Resources.getText("Focus next match"));
        nextButton.setActionCommand("nextMatch");      
        outputToolbar.add(nextButton); 
        
        outputToolbar.setRollover(true);  
        
        return outputToolbar;
    }
    
    /**
     * One chain of string comparisons handles every command sent to this frame. Fixed commands are
     * tested first, then the "Detailed" class statistic, and finally any MonitorOperation name.
     * Unknown commands fall through and do nothing.
     */
    public void actionPerformed(ActionEvent ev) {
        if ("refresh".equals(ev.getActionCommand())) {
            vmPanel.refreshData();        
        } else if ("exit".equals(ev.getActionCommand())) {       
            System.exit(0);
        } else if ("exitVM".equals(ev.getActionCommand())) {       
            // show confirmation dialog
            int dialogResult = JOptionPane.showConfirmDialog(this, 
                Resources.getText("Do you really want to exit the VM(s)?"),
                Resources.getText("Confirmation"),
                JOptionPane.YES_NO_OPTION);        
            
            // Only an explicit Yes continues. No or closing the dialog leaves all VMs running.
            if (dialogResult != JOptionPane.YES_OPTION) {
                return;
            }
        
            // retrieve selected rows
            List<VmDescription> rows = vmListPanel.getSelectedRows();
        
            Iterator<VmDescription> it = rows.iterator();
            while (it.hasNext()) {
                VmDescription row = it.next();  
                try {
                    // Calls exit(1) on each selected VM. An InvalidVmException skips only that VM.
                    row.getVm().exit(1);      
                } catch (InvalidVmException ex) {
                    // do nothing
                }
            }
        } else if ("dumpStackTrace".equals(ev.getActionCommand())) {  
            // retrieve selected rows
            List<VmDescription> rows = vmListPanel.getSelectedRows();
        
            Iterator<VmDescription> it = rows.iterator();
            while (it.hasNext()) {
                VmDescription row = it.next();  
                try {
                    // IOException per VM is ignored, so the status text "Triggered command
                    // dumpStackTrace" appears even if every dump failed.
                    row.getVm().printStackDump();
                } catch (IOException ex) {
                    // do nothing
                }
            }       
            setStatusBarText(Resources.getText("Triggered command") + " " + ev.getActionCommand());
        } else if ("dumpStackTraceWithInfo".equals(ev.getActionCommand())) {
            // retrieve selected rows
            List<VmDescription> rows = vmListPanel.getSelectedRows();
            
            Iterator<VmDescription> it = rows.iterator();
            // Copies the selection into a new list for the dialog. With no selection, the method
            // returns before any dialog or status text.
            ArrayList<VmDescription> vmDescriptions = new ArrayList<VmDescription>();
            
            while (it.hasNext()) {
                VmDescription row = it.next();
                vmDescriptions.add(row);
            }
            
            if (vmDescriptions.size() == 0) {
                return;
            }

            StackTraceDialog.showDialog(this, Resources.getText("Dump stack trace with information..."), vmDescriptions);
            setStatusBarText(Resources.getText("Triggered command") + " " + ev.getActionCommand());
        } else if ("setTraceFlags".equals(ev.getActionCommand())) {
            // retrieve selected rows
            List<VmDescription> rows = vmListPanel.getSelectedRows();
            
            Iterator<VmDescription> it = rows.iterator();
            ArrayList<VmDescription> vmDescriptions = new ArrayList<VmDescription>();
            
            while (it.hasNext()) {
                VmDescription row = it.next();
                vmDescriptions.add(row);
            }
            
            if (vmDescriptions.size() == 0) {
                return;
            }

            TraceFlagsDialog.showDialog(this, Resources.getText("Set trace flags..."), vmDescriptions);
            // Refreshed after the modal dialog returns, so the detail panel shows the flags as
            // they are now.
            vmPanel.getVmDetailPanel().refresh();
        } else if ("dumpHeap".equals(ev.getActionCommand())) {
            // retrieve selected rows
            List<VmDescription> rows = vmListPanel.getSelectedRows();
        
            Iterator<VmDescription> it = rows.iterator();
            while (it.hasNext()) {
                VmDescription row = it.next();  
                try {
                    row.getVm().dumpHeap();
                } catch (IOException ex) {
                    // do nothing
                }
            }    
            setStatusBarText(Resources.getText("Triggered command") + " " + ev.getActionCommand());
        } else if ("dumpHeapWithInfo".equals(ev.getActionCommand())) {
            // retrieve selected rows
            List<VmDescription> rows = vmListPanel.getSelectedRows();
            
            Iterator<VmDescription> it = rows.iterator();
            ArrayList<VmDescription> vmDescriptions = new ArrayList<VmDescription>();
            
            while (it.hasNext()) {
                VmDescription row = it.next();
                vmDescriptions.add(row);
            }
            
            if (vmDescriptions.size() == 0) {
                return;
            }
            // HeapDumpDialog gets the copied rows. No status text follows this branch.
            HeapDumpDialog.showDialog(this, Resources.getText("Dump heap with information..."), vmDescriptions);
        } else if ("dumpDllInfo".equals(ev.getActionCommand())) {
            // retrieve selected rows
            List<VmDescription> rows = vmListPanel.getSelectedRows();
        
            Iterator<VmDescription> it = rows.iterator();
            while (it.hasNext()) {
                VmDescription row = it.next();  
                try {
                    // Same pattern as the other direct dumps: IOException is ignored per VM and
                    // the status bar reports the command afterwards.
                    row.getVm().dumpDllInformation();
                } catch (IOException ex) {
                    // do nothing
                }
            }    
            setStatusBarText(Resources.getText("Triggered command") + " " + ev.getActionCommand());
        } else if ("forceGc".equals(ev.getActionCommand())) {
            // retrieve selected rows
            List<VmDescription> rows = vmListPanel.getSelectedRows();
        
            Iterator<VmDescription> it = rows.iterator();
            while (it.hasNext()) {
                VmDescription row = it.next();  
                try {
                    // forceGc can throw InvalidVmException, which is caught per VM so the
                    // remaining VMs still run their collection.
                    row.getVm().forceGc();
                } catch (InvalidVmException ex) {
                    // do nothing
                }
            }    
            setStatusBarText(Resources.getText("Triggered command") + " " + ev.getActionCommand());
        } else if ("forceMaxGc".equals(ev.getActionCommand())) {
            // retrieve selected rows
            List<VmDescription> rows = vmListPanel.getSelectedRows();
        
            Iterator<VmDescription> it = rows.iterator();
            while (it.hasNext()) {
                VmDescription row = it.next();  
                try {
                    row.getVm().forceMaxGc();
                } catch (InvalidVmException ex) {
                    // do nothing
                }
            }        
            setStatusBarText(Resources.getText("Triggered command") + " " + ev.getActionCommand());
        } else if ("retrieveGcHistory".equals(ev.getActionCommand())) {
            // get the file name of the GC history
            JFileChooser chooser = new JFileChooser();
            chooser.setDialogTitle(Resources.getText("Save complete GC history as..."));
            chooser.setMultiSelectionEnabled(false);
            // The chooser accepts directories and names ending in ".prf" in any case. The file is
            // pre-filled with the default name shown.
            chooser.setSelectedFile(new File("sapjvm_gc.prf"));
            chooser.setFileFilter(new FileFilter() {
                public String getDescription() {
                    return Resources.getText("GC History file");
                }
                public boolean accept(File f) {
                    return f.isDirectory() || f.getName().toLowerCase().endsWith(".prf");
                }});
            // Cancelling writes "Canceled command retrieveGcHistory" to the status bar and touches
            // no VM.
            if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
                setStatusBarText(Resources.getText("Canceled command") + " " + ev.getActionCommand());
                return;
            }
            File file = chooser.getSelectedFile();
            String fileName = file.getPath();
            
            // retrieve selected rows
            List<VmDescription> rows = vmListPanel.getSelectedRows();
        
            Iterator<VmDescription> it = rows.iterator();
            // With more than one selected VM, each VM gets its own file so the outputs do not
            // overwrite each other. With a single VM the chosen name is used unchanged.
            boolean multipleFiles = rows.size() > 1;
            while (it.hasNext()) {
                VmDescription row = it.next();  
                try {
                    byte[] gcHistory = row.getVm().retrieveCompleteGcHistory();
                    // A null or empty history writes no file and shows an information dialog for
                    // that VM. The loop continues with the next VM.
                    if (gcHistory != null && gcHistory.length != 0) {
                        String gcFileName;
                        if (multipleFiles) {
                            StringBuilder buffer = new StringBuilder(fileName);
                            int pid = row.getVm().getStateInfo().getPid();
                            // The "_pid" part goes in front of the last dot. Example: gc.prf for
                            // PID 4711 becomes gc_4711.prf, and a name without a dot such as gc
                            // becomes gc_4711.
                            int suffixPos = fileName.lastIndexOf('.');
                            if (suffixPos >= 0 && suffixPos < buffer.length()) {
                                buffer.insert(suffixPos, "_" + pid);
                            } else {
                                buffer.append("_" + pid);
                            }
                            gcFileName = buffer.toString();
                        } else {
                            gcFileName = fileName;
                        }
                        // An existing file is overwritten only after Yes. Choosing No skips just
                        // this VM, and the other VMs are still written.
                        if (new File(gcFileName).exists()) {
                            // show confirmation dialog
                            int result = JOptionPane.showConfirmDialog(this,
                                Resources.getText("File {0} already exists. Do you want to overwrite the existing file?", gcFileName),
                                Resources.getText("Confirm Overwrite"),
                                JOptionPane.YES_NO_OPTION,
                                JOptionPane.QUESTION_MESSAGE);
                            if (result != JOptionPane.YES_OPTION) {
                                continue;
                            }
                        }
                        
                        // Writes the whole byte array in one call. An IOException from opening or
                        // writing shows its message in an error dialog, and the loop moves on.
                        FileOutputStream fos = new FileOutputStream(gcFileName);
                        BufferedOutputStream bos = new BufferedOutputStream(fos);
                        bos.write(gcHistory);
                        bos.close();                        
                    } else {
                        JOptionPane.showMessageDialog(this, 
                            Resources.getText("The selected VMs does not have a GC history."),
                            Resources.getText("No GC History found"),
                            JOptionPane.INFORMATION_MESSAGE);
                    }
                } catch (InvalidVmException ex) {
                    // do nothing
                } catch (IOException e) {
                    JOptionPane.showMessageDialog(this,
                        e.getMessage(),
                        Resources.getText("Error"),
                        JOptionPane.ERROR_MESSAGE);
                }
            } 
            setStatusBarText(Resources.getText("Triggered command") + " " + ev.getActionCommand());
        } else if ("dumpGcHistory".equals(ev.getActionCommand())) {
            // retrieve selected rows
            List<VmDescription> rows = vmListPanel.getSelectedRows();
        
            Iterator<VmDescription> it = rows.iterator();
            while (it.hasNext()) {
                VmDescription row = it.next();  
                try {
                    // Only IOException is caught here. The status bar reports the command once
                    // after all VMs.
                    row.getVm().dumpGcHistory();
                } catch (IOException ex) {
                    // do nothing
                }
            }        
            setStatusBarText(Resources.getText("Triggered command") + " " + ev.getActionCommand());
        } else if ("dumpClassStatistic".equals(ev.getActionCommand())) {
            // retrieve selected rows
            List<VmDescription> rows = vmListPanel.getSelectedRows();
        
            Iterator<VmDescription> it = rows.iterator();
            while (it.hasNext()) {
                VmDescription row = it.next();  
                try {
                    row.getVm().dumpClassStatistic();
                } catch (IOException ex) {
                    // do nothing
                }
            }     
            setStatusBarText(Resources.getText("Triggered command") + " " + ev.getActionCommand());
        } else if ("dumpDetailedClassStatistic".equals(ev.getActionCommand()))  {
            // retrieve selected rows
            List<VmDescription> rows = vmListPanel.getSelectedRows();
        
            Iterator<VmDescription> it = rows.iterator();
            while (it.hasNext()) {
                VmDescription row = it.next();  
                try {
                    row.getVm().dumpDetailedClassStatistic();
                } catch (IOException ex) {
                    // do nothing
                }
            }     
            setStatusBarText(Resources.getText("Triggered command") + " " + ev.getActionCommand());
        } else if ("dumpCodeblobs".equals(ev.getActionCommand())) {
            // retrieve selected rows
            List<VmDescription> rows = vmListPanel.getSelectedRows();
        
            // Returns before showing the parameter dialog when no VM is selected.
            if (rows.size() == 0) {
                return;
            }

            // The status text is set only when the dialog is confirmed. Cancelling leaves every VM
            // untouched and the status bar as it was.
            if (CodeblobDumpDialog.showDialog(this, Resources.getText("Dump Codeblobs Parameter"))) {
                String methodName = CodeblobDumpDialog.getMethodName();
                boolean showDetails = CodeblobDumpDialog.getDetailFlag();
                Iterator<VmDescription> it = rows.iterator();
                
                while (it.hasNext()) {
                    VmDescription row = it.next();  
                    try {
                        row.getVm().dumpCodeblobs(methodName, showDetails);
                    } catch (IOException ex) {
                        // do nothing
                    }
                } 

                setStatusBarText(Resources.getText("Triggered command") + " " + ev.getActionCommand());
            }
        } else if ("dumpHsErrorInfo".equals(ev.getActionCommand())) {
            List<VmDescription> rows = vmListPanel.getSelectedRows();

            Iterator<VmDescription> it = rows.iterator();
            while (it.hasNext()) {
                VmDescription row = it.next();  

                try {
                    row.getVm().dumpHsErrorInfo();
                } catch (IOException ex) {
                    // do nothing
                }
            }   
            setStatusBarText(Resources.getText("Triggered command") + " " + ev.getActionCommand());
        } else if ("dumpSymbolInfo".equals(ev.getActionCommand())) {
            List<VmDescription> rows = vmListPanel.getSelectedRows();

            Iterator<VmDescription> it = rows.iterator();
            while (it.hasNext()) {
                VmDescription row = it.next();  

                try {
                    row.getVm().dumpSymbolInfo();
                } catch (IOException ex) {
                    // do nothing
                }
            }   
            setStatusBarText(Resources.getText("Triggered command") + " " + ev.getActionCommand());
        } else if ("dumpSafepointState".equals(ev.getActionCommand())) {
            List<VmDescription> rows = vmListPanel.getSelectedRows();

            Iterator<VmDescription> it = rows.iterator();
            while (it.hasNext()) {
                VmDescription row = it.next();  

                try {
                    row.getVm().dumpSafepointState();
                } catch (InvalidVmException ex) {
                    // do nothing
                }
            }   
            setStatusBarText(Resources.getText("Triggered command") + " " + ev.getActionCommand());
        } else if ("stopProfiling".equals(ev.getActionCommand())) {
            List<VmDescription> rows = vmListPanel.getSelectedRows();
            
            Iterator<VmDescription> it = rows.iterator();
            // The first pass only counts the selected VMs and the remote ones among them.
            int vms = 0;
            int remoteVms = 0;
            while (it.hasNext()) {
                VmDescription row = it.next(); 
                
                if (row.getConnection().isRemoteConnection()) {
                   remoteVms++;
                }
                
                vms++;
            } 
            
            // One warning covers all remote VMs, shown before any local VM is handled.
            if (remoteVms > 0) {
                JOptionPane.showMessageDialog(this, 
                                              Resources.getText("This operation is not supported for VMs running on a remote host"), 
                                              Resources.getText("Not supported operation"), 
                                              JOptionPane.WARNING_MESSAGE); 
            }
            
            // Returns when no local VM remains. Example: 3 selected with 1 remote shows the
            // warning and then handles 2, while an empty selection gives 0 - 0 and returns
            // silently.
            if ((vms - remoteVms) == 0) {
                return;
            }
            
            it = rows.iterator();
            while (it.hasNext()) {
                VmDescription row = it.next(); 
                
                // Remote rows are skipped in the second pass as well.
                if (row.getConnection().isRemoteConnection()) {
                    continue;
                }
                
                // A row with an instance number is addressed by the instance cluster type, that
                // number and the VM's own index. Instance number -1 switches to the process
                // cluster type with the PID and index 0.
                int clusterTypeId = ClusterType.getConfigurationIndex(ClusterType.CLUSTER_TYPE_INSTANCE);
                int id = row.getInstanceNumber();
                int vmIndex = row.getVm().getVmIndex();
                if (row.getInstanceNumber() == -1) {
                    clusterTypeId = ClusterType.getConfigurationIndex(ClusterType.CLUSTER_TYPE_PROCESS);
                    id = row.getPid();
                    vmIndex = 0;
                }
          
                // Goes to the native layer directly, bypassing the Vm object. This is why the
                // branch is limited to local connections.
                ClusterNatives.stopCommandLineProfiling(clusterTypeId, id, vmIndex);
            }
            setStatusBarText(Resources.getText("Triggered command") + " " + ev.getActionCommand());
        } else if ("setCoreSizeToHardLimit".equals(ev.getActionCommand())) {
            List<VmDescription> rows = vmListPanel.getSelectedRows();
            
            Iterator<VmDescription> it = rows.iterator();
            int vms = 0;
            int remoteVms = 0;
            while (it.hasNext()) {
                VmDescription row = it.next(); 
                
                if (row.getConnection().isRemoteConnection()) {
                   remoteVms++;
                }
                
                vms++;
            } 
            
            if (remoteVms > 0) {
                JOptionPane.showMessageDialog(this, 
                                              Resources.getText("This operation is not supported for VMs running on a remote host"), 
                                              Resources.getText("Not supported operation"), 
                                              JOptionPane.WARNING_MESSAGE); 
            }
            
            if ((vms - remoteVms) == 0) {
                return;
            }
            
            it = rows.iterator();
            while (it.hasNext()) {
                VmDescription row = it.next(); 
                
                if (row.getConnection().isRemoteConnection()) {
                    continue;
                }
                
                // Uses the same instance/process addressing as stopProfiling before calling
                // ClusterNatives.setCoreSizeToMax.
                int clusterTypeId = ClusterType.getConfigurationIndex(ClusterType.CLUSTER_TYPE_INSTANCE);
                int id = row.getInstanceNumber();
                int vmIndex = row.getVm().getVmIndex();
                if (row.getInstanceNumber() == -1) {
                    clusterTypeId = ClusterType.getConfigurationIndex(ClusterType.CLUSTER_TYPE_PROCESS);
                    id = row.getPid();
                    vmIndex = 0;
                }
          
                ClusterNatives.setCoreSizeToMax(clusterTypeId, id, vmIndex);
            }
            
            setStatusBarText(Resources.getText("Triggered command") + " " + ev.getActionCommand());
        } else if ("changeCmdFlags".equals(ev.getActionCommand())) {
            // retrieve selected rows
            List<VmDescription> rows = vmListPanel.getSelectedRows();
            
            Iterator<VmDescription> it = rows.iterator();
            // Counts remote VMs the same way as the two branches above, to show the warning and to
            // return when no local VM is selected.
            int vms = 0;
            int remoteVms = 0;
            while (it.hasNext()) {
                VmDescription row = it.next(); 
                
                if (row.getConnection().isRemoteConnection()) {
                   remoteVms++;
                }
                
                vms++;
            } 
            
            if (remoteVms > 0) {
                JOptionPane.showMessageDialog(this, 
                                              Resources.getText("This operation is not supported for VMs running on a remote host"), 
                                              Resources.getText("Not supported operation"), 
                                              JOptionPane.WARNING_MESSAGE); 
            }
            
            if ((vms - remoteVms) == 0) {
                return;
            }
            
            it = rows.iterator();
            ArrayList<VmDescription> vmDescriptions = new ArrayList<VmDescription>();
            
            while (it.hasNext()) {
                VmDescription row = it.next();
                vmDescriptions.add(row);
            }
            
            if (vmDescriptions.size() == 0) {
                return;
            }

            // Unlike the two native branches, no status text is written after this dialog.
            CommandLineFlagsDialog.showDialog(this, Resources.getText("Change command line flags..."), vmDescriptions);
        } else if ("setDebuggingPortRange".equals(ev.getActionCommand())) {
            // retrieve selected rows
            List<VmDescription> rows = vmListPanel.getSelectedRows();
            
            Iterator<VmDescription> it = rows.iterator();
            ArrayList<VmDescription> vmDescriptions = new ArrayList<VmDescription>();
            
            while (it.hasNext()) {
                VmDescription row = it.next();
                vmDescriptions.add(row);
            }
            
            if (vmDescriptions.size() == 0) {
                return;
            }

            // The port range dialog gets all selected rows, and the detail panel is refreshed
            // after it closes.
            DebuggingPortRangeDialog.showDialog(this, Resources.getText("Set debugging port range..."), vmDescriptions);
            vmPanel.getVmDetailPanel().refresh();
        } else if ("startLocalDebugging".equals(ev.getActionCommand())) {  
            // retrieve selected rows
            List<VmDescription> rows = vmListPanel.getSelectedRows();
            
            Iterator<VmDescription> it = rows.iterator();
            ArrayList<VmDescription> vmDescriptions = new ArrayList<VmDescription>();
            
            while (it.hasNext()) {
                VmDescription row = it.next();
                
                Vm vm = row.getVm();
                
                try {
                    // Only VMs whose debug info reports port -1 are offered to the dialog. A VM
                    // that throws InvalidVmException here is left out.
                    if (vm.getDebugInfo().getDebugPort() == -1) {
                        vmDescriptions.add(row);
                    }
                } catch (InvalidVmException ex) {
                    // do nothing
                }
            }
            
            // If every selected VM was filtered out, no dialog is shown.
            if (vmDescriptions.size() == 0) {
                return;
            }

            // true selects local debugging. The "startDebugging" branch below builds the same list
            // but passes false.
            DebuggingDialog.showDialog(this, Resources.getText("Start local debugging..."), vmDescriptions, true);
            vmPanel.getVmDetailPanel().refresh();
        } else if ("startDebugging".equals(ev.getActionCommand())) {
            // retrieve selected rows
            List<VmDescription> rows = vmListPanel.getSelectedRows();
            
            Iterator<VmDescription> it = rows.iterator();
            ArrayList<VmDescription> vmDescriptions = new ArrayList<VmDescription>();
            
            while (it.hasNext()) {
                VmDescription row = it.next();
                
                Vm vm = row.getVm();
                
                try {
                    if (vm.getDebugInfo().getDebugPort() == -1) {
                        vmDescriptions.add(row);
                    }
                } catch (InvalidVmException ex) {
                    // do nothing
                }
            }
            
            if (vmDescriptions.size() == 0) {
                return;
            }

            DebuggingDialog.showDialog(this, Resources.getText("Start debugging..."), vmDescriptions, false);
            vmPanel.getVmDetailPanel().refresh();
        } else if ("stopDebugging".equals(ev.getActionCommand())) {
            // retrieve selected rows
            List<VmDescription> rows = vmListPanel.getSelectedRows();
        
            Iterator<VmDescription> it = rows.iterator();
            while (it.hasNext()) {
                VmDescription row = it.next();  
                try {
                    row.getVm().stopDebug();
                } catch (InvalidVmException ex) {
                    // do nothing
                }
            }        
            setStatusBarText(Resources.getText("Triggered command") + " " + ev.getActionCommand());
            // Refreshed after the stop calls so the detail panel shows the new debug state.
            vmPanel.getVmDetailPanel().refresh();
        } else if ("addCluster".equals(ev.getActionCommand())) {
            // The dialog receives the shared connection list. The refresh afterwards rebuilds the
            // VM list from it.
            AddClusterDialog.showDialog(this, Resources.getText("Add cluster..."), connectionList);
            vmPanel.refreshData();
        } else if ("saveOutputAs".equals(ev.getActionCommand())) {            
            JFileChooser fc = new JFileChooser();                
            // use recently used directory
            if (currentSaveDirectory != null) {
                // Starts in the directory of the last approved save. Before the first save, the
                // chooser's default directory is used.
                fc.setCurrentDirectory(currentSaveDirectory);
            }
            
            int returnVal = fc.showSaveDialog(this);
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                File file = fc.getSelectedFile();
                // The directory is remembered only after an approved save. Cancelling changes
                // nothing.
                vmPrintOutputPanel.write(file);
            
                // store current directory
                currentSaveDirectory = fc.getCurrentDirectory();
            }        
        } else if ("clearOutput".equals(ev.getActionCommand())) {
            // The buttons are updated after clearing because the panel may no longer report any
            // match positions. The search field is emptied as well.
            vmPrintOutputPanel.clear();
            updatePrevNextButtons();
            
            searchPatternEdit.setText("");
        } else if ("prevMatch".equals(ev.getActionCommand())) {
            // Checks the position first, so an unavailable move does nothing, even when it is
            // triggered by the F3 accelerator.
            if (vmPrintOutputPanel.hasPreviousSearchPos()) {
                vmPrintOutputPanel.previousSearchPos();
                updatePrevNextButtons();                
            }
        } else if ("nextMatch".equals(ev.getActionCommand())) {
            if (vmPrintOutputPanel.hasNextSearchPos()) {
                vmPrintOutputPanel.nextSearchPos();        
                updatePrevNextButtons();
            }
        } else if (ev.getActionCommand().equals(MonitorOperation.GET_CLASS_STATISTIC.toString() + "Detailed")) {
            // Skips fillArguments and sends the single argument "true" with GET_CLASS_STATISTIC.
            performPrintCommand(new String[] {"true"}, MonitorOperation.GET_CLASS_STATISTIC);    
        } else {
            // get selected operation
            MonitorOperation op = null;
            
            // Linear search that maps the command string back to its MonitorOperation. A string
            // that matches no operation returns silently.
            for (MonitorOperation op2 : MonitorOperation.values()) {
                if (op2.toString().equals(ev.getActionCommand())) {
                    op = op2;
                    break;
                }
            }
            
            if (op == null) {
                return;
            }

            // fill optional arguments
            ArrayList<String> args = new ArrayList<String>();
            // A true result means the user cancelled or typed an invalid number, and then no VM is
            // contacted.
            boolean cancelled = fillArguments(args, op);
            if (cancelled) {
                return;
            }
            
            // Operations without extra arguments arrive here with an empty list and are sent an
            // empty array.
            String[] stringArguments = new String[args.size()];
            args.toArray(stringArguments);
            
            // call Monitor command for all selected VMs
            performPrintCommand(stringArguments, op);
        }   
    }

    /**
     * Appends the operation-specific arguments to args and returns true when the operation must
     * not run. Operations not listed here get no arguments and are never cancelled.
     */
    private boolean fillArguments(ArrayList<String> args, MonitorOperation op) {
        boolean cancelled = false;
        
        if (op == MonitorOperation.GET_STACK_TRACE) {
            args.add("-l");
        } else if (op == MonitorOperation.GET_SYSTEM_INFORMATION) {
            args.add("full");
        } else if (op == MonitorOperation.GET_CODE_BLOBS) {
            // show dialog to get method name and long format flag
            if (CodeblobDumpDialog.showDialog(this, Resources.getText("Print Codeblobs Parameter"))) {
                args.add(CodeblobDumpDialog.getMethodName());
                args.add(CodeblobDumpDialog.getDetailFlag() ? "true" : "false");
            } else {
                cancelled = true; 
            }
        } else if (op == MonitorOperation.GET_FLIGHT_RECORDER) {
            String numberValue = JOptionPane.showInputDialog(this,
                    Resources.getText("Please enter number of last flightrecorder events"),
                    String.valueOf(lastFlightRecoderNum));
            
            // cancelled starts as true and becomes false only after a valid entry. So a closed
            // dialog (null) and a bad number both cancel.
            cancelled = true;
            if (numberValue != null) {
                try {
                    int number = Integer.parseInt(numberValue);
                    // Zero and negative values go through the same warning as non-numeric text.
                    // Example: "0" or "abc" shows the warning, while "100" becomes the argument
                    // and the new default.
                    if (number <= 0) {
                        throw new NumberFormatException();
                    }
                    
                    // The text as typed is passed on, and the parsed value is remembered for the
                    // next dialog.
                    args.add(numberValue);
                    lastFlightRecoderNum = number;
                    cancelled = false;
                } catch (NumberFormatException e) {
                    // show error dialog
                    JOptionPane.showMessageDialog(this,
                        Resources.getText("Only Integers > 0 are allowed."),
                        Resources.getText("Error"),
                        JOptionPane.WARNING_MESSAGE);
                }
            }
        } else if (op == MonitorOperation.GET_SYMBOL_INFO) {
            String numberValue = JOptionPane.showInputDialog(this,
                    Resources.getText("Please enter number of symbols"),
                    String.valueOf(lastSymbolInfoNum));
            
            // Same rules as the flight recorder input: the default is lastSymbolInfoNum, and only
            // a positive integer lets the operation run.
            cancelled = true;
            if (numberValue != null) {
                try {
                    int number = Integer.parseInt(numberValue);
                    if (number <= 0) {
                        throw new NumberFormatException();
                    }
                    
                    args.add(numberValue);
                    lastSymbolInfoNum = number;
                    cancelled = false;
                } catch (NumberFormatException e) {
                    // show error dialog
                    JOptionPane.showMessageDialog(this,
                        Resources.getText("Only Integers > 0 are allowed."),
                        Resources.getText("Error"),
                        JOptionPane.WARNING_MESSAGE);
                }
            }
        }
        
        return cancelled;
    }

    /**
     * Runs op with the given arguments on each selected VM and appends one text block per VM to
     * the output panel. Afterwards, the search buttons are updated because new text can add
     * matches.
     */
    private void performPrintCommand(String[] stringArguments, MonitorOperation op) {
        // call Monitor command for all selected VMs
        
        // retrieve selected rows
        List<VmDescription> rows = vmListPanel.getSelectedRows();
    
        Iterator<VmDescription> it = rows.iterator();
        while (it.hasNext()) {
            VmDescription row = it.next();  
            
            // Rows without attach support are skipped with no output.
            if (!row.supportsAttachAPI()) {
                // TODO add message
                continue;
            }
            
            Vm vm = row.getVm();
            
            try {
                // The whole block is assembled first so it reaches the output panel in a single
                // print call per VM.
                StringBuffer sb = new StringBuffer();
                List<String> lines;
                
                lines = vm.performOperation(op, stringArguments);
                sb.append("\n");
                // The header names the operation function and the PID, for example ">>> Performed
                // operation X on VM with Pid 4711:", followed by a blank line.
                sb.append(">>> Performed operation " + op.getOperationFunction() + " on VM with Pid " + row.getPid() + ":\n\n");
                for (String line : lines) {
                    sb.append(line);
                    sb.append("\n");
                }
                
                vmPrintOutputPanel.print(sb.toString());
            } catch (IOException e) {
                // On IOException, the message and each stack frame are printed as separate calls,
                // and the loop continues with the next VM.
                vmPrintOutputPanel.print("Error occured:");
                vmPrintOutputPanel.print(e.getMessage());
                StackTraceElement[] st = e.getStackTrace();
                for (int i = 0; i < st.length; i++) {
                    vmPrintOutputPanel.print(st[i].toString());
                }
            }
        }     // loop over rows
        updatePrevNextButtons();
    }


    /**
     * Called by the list panel on selection events. The argument is not used, because
     * updateControls re-reads the whole current selection.
     */
    public void notify(VmDescription vmDescription) {
        updateControls();
    }
        
    private void setStatusBarText(String text) {
        // Cancelling the previous timer stops its pending clear from wiping the new text early. A
        // new Timer is needed because a cancelled one cannot be reused.
        statusBarTimer.cancel();
        
        statusBar.setText(text);
        statusBarTimer = new Timer();
        // The task first runs after 5000 ms and then repeats every 5000 ms, clearing the label
        // each time until the next call replaces the timer.
        statusBarTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                clearStatusBar();
            }
        }, REFRESH_DELAY_SECONDS * 1000, REFRESH_DELAY_SECONDS * 1000);
    }
    
    private void clearStatusBar() {
        statusBar.setText("");
    }
    
    /**
     * Each control is checked for null because updateControls can reach this method before
     * createOutputToolbar and createPrintMenu have assigned their fields.
     */
    private void updatePrevNextButtons() {
        if (vmPrintOutputPanel != null) {
            if (prevButton != null) {
                prevButton.setEnabled(vmPrintOutputPanel.hasPreviousSearchPos());
            }
            if (nextButton != null) {
                nextButton.setEnabled(vmPrintOutputPanel.hasNextSearchPos());
            }
            if (prevMenuItem != null) {
                prevMenuItem.setEnabled(vmPrintOutputPanel.hasPreviousSearchPos());
            }
            if (nextMenuItem != null) {
                nextMenuItem.setEnabled(vmPrintOutputPanel.hasNextSearchPos());
            }
        }
    }

    /** Actions, which can be selected if no VM is selected (they operate on a host and not a VM) */
    static final String[] actionsAlwaysAvailable = {
        "refresh",
        "addCluster",
        "exit"
    };
    static {
        // Arrays.binarySearch in updateControls needs a sorted array, so the list is sorted once
        // at class load. New entries can be added in any order.
        Arrays.sort(actionsAlwaysAvailable);
    }
    
    /**
     * Enables or disables controls based on the current selection. After that, the class statistic
     * items are aligned and the search controls are restored from the output panel's state.
     */
    private void updateControls() {
        List<VmDescription> rows = vmListPanel.getSelectedRows();    
        
        // An empty selection disables everything except the commands in actionsAlwaysAvailable.
        boolean vmAvailable = rows.size() > 0;
        
        // iterate through menu and toolbar items
        {
            int numMenus = menuBar.getMenuCount();
            // loop through menus
            for (int i = 0; i < numMenus; i++) {
                JMenu menu = menuBar.getMenu(i);
                int menuItems = menu.getItemCount();
                // loop through menu entries
                for (int j = 0; j < menuItems; j++) {
                    // JMenu.getItem returns null for separators, and those slots are skipped.
                    JMenuItem menuItem = menu.getItem(j);
                    if (menuItem != null) { 
                        // An item without an explicit action command reports its label instead, so
                        // only the three listed command strings count as always active.
                        boolean alwaysActive = Arrays.binarySearch(actionsAlwaysAvailable, menuItem.getActionCommand()) >= 0;
                        menuItem.setEnabled(alwaysActive || vmAvailable);
                    }
                }
            }

            int numButtons = toolBar.getComponentCount();
            // loop through toolbar buttons
            for (int i = 0; i < numButtons; i++) {
                Component c = toolBar.getComponentAtIndex(i);
                // Toolbar separators are not JButtons, so only the buttons are toggled.
                if (c != null && c instanceof JButton) {
                    JButton toolBarButton = (JButton)c; 
                    boolean alwaysActive = Arrays.binarySearch(actionsAlwaysAvailable, toolBarButton.getActionCommand()) >= 0;
                    toolBarButton.setEnabled(alwaysActive || vmAvailable);
                }
            }       
        }
        
        // iterate through monitoring operations
        for (MonitorOperation op : MonitorOperation.values()) {
            boolean opAvailable = true;

          JMenuItem menuItem = getMenuItemWithActionCommand(op.toString());
          if (menuItem != null) {
              menuItem.setEnabled(opAvailable);
          }
          
          JButton button = getToolBarButtonWithActionCommand(op.toString());
          if (button != null) {
              button.setEnabled(opAvailable);
          }
        }
     
        // Special handling of detailed class statistic menu item
        {
            // The detailed class statistic item copies the enabled state of the plain class
            // statistic item, provided both are found.
            JMenuItem classStatisticMI = getMenuItemWithActionCommand(MonitorOperation.GET_CLASS_STATISTIC.toString());
            JMenuItem detailedClassStatisticMI = getMenuItemWithActionCommand(MonitorOperation.GET_CLASS_STATISTIC.toString() + "Detailed");
            if (detailedClassStatisticMI != null && classStatisticMI != null) {
                detailedClassStatisticMI.setEnabled(classStatisticMI.isEnabled());
            }
        }
        
        // Runs last because the first pass also set the search items in the Print menu by
        // selection. This call resets them to the output panel's match state.
        updatePrevNextButtons();
    }
    
    /**
     * Walks the menus in bar order and returns the first item whose command equals the argument,
     * or null when none does. The result == null conditions end both loops at the first hit.
     */
    private JMenuItem getMenuItemWithActionCommand(String actionCommand) {
        JMenuItem result = null;
        int numMenus = menuBar.getMenuCount();
        // loop through menus
        for (int i = 0; i < numMenus && result == null; i++) {
            JMenu menu = menuBar.getMenu(i);
            int menuItems = menu.getItemCount();
            // loop through menu entries
            for (int j = 0; j < menuItems && result == null; j++) {
                JMenuItem menuItem = menu.getItem(j);
                if (menuItem != null && menuItem.getActionCommand().equals(actionCommand)) {
                    result = menuItem;
                }
            }
        }       
        return result;
    }

    /**
     * Returns the first toolbar button whose command equals the argument, or null. Only the main
     * toolbar is searched, not the output toolbar.
     */
    private JButton getToolBarButtonWithActionCommand(String actionCommand) {
        JButton result = null;
        int numButtons = toolBar.getComponentCount();
        // loop through toolbar buttons
        for (int i = 0; i < numButtons && result == null; i++) {
            Component c = toolBar.getComponentAtIndex(i);
            if (c != null && c instanceof JButton) {
                JButton toolBarButton = (JButton)c; 
                if (toolBarButton.getActionCommand().equals(actionCommand)) {
                    result = toolBarButton;
                }
            }
        }
        return result;
    }

    /**
     * Installs a BasicSplitPaneUI whose divider ignores any border set on it, then removes the
     * pane's own border, so the divider and pane are drawn without borders.
     */
    public static void flattenSplitPane(JSplitPane splitPane) {
        splitPane.setUI(
            new BasicSplitPaneUI() {
                @Override
                public BasicSplitPaneDivider createDefaultDivider() {
                    return new BasicSplitPaneDivider(this) {
                        @Override
                        public void setBorder(Border b) {}                           
                    };
                }
            }
        );
        // Set after setUI, so the installed UI does not put its border back on the pane.
        splitPane.setBorder(null);
    }
    
    /**
     * Base for menu actions whose text is produced inside this tool rather than by
     * performOperation. A subclass supplies the header and the lines for each row, and this class
     * prints them like performPrintCommand does.
     */
    private abstract class InternalOperationActionListener implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            // retrieve selected rows
            List<VmDescription> rows = vmListPanel.getSelectedRows();
            
            Iterator<VmDescription> it = rows.iterator();
            while (it.hasNext()) {
                VmDescription row = it.next();  
                
                // Rows without attach support are skipped with no output, as in
                // performPrintCommand.
                if (!row.supportsAttachAPI()) {
                    // TODO add message
                    continue;
                }
                StringBuffer sb = new StringBuffer();
                List<String> lines = getOutput(row);
                sb.append("\n");
                // The subclass header is printed after a leading newline, followed by each output
                // line ending in a newline.
                sb.append(getTitel(row));
                for (String line : lines) {
                    sb.append(line);
                    sb.append("\n");
                }
                
                vmPrintOutputPanel.print(sb.toString());
                // Updated after each row's block so the match buttons include the text just added.
                updatePrevNextButtons();
            }
        }

        /**
         * 
         * @param row - the vmDescription row
         * @return the title printed before the actual output.
         */
        public abstract String getTitel(VmDescription row);

        /**
         * 
         * @param row - the vmDescription row
         * @return the lines printed as output
         */
        public abstract List<String> getOutput(VmDescription row);
        
    }
}
