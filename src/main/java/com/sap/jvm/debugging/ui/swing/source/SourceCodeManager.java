package com.sap.jvm.debugging.ui.swing.source;

import com.sap.jvm.debugging.controller.packets.DisassembledClassPacket;
import com.sap.jvm.debugging.controller.packets.HotCodeReplacementPacketImpl;
import com.sap.jvm.debugging.controller.packets.breakpoints.BreakpointParser;
import com.sap.jvm.debugging.controller.packets.breakpoints.LineBreakpointSpecification;
import com.sap.jvm.debugging.controller.packets.variables.AddExpressionPacketImpl;
import com.sap.jvm.debugging.presentation.BreakpointSpecification;
import com.sap.jvm.debugging.presentation.BreakpointType;
import com.sap.jvm.debugging.ui.swing.BreakpointManager;
import com.sap.jvm.debugging.ui.swing.FrontendController;
import com.sap.jvm.debugging.ui.swing.Main;
import com.sap.jvm.debugging.ui.swing.icons.ImageRepository;
import com.sap.jvm.tracing.Trace;
import com.sap.jvm.util.concurrent.QueueHelper;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Rectangle;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.html.HTMLEditorKit;

public final class SourceCodeManager {
    /**
     * Link targets used in the HTML page that showLinkPage builds; the hyperlink listener matches
     * the activated link's description against these constants to choose an action.
     */
    private static final String  OPEN_FILE      = "open_file";
    private static final String  ADD_DIR        = "add_dir";
    private static final String  ADD_SUPER_DIR  = "add_super_dir";
    private static final String  ADD_ZIP        = "add_zip";
    private static final String  REFRESH        = "refresh";

    /**
     * Both fields start null. setContext and setController assert that each is set only once, and
     * reset clears the controller again, so actions that queue packets need a new setController
     * after a reset.
     */
    private Main.SwingDebugger   context        = null;
    private FrontendController   controller     = null;
    private final BreakpointManager breakpoints;
    /**
     * Facade passed to the view, mouse listener, properties, lookup, search helper, line-number
     * panels and line painters so they can reach private manager operations and the current-editor
     * state.
     */
    private final SourceCodeManagerInternal internal = new SourceCodeManagerInternal();
    private final SourceMouseListener listener;

    /**
     * Editor that holds the execution highlight, and its line. scrollToLine treats lines as
     * 1-based, so setCurrent(editor, 0, ...) makes a tab current without scrolling it, and -1
     * means no line.
     */
    private JEditorPane          current        = null;
    private int                  currentLine    = -1;
    private JEditorPane          currentAlternative = null;
    private int                  currentAlternativeLine = -1;

    /**
     * Callbacks from the constructor's caller: the first runs after inspectSelection queues an
     * expression, the second after each breakpoint toggle.
     */
    private final Runnable       expressionViewShower;
    private final Runnable       breakpointViewShower;

    private final SourceCodeView view;
    private final SourceCodeProperties sourceProperties;
    private final SourceLookup   sourceLookup;
    private final SourceCodeViewAdministration viewAdmin;

    private final DisassemblyManager disassemblyManager;
    private final SearchHelper   searchHelper;

    /**
     * Last editor and line reached by primary and by alternative scrolling. An unforced
     * scrollToLine to the same pair is skipped, so repeated highlighting of one location does not
     * pull back a view the user has scrolled elsewhere.
     */
    private JEditorPane          lastScrolledToEditor = null;
    private int                  lastScrolledToLine   = -1;
    private JEditorPane          lastScrolledToAlternativeEditor = null;
    private int                  lastScrolledToAlternativeLine   = -1;

    /**
     * Delegates for collaborators that need manager operations or highlight state; most methods
     * act on the tab currently selected in the tab view.
     */
    public final class SourceCodeManagerInternal {
        public void openFile() {
            SourceCodeManager.this.openFile();
        }

        public void addSourceDir(boolean isSuperSourceDir) {
            SourceCodeManager.this.addSourceDir(isSuperSourceDir);
        }

        public void addSourceZip() {
            SourceCodeManager.this.addSourceZip();
        }

        public void editSourceLookupPaths() {
            sourceLookup.editSourceLookupPaths();
        }

        public void redefineClass() {
            SourceCodeManager.this.redefineClass();
        }

        public void disassembleClass() {
            SourceCodeManager.this.disassembleClass(null);
        }

        public void decompileClass() {
            SourceCodeManager.this.decompileClass(null);
        }

        /**
         * Does nothing when no tab is selected.
         */
        public void closeCurrentEditor() {
            Component component = view.getTabView().getSelectedComponent();
            if (component != null) {
                removeTab(component);
            }
        }

        public void closeEditors() {
            SourceCodeManager.this.closeEditors();
        }

        public void toggleBetweenDisassemblyAndDecompiledCode() {
            SourceCodeManager.this.toggleBetweenDisassemblyAndDecompiledCode();
        }

        public void removeTab(Component component) {
            SourceCodeManager.this.removeTab(component);
        }

        public boolean isCurrentEditor(JEditorPane pane) {
            return current == pane || currentAlternative == pane;
        }

        /**
         * Returns the line for whichever of the two highlighted editors the pane is, and -1 for
         * any other pane, so callers can ask about any tab.
         */
        public int getCurrentLine(JEditorPane pane) {
            if (current == pane) {
                return currentLine;
            }
            if (currentAlternative == pane) {
                return currentAlternativeLine;
            }
            return -1;
        }

        public JEditorPane getActiveEditor() {
            return viewAdmin.getEditor(view.getTabView().getSelectedComponent());
        }

        /**
         * The selection is read and then reset, so a later menu action cannot reuse it. The assert
         * states that a selection must exist. The text goes to the controller as an expression
         * packet, so a controller must already be set.
         */
        public void inspectSelection() {
            String selection = listener.getCurrentSelection();
            listener.resetCurrentSelection();
            assert (selection != null);

            QueueHelper.put(controller.getWriteQueue(), new AddExpressionPacketImpl(0L, -1, selection));
            expressionViewShower.run();
        }

        /**
         * Same read-then-reset pattern for the line under the mouse when the menu opened.
         */
        public void toggleBreakpoint() {
            int line = listener.getCurrentLine();
            listener.resetCurrentLine();
            assert (line >= 0);

            toggleBreakpoint(line);
        }

