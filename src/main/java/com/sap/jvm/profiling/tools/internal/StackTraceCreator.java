package com.sap.jvm.profiling.tools.internal;

import com.sap.jvm.monitor.profiling.VmProfiling;
import com.sap.jvm.profiling.CommandHandler;
import com.sap.jvm.profiling.ProfilingFactory;
import com.sap.jvm.profiling.control.command.ControlCommandFactory;
import com.sap.jvm.profiling.control.command.StopProfilingCommand;
import com.sap.jvm.profiling.memory.command.AllocationTraceConfiguration;
import com.sap.jvm.profiling.memory.command.AllocationTraceType;
import com.sap.jvm.profiling.memory.command.MemoryCommandFactory;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Creates stack traces.
 */
public class StackTraceCreator {
    
  /**
   * The class of the allocated objects in the stack traces
   * (can be redefined).
   */
  private static Class<?> classToAllocate;
  
  /**
   * This class creates stack traces.
   * 
   * The first argument is the name of the profiling file to start the
   * profiling with. The following arguments specifies the type of trace to
   * create.
   * 
   *   <tt>few-methods &lt;min-frames&gt; &lt;max-frames&gt;
   *       &lt;nr-of-stacks&gt;</tt>  
   *   Creates <tt>&lt;nr-of-stacks&gt;</tt> stacks each having a size
   *   between <tt>&lt;min-frames&gt;</tt> and <tt>&lt;max-frames&gt;</tt>
   *   that (the stack frames) allocate instances of this class in a
   *   recursive way having a similar frequency.
   *
   *   <tt>few-methods-many-classes &lt;min-frames&gt; &lt;max-frames&gt;
   *       &lt;nr-of-stacks&gt; &lt;nr-of-classes&gt;</tt>  
   *   Creates also <tt>&lt;nr-of-stacks&gt;</tt> stacks each having a size
   *   between <tt>&lt;min-frames&gt;</tt> and <tt>&lt;max-frames&gt;</tt> but
   *   equally spreads the allocated instance types into
   *   <tt>&lt;nr-of-classes&gt;</tt> different classes. 
   * 
   * @param args First argument is the name of the profiling file,
   *             others see above.
   */
  public static void main(String[] args) throws IOException,
                                                InstantiationException,
                                                IllegalAccessException,
                                                ClassNotFoundException {
    // Only the file name and type are checked here. Missing or non-numeric trace arguments surface
    // later as exceptions from the array access or Integer.parseInt.
    if (args.length < 2) {
      System.out.println("StackStressTest <prf-file> <type> [stop-explicitely] [args]");
      System.out.println();
      System.out.println("\"few-methods\" <min-frames> <max-frames> <nr-of-stacks>");
      System.out.println("\"few-methods-many-classes\" <min-frames> <max-frames> <nr-of-stacks> <nr-of-classes>");

      System.exit(1);
    }
    
    // get the name of the profiling file
    String fileName = args[0];
    
    // start profiling
    OutputStream stream = VmProfiling.startProfiling(fileName);
    
    // prepare command generation
    CommandHandler handler = ProfilingFactory.createCommandHandler(stream);
    ControlCommandFactory ctrlCmd = ProfilingFactory.createControlCommandFactory();
    MemoryCommandFactory memCmd = ProfilingFactory.createMemoryCommandFactory();
    
    StopProfilingCommand stopCommand = ctrlCmd.createStopProfilingCommand();
    
    // Numeric arguments start at index 3 when "stop-explicitely" is given as the third argument,
    // and at index 2 when something else is there. With only two arguments the index stays 3, so
    // either trace type fails when it reads its first number.
    int index = 3;
    // Any third argument other than "stop-explicitely" is read as the first number. In that case
    // no stop command is sent and profiling ends only by closing the stream.
    if (args.length > 2 && !args[2].equals("stop-explicitely")) {
      stopCommand = null;
      index--;
    }

    
    // An unknown type matches neither branch. Profiling was already started, so the run only stops
    // or closes the stream below.
    if (args[1].equals("few-methods")) {
      // generate the allocation traces to be filtered
      AllocationTraceConfiguration config =
        new AllocationTraceConfiguration(AllocationTraceType.NO_OBJECT_IDS);
      // Only instances of this class's name are traced. The int arrays and loaders created while
      // building the stacks are therefore left out.
      config.setAllocatedObjectClassFilter(StackTraceCreator.class.getName());
      // Tracing is enabled before any stack runs, so the first allocation is already captured.
      handler.sendCommand(memCmd.createEnableAllocationTraceCommand(config));
      
      // extract remaining arguments
      int minFrames = Integer.parseInt(args[index + 0]);
      int maxFrames = Integer.parseInt(args[index + 1]);
      int nrOfStacks = Integer.parseInt(args[index + 2]);
      
      // create
      createFewMethodStackTraces(minFrames, maxFrames, nrOfStacks);
    } else if (args[1].equals("few-methods-many-classes")) {
      // generate the allocation traces to be filtered
      AllocationTraceConfiguration config =
        new AllocationTraceConfiguration(AllocationTraceType.NO_OBJECT_IDS);
      config.setAllocatedObjectClassFilter(StackTraceCreator.class.getName());
      handler.sendCommand(memCmd.createEnableAllocationTraceCommand(config));
      
      // extract remaining arguments
      int minFrames = Integer.parseInt(args[index + 0]);
      int maxFrames = Integer.parseInt(args[index + 1]);
      int nrOfStacks = Integer.parseInt(args[index + 2]);
      int nrOfClasses = Integer.parseInt(args[index + 3]);
      
      // create
      createFewMethodManyClassesStackTraces(minFrames, maxFrames, nrOfStacks,
                                              nrOfClasses);
    }
    
    // stop the profiling
    if (stopCommand != null) {
      // The stop command is sent only when "stop-explicitely" was given or there were just two
      // arguments. It goes out before the stream is closed.
      handler.sendCommand(stopCommand);
    }
    // Closed in every case, whether or not a stop command was sent.
    stream.close();
  }
  
