/*
 * Carries one change set of debugged threads (new, modified and removed ones) between the two
 * sides of the debugger connection, as a single gzip-compressed packet. An instance is built
 * either from live ThreadHandle arrays by the public constructor or from a stream by read, and
 * write emits fields in exactly the order the private constructor reads them. Per-thread data sits
 * in parallel arrays sharing one index, which the index accessors read directly. Thread groups
 * travel once as a table after all thread records and are matched to threads by id when reading.
 */
package com.sap.jvm.debugging.controller.impl.packets;

import com.sap.jvm.debugging.breakpoints.Breakpoint;
import com.sap.jvm.debugging.controller.packets.DebuggingTag;
import com.sap.jvm.debugging.controller.packets.PacketHandler;
import com.sap.jvm.debugging.controller.packets.ThreadListDeltaPacket;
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

public class ThreadListDeltaPacketImpl implements ThreadListDeltaPacket {

	/**
	 * The caller's stream must be positioned at the start of the compressed body, because the
	 * constructor wraps it in a GZIPInputStream straight away.
	 */
	public static ThreadListDeltaPacketImpl read(DataInputStream in) throws IOException {
		return new ThreadListDeltaPacketImpl(in);
	}
	
	/**
	 * These shared zero-length arrays serve as type tokens for List.toArray and as the value
	 * stored for a thread with no frames, breakpoints or owned monitors; being empty, they cannot
	 * be altered through any holder.
	 */
	private static final FrameImpl[] NO_FRAMES = new FrameImpl[0];
	private static final ActiveBreakpointImpl[] NO_BREAKPOINTS = new ActiveBreakpointImpl[0];
	private static final ObjectMonitorImpl[] NO_MONITORS = new ObjectMonitorImpl[0];

	/**
	 * Parallel arrays: position i in every one of them describes the same thread, so all must keep
	 * the same length, which write and getThreadCount assert.
	 */
	private final long[] ids;
	private final String[] names;
	private final boolean[] suspended;
	private final boolean[] stepping;
	private final boolean[] hasEndedStep;
	private final boolean[] daemon;
	private final boolean[] system;
	/**
	 * Index into the parallel arrays, not a thread id; the building constructor leaves it at -1
	 * when no thread matched the selected id.
	 */
	private final int selection;
	private final FrameImpl[][] frames;
	private final ActiveBreakpointImpl[][] breakpoints;
	/**
	 * An entry here or in waitingMonitor is null when the thread has no such monitor.
	 */
	private final ObjectMonitorImpl[] contendedMonitor;
	private final ObjectMonitorImpl[] waitingMonitor;
	private final ObjectMonitorImpl[][] ownedMonitors;
	private final ThreadGroupInfoImpl[] threadGroups;
	/**
	 * The building constructor sets exactly one of isNew, isModified and isDead per thread,
	 * according to which input array the thread came from; a read packet keeps whatever the stream
	 * held.
	 */
	private final boolean[] isNew;
	private final boolean[] isModified;
	private final boolean[] isDead;
	
