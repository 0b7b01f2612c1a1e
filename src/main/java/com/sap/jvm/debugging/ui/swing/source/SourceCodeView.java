/*
 * Builds the Swing panel for a JVM debugger's source area: a toolbar above a tabbed pane of
 * editors, plus a popup context menu. Every toolbar button, key binding and menu item forwards to
 * a method of the SourceCodeManagerInternal given to the constructor, which holds the actual
 * logic. This class only keeps the widgets and sets their enabled and visible state when the
 * manager calls updateButtons, the set...MenuItemVisible methods, updateNavigationButtons and
 * addTabCloseButton. A change of the selected tab triggers updateNavigationButtons, so the goto
 * buttons follow the active editor type. Per-tab close buttons are installed through
 * JTabbedPane.setTabComponentAt, found by reflection; if that fails, a single toolbar close button
 * is shown instead.
 */
package com.sap.jvm.debugging.ui.swing.source;

import com.sap.jvm.debugging.ui.swing.icons.ImageRepository;
import com.sap.jvm.tracing.Trace;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Manages the source code view.
 */
public final class SourceCodeView {

	/**
	 * Target of every action in the view; it is also handed to each TabCloseButton created in
	 * createTabHeader.
	 */
	private final SourceCodeManager.SourceCodeManagerInternal internal;
	
	/**
	 * Root component returned by getSource, with the toolbar at PAGE_START and the tabs at CENTER.
	 */
	private final JPanel sourceView;
	/**
	 * One tab per open editor; its selection drives updateNavigationButtons through the change
	 * listener registered at the end of the constructor.
	 */
	private final JTabbedPane tabView;

	/**
	 * Reflective handle to setTabComponentAt(int, Component), or null when the lookup threw;
	 * addTabCloseButton tests it to choose between custom tab headers and the toolbar close
	 * button.
	 */
	private final Method setTabComponentAt;
	
	private final JToolBar toolbar;
	private final JButton openFileToolbarButton;
	private final JButton addSourceDirToolbarButton;
	private final JButton addSuperSourceDirToolbarButton;
	private final JButton addSourceZipToolbarButton;
	private final JButton sourceLookupToolbarButton;
	/**
	 * Its selected state is passed to editSourceCode; updateNavigationButtons enables it only for
	 * a SOURCE editor that is not showing a link page.
	 */
	private final JToggleButton editSourceToolbarButton;
	/**
	 * Stays hidden until addTabCloseButton fails to install a tab header.
	 */
	private final JButton closeSourceToolbarButton;
	private final JButton redefineClassToolbarButton;
	private final JButton disassembleClassToolbarButton;
	private final JButton decompileClassToolbarButton;
	/**
	 * The three goto buttons start disabled; updateNavigationButtons enables them all except the
	 * one matching the current editor type.
	 */
	private final JButton gotoSourceToolbarButton;
	private final JButton gotoDisassemblyToolbarButton;
	private final JButton gotoDecompiledCodeToolbarButton;
	private final JButton closeEditorsToolbarButton;
	/**
	 * Every read of this field in this class goes through getRealText, never getText.
	 */
	private final CancelableTextField searchToolbarField;
	private final JButton previousToolbarButton;
	private final JButton nextToolbarButton;
	/**
	 * Text typed here is trimmed, parsed as an int and passed to scrollToLine for the active
	 * editor.
	 */
	private final JTextField lineToolbarField;

	/**
	 * Popup for editors, shown by showContextMenu only when at least one of its five items is
	 * visible.
	 */
	private final JPopupMenu contextMenu;
	private final JMenuItem inspectContextMenuItem;
	private final JMenuItem addLineBreakpointContextMenuItem;
	private final JMenuItem removeLineBreakpointContextMenuItem;
	private final JMenuItem switchToDisassemblyContextMenuItem;
	private final JMenuItem switchToDecompiledCodeContextMenuItem;
	
