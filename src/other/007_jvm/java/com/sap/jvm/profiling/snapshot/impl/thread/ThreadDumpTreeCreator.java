/*
 * Builds a lazily expanded thread dump tree. fillIn installs one root node per thread dump item,
 * each marked as having children, and sets the tree total to the sum of the root values. Each
 * later expansion calls setChildren, which derives a node's children from its item type. Thread
 * descriptions become stack frames plus one node for monitors not tied to a frame. Frames become
 * the waited or blocked monitor or socket (frame index 0 only) and the monitors they lock. A
 * locked monitor becomes the threads blocked on it, and a blocked or waiting monitor becomes the
 * thread that blocks it. Expansion therefore alternates between threads and monitors, and the same
 * thread can reappear deeper in the tree.
 */
package com.sap.jvm.profiling.snapshot.impl.thread;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.core.type.MethodLocation;
import com.sap.jvm.profiling.core.type.MonitorObject;
import com.sap.jvm.profiling.core.type.MonitorObjectUsage;
import com.sap.jvm.profiling.core.type.StackFrames;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.impl.util.collections.ValueTreeBaseImpl;
import com.sap.jvm.profiling.snapshot.thread.ThreadDumpTreeItem;
import com.sap.jvm.profiling.snapshot.thread.ThreadDumpTreeItemType;
import com.sap.jvm.profiling.snapshot.thread.ThreadDumpValue;
import com.sap.jvm.profiling.snapshot.util.ValueTreeNode;
import com.sap.jvm.profiling.thread.ThreadDump;
import com.sap.jvm.profiling.thread.ThreadDumpItem;
import com.sap.jvm.profiling.thread.ThreadStatus;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class ThreadDumpTreeCreator {

    /**
     * Session taken from the resource name; it supplies the stack trace manager and is attached to
     * every new thread value.
     */
    private ProfilingSession session;

    public ThreadDumpTreeCreator(final ResourceName resourceName) {
        session = resourceName.getSession();
    }

    /**
     * The total starts at EMPTY and adds each root value. A dump with no items gives no roots and
     * the EMPTY total.
     */
    public void fillIn(
            final ValueTreeBaseImpl<ThreadDumpTreeItem<ThreadDumpValue>, ThreadDumpValue, ValueTreeNode<ThreadDumpTreeItem<ThreadDumpValue>, ThreadDumpValue>> valueTree,
            final ThreadDump threadDump) throws IOException {
        ThreadDumpValueTreeNodeImpl[] pathRoots = getRoots(threadDump);
        ThreadDumpValue sumValue = ThreadDumpValueImpl.EMPTY;
        for (ThreadDumpValueTreeNodeImpl pathRoot : pathRoots) {
            sumValue = sumValue.getSum(pathRoot.getKey().getValue());
        }
        valueTree.init(pathRoots, sumValue);
    }

    public void setChildren(final ThreadDumpValueTreeNodeImpl parentNode,
            final ThreadDump threadDump) throws IOException {
        parentNode.setChildren(getChildren(parentNode, threadDump));
    }

    public void setSubNodes(final ThreadDumpValueTreeNodeImpl parentNode,
            final ThreadDump threadDump) throws IOException {
    }

    /**
     * Each root node has no parent and the EMPTY node value, and it is flagged as having children
     * so that its first expansion reaches getChildren.
     */
    private ThreadDumpValueTreeNodeImpl[] getRoots(final ThreadDump threadDump)
            throws IOException {
        ThreadDumpItem[] threadDumpInfos = threadDump.getThreadDumpItems();

        ThreadDumpValueTreeNodeImpl[] result = new ThreadDumpValueTreeNodeImpl[threadDumpInfos.length];
        for (int i = 0; i < threadDumpInfos.length; i++) {
            ThreadDumpTreeItem<ThreadDumpValue> newEntry = new ThreadDumpTreeItemImpl<ThreadDumpValue>(
                    new ThreadDumpValueImpl(threadDumpInfos[i], session), true);
            ThreadDumpValueTreeNodeImpl newNode = new ThreadDumpValueTreeNodeImpl(
                    null, newEntry, ThreadDumpValueImpl.EMPTY, false);
            newNode.setHasChildren();
            result[i] = newNode;
        }
        return result;
    }

    private ThreadDumpValueTreeNodeImpl[] getChildren(
            final ThreadDumpValueTreeNodeImpl parentNode,
            final ThreadDump threadDump) {

        // Every child gets EMPTY as its node value, while the item carries the thread value. Frame
        // and monitor items reuse the parent's thread value; blocked and blocking thread entries
        // carry the other thread's value instead.
        List<ThreadDumpValueTreeNodeImpl> resultList = new LinkedList<ThreadDumpValueTreeNodeImpl>();
        ThreadDumpValue emptyValue = ThreadDumpValueImpl.EMPTY;
        ThreadDumpTreeItem<ThreadDumpValue> parentItem = parentNode.getKey();
        ThreadDumpValue value = parentItem.getValue();
        ThreadDumpItem threadInfo = parentItem.getValue().getThreadDumpItem();

        // Root and nested thread descriptions expand the same way, into frames followed by
        // monitors that are not tied to a frame.
        if (parentItem.getThreadDumpTreeItemType() == ThreadDumpTreeItemType.THREAD_ROOT_DESCRIPTION
                || parentItem.getThreadDumpTreeItemType() == ThreadDumpTreeItemType.THREAD_SUB_DESCRIPTION) {
            StackFrames stacktrace = session.getStackTraceManager()
                    .getStackFramesObject(false);
            // The frames object must be filled from the thread's stack trace index before its
            // frame count is read.
            stacktrace.fillIn(threadInfo.getStackTraceIndex());
            int nof = stacktrace.getNrOfFrames();
            for (int j = 0; j < nof; ++j) {
                // Frames are added in reverse order of the stack trace.
                MethodLocation location = stacktrace.getMethodLocation(nof
                        - j - 1);
                // Child j shows stack entry nof-1-j but is given frame index j. For example, with
                // 3 frames, child 0 shows entry 2 and child 2 shows entry 0. The frame index, not
                // the stack entry, is what the frame branch and getFrameMonitorObjects use.
                ThreadDumpTreeItem<ThreadDumpValue> newEntry = new ThreadDumpTreeItemImpl<ThreadDumpValue>(
                        value, location, j);
                ThreadDumpValueTreeNodeImpl newNode = new ThreadDumpValueTreeNodeImpl(
                        parentNode, newEntry, emptyValue, false);
                resultList.add(newNode);

                // Frame 0 may carry the monitor object or socket info; any frame may hold locked monitors.
                if ((j == 0 && threadInfo.getMonitorObject() != null)
                        || (null != threadInfo.getFrameMonitorObjects(j) && threadInfo
                                .getFrameMonitorObjects(j).size() > 0)
                         || (j == 0 && threadInfo.getSocketInfo() != null)) {
                    // This flag must agree with what the frame branch below produces for the same
                    // frame index. Otherwise a node would look expandable but yield nothing, or
                    // would hide children that exist.
                    newNode.setHasChildren();
                }
            }
            // Add the mo which are no frame monitoring
            List<MonitorObject> blockingMonitors = threadInfo
                    .getNoFrameMonitorObjects();
            // Monitors not tied to any frame are grouped into a single node, added after all
            // frames and only when the list is non-empty.
            if (blockingMonitors != null && blockingMonitors.size() > 0) {
                ThreadDumpTreeItem<ThreadDumpValue> monitorEntry = new ThreadDumpTreeItemImpl<ThreadDumpValue>(
                        value, blockingMonitors);
                ThreadDumpValueTreeNodeImpl newNode = new ThreadDumpValueTreeNodeImpl(
                        parentNode, monitorEntry, emptyValue, false);
                newNode.setHasChildren();
                resultList.add(newNode);
            }
        } else if (parentItem.getThreadDumpTreeItemType() == ThreadDumpTreeItemType.THREAD_STACKFRAME) {
            // The frame index stored in the item is the child position j set above.
            int frameIndex = parentItem.getFrameIndex();
            // Only on frame 0
            if (frameIndex == 0) {
                // Includes master monitor object and socket info.
                if (threadInfo.getMonitorObject() != null) {
                    MonitorObjectUsage monitorUsage;

                    // Object wait maps to WAITING; any other status that has a monitor object
                    // counts as BLOCKED.
                    if (threadInfo.getStatus() == ThreadStatus.THREAD_STATUS_OBJECT_WAIT) {
                        monitorUsage = MonitorObjectUsage.WAITING;
                    } else {
                        monitorUsage = MonitorObjectUsage.BLOCKED;
                    }

                    ThreadDumpTreeItem<ThreadDumpValue> monitorEntry = new ThreadDumpTreeItemImpl<ThreadDumpValue>(
                            value, threadInfo.getMonitorObject(), monitorUsage);
                    ThreadDumpValueTreeNodeImpl newNode = new ThreadDumpValueTreeNodeImpl(
                            parentNode, monitorEntry, emptyValue, false);
                    // The monitor node is expandable only when a blocking thread exists, because
                    // its expansion shows that thread.
                    if (threadInfo.hasBlockingThread()) {
                        newNode.setHasChildren();
                    }
                    resultList.add(newNode);
                } else if (threadInfo.getSocketInfo() != null) {
                    // A socket is shown only when there is no monitor object, and it is always a
                    // leaf.
                    ThreadDumpTreeItem<ThreadDumpValue> socketEntry = new ThreadDumpTreeItemImpl<ThreadDumpValue>(
                            value, threadInfo.getSocketInfo());
                    ThreadDumpValueTreeNodeImpl newNode = new ThreadDumpValueTreeNodeImpl(
                            parentNode, socketEntry, emptyValue, false);
                    newNode.setHasNoChildren();
                    resultList.add(newNode);
                }
            }

            // Add the list of locked mo by this frame
            List<MonitorObject> monitors = threadInfo
                    .getFrameMonitorObjects(frameIndex);
            // This frame's locked monitors follow any frame-0 monitor or socket node. Each one is
            // marked expandable even if no thread turns out to be blocked on it.
            if (monitors != null) {
                for (MonitorObject monitorObject : monitors) {
                    ThreadDumpTreeItem<ThreadDumpValue> monitorEntry = new ThreadDumpTreeItemImpl<ThreadDumpValue>(
                            value, monitorObject, MonitorObjectUsage.LOCKED);
                    ThreadDumpValueTreeNodeImpl newNode = new ThreadDumpValueTreeNodeImpl(
                            parentNode, monitorEntry, emptyValue, false);
                    newNode.setHasChildren();
                    resultList.add(newNode);
                }
            }

        } else if (parentItem.getThreadDumpTreeItemType() == ThreadDumpTreeItemType.THREAD_BLOCKEDLIST) {
            // Add the list of monitor objects locked by the thread
            for (MonitorObject monitorObject : parentItem
                    .getBlockingMonitorObjects()) {
                // Each grouped monitor becomes a LOCKED entry for the same thread value.
                ThreadDumpTreeItem<ThreadDumpValue> monitorEntry = new ThreadDumpTreeItemImpl<ThreadDumpValue>(
                        value, monitorObject, MonitorObjectUsage.LOCKED);
                ThreadDumpValueTreeNodeImpl newNode = new ThreadDumpValueTreeNodeImpl(
                        parentNode, monitorEntry, emptyValue, false);
                newNode.setHasChildren();
                resultList.add(newNode);
            }
        } else if (parentItem.getThreadDumpTreeItemType() == ThreadDumpTreeItemType.THREAD_LOCKED) {
            // Find the threads blocked by this thread on this
            // monitor object.
            for (ThreadDumpItem blockedThreadInfo : threadDump
                    .getThreadDumpItems()) {

                // This is a linear scan over all items. A thread is listed only when this thread
                // blocks it and it waits on this very monitor, with monitors compared by object
                // id. With n threads, each expansion makes n checks.
                if (blockedThreadInfo.getBlockingThreadIndex() == threadInfo.getThreadIndex()){
                	if (blockedThreadInfo.getMonitorObject().getObjectId() == parentItem.getMonitorObject().getObjectId()) {
                		ThreadDumpTreeItem<ThreadDumpValue> newEntry = new ThreadDumpTreeItemImpl<ThreadDumpValue>(
                				new ThreadDumpValueImpl(blockedThreadInfo, session),
                				false);
                		ThreadDumpValueTreeNodeImpl newNode = new ThreadDumpValueTreeNodeImpl(
                				parentNode, newEntry, emptyValue, true);
                		newNode.setHasChildren();
                		resultList.add(newNode);
                	}
                }
            }
        } else if (parentItem.getThreadDumpTreeItemType() ==
        		ThreadDumpTreeItemType.THREAD_BLOCKED
        		|| parentItem.getThreadDumpTreeItemType() ==
        			ThreadDumpTreeItemType.THREAD_WAITING ) {
            // In this case, we render the blocking thread.
            assert(threadInfo.hasBlockingThread());

            // The blocker is resolved by thread index within the same dump and becomes a single
            // child that is marked expandable.
            int blockingThreadIndex = threadInfo.getBlockingThreadIndex();
            ThreadDumpItem blockingThreadInfo = threadDump
                    .getThreadDumpItemWithThreadIndex(blockingThreadIndex);
            assert(blockingThreadInfo != null);
            
            ThreadDumpTreeItem<ThreadDumpValue> newEntry = new ThreadDumpTreeItemImpl<ThreadDumpValue>(
                    new ThreadDumpValueImpl(blockingThreadInfo, session),
                    false);
            ThreadDumpValueTreeNodeImpl newNode = new ThreadDumpValueTreeNodeImpl(
                    parentNode, newEntry, emptyValue, true);
            newNode.setHasChildren();
            resultList.add(newNode);
        }
        
        else {
            // Any other item type ends here and, with assertions disabled, returns no children.
            assert(false);
        }
        // The array keeps insertion order: frames before grouped monitors, or the monitor or
        // socket node before the frame's locked monitors.
        return (ThreadDumpValueTreeNodeImpl[]) resultList
                .toArray(new ThreadDumpValueTreeNodeImpl[0]);

    }

}
