package com.sap.jvm.profiling.ui.text.parteditor;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Composite that can show and edit multiple text parts.
 */
public class PartTextEditor extends Composite implements EditGroup {
  
  /* Vertical margins of the parts. */
  private static int V_MARGIN = 2;
  
  /* Horizontal margins of the parts. */
  private static int H_MARGIN = 2;
  
  /* The amount that is added to every color component to calculate the background color of every part
   * out of its foreground color.
   * This is just the lightening of the foreground color. 
   * Every text part gets a border in the foreground color. */
  private static int COLOR_LIGHTEN = 140;
  
  /**
   * Create a new part text editor.
   * This is the main composite of the composites that are contained in this editor 
	 * and hosts the tree-like composite structure, that is edited part-wise.
   * @param parent the parent composite.
   * @param style not used.
   */
  public PartTextEditor(Composite parent, int style) {
    // The style argument is ignored: the editor always has a border and is double buffered.
    super(parent, SWT.BORDER | SWT.DOUBLE_BUFFERED);
    setBackground(getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
    
    RowLayout layout = new RowLayout();
    // fill gives every part in the row the height of the tallest one.
    layout.fill = true;
    setLayout(layout);
  }
  
  /** 
   * Add a new internal edit part.
   * @param rgb the foreground color, which is the same color used for the edit part border. 
   *              The background is a lighter version of this color.
   */
  @Override
  public EditPart addEditPart(RGB rgb) {
    // The editor is both parent and layout root for its direct parts.
    return new EditorPart(this, this, rgb);
  }

  /** 
   * Add a new read only edit part.
   * @param string the text.
   */
  @Override
  public EditPart addEditPart(String string) {
    // A read-only part takes its background from the root. setReadOnly switches the text to the
    // root foreground when this color equals the root background.
    EditPart part = addEditPart(new RGB(255, 255, 255));
    part.setText(string);
    part.setReadOnly(true);
    return part;
  }

  /**
   * Add a new read (or editable) edit part.
   * @param color the foreground color, which is the same color used for the edit part border. 
   *              The background is a lighter version of this color.
   */
  @Override
  public EditPart addEditPart(RGB color, String text, boolean readOnly) {
    EditPart part = addEditPart(color);
    part.setText(text);
    part.setReadOnly(readOnly);
    return part;
  }

  /** 
   * Add a group of parts.
   * Internally, a parent composite embraces the parts, thus building an own, independent editing space.
   * @param rgb the border color of this group.
   */
  public EditGroup addEditGroup(RGB rgb) {
    // The group attaches itself to this editor when it is constructed. The parts added to it go
    // into its own content area.
    return new GroupEditorPart(this, rgb);
  }

  
  /** 
   * Implicit edit group (represents group of parts). 
   */
  private static class GroupEditorPart extends Composite implements EditGroup {

    private Color clFor;
    private Composite content;
    private Composite layoutRoot;

    /** 
     * Create a new edit group.
     * @param parent the parent composite of this group, which is laid out when parts are added.
     * @param rgb the border color of this group.
     */
    public GroupEditorPart(Composite parent, RGB rgb) {
      super(parent, SWT.DOUBLE_BUFFERED);
      this.layoutRoot = parent;
      clFor = new Color(getDisplay(), rgb);
      setBackground(clFor);
      
      // A 1-pixel FillLayout margin over the clFor background draws the group border around
      // content.
      FillLayout layout = new FillLayout();
      layout.marginWidth = 1;
      layout.marginHeight = 1;
      super.setLayout(layout);
	    content = new Composite(this, SWT.NONE);
      content.setLayout(new RowLayout());
      // content takes the parent background, so only the 1-pixel margin shows the group color.
      content.setBackground(parent.getBackground());
    }

    /** 
     * Add a new internal edit part.
     * @param rgb the foreground color, which is the same color used for the edit part border. 
     *              The background is a lighter version of this color.
     */
    public EditPart addEditPart(RGB rgb) {
      // Parts live inside content, but layoutRoot is the editor, so a change in a part's width
      // relayouts the whole row, including this group.
      EditPart part = new EditorPart(content, layoutRoot, rgb);
      // Relayout so that the new part and the grown group show up.
      layoutRoot.layout();
      return part;
    }

    /** 
     * Add a new read only edit part.
     * @param string the text.
     */
    public EditPart addEditPart(String string) {
      EditPart part = addEditPart(new RGB(255, 255, 255));
      part.setText(string);
      part.setReadOnly(true);
      return part;
    }

    /**
     * Add a new read (or editable) edit part.
     * @param color the foreground color, which is the same color used for the edit part border. 
     *              The background is a lighter version of this color.
     */
    public EditPart addEditPart(RGB color, String text, boolean readOnly) {
      EditPart part = addEditPart(color);
      part.setText(text);
      part.setReadOnly(readOnly);
      return part;
    }

  }
  
  
  /**
   * Internal edit part.
   */
  private static class EditorPart extends Composite implements EditPart {
    
    private Composite margin;
    private Composite layoutRoot;
    private StyledText text;
    private Color clFor;
    private Color clBack;
    private String description;
    private boolean descriptionShowing;
    private Font boldFont;
    private Font normalFont;
    private GridLayout marginLayout;
    
    /** 
     * Creates a new part editor.
     * @param parent the parent composite.
     * @param layoutRoot the parent or grandparent (possibly transparent) composite
     * 					 that should be laid out if the width of this part changes.
     * 					 In most cases this is just the parent.
     * @param rgb the foreground color, which is the same color used for the part border.
     *            The background is a lighter version of this color.
     */
    public EditorPart(Composite parent, Composite layoutRoot, RGB rgb) {
      super(parent, SWT.DOUBLE_BUFFERED);
      this.layoutRoot = layoutRoot;
      
      clFor = new Color(getDisplay(), rgb);
      // Each component is raised by COLOR_LIGHTEN and clamped at 255, e.g. (220, 120, 0) gives
      // (255, 255, 140) and (100, 100, 100) gives (240, 240, 240).
      RGB rgb2 = new RGB(
          rgb.red + COLOR_LIGHTEN > 255 ? 255 : rgb.red + COLOR_LIGHTEN,
          rgb.green + COLOR_LIGHTEN > 255 ? 255 : rgb.green + COLOR_LIGHTEN,
          rgb.blue + COLOR_LIGHTEN > 255 ? 255 : rgb.blue + COLOR_LIGHTEN);
      
      clBack = new Color(getDisplay(), rgb2);
      setBackground(clFor);
      
      // A 1-pixel margin over the clFor background forms the part border, and margin fills the
      // inside.
      FillLayout layout = new FillLayout();
      layout.marginWidth = 1;
      layout.marginHeight = 1;
      super.setLayout(layout);
      
	    margin = new Composite(this, SWT.NONE);
      marginLayout = new GridLayout();
      // Only the side margins carry spacing, so setReadOnly can zero them and later restore
      // H_MARGIN and V_MARGIN.
      marginLayout.marginWidth = marginLayout.marginHeight = 0;
      marginLayout.marginLeft = marginLayout.marginRight = H_MARGIN;
      marginLayout.marginTop = marginLayout.marginBottom = V_MARGIN;
      margin.setLayout(marginLayout);
      margin.setBackground(clBack);
      
	    text = new StyledText(margin, 262148);
	    text.setBackground(clBack);
	    text.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, true, true)); 

      // The text width drives the part width (see computeSize), so every change relayouts the root
      // before listeners are told.
      text.addModifyListener(new ModifyListener() {
        public void modifyText(ModifyEvent e) { 
          layoutRoot.layout();
          notifyListeners(e);
        }
      });
      // Lets Tab and Shift+Tab move focus to the neighbouring control instead of being handled by
      // the text widget.
      text.addTraverseListener(
          new TraverseListener() {
        public void keyTraversed(TraverseEvent e) {
          if (e.detail == SWT.TRAVERSE_TAB_NEXT
              || e.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
            e.doit = true;
          }
        }
      });
      text.addFocusListener(new FocusListener() {
        public void focusGained(FocusEvent e) {
          // Order matters here. descriptionShowing is cleared only after setText, so the modify
          // event from removing the description does not reach listeners.
          if (descriptionShowing) {
            text.setText(""); //$NON-NLS-1$ 
            text.setFont(boldFont); 
            text.setForeground(text.getParent().getForeground());
            descriptionShowing = false;
            layoutRoot.layout();
          }
        }
        public void focusLost(FocusEvent e) {
          checkPartDescription();
        }
      });
      
      // Clicks on the border or margin area move focus to the text, which hides the description.
      MouseListener mouseListener = new MouseAdapter() {
        public void mouseDown(MouseEvent e) {
          text.forceFocus();
        }
      };
      addMouseListener(mouseListener);
      margin.addMouseListener(mouseListener);
      
      // Both fonts are one point larger than the default text font, e.g. 9 gives 10. Bold is for
      // content and italic for the description. This part owns both and frees them on dispose.
      FontData data = text.getFont().getFontData()[0];
      boldFont = new Font(text.getDisplay(), data.getName(), data.getHeight() + 1, SWT.BOLD);
      normalFont = new Font(text.getDisplay(), data.getName(), data.getHeight() + 1, SWT.ITALIC);
      text.setFont(boldFont);
      
      // A dispose listener also runs when only a parent or the shell is disposed.
      addDisposeListener(new DisposeListener() {
        public void widgetDisposed(DisposeEvent e) {
          clFor.dispose();
          clBack.dispose();
          boldFont.dispose();
          normalFont.dispose();
        }
      });
    }
    