	private ThreadListDeltaPacketImpl(DataInputStream in) throws IOException {
		// The whole body is gzip-compressed, mirroring the GZIPOutputStream used in write.
		DataInputStream input = new DataInputStream(new GZIPInputStream(in));
		int size = input.readInt();

		// A negative count is rejected; a count of zero yields empty arrays and then still reads
		// the selection and the group table.
		if (size < 0) {
			throw new IOException("Invalid number of threads: " + size);
		}

		List<Long> idList = new ArrayList<Long>();
		List<String> nameList = new ArrayList<String>();
		List<Boolean> suspendedList = new ArrayList<Boolean>();
		List<Boolean> steppingList = new ArrayList<Boolean>();
		List<Boolean> hasEndedStepList = new ArrayList<Boolean>();
		List<Boolean> daemonList = new ArrayList<Boolean>();
		List<Boolean> systemList = new ArrayList<Boolean>();
		List<FrameImpl[]> frameList = new ArrayList<FrameImpl[]>();
		List<ActiveBreakpointImpl[]> breakpointList = new ArrayList<ActiveBreakpointImpl[]>();
		List<ObjectMonitorImpl> contendedList = new ArrayList<ObjectMonitorImpl>();
		List<ObjectMonitorImpl> waitingList = new ArrayList<ObjectMonitorImpl>();
		List<ObjectMonitorImpl[]> ownedList = new ArrayList<ObjectMonitorImpl[]>();
		List<Long> threadGroupIdList = new ArrayList<Long>();
		List<Boolean> isNewList = new ArrayList<Boolean>();
		List<Boolean> isModifiedList = new ArrayList<Boolean>();
		List<Boolean> isDeadList = new ArrayList<Boolean>();

		// Each pass reads one thread record in the same order as steps 2a to 2u in write; changing
		// either side alone misaligns every field after the change.
		for (int i = 0; i < size; ++i) {
			idList.add(input.readLong());
			nameList.add(input.readUTF());

			suspendedList.add(input.readBoolean());
			steppingList.add(input.readBoolean());
			hasEndedStepList.add(input.readBoolean());
			daemonList.add(input.readBoolean());
			systemList.add(input.readBoolean());

			// A negative stackSize makes the loop run zero times, so it yields an empty stack
			// rather than an error.
			int stackSize = input.readInt();
			List<FrameImpl> stack = new ArrayList<FrameImpl>();

			for (int j = 0; j < stackSize; ++j) {
				stack.add(new FrameImpl(input));
			}

			// For an empty list, toArray fills and returns NO_FRAMES itself, so all empty stacks
			// share that one array.
			frameList.add(stack.toArray(NO_FRAMES));

			int breakpointSize = input.readInt();
			List<ActiveBreakpointImpl> active = new ArrayList<ActiveBreakpointImpl>();

			for (int j = 0; j < breakpointSize; ++j) {
				active.add(new ActiveBreakpointImpl(input));
			}

			breakpointList.add(active.toArray(NO_BREAKPOINTS));

			// A presence flag precedes each optional monitor; when it is false, nothing more is
			// read and the slot holds null.
			contendedList.add(input.readBoolean() ? new ObjectMonitorImpl(input) : null);
			waitingList.add(input.readBoolean() ? new ObjectMonitorImpl(input) : null);

			int monitorSize = input.readInt();
			List<ObjectMonitorImpl> owned = new ArrayList<ObjectMonitorImpl>();

			for (int j = 0; j < monitorSize; ++j) {
				owned.add(new ObjectMonitorImpl(input));
			}

			ownedList.add(owned.toArray(NO_MONITORS));

			// Only the group id is read here; group objects are resolved after the group table at
			// the end of the stream is read.
			threadGroupIdList.add(input.readLong());
			isNewList.add(input.readBoolean());
			isModifiedList.add(input.readBoolean());
			isDeadList.add(input.readBoolean());
		}

		ids = toLongArray(idList);
		names = nameList.toArray(new String[nameList.size()]);
		suspended = toBooleanArray(suspendedList);
		stepping = toBooleanArray(steppingList);
		hasEndedStep = toBooleanArray(hasEndedStepList);
		daemon = toBooleanArray(daemonList);
		system = toBooleanArray(systemList);
		frames = frameList.toArray(new FrameImpl[frameList.size()][]);
		breakpoints = breakpointList.toArray(new ActiveBreakpointImpl[breakpointList.size()][]);
		contendedMonitor = contendedList.toArray(new ObjectMonitorImpl[contendedList.size()]);
		waitingMonitor = waitingList.toArray(new ObjectMonitorImpl[waitingList.size()]);
		ownedMonitors = ownedList.toArray(new ObjectMonitorImpl[ownedList.size()][]);
		// Allocated now but filled only in the final loop, once the group table has been read.
		threadGroups = new ThreadGroupInfoImpl[size];
		long[] threadGroupIds = toLongArray(threadGroupIdList);
		isNew = toBooleanArray(isNewList);
		isModified = toBooleanArray(isModifiedList);
		isDead = toBooleanArray(isDeadList);

		// The selection comes after all thread records and before the group table, matching steps
		// 3 and 4 of write.
		selection = input.readInt();

		// Gives a map from group id to group info, shared by all threads that name that id.
		Map<Long, ThreadGroupInfoImpl> groups = ThreadGroupInfoImpl.read(input);

		for (int i = 0; i < size; ++i) {
			threadGroups[i] = groups.get(threadGroupIds[i]);

			// A thread whose group id is missing from the table aborts construction with an
			// unchecked exception, not an IOException.
			if (threadGroups[i] == null) {
				throw new IllegalStateException("Thread group not found: id=" + threadGroupIds[i]);
			}
		}
	}

