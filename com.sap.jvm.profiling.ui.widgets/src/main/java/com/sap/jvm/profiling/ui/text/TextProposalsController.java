package com.sap.jvm.profiling.ui.text;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;

/**
 * A controller for showing content proposals of a {@link StyledText} in an
 * {@link ContentProposalsDialog}.
 */
public class TextProposalsController extends ContentProposalsController {

    private StyledText control;

    public TextProposalsController(StyledText control) {
        super(control);
        this.control = control;
    }

    /*
     * (non-Javadoc)
     * @see com.sap.jvm.profiling.ui.text.ContentProposalsController#getCurretLocation()
     */
    @Override
    protected Point getCurretLocation() {
        // Uses the caret's own location. Adding line height plus border width places the dialog
        // below the line and outside the border.
        Point location = control.toDisplay(control.getCaret().getLocation());
        location.y += control.getLineHeight() + control.getBorderWidth();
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