  /**
   * Creates stack traces by randomly executing one of the stack frame
   * methods at every level. The allocated class is a clone of
   * <tt>StackTraceCreator</tt> loaded by a fresh class loader, spreading
   * the stacks over the number of classes.
   * 
   * @param minFrames The minimum number of frames per stack.
   * @param maxFrames The maximum number of frames per stack.
   * @param nrOfStacks The number of times stacks are executed.
   * @param nrOfClasses The number of classes to map the
   *                    <tt>StackTraceCreator</tt> to.
   */
  private static void createFewMethodManyClassesStackTraces(int minFrames, int maxFrames, int nrOfStacks, int nrOfClasses) throws InstantiationException, IllegalAccessException, ClassNotFoundException {
    // Quota of stacks still owed to the current class. The remainder carries over, so the stacks
    // spread evenly when nrOfStacks is not a multiple of nrOfClasses. Example: 10 stacks and 4
    // classes give 2.5 per class, so the classes get 3, 2, 3 and 2 stacks.
    double leftForThisClass = 0d;
    for (int i = 0; i < nrOfStacks; i++) {
      // This is true on the first pass, so a new class is always loaded before the first stack. If
      // nrOfClasses is 0, the double division yields Infinity and a single class takes all stacks.
      if (leftForThisClass <= 0d) {
        // Each class gets its own loader instance, so the classes are told apart by loader, not by
        // name. They all share this class's name and therefore pass the name filter set on the
        // trace configuration.
        CloneClassLoader cl =
          new CloneClassLoader(StackTraceCreator.class.getClassLoader());
        classToAllocate = cl.loadClass(StackTraceCreator.class.getName());
        // Added, not assigned, so the deficit from the previous class (a value of 0 or below) is
        // subtracted from the new quota.
        leftForThisClass += (double)nrOfStacks / (double)nrOfClasses;
      }
      leftForThisClass -= 1d;
      
      // Math.random() is in [0, 1), so len lies in [minFrames, maxFrames]. Example: min 3 and max
      // 5 give random*3 floored to 0..2, so len is 3..5. If maxFrames is below minFrames the range
      // collapses, and a negative len makes the array allocation throw.
      int len =
        (int)(Math.random() * (maxFrames - minFrames + 1)) + minFrames; 
      int stack[] = new int[len];
      for (int j = 0; j < len; j++) {
        // Values 0..9 select f0..f9. The fN methods send 9 and anything else to f9 through their
        // default case.
        stack[j] = (int)(Math.random() * 10); 
      }
      // f0 is always the outermost frame, so each trace has len + 1 fN frames. It begins with f0,
      // followed by one frame per array entry.
      f0(0, stack);
    }
  }

