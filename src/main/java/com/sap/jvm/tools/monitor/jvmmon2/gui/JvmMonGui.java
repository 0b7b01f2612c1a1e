/*
 * Builds and runs the Swing main window of a JVM monitoring tool. The window has a toolbar, five
 * menus, a split pane with the VM panel above a print-output pane, and a status line. Nearly every
 * menu item and toolbar button routes through actionPerformed by its action-command string. Print
 * commands are matched back to MonitorOperation constants and sent to each selected VM, while
 * other commands call MonitoredVm methods directly. Selection changes arrive through notify, which
 * re-enables controls via updateControls. The frame must be built on the Swing event thread, which
 * start arranges, and isMacOS must be set before that, as main does.
 */
package com.sap.jvm.tools.monitor.jvmmon2.gui;

import com.apple.eawt.Application;
import com.sap.jvm.inspector.jvmmon.MonitoredVm;
import com.sap.jvm.inspector.jvmmon.MonitoringController;
import com.sap.jvm.inspector.natives.InspectorNatives;
import com.sap.jvm.monitor.vm.MonitorOperation;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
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
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.Border;
import javax.swing.filechooser.FileFilter;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

/**
 * Acts as the ActionListener for its own menus and buttons, and as the VmListEventListener through
 * which the VM list reports changes.
 */
@SuppressWarnings("serial")
public class JvmMonGui extends JFrame implements ActionListener, VmListEventListener {

    /**
     * Resolved once when the class loads; main also uses it as the macOS application-menu name.
     */
    private static final String title = Resources.getText("SAP JVM Monitoring Tool");
    /**
     * The initial frame size of 1020 by 700 pixels is applied in start, not in the constructor.
     */
    private static final int HORIZONTAL_INITIAL_SIZE = 1020;
    private static final int VERTICAL_INITIAL_SIZE = 700;
    private JMenuBar menuBar;
    private JToolBar toolBar;
    private VmPanel vmPanel;
    private VmListPanel vmListPanel;
    private VmPrintOutputPanel vmPrintOutputPanel;
    /**
     * The same list instance is handed to VmPanel and to AddClusterDialog. It starts with the
     * local controller, and refreshData after the cluster dialog reloads the panel from whatever
     * the list then holds.
     */
    private ArrayList<MonitoringController> connectionList = new ArrayList<MonitoringController>();

    /**
     * Replaced on every setStatusBarText call, because a cancelled java.util.Timer cannot schedule
     * new tasks.
     */
    private java.util.Timer statusBarTimer;
    static final int REFRESH_DELAY_SECONDS = 5;
    /**
     * Null until the first approved "save output" dialog; after that the chooser reopens in the
     * last directory used.
     */
    File currentSaveDirectory = null;
    
    /**
     * Default offered in the symbol-count prompt; overwritten only after the user enters a valid
     * positive number.
     */
    private int lastSymbolInfoNum = 10;
    /**
     * Default offered in the flight-recorder event-count prompt; updated under the same rule as
     * lastSymbolInfoNum.
     */
    private int lastFlightRecoderNum = 50;
    /**
     * The previous/next controls are kept as fields so updatePrevNextButtons can enable them from
     * the output panel's search state.
     */
    private JButton prevButton;
    private JButton nextButton;
    private JMenuItem prevMenuItem;
    private JMenuItem nextMenuItem;
    /**
     * Kept as a field so clearOutput can blank the pattern along with the text.
     */
    private JTextField searchPatternEdit;

    /**
     * Filled by setStatusBarText and emptied again by its timer.
     */
    private JLabel statusBar;

	/**
	 * Template listener: a subclass supplies a title and output lines for one VM, and
	 * actionPerformed formats them and appends the result to the output pane for each selected VM.
	 */
	private abstract class InternalOperationActionListener implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {
			// With no VM selected, the loop body never runs, so nothing is printed and the buttons
			// are not updated.
			for (MonitoredVm vm: vmListPanel.getSelectedRows())
			{
				StringBuffer sb = new StringBuffer();
				List<String> lines = getOutput(vm);
				// The title follows the leading newline with no separator, and each line gets its
				// own trailing newline. For example, title "T" with lines ["a","b"] prints
				// "\nTa\nb\n", so a title meant to stand on its own line must end in a newline
				// itself.
				sb.append("\n");
				sb.append(getTitel(vm));
				for (String line:lines)
				{
					sb.append(line);
					sb.append("\n");
				}
				vmPrintOutputPanel.print(sb.toString());
				// Runs after every print, because new text can create or move matches of the
				// current search pattern.
				updatePrevNextButtons();
			}
		}

		/**
		 * Heading text placed before the output of one VM.
		 */
		public abstract String getTitel(MonitoredVm vm);

