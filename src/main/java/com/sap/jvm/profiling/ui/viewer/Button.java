/*
 * Wraps a flat SWT button that is placed into an InfoForm, with this object registered as its
 * control listener. When an image is given, the text becomes the tool tip; otherwise the text is
 * the button label.
 */
package com.sap.jvm.profiling.ui.viewer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

public class Button implements StyledViewer.ControlListener{
    private org.eclipse.swt.widgets.Button button;
    private Color selColor;
    private Color defColor;
    
    public Button(InfoForm info,Image image,String text){
        button=new org.eclipse.swt.widgets.Button(info.getControl(),SWT.FLAT);
        if(image!=null){
            button.setImage(image);
            button.setToolTipText(text);
        }else{
            button.setText(text);
        }
        button.setBackground(info.getControl().getBackground());
        info.addControl(button,this,false);
    }
    
    /**
     * Returning null gives the button no text for the form's clipboard copy.
     */
    public String getClipBoardText(){
        return null;
    }
    
    /**
     * The default background is captured on the first call, before any change, so deselecting
     * restores it; later calls reuse both colors.
     */
    public void setSelection(boolean selected) {
        if(selColor==null){
            defColor=button.getBackground();
            selColor=button.getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION);
        }
        button.setBackground(selected?selColor:defColor);
    }

    public boolean strechedWidth(){
        return false;
    }
    
    public void addSelectionListener(SelectionListener listener){
        button.addSelectionListener(listener);
    }
    
    public void setImage(Image image){
        button.setImage(image);
    }
    
    public void setText(String string){
        button.setText(string);
    }

    public void setToolTipText(String string){
        button.setToolTipText(string);
    }
    
    public org.eclipse.swt.widgets.Button getButton(){
        return button;
    }
}
