/*
 * Table controller that also exposes the two source controllers it compares, A and B, each with
 * its own display label.
 */
package com.sap.jvm.profiling.controller;

public interface CompareTableController extends TableResourceController {

    
    public ResourceController<?> getSourceControllerA();
    
    
    public ResourceController<?> getSourceControllerB();
    
    
    public String getSourceControllerALabel();
    
    
    public String getSourceControllerBLabel();
    
}