        public void toggleBreakpoint(int line) {
            Component component = view.getTabView().getSelectedComponent();
            EditorType type = viewAdmin.getViewType(component);
            if (type == EditorType.DISASSEMBLED_SOURCE
                    || type == EditorType.DECOMPILED_SOURCE) {
                String className = viewAdmin.getClassName(component);
                DisassembledClassPacket.MethodByteCodeIndex bci = disassemblyManager.getMethodByteCodeIndex(className, type, line);
                if (bci != null) {
                    toggleBciBreakpoint(bci);
                }
            } else {
                toggleLineBreakpoint(line);
            }
        }

        /**
         * Returns null for plain source tabs; class views report the class they show.
         */
        public String getCurrentClassName() {
            Component component = view.getTabView().getSelectedComponent();
            if (viewAdmin.getViewType(component) == EditorType.SOURCE) {
                return null;
            }
            return viewAdmin.getClassName(component);
        }

        public boolean showsDisassembly(String className) {
            Component component = view.getTabView().getSelectedComponent();
            Component component2 = viewAdmin.getSourceView(null, className);
            return (component == component2 && viewAdmin.getViewType(component) == EditorType.DISASSEMBLED_SOURCE);
        }

        public boolean showsDecompiledCode(String className) {
            Component component = view.getTabView().getSelectedComponent();
            Component component2 = viewAdmin.getSourceView(null, className);
            return (component == component2 && viewAdmin.getViewType(component) == EditorType.DECOMPILED_SOURCE);
        }

        public void openTab(File file, String text, String path, URL url) {
            String p = path;
            if (file != null && p == null) {
                p = findPathFromFile(file);
            }
            createTab(file, text, p, null, url, EditorType.SOURCE);
            JEditorPane editor = viewAdmin.getEditor(viewAdmin.getSourceView(p, null));
            setCurrent(editor, 0, null, -1);
        }

        /**
         * Skips the lookup when the path is already open. showDisassembly is false, so a source
         * that cannot be found leaves nothing behind and the boolean result is dropped.
         */
        public void openTabIfAvailable(String path) {
            if (viewAdmin.getSourceView(path, null) != null) {
                return;
            }
            showSource(path, "", 0, 0, 0L, -1, null, false, false);
        }

        /**
         * Lists only source tabs that have a registered path, in tab order; class views are
         * skipped.
         */
        public List<String> getOpenFiles() {
            List<String> openFiles = new ArrayList<String>();
            for (int i = 0; i < view.getTabView().getTabCount(); ++i) {
                Component component = view.getTabView().getComponentAt(i);
                if (viewAdmin.getViewType(component) == EditorType.SOURCE) {
                    String path = viewAdmin.getSourcePath(component);
                    if (path != null) {
                        openFiles.add(path);
                    }
                }
            }
            return openFiles;
        }

        public List<File> getSourceFiles() {
            return viewAdmin.getSourceFiles();
        }

        public List<URL> getSourceUrls() {
            return viewAdmin.getSourceUrls();
        }

        public EditorType getCurrentEditorType() {
            return viewAdmin.getViewType(view.getTabView().getSelectedComponent());
        }

        /**
         * Handles three moves: between the two class representations, from a class view to its
         * source, and from a source to one of its known classes.
         */
        public void navigateTo(EditorType targetType) {
            Component component = view.getTabView().getSelectedComponent();
            EditorType currentType = viewAdmin.getViewType(component);

            // No selected tab (null type) or a request for the type already shown is a no-op.
            if (currentType == null || currentType == targetType) {
                return;
            }

            if ((currentType == EditorType.DISASSEMBLED_SOURCE || currentType == EditorType.DECOMPILED_SOURCE)
                    && (targetType == EditorType.DISASSEMBLED_SOURCE || targetType == EditorType.DECOMPILED_SOURCE)) {
                toggleBetweenDisassemblyAndDecompiledCode();
                return;
            }

            // The source path is the one registered for the class or, failing that, derived from
            // the class name: dots become slashes, anything from the first '$' is cut, and ".java"
            // is added, so "a.b.Outer$Inner" gives "a/b/Outer.java".
            if (targetType == EditorType.SOURCE) {
                assert (currentType == EditorType.DISASSEMBLED_SOURCE || currentType == EditorType.DECOMPILED_SOURCE);
                String className = viewAdmin.getClassName(component);
                String sourcePath = viewAdmin.getSourcePath(className);
                if (sourcePath == null) {
                    sourcePath = className.replace('.', '/');
                    int dollar = sourcePath.indexOf('$');
                    if (dollar >= 0) {
                        sourcePath = sourcePath.substring(0, dollar);
                    }
                    sourcePath += ".java";
                }

                String path = sourcePath;

                // An open tab for the path is reused. Otherwise source lookup runs without a
                // disassembly fallback, and if that fails a page of actions for locating the file
                // is shown instead.
                Component sourceView = viewAdmin.getSourceView(path, null);
                if (sourceView != null) {
                    view.getTabView().setSelectedComponent(sourceView);
                    return;
                }

                if (!showSource(path, "", 0, 0, 0L, -1, null, false, false)) {
                    showLinkPage(path, className);
                }
                return;
            }

            // From a source view the user picks one of the classes recorded for this file; an
            // empty list ends with an error dialog.
            assert (targetType == EditorType.DISASSEMBLED_SOURCE || targetType == EditorType.DECOMPILED_SOURCE);
            String path = viewAdmin.getSourcePath(component);
            String[] knownClasses = viewAdmin.getKnownClasses(path);
            // Sorting puts the choices in alphabetical order and makes the first name the dialog's
            // default.
            Arrays.sort(knownClasses);
            if (knownClasses.length == 0) {
                JOptionPane.showMessageDialog(
                        SwingUtilities.getRoot(getSource()),
                        "Unfortunately, no classes have been discovered to be in this source file.",
                        "No Classes Known", JOptionPane.ERROR_MESSAGE);
                return;
            }
            String className = (String)JOptionPane.showInputDialog(
                    SwingUtilities.getRoot(getSource()),
                    "Please choose the navigation target:",
                    "Select Navigation Target", JOptionPane.QUESTION_MESSAGE, null,
                    knownClasses, knownClasses[0]);
            // A cancelled dialog returns null and nothing happens.
            if (className != null) {
                // An existing class view is selected and switched to the requested representation
                // if needed; otherwise a new view is requested for that type.
                Component disassemblyView = viewAdmin.getSourceView(null, className);
                if (disassemblyView != null) {
                    view.getTabView().setSelectedComponent(disassemblyView);
                    if (viewAdmin.getViewType(disassemblyView) != targetType) {
                        toggleBetweenDisassemblyAndDecompiledCode();
                    }
                    return;
                }

                if (targetType == EditorType.DISASSEMBLED_SOURCE) {
                    SourceCodeManager.this.disassembleClass(className);
                } else {
                    assert (targetType == EditorType.DECOMPILED_SOURCE);
                    SourceCodeManager.this.decompileClass(className);
                }
                return;
            }
        }

