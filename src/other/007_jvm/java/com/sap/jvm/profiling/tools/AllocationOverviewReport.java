/*
 * Reads a profiling file, sums the allocated bytes of each stack trace, and keeps the methods
 * whose allocation over all stacks, with each method counted once per stack, reaches a threshold.
 * Methods that another method precedes in at least 95% of their bytes are dropped, and each stack
 * is then reduced to the order of the methods left. A random search tries subsets of maxMethods of
 * these methods and prints each subset that beats the best score so far. getMethodInfos and
 * getReducedStacks both write the shared mapping array, which turns a method index into a position
 * in availableMethods; the random search and its printing read positions from it.
 */
package com.sap.jvm.profiling.tools;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.core.ProfilingPacket;
import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.core.type.StackFrames;
import com.sap.jvm.profiling.memory.event.AllocationEvent;
import com.sap.jvm.profiling.util.IdentityHashSet;
import com.sap.jvm.util.CommandLineParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class AllocationOverviewReport
{
  
  /**
   * The --nr option sets maxMethods and defaults to 6; it must be positive, because createReport
   * divides by it.
   */
  public static void main(String[] args) throws Exception
  {
    CommandLineParser.Option nrOfMethodsOption = new CommandLineParser.OptionalEqualsOption("nr");
    CommandLineParser.Option[] options = { 
      nrOfMethodsOption };
    
    CommandLineParser parser = new CommandLineParser(args, options, false);
    String[] unparsedStrings = parser.getRemainingArguments();
    
    // With no file argument the usage text is printed and the process exits with status 1.
    if(unparsedStrings.length==0)
    {
      System.out.println("Creates the allocation overview report");
      System.out.println();
      System.out.println("Syntax: AllocationOverviewReport [<options> ...] <prf-file>");
      System.out.println();
      System.out.println("The following options are supported: ");
      System.out.println("--nr=<nr of methods>:");
      System.out.println("            The maximum number of methods to include.");
      
      System.exit(1);
    }
    
    int maxMethods = 6;
    if(parser.isOptionSet(nrOfMethodsOption))
      maxMethods = Integer.parseInt(parser.getValue(nrOfMethodsOption));
    
    // The reader is closed in the finally block, so a failing report still releases the reader.
    GenericPacketReader reader = new GenericPacketReader(unparsedStrings[0]);
    try
    {
      createReport(reader, maxMethods);
    }
    finally
    {
      reader.close();
    }
  }
  
  private static void createReport(GenericPacketReader reader, int maxMethods)
    throws IOException
  {
    ProfilingSession session = reader.getSession();
    
    HashMap<Integer,Long> stacks = new HashMap<Integer,Long>();
    ProfilingPacket packet;
    long overallBytes = 0;
    double minFraction = 0.8;
        
    // Non-allocation packets are skipped; the only data kept is a byte total for each stack trace
    // index.
    while((packet = reader.nextPacket())!=null)
    {

      if(packet instanceof AllocationEvent)
      {
        AllocationEvent event = (AllocationEvent)packet;
        int stack = event.getStackTraceIndex();
        // Bytes are the object size times the allocation count, so one event can stand for many
        // allocations of the same size.
        long size = event.getSize()*event.getNrOfAllocations();
        overallBytes+=size;
        
        Long newSize = stacks.get(stack);
        if(newSize==null)
          newSize = size;
        else
          newSize += size;
        stacks.put(stack,newSize);
      }
    }
    System.out.println(overallBytes);
    
    // For example, 6,000,000 bytes with maxMethods 6 gives 6,000,000 / 6 / 5 = 200,000 bytes.
    long minSize = overallBytes/maxMethods/5; // minimum size a method must allocate to be included in analysis
    
    // sizes and mapping are both indexed by MethodObject.getIndex().
    long sizes[] = new long[1024+session.getMethodObjectManager().getNrOfMethods()];
    int mapping[] = new int[sizes.length];
    ArrayList<MethodObject> availableMethods = new ArrayList<MethodObject>();
    StackFrames frames = session.getStackTraceManager().getStackFramesObject(true);
    IdentityHashSet seenMethods = new IdentityHashSet();
    
    for(Map.Entry<Integer,Long> entry : stacks.entrySet())
    {
      long size = entry.getValue();
      frames.fillIn(entry.getKey());
      seenMethods.clear();

      for(int i=frames.getNrOfFrames()-1;i>=0;--i)
      {
        MethodObject method = frames.getMethod(i);
        // A recursive method appears more than once on a stack, but it is charged for that stack's
        // bytes only once.
        if(seenMethods.contains(method))
          continue;
        int index = method.getIndex();
        long oldSize = sizes[index];
        long newSize = oldSize+size;
        sizes[index] = newSize;
        // A method is added once, at the moment its running total first reaches minSize, so the
        // list holds no duplicates.
        if(oldSize<minSize && newSize>=minSize)
        {
          assert !availableMethods.contains(method);
          availableMethods.add(method);
        }
        seenMethods.add(method);
      }
    }
    System.out.println(availableMethods.size()+" methods have size >= "+minSize);
    
    IdentityHashSet includedMethods = new IdentityHashSet();
    
    long defSize = (long)(overallBytes*minFraction/maxMethods);
    
    while(true)
    {
      // getMethodInfos may remove methods from availableMethods, so getReducedStacks must run
      // after it to rebuild mapping for the smaller list.
      MethodInfo[] infos = getMethodInfos(availableMethods,stacks,frames,mapping);
      System.out.println("Reduced to "+infos.length+" methods");
      
      infos = getSortedByDomination(infos,10);
      
      HashMap<ReducedStack,Long> reducedMapping = getReducedStacks(availableMethods,stacks,frames,mapping);
      System.out.println("Using "+reducedMapping.size()+" reduced stack traces");
      
      int[][] reducedStacks = new int[reducedMapping.size()][];
      long[] reducedSizes = new long[reducedMapping.size()];
      int ri = 0;
      for(Map.Entry<ReducedStack,Long> entry : reducedMapping.entrySet())
      {
        reducedStacks[ri] = entry.getKey().stack;
        reducedSizes[ri] = entry.getValue();
        ri++;
      }
      
      double mdg = -Double.MAX_VALUE;
      // With maxMethods 6 this is 6 / 8 = 0.75, so a subset must cover at least 75% of all bytes.
      double mindg = maxMethods/(maxMethods+2.0);
      for(int i=0;i<100000000;i++)
      {
        // The entries of methods[] are mapping positions, the same numbers stored in
        // reducedStacks, not positions in the sorted infos array.
        boolean methods[] = new boolean[infos.length];
        
        // Picks maxMethods distinct indices at random, or all of them if fewer than maxMethods
        // exist.
        for(int j=0;j<Math.min(maxMethods,infos.length);)
        {
          int index = (int)(Math.random()*infos.length);
          if(!methods[index])
          {
            methods[index] = true;
            j++;
          }
        }
        
        Info info = getReducedInfo(reducedStacks,reducedSizes,methods);
        
        double dg = 1.0 * info.dominating / overallBytes;
        double dd = 1.0 * info.dominated / overallBytes;
        
        // The chosen methods' shares sum to 1, so dist is at most 0. An even split of six methods
        // gives dist = 6·ln(1/6), so nd = 2 − 1 = 1, and less even splits give lower values. A
        // chosen method that is never first on a covered stack adds log(0), minus infinity, and
        // that subset cannot win.
        double nd = 2+info.dist/maxMethods/Math.log(maxMethods);
        
        // A higher nd − dd is better: an even spread of first hits, with little allocation covered
        // by more than one chosen method.
        if(dg>=mindg && nd - dd > mdg)
        {
          mdg = nd - dd;
          System.out.println(i+" "+mdg+" "+dd+" "+dg);
          // Each chosen position is turned back into its method by scanning availableMethods for
          // the entry that mapping sends to it.
          outer: for(int j=0;j<methods.length;j++)
          {
            if(methods[j])
            {
              for(MethodObject m : availableMethods)
                if(mapping[m.getIndex()]==j)
                {
                  System.out.println(m);
                  continue outer;
                }
            }
          }
        }
      }
      System.exit(0);
      
      long top = 0;
      for(int i=0;i<maxMethods;i++)
      {
        top = top + infos[i].dominating;
        if(infos[i].dominating-infos[i].dominated>=defSize)
          includedMethods.add(infos[i].method);
      }
       
      for(int i=0;i<maxMethods;i++)
      {
        MethodInfo info = infos[i];
        
        System.out.println(info.dominating+" ("+info.dominated+") "+info.method);
      }
      System.out.println(infos.length);
      
      if(top>overallBytes*minFraction)
        break;
      if(availableMethods.size()<=maxMethods)
        break;
          
      Arrays.sort(infos,new Comparator<MethodInfo>() {

        @Override
        public int compare(MethodInfo m1, MethodInfo m2)
        {
          Long l1 = m1.principally_dominating + m1.dominating + m1.dominated 
          - m1.principally_dominated;
          Long l2 = m2.principally_dominating + m2.dominating + m2.dominated 
          - m2.principally_dominated;
          return l1.compareTo(l2);
        }});
      
      for(int i=0;i<=infos.length/10;i++)
      {
        availableMethods.remove(infos[i].method);
      }
      
    }
  }

  /**
   * dominating sums the bytes of reduced stacks that hold at least one chosen method, and
   * dominated sums those that hold two or more. cs gives each chosen method the bytes of the
   * stacks where it is the first chosen method met.
   */
  private static Info getReducedInfo(int[][] reducedStacks, long[] reducedSizes,
    boolean[] methods)
  {
    Info info = new Info();
    long[] cs = new long[methods.length];
    
    for(int i=0;i<reducedStacks.length;i++)
    {
      boolean hasFirst = false;
      boolean hasSecond = false;
      
      for(int mi : reducedStacks[i])
      {
        if(methods[mi])
        {
          if(!hasFirst)
          {
            hasFirst = true;
            cs[mi] += reducedSizes[i];
          }
          else
          {
            // The scan stops at the third chosen method, because after two nothing more can change
            // the result.
            if(hasSecond)
              break;
            else
              hasSecond=true;
          }
        }
      }
      if(hasFirst)
      {
        info.dominating += reducedSizes[i];
        if(hasSecond)
          info.dominated += reducedSizes[i];
      }
    }
    
    for(int i=0;i<cs.length;i++)
    {
      if(methods[i])
        info.dist += Math.log(cs[i]*1.0/info.dominating);
    }

    return info;
  }

  /**
   * Keeps the infos whose share dominating / (dominating + dominated) is at most maxDominated,
   * sorted by dominating in descending order.
   */
  private static MethodInfo[] getSortedByDomination(MethodInfo[] infos, double maxDominated)
  {
    ArrayList<MethodInfo> result = new ArrayList<MethodInfo>();
    
    for(MethodInfo info : infos)
    {
      double d = 1.0*info.dominating/(info.dominating+info.dominated);
      if(d<=maxDominated)
        result.add(info);
    }
    
    Collections.sort(result,new Comparator<MethodInfo>() {

      @Override
      public int compare(MethodInfo m1, MethodInfo m2)
      {
        Long l1 = m1.dominating;
        Long l2 = m2.dominating;
        return -l1.compareTo(l2);
      }});
    
    return result.toArray(new MethodInfo[result.size()]);
  }
  

  /**
   * Each stack becomes the sequence of mapping positions of its available methods, read from the
   * last frame down to frame 0, with repeats dropped. Stacks with equal sequences are merged and
   * their bytes added.
   */
  private static HashMap<ReducedStack,Long> getReducedStacks(ArrayList<MethodObject> methods, 
    HashMap<Integer,Long> stacks, StackFrames frames, int[] mapping)
  {
    HashMap<ReducedStack,Long> reducedStacks = new HashMap<ReducedStack,Long>();
    
    for(int i=0;i<methods.size();i++)
      mapping[methods.get(i).getIndex()] = i;
    
    // A stack may hold at most 8192 distinct available methods, the size of this buffer.
    int[] stack = new int[8192];
    
    IdentityHashSet seenMethods = new IdentityHashSet(2*methods.size());
    for(Map.Entry<Integer,Long> entry : stacks.entrySet())
    {
      long size = entry.getValue();
      frames.fillIn(entry.getKey());
      seenMethods.clear();
      int stackIndex = 0;
      for(int i=frames.getNrOfFrames()-1;i>=0;--i)
      {
        MethodObject m = frames.getMethod(i);
        if(!methods.contains(m) || seenMethods.contains(m))
          continue;
        seenMethods.add(m);
        
        stack[stackIndex] = mapping[m.getIndex()];
        stackIndex++;
      }
      // A stack with no available method yields no entry, so its bytes appear in no reduced stack.
      if(stackIndex>0)
      {
        ReducedStack reducedStack = new ReducedStack();
        reducedStack.stack = new int[stackIndex];
        System.arraycopy(stack,0,reducedStack.stack,0,stackIndex);
        
        Long old = reducedStacks.get(reducedStack);
        if(old!=null)
          reducedStacks.put(reducedStack,old+size);
        else
          reducedStacks.put(reducedStack,size);
      }
    }
    return reducedStacks;
  }

  /**
   * In each reduced stack, the first method met adds the stack's bytes to its dominating total,
   * and every later method adds them to its dominated total. matrix[a][b] adds the bytes of each
   * stack where a comes at or before b.
   */
  private static MethodInfo[] getMethodInfos(ArrayList<MethodObject> methods,
    HashMap<Integer,Long> stacks, StackFrames frames, int[] mapping)
  {
    MethodInfo[] infos = new MethodInfo[methods.size()];
    for(int i=0;i<infos.length;i++)
    {
      infos[i] = new MethodInfo();
      infos[i].method = methods.get(i);
      mapping[methods.get(i).getIndex()] = i;
    }
    
    int[] stack = new int[8192];
    long[][] matrix = new long[methods.size()][];
    for(int i=methods.size()-1;i>=0;--i)
      matrix[i] = new long[methods.size()];
    
    IdentityHashSet seenMethods = new IdentityHashSet(2*methods.size());
    for(Map.Entry<Integer,Long> entry : stacks.entrySet())
    {
      long size = entry.getValue();
      frames.fillIn(entry.getKey());
      seenMethods.clear();
      int stackIndex = 0;
      for(int i=frames.getNrOfFrames()-1;i>=0;--i)
      {
        MethodObject m = frames.getMethod(i);
        if(!methods.contains(m) || seenMethods.contains(m))
          continue;
        seenMethods.add(m);
        
        stack[stackIndex] = mapping[m.getIndex()];
        stackIndex++;
      }
      
      
      for(int i=0;i<stackIndex;i++)
      {
        int m1 = stack[i];
        
        long[] row = matrix[m1];
        if(i==0)
          infos[m1].dominating += size;
        else
          infos[m1].dominated += size;
        
        // j starts at i, so the diagonal matrix[m][m] holds the method's own total.
        for(int j=i;j<stackIndex;j++)
          row[stack[j]] += size;
      }
    }
    
    for(MethodObject method : methods)
    {
      int mi = mapping[method.getIndex()];
      
      long max1 = 0;
      long max2 = 0;
      
      // max1 is the largest byte count in which one other method comes before this one, and max2
      // is the largest in which this one comes before another.
      for(int i=0;i<matrix.length;i++)
      {
        if(i==mi) continue;
        max1 = Math.max(max1,matrix[i][mi]);
        max2 = Math.max(max2,matrix[mi][i]);
      }
      
      infos[mi].principally_dominated = max1;
      infos[mi].principally_dominating = max2;
    }

    ArrayList<MethodInfo> result = new ArrayList<MethodInfo>();
    for(MethodInfo info : infos)
    {
      // For example, a method with 1,000 bytes that one other method precedes in 960 of them
      // fails, since 960 ≥ 950. It is removed from both the result and the methods list, so
      // positions in mapping from this call no longer match the list.
      if(info.principally_dominated<0.95*(info.dominating+info.dominated))
        result.add(info);
      else
        methods.remove(info.method);
    }
    
    return result.toArray(new MethodInfo[result.size()]);    
  }
  
  /**
   * Holds the byte totals of one method in getMethodInfos, or of a whole subset in getReducedInfo;
   * dist is set only for subsets.
   */
  private static class Info
  {

    public long dominating;
    public long dominated;
    public long principally_dominating;
    public long principally_dominated;
    public double dist;
    
  }
  
  
  private static class MethodInfo extends Info
  {
    public MethodObject method;
  }

  
  /**
   * Compares by the contents of the array, so equal sequences count as one map key; the array must
   * not change after the key is stored.
   */
  private static class ReducedStack
  {
    public int[] stack;
    
    @Override
    public boolean equals(Object other)
    {
      if(other instanceof ReducedStack)
      {
        ReducedStack otherStack = (ReducedStack)other;
        return Arrays.equals(stack,otherStack.stack); 
      }
      return false;
    }

    @Override
    public int hashCode()
    {
      return Arrays.hashCode(stack);
    }
  }
  
}
