package com.sap.jvm.profiling.impl.core;

import com.sap.jvm.profiling.core.ThreadInfo;
import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.impl.core.event.ThreadWithAnnotationsStartedImpl;
import com.sap.jvm.profiling.impl.core.type.MethodObjectImpl;
import com.sap.jvm.profiling.impl.method.event.MethodParameterEntryEventImpl;
import com.sap.jvm.profiling.impl.method.parameters.MethodParametersImpl;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.method.event.MethodParameterEntryEvent;
import com.sap.jvm.profiling.method.event.MethodParametersDefinition;
import com.sap.jvm.profiling.method.parameters.Parameter;
import com.sap.jvm.profiling.resource.PacketResourceWriter;

import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Stack;

/**
 * Per-thread state: name and annotations with their own change counter, a stack of method
 * parameter entry events, and the pending entry event being built from parameters plus entry time
 * parts. Readers can compare the two change counters to detect changes.
 */
public final class ThreadInfoImpl implements ThreadInfo {
	private final char index;
	private final long javaId;

	private long changeCount;
	private long parameterChangeCount;

	private MethodParameterEntryEventImpl entryEvents[];
	private int                           entryEventsTop;
	private UTF8String                    name;
	private MethodParametersImpl          currParams;
	private ArrayList<Parameter>          exitParams;
	// if the ThreadWithAnnotationsStartedImpl was not yet returned ==> the Annotations are not yet set!
	private ThreadAnnotationImpl[]        annotations;
	private long                          timeStamp; 
	private long                          cpuUserTime;
	private long                          cpuSystemTime;
	// number of missing entry event times in order to decide whether all parts got arrived
	// (start of procedure dump is already existing!)
	private int                           nrOfEntryEventTimes;
	// note that this only exists if there exist an entry time stamp/event => otherwise joining is not possible!
	private int                           stackTraceIndex;
	// type of the dump != 0 (this should have same range as command extension type!)
	private byte type;
	
	/**
	 * cpu time spent by this thread since the EntryEvent started.  There might 
	 * be more than one EntryEvent in a time since nested MethodEntry and MethodExitTimes
	 * could arrive for the same method  !
	 */
	private long tbsCpuTime;
	/**
	 * The last method exit event, with corresponding method exit time's, does not pop the
	 * last Stack entry. This is only done when either the next method exit or the next method is coming.
	 * 
	 * Therefore we save the changes to be made in this variable and add it with the next method exit AND in any other case
	 *  where we forward something to the filter (another method parameters with it the entry could be thrown away)
	 * 
	 *  possible values are -1, 0 and 1
	 */
	private int                           entryStackFixup;
	
	private boolean                       isDead = false;

	private ThreadInfoImpl(char index,
	                       long javaId,
	                       UTF8String name,
	                       Stack<MethodParameterEntryEventImpl> entryEvents,
	                       ThreadAnnotationImpl[] annotations,
	                       long initialChangeCount) {
		assert name != null;

		this.index = index;
		this.javaId = javaId;
		this.name = name;
		// The stack starts with 32 slots and doubles in pushMethodParameterEntryEvent;
		// entryEventsTop == -1 means empty.
		this.entryEvents = new MethodParameterEntryEventImpl[32];
		entryEventsTop = -1;
		this.annotations = annotations;
		timeStamp = -1;
		cpuUserTime = -1;
		cpuSystemTime = -1;
		tbsCpuTime = 0;
		// Both counters start from the same value and only ever increase.
		changeCount = initialChangeCount;
		parameterChangeCount = initialChangeCount;
	}

	public static ThreadInfoImpl createNew(char index,
	                                       long javaId,
	                                       UTF8String name,
	                                       ThreadAnnotationImpl[] annotations,
	                                       long initialChangeCount) {
		return new ThreadInfoImpl(index, javaId, name, new Stack<MethodParameterEntryEventImpl>(), annotations, initialChangeCount);
	}
	
	/**
	 * get the time spent inside of this thread since the last time it has been set
	 * to zero
	 * @return time spent in nsec.
	 */
	public long getTbsCpuTime() {
		return tbsCpuTime;
	}

	public void setTbsCpuTime(long tbsCpuTime) {
		this.tbsCpuTime = tbsCpuTime;
	}

	public void changeName(UTF8String newName) {
		name = newName;
		changeCount++;
	}

	public void changeUser(UTF8String newUser, MappingInformation mapInfo) {
		assert newUser != null;
		// With no annotations yet, a one-slot array is created holding only the user at slot 0.
		if(this.annotations == null) {
			// then this was not yet set!
			this.annotations = new ThreadAnnotationImpl[1];
			this.annotations[0] = new ThreadAnnotationImpl(0, newUser, mapInfo);
		} else {
			this.annotations[0].setValue(newUser);
		}
		changeCount++;
	}
	
