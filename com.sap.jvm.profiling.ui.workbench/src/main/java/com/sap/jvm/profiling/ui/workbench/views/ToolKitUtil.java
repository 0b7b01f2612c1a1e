package com.sap.jvm.profiling.ui.workbench.views;

import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;
import com.sap.jvm.profiling.ui.swt.CursorCache;
import com.sap.jvm.profiling.ui.swt.FontCache;
import com.sap.jvm.profiling.ui.util.AccHelper;
import com.sap.jvm.profiling.ui.viewer.models.impl.SWTFontUtils;

import java.util.ArrayList;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;

/**
 * A {@link ToolKitUtil} represents a form with a header and a scrolled content area and offers factory methods for
 * the widgets placed into it.
 */
public class ToolKitUtil {

    /**
     * Created once in the constructor; every widget made by this class uses this toolkit.
     */
    private FormToolkit toolkit;
    private Form mainForm;
    private ScrolledForm contentForm;

    /**
     * Default constructor of {@link ToolKitUtil}.
     * 
     * @param parent
     *            parent {@link Composite} where this {@link ToolKitUtil} should be embedded.
     */
    public ToolKitUtil(Composite parent) {
        // The toolkit is bound to the parent's display, so it can only build widgets for that
        // display.
        toolkit = new FormToolkit(parent.getDisplay());
        mainForm = toolkit.createForm(parent);
        // FillLayout makes the scrolled content form, the body's only child, take the whole body
        // area.
        mainForm.getBody().setLayout(new FillLayout());
        contentForm = toolkit.createScrolledForm(mainForm.getBody());
        contentForm.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false));
        // Decorates the heading of the form just created, so the styling applies to mainForm as
        // built here.
        toolkit.decorateFormHeading(mainForm);
    }

    /**
     * Getter of {@link FormToolkit} used by this {@link ToolKitUtil}.
     * 
     * @return {@link #toolkit}
     */
    public FormToolkit getToolkit() {
        return toolkit;
    }

    /**
     * Getter of {@link #contentForm}.
     * 
     * @return {@link #contentForm}
     */
    public ScrolledForm getContentScrollArea() {
        return contentForm;
    }

    /**
     * Getter of {@link #mainForm}.
     * 
     * @return {@link #mainForm}
     */
    public Form getMainForm() {
        return mainForm;
    }

    /**
     * Setter of the {@link Form} encapsulated by this {@link ToolKitUtil}.
     * 
     * @param mainForm
     *            {@link Form} that should be embedded and be used by this {@link ToolKitUtil}.
     */
    public void setMainForm(Form mainForm) {
        // Only the reference is replaced: contentForm stays inside the original form, while
        // setCaption and getHeaderToolBar act on the new one.
        this.mainForm = mainForm;
    }

    /**
     * Getter of the content form body.
     * 
     * @return Body {@link Composite} of the scrolled content form.
     */
    public Composite getContentBody() {
        return contentForm.getBody();
    }

    /**
     * Sets headline and optional image of main {@link Form}.
     * 
     * @param caption
     *            Text caption of form headline (plain no markup)
     * @param img
     *            An optional {@link Image} embedded into headline area. If not {@code null}, the current image of the
     *            headline is replaced.
     */
    public void setCaption(String caption, Image img) {
        // Calls on a null or disposed form are ignored, so a caption update that arrives after the
        // view is closed has no effect.
        if (mainForm != null && !mainForm.isDisposed()) {
            // Every text shown by this class goes through SWTFontUtils.sanitize with the font that
            // will render it.
            mainForm.setText(SWTFontUtils.sanitize(caption, mainForm.getFont()));
            // A null image keeps the current heading image; it does not clear it.
            if (img != null) {
                mainForm.setImage(img);
            }
        }
    }

    /**
     * Accessor to tool bar region of {@link #mainForm}.
     * 
     * @return Manager of tool bar region.
     */
    public IToolBarManager getHeaderToolBar() {
        // Requires a non-null mainForm; unlike setCaption there is no disposal check.
        return mainForm.getToolBarManager();
    }

    /**
     * Increases the input font by specified number of points and makes it bold.
     * 
     * @param font
     *            The font instance of which the size should be increased.
     * @param increase
     *            The count of points by which the size of <code>font</code> is increased.
     * @return The increased font based on <code>font</code>.
     */
    public Font getIncreasedFont(Font font, int increase) {
        // The bold shortcut; the overload below takes any style.
        return getIncreasedFont(font, increase, SWT.BOLD);
    }

    /**
     * Increases the input font by specified number of points.
     * 
     * @param font
     *            The font instance of which the size should be increased.
     * @param increase
     *            The count of points by which the size of <code>font</code> is increased.
     * @param style
     *            The style of the font.
     * @return The increased font based on <code>font</code> and given style.
     */
    public Font getIncreasedFont(Font font, int increase, int style) {
        // Only the first FontData entry is read. Height is in points, so a 9 pt font with increase
        // 2 gives 11 pt, and increase 0 only changes the style.
        FontData oldFont = font.getFontData()[0];
        // The given style replaces the original style instead of being added to it: an italic font
        // with SWT.BOLD comes back bold only. The font is fetched from FontCache, not built with
        // new Font.
        return FontCache.getFont(font.getDevice(), oldFont.getName(), oldFont.getHeight() + increase, style);
    }

    /**
     * Creates a {@link Label}.
     * 
     * @param parent
     *            Parent {@link Composite} of the new {@link Label}.
     * @param text
     *            {@link Label} text.
     * @return New {@link Label} with appended <code>text</code>.
     */
    public Label createLabel(Composite parent, String text) {
        // The label is created first so that its own font is available for sanitizing the text.
        Label result = getToolkit().createLabel(parent, null);
        result.setText(SWTFontUtils.sanitize(text, result.getFont()));
        return result;
    }

    /**
     * Creates a {@link Label} whose font is increased by the given points and has the given style.
     * 
     * @param parent
     *            Parent {@link Composite} of the new {@link Label}.
     * @param text
     *            {@link Label} text.
     * @param increase
     *            The count of points by which the font size is increased.
     * @param style
     *            The style of the font.
     * @return New {@link Label} with the adapted font and appended <code>text</code>.
     */
    public Label createLabel(Composite parent, String text, int increase, int style) {
        Label result = getToolkit().createLabel(parent, null);
        // The font must be set before the text, so that sanitize measures against the enlarged
        // font.
        result.setFont(getIncreasedFont(result.getFont(), increase, style));
        result.setText(SWTFontUtils.sanitize(text, result.getFont()));
        return result;
    }

    /**
     * Adds item to the summary area which shows an optional image, a caption and an optional bold value.
     * 
     * @param img
     *            An optional {@link Image} decoration of the item. Can be {@code null}.
     * @param text
     *            The main textual text/caption of the item.
     * @param value
     *            Optional second text column value. Can be {@code null}.
     * @param parent
     *            Parent {@link Composite} used to add the cell.
     * @return The created cell.
     */
    public Composite addSummaryItem(Image img, final String text, final String value, Composite parent) {
        Composite cell = getToolkit().createComposite(parent);
        // Screen readers get text and value as one string, so they announce a single item for the
        // cell.
        AccHelper.setAccFocusComposite(cell, new AccHelper.TextProvider() {

            @Override
            public String getText() {
                // return text and value but not image
                return text + ',' + value;
            }
        });
        // Three columns with an image and two without, so the caption and the value always take
        // the last two columns.
        cell.setLayout(new GridLayout(img != null ? 3 : 2, false));
        if (img != null) {
            Label lbl = getToolkit().createLabel(cell, null);
            lbl.setImage(img);
        }
        // text part
        Label lbl = createLabel(cell, text);
        // Without a value only the caption label is added, and the second column stays empty.
        if (value != null) {
            // bold value part
            lbl = createLabel(cell, value, 0, SWT.BOLD);
            // Right-aligns the bold value inside its column.
            lbl.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
        }
        return cell;
    }

    /**
     * Adds item to the summary area which shows an image, a link and a bold label. Activating the link runs the
     * given action.
     * 
     * @param img
     *            The {@link Image} decoration of the item.
     * @param text
     *            The link caption.
     * @param value
     *            Not used.
     * @param action
     *            The action run when the link is activated.
     * @param parent
     *            Parent {@link Composite} used to add the cell.
     */
    public void addSummaryLinkItem(Image img, final String text, final String value, final Runnable action,
            Composite parent) {
        Composite cell = getToolkit().createComposite(parent);
        cell.setLayout(new GridLayout(img != null ? 3 : 2, false));
        // image part
        Label lbl = getToolkit().createLabel(cell, null);
        lbl.setImage(img);
        // link part
        getToolkit().createHyperlink(cell, SWTFontUtils.sanitize(text, cell.getFont()), SWT.NONE).addHyperlinkListener(
                new HyperlinkAdapter() {
                    @Override
                    public void linkActivated(HyperlinkEvent e) {
                        action.run();
                    }
                });
        // bold label part
        lbl = createLabel(cell, text, 0, SWT.BOLD);
    }

    /**
     * With no disabled image, disabling greys the image label instead of swapping the picture.
     */
    public Link createLink(Composite parent, Image image, String caption, final Action action, Object layoutData) {
        return createLink(parent, image, null, caption, action, layoutData);
    }

    /**
     * Creates a link consisting of an image and a hyperlink caption whose font is increased by one point. The link is
     * enabled according to the state of {@code action}.
     */
    public Link createLink(Composite parent, Image image, Image disabledImage, String caption, final Action action,
            Object layoutData) {
        // The caption font is one point larger than the parent's font.
        Link link = createLink(this.toolkit, parent, getIncreasedFont(parent.getFont(), 1), image, disabledImage,
                caption, action);
        link.getBody().setLayoutData(layoutData);
        // The action's enabled state is read once here; no listener is added to the action, so
        // later changes must be pushed through setEnabled.
        link.setEnabled(action.isEnabled());
        return link;
    }

    /**
     * Actual implementation of the link factory method. See documentation of
     * {@link #createLink(Composite, Image, String, Action, Object)} for a small use case.
     */
    private static Link createLink(final FormToolkit toolkit, final Composite parent, final Font increasedFont,
            final Image image, final Image disabledImage, final String caption, final Action action) {
        // create composite with two columns, such that the caption of the link can be made large.
        final Composite linkCmp = toolkit.createComposite(parent);
        // Two columns, image then caption. Zero margins and spacing keep the link flush with its
        // surroundings; only a 5 pixel gap separates image and caption.
        GridLayout layout = new GridLayout(2, false);
        layout.verticalSpacing = 0;
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        layout.horizontalSpacing = 5;
        linkCmp.setLayout(layout);
        // image
        final Label lblImage = toolkit.createLabel(linkCmp, null);
        // The image sits at the bottom of its cell, while the caption below is centred and takes
        // the extra vertical space.
        lblImage.setLayoutData(new GridData(SWT.FILL, GridData.END, false, false));
        lblImage.setImage(image);
        // hyper link providing the mouse and keyboard navigation convention. The label is only decorative
        final Hyperlink hLink = toolkit.createHyperlink(linkCmp, SWTFontUtils.sanitize(caption, linkCmp.getFont()),
                SWT.NONE);
        hLink.setFont(increasedFont);
        hLink.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, false, true));
        // Only activation does anything; the enter and exit callbacks are required by the
        // interface and left empty.
        hLink.addHyperlinkListener(new IHyperlinkListener() {
            @Override
            public void linkActivated(HyperlinkEvent e) {
                action.run();
            }

            @Override
            public void linkEntered(HyperlinkEvent e) {
                // nothing to do
            }

            @Override
            public void linkExited(HyperlinkEvent e) {
                // nothing to do
            }
        });
        Link link = new Link() {

            @Override
            public Composite getBody() {
                return linkCmp;
            }

            @Override
            public void perform() {
                action.run();
            }

            @Override
            public void setEnabled(boolean enable) {
                // Without a disabled image the label is greyed by SWT; with one, the label stays
                // enabled and only its picture changes.
                if (disabledImage == null) {
                    lblImage.setEnabled(enable);
                } else {
                    lblImage.setImage(enable ? image : disabledImage);
                }

                hLink.setEnabled(enable);
            }

            @Override
            public void setText(String text) {
                hLink.setText(SWTFontUtils.sanitize(text, hLink.getFont()));
            }

            @Override
            public boolean isEnabled() {
                // Reports the hyperlink's state, which setEnabled always keeps in step with the
                // image.
                return hLink.isEnabled();
            }

            @Override
            public void dispose() {
                // Disabling runs before disposal; disposing linkCmp also disposes the image label
                // and the hyperlink inside it.
                setEnabled(false);
                linkCmp.dispose();
            }
        };
        // Starts enabled; the public createLink then applies the action's state.
        link.setEnabled(true);
        return link;
    }

    public Link createExtendedLink(Composite parent, Image image, String caption, String info, Action action) {
        // Extended links use a caption two points larger than the parent font and put the info
        // text under both columns.
        return createExtendedLink(this.toolkit, parent, getIncreasedFont(parent.getFont(), 2), image, null, caption,
                info, false, action);
    }

    public Link createExtendedLink(Composite parent, Image image, Image disabledImage, String caption, String info,
            Action action) {
        return createExtendedLink(this.toolkit, parent, getIncreasedFont(parent.getFont(), 2), image, disabledImage,
                caption, info, false, action);
    }

    /**
     * Creates an extended link with more options.
     * 
     * @param parent
     *            Parent {@link Composite} of returned link.
     * @param image
     *            The normal high quality image for the link icon.
     * @param disabledImage
     *            The disabled high quality image for the link icon.
     * @param caption
     *            The default and clickable link {@code caption}
     * @param info
     *            A short additional text that is displayed below the clickable link caption.
     * @param alignInfo
     *            Info text is aligned with the link caption.
     * @param mainAction
     *            The action performed by the default/clickable link.
     * @param moreOptionsAction
     *            Action that will be called by an aligned more options image next to the link caption. Can be
     *            {@code null}
     * @param otherActions
     *            A list of additional actions that the caller wants to provide for the link like navigation. Can be
     *            empty.
     * 
     * @return A high level representation of the default link and the optional {@code otherActions}. In case
     *         {@code otherActions} is empty the returned array contains exactly one entry. Specification of the
     *         return array: {@code [0]} will be the default/main link and the following entries refer in same
     *         ordering to the {@code otherActions}.
     * 
     */
    public Link[] createExtendedLink(Composite parent, Image image, Image disabledImage, String caption, String info,
            boolean alignInfo, final Action mainAction, final Action moreOptionsAction, final Action... otherActions) {
        return createExtendedLinkImpl(this.toolkit, parent, getIncreasedFont(parent.getFont(), 2), image, disabledImage,
                caption, info, alignInfo, mainAction, moreOptionsAction, otherActions);
    }

    /**
     * Creates an extended link without more options and without additional actions.
     * 
     * @return high level {@code Link}. The caller can call {@link Link#dispose()} to free allocated resources.
     */
    public static Link createExtendedLink(FormToolkit toolkit, Composite parent, Font increasedFont, Image image,
            Image disabledImage, String caption, String info, boolean alignInfo, final Action action) {
        // No more-options action and no extra actions, so the result array has exactly one entry.
        return createExtendedLinkImpl(toolkit, parent, increasedFont, image, disabledImage, caption, info, alignInfo,
                action, null)[0];
    }

    private static Link[] createExtendedLinkImpl(FormToolkit toolkit, Composite parent, Font increasedFont,
            Image image, Image disabledImage, final String caption, String info, boolean alignInfo,
            final Action mainAction, final Action moreOptionsAction, final Action... otherActions) {
        // create composite with two columns. Left column will display the image, right the caption and info row
        // beneath it
        final Composite body = toolkit.createComposite(parent, SWT.NONE);
        // Two columns: the image on the left and the caption block on the right.
        TableWrapLayout layout = new TableWrapLayout();
        layout.numColumns = 2;
        layout.horizontalSpacing = 0;
        layout.verticalSpacing = 0;
        body.setLayout(layout);
        // Grabs horizontal space only, so the text can wrap at the width of the parent.
        body.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        // image
        final Label lblImage = toolkit.createLabel(body, null);
        lblImage.setImage(image);
        lblImage.setLayoutData(new TableWrapData(128));
        // caption composite
        Composite cmpCaption = toolkit.createComposite(body);
        cmpCaption.setLayout(new TableWrapLayout());
        if (alignInfo) {
            cmpCaption.setLayoutData(new TableWrapData(128, 16));
        } else {
            cmpCaption.setLayoutData(new TableWrapData(128, 32));
        }
        Composite cmpMainLink = cmpCaption;
        // With a more-options action, a nested two-column composite places the hyperlink and the
        // more-options image side by side. Otherwise the hyperlink goes directly into cmpCaption.
        if (moreOptionsAction != null) {
            cmpMainLink = toolkit.createComposite(cmpCaption);
            TableWrapLayout mainLinkLayout = new TableWrapLayout();
            mainLinkLayout.leftMargin = 0;
            mainLinkLayout.rightMargin = 0;
            mainLinkLayout.bottomMargin = 0;
            mainLinkLayout.topMargin = 0;
            mainLinkLayout.numColumns = 2;
            cmpMainLink.setLayout(mainLinkLayout);
        }
        final Hyperlink hyperLink = createHyperLink(cmpMainLink, toolkit, increasedFont, caption, mainAction);
        Control ctrlMoreOptions = null;
        if (moreOptionsAction != null) {
            ctrlMoreOptions = createClickableImage(cmpMainLink, hyperLink, toolkit,
                    ProfilingIconsPlugin.getImage("navigation/more_options.png"), moreOptionsAction);
            TableWrapData td = new TableWrapData(2, 32);
            ctrlMoreOptions.setLayoutData(td);
        }
        // hook mouse listener to image label to make it clickable like the link
        lblImage.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseUp(MouseEvent e) {
                // Nothing happens while the hyperlink is disabled, so the image follows the link's
                // state.
                if (hyperLink.isEnabled()) {
                    Point size = lblImage.getSize();
                    // The check is made on mouse up, so a press that is dragged off the image and
                    // released outside it does not run the action.
                    if (e.x >= 0 && e.x <= size.x && e.y >= 0 && e.y <= size.y) // event coordinates within image
                                                                                 // control?
                        mainAction.run();
                }
            }
        });
        // accessible name combines link caption and info, to avoid hearing two separate controls
        hyperLink.getAccessible().addAccessibleListener(new AccessibleAdapter() {
            @Override
            public void getName(AccessibleEvent e) {
                // Only the control's own name is changed; names of child elements are left as they
                // are.
                if (e.childID == ACC.CHILDID_SELF) {
                    e.result = hyperLink.getText() + ", " + info;
                }
            }
        });
        // additional info caption
        Composite cmpForInfo = toolkit.createComposite(alignInfo ? cmpCaption : body);
        TableWrapData td = new TableWrapData(128);
        if (!alignInfo) {
            td.colspan = 2;
        }
        cmpForInfo.setLayoutData(td);
        TableWrapLayout infoLayout = new TableWrapLayout();
        infoLayout.verticalSpacing = 0;
        infoLayout.topMargin = 0;
        infoLayout.bottomMargin = 0;
        infoLayout.leftMargin = 0;
        infoLayout.rightMargin = 0;
        cmpForInfo.setLayout(infoLayout);
        // SWT.WRAP lets long info text break inside the table wrap layout.
        Label lblInfo = toolkit.createLabel(cmpForInfo, SWTFontUtils.sanitize(info, cmpForInfo.getFont()), SWT.WRAP);
        lblInfo.setLayoutData(new TableWrapData(128));
        // Only the main wrapper gets the image, info and more-options controls; disposing it
        // disposes body, and with it every secondary link.
        Link mainLink = createLinkWrapper(hyperLink, mainAction, ctrlMoreOptions, lblInfo, lblImage, image,
                disabledImage, body);
        // Index 0 is the main link and the rest follow otherActions in order: two extra actions
        // give an array of length 3.
        Link[] result = new Link[1 + otherActions.length];
        result[0] = mainLink;
        // create optional actions
        for (int i = 0; i < otherActions.length; i++) {
            final Action action = otherActions[i];
            // Secondary links use the info label's font and take caption and tooltip from the
            // action itself.
            Hyperlink link = createHyperLink(cmpForInfo, toolkit, lblInfo.getFont(), action.getText(), action);
            link.setToolTipText(SWTFontUtils.sanitize(action.getToolTipText(), link.getFont()));
            link.setLayoutData(new TableWrapData(2));
            // These wrappers have cmpForInfo as their body. Disposing one of them disposes the
            // info label and all its sibling links too.
            result[i + 1] = createLinkWrapper(link, action, null, null, null, null, null, cmpForInfo);
        }
        return result;
    }

    private static Control createClickableImage(Composite parent, final Control linkedControl, FormToolkit toolkit,
            Image image, final Action action) {
        final ImageHyperlink result = toolkit.createImageHyperlink(parent, SWT.NONE);
        result.setImage(image);
        result.setToolTipText(SWTFontUtils.sanitize(action.getToolTipText(), result.getFont()));
        result.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseUp(MouseEvent e) {
                // The image only works while linkedControl, the main hyperlink, is enabled; the
                // wrapper's setEnabled also hides it when disabled.
                if (linkedControl.isEnabled()) {
                    Point size = result.getSize();
                    if (e.x >= 0 && e.x <= size.x && e.y >= 0 && e.y <= size.y) // event coordinates within image
                                                                                 // control?
                        action.run();
                }
            }
        });
        return result;
    }

    private static Hyperlink createHyperLink(Composite parent, FormToolkit toolkit, Font font, String caption,
            final Action action) {
        // The caption is sanitized with the same font the link is then given, so the measuring
        // matches the rendering.
        Hyperlink hyperLink = toolkit.createHyperlink(parent, SWTFontUtils.sanitize(caption, font), SWT.NONE);
        hyperLink.setFont(font);
        hyperLink.addHyperlinkListener(new HyperlinkAdapter() {
            @Override
            public void linkActivated(HyperlinkEvent e) {
                action.run();
            }
        });
        return hyperLink;
    }

    private static Link createLinkWrapper(final Hyperlink hyperlink, final Action action,
            final Control moreOptionsControl, final Label infoLabel, final Label imageLabel, final Image image,
            final Image disabledImage, Composite body) {
        Link result = new Link() {

            // The cursor is captured before setEnabled first changes it, so disabling restores the
            // label's original cursor. Without an image label both cursors stay null, and
            // setCursor(null) falls back to the default cursor.
            private Cursor defaultCursor = imageLabel != null ? imageLabel.getCursor() : null;
            private Cursor handCursor = imageLabel != null ? CursorCache.getCursor(imageLabel.getDisplay(),
                    SWT.CURSOR_HAND) : null;
            // Holds the last requested state, which isEnabled returns without asking the widgets.
            boolean enabled = true;

            @Override
            public void dispose() {
                // The controls are disabled first, then body is disposed along with all its
                // children.
                this.setEnabled(false);
                body.dispose();
            }

            @Override
            public Composite getBody() {
                return body;
            }

            @Override
            public void perform() {
                // A null action makes perform do nothing.
                if (action != null) {
                    action.run();
                }
            }

            @Override
            public void setText(String text) {
                hyperlink.setText(SWTFontUtils.sanitize(text, hyperlink.getFont()));
            }

            @Override
            public void setEnabled(boolean enable) {
                enabled = enable;
                hyperlink.setEnabled(enabled);
                if (imageLabel != null) {
                    // has image label
                    if (disabledImage == null) {
                        // just disable image label
                        imageLabel.setEnabled(enable);
                    } else {
                        // change icons to show disabled state
                        imageLabel.setImage(enable ? image : disabledImage);
                    }
                    // The hand cursor appears only while clicking the image would run the action.
                    imageLabel.setCursor(enable ? handCursor : defaultCursor);
                }
                if (moreOptionsControl != null) {
                    moreOptionsControl.setCursor(enable ? handCursor : defaultCursor);
                    // When disabled, the more-options image is hidden instead of greyed.
                    moreOptionsControl.setVisible(enable);
                }
                // The info text is dimmed to a shadow colour while the link is disabled.
                if (infoLabel != null) {
                    // has also caption label
                    if (enable) {
                        infoLabel.setForeground(infoLabel.getDisplay().getSystemColor(SWT.COLOR_LIST_FOREGROUND));
                    } else {
                        infoLabel.setForeground(infoLabel.getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
                    }
                }
            }

            @Override
            public boolean isEnabled() {
                return enabled;
            }
        };
        // The first state comes from the action, which also sets the cursors and the info colour.
        result.setEnabled(action.isEnabled());
        return result;
    }

    /**
     * Creates a section inside this form
     * 
     * @param parent
     *            The {@link Composite} parent for this {@link Section}.
     * @param name
     *            The title of this {@link Section}. If null a section without title is created.
     * @param twistie
     *            If true a titled section additionally gets a twistie.
     * @return The newly created {@link Section}.
     */
    public Section creatSection(Composite parent, String name, boolean twistie) {
        Section section;
        if (name != null) {
            // Titled sections combine fixed style bits; TWISTIE is added only when requested.
            section = getToolkit().createSection(parent,
                    0x140 | (twistie ? Section.TWISTIE : 0) | 0x20000000 | 0x40000);
            section.setText(SWTFontUtils.sanitize(name, section.getFont()));
        } else {
            section = getToolkit().createSection(parent, Section.NO_TITLE);
        }
        // The client composite must be a child of the section before setClient is called.
        Composite comp = getToolkit().createComposite(section, 536870912);
        section.setClient(comp);
        return section;
    }

    /**
     * Creates an instance of {@link StatusUITable}
     * 
     * @param parent
     *            The parent {@link Composite}.
     * @param numCols
     *            The number of columns.
     */
    public StatusUITable createTable(Composite parent, int numCols) {
        // The table gets its own composite, so StatusUITable can install its GridLayout without
        // replacing the parent's layout.
        Composite comp = getToolkit().createComposite(parent, 536870912);
        return new StatusUITable(comp, numCols, this);
    }

    /**
     * A simple table like interface to a {@link Composite} without the limitations a usual table is enforcing to it's
     * content like scrollbars etc.
     */
    public static class StatusUITable {

        public static enum Style {
            LEFT_ALIGNED, RIGHT_ALIGNED, CENTERED, LEFT_ALIGNED_EMPHASIZED, RIGHT_ALIGNED_EMPHASIZED, CENTERED_EMPHASIZED;
        }

        private Composite tableArea;
        private FormToolkit toolkit;
        private ToolKitUtil toolKitUtil;
        private Font increasedFont;
        private final int columns;
        private int currentColumn;
        private boolean isHeader;
        private ArrayList<String> headerText = new ArrayList<String>();
        private ArrayList<String> currentRowText;

        public StatusUITable(Composite tableArea, int columns, ToolKitUtil toolKitUtil) {
            // The chained constructor runs first; toolKitUtil is set afterwards and picks the link
            // factory used for action cells.
            this(tableArea, columns, toolKitUtil.getToolkit());
            this.toolKitUtil = toolKitUtil;
            // Increase 0 keeps the size and only makes the font bold.
            increasedFont = toolKitUtil.getIncreasedFont(tableArea.getFont(), 0, SWT.BOLD);
        }

        /**
         * toolKitUtil stays null here, so action cells use the static link factory with the given
         * font.
         */
        public StatusUITable(Composite tableArea, int columns, FormToolkit toolkit, Font increasedFont) {
            this(tableArea, columns, toolkit);
            this.increasedFont = increasedFont;
        }

        private StatusUITable(Composite tableArea, int columns, FormToolkit toolkit) {
            this.tableArea = tableArea;
            this.toolkit = toolkit;
            this.columns = columns;
            // One grid column per table column. Margins are zero, and the 1 pixel spacing lets the
            // background show as lines between cells.
            GridLayout layout = new GridLayout(columns, false);
            layout.marginWidth = 0;
            layout.marginRight = 0;
            layout.marginLeft = 0;
            layout.marginHeight = 0;
            layout.marginBottom = 0;
            layout.verticalSpacing = 1;
            layout.horizontalSpacing = 1;
            tableArea.setLayout(layout);
        }

        /**
         * Getter for the area table is drawn into. Use this area as input to toolkit such that the row will have the
         * same look (background color) like the rest of the section.
         * 
         * @return the area the table is drawn into
         */
        public Composite getTableArea() {
            return tableArea;
        }

        /**
         * Only widgets are removed; currentColumn, isHeader, headerText and the background flag
         * keep their values.
         */
        public void clear() {
            for (Control c : tableArea.getChildren()) {
                if (!c.isDisposed()) {
                    c.dispose();
                }
            }
        }

        /**
         * Starts the header row declared by next {@link #appendCell(String, String, String, Style, Action)} calls
         */
        public void startHeader() {
            // Header mode lasts until columns cells have been appended, then ends by itself.
            isHeader = true;
        }

        public void appendCell(String text) {
            appendCellImpl(null, text, null, Style.LEFT_ALIGNED, (Action) null, true, true);
        }

        public void appendCell(String text, String toolTip) {
            appendCellImpl(null, text, toolTip, Style.LEFT_ALIGNED, (Action) null, true, true);
        }

        /**
         * Appends a cell to current row.
         * 
         * @param iconKey
         *            Optional icon before a table caption like: {@code images/bluepoint.gif}
         * @param text
         *            The caption text.
         * @param toolTip
         *            Tool tip shown on mouse-over icon or text.
         * @param style
         *            The used font style.
         */
        public void appendCell(String iconKey, String text, String toolTip, Style style) {
            appendCellImpl(iconKey, text, toolTip, style, (Action) null, true, true);
        }

        /**
         * Appends a cell to current row.
         * 
         * @param iconKey
         *            Optional icon before a table caption like: {@code images/bluepoint.gif}
         * @param text
         *            The caption/action text.
         * @param toolTip
         *            Tool tip shown on mouse-over icon or text.
         * @param style
         *            The used font style.
         * @param action
         *            The action that should be executed or {@code null} if caption like icon, text should be displayed
         *            regular caption but non interactive like link.
         */
        public void appendCell(String iconKey, String text, String toolTip, Style style, Action action) {
            appendCellImpl(iconKey, text, toolTip, style, action, true, true);
        }

        private void appendCellImpl(String iconKey, String text, String toolTip, Style style, Action action,
                boolean strech, boolean enabled) {
            // Only the first call changes the background.
            setBackground();
            Composite cmp = toolkit.createComposite(tableArea, 536870912);
            GridLayout layout = new GridLayout(3, false);
            layout.marginHeight = 2;
            layout.marginWidth = 3;
            cmp.setLayout(layout);
            // Header cells only record their text; data cells also collect theirs for the row's
            // accessible text.
            if (isHeader) {
                headerText.add(text);
            } else {
                // The first cell of each row carries the accessible text for the whole row.
                if (currentColumn == 0) {
                    currentRowText = new ArrayList<String>();
                    // currentRowText is replaced at every new row, so the local reference ties
                    // this provider to its own row's list.
                    final ArrayList<String> rowTextRef = currentRowText;
                    AccHelper.setAccFocusComposite(cmp, new AccHelper.TextProvider() {

                        @Override
                        public String getText() {
                            StringBuilder result = new StringBuilder();
                            for (int i = 0; i < columns; i++) {
                                if (i != 0) {
                                    result.append(", ");
                                }
                                // Header text is used only where a header cell exists at that
                                // index.
                                if (headerText.size() > i) {
                                    result.append(headerText.get(i));
                                }
                                result.append(rowTextRef.get(i));
                            }
                            return result.toString();
                        }
                    });
                }
                currentRowText.add(text);
            }

            // Once columns cells have been added, the counter goes back to 0 and header mode ends.
            // With 3 columns, the third cell closes the row.
            currentColumn++;
            if (currentColumn == columns) {
                currentColumn = 0;
                isHeader = false;
            }
            // Every public overload passes true, so cells take the extra horizontal space.
            if (strech) {
                cmp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
            } else {
                cmp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
            }

            // The inner two-column composite holds the icon label and the text label.
            Composite cmp2 = toolkit.createComposite(cmp, 536870912);
            layout = new GridLayout(2, false);
            layout.marginWidth = 0;
            layout.marginHeight = 0;
            cmp2.setLayout(layout);
            cmp2.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, true));

            if (action == null) {
                // plain icon and text
                Label lbl = toolkit.createLabel(cmp2, null, 537133056);
                if (iconKey != null) {
                    lbl.setImage(ProfilingIconsPlugin.getImage(iconKey));
                    lbl.setToolTipText(SWTFontUtils.sanitize(toolTip, lbl.getFont()));
                }
                lbl = toolkit.createLabel(cmp2, SWTFontUtils.sanitize(text, cmp2.getFont()), 537133056);
                lbl.setToolTipText(SWTFontUtils.sanitize(toolTip, lbl.getFont()));
                lbl.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, true));
                // Emphasized styles use increasedFont; the other styles keep the toolkit's default
                // font.
                if (style == Style.LEFT_ALIGNED_EMPHASIZED || style == Style.CENTERED_EMPHASIZED
                        || style == Style.RIGHT_ALIGNED_EMPHASIZED) {
                    lbl.setFont(increasedFont);
                }
                if (style == Style.CENTERED || style == Style.CENTERED_EMPHASIZED) {
                    lbl.setAlignment(SWT.CENTER);
                }
                if (style == Style.RIGHT_ALIGNED || style == Style.RIGHT_ALIGNED_EMPHASIZED) {
                    lbl.setAlignment(SWT.RIGHT);
                }
                // Every public overload passes enabled true, so this greying and the disabling
                // below happen only for calls within this class.
                if (!enabled) {
                    lbl.setForeground(lbl.getDisplay().getSystemColor(SWT.COLOR_TITLE_INACTIVE_FOREGROUND));
                }
            } else {
                // With a ToolKitUtil the link font is one point larger than cmp2's font; without
                // one it is increasedFont.
                if (toolKitUtil != null) {
                    Link link = toolKitUtil.createLink(cmp2, ProfilingIconsPlugin.getImage(iconKey), text, action,
                            new GridData(SWT.BEGINNING, SWT.FILL, true, true, 2, 1));
                    // This overrides the state that createLink took from the action.
                    link.setEnabled(enabled);
                } else {
                    Link link = ToolKitUtil.createLink(toolkit, cmp2, increasedFont,
                            ProfilingIconsPlugin.getImage(iconKey), null, text, action);
                    link.setEnabled(enabled);
                }
            }
        }

        /**
         * True until the first cell is appended.
         */
        private boolean background = true;

        private void setBackground() {
            // the background shines through the cell spacing and draws lines between the cells
            if (background) {
                // The background is set on the first appended cell only, not when the table is
                // built.
                tableArea.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY));
                background = false;
            }
        }
    }

    /**
     * One clickable item. getBody returns the composite that holds its controls, and dispose
     * removes that composite.
     */
    public static interface Link {
        void setText(String text);

        void setEnabled(boolean enable);

        boolean isEnabled();

        void perform();

        Composite getBody();

        /**
         * Releases the SWT resources held by this object.
         */
        void dispose();
    }
}