        /**
         * Builds the same key that the toggle methods register. For class views it is the method
         * text before '(' plus ':' and the bytecode index, so "m(I)V" at index 12 gives "m:12".
         * For source views it is "path:line".
         */
        public boolean breakpointExists(int line) {
            Component component = view.getTabView().getSelectedComponent();
            EditorType type = viewAdmin.getViewType(component);
            if (type == EditorType.DISASSEMBLED_SOURCE
                    || type == EditorType.DECOMPILED_SOURCE) {
                String className = viewAdmin.getClassName(component);
                DisassembledClassPacket.MethodByteCodeIndex bci = disassemblyManager.getMethodByteCodeIndex(className, type, line);
                if (bci != null) {
                    int signatureStart = bci.getMethod().indexOf('(');
                    String name = bci.getMethod().substring(0, signatureStart) + ':' + bci.getByteCodeIndex();
                    return breakpoints.breakpointExists(name);
                }
            } else {
                String path = viewAdmin.getSourcePath(component);
                assert (path != null);
                String name = path + ":" + line;
                return breakpoints.breakpointExists(name);
            }
            // A class-view line with no bytecode index has no breakpoint.
            return false;
        }

        /**
         * Does nothing without a selected tab. The assert limits editing to plain-text source tabs
         * and excludes the HTML link page.
         */
        public void editSourceCode(boolean enable) {
            JEditorPane editor = getActiveEditor();
            if (editor == null) {
                return;
            }
            assert (!isShowingLinkPage() && viewAdmin.getViewType(view.getTabView().getSelectedComponent()) == EditorType.SOURCE);

            editor.setEditable(enable);
        }

        /**
         * showLinkPage switches its editor to text/html, so an HTML editor kit marks that page.
         */
        public boolean isShowingLinkPage() {
            JEditorPane editor = getActiveEditor();
            if (editor == null) {
                return false;
            }
            return editor.getEditorKit() instanceof HTMLEditorKit;
        }

        public void search(String pattern) {
            searchHelper.search(getActiveEditor(), pattern);
        }

        public void focusSearchResult(String pattern, int offset) {
            searchHelper.focusSearchResult(getActiveEditor(), pattern, offset);
        }

        /**
         * Forced, so the scroll happens even when the same editor and line were the last target.
         */
        public void scrollToLine(JEditorPane editor, int line) {
            SourceCodeManager.this.scrollToLine(editor, line, false, true);
        }
    }

    /**
     * Construction order follows the dependencies: the view needs the facade, the listener needs
     * the view, lookup needs the properties and the view, and the search helper needs the tab
     * view. The controller is still null here, so the buttons start in the disconnected state.
     */
    public SourceCodeManager(Runnable expressionViewShower, Runnable breakpointViewShower, BreakpointManager breakpoints) {
        this.expressionViewShower = expressionViewShower;
        this.breakpointViewShower = breakpointViewShower;

        this.breakpoints = breakpoints;
        this.viewAdmin = new SourceCodeViewAdministration();
        this.view = new SourceCodeView(internal);
        this.listener = new SourceMouseListener(internal, view);
        this.sourceProperties = new SourceCodeProperties(internal);
        this.sourceLookup = new SourceLookup(internal, sourceProperties, view);
        this.disassemblyManager = new DisassemblyManager();

        view.updateButtons(controller != null);

        this.searchHelper = new SearchHelper(internal, view.getTabView());

        // Keeps the breakpoint markers in the line-number panels in step with every change in the
        // breakpoint manager.
        breakpoints.addListener(new BreakpointManager.BreakpointListener() {
            @Override
            public void breakpointsChanged(BreakpointSpecification[] bps) {
                handleBreakpointChange(bps);
            }
        });

    }

    public JComponent getSource() {
        return view.getSource();
    }

    public boolean isShowingDisassembly() {
        return viewAdmin.isDisassemblyView(view.getTabView().getSelectedComponent());
    }

    /**
     * Used for stop locations: open tabs are reused, and if no source is found a disassembly of
     * the method's class is requested instead.
     */
    public void showSource(String file, String prefix, int line, int bci, long threadId, int frameIndex, String methodName) {
        showSource(file, prefix, line, bci, threadId, frameIndex, methodName, true, false);
    }

    public void showSource(String file, int line) {
        if (showSource(file, "", 0, 0, 0L, -1, null, false, false)) {
            scrollToLine(current, line, false, false);
            scrollToLine(currentAlternative, currentAlternativeLine, true, false);
        } else { // File not found
            String className = file.replace('/', '.');
            if (className.endsWith(".java")) {
                className = className.substring(0, className.length() - ".java".length());
            }
            showLinkPage(file, className);
        }
    }

