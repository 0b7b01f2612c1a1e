/*
 * Methods here compute values and mostly discard them, each one built around a group of Java
 * constructs: arithmetic and casts, local and field assignments, assignments used as expressions,
 * short-circuit and nested conditions, ternaries, array creation and initializers, increments on
 * locals, array elements and long fields, throws, class literals and nested loops. Fields start at
 * fixed values that the methods read and overwrite, and static fields keep their changes between
 * calls and between instances.
 */
package com.sap.jvm.debugging.impl.decompiler;

import java.util.Arrays;

public class Test1 {

	boolean iz1 = false;
	boolean iz2 = true;
	int ii1 = 1;
	int ii2 = 1;
	long il1 = 1;
	long il2 = 1;
	long il3 = 1;
	static boolean sz1 = false;
	static boolean sz2 = true;
	static int si1 = 1;
	static int si2 = 1;
	static long sl1 = 1;
	static long sl2 = 2;
	static Object so1 = new String();
	static Object so2 = new String();
	
	public Test1() {
		// Calls the int constructor, so the field initializers run there and not in this one.
		this(1);
	}

	public Test1(int dummy) {
	}

	public void simpleExpressions() {
		// With ii1 = 1 the argument is 3, so bitCount returns 2.
		Integer.bitCount(1 + ii1 + 1);
		Integer.bitCount(2 * ii1 + 3);
		Integer.bitCount(2 + ii2 * 3);
		Integer.bitCount(1 + si1 + 1);
		Integer.bitCount(2 * si1 + 3);
		Integer.bitCount(2 + si2 * 3);
		// The int results are widened to long before Long.bitCount; from the 1L lines on, the
		// operands are long throughout.
		Long.bitCount(1 + ii1 + 1);
		Long.bitCount(2 * ii1 + 3);
		Long.bitCount(2 + ii2 * 3);
		Long.bitCount(1 + si1 + 1);
		Long.bitCount(2 * si1 + 3);
		Long.bitCount(2 + si2 * 3);
		Long.bitCount(1L + il1 + 1);
		Long.bitCount(2L * il1 + 3);
		Long.bitCount(2L + il2 * 3);
		Long.bitCount(1L + sl1 + 1);
		Long.bitCount(2L * sl1 + 3);
		Long.bitCount(2L + sl2 * 3);
		Byte.valueOf((byte)ii1);
		Byte.valueOf((byte)(1 + ii1));
		Short.valueOf((short)(1 + ii1));
		Character.getType((char)(1 + ii1));
		Integer.bitCount(-ii1);
		Integer.bitCount(-(ii1 + 1));
		Integer.bitCount(~ii1);
		// so1 holds a String, empty at first or "Test2" after simpleAssignments, so parseInt
		// throws NumberFormatException and the casts below are not reached.
		Integer.parseInt((String)so1);
		Arrays.toString((byte[])so1);
		Arrays.toString((String[])so1);
	}

	public void simpleAssignments() {
		boolean lz1 = true;
		byte lb1 = 0;
		short ls1 = 1;
		char lc1 = 'a';
		int li1 = 2;
		long ll1 = Long.MAX_VALUE;
		float lf1 = 0.1f;
		double ld1 = Double.MIN_VALUE;
		Object lo1 = "Test";
		ii1 = 1;
		si1 = 2;
		so1 = "Test2";
		sl1 = -1;
		il1 = -2;
	}

	public void assignmentAsExpression() {
		int li1 = 10;
		// The inner assignment stores ii1 in li1 and yields it, so with ii1 = 1 li2 is 2.
		int li2 = 1 + (li1 = ii1);
		int ll1 = 10;
		ll1 = li1;
		int ll2 = 1 + li1;
		// Assigns right to left: si1 gets li1 + si1 and ii2 the same value; with li1 = 1 and si1 =
		// 1 both become 2.
		ii2 = si1 = li1 + si1;
	}
	
	public void newExpressions() {
		new Object();
		new String(new String(""+sz1+" - "+sz2));
	}

	public void booleanExpressions() {
		boolean lz1 = true;
		int li1 = 1;
		// & evaluates both operands, unlike the && forms below, which skip the right side when the
		// left is false.
		boolean lz2 = lz1 & sz1;
		int li2 = li1 & si1;
		boolean l32 = lz1 && lz2 || sz1 && equals("");
		if ((lz1 && lz2) || sz1 && equals("") ) {
			l32 = false;
		}
	}

	public void booleans1() {
		if (si1 > si2) {
			if (ii2 > ii1) {
				return;
			}
		} else {
			if (ii2 > ii1) {
				return;
			}
		}
	}

	public void booleans2() {
		if (sl1 > sl2) {
			if (il1 <= il2) {
				return;
			}
		} else {
			if (il3 > il1) {
				return;
			}
		}
	}

	public void booleans3() {
		if (sl1 > sl2) {
			if (so1 != null) {
				return;
			}
		} else {
			if (so2 == null) {
				return;
			}
		}
	}
	
	public void booleans4() {
		if (sl1 > sl2 && true) {
			return;
		}
	}
	
	public void booleans5() {
		if (sl1 <= sl2 && so1 == null) {
			return;
		}
	}

	public void booleans6() {
		if (sl1 > sl2 && so1 != null) {
			return;
		}
	}

	public void booleans7() {
		boolean b = sl1 > sl2 && so1 != null;
	}

	public void booleans8() {
		boolean b = sl1 > sl2 && so1 != null && il3 < il1 || ii1 > ii2;
	}
	
