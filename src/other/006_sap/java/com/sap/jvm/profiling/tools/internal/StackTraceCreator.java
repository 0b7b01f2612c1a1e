/*
 * Drives the VM profiler to record allocation stack traces of a controlled shape and depth. main
 * starts profiling into the given file and sends an allocation trace enable command through a
 * CommandHandler on the returned stream. It then has one of two creators build random call chains
 * through the ten mutually recursive frame methods. Each chain ends in one allocation of the class
 * held in the shared static classToAllocate: this class itself, or, in the many-classes mode,
 * classes loaded by fresh CloneClassLoader instances. Optionally a stop command is sent before the
 * stream is closed.
 */
package com.sap.jvm.profiling.tools.internal;

import com.sap.jvm.monitor.profiling.VmProfiling;
import com.sap.jvm.profiling.CommandHandler;
import com.sap.jvm.profiling.ProfilingFactory;
import com.sap.jvm.profiling.control.command.ControlCommandFactory;
import com.sap.jvm.profiling.control.command.StopProfilingCommand;
import com.sap.jvm.profiling.memory.command.AllocationTraceConfiguration;
import com.sap.jvm.profiling.memory.command.AllocationTraceType;
import com.sap.jvm.profiling.memory.command.MemoryCommandFactory;
import com.sap.jvm.profiling.util.CloneClassLoader;

import java.io.IOException;
import java.io.OutputStream;

public class StackTraceCreator {
	
	/**
	 * the class to allocate 
	 */
	private static Class<?> classToAllocate = null;

	/**
	 * Main method
	 * 
	 * @param args the command line arguments
	 */
	public static void main(String[] args) throws IOException, InstantiationException, IllegalAccessException, ClassNotFoundException {
		if(args.length < 2) {
			System.out.println("StackStressTest <prf-file> <type> [stop-explicitely] [args]");
			System.out.println();
			System.out.println("\"few-methods\" <min-frames> <max-frames> <nr-of-stacks>");
			System.out.println("\"few-methods-many-classes\" <min-frames> <max-frames> <nr-of-stacks> <nr-of-classes>");
			System.exit(1);
		}
		String fileName = args[0];
		OutputStream stream = VmProfiling.startProfiling(fileName);
		CommandHandler handler = ProfilingFactory.createCommandHandler(stream);
		ControlCommandFactory ctrlCmd = ProfilingFactory.createControlCommandFactory();
		MemoryCommandFactory memCmd = ProfilingFactory.createMemoryCommandFactory();
		StopProfilingCommand stopCommand = ctrlCmd.createStopProfilingCommand();
		// index is where the numeric mode arguments begin. Example: "prf few-methods
		// stop-explicitely 5 20 100" keeps index 3 and the stop command; "prf few-methods 5 20
		// 100" finds "5" in args[2], drops the stop command and lowers index to 2. With exactly
		// two arguments the stop command is kept and index stays 3.
		int index = 3;
		if(args.length > 2) {
			if(!args[2].equals("stop-explicitely")) {
				stopCommand = null;
				index--;
			}
		}
		if(args[1].equals("few-methods")) {
			// Traces allocations without object ids, filtered by this class's name, which is the
			// name of every class the frame methods instantiate, whichever loader defined it. It
			// is sent before any stack is built, so tracing is on for every allocation below.
			AllocationTraceConfiguration config = new AllocationTraceConfiguration(AllocationTraceType.NO_OBJECT_IDS);
			config.setAllocatedObjectClassFilter(StackTraceCreator.class.getName());
			handler.sendCommand(memCmd.createEnableAllocationTraceCommand(config));
			int minFrames = Integer.parseInt(args[index+0]);
			int maxFrames = Integer.parseInt(args[index+1]);
			int nrOfStacks = Integer.parseInt(args[index+2]);
			createFewMethodStackTraces(minFrames, maxFrames, nrOfStacks);
		} else if(args[1].equals("few-methods-many-classes")) {
			// Same setup as the few-methods branch; a type matching neither branch enables no
			// tracing, and only the stop and close below run.
			AllocationTraceConfiguration config = new AllocationTraceConfiguration(AllocationTraceType.NO_OBJECT_IDS);
			config.setAllocatedObjectClassFilter(StackTraceCreator.class.getName());
			handler.sendCommand(memCmd.createEnableAllocationTraceCommand(config));
			int minFrames = Integer.parseInt(args[index+0]);
			int maxFrames = Integer.parseInt(args[index+1]);
			int nrOfStacks = Integer.parseInt(args[index+2]);
			int nrOfClasses = Integer.parseInt(args[index+3]);
			createFewMethodManyClassesStackTraces(minFrames, maxFrames, nrOfStacks, nrOfClasses);
		}
		// The stop command is written to the same stream, so it must come before the close.
		if(stopCommand != null) {
			handler.sendCommand(stopCommand);
		}
		stream.close();
	}