	/**
	 * Only creates and wires components; per-editor state is applied later, when the manager calls
	 * the update and visibility methods.
	 */
	@SuppressWarnings("unqualified-inner-access")
	public SourceCodeView(final SourceCodeManager.SourceCodeManagerInternal internal) {
		
		this.internal = internal;
		
		tabView = new JTabbedPane();
		// Scroll layout keeps all tabs on a single row with scroll arrows instead of wrapping them
		// onto several rows.
		tabView.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
		
		// toolbar
		toolbar = new JToolBar();
		
		// toolbar - open file
		final ImageIcon sourceIcon = ImageRepository.getImage("resources/java_file.gif", "Java file");
		// sourceIcon is kept in a local so gotoSourceToolbarButton can reuse it under the
		// next-arrow overlay.
		openFileToolbarButton = new JButton(sourceIcon);
		openFileToolbarButton.setToolTipText("Open File");
		openFileToolbarButton.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				internal.openFile();
			}
		});
		toolbar.add(openFileToolbarButton);
		
		//toolbar - add source directory
		addSourceDirToolbarButton = new JButton(ImageRepository.getImage("resources/folder.gif", "Folder"));
		addSourceDirToolbarButton.setToolTipText("Add Source Directory");
		addSourceDirToolbarButton.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				// false selects the plain source directory; the button below passes true for the
				// super source directory.
				internal.addSourceDir(false);
			}
		});
		toolbar.add(addSourceDirToolbarButton);
		
		//toolbar - add super source directory
		addSuperSourceDirToolbarButton = new JButton(ImageRepository.getImage("resources/folders.png", "Folders"));
		addSuperSourceDirToolbarButton.setToolTipText("Add Super Source Directory");
		addSuperSourceDirToolbarButton.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				internal.addSourceDir(true);
			}
		});
		toolbar.add(addSuperSourceDirToolbarButton);
		
		//toolbar - add source zip archive
		addSourceZipToolbarButton = new JButton(ImageRepository.getImage("resources/zip_file.gif", "Zip file"));
		addSourceZipToolbarButton.setToolTipText("Add Source Zip File");
		addSourceZipToolbarButton.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				internal.addSourceZip();
			}
		});
		toolbar.add(addSourceZipToolbarButton);
		
		//toolbar - edit source lookup paths
		sourceLookupToolbarButton = new JButton(ImageRepository.getImage("resources/source_lookup.gif", "Source Code Lookup"));
		sourceLookupToolbarButton.setToolTipText("Edit Source Lookup");
		sourceLookupToolbarButton.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				internal.editSourceLookupPaths();
			}
		});
		toolbar.add(sourceLookupToolbarButton);
		
		toolbar.addSeparator();
		
		// toolbar - make source editable
		editSourceToolbarButton = new JToggleButton(ImageRepository.getImage("resources/edit_source.gif", "Edit Source Code"), false);
		editSourceToolbarButton.setToolTipText("Edit Source Code");
		editSourceToolbarButton.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				// When the action fires, isSelected already reflects the click, so the new toggle
				// state is passed on.
				internal.editSourceCode(editSourceToolbarButton.isSelected());
			}
		});
		toolbar.add(editSourceToolbarButton);
		
		toolbar.addSeparator();
		
		// toolbar - redefine class
		redefineClassToolbarButton = new JButton(ImageRepository.createIconWithOverlay(
				ImageRepository.getImage("resources/class.gif", "Class"), null, 
				ImageRepository.getImage("resources/overlay_replace.gif", "Replace"), null, null));
		redefineClassToolbarButton.setToolTipText("Redefine Class");
		redefineClassToolbarButton.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				internal.redefineClass();
			}
		});
		toolbar.add(redefineClassToolbarButton);
		
		toolbar.addSeparator();
		
		// toolbar - disassemble class
		final ImageIcon disassemblyIcon = ImageRepository.getImage("resources/disassembly.gif", "Disassembly");
		disassembleClassToolbarButton = new JButton(disassemblyIcon);
		disassembleClassToolbarButton.setToolTipText("Disassemble Class");
		disassembleClassToolbarButton.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				internal.disassembleClass();
			}
		});
		toolbar.add(disassembleClassToolbarButton);
		
		// toolbar - decompile class
		final ImageIcon decompiledCodeIcon = ImageRepository.getImage("resources/decompiled_code.gif", "Decompiled code");
		decompileClassToolbarButton = new JButton(decompiledCodeIcon);
		decompileClassToolbarButton.setToolTipText("Decompile Class");
		decompileClassToolbarButton.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				internal.decompileClass();
			}
		});
		toolbar.add(decompileClassToolbarButton);
		
		toolbar.addSeparator();
		
		// toolbar - goto source
		final ImageIcon nextIcon = ImageRepository.getImage("resources/next.png", "Next");
		// The next icon overlaid on the file icon marks this as navigation rather than opening a
		// file.
		gotoSourceToolbarButton = new JButton(ImageRepository.createIconWithOverlay(sourceIcon, null, nextIcon, null, null));
		gotoSourceToolbarButton.setToolTipText("Goto Source File");
		gotoSourceToolbarButton.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				internal.navigateTo(EditorType.SOURCE);
			}
		});
		// Disabled until updateNavigationButtons sees an editor type.
		gotoSourceToolbarButton.setEnabled(false);
		toolbar.add(gotoSourceToolbarButton);
		
		// toolbar - goto disassembly
		gotoDisassemblyToolbarButton = new JButton(ImageRepository.createIconWithOverlay(disassemblyIcon, null, nextIcon, null, null));
		gotoDisassemblyToolbarButton.setToolTipText("Goto Disassembly...");
		gotoDisassemblyToolbarButton.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				internal.navigateTo(EditorType.DISASSEMBLED_SOURCE);
			}
		});
		gotoDisassemblyToolbarButton.setEnabled(false);
		toolbar.add(gotoDisassemblyToolbarButton);

		// toolbar - goto decompiled code
		gotoDecompiledCodeToolbarButton = new JButton(ImageRepository.createIconWithOverlay(decompiledCodeIcon, null, nextIcon, null, null));
		gotoDecompiledCodeToolbarButton.setToolTipText("Goto Decompiled Code...");
		gotoDecompiledCodeToolbarButton.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				internal.navigateTo(EditorType.DECOMPILED_SOURCE);
			}
		});
		gotoDecompiledCodeToolbarButton.setEnabled(false);
		toolbar.add(gotoDecompiledCodeToolbarButton);

		toolbar.addSeparator();
		
		// toolbar - close editor
		closeSourceToolbarButton = new JButton(ImageRepository.getImage("resources/remove.gif", "Close"));
		closeSourceToolbarButton.setToolTipText("Close the current Source File");
		closeSourceToolbarButton.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				internal.closeCurrentEditor();
			}
		});
		toolbar.add(closeSourceToolbarButton);
		// Hidden by default; addTabCloseButton shows it when a per-tab close button cannot be
		// installed.
		closeSourceToolbarButton.setVisible(false);
		
		// toolbar - close all editors
		closeEditorsToolbarButton = new JButton(ImageRepository.getImage("resources/remove_grey_all.gif", "Close Editors"));
		closeEditorsToolbarButton.setToolTipText("Close all Editors");
		closeEditorsToolbarButton.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				internal.closeEditors();
			}
		});
		toolbar.add(closeEditorsToolbarButton);

		toolbar.addSeparator();
		
		// toolbar - search
		final JLabel searchLabel = new JLabel("Search:");
		searchLabel.setToolTipText("Search pattern (Ctrl-F)");
		toolbar.add(searchLabel);
		
		// 20 columns wide; the second argument is the placeholder string the field is built with.
		searchToolbarField = new CancelableTextField(20, "<enter a string to search>");
		searchToolbarField.setToolTipText("Search pattern (Ctrl-F)");
		// Every insert, removal or attribute change reruns the search, so results follow typing;
		// pressing Enter reruns it too through the action listener below.
		searchToolbarField.getDocument().addDocumentListener(new DocumentListener(){

			public void removeUpdate(final DocumentEvent e) {
				updateSearch();
			}

			public void insertUpdate(final DocumentEvent e) {
				updateSearch();
			}

			public void changedUpdate(final DocumentEvent e) {
				updateSearch();
			}
			
			private void updateSearch(){
				internal.search(searchToolbarField.getRealText());
			}
		});
		searchToolbarField.addActionListener(new ActionListener(){
			public void actionPerformed(final ActionEvent e) {
				internal.search(searchToolbarField.getRealText());
			}
		});
		// On macOS, Command (META_MASK) replaces Ctrl for the Ctrl-F, Ctrl-F3, Ctrl-L and Ctrl-G
		// shortcuts.
		boolean isMacOS = System.getProperty("os.name").startsWith("Mac OS X");
		{
			// focus search field
			final String actionKey = "setSearchFocus";
			// WHEN_IN_FOCUSED_WINDOW makes the shortcut work anywhere in the window, not only
			// while the field has focus.
			searchToolbarField.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
				.put(KeyStroke.getKeyStroke(KeyEvent.VK_F, isMacOS ? InputEvent.META_MASK : InputEvent.CTRL_MASK), actionKey);
			searchToolbarField.getActionMap().put(actionKey, new AbstractAction() {
				public void actionPerformed(final ActionEvent e) {
					searchToolbarField.requestFocus();
					searchToolbarField.setSelectionStart(0);
					// Selecting from 0 to the length of the real text selects the whole query, so
					// the next keystroke replaces it.
					searchToolbarField.setSelectionEnd(searchToolbarField.getRealText().length());
				}
			});
		}
		{
			// cancel search on Escape
			final String actionKey = "resetSearchField";
			// Escape is bound WHEN_FOCUSED, so it cancels only while the search field itself has
			// focus.
			searchToolbarField.getInputMap(JComponent.WHEN_FOCUSED)
				.put(KeyStroke.getKeyStroke("ESCAPE"), actionKey);
			searchToolbarField.getActionMap().put(actionKey, new AbstractAction() {
				public void actionPerformed(final ActionEvent e) {
					searchToolbarField.cancel();
				}
			});
		}
		toolbar.add(searchToolbarField);
		
		// toolbar - focus previous search result
		previousToolbarButton = new JButton(ImageRepository.getImage("resources/arrow_up.gif", "Back"));
		previousToolbarButton.setToolTipText("Focus previous search match (Ctrl-F3)");
		previousToolbarButton.addActionListener(new ActionListener(){
			public void actionPerformed(final ActionEvent e) {
				// The direction argument is -1 for the previous match and 1 for the next, always
				// with the current query text.
				internal.focusSearchResult(searchToolbarField.getRealText(), -1);
			}
		});
		{
			final String actionKey = "previousSearchResult";
			previousToolbarButton.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
				.put(KeyStroke.getKeyStroke(KeyEvent.VK_F3, isMacOS ? InputEvent.META_MASK : InputEvent.CTRL_MASK), actionKey);
			previousToolbarButton.getActionMap().put(actionKey, new AbstractAction() {
				public void actionPerformed(final ActionEvent e) {
					internal.focusSearchResult(searchToolbarField.getRealText(), -1);
				}
			});
		}
		toolbar.add(previousToolbarButton);
		
		// toolbar - focus next search result
		nextToolbarButton = new JButton(ImageRepository.getImage("resources/arrow_down.gif", "Forward"));
		nextToolbarButton.setToolTipText("Focus next search match (F3)");
		nextToolbarButton.addActionListener(new ActionListener(){
			public void actionPerformed(final ActionEvent e) {
				internal.focusSearchResult(searchToolbarField.getRealText(), 1);
			}
		});
		{
			final String actionKey = "nextSearchResult";
			nextToolbarButton.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
				.put(KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0), actionKey);
			nextToolbarButton.getActionMap().put(actionKey, new AbstractAction() {
				public void actionPerformed(final ActionEvent e) {
					internal.focusSearchResult(searchToolbarField.getRealText(), 1);
				}
			});
		}
		toolbar.add(nextToolbarButton);
		
		toolbar.addSeparator();
		
		//scroll to line
		{//with label
			final JLabel lineLabel = new JLabel("Line:");
			lineLabel.setToolTipText("Go to Line (Ctrl-L)");
			toolbar.add(lineLabel);
		}
		lineToolbarField = new JTextField(4);
		lineToolbarField.setToolTipText("Go to Line (Ctrl-L)");
		lineToolbarField.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				// Null, empty or blank input returns early. Otherwise " 42 " is trimmed to "42"
				// and scrollToLine(activeEditor, 42) is called, while "4a" throws
				// NumberFormatException, which is caught and ignored, so nothing scrolls. "-3"
				// parses and is passed on unchanged.
				String lineNumber = lineToolbarField.getText();
				if((lineNumber == null) || ((lineNumber = lineNumber.trim()).length() == 0))
					return;
				try{
					int line = Integer.parseInt(lineNumber);
					internal.scrollToLine(internal.getActiveEditor(), line);
				}catch(NumberFormatException exc){}
			}
		});
		{
			final String actionKey = "gotoLine";
			// Ctrl-L and Ctrl-G both map to the same action key, so either one focuses the line
			// field and selects its text.
			lineToolbarField.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
				.put(KeyStroke.getKeyStroke(KeyEvent.VK_L, isMacOS ? InputEvent.META_MASK : InputEvent.CTRL_MASK), actionKey);
			lineToolbarField.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
				.put(KeyStroke.getKeyStroke(KeyEvent.VK_G, isMacOS ? InputEvent.META_MASK : InputEvent.CTRL_MASK), actionKey);
			lineToolbarField.getActionMap().put(actionKey, new AbstractAction() {
				public void actionPerformed(final ActionEvent e) {
					lineToolbarField.requestFocus();
					lineToolbarField.setSelectionStart(0);
					lineToolbarField.setSelectionEnd(lineToolbarField.getText().length());
				}
			});
		}
		toolbar.add(lineToolbarField);
		
		// assemble view
		sourceView = new JPanel(new BorderLayout());
		// The toolbar goes to PAGE_START and the tabs fill the rest of the panel.
		sourceView.add(toolbar, BorderLayout.PAGE_START);
		sourceView.add(tabView, BorderLayout.CENTER);
		
		// context menu
		contextMenu = new JPopupMenu();
		
		inspectContextMenuItem = new JMenuItem("Inspect Selection", ImageRepository.getImage("resources/variable_expression.gif", "Expression variable"));
		inspectContextMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				internal.inspectSelection();
			}
		});
		contextMenu.add(inspectContextMenuItem);
		
		// The Add and Remove items both call toggleBreakpoint; the manager decides which one is
		// shown through setAdd/RemoveLineBreakpointMenuItemVisible.
		addLineBreakpointContextMenuItem = new JMenuItem("Add Line Breakpoint", ImageRepository.getImage("resources/breakpoint.gif", "Breakpoint"));
		addLineBreakpointContextMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				internal.toggleBreakpoint();
			}
		});
		contextMenu.add(addLineBreakpointContextMenuItem);
		
		removeLineBreakpointContextMenuItem = new JMenuItem("Remove Line Breakpoint", ImageRepository.getImage("resources/ignore_breakpoint.gif", "Remove Breakpoint"));
		removeLineBreakpointContextMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				internal.toggleBreakpoint();
			}
		});
		contextMenu.add(removeLineBreakpointContextMenuItem);
		
		// Both switch items call the same toggle method; which one appears is set through the
		// matching set...MenuItemVisible method.
		switchToDisassemblyContextMenuItem = new JMenuItem("Switch to Disassembly", disassemblyIcon);
		switchToDisassemblyContextMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				internal.toggleBetweenDisassemblyAndDecompiledCode();
			}
		});
		contextMenu.add(switchToDisassemblyContextMenuItem);

		switchToDecompiledCodeContextMenuItem = new JMenuItem("Switch to Decompiled Code", decompiledCodeIcon);
		switchToDecompiledCodeContextMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				internal.toggleBetweenDisassemblyAndDecompiledCode();
			}
		});
		contextMenu.add(switchToDecompiledCodeContextMenuItem);
		
		// setTabComponentAt method
		Method setTabComponentMethod = null;
		try {
			// A SecurityException is logged and a NoSuchMethodException is ignored; either way
			// setTabComponentMethod stays null.
			setTabComponentMethod = JTabbedPane.class.getMethod("setTabComponentAt", int.class, Component.class);
		} catch (final SecurityException e) {
			Trace.warn("Exception while looking up method setTabComponentAt.", e);
		} catch (final NoSuchMethodException e) {
			// An exception here simply means that this JVM does not support this method, which is ok
		}
		// Assigned after the try so the final field is assigned exactly once, whatever the lookup
		// outcome.
		setTabComponentAt = setTabComponentMethod;
		
		// Registered last, after every button that updateNavigationButtons touches has been
		// created.
		tabView.addChangeListener(new ChangeListener() {
			public void stateChanged(final ChangeEvent e) {
				updateNavigationButtons();
			}
		});
		
	}
	
	/**
	 * The panel to embed in the surrounding UI.
	 */
	public JComponent getSource(){
		return sourceView;
	}

	/**
	 * Enables or disables the class-level actions and the inspect item together; the goto and edit
	 * buttons are left to updateNavigationButtons.
	 */
	public void updateButtons(final boolean enabled) {
		redefineClassToolbarButton.setEnabled(enabled);
		disassembleClassToolbarButton.setEnabled(enabled);
		decompileClassToolbarButton.setEnabled(enabled);
		inspectContextMenuItem.setEnabled(enabled);
	}

	public JTabbedPane getTabView() {
		return tabView;
	}
	
	public void setInspectMenuItemVisible(final boolean isVisible){
		inspectContextMenuItem.setVisible(isVisible);
	}
	
	public void setAddLineBreakpointMenuItemVisible(final boolean isVisible){
		addLineBreakpointContextMenuItem.setVisible(isVisible);
	}
	
	public void setRemoveLineBreakpointMenuItemVisible(final boolean isVisible){
		removeLineBreakpointContextMenuItem.setVisible(isVisible);
	}
	
	public void setSwitchToDisassemblyMenuItemVisible(final boolean isVisible){
		switchToDisassemblyContextMenuItem.setVisible(isVisible);
	}
	
	public void setSwitchToDecompiledCodeMenuItemVisible(final boolean isVisible){
		switchToDecompiledCodeContextMenuItem.setVisible(isVisible);
	}
	
	/**
	 * Skips the popup when all five items are hidden, so an empty menu never appears; x and y are
	 * in the parent's coordinate space, as JPopupMenu.show expects.
	 */
	public void showContextMenu(final Component parent, final int x, final int y){
		if(inspectContextMenuItem.isVisible() || addLineBreakpointContextMenuItem.isVisible() || 
				removeLineBreakpointContextMenuItem.isVisible() || switchToDisassemblyContextMenuItem.isVisible() ||
				switchToDecompiledCodeContextMenuItem.isVisible())
			contextMenu.show(parent, x, y);
	}
	
	/**
	 * These getters return the toolbar buttons' own icon instances so other views can reuse them.
	 */
	public Icon getSourceDirIcon(){
		return addSourceDirToolbarButton.getIcon();
	}
	
	public Icon getSuperSourceDirIcon(){
		return addSuperSourceDirToolbarButton.getIcon();
	}
	
	public Icon getSourceZipIcon(){
		return addSourceZipToolbarButton.getIcon();
	}
	
	public void updateNavigationButtons(){
		
		SwingUtilities.invokeLater(new Runnable(){
			
			public void run() {
				
				// find out which editor type is currently showing
				EditorType type = null;
				// If getCurrentEditorType throws IllegalArgumentException, the same Runnable is
				// posted again and retried on a later event cycle, repeating until the call no
				// longer throws; no buttons change in the meantime.
				try{
					type = internal.getCurrentEditorType();
				}catch(IllegalArgumentException e){
					// the current selected component is not an editor component
					SwingUtilities.invokeLater(this);
					return;
				}
				
				// update navigation buttons
				if(type == null){
					
					gotoSourceToolbarButton.setEnabled(false);
					gotoDisassemblyToolbarButton.setEnabled(false);
					gotoDecompiledCodeToolbarButton.setEnabled(false);
					
					editSourceToolbarButton.setEnabled(false);
					
				}else{
					
					gotoSourceToolbarButton.setEnabled(true);
					gotoDisassemblyToolbarButton.setEnabled(true);
					gotoDecompiledCodeToolbarButton.setEnabled(true);
					// Edit is reset to disabled for every type, and only the SOURCE branch can
					// re-enable it.
					editSourceToolbarButton.setEnabled(false);
					
					if(type == EditorType.SOURCE){
						
						gotoSourceToolbarButton.setEnabled(false);
						// In a SOURCE editor, editing is allowed only while the manager reports
						// that no link page is showing.
						editSourceToolbarButton.setEnabled(!internal.isShowingLinkPage());
						
					}else if(type == EditorType.DISASSEMBLED_SOURCE){
						
						gotoDisassemblyToolbarButton.setEnabled(false);
						
					}else if(type == EditorType.DECOMPILED_SOURCE){
						
						gotoDecompiledCodeToolbarButton.setEnabled(false);
						
					}
					
				}
				
			}
			
		});
		
	}

	/**
	 * index is the tab's position and is passed to setTabComponentAt. On success, the tab gets a
	 * header with its own close button. If any of the three reflective exceptions is thrown, it is
	 * logged and the toolbar close button is shown instead, and nothing in this class hides it
	 * again.
	 */
	public void addTabCloseButton(int index, Component component, EditorType type) {
		
		boolean closeButtonNeeded = true;
		if(setTabComponentAt != null){
			try {
				// createTabHeader finds the tab again through indexOfComponent to read its title,
				// separately from the index passed here.
				setTabComponentAt.invoke(tabView, index, createTabHeader(component, type));
				closeButtonNeeded = false;
			} catch (final IllegalArgumentException e) {
				Trace.warn("Exception while setting tab header.", e);
			} catch (final IllegalAccessException e) {
				Trace.warn("Exception while setting tab header.", e);
			} catch (final InvocationTargetException e) {
				Trace.warn("Exception while setting tab header.", e);
			}
		}
		
		if(closeButtonNeeded)
			closeSourceToolbarButton.setVisible(true);
		
	}

	/**
	 * The component must already be a tab, as the assert on indexOfComponent checks, because its
	 * current title is copied once into the label. The icon comes from the editor type. The panel
	 * is non-opaque so the tab's own background shows through, and a 5-pixel right border
	 * separates the label from the TabCloseButton.
	 */
	private JPanel createTabHeader(final Component component, final EditorType type) {
	
		final JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		panel.setOpaque(false);

		final int index = tabView.indexOfComponent(component);
		assert(index >= 0);
		final String title = tabView.getTitleAt(index);
	
		// assemble tab header
		final JLabel label = new JLabel(title);
		label.setIcon(type.getIcon());
		label.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
		panel.add(label);
		panel.add(new TabCloseButton(internal, component));
	
		return panel;
	
	}
	
}
