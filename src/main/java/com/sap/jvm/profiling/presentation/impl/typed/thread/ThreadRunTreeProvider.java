/*
 * Shows the run statistic of one thread as a tree view over a thread dump snapshot, built the same
 * way as the dump tree. The thread index taken from the resource name selects the tree, and the
 * constructor sets the column spec and title. Expansion and cell content are handed to the
 * inherited tree and to ProviderUtils.
 */
package com.sap.jvm.profiling.presentation.impl.typed.thread;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.presentation.typed.thread.Elements;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.thread.ThreadDumpSnapshot;
import com.sap.jvm.profiling.snapshot.thread.ThreadDumpTree;
import com.sap.jvm.profiling.snapshot.thread.ThreadDumpTreeItem;
import com.sap.jvm.profiling.snapshot.thread.ThreadDumpTreeItemType;
import com.sap.jvm.profiling.snapshot.thread.ThreadDumpValue;
import com.sap.jvm.profiling.snapshot.thread.ThreadDumpValueTreeNode;

import java.io.IOException;

public final class ThreadRunTreeProvider 
                  extends ThreadDumpValueTreeProvider<ThreadDumpValueTreeNode, 
                                                      ThreadDumpTree> {

  private int threadIndex;
  
  public ThreadRunTreeProvider(ResourceName name) {    
    super(name, I18n._t(I18n.TextType.XTBS, "Thread Run Statistic"),
          "views/thread_run_view.gif",
          ProviderUtils.getThreadRunSpec(true));

    // If the last name element is not a CreateThreadRunTreeProvider, this cast throws
    // ClassCastException; its id is the thread index.
    Elements.CreateThreadRunTreeProvider provider = (Elements.CreateThreadRunTreeProvider) 
    																							getResourceName().getLastElement();    
    threadIndex = provider.getId();
    
    ThreadDumpSnapshot threadDumpSnapshot = (ThreadDumpSnapshot) getSnapshot();
    // If the snapshot has no elapsed time data, the column spec built with false replaces the one
    // given to super.
    if(!threadDumpSnapshot.hasElapsedTimeData()) {
      super.setColumnSpec(ProviderUtils.getThreadRunSpec(false));
    }
    
    title = I18n._t(I18n.TextType.XTBS, "Thread Run");
  }

  public void createChildren(Object node, ProgressReporter reporter) 
                              throws IOException {
    tree.createChildren(toNode(node), reporter);
  }

  protected ResourceName getTreeName() {
    // Replaces the provider element at the end of the name with a CreateThreadRunTree element for
    // the same thread index.
    return getResourceName().stripLastElement().
        addElement(new com.sap.jvm.profiling.snapshot.thread.Elements.CreateThreadRunTree(threadIndex));
  }

  public ProviderEntry getEntry(Object node, int column) {
    
    ThreadDumpTreeItem keyEntry = toNode(node).getKey();
       
    if(column == 0) {
      return ProviderUtils.getThreadDumpEntry(keyEntry);
    }
   
    // For a root item, every column after 0 is built from its value's current and previous dump
    // items, the dump and the dump index, using this provider's session. Non-root items show only
    // their column 0 label.
    if(keyEntry.isRootItem()) {
      ThreadDumpValue value = keyEntry.getValue();
      return ProviderUtils.getThreadRunEntry(value.getThreadDumpItem(),
                                             value.getPrevThreadDumpItem(),
                                             value.getThreadDump(), column, 
                                             value.getDumpIndex(),
                                             this.getResourceName().getSession());
    }
    
    if(column == 1 && keyEntry.getThreadDumpTreeItemType() == 
                            ThreadDumpTreeItemType.THREAD_SUB_DESCRIPTION) {
      return null;
    }

    return null;
  }

  public void createSubNodes(Object node, ProgressReporter reporter) 
                             throws IOException {
    tree.createSubNodes(toNode(node), reporter);        
  }
  
}
