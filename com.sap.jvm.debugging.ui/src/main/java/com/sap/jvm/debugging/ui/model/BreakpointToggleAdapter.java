package com.sap.jvm.debugging.ui.model;

import com.sap.jvm.debugging.controller.packets.DisassembledClassPacket;
import com.sap.jvm.debugging.ui.Plugin;
import com.sap.jvm.debugging.ui.editors.DisassembleSourceEditor;
import com.sap.jvm.debugging.ui.editors.SapJvmSourceViewEditor;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.ui.actions.IToggleBreakpointsTarget;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.texteditor.IEditorStatusLine;

/**
 * Toggle breakpoints programmatically.
 */
public class BreakpointToggleAdapter implements IToggleBreakpointsTarget {
    /**
     * Parts that are neither editor kind are ignored without any error.
     */
    public void toggleLineBreakpoints(final IWorkbenchPart part, final ISelection selection) throws CoreException {
        // get the appropriate editor, either directly or inside a SAP JVM Source View
        final DisassembleSourceEditor sourceEditor;
        if(part instanceof SapJvmSourceViewEditor) {
            sourceEditor = ((SapJvmSourceViewEditor) part).getActivePartPage();
        }
        else if(part instanceof DisassembleSourceEditor) {
            sourceEditor = (DisassembleSourceEditor) part;
        }
        else {
            sourceEditor = null;
        }

        // toggle breakpoint if we have an editor
        if(sourceEditor != null) {
            // The lookup, deletion and creation run in a job, so this method returns before the
            // breakpoint state changes; cancellation is checked only once, before any work starts.
            Job job = new Job("Toggle Watchpoints") {
                @Override
                protected IStatus run(IProgressMonitor monitor) {
                    if (monitor.isCanceled())
                        return org.eclipse.core.runtime.Status.CANCEL_STATUS;

                    try {
                        // get line number of selected text (line 1 is internall 0)
                        ITextSelection textSelection = (ITextSelection) selection;
                        int lineNumber = textSelection.getStartLine() + 1;
                        IBreakpoint possibleBreakpoint = null;
                        // Only breakpoints registered under this model identifier are searched for
                        // duplicates.
                        IBreakpoint[] breakpoints = DebugPlugin.getDefault().getBreakpointManager().getBreakpoints("com.sap.jvm.debugging.ui.RemoteDebuggingPresentation");

                        AbstractSapJvmBreakpoint breakpoint;
                        // The editor kind decides both the breakpoint class and the duplicate
                        // test, so a breakpoint on the same line in the other view is not treated
                        // as a match.
                        if(sourceEditor.isByteCodeEditor()) {
                            // don't add the same breakpoint twice
                            for(IBreakpoint bp: breakpoints) {
                                if((bp instanceof ByteCodeBreakpoint) &&
                                    ((ByteCodeBreakpoint) bp).isSame(lineNumber, sourceEditor.getContentData().getPacket())) {
                                    // the same breakpoint exists and we were asked to toggle
                                    bp.delete();
                                    // Deleting the first matching breakpoint and returning makes a
                                    // second toggle on the same line remove it rather than add
                                    // another.
                                    return org.eclipse.core.runtime.Status.OK_STATUS;
                                }
                            }

                            breakpoint = new ByteCodeBreakpoint(lineNumber, sourceEditor.getContentData().getPacket());
                        }
                        else {
                            // don't add the same breakpoint twice
                            for(IBreakpoint bp: breakpoints) {
                                if((bp instanceof DecompiledCodeBreakpoint) &&
                                    ((DecompiledCodeBreakpoint) bp).isSame(lineNumber, sourceEditor.getContentData().getPacket())) {
                                    // the same breakpoint exists and we were asked to toggle
                                    bp.delete();
                                    return org.eclipse.core.runtime.Status.OK_STATUS;
                                }
                            }

                            breakpoint = new DecompiledCodeBreakpoint(lineNumber, sourceEditor.getContentData().getPacket());
                        }

                        // A new breakpoint is registered only when no matching one was found
                        // above.
                        DebugPlugin.getDefault().getBreakpointManager().addBreakpoint(breakpoint);
                    }
                    catch(CoreException e) {
                        // A CoreException from deleting or constructing a breakpoint becomes the
                        // job's result, and nothing is added.
                        return e.getStatus();
                    }

                    return org.eclipse.core.runtime.Status.OK_STATUS;
                }
            };

            job.setPriority(Job.INTERACTIVE);
            // A system job is hidden from the progress views; INTERACTIVE priority runs it ahead
            // of longer background jobs.
            job.setSystem(true);
            job.schedule();
        }
    }

