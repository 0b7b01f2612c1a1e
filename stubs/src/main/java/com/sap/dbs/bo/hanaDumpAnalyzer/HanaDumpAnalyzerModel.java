package com.sap.dbs.bo.hanaDumpAnalyzer;

import com.sap.dbs.bo.hanaDumpAnalyzer.model.MDevContexts;
import com.sap.dbs.bo.hanaDumpAnalyzer.model.ProcessInfo;
import com.sap.dbs.bo.hanaDumpAnalyzer.model.StackModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the dump model of the HANA dump analyzer application, which no registry serves.
 * The analyzer's parser of HANA runtime dumps is not rebuilt: a loaded dump is only named, it
 * yields no threads, stacks, statistics or findings, and every analysis text is empty, so the
 * views and analyzers of this project run and report that nothing was found.
 */
public class HanaDumpAnalyzerModel {

	/** Whether the runtime dump was written to its end. */
	public boolean isRuntimeDumpCompleted = true;

	private final List<HanaDumpAnalyzerListener> listeners = new ArrayList<HanaDumpAnalyzerListener>();
	private final List<ProgressIndicatorListener> progressListeners = new ArrayList<ProgressIndicatorListener>();
	private final List<HanaThread> threads = new ArrayList<HanaThread>();
	private final List<HanaStack> stacks = new ArrayList<HanaStack>();
	private final List<HanaStatistic> statistics = new ArrayList<HanaStatistic>();
	private final Map<String, Long> sectionsDuration = new HashMap<String, Long>();
	private String fileName = "";

	public void addListener(HanaDumpAnalyzerListener listener) {
		listeners.add(listener);
	}

	public void addProgressIndicatorListener(ProgressIndicatorListener listener) {
		progressListeners.add(listener);
	}

	/**
	 * Makes the given dump the current one and tells the listeners.
	 */
	public void loadFile(HanaDumpFile file) throws IOException {
		fileName = file.getFile().getName();
		for (HanaDumpAnalyzerListener listener : listeners) {
			listener.dumpSelectionChanged(this);
		}
	}

	public String getFileName() {
		return fileName;
	}

	public List<HanaThread> getThreadList() {
		return threads;
	}

	public boolean hasThread(long threadId) {
		for (HanaThread thread : threads) {
			if (thread.getThreadId() == threadId) {
				return true;
			}
		}
		return false;
	}

	public List<HanaStack> getStackList() {
		return stacks;
	}

	public StackModel getStackModel() {
		return new StackModel(this);
	}

	public List<HanaStatistic> getStatistics() {
		return statistics;
	}

	/**
	 * @return the statistic (system view) of that name, or null if the dump has none
	 */
	public HanaStatistic getStatistic(String name) {
		for (HanaStatistic statistic : statistics) {
			if (statistic.getName().equals(name)) {
				return statistic;
			}
		}
		return null;
	}

	public Map<String, Long> getSectionsDuration() {
		return sectionsDuration;
	}

	public MDevContexts getMDevContexts() {
		return new MDevContexts(this);
	}

	public ProcessInfo getProcessInfo() {
		return new ProcessInfo();
	}

	// Findings of the dump parser, which is not available: empty texts and zero counts.

	public String AdmissionControlQueueStatistis() { return ""; }
	public String GetDevContextTable(ArrayList<String> fields, String column, ArrayList<String> excludedValues, boolean all) { return ""; }
	public String GetOOMEvents(ArrayList<String> fields, boolean all) { return ""; }
	public String HanaStatistic() { return ""; }
	public String IOAnalysis(boolean details) { return ""; }
	public String WorkLoadJobExcutors() { return ""; }
	public String getAcqueueReason() { return ""; }
	public int getBlockedTransactionAffectedThreadCount() { return 0; }
	public String getBlockedTransactionBlocker() { return ""; }
	public String getBlockedTransactionWaitGraph() { return ""; }
	public String getCompositeFailedAllocate() { return ""; }
	public String getCompositeOOMConnectionID() { return ""; }
	public String getCompositeOOMConnectionUsedMemory() { return ""; }
	public String getCompositeOOMStr() { return ""; }
	public String getCrashInfo() { return ""; }
	public long getDuration() { return 0; }
	public long getGlobal_allocation_limit_MB() { return 0; }
	public int getIOWaitThreadsCount() { return 0; }
	public int getIndexHandleAffectedThreadCount() { return 0; }
	public String getIndexHandleBlocker() { return ""; }
	public String getIndexMgrWaitGraph() { return ""; }
	public String getLastDumpSection() { return ""; }
	public String getMaxDumpDurationSection() { return ""; }
	public String getOOMStatistics() { return ""; }
	public int getProcessorNum() { return 0; }
	public int getRunningThreadCount() { return 0; }
	public String getRunDirectory() { return ""; }
	public String getRuntimeDumpTime() { return ""; }
	public int getSavepointAffectedThreadCount() { return 0; }
	public String getSavepointBlockInfo() { return ""; }
	public String getStatementMemoryLimit() { return ""; }
	public long getSumUpDumDuration() { return 0; }
	public String getThreadsCountTable() { return ""; }
	public String getVersion() { return ""; }
	public String getWaitGraph() { return ""; }
	public int getWaitGraphAffectedThreadCount() { return 0; }
	public boolean ifConfigureMaxConcurrencyExistVersion() { return false; }
	public boolean isCompositeOOM() { return false; }
	public boolean isCpuPowerSaved() { return false; }
	public boolean isCrashDump() { return false; }
	public boolean isIndexHandleWait() { return false; }
	public boolean isMaxConcurrencyAutoReduced() { return false; }
	public boolean isMaxConcurrencyAutoReducedOnLowerVersion() { return false; }
	public boolean isMaxConcurrencyAutoReducedUnkonwn() { return false; }
	public boolean isOOMDump() { return false; }
	public boolean isWrongMaxConcurrencyConfigured() { return false; }
}
