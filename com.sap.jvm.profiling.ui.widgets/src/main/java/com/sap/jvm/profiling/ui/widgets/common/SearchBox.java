/*
 * Builds a search field for a toolbar or a composite and forwards what the user types, and the
 * navigation they request, to a Searchable that does the matching. createSearchBox must run first:
 * it creates searchText, its container, the optional clear label and the not-found color, and the
 * actions, key handler and color update all read these later. Each edit calls searchTextChanged.
 * Enter in the field, the previous and next actions, and Enter or Shift+Enter in the searched
 * control call searchNext or searchPrev, and most of these paths then recolor the field from
 * isPatternFound. Whether the native search field is available is probed once and cached in a
 * static field shared by every instance.
 */
package com.sap.jvm.profiling.ui.widgets.common;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ControlContribution;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleControlAdapter;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * The search box
 */
public class SearchBox {
    
    /** The minimum width */
    public final static int DEFAULT_MIN_WIDTH = 200;
    
    /**
     * Whether to use the native search field instead of the simple Text field plus clear button.
     */
    private static Boolean useNativeSearchField;
    
    /**
     * SWT ICON_CANCEL constant
     */
    private final static int SWT_ICON_CANCEL = 1 << 8;
    
    /** Search text */
    Text searchText;
    
    /** Search box composite */
    protected Composite searchComposite;
    
    /** The default color */
    private Color searchTextDefaultColor;
    
    /** The not found color */
    private Color searchTextNotFoundColor;
    
    /** The search able */
    private Searchable searchable;
    
    /** The clear button */
    Label clearButton;
    
    /** The min width */
    private final int minWidth;
    
    /**
     * @param searchable the search able
     */
    public SearchBox(Searchable searchable) {
        this.searchable = searchable;
        // minWidth is fixed here, and both the toolbar item width and the text width hint are
        // derived from it.
        minWidth = DEFAULT_MIN_WIDTH;
    }
    
    /**
     * @param toolBarMgr the tool bar manager
     */
    public void createSearchBox(IToolBarManager toolBarMgr) {
        // Along this path the widgets are created only when the toolbar manager asks the
        // contribution for its control, so searchText stays null until the toolbar has been built.
        toolBarMgr.add(
                new ControlContribution(SearchBox.this.getClass().getName() + ".search") { //$NON-NLS-1$
                    @Override
                    protected Control createControl(Composite parent) {
                        return createSearchBox(parent);
                    }
                    
                    @Override
                    protected int computeWidth(Control control) {
                        // The item is at least minWidth wide: if SWT computes 150 pixels, 200 is
                        // used, and if it computes 260, 260 is kept.
                        int width = super.computeWidth(control);
                        return Math.max(width, minWidth);
                    }
                });
    }
    