    public boolean canToggleLineBreakpoints(final IWorkbenchPart part, final ISelection selection) {
        final DisassembleSourceEditor sourceEditor;
        // The selection is cast before the part type is checked, so this applies to every part.
        final ITextSelection textSelection = (ITextSelection) selection;

        // get the appropriate editor, either directly or inside a SAP JVM Source View
        if(part instanceof SapJvmSourceViewEditor) {
            // an empty selection at the document start is always accepted
            if(textSelection.getOffset() == 0 &&  textSelection.getLength() == 0) {
                return true;
            }

            sourceEditor = ((SapJvmSourceViewEditor) part).getActivePartPage();
        }
        else if(part instanceof DisassembleSourceEditor) {
            sourceEditor = (DisassembleSourceEditor) part;
        }
        else {
            sourceEditor = null;
        }

        // toggle breakpoint if we have an editor
        if(sourceEditor != null) {
            int lineNumber = textSelection.getStartLine() + 1;

            DisassembledClassPacket data = null;
            // Without editor input the content data is not read, data stays null and the method
            // returns false.
            if(sourceEditor.getInput() != null) {
                data = sourceEditor.getContentData().getPacket();
            }

            if(data != null) {
                DisassembledClassPacket.MethodByteCodeIndex mbci = null;
                if(sourceEditor.isByteCodeEditor()) {
                    mbci = data.getDisassemblyMethodByteCodeIndexOfLine(lineNumber);
                }
                else {
                    mbci = data.getDecompiledCodeMethodByteCodeIndexOfLine(lineNumber);
                }

                // True only when the line maps to a method and bytecode index, for example a line
                // that holds an instruction.
                return mbci == null ? false : true;
            }
        }

        return false;
    }

    /**
     * Left empty because canToggleMethodBreakpoints always returns false.
     */
    public void toggleMethodBreakpoints(IWorkbenchPart part, ISelection selection) throws CoreException {
        // not supported
    }

    public boolean canToggleMethodBreakpoints(IWorkbenchPart part, ISelection selection) {
        return false;
    }

    public void toggleWatchpoints(IWorkbenchPart part, ISelection selection) throws CoreException {
        // not supported
    }

    public boolean canToggleWatchpoints(IWorkbenchPart part, ISelection selection) {
        return false;
    }

    /**
     * The status-line update and beep are posted with asyncExec on the standard display, so this
     * may be called from any thread and returns at once.
     */
    protected void report(String message, IWorkbenchPart part) {
        class ReportBreakpointAdaptorMessage implements Runnable {
            private String message;

            public ReportBreakpointAdaptorMessage(String message) {
                this.message = message;
            }

            public void run() {
                // Parts that cannot adapt to a status line skip the message but can still beep.
                IEditorStatusLine statusLine = part.getAdapter(IEditorStatusLine.class);
                if (statusLine != null) {
                    if (this.message != null) {
                        // The first argument marks the text as an error message.
                        statusLine.setMessage(true, this.message, null);
                    } else {
                        // A null message clears the error text and skips the beep below.
                        statusLine.setMessage(true, null, null);
                    }
                }
                if (this.message != null && Plugin.getActiveWorkbenchShell() != null) {
                    Plugin.getActiveWorkbenchShell().getDisplay().beep();
                }
            }
        }

        Plugin.getStandardDisplay().asyncExec(new ReportBreakpointAdaptorMessage(message));
    }
}
