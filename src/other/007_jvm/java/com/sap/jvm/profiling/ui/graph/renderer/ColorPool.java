/*
 * Hands out display colors from six fixed groups, cycling round-robin across the groups so
 * consecutive calls draw from different groups while each group keeps its own cursor. getPool
 * builds the pool and randomizes the group cursor and every group's cursor, so separate pools
 * start at different colors; setDefinedStart instead fixes where the next call begins. Each group
 * is sorted by rgb when built, so the indices used by getColor and setDefinedStart refer to that
 * sorted order.
 */
package com.sap.jvm.profiling.ui.graph.renderer;

import java.util.Arrays;
import java.util.Comparator;

public class ColorPool {
	/**
	 * Six groups; nextPointer indexes this array.
	 */
	private ColorRange[] pool;
	/**
	 * Index of the group used last; getNext increments before reading, so -1 makes the first call
	 * use group 0.
	 */
	private int nextPointer = -1;
	
	/**
	 * Only way to get an instance, since the constructor is private; the result already has random
	 * cursors.
	 */
	public static ColorPool getPool() {
		ColorPool newPool = new ColorPool();
		newPool.setRandomStart();
		return newPool;
	}

	/**
	 * Each ColorRange sorts its array in place on construction, so the listed order is not the
	 * order served.
	 */
	private ColorPool() {
		this.pool = new ColorRange[] { 
			new ColorRange(new Color[] { 
				new Color(217, 245, 178),
				new Color(206, 248, 175),
				new Color(200, 232, 129),
				new Color(198, 249, 17),
				new Color(190, 244, 33),
				new Color(187, 246, 135),
				new Color(187, 243, 175),
				new Color(186, 238, 111),
				new Color(176, 211, 115),
				new Color(173, 226, 152),
				new Color(171, 197, 51),
				new Color(165, 198, 142),
				new Color(163, 185, 96),
				new Color(162, 219, 156),
				new Color(155, 243, 142),
				new Color(155, 184, 64),
				new Color(154, 169, 77),
				new Color(151, 243, 117),
				new Color(146, 221, 71),
				new Color(144, 192, 92),
				new Color(135, 159, 124),
				new Color(133, 189, 55),
				new Color(130, 227, 110),
				new Color(125, 229, 17),
				new Color(105, 159, 116),
				new Color(89, 202, 145),
				new Color(81, 218, 69),
				new Color(44, 162, 99)
			}), 
			new ColorRange(new Color[] { 
				new Color(253, 154, 79),
				new Color(252, 191, 169),
				new Color(245, 179, 179),
				new Color(245, 139, 129),
				new Color(242, 124, 53),
				new Color(239, 177, 178),
				new Color(239, 130, 120),
				new Color(237, 77, 132),
				new Color(233, 145, 4),
				new Color(231, 95, 49),
				new Color(229, 145, 118),
				new Color(229, 59, 66),
				new Color(228, 116, 128),
				new Color(228, 86, 121),
				new Color(223, 86, 129),
				new Color(218, 122, 104)
			}), 
			new ColorRange(new Color[] { 
				new Color(238, 222, 173),
				new Color(235, 235, 213),
				new Color(231, 212, 167),
				new Color(221, 200, 148),
				new Color(219, 176, 121),
				new Color(218, 190, 125),
				new Color(214, 199, 115),
				new Color(213, 165, 104),
				new Color(212, 222, 213),
				new Color(205, 198, 138),
				new Color(193, 152, 94),
				new Color(191, 192, 159),
				new Color(186, 171, 134),
				new Color(167, 164, 102),
				new Color(133, 135, 82)
			}), 
			new ColorRange(new Color[] {
				new Color(175, 228, 254),
				new Color(130, 178, 180),
				new Color(113, 181, 173),
				new Color(111, 171, 239),
				new Color(109, 179, 188),
				new Color(108, 181, 232),
				new Color(83, 166, 202),
				new Color(75, 161, 248),
				new Color(67, 110, 199),
				new Color(45, 195, 207),
				new Color(38, 157, 226),
				new Color(37, 151, 186),
				new Color(34, 150, 233),
				new Color(34, 125, 210),
				new Color(12, 185, 244),
				new Color(5, 153, 212)
			}), 
			new ColorRange(new Color[] { 
				new Color(248, 226, 116),
				new Color(247, 234, 166),
				new Color(244, 175, 53),
				new Color(242, 203, 43),
				new Color(241, 223, 50),
				new Color(240, 224, 81),
				new Color(239, 236, 55),
				new Color(237, 206, 37),
				new Color(232, 230, 6),
				new Color(230, 206, 6),
				new Color(214, 209, 62),
				new Color(205, 191, 13),
				new Color(202, 207, 134)
			}), 
			new ColorRange(new Color[] { 
				new Color(227, 223, 244),
				new Color(197, 198, 246),
				new Color(197, 164, 207),
				new Color(194, 163, 234),
				new Color(189, 139, 158),
				new Color(187, 171, 252),
				new Color(184, 141, 223),
				new Color(170, 108, 237),
				new Color(163, 175, 226),
				new Color(157, 163, 197),
				new Color(151, 148, 244),
				new Color(151, 80, 148)
			})
		};
		
	}