    /**
     * @param parent The parent composite
     * @return The created search composite
     */
    public Composite createSearchBox(Composite parent) {
        
        // The probe result is cached statically, so the first call decides the variant for every
        // later search box.
        boolean useNative = useNativeSearchField(parent);
        
        //TODO: Do we really need 2 different search boxes?
        
        if (useNative) {
            // The native field draws its own border and cancel icon, so its container gets no
            // border.
            searchComposite = new Composite(parent, SWT.NONE);
        } else {
            // The simple variant puts the border on the container and paints it with the list
            // background, so that the text and the clear label look like one field.
            searchComposite = new Composite(parent, SWT.BORDER);
            searchComposite.setBackground(parent.getDisplay()
                    .getSystemColor(SWT.COLOR_LIST_BACKGROUND));
        }
        // There are two columns with no spacing or margins: the text goes in the first and, in the
        // simple variant, the clear label in the second.
        GridLayout layoutSearchSpace = new GridLayout(2, false);
        layoutSearchSpace.horizontalSpacing = 0;
        layoutSearchSpace.marginWidth = 0;
        layoutSearchSpace.marginHeight = 0;
        searchComposite.setLayout(layoutSearchSpace);
        searchComposite.setFont(parent.getFont());
        if (useNative) {
            // A click on the platform cancel icon arrives as a default selection whose detail is
            // checked in the selection listener below.
            searchText = new Text(searchComposite, SWT.SINGLE
                    | SWT.SEARCH | SWT.ICON_CANCEL | SWT.BORDER);
        } else {
            searchText = new Text(searchComposite, SWT.SINGLE);
        }
        // TODO: Not very descriptive
        searchText.setMessage(I18n._s("<enter a string to search>"));
        searchText.setToolTipText(I18n._s("Enter the expression to search"));
        if (!useNative) {
            // This must run before the width hint below, which measures clearButton.
            createClearButton(searchComposite);
        }
        
        GridData gridData = new GridData(SWT.FILL, GridData.CENTER, true, true);
        if (useNative) {
            gridData.widthHint = minWidth;
            // With no clear label, the native field spans both columns and takes the whole row.
            gridData.horizontalSpan = 2;
        } else {
            // The text gets minWidth minus the label's preferred width, so the two together fill
            // minWidth. For example, a label 16 pixels wide leaves 200 - 16 = 184.
            gridData.widthHint = minWidth - clearButton.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
        }
        searchText.setLayoutData(gridData);
        // Every keystroke, and every setText, passes the full current text to searchTextChanged
        // and then recolors the field.
        searchText.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent event) {
                searchable.searchTextChanged(searchText.getText());
                updateSearchBoxColor();
            }
        });
        searchText.addSelectionListener(new SelectionListener() {
            public void widgetDefaultSelected(SelectionEvent event) {
                // A click on the native cancel icon clears the field first. setText also fires the
                // modify listener, so the Searchable sees the empty text before searchNext runs.
                if (event.detail == SWT_ICON_CANCEL) {
                    searchText.setText(""); //$NON-NLS-1$
                }
                // Focus moves to the searched control. searchNext is then called with
                // includeCurrent false, unlike the next-match action and the control's Enter key,
                // which both pass true.
                searchable.getControl().setFocus();
                searchable.searchNext(searchText.getText(), false);
                updateSearchBoxColor();
            }
            
            public void widgetSelected(SelectionEvent event) {
                searchable.getControl().setFocus();
            }
        });
        // Screen readers get the tooltip text as the field's accessible name.
        searchText.getAccessible().addAccessibleListener(
                new AccessibleAdapter() {
                    @Override
                    public void getName(AccessibleEvent e) {
                        e.result = searchText.getToolTipText();
                    }
                });
        // The default color is a system color that the display owns. Only the not-found color
        // below is allocated here, and dispose releases it.
        searchTextDefaultColor = searchText.getDisplay().getSystemColor(
                SWT.COLOR_LIST_BACKGROUND);
        searchText.setBackground(searchTextDefaultColor);
        searchTextNotFoundColor = new Color(searchText.getDisplay(), 0xff, 0xc0, 0xc0);
        
        return searchComposite;
    }
    
    /**
     * Adds the search box actions
     * 
     * @param toolBarMgr the tool bar manager
     */
    public void addSearchBoxActions(IToolBarManager toolBarMgr) {
        // Both actions read searchText when they run, so they work only after createSearchBox has
        // created it.
        Action searchPrevItem = new Action(I18n._ts(I18n.TextType.XMIT,"Get Previous Match")) { //$NON-NLS-1$
            @Override
            public void run() {
                searchable.getControl().setFocus();
                searchable.searchPrev(searchText.getText());
                updateSearchBoxColor();
            }
        };
        searchPrevItem.setImageDescriptor(ProfilingIconsPlugin
                .getImageDescriptor("navigation/search_up.gif")); //$NON-NLS-1$
        toolBarMgr.add(searchPrevItem);
        Action searchNextItem = new Action(I18n._ts(I18n.TextType.XMIT, "Get Next Match")) { //$NON-NLS-1$
            @Override
            public void run() {
                searchable.getControl().setFocus();
                searchable.searchNext(searchText.getText(), true);
                updateSearchBoxColor();
            }
        };
        searchNextItem.setImageDescriptor(ProfilingIconsPlugin
                .getImageDescriptor("navigation/search_down.gif")); //$NON-NLS-1$
        toolBarMgr.add(searchNextItem);
        
        // Enter in the searched control repeats the search without going back to the field:
        // Shift+Enter searches backwards, and plain Enter searches forward including the current
        // match. Setting doit to false keeps the control from also handling the key. This path
        // does not update the field color.
        searchable.getControl().addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (e.keyCode == SWT.CR || e.keyCode == SWT.LF || e.keyCode == SWT.KEYPAD_CR) {
                    if ((e.stateMask & SWT.SHIFT) == SWT.SHIFT) {
                        searchable.searchPrev(searchText.getText());
                    } else {
                        searchable.searchNext(searchText.getText(), true);
                    }
                    e.doit = false;
                }
            }
        });
    }
    
    /**
     * Updates the background color depending on whether the pattern was found
     */
    private void updateSearchBoxColor() {
        // Empty text is never shown as not found, whatever isPatternFound returns.
        Color newColor = ((searchText.getText().length() == 0) 
                || searchable.isPatternFound())
                        ? searchTextDefaultColor : searchTextNotFoundColor;
        
        // This reads the cached static probe result, so createSearchBox must have run first. In
        // the simple variant the container and the clear label are recolored too, so the whole
        // field shows a single color.
        if (!useNativeSearchField) {
            searchComposite.setBackground(newColor);
            clearButton.setBackground(newColor);
        }
        searchText.setBackground(newColor);
    }
    
    /**
     * @return <code>true</code> if contains focus, otherwise <code>false</code>
     */
    public final boolean searchBoxHasFocus() {
        // searchText is null until createSearchBox runs, so a box that was never built reports no
        // focus.
        if (searchText == null)
            return false;
        return searchText.isFocusControl();
    }
    
    /**
     * Selects all in the search box
     */
    public final void selectAllInSearchBox() {
        // The selection runs from 0 to the text length, which covers every character; unlike
        // searchBoxHasFocus, this expects searchText to exist.
        searchText.setSelection(new Point(0, searchText.getText().length()));
    }
    
    /**
     * Copies the text in the search box
     */
    public final void copyTextInSearchBox() {
        // Empty text leaves the clipboard unchanged.
        if (searchText.getText().length() == 0) {
            return;
        }
        // The clipboard holds a system resource, so it is disposed right after the plain-text
        // contents are set.
        Clipboard clipboard = new Clipboard(searchText.getDisplay());
        clipboard.setContents(new String[]{searchText.getText()},
                                      new Transfer[]{TextTransfer.getInstance()});
   
        clipboard.dispose();
    }
    
    /**
     * Disposes the search text not found color
     */
    public void dispose() {
        // Only the not-found color is released here; the default color belongs to the display.
        if (searchTextNotFoundColor != null) {
            searchTextNotFoundColor.dispose();
        }
    }
    
    /**
     * @param composite
     *            used to access the SWT devise
     * @return whether the native SWT search field is to be used
     */
    private static boolean useNativeSearchField(Composite composite) {
        // The probe creates a throwaway Text with SEARCH and ICON_CANCEL and checks whether the
        // platform kept the ICON_CANCEL bit in the widget's style. Platforms that drop the bit get
        // the simple field.
        if (useNativeSearchField == null) {
            // The cache is set to false before probing, so if creating the probe throws, later
            // calls read false instead of probing again.
            useNativeSearchField = Boolean.FALSE;
            Text testText = null;
            try {
                testText = new Text(composite, SWT.SEARCH | SWT.ICON_CANCEL);
                useNativeSearchField = new Boolean((testText.getStyle() & SWT.ICON_CANCEL) != 0);
            } finally {
                if (testText != null) {
                    testText.dispose();
                }
            }
        }
        return useNativeSearchField.booleanValue();
    }

    /**
     * Creates the clear button
     * 
     * @param parent the parent composite
     */
    private void createClearButton(Composite parent) {
        final Image activeImage = ProfilingIconsPlugin.getImage("navigation/clear_input.png"); //$NON-NLS-1$
        final Image inactiveImage = ProfilingIconsPlugin.getImage("navigation/clear_input_disabled.png"); //$NON-NLS-1$
        // The pressed look is a grayed copy of the active image, made with SWT.IMAGE_GRAY.
        final Image pressedImage = new Image(parent.getDisplay(),
                activeImage, SWT.IMAGE_GRAY);

        // A Label acts as the button. It fires no selection event, so press, drag-out and release
        // are tracked with the mouse listeners below.
        clearButton = new Label(parent, SWT.NONE);
        clearButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false,
                false));
        clearButton.setImage(inactiveImage);
        clearButton.setBackground(parent.getDisplay().getSystemColor(
                SWT.COLOR_LIST_BACKGROUND));
        clearButton.setToolTipText(I18n._s("Clear search"));
        clearButton.addMouseListener(new MouseAdapter() {
            private MouseMoveListener moveListener;

            @Override
            public void mouseDown(MouseEvent e) {
                // While the button is pressed, a move listener switches between the pressed and
                // inactive images as the pointer leaves or re-enters the label. It starts as
                // inside because the press happened on the label.
                clearButton.setImage(pressedImage);
                moveListener = new MouseMoveListener() {

                    private boolean mouseInButton = true;

                    public void mouseMove(MouseEvent event) {
                        boolean inButton = isMouseInButton(event);
                        if (inButton != mouseInButton) {
                            mouseInButton = inButton;
                            clearButton
                                    .setImage(inButton ? pressedImage
                                            : inactiveImage);
                        }
                    }
                };
                clearButton.addMouseMoveListener(moveListener);
            }

            @Override
            public void mouseUp(MouseEvent e) {
                // moveListener is non-null only after a press on the label, so a release without a
                // matching press does nothing. The text is cleared only when the release lands
                // inside the label, as with a push button.
                if (moveListener != null) {
                    clearButton.removeMouseMoveListener(moveListener);
                    moveListener = null;
                    boolean mouseInButton = isMouseInButton(e);
                    clearButton.setImage(mouseInButton ? activeImage
                            : inactiveImage);
                    if (mouseInButton) {
                        // setText fires the modify listener, so the Searchable sees the empty text
                        // and the color resets; focus then returns to the field.
                        searchText.setText(""); //$NON-NLS-1$
                        searchText.setFocus();
                    }
                }
            }

            final boolean isMouseInButton(MouseEvent e) {
                Point buttonSize = clearButton.getSize();
                // Coordinates are relative to the label, with left and top inclusive and right and
                // bottom exclusive. For a 16 by 16 label, x = 15 is inside and x = 16 is outside.
                return 0 <= e.x && e.x < buttonSize.x && 0 <= e.y && e.y < buttonSize.y;
            }
        });
        // This gives hover feedback: the active image while the pointer is over the label and the
        // inactive image otherwise.
        clearButton.addMouseTrackListener(new MouseTrackListener() {

            public void mouseEnter(MouseEvent e) {
                clearButton.setImage(activeImage);
            }

            public void mouseExit(MouseEvent e) {
                clearButton.setImage(inactiveImage);
            }

            public void mouseHover(MouseEvent e) {
            }
        });
        clearButton.getAccessible().addAccessibleListener(
                new AccessibleAdapter() {
                    @Override
                    public void getName(AccessibleEvent e) {
                        e.result = I18n._s("Button: clear search");
                    }
                });
        // Assistive tools are told the label is a push button, since a Label does not report that
        // role.
        clearButton.getAccessible().addAccessibleControlListener(
                new AccessibleControlAdapter() {
                    @Override
                    public void getRole(AccessibleControlEvent e) {
                        e.detail = ACC.ROLE_PUSHBUTTON;
                    }
                });
    }
    
    // TODO: Refactor to a listener scheme
    /**
     * A search able interface
     */
    public interface Searchable {

        /**
         * @return the control that receives the focus when searching
         */
        Control getControl();
        
        /**
         * @return Whether the pattern was found or not
         */
        boolean isPatternFound();
        
        /**
         * @param textToSearch The text to search
         */
        void searchTextChanged(String textToSearch);
        
        /**
         * @param textToSearch
         * @param includeCurrent
         */
        void searchNext(String textToSearch, boolean includeCurrent);
        
        
        /**
         * @param textToSearch
         */
        void searchPrev(String textToSearch);
        
    }
}