	/**
	 * Unboxes element by element; the lists passed in only ever hold values read from the stream,
	 * so no element is null.
	 */
	private static long[] toLongArray(List<Long> values) {
		long[] result = new long[values.size()];
		for (int i = 0; i < result.length; ++i) {
			result[i] = values.get(i);
		}
		return result;
	}

	private static boolean[] toBooleanArray(List<Boolean> values) {
		boolean[] result = new boolean[values.size()];
		for (int i = 0; i < result.length; ++i) {
			result[i] = values.get(i);
		}
		return result;
	}

	/**
	 * Lays the three inputs end to end in the order new, modified, removed; for example, 2 new, 1
	 * modified and 3 removed give size 6, with indices 0–1 new, 2 modified and 3–5 removed.
	 */
	public ThreadListDeltaPacketImpl(ThreadHandle[] newThreads, ThreadHandle[] modifiedThreads, ThreadHandle[] removedThreads, long selectedId, int selectedFrame, BreakpointNameService nameService) {
		int size = newThreads.length + modifiedThreads.length + removedThreads.length;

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
		isNew = new boolean[size];
		isModified = new boolean[size];
		isDead = new boolean[size];
		
		// Stays -1 if no thread's id equals selectedId, which print then shows as "none".
		int selectedThread = -1;

		for (int i = 0; i < size; ++i) {
			final ThreadHandle thread;
			final ThreadHandle[] list;

			// The offsets subtracted below turn the overall index back into a position within the
			// chosen input array.
			if (i < newThreads.length) {
				thread = newThreads[i];
				list = newThreads;
			}
			else if (i < newThreads.length + modifiedThreads.length) {
				thread = modifiedThreads[i - newThreads.length];
				list = modifiedThreads;
			}
			else {
				assert i < newThreads.length + modifiedThreads.length + removedThreads.length;
				thread = removedThreads[i - newThreads.length - modifiedThreads.length];
				list = removedThreads;
			}
			
			ids[i] = thread.getId();
			
			// The selection is matched by id across all three lists; the assert expects at most
			// one match, and with assertions off a later match overwrites an earlier one.
			boolean isSelected = ids[i] == selectedId;
			
			if (isSelected) {
				assert selectedThread == -1;
				selectedThread = i;
			}
			
			names[i] = thread.getName();
			suspended[i] = thread.isSuspended();
			stepping[i] = thread.isStepping();
			hasEndedStep[i] = thread.hasEndedStep();
			daemon[i] = thread.isDaemon();
			system[i] = thread.isSystem();
			
			FrameHandle[] stack = thread.getFrames();
			// A thread with no frames gets the shared NO_FRAMES instead of a new empty array.
			frames[i] = stack.length > 0 ? new FrameImpl[stack.length] : NO_FRAMES;
			
			for (int j = 0; j < stack.length; ++j) {
				// Only frame number selectedFrame of the selected thread is flagged; a
				// selectedFrame outside the stack flags none.
				frames[i][j] = new FrameImpl(stack[j], isSelected && selectedFrame == j);
			}
			
			Breakpoint[] breakpointsHit = thread.getBreakpointsHit();
			breakpoints[i] = breakpointsHit.length > 0 ? new ActiveBreakpointImpl[breakpointsHit.length] : NO_BREAKPOINTS;
			
			for (int j = 0; j < breakpointsHit.length; ++j) {
				// The name service can return null for a breakpoint it no longer knows; such a
				// breakpoint is still listed, under a placeholder name typed as a line breakpoint.
				BreakpointNameWithType name = nameService.getName(breakpointsHit[j]);
				
				if (name == null) {
					name = new BreakpointNameWithType("deleted breakpoint", BreakpointType.LINE);
				}
				
				breakpoints[i][j] = new ActiveBreakpointImpl(breakpointsHit[j], name.getName(), name.getType());
			}
			
			// A null monitor from the handle stays null here, and write then emits a false
			// presence flag for it.
			contendedMonitor[i] = thread.getContendedMonitor() == null ? null : new ObjectMonitorImpl(thread.getContendedMonitor());
			waitingMonitor[i] = thread.getWaitingMonitor() == null ? null : new ObjectMonitorImpl(thread.getWaitingMonitor());
			
			ObjectHandle[] monitors = thread.getOwnedMonitors();
			ownedMonitors[i] = monitors.length > 0 ? new ObjectMonitorImpl[monitors.length] : NO_MONITORS;
			
			for (int j = 0; j < monitors.length; ++j) {
				ownedMonitors[i][j] = new ObjectMonitorImpl(monitors[j]);
			}
			
			// Each thread gets its own group info object, built from the handle's group.
			threadGroups[i] = new ThreadGroupInfoImpl(thread.getThreadGroup());
			// Reference comparison with the array chosen above decides which of the three flags is
			// set.
			isNew[i] = list == newThreads;
			isModified[i] = list == modifiedThreads;
			isDead[i] = list == removedThreads;
		}

		selection = selectedThread;
	}