		/**
		 * Output lines for one VM; each is printed followed by a newline.
		 */
		public abstract List<String> getOutput(MonitoredVm vm);

	}
	
	/**
	 * Entry point: sets platform properties, then hands all Swing work to start.
	 */
	public static void main(String[] args) {

		// isMacOS is assigned only here. Calling start without main therefore leaves it false,
		// which selects Ctrl shortcuts and adds the Exit menu item.
		isMacOS = System.getProperty("os.name").startsWith("Mac OS X");
		if (isMacOS)
		{
		  // These properties are set before start so they are in place before Swing creates any
		  // frame or menu bar.
		  System.setProperty("apple.laf.useScreenMenuBar", "true");
		  System.setProperty("com.apple.mrj.application.apple.menu.about.name", title);
		}
		start();

	}

	/**
	 * Creates and shows the main window on the event dispatch thread, since Swing components must
	 * be built and touched there.
	 */
	public static void start() {
        // run swing object creation and all swing code in the Event Dispatch Thread
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // A failure to load the system look and feel is only printed, and startup
                // continues with the default one.
                try {
                  UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
                }
                catch (Exception e) {
                  e.printStackTrace();
                }
                // Sets the JVM-wide default locale to US for everything created afterwards.
                Locale.setDefault(Locale.US);

                JFrame.setDefaultLookAndFeelDecorated(true);

                JvmMonGui jvmMonGui = new JvmMonGui();
                jvmMonGui.setSize(HORIZONTAL_INITIAL_SIZE, VERTICAL_INITIAL_SIZE);
                // A null reference component centres the window on the screen.
                jvmMonGui.setLocationRelativeTo(null);
                jvmMonGui.setVisible(true);
                // On macOS the image goes to the Dock; elsewhere the same image becomes the
                // frame's window icon.
                if (isMacOS) {
                    Application app = Application.getApplication();
                    app.setDockIconImage(IconManager.AppleDocIcon);
                } else {
                    jvmMonGui.setIconImage(IconManager.AppleDocIcon);
                }
                // The warning is shown after the frame is visible and is modal over it; startup
                // then proceeds normally.
                if (InspectorNatives.couldElevate())
                {
                    JOptionPane.showMessageDialog(jvmMonGui, Resources.getText("Jvmmon-Gui is not run as administrator. This might limit the number of visible JVMs."),
                            Resources.getText("Warning"), JOptionPane.WARNING_MESSAGE);
                }
            }
        });
    }

    /**
     * Construction order matters: the menus and toolbar must exist before the VM list can report
     * changes, because notify leads into updateControls, which walks menuBar and toolBar.
     */
    public JvmMonGui() {
        super(title);
        // The local controller is added before VmPanel is built, so the panel receives it in its
        // initial list.
        connectionList.add(MonitoringController.getForLocal());
		setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);

        JFrame.setDefaultLookAndFeelDecorated(true);
        
        // Created up front so the first setStatusBarText call has a timer to cancel.
        statusBarTimer = new java.util.Timer();
        
        toolBar = new JToolBar();
        createToolbar(toolBar);

        menuBar = new JMenuBar();
        setJMenuBar(menuBar);

        // The menus appear left to right in the order of these calls: Command, Print, Dump,
        // Memory, Debugging.
        createCommandMenu(menuBar);
        createPrintMenu(menuBar);
        createDumpMenu(menuBar);
        createMemoryStatMenu(menuBar);
        createDebuggingMenu(menuBar);
        
        vmPanel = new VmPanel(connectionList);
        vmListPanel = vmPanel.getVmListPanel();
        // The listener is registered before row 0 is selected. setSelectedRow runs before
        // vmPrintOutputPanel is created, so any callback it triggers reaches updatePrevNextButtons
        // while that field is still null, which that method's null guard tolerates.
        vmListPanel.addVmListEventListener(this);
        vmListPanel.setSelectedRow(0);
        
        JPanel content = new JPanel();
        content.setLayout(new BorderLayout());
        content.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		// The new panel replaces the default content pane, giving it a BorderLayout and a 2-pixel
		// empty margin.
		setContentPane(content);
		Container cp = getContentPane();
		cp.add(toolBar, BorderLayout.NORTH);
        // createOutputToolbar also creates searchPatternEdit and the prev/next buttons, so those
        // fields are null until this line.
        vmPrintOutputPanel = new VmPrintOutputPanel(createOutputToolbar());

        // Vertical split: the VM panel is on top and the print output below.
        JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, vmPanel, vmPrintOutputPanel);
        cp.add(splitPane, BorderLayout.CENTER);
        
		splitPane.setOneTouchExpandable(true);
		splitPane.setDividerSize(10);
		// Removes the divider and pane borders.
		flattenSplitPane(splitPane);
		
		statusBar = new JLabel();
		
		cp.add(statusBar, BorderLayout.SOUTH);
		
		// refresh toolbar status and command menu states
        vmPanel.refreshData();
    }
	
	/**
	 * Every command in this menu is handled by performSimpleCommand. Only the three "print"
	 * entries return text for the output pane; the start, stop and reset entries produce no
	 * output.
	 */
	private void createMemoryStatMenu(JMenuBar newMenuBar)
	{
        JMenu memMenu = new JMenu(Resources.getText("Memory"));
        memMenu.setMnemonic(KeyEvent.VK_M);
        newMenuBar.add(memMenu);
        
        JMenuItem printMallocStatistic = new JMenuItem(Resources.getText("Print malloc statistic"));
        printMallocStatistic.addActionListener(this);
        printMallocStatistic.setActionCommand("printMallocStatistic");
        memMenu.add(printMallocStatistic);
        
        JMenuItem printMallocStatisticInternals = new JMenuItem(Resources.getText("Print malloc statistic internals"));
        printMallocStatisticInternals.addActionListener(this);
        printMallocStatisticInternals.setActionCommand("printMallocStatisticInternals");
        memMenu.add(printMallocStatisticInternals);
        
        JMenuItem printMemoryHistory = new JMenuItem(Resources.getText("Print memory history"));
        printMemoryHistory.addActionListener(this);
        printMemoryHistory.setActionCommand("printMemoryHistory");
        memMenu.add(printMemoryHistory);
        
        // JMenu.getItem returns null for separators, which the lookup loops in updateControls and
        // getMenuItemWithActionCommand skip.
        memMenu.addSeparator();
        
        JMenuItem startMallocStatistic = new JMenuItem(Resources.getText("Start malloc statistic"));
        startMallocStatistic.addActionListener(this);
        startMallocStatistic.setActionCommand("startMallocStatistic");
        memMenu.add(startMallocStatistic);
        
        JMenuItem stopMallocStatistic = new JMenuItem(Resources.getText("Stop malloc statistic"));
        stopMallocStatistic.addActionListener(this);
        stopMallocStatistic.setActionCommand("stopMallocStatistic");
        memMenu.add(stopMallocStatistic);
        
        JMenuItem resetMallocStatistic = new JMenuItem(Resources.getText("Reset malloc statistic"));
        resetMallocStatistic.addActionListener(this);
        resetMallocStatistic.setActionCommand("resetMallocStatistic");
        memMenu.add(resetMallocStatistic);
	}
	
	/**
	 * Builds the Debugging menu. All four commands are handled in actionPerformed, and start,
	 * local start and stop refresh the detail panel afterwards.
	 */
	private void createDebuggingMenu(JMenuBar newMenuBar)
	{
        JMenu debuggingMenu = new JMenu(Resources.getText("Debugging"));
        debuggingMenu.setMnemonic(KeyEvent.VK_D);
        newMenuBar.add(debuggingMenu);
        
        // Opens DebuggingPortRangeDialog for the selected VMs, but only when at least one VM is
        // selected.
        JMenuItem setDebuggingPortRangeMI = new JMenuItem(Resources.getText("Set debugging port range..."));
        setDebuggingPortRangeMI.addActionListener(this);
        setDebuggingPortRangeMI.setActionCommand("setDebuggingPortRange");
        debuggingMenu.add(setDebuggingPortRangeMI);
        
        // F7 and F6 share one branch in actionPerformed; the command string only decides the local
        // flag passed to DebuggingDialog.
        JMenuItem startDebuggingMI = new JMenuItem(Resources.getText("Start debugging..."));
        startDebuggingMI.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F7, 0));
        startDebuggingMI.addActionListener(this);
        startDebuggingMI.setActionCommand("startDebugging");
        startDebuggingMI.setIcon(IconManager.Debugging);
        debuggingMenu.add(startDebuggingMI);
        
        JMenuItem startLocalDebuggingMI = new JMenuItem(Resources.getText("Start local debugging..."));
        startLocalDebuggingMI.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F6, 0));
        startLocalDebuggingMI.addActionListener(this);
        startLocalDebuggingMI.setActionCommand("startLocalDebugging");
        startLocalDebuggingMI.setIcon(IconManager.LocalDebugging);
        debuggingMenu.add(startLocalDebuggingMI);
        
        JMenuItem stopDebuggingMI = new JMenuItem(Resources.getText("Stop debugging"));
        stopDebuggingMI.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F9, 0));
        stopDebuggingMI.addActionListener(this);
        stopDebuggingMI.setActionCommand("stopDebugging");
        stopDebuggingMI.setIcon(IconManager.StopDebugging);
        debuggingMenu.add(stopDebuggingMI);
	}

	private static boolean isMacOS;

	/**
	 * Every command here except dumpStackTraceWithInfo, dumpHeapWithInfo and dumpCodeblobs goes
	 * through performSimpleCommand. Those three open parameter dialogs in actionPerformed instead.
	 */
	private void createDumpMenu(JMenuBar newMenuBar) {
        JMenu dumpMenu = new JMenu(Resources.getText("Dump"));
        dumpMenu.setMnemonic(KeyEvent.VK_U);
        newMenuBar.add(dumpMenu);

        JMenuItem dumpStackTraceMI = new JMenuItem(Resources.getText("Dump stack trace"));
        // The plain dump uses Ctrl+S and the variant with information uses Alt+S; the heap items
        // follow the same Ctrl/Alt pattern with H.
        dumpStackTraceMI.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK));
        dumpStackTraceMI.addActionListener(this);
        dumpStackTraceMI.setActionCommand("dumpStackTrace");
        dumpStackTraceMI.setIcon(IconManager.Stack);
        dumpMenu.add(dumpStackTraceMI);
        
        JMenuItem dumpStackTraceWithInfoMI = new JMenuItem(Resources.getText("Dump stack trace with information..."));
        dumpStackTraceWithInfoMI.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.ALT_MASK));
        dumpStackTraceWithInfoMI.addActionListener(this);
        dumpStackTraceWithInfoMI.setActionCommand("dumpStackTraceWithInfo");
        dumpMenu.add(dumpStackTraceWithInfoMI);

        JMenuItem dumpHeapMI = new JMenuItem(Resources.getText("Dump heap"));
        dumpHeapMI.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_H, InputEvent.CTRL_MASK));
        dumpHeapMI.addActionListener(this);
        dumpHeapMI.setActionCommand("dumpHeap");
        dumpHeapMI.setIcon(IconManager.Heap);
        dumpMenu.add(dumpHeapMI);

        JMenuItem dumpHeapWithInfoMI = new JMenuItem(Resources.getText("Dump heap with information..."));
        dumpHeapWithInfoMI.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_H, InputEvent.ALT_MASK));
        dumpHeapWithInfoMI.addActionListener(this);
        dumpHeapWithInfoMI.setActionCommand("dumpHeapWithInfo");
        dumpMenu.add(dumpHeapWithInfoMI);

        JMenuItem dumpDllInfoMI = new JMenuItem(Resources.getText("Dump DLL info"));
        dumpDllInfoMI.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L, InputEvent.CTRL_MASK));
        dumpDllInfoMI.addActionListener(this);
        dumpDllInfoMI.setActionCommand("dumpDllInfo");
        dumpDllInfoMI.setIcon(IconManager.DLL);
        dumpMenu.add(dumpDllInfoMI);

        JMenuItem dumpGcHistoryMI = new JMenuItem(Resources.getText("Dump garbage collection history"));
        dumpGcHistoryMI.addActionListener(this);
        dumpGcHistoryMI.setActionCommand("dumpGcHistory");
        dumpGcHistoryMI.setIcon(IconManager.GarbageHistory);
        dumpMenu.add(dumpGcHistoryMI);

        JMenuItem dumpClassStatMI = new JMenuItem(Resources.getText("Dump class statistic"));
        // The class statistic items combine Shift with Ctrl or Alt, so they do not collide with
        // the Ctrl-only shortcuts above.
        dumpClassStatMI.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK));
        dumpClassStatMI.addActionListener(this);
        dumpClassStatMI.setActionCommand("dumpClassStatistic");
        dumpClassStatMI.setIcon(IconManager.Classes);
        dumpMenu.add(dumpClassStatMI);
        
        JMenuItem dumpDetailedClassStatMI = new JMenuItem(Resources.getText("Dump detailed class statistic"));
        dumpDetailedClassStatMI.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.ALT_MASK | InputEvent.SHIFT_MASK));
        dumpDetailedClassStatMI.addActionListener(this);
        dumpDetailedClassStatMI.setActionCommand("dumpDetailedClassStatistic");
        dumpMenu.add(dumpDetailedClassStatMI);
        
        JMenuItem dumpCodeblobsMI = new JMenuItem(Resources.getText("Dump Codeblobs..."));
        dumpCodeblobsMI.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_B, InputEvent.ALT_MASK | InputEvent.SHIFT_MASK));
        dumpCodeblobsMI.addActionListener(this);
        dumpCodeblobsMI.setActionCommand("dumpCodeblobs");
        dumpMenu.add(dumpCodeblobsMI);
        
        JMenuItem dumpHsErrorInfoMI = new JMenuItem(Resources.getText("Dump HsErrorInfo"));
        dumpHsErrorInfoMI.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK));
        dumpHsErrorInfoMI.addActionListener(this);
        dumpHsErrorInfoMI.setActionCommand("dumpHsErrorInfo");
        dumpMenu.add(dumpHsErrorInfoMI);

        JMenuItem dumpSymboInfoMI = new JMenuItem(Resources.getText("Dump symbol info"));
        dumpSymboInfoMI.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I, InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK));
        dumpSymboInfoMI.addActionListener(this);
        dumpSymboInfoMI.setActionCommand("dumpSymbolInfo");
        dumpMenu.add(dumpSymboInfoMI);
    }

    /**
     * Builds the Command menu. The returned menu is not used by the constructor, which reaches the
     * menus through menuBar instead.
     */
    private JMenu createCommandMenu(JMenuBar newMenuBar) {
        JMenu commandMenu = new JMenu(Resources.getText("Command"));
        commandMenu.setMnemonic(KeyEvent.VK_C);
        newMenuBar.add(commandMenu);

        JMenuItem refreshMI = new JMenuItem(Resources.getText("Refresh"));
        refreshMI.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0));
        refreshMI.addActionListener(this);
        refreshMI.setActionCommand("refresh");
        refreshMI.setIcon(IconManager.Refresh);
        commandMenu.add(refreshMI);
        
        JMenuItem addClusterMI = new JMenuItem(Resources.getText("Add cluster..."));
        addClusterMI.addActionListener(this);
        addClusterMI.setActionCommand("addCluster");
        addClusterMI.setIcon(IconManager.AddCluster);
        commandMenu.add(addClusterMI);
        
        commandMenu.addSeparator();

        // "exitVM" asks for confirmation in actionPerformed before terminating each selected VM.
        JMenuItem exitVmMI = new JMenuItem(Resources.getText("Exit VM"));
		exitVmMI.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, isMacOS ? InputEvent.META_MASK : InputEvent.CTRL_MASK));
		exitVmMI.addActionListener(this);
		exitVmMI.setActionCommand("exitVM");
		commandMenu.add(exitVmMI);

        JMenuItem forceGcMI = new JMenuItem(Resources.getText("Force garbage collection"));
		forceGcMI.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_G, isMacOS ? InputEvent.META_MASK : InputEvent.CTRL_MASK));
        forceGcMI.addActionListener(this);
        forceGcMI.setActionCommand("forceGc");
        forceGcMI.setIcon(IconManager.Garbage);
        commandMenu.add(forceGcMI);

        JMenuItem forceMaxGcMI = new JMenuItem(Resources.getText("Force maximum compaction GC"));
		// The | binds tighter than the conditional, so on macOS this is Meta+G alone and elsewhere
		// Ctrl+Shift+G.
		forceMaxGcMI.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_G, isMacOS ? InputEvent.META_MASK : InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK));
        forceMaxGcMI.addActionListener(this);
        forceMaxGcMI.setActionCommand("forceMaxGc");
        commandMenu.add(forceMaxGcMI);

        JMenuItem retrieveGcHistory = new JMenuItem(Resources.getText("Retrieve complete GC history..."));
        retrieveGcHistory.addActionListener(this);
		retrieveGcHistory.setActionCommand("retrieveGcHistory");
        commandMenu.add(retrieveGcHistory);
        
        JMenuItem stopProfilingMI = new JMenuItem(Resources.getText("Stop profiling"));
        stopProfilingMI.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.ALT_MASK));
        stopProfilingMI.addActionListener(this);
        stopProfilingMI.setActionCommand("stopProfiling");
        commandMenu.add(stopProfilingMI);
        
        JMenuItem changeCommandlineFlagsMI = new JMenuItem(Resources.getText("Change command line flags..."));
        changeCommandlineFlagsMI.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.ALT_MASK));
        changeCommandlineFlagsMI.addActionListener(this);
        changeCommandlineFlagsMI.setActionCommand("changeCmdFlags");
        commandMenu.add(changeCommandlineFlagsMI);
        
        JMenuItem setCoreSizeToHardLimitMI = new JMenuItem(Resources.getText("Set core size limit to max"));
        setCoreSizeToHardLimitMI.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.ALT_MASK));
        setCoreSizeToHardLimitMI.addActionListener(this);
        setCoreSizeToHardLimitMI.setActionCommand("setCoreSizeToHardLimit");
        commandMenu.add(setCoreSizeToHardLimitMI);
        
        JMenuItem setTraceFlagsMI = new JMenuItem(Resources.getText("Set trace flags..."));
        setTraceFlagsMI.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, isMacOS ? InputEvent.META_MASK : InputEvent.CTRL_MASK));
        setTraceFlagsMI.addActionListener(this);
        setTraceFlagsMI.setActionCommand("setTraceFlags");
        setTraceFlagsMI.setIcon(IconManager.Flags);
        commandMenu.add(setTraceFlagsMI);

        // Without this block macOS has no "exit" item, so the "exit" entry in
        // actionsAlwaysAvailable then matches nothing.
        if (!isMacOS) {

            commandMenu.addSeparator();

            JMenuItem exitMI = new JMenuItem(Resources.getText("Exit"));
        	exitMI.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F4, InputEvent.ALT_MASK));
            exitMI.addActionListener(this);
            exitMI.setActionCommand("exit");
            commandMenu.add(exitMI);
            
        }
        return commandMenu;
    }
    
    /**
     * Each button reuses a menu command string, so actionPerformed treats button and menu clicks
     * alike. When no VM is selected, updateControls leaves only refresh and addCluster enabled
     * here.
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
        
        // Toolbar separators are not JButtons and are skipped by the instanceof checks in
        // updateControls and getToolBarButtonWithActionCommand.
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

        // Rollover makes the buttons draw their border only while the pointer is over them.
        newToolBar.setRollover(true);
    }

    /**
     * Print items use MonitorOperation.toString() as their command, so the fallback loop in
     * actionPerformed can map a click back to its operation and run it through fillArguments and
     * performPrintCommand.
     */
    private void createPrintMenu(JMenuBar newMenuBar) {
        JMenu printMenu = new JMenu(Resources.getText("Print"));
        printMenu.setMnemonic(KeyEvent.VK_P);
        newMenuBar.add(printMenu);

        JMenuItem printStackTraceMI = new JMenuItem(Resources.getText("Print stack trace"));
        // As with the GC shortcut, the conditional is evaluated last: macOS gets Meta+S, other
        // systems Ctrl+Shift+S.
        printStackTraceMI.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, isMacOS ? InputEvent.META_MASK : InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK));
        printStackTraceMI.addActionListener(this);
        printStackTraceMI.setActionCommand(MonitorOperation.GET_STACK_TRACE.toString());
        printMenu.add(printStackTraceMI);

        JMenuItem printDllInfoMI = new JMenuItem(Resources.getText("Print DLL info"));
        printDllInfoMI.addActionListener(this);
        printDllInfoMI.setActionCommand(MonitorOperation.GET_DLL_INFO.toString());
        printMenu.add(printDllInfoMI);

        JMenuItem printCCSInfo = new JMenuItem(Resources.getText("Print compressed class-space info"));
        printCCSInfo.addActionListener(this);
        printCCSInfo.setActionCommand(MonitorOperation.GET_CCS_INTERNALS.toString());
        printMenu.add(printCCSInfo);

        JMenuItem printGcHistoryMI = new JMenuItem(Resources.getText("Print garbage collection history"));
        printGcHistoryMI.addActionListener(this);
        printGcHistoryMI.setActionCommand(MonitorOperation.GET_GC_HISTORY.toString());
        printMenu.add(printGcHistoryMI);

        JMenuItem printClassStatMI = new JMenuItem(Resources.getText("Print class statistic"));
        printClassStatMI.addActionListener(this);
        printClassStatMI.setActionCommand(MonitorOperation.GET_CLASS_STATISTIC.toString());
        printMenu.add(printClassStatMI);
        
        JMenuItem printDetailedClassStatMI = new JMenuItem(Resources.getText("Print detailed class statistic"));
        printDetailedClassStatMI.addActionListener(this);
        // No operation constant has this string; actionPerformed checks for it before the fallback
        // loop and sends GET_CLASS_STATISTIC with the single argument "true".
        printDetailedClassStatMI.setActionCommand(MonitorOperation.GET_CLASS_STATISTIC.toString() + "Detailed");
        printMenu.add(printDetailedClassStatMI);
        
        JMenuItem printCodeblobsMI = new JMenuItem(Resources.getText("Print Codeblobs..."));
        printCodeblobsMI.addActionListener(this);
        printCodeblobsMI.setActionCommand(MonitorOperation.GET_CODE_BLOBS.toString());
        printMenu.add(printCodeblobsMI);
        
        JMenuItem printHsErrorInfoMI = new JMenuItem(Resources.getText("Print HsErrorInfo"));
        printHsErrorInfoMI.addActionListener(this);
        printHsErrorInfoMI.setActionCommand(MonitorOperation.GET_HS_ERROR_INFO.toString());
        printMenu.add(printHsErrorInfoMI);
        
        JMenuItem printSymboInfoMI = new JMenuItem(Resources.getText("Print symbol info..."));
        printSymboInfoMI.addActionListener(this);
        printSymboInfoMI.setActionCommand(MonitorOperation.GET_SYMBOL_INFO.toString());
        printMenu.add(printSymboInfoMI);
        
        JMenuItem printVirtualizationInfo = new JMenuItem(Resources.getText("Print virtualization info..."));
        // This item does not register the frame as listener, so actionPerformed never sees it.
        // Both hooks return empty values, so each selected VM gets only a blank line in the
        // output. No action command is set, so updateControls compares the item's text instead.
        printVirtualizationInfo.addActionListener(new InternalOperationActionListener() {
			@Override
			public List<String> getOutput(MonitoredVm vm) {
				return new ArrayList<String>();
			}
			
			@Override
			public String getTitel(MonitoredVm vm) {
				return "";
			}
		});
        printMenu.add(printVirtualizationInfo);
        
        JMenuItem printSignalHandlers = new JMenuItem(Resources.getText("Print signal handlers"));
        printSignalHandlers.addActionListener(this);
        printSignalHandlers.setActionCommand(MonitorOperation.GET_SIGNAL_HANDLERS.toString());
        printMenu.add(printSignalHandlers);
        
        JMenuItem printSystemInformation = new JMenuItem(Resources.getText("Print system information"));
        printSystemInformation.addActionListener(this);
        printSystemInformation.setActionCommand(MonitorOperation.GET_SYSTEM_INFORMATION.toString());
        printMenu.add(printSystemInformation);
        
        JMenuItem printSystemProperties = new JMenuItem(Resources.getText("Print system properties"));
        printSystemProperties.addActionListener(this);
        printSystemProperties.setActionCommand(MonitorOperation.GET_SYSTEM_PROPERTIES.toString());
        printMenu.add(printSystemProperties);
        
        JMenuItem printFlightrecorderMI = new JMenuItem(Resources.getText("Print Flightrecorder..."));
        printFlightrecorderMI.addActionListener(this);
        printFlightrecorderMI.setActionCommand(MonitorOperation.GET_FLIGHT_RECORDER.toString());
        // On macOS this is Meta+F alone; elsewhere Ctrl+Shift+F.
        printFlightrecorderMI.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, isMacOS ? InputEvent.META_MASK : InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK));
        printMenu.add(printFlightrecorderMI);
        
        JMenuItem printJITInfo = new JMenuItem(Resources.getText("Print JIT info"));
        printJITInfo.addActionListener(this);
        printJITInfo.setActionCommand(MonitorOperation.GET_JIT_INFO.toString());
        printMenu.add(printJITInfo);
        
        printMenu.addSeparator();
        
        // The save and clear items share their commands with the output toolbar's buttons.
        JMenuItem savePrintOutputAsMI = new JMenuItem(Resources.getText("Save print output as..."));
        savePrintOutputAsMI.addActionListener(this);
        savePrintOutputAsMI.setActionCommand("saveOutputAs");
        savePrintOutputAsMI.setIcon(IconManager.Save);
        printMenu.add(savePrintOutputAsMI);

        JMenuItem clearPrintOutputMI = new JMenuItem(Resources.getText("Clear print output"));
        clearPrintOutputMI.addActionListener(this);
        clearPrintOutputMI.setActionCommand("clearOutput");
        clearPrintOutputMI.setIcon(IconManager.Clear);
        printMenu.add(clearPrintOutputMI);

        printMenu.addSeparator();

        // F3 moves to the next match and Ctrl+F3 (Meta+F3 on macOS) to the previous one. Both
        // items are enabled or disabled by updatePrevNextButtons.
        prevMenuItem = new JMenuItem(Resources.getText("Focus previous match"));
        prevMenuItem.addActionListener(this);
        prevMenuItem.setActionCommand("prevMatch");
        prevMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F3, isMacOS ? InputEvent.META_MASK : InputEvent.CTRL_MASK));
        printMenu.add(prevMenuItem);

        nextMenuItem = new JMenuItem(Resources.getText("Focus next match"));
        nextMenuItem.addActionListener(this);
        nextMenuItem.setActionCommand("nextMatch");
        nextMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0));
        printMenu.add(nextMenuItem);

    }

    /**
     * Builds the toolbar that sits inside the output pane: clear, save, the search field and match
     * navigation. It also assigns searchPatternEdit, prevButton and nextButton.
     */
    private JToolBar createOutputToolbar()
    {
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
        
        JLabel searchLabel = new JLabel(Resources.getText("Search Pattern:"), SwingConstants.RIGHT);
        searchLabel.setToolTipText(Resources.getText("Search pattern (Ctrl-F)"));
        searchLabel.setBorder(BorderFactory.createEmptyBorder(0,5,0, 5));
        outputToolbar.add(searchLabel);

        searchPatternEdit = new JTextField();
        // JToolBar lays out along a box axis that honours maximum size, so this cap keeps the
        // field from stretching across the toolbar.
        searchPatternEdit.setMaximumSize(new Dimension(150, 30));
        // Fires when Enter is pressed in the field: it applies the pattern, refreshes the
        // navigation buttons and moves focus to the output text.
        searchPatternEdit.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent e) {
        		JTextField textField = (JTextField) e.getSource();
        		String pattern = textField.getText();
        		// An empty field is passed as null, which turns the search off instead of
        		// searching for the empty string.
        		if (pattern.length() != 0)
        			vmPrintOutputPanel.setSearchPattern(pattern );
        		else
        			vmPrintOutputPanel.setSearchPattern(null);
        		updatePrevNextButtons();
        		vmPrintOutputPanel.getTextOutput().requestFocus();
        	}
        });
        // WHEN_IN_FOCUSED_WINDOW makes Ctrl+F (Meta+F on macOS) jump to the search field from
        // anywhere in the frame, not only while the field has focus.
        searchPatternEdit.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
    			KeyStroke.getKeyStroke(KeyEvent.VK_F, isMacOS ? InputEvent.META_MASK : InputEvent.CTRL_MASK),
        		"setSearchFocus");
        searchPatternEdit.getActionMap().put("setSearchFocus", new TextfieldFocusAction(searchPatternEdit));
        searchPatternEdit.setToolTipText(Resources.getText("Search pattern (Ctrl-F)"));
        outputToolbar.add(searchPatternEdit);
        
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
	 * Maps a non-print command string to a single MonitoredVm call for one VM. Unknown strings
	 * match no branch and do nothing. IOException propagates so the caller can skip just this VM.
	 */
	private void performSimpleCommand(String cmd, MonitoredVm vm)
			throws IOException {
		// Stays null for commands that only trigger an action; only the three memory "print"
		// commands assign it.
		MonitoringController.LegacyMonitorOperationResult result = null;
		if ("dumpStackTrace".equals(cmd)) {
		    vm.dumpStackTrace(true, true);
		} else if ("dumpHeap".equals(cmd)) {
		    vm.dumpHeap(true);
		} else if ("dumpDllInfo".equals(cmd)) {
		    vm.dumpDllInfo(true);
		} else if ("forceGc".equals(cmd)) {
		    // The same forceGc call serves both menu items; only the flag differs, false for
		    // "forceGc" and true for "forceMaxGc".
		    vm.forceGc(false);
		} else if ("forceMaxGc".equals(cmd)) {
		    vm.forceGc(true);
		} else if ("dumpGcHistory".equals(cmd)) {
		    vm.dumpGcHistory(true);
		} else if ("dumpClassStatistic".equals(cmd)) {
		    vm.dumpClassStatistic(true, false);
		} else if ("dumpDetailedClassStatistic".equals(cmd)) {
		    vm.dumpClassStatistic(true, true);
		} else if ("dumpHsErrorInfo".equals(cmd)) {
		    vm.dumpHsInfo(true);
		} else if ("dumpSymbolInfo".equals(cmd)) {
		    // Passes 0 as the second argument, whereas the Print symbol info path asks the user
		    // for a count.
		    vm.dumpSymbols(true, 0);
		} else if ("printMallocStatistic".equals(cmd)) {
		    result = vm.dumpMallocStatistic(false);
		} else if ("printMallocStatisticInternals".equals(cmd)) {
		    result = vm.dumpMallocStatisticInternals(false);
		} else if ("printMemoryHistory".equals(cmd)) {
		    result = vm.dumpMemoryHistory(false);
		} else if ("startMallocStatistic".equals(cmd)) {
		    vm.startMallocStatistic();
		} else if ("stopMallocStatistic".equals(cmd)) {
		    vm.stopMallocStatistic();
		} else if ("resetMallocStatistic".equals(cmd)) {
		    vm.resetMallocStatistic();
		} else if ("stopProfiling".equals(cmd)) {
		    vm.stopCommandLineProfiling();
		} else if ("setCoreSizeToHardLimit".equals(cmd)) {
		    vm.setCoreSizeLimitToMax();
		}
		// Output is printed only when both the result object and its text are non-null.
		if (result != null && result.result != null)
		    vmPrintOutputPanel.print(result.result);
	}
	
	/**
	 * Dispatches every command from the frame's menus and buttons by string. Most branches end
	 * with a status-bar message. The early returns (a declined exit, a cancelled GC-history save,
	 * debugging with no eligible VM) skip it, and "exit" ends the process.
	 */
	public void actionPerformed(ActionEvent ev) {
        String cmd = ev.getActionCommand();

        if ("refresh".equals(cmd)) {
            vmPanel.refreshData();
        }
        else if ("exit".equals(cmd)) {
            System.exit(0);
        }
        else if ("exitVM".equals(cmd)) {
        	// Any answer other than Yes, including closing the dialog, returns without touching
        	// any VM.
        	if (JOptionPane.showConfirmDialog(this,
					Resources.getText("Do you really want to exit the VM(s)?"),
					Resources.getText("Confirmation"), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
				return;

			for (MonitoredVm vm : vmListPanel.getSelectedRows()) {
				try {
					vm.exitVm(1, MonitoredVm.ExitType.JAVA);
				} catch (IOException e) {
					// assume vm did exit
				}
			}
        }
        else if ("dumpStackTraceWithInfo".equals(cmd)) {
        	// The dialog is opened only when at least one VM is selected; it receives the whole
        	// selection.
        	if (vmListPanel.getSelectedRows().size() > 0) {
        		StackTraceDialog.showDialog(this,
	    	        	Resources.getText("Dump stack trace with information..."),
	    	        	vmListPanel.getSelectedRows());
        	}
        }
        else if ("setTraceFlags".equals(cmd)) {
        	if (vmListPanel.getSelectedRows().size() > 0) {
	    	    TraceFlagsDialog.showDialog(this,
	    	        	Resources.getText("Set trace flags..."),
	    	        	vmListPanel.getSelectedRows());
        	}
        	// The detail panel is refreshed even when no dialog was shown.
        	vmPanel.getVmDetailPanel().refresh();
        }
        else if ("dumpHeapWithInfo".equals(cmd)) {
        	if (vmListPanel.getSelectedRows().size() > 0) {
        		HeapDumpDialog.showDialog(this,
                	Resources.getText("Dump heap with information..."),
                	vmListPanel.getSelectedRows());
        	}
        }
        else if ("retrieveGcHistory".equals(cmd)) {
			// Asks once for a target file, then writes one history file per selected VM.
			JFileChooser chooser = new JFileChooser();
			chooser.setDialogTitle(Resources.getText("Save complete GC history as..."));
			chooser.setMultiSelectionEnabled(false);
			// Pre-fills the default file name "sapjvm_gc.prf".
			chooser.setSelectedFile(new File("sapjvm_gc.prf"));
			chooser.setFileFilter(new FileFilter() {

				@Override
				public String getDescription() {
					return Resources.getText("GC History file");
				}

				@Override
				public boolean accept(File f) {
					// Directories are accepted so the user can still navigate; other files are
					// shown only when they end in ".prf", compared case-insensitively.
					return f.isDirectory() || f.getName().toLowerCase().endsWith(".prf");
				}
			});

			if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
				setStatusBarText(Resources.getText("Canceled command") + " " + cmd);
				return;
			}

			File file = chooser.getSelectedFile();
			String fileName = file.getPath();
			
			// With more than one VM selected, each file name is made unique by adding the VM's
			// pid.
			boolean multipleFiles = vmListPanel.getSelectedRows().size() > 1;

			for (MonitoredVm vm : vmListPanel.getSelectedRows()) {
				try {
					byte[] gcHistory = vm.retrieveGcHistory();
					// A null or empty history shows an information dialog for that VM and moves on
					// to the next; the dialog repeats for each such VM.
					if (gcHistory == null || gcHistory.length == 0) {
						JOptionPane.showMessageDialog(this,
								Resources.getText("The selected VMs does not have a GC history."), 
								Resources.getText("No GC History found"),
								JOptionPane.INFORMATION_MESSAGE);
						continue;
					}

					String gcFileName;
					if (multipleFiles) {
						// include the pid in the file name
						StringBuilder buffer = new StringBuilder(fileName);
						int pid = vm.getBoard().getPid();
						// The pid goes before the last dot. For example, "/tmp/sapjvm_gc.prf" with
						// pid 4711 becomes "/tmp/sapjvm_gc_4711.prf", and a name without a dot
						// gets "_4711" appended.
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
					
					// Declining the overwrite skips only this VM's file; the remaining VMs are
					// still processed.
					if (new File(gcFileName).exists()) {
						int result = JOptionPane.showConfirmDialog(this,
								Resources.getText("File {0} already exists. Do you want to overwrite the existing file?", gcFileName), 
								Resources.getText("Confirm Overwrite"),
								JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
						if (result != JOptionPane.YES_OPTION) {
							continue;
						}
					}
					
					// A write error shows its message in a dialog, and the loop continues with the
					// next VM.
					try {
						FileOutputStream fos = new FileOutputStream(gcFileName);
						BufferedOutputStream bos = new BufferedOutputStream(fos);
						bos.write(gcHistory);
						bos.close();
					} catch (IOException e) {
						JOptionPane.showMessageDialog(this, e.getMessage(),
								Resources.getText("Error"), JOptionPane.ERROR_MESSAGE);
					}
				} catch (IOException e) {
					// assume vm did exit
				}
			}
        }
        else if ("dumpCodeblobs".equals(cmd)) {
            // The dialog returns false when cancelled. Its method name and detail flag are read
            // through static getters and applied to every selected VM.
            if (CodeblobDumpDialog.showDialog(this,
                    Resources.getText("Dump Codeblobs Parameter"))) {
                String methodName = CodeblobDumpDialog.getMethodName();
                boolean showDetails = CodeblobDumpDialog.getDetailFlag();
                for (MonitoredVm vm : vmListPanel.getSelectedRows()) {
                	try {
						vm.dumpCodeBlobs(true, methodName, showDetails);
					} catch (IOException ex) {
					    // assume vm did exit
					}
                }
            }
        }
        else if ("changeCmdFlags".equals(cmd)) {
        	if (vmListPanel.getSelectedRows().size() > 0) {
        		CommandLineFlagsDialog.showDialog(this,
                	Resources.getText("Change command line flags..."),
                	vmListPanel.getSelectedRows());
        	}
        }
        else if ("setDebuggingPortRange".equals(cmd)) {
        	if (vmListPanel.getSelectedRows().size() > 0) {
        		DebuggingPortRangeDialog.showDialog(this,
                	Resources.getText("Set debugging port range..."),
                	vmListPanel.getSelectedRows());
        	}
        }
        else if ("startDebugging".equals(cmd) || "startLocalDebugging".equals(cmd)) {
        	// Only VMs whose board reports debug port -1 are passed to the dialog. If none
        	// qualify, the method returns early without a status message.
        	ArrayList<MonitoredVm> vms = new ArrayList<MonitoredVm>();
        	for (MonitoredVm vm: vmListPanel.getSelectedRows()) {
        		if (vm.getBoard().getDebugPort() == -1)
        			vms.add(vm);
        	}
        	if (vms.size() == 0)
        		return;
	        // The last argument is true only for the local-debugging command, so F6 and F7 share
	        // this dialog.
	        DebuggingDialog.showDialog(this, 
	        		Resources.getText("Start debugging..."),
	        		vms,
	        		"startLocalDebugging".equals(cmd));
	    	vmPanel.getVmDetailPanel().refresh();
        }
        else if ("stopDebugging".equals(cmd)) {
        	// A failure on one VM is printed to standard error and does not stop the loop.
        	for (MonitoredVm vm: vmListPanel.getSelectedRows()) {
	            try {
					vm.closeDebugPort();
				} catch (IOException e) {
					e.printStackTrace();
				}
        	}
        	vmPanel.getVmDetailPanel().refresh();
        }
        else if ("addCluster".equals(cmd)) {
        	// The dialog receives the shared connectionList; refreshData afterwards rebuilds the
        	// VM panel from it.
        	AddClusterDialog.showDialog(this, 
        		Resources.getText("Add cluster..."),
        		connectionList);
   					
            vmPanel.refreshData();
        }
		else if ("saveOutputAs".equals(cmd)) {
        	JFileChooser fc = new JFileChooser();
        	// Reopens the chooser in the directory of the previous successful save, if there was
        	// one.
        	if (currentSaveDirectory != null) {
    			fc.setCurrentDirectory(currentSaveDirectory);
        	}
            int returnVal = fc.showSaveDialog(this);
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                File file = fc.getSelectedFile();
                vmPrintOutputPanel.write(file);
                currentSaveDirectory = fc.getCurrentDirectory();
            }
		}
		else if ("clearOutput".equals(cmd)) {
			// The buttons are updated after clearing, so they reflect an output with no matches;
			// the search field is then blanked as well.
			vmPrintOutputPanel.clear();
			updatePrevNextButtons();
			searchPatternEdit.setText("");
		}
		else if ("prevMatch".equals(cmd)) {
			// Guarded so a click with no match in that direction does nothing.
			if (vmPrintOutputPanel.hasPreviousSearchPos()) {
				vmPrintOutputPanel.previousSearchPos();
				updatePrevNextButtons();
			}
		}
		else if ("nextMatch".equals(cmd)) {
			if (vmPrintOutputPanel.hasNextSearchPos()) {
				vmPrintOutputPanel.nextSearchPos();
				updatePrevNextButtons();
			}
		}
        else if (cmd.equals(MonitorOperation.GET_CLASS_STATISTIC.toString() + "Detailed")) {
        	performPrintCommand(new String[]{"true"}, MonitorOperation.GET_CLASS_STATISTIC);			
        }
        else {
        	// Fallback: the command is first tried as an operation name; only if none matches is
        	// it treated as a simple command.
        	boolean wasPrint = false;
        	for (final MonitorOperation op: MonitorOperation.values()) {
        		if (op.toString().equals(cmd)) {
        			wasPrint = true;
        			boolean cancelled = false;
        			ArrayList<String> args = new ArrayList<String>();
        			// fillArguments returns true when the user cancels a dialog or enters an
        			// invalid count; nothing is then sent to any VM.
        			cancelled = fillArguments(args, op);
        			
        			if (!cancelled) {
        				String[] stringArguments = new String[args.size()];
        				args.toArray(stringArguments);
        				performPrintCommand(stringArguments, op);
        			}
        			// Stops at the first operation whose string matches.
        			break;
        		}
        	}
		    if (!wasPrint) {
	        	// Each VM is handled separately, so an IOException from one VM skips only that VM.
	        	for (MonitoredVm vm : vmListPanel.getSelectedRows()) {
	        		try {
	        			performSimpleCommand(cmd, vm);
	        		} catch (IOException e) {
	        		    // vm did exit, ignore
	        		}
	        	}
		    }
        }
        // Shown for 5 seconds by setStatusBarText, then cleared.
        setStatusBarText(Resources.getText("Triggered command") + " " + cmd);
	}
	
	/**
	 * Collects the extra arguments an operation needs and returns true if the command should be
	 * abandoned. Operations without a branch get no arguments and are never cancelled.
	 */
	private boolean fillArguments(ArrayList<String> args, MonitorOperation op) {
		boolean cancelled = false;
		if (op == MonitorOperation.GET_STACK_TRACE) {
			// Stack traces always get the fixed argument "-l", and system information below gets
			// "full"; neither asks the user.
			args.add("-l");
		} else if (op == MonitorOperation.GET_SYSTEM_INFORMATION) {
			args.add("full");
		} else if (op == MonitorOperation.GET_CODE_BLOBS) {
	        if (CodeblobDumpDialog.showDialog(this, Resources.getText("Print Codeblobs Parameter"))) {
	        	args.add(CodeblobDumpDialog.getMethodName());
	        	// The detail flag is passed as the string "true" or "false".
	        	args.add(CodeblobDumpDialog.getDetailFlag() ? "true" : "false");
	        } else {
	        	cancelled = true;
	        }
		} else if (op == MonitorOperation.GET_FLIGHT_RECORDER) {
			String numberValue = JOptionPane.showInputDialog(
					this,
					Resources
							.getText("Please enter number of last flightrecorder events"),
					String.valueOf(lastFlightRecoderNum));
			// Cancelled is preset to true and cleared only after a valid entry. For example, input
			// "25" gives args ["25"] and remembers 25; "0" or "abc" shows a warning and cancels;
			// pressing Cancel returns null and cancels silently.
			cancelled = true;
			if (numberValue != null) {
				try {
					int number = Integer.parseInt(numberValue);
					if (number <= 0) {
						// Non-positive numbers are routed into the same catch as unparsable text,
						// so both show one warning.
						throw new NumberFormatException();
					}
					// The text exactly as typed is passed on, not the parsed number.
					args.add(numberValue);
					lastFlightRecoderNum = number;
					cancelled = false;
				} catch (NumberFormatException e) {
					JOptionPane.showMessageDialog(
							this,
							Resources.getText("Only Integers > 0 are allowed."),
							Resources.getText("Error"), JOptionPane.WARNING_MESSAGE);
				}
			}
		} else if (op == MonitorOperation.GET_SYMBOL_INFO) {
			String numberValue = JOptionPane.showInputDialog(
					this,
					Resources
							.getText("Please enter number of symbols"),
					String.valueOf(lastSymbolInfoNum));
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
					JOptionPane.showMessageDialog(
							this,
							Resources.getText("Only Integers > 0 are allowed."),
							Resources.getText("Error"), JOptionPane.WARNING_MESSAGE);
				}
			}
		}  
		return cancelled;
	}

	/**
	 * Runs one legacy monitor operation on every selected VM with the same argument array and
	 * appends a headed block per VM to the output pane.
	 */
	private void performPrintCommand(String[] stringArguments, MonitorOperation op) {
		for (MonitoredVm vm: vmListPanel.getSelectedRows()) {
			try {
				StringBuffer sb = new StringBuffer();
				MonitoringController.LegacyMonitorOperationResult result = vm.performLegacyMonitorOperation(
						op.getOperationID(), false, stringArguments);
				sb.append("\n");
				// The heading names the operation function and the VM's pid, followed by a blank
				// line.
				sb.append(">>> Performed operation " + op.getOperationFunction()
				        + " on VM with Pid " + vm.getBoard().getPid() + ":\n\n");
				// When the operation reports an error message, it is printed instead of the
				// result.
				if (result.errorMessage != null)
				    sb.append("Got the following error: " +
				            result.errorMessage);
				else
				    sb.append(result.result);
				vmPrintOutputPanel.print(sb.toString());
			} catch (IOException e) {
				// On IOException the message and then each stack frame are printed as separate
				// entries, and the loop continues with the next VM.
				vmPrintOutputPanel.print("Error occured:");
				vmPrintOutputPanel.print(e.getMessage());
		        StackTraceElement[] st = e.getStackTrace();
		        for (int i = 0; i < st.length; i++)
		        	vmPrintOutputPanel.print(st[i].toString());
			}
		}
		// Called once after all VMs, even when the selection was empty.
		updatePrevNextButtons();
	}
	
	/**
	 * The argument is ignored; controls are recomputed from the current selection.
	 */
	public void notify(MonitoredVm vmDescription) {
		updateControls();
	}
	
	/**
	 * Shows text and schedules its clearing. The previous timer is cancelled first, so an older
	 * message cannot blank a newer one early.
	 */
	private void setStatusBarText(String text)
	{
		statusBarTimer.cancel();		
		statusBar.setText(text);
		statusBarTimer = new java.util.Timer();
		// First run after 5000 ms, then every 5000 ms until the next call cancels the timer. The
		// task runs on the java.util.Timer thread.
		statusBarTimer.schedule(
			new TimerTask()
			{
				public void run()
				{
					clearStatusBar();
				}
			}
			, 5000, 5000);
	}
	
	private void clearStatusBar()
	{
		statusBar.setText("");
	}
	
	/**
	 * Each control is checked for null because this can run before createOutputToolbar and
	 * createPrintMenu have assigned them. Previous and next are enabled from the output panel's
	 * search state.
	 */
	private void updatePrevNextButtons()
	{
		if (vmPrintOutputPanel != null)
		{
			if (prevButton != null)
				prevButton.setEnabled(vmPrintOutputPanel.hasPreviousSearchPos());
			if (nextButton != null)
				nextButton.setEnabled(vmPrintOutputPanel.hasNextSearchPos());
			if (prevMenuItem != null)
				prevMenuItem.setEnabled(vmPrintOutputPanel.hasPreviousSearchPos());
			if (nextMenuItem != null)
				nextMenuItem.setEnabled(vmPrintOutputPanel.hasNextSearchPos());
		}
	}

	/**
	 * Commands enabled even without a selected VM. Arrays.binarySearch needs a sorted array, so
	 * the static block sorts it once, giving addCluster, exit, refresh.
	 */
	static final String[] actionsAlwaysAvailable = {"refresh", "addCluster", "exit"};
	static {
		Arrays.sort(actionsAlwaysAvailable);
	}
	/**
	 * Enables menu items and toolbar buttons from the current selection. Some passes then override
	 * the first: operation items, the detailed class statistic and finally the search navigation.
	 */
	private void updateControls() {
		List<MonitoredVm> rows = vmListPanel.getSelectedRows();
		boolean vmAvailable = rows.size() > 0;
		int numMenus = menuBar.getMenuCount();
		for (int i=0; i<numMenus; ++i) {
			JMenu menu = menuBar.getMenu(i);
			int menuItems = menu.getItemCount();
			for (int j=0; j<menuItems; ++j) {
				JMenuItem menuItem = menu.getItem(j);
				if (menuItem != null) {
					// A non-negative binarySearch result means the command is in the list.
					// getActionCommand falls back to the item's text when no command was set.
					boolean alwaysActive = Arrays.binarySearch(actionsAlwaysAvailable, menuItem.getActionCommand()) >= 0;
					menuItem.setEnabled(alwaysActive || vmAvailable);
				}
			}
		}
		int numButtons = toolBar.getComponentCount();
		for (int i=0; i<numButtons; ++i) {
			Component c = toolBar.getComponentAtIndex(i);
			if (c != null && c instanceof JButton) {
				JButton toolBarButton = (JButton) c;
				boolean alwaysActive = Arrays.binarySearch(actionsAlwaysAvailable, toolBarButton.getActionCommand()) >= 0;
				toolBarButton.setEnabled(alwaysActive || vmAvailable);
			}
		}
		// Because opAvailable is always true here, every item or button whose command equals an
		// operation string ends up enabled even with no VM selected, overriding the first pass.
		for (MonitorOperation op: MonitorOperation.values()) {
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

		// The detailed class statistic item copies the enabled state of the plain one, since its
		// command string matches no operation.
		JMenuItem classStatisticMI = getMenuItemWithActionCommand(MonitorOperation.GET_CLASS_STATISTIC.toString());
		JMenuItem detailedClassStatisticMI = getMenuItemWithActionCommand(MonitorOperation.GET_CLASS_STATISTIC.toString() + "Detailed");
		if (detailedClassStatisticMI != null && classStatisticMI != null) {
			detailedClassStatisticMI.setEnabled(classStatisticMI.isEnabled());
		}
		// Runs last, so the previous/next menu items, which the first pass set from the selection,
		// end up reflecting the search state instead.
		updatePrevNextButtons();
	}

	/**
	 * Returns the first menu item with the given command, scanning menus and items in order, or
	 * null if none matches.
	 */
	private JMenuItem getMenuItemWithActionCommand(String actionCommand) {
		JMenuItem result = null;
		int numMenus = menuBar.getMenuCount();
		for (int i=0; i<numMenus && result == null; ++i) {
			JMenu menu = menuBar.getMenu(i);
			int menuItems = menu.getItemCount();
			for (int j=0; j<menuItems && result == null; ++j) {
				JMenuItem menuItem = menu.getItem(j);
				if (menuItem != null && menuItem.getActionCommand().equals(actionCommand)) {
					result = menuItem;
				}
			}
		}
		return result;
	}

	/**
	 * Returns the first toolbar button with the given command, or null; only the main toolbar is
	 * searched, not the output toolbar.
	 */
	private JButton getToolBarButtonWithActionCommand(String actionCommand) {
		JButton result = null;
		int numButtons = toolBar.getComponentCount();
		for (int i=0; i<numButtons && result == null; ++i) {
			Component c = toolBar.getComponentAtIndex(i);
			if (c != null && c instanceof JButton) {
				JButton toolBarButton = (JButton) c;
				if (toolBarButton.getActionCommand().equals(actionCommand)) {
					result = toolBarButton;
				}
			}
		}
		return result;
	}

	/**
	 * Removes the visible border lines of a split pane by installing a UI whose divider ignores
	 * borders and by clearing the pane's own border.
	 */
	public static void flattenSplitPane(JSplitPane splitPane) {
	    splitPane.setUI(new BasicSplitPaneUI() {
	        public BasicSplitPaneDivider createDefaultDivider() {
	            return new BasicSplitPaneDivider(this) {
				    // The empty override drops any border the UI tries to set on the divider.
				    public void setBorder(Border b) {}
				};
			}
		});
		splitPane.setBorder(null);
	}
}
