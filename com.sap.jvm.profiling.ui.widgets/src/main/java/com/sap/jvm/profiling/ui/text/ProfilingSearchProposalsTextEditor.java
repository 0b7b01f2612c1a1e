/*
 * Wraps a StyledText in a composite that turns edits into delayed requests for search proposals,
 * shown through a TextProposalsController. Each Modify or FocusIn event on the text reaches
 * handleEvent, which cancels any pending DelayedEventTask. While the text has focus, it schedules
 * a new task on a java.util.Timer 500 ms later. That task moves onto the display thread and passes
 * the captured pattern to a per-call controller, the installed SearchController, or the
 * ProfilingTypeSearchJob's method search. handleEvent also forwards a ModifyEvent, with this
 * composite as its source, to registered listeners and repaints a background image that holds the
 * empty-text message. Picking a proposal rewrites the text from the chosen method, type or
 * package, and the mark methods set style ranges that highlight errors or parts of the text.
 */
package com.sap.jvm.profiling.ui.text;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.ui.search.ProfilingTypeSearchJob;
import com.sap.jvm.profiling.ui.search.ProfilingTypesProvider;
import com.sap.jvm.tracing.Trace;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.TextStyle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * An editor with a field, which can ask for different proposals. The content
 * proposals will be shown in a {@link ContentProposalsDialog}.
 * <p>
 * The implemented {@link Listener} interface is used internally for firing
 * {@link ModifyEvent}s.
 */
public class ProfilingSearchProposalsTextEditor extends Composite implements Listener {

    /**
     * True when the loaded SWT TextStyle declares a borderStyle field, checked once by the static
     * initializer; markModifyPart sets border fields by reflection only in that case.
     */
    private static boolean extendedVersion;
    
    /**
     * Milliseconds between the latest request and the search; a newer request within this window
     * cancels the pending one.
     */
    private static final long DELAY = 500;
    
    /**
     * Timer thread that runs the delayed tasks; it is cancelled when the text widget is disposed,
     * and java.util.Timer throws IllegalStateException on any schedule after that.
     */
    private Timer timer;
    /**
     * Most recently scheduled task, kept so the next request can cancel it, which leaves at most
     * one request pending.
     */
    private DelayedEventTask task;
    
    private StyledText txtEditor;
    private String emptyTextMessage;
    /**
     * Image currently set as the text background to show the empty message; this class owns it and
     * disposes it when it is replaced or when the text is disposed.
     */
    private Image emptyMessageImage;
    private TextProposalsController proposalsController;
    private ProfilingTypeSearchJob searchJob;
    /**
     * Optional search strategy installed by setSearchController; when null, delayed tasks fall
     * back to the job's method search.
     */
    private SearchController searchController;
    
    /**
     * Default dialog listener: it cancels the search when the proposals dialog closes, and on
     * selection writes a completed name into the text.
     */
    private ContentProposalsDialogListener defaultProposalsDialogListener = new ContentProposalsDialogListener() {

        /*
         * (non-Javadoc)
         * @see com.sap.jvm.profiling.ui.text.ContentProposalsDialogListener#dialogClosed()
         */
        public void dialogClosed() {
            // Stops the search job once its results are no longer shown.
            searchJob.cancel();
        }

        /*
         * (non-Javadoc)
         * @see com.sap.jvm.profiling.ui.text.ContentProposalsDialogListener#dialogOpened()
         */
        public void dialogOpened() {
        }

        /*
         * (non-Javadoc)
         * @see com.sap.jvm.profiling.ui.text.ContentProposalsDialogListener#itemSelected(java.lang.String, java.lang.Object)
         */
        public void itemSelected(String item, Object params) {
            // A method is written as its fully qualified name; unless it is a constructor, a space
            // and its return type are appended.
            if(params instanceof ProfilingTypesProvider.Method) {
                ProfilingTypesProvider.Method mData = (ProfilingTypesProvider.Method) params;
                if(mData.isConstructor()) {
                    txtEditor.setText(mData.getFullQualifiedName());
                } else {
                    txtEditor.setText(mData.getFullQualifiedName() + ' ' + mData.getReturnType());
                }
            } else if(params instanceof ProfilingTypesProvider.Type) {
                // Types and packages get a trailing dot so typing can continue with the next name
                // segment; for example, a type a.b.C becomes "a.b.C.".
                txtEditor.setText(((ProfilingTypesProvider.Type)params).getFullQualifiedName() + ".");
            } else if(params instanceof ProfilingTypesProvider.Package) {
                txtEditor.setText(((ProfilingTypesProvider.Package)params).getPackageName() + ".");
            } else {
                // Any other selection writes the plain label.
                txtEditor.setText(item);
            }
            // setText has already fired a Modify event, so a new proposal request for the
            // completed text is scheduled; the caret then moves to the end so typing appends.
            txtEditor.setSelection(txtEditor.getText().length());
        }

        /*
         * (non-Javadoc)
         * @see com.sap.jvm.profiling.ui.text.ContentProposalsDialogListener#itemSelectionChanged(java.lang.String, java.lang.Object)
         */
        public void itemSelectionChanged(String item, Object params) {
        }
    };
    