    /**
     * The width is the text extent plus one space and both horizontal margins (H_MARGIN 2 adds 4
     * pixels). The height comes from super, and the hints do not affect the width.
     */
    @Override
    public Point computeSize(int hint, int hint2, boolean changed)
    {
      /* We need the plus ' ' because this is the caret (cursor) if editing. */ 
      Point size = super.computeSize(hint, hint2, changed);
      // The GC is released even if measuring throws.
      GC gc = new GC(text);
      try {
        size.x = gc.textExtent(text.getText() + ' ').x + 2 * H_MARGIN; 
      } finally {
        gc.dispose();
      }
      return size;
    }
    
    
    /**
     * Set focus on this part.
     */
    @Override
    public void setPartFocus() {
      text.setFocus();
    }
    
    /** 
     * Return the text of this part.
     * @return the text.
     */
    public String getText() { 
      // While the description is showing, the part is empty.
      return descriptionShowing ? "" : text.getText(); 
    }
    
    /**
     * Set the text of this part.
     * @param value the new text.
     */
    public void setText(String value) { 
      // Going from the description back to real text restores the bold font and the normal
      // foreground. descriptionShowing is still true during setText, so listeners are not
      // notified.
      if (descriptionShowing) { 
        text.setText(value); 
        text.setFont(boldFont); 
        text.setForeground(text.getParent().getForeground());
        descriptionShowing = false;
        layoutRoot.layout(); 
      }
      else {
        // Listeners hear this only if the text has focus (see notifyListeners).
        text.setText(value);
      }
      // An empty or blank value brings the description back if one is set.
      checkPartDescription();
    }