  /**
   * Creates stack traces by randomly executing one of the stack frame
   * methods at every level.
   * 
   * @param minFrames The minimum number of frames per stack.
   * @param maxFrames The maximum number of frames per stack.
   * @param nrOfStacks The number of times stacks are executed.
   */
  private static void createFewMethodStackTraces(int minFrames, int maxFrames,
                                                  int nrOfStacks)
                                                    throws InstantiationException,
                                                           IllegalAccessException {
    // All stacks allocate the same class, so traces differ only in the frames above the
    // allocation.
    classToAllocate = StackTraceCreator.class;
    for (int i = 0; i < nrOfStacks; i++) {
      int len = (int)(Math.random() * (maxFrames - minFrames + 1)) + minFrames; 
      int stack[] = new int[len];
      for (int j = 0; j < len; j++) {
        stack[j] = (int)(Math.random() * 10); 
      }
      f0(0, stack);
    }
  }

  
  /**
   * Stack frame 0 that calls the next stack frame according to the
   * stack array.
   * 
   * @param depth The current depth of the stack.
   * @param stack The description of the stack to generate.
   * @return Any object.
   */
  private static Object f0(int depth, int[] stack)
                                                        throws InstantiationException,
                                                               IllegalAccessException {
    // Each frame consumes one array entry. The allocation happens only in the deepest frame, so
    // its trace shows the whole chosen path. An empty array allocates directly in f0.
    if (depth == stack.length) {
      if (classToAllocate != null) {
        // newInstance needs an accessible no-arg constructor. This class has only the implicit
        // public one. The checked exceptions it throws are why every fN declares them.
        return classToAllocate.newInstance();
      } else {
        return new StackTraceCreator();
      }
    } else {
      // draw next level
      switch (stack[depth]) {
      case 0:
        return f0(depth + 1, stack);
      case 1:
        return f1(depth + 1, stack);
      case 2:
        return f2(depth + 1, stack);
      case 3:
        return f3(depth + 1, stack);
      case 4:
        return f4(depth + 1, stack);
      case 5:
        return f5(depth + 1, stack);
      case 6:
        return f6(depth + 1, stack);
      case 7:
        return f7(depth + 1, stack);
      case 8:
        return f8(depth + 1, stack);
      default:
        return f9(depth + 1, stack);
      }
    }
  }

  /**
   * Stack frame 1 that calls the next stack frame according to the
   * stack array.
   * 
   * @param depth The current depth of the stack.
   * @param stack The description of the stack to generate.
   * @return Any object.
   */
  private static Object f1(int depth, int[] stack)
                                                        throws InstantiationException,
                                                               IllegalAccessException {
    // Same body as f0; only the method name differs.
    if (depth == stack.length) {
      if (classToAllocate != null) {
        return classToAllocate.newInstance();
      } else {
        return new StackTraceCreator();
      }
    } else {
      // draw next level
      switch (stack[depth]) {
      case 0:
        return f0(depth + 1, stack);
      case 1:
        return f1(depth + 1, stack);
      case 2:
        return f2(depth + 1, stack);
      case 3:
        return f3(depth + 1, stack);
      case 4:
        return f4(depth + 1, stack);
      case 5:
        return f5(depth + 1, stack);
      case 6:
        return f6(depth + 1, stack);
      case 7:
        return f7(depth + 1, stack);
      case 8:
        return f8(depth + 1, stack);
      default:
        return f9(depth + 1, stack);
      }
    }
  }

  /**
   * Stack frame 2 that calls the next stack frame according to the
   * stack array.
   * 
   * @param depth The current depth of the stack.
   * @param stack The description of the stack to generate.
   * @return Any object.
   */
  private static Object f2(int depth, int[] stack)
                                      throws InstantiationException,
                                             IllegalAccessException {
    // Same body as f0; only the method name differs.
    if (depth == stack.length) {
      if (classToAllocate != null) {
        return classToAllocate.newInstance();
      } else {
        return new StackTraceCreator();
      }
    } else {
      // draw next level
      switch (stack[depth]) {
      case 0:
        return f0(depth + 1, stack);
      case 1:
        return f1(depth + 1, stack);
      case 2:
        return f2(depth + 1, stack);
      case 3:
        return f3(depth + 1, stack);
      case 4:
        return f4(depth + 1, stack);
      case 5:
        return f5(depth + 1, stack);
      case 6:
        return f6(depth + 1, stack);
      case 7:
        return f7(depth + 1, stack);
      case 8:
        return f8(depth + 1, stack);
      default:
        return f9(depth + 1, stack);
      }
    }
  }
  
