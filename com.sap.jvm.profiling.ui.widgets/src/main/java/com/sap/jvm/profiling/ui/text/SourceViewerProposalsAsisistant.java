/*
 * Debounces edits in a SourceViewer's document into proposal requests for a
 * SourceViewerProposalsAsisistantProcessor, shown through a StyledTextProposalsController. The
 * document listener is attached only while the text widget has focus. Each change cancels the
 * pending task and schedules a new one 500 ms later on a Timer. On the UI thread, the task then
 * closes any open dialog and asks the processor for proposals at the current caret offset.
 * Selecting a proposal detaches the listener while the processor applies it, so its own edit does
 * not start another request.
 */
package com.sap.jvm.profiling.ui.text;

import com.sap.jvm.tracing.Trace;

import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.widgets.Display;

/**
 * A asisitant for content proposals for a specific document. <br>
 * The request for proposals will be delayed. There will be maximal only one
 * call for proposals at a time.
 */
public class SourceViewerProposalsAsisistant {

    private static final long DELAY = 500;
    
    private Timer timer;
    private DelayedEventTask task;
    
    private SourceViewer viewer;
    private StyledTextProposalsController controller;
    private SourceViewerProposalsAsisistantProcessor processor;
    private IDocumentListener docListener;
    
    public SourceViewerProposalsAsisistant(SourceViewer viewer, SourceViewerProposalsAsisistantProcessor processor) {
        this.viewer = viewer;
        this.processor = processor;
        this.timer = new Timer();
        this.docListener = new IDocumentListener() {
            public void documentAboutToBeChanged(DocumentEvent event) {
                // nothing to do here
            }

            public void documentChanged(DocumentEvent event) {
                if(task != null) {
                    task.cancel();
                }
                // Cancelling first leaves at most one request pending; only an edit followed by
                // 500 ms without changes reaches the processor.
                timer.schedule(task = new DelayedEventTask(), DELAY);
            }
        }; 
        // The document listener is attached only from focus events, so a viewer that already has
        // focus when this is built gets none until focus is regained.
        viewer.getTextWidget().addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent e) {
                setEnable(true);
            }
            public void focusLost(FocusEvent e) {
                setEnable(false);
            }
        });
        this.controller = new StyledTextProposalsController(viewer.getTextWidget());
        this.controller.addProposalsDialogListener(new ContentProposalsDialogListener() {
            public void dialogOpened() {
            }
            public void dialogClosed() {
            }
            public void itemSelectionChanged(String label, Object params) {
            }
            public void itemSelected(String label, Object params) {
                setEnable(false);
                try {
                    processor.acceptProposal(label, params);
                } catch(Exception exp) {
                    Trace.error("Could not accpte the proposal", new Object[] {exp});
                } finally {
                    // finally re-attaches the listener even when acceptProposal throws; the
                    // exception is only logged.
                    setEnable(true);    
                }
            }
        });
    }
    
    /**
     * Adds or removes the same listener instance on the viewer's current document.
     */
    private void setEnable(boolean enable) {
        if(enable) {
            viewer.getDocument().addDocumentListener(docListener);
        } else {
            viewer.getDocument().removeDocumentListener(docListener);
        }
    }
    
    /**
     * Internal task for a delayed execution.
     */
    class DelayedEventTask extends TimerTask {
        @Override
        public void run() {
            Display.getDefault().asyncExec(new Runnable() {
                public void run() {
                    controller.closeDialog();
                    // The caret offset is read when the task runs, not when the edit happened.
                    processor.provideProposals(viewer.getTextWidget().getCaretOffset(), controller);
                }
            });
        }
    }
}