    /** 
     * This part as a whole gets read only.
     * Its background and border colors adapt to the surrounding "fixed part" text.
     * @param readOnly true if read-only, false for read-write.
     */
    public void setReadOnly(boolean readOnly) {
      // A read-only part is disabled and blends into the root background with no margins.
      text.setEnabled(!readOnly);
      if (readOnly) {
        // If the part color equals the root background the text would be invisible, so the root
        // foreground is used instead.
        text.setForeground(layoutRoot.getBackground().equals(clFor) 
          ? (layoutRoot.getForeground()) 
          : clFor);
          margin.setBackground(layoutRoot.getBackground());
          text.setBackground(layoutRoot.getBackground());
          setBackground(layoutRoot.getBackground());
          marginLayout.marginLeft = marginLayout.marginRight = 0;
          marginLayout.marginTop = marginLayout.marginBottom = 0;
      }
      else {
        // Editable text uses the root foreground on the lightened background, inside the clFor
        // border.
        text.setForeground(layoutRoot.getForeground());
        margin.setBackground(clBack);
        text.setBackground(clBack);
        setBackground(clFor);
        marginLayout.marginLeft = marginLayout.marginRight = H_MARGIN;
        marginLayout.marginTop = marginLayout.marginBottom = V_MARGIN; 
      }
      // The margin changes take effect only on the next layout.
      layoutRoot.layout();
    }
  
