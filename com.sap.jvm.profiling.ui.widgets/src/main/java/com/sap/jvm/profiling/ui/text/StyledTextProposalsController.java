/*
 * Shows proposals for a StyledText below its caret. Each key is first offered to the base
 * controller's key handling, which can stop the keystroke from reaching the text.
 */
package com.sap.jvm.profiling.ui.text;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;

/**
 * A controller for showing content proposals of a {@link StyledText} in an
 * {@link ContentProposalsDialog}.
 */
public class StyledTextProposalsController extends ContentProposalsController {

    private StyledText control;

    public StyledTextProposalsController(StyledText control) {
        super(control);
        this.control = control;
        // Replays each verified key as a KeyDown event to controlListenerProxy before StyledText
        // applies it; the doit value the proxy leaves decides whether the key is inserted.
        control.addVerifyKeyListener(new VerifyKeyListener() {
            public void verifyKey(VerifyEvent event) {
                Event e = new Event();
                e.type = SWT.KeyDown;
                e.character = event.character;
                controlListenerProxy.handleEvent(e);
                event.doit = e.doit;
            }
        });
    }

    /*
     * (non-Javadoc)
     * @see com.sap.jvm.profiling.ui.text.ContentProposalsController#getCurretLocation()
     */
    @Override
    protected Point getCurretLocation() {
        // The caret offset is converted to widget, then display, coordinates and moved down one
        // line height so the dialog opens under the current line.
        Point location = control.toDisplay(control.getLocationAtOffset(control
                .getCaretOffset()));
        location.y += control.getLineHeight();
        return location;
    }

    /*
     * (non-Javadoc)
     * @see com.sap.jvm.profiling.ui.text.ContentProposalsController#getControl()
     */
    @Override
    protected Control getControl() {
        return control;
    }
}
