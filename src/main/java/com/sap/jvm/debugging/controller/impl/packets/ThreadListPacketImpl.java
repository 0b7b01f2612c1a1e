/*
 * Holds a snapshot of a list of threads as parallel arrays indexed by thread position. It is built
 * either from live ThreadHandle objects or by reading a GZIP-compressed stream, and write emits
 * the same compressed layout. Each thread record holds, in order: id, name, five flags, a frame
 * count and frames, a breakpoint count and entries, a presence flag and monitor for the contended
 * and the waiting monitor, an owned-monitor count and monitors, and a thread group id. The
 * selected index and a thread group table follow the records. Accessors take a thread index from 0
 * to getThreadCount() - 1.
 */
package com.sap.jvm.debugging.controller.impl.packets;

import com.sap.jvm.debugging.breakpoints.Breakpoint;
import com.sap.jvm.debugging.controller.packets.DebuggingTag;
import com.sap.jvm.debugging.controller.packets.PacketHandler;
import com.sap.jvm.debugging.controller.packets.ThreadListPacket;
import com.sap.jvm.debugging.presentation.BreakpointNameService;
import com.sap.jvm.debugging.presentation.BreakpointNameWithType;
import com.sap.jvm.debugging.presentation.BreakpointType;
import com.sap.jvm.debugging.types.FrameHandle;
import com.sap.jvm.debugging.types.ObjectHandle;
import com.sap.jvm.debugging.types.ThreadHandle;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class ThreadListPacketImpl implements ThreadListPacket {

    /**
     * Shared empty arrays stand in for zero-length frame, breakpoint and monitor lists, so no
     * per-thread slot is null; write and print read .length on every slot without a null check.
     */
    private static final FrameImpl[] NO_FRAMES = new FrameImpl[0];

    private static final ActiveBreakpointImpl[] NO_BREAKPOINTS = new ActiveBreakpointImpl[0];

    private static final ObjectMonitorImpl[] NO_MONITORS = new ObjectMonitorImpl[0];

    /**
     * Every per-thread array below is indexed by the same thread position and has the same length,
     * which write and getThreadCount assert.
     */
    private final long[] ids;

    private final String[] names;

    private final boolean[] suspended;

    private final boolean[] stepping;

    private final boolean[] hasEndedStep;

    private final boolean[] daemon;

    private final boolean[] system;

    /**
     * Array index of the selected thread, not its thread id, or -1 when no thread is selected.
     */
    private final int selection;

    private final FrameImpl[][] frames;

    private final ActiveBreakpointImpl[][] breakpoints;

    /**
     * An entry is null when the thread is not contending for a monitor; waitingMonitor uses null
     * the same way.
     */
    private final ObjectMonitorImpl[] contendedMonitor;

    private final ObjectMonitorImpl[] waitingMonitor;

    private final ObjectMonitorImpl[][] ownedMonitors;

    private final ThreadGroupInfoImpl[] threadGroups;

    /**
     * Expects the stream to be positioned at the start of the compressed packet body that write
     * produces.
     */
    public static ThreadListPacketImpl read(final DataInputStream in) throws IOException {
        return new ThreadListPacketImpl(in);
    }

    private ThreadListPacketImpl(final DataInputStream in) throws IOException {
        // The whole body is GZIP-compressed, so every field below is read through this
        // decompressing wrapper rather than from in directly.
        DataInputStream input = new DataInputStream(new GZIPInputStream(in));

        int size = input.readInt();

        // A negative count is rejected before anything is read or allocated; zero yields empty
        // arrays and only the selection and group table are read.
        if (size < 0) {
            throw new IOException("Invalid thread count: " + size);
        }

        List<Long> idList = new ArrayList<Long>();
        List<String> nameList = new ArrayList<String>();
        List<boolean[]> flagList = new ArrayList<boolean[]>();
        List<FrameImpl[]> frameList = new ArrayList<FrameImpl[]>();
        List<ActiveBreakpointImpl[]> breakpointList = new ArrayList<ActiveBreakpointImpl[]>();
        List<ObjectMonitorImpl> contendedList = new ArrayList<ObjectMonitorImpl>();
        List<ObjectMonitorImpl> waitingList = new ArrayList<ObjectMonitorImpl>();
        List<ObjectMonitorImpl[]> ownedList = new ArrayList<ObjectMonitorImpl[]>();
        List<Long> threadGroupIdList = new ArrayList<Long>();

        for (int i = 0; i < size; i++) {
            idList.add(input.readLong());
            nameList.add(input.readUTF());
            // The five flags are read in the order suspended, stepping, hasEndedStep, daemon,
            // system, which must match the order write uses.
            flagList.add(new boolean[] { input.readBoolean(), input.readBoolean(), input.readBoolean(),
                    input.readBoolean(), input.readBoolean() });

            int stackSize = input.readInt();

            List<FrameImpl> stack = new ArrayList<FrameImpl>();

            for (int j = 0; j < stackSize; j++) {
                stack.add(new FrameImpl(input));
            }

            // An empty stack maps to the shared NO_FRAMES instance rather than a new zero-length
            // array.
            frameList.add(stack.isEmpty() ? NO_FRAMES : stack.toArray(new FrameImpl[stack.size()]));

            int breakpointSize = input.readInt();

            List<ActiveBreakpointImpl> hit = new ArrayList<ActiveBreakpointImpl>();

            for (int j = 0; j < breakpointSize; j++) {
                hit.add(new ActiveBreakpointImpl(input));
            }

            breakpointList.add(hit.isEmpty() ? NO_BREAKPOINTS : hit.toArray(new ActiveBreakpointImpl[hit.size()]));

            // A presence boolean precedes each optional monitor; false stores null and reads no
            // monitor data.
            contendedList.add(input.readBoolean() ? new ObjectMonitorImpl(input) : null);
            waitingList.add(input.readBoolean() ? new ObjectMonitorImpl(input) : null);

            int monitorSize = input.readInt();

            List<ObjectMonitorImpl> owned = new ArrayList<ObjectMonitorImpl>();

            for (int j = 0; j < monitorSize; j++) {
                owned.add(new ObjectMonitorImpl(input));
            }

            ownedList.add(owned.isEmpty() ? NO_MONITORS : owned.toArray(new ObjectMonitorImpl[owned.size()]));

            // Only the group id is stored per thread here; the group objects are resolved after
            // the group table at the end of the stream is read.
            threadGroupIdList.add(input.readLong());
        }

        ids = new long[size];
        names = new String[size];
        suspended = new boolean[size];
        stepping = new boolean[size];
        hasEndedStep = new boolean[size];
        daemon = new boolean[size];
        system = new boolean[size];

        frames = new FrameImpl[size][];
        breakpoints = new ActiveBreakpointImpl[size][];

        contendedMonitor = new ObjectMonitorImpl[size];
        waitingMonitor = new ObjectMonitorImpl[size];
        ownedMonitors = new ObjectMonitorImpl[size][];

        threadGroups = new ThreadGroupInfoImpl[size];
        // Holds each thread's group id until the group table has been read.
        long[] threadGroupIds = new long[size];

        for (int i = 0; i < size; i++) {
            ids[i] = idList.get(i);
            names[i] = nameList.get(i);
            boolean[] flags = flagList.get(i);
            suspended[i] = flags[0];
            stepping[i] = flags[1];
            hasEndedStep[i] = flags[2];
            daemon[i] = flags[3];
            system[i] = flags[4];
            frames[i] = frameList.get(i);
            breakpoints[i] = breakpointList.get(i);
            contendedMonitor[i] = contendedList.get(i);
            waitingMonitor[i] = waitingList.get(i);
            ownedMonitors[i] = ownedList.get(i);
            threadGroupIds[i] = threadGroupIdList.get(i);
        }

        // The selection is read after all thread records and before the group table, matching the
        // order in write.
        this.selection = input.readInt();

        // Each thread's group id must be a key in this map; for example, a thread with group id 7
        // and a table without 7 ends the read with IllegalStateException.
        Map<Long, ThreadGroupInfoImpl> groups = ThreadGroupInfoImpl.read(input);

        for (int i = 0; i < size; i++) {
            threadGroups[i] = groups.get(threadGroupIds[i]);
            if (threadGroups[i] == null)
                throw new IllegalStateException("Thread group not found: id=" + threadGroupIds[i]);
        }
    }

    /**
     * Shortcut with selectedId 0, selectedFrame -1 and no name service; with -1 no frame is marked
     * selected, though a thread whose id is 0 still becomes the selection.
     */
    public ThreadListPacketImpl(final ThreadHandle[] threads) {
        this(threads, 0, -1, null);
    }

    /**
     * Builds the snapshot from live handles; selectedId picks the thread by id and selectedFrame
     * is a stack index in that thread whose FrameImpl gets flagged as selected.
     */
    public ThreadListPacketImpl(final ThreadHandle[] threads, final long selectedId, final int selectedFrame,
            BreakpointNameService nameService) {
        ids = new long[threads.length];
        names = new String[threads.length];
        suspended = new boolean[threads.length];
        stepping = new boolean[threads.length];
        hasEndedStep = new boolean[threads.length];
        daemon = new boolean[threads.length];
        system = new boolean[threads.length];

        frames = new FrameImpl[threads.length][];
        breakpoints = new ActiveBreakpointImpl[threads.length][];

        contendedMonitor = new ObjectMonitorImpl[threads.length];
        waitingMonitor = new ObjectMonitorImpl[threads.length];
        ownedMonitors = new ObjectMonitorImpl[threads.length][];

        threadGroups = new ThreadGroupInfoImpl[threads.length];

        int selectedThread = -1;

        for (int i = 0; i < threads.length; i++) {
            ids[i] = threads[i].getId();

            // The assert expects at most one thread with the selected id; with assertions off, the
            // last matching thread becomes the selection.
            final boolean isSelected = ids[i] == selectedId;

            if (isSelected) {
                assert selectedThread == -1;
                selectedThread = i;
            }

            names[i] = threads[i].getName();
            suspended[i] = threads[i].isSuspended();
            stepping[i] = threads[i].isStepping();
            hasEndedStep[i] = threads[i].hasEndedStep();
            daemon[i] = threads[i].isDaemon();
            system[i] = threads[i].isSystem();

            final FrameHandle[] stack = threads[i].getFrames();

            frames[i] = (stack.length > 0 ? new FrameImpl[stack.length] : NO_FRAMES);

            for (int j = 0; j < stack.length; j++) {
                // Only frame j of the selected thread is flagged; for example, selectedFrame 2
                // marks the third frame of that thread and no other.
                frames[i][j] = new FrameImpl(stack[j], isSelected && selectedFrame == j);
            }

            final Breakpoint[] breakpointsHit = threads[i].getBreakpointsHit();

            breakpoints[i] = (breakpointsHit.length > 0 ? new ActiveBreakpointImpl[breakpointsHit.length]
                    : NO_BREAKPOINTS);

            for (int j = 0; j < breakpointsHit.length; j++) {
                // A null name means the service has no entry for this breakpoint, so a placeholder
                // name with LINE type is used instead.
                BreakpointNameWithType name = nameService.getName(breakpointsHit[j]);

                if (name == null) {
                    name = new BreakpointNameWithType("deleted breakpoint", BreakpointType.LINE);
                }

                breakpoints[i][j] = new ActiveBreakpointImpl(breakpointsHit[j], name.getName(), name.getType());
            }

            // Each monitor is wrapped only when the handle returns one; otherwise the slot stays
            // null, as in the stream format.
            contendedMonitor[i] = (threads[i].getContendedMonitor() == null ? null : new ObjectMonitorImpl(
                    threads[i].getContendedMonitor()));
            waitingMonitor[i] = (threads[i].getWaitingMonitor() == null ? null : new ObjectMonitorImpl(threads[i]
                    .getWaitingMonitor()));

            final ObjectHandle[] monitors = threads[i].getOwnedMonitors();

            ownedMonitors[i] = (monitors.length > 0 ? new ObjectMonitorImpl[monitors.length] : NO_MONITORS);

            for (int j = 0; j < monitors.length; j++) {
                ownedMonitors[i][j] = new ObjectMonitorImpl(monitors[j]);
            }

            // Each thread gets its own ThreadGroupInfoImpl wrapper built from its handle's group.
            threadGroups[i] = new ThreadGroupInfoImpl(threads[i].getThreadGroup());
        }

        // Stays -1 when no thread id matched selectedId.
        this.selection = selectedThread;
    }

    public void dispatch(final PacketHandler handler) {
        handler.handle(this);
    }

    public DebuggingTag getType() {
        return DebuggingTag.THREAD_LIST_TAG;
    }

    /**
     * The layout written here is read back field for field by the private stream constructor.
     */
    public void write(final DataOutputStream out) throws IOException {
        assert ids.length == names.length && names.length == suspended.length && suspended.length == stepping.length
                && stepping.length == daemon.length && daemon.length == system.length
                && system.length == frames.length && frames.length == breakpoints.length
                && breakpoints.length == contendedMonitor.length && contendedMonitor.length == waitingMonitor.length
                && waitingMonitor.length == ownedMonitors.length && ownedMonitors.length == threadGroups.length;

        GZIPOutputStream zipOut = new GZIPOutputStream(out);
        DataOutputStream output = new DataOutputStream(zipOut);

        output.writeInt(ids.length);

        for (int i = 0; i < names.length; i++) {
            output.writeLong(ids[i]);
            output.writeUTF(names[i]);
            output.writeBoolean(suspended[i]);
            output.writeBoolean(stepping[i]);
            output.writeBoolean(hasEndedStep[i]);
            output.writeBoolean(daemon[i]);
            output.writeBoolean(system[i]);

            output.writeInt(frames[i].length);

            for (int j = 0; j < frames[i].length; j++) {
                frames[i][j].write(output);
            }

            output.writeInt(breakpoints[i].length);

            for (int j = 0; j < breakpoints[i].length; j++) {
                breakpoints[i][j].write(output);
            }

            output.writeBoolean(contendedMonitor[i] != null);

            if (contendedMonitor[i] != null) {
                contendedMonitor[i].write(output);
            }

            output.writeBoolean(waitingMonitor[i] != null);

            if (waitingMonitor[i] != null) {
                waitingMonitor[i].write(output);
            }

            output.writeInt(ownedMonitors[i].length);

            for (int j = 0; j < ownedMonitors[i].length; j++) {
                ownedMonitors[i][j].write(output);
            }

            // Only the group id is written per thread; full group data follows once in the group
            // table.
            output.writeLong(threadGroups[i].getId());
        }

        output.writeInt(selection);
        // The group table is written from a copy of the array, so the callee is never handed this
        // packet's own array.
        ThreadGroupInfoImpl.write(threadGroups.clone(), output);

        // finish completes the deflate data and writes the GZIP trailer without closing out, so
        // the caller keeps the underlying stream; without it the reader would hit the end of input
        // in the middle of the compressed data.
        zipOut.finish();
        output.flush();
    }

    /**
     * Prints a header line and then one block per thread numbered from 1; the selection line shows
     * the array index, or none when it is negative.
     */
    public void print(final PrintStream stream) {
        stream.println(getType());

        stream.println("    Selected thread identifier    : " + (selection < 0 ? "none" : selection));

        for (int i = 0; i < names.length; i++) {
            stream.println("    " + (i + 1) + ". Thread");
            stream.println("        Thread identifier         : " + ids[i]);
            stream.println("        Thread name               : " + names[i]);
            stream.println("        Suspended                 : " + (suspended[i] ? "yes" : "no"));
            stream.println("        Stepping                  : " + (stepping[i] ? "yes" : "no"));
            stream.println("        Has ended step            : " + (hasEndedStep[i] ? "yes" : "no"));
            stream.println("        Selected                  : " + (selection == i ? "yes" : "no"));
            stream.println("        Daemon thread             : " + (daemon[i] ? "yes" : "no"));
            stream.println("        System thread             : " + (system[i] ? "yes" : "no"));

            for (int j = 0; j < frames[i].length; j++) {
                stream.println("        " + (j + 1) + ". Stackframe");
                frames[i][j].print(stream);
            }

            for (int j = 0; j < breakpoints[i].length; j++) {
                stream.println("        " + (j + 1) + ". Active breakpoint");
                breakpoints[i][j].print(stream);
            }

            stream.println("        Contended object monitor  : " + (contendedMonitor[i] != null ? contendedMonitor[i]
                    : "none"));
            stream.println("        Waiting object monitor    : " + (waitingMonitor[i] != null ? waitingMonitor[i]
                    : "none"));

            for (int j = 0; j < ownedMonitors[i].length; j++) {
                stream.println("        " + (j + 1) + ". Owned object monitor   : " + ownedMonitors[i][j].getText());
            }

            threadGroups[i].print(stream);
        }
    }

    /**
     * All per-thread arrays share one length, so names.length is the thread count.
     */
    public int getThreadCount() {
        assert ids.length == names.length && names.length == suspended.length && suspended.length == stepping.length
                && stepping.length == daemon.length && daemon.length == system.length
                && system.length == frames.length && frames.length == breakpoints.length
                && breakpoints.length == contendedMonitor.length && contendedMonitor.length == waitingMonitor.length
                && waitingMonitor.length == ownedMonitors.length && ownedMonitors.length == threadGroups.length;

        return names.length;
    }

    public long getThreadId(final int index) {
        return ids[index];
    }

    public String getThreadName(final int index) {
        return names[index];
    }

    public boolean isSuspended(final int index) {
        return suspended[index];
    }

    public boolean isStepping(final int index) {
        return stepping[index];
    }

    public boolean hasEndedStep(final int index) {
        return hasEndedStep[index];
    }

    public boolean isDaemon(final int index) {
        return daemon[index];
    }

    public boolean isSystem(final int index) {
        return system[index];
    }

    /**
     * The index >= 0 check keeps -1 from matching when selection is -1 because no thread is
     * selected.
     */
    public boolean isSelected(final int index) {
        return index >= 0 && index == selection;
    }

    /**
     * Returns the stored array itself, not a copy, so callers see and share the packet's own
     * frames; the following array getters behave the same.
     */
    public Frame[] getThreadFrames(final int index) {
        return frames[index];
    }

    public ActiveBreakpoint[] getActiveBreakpoints(final int index) {
        return breakpoints[index];
    }

    public ObjectMonitor getContendedMonitor(final int index) {
        return contendedMonitor[index];
    }

    public ObjectMonitor getWaitingMonitor(final int index) {
        return waitingMonitor[index];
    }

    public ObjectMonitor[] getOwnedMonitors(final int index) {
        return ownedMonitors[index];
    }

    public ThreadGroupInfo getThreadGroup(final int index) {
        return threadGroups[index];
    }

    /**
     * deepHashCode is used for the two-dimensional arrays so inner array contents count rather
     * than inner array identity, matching the deepEquals calls in equals.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + Arrays.hashCode(daemon);
        result = prime * result + Arrays.hashCode(system);
        result = prime * result + Arrays.hashCode(ids);
        result = prime * result + Arrays.hashCode(names);
        result = prime * result + Arrays.hashCode(suspended);
        result = prime * result + Arrays.hashCode(stepping);
        result = prime * result + Arrays.hashCode(hasEndedStep);
        result = prime * result + Arrays.deepHashCode(frames);
        result = prime * result + Arrays.deepHashCode(breakpoints);
        result = prime * result + Arrays.hashCode(contendedMonitor);
        result = prime * result + Arrays.hashCode(waitingMonitor);
        result = prime * result + Arrays.deepHashCode(ownedMonitors);
        result = prime * result + Arrays.hashCode(threadGroups);
        result = prime * result + selection;
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        // Comparing getClass rather than using instanceof means an object of any other class,
        // including a subclass, is never equal.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        final ThreadListPacketImpl other = (ThreadListPacketImpl)obj;

        return selection == other.selection && Arrays.equals(daemon, other.daemon) && Arrays.equals(system, other.system)
                && Arrays.equals(ids, other.ids) && Arrays.equals(names, other.names)
                && Arrays.equals(suspended, other.suspended) && Arrays.equals(stepping, other.stepping)
                && Arrays.equals(hasEndedStep, other.hasEndedStep) && Arrays.deepEquals(frames, other.frames)
                && Arrays.deepEquals(breakpoints, other.breakpoints)
                && Arrays.equals(contendedMonitor, other.contendedMonitor)
                && Arrays.equals(waitingMonitor, other.waitingMonitor)
                && Arrays.deepEquals(ownedMonitors, other.ownedMonitors)
                && Arrays.equals(threadGroups, other.threadGroups);
    }
}
