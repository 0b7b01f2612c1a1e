/*
 * Keeps the state of one running task and any nested sub-tasks, turns worked ticks into a
 * percentage and draws that as a progress bar. A sub-task saves the enclosing task's name, ticks
 * and worked count on a stack and restores them when it ends, so the fields describe the innermost
 * task. Each advance goes through updateUI, which asks the renderer via asyncExec to run the
 * listener's repaint. paintProgress draws the bar, the rounded percentage and the name from those
 * same fields.
 */
package com.sap.jvm.profiling.ui.graph.progress;

import com.sap.jvm.profiling.ui.graph.geometry.Rectangle;
import com.sap.jvm.profiling.ui.graph.renderer.Color;
import com.sap.jvm.profiling.ui.graph.renderer.Renderer;
import com.sap.jvm.profiling.ui.graph.renderer.RendererActionListener;

import java.util.Stack;

/**
 * This class allows to track the worked ticks of operations that may take a longer time.
 * The UI is only repainted if the controller has a non-null actionListener.<br>
 * A task is typically driven by these method calls:
 * <ul>
 *  <li>beginTask()</li>
 *  <li>setTicks()</li>
 *  <li>setSubTask() / endSubTask()</li>
 *  <li>setWorkedTicks() / nextWorkedTick()</li>
 *  <li>endTask()</li>
 * </ul>
 *
 */
public class ProgressController {

    private Renderer renderer;
    private RendererActionListener actionListener;
    
    /**
     * Set by cancel and cleared only by beginTask. Nothing in this class reads it, so the running
     * work must poll isCanceled itself.
     */
    private boolean canceled;

    private boolean active;
    private int ticks;
    private String name;
    private int worked;
    private float percent;
    
    /**
     * Holds the percentage at the last repaint request; updateUI compares the current percent
     * against it.
     */
    private float lastUIupdate;
    

    /**
     * Each entry is the enclosing task's ticks, worked count and name, saved when setSubTask is
     * called.
     */
    private Stack<SubTask> subTaskStack = new Stack<ProgressController.SubTask>();
    
    
    public ProgressController(Renderer renderer, RendererActionListener actionListener){
        this.renderer = renderer;
        this.actionListener = actionListener;
    }

    public void cancel(){
        canceled = true;
    }
    
    public boolean isCanceled() {
        return canceled;
    }
    
    
    /**
     * Returns the percentage from 0 to 100, not the worked tick count.
     */
    protected float getWorked(){
        return percent;
    }
    
    
    public boolean isWorking(){
        return active;
    }
    
    /**
     * Resets progress and the cancel flag, but keeps ticks and the sub-task stack, so setTicks
     * should follow before any ticks are worked.
     */
    public void beginTask(String taskName){
        this.name = taskName;
        this.worked = 0;
        this.percent = 0;
        this.lastUIupdate = 0;
        this.active = true;
        this.canceled = false;
    }
    
    public void setTicks(int ticks){
        this.ticks = ticks;
    }
    
    /**
     * The enclosing task is saved first and then replaced, so the percentage restarts at 0 and
     * counts only the sub-task's ticks.
     */
    public void setSubTask(String name, int ticks){
        subTaskStack.push(new SubTask(this.ticks, this.worked, this.name));
        this.name = name;
        this.ticks = ticks;
        this.worked = 0;
        this.percent = 0;
        this.lastUIupdate = 0;
    }
    
    /**
     * Does nothing on an empty stack. For example, a restored ticks of 40 with 10 worked gives
     * 100/40*10 = 25.0. Setting lastUIupdate to that value means the next repaint needs more than
     * half a percent beyond it.
     */
    public void endSubTask(){
        if(!subTaskStack.isEmpty()){
            SubTask task = subTaskStack.pop();
            name = task.getName();
            worked = task.getWorked();
            ticks = task.getTicks();
            percent = 100/(float)ticks*worked;
            lastUIupdate = percent;
        }
    }
    
    /**
     * Stops at ticks, so percent never exceeds 100 here. With 200 ticks each tick adds 0.5, which
     * is not more than 0.5, so a repaint is requested only every second tick.
     */
    public void nextWorkedTick(){
        if(worked < ticks){
            worked++;
            percent = 100/(float)ticks*worked;
            updateUI();
        }
    }
    