    /**
     * Creates an empty text editor.
     */
    public ProfilingSearchProposalsTextEditor(Composite parent, int style) {
        this(parent, style, null, null);
    }
    
    /**
     * Creates an text editor, which uses default proposals for the
     * {@link ProfilingTypeSearchJob}.
     */
    public ProfilingSearchProposalsTextEditor(Composite parent, int style, ProfilingSession session) {
        this(parent, style, session, null);
    }
    
    /**
     * Creates an text editor, which uses default proposals for the
     * {@link ProfilingTypeSearchJob}.
     */
    public ProfilingSearchProposalsTextEditor(Composite parent, int style, ProfilingSession session, String emptyTextMessage) {
        // The composite itself gets no style: the caller's style goes to the inner StyledText, and
        // FillLayout makes that text fill the composite.
        super(parent, SWT.NONE);
        this.emptyTextMessage = emptyTextMessage;
        timer = new Timer();
        setLayout(new FillLayout());
        txtEditor = new StyledText(this, style);
        searchJob = new ProfilingTypeSearchJob(session);
        // setEmptyMessage draws nothing while the text width is 0, so it runs deferred on the UI
        // thread after the constructor returns.
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
                setEmptyMessage();
            }
        });
        proposalsController = new TextProposalsController(txtEditor);
        proposalsController.addProposalsDialogListener(defaultProposalsDialogListener);
        // Both edits and gaining focus go to handleEvent, so focusing the field also requests
        // proposals and notifies modify listeners.
        txtEditor.addListener(SWT.Modify, this);
        txtEditor.addListener(SWT.FocusIn, this);
        // Stops the timer thread and frees the empty-message image together with the text widget.
        txtEditor.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                timer.cancel();
                if(emptyMessageImage != null) {
                    emptyMessageImage.dispose();
                    emptyMessageImage = null;
                }
            }
        });
        txtEditor.addVerifyListener(new VerifyListener() {
            public void verifyText(VerifyEvent e) {
                // Blocks the edit when the event's character is a colon; only the character is
                // checked, not the inserted text.
                e.doit = (e.character != ':');
            }
        });
        try {
            // setMargins is looked up by reflection; if the StyledText lacks it, getMethod throws
            // and the catch only logs a warning.
            Method margins = txtEditor.getClass().getMethod("setMargins", int.class,int.class,int.class,int.class);
            if(margins != null) {
                // Margins in setMargins order (left, top, right, bottom): 2, 0, 1 and 1 pixels.
                // The left margin of 2 matches the x offset of the empty message.
                margins.invoke(txtEditor, 2,0,1,1);
            }
        } catch(Exception e) {
            Trace.warn("The margins of the ProfilingSearchProposalsTextEditor could not be set!", new Object[] {e});
        }
    }

    /**
     * Returns the text widget.
     */
    public StyledText getTextControl() {
        return txtEditor;
    }

    /**
     * Sets whether the control is editable or not.
     */
    public void setEditable(boolean editable) {
        txtEditor.setEditable(editable);
    }

    /**
     * Sets whether the control is enable or disable.
     */
    @Override
    public void setEnabled(boolean enabled) {
        // Disabling also makes the text read-only and greys its foreground; enabling restores the
        // parent's foreground, not any color set earlier.
        txtEditor.setEnabled(enabled);
        txtEditor.setEditable(enabled);
        txtEditor.setForeground(enabled ? txtEditor.getParent().getForeground() : txtEditor.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
    }

    /**
     * Calls the content proposals provider for the current content. <br>
     * The request for proposals will be delayed. There will be maximal only one
     * call for proposals at a time.
     * 
     * @see SearchController
     */
    public void provideProposals() {
        // Cancels the pending request so only the latest text is searched.
        if(task != null) {
            task.cancel();
        }
        // Requests are scheduled only while the text has focus; without focus, the cancelled task
        // is not replaced and no search runs.
        if(txtEditor.isFocusControl()) {
            // The text is captured now, so the task searches the text as it was when scheduled,
            // not as it is when the task runs.
            timer.schedule(task = new DelayedEventTask(txtEditor.getText()), DELAY);
        }
    }

    /**
     * Calls the content proposals provider for the current content. <br>
     * The request for proposals will be delayed. There will be maximal only one
     * call for proposals at a time.
     * 
     * @param txtSearch
     * @param controller
     */
    public void provideProposals(String txtSearch, SearchController controller) {
        // Same debounce as above, but with an explicit pattern and a controller that takes
        // precedence over the installed one for this request only.
        if(task != null) {
            task.cancel();
        }
        if(txtEditor.isFocusControl()) {
            timer.schedule(task = new DelayedEventTask(txtSearch, controller), DELAY);
        }
    }

    /**
     * Sets the content proposals provider {@link SearchController} for this
     * editor.
     * 
     * @param controller
     * @param listener
     *            the listener to be attached to
     * @see ProfilingTypeSearchJob
     */
    public void setSearchController(SearchController controller, ContentProposalsDialogListener listener) {
        // A non-null listener replaces the default dialog listener; a null listener adds the
        // default one back.
        searchController = controller;
        if(listener != null) {
            proposalsController.removeProposalsDialogListener(defaultProposalsDialogListener);
            proposalsController.addProposalsDialogListener(listener);
        } else {
            proposalsController.addProposalsDialogListener(defaultProposalsDialogListener);    
        }
    }

    /**
     * Returns the {@link ProfilingTypeSearchJob} used for searching.
     * @return
     */
    public ProfilingTypeSearchJob getSearchJob() {
        return searchJob;
    }
    
    /**
     * Internal task for a delayed execution.
     */
    class DelayedEventTask extends TimerTask {
        /**
         * Search text captured when the task was scheduled.
         */
        private String pattern;
        /**
         * Own flag because TimerTask.cancel cannot stop a run already in progress or the runnable
         * it has queued; both places check it.
         */
        private boolean canceled;
        /**
         * Per-request controller; null means the editor's searchController or the default method
         * search is used.
         */
        private SearchController controller;

        /**
         * The argument becomes the search pattern and the controller stays null.
         */
        public DelayedEventTask(String ctrl) {
            this.pattern = ctrl;
        }

        public DelayedEventTask(String pattern, SearchController controller) {
            this(pattern);
            this.controller = controller;
        }

        @Override
        public boolean cancel() {
            // Set before super.cancel so a runnable already queued on the display sees it and
            // returns.
            canceled = true;
            return super.cancel();
        }

        @Override
        public void run() {
            if(canceled) {
                return;
            }
            // The search is started on the UI thread because it works with widgets and the dialog.
            // The flag is checked again because the task may be cancelled while the runnable waits
            // in the queue.
            Display.getDefault().asyncExec(new Runnable() {
                public void run() {
                    if(canceled) {
                        return;
                    }
                    // Any open dialog is closed before a new search fills it.
                    proposalsController.closeDialog();
                    // Order of choice: per-request controller, then the installed
                    // SearchController, then a method search for a non-empty pattern. An empty
                    // pattern with no controller only closes the dialog.
                    if(controller != null) {
                        controller.searchFor(searchJob, pattern, proposalsController);
                    } else if(searchController != null) {
                        searchController.searchFor(searchJob, pattern, proposalsController);
                    } else if(pattern.length() > 0) {
                        searchJob.searchForMethods(pattern,new ProfilingProposalsSearchListener(pattern, proposalsController));
                    }
                }
            });
        }
    }
    
    /**
     * Strategy for running a search; it receives the shared search job, the pattern and the
     * controller that shows the results.
     */
    public interface SearchController {
        public void searchFor(ProfilingTypeSearchJob searchJob, String pattern, TextProposalsController proposalsController);
    }
    
    /**
     * Listeners that receive the ModifyEvents fired by handleEvent, in registration order.
     */
    private List<ModifyListener> listeners = new ArrayList<ModifyListener>();

    static {
        // Check if the TextStyle can add additional borders
        try {
            // getDeclaredField throws NoSuchFieldException instead of returning null when the
            // field is absent, so the catch is what yields false.
            extendedVersion = TextStyle.class.getDeclaredField("borderStyle") != null;
        } catch (Throwable e) {
            extendedVersion = false;
        }
    }

    public void addModifyListener(ModifyListener listener) {
        // indexOf compares with equals, so a listener added twice is kept once.
        if(listeners.indexOf(listener) == -1) {
            listeners.add(listener);
        }
    }

    public void removeModifyListener(ModifyListener listener) {
        listeners.remove(listener);
    }

    /**
     * Receives both Modify and FocusIn events from the inner text.
     */
    public void handleEvent(Event event) {
        provideProposals();
        // Changes the event in place so that listeners see this editor, not the inner text, as the
        // source.
        event.widget = this;
        final ModifyEvent e = new ModifyEvent(event);
        for(final ModifyListener l : listeners) {
            l.modifyText(e);
        }
        // Repainted after each event, so the message disappears once text is typed and returns
        // when the text is cleared.
        setEmptyMessage();
    }
    
    /**
     * Enables an empty message for the search example.
     */
    private void setEmptyMessage() {
        // The message is drawn only when one was given, the text is empty and the widget has a
        // width; otherwise the background image is removed.
        if(emptyTextMessage != null && txtEditor.getText().length() == 0 && txtEditor.getSize().x > 0) {
            // The image matches the widget's current size; it is repainted only on the next Modify
            // or FocusIn, not on resize.
            Image image = new Image(txtEditor.getDisplay(), txtEditor.getSize().x, txtEditor.getSize().y);
            GC gc = new GC(image);
            gc.setBackground(txtEditor.getBackground());
            gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
            // Only the first FontData is used, recreated in italic at the same height.
            FontData data = txtEditor.getFont().getFontData()[0];
            Font font = new Font(getDisplay(), data.getName(), data.getHeight(), SWT.ITALIC);
            gc.setFont(font);
            gc.drawString(emptyTextMessage, 2, 0);
            // The GC and font are released once drawing is done; the image keeps the rendered
            // pixels.
            gc.dispose();
            font.dispose();
            txtEditor.setBackgroundImage(image);
            // The previous image is disposed only after the new one is set as background.
            replaceEmptyMessageImage(image);
        } else {
            txtEditor.setBackgroundImage(null);
            replaceEmptyMessageImage(null);
        }
    }

    /**
     * Takes ownership of the given image and disposes the previous one; null only releases the old
     * image.
     */
    private void replaceEmptyMessageImage(Image image) {
        if(emptyMessageImage != null) {
            emptyMessageImage.dispose();
        }
        emptyMessageImage = image;
    }
    
    /**
     * These listeners go to the inner StyledText, so their events carry it as the source, unlike
     * the modify listeners.
     */
    public void addSelectionListener(SelectionListener listener) {
        txtEditor.addSelectionListener(listener);
    }
    
    public void addFocusListener(FocusListener listener) {
        txtEditor.addFocusListener(listener);
    }
    
    public void addKeyListener(KeyListener listener) {
        txtEditor.addKeyListener(listener);
    }
    
    public void setText(String text) {
        txtEditor.setText(text);
    }
    
    public void replaceTextRange(int start, int length, String text) {
        txtEditor.replaceTextRange(start, length, text);
    }
    
    public String getText() {
        return txtEditor.getText();
    }
    
    public void setSelection(int start) {
        txtEditor.setSelection(start);
    }
    
    public void setSelection(Point selection) {
        txtEditor.setSelection(selection);
    }
    
    public void setSelection(int start, int end) {
        txtEditor.setSelection(start, end);
    }
    
    /**
     * Marks the given part as error part.
     *
     * @param start
     * @param length
     */
    public void markError(int start, int length) {
        // A start of -1 clears every style range instead of marking.
        if(start == -1) {
            txtEditor.setStyleRange(null);
            return;
        }
        StyleRange errR = new StyleRange();
        errR.start = start;
        errR.length = length;
        // A new Color is created on each call; the range gets a light red background and dark red
        // text.
        errR.background = new Color(Display.getDefault(), 255,180,180);
        errR.foreground = Display.getDefault().getSystemColor(SWT.COLOR_DARK_RED);
        txtEditor.setStyleRange(errR);
    }
    
    /**
     * Color pairs for highlighting methods, classes and packages: a light fill and a darker color
     * used for both text and border.
     */
    public static enum MarkType {
        METHOD(200,230,255,15,60,100),
        CLASS(220,255,220,30,150,45),
        PACKAGE(250,250,210,140,100,10);
        
        private Color color;
        private Color colorB;
        
        /**
         * The first three values are the fill RGB and the last three the border and text RGB,
         * created on the default display.
         */
        private MarkType(int r, int g, int b, int rb, int gb, int bb) {
            this.color = new Color(Display.getDefault(), r,g,b);
            this.colorB = new Color(Display.getDefault(), rb,gb,bb);
        }
        
        public Color getColor() {
            return color;
        }
        
        public Color getBorderColor() {
            return colorB;
        }
    }
    
    /**
     * Marks the given part with a specified color.
     *
     * @param start
     * @param length
     * @param type
     */
    public void markModifyPart(int start, int length, MarkType type) {
        if(start == -1) {
            txtEditor.setStyleRange(null);
            return;
        }
        StyleRange modR = new StyleRange();
        modR.start = start;
        modR.length = length;
        // Border fields are set by reflection only when the SWT TextStyle has them; failures are
        // logged and the mark still gets its colors.
        if(extendedVersion) {
            try {
                TextStyle.class.getDeclaredField("borderStyle").set(modR, new Integer(SWT.BORDER_SOLID));
                TextStyle.class.getDeclaredField("borderColor").set(modR, type.getBorderColor());
            } catch (Exception e) {
                Trace.warn(e.getMessage(), new Object[] {e});
            }
        } 
        // The darker color is used for the text whether or not a border was set.
        modR.foreground = type.getBorderColor();
        modR.background = type.getColor();
        txtEditor.setStyleRange(modR);
    }
    
    /**
     * Resets all marks of the text widget.
     */
    public void resetMarks() {
        txtEditor.setStyleRange(null);
    }
    
    /*
     * (non-Javadoc)
     * @see org.eclipse.swt.widgets.Control#forceFocus()
     */
    @Override
    public boolean forceFocus() {
        // Puts the caret at the end before focusing so typing appends.
        txtEditor.setCaretOffset(txtEditor.getText().length());
        return txtEditor.forceFocus();
    }
    
    @Override
    public void setBackground(Color color) {
        // Color changes go to the inner text; setEmptyMessage paints with this color on its next
        // call.
        txtEditor.setBackground(color);
    }
    
    public Color getBackground() {
        return txtEditor.getBackground();
    }
}