    /**
     * Shared implementation: it reuses an open tab, or looks the path up in source directories and
     * archives, or finally falls back to a disassembly request. It returns whether a tab now shows
     * the location.
     */
    private boolean showSource(String file, String prefix, int line, int bci, long threadId, int frameIndex, String methodName, boolean showDisassembly, boolean ignoreExisting) {
        // An empty file name means there is no source location, so the highlight is removed.
        if ("".equals(file)) {
            removeHighlight();
            return false;
        }

        // A non-empty prefix is joined with '/', so prefix "src" and file "a/B.java" give
        // "src/a/B.java".
        String path = (prefix.length() == 0 ? "" : prefix + '/') + file;
        String className = null;
        // The class name is the text before the last '.' that precedes '(', with slashes turned to
        // dots: "a/b/C.m(I)V" gives "a.b.C". It stays null without '(' or without a '.' after
        // position 0.
        if (methodName != null) {
            int openingParenthesis = methodName.indexOf('(');
            if (openingParenthesis >= 0) {
                int methodStart = methodName.lastIndexOf('.', openingParenthesis);
                if (methodStart > 0) {
                    className = methodName.substring(0, methodStart).replace('/', '.');
                }
            }
        }

        // The representation the user is already looking at wins. If neither is selected, source
        // is preferred, and a lone class view has no alternative.
        Component currentComponent = view.getTabView().getSelectedComponent();
        final Component component;
        Component sourceComponent = viewAdmin.getSourceView(path, null);
        Component disassemblyComponent = viewAdmin.getSourceView(null, className);
        final Component alternativeComponent;
        if (currentComponent == sourceComponent) {
            component = sourceComponent;
            alternativeComponent = disassemblyComponent;
        } else if (currentComponent == disassemblyComponent) {
            component = disassemblyComponent;
            alternativeComponent = sourceComponent;
        } else if (sourceComponent != null) {
            component = sourceComponent;
            alternativeComponent = disassemblyComponent;
        } else {
            component = disassemblyComponent;
            alternativeComponent = null;
            assert (alternativeComponent == null);
        }

        // ignoreExisting skips reuse so that a retry from the link page runs lookup again and can
        // reload the same tab with real content.
        if (component != null && !ignoreExisting) {
            view.getTabView().setSelectedComponent(component);

            // Class views map the bytecode index to a line in their own text; source views use the
            // line as given.
            int realLine = line;
            EditorType type = viewAdmin.getViewType(component);
            if (type != EditorType.SOURCE) {
                realLine = disassemblyManager.getLine(className, methodName, type, bci);
            }
            int alternativeLine = line;
            EditorType alternativeType = viewAdmin.getViewType(alternativeComponent);
            // Without an alternative view there is no alternative line, so -1 is used.
            if (alternativeType == null) {
                alternativeLine = -1;
            } else if (alternativeType != EditorType.SOURCE) {
                alternativeLine = disassemblyManager.getLine(className, methodName, alternativeType, bci);
            }

            // Records that this path and class belong together.
            viewAdmin.registerClassMapping(path, className);
            setCurrent(viewAdmin.getEditor(component), realLine, viewAdmin.getEditor(alternativeComponent), alternativeLine);
            scrollToLine(current, realLine, false, false);
            scrollToLine(currentAlternative, currentAlternativeLine, true, false);
            return true;
        }

        // A plain file takes precedence; archives are searched only when no file was found, and
        // the empty ZipData stands in otherwise.
        File potentialFile = sourceLookup.lookup(path);
        final SourceLookup.ZipData zipData = (potentialFile != null) ? new SourceLookup.ZipData(null, null) : sourceLookup.lookupZip(path);
        if (potentialFile == null && !zipData.isValid()) {
            // Without source, and with a known class and the fallback allowed, a placeholder tab
            // is opened and a disassembly request is queued. showDisassembly fills the tab when
            // the answer packet arrives, and true is returned already.
            if (className != null && showDisassembly) {
                createTab(null, "Loading disassembly of class '" + className + "'...", path, className, null, EditorType.DISASSEMBLED_SOURCE);
                JEditorPane editor = viewAdmin.getEditor(viewAdmin.getSourceView(null, className));
                setCurrent(editor, 0, null, -1);
                QueueHelper.put(controller.getWriteQueue(), disassemblyManager.requestDisassembly(className, bci, threadId, frameIndex, methodName));
                return true;
            }
            return false;
        }

        // The new tab is keyed by path and class and is highlighted and scrolled at the requested
        // line.
        createTab(potentialFile, zipData.getContent(), path, className, zipData.getUrl(), EditorType.SOURCE);
        JEditorPane editor = viewAdmin.getEditor(viewAdmin.getSourceView(path, className));
        setCurrent(editor, line, null, -1);
        scrollToLine(editor, line, false, false);
        return true;
    }

    /**
     * Once the properties have the context, the lookup reloads its source locations from them.
     */
    public void setContext(Main.SwingDebugger context) {
        assert (this.context == null && context != null);
        this.context = context;
        sourceProperties.setContext(context);

        sourceLookup.updateSourceProperties();
    }

    /**
     * The buttons are enabled only now, because their actions send packets through the controller.
     */
    public void setController(FrontendController controller) {
        assert (this.controller == null && controller != null);
        this.controller = controller;

        view.updateButtons(true);
    }

    /**
     * Drops the controller, clears the highlight and resets disassembly state; open tabs stay.
     */
    public void reset() {
        controller = null;
        removeHighlight();
        disassemblyManager.reset();
    }

    public void removeHighlight() {
        setCurrent(null, -1, null, -1);
    }

    public void showDisassembly(DisassembledClassPacket packet) {
        showDisassembly(packet, null);
    }

    /**
     * Returns null without a tab. For source tabs the class name comes from the path, so
     * "a/b/C.java" gives "a.b.C"; a path with a prefix keeps it in the result.
     */
    public String getActiveClassName() {
        Component component =  view.getTabView().getSelectedComponent();
        if (component == null) {
            return null;
        }
        if (viewAdmin.getViewType(component) == EditorType.SOURCE) {
            String path = viewAdmin.getSourcePath(component);
            String className = path.replace('/', '.');
            if (className.endsWith(".java")) {
                className = className.substring(0, className.length() - ".java".length());
            }
            return className;
        }
        return viewAdmin.getClassName(component);
    }

    /**
     * Inverse mapping for class views: anything from a '$' after the first character is dropped,
     * so "a.b.C$D" gives "a/b/C.java".
     */
    public String getActivePath() {
        Component component =  view.getTabView().getSelectedComponent();
        if (component == null) {
            return null;
        }
        if (viewAdmin.getViewType(component) == EditorType.SOURCE) {
            return viewAdmin.getSourcePath(component);
        }
        String className = viewAdmin.getClassName(component);
        int index = className.indexOf('$');
        if (index > 0) {
            className = className.substring(0, index);
        }
        return className.replace('.', '/') + ".java";
    }

    /**
     * Renders an arriving or cached packet. The type is the forced one, or else the type of the
     * class's existing view, or disassembly for a new view.
     */
    private void showDisassembly(DisassembledClassPacket packet, EditorType forcedType) {
        DisassemblyManager.DisassemblyLocation location = disassemblyManager.handleDisassembly(packet);

        Component component = viewAdmin.getSourceView(null, packet.getClassName());
        JEditorPane editor = viewAdmin.getEditor(component);
        EditorType type = forcedType;
        if (type == null) {
            type = (component == null) ? EditorType.DISASSEMBLED_SOURCE : viewAdmin.getViewType(component);
        }

        // The line stays -1 unless the packet carries a location to highlight.
        int lineNr = -1;
        if (location != null) {
            lineNr = disassemblyManager.getLine(packet.getClassName(), location.getMethod(), type, location.getByteCodeIndex());
        }
        String content = disassemblyManager.getContent(packet.getClassName(), type);
        // The first packet for a class opens a tab. Later ones switch the existing view's type and
        // replace its text in place, keeping the tab's position and close button.
        if (editor == null) {
            String path = viewAdmin.getSourcePath(packet.getClassName());
            createTab(null, content, path, packet.getClassName(), null, type);
            editor = viewAdmin.getEditor(viewAdmin.getSourceView(null, packet.getClassName()));
        } else {
            viewAdmin.updateViewType(component, type);
            editor.setText(content);
            view.updateNavigationButtons();
        }

        // Only a mapped location moves the highlight; otherwise the previous highlight stays.
        if (lineNr >= 0) {
            final int line = lineNr;
            final JEditorPane editPane = editor;
            setCurrent(editor, line, null, -1);
            if (line >= 0) {
                scrollToLine(editPane, line, false, false);
            }
        }
    }