    /**
     * A value equal to ticks is ignored, so this cannot reach 100 percent. A smaller value than
     * before is accepted but requests no repaint, because the difference is negative.
     */
    public void setWorkedTicks(int workedTicks){
        if(workedTicks < ticks){
            worked = workedTicks;
            percent = 100/(float)ticks*worked;
            updateUI();
        }
    }
    
    /**
     * Sets percent to 100 but leaves worked unchanged and requests no repaint.
     */
    public void endTask(){
        active = false;
        percent = 100;
    }
    
    protected void updateUI(){
        //only repaint when the progress advanced by more than half a percent
        if(actionListener != null){
            if(percent - lastUIupdate > 0.5){
                lastUIupdate = percent;
                renderer.asyncExec(new Runnable() {
                    public void run() {
                        actionListener.repaintDrawingArea(renderer);
                    }
                });
            }
        }
    }
    
    /**
     * The bar is half the renderer width and starts a quarter of the width in. For example, width
     * 800 and font height 12 give x 200, width 400 and height 12*3+15 = 51.
     */
    public void paintProgress(){
        if(renderer==null){
            return;
        }
        int barWidth = renderer.getWidth()/2;
        int barHeight = renderer.getFontHeight()*3+15;
        Rectangle barRec = new Rectangle(barWidth/2, renderer.getHeight()/2+barHeight, barWidth, barHeight);
        Rectangle progressRec = new Rectangle(barRec.x+10, barRec.y-renderer.getFontHeight()-5, barRec.width-20, renderer.getFontHeight());
        // The fill width uses worked/ticks rather than percent, so after endTask the fill still
        // shows the worked ticks while the text shows 100%.
        Rectangle progressStatusRec = new Rectangle(progressRec.x, progressRec.y, (int)((double)progressRec.width / (double)ticks * (double)worked), progressRec.height);
        // Draws the backdrop and bar with alpha 180, then resets alpha to 255 before the text is
        // drawn.
        renderer.setAlpha(180);
        renderer.setFillColor(Color.LIGHT_GRAY);
        renderer.fillRectangle(barRec.x, barRec.y, barRec.width, barRec.height);
        renderer.setFillColor(Color.GRAY);
        //draw shadow
        renderer.fillRectangle(progressStatusRec.x+3, progressStatusRec.y_end, progressStatusRec.width, 3);
        renderer.fillRectangle(progressStatusRec.x_end, progressStatusRec.y-3, 3, progressStatusRec.height-3);
        renderer.setFillColor(new Color(190, 190,255));

        //draw status rec
        renderer.fillRectangle(progressStatusRec.x, progressStatusRec.y, progressStatusRec.width, progressStatusRec.height);
        renderer.setForeground(Color.GRAY);
        renderer.drawRectangle(progressRec.x, progressRec.y, progressRec.width, progressRec.height);
        renderer.setAlpha(255);
        
        StringBuilder text = new StringBuilder("Loading: ");
        text.append(Math.round(percent));
        text.append("%");
        renderer.drawString(text.toString(), barRec.x+10, barRec.y_end+(renderer.getFontHeight()+5));
        
        if(name != null){
            String tmpName = name;
            int w = renderer.getStringWidth(tmpName);
            // Each pass drops six characters and appends three dots, a net cut of three. For
            // example, "ABCDEFGHIJ" becomes "ABCD..." and then "A...". The loop stops at five
            // characters or fewer, even if the name is still too wide.
            while(barRec.width-20 < w && tmpName.length()>5){
                tmpName = tmpName.substring(0,tmpName.length()-6)+"...";
                w = renderer.getStringWidth(tmpName);
            }
            renderer.drawString(tmpName, barRec.x+10, barRec.y);
        }
    }
    
    
    /**
     * A snapshot of the enclosing task's fields, restored by endSubTask; it has no setters.
     */
    private static class SubTask{
        
        int worked;
        int ticks;
        String name;
        
        public SubTask(int ticks, int worked, String name){
            this.ticks = ticks;
            this.worked = worked;
            this.name = name;
        }
        
        public int getTicks(){
            return ticks;
        }
        public String getName(){
            return name;
        }
        
        public int getWorked(){
            return worked;
        }
        
    }
    
    
}
