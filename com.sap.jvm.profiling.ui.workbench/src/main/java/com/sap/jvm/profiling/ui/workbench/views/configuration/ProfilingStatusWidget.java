/*
 * Base class for form-based status panels. createPartControl creates a toolkit and a form with a
 * decorated heading and a FillLayout body, then passes that body to completeViewContents for
 * subclasses to fill. The item, link and section helpers all build with that toolkit, so they need
 * createPartControl to have run first. Fonts made by getIncreasedFont collect in fontBuffer until
 * dispose releases them. The Link interface gives callers of createLink and createExtendedLink a
 * handle to enable, trigger or dispose what was built.
 */
package com.sap.jvm.profiling.ui.workbench.views.configuration;

import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;
import com.sap.jvm.profiling.ui.util.AccHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Abstract base class for profiling status widgets.
 *
 */
public abstract class ProfilingStatusWidget
{
    private FormToolkit toolkit;
    /**
     * Null until createPartControl runs; setCaption checks for this, while getContentBody and
     * getHeaderToolBar need it to be set.
     */
    private Form                mainForm;

    /** Fonts to be disposed */
    private List<Font>      fontBuffer   = new ArrayList<Font>();
    
    /**
     * @return the toolkit
     */
    public FormToolkit getToolkit()
    {
        return toolkit;
    }

    protected Form getMainForm()
    {
        return mainForm;
    }
        
    
    protected Composite getContentBody()
    {
        // return mainForm composite
        return mainForm.getBody();
    }

    /**
     * 
     * @param caption
     * @param img
     */
    protected void setCaption(String caption, Image img)
    {
        if (mainForm != null && !mainForm.isDisposed())
        {
            mainForm.setText(caption);
            if (img != null)
                mainForm.setImage(img);
        }
    }

    /**
     * This is a callback that will allow us to create the viewer and
     * initialize it.
     */
    public void createPartControl(Composite parent)
    {

        // The toolkit is bound to the parent's display and is reused by every creation helper in
        // this class.
        this.toolkit = new FormToolkit(parent.getDisplay());

        // --- View's UI Layout -----------

        this.mainForm = this.toolkit.createForm(parent);
        // Content body should fill whole area
        this.mainForm.getBody().setLayout(new FillLayout());
        this.toolkit.decorateFormHeading(this.mainForm);

        // The hook runs after the body's FillLayout is set, so the first controls it adds share
        // the body area unless the subclass replaces the layout.
        completeViewContents(this.mainForm.getBody());
    }


    protected IToolBarManager getHeaderToolBar()
    {
        return this.mainForm.getToolBarManager();
    }


    /**
     * @param body
     */
    protected void completeViewContents(Composite body)
    {
    }
    
    /**
     * Creates a bold copy of the font enlarged by the given size; it is
     * disposed together with the widget.
     */
    public Font getIncreasedFont(Font font, int increase)
    {
      // Only the first FontData entry is used, and the new font keeps its name, adds the increase
      // to the height and forces bold: a 9-point font with increase 2 gives an 11-point bold font.
      FontData oldFont = font.getFontData()[0];

      Font newFont =
          new Font(font.getDevice(), new FontData(oldFont.getName(),
              oldFont.getHeight() + increase, SWT.BOLD));
      
      // Each call creates a new font with no reuse, so repeated calls add entries until dispose
      // clears the buffer.
      fontBuffer.add(newFont);

      return newFont;
      
    }
    
    /**
     * Creates a copy of the font in the given style enlarged by the given
     * size; it is disposed together with the widget.
     */
    public Font getIncreasedFont(Font font, int increase, int style)
    {
      // Same derivation as the two-argument version, but the style is the caller's instead of
      // bold.
      FontData oldFont = font.getFontData()[0];

      Font newFont =
          new Font(font.getDevice(), new FontData(oldFont.getName(),
              oldFont.getHeight() + increase, style));
      
      fontBuffer.add(newFont);

      return newFont;
      
    }    
    
