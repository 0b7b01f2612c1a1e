/*
 * Presents a Tree inside an InfoForm whose items act as links: an item with non-null data is drawn
 * in the link color with an underline, shows a hand cursor, and on a mouse click or Return runs
 * its data as a Runnable, or the Runnable stored under "action" when the data is something else.
 * Item drawing is taken over through EraseItem and PaintItem, and expanding or collapsing
 * refreshes the form. Per-item tool tips are stored in item data under a key and shown in a custom
 * shell on hover, and the clipboard text is an indented dump of the tree.
 */
package com.sap.jvm.profiling.ui.viewer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.events.TreeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class LinkTree  implements StyledViewer.ControlListener{
    private final static RGB LINK_FOREGROUND = new RGB(0, 51, 153);
    
    /**
     * Keys for setData on tree items and on the tip label; they sit beside the plain item data,
     * which alone marks an item as a link.
     */
    private final static String ITEM_TOOLTIP_KEY="_TOOLTIP";
    private final static String TREE_ITEM_KEY="_TREEITEM";
    
    private Color linkColor;
    private Tree tree;
    private Color selColor;
    private Color defColor;
    private InfoForm info;
    
    public LinkTree(InfoForm info,boolean virtual){
        this.info=info;
        // With virtual set the tree is created with SWT.VIRTUAL.
        tree=new Tree(info.getControl(),virtual?SWT.VIRTUAL:SWT.NONE);
        linkColor=new Color(tree.getDisplay(),LINK_FOREGROUND);
        tree.addMouseMoveListener(new MouseMoveListener() {
            Point check=new Point(0,0);
            Cursor cursorHand=new Cursor(tree.getDisplay(),SWT.CURSOR_HAND);
            Cursor cursorArrow=new Cursor(tree.getDisplay(),SWT.CURSOR_ARROW);
            public void mouseMove(MouseEvent e) {
                check.x=e.x;
                check.y=e.y;
                // Empty space and items without data keep the arrow.
                TreeItem target=tree.getItem(check);
                if(target==null || target.getData()==null){
                    if(tree.getCursor()!=cursorArrow){
                        tree.setCursor(cursorArrow);
                    }
                }else{
                    Rectangle b=target.getBounds();
                    // The hand appears only right of the item's left edge, so the indent and
                    // expand area keep the arrow; with bounds starting at x 40, a pointer at 30
                    // shows the arrow and one at 41 the hand.
                    Cursor cursor=check.x>b.x?cursorHand:cursorArrow;
                    if(tree.getCursor()!=cursor){
                        tree.setCursor(cursor);
                    }
                }
            }
                
            });
        tree.addMouseListener(new MouseListener() {
            // Set on mouse down and cleared on mouse up, so a release acts only after a press
            // inside the tree; the action runs for the item under the release point, which need
            // not be the pressed one.
            TreeItem downItem;
            public void mouseUp(MouseEvent e) {
                if(downItem!=null){
                    downItem=null;
                    TreeItem item=((Tree)e.widget).getItem(new Point(e.x,e.y));
                    if(item!=null){
                        Rectangle b=item.getBounds();
                        // Same rule as the cursor: the item must have data and the pointer must be
                        // right of its left edge.
                        if(item.getData()!=null && e.x>b.x){
                            if(item.getData() instanceof Runnable){
                                ((Runnable)item.getData()).run();
                            }else{
                                ((Runnable)item.getData("action")).run();                                
                            }
                        }
                    }
                }
            }
            
            public void mouseDown(MouseEvent e) {
                downItem=((Tree)e.widget).getItem(new Point(e.x,e.y));
            }
            
            public void mouseDoubleClick(MouseEvent e) {
            }
        });
        tree.addTraverseListener(new TraverseListener() {
            public void keyTraversed(TraverseEvent e) {
                // Return runs the first selected item, the same way as a mouse click.
                if(e.detail==SWT.TRAVERSE_RETURN){
                    // Return uses the first selected item and has no position check, unlike the
                    // mouse path.
                    TreeItem[] selection=((Tree)e.widget).getSelection();
                    if(selection.length==0){
                        return;
                    }
                    TreeItem item=selection[0];
                    if(item.getData()!=null){
                        if(item.getData() instanceof Runnable){
                            ((Runnable)item.getData()).run();
                        }else{
                            ((Runnable)item.getData("action")).run();
                        }
                    }
                }
            }
        });
        tree.addListener(SWT.EraseItem, new Listener() {
            public void handleEvent(Event e) {
                // Clearing these bits stops the native selection highlight and text drawing,
                // leaving PaintItem to draw every item itself.
                e.detail&=~SWT.SELECTED;
                e.detail&=~SWT.FOREGROUND;
            }
        });
        tree.addListener(SWT.PaintItem, new Listener() {
            public void handleEvent(Event e) {
                TreeItem item = (TreeItem) e.item;
                boolean asLink=(item.getData()!=null);
                // Selected items are painted like all others, since selection painting was cleared
                // in EraseItem.
                e.gc.setForeground(asLink?linkColor:tree.getForeground());
                e.gc.setBackground(tree.getBackground());
                int offset = e.x;
                Image img = item.getImage();
                if (img != null) {
                    e.gc.drawImage(img, e.x, e.y);
                    // Text starts 4 pixels right of the image; a 16-pixel-wide image drawn at x 20
                    // puts the text at 40.
                    offset += img.getBounds().width + 4;
                }
                e.gc.drawString(item.getText(), offset, e.y);
                if (asLink) {
                    Point txtSize = e.gc.textExtent(item.getText());
                    // The underline sits at the bottom of the text extent, shifted one pixel left
                    // and as wide as the text.
                    e.gc.drawLine(offset-1, e.y + txtSize.y, offset + txtSize.x-1, e.y + txtSize.y);
                }
            }
        });
        tree.addTreeListener(new TreeListener() {
            public void treeExpanded(TreeEvent e) {
                // Every expand or collapse refreshes the enclosing form.
                LinkTree.this.info.refresh();
            }
            public void treeCollapsed(TreeEvent e) {
                LinkTree.this.info.refresh();
            }
        });
        // The tree is added on a new line, and strechedWidth returning true is reported to the
        // form through the same listener.
        info.addControl(tree,this,true);
        addToolTipHandler();
    }
    
    public Tree getTreeControl(){
        return tree;
    }
    
    public void setTooltip(TreeItem node,String tooltip){
        node.setData(ITEM_TOOLTIP_KEY,tooltip);
    }
    
    public String getTooltip(TreeItem node){
        return (String)node.getData(ITEM_TOOLTIP_KEY);
    }
    
    /**
     * Expands every level recursively, then refreshes the form once after the whole walk.
     */
    public void expandAll(){
        for(TreeItem i:tree.getItems()){
            setExpandedItem(i, true);
        }
        info.refresh();
    }
    
    public void collapseAll(){
        for(TreeItem i:tree.getItems()){
            setExpandedItem(i, false);
        }
        info.refresh();
    }
        
    private void setExpandedItem(TreeItem node, boolean state) {
        node.setExpanded(state);
        for (TreeItem item : node.getItems()) {
            setExpandedItem(item, state);
        }
    }
    
    public boolean strechedWidth(){
        return true;
    }
    
    /**
     * Roots are dumped depth-first, each level indented four more spaces and each line ending in
     * CR LF.
     */
    public String getClipBoardText(){
        StringBuilder text=new StringBuilder();
        for(TreeItem item:tree.getItems()){
            exportToText(item,text,"");
        }
        return text.toString();
    }
    
    private void exportToText(TreeItem item,StringBuilder text,String indent){
        text.append(indent);
        String name=getTooltip(item);
        // The tool tip replaces the label only when it contains the label text: text foo with tool
        // tip "foo (3 calls)" exports "foo (3 calls)", while tool tip bar exports foo.
        if(name==null || !name.contains(item.getText())){
            name=item.getText();
        }
        text.append(name);
        text.append("\r\n");
        for(TreeItem i:item.getItems()){
            exportToText(i,text, indent+"    ");
        }
    }
 
    public void setSelection(boolean selected) {
        // The default background is captured on the first call, before any change, so deselecting
        // restores it.
        if(selColor==null){
            defColor=tree.getBackground();
            selColor=tree.getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION);
        }
        tree.setBackground(selected?selColor:defColor);
    }
    
    /**
     * Replaces the native tree tool tip with a small shell per hover, tracked by tableListener,
     * while labelListener lets a click on the tip select the item it belongs to.
     */
    private void addToolTipHandler(){
        // Disable native tooltip
        tree.setToolTipText("");
        
        // Handle listeners on the shell created for the tip
        Listener labelListener = new Listener() {
           public void handleEvent(Event event) {
              Label label = (Label) event.widget;
              Shell shell = label.getShell();
              switch (event.type) {
              case SWT.MouseDown:
                 Event e = new Event();
                 // The item comes from the label's data, which was set when the tip was built.
                 e.item = (TreeItem) label.getData(TREE_ITEM_KEY);
                 // Assuming table is single select, set the selection as if
                 // the mouse down event went through to the table
                 tree.setSelection(new TreeItem [] {(TreeItem) e.item});
                 // Listeners get a Selection event whose item is the tipped one, as if the click
                 // had reached the tree.
                 tree.notifyListeners(SWT.Selection, e);
                 // The tip closes before focus goes back to the tree.
                 shell.dispose();
                 tree.setFocus();
                 break;
              case SWT.MouseExit:
                 // Leaving the tip with the mouse closes it.
                 shell.dispose();
                 break;
              }
           }
        };
              
        Listener tableListener = new Listener() {
           // At most one tip is tracked; a new hover disposes the previous one first.
           Shell tip = null;
           Label label = null;
           public void handleEvent (Event event) {
              switch (event.type) {
              case SWT.Dispose:
              case SWT.KeyDown:
              case SWT.MouseMove: {
                 // Dispose, a key press or any mouse move closes the open tip; with no tip open
                 // nothing happens.
                 if (tip == null) break;
                 tip.dispose();
                 tip = null;
                 label = null;
                 break;
              }
              case SWT.MouseHover: {
                  TreeItem treeItem = tree.getItem (new Point(event.x, event.y));
                  if (treeItem != null) {
                      String tooltip=(String)treeItem.getData(ITEM_TOOLTIP_KEY);
                      // Items with no tool tip, or one of only whitespace, show nothing and leave
                      // an open tip as it is.
                      if(tooltip==null || tooltip.trim().length()==0){
                          return;
                      }
                      if (tip != null && !tip.isDisposed())
                          tip.dispose();
                      tip = new Shell(tree.getShell(), SWT.ON_TOP|SWT.TOOL|SWT.NO_FOCUS);
                      tip.setBackground(tree.getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
                      FillLayout layout = new FillLayout();
                      layout.marginWidth = 2;
                      tip.setLayout(layout);
                      label = new Label(tip, SWT.NONE);
                      label.setForeground(tree.getDisplay().getSystemColor(SWT.COLOR_INFO_FOREGROUND));
                      label.setBackground(tree.getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
                      label.setData(TREE_ITEM_KEY, treeItem);
                      label.setText(tooltip);
                      label.addListener(SWT.MouseExit, labelListener);
                      label.addListener(SWT.MouseDown, labelListener);
                      Point size = tip.computeSize (SWT.DEFAULT, SWT.DEFAULT);
                      Rectangle rect = treeItem.getBounds(0);
                      // The y value reduces to event.y plus the row height: with a row at y 40 of
                      // height 18 and the mouse at 47, the tip's top lands at 65 in tree
                      // coordinates, just below the pointer.
                      Point pt = tree.toDisplay(event.x, rect.y+rect.height+(event.y-rect.y));
                      tip.setBounds(pt.x, pt.y, size.x, size.y);
                      tip.setVisible(true);
                 }
              }
              }
           }
        };
              
        // Setup listeners on the tree
        tree.addListener(SWT.Dispose, tableListener);
        // Dispose, KeyDown and MouseMove all reach the closing branch; only MouseHover opens a
        // tip.
        tree.addListener(SWT.KeyDown, tableListener);
        tree.addListener(SWT.MouseMove, tableListener);
        tree.addListener(SWT.MouseHover, tableListener);
     }
}
