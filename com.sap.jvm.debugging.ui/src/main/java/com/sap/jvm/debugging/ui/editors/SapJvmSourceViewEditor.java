package com.sap.jvm.debugging.ui.editors;

import com.sap.jvm.debugging.controller.packets.DisassembledClassPacket;
import com.sap.jvm.debugging.ui.launching.AbstractSapJvmDebugTarget;
import com.sap.jvm.debugging.ui.launching.SapJvmDebugTarget;
import com.sap.jvm.debugging.ui.model.AbstractSapJvmBreakpoint;
import com.sap.jvm.debugging.ui.model.ByteCodeBreakpoint;
import com.sap.jvm.debugging.ui.model.DecompiledCodeBreakpoint;
import com.sap.jvm.debugging.ui.model.IStackFrameImpl;
import com.sap.jvm.debugging.ui.model.IThreadImpl;
import com.sap.jvm.debugging.ui.views.DebugViewController;
import com.sap.jvm.debugging.ui.views.DebuggingViewsController;
import com.sap.jvm.tracing.Trace;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IBreakpointListener;
import org.eclipse.debug.core.IDebugEventSetListener;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IDebugElement;
import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.MultiPageEditorPart;

public class SapJvmSourceViewEditor extends MultiPageEditorPart implements IPageChangedListener, IDebugEventSetListener,
        IBreakpointListener {

    /**
     * Matched against editor reference ids to find every open instance of this editor in the
     * active page.
     */
    public final static String DISASSEMBLE_EDITOR_ID = "com.sap.jvm.debugging.ui.editors.DisassembleSourceEditor";

    /**
     * Page positions are reassigned in createPages depending on which views the target supports;
     * with only disassembly available, the byte code page becomes index 0.
     */
    private int PAGE_IDX_DECOMPILATION = 0;
    private int PAGE_IDX_DISASSEMBLY = 1;

    /**
     * Last packet passed to updateContent by any instance; setInput reuses it instead of asking
     * the backend when the selected frame belongs to its class.
     */
    private static DisassembledClassPacket cachedPacket;
    /**
     * Index of the page the user last activated, reapplied asynchronously when a new editor
     * creates its pages.
     */
    private static int lastUserPageIdx; // =0

    /**
     * Returned by the overridden getEditorInput, so it must be set in setInput before pages are
     * added.
     */
    private DisassembleEditorInput editorInput;
    DisassembleSourceEditor byteCodeEditor = new DisassembleSourceEditor(true);
    DisassembleSourceEditor decompiledCodeEditor = new DisassembleSourceEditor(false);
    DisassembleSourceEditor selectedEditor = decompiledCodeEditor;
    /**
     * True from init until the first pageChanged, so that programmatic first activation is not
     * stored as the user's choice.
     */
    private boolean initEditor;

    /**
     * Returns null for every adapter type.
     */
    @Override
    public <T> T getAdapter(Class<T> adapter) {
        return null;
    }

    @Override
    public void handleDebugEvents(DebugEvent[] events) {
        // Read once from the page selected at entry; a page switch inside the loop does not change
        // which packet later events are checked against.
        DisassembleEditorInputData data = selectedEditor.getContentData();
        for (DebugEvent e : events) {
            // Skips events whose source is not a debug element or whose target is not a
            // SapJvmDebugTarget.
            if (!(e.getSource() instanceof IDebugElement)
                    || !(((IDebugElement) e.getSource()).getDebugTarget() instanceof SapJvmDebugTarget)) {
                continue;
            }
            IDebugElement debugElement = (IDebugElement) e.getSource();
            if (e.getKind() == DebugEvent.TERMINATE) {
                // Only the currently selected page is told that the session ended.
                selectedEditor.notifyDebugginSessionClosed();
            } else if (e.getKind() == DebugEvent.SUSPEND) {
                // A suspend source is cast to IThreadImpl; any other source type would fail the
                // cast.
                IThreadImpl thread = (IThreadImpl) debugElement;
                try {
                    IStackFrameImpl topFrame = (IStackFrameImpl) thread.getTopStackFrame();
                    // When nothing is shown yet, or the top frame's class differs from the shown
                    // class, both pages drop their annotations and this event gets no step or
                    // breakpoint handling.
                    if ((data == null) || (!isFrameOf(topFrame, data.getPacket()))) {
                        decompiledCodeEditor.resetAnnotations();
                        byteCodeEditor.resetAnnotations();
                        continue;
                    }
                    // selectedEditor changes at once, while the visible page switches later on the
                    // display thread.
                    AbstractSapJvmBreakpoint bp = getBreakpointForFrame(topFrame);
                    if (bp != null) {
                        selectedEditor = switchToBreakpointPage(bp);
                    }
                    // Both pages are notified; the second argument is true exactly for the page
                    // that is not selected.
                    switch (e.getDetail()) {
                    case DebugEvent.STEP_END         :
                        if (byteCodeEditor != null) {
                            byteCodeEditor.notifyDebuggingStepped(topFrame, byteCodeEditor != selectedEditor);
                        }
                        if (decompiledCodeEditor != null) {
                            decompiledCodeEditor.notifyDebuggingStepped(topFrame,
                                    decompiledCodeEditor != selectedEditor);
                        }
                        break;
                    // Any detail other than step end or breakpoint is ignored.
                    case DebugEvent.BREAKPOINT       :
                        if (byteCodeEditor != null) {
                            byteCodeEditor.notifyBreakpointEncountered(topFrame, byteCodeEditor != selectedEditor);
                        }
                        if (decompiledCodeEditor != null) {
                            decompiledCodeEditor.notifyBreakpointEncountered(topFrame, decompiledCodeEditor != selectedEditor);
                        }
                    }
                } catch (DebugException ex) {
                    // A failure to get the top frame is logged and the loop continues with the
                    // next event.
                    Trace.error(ex.getMessage(), ex);
                }

            }
        }
    }

    private DisassembleSourceEditor switchToBreakpointPage(AbstractSapJvmBreakpoint bp) {
        if ((byteCodeEditor==null) || (decompiledCodeEditor==null)) {
            return selectedEditor;
        }
        if ((bp instanceof DecompiledCodeBreakpoint) && (selectedEditor != decompiledCodeEditor) && (decompiledCodeEditor!=null)) {
            Display.getDefault().asyncExec(new Runnable() {
                @Override
                public void run() {
                    // Set selection on editor
                    setActivePage(PAGE_IDX_DECOMPILATION);
                }
            });
            return decompiledCodeEditor;

        } else if ((bp instanceof ByteCodeBreakpoint) && (selectedEditor != byteCodeEditor) && (byteCodeEditor!=null)) {
            Display.getDefault().asyncExec(new Runnable() {
                @Override
                public void run() {
                    // Set selection on editor
                    setActivePage(PAGE_IDX_DISASSEMBLY);
                }
            });
            return byteCodeEditor;
        }
        return selectedEditor;
    }

    @Override
    public void dispose() {
        super.dispose();
        // Removes the two listeners registered in init.
        DebugPlugin.getDefault().removeDebugEventListener(this);
        DebugPlugin.getDefault().getBreakpointManager().removeBreakpointListener(this);
    }

    /**
     * Show disassembled content in all open source views
     * @param packet
     */
    public static void showDisassembledContent(DisassembledClassPacket packet) {
        // Every instance of this editor in the active page gets the packet; getEditor(true)
        // instantiates an editor that has not been created yet.
        IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        if (page != null) {
            for (IEditorReference ref : page.getEditorReferences()) {
                if (ref.getId().equals(DISASSEMBLE_EDITOR_ID)) {
                    SapJvmSourceViewEditor editor = (SapJvmSourceViewEditor) ref.getEditor(true);
                    editor.receivedContentDataFromBackend(packet);
                }
            }
        }
    }

    /**
     * Returns the first element of the debug viewer selection when it is a stack frame; null when
     * there is no viewer, the selection is empty, or the element is something else.
     */
    static IStackFrameImpl getSelectedStackFrame() {
        if ((DebuggingViewsController.getDebugViewer() == null)
                || DebuggingViewsController.getDebugViewer().getSelection().isEmpty()) {
            return null;
        }
        Object element = ((StructuredSelection) DebuggingViewsController.getDebugViewer().getSelection()).getFirstElement();
        if (element instanceof IStackFrameImpl) {
            return (IStackFrameImpl) element;
        } else {
            return null;
        }
    }

    /**
     * Returns the packet of the selected page of the editor opened for this input, or null when
     * there is no page, no editor or no content.
     */
    public static DisassembledClassPacket getShownSourceData(DisassembleEditorInput input) {
        IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        if (page != null) {
            SapJvmSourceViewEditor editor = (SapJvmSourceViewEditor) page.findEditor(input);
            if ((editor != null) && (editor.selectedEditor.getContentData() != null)) {
                return editor.selectedEditor.getContentData().getPacket();
            }
        }
        return null;
    }

    /**
     * Update content if an open source view matches the selected frame
     * @param frame
     */
    public static void selectedFrameChanged(IStackFrameImpl frame) {
        IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        if (page != null) {
            for (IEditorReference ref : page.getEditorReferences()) {
                if (ref.getId().equals(DISASSEMBLE_EDITOR_ID)) {
                    // getEditor(false) does not instantiate editors, so instances not yet created
                    // come back null and are skipped.
                    SapJvmSourceViewEditor editor = (SapJvmSourceViewEditor) ref.getEditor(false);
                    if ((editor != null) && (editor.selectedEditor.getContentData() != null)) {
                        // Only the selected page is notified, and only when the frame's class
                        // matches the class it shows.
                        if (editor.isFrameOf(frame, editor.selectedEditor.getContentData().getPacket())) {
                            editor.selectedEditor.notifyFrameSelected(frame);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void init(IEditorSite site, IEditorInput input) throws PartInitException {

        // Avoid opening of two editors for the same input
        IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        List<IEditorReference> toBeClosed = new ArrayList<IEditorReference>();
        boolean isShown = false;
        IEditorReference myRef = null;
        // Instances with a different input are closed. For the same input, isShown records that an
        // instantiated editor exists and myRef records a not-yet-instantiated reference.
        for (IEditorReference ref : page.getEditorReferences()) {
            if (ref.getId().equals(DISASSEMBLE_EDITOR_ID)) {
                if (ref.getEditorInput() == input) {
                    if (ref.getEditor(false) != null) {
                        isShown = true;
                    } else {
                        myRef = ref;
                    }
                } else {
                    toBeClosed.add(ref);
                }
            }
        }
        if (!toBeClosed.isEmpty()) {
            page.closeEditors(toBeClosed.toArray(new IEditorReference[toBeClosed.size()]), false);
        } // end Avoid opening of two editors
        // When the same input is already shown, the reference in myRef is closed later on the
        // display thread.
        if (isShown) {
            final IEditorReference[] finalRef = new IEditorReference[] { myRef };
            Display.getDefault().asyncExec(new Runnable() {
                @Override
                public void run() {
                    page.closeEditors(finalRef, false);
                }
            });
        }

        this.setPartName(input.getName());
        setTitleToolTip(input.getToolTipText());
        // Set before super.init so the first pageChanged, which comes from page creation rather
        // than the user, is skipped.
        initEditor = true;
        super.init(site, input);
        // Listeners are registered only after super.init succeeds; dispose removes them.
        DebugPlugin.getDefault().addDebugEventListener(this);
        DebugPlugin.getDefault().getBreakpointManager().addBreakpointListener(this);
    }

    @Override
    protected void createPages() {
        try {

            if (AbstractSapJvmDebugTarget.isDecompilationSupported() && AbstractSapJvmDebugTarget.isDisassemblySupported()) {
                PAGE_IDX_DECOMPILATION = 0;
                PAGE_IDX_DISASSEMBLY = 1;
                addPage(decompiledCodeEditor, getEditorInput());
                setPageText(PAGE_IDX_DECOMPILATION, "Decompiled Code");
                addPage(byteCodeEditor, getEditorInput());
                setPageText(PAGE_IDX_DISASSEMBLY, "Byte Code");
            } else if (AbstractSapJvmDebugTarget.isDecompilationSupported()) {
                PAGE_IDX_DECOMPILATION = 0;
                addPage(decompiledCodeEditor, getEditorInput());
                setPageText(PAGE_IDX_DECOMPILATION, "Decompiled Code");
            } else if (AbstractSapJvmDebugTarget.isDisassemblySupported()) {
                PAGE_IDX_DISASSEMBLY = 0;
                addPage(byteCodeEditor, getEditorInput());
                setPageText(PAGE_IDX_DISASSEMBLY, "Byte Code");
            }

            // Restore the page last chosen by the user
            Display.getDefault().asyncExec(new Runnable() {
                @Override
                public void run() {
                    setActivePage(lastUserPageIdx);
                }
            });

            // Register for page changes via reflection
            try {
                // addPageChangedListener is looked up on MultiPageEditorPart and invoked
                // reflectively. If that fails, the error is logged and this registration does not
                // feed pageChanged.
                Method m = MultiPageEditorPart.class.getDeclaredMethod("addPageChangedListener", IPageChangedListener.class);
                m.invoke(this, this);
            } catch (Exception e) {
                Trace.error(e);
            }

        } catch (PartInitException e) {
            Trace.error(e,"Disassembly editor could not be created");
        }
    }

    @Override
    public void pageChanged(PageChangedEvent event) {
        // Map to correct editor
        selectedEditor = getActivePartPage();
        if(selectedEditor.getContentData() != null) {
            // Records for the shown class whether the byte code page is active.
            IThreadImpl.setSteppingState(selectedEditor.getContentData().getPacket().getClassName(),
                    selectedEditor.isByteCodeEditor());
        }

        if (initEditor) {
            initEditor = false;
        } else {
            // For example, with both pages present, picking "Byte Code" stores 1, and the next
            // editor created restores page 1.
            lastUserPageIdx = (selectedEditor == decompiledCodeEditor) ? PAGE_IDX_DECOMPILATION : PAGE_IDX_DISASSEMBLY;
        }

        // Notify editor
        selectedEditor.notifyPageActivated(getSelectedStackFrame());
    }

    /**
     * Returns null when no page is active (index -1) or no editor sits at that index.
     */
    public DisassembleSourceEditor getActivePartPage() {
        int index = getActivePage();
        if (index == -1) {
            return null;
        }

        IEditorPart editor = getEditor(index);
        if (editor != null) {
            return (DisassembleSourceEditor) editor;
        } else {
            return null;
        }
    }

    /**
     * Nothing is written; the content only mirrors data received from the backend.
     */
    @Override
    public void doSave(IProgressMonitor monitor) {
        // Read-only source view
    }

    @Override
    public void doSaveAs() {
        // Read-only source view
    }

    @Override
    public boolean isSaveAsAllowed() {
        return false;
    }

    /**
     * Updates both pages for the selected frame, then moves to the breakpoint's page if that frame
     * sits on a breakpoint, and finally records the stepping state for the packet's class.
     */
    public void receivedContentDataFromBackend(DisassembledClassPacket receivedPacket) {
        // get selected frame
        IStackFrameImpl frame = getSelectedStackFrame();
        updateContent(frame, receivedPacket);
        // Without a selected frame, no breakpoint lookup takes place and the page stays unchanged.
        AbstractSapJvmBreakpoint bp = (frame != null) ? getBreakpointForFrame(frame) : null;
        if (bp != null) {
            selectedEditor = switchToBreakpointPage(bp);
        }
        IThreadImpl.setSteppingState(selectedEditor.getContentData().getPacket().getClassName(), selectedEditor.isByteCodeEditor());
    }

    private void updateContent(IStackFrameImpl frame, DisassembledClassPacket packet) {
        // Stored statically, so a later setInput in any instance can reuse it.
        cachedPacket = packet; // use only in case of frame change

        // Both pages receive the same packet; the flag is true for the page that is not selected.
        if (byteCodeEditor != null) {
            byteCodeEditor.setContentData(packet);
            byteCodeEditor.updateContent(frame, byteCodeEditor != selectedEditor);
        }
        if (decompiledCodeEditor != null) {
            decompiledCodeEditor.setContentData(packet);
            decompiledCodeEditor.updateContent(frame, decompiledCodeEditor != selectedEditor);
        }
    }

    @Override
    protected void setInput(IEditorInput input) {
        // A restored input, built from a memento, shows its stored packet with no frame.
        // Otherwise, the cached packet is used if it matches the selected frame, else the backend
        // is asked. Without a selected frame nothing is loaded.
        editorInput = (DisassembleEditorInput) input;
        if (editorInput.isRestored()) {
            if (editorInput.getRestoredData() != null) {
                updateContent(null, editorInput.getRestoredData());
            }
        } else {
            IStackFrameImpl frame = getSelectedStackFrame();
            if (frame != null) {
                if ((cachedPacket != null) && isFrameOf(frame, cachedPacket)) {
                    receivedContentDataFromBackend(cachedPacket);
                } else {
                    // request decompiled and disassembled code
                    DebugViewController.requestDisassembly(frame);
                }
            }
        }
    }

    @Override
    public IEditorInput getEditorInput() {
        return editorInput;
    }

    /**
     * Takes the qualified method name up to its last dot as the class name. For example,
     * "a.b.C.run" gives "a.b.C", which must equal the packet's class name. The method name must
     * contain a dot.
     */
    private boolean isFrameOf(IStackFrameImpl frame, DisassembledClassPacket packet) {
        String packetClass = packet.getClassName();
        String methodName = frame.getSapJvmFrame().getMethodName();
        String methodClass = methodName.substring(0, methodName.lastIndexOf('.'));
        return packetClass.equals(methodClass);
    }

    /**
     * Returns the first SapJvm breakpoint of this debug model whose method and byte code index
     * match the frame, or null if none match.
     */
    private AbstractSapJvmBreakpoint getBreakpointForFrame(IStackFrameImpl frame) {
        IBreakpoint[] breakpoints = DebugPlugin.getDefault().getBreakpointManager()
                .getBreakpoints("com.sap.jvm.debugging.ui.RemoteDebuggingPresentation");
        for (IBreakpoint bp : breakpoints) {
            if (bp instanceof AbstractSapJvmBreakpoint) {
                AbstractSapJvmBreakpoint lineBp = (AbstractSapJvmBreakpoint) bp;
                if (isBreakpointFrame(lineBp, frame)) {
                    return lineBp;
                }
            }
        }
        return null;
    }

    private boolean isBreakpointFrame(AbstractSapJvmBreakpoint bp, IStackFrameImpl frame) {
        // The method with its return type and the byte code index must both match the frame
        // exactly.
        return bp.getMethod().equals(frame.getSapJvmFrame().getMethodNameWithReturnType())
                && (bp.getByteCodeIndex() == frame.getSapJvmFrame().getByteCodeIndex());
    }

    @Override
    public void breakpointAdded(IBreakpoint breakpoint) {
        // Action codes passed to the selected page only: 0 added, 1 removed, 2 changed.
        selectedEditor.notifyBreakpointAction(breakpoint, 0);
    }

    @Override
    public void breakpointRemoved(IBreakpoint breakpoint, IMarkerDelta delta) {
        selectedEditor.notifyBreakpointAction(breakpoint, 1);
    }

    @Override
    public void breakpointChanged(IBreakpoint breakpoint, IMarkerDelta delta) {
        selectedEditor.notifyBreakpointAction(breakpoint, 2);
    }
}