    /**
     * 
     * @param image
     * @param caption
     * @param action
     * @param layoutData
     * @return
     */
    public Link createLink(Composite parent, Image image, String caption, Action action, Object layoutData) 
    {
        // Uses a font one point larger and bold, derived from the parent's font, and gives the
        // link's outer composite the caller's layout data.
        Link link = createLink(toolkit, parent, getIncreasedFont(parent.getFont(), 1), image, caption, action);
        link.getBody().setLayoutData(layoutData);
        return link;
    }
    
   
    /**
     * The cell's accessible text joins the text and value with a comma, and the grid has three
     * columns when an image is given and two otherwise, one for each of the image, text and value
     * labels.
     */
    public void createLabelItem(Image img, final String text, final String value,
                                Composite parent) 
    {
        // create composite
        Composite cell = getToolkit().createComposite(parent);
        // set tooltip on composite
        AccHelper.setAccFocusComposite(cell, new AccHelper.TextProvider() {
            public String getText() {
                return text+','+value;
            }
        });

        // cell layout
        cell.setLayout(new GridLayout(img != null ? 3 : 2, false));

        if(img!=null) {
            Label lbl = getToolkit().createLabel(cell, null);
            lbl.setImage(img);
        }
        Label lbl = getToolkit().createLabel(cell, text);
        if (value != null)
        {
            lbl = getToolkit().createLabel(cell, value);
            // The value is bold, one point larger and aligned to the end of its column, so it
            // stands out from the plain text label.
            lbl.setFont(getIncreasedFont(lbl.getFont(), 1));
            lbl.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
        }
    }
    
    
    /**
     * @param img
     * @param text
     * @param value
     * @param action
     * @param parent
     */
    public void addLablLinkItem(Image img, String text, String value, final Runnable action, Composite parent) 
    {
        Composite cell = getToolkit().createComposite(parent);

        // cell layout
        cell.setLayout(new GridLayout(img != null ? 3 : 2, false));

        Label lbl;
        if(img != null)
        {
            lbl = getToolkit().createLabel(cell, null);
            lbl.setImage(img);
        }
        
        // Only activation is handled, and it runs the caller's Runnable directly in the hyperlink
        // event.
        getToolkit().createHyperlink(cell, text, SWT.NONE).addHyperlinkListener(new HyperlinkAdapter()
        {
            public void linkActivated(HyperlinkEvent e)
            {
                action.run();
            }
        });
        
        // The value label is created without a null check, unlike in createLabelItem, and gets the
        // same bold, one-point-larger font.
        lbl = getToolkit().createLabel(cell, value);
        lbl.setFont(getIncreasedFont(lbl.getFont(), 1));
    }

    
    
    /**
     * Lays out the image and hyperlink in two columns with no margins and 5 pixels between them,
     * both aligned to the bottom of the row, and returns a Link over the composite.
     */
    public static Link createLink(final FormToolkit toolkit, Composite parent, final Font increasedFont, final Image image,
        final String caption, final Action action)
    {
     // create link composite
        final Composite linkCmp = toolkit.createComposite(parent);
        GridLayout layout = new GridLayout(2, false);
        layout.verticalSpacing = 0;
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        layout.horizontalSpacing = 5;
        linkCmp.setLayout(layout);

        final Label lblImage = toolkit.createLabel(linkCmp, null);
        lblImage.setLayoutData(new GridData(GridData.FILL, GridData.END, false, false));
        lblImage.setImage(image);
        final Hyperlink hLink = toolkit.createHyperlink(linkCmp, caption, SWT.NONE);
        // The font is only applied here and is not disposed by the returned Link, so whoever
        // created it keeps ownership.
        hLink.setFont(increasedFont);
        hLink.setLayoutData(new GridData(GridData.FILL, GridData.END, false,
                true));
        hLink.addHyperlinkListener(new IHyperlinkListener() {
            public void linkActivated(HyperlinkEvent e)
            {
                action.run();
            }
            public void linkEntered(HyperlinkEvent e) { }
            public void linkExited(HyperlinkEvent e) { }
        });

        Link link = new Link() {

            public Composite getBody()
            {
                return linkCmp;
            }

            // Runs the same action as clicking the hyperlink, so callers can trigger the link in
            // code.
            public void perform()
            {
                action.run();
            }

            // Enables or disables the image and hyperlink together, while isEnabled reports only
            // the hyperlink's state.
            public void setEnabled(boolean enable)
            {
                lblImage.setEnabled(enable);
                hLink.setEnabled(enable);
            }

            public boolean isEnabled()
            {
                return hLink.isEnabled();
            }

            // Disables the controls first, then disposes the composite together with its image
            // label and hyperlink.
            public void dispose()
            {
                setEnabled(false);
                linkCmp.dispose();
            }
        };

        link.setEnabled(true);
        
      return link;
    }
    
