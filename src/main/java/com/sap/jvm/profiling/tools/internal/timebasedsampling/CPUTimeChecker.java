/*
 * Measures the CPU cost of repeated byte-array copies in two rounds of worker threads: in the
 * first round each thread copies without pausing, and in the second it sleeps 1 ms after every
 * copy. Before, between and after the rounds, the main thread reads the CPU time reported by
 * VmInfo.getTimeInfo(). Each worker stores its own thread CPU time in an array slot just before it
 * ends. Joining all workers orders these reads, so each round's process delta and the sum of its
 * per-thread times can be printed side by side.
 */
package com.sap.jvm.profiling.tools.internal.timebasedsampling;

import com.sap.jvm.monitor.vm.VmInfo;

import java.util.concurrent.CountDownLatch;

/**
 * Takes the execution time of a simple copy with N workers
 * both with and without sleeping in between each copy attempt.
 * 
 * Prints the CPU and thread time of this process. 
 */
public class CPUTimeChecker {

	/**
	 * The main method of the CPU time checker.
	 * 
	 * @param args The command line parameters.
	 */
	public static void main(String[] args) throws InterruptedException {
		
		// The syntax is printed only for more than three arguments or a lone "-h"; "-h" given
		// together with other arguments reaches Integer.parseInt.
		if(args.length > 3 || (args.length == 1 && "-h".equals(args[0]))) {
			System.out.println("Syntax: CPUTimeChecker <nr-of-threads> [<workload> [<runs-per-thread>]]");
			System.out.println();
			System.out.println("nr-of-threads  : The number of parallel threads.");
			System.out.println("                 Default is 100.");
			System.out.println("workload       : The size of the array copy copy in each step.");
			System.out.println("                 The default is 100000.");
			System.out.println("runs-per-thread: The number of copy operations per thread.");
			System.out.println("                 The default is 10000.");
			return;
		}
		
		// Missing trailing arguments fall back to the defaults: "CPUTimeChecker 8" runs 8 threads,
		// each copying 100000 bytes 10000 times. Non-numeric text throws NumberFormatException.
		final int nrOfThreads = args.length > 0 ? Integer.parseInt(args[0]) : 100;
		final int workload    = args.length > 1 ? Integer.parseInt(args[1]) : 100000;
		final int runsPerThread = args.length > 2 ? Integer.parseInt(args[2]) : 10000;
				
		// All workers share both arrays; only the time spent copying matters, not the bytes.
		final byte[] src  = new byte[workload];
		final byte[] dest = new byte[src.length];

		Thread[] threads = new Thread[nrOfThreads];

		final long[] threadCpuTime1 = new long[nrOfThreads];
		// The count equals the thread count, so each worker blocks in await until every worker has
		// counted down, and the copies start together.
		final CountDownLatch latch1 = new CountDownLatch(nrOfThreads);
		
		long cpuTime1 = VmInfo.getTimeInfo().getCpuTime();
		for(int i=0; i<nrOfThreads; i++) {
			
			final int threadIndex = i;
			
			threads[i] = new Thread(new Runnable() {
				
				@Override
				public void run() {
					
					latch1.countDown();
					try {
						latch1.await();
					} 
					catch (InterruptedException e) { e.printStackTrace();	}
					
					for(int j=0; j<runsPerThread; j++) 
						System.arraycopy(src, 0, dest, 0, src.length);
					
					// Each worker writes only its own slot, so the writers need no locking.
					threadCpuTime1[threadIndex] = VmInfo.getThreadTimeInfo(Thread.currentThread()).getCpuTime();
				}
			});
				
			threads[i].start();
		}
	
		// Every slot is read only after its thread's join, which makes the stored value visible to
		// the main thread.
		for(int i=0; i<nrOfThreads; i++) 
			threads[i].join();
		
		long cpuTime2 = VmInfo.getTimeInfo().getCpuTime();

		
		
		final long[] threadCpuTime2 = new long[nrOfThreads];	
		// A new latch is needed because latch1 has already reached zero and cannot be reset.
		final CountDownLatch latch2 = new CountDownLatch(nrOfThreads);
		
		for(int i=0; i<nrOfThreads; i++) {
			
			final int threadIndex = i;
			
			threads[i] = new Thread(new Runnable() {
				
				@Override
				public void run() {
					
					latch2.countDown();
					try {
						latch2.await();
					} 
					catch (InterruptedException e) { e.printStackTrace();	}
					
					for(int j=0; j<runsPerThread; j++) {
						
						System.arraycopy(src, 0, dest, 0, src.length);
						try {
							// With the defaults each worker sleeps roughly 10000 times 1 ms, so
							// wall time grows while CPU use stays near the copy cost.
							Thread.sleep(1);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					
					threadCpuTime2[threadIndex] = VmInfo.getThreadTimeInfo(Thread.currentThread()).getCpuTime();
				}
			});
		
			threads[i].start();
		}
	
		for(int i=0; i<nrOfThreads; i++) 
			threads[i].join();
		
		// cpuTime2 also serves as the start of round two, so that interval includes starting the
		// second round's threads.
		long cpuTime3 = VmInfo.getTimeInfo().getCpuTime();
		
		
		////////////////////////////////////////////////////////////////////////////////////////////////////////
		
		long cpuTimeWithoutSleeping = cpuTime2-cpuTime1;
		// The summed thread times leave out the main thread, which the process-wide delta
		// includes.
		long threadCpuTimeWithoutSleeping  = 0;

		for(long cpuTime : threadCpuTime1)
			threadCpuTimeWithoutSleeping  += cpuTime;
		
		long cpuTimeWithSleeping = cpuTime3-cpuTime2;
		long threadCpuTimeWithSleeping  = 0;
		
		for(long cpuTime : threadCpuTime2)
			threadCpuTimeWithSleeping  += cpuTime;
		
		////////////////////////////////////////////////////////////////////////////////////////////////////////
		
		
		System.out.println("Without sleeping:");
		System.out.println("CPU time: " + cpuTimeWithoutSleeping);
		System.out.println("Thread CPU time: " + threadCpuTimeWithoutSleeping);

		System.out.println("With sleeping:");
		System.out.println("CPU time: " + cpuTimeWithSleeping);
		System.out.println("Thread CPU time: " + threadCpuTimeWithSleeping);
	}
}
