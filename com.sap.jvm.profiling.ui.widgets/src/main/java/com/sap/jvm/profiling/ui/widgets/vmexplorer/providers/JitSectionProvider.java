/*
 * Turns JIT compiler and code cache attributes into rows of the VM Explorer's JIT section. Each
 * method reads its attributes with -1 or 0 defaults, shows "unknown" when its deciding attribute
 * is missing, and otherwise formats numbers through DataFormatter into one or more lines, some
 * aligned into columns by getAligned. addAllEntriesImpl adds a compiler description row plus seven
 * rows; addDynamicEntriesImpl rebuilds the same seven, leaving out only the compiler description.
 */
package com.sap.jvm.profiling.ui.widgets.vmexplorer.providers;

import com.sap.jvm.profiling.i18n.DataFormatter;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.viewer.renderer.PercentageBarNode;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The {@link VmDataProvider}'s implementation for the JIT section of the
 * VM Explorer.
 */
public class JitSectionProvider extends VmDataProvider {

	@Override
	protected void addAllEntriesImpl(ArrayList<Entry> entries) {
		entries.add(getJitInfo());
		entries.add(getJitCompilationPerformance());
		entries.add(getJitMemoryUsage());
		entries.add(getCodeCache());
		entries.add(getUncommonTraps());
		entries.add(getRecompilations());
		entries.add(getComilationFailures());
		entries.add(getSweeper());
	}

	@Override
	protected void addDynamicEntriesImpl(ArrayList<Entry> entries) {
		entries.add(getJitCompilationPerformance());
		entries.add(getJitMemoryUsage());
		entries.add(getCodeCache());
		entries.add(getUncommonTraps());
		entries.add(getRecompilations());
		entries.add(getComilationFailures());
		entries.add(getSweeper());
	}
	
	private Entry getJitInfo() {
		// Zero threads, including a missing attribute, shows unknown whatever the tiered flag
		// says.
		int nrOfJitThreads = this.getIntAttribute("JIT_NUM_THREADS", 0);
		// Boolean.parseBoolean returns true only for "true" in any case, so every other value
		// means non-tiered.
		boolean isTiered = Boolean.parseBoolean(this.getStringAttribute("JIT_TIERED_COMPILATION", "false"));
		String txt;
		if (nrOfJitThreads > 0) {
			if (isTiered) {
				txt = I18n._s("Tiered, {0} threads", new Object[]{Integer.valueOf(nrOfJitThreads)});
			} else {
				txt = I18n._s("Non-Tiered, {0} threads", new Object[]{Integer.valueOf(nrOfJitThreads)});
			}
		} else {
			txt = I18n._s("unknown");
		}
		// The compiler row has no icon and no string id.
		return new Entry(newNode(I18n._s("Compiler")), null, newContent(txt));
	}
	
	private Entry getJitMemoryUsage() {
		long peakUsage = this.getLongAttribute("PEAK_SIZE_ARENAS_JIT", -1l);
		long currUsage = this.getLongAttribute("SIZE_ARENAS_JIT", -1l);
		Content content;
		// Both values must be present; the three columns are byte text, a space and the label.
		if (peakUsage == -1 || currUsage == -1) {
			content = newContent(I18n._s("unknown"));
		} else {
			String[][] texts = new String[][]{
					{DataFormatter.getNrOfBytesText(peakUsage), " ", I18n._ss("unit", "memory used at peak")},
					{DataFormatter.getNrOfBytesText(currUsage), " ", I18n._ss("unit", "memory used now")},
			};
			content = new Content(addToolTips(newNodes(getAligned(texts, new int[]{1, 1, -1}))));
		}
		return new Entry("JitMemory", newNode(I18n._s("Compiler Memory")), null, content);
	}
	