	/**
	 * Double dispatch: the handler's overload for this packet type receives the packet.
	 */
	public void dispatch(PacketHandler handler) {
		handler.handle(this);
	}

	public DebuggingTag getType() {
		return DebuggingTag.THREAD_LIST_DELTA_TAG;
	}
	
	/**
	 * Produces the exact layout the private constructor parses; the length assert runs only when
	 * assertions are enabled.
	 */
	public void write(DataOutputStream out) throws IOException {
		// ensure that arrays have the same length
		assert ids.length == names.length
			&& names.length == suspended.length
			&& suspended.length == stepping.length
			&& stepping.length == daemon.length
			&& daemon.length == system.length
			&& system.length == frames.length
			&& frames.length == breakpoints.length
			&& breakpoints.length == contendedMonitor.length
			&& contendedMonitor.length == waitingMonitor.length
			&& waitingMonitor.length == ownedMonitors.length
			&& ownedMonitors.length == threadGroups.length
			&& threadGroups.length == isNew.length
			&& isNew.length == isModified.length
			&& isModified.length == isDead.length;

		// Compression covers everything written through output, and the wrapped stream is never
		// closed here.
		GZIPOutputStream zipOut = new GZIPOutputStream(out);
		DataOutputStream output = new DataOutputStream(zipOut);
		
		// 1. number of threads
		output.writeInt(ids.length);

		// 2. for each thread:
		for (int i = 0; i < names.length; ++i) {
			// 2a. thread id
			output.writeLong(ids[i]);

			// 2b. thread name
			output.writeUTF(names[i]);

			// 2c. thread is suspended flag
			output.writeBoolean(suspended[i]);	

			// 2d. thread is stepping flag
			output.writeBoolean(stepping[i]);	

			// 2e. thread has ended step flag
			output.writeBoolean(hasEndedStep[i]);	
			
			// 2f. thread is daemon flag
			output.writeBoolean(daemon[i]);

			// 2g. thread is system flag
			output.writeBoolean(system[i]);

			// 2h. number of stack frames
			output.writeInt(frames[i].length);

			// 2i. for each stack frame:
			for (int j = 0; j < frames[i].length; ++j) {
				// Each element writes its own fields, which its stream constructor must read back
				// in the same order.
				frames[i][j].write(output);
			}

			// 2j. number of active breakpoints
			output.writeInt(breakpoints[i].length);

			// 2k. for each active breakpoint:
			for (int j = 0; j < breakpoints[i].length; ++j) {
				breakpoints[i][j].write(output);
			}

			// 2l. contended object monitor present flag
			output.writeBoolean(contendedMonitor[i] != null);

			// 2m. contended object monitor
			if (contendedMonitor[i] != null) {
				contendedMonitor[i].write(output);
			}

			// 2n. waiting object monitor present flag
			output.writeBoolean(waitingMonitor[i] != null);

			// 2o. waiting object monitor
			if (waitingMonitor[i] != null) {
				waitingMonitor[i].write(output);
			}

			// 2p. number of owned object monitors
			output.writeInt(ownedMonitors[i].length);

			// 2q. for each owned object monitor:
			for (int j = 0; j < ownedMonitors[i].length; ++j) {
				ownedMonitors[i][j].write(output);
			}

			// 2r. thread group identifier
			output.writeLong(threadGroups[i].getId());

			// 2s. thread is new flag
			output.writeBoolean(isNew[i]);

			// 2t. thread is modified flag
			output.writeBoolean(isModified[i]);

			// 2u. thread is dead flag
			output.writeBoolean(isDead[i]);
		}

		// 3. selected thread
		output.writeInt(selection);

		// 4. thread groups
		ThreadGroupInfoImpl.write(threadGroups.clone(), output);

		// finish
		zipOut.finish();
		// finish has already written the gzip trailer without closing out, so the caller's stream
		// stays usable for further packets; flush then pushes the data on.
		output.flush();
	}