	public void ternary1() {
		// With the starting values sl1 = 1 and sl2 = 2 the condition is false, so li1 = si2 - 5 =
		// -4.
		int li1 = sl1 > sl2 ? si1 + 10 : si2 - 5;
	}

	public void ternary2() {
		int li1 = sl1 > sl2 ? (ii1 > ii2 ? si1 + 10 : si2 - 5) : ((ii1 <= ii2 && ii1 >= si2) ? 3 : 2);
	}

	public int if1() {
		int li1 = 1;
		if (sl1 > sl2) {
			li1 = 2;
		} else {
			li1 = 3;
		}
		return -1;
	}

	public int if2() {
		int result = 0;
		if (sl1 > sl2) {
			if (sl2 <= ii1) {
				result = ii1 > 1 ? -1 : 1;
			} else {
				result = ii1 < 2 ? -2 : 2;
			}
		}
		return result;
	}

	public void array1() {
		int indices[] = new int[4];
	}
	
	public void array2() {
		int indices[] = new int[] {1,2,3,4};
	}
	
	public void array3() {
		int[] indices = new int[4];
		int[][] indices2 = new int[4][];
		indices[3+si1] = 4 + si2;
		indices[3+si1] = (indices[2] = 4 + si2) + 1;
		indices2[si1][si2] = indices2[si2][si1];
		Object[][] o = new Object[][] { new Object[] { null }, new Object[] { "" }};
	}
	
	public void array4() {
		int[][] indices = new int[][] { { 1, 2, 3 }, { 4, 5, 6, 7 }};
	}
	
	public void postinc1() {
		int lb1 = 0;
		// With lb1 = 0 the left operand reads 0 and leaves lb1 at 1, the right reads 1, so lb1
		// ends at 1.
		lb1 = lb1++ + lb1;
		lb1++;
		lb1++;
		int i = lb1++;
		lb1++;
		lb1 = i;
		int lb2 = i;
		lb1++;
		lb1 += lb1;
		lb2 = lb1++ + ++lb2;
		lb1++;
		for (; lb1 == 1; lb1++) {}
		i = lb1;
		lb1++;
		lb1 = i;
		lb2 = i;
	}

	public void postinc2() {
		int[] lb1 = new int[] {1,2,3};
		// ++lb1[2] makes that element 4 first, then lb1[0] becomes 1 + 4 = 5.
		lb1[0] += ++lb1[2];
		lb1[1]++;
		lb1[0] = ++lb1[0];
		int i = lb1[0]++;
		lb1[0] = i + 1;
		lb1[0] = i;
		int lb2 = i;
		lb1[2] = ++lb1[0] + lb1[0];
		lb2 = lb1[0]++ + ++lb1[2];
		lb1[0]++;
		while (lb1[0] == 1) {
			lb1[0]++;
		}
		i = lb1[0];
		lb1[0] = i + 1;
		lb1[0] = i;
		lb2 = i;
	}

	public void postinc3() {
		il1 = 0;
		// The outer += reads il1 before the inner one runs: from 0, the inner sets 1 and the outer
		// stores 0 + 1 = 1.
		il1 += il1 += 1;
		il1 += 1;
		il1 = il1 += 1;
		long il0 = il1++;
		il1 = il0;
		il2 = il0;
		il1 = (il1 += 1) + il1;
		il2 = il1++ + (il2 += 1);
		il1 += 1;
		while (il1 == 1) {
			il1 += 1;
		}
		long i = il1++;
		il1 = i;
		il2 = i;
	}

	public void postinc4() {
		sl1 = 0;
		sl1 += sl1 += 1;
		sl1 += 1;
		sl1 = sl1 += 1;
		long ll = sl1++;
		sl1 = ll;
		sl2 = ll;
		sl1 = (sl1 += 1) + sl1;
		sl2 = sl1++ + (sl2 += 1);
		sl1 += 1;
		while (sl1 == 1) {
			sl1 += 1;
		}
		ll = sl1++;
		sl1 = ll;
		sl2 = ll;
	}

	public void initArray1() {
		int[] a1 = { 0, (int)Math.random(), 5 };
	}

	public void initArray2() {
		boolean b1 = Math.random() > 5;
		boolean[] a2 = { false, false, b1, true };
	}

	public void initArray3() {
		boolean[] a2 = { false, false, Math.random() > 5, true };
		// The assignment itself is the condition; the branch is empty.
		if (a2[1] = Math.random() > 5) {
		}
	}

	public void initArray4() {
		Object[][] a1 = { { null, this } };
	}
	
	public void newExpression() {
		new Object();
		new String(new String(""));
	}
	
	public int returnTest1() {
		// sl1 starts at 1, so the hashCode branch is taken; otherwise the result is the array
		// length 2.
		return sl1 > 0 ? so1.hashCode() : new int[2].length;
	}
	
	public void throwTest() throws Throwable {
		// Both branches throw, so the method never returns normally.
		if (Math.random()<0.5) {
			throw new Exception();
		} else {
			Exception a = new Exception();
			throw a;
		}
	}
		
	public void classTest() {
		Test1.class.getAnnotations();
	}
	
	public Object returnString() {
		return "";
	}
	
	public String castTest() {
		return (String)returnString();
	}
	
	public void loopTest() {
		while (Math.random() < 0.5) {
			if (Math.random() < 0.2) {
				while (Math.random() < 0.3) {
					System.out.println("Test");
				}
			}
		}
	}
}
