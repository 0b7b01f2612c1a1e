/*
 * Feeds lists of StackTraceInfo, frames given root first with a count, to
 * FlameGraph.generateFlameGraph and checks the returned SVG text. The checks cover the per-frame
 * titles, which carry the frame name, the merged count with its unit, and the share.
 */
package com.sap.rca.FlameGraphLibrary;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.ArrayList;

import org.junit.Test;

public class FlameGraphTest {

	/**
	 * Two stacks sharing their root frame merge into one root rectangle with the summed count and
	 * one rectangle per leaf, each titled with its count and share.
	 */
	@Test
	public void mergesStacksIntoFramesWithCounts() throws IOException {
		ArrayList<StackTraceInfo> stacks = new ArrayList<StackTraceInfo>();
		stacks.add(new StackTraceInfo(new String[] { "main", "work" }, 3));
		stacks.add(new StackTraceInfo(new String[] { "main", "idle" }, 1));

		String svg = new FlameGraph().generateFlameGraph("g1", "Threads of x", stacks, null, "Threads",
				FlameGraphParameters.colorSchemeHot, false, 1000, "");

		assertTrue(svg.startsWith("<svg "));
		assertTrue(svg.trim().endsWith("</svg>"));
		// The root "all" sums both stacks, 3 + 1 = 4, at 100%. "main" also gets 4 because both
		// stacks start with it, while the leaves keep their own counts.
		assertTrue(svg.contains("<title>all (4 Threads, 100%)</title>"));
		assertTrue(svg.contains("<title>main (4 Threads, "));
		assertTrue(svg.contains("<title>work (3 Threads, "));
		assertTrue(svg.contains("<title>idle (1 Threads, "));
		// The id argument "g1" appears in the SVG's init call.
		assertTrue(svg.contains("init(null, '', 'g1');"));
	}

	@Test
	public void noStacksGiveNoGraph() throws IOException {
		// An empty stack list gives null rather than an empty SVG, so callers must check for null.
		assertNull(new FlameGraph().generateFlameGraph("g2", "", new ArrayList<StackTraceInfo>(), null, "",
				FlameGraphParameters.colorSchemeHot, false, 0, null));
	}

	@Test
	public void countsAboveIntRangeAreDrawn() throws IOException {
		ArrayList<StackTraceInfo> stacks = new ArrayList<StackTraceInfo>();
		// 3,000,000,000 exceeds Integer.MAX_VALUE (2,147,483,647), so the count must survive
		// merging and printing as a long.
		stacks.add(new StackTraceInfo(new String[] { "main", "alloc" }, 3000000000L));
		stacks.add(new StackTraceInfo(new String[] { "main", "idle" }, 1000000000L));

		String svg = new FlameGraph().generateFlameGraph("g3", "Bytes", stacks, null, "Bytes",
				FlameGraphParameters.colorSchemeHot, false, 1000, "");

		assertTrue(svg.contains("<title>alloc (3,000,000,000 Bytes, "));
	}
}