	/**
	 * Prints a human-readable dump; the selected thread is shown as its index in these arrays, and
	 * the numbering of threads, frames, breakpoints and monitors starts at 1.
	 */
	public void print(PrintStream stream) {
		stream.println(this.getType());
		stream.println("    Selected thread identifier    : " + (selection < 0 ? "none" : selection));
		
		for (int i = 0; i < names.length; ++i) {
			stream.println("    " + (i + 1) + ". Thread");
			stream.println("        Thread identifier         : " + ids[i]);
			stream.println("        Thread name               : " + names[i]);
			stream.println("        Suspended                 : " + (suspended[i] ? "yes" : "no"));
			stream.println("        Stepping                  : " + (stepping[i] ? "yes" : "no"));
			stream.println("        Has ended step            : " + (hasEndedStep[i] ? "yes" : "no"));
			stream.println("        Selected                  : " + (selection == i ? "yes" : "no"));
			stream.println("        Daemon thread             : " + (daemon[i] ? "yes" : "no"));
			stream.println("        System thread             : " + (system[i] ? "yes" : "no"));
			
			for (int j = 0; j < frames[i].length; ++j) {
				stream.println("        " + (j + 1) + ". Stackframe");
				frames[i][j].print(stream);
			}
			
			for (int j = 0; j < breakpoints[i].length; ++j) {
				stream.println("        " + (j + 1) + ". Active breakpoint");
				breakpoints[i][j].print(stream);
			}

			// Contended and waiting monitors print through string concatenation (toString), while
			// owned monitors below use getText.
			stream.println("        Contended object monitor  : " + (contendedMonitor[i] != null ? contendedMonitor[i] : "none"));
			stream.println("        Waiting object monitor    : " + (waitingMonitor[i] != null ? waitingMonitor[i] : "none"));

			for (int j = 0; j < ownedMonitors[i].length; ++j) {
				stream.println("        " + (j + 1) + ". Owned object monitor   : " + ownedMonitors[i][j].getText());
			}

			// The group info prints its own lines, one thread at a time, so a group shared by
			// several threads appears once per thread.
			threadGroups[i].print(stream);
			stream.println("        Thread newly added        : " + (isNew[i] ? "yes" : "no"));
			stream.println("        Thread recently modified  : " + (isModified[i] ? "yes" : "no"));
			stream.println("        Thread recently removed   : " + (isDead[i] ? "yes" : "no"));
		}
	}

	/**
	 * All the parallel arrays have the same length, so the length of names is the thread count.
	 */
	public int getThreadCount() {
		// ensure that arrays have the same length
		assert ids.length == names.length
			&& names.length == suspended.length
			&& suspended.length == stepping.length
			&& stepping.length == daemon.length
			&& daemon.length == system.length
			&& system.length == frames.length
			&& frames.length == breakpoints.length
			&& breakpoints.length == contendedMonitor.length
			&& contendedMonitor.length == waitingMonitor.length
			&& waitingMonitor.length == ownedMonitors.length
			&& ownedMonitors.length == threadGroups.length
			&& threadGroups.length == isNew.length
			&& isNew.length == isModified.length
			&& isModified.length == isDead.length;
		
		return names.length;
	}

