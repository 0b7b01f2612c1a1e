/*
 * Turns a glob, where * matches any run of characters and ? exactly one, into a Pattern after
 * stripping a leading and a trailing star and recording them as flags. The match methods run find
 * and then widen or check the hit span using those flags. If nothing remains after stripping, a
 * glob that had a leading star matches any text and an empty glob matches nothing. The Matcher is
 * reused and reset on each call; copy builds a new one over the same compiled Pattern.
 */
package com.sap.jvm.profiling.util;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Matching chars as: * =0-n, ? 1 char
 *
 */
public final class Glob {
	
	private final Pattern pattern;
	private final Matcher matcher;
	private final boolean starAtFront;
	private final boolean starAtEnd;
	
	public Glob(String glob) {

		// Collapsing star runs first means "**a**" is handled as "*a*".
		String optPattern = glob.replaceAll("[*]+", Matcher.quoteReplacement("*"));
		starAtFront=optPattern.indexOf('*')==0;
		starAtEnd=optPattern.lastIndexOf('*')==optPattern.length()-1;

		if (starAtFront){
			optPattern=optPattern.substring(1);	
		}
		if (starAtEnd && optPattern.length()>0){
			optPattern=optPattern.substring(0,optPattern.length()-1);	
		}
			
		if (optPattern.length() == 0){
			pattern=null;
			matcher=null;
			return;
		}
		
		StringBuilder regexp = new StringBuilder();
		int starPos = optPattern.indexOf('*');
		int markPos = optPattern.indexOf('?');
		int pos=0;
		// Each pass quotes the literal text before the next wildcard run and turns the run into
		// one regex item. For example, "a?*?b" becomes \Qa\E.{2,}\Qb\E, because two marks with a
		// star need at least two characters.
		while (starPos >= 0 || markPos >= 0) { // * = 0-n, ? = exact 1
			int begin;
			if (markPos < 0){
				begin = starPos;
			} else if (starPos < 0){
				begin = markPos;
			} else {
				begin = Math.min(markPos, starPos);
			}
			if (pos < begin){
				regexp.append(Pattern.quote(optPattern.substring(pos, begin)));
			}
			pos = begin;
			int nrOfMarks = 0;
			boolean hasStars = false;
			while(pos < optPattern.length()){
				final char c = optPattern.charAt(pos);
				if (c =='?'){
					nrOfMarks++;
				} else if (c =='*'){
					hasStars = true;
				} else {
					break;
				}
				pos++;
			}
			if (hasStars) { //there are stars
				if (nrOfMarks == 0){
					regexp.append(".*"); //only stars
				} else {
					regexp.append(".{" + nrOfMarks + ",}");
				}
			} else { // exact marks, no stars
				assert nrOfMarks>=1;
				if (nrOfMarks == 1){
					regexp.append('.');
				} else {
					regexp.append(".{" + nrOfMarks + "}");
				}				
			}
			starPos = optPattern.indexOf('*', pos);
			markPos = optPattern.indexOf('?', pos);
		}
		if (pos < optPattern.length()) {
			regexp.append(Pattern.quote(optPattern.substring(pos)));			
		}
		pattern = Pattern.compile(regexp.toString());
		matcher = pattern.matcher("");
	}
	
	private Glob(Pattern pattern,boolean starAtFront,boolean starAtEnd){
		this.pattern=pattern;
		matcher=(pattern==null)?null:pattern.matcher("");
		this.starAtFront=starAtFront;
		this.starAtEnd=starAtEnd;
	}
	
	public Glob copy() {
		return new Glob(pattern,starAtFront,starAtEnd);
	}

	/**
	 * find accepts the pattern anywhere in the text, which is what the stripped outer stars would
	 * allow.
	 */
	public boolean isMatch(String text) {
		if (pattern==null){
			if (starAtFront){
				return true; //only stars
			}
			return false;
		} else {
			matcher.reset(text);
			return matcher.find(); //partly match
		}
	}
	
	public boolean isFullMatch(String text) {
		if (pattern==null){
			if (starAtFront){
				return true; //only stars
			}
			return false;
		} else {
			matcher.reset(text);
			if (!matcher.find()){
				return false; //no match
			} else if (starAtFront){
				if (starAtEnd) {
					return true; //full match
				} else {
					// Tries each start from the first hit onward until the pattern fills the rest
					// of the text; for "*ab" on "xabab", starts 1 and 2 fail and start 3 matches.
					for (int i = matcher.start(); i <= text.length(); i++) {
						matcher.region(i, text.length());
						if (matcher.matches()) {
							return true; //some match ends at text length
						}
					}
					return false;
				}
			} else if (starAtEnd){
				return matcher.start()==0; //match start at beginning of text
			} else {
				return matcher.start()==0 && matcher.end()==text.length(); //match equals text
			}
		}
	}
	

	/**
	 * A stripped star widens the hit to the text edge on that side: "ab*" on "xaby" finds "ab" at
	 * 1 and returns GlobMatch(1, 4).
	 */
	public GlobMatch getFirstMatch(String text) {
		if (pattern==null){
			if (starAtFront){
				return new GlobMatch(0,text.length());
			} else {
				return null;
			}
		} else {
			matcher.reset(text);
			if (matcher.find()){ //match mark
				if (starAtFront){
					if (starAtEnd){
						return new GlobMatch(0,text.length()); //full "*" hit
					} else {
						return new GlobMatch(0,matcher.end());
					}
				} else if (starAtEnd){
					assert !starAtFront;
					return new GlobMatch(matcher.start(),text.length());
				} else {
					return new GlobMatch(matcher.start(),matcher.end());
				}
			} else {
				return null;
			}
		}
	}

	/**
	 * With only a leading star, one span runs from 0 to the end of the last non-overlapping hit.
	 * With neither star, each hit becomes its own span. No hit gives null, not an empty array.
	 */
	public GlobMatch[] getAllMatches(String text) {
		if (pattern==null){
			if (starAtFront){
				GlobMatch[]ret=new GlobMatch[1];
				ret[0] = new GlobMatch(0,text.length());
				return ret;
			} else {
				return null;
			}
		} else {
			matcher.reset(text);
			if (matcher.find()){ //first match
				if (starAtFront){
					if (starAtEnd){
						GlobMatch[]ret=new GlobMatch[1];
						ret[0] = new GlobMatch(0,text.length());
						return ret; //full "*" hit
					} else {
						int end = matcher.end();

						while(matcher.find()){ //always return maximum of all matches
							end = matcher.end();
						}
						GlobMatch[]ret=new GlobMatch[1];
						ret[0] = new GlobMatch(0,end); 
						return ret;
					}
				} else if (starAtEnd){
					assert !starAtFront;
					GlobMatch[]ret=new GlobMatch[1];
					ret[0] = new GlobMatch(matcher.start(),text.length());
					return ret;
				} else {
					ArrayList<GlobMatch> result = new ArrayList<GlobMatch>();
					do {
						result.add(new GlobMatch(matcher.start(),matcher.end()));
					}while(matcher.find());
					GlobMatch[] resultArr = new GlobMatch[result.size()];
					return result.toArray(resultArr);
				}
			} else {
				return null;
			}
		}
	}
}