	public void changeAnnotation(int slot, UTF8String annotation) {
		assert annotation != null;
		annotations[slot].setValue(annotation);
		changeCount++;
	}

	/**
	 * push the event onto the entry event stack, growing the stack if needed
	 */
	public void pushMethodParameterEntryEvent(MethodParameterEntryEventImpl event) {
		// The top is raised before the bounds check, so it equals the length exactly when the
		// array is full. Example: with 32 slots the 33rd push sees top 32 and copies 32 entries
		// into a 64-slot array.
		entryEventsTop++;
		
		if(entryEventsTop == entryEvents.length) {
			MethodParameterEntryEventImpl[] entryEvents2 = new MethodParameterEntryEventImpl[entryEventsTop * 2];
			System.arraycopy(entryEvents, 0, entryEvents2, 0, entryEventsTop);
			entryEvents = entryEvents2;
		}
		entryEvents[entryEventsTop] = event;

		parameterChangeCount++;
	}

	public void popMethodParameterEntryEvent() {
		assert entryEventsTop >= 0;
		// Only the top moves; the slot keeps its event until the next push overwrites it, which
		// unhideLastPoppedEntryEvent relies on.
		entryEventsTop--;
		parameterChangeCount++;
	}

	@Override
	public char getIndex() {
		return index;
	}

	@Override
	public UTF8String getNameUTF() {
		return name;
	}

	@Override
	public long getThreadId() {
		return javaId;
	}

	@Override
	public UTF8String getUserUTF() {
		// Annotation slots: 0 user, 1 session id, 2 request id, 3 application name.
		return annotations == null ? null : annotations[0].getValue();
	}
	
	@Override
	public UTF8String getSessionIdUTF() {
		return annotations == null || annotations.length <= 1 ? null : annotations[1].getValue();
	}
	
	@Override
	public UTF8String getRequestIdUTF() {
		return annotations == null || annotations.length <= 2 ? null : annotations[2].getValue();
	}
	
	@Override
	public UTF8String getApplicationNameUTF() {
		return annotations == null || annotations.length <= 3 ? null : annotations[3].getValue();
	}
	
	@Override
	public ThreadAnnotationImpl[] getAnnotations() {
		return annotations;
	}

	@Override
	public MethodParameterEntryEventImpl getMethodParameterEntryEvent() {
		if(entryEventsTop >= 0) {
			return entryEvents[entryEventsTop];
		}
		return null;
	}
	
	@Override
	public MethodParameterEntryEvent[] getEntryEvents() {
		// Returns the backing array itself, which may be longer than the live stack; only indexes
		// up to getEntryEventTop() are meaningful.
		return entryEvents ;
	}
	
	@Override
	public int getEntryEventTop() {
		// Applies the pending fixup: -1 hides the top entry, +1 exposes the slot just popped.
		// Example: top 3 with fixup -1 reports 2.
		return entryEventsTop + entryStackFixup;
	}

	/**
	 * Without a parameter definition, parameters are collected as exit parameters until
	 * getAndRemoveExitParameters. Otherwise they go into the current parameters, and an entry
	 * event may be built once those report completion.
	 */
	public MethodParameterEntryEventImpl addParameter(MappingInformation mapInfo, Parameter parameter) {
		assert nrOfEntryEventTimes >= 0;

		if(currParams == null){
			// place it on a stack!
			if(exitParams == null) {
				exitParams = new ArrayList<Parameter>();
			}
			exitParams.add(parameter);
			return null;
		}

		if(currParams.addParameter(parameter)) {
			return getEntryEventIfFinished(mapInfo);
		}
		return null;
	}
	
	public ArrayList<Parameter> getAndRemoveExitParameters(){
		ArrayList<Parameter> result = exitParams;
		exitParams = null;
		return result;
	}
	
	/**
	 * get the method belonging to the current MethodParameterEntryEvent
	 * @return MethodObject
	 */
	public MethodObject getCurrentMptMethod() {
		// Only valid between setParameterDefinition and the emitted entry event; currParams is
		// null otherwise.
		return currParams.getMethod();
	}
	
	private MethodParameterEntryEventImpl getEntryEventIfFinished(MappingInformation mapInfo) {
		assert nrOfEntryEventTimes >= 0;

		// Emits only when no entry time parts are outstanding. Clearing currParams lets the next
		// setParameterDefinition pass its assertion and routes later parameters to exitParams.
		if(nrOfEntryEventTimes == 0) {
			MethodParametersImpl params = currParams;
			currParams = null;
			mapInfo.setThreadInfo(this.index, this);
			return new MethodParameterEntryEventImpl(mapInfo, this.index, params, timeStamp, cpuUserTime, cpuSystemTime, stackTraceIndex, type);
		}

		return null;
	}

