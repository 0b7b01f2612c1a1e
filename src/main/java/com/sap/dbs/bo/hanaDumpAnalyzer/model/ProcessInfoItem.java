/*
 * Holds one process row (PID, parent PID, user id and command as strings) together with the
 * ProcessInfo it belongs to, and walks the parent chain through that owner's searchByPid. An item
 * with any empty field, or with no owner, is invalid. The placeholder that searchByPid returns for
 * unknown PIDs is always invalid, which is what ends a chain walk.
 */
package com.sap.dbs.bo.hanaDumpAnalyzer.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ProcessInfoItem {
	
	private ProcessInfo processInfo = null;
	private String pid     = "";
	private String ppid    = "";
	private String uid     = "";
	private String command = "";
	
	
	public ProcessInfoItem(ProcessInfo processInfo) {
		this.processInfo = processInfo;
	}
	
	public ProcessInfoItem(String pid, String ppid, String uid, String command, ProcessInfo processInfo) {
		if (processInfo != null) { this.processInfo = processInfo; }
		if (pid      != null) { this.pid     = pid;     }
		if (ppid     != null) { this.ppid    = ppid;    }
		if (uid      != null) { this.uid     = uid;     }
		if (command  != null) { this.command = command; }
	}
	
	
	public String getPid()     { return pid;     }
	public String getPpid()    { return ppid;    }
	public String getUid()     { return uid;     }
	public String getCommand() { return command; }
	/**
	 * Requires an owner and non-empty text in all four fields; missing text arguments to the
	 * constructor stay "".
	 */
	public boolean isValid() {
		if ( null != processInfo     &&
			 !pid.isEmpty()      &&
			 !ppid.isEmpty()     &&
			 !uid.isEmpty()      &&
			 !command.isEmpty()     ) {
			return true;
		} else {
			return false;
		}
	}

	
	public ProcessInfoItem getParent() {
		return processInfo.searchByPid(getPpid());
	}

	
	public boolean inOnTheAncestorPathOf(List<ProcessInfoItem> items) {
		if (null == items) { return false; }
		for (ProcessInfoItem item : items) {
			if (inAncestorOf(item)) {
				return true;
			}
		}
		return false;
	}
	
	
	/**
	 * True when this item is an ancestor of the given valid item. An item is never its own
	 * ancestor, and PID "0" counts as the ancestor of any valid item other than itself.
	 */
	public boolean inAncestorOf(ProcessInfoItem item) {
		if (item == null) return false;
		if (!item.isValid()) return false;
		
		if (getPid().equals(item.getPid())) return false;
		if (getPid().equals("0")) return true;
		
		List<ProcessInfoItem> ancestors = item.getAncestorListToMe();
		for (ProcessInfoItem temp : ancestors) {
			if (getPid().equals(temp.getPid()))
				return true;
		}
		
		return false;
	}
	
	/**
	 * Builds the chain from this item up through valid parents and returns it root first. For
	 * 100→50→1 with PID 0 unlisted, it collects 100, 50 and 1, and the placeholder for "0" ends
	 * the loop, giving [1, 50, 100]. A listed PID 0 is never added, and a cycle such as A→B→A
	 * stops once the walk meets A again.
	 */
	public List<ProcessInfoItem> getAncestorListToMe() {
		List<ProcessInfoItem> result = new ArrayList<ProcessInfoItem>();
		result.add(this);
		
		ProcessInfoItem newParrent;
		for (ProcessInfoItem parent = getParent(); parent.isValid(); parent = newParrent) {
			result.add(parent);
			newParrent = parent.getParent();
			
			// stop at the root process (PID 0)
			if (newParrent.getPid().equals("0")) {
				break;
			}
			
			// stop when the parent chain loops back to an already collected process
			boolean newParentAlreadyFound = false;
			for (ProcessInfoItem temp : result) {
				if (temp.getPid().equals(newParrent.getPid())) {
					newParentAlreadyFound = true;
					break;
				}
			}
			if (newParentAlreadyFound) {
				break;
			}
		}
		// The walk collects leaf to root; reversing it gives flame graph order.
		Collections.reverse(result);
		return result;
	}
	
	
}
