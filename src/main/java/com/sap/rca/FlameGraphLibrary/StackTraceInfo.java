/*
 * Holds the frames and counts of one input line and caches the sort key built from the frames. The
 * frames array is the caller's own array, not a copy, and setNewFramesEntry and replaceFrames
 * change it in place without refreshing the key. After such a change, setSortString must be called
 * before sorting, or the lines sort by their old frames.
 */
package com.sap.rca.FlameGraphLibrary;

/**
 * One line of flame graph input: a stack (root frame first) and how often it occurred. A second
 * occurrence count makes the line a diff line (first count before, second after).
 */
public class StackTraceInfo {

	private String[] frames;
	private final long occurrences1;
	private final long occurrences2;
	private final boolean diffMode;
	private String sortString;

	public StackTraceInfo(String[] frames, long occurrences1) {
		// A line with a single count is not a diff line, and its second count is 0.
		this(frames, occurrences1, 0, false);
	}

	public StackTraceInfo(String[] frames, long occurrences1, long occurrences2) {
		this(frames, occurrences1, occurrences2, true);
	}

	private StackTraceInfo(String[] frames, long occurrences1, long occurrences2, boolean diffMode) {
		this.frames = frames;
		this.occurrences1 = occurrences1;
		this.occurrences2 = occurrences2;
		this.diffMode = diffMode;
		setSortString();
	}

	public String[] getFrames() {
		return frames;
	}

	public void setNewFramesEntry(int index, String frame) {
		frames[index] = frame;
	}

	/**
	 * Replaces text in every frame.
	 */
	public void replaceFrames(String target, String replacement) {
		for (int i = 0; i < frames.length; i++) {
			// Each frame is replaced literally, since String.replace uses no regular expression;
			// for example, replacing "." with "/" turns "a.b.c" into "a/b/c".
			frames[i] = frames[i].replace(target, replacement);
		}
	}

	public long getOccurrences1() {
		return occurrences1;
	}

	public long getOccurrences2() {
		return occurrences2;
	}

	public boolean checkIsDiffMode() {
		return diffMode;
	}

	/**
	 * Recomputes the key lines are sorted by (the frames joined with ';'), e.g. after the frames
	 * were reversed.
	 */
	public void setSortString() {
		// For example, the frames {"main", "run", "work"} give the key "main;run;work".
		sortString = String.join(";", frames);
	}

	public String getSortString() {
		return sortString;
	}
}