	/**
	 * Starts a new pending entry; must not be called while one is still pending.
	 */
	public void setParameterDefinition(MethodParametersDefinition definition,
	                                   MethodObjectImpl method,
	                                   int stackTraceIndex, byte type) {
		assert currParams == null;
		currParams = new MethodParametersImpl(definition, method);
		this.stackTraceIndex = stackTraceIndex;
		this.type = type;
	}

	public void print(PrintStream stream) {
		stream.print("Thread id ");
		// The long thread id is narrowed to int for printing only.
		stream.print((int)getThreadId());
		stream.print(", name \"");
		stream.print(getNameUTF().toString());
		stream.print("\", user \"");
		stream.print(getUser());
		stream.print("\"");
	}

	public void write(PacketResourceWriter writer) throws IOException {
		ThreadWithAnnotationsStartedImpl.write(writer, this);
		// Writes the thread start record first, then the live entry events from bottom to top,
		// skipping null slots; entryStackFixup is not applied here.
		for (int i = 0; i <= entryEventsTop;i++){
			if(entryEvents[i] != null){
				entryEvents[i].write(writer);
			}
		}
	}

	@Override
	public String getApplicationName() {
		return getApplicationNameUTF() == null ? null : getApplicationNameUTF().toString();
	}

	@Override
	public String getName() {
		return getNameUTF() == null ? null : getNameUTF().toString();
	}

	@Override
	public String getRequestId() {
		return getRequestIdUTF() == null ? null : getRequestIdUTF().toString();
	}

	@Override
	public String getSessionId() {
		return getSessionIdUTF() == null ? null :  getSessionIdUTF().toString();
	}

	@Override
	public String getUser() {
		return getUserUTF() == null ? null : getUserUTF().toString();
	
	}

	/**
	 * Exit times share the fields read by getEntryEventIfFinished, so they end up in the next
	 * emitted entry event unless overwritten.
	 */
	public void setExitTimeStamp(long timeStamp){
		this.timeStamp = timeStamp;
	}
	
	public long getTimeStamp() {
		return this.timeStamp;
	}
	
	public void setExitCpuUserTime(long cpuTime){
		this.cpuUserTime = cpuTime;
	}
	
	public long getCpuUserTime() {
		return this.cpuUserTime;
	}
	
	public void setExitCpuSystemTime(long cpuTime){
		this.cpuSystemTime = cpuTime;
	}
	
	public long getCpuSystemTime() {
		return this.cpuSystemTime;
	}
	
	/**
	 * Number of entry time parts still expected; setEntryCpuTime and setEntryTimeStamp each
	 * decrement it. Example: 2 means both a time stamp and a cpu time must arrive.
	 */
	public void setNrOfEntryEventTimes(int nr){
		this.nrOfEntryEventTimes = nr;
	}
	
	public MethodParameterEntryEventImpl setEntryCpuTime(MappingInformation mapInfo, long cpuUserTime, long cpuSystemTime){
		assert this.nrOfEntryEventTimes > 0;
		this.cpuUserTime = cpuUserTime;
		this.cpuSystemTime = cpuSystemTime;
		// User and system cpu time arrive together and count as a single part.
		this.nrOfEntryEventTimes--;
		return getEntryEventIfFinished(mapInfo);
	}
	
	public MethodParameterEntryEventImpl setEntryTimeStamp(MappingInformation mapInfo, long timeStamp){
		assert this.nrOfEntryEventTimes > 0;
		this.timeStamp = timeStamp;
		this.nrOfEntryEventTimes--;
		return getEntryEventIfFinished(mapInfo);
	}

	@Override
	public long getNameOrAnnotationChangeCount() {
		return changeCount;
	}

	@Override
	public long getParameterChangeCount() {
		return parameterChangeCount;
	}

	@Override
	public void hideTopEntryEvent() {
		// Only one hide or unhide may be pending; the fixup must be reset via
		// undoEntryStackChanges first.
		assert entryEvents.length > 0;
		assert entryEventsTop >= 0;
		assert entryStackFixup == 0;
		entryStackFixup = -1;
		parameterChangeCount++;
	}
	
	@Override
	public void unhideLastPoppedEntryEvent() {
		assert entryEvents.length > 0;
		assert entryStackFixup == 0;
		// Relies on pop leaving the event in its slot just above the top.
		entryStackFixup = 1;
		parameterChangeCount++;
	} 

	/**
	 * undo any changes done by hideTopEntryEvent() or unhideLastPoppedEntryEvent()
	 */
	@Override
	public void undoEntryStackChanges() {
		// The counter is bumped only on a real change, so readers see no change when nothing was
		// hidden.
		if(entryStackFixup != 0){
			entryStackFixup = 0;
			parameterChangeCount++;
		}
	}

	public void setDead() {
		isDead = true;
	}
	
	@Override
	public boolean isDead() {
		return isDead;
	}

	@Override
	public boolean isValid() {
		// note : -1 is here bad
		return index != '\uffff' && !isDead;
	}
}
