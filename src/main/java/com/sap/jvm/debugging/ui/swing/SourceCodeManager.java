/*
 * Builds a Swing panel of tabbed, read-only text views and marks one given line in the selected
 * view. showSource turns a file name and package prefix into a relative path and looks for it in
 * open tabs, then in source directories, then breadth-first under super source directories, then
 * in zip files, and finally asks the user what to do. Listing requests go out through the
 * controller's write queue and are remembered in the pending maps under their path;
 * showDisassembly later matches a returned packet to that path and opens its lines in a new tab.
 * The fields current and currentLine are shared with every LinePainter and LineNumberPanel, which
 * repaint when setCurrent calls update on them. Double clicks and the context menu toggle line or
 * byte-code-index breakpoints through BreakpointManager.
 */
package com.sap.jvm.debugging.ui.swing;

import com.sap.jvm.debugging.controller.packets.DisassembledClassPacket;
import com.sap.jvm.debugging.controller.packets.HotCodeReplacementPacketImpl;
import com.sap.jvm.debugging.controller.packets.RequestDisassemblyByNamePacketImpl;
import com.sap.jvm.debugging.controller.packets.RequestDisassemblyByThreadPacketImpl;
import com.sap.jvm.debugging.controller.packets.breakpoints.BreakpointParser;
import com.sap.jvm.debugging.controller.packets.variables.AddExpressionPacketImpl;
import com.sap.jvm.debugging.presentation.BreakpointSpecification;
import com.sap.jvm.debugging.presentation.BreakpointType;
import com.sap.jvm.debugging.ui.swing.icons.ImageRepository;
import com.sap.jvm.tracing.Trace;
import com.sap.jvm.util.concurrent.QueueHelper;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;
import javax.swing.text.StyleConstants;
import javax.swing.text.Utilities;

/**
 * Paths are slash-separated and relative, for example com/x/A.java, and the same key is used for
 * files, zip entries and listing tabs; path2View and view2Path are kept as inverses of each other,
 * filled together in createTab and emptied together in removeTab.
 */
public final class SourceCodeManager {
	
	/**
	 * Stays null until setController runs; inspecting a selection, redefining a class and every
	 * listing request dereference it, so setController must be called before any of these actions.
	 */
	private FrontendController controller = null;
	
	private final BreakpointManager breakpoints;
	
	private final JPanel sourceView;
	private final JTabbedPane tabView;
	/**
	 * Null when JTabbedPane has no such method or the lookup was refused; createTab then shows the
	 * toolbar close button instead of putting a close button on each tab.
	 */
	private final Method setTabComponentAt;
	private final JToolBar toolbar;
	
	private final JButton openFileToolbarButton;
	private final JButton addSourceDirToolbarButton;
	private final JButton addSuperSourceDirToolbarButton;
	private final JButton addSourceZipToolbarButton;
	private final JButton closeSourceToolbarButton;
	private final JButton redefineClassToolbarButton;
	private final JButton disassembleClassToolbarButton;
	private final JButton decompileClassToolbarButton;
	
	private final SourceListener listener;
	private final JPopupMenu contextMenu;
	private final JMenuItem inspectContextMenuItem;
	private final JMenuItem lineBreakpointContextMenuItem;
	private final JMenuItem switchToDisassemblyContextMenuItem;
	private final JMenuItem switchToDecompiledCodeContextMenuItem;
	
	private final Map<String, JScrollPane> path2View = new HashMap<String, JScrollPane>();
	private final Map<JScrollPane, String> view2Path = new HashMap<JScrollPane, String>();
	
	/**
	 * The three lists are searched in this order by showSource, and within a list in the order of
	 * addition, so an earlier entry wins when several places hold the same path.
	 */
	private final List<File> sourceBase = new ArrayList<File>();
	private final List<File> superSourceBase = new ArrayList<File>();
	private final List<ZipFile> sourceZips = new ArrayList<ZipFile>();
	
	/**
	 * The editor whose line is highlighted and its 1-based line; a null editor, or a line below 1,
	 * means nothing is highlighted, because LinePainter and LineNumberPanel only paint lines from
	 * 1 to the element count minus one.
	 */
	private JEditorPane current = null;
	private int currentLine = -1;
	
	private final Map<JScrollPane, LinePainter> view2Painter = new HashMap<JScrollPane, LinePainter>();
	
	private final Runnable expressionViewShower;
	private final Runnable breakpointViewShower;
	
	/**
	 * Paths for which the not-found dialog was cancelled; showSource returns silently for them
	 * once every search has failed again, so the dialog is not shown twice for the same path.
	 */
	private final Set<String> ignoredPaths = new HashSet<String>();
	/**
	 * Holds the path while its not-found dialog is open, so another showSource call for the same
	 * path that arrives during the modal dialog returns at once.
	 */
	private String currentLookup = null;
	
	/**
	 * Pending requests map a path to the bci to highlight, and pendingDisassemblyMethods maps it
	 * to the method name; a null method name means showDisassembly opens the tab without
	 * highlighting a line.
	 */
	private final Map<String, Integer> pendingDisassemblyRequests = new HashMap<String, Integer>();
	private final Map<String, String> pendingDisassemblyMethods = new HashMap<String, String>();
	/**
	 * Paths of tabs that show a disassembly listing; the presence of a path here makes showSource
	 * map bci to listing line and makes clicks set byte-code-index breakpoints instead of line
	 * breakpoints.
	 */
	private final Map<String, DisassembledClassPacket> path2Disassembly = new HashMap<String, DisassembledClassPacket>();
	
	private final Map<String, Integer> pendingDecompilationRequests = new HashMap<String, Integer>();
	private final Map<String, String> pendingDecompilationMethods = new HashMap<String, String>();
	private final Map<String, DisassembledClassPacket> path2DecompiledCode = new HashMap<String, DisassembledClassPacket>();
	