	/**
	 * Builds nrOfStacks random stacks and spreads them over nrOfClasses freshly loaded classes.
	 * leftForThisClass is a fractional budget: each load adds nrOfStacks/nrOfClasses, and each
	 * stack spends one. Example with 10 stacks and 4 classes, a share of 2.5: loads happen at
	 * stacks 0, 3, 5 and 8, giving 3, 2, 3 and 2 stacks per class. With nrOfClasses 0 the share is
	 * infinite, so one class serves all stacks.
	 */
	private static void createFewMethodManyClassesStackTraces(int minFrames, int maxFrames, int nrOfStacks, int nrOfClasses) throws InstantiationException, IllegalAccessException, ClassNotFoundException {
		double leftForThisClass = 0;
		for(int i=0; i<nrOfStacks; i++) {
			if(leftForThisClass <= 0) {
				CloneClassLoader cl = new CloneClassLoader(StackTraceCreator.class.getClassLoader(), new String[0]);
				classToAllocate = cl.loadClass(StackTraceCreator.class.getName());
				leftForThisClass += ((double)nrOfStacks)/nrOfClasses;
			}
			leftForThisClass--;
			// Length is uniform over minFrames..maxFrames inclusive: with 5 and 20,
			// Math.random()*16 truncates to 0..15, and adding 5 gives 5..20.
			int len = (int)(Math.random()*(maxFrames-minFrames+1)) + minFrames;
			int stack[] = new int[len];
			for(int j=0; j<len; j++) {
				// Each entry, 0..9, picks the frame method that handles the next level.
				stack[j] = (int)(Math.random()*10d);
			}
			// The chain is frame0 plus one frame per entry, so len+1 frame methods deep; the
			// returned object is discarded.
			frame0(0, stack);
		}
	}

	/**
	 * Like the many-classes variant, except that every stack allocates StackTraceCreator itself
	 * through classToAllocate.
	 */
	private static void createFewMethodStackTraces(int minFrames, int maxFrames, int nrOfStacks) throws InstantiationException, IllegalAccessException {
		classToAllocate = StackTraceCreator.class;
		for(int i=0; i<nrOfStacks; i++) {
			// Same inclusive length rule as in createFewMethodManyClassesStackTraces.
			int len = (int)(Math.random()*(maxFrames-minFrames+1)) + minFrames;
			int stack[] = new int[len];
			for(int j=0; j<len; j++) {
				stack[j] = (int)(Math.random()*10d);
			}
			frame0(0, stack);
		}
	}
	
	/**
	 * One recursive step of a generated stack: at position i it calls the frame method chosen by
	 * stack[i] with i+1, and once i reaches stack.length it allocates one object and returns it
	 * back up the chain. Example for stack {3,7}: frame0(0) calls frame3(1), which calls
	 * frame7(2), which allocates. The default branch takes 9, since the creators only store values
	 * 0..9.
	 */
	private static Object frame0(int i, int[] stack) throws InstantiationException, IllegalAccessException {
		if(i == stack.length) {
			//only this frame
			if(classToAllocate != null) {
				return classToAllocate.newInstance();
			}
			return new StackTraceCreator();
		}
		switch (stack[i]) {
		case 0:
			return frame0(i+1, stack);
		case 1:
			return frame1(i+1, stack);
		case 2:
			return frame2(i+1, stack);
		case 3:
			return frame3(i+1, stack);
		case 4:
			return frame4(i+1, stack);
		case 5:
			return frame5(i+1, stack);
		case 6:
			return frame6(i+1, stack);
		case 7:
			return frame7(i+1, stack);
		case 8:
			return frame8(i+1, stack);
		default:
			return frame9(i+1, stack);
		}
	}
	