	/**
	 * This and the accessors below index straight into the arrays, so an index outside 0 to
	 * getThreadCount()-1 throws ArrayIndexOutOfBoundsException.
	 */
	public long getThreadId(int index) {
		return ids[index];
	}
	
	public String getThreadName(int index) {
		return names[index];
	}

	public boolean isSuspended(int index) {
		return suspended[index];
	}

	public boolean isStepping(int index) {
		return stepping[index];
	}

	public boolean hasEndedStep(int index) {
		return hasEndedStep[index];
	}

	public boolean isDaemon(int index) {
		return daemon[index];
	}

	public boolean isSystem(int index) {
		return system[index];
	}

	/**
	 * The index >= 0 guard stops a selection of -1 ("none") from matching an index of -1.
	 */
	public boolean isSelected(int index) {
		return index >= 0 && index == selection;
	}

	/**
	 * Returns the internal array itself, not a copy, so changes by the caller alter this packet.
	 */
	public ThreadListPacket.Frame[] getThreadFrames(int index) {
		return frames[index];
	}

	public ThreadListPacket.ActiveBreakpoint[] getActiveBreakpoints(int index) {
		return breakpoints[index];
	}

	/**
	 * Null when the thread is not blocked on a monitor; the same holds for getWaitingMonitor.
	 */
	public ThreadListPacket.ObjectMonitor getContendedMonitor(int index) {
		return contendedMonitor[index];
	}

	public ThreadListPacket.ObjectMonitor getWaitingMonitor(int index) {
		return waitingMonitor[index];
	}

	public ThreadListPacket.ObjectMonitor[] getOwnedMonitors(int index) {
		return ownedMonitors[index];
	}

	/**
	 * On a read packet, several threads can return the same group object, taken from the shared
	 * table.
	 */
	public ThreadListPacket.ThreadGroupInfo getThreadGroup(int index) {
		return threadGroups[index];
	}

	public boolean isThreadNew(int index) {
		return isNew[index];
	}

	public boolean isThreadModified(int index) {
		return isModified[index];
	}

	public boolean isThreadDead(int index) {
		return isDead[index];
	}

	@Override
	public int hashCode() {
		// Combines every field that equals compares, using deepHashCode for the nested frame,
		// breakpoint and owned-monitor arrays, so equal packets produce equal hashes.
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
		result = prime * result + Arrays.hashCode(isNew);
		result = prime * result + Arrays.hashCode(isModified);
		result = prime * result + Arrays.hashCode(isDead);
		result = prime * result + selection;
		return result;
	}

	/**
	 * Compares all fields element by element; nested arrays use deepEquals, so element equality
	 * rests on the equals methods of the frame, breakpoint, monitor and group classes.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		ThreadListDeltaPacketImpl other = (ThreadListDeltaPacketImpl) obj;
		return selection == other.selection
			&& Arrays.equals(daemon, other.daemon)
			&& Arrays.equals(system, other.system)
			&& Arrays.equals(ids, other.ids)
			&& Arrays.equals(names, other.names)
			&& Arrays.equals(suspended, other.suspended)
			&& Arrays.equals(stepping, other.stepping)
			&& Arrays.equals(hasEndedStep, other.hasEndedStep)
			&& Arrays.deepEquals(frames, other.frames)
			&& Arrays.deepEquals(breakpoints, other.breakpoints)
			&& Arrays.equals(contendedMonitor, other.contendedMonitor)
			&& Arrays.equals(waitingMonitor, other.waitingMonitor)
			&& Arrays.deepEquals(ownedMonitors, other.ownedMonitors)
			&& Arrays.equals(threadGroups, other.threadGroups)
			&& Arrays.equals(isNew, other.isNew)
			&& Arrays.equals(isModified, other.isModified)
			&& Arrays.equals(isDead, other.isDead);
	}
}
