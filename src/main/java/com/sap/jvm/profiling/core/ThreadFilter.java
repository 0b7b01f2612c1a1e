/*
 * Decides whether a profiled thread passes a filter built from thread ids, thread names and
 * key/value annotations, and converts that filter to and from a text form such as tid=5 &&
 * tname=main && user=bob. The criteria live in three collections. Every mutator ends in
 * updateFilterFlags, which recomputes the per-category flags and clears the per-thread result
 * cache. applies looks up that cache by the thread's index and calls appliesImpl only when the
 * thread's name-or-annotation change count differs from the stored one. Matching is AND across
 * categories and OR within each one, and an empty category places no constraint.
 */
package com.sap.jvm.profiling.core;

import com.sap.jvm.profiling.core.type.UTF8Creator;
import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.util.misc.UTF8Util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public final class ThreadFilter 
{
	/**
	 * The text asString returns when no criterion is set; isFiltering(String) and isTrivialFilter
	 * also treat it, like "*", as match-all.
	 */
	public final static String NO_FILTER = "**";
	
	/**
	 * Category of one &&-separated part of a filter string, chosen by getFilterPartType to route
	 * the part to parseThreadIds, parseThreadNames or parseThreadAnnotations.
	 */
	enum FilterPartType
	{
		THREAD_ID,
		THREAD_NAME,
		THREAD_ANNOTATION
	}
	
	/**
	 * Splits on the literal two-character "||"; the bracket classes avoid escaping the regex
	 * alternation operator.
	 */
	private final static Pattern orPattern = java.util.regex.Pattern.compile("[|][|]");

	/**
	 * Used with a split limit of 2, so only the first "=" separates key from value.
	 */
	private final static Pattern equalsPattern = java.util.regex.Pattern.compile("=");
	
	/**
	 * Accepted thread ids; an empty set means ids are not checked.
	 */
	private HashSet<Long> threads;
	
	private HashSet<UTF8String> names;
	
	/**
	 * Each annotation key maps to its accepted values; a key absent from the map is not checked
	 * for any thread.
	 */
	private HashMap<UTF8String, HashSet<UTF8String>> annotations; //TODO: bad style, decouple string and utf8string types 
	
	/**
	 * The three flags record whether each collection is non-empty. updateFilterFlags keeps them in
	 * step so appliesImpl can skip empty categories.
	 */
	private boolean filterById;
	
	private boolean filterByName;
	
	private boolean filterByAnnotation;
	
	//Per thread index: last seen name/annotation change count and the cached matching result
	private long[] lastChangeCounts = new long[512];
	/**
	 * Always the same length as lastChangeCounts: both grow together in applies and are replaced
	 * together in updateFilterFlags.
	 */
	private boolean[] threadApplied = new boolean[512];
	
	public ThreadFilter()
	{
		this.threads = new HashSet<Long>();
		this.names = new HashSet<UTF8String>();
		this.annotations = new HashMap<UTF8String, HashSet<UTF8String>>();
		
		// All three collections are empty here, so all flags are false and a new filter accepts
		// every thread.
		updateFilterFlags();
	}
	
	public ThreadFilter(String filter)
	{
		this();
		// Runs after this() so parsing adds into the already-created collections.
		parse(filter);
	}
	
	//In case pattern does not contain filtering information
	public static boolean isFiltering(String pattern)
	{
		// Only the exact strings "", "*" and "**" count as non-filtering, so even a blank string
		// returns true. Unlike isTrivialFilter, the empty string is included here.
		return pattern.length() > 0 && !NO_FILTER.equals(pattern) && !"*".equals(pattern);
	}
	
	//Wildcard patterns that match every value
	private static boolean isTrivialFilter(String pattern)
	{
		// A null pattern is not trivial.
		return pattern != null && (NO_FILTER.equals(pattern) || "*".equals(pattern));
	}
	
	public boolean isFiltering()
	{
		return filterById || filterByName || filterByAnnotation;
	}
	
	public String asString()
	{
		// With no criterion the result is "**", which parse reads back as an empty filter.
		if (!isFiltering()) return NO_FILTER;
		
		StringBuilder buffer = new StringBuilder();
		
		appendThreadIds(buffer);
		
		// Separators are written only between non-empty categories. Example: ids {5,7} and name
		// main give "(tid=5 || tid=7) && tname=main".
		if (this.threads.isEmpty() == false && (this.names.isEmpty() == false || this.annotations.isEmpty() == false)) buffer.append(" && ");
		
		appendThreadNames(buffer);
		
		if (this.names.isEmpty() == false && this.annotations.isEmpty() == false) buffer.append(" && ");
		
		appendThreadAnnotations(buffer);
		
		return buffer.toString();
	}
	
	public String getUserFilter()
	{
		// getAnnotations builds String copies of every key and value, so the "user" lookup uses a
		// plain String key.
		HashSet<String> userValues = getAnnotations().get("user"); //TODO: don't access chars
		
		// With several user values, the one returned is whichever the HashSet iterator yields
		// first.
		if (userValues != null && userValues.isEmpty() == false) return userValues.iterator().next();
		
		return null;
	}
	
	/**
	 * Returns a new map holding new sets, so callers can change it without affecting this filter.
	 */
	public Map<String, HashSet<String>> getAnnotations()
	{
		HashMap<String, HashSet<String>> result = new HashMap<String, HashSet<String>>();
		
		for (Map.Entry<UTF8String, HashSet<UTF8String>> entry : this.annotations.entrySet())
		{
			HashSet<String> values = new HashSet<String>();
			
			for (UTF8String value : entry.getValue()) values.add(value.toString()); //TODO: optimize
			
			result.put(entry.getKey().toString(), values); //TODO: optimize
		}
		
		return result;
	}
	
	public Long[] getThreadIds()
	{
		return this.threads.toArray(new Long[this.threads.size()]);
	}
	
	public String[] getThreadNames()
	{
		String[] result = new String[this.names.size()];
		
		int idx = 0;
		
		// The order follows HashSet iteration and is not defined.
		for (UTF8String name : this.names) 
		{
			result[idx] = name.toString();
			idx++; 
		}
		
		return result;
	}
	
	public ThreadFilter copy()
	{
		// Starts from an empty filter and replaces its collections with new sets; the UTF8String
		// elements are the same objects as in this filter.
		ThreadFilter result = new ThreadFilter();
		
		result.threads = new HashSet<Long>(this.threads);
		
		result.names = new HashSet<UTF8String>(this.names);
		
		result.annotations = new HashMap<UTF8String, HashSet<UTF8String>>();
		
		for (Map.Entry<UTF8String, HashSet<UTF8String>> entry : this.annotations.entrySet())
		{
			HashSet<UTF8String> newSet = new HashSet<UTF8String>(entry.getValue());
			result.annotations.put(entry.getKey(), newSet);
		}
		
		// Needed because the fields were replaced after the constructor computed the flags for
		// empty collections.
		result.updateFilterFlags();
		
		return result;
	}
	
	/**
	 * Overrides this filter per category with what the other filter specifies. Its ids replace
	 * these ids, and its names replace these names, only if it has any. Each annotation key it has
	 * replaces this filter's values for that key. Categories and keys the other filter leaves
	 * empty stay as they were.
	 */
	public void narrow(ThreadFilter threadFilter)
	{
		Set<Long> tmpThreads = threadFilter.threads;
		
		if (tmpThreads.size() > 0)
		{
			removeThreads();
			
			for (Long l : tmpThreads) 
			{
				long id = l;
				filterThread(id);
			}
		}
		

		HashSet<UTF8String> tmpNames = threadFilter.names;
		if (tmpNames.size() > 0)
		{
			removeNames();
			
			for (UTF8String name : tmpNames) 
			{
				filterName(name);
			}
		}
		
		Map<UTF8String, HashSet<UTF8String>> tmpAnnotations = threadFilter.annotations; //TODO: bad style, decouple string and utf8string types 
		
		for (Map.Entry<UTF8String, HashSet<UTF8String>> entry : tmpAnnotations.entrySet())
		{
			removeAnnotations(entry.getKey().toString());
			
			// Values pass through filterAnnotation, so "*" or "**" values are skipped and a key
			// left with no value is removed.
			for (UTF8String value : entry.getValue()) filterAnnotation(entry.getKey().toString(), value.toString()); //TODO: use set of utf8strings as param
		}
		
		updateFilterFlags();
	}
	
	public void removeThreads()
	{
		this.threads = new HashSet<Long>();
		
		updateFilterFlags();
	}
	
	public void removeNames()
	{
		this.names = new HashSet<UTF8String>();
		
		updateFilterFlags();
	}
	
	public void filterThread(long threadId)
	{
		this.threads.add(threadId);
		
		updateFilterFlags();
	}
	
	public void filterName(UTF8String threadName)
	{
		this.names.add(threadName);
		
		updateFilterFlags();
	}
	
	public void filterNames(UTF8String[] threadNames)
	{
		for (UTF8String name : threadNames) 
		{
			this.names.add(name);
		}
		
		updateFilterFlags();
	}
	
	public void filterThread(long[] threadId)
	{
		// A null array returns before updateFilterFlags, so it leaves the cache intact.
		if (threadId == null) return;
		
		for (int i = 0; i < threadId.length; i++) 
		{
			this.threads.add(threadId[i]);
		}
		
		updateFilterFlags();
	}
	
	public void filterUser(String user)
	{
		// These wrappers store values under the fixed annotation keys "user", "application",
		// "session", "request" and "tenant".
		filterAnnotation("user", user); //TODO: don't access chars
	}
	
	public void filterUsers(String[] users)
	{
		filterAnnotation("user", users); //TODO: don't access chars
	}
	
	public void filterApplication(String application)
	{
		filterAnnotation("application", application); //TODO: don't access chars
	}
	
	public void filterApplications(String[] applications)
	{
		filterAnnotation("application", applications); //TODO: don't access chars
	}
	
	public void filterSession(String session)
	{
		filterAnnotation("session", session); //TODO: don't access chars
	}
	
	public void filterSessions(String[] sessions)
	{
		filterAnnotation("session", sessions); //TODO: don't access chars
	}
	
	public void filterRequest(String request)
	{
		filterAnnotation("request", request); //TODO: don't access chars
	}
	
	public void filterRequests(String[] requests)
	{
		filterAnnotation("request", requests); //TODO: don't access chars
	}
	
	public void filterTenant(String tenant)
	{
		filterAnnotation("tenant", tenant); //TODO: don't access chars
	}
	
	public void filterTenants(String[] tenants)
	{
		filterAnnotation("tenant", tenants); //TODO: don't access chars
	}
	
	public void filterAnnotation(String key, String annotationValue) //TODO: why does this method exist in addition to method filterAnnotation(String, String[])?
	{
		// A single wildcard value is ignored outright, whereas the array overload would remove the
		// key, so existing values for the key are kept.
		if (isTrivialFilter(annotationValue)) return;
		
		filterAnnotation(key, new String[] {annotationValue});
		
		updateFilterFlags();
	}
	
	public void filterAnnotation(String key, String[] annotationValues)
	{
		UTF8String utfKey = UTF8Creator.create(key);
		
		HashSet<UTF8String> filteredAnnotations = this.annotations.get(utfKey);
		
		if (filteredAnnotations == null)
		{
			filteredAnnotations = new HashSet<UTF8String>();
			
			this.annotations.put(utfKey, filteredAnnotations);
		}
		
		boolean hasAdded = false;
		
		// Wildcards are skipped per element. Example: {"a","*"} adds only a.
		for (int i = 0; i < annotationValues.length; i++) 
		{
			if (!isTrivialFilter(annotationValues[i]))
			{
				filteredAnnotations.add(UTF8Creator.create(annotationValues[i])); //TODO: avoid this conversion 
				hasAdded = true;
			}
		}
		
		// If this call added no value, the whole key is removed, including values from earlier
		// calls. Example: key user holding {bob} and called with {"*"} loses its user constraint.
		if (!hasAdded)
		{
			this.annotations.remove(utfKey);
		}
		
		updateFilterFlags();
	}
	
	public void removeAnnotations(String key)
	{
		this.annotations.remove(UTF8Creator.create(key));
		
		updateFilterFlags();
	}
	
	private boolean appliesImpl(ThreadInfo threadInfo)
	{
		// For ids and names, the thread must be in the set whenever that category is active.
		if (filterById && !this.threads.contains(threadInfo.getThreadId())) return false;
		
		if (filterByName && !this.names.contains(threadInfo.getNameUTF())) return false;
		
		if (filterByAnnotation)
		{
			// Each thread annotation whose key is filtered must carry an accepted value.
			// Annotations with unfiltered keys are ignored, and a thread that lacks a filtered key
			// still passes.
			for (ThreadAnnotation annotation : threadInfo.getAnnotations())
			{
				HashSet<UTF8String> values = this.annotations.get(annotation.getKey());
				
				if (values != null)
				{
					if (values.contains(annotation.getValue()) == false) return false;
				}
			}
		
		}
		
		return true;
	}
	
	public boolean applies(ThreadInfo threadInfo)
	{
		// The cache slot is the thread index plus one, narrowed to char.
		char index = (char)(1 + threadInfo.getIndex());
		
		if (index < this.lastChangeCounts.length)
		{
			long lastChangeCount = this.lastChangeCounts[index];
			
			long newChangeCount = threadInfo.getNameOrAnnotationChangeCount();
			
			// The counts differ when the thread's name or annotations changed since the slot was
			// filled, or when updateFilterFlags reset the slot to zero, so the cached result is
			// recomputed.
			if (lastChangeCount != newChangeCount)
			{
				//Something has changed, re-evaluate
				this.lastChangeCounts[index] = newChangeCount;
				this.threadApplied[index] = appliesImpl(threadInfo);
			}
			
			return this.threadApplied[index];
			
		}
		else
		{
			//Arrays not large enough, extend and re-evaluate
			assert this.lastChangeCounts.length == this.threadApplied.length;
			
			// Grows to at least double the length. Example: length 512 and slot 600 give max(601,
			// 1024) = 1024.
			int newSize = Math.max(index + 1, this.lastChangeCounts.length * 2);
			
			long[] newLastChangeCounts = new long[newSize];
			System.arraycopy(this.lastChangeCounts, 0, newLastChangeCounts, 0, this.lastChangeCounts.length);
			this.lastChangeCounts = newLastChangeCounts;
			
			boolean[] newThreadApplied = new boolean[newSize];
			// Old cached results are kept because the criteria did not change.
			System.arraycopy(this.threadApplied, 0, newThreadApplied, 0, this.threadApplied.length);
			this.threadApplied = newThreadApplied;
			
			// The retry now takes the in-range branch.
			return applies(threadInfo);
		}
	}
	
	@Override
	public int hashCode()
	{
		// Uses only the three collections, as equals does; the flags and cache are left out.
		return this.threads.hashCode() ^ this.names.hashCode() ^ this.annotations.hashCode();
	}
	
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj) return true;
		
		if (obj == null || obj instanceof ThreadFilter == false) return false;
		
		ThreadFilter tmpFilter = (ThreadFilter)obj;
		
		if (!this.threads.equals(tmpFilter.threads)) return false;
		
		if (!this.names.equals(tmpFilter.names)) return false;
		
		return this.annotations.equals(tmpFilter.annotations);
	}
	
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		builder.append("Filter threads: ");
		builder.append(this.threads.toString());
		builder.append(", names: ");
		builder.append(this.names.toString());
		builder.append(", annotations: ");
		
		int nrOfAnnotations = this.annotations.size();
		
		// Each key prints as "[key: v1,v2]", with keys placed back to back.
		if (nrOfAnnotations == 0) builder.append("none");
		else
		{
			for (Map.Entry<UTF8String, HashSet<UTF8String>> entry : this.annotations.entrySet())
			{
				builder.append("[");
				builder.append(entry.getKey());
				builder.append(": ");
				
				Iterator<UTF8String> itValues = entry.getValue().iterator();
				
				while (itValues.hasNext())
				{
					builder.append(itValues.next());
					
					if (itValues.hasNext()) builder.append(",");
				}
				
				builder.append("]");
			}
		}
		
		return builder.toString();
	}

	private void appendThreadIds(StringBuilder buffer)
	{
		// Parentheses are written only for more than one id, matching what parseThreadIds strips.
		if (this.threads.isEmpty()) return;
		
		boolean firstEntry = true;
		long nextTid;
		
		if (this.threads.size() > 1) buffer.append("(");
		
		for (Iterator<Long> itIds = this.threads.iterator(); itIds.hasNext(); )
		{
			if (!firstEntry) buffer.append(" || ");
			
			nextTid = itIds.next();
			
			buffer.append("tid=").append(nextTid);
			
			firstEntry = false;
		}
		
		if (this.threads.size() > 1) buffer.append(")");
	}
	
	private void appendThreadNames(StringBuilder buffer)
	{
		if (this.names.isEmpty()) return;
		
		boolean firstEntry = true;
		UTF8String nextThreadName;
		
		if (this.names.size() > 1) buffer.append("(");
		
		for (Iterator<UTF8String> itNames = this.names.iterator(); itNames.hasNext(); )
		{
			if (!firstEntry) buffer.append(" || ");
			
			nextThreadName = itNames.next();
			
			// Names are decoded from their bytes through UTF8Util, while annotation keys and
			// values below are appended through their toString.
			buffer.append("tname=").append(UTF8Util.asString(nextThreadName.getBytes()));
			
			firstEntry = false;
		}
		
		if (this.names.size() > 1) buffer.append(")");
	}
	
	private void appendThreadAnnotations(StringBuilder buffer)
	{
		if (this.annotations.isEmpty()) return;
		
		boolean firstEntry = true;
		Iterator<UTF8String> itValues = null;
		Map.Entry<UTF8String, HashSet<UTF8String>> nextEntry = null;
		UTF8String nextValue = null;
		
		// Keys are joined with " && ", and the values of one key with " || ", inside parentheses
		// when there are several. Example: {user: {a,b}} gives "(user=a || user=b)".
		for (Iterator<Map.Entry<UTF8String, HashSet<UTF8String>>> itAnnotations = this.annotations.entrySet().iterator(); itAnnotations.hasNext(); )
		{
			if (!firstEntry) buffer.append(" && ");
			
			nextEntry = itAnnotations.next();
			
			if (nextEntry.getValue().size() > 1) buffer.append("(");
			
			boolean firstValue = true;
			
			for (itValues = nextEntry.getValue().iterator(); itValues.hasNext(); )
			{
				if (!firstValue) buffer.append(" || ");
				
				nextValue = itValues.next();
				
				buffer.append(nextEntry.getKey()).append("=").append(nextValue);
				
				firstValue = false;
			}
			
			if (nextEntry.getValue().size() > 1) buffer.append(")");
			
			firstEntry = false;
		}
	}
	
	private void updateFilterFlags()
	{
		// Any change of criteria invalidates every cached result, so both arrays are replaced by
		// zeroed ones of the same length.
		this.lastChangeCounts = new long[this.lastChangeCounts.length];
		this.threadApplied = new boolean[this.threadApplied.length];
		
		this.filterById = this.threads.size() > 0;
		this.filterByName = this.names.size() > 0;
		this.filterByAnnotation = this.annotations.size() > 0;
	}
	
	private void parse(String filter)
	{
		// Only the exact "*", "**" or an empty string is treated as match-all. Surrounding spaces
		// make the text go through normal parsing.
		if (filter.equals("*") || filter.equals("**") || filter.length() == 0) return;
		
		// Example: "(tid=5 || tid=7) && tname=main && user=bob" splits into three parts, handled
		// as ids, a name and an annotation.
		String[] filterParts = filter.split("&&");
		FilterPartType type;
		
		for (int i = 0; i < filterParts.length; i++) 
		{
			type = getFilterPartType(filterParts[i]);
			
			if (type == FilterPartType.THREAD_ID) parseThreadIds(filterParts[i]);
			else if (type == FilterPartType.THREAD_NAME) parseThreadNames(filterParts[i]);
			else parseThreadAnnotations(filterParts[i]);
		}
	}
	
	private FilterPartType getFilterPartType(String filterPart)
	{
		// These are substring checks anywhere in the part, and ids are checked before names.
		if (filterPart.contains("tid")) return FilterPartType.THREAD_ID;
		if (filterPart.contains("tname")) return FilterPartType.THREAD_NAME;
		else return FilterPartType.THREAD_ANNOTATION;
	}
	
	private void parseThreadIds(String filterPart)
	{
		String tmpFilterPart = filterPart.trim();
		
		// A leading "(" is taken to pair with a final ")", and both characters are dropped.
		if (tmpFilterPart.charAt(0) == '(') tmpFilterPart = tmpFilterPart.substring(1, tmpFilterPart.length() - 1);
		
		String[] tidParts = orPattern.split(tmpFilterPart);
		
		for (int i = 0; i < tidParts.length; i++) 
		{
			String current = tidParts[i].trim();
			
			assert current.startsWith("tid=");
			
			// Skips the four characters of "tid="; Long.valueOf throws NumberFormatException if
			// the rest is not a number.
			String tidString = current.substring(4).trim();
			
			long threadId = Long.valueOf(tidString);
			
			this.threads.add(threadId);
		}
		
		updateFilterFlags();
	}
	
	private void parseThreadNames(String filterPart)
	{
		String tmpFilterPart = filterPart.trim();
		
		if (tmpFilterPart.charAt(0) == '(') tmpFilterPart = tmpFilterPart.substring(1, tmpFilterPart.length() - 1);
		
		String[] tnameParts = orPattern.split(tmpFilterPart);
		
		for (int i = 0; i < tnameParts.length; i++) 
		{
			String current = tnameParts[i].trim();
			
			assert current.startsWith("tname=");
			
			// Skips the six characters of "tname=".
			String tnameString = current.substring(6).trim();
			
			this.names.add(UTF8Creator.create(tnameString));
		}
		
		updateFilterFlags();
	}
	
	private void parseThreadAnnotations(String filterPart)
	{
		String tmpFilterPart = filterPart.trim();
		
		if (tmpFilterPart.charAt(0) == '(') tmpFilterPart = tmpFilterPart.substring(1, tmpFilterPart.length() - 1);
		
		String[] tannotationParts = orPattern.split(tmpFilterPart);
		
		for (int i = 0; i < tannotationParts.length; i++) 
		{
			String current = tannotationParts[i].trim();
			
			// Limit 2 keeps any later "=" in the value: "k=a=b" gives key k and value a=b.
			String[] currentParts = equalsPattern.split(current, 2);
			
			assert currentParts.length == 2;
			
			UTF8String key = UTF8Creator.create(currentParts[0].trim());
			String value = currentParts[1].trim();
			
			HashSet<UTF8String> values = this.annotations.get(key);
			
			if (values == null)
			{
				values = new HashSet<UTF8String>();
				
				this.annotations.put(key, values);
			}
			
			// Unlike filterAnnotation, this stores wildcard values as given.
			values.add(UTF8Creator.create(value));
		}
		
		updateFilterFlags();
	}
}