    /**
     * Description that shows if this part is empty.
     * 
     * @param description the description text.
     */
    public void setEmptyPartDescription(String description) {
      this.description = description;
      checkPartDescription();
    }

    //
    //
    // ----------- Private methods
    //
    //
    
    /* Shows the empty description if a description is set and the text is empty. */
    private void checkPartDescription() {
      // Text made only of whitespace counts as empty. With a null description nothing is shown.
      if (description != null
          && text.getText().trim().length() == 0) { 
        // descriptionShowing is set before setText, so the modify event caused by the description
        // does not reach listeners.
        descriptionShowing = true;
        text.setFont(normalFont); 
        text.setForeground(getDisplay().getSystemColor(SWT.COLOR_TITLE_INACTIVE_FOREGROUND));
        text.setText(description); 
        layoutRoot.layout(); 
      }
    }
    
    /* Handles listening to events on the internal styled text control. */
    private Set<ModifyListener> listeners = new HashSet<ModifyListener>();
    private void notifyListeners(ModifyEvent e) {
      // Only edits made while the text has focus and shows real content reach listeners.
      // Programmatic changes on an unfocused part do not.
      if (!descriptionShowing && text.isFocusControl()) {
        for (ModifyListener l : listeners) { 
          l.modifyText(e); 
        }
      }
    }
    public void addModifyListener(ModifyListener listener) {
      // The listeners are kept in a HashSet, so adding one twice registers it once, and the call
      // order is not defined.
      listeners.add(listener);
    }

    public void removeModifyListener(ModifyListener listener) {
      listeners.remove(listener);
    }

    @Override
    public void addPartKeyListener(KeyListener keyListener) {
      text.addKeyListener(keyListener);
    }
    
  }
  
  
  /* Test method. */
  public static void main(String[] args) {
    Display display = new Display();
    Shell shell = new Shell(display);
    shell.setLayout(new GridLayout(3, true));
    shell.setLayout(new GridLayout());
    
    PartTextEditor demo = new PartTextEditor(shell, SWT.NONE);
    demo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    demo.addEditPart(new RGB(220, 120, 0), "java.lang", true);
    // Parts that have a description but no text start out showing the description.
    demo.addEditPart(new RGB(90, 200, 90)).setEmptyPartDescription("Type...");
    demo.addEditPart(new RGB(255, 120, 120)).setEmptyPartDescription("Method...");
    demo.addEditPart("(");
    EditGroup group = demo.addEditGroup(new RGB(0, 0, 200));
    group.addEditPart(new RGB(100, 100, 255), "int", true);
    group.addEditPart("=");
    group.addEditPart(new RGB(100,100,100)).setText("10");
    group.addEditPart(",");
    group.addEditPart(new RGB(100, 100, 255), "jav.lang.String", true);
    group.addEditPart("=");
    group.addEditPart(new RGB(100,100,100)).setText("Hallo");
    demo.addEditPart(")");
    shell.setSize(600,500);
    shell.open();
    shell.setText("PartTextEditor...");
    while (!shell.isDisposed()) {
      if (!display.readAndDispatch()) display.sleep();
    }
    display.dispose();
  }

}