	/**
	 * Reached when the previous entry is 1; its body matches frame0.
	 */
	private static Object frame1(int i, int[] stack) throws InstantiationException, IllegalAccessException {
		if(i == stack.length) {
			//only this frame
			if(classToAllocate != null) {
				return classToAllocate.newInstance();
			}
			return new StackTraceCreator();
		}
		switch (stack[i]) {
		case 0:
			return frame0(i+1, stack);
		case 1:
			return frame1(i+1, stack);
		case 2:
			return frame2(i+1, stack);
		case 3:
			return frame3(i+1, stack);
		case 4:
			return frame4(i+1, stack);
		case 5:
			return frame5(i+1, stack);
		case 6:
			return frame6(i+1, stack);
		case 7:
			return frame7(i+1, stack);
		case 8:
			return frame8(i+1, stack);
		default:
			return frame9(i+1, stack);
		}
	}
	
	/**
	 * Reached when the previous entry is 2; its body matches frame0.
	 */
	private static Object frame2(int i, int[] stack) throws InstantiationException, IllegalAccessException {
		if(i == stack.length) {
			//only this frame
			if(classToAllocate != null) {
				return classToAllocate.newInstance();
			}
			return new StackTraceCreator();
		}
		switch (stack[i]) {
		case 0:
			return frame0(i+1, stack);
		case 1:
			return frame1(i+1, stack);
		case 2:
			return frame2(i+1, stack);
		case 3:
			return frame3(i+1, stack);
		case 4:
			return frame4(i+1, stack);
		case 5:
			return frame5(i+1, stack);
		case 6:
			return frame6(i+1, stack);
		case 7:
			return frame7(i+1, stack);
		case 8:
			return frame8(i+1, stack);
		default:
			return frame9(i+1, stack);
		}
	}
	
	/**
	 * Reached when the previous entry is 3; its body matches frame0.
	 */
	private static Object frame3(int i, int[] stack) throws InstantiationException, IllegalAccessException {
		if(i == stack.length) {
			//only this frame
			if(classToAllocate != null) {
				return classToAllocate.newInstance();
			}
			return new StackTraceCreator();
		}
		switch (stack[i]) {
		case 0:
			return frame0(i+1, stack);
		case 1:
			return frame1(i+1, stack);
		case 2:
			return frame2(i+1, stack);
		case 3:
			return frame3(i+1, stack);
		case 4:
			return frame4(i+1, stack);
		case 5:
			return frame5(i+1, stack);
		case 6:
			return frame6(i+1, stack);
		case 7:
			return frame7(i+1, stack);
		case 8:
			return frame8(i+1, stack);
		default:
			return frame9(i+1, stack);
		}
	}
	
	/**
	 * Reached when the previous entry is 4; its body matches frame0.
	 */
	private static Object frame4(int i, int[] stack) throws InstantiationException, IllegalAccessException {
		if(i == stack.length) {
			//only this frame
			if(classToAllocate != null) {
				return classToAllocate.newInstance();
			}
			return new StackTraceCreator();
		}
		switch (stack[i]) {
		case 0:
			return frame0(i+1, stack);
		case 1:
			return frame1(i+1, stack);
		case 2:
			return frame2(i+1, stack);
		case 3:
			return frame3(i+1, stack);
		case 4:
			return frame4(i+1, stack);
		case 5:
			return frame5(i+1, stack);
		case 6:
			return frame6(i+1, stack);
		case 7:
			return frame7(i+1, stack);
		case 8:
			return frame8(i+1, stack);
		default:
			return frame9(i+1, stack);
		}
	}
	