	/**
	 * The toolbar buttons and menu items all share one SourceListener, which dispatches on the
	 * event source. After the widgets are built, the search lists are seeded from system
	 * properties split at File.pathSeparator; an entry that is not an existing directory (or file,
	 * for zips) is dropped silently, and a zip that fails to open is only logged.
	 */
	public SourceCodeManager(final Runnable expressionViewShower, final Runnable breakpointViewShower, final BreakpointManager breakpoints) {
		this.expressionViewShower = expressionViewShower;
		this.breakpointViewShower = breakpointViewShower;
		this.breakpoints = breakpoints;
		
		this.listener = new SourceListener();
		this.tabView = new JTabbedPane();
		
		this.toolbar = new JToolBar();
		
		this.openFileToolbarButton = new JButton(ImageRepository.getImage("resources/java_file.gif", "Java file"));
		this.openFileToolbarButton.setToolTipText("Open File");
		this.openFileToolbarButton.addActionListener(this.listener);
		this.toolbar.add(this.openFileToolbarButton);
		
		this.addSourceDirToolbarButton = new JButton(ImageRepository.getImage("resources/folder.gif", "Folder"));
		this.addSourceDirToolbarButton.setToolTipText("Add Source Directory");
		this.addSourceDirToolbarButton.addActionListener(this.listener);
		this.toolbar.add(this.addSourceDirToolbarButton);
		
		this.addSuperSourceDirToolbarButton = new JButton(ImageRepository.getImage("resources/folders.gif", "Folders"));
		this.addSuperSourceDirToolbarButton.setToolTipText("Add Super Source Directory");
		this.addSuperSourceDirToolbarButton.addActionListener(this.listener);
		this.toolbar.add(this.addSuperSourceDirToolbarButton);
		
		this.addSourceZipToolbarButton = new JButton(ImageRepository.getImage("resources/zip_file.gif", "Zip file"));
		this.addSourceZipToolbarButton.setToolTipText("Add Source Zip File");
		this.addSourceZipToolbarButton.addActionListener(this.listener);
		this.toolbar.add(this.addSourceZipToolbarButton);
		
		this.toolbar.addSeparator();
		
		this.redefineClassToolbarButton = new JButton(ImageRepository.createIconWithOverlay(
			ImageRepository.getImage("resources/class.gif", "Class"),
			null,
			ImageRepository.getImage("resources/overlay_replace.gif", "Replace"),
			null,
			null
		));
		this.redefineClassToolbarButton.setToolTipText("Redefine Class");
		this.redefineClassToolbarButton.addActionListener(this.listener);
		this.toolbar.add(this.redefineClassToolbarButton);
		
		final ImageIcon disassemblyIcon = ImageRepository.getImage("resources/disassembly.gif", "Disassembly");
		this.disassembleClassToolbarButton = new JButton(disassemblyIcon);
		this.disassembleClassToolbarButton.setToolTipText("Disassemble Class");
		this.disassembleClassToolbarButton.addActionListener(this.listener);
		this.toolbar.add(this.disassembleClassToolbarButton);
		
		final ImageIcon decompiledCodeIcon = ImageRepository.getImage("resources/decompiled_code.gif", "Decompiled code");
		this.decompileClassToolbarButton = new JButton(decompiledCodeIcon);
		this.decompileClassToolbarButton.setToolTipText("Decompile Class");
		this.decompileClassToolbarButton.addActionListener(this.listener);
		this.toolbar.add(this.decompileClassToolbarButton);
		
		this.toolbar.addSeparator();
		
		this.closeSourceToolbarButton = new JButton(ImageRepository.getImage("resources/remove.gif", "Close"));
		this.closeSourceToolbarButton.setToolTipText("Close the current Source File");
		this.closeSourceToolbarButton.addActionListener(this.listener);
		this.toolbar.add(this.closeSourceToolbarButton);
		this.closeSourceToolbarButton.setVisible(false);

		this.sourceView = new JPanel(new BorderLayout());		
		this.sourceView.add(this.toolbar, BorderLayout.PAGE_START);		
		this.sourceView.add(this.tabView, BorderLayout.CENTER);
		
		this.contextMenu = new JPopupMenu();
		this.inspectContextMenuItem = new JMenuItem("Inspect Selection", ImageRepository.getImage("resources/variable_expression.gif", "Expression variable"));
		this.inspectContextMenuItem.addActionListener(this.listener);
		this.contextMenu.add(this.inspectContextMenuItem);
		this.lineBreakpointContextMenuItem = new JMenuItem("Add Line Breakpoint", ImageRepository.getImage("resources/breakpoint.gif", "Breakpoint"));
		this.lineBreakpointContextMenuItem.addActionListener(this.listener);
		this.contextMenu.add(this.lineBreakpointContextMenuItem);
		this.switchToDisassemblyContextMenuItem = new JMenuItem("Switch to Disassembly", disassemblyIcon);
		this.switchToDisassemblyContextMenuItem.addActionListener(this.listener);
		this.contextMenu.add(this.switchToDisassemblyContextMenuItem);
		this.switchToDecompiledCodeContextMenuItem = new JMenuItem("Switch to Decompiled Code", decompiledCodeIcon);
		this.switchToDecompiledCodeContextMenuItem.addActionListener(this.listener);
		this.contextMenu.add(this.switchToDecompiledCodeContextMenuItem);
		
		// looked up reflectively, since the method may not be available; without it a toolbar close button is used
		Method m = null;
		// A SecurityException is logged, while NoSuchMethodException is expected and leaves m null
		// without a message.
		try { m = JTabbedPane.class.getMethod("setTabComponentAt", int.class, Component.class); } catch (final SecurityException e) { Trace.warn("Exception while looking up method setTabComponentAt.", e); } catch (final NoSuchMethodException e) { }
		this.setTabComponentAt = m;
		
		final String sourceDirs = System.getProperty("com.sap.jvm.debugging.ui.source");
		if (sourceDirs != null) {
			// On a platform whose separator is a colon, the value "/src/a:/src/b" yields two
			// candidate directories.
			final String[] dirs = sourceDirs.split(File.pathSeparator);
			for (final String d : dirs) {
				final File file = new File(d);
				if (file.exists() && file.isDirectory())
					this.sourceBase.add(file);
			}
		}
		
		final String superSourceDirs = System.getProperty("com.sap.jvm.debugging.ui.super.source");
		if (superSourceDirs != null) {
			final String[] dirs = superSourceDirs.split(File.pathSeparator);
			for (final String d : dirs) {
				final File file = new File(d);
				if (file.exists() && file.isDirectory())
					this.superSourceBase.add(file);
			}
		}
		
		final String sourceZipFiles = System.getProperty("com.sap.jvm.debugging.ui.source.zip");
		if (sourceZipFiles != null) {
			final String[] zips = sourceZipFiles.split(File.pathSeparator);
			for (final String z : zips) {
				final File file = new File(z);
				if (file.exists() && file.isFile())
					try {
						final ZipFile zipFile = new ZipFile(file);
						this.sourceZips.add(zipFile);
					} catch (final IOException e) {
						Trace.warn("Exception while opening zip file '" + z + "'", e);
					}
			}
		}
	}
	
	public JComponent getSource() {
		return this.sourceView;
	}
	