  /**
   * Stack frame 3 that calls the next stack frame according to the
   * stack array.
   * 
   * @param depth The current depth of the stack.
   * @param stack The description of the stack to generate.
   * @return Any object.
   */
  private static Object f3(int depth, int[] stack)
                                      throws InstantiationException,
                                             IllegalAccessException {
    // Same body as f0; only the method name differs.
    if (depth == stack.length) {
      if (classToAllocate != null) {
        return classToAllocate.newInstance();
      } else {
        return new StackTraceCreator();
      }
    } else {
      // draw next level
      switch (stack[depth]) {
      case 0:
        return f0(depth + 1, stack);
      case 1:
        return f1(depth + 1, stack);
      case 2:
        return f2(depth + 1, stack);
      case 3:
        return f3(depth + 1, stack);
      case 4:
        return f4(depth + 1, stack);
      case 5:
        return f5(depth + 1, stack);
      case 6:
        return f6(depth + 1, stack);
      case 7:
        return f7(depth + 1, stack);
      case 8:
        return f8(depth + 1, stack);
      default:
        return f9(depth + 1, stack);
      }
    }
  }
  
  /**
   * Stack frame 4 that calls the next stack frame according to the
   * stack array.
   * 
   * @param depth The current depth of the stack.
   * @param stack The description of the stack to generate.
   * @return Any object.
   */
  private static Object f4(int depth, int[] stack)
                                      throws InstantiationException,
                                             IllegalAccessException {
    // Same body as f0; only the method name differs.
    if (depth == stack.length) {
      if (classToAllocate != null) {
        return classToAllocate.newInstance();
      } else {
        return new StackTraceCreator();
      }
    } else {
      // draw next level
      switch (stack[depth]) {
      case 0:
        return f0(depth + 1, stack);
      case 1:
        return f1(depth + 1, stack);
      case 2:
        return f2(depth + 1, stack);
      case 3:
        return f3(depth + 1, stack);
      case 4:
        return f4(depth + 1, stack);
      case 5:
        return f5(depth + 1, stack);
      case 6:
        return f6(depth + 1, stack);
      case 7:
        return f7(depth + 1, stack);
      case 8:
        return f8(depth + 1, stack);
      default:
        return f9(depth + 1, stack);
      }
    }
  }
  
  /**
   * Stack frame 5 that calls the next stack frame according to the
   * stack array.
   * 
   * @param depth The current depth of the stack.
   * @param stack The description of the stack to generate.
   * @return Any object.
   */
  private static Object f5(int depth, int[] stack)
                                      throws InstantiationException,
                                             IllegalAccessException {
    // Same body as f0; only the method name differs.
    if (depth == stack.length) {
      if (classToAllocate != null) {
        return classToAllocate.newInstance();
      } else {
        return new StackTraceCreator();
      }
    } else {
      // draw next level
      switch (stack[depth]) {
      case 0:
        return f0(depth + 1, stack);
      case 1:
        return f1(depth + 1, stack);
      case 2:
        return f2(depth + 1, stack);
      case 3:
        return f3(depth + 1, stack);
      case 4:
        return f4(depth + 1, stack);
      case 5:
        return f5(depth + 1, stack);
      case 6:
        return f6(depth + 1, stack);
      case 7:
        return f7(depth + 1, stack);
      case 8:
        return f8(depth + 1, stack);
      default:
        return f9(depth + 1, stack);
      }
    }
  }
  