	/**
	 * Reached when the previous entry is 5; its body matches frame0.
	 */
	private static Object frame5(int i, int[] stack) throws InstantiationException, IllegalAccessException {
		if(i == stack.length) {
			//only this frame
			if(classToAllocate != null) {
				return classToAllocate.newInstance();
			}
			return new StackTraceCreator();
		}
		switch (stack[i]) {
		case 0:
			return frame0(i+1, stack);
		case 1:
			return frame1(i+1, stack);
		case 2:
			return frame2(i+1, stack);
		case 3:
			return frame3(i+1, stack);
		case 4:
			return frame4(i+1, stack);
		case 5:
			return frame5(i+1, stack);
		case 6:
			return frame6(i+1, stack);
		case 7:
			return frame7(i+1, stack);
		case 8:
			return frame8(i+1, stack);
		default:
			return frame9(i+1, stack);
		}
	}
	
	/**
	 * Reached when the previous entry is 6; its body matches frame0.
	 */
	private static Object frame6(int i, int[] stack) throws InstantiationException, IllegalAccessException {
		if(i == stack.length) {
			//only this frame
			if(classToAllocate != null) {
				return classToAllocate.newInstance();
			}
			return new StackTraceCreator();
		}
		switch (stack[i]) {
		case 0:
			return frame0(i+1, stack);
		case 1:
			return frame1(i+1, stack);
		case 2:
			return frame2(i+1, stack);
		case 3:
			return frame3(i+1, stack);
		case 4:
			return frame4(i+1, stack);
		case 5:
			return frame5(i+1, stack);
		case 6:
			return frame6(i+1, stack);
		case 7:
			return frame7(i+1, stack);
		case 8:
			return frame8(i+1, stack);
		default:
			return frame9(i+1, stack);
		}
	}
	
	/**
	 * Reached when the previous entry is 7; its body matches frame0.
	 */
	private static Object frame7(int i, int[] stack) throws InstantiationException, IllegalAccessException {
		if(i == stack.length) {
			//only this frame
			if(classToAllocate != null) {
				return classToAllocate.newInstance();
			}
			return new StackTraceCreator();
		}
		switch (stack[i]) {
		case 0:
			return frame0(i+1, stack);
		case 1:
			return frame1(i+1, stack);
		case 2:
			return frame2(i+1, stack);
		case 3:
			return frame3(i+1, stack);
		case 4:
			return frame4(i+1, stack);
		case 5:
			return frame5(i+1, stack);
		case 6:
			return frame6(i+1, stack);
		case 7:
			return frame7(i+1, stack);
		case 8:
			return frame8(i+1, stack);
		default:
			return frame9(i+1, stack);
		}
	}
	
	/**
	 * Reached when the previous entry is 8; its body matches frame0.
	 */
	private static Object frame8(int i, int[] stack) throws InstantiationException, IllegalAccessException {
		if(i == stack.length) {
			//only this frame
			if(classToAllocate != null) {
				return classToAllocate.newInstance();
			}
			return new StackTraceCreator();
		}
		switch (stack[i]) {
		case 0:
			return frame0(i+1, stack);
		case 1:
			return frame1(i+1, stack);
		case 2:
			return frame2(i+1, stack);
		case 3:
			return frame3(i+1, stack);
		case 4:
			return frame4(i+1, stack);
		case 5:
			return frame5(i+1, stack);
		case 6:
			return frame6(i+1, stack);
		case 7:
			return frame7(i+1, stack);
		case 8:
			return frame8(i+1, stack);
		default:
			return frame9(i+1, stack);
		}
	}
	
	/**
	 * Reached through the default branch when the previous entry is 9; its body matches frame0.
	 */
	private static Object frame9(int i, int[] stack) throws InstantiationException, IllegalAccessException {
		if(i == stack.length) {
			//only this frame
			if(classToAllocate != null) {
				return classToAllocate.newInstance();
			}
			return new StackTraceCreator();
		}
		switch (stack[i]) {
		case 0:
			return frame0(i+1, stack);
		case 1:
			return frame1(i+1, stack);
		case 2:
			return frame2(i+1, stack);
		case 3:
			return frame3(i+1, stack);
		case 4:
			return frame4(i+1, stack);
		case 5:
			return frame5(i+1, stack);
		case 6:
			return frame6(i+1, stack);
		case 7:
			return frame7(i+1, stack);
		case 8:
			return frame8(i+1, stack);
		default:
			return frame9(i+1, stack);
		}
	}
}
