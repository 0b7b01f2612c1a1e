/*
 * Thread group with its name, its parent group, and suspend and resume for the group as a whole.
 */
package com.sap.jvm.jdi;

/**
 * A thread group of the target VM.
 */
public interface ThreadGroupReference extends ObjectReference
{
    public String name();
    public ThreadGroupReference parent();
    public void suspend();
    public void resume();
}