	private Entry getJitCompilationPerformance() {
		int queueLength = this.getIntAttribute("COMPILE_QUEUE_LENGTH", 0);
		int maxQueueLength = this.getIntAttribute("COMPILE_QUEUE_MAX_LENGTH", -1);
		long jitCpuTime = this.getLongAttribute("JIT_TIME_CPU", -1l);
		long t1Elapsed = this.getLongAttribute("JIT_TIME_ELAPSED_T1", -1l);
		long t2Elapsed = this.getLongAttribute("JIT_TIME_ELAPSED_T2", -1l);
		long t1Cpu = this.getLongAttribute("JIT_TIME_CPU_T1", -1l);
		long t2Cpu = this.getLongAttribute("JIT_TIME_CPU_T2", -1l);
		Content content;
		// Only the overall CPU time decides; the per-tier values are checked separately below.
		if (jitCpuTime == -1) {
			content = newContent(I18n._s("unknown"));
		} else {
			// The common base is the largest CPU time divided by 1,000,000, so every line is split
			// with the same units; missing tier values are -1 and cannot raise it, e.g. 5e9, 3e9
			// and 2e9 give a base of 5000.
			long base = Math.max(jitCpuTime, Math.max(t1Cpu, t2Cpu)) / 1000000l;
			
			ArrayList<RendererNode> lines = new ArrayList<RendererNode>();
			String[] s1;
			String[][] block;
			s1 = DataFormatter.getSecondsDurationAsTwoSplitUnits(jitCpuTime / 1000000l, base);
			// Per-tier lines need both elapsed attributes, although they show the CPU values.
			if (t1Elapsed != -1 && t2Elapsed != -1) {
				String[] s2 = DataFormatter.getSecondsDurationAsTwoSplitUnits(t1Cpu / 1000000l, base);
				String[] s3 = DataFormatter.getSecondsDurationAsTwoSplitUnits(t2Cpu / 1000000l, base);
				// Each row has the two split parts of the duration separated by an en space, then
				// the label.
				block = new String[][]{
						{s1[0], "\u2002", s1[1], " " + I18n._ss("unit", "CPU Time spent in JIT")},
						{s2[0], "\u2002", s2[1], " " + I18n._ss("unit", "CPU Time spent in T1")},
						{s3[0], "\u2002", s3[1], " " + I18n._ss("unit", "CPU Time spent in T2")},
				};
			} else {
				block = new String[][]{
						{s1[0], "\u2002", s1[1], I18n._s(" CPU Time spent in JIT")}
				};
			}
			lines.addAll(Arrays.asList(JitSectionProvider.this.getAligned(block, new int[]{1, 1, 1, -1})));
			// The queue line appears only when the maximum queue length is positive; its default
			// -1 hides it.
			if (maxQueueLength > 0) {
				lines.add(viewer.newTextNode(I18n._s("{0} queued, {1} queued max",
						new Object[]{Integer.valueOf(queueLength), Integer.valueOf(maxQueueLength)})));
			}
			content = new Content(addToolTips(newNodes(lines.toArray(new RendererNode[lines.size()]))));
		}
		return new Entry("JitCompilerPerformance", newNode(I18n._s("Compilation Time")), null, content);
	}
	
