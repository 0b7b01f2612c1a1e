/*
 * Shows one thread dump of a snapshot as a tree view. The constructor reads the dump index from
 * the resource name and sets the columns and title. getTreeName points the inherited tree at the
 * matching dump, and createChildren, createSubNodes and getEntry hand expansion and cell content
 * to that tree and to ProviderUtils.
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

public final class ThreadDumpTreeProvider 
                  extends ThreadDumpValueTreeProvider<ThreadDumpValueTreeNode, 
                                                      ThreadDumpTree> {

  private int dumpIndex;
  
  public ThreadDumpTreeProvider(ResourceName name) {    
    super(name, I18n._t(I18n.TextType.XTBS, "Thread Dump Tree"),
          "views/thread_dump_view.png",
          ProviderUtils.getThreadDumpSpec(true));
        
    // The last element of the resource name must be a CreateThreadDumpTreeProvider, whose id
    // selects the dump; an element of any other type makes this cast throw ClassCastException.
    Elements.CreateThreadDumpTreeProvider provider = (Elements.CreateThreadDumpTreeProvider) 
                                           getResourceName().getLastElement();    
    dumpIndex = provider.getId();
    
    ThreadDumpSnapshot threadDumpSnapshot = (ThreadDumpSnapshot) getSnapshot();
    // If the snapshot has no Java thread id data, the column spec built with false replaces the
    // one passed to super.
    if(!threadDumpSnapshot.hasJavaThreadIdData()) {
      super.setColumnSpec(ProviderUtils.getThreadDumpSpec(false));
    }
    
    // The title counts from one, so a dump index of 0 shows as Thread Dump 1.
    title = I18n._t(I18n.TextType.XTBS, "Thread Dump {0}", new Object[] {dumpIndex + 1});
  }

  public void createChildren(Object node, ProgressReporter reporter) 
                              throws IOException {
    tree.createChildren(toNode(node), reporter);
  }

  protected ResourceName getTreeName() {
    // Swaps the provider element at the end of the name for a CreateThreadDumpTree element with
    // the same dump index, which names the tree this provider shows.
    return getResourceName().stripLastElement().
        addElement(new com.sap.jvm.profiling.snapshot.thread.Elements.CreateThreadDumpTree(dumpIndex));
  }

  public ProviderEntry getEntry(Object node, int column) {
    ThreadDumpTreeItem keyEntry = toNode(node).getKey();
    ThreadDumpValue val = keyEntry.getValue();
        
    // Column 0 holds the label for every node. Other columns are filled only for root items, and
    // in column 1 for thread sub-description items; all other cells get null.
    if(column == 0) {
      return ProviderUtils.getThreadDumpEntry(keyEntry);
    }
    
    if(keyEntry.isRootItem()) {
      return ProviderUtils.getThreadDumpTreeEntry(val.getThreadDumpItem(), column, 
                                                  tree.getTotal(), keyEntry.getSession());
    }
    
    if(column == 1 && keyEntry.getThreadDumpTreeItemType() == ThreadDumpTreeItemType.THREAD_SUB_DESCRIPTION) {     
      return ProviderUtils.getThreadDumpTreeEntry(val.getThreadDumpItem(), column, 
                                                  tree.getTotal(), keyEntry.getSession());
    }
  
    return null;
  }

  public void createSubNodes(Object node, ProgressReporter reporter) 
                             throws IOException {
    tree.createSubNodes(toNode(node), reporter);        
  }
  
}