	/**
	 * An empty file name only clears the highlight. Otherwise the loop repeats the whole lookup
	 * after each dialog choice that adds a place to look, so a newly added directory, zip or
	 * opened file is found at once; it ends when a tab is shown, a listing is requested, or the
	 * dialog is cancelled. The line is a 1-based source line, while bci and methodName locate the
	 * stop inside a listing.
	 */
	public void showSource(final String file, final String prefix, final int line, final int bci, final long threadId, final int frameIndex, final String methodName) {
		if ("".equals(file)) {
			this.removeHighlight();
			return;
		}
		// For prefix "com/x" and file "A.java" the path is "com/x/A.java"; an empty prefix gives
		// just "A.java".
		final String path = (prefix.length() == 0 ? "" : prefix + '/') + file;
		if (path.equals(this.currentLookup))
			return;
		LOOPLABEL:
		while (true) {
			JScrollPane component = this.path2View.get(path);
			if (component != null) {
				this.tabView.setSelectedComponent(component);
				int realLine = line;
				DisassembledClassPacket disassembly = this.path2Disassembly.get(path);
				if (disassembly != null)
					realLine = disassembly.getLineOfDisassemblyBci(methodName, bci);
				else {
					disassembly = this.path2DecompiledCode.get(path);
					if (disassembly != null)
						realLine = disassembly.getLineOfDecompiledCode(methodName, bci);
				}
				this.setCurrent((JEditorPane)component.getViewport().getView(), realLine);
				// The tab already exists and is laid out, so it can be scrolled directly, unlike
				// newly created tabs.
				this.scrollToLine(this.current, realLine);
				return;
			}
			
			// A plain source directory is only checked at path itself, with no descent into
			// subdirectories.
			for (final File f : this.sourceBase) {
				assert f.isDirectory();
				File potentialFile = new File(f, path);
				if (potentialFile.exists()) {
					this.createTab(potentialFile, null, path);
					final JEditorPane editor = (JEditorPane)this.path2View.get(path).getViewport().getView();
					this.setCurrent(editor, line);
					// Scrolling is deferred until after pending events, so the freshly added
					// editor has been laid out before scrollToLine measures it with modelToView.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							SourceCodeManager.this.scrollToLine(editor, line);
						}
					});
					return;
				}
			}
			
			// breadth-first search through all subdirectories of each super source directory
			for (final File f : this.superSourceBase) {
				// Each pass checks every directory of one depth and collects their subdirectories
				// for the next pass; the two lists are swapped rather than reallocated. The first
				// match at the shallowest depth wins, so com/x/A.java under root/p/q is found on
				// the third pass, after root and root/p have been checked.
				List<File> currentDirs = new ArrayList<File>();
				currentDirs.add(f);
				List<File> toBeSearched = new ArrayList<File>();
				while (!currentDirs.isEmpty()) {
					for (final File dir : currentDirs) {
						assert dir.isDirectory();
						File potentialFile = new File(dir, path);
						if (potentialFile.exists()) {
							this.createTab(potentialFile, null, path);
							final JEditorPane editor = (JEditorPane)this.path2View.get(path).getViewport().getView();
							this.setCurrent(editor, line);
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									SourceCodeManager.this.scrollToLine(editor, line);
								}
							});
							return;
						}
						// listFiles returns null when the directory cannot be read, which is why
						// the result is checked before adding it.
						final File[] files = dir.listFiles(new DirectoryFileFilter());
						if (files != null)
							toBeSearched.addAll(Arrays.asList(files));
					}
					currentDirs.clear();
					List<File> tmp = currentDirs;
					currentDirs = toBeSearched;
					toBeSearched = tmp;
				}
			}
			
			for (final ZipFile f : this.sourceZips) {
				// The entry name has to equal path exactly, so the zip must hold sources under
				// their package directories.
				final ZipEntry entry = f.getEntry(path);
				if (entry != null) {
					InputStream is = null;
					BufferedReader reader = null;
					try {
						is = f.getInputStream(entry);
						reader = new BufferedReader(new InputStreamReader(is));
						final StringBuilder text = new StringBuilder();
						// readLine drops the original line ends, so the lines are rejoined with
						// the platform separator before the text is shown.
						final String lineSeparator = System.getProperty("line.separator");
						
						String str;
						while ((str = reader.readLine()) != null) {
							text.append(str);
							text.append(lineSeparator);
						}
						
						this.createTab(null, text.toString(), path);
						final JEditorPane editor = (JEditorPane)this.path2View.get(path).getViewport().getView();
						this.setCurrent(editor, line);
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								SourceCodeManager.this.scrollToLine(editor, line);
							}
						});
						return;
					} catch (final IOException e) {
						Trace.warn("Exception while reading from file '" + f.getName() + "'", e);
					} finally {
						// Closing the reader also closes the wrapped stream, so the stream is
						// closed on its own only when the reader was never built.
						if (reader != null)
							try {
								reader.close();
							} catch (final IOException e) {
								Trace.warn("Exception while closing reader of file '" + f.getName() + "'", e);
							}
						else if (is != null)
							try {
								is.close();
							} catch (final IOException e) {
								Trace.warn("Exception while closing stream of file '" + f.getName() + "'", e);
							}
					}
				}
			}
			
			if (this.ignoredPaths.contains(path))
				return;
			// The choice is later compared by identity, which works because the dialog returns the
			// very element of this array that the user selected.
			final String[] selections = {"Open File directly", "Add Source Directory path", "Add Super Source Directory path", "Add Source Zip File", "Show Decompiled Code", "Show Disassembly"};
			this.currentLookup = path;
			Object result = JOptionPane.showInputDialog(
				this.sourceView,
				"The source code for the file '" + path + "' was not found. Please select one of the options.",
				"Source code not found",
				JOptionPane.QUESTION_MESSAGE,
				null,
				selections,
				null
			);
			this.currentLookup = null;
			// A cancelled or closed dialog returns null, and the path is then ignored for the rest
			// of the session.
			if (result == null) {
				this.ignoredPaths.add(path);
				return;
			}
			if (result == selections[0]) {
				// The opened file gets its key from findPathFromFile; if that key equals path, the
				// next pass finds the tab in path2View.
				this.openFile();
				continue LOOPLABEL;
			}
			if (result == selections[1]) {
				this.addSourceDir(false);
				continue LOOPLABEL;
			}
			if (result == selections[2]) {
				this.addSourceDir(true);
				continue LOOPLABEL;
			}
			if (result == selections[3]) {
				this.addSourceZip();
				continue LOOPLABEL;
			}
			// These two choices only send a request and end the call; the tab appears later, when
			// the reply reaches showDisassembly.
			if (result == selections[4]) {
				this.requestDecompiledCode(path, bci, threadId, frameIndex, methodName);
			}
			else {
				assert result == selections[5];
				this.requestDisassembly(path, bci, threadId, frameIndex, methodName);
			}
			return;
		}
	}
	
	public void setController(final FrontendController controller) {
		this.controller = controller;
	}
	
	/**
	 * Passing a null editor and line -1 makes every painter and number panel drop its highlight.
	 */
	public void removeHighlight() {
		this.setCurrent(null, -1);
	}
	
	public void showDisassembly(final DisassembledClassPacket packet) {
		final String prefix = packet.getClassName().replace('.', '/');
		String path = null;
		int bci = -1;
		for (final Map.Entry<String, Integer> entry : this.pendingDisassemblyRequests.entrySet())
			if (entry.getKey().startsWith(prefix)) {
				path = entry.getKey();
				bci = entry.getValue().intValue();
				break;
			}
		int lineNr = -1;
		final String methodName;
		final String[] lines;
		if (path == null) {
			for (final Map.Entry<String, Integer> entry : this.pendingDecompilationRequests.entrySet())
				if (entry.getKey().startsWith(prefix)) {
					path = entry.getKey();
					bci = entry.getValue().intValue();
					break;
				}
			if (path == null)
				return;
			this.pendingDecompilationRequests.remove(path);
			methodName = this.pendingDecompilationMethods.remove(path);
			this.path2DecompiledCode.put(path, packet);
			lines = packet.getDecompiledCode();
			if (methodName != null)
				lineNr = packet.getLineOfDecompiledCode(methodName, bci);
		}
		else {
			this.pendingDisassemblyRequests.remove(path);
			methodName = this.pendingDisassemblyMethods.remove(path);
			this.path2Disassembly.put(path, packet);
			lines = packet.getDisassembly();
			if (methodName != null)
				lineNr = packet.getLineOfDisassemblyBci(methodName, bci);
		}
		final StringBuilder text = new StringBuilder();
		final String lineSeparator = System.getProperty("line.separator");
		for (final String str : lines) {
			text.append(str);
			text.append(lineSeparator);
		}
		this.createTab(null, text.toString(), path);
		if (methodName != null) {
			final JEditorPane editor = (JEditorPane)this.path2View.get(path).getViewport().getView();
			final int line = lineNr;
			this.setCurrent(editor, line);
			// Scrolling happens only for a non-negative line; setCurrent still runs, so a line the
			// painters cannot use simply leaves no highlight.
			if (line >= 0)
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						SourceCodeManager.this.scrollToLine(editor, line);
					}
				});
		}
	}
	
	/**
	 * Every tab's number panel and every painter compare their own pane with current, so one call
	 * moves the highlight off the old tab and onto the new one.
	 */
	private void setCurrent(final JEditorPane editor, final int line) {
		this.current = editor;
		this.currentLine = line;
		for (int i=0; i<this.tabView.getTabCount(); i++) {
			final JScrollPane component = (JScrollPane)this.tabView.getComponentAt(i);
			// The cast holds because createTab installs a LineNumberPanel as the row header of
			// every tab.
			final LineNumberPanel panel = (LineNumberPanel)component.getRowHeader().getView();
			panel.update();
		}
		for (final LinePainter painter : this.view2Painter.values())
			painter.update();
	}
	
	private void scrollToLine(final JEditorPane editor, final int line) {
		final Element root = editor.getDocument().getDefaultRootElement();
		if (line > 0 && line < root.getElementCount()) {
			final int offset = root.getElement(line-1).getStartOffset();
			int visible = editor.getVisibleRect().height;
			try {
				Rectangle target = editor.modelToView(offset);
				if (target != null) {
					final int lineHeight = target.height;
					visible -= target.height;
					while (visible > lineHeight) {
						// Math.max keeps the rectangle from starting above the document for lines
						// near the top.
						target.y = Math.max(0, target.y - lineHeight);
						target.height += lineHeight;
						visible -= lineHeight;
						if (visible > lineHeight) {
							target.height += lineHeight;
							visible -= lineHeight;
						}
					}
					editor.scrollRectToVisible(target);
				}
			} catch (final BadLocationException e) {
				Trace.warn("Exception while setting source line", e);
			}
		}
	}
	
	/**
	 * Exactly one of file and text must be given: a file is loaded through its URL, text is shown
	 * as text/plain. The title is the file name or the last segment of path, and a null path is
	 * derived from the file's package declaration. Each tab gets a LineNumberPanel row header and
	 * a LinePainter, and the shared listener is added to both the editor and the panel.
	 */
	private void createTab(final File file, final String text, final String path) {
		assert (file == null || text == null) && (file != null || text != null);
		try {
			final JEditorPane sourceCode = file != null ? new JEditorPane(file.toURI().toURL()) : new JEditorPane("text/plain", text);
			String name = file != null ? file.getName() : null;
			if (name == null) {
				int index = path.lastIndexOf('/');
				name = index >= 0 ?  path.substring(index + 1) : path;
			}
			sourceCode.addMouseListener(this.listener);
			sourceCode.setEditable(false);
			// The caret is drawn in the selection color and does not blink.
			sourceCode.setCaretColor(sourceCode.getSelectionColor());
			sourceCode.getCaret().setBlinkRate(0);
			Font oldFont = sourceCode.getFont();
			sourceCode.setFont(new Font("Monospaced", oldFont.getStyle(), oldFont.getSize()));
			// Read before addTab, so it is the index the new tab receives.
			final int index = this.tabView.getTabCount();
			final JScrollPane scrollPane = new JScrollPane(sourceCode);
			final LineNumberPanel numberPanel = new LineNumberPanel(sourceCode);
			numberPanel.addMouseListener(this.listener);
			scrollPane.setRowHeaderView(numberPanel);
			this.view2Painter.put(scrollPane, new LinePainter(sourceCode));
			this.tabView.addTab(name, scrollPane);
			this.tabView.setSelectedComponent(scrollPane);
			String pathWithPrefix = path;
			if (pathWithPrefix == null)
				pathWithPrefix = this.findPathFromFile(file);
			this.path2View.put(pathWithPrefix, scrollPane);
			this.view2Path.put(scrollPane, pathWithPrefix);
			// The toolbar close button is shown only when no per-tab close button could be
			// installed, and once shown it stays visible.
			boolean closeButtonNeeded = true;
			if (this.setTabComponentAt != null)
				try {
					this.setTabComponentAt.invoke(this.tabView, index, this.createTabHeader(scrollPane));
					closeButtonNeeded = false;
				} catch (final IllegalArgumentException e) {
					Trace.warn("Exception while setting tab header.", e);
				} catch (final IllegalAccessException e) {
					Trace.warn("Exception while setting tab header.", e);
				} catch (final InvocationTargetException e) {
					Trace.warn("Exception while setting tab header.", e);
				}
			if (closeButtonNeeded)
				this.closeSourceToolbarButton.setVisible(true);
		} catch (final IOException e) {
			Trace.warn("Error opening file '" + file.getPath() + "'.", e);
		}
	}
	
	/**
	 * The tab must already have been added, since its title is read back by index to build the
	 * label placed before the close button.
	 */
	private JPanel createTabHeader(final Component component) {
		final JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		panel.setOpaque(false);
		final int index = this.tabView.indexOfComponent(component);
		assert index >= 0;
		final String title = this.tabView.getTitleAt(index);
		final JLabel label = new JLabel(title);
		label.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
		panel.add(label);
		final TabCloseButton button = new TabCloseButton(component);
		panel.add(button);
		
		return panel;
	}
	
	/**
	 * A 16 by 16 button whose border is painted only while the mouse is over it; a click removes
	 * the tab holding its component.
	 */
	private class TabCloseButton extends JButton implements ActionListener {
		private final Component component;
		
		private TabCloseButton(final Component component) {
			this.component = component;
			
			this.setPreferredSize(new Dimension(16, 16));
			this.setToolTipText("Close this tab");
			this.setContentAreaFilled(false);
			this.setFocusable(false);
			this.setBorder(BorderFactory.createEtchedBorder());
			this.setBorderPainted(false);
			this.addMouseListener(new MouseAdapter() {
				public void mouseEntered(final MouseEvent e) {
					if (e.getComponent() == TabCloseButton.this)
						TabCloseButton.this.setBorderPainted(true);
				}
				
				public void mouseExited(final MouseEvent e) {
					if (e.getComponent() == TabCloseButton.this)
						TabCloseButton.this.setBorderPainted(false);
				}
			});
			this.setRolloverEnabled(true);
			
			this.addActionListener(this);
		}
		
		public void actionPerformed(final ActionEvent e) {
			SourceCodeManager.this.removeTab(this.component);
		}
		
		@Override
		protected void paintComponent(final Graphics g) {
			super.paintComponent(g);
			// A copy of the Graphics is used and disposed, so the translation and thick stroke do
			// not leak into other painting.
			Graphics2D g2 = (Graphics2D) g.create();
			if (this.getModel().isPressed())
				g2.translate(1, 1);
			g2.setStroke(new BasicStroke(2));
			g2.setColor(Color.BLACK);
			if (this.getModel().isRollover())
				g2.setColor(Color.MAGENTA);
			// Each cross is drawn 6 pixels in from the edges and shifted by one pixel while the
			// button is pressed.
			final int delta = 6;
			g2.drawLine(delta, delta, this.getWidth() - delta - 1, this.getHeight() - delta - 1);
			g2.drawLine(this.getWidth() - delta - 1, delta, delta, this.getHeight() - delta - 1);
			g2.dispose();
		}
	}
	
	/**
	 * One instance serves the toolbar, the menu items, every editor and every number panel. The
	 * fields selection and line carry what was under the mouse when the popup opened to the menu
	 * action that follows it.
	 */
	private class SourceListener extends MouseAdapter implements ActionListener {
		private String selection = null;
		private int line = -1;
		
		public void actionPerformed(final ActionEvent e) {
			if (e.getSource() == SourceCodeManager.this.openFileToolbarButton)
				SourceCodeManager.this.openFile();
			else if (e.getSource() == SourceCodeManager.this.addSourceDirToolbarButton)
				SourceCodeManager.this.addSourceDir(false);
			else if (e.getSource() == SourceCodeManager.this.addSuperSourceDirToolbarButton)
				SourceCodeManager.this.addSourceDir(true);
			else if (e.getSource() == SourceCodeManager.this.addSourceZipToolbarButton)
				SourceCodeManager.this.addSourceZip();
			else if (e.getSource() == SourceCodeManager.this.closeSourceToolbarButton) {
				final Component component = SourceCodeManager.this.tabView.getSelectedComponent();
				if (component != null)
					SourceCodeManager.this.removeTab(component);
			}
			else if (e.getSource() == SourceCodeManager.this.inspectContextMenuItem) {
				// Set when the popup opened; the item is visible only for a non-blank selection.
				assert this.selection != null;
				QueueHelper.put(SourceCodeManager.this.controller.getWriteQueue(), new AddExpressionPacketImpl(0, -1, selection));
				SourceCodeManager.this.expressionViewShower.run();
			}
			else if (e.getSource() == SourceCodeManager.this.redefineClassToolbarButton)
				SourceCodeManager.this.redefineClass();
			else if (e.getSource() == SourceCodeManager.this.lineBreakpointContextMenuItem) {
				assert this.line >= 0;
				// On a disassembly tab the listing line is mapped to a method and bci, and nothing
				// happens when no bci belongs to that line; other tabs get a path:line breakpoint.
				final String path = SourceCodeManager.this.view2Path.get(SourceCodeManager.this.tabView.getSelectedComponent());
				final DisassembledClassPacket disassembly = SourceCodeManager.this.path2Disassembly.get(path);
				if (disassembly != null) {
					final DisassembledClassPacket.MethodByteCodeIndex bci = disassembly.getDisassemblyMethodByteCodeIndexOfLine(this.line);
					if (bci != null)
						SourceCodeManager.this.toggleBciBreakpoint(bci);
				}
				else
					SourceCodeManager.this.toggleLineBreakpoint(this.line);
			}
			else if (e.getSource() == SourceCodeManager.this.disassembleClassToolbarButton)
				SourceCodeManager.this.disassembleClass();
			else if (e.getSource() == SourceCodeManager.this.decompileClassToolbarButton)
				SourceCodeManager.this.decompileClass();
			else if (e.getSource() == SourceCodeManager.this.switchToDisassemblyContextMenuItem)
				SourceCodeManager.this.toggleBetweenDisassemblyAndDecompiledCode();
			else if (e.getSource() == SourceCodeManager.this.switchToDecompiledCodeContextMenuItem)
				SourceCodeManager.this.toggleBetweenDisassemblyAndDecompiledCode();
			// Cleared after every action, so a later action never reuses popup state.
			this.selection = null;
			this.line = -1;
		}
		
		/**
		 * Popup triggers arrive on press on some platforms and on release on others, so both are
		 * checked.
		 */
		@Override
		public void mouseReleased(final MouseEvent e) {
			this.handleMouseEvent(e);
		}
		
		@Override
		public void mousePressed(final MouseEvent e) {
			this.handleMouseEvent(e);
		}
		
		@Override
		public void mouseClicked(final MouseEvent e) {
			if ((e.getSource() instanceof LineNumberPanel || e.getSource() instanceof JEditorPane) && SourceCodeManager.this.current != null && e.getClickCount() == 2) {
				final JEditorPane editor = e.getSource() instanceof LineNumberPanel ? ((LineNumberPanel)e.getSource()).pane : (JEditorPane)e.getSource();
				int rowStartOffset = editor.viewToModel(new Point(0, e.getY()));
				Element root = editor.getDocument().getDefaultRootElement();
				int index = root.getElementIndex(rowStartOffset);
				Element lineElement = root.getElement(index);
				if (lineElement.getStartOffset() == rowStartOffset) {
					int realLine = index + 1;
					Component pane = SourceCodeManager.this.tabView.getSelectedComponent();
					String path = SourceCodeManager.this.view2Path.get(pane);
					DisassembledClassPacket disassembly = SourceCodeManager.this.path2Disassembly.get(path);
					DisassembledClassPacket decompiledCode = SourceCodeManager.this.path2DecompiledCode.get(path);
					if (disassembly != null) {
						final DisassembledClassPacket.MethodByteCodeIndex bci = disassembly.getDisassemblyMethodByteCodeIndexOfLine(realLine);
						if (bci != null)
							SourceCodeManager.this.toggleBciBreakpoint(bci);
					}
					else if (decompiledCode != null) {
						final DisassembledClassPacket.MethodByteCodeIndex bci = decompiledCode.getDecompiledCodeMethodByteCodeIndexOfLine(realLine);
						if (bci != null)
							SourceCodeManager.this.toggleBciBreakpoint(bci);
					}
					else
						SourceCodeManager.this.toggleLineBreakpoint(realLine);
				}
				e.consume();
			}
		}
		
		/**
		 * Each menu item is shown only when it applies to the clicked spot and the selected tab,
		 * and the menu is shown only if at least one item is visible.
		 */
		private void handleMouseEvent(final MouseEvent e) {
			if (e.isPopupTrigger() && SourceCodeManager.this.current != null) {
				this.selection = SourceCodeManager.this.current.getSelectedText();
				SourceCodeManager.this.inspectContextMenuItem.setVisible(selection != null && selection.trim().length() > 0);
				int rowStartOffset = SourceCodeManager.this.current.viewToModel(new Point(0, e.getY()));
				Element root = SourceCodeManager.this.current.getDocument().getDefaultRootElement();
				int index = root.getElementIndex(rowStartOffset);
				Element lineElement = root.getElement(index);
				// The breakpoint item appears only when the clicked row begins a line; the stored
				// line is then 1-based, and otherwise -1.
				SourceCodeManager.this.lineBreakpointContextMenuItem.setVisible(lineElement.getStartOffset() == rowStartOffset);
				this.line = lineElement.getStartOffset() == rowStartOffset ? index + 1 : -1;
				String path = SourceCodeManager.this.view2Path.get(SourceCodeManager.this.tabView.getSelectedComponent());
				SourceCodeManager.this.switchToDisassemblyContextMenuItem.setVisible(SourceCodeManager.this.path2DecompiledCode.get(path) != null);
				SourceCodeManager.this.switchToDecompiledCodeContextMenuItem.setVisible(SourceCodeManager.this.path2Disassembly.get(path) != null);
				if (
					SourceCodeManager.this.inspectContextMenuItem.isVisible() ||
					SourceCodeManager.this.lineBreakpointContextMenuItem.isVisible() ||
					SourceCodeManager.this.switchToDisassemblyContextMenuItem.isVisible() ||
					SourceCodeManager.this.switchToDecompiledCodeContextMenuItem.isVisible()
				)
					SourceCodeManager.this.contextMenu.show(e.getComponent(), e.getX(), e.getY());
			}
		}
	}
	
	// Derives the package-qualified path from the file's package declaration, skipping comments;
	// falls back to the plain file name.
	private String findPathFromFile(final File file) {
		FileReader fileReader = null;
		BufferedReader reader = null;
		try {
			fileReader = new FileReader(file);
			reader = new BufferedReader(fileReader);
			String nextLine = reader.readLine();
			while (nextLine != null) {
				String line = nextLine;
				nextLine = null;
				int index = line.indexOf("/*");
				while (true) {
					if (index >= 0) {
						final int index2 = line.indexOf("*/");
						if (index2 >= 0 && index2 > index + 1)
							line = line.substring(0, index) + line.substring(index2 + 2);
						else {
							line = line.substring(0, index);
							assert nextLine == null;
							while ((nextLine = reader.readLine()) != null) {
								final int index3 = nextLine.indexOf("*/");
								if (index3 >= 0) {
									nextLine = nextLine.substring(index3 + 2);
									break;
								}
							}
							if (nextLine == null)
								break;
						}
						index = line.indexOf("/*");
						continue;
					}
					break;
				}
				// The labelled loop always runs once; the break at its end only moves on to the
				// next line.
				further_analysis: while (true) {
					index = line.indexOf("//");
					if (index >= 0)
						line = line.substring(0, index);
					line = line.trim();
					if (line.startsWith("package")) {
						line = line.substring("package".length()).trim();
						index = line.indexOf(';');
						if (index >= 0)
							line = line.substring(0, index).trim();
						if (!"".equals(line)) {
							line = line.replace('.', '/');
							return line + '/' + file.getName();
						}
					}
					// nextLine may already hold the text left after a multi-line comment, so a new
					// line is read only when it is empty.
					if (nextLine == null)
						nextLine = reader.readLine();
					break further_analysis;
				}
			}
		} catch (final IOException e) {
			Trace.warn("Exception while reading file '" + file.getAbsolutePath() + "'", e);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (final IOException e) {
					Trace.warn("Exception while closing file '" + file.getAbsolutePath() + "'", e);
				}
			}
			else if (fileReader != null) {
				try {
					fileReader.close();
				} catch (final IOException e) {
					Trace.warn("Exception while closing file '" + file.getAbsolutePath() + "'", e);
				}
			}
		}
		// With no package declaration, or after a read error, the bare file name is returned,
		// which matches a path built with an empty prefix.
		return file.getName();
	}
	
	private void openFile() {
		final JFileChooser chooser = new JFileChooser();
		chooser.setMultiSelectionEnabled(false);
		chooser.setFileFilter(new JavaFileFilter());
		int result = chooser.showOpenDialog(this.sourceView);
		if (result == JFileChooser.APPROVE_OPTION) {
			this.createTab(chooser.getSelectedFile(), null, null);
			final JEditorPane editor = (JEditorPane)this.path2View.get(this.findPathFromFile(chooser.getSelectedFile())).getViewport().getView();
			this.setCurrent(editor, 0);
		}
	}
	
	private void addSourceDir(final boolean isSuperSourceDir) {
		final JFileChooser chooser = new JFileChooser();
		chooser.setMultiSelectionEnabled(false);
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		chooser.setFileFilter(new DirectoryFileFilter());
		int result = chooser.showOpenDialog(this.sourceView);
		if (result == JFileChooser.APPROVE_OPTION) {
			assert chooser.getSelectedFile().isDirectory();
			// The flag chooses the list, and a plain directory is only checked at the exact path
			// while a super directory is searched through all its subdirectories.
			final List<File> list = isSuperSourceDir ? this.superSourceBase : this.sourceBase;
			list.add(chooser.getSelectedFile());
		}
	}
	
	private void addSourceZip() {
		final JFileChooser chooser = new JFileChooser();
		chooser.setMultiSelectionEnabled(false);
		chooser.setFileFilter(new ZipFileFilter());
		int result = chooser.showOpenDialog(this.sourceView);
		if (result == JFileChooser.APPROVE_OPTION) {
			try {
				final ZipFile zipFile = new ZipFile(chooser.getSelectedFile());
				this.sourceZips.add(zipFile);
			} catch (final IOException e) {
				Trace.warn("Exception while opening zip file '" + chooser.getSelectedFile() + "'", e);
			}
		}
	}
	
	private void requestDisassembly(final String path, final int bci, final long threadId, final int frameIndex, final String methodName) {
		this.pendingDisassemblyRequests.put(path, bci);
		this.pendingDisassemblyMethods.put(path, methodName);
		QueueHelper.put(this.controller.getWriteQueue(), new RequestDisassemblyByThreadPacketImpl(threadId, frameIndex, true, false));
	}
	
	private void requestDecompiledCode(final String path, final int bci, final long threadId, final int frameIndex, final String methodName) {
		this.pendingDecompilationRequests.put(path, bci);
		this.pendingDecompilationMethods.put(path, methodName);
		QueueHelper.put(this.controller.getWriteQueue(), new RequestDisassemblyByThreadPacketImpl(threadId, frameIndex, false, true));
	}
	
	/**
	 * Asks for a class name and a class file, reads the whole file and sends it as a one-entry map
	 * from name to bytes. Cancelling either step sends nothing.
	 */
	private void redefineClass() {
		final String className = (String)JOptionPane.showInputDialog(
			this.sourceView,
			"Please specify the fully qualified name of the class to redefine",
			"Class redefinition",
			JOptionPane.QUESTION_MESSAGE,
			null,
			null,
			"<package>.<class>"
		);
		if (className != null) {
			final JFileChooser chooser = new JFileChooser();
			chooser.setMultiSelectionEnabled(false);
			chooser.setFileFilter(new ClassFileFilter());
			int result = chooser.showOpenDialog(this.sourceView);
			if (result == JFileChooser.APPROVE_OPTION) {
				RandomAccessFile file = null;
				try {
					file = new RandomAccessFile(chooser.getSelectedFile(), "r");
					// The bytes go into one array, whose size is an int, so longer files are
					// refused.
					if (file.length() > Integer.MAX_VALUE)
						throw new UnsupportedOperationException("Class file to big: " + file.length() + " bytes");
					byte[] classBytes = new byte[(int)file.length()];
					file.readFully(classBytes);
					Map<String, byte[]> classMapping = new HashMap<String, byte[]>();
					classMapping.put(className, classBytes);
					QueueHelper.put(this.controller.getWriteQueue(), new HotCodeReplacementPacketImpl(classMapping));
				} catch (final IOException e) {
					Trace.warn("Exception while reading class file '" + chooser.getSelectedFile() + "'", e);
				} finally {
					if (file != null)
						try {
							file.close();
						} catch (final IOException e) {
							throw new RuntimeException(e);
						}
				}
			}
		}
	}
	
	/**
	 * The path is built as a/b/C.java so the reply's class name matches it as a prefix; bci 0 with
	 * a null method opens the tab without highlighting a line.
	 */
	private void disassembleClass() {
		String className = (String)JOptionPane.showInputDialog(
			this.sourceView,
			"Please specify the fully qualified name of the class to disassemble",
			"Class Disassembly",
			JOptionPane.QUESTION_MESSAGE,
			null,
			null,
			"<package>.<class>"
		);
		if (className != null) {
			final String path = className.replace('.', '/') + ".java";
			this.pendingDisassemblyRequests.put(path, 0);
			this.pendingDisassemblyMethods.put(path, null);
			QueueHelper.put(this.controller.getWriteQueue(), new RequestDisassemblyByNamePacketImpl(className, 0, true, false));
		}
	}
	
	private void decompileClass() {
		String className = (String)JOptionPane.showInputDialog(
			this.sourceView,
			"Please specify the fully qualified name of the class to decompile",
			"Class Decompilation",
			JOptionPane.QUESTION_MESSAGE,
			null,
			null,
			"<package>.<class>"
		);
		if (className != null) {
			final String path = className.replace('.', '/') + ".java";
			this.pendingDecompilationRequests.put(path, 0);
			this.pendingDecompilationMethods.put(path, null);
			QueueHelper.put(this.controller.getWriteQueue(), new RequestDisassemblyByNamePacketImpl(className, 0, false, true));
		}
	}
	
	/**
	 * The selected listing line is mapped to a method and bci and stored as a pending request of
	 * the other kind, the tab is removed, and the same packet is passed to showDisassembly, which
	 * then finds that pending entry and builds the other listing without a new request. When the
	 * line has no bci, 0 and a null method are stored, so no line is highlighted.
	 */
	private void toggleBetweenDisassemblyAndDecompiledCode() {
		Component component = this.tabView.getSelectedComponent();
		if (component != null) {
			final String path = this.view2Path.get(component);
			if (this.path2Disassembly.get(path) == null && this.path2DecompiledCode.get(path) == null)
				return;
			final boolean wasDisassembly = this.path2Disassembly.get(path) != null;
			final DisassembledClassPacket packet;
			if (wasDisassembly) {
				packet = this.path2Disassembly.get(path);
				final DisassembledClassPacket.MethodByteCodeIndex bci = packet.getDisassemblyMethodByteCodeIndexOfLine(this.currentLine);
				this.pendingDecompilationRequests.put(path, bci == null ? 0 : bci.getByteCodeIndex());
				this.pendingDecompilationMethods.put(path, bci == null ? null : bci.getMethod());
			}
			else {
				packet = this.path2DecompiledCode.get(path);
				final DisassembledClassPacket.MethodByteCodeIndex bci = packet.getDecompiledCodeMethodByteCodeIndexOfLine(this.currentLine);
				this.pendingDisassemblyRequests.put(path, bci == null ? 0 : bci.getByteCodeIndex());
				this.pendingDisassemblyMethods.put(path, bci == null ? null : bci.getMethod());
			}
			// The tab goes first, so the path's entries in the maps are free for the tab that
			// showDisassembly creates.
			this.removeTab(component);
			this.showDisassembly(packet);
		}
	}
	
	/**
	 * All per-path state of the tab, including its stored packet, is dropped; pending requests are
	 * left untouched.
	 */
	private void removeTab(final Component component) {
		final int index = this.tabView.indexOfComponent(component);
		if (index >= 0)
			this.tabView.remove(index);
		final String path = this.view2Path.remove(component);
		this.path2View.remove(path);
		this.view2Painter.remove(component);
		this.path2Disassembly.remove(path);
		this.path2DecompiledCode.remove(path);
	}
	
	/**
	 * The breakpoint name is path:line, for example com/x/A.java:12. An existing breakpoint has
	 * its enabled state flipped; the spec is then passed to updateBreakpoint and the breakpoint
	 * view is shown.
	 */
	private void toggleLineBreakpoint(final int line) {
		final Component component = this.tabView.getSelectedComponent();
		if (component != null) {
			final String path = this.view2Path.get(component);
			assert path != null;
			final String name = path + ":" + line;
			BreakpointSpecification spec = BreakpointParser.deserialize(BreakpointType.LINE, name);
			if (this.breakpoints.breakpointExists(name))
				spec = spec.setEnabled(!this.breakpoints.isEnabled(name));
			this.breakpoints.updateBreakpoint(spec);
			this.breakpointViewShower.run();
		}
	}
	
	private void toggleBciBreakpoint(final DisassembledClassPacket.MethodByteCodeIndex bci) {
		final Component component = this.tabView.getSelectedComponent();
		if (component != null) {
			final String path = this.view2Path.get(component);
			assert path != null;
			// The signature is cut off at the first '(', so foo(I)V at bci 7 becomes foo:7;
			// getMethod must contain '(' or substring throws.
			final int signatureStart = bci.getMethod().indexOf('(');
			final String name = bci.getMethod().substring(0, signatureStart) + ":" + bci.getByteCodeIndex();
			BreakpointSpecification spec = BreakpointParser.deserialize(BreakpointType.METHOD_BYTE_CODE_INDEX, name);
			if (this.breakpoints.breakpointExists(name))
				spec = spec.setEnabled(!this.breakpoints.isEnabled(name));
			this.breakpoints.updateBreakpoint(spec);
			this.breakpointViewShower.run();
		}
	}
	
	/**
	 * Directories are accepted by these chooser filters so the user can navigate into them.
	 */
	private static class JavaFileFilter extends FileFilter {
		@Override
		public boolean accept(final File f) {
			return f.isDirectory() || f.getName().toLowerCase().endsWith(".java");
		}
		
		@Override
		public String getDescription() {
			return "Java Source Files";
		}
	}

	private static class ZipFileFilter extends FileFilter {
		@Override
		public boolean accept(final File f) {
			return f.isDirectory() || f.getName().toLowerCase().endsWith(".zip");
		}
		
		@Override
		public String getDescription() {
			return "Source Zip Files";
		}
	}
	
	/**
	 * Implements both filter interfaces, so the same class serves the directory chooser and
	 * listFiles in the super directory search.
	 */
	private static class DirectoryFileFilter extends FileFilter implements java.io.FileFilter {
		@Override
		public boolean accept(final File f) {
			return f.isDirectory();
		}
		
		@Override
		public String getDescription() {
			return "Directories";
		}
	}
	
	private static class ClassFileFilter extends FileFilter {
		@Override
		public boolean accept(final File f) {
			return f.isDirectory() || f.getName().toLowerCase().endsWith(".class");
		}
		
		@Override
		public String getDescription() {
			return "Java Class Files";
		}
	}
	
	/**
	 * Registered as a painter with a zero-length highlight, so paint runs whenever the editor's
	 * highlights are drawn, whatever the offsets. It fills the full-width band of the current
	 * line, and lastView remembers that band so the old area can be repainted when the line moves;
	 * mouse press and drag also trigger that check.
	 */
	private class LinePainter implements Highlighter.HighlightPainter, MouseListener, MouseMotionListener {
		private final JEditorPane pane;
		private final Color color;
		
		private Rectangle lastView;
		
		public LinePainter(final JEditorPane pane) {
			this.pane = pane;
			this.color = pane.getSelectionColor();
			
			pane.addMouseListener(this);
			pane.addMouseMotionListener(this);
			
			try {
				// Offset 0 is valid even in an empty document, so the zero-length highlight can
				// always be added.
				pane.getHighlighter().addHighlight(0, 0, this);
			} catch (final BadLocationException e) {
			}
		}
		
		public void paint(final Graphics g, final int startOffset, final int endOffset, final Shape bounds, final JTextComponent c) {
			// Panes other than current paint nothing and forget their last band.
			if (c != SourceCodeManager.this.current) {
				this.lastView = null;
				return;
			}
			Element root = c.getDocument().getDefaultRootElement();
			if (SourceCodeManager.this.currentLine > 0 && SourceCodeManager.this.currentLine < root.getElementCount()) {
				int offset = root.getElement(SourceCodeManager.this.currentLine-1).getStartOffset();
				try {
					Rectangle r = c.modelToView(offset);
					g.setColor(this.color);
					g.fillRect(0, r.y, c.getWidth(), r.height);
					
					// Only the first band painted is recorded here; later moves are tracked by
					// resetHighlight.
					if (this.lastView == null)
						this.lastView = r;
				} catch (final BadLocationException e) {
					Trace.warn("Bad location", e);
				}
			}
			else
				this.lastView = null;
		}
		
		/**
		 * Deferred to run after pending events. If the current line's band moved away from
		 * lastView, the old band is repainted and the new one remembered; if there is no valid
		 * line, the old band is repainted and lastView is cleared.
		 */
		private void resetHighlight() {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					Element root = LinePainter.this.pane.getDocument().getDefaultRootElement();
					if (SourceCodeManager.this.currentLine > 0 && SourceCodeManager.this.currentLine < root.getElementCount()) {
						int offset = root.getElement(SourceCodeManager.this.currentLine-1).getStartOffset();
						try {
							final Rectangle currentView = LinePainter.this.pane.modelToView(offset);
							
							if (LinePainter.this.lastView != null && currentView.y != LinePainter.this.lastView.y) {
								LinePainter.this.pane.repaint(0, LinePainter.this.lastView.y, LinePainter.this.pane.getWidth(), LinePainter.this.lastView.height);
								LinePainter.this.lastView = currentView;
							}
						} catch (final BadLocationException e) {
							Trace.warn("Bad location", e);
						}
					}
					else if (LinePainter.this.lastView != null) {
						LinePainter.this.pane.repaint(0, LinePainter.this.lastView.y, LinePainter.this.pane.getWidth(), LinePainter.this.lastView.height);
						LinePainter.this.lastView = null;
					}
				}
			});
		}
		
		private void update() {
			this.resetHighlight();
		}
		
		public void mousePressed(final MouseEvent e) {
			this.resetHighlight();
		}
		
		public void mouseClicked(final MouseEvent e) {
		}
		
		public void mouseEntered(final MouseEvent e) {
		}
		
		public void mouseExited(final MouseEvent e) {
		}
		
		public void mouseReleased(final MouseEvent e) {
		}
		
		public void mouseDragged(final MouseEvent e) {
			this.resetHighlight();
		}
		
		public void mouseMoved(final MouseEvent e) {
		}
	}
	
	/**
	 * A row header that draws right-aligned 1-based line numbers, with the current line in red. It
	 * is at least three digits wide, and lastLine holds the start offset of the highlighted line,
	 * or -1, rather than a line number.
	 */
	private class LineNumberPanel extends JPanel implements DocumentListener {
		private static final int PREFERRED_HEIGHT = 2146483647;
		
		private final JEditorPane pane;
		private final Color currentLineColor;
		
		private int lastHeight;
		private int lastDigits;
		private int lastLine;
		private int minDisplayedDigits;
		
		private Map<String, FontMetrics> fonts = new HashMap<String, FontMetrics>();
		
		public LineNumberPanel(final JEditorPane pane) {
			super();
			this.pane = pane;
			this.currentLineColor = Color.RED;

			setFont(pane.getFont());
			setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
			this.lastDigits = 0;
			this.minDisplayedDigits = 3;
			setPreferredWidth();
			this.pane.getDocument().addDocumentListener(this);
		}
	
		public void insertUpdate(final DocumentEvent e) {
			this.documentChanged();
		}
		
		public void removeUpdate(final DocumentEvent e) {
			this.documentChanged();
		}
		
		public void changedUpdate(final DocumentEvent e) {
			this.documentChanged();
		}
		
		/**
		 * A repaint happens only when the highlighted offset changes or the highlight disappears,
		 * so setCurrent does not repaint every panel each time.
		 */
		private void update() {
			if (this.pane != SourceCodeManager.this.current) {
				if (this.lastLine != -1) {
					this.repaint();
					this.lastLine = -1;
				}
				return;
			}
			Element root = this.pane.getDocument().getDefaultRootElement();
			if (SourceCodeManager.this.currentLine > 0 && SourceCodeManager.this.currentLine < root.getElementCount()) {
				int offset = root.getElement(SourceCodeManager.this.currentLine-1).getStartOffset();
				if (offset != this.lastLine) {
					this.repaint();
					this.lastLine = offset;
				}
			}
			else if (this.lastLine != -1) {
				this.repaint();
				this.lastLine = -1;
			}
		}
		
		/**
		 * Walks the rows inside the clip from top to bottom, turning the clip's y range into model
		 * offsets. A row gets a number only when it starts a line element, so wrapped continuation
		 * rows stay blank, and getRowEnd + 1 steps to the next visual row.
		 */
		@Override
		protected void paintComponent(final Graphics g) {
			super.paintComponent(g);
			FontMetrics metrics = this.pane.getFontMetrics(this.pane.getFont());
			Insets insets = this.getInsets();
			int availableWidth = this.getSize().width - insets.left - insets.right;
			Rectangle clip = g.getClipBounds();
			int rowStartOffset = this.pane.viewToModel(new Point(0, clip.y));
			int endOffset = this.pane.viewToModel(new Point(0, clip.y + clip.height));
			try {
				while (rowStartOffset <= endOffset) {
					if (this.isCurrentLine(rowStartOffset))
						g.setColor(this.currentLineColor);
					else
						g.setColor(this.getForeground());
					String lineNumber = this.getTextLineNumber(rowStartOffset);
					int stringWidth = metrics.stringWidth(lineNumber);
					int x = this.getOffsetX(availableWidth, stringWidth) + insets.left;
					int y = this.getOffsetY(rowStartOffset, metrics);
					g.drawString(lineNumber, x, y);
					rowStartOffset = Utilities.getRowEnd(this.pane, rowStartOffset) + 1;
				}
			}
			catch (final BadLocationException e) {
				Trace.warn("Bad location", e);
			}
		}
		
		/**
		 * Deferred so the editor's preferred height already reflects the edit; the width is
		 * recomputed only when that height changes.
		 */
		private void documentChanged() {
			SwingUtilities.invokeLater(new Runnable() {
		        public void run() {
					int height = LineNumberPanel.this.pane.getPreferredSize().height;
					if (height != LineNumberPanel.this.lastHeight) {
						LineNumberPanel.this.setPreferredWidth();
						LineNumberPanel.this.repaint();
						LineNumberPanel.this.lastHeight = height;
					}
	        	}
			});
		}
		
		private void setPreferredWidth() {
			Element root = this.pane.getDocument().getDefaultRootElement();
			int lines = root.getElementCount();
			// With 1234 lines the width is four digits plus the 10 pixels of border; 42 lines
			// still get the minimum of three digits.
			int digits = Math.max(String.valueOf(lines).length(), this.minDisplayedDigits);
			if (digits != this.lastDigits) {
				this.lastDigits = digits;
				FontMetrics fontMetrics = getFontMetrics(getFont());
				int width = fontMetrics.charWidth('0') * digits;
				Insets insets = this.getInsets();
				int preferredWidth = insets.left + insets.right + width;
				Dimension d = this.getPreferredSize();
				d.setSize(preferredWidth, PREFERRED_HEIGHT);
				this.setPreferredSize(d);
				this.setSize(d);
			}
		}
		
		/**
		 * Element indices are compared rather than offsets, so every visual row of the current
		 * line is drawn in red.
		 */
		private boolean isCurrentLine(final int offset) {
			if (this.pane != SourceCodeManager.this.current)
				return false;
			Element root = this.pane.getDocument().getDefaultRootElement();
			if (SourceCodeManager.this.currentLine > 0 && SourceCodeManager.this.currentLine < root.getElementCount()) {
				int position = root.getElement(SourceCodeManager.this.currentLine-1).getStartOffset();
				return root.getElementIndex(offset) == root.getElementIndex(position);
			}
			return false;
		}
		
		private String getTextLineNumber(final int offset) {
			Element root = this.pane.getDocument().getDefaultRootElement();
			int index = root.getElementIndex(offset);
			Element line = root.getElement(index);
			if (line.getStartOffset() == offset)
				return String.valueOf(index + 1);
			else
				return "";
		}
		
		/**
		 * Right-aligns the number inside the space between the insets.
		 */
		private int getOffsetX(final int availableWidth, final int stringWidth) {
			return availableWidth - stringWidth;
		}
		
		/**
		 * The baseline is the bottom of the row minus the descent. When the row is as high as the
		 * plain font, that font's descent is used; otherwise the largest descent among the line's
		 * styled runs is used, with FontMetrics cached under family plus size.
		 */
		private int getOffsetY(final int offset, final FontMetrics metrics) throws BadLocationException {
			Rectangle r = this.pane.modelToView(offset);
			final int lineHeight = metrics.getHeight();
			final int y = r.y + r.height;
			int descent = 0;
			if (r.height == lineHeight)
				descent = metrics.getDescent();
			else {
				Element root = this.pane.getDocument().getDefaultRootElement();
				int index = root.getElementIndex(offset);
				Element line = root.getElement(index);
				for (int i = 0; i < line.getElementCount(); i++) {
					Element child = line.getElement(i);
					AttributeSet as = child.getAttributes();
					String family = (String)as.getAttribute(StyleConstants.FontFamily);
					Integer fontSize = (Integer)as.getAttribute(StyleConstants.FontSize);
					String key = family + fontSize;
					FontMetrics fm = this.fonts.get(key);
					if (fm == null) {
						Font font = new Font(family, Font.PLAIN, fontSize.intValue());
						fm = this.pane.getFontMetrics(font);
						this.fonts.put(key, fm);
					}
					descent = Math.max(descent, fm.getDescent());
				}
			}
			return y - descent;
		}
	}
}