	private Entry getCodeCache() {
		long maxSize = this.getLongAttribute("CC_MAX_SIZE", -1l);
		long occupancy = this.getLongAttribute("CC_OCCUPANCY", -1l);
		long maxOccupancy = this.getLongAttribute("CC_MAX_OCCUPANCY", -1l);
		int t1NMethods = this.getIntAttribute("CC_NUM_NMETHODS_T1", -1);
		int t2NMethods = this.getIntAttribute("CC_NUM_NMETHODS_T2", -1);
		boolean isTiered = Boolean.parseBoolean(this.getStringAttribute("JIT_TIERED_COMPILATION", "false"));
		boolean addBar = true;
		RendererNode[] lines;
		
		// Only occupancy decides; the fractions are occupancy and peak over maxSize, e.g. 24 MB of
		// 48 MB gives 0.5.
		if (occupancy == -1) {
			lines = new RendererNode[]{viewer.newTextNode(I18n._s("unknown"))};
		} else {
			double f = 1.0 * occupancy / maxSize;
			double fmax = 1.0 * maxOccupancy / maxSize;
			
			// Tiered mode needs a fourth line for the second nmethod count.
			lines = new RendererNode[isTiered ? 4 : 3];
			lines[0] = viewer.newTextNode(I18n._s("{0} of {1} used", 
					new Object[]{DataFormatter.getPercentage(f),
					DataFormatter.getNrOfBytesText(maxSize)}));
			lines[1] = viewer.newTextNode(I18n._s("{0} of {1} used at peak", 
					new Object[]{DataFormatter.getPercentage(fmax),
					DataFormatter.getNrOfBytesText(maxSize)}));
			
			if (addBar) {
				PercentageBarNode bar = viewer.newPercentageBarNode();
				bar.setPercentage(fmax, f, 0.0);
				bar.setDisplayFormatHint (PercentageBarNode.DisplayFormatHint.SLIM);
				lines[0] = viewer.newMultiChildNode(new RendererNode[]{
						lines[0],
						viewer.newSpaceNode(16),
						viewer.newColorNode(0xA0A0D0, 0x7080C0, 0, 0xC0C0C0, 0, 0, 0, bar),
				});
			} 
			if (isTiered) {
				lines[2] = viewer.newTextNode(I18n._s("Contains {0} nmethods created by T1", new Object[]{Integer.valueOf(t1NMethods)}));
				lines[3] = viewer.newTextNode(I18n._s("Contains {0} nmethods created by T2", new Object[]{Integer.valueOf(t2NMethods)}));
			} else {
				// Non-tiered mode reports the T1 count as the only nmethod count.
				lines[2] = viewer.newTextNode(I18n._s("Contains {0} nmethods ", new Object[]{Integer.valueOf(t1NMethods)}));
			}
		}
		return new Entry("CodeCacheInfo", newNode(I18n._s("Code Cache")), null, 
				new Content(addToolTips(newNodes(lines))));
	}
	
	private Entry getUncommonTraps() {
		long nrOfUncommonTraps = this.getLongAttribute("JIT_NUM_UCTRAPS", -1l);
		Content content;
		if (nrOfUncommonTraps == -1) {
			content = newContent(I18n._s("unknown"));
		} else {
			content = newContent(DataFormatter.getNumberText(nrOfUncommonTraps));
		}
		return new Entry("UncommonTraps", newNode(I18n._s("Uncommon Traps")), null, content);
	}

	private Entry getRecompilations() {
		long nrOfRecompilations = this.getLongAttribute("JIT_RECOMPILES", -1l);
		Content content;
		if (nrOfRecompilations == -1) {
			content = newContent(I18n._s("unknown"));
		} else {
			content = newContent(DataFormatter.getNumberText(nrOfRecompilations));
		}
		return new Entry("Recompilations", newNode(I18n._s("Recompilations")), null, content);
	}
	
	private Entry getComilationFailures() {
		long nrOfCompilationFailures = this.getLongAttribute("JIT_NUM_UNCOMPILABLE", -1l);
		Content content;
		if (nrOfCompilationFailures == -1) {
			content = newContent(I18n._s("unknown"));
		} else {
			content = newContent(DataFormatter.getNumberText(nrOfCompilationFailures));
		}
		return new Entry("Uncompilables", newNode(I18n._s("Failed Compilations")), null, content);
	}
	
	private Entry getSweeper() {
		long flushedMethods = this.getLongAttribute("NMSWEEP_NUM_FLUSHED_METHODS", -1l);
		long cpuTime = this.getLongAttribute("NMSWEEP_CPU_TIME", -1l); // microsecond
		long traversals = this.getLongAttribute("NMSWEEP_NUM_CC_TRAVERSALS", -1l);
		
		String[] lines;
		
		// Only the flushed count decides; if CPU time or traversals are missing, their -1 defaults
		// are shown as they are.
		if (flushedMethods == -1) {
			lines = new String[]{I18n._s("unknown")};
		} else {
			lines = new String[]{
					I18n._s("{0} methods flushed", new Object[]{Long.valueOf(flushedMethods)}),
					I18n._s("{0} CPU time used for sweeping", new Object[]{DataFormatter.getMicrosDurationText(cpuTime)}),
					I18n._s("{0} traversals", new Object[]{Long.valueOf(traversals)}),
			};
		}
		return new Entry("NMethodSweeper", newNode(I18n._s("Method Sweeper")), null, 
				new Content(addToolTips(newNodes(lines))));
	}
}
