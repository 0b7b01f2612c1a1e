/*
 * Parses the lines of a process listing, one row per process, into ProcessInfoItem objects and
 * resolves parent processes by PID. Each line passes through addLine. A header line, recognised by
 * "PID" as its first token, can remap which regex groups hold PPID, UID and COMMAND. Any other
 * line of ten or more tokens becomes an item. searchByPid uses a lazily built PID map, so the map
 * must be rebuilt if lines are added after the first lookup. It never returns null: it returns an
 * empty placeholder item instead.
 */
package com.sap.dbs.bo.hanaDumpAnalyzer.model;

import com.sap.dbs.bo.hanaDumpAnalyzer.Util;
import com.sap.dbs.bo.hanaDumpAnalyzer.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.OptionalLong;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class ProcessInfo {

	// VIRT => Virtual Memory, RES => Resident Memory, SHR => Shared Memory
	
	// pid   = Process ID: identifier for the process, this identifier is usually unique.
	// ppid  = Parent Process ID:  the parent of the current process, that is, which process launched the current one.
	// uid   = User Identifier: identifier for the user who launched the current process.
    private static final String DEFAULT_HEADER = "   PID       PPID        UID       VIRT        RES        SHR        TRS        DRS        LRS COMMAND ";
	private static final String PID = "PID", PPID = "PPID", UID = "UID", COMMAND = "COMMAND";
	
	/**
	 * Compares PIDs numerically when both parse as longs, so "9" sorts before "10". If either does
	 * not parse, it falls back to plain string order.
	 */
	public static final Comparator<ProcessInfoItem> ASCENDING_COMPATOR_BY_PID = new Comparator<ProcessInfoItem>() {
		@Override
		public int compare(ProcessInfoItem e1, ProcessInfoItem e2) {
			OptionalLong optL1 = StringUtil.parseLong(e1.getPid());
			OptionalLong optL2 = StringUtil.parseLong(e2.getPid());
			if (optL1.isPresent() && optL2.isPresent()) {
				return Long.valueOf(optL1.getAsLong()).compareTo(Long.valueOf(optL2.getAsLong()));
			} else {
				return e1.getPid().compareTo(e2.getPid());
			}
		}
	};
	
	// Nine whitespace-separated columns followed by the rest of the line as the command
	private static final Pattern PROCESS_INFO_PATTERN = Pattern.compile("\\s*(\\S+)\\s+(\\S+)\\s+(\\S+)\\s+(\\S+)\\s+(\\S+)\\s+(\\S+)\\s+(\\S+)\\s+(\\S+)\\s+(\\S+)\\s+(.+)");
	/**
	 * Group count of PROCESS_INFO_PATTERN: nine single tokens, then group 10 takes the rest of the
	 * line.
	 */
	private static final int TOTAL_GROUP_COUNT = 10;
	
	
    private List<ProcessInfoItem> items = new ArrayList<>();
    /**
     * Filled only by rebuildSearchIndex; with duplicate PIDs, the later item in the list wins.
     */
    private Map<String, ProcessInfoItem> pidToItemMap = new HashMap<>();
    
    
    /**
     * 1-based regex group numbers for each field; PID is always group 1, and the others may be
     * changed by a header line.
     */
    private int pidGroup = 1, ppidGroup = 2, uidGroup = 3, commandGroup = 10;

	public ProcessInfo() {
		// The default header's columns are at the positions these group fields already hold, so
		// this leaves the indices unchanged and adds no item.
		addLine(DEFAULT_HEADER);
	}

	
	public List<ProcessInfoItem> getItems() {
		return Collections.unmodifiableList(items);
	}
	
	public List<ProcessInfoItem> getPotentialLongRunningScripts() {
		return items.stream()
				.filter(getLongRunningScriptsFilter())
				.collect(Collectors.toList());
	}
	
	
	public Predicate<ProcessInfoItem> getLongRunningScriptsFilter() {
		return item -> getLongRunningCommandStringFilter().test(item.getCommand());
    }
    
	
	/**
	 * Plain substring tests on the full command text, so a script path or extra arguments around
	 * these names still match.
	 */
	public Predicate<String> getLongRunningCommandStringFilter() {
		return (String item) -> item.contains("landscapeHostConfiguration.py")
		    	             || item.contains("systemReplicationStatus.py")
		                     || item.contains("getTakeoverRecommendation.py")
		                     || item.contains("hdbnsutil -sr_state");
    }
    
    
	public void rebuildSearchIndex() {
		pidToItemMap.clear();
		for (ProcessInfoItem item : items) {
			pidToItemMap.put(item.getPid(), item);
		}
	}
	
	/**
	 * Builds the map only while it is empty; an empty item list leaves it empty, so the build is
	 * retried on each lookup.
	 */
	public void buildSearchIndexIfEmpty() {
		if (pidToItemMap.isEmpty()) {
			rebuildSearchIndex();
		}
	}
	
	/**
	 * Returns an invalid placeholder bound to this object for a null, empty or unknown PID. This
	 * lets callers such as getParent walk up the chain without null checks.
	 */
	public ProcessInfoItem searchByPid(String pid) {
		buildSearchIndexIfEmpty();
		if (pid == null || pid.isEmpty()) {
			return new ProcessInfoItem(this);
		}
		ProcessInfoItem result = pidToItemMap.get(pid);
		if (result != null) {
			return result;
		}
		return new ProcessInfoItem(this);
	}
	
    
    /**
     * Lines are trimmed before matching. A blank line or one with fewer than ten tokens does not
     * match and goes to traceInvalidLine.
     */
    public void addLine(String line) {
        if (line == null) { return; }
        line = line.trim();
        
        Matcher matcher = PROCESS_INFO_PATTERN.matcher(line);
        if (matcher.find() && matcher.groupCount() == TOTAL_GROUP_COUNT) {
        	if (matcher.group(pidGroup).equalsIgnoreCase(PID)) {
    			updateHeaderGroupIndex(matcher);
        	} else {
        		addItem(matcher);
        	}
        } else {
			traceInvalidLine(line);
        }
    }

    
    /**
     * The group count always equals TOTAL_GROUP_COUNT for this pattern, so only a header line is
     * ever rejected here.
     */
    private void addItem(Matcher matcher) {
        if (!isValidMatcher(matcher)) { return; }
        String pid = matcher.group(pidGroup);
		// ignore table header lines
		if (pid.equalsIgnoreCase(PID)) {
			// no action
		} else {
	        String  ppid    = matcher.group(ppidGroup);
	        String  uid     = matcher.group(uidGroup);
	        String  command = matcher.group(commandGroup);
	        ProcessInfoItem item = new ProcessInfoItem(pid, ppid, uid, command, this);
	        items.add(item);
		}
    }
    

    private void updateHeaderGroupIndex(Matcher matcher) {
        if (!isValidMatcher(matcher)) { return; }
        List<String> headerList = new ArrayList<>();
        for (int i = 1; i <= TOTAL_GROUP_COUNT; i++) { headerList.add(matcher.group(i)); }

        // Only a row starting with a "PID" token is treated as a header.
        if ( !headerList.get(0).equalsIgnoreCase(PID) ) { return; }
        
        // indexOf is case-sensitive, unlike the PID check. For a header "pid ppid uid ...", each
        // index is -1, which becomes 0 and is rejected below.
        int ppidTemp     = headerList.indexOf(PPID) + 1;  // change to 1-based  - 0 IS UNKNOWN
        int uidTemp      = headerList.indexOf(UID) + 1;  	// change to 1-based  - 0 IS UNKNOWN
        int commandTemp  = headerList.indexOf(COMMAND) + 1;  // change to 1-based  - 0 IS UNKNOWN
        
        // A value of 1 or more means the name was found; requiring 2 also rejects a name found
        // only in the PID slot.
        boolean isValidHeaderIndex = (ppidTemp >= 2  &&  uidTemp >= 2  &&  commandTemp >= 2);
        if (!isValidHeaderIndex)                    { return; }
        // Nothing to do or trace when the header keeps the current layout, as with DEFAULT_HEADER.
        if (ppidTemp    == ppidGroup
            && uidTemp     == uidGroup
            && commandTemp == commandGroup)         { return; }
        
        Util.trc2("ProcessInfo - Update new group index: "
        		+ " " + 1 + " / " + ppidTemp + " / " + uidTemp + " / " + commandTemp);
        // A command column other than 10 now reads a single token, since only group 10 spans the
        // rest of the line.
        ppidGroup     = ppidTemp;
        uidGroup      = uidTemp;
        commandGroup  = commandTemp;
    }
    
    
    private boolean isValidMatcher(Matcher matcher) {
    	if ( matcher != null   &&   matcher.groupCount() == TOTAL_GROUP_COUNT ) {
    		return true;
    	} else {
    		return false;
    	}
    }


	/**
	 * Expected non-data lines are dropped silently; any other unmatched line is traced as a
	 * warning.
	 */
	private void traceInvalidLine(String line) {
		boolean knownPattern = line == null
				               	|| line.isEmpty()
				               	|| line.startsWith("system pagesize:")
				               	|| line.startsWith("dumping process info");
		if (!knownPattern) {
			Util.trcWarn("ProcessInfo - Unexpected line: " + line);
		}
	}
	
	
	
}