    /**
     * 
     * @param image
     * @param caption
     * @param info
     * @param action
     * @return
     */
    public Link createExtendedLink(Composite parent, Image image, String caption, String info, Action action) 
    {
        // Uses a font two points larger and bold, derived from the parent's font.
        Link link = createExtendedLink(toolkit, parent, getIncreasedFont(parent.getFont(), 2), image, caption, info, action);
        return link;
    }
    
    
    /**
     * 
     * @param increasedFont
     * @param image
     * @param caption
     * @param info
     * @param action
     * @return
     */
    public static Link createExtendedLink(final FormToolkit toolkit, Composite parent, 
        Font increasedFont, final Image image, final String caption, final String info, final Action action) 
    {
        // create info composite
        final Composite infoCmp = toolkit.createComposite(parent);
        // set table layout
        TableWrapLayout layout = new TableWrapLayout();
        // Places the image and caption in two columns, with the info label on a second row
        // spanning both columns.
        layout.numColumns = 2;
        layout.horizontalSpacing = 0;
        layout.verticalSpacing = 0;
        infoCmp.setLayout(layout);
        infoCmp.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));

        // create image for info component
        final Label lblImage = toolkit.createLabel(infoCmp, null);
        lblImage.setImage(image);
        lblImage.setLayoutData(new TableWrapData(128));

        // create caption composite
        Composite cmpCaption = toolkit.createComposite(infoCmp);
        cmpCaption.setLayout(new GridLayout());
        cmpCaption.setLayoutData(new TableWrapData(128, 128));

        // create hyperlink
        final Hyperlink hLink = toolkit.createHyperlink(cmpCaption, caption, SWT.NONE);
        hLink.setFont(increasedFont);
        hLink.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, true));
        hLink.addHyperlinkListener(new IHyperlinkListener() {
            public void linkActivated(HyperlinkEvent e)
            {
                action.run();
            }

            public void linkEntered(HyperlinkEvent e)
            {
            }

            public void linkExited(HyperlinkEvent e)
            {
            }
        });

        // The accessible name is the link text followed by the info text, so assistive tools
        // announce both for the hyperlink.
        hLink.getAccessible().addAccessibleListener(new AccessibleAdapter() {
            public void getName(AccessibleEvent e)
            {
                if (e.childID == ACC.CHILDID_SELF)
                {
                    e.result = hLink.getText() + ", " + info; //$NON-NLS-1$
                }
            }
        });

        // add info text spanning both columns
        final Label lblInfo = toolkit.createLabel(infoCmp, info, SWT.WRAP);
        TableWrapData td = new TableWrapData(128);
        td.colspan = 2;
        lblInfo.setLayoutData(td);

        Link link = new Link() {
            // Starts false and setEnabled returns early when the state is unchanged, so the
            // setEnabled(true) call below is what first applies the enabled look.
            boolean enabled;

            public void dispose()
            {
                setEnabled(false);
                infoCmp.dispose();
            }

            public Composite getBody()
            {
                return infoCmp;
            }

            public void perform()
            {
                // Does nothing when no action was supplied.
                if (action != null)
                    action.run();
            }

            public void setEnabled(boolean enable)
            {
                if (enabled == enable)
                    return;

                enabled = enable;
                hLink.setEnabled(enabled); 
                // Besides the hyperlink's own state, the info label's foreground switches between
                // two system colors to show the state.
                if(enable)
                    lblInfo.setForeground(lblInfo.getDisplay().getSystemColor(24));
                else
                    lblInfo.setForeground(lblInfo.getDisplay().getSystemColor(33));
            }

            public boolean isEnabled()
            {
                return enabled;
            }
        };

        link.setEnabled(true);

        return link;
        
    }
    
    /**
     * With a name, the section gets a fixed style set, plus TWISTIE on request, and a title;
     * without a name it gets a different fixed style and no title. Both kinds get a client
     * composite, so getClient is set for callers.
     */
    protected Section creatSection(Composite parent, String name, boolean twistie)
    {
        Section section;
        if (name != null)
        {
            section = getToolkit().createSection(parent,
                0x140 | (twistie ? Section.TWISTIE : 0) | 0x20000000 | 0x40000);
            section.setText(name);
        }
        else
        {
            section = getToolkit().createSection(parent, 4096);
        }

        Composite comp = getToolkit().createComposite(section, 536870912);
        section.setClient(comp);

        return section;
    }

    /**
     * Handle returned by the link factories, bundling enabling, triggering, disposal and access to
     * the link's outer composite.
     */
    public interface Link
    {
        void dispose();
        
        void setEnabled(boolean enable);

        boolean isEnabled();

        void perform();
        
        Composite getBody();

    }
    
    
    /**
     * Disposes fonts of the widget.
     */
    public void dispose() {

        // disposes fonts
        Iterator<Font> i = fontBuffer.iterator();
        // Disposes each font not already disposed and removes it from the buffer, so the buffer
        // ends empty and a second call does nothing.
        while (i.hasNext()) {
            Font font = i.next();
            if(!font.isDisposed())
                font.dispose();
            i.remove();
        }
    }    
    

    /**
     * Creates the section tool bar and returns its manager (returns
     * <code>null</code> in case the section is disposed or not expanded).
     *
     * @param section
     * @return
     */
    protected ToolBarManager createSectionToolBar(Section section)
    {
        // A tool bar is only made for a live, expanded section, and callers must handle the null
        // returned otherwise.
        if (!(section.isDisposed()) && section.isExpanded())
        {
            final ToolBarManager toolMgr = new ToolBarManager(SWT.FLAT);
            final ToolBar toolbar = toolMgr.createControl(section);
            section.setTextClient(toolbar);
            // Forces the manager to fill the new control; the tab order then visits the tool bar
            // before the section's client.
            toolMgr.update(true);
            section.setTabList(new Control[]
            {
                toolbar, section.getClient()
            });
            return toolMgr;
        }
        else
        {
            return null;
        }

    }    
    
}
