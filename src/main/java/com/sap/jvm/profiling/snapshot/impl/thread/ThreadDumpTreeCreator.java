/*
 * Builds and lazily expands the nodes of a thread dump tree. The two public fillIn methods create
 * one root per thread item, taken either from a single ThreadDump or from each step of a
 * ThreadRunIterator. They mark every root as having children without computing them, and hand the
 * roots plus their summed value to the tree. When the tree later expands a node, setChildren calls
 * getChildren, which chooses the children from the parent item's type and looks up threads and
 * blocking links in the ThreadDump passed in. Stack frames are resolved through the stack trace
 * manager of the session taken from the resource name.
 */
package com.sap.jvm.profiling.snapshot.impl.thread;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.core.type.MethodLocation;
import com.sap.jvm.profiling.core.type.MonitorObject;
import com.sap.jvm.profiling.core.type.MonitorObjectUsage;
import com.sap.jvm.profiling.core.type.StackFrames;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.thread.ThreadDumpTree;
import com.sap.jvm.profiling.snapshot.thread.ThreadDumpTreeItem;
import com.sap.jvm.profiling.snapshot.thread.ThreadDumpTreeItemType;
import com.sap.jvm.profiling.snapshot.thread.ThreadDumpValue;
import com.sap.jvm.profiling.snapshot.thread.ThreadDumpValueTreeNode;
import com.sap.jvm.profiling.thread.ThreadDump;
import com.sap.jvm.profiling.thread.ThreadDumpItem;
import com.sap.jvm.profiling.thread.ThreadStatus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ThreadDumpTreeCreator {

  /**
   * Taken from the resource name once; used both to build every ThreadDumpValueImpl and to fetch
   * stack frames while expanding description nodes.
   */
  private ProfilingSession session;

  public ThreadDumpTreeCreator(ResourceName resourceName) {
    this.session = resourceName.getSession();
  }

  public void fillIn(ThreadDumpTree tree, ThreadDump threadDump) throws IOException {
    fillIn(tree, getRoots(threadDump));
  }

  public void fillIn(ThreadDumpTree tree, ThreadRunIterator it) throws IOException {
    fillIn(tree, getRoots(it));
  }

  /**
   * The total starts at EMPTY and adds each root's value through getSum, so with no roots the tree
   * is initialised with EMPTY as its total.
   */
  private void fillIn(ThreadDumpTree tree, ThreadDumpValueTreeNode[] roots) {
    ThreadDumpValue total = ThreadDumpValueImpl.EMPTY;
    for (ThreadDumpValueTreeNode node : roots) {
      total = total.getSum(node.getKey().getValue());
    }
    tree.initTree(roots, total);
  }

  /**
   * The dump must be the one the node's items were built from, because blocked and blocking
   * threads are found by thread index inside it; any children already set on the node are
   * replaced.
   */
  public void setChildren(ThreadDumpValueTreeNodeImpl startNode, ThreadDump threadDump)
      throws IOException {
    startNode.setChildren(getChildren(startNode, threadDump));
  }

  /**
   * Nodes built here never get sub nodes, so expanding sub nodes is a no-op.
   */
  public void setSubNodes(ThreadDumpValueTreeNodeImpl startNode, ThreadDump threadDump)
      throws IOException {
    // no sub nodes here
  }

  /**
   * Each thread item becomes a THREAD_ROOT_DESCRIPTION node with no parent and an EMPTY node
   * value, built with dump index -1. Its children are only flagged as present, so stack frames are
   * not read until the node is expanded.
   */
  private ThreadDumpValueTreeNode[] getRoots(ThreadDump threadDump) throws IOException {
    ThreadDumpItem[] threadDumpInfos = threadDump.getThreadDumpItems();
    ThreadDumpValueTreeNode[] result = new ThreadDumpValueTreeNodeImpl[threadDumpInfos.length];

    for (int i = 0; i < threadDumpInfos.length; i++) {
      ThreadDumpTreeItem newEntry =
          new ThreadDumpTreeItemImpl(new ThreadDumpValueImpl(threadDumpInfos[i], threadDump, -1,
              session), true);
      ThreadDumpValueTreeNodeImpl newNode =
          new ThreadDumpValueTreeNodeImpl(null, newEntry, ThreadDumpValueImpl.EMPTY);
      newNode.setHasChildren();
      result[i] = newNode;
    }

    return result;
  }

  /**
   * Drains the iterator, recording each step's item and dump. If the iterator is empty,
   * minDumpIndex stays Integer.MAX_VALUE and no roots are built.
   */
  private ThreadDumpValueTreeNode[] getRoots(ThreadRunIterator it) throws IOException {
    ArrayList<ThreadDumpItem> items = new ArrayList<ThreadDumpItem>();
    ArrayList<ThreadDump> dumps = new ArrayList<ThreadDump>();
    int minDumpIndex = Integer.MAX_VALUE;

    while (it.isValid()) {
      items.add(it.getThreadDumpItem());
      dumps.add(it.getThreadDump());
      minDumpIndex = Math.min(minDumpIndex, it.getDumpIndex());
      it.next();
    }

    ThreadDumpItem[] threadDumpInfos = items.toArray(new ThreadDumpItem[0]);

    ThreadDumpValueTreeNodeImpl[] result = new ThreadDumpValueTreeNodeImpl[threadDumpInfos.length];

    for (int i = 0; i < threadDumpInfos.length; i++) {
      // Root i is numbered minDumpIndex + i and also gets the item of step i - 1 (null for the
      // first). For example, steps from dumps 3, 4 and 5 give minDumpIndex 3 and roots numbered 3,
      // 4 and 5.
      ThreadDumpTreeItem newEntry =
          new ThreadDumpTreeItemImpl(new ThreadDumpValueImpl(threadDumpInfos[i],
              i > 0 ? threadDumpInfos[i - 1] : null, dumps.get(i), minDumpIndex + i, session), true);
      ThreadDumpValueTreeNodeImpl newNode =
          new ThreadDumpValueTreeNodeImpl(null, newEntry, ThreadDumpValueImpl.EMPTY);
      newNode.setHasChildren();
      result[i] = newNode;
    }

    return result;
  }

  /**
   * Dispatches on the parent item's type. Description items yield stack frames and frame-less
   * monitors. Frame items yield the awaited monitor or socket and the monitors locked in that
   * frame. Locked monitors yield the threads blocked on them. Blocked or waiting monitors yield
   * the blocking thread.
   */
  private ThreadDumpValueTreeNodeImpl[] getChildren(ThreadDumpValueTreeNodeImpl parentNode,
      ThreadDump threadDump) {

    List<ThreadDumpValueTreeNodeImpl> resultList = new LinkedList<ThreadDumpValueTreeNodeImpl>();
    ThreadDumpValue emptyValue = ThreadDumpValueImpl.EMPTY;

    ThreadDumpTreeItem parentItem = parentNode.getKey();
    ThreadDumpValue value = parentItem.getValue();
    ThreadDumpItem threadInfo = parentItem.getValue().getThreadDumpItem();

    if (parentItem.getThreadDumpTreeItemType() == ThreadDumpTreeItemType.THREAD_ROOT_DESCRIPTION
        || parentItem.getThreadDumpTreeItemType() == ThreadDumpTreeItemType.THREAD_SUB_DESCRIPTION) {

      // all stackframes plus the monitors not bound to a frame
      StackFrames stacktrace =
          session.getStackTraceManager().getStackFramesObject(false);
      // Loads the frames of the thread's recorded stack trace into a reusable StackFrames object
      // obtained from the manager.
      stacktrace.fillIn(threadInfo.getStackTraceIndex());
      int nof = stacktrace.getNrOfFrames();

      for (int j = 0; j < nof; j++) {
        // frames are stored in reverse order
        MethodLocation location = stacktrace.getMethodLocation(nof - j - 1);
        ThreadDumpTreeItem newEntry = new ThreadDumpTreeItemImpl(value, location, j);
        ThreadDumpValueTreeNodeImpl newNode =
            new ThreadDumpValueTreeNodeImpl(parentNode, newEntry, emptyValue);
        resultList.add(newNode);
        // A frame is flagged as expandable exactly when the THREAD_STACKFRAME branch below would
        // produce something for it: the top frame (j == 0) when the thread has a monitor or a
        // socket, or any frame with a non-empty list of locked monitors.
        if ((j == 0) && (threadInfo.getMonitorObject() != null)
            || ((threadInfo.getFrameMonitorObjects(j) != null) && (threadInfo
                .getFrameMonitorObjects(j).size() > 0)) || ((j == 0) && (threadInfo.getSocketInfo() != null))) {
          newNode.setHasChildren();
        }
      }

      // add monitor objects with line number -1
      List<MonitorObject> blockingMonitors = threadInfo.getNoFrameMonitorObjects();
      if (blockingMonitors != null && blockingMonitors.size() > 0) {
        for (MonitorObject monitor : blockingMonitors) {
          // Frame-less monitors are always shown as LOCKED, so expanding them lists the threads
          // blocked on them.
          MonitorObjectUsage type = MonitorObjectUsage.LOCKED;
          ThreadDumpTreeItem monitorEntry = new ThreadDumpTreeItemImpl(value, monitor, type);
          ThreadDumpValueTreeNodeImpl newNode =
              new ThreadDumpValueTreeNodeImpl(parentNode, monitorEntry, emptyValue);
          newNode.setHasChildren();
          resultList.add(newNode);
        }
      }

    } else if (parentItem.getThreadDumpTreeItemType() == ThreadDumpTreeItemType.THREAD_STACKFRAME) {

      // This is the position j assigned when the frame node was created, not the stored stack
      // index.
      int frameIndex = parentItem.getFrameIndex();

      // Only the top frame shows what the thread waits on; if the thread has both a monitor and a
      // socket, only the monitor is shown.
      if (frameIndex == 0) {
        if (threadInfo.getMonitorObject() != null) {
          // A thread in THREAD_STATUS_OBJECT_WAIT is shown as WAITING on the monitor; any other
          // status is shown as BLOCKED.
          MonitorObjectUsage monitorUsage =
              threadInfo.getStatus() == ThreadStatus.THREAD_STATUS_OBJECT_WAIT ? MonitorObjectUsage.WAITING
                  : MonitorObjectUsage.BLOCKED;
          ThreadDumpTreeItem monitorEntry =
              new ThreadDumpTreeItemImpl(value, threadInfo.getMonitorObject(), monitorUsage);
          ThreadDumpValueTreeNodeImpl newNode =
              new ThreadDumpValueTreeNodeImpl(parentNode, monitorEntry, emptyValue);
          // The node is only expandable when a blocking thread exists, because the BLOCKED/WAITING
          // branch asserts that one does.
          if (threadInfo.hasBlockingThread()) {
            newNode.setHasChildren();
          }
          resultList.add(newNode);
        } else if (threadInfo.getSocketInfo() != null) {
          ThreadDumpTreeItem socketEntry =
              new ThreadDumpTreeItemImpl(value, threadInfo.getSocketInfo());
          ThreadDumpValueTreeNodeImpl newNode =
              new ThreadDumpValueTreeNodeImpl(parentNode, socketEntry, emptyValue);
          // Socket items have no children; they fall into the final else branch if ever expanded.
          newNode.setHasNoChildren();
          resultList.add(newNode);
        }
      }
      // add the monitors locked in this frame
      List<MonitorObject> monitors = threadInfo.getFrameMonitorObjects(frameIndex);
      // A null list means no monitors are locked in this frame; an empty list adds nothing.
      if (monitors != null) {
        for (MonitorObject monitor : monitors) {
          ThreadDumpTreeItem monitorEntry =
              new ThreadDumpTreeItemImpl(value, monitor, MonitorObjectUsage.LOCKED);
          ThreadDumpValueTreeNodeImpl newNode =
              new ThreadDumpValueTreeNodeImpl(parentNode, monitorEntry, emptyValue);
          // Locked monitors are flagged expandable even if no thread is blocked on them, so
          // expanding one can yield an empty child list.
          newNode.setHasChildren();
          resultList.add(newNode);
        }
      }

    } else if (parentItem.getThreadDumpTreeItemType() == ThreadDumpTreeItemType.THREAD_LOCKED) {

      // threads which are blocked by this thread on this monitor
      for (ThreadDumpItem blockedThreadInfo : threadDump.getThreadDumpItems()) {
        // A thread matches when this thread is its blocking thread and its monitor has the same
        // object id as this monitor node, so a thread holding several monitors lists each blocked
        // thread only under the right one.
        if ((blockedThreadInfo.getBlockingThreadIndex() == threadInfo.getThreadIndex())
            && (blockedThreadInfo.getMonitorObject().getObjectId() == parentItem
                .getMonitorObject().getObjectId())) {
          // Passing false makes a THREAD_SUB_DESCRIPTION item, which expands through the
          // description branch again, so chains of blocking threads can be followed level by
          // level.
          ThreadDumpTreeItem newEntry =
              new ThreadDumpTreeItemImpl(new ThreadDumpValueImpl(blockedThreadInfo, threadDump, -1,
                  session), /* root = */false);
          ThreadDumpValueTreeNodeImpl newNode =
              new ThreadDumpValueTreeNodeImpl(parentNode, newEntry, emptyValue);
          newNode.setHasChildren();
          resultList.add(newNode);
        }
      }

    } else if (parentItem.getThreadDumpTreeItemType() == ThreadDumpTreeItemType.THREAD_BLOCKED
        || parentItem.getThreadDumpTreeItemType() == ThreadDumpTreeItemType.THREAD_WAITING) {

      // the thread which is blocking this thread
      assert threadInfo.hasBlockingThread();
      // The blocking thread is resolved by thread index within the same dump, not by array
      // position.
      int blockingThreadIndex = threadInfo.getBlockingThreadIndex();
      ThreadDumpItem blockingThreadInfo =
          threadDump.getThreadDumpItemWithThreadIndex(blockingThreadIndex);
      assert blockingThreadInfo != null;
      ThreadDumpTreeItem newEntry =
          new ThreadDumpTreeItemImpl(new ThreadDumpValueImpl(blockingThreadInfo, threadDump, -1,
              session), /* root = */false);
      ThreadDumpValueTreeNodeImpl newNode =
          new ThreadDumpValueTreeNodeImpl(parentNode, newEntry, emptyValue);
      newNode.setHasChildren();
      resultList.add(newNode);

    } else {
      // Reached by socket and UNKNOWN items, which are never flagged as having children here.
      assert false;
    }

    // Children keep insertion order: frames come before frame-less monitors, and a frame's awaited
    // monitor or socket comes before its locked monitors.
    return resultList.toArray(new ThreadDumpValueTreeNodeImpl[0]);
  }

}
