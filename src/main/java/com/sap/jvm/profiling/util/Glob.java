package com.sap.jvm.profiling.util;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p>
 * Glob-style string matching.
 * </p>
 * 
 * <p>
 * N.B.: Instances of this class are not thread safe and cannot be used concurrently!<br>
 * Use {@link #copy()} if you want to use the same glob in several threads.
 * </p>
 */
public final class Glob {
	
	/**
	 * The pattern. Null if the glob is empty or consists of stars only; then, "starAtFront" indicates
	 * whether it's a match all and "matcher" is null, too. As this is immutable, it's safe to copy it.
	 */
	private final Pattern pattern;
	private final Matcher matcher;
	private final boolean starAtFront;
	private final boolean starAtEnd;
	
	/**
	 * Constructor.
	 * 
	 * @param glob the glob to translate into a regular expression
	 */
	public Glob(String glob) {
		// Runs of stars collapse to one, so the checks for a leading and a trailing star each see
		// a single character.
		glob = glob.replaceAll("[*]+", Matcher.quoteReplacement("*"));
		starAtFront = glob.indexOf('*') == 0;
		starAtEnd = glob.lastIndexOf('*') == glob.length() - 1;
		if (starAtFront)
			glob = glob.substring(1);
		// The length check covers a lone star, which the front strip has already removed.
		if (starAtEnd && glob.length() > 0)
			glob = glob.substring(0, glob.length() - 1);
		// A glob of stars only leaves pattern and matcher null, and starAtFront alone decides
		// every result.
		if (glob.length() == 0) {
			matcher = null;
			pattern = null;
			return;
		}
		StringBuilder buf = new StringBuilder();
		int i = glob.indexOf('*');
		int q = glob.indexOf('?');
		int k = 0;
		// Each run of ? and * turns into one regex piece, and the literal text between runs is
		// quoted, so regex metacharacters match themselves.
		while (i >= 0 || q >= 0) {
			int l;
			if (q < 0)
				l = i;
			else if (i < 0)
				l = q;
			else
				l = Math.min(q, i);
			if (k < l)
				buf.append(Pattern.quote(glob.substring(k, l)));
			int wildcards = 0;
			boolean anyStar = false;
			k = l;
			while (k < glob.length()) {
				char j = glob.charAt(k);
				if (j == '?')
					wildcards++;
				else if (j == '*')
					anyStar = true;
				else
					break;
				k++;
			}
			// For example, "?*?" becomes .{2,} and "??" becomes .{2}.
			if (anyStar) {
				if (wildcards == 0)
					buf.append(".*");
				else
					// note: this allows to match * as * or ?
					buf.append(".{" + wildcards + ",}");
			} else {
				assert (wildcards >= 1);
				if (wildcards == 1)
					buf.append('.');
				else
					buf.append(".{" + wildcards + "}");
			}
			i = glob.indexOf('*', k);
			q = glob.indexOf('?', k);
		}
		if (k < glob.length())
			buf.append(Pattern.quote(glob.substring(k)));
		
		// The regex is unanchored; the stripped leading and trailing stars are applied later
		// through the match start and end.
		pattern = Pattern.compile(buf.toString());
		matcher = pattern.matcher("");
	}
	
	private Glob(Pattern pattern, boolean starAtFront, boolean starAtEnd) {
		this.pattern = pattern;
		// Pattern can be shared, but each copy needs its own Matcher, because a Matcher holds
		// per-search state.
		this.matcher = pattern == null ? null : pattern.matcher("");
		this.starAtFront = starAtFront;
		this.starAtEnd = starAtEnd;
	}
	
	/**
	 * Create a copy of this glob. As no internal state is shared among instances, it is useful in cases
	 * where the same glob is used in several threads. As no resources need to be released if the instance
	 * is not used any more, you don't have to bother to care for the copied instances as they will be garbage
	 * collected automatically.
	 * 
	 * @return a copy of this instance
	 */
	public Glob copy() {
		return new Glob(pattern, starAtFront, starAtEnd);
	}
	
	/**
	 * Check whether this glob matches the given input. This is true if the glob is found somewhere in the
	 * input. For a true glob-style match use {@link #isFullMatch(String)} instead.
	 * 
	 * @param input a string to check
	 * @return true if the glob was found somewhere in the input
	 */
	public boolean isMatch(String input) {
		if (pattern == null) {
			if (starAtFront)
				return true;
			
			return false;
		}
		matcher.reset(input);
		return matcher.find();
	}
	
	/**
	 * Check whether this glob matches the whole of the input. Ie, the first character of the input has to
	 * match with the front of the pattern and the last character of the input likewise with the end of the
	 * pattern.
	 * 
	 * @param input a string to check.
	 * @return true if the glob matches the entire input.
	 */
	public boolean isFullMatch(String input) {
		if (pattern == null) {
			if (starAtFront)
				return true;
			
			return false;
		}
		matcher.reset(input);
		if (!matcher.find())
			return false;
		
		if (starAtFront) {
			if (starAtEnd)
				return true;
			
			for (int s = matcher.start(); s <= input.length(); s++) {
				matcher.region(s, input.length());
				if (matcher.matches())
					return true;
			}
			return false;
		}
		
		// The leftmost find starts at 0 whenever any match does, so one check is enough.
		if (starAtEnd)
			return matcher.start() == 0;
		
		return matcher.start() == 0 && matcher.end() == input.length();
	}
	
	/**
	 * Find the first match of this pattern in the input.
	 * 
	 * @param input a string to check
	 * @return the first match, null if the pattern was not found in the input
	 */
	public GlobMatch getFirstMatch(String input) {
		if (pattern == null) {
			if (starAtFront)
				return new GlobMatch(0, input.length());
			
			return null;
		}
		matcher.reset(input);
		if (!matcher.find())
			return null;
		
		if (starAtFront) {
			if (starAtEnd)
				return new GlobMatch(0, input.length());
			
			return new GlobMatch(0, matcher.end());
		}
		
		if (starAtEnd) {
			assert !starAtFront;
			return new GlobMatch(matcher.start(), input.length());
		}
		
		return new GlobMatch(matcher.start(), matcher.end());
	}
	
	/**
	 * Find all matches of this pattern in the input.
	 * 
	 * @param input a string to check
	 * @return all matches, null if the pattern was not found in the input
	 */
	public GlobMatch[] getAllMatches(String input) {
		// Returns null rather than an empty array when nothing matches.
		if (pattern == null) {
			if (starAtFront)
				return new GlobMatch[] { new GlobMatch(0, input.length()) };
			
			return null;
		}
		matcher.reset(input);
		if (!matcher.find())
			return null;
		
		if (starAtFront) {
			if (starAtEnd)
				return new GlobMatch[] { new GlobMatch(0, input.length()) };
			
			// With a leading star, one span covers everything from 0 to the end of the last match.
			int last = matcher.end();
			while (matcher.find())
				last = matcher.end();
			return new GlobMatch[] { new GlobMatch(0, last) };
		}
		
		if (starAtEnd) {
			assert !starAtFront;
			return new GlobMatch[] { new GlobMatch(matcher.start(), input.length()) };
		}
		
		// Matches do not overlap, because each find resumes after the previous match's end.
		ArrayList<GlobMatch> result = new ArrayList<>();
		do {
			result.add(new GlobMatch(matcher.start(), matcher.end()));
		} while (matcher.find());
		
		return result.toArray(new GlobMatch[result.size()]);
	}
}