  /**
   * Stack frame 6 that calls the next stack frame according to the
   * stack array.
   * 
   * @param depth The current depth of the stack.
   * @param stack The description of the stack to generate.
   * @return Any object.
   */
  private static Object f6(int depth, int[] stack)
                                      throws InstantiationException,
                                             IllegalAccessException {
    // Same body as f0; only the method name differs.
    if (depth == stack.length) {
      if (classToAllocate != null) {
        return classToAllocate.newInstance();
      } else {
        return new StackTraceCreator();
      }
    } else {
      // draw next level
      switch (stack[depth]) {
      case 0:
        return f0(depth + 1, stack);
      case 1:
        return f1(depth + 1, stack);
      case 2:
        return f2(depth + 1, stack);
      case 3:
        return f3(depth + 1, stack);
      case 4:
        return f4(depth + 1, stack);
      case 5:
        return f5(depth + 1, stack);
      case 6:
        return f6(depth + 1, stack);
      case 7:
        return f7(depth + 1, stack);
      case 8:
        return f8(depth + 1, stack);
      default:
        return f9(depth + 1, stack);
      }
    }
  }
  
  /**
   * Stack frame 7 that calls the next stack frame according to the
   * stack array.
   * 
   * @param depth The current depth of the stack.
   * @param stack The description of the stack to generate.
   * @return Any object.
   */
  private static Object f7(int depth, int[] stack)
                                      throws InstantiationException,
                                             IllegalAccessException {
    // Same body as f0; only the method name differs.
    if (depth == stack.length) {
      if (classToAllocate != null) {
        return classToAllocate.newInstance();
      } else {
        return new StackTraceCreator();
      }
    } else {
      // draw next level
      switch (stack[depth]) {
      case 0:
        return f0(depth + 1, stack);
      case 1:
        return f1(depth + 1, stack);
      case 2:
        return f2(depth + 1, stack);
      case 3:
        return f3(depth + 1, stack);
      case 4:
        return f4(depth + 1, stack);
      case 5:
        return f5(depth + 1, stack);
      case 6:
        return f6(depth + 1, stack);
      case 7:
        return f7(depth + 1, stack);
      case 8:
        return f8(depth + 1, stack);
      default:
        return f9(depth + 1, stack);
      }
    }
  }
  
  /**
   * Stack frame 8 that calls the next stack frame according to the
   * stack array.
   * 
   * @param depth The current depth of the stack.
   * @param stack The description of the stack to generate.
   * @return Any object.
   */
  private static Object f8(int depth, int[] stack)
                                      throws InstantiationException,
                                             IllegalAccessException {
    // Same body as f0; only the method name differs.
    if (depth == stack.length) {
      if (classToAllocate != null) {
        return classToAllocate.newInstance();
      } else {
        return new StackTraceCreator();
      }
    } else {
      // draw next level
      switch (stack[depth]) {
      case 0:
        return f0(depth + 1, stack);
      case 1:
        return f1(depth + 1, stack);
      case 2:
        return f2(depth + 1, stack);
      case 3:
        return f3(depth + 1, stack);
      case 4:
        return f4(depth + 1, stack);
      case 5:
        return f5(depth + 1, stack);
      case 6:
        return f6(depth + 1, stack);
      case 7:
        return f7(depth + 1, stack);
      case 8:
        return f8(depth + 1, stack);
      default:
        return f9(depth + 1, stack);
      }
    }
  }
  
  /**
   * Stack frame 9 that calls the next stack frame according to the
   * stack array.
   * 
   * @param depth The current depth of the stack.
   * @param stack The description of the stack to generate.
   * @return Any object.
   */
  private static Object f9(int depth, int[] stack)
                                      throws InstantiationException,
                                             IllegalAccessException {
    // Same body as f0; only the method name differs.
    if (depth == stack.length) {
      if (classToAllocate != null) {
        return classToAllocate.newInstance();
      } else {
        return new StackTraceCreator();
      }
    } else {
      // draw next level
      switch (stack[depth]) {
      case 0:
        return f0(depth + 1, stack);
      case 1:
        return f1(depth + 1, stack);
      case 2:
        return f2(depth + 1, stack);
      case 3:
        return f3(depth + 1, stack);
      case 4:
        return f4(depth + 1, stack);
      case 5:
        return f5(depth + 1, stack);
      case 6:
        return f6(depth + 1, stack);
      case 7:
        return f7(depth + 1, stack);
      case 8:
        return f8(depth + 1, stack);
      default:
        return f9(depth + 1, stack);
      }
    }
  }
}