	/**
	 * With six groups a cursor at 5 wraps to 0, so calls go to groups 0,1,...,5,0 and each group
	 * advances by one only every sixth call.
	 */
	public Color getNext() {
		this.nextPointer++;
		if (nextPointer == pool.length) this.nextPointer = 0;
		return pool[this.nextPointer].getNext();
	}

	public void setRandomStart() {
		// Math.round over random*(length-1) yields 0..length-1 inclusive; the first color served
		// comes from the group after the chosen one, since getNext increments first.
		this.nextPointer = (pool.length > 0) ? (int) Math.round(Math.random()*(pool.length-1)) : 0;
		for (ColorRange range : pool) range.setRandomStart();
	}

	/**
	 * Sets both cursors one step back so the next getNext returns items[idx] of group category;
	 * e.g. category 2, idx 3 sets nextPointer 1 and that group's next 2, and the call increments
	 * both. pool[category] is read directly, so category must be a valid group index.
	 */
	public void setDefinedStart(int category, int idx) {
		this.nextPointer = category-1;
		for (ColorRange range : pool) range.setRandomStart();
		pool[category].next = idx-1;
	}

	/**
	 * With the groups built here this is 28+16+15+16+13+12 = 100.
	 */
	public int getSize() {
		int size = 0;
		for (ColorRange range : pool) size += range.items.length;
		return size;
	}

	/**
	 * idx is a position in the group's sorted array, not the listed order.
	 */
	public Color getColor(int category, int idx) {
		return pool[category].items[idx];
	}

	/**
	 * Rows are the groups' own arrays, not copies, so writing into them changes what getNext
	 * returns.
	 */
	public Color[][] getColors() {
		Color[][] result = new Color[pool.length][];
		int i=0;
		for (ColorRange range : pool) result[i++] = range.items;
		return result;
	}

	private static class ColorRange {
		/**
		 * -1 so the first getNext returns items[0].
		 */
		int   next = -1;
		Color[] items;
		
		ColorRange(Color[] items) {
			this.items = items;
			// Sorts the given array itself, in descending order of the rgb field.
			Arrays.sort(items,new Comparator<Color>() {
				public int compare(Color c1, Color c2) { return c2.rgb-c1.rgb; }
			});
		}
		
		Color getNext() {
			this.next++;
			if (next == items.length) this.next = 0;
			return items[next];
		}
		
		void setRandomStart() {
			this.next = (items.length > 0) ? (int) Math.round(Math.random()*(items.length-1)) : 0;
		}
	}

}
