/*
 * Builds a styled form line by line by forwarding to a StyledViewer that it creates and exposes as
 * its control. Most append methods begin a new line with a fixed leading space, while the add
 * methods and the main header methods continue the current line. Images are followed by text or
 * links that get the rise value addImage returned.
 */
package com.sap.jvm.profiling.ui.viewer;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class InfoForm{
    private StyledViewer viewer;

    public InfoForm(Composite parent) {
        viewer=new StyledViewer(parent);
    }
    
    public Composite getControl(){
        return viewer;
    }
    
    public void refresh(){
        viewer.refresh();
    }
    
    /**
     * The rise returned by addImage is handed back so later appendMainHeaderText and
     * appendMainHeaderLink calls can pass it and line up with the header's first text.
     */
    public int appendMainHeaderLine(Image img, String text) {
        viewer.addSpace(5);
        int rise = viewer.addImage(img);
        viewer.addSpace(10);
        viewer.addMainHeaderText(text,rise);
        return rise;
    }
    
    public void appendMainHeaderText(String text, int rise) {
        viewer.addMainHeaderText(text,rise);
    }
    
    public void appendMainHeaderLink(String text, String tooltip, Runnable action,int rise) {
        viewer.addMainHeaderLink(text, tooltip, action,rise);
    }
    
    public void appendHeaderLine(String text) {
        viewer.newLine();
        viewer.addSpace(7);
        viewer.addHeaderText(text,true,0);
    }
    
    public void appendEmptyLine(){
        viewer.newLine();
    }

    public void appendImageLabel(Image img, String text) {
        viewer.newLine();
        viewer.addSpace(10);
        int rise=viewer.addImage(img);
        viewer.addSpace(5);
        viewer.addText(text,rise);
    }
    
    public void appendText(String text) {
        viewer.newLine();
        viewer.addSpace(7);
        viewer.addText(text,0);
    }

    public void addLink(String text, String tooltip, Runnable action) {
        viewer.addLink(text, tooltip, action,0);
    }

    /**
     * The leading space is 10 plus the given space, so a space of 10 puts a gap of 20 before the
     * image; the link follows after a gap of 5 and gets the image's rise.
     */
    public void appendImageLink(int space,Image img, String text, String tooltip, Runnable action) {
        viewer.newLine();
        viewer.addSpace(10+space);
        int rise=viewer.addImage(img);
        viewer.addSpace(5);
        viewer.addLink(text, tooltip, action,rise);
    }

    public void addText(String text) {
        viewer.addText(text,0);
    }
    
    public void addSpace(int space){
        viewer.addSpace(space);
    }
    
    /**
     * The newLine flag is passed through unchanged; LinkTree passes true and Button false.
     */
    public void addControl(Control control,StyledViewer.ControlListener listener,boolean newLine){
        viewer.addControl(control, listener, newLine);
    }
    
    public void clearContents(){
        viewer.clearContents();
    }
    
    public void copyToClipBoard(){
        viewer.copyToClipBoard();
    }
}