    /**
     * Every tab's panel is refreshed, not just the two editors, because the highlight may have
     * left another tab. The casts rely on createTab giving every tab a JScrollPane with a
     * LineNumberPanel row header.
     */
    private void setCurrent(JEditorPane editor, int line, JEditorPane alternativeEditor, int alternativeLine) {
        current = editor;
        currentLine = line;
        currentAlternative = alternativeEditor;
        currentAlternativeLine = alternativeLine;

        for (int i = 0; i < view.getTabView().getTabCount(); ++i) {
            JScrollPane component = (JScrollPane)view.getTabView().getComponentAt(i);
            LineNumberPanel panel = (LineNumberPanel)component.getRowHeader().getView();
            panel.update();
        }

        viewAdmin.updateLinePainters();
    }

    /**
     * The last-target pair for each kind is updated even when the editor is null. The actual
     * scroll runs later on the Swing event thread, after events already queued there.
     */
    private void scrollToLine(JEditorPane editor, int line, boolean isAlternative, boolean forced) {
        boolean scroll = true;
        if (!forced) {
            if (isAlternative) {
                if (lastScrolledToAlternativeEditor == editor && lastScrolledToAlternativeLine == line) {
                    scroll = false;
                } else {
                    lastScrolledToAlternativeEditor = editor;
                    lastScrolledToAlternativeLine = line;
                }
            } else {
                if (lastScrolledToEditor == editor && lastScrolledToLine == line) {
                    scroll = false;
                } else {
                    lastScrolledToEditor = editor;
                    lastScrolledToLine = line;
                }
            }
        }
        if (editor != null && scroll) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    Element root = editor.getDocument().getDefaultRootElement();
                    // Lines outside the range checked here are ignored. Element line-1 is the
                    // document line, whose start offset locates the target.
                    if (line > 0 && line < root.getElementCount()) {
                        final int offset = root.getElement(line - 1).getStartOffset();
                        int visible = editor.getVisibleRect().height;
                        try {
                            Rectangle target = editor.modelToView(offset);
                            if (target != null) {
                                // Add some margin around the target line
                                int lineHeight = target.height;
                                visible -= target.height;
                                while (visible > lineHeight) {
                                    target.y = Math.max(0, target.y - lineHeight);
                                    target.height += lineHeight;
                                    visible -= lineHeight;
                                    if (visible > lineHeight) {
                                        target.height += lineHeight;
                                        visible -= lineHeight;
                                    }
                                }

                                editor.scrollRectToVisible(target);
                                // Repaints the scrolled area so the line highlight is drawn at
                                // once.
                                editor.repaint(0, target.y, editor.getWidth(), target.height);
                            }
                        } catch (BadLocationException e) {
                            Trace.warn("Exception while setting source line", e);
                        }
                    }
                }
            });
        }
    }

    /**
     * Creates a tab or reloads an existing one. Source views are keyed by path and class views by
     * class name, and exactly one of file and text must be given.
     */
    private void createTab(File file, String text, String path, String className, URL url, EditorType type) {
        assert (file != null && text == null) || (file == null && text != null);

        String pathWithPrefix = path;
        // With no path, the file's package declaration supplies the key, as in openTab.
        if (pathWithPrefix == null) {
            pathWithPrefix = findPathFromFile(file);
        }

        JScrollPane scrollPane;
        if (type == EditorType.SOURCE) {
            scrollPane = (JScrollPane)viewAdmin.getSourceView(pathWithPrefix, null);
        } else {
            scrollPane = (JScrollPane)viewAdmin.getSourceView(null, className);
        }
        JEditorPane sourceCode = viewAdmin.getEditor(scrollPane);
        LinePainter painter = viewAdmin.getPainter(scrollPane);

        boolean hasOldView = false;
        if (scrollPane != null) {
            hasOldView = true;
        }

        if (sourceCode == null) {
            sourceCode = new JEditorPane();
        }

        // The content type is reset because a reused editor may hold the HTML link page; real
        // source must go back to plain text.
        sourceCode.setContentType("text/plain");
        try {
            if (file != null) {
                sourceCode.setPage(file.toURI().toURL());
            } else {
               sourceCode.setText(text);
            }
            // The title is the file name or the last path segment. Class views built from a
            // ".java" path show the simple class name instead, so "a.b.C$D" gives "C$D.class".
            String name = file != null ? file.getName() : null;
            if (name == null) {
                int index = path.lastIndexOf('/');
                name = index >= 0 ? path.substring(index + 1) : path;
            }
            if (type != EditorType.SOURCE && name.endsWith(".java")) {
                int index = className.lastIndexOf('.');
                name = (index >= 0 ? className.substring(index + 1) : className) + ".class";
            }

            // The mouse listener is added only to new editors, so reloading a tab does not add a
            // second listener.
            if (!hasOldView) {
                sourceCode.addMouseListener(listener);
            }
            sourceCode.setEditable(false);
            // The caret takes the selection colour and stops blinking.
            sourceCode.setCaretColor(sourceCode.getSelectionColor());
            sourceCode.getCaret().setBlinkRate(0);

            // Switch to a monospaced font, keeping the current style and size
            Font oldFont = sourceCode.getFont();
            sourceCode.setFont(new Font("Monospaced", oldFont.getStyle(), oldFont.getSize()));

            int index = -1;
            // A new tab's index equals the tab count before it is added. The row header shows line
            // numbers, and a line painter is created for highlighting.
            if (!hasOldView) {
                index = view.getTabView().getTabCount();
                scrollPane = new JScrollPane(sourceCode);
                LineNumberPanel numberPanel = new LineNumberPanel(internal, sourceCode);
                numberPanel.addMouseListener(listener);
                scrollPane.setRowHeaderView(numberPanel);
                painter = new LinePainter(internal, sourceCode);

                view.getTabView().addTab(name, type.getIcon(), scrollPane);
                view.getTabView().setSelectedComponent(scrollPane);
                view.addTabCloseButton(index, scrollPane, type);
            } else {
                index = view.getTabView().indexOfComponent(scrollPane);
            }

            // The tooltip prefers the file, then the URL, then the class name.
            view.getTabView().setToolTipTextAt(index, getToolTip(file, url, className));
            // Registration is repeated for reused views so that a changed type, file or URL is
            // recorded; the navigation buttons then reflect the new type.
            viewAdmin.registerView(pathWithPrefix, className, scrollPane, type, file, url, painter);
            if (hasOldView) {
                view.updateNavigationButtons();
            }

            sourceLookup.updateSourceProperties();
        } catch (IOException e) {
            Trace.warn("Error opening file '" + file.getPath() + "'.", e);
        }
    }

    private String getToolTip(File file, URL url, String className) {
        if (file != null) {
            return file.toString();
        } else if (url != null) {
            return url.toString();
        } else {
            return className;
        }
    }

    /**
     * Finds the first package declaration outside comments and returns the package path plus the
     * file name: "package a.b; // x" in C.java gives "a/b/C.java". Without a package, or if
     * reading fails, only the file name is returned.
     */
    private String findPathFromFile(File file) {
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
                while (index >= 0) {
                    int index2 = line.indexOf("*/");
                    if (index2 >= 0 && index2 > index + 1) {
                        line = line.substring(0, index) + line.substring(index2 + 2);
                    } else {
                        line = line.substring(0, index);
                        assert (nextLine == null);
                        while ((nextLine = reader.readLine()) != null) {
                            int index3 = nextLine.indexOf("*/");
                            if (index3 >= 0) {
                                nextLine = nextLine.substring(index3 + 2);
                                break;
                            }
                        }
                        // End of file inside a comment stops the cut; the outer loop then ends at
                        // the next read.
                        if (nextLine == null) {
                            break;
                        }
                    }
                    index = line.indexOf("/*");
                }
                index = line.indexOf("//");
                if (index >= 0) {
                    line = line.substring(0, index);
                }
                line = line.trim();
                // "package" with nothing before ';' yields an empty name, so scanning continues.
                if (line.startsWith("package")) {
                    line = line.substring("package".length());
                    line = line.trim();
                    index = line.indexOf(';');
                    if (index >= 0) {
                        line = line.substring(0, index);
                        line = line.trim();
                    }
                    if (!"".equals(line)) {
                        line = line.replace('.', '/');
                        return line + '/' + file.getName();
                    }
                }
                // A non-null nextLine holds text left after a multi-line comment, which must be
                // scanned before a new line is read.
                if (nextLine == null) {
                    nextLine = reader.readLine();
                }
            }
        } catch (IOException e) {
            Trace.warn("Exception while reading file '" + file.getAbsolutePath() + "'", e);
        } finally {
            // Closing the BufferedReader also closes the FileReader; the FileReader is closed
            // directly only when the buffered reader was never created.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Trace.warn("Exception while closing file '" + file.getAbsolutePath() + "'", e);
                }
            } else if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (IOException e) {
                    Trace.warn("Exception while closing file '" + file.getAbsolutePath() + "'", e);
                }
            }
        }

        return file.getName();
    }

    /**
     * Each chosen file opens as a source tab keyed by its package path, recomputed here to find
     * the editor, and the last file opened becomes current. The directory is remembered even when
     * the dialog is cancelled.
     */
    private void openFile() {
        JFileChooser chooser = new JFileChooser(sourceProperties.getLastUsedDirectory());
        chooser.setMultiSelectionEnabled(true);
        chooser.setFileFilter(new JavaFileFilter());

        int result = chooser.showOpenDialog(getSource());
        if (result == JFileChooser.APPROVE_OPTION) {
            for (File f : chooser.getSelectedFiles()) {
                createTab(f, null, null, null, null, EditorType.SOURCE);
                JEditorPane editor = viewAdmin.getEditor(viewAdmin.getSourceView(findPathFromFile(f), null));
                setCurrent(editor, 0, null, -1);
            }
        }

        sourceProperties.setLastUsedDirectory(chooser.getCurrentDirectory().toString());
    }

    /**
     * Adds one or more directories to source lookup; the flag selects a super source directory.
     * The last directory is saved after every dialog.
     */
    private void addSourceDir(boolean isSuperSourceDir) {
        JFileChooser chooser = new JFileChooser(sourceProperties.getLastUsedDirectory());
        chooser.setMultiSelectionEnabled(true);
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        chooser.setFileFilter(new DirectoryFileFilter());

        int result = chooser.showOpenDialog(getSource());
        if (result == JFileChooser.APPROVE_OPTION) {
            assert (chooser.getSelectedFile().isDirectory());
            sourceLookup.addSourceDir(chooser.getSelectedFiles(), isSuperSourceDir);
        }

        sourceProperties.setLastUsedDirectory(chooser.getCurrentDirectory().toString());
    }

    /**
     * Adds the chosen archives to source lookup; the directory is saved even when the dialog is
     * cancelled.
     */
    private void addSourceZip() {
        JFileChooser chooser = new JFileChooser(sourceProperties.getLastUsedDirectory());
        chooser.setMultiSelectionEnabled(true);
        chooser.setFileFilter(new ZipFileFilter());

        int result = chooser.showOpenDialog(getSource());
        if (result == JFileChooser.APPROVE_OPTION) {
            sourceLookup.addSourceZips(chooser.getSelectedFiles());
        }

        sourceProperties.setLastUsedDirectory(chooser.getCurrentDirectory().toString());
    }

    public void propertiesChanged() {
        sourceLookup.propertiesChanged();
    }

    /**
     * Runs from the last tab down, so removing one does not shift the indices still to be visited.
     */
    private void closeEditors() {
        for (int i = view.getTabView().getTabCount() - 1; i >= 0; --i) {
            removeTab(view.getTabView().getComponentAt(i));
        }
    }

    /**
     * Closes all tabs before clearing the lookup properties.
     */
    public void clearProperties() {
        closeEditors();
        sourceLookup.clearProperties();
    }

    /**
     * Sends a chosen class file as the new definition of a named class. The bytes are read whole,
     * files longer than Integer.MAX_VALUE are rejected, and a failure to close is rethrown
     * unchecked. The directory is saved only when a class name was entered.
     */
    private void redefineClass() {
        String className = (String)JOptionPane.showInputDialog(getSource(), "Please specify the fully qualified name of the class to redefine",
                                                               "Class redefinition", JOptionPane.QUESTION_MESSAGE, null, null,
                                                               "<package>.<class>");
        if (className != null) {

            JFileChooser chooser = new JFileChooser(sourceProperties.getLastUsedDirectory());
            chooser.setMultiSelectionEnabled(false);
            chooser.setFileFilter(new ClassFileFilter());

            int result = chooser.showOpenDialog(getSource());
            if (result == JFileChooser.APPROVE_OPTION) {
                RandomAccessFile file = null;
                try {
                    file = new RandomAccessFile(chooser.getSelectedFile(), "r");
                    if (file.length() > Integer.MAX_VALUE) {
                        throw new UnsupportedOperationException("Class file to big: " + file.length() + " bytes");
                    }
                    byte[] classBytes = new byte[(int)file.length()];
                    file.readFully(classBytes);

                    Map<String,byte[]> classMapping = new HashMap<String,byte[]>();
                    classMapping.put(className, classBytes);
                    QueueHelper.put(controller.getWriteQueue(), new HotCodeReplacementPacketImpl(classMapping));
                } catch (IOException e) {
                    Trace.warn("Exception while reading class file '" + chooser.getSelectedFile() + "'", e);
                } finally {
                    if (file != null) {
                        try {
                            file.close();
                        } catch (IOException e) {
                            throw new RuntimeException(e);
                        }
                    }
                }
            }

            sourceProperties.setLastUsedDirectory(chooser.getCurrentDirectory().toString());
        }
    }

    /**
     * With no name given, a dialog asks for one, and cancelling returns null and stops. The path
     * keeps any '$', for example "a.b.C" gives "a/b/C.java". A placeholder tab is shown until
     * showDisassembly receives the answer packet.
     */
    private void disassembleClass(String name) {
        String className = name;
        if (className == null) {
            className = (String)JOptionPane.showInputDialog(getSource(), "Please specify the fully qualified name of the class to disassemble",
                    "Class Disassembly", JOptionPane.QUESTION_MESSAGE, null, null, "<package>.<class>");
        }
        if (className != null) {
            String path = className.replace('.', '/') + ".java";
            createTab(null, "Loading decompiled code of class '" + className + "'...", path, className, null, EditorType.DISASSEMBLED_SOURCE);
            JEditorPane editor = viewAdmin.getEditor(viewAdmin.getSourceView(null, className));
            setCurrent(editor, 0, null, -1);
            QueueHelper.put(controller.getWriteQueue(), disassemblyManager.requestDisassembly(className, -1, 0L, -1, null));
        }
    }

    private void decompileClass(String name) {
        String className = name;
        if (className == null) {
            className = (String)JOptionPane.showInputDialog(getSource(), "Please specify the fully qualified name of the class to decompile",
                    "Class Decompilation", JOptionPane.QUESTION_MESSAGE, null, null, "<package>.<class>");
        }
        if (className != null) {
            String path = className.replace('.', '/') + ".java";
            createTab(null, "Loading decompiled code of class '" + className + "'...", path, className, null, EditorType.DECOMPILED_SOURCE);
            JEditorPane editor = viewAdmin.getEditor(viewAdmin.getSourceView(null, className));
            setCurrent(editor, 0, null, -1);
            QueueHelper.put(controller.getWriteQueue(), disassemblyManager.requestDisassembly(className, -1, 0L, -1, null));
        }
    }

    private void toggleBetweenDisassemblyAndDecompiledCode() {
        Component component = view.getTabView().getSelectedComponent();
        if (component != null) {
            EditorType type = viewAdmin.getViewType(component);
            if (type != EditorType.DISASSEMBLED_SOURCE && type != EditorType.DECOMPILED_SOURCE) {
                return;
            }

            EditorType newType = type == EditorType.DISASSEMBLED_SOURCE ? EditorType.DECOMPILED_SOURCE : EditorType.DISASSEMBLED_SOURCE;
            String className = viewAdmin.getClassName(component);

            // Get the bci from the focused editor
            JEditorPane editor = viewAdmin.getEditor(component);

            // The location comes from the highlight in this editor; when it is the alternative
            // editor, that line decides.
            DisassembledClassPacket.MethodByteCodeIndex bci = (current == editor) ? disassemblyManager.getMethodByteCodeIndex(className, type, currentLine) : null;
            if (currentAlternative == editor) {
                bci = disassemblyManager.getMethodByteCodeIndex(className, type, currentAlternativeLine);
            }
            // With no mapped location, index 0 and a null method are used. The class's stored
            // packet is then rendered again with the new type forced, replacing the text in the
            // same tab.
            int index = (bci == null) ? 0 : bci.getByteCodeIndex();
            String method = (bci == null) ? null : bci.getMethod();
            disassemblyManager.requestDisassembly(className, index, 0L, -1, method);
            showDisassembly(disassemblyManager.getPacket(className), newType);
        }
    }

    /**
     * The view is deregistered even if it is no longer in the tab view, and lookup is told that
     * the open tabs changed.
     */
    private void removeTab(Component component) {
        int index = view.getTabView().indexOfComponent(component);
        if (index >= 0) {
            view.getTabView().remove(index);
        }
        viewAdmin.deregisterView(component);

        sourceLookup.updateSourceProperties();
    }

    /**
     * Toggles a LINE breakpoint named "path:line", for example "a/b/C.java:42".
     */
    private void toggleLineBreakpoint(int line) {
        Component component = view.getTabView().getSelectedComponent();
        if (component != null) {
            String path = viewAdmin.getSourcePath(component);
            assert (path != null);
            String name = path + ":" + line;
            BreakpointSpecification spec = BreakpointParser.deserialize(BreakpointType.LINE, name);
            toggleBreakpoint(spec);
        }
    }

    /**
     * Toggles a bytecode-index breakpoint named by the method text before '(' and the index, for
     * example "m:12".
     */
    private void toggleBciBreakpoint(DisassembledClassPacket.MethodByteCodeIndex bci) {
        Component component = view.getTabView().getSelectedComponent();
        if (component != null) {
            int signatureStart = bci.getMethod().indexOf('(');
            String name = bci.getMethod().substring(0, signatureStart) + ':' + bci.getByteCodeIndex();
            BreakpointSpecification spec = BreakpointParser.deserialize(BreakpointType.METHOD_BYTE_CODE_INDEX, name);
            toggleBreakpoint(spec);
        }
    }

    /**
     * The breakpoint is removed if one with the same name exists and added otherwise; the markers
     * update through the breakpoint manager's listener.
     */
    private void toggleBreakpoint(BreakpointSpecification bp) {
        if (breakpoints.breakpointExists(bp.getName())) {
            breakpoints.removeBreakpoint(bp);
        } else {
            breakpoints.addBreakpoint(bp);
        }
        breakpointViewShower.run();
    }

    /**
     * Redraws all breakpoint markers from the full list. Every panel is cleared first, so tabs
     * whose last breakpoint was removed become empty.
     */
    private void handleBreakpointChange(BreakpointSpecification[] bps) {
        int[] emptyBreakpoints = new int[0];
        boolean[] emptyEnablement = new boolean[0];
        for (int i = 0; i < view.getTabView().getTabCount(); ++i) {
            JScrollPane pane = (JScrollPane)view.getTabView().getComponentAt(i);
            LineNumberPanel lnp = (LineNumberPanel)pane.getRowHeader().getView();
            lnp.updateBreakpoints(emptyBreakpoints, emptyEnablement);
        }

        Map<String,List<Integer>> bpMapping = new HashMap<String,List<Integer>>();
        Map<String,List<Boolean>> bpEnablement = new HashMap<String,List<Boolean>>();
        // Only line breakpoints of open source tabs are shown; other breakpoint kinds get no
        // marker. Line numbers and enabled flags are collected per path in parallel lists.
        for (BreakpointSpecification b : bps) {
            if (b instanceof LineBreakpointSpecification) {
                LineBreakpointSpecification lineBp = (LineBreakpointSpecification)b;
                String path = lineBp.getFileName();
                JScrollPane pane = (JScrollPane)viewAdmin.getSourceView(path, null);
                if (pane != null) {
                    List<Integer> list = bpMapping.get(path);
                    List<Boolean> enablement = bpEnablement.get(path);
                    if (list == null) {
                        list = new ArrayList<Integer>();
                        bpMapping.put(path, list);
                        enablement = new ArrayList<Boolean>();
                        bpEnablement.put(path, enablement);
                    }

                    list.add(Integer.valueOf(lineBp.getLineNumber()));
                    enablement.add(Boolean.valueOf(lineBp.isEnabled()));
                }
            }
        }

        // Converts each path's lists into the arrays the panel expects, keeping each line paired
        // with its enabled flag.
        for (Map.Entry<String,List<Integer>> entry : bpMapping.entrySet()) {
            JScrollPane pane = (JScrollPane)viewAdmin.getSourceView(entry.getKey(), null);
            if (pane != null) {
                LineNumberPanel lnp = (LineNumberPanel)pane.getRowHeader().getView();
                int[] lineBps = new int[entry.getValue().size()];
                boolean[] enablement = new boolean[lineBps.length];
                List<Boolean> enablementList = bpEnablement.get(entry.getKey());
                for (int i = 0; i < lineBps.length; ++i) {
                    lineBps[i] = entry.getValue().get(i).intValue();
                    enablement[i] = enablementList.get(i).booleanValue();
                }
                lnp.updateBreakpoints(lineBps, enablement);
            }
        }
    }

    /**
     * Replaces a missing source with an HTML page of actions: open the file, add a source
     * directory, super directory or archive, or retry.
     */
    private void showLinkPage(String path, String className) {
        final URL fileIcon = ImageRepository.getImageUrl("resources/java_file.gif");
        final URL addDirIcon = ImageRepository.getImageUrl("resources/folder.gif");
        final URL addSuperDirIcon = ImageRepository.getImageUrl("resources/folders.png");
        final URL addZipIcon = ImageRepository.getImageUrl("resources/zip_file.gif");
        final URL refreshIcon = ImageRepository.getImageUrl("resources/refresh.gif");
        final String text = "<div style=\"margin:10px\">"
                            + "Loading of class '" + className + "'  failed.<br/>You can " 
                            + "<table>" 
                            + "<tr>" 
                            + "<td><img src=\"" + fileIcon + "\"/></td>" 
                            + "<td><a href=\"" + OPEN_FILE + "\">open it directly</a></td>" 
                            + "</tr>" 
                            + "<tr>" 
                            + "<td><img src=\"" + addDirIcon + "\"/></td>" 
                            + "<td><a href=\"" + ADD_DIR + "\">add a source directory</a></td>" 
                            + "</tr>"
                            + "<tr>" 
                            + "<td><img src=\"" + addSuperDirIcon + "\"/></td>" 
                            + "<td><a href=\"" + ADD_SUPER_DIR + "\">add a super source directory</a></td>" 
                            + "</tr>" 
                            + "<tr>" 
                            + "<td><img src=\"" + addZipIcon + "\"/></td>" 
                            + "<td><a href=\"" + ADD_ZIP + "\">add a source archive</a></td>" 
                            + "</tr>" 
                            + "<tr>" 
                            + "<td><img src=\"" + refreshIcon + "\"/></td>" 
                            + "<td><a href=\"" + REFRESH + "\">just try again</a></td>" 
                            + "</tr>" 
                            + "</table>" 
                            + "</div>";
        // The page is first created as plain text under the path, so it occupies the path's source
        // tab. The text is set again after the HTML content type, because changing a JEditorPane's
        // content type installs a new kit and document.
        createTab(null, text, path, className, null, EditorType.SOURCE);
        final Component component = viewAdmin.getSourceView(path, null);
        final JEditorPane editor = viewAdmin.getEditor(component);
        editor.setContentType("text/html");
        editor.setText(text);
        editor.setEditable(false);
        viewAdmin.registerHyperlinkListener(component, new HyperlinkListener() {
            @Override
            public void hyperlinkUpdate(HyperlinkEvent e) {
                if (e.getEventType() != HyperlinkEvent.EventType.ACTIVATED) {
                    return;
                }

                // If an action reloads the tab as plain source, its content type changes, and the
                // hand cursor left from hovering over a link is reset.
                String contentTypeBefore = editor.getContentType();

                String linkTarget = e.getDescription();
                if (OPEN_FILE.equals(linkTarget)) {
                    // Opening a file creates its own tabs, so no retry follows; after adding
                    // directories or archives the lookup is retried.
                    openFile();
                } else if (ADD_DIR.equals(linkTarget)) {
                    addSourceDir(false);
                    refreshTab();
                } else if (ADD_SUPER_DIR.equals(linkTarget)) {
                    addSourceDir(true);
                    refreshTab();
                } else if (ADD_ZIP.equals(linkTarget)) {
                    addSourceZip();
                    refreshTab();
                } else if (REFRESH.equals(linkTarget)) {
                    refreshTab();
                }

                if (!editor.getContentType().equals(contentTypeBefore)) {
                    editor.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                }
            }

            // Retries with ignoreExisting, so lookup runs again and a found source reloads this
            // same tab; if nothing is found the page stays.
            private void refreshTab() {
                showSource(path, "", 0, 0, 0L, -1, null, false, true);
            }
        });
        // The link page becomes the current tab without any highlighted line.
        setCurrent(editor, 0, null, -1);
    }
}
