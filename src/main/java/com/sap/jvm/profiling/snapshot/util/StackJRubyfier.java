/*
 * Builds a JRuby-level view of a sampled Java stack. It copies the frames of one StackFrames,
 * keeps only the frames of JRuby code or of Java code entered from JRuby, and fills the kept
 * frames into a second StackFrames. The constructor compiles fixed method-filter patterns that
 * recognise Java invocation chains and calls that re-enter JRuby. rubify then walks the frames in
 * ascending index order, switching an in-Java flag on and off. For each kept frame it records the
 * source frame index, so the lookup methods can map positions between the two stacks, and they
 * describe the most recent rubify call.
 */
package com.sap.jvm.profiling.snapshot.util;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.core.JRubyMethodCategorizer;
import com.sap.jvm.profiling.core.type.MethodLocation;
import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.core.type.StackFrames;
import com.sap.jvm.profiling.snapshot.filter.FilterParseException;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.tracing.Trace;

public class StackJRubyfier {

    /**
     * Each inner array is one invocation chain, listed from the frame next to the invoked Java
     * method outward. A leading "+" marks an element that may match several consecutive frames.
     */
    private static String[][] javaInvocations = new String[][] {
        // java reflection calls
        new String[] { "+sun.reflect.*(*)", "+java.lang.reflect.*(*)",
            "+org.jruby.javasupport.JavaMethod.invoke*(*)|org.jruby.javasupport.JavaConstructor.newInstance*(*)",
            "+org.jruby.java.invokers.*(*)", "org.jruby.runtime.callsite.CachingCallSite.*(*)" },
        // Java method handles
        new String[] { "+java.lang.invoke.MethodHandleImpl*(*)", } };

    /**
     * Compiled form of javaInvocations, with the same shape.
     */
    private final JavaInvocationElement[][] javaInvocationFilters;

    /**
     * Combines the first element of each chain, as a cheap check on the frame before a candidate
     * Java frame.
     */
    private final MethodFilter topInvocationFilter;

    /**
     * Matches calls that start running Ruby code again; the frame after such a call leaves Java
     * mode.
     */
    private final MethodFilter exitingJavaFilter;

    private final JRubyMethodCategorizer categorizer;

    private final StackFrames origStack;

    private final StackFrames rubyStack;

    private MethodLocation[] javaFrames;

    private int nrOfJavaFrames;

    /**
     * Scratch buffers reused across rubify calls; only the first nrOfJavaFrames and
     * nrOfJRubyFrames entries are valid.
     */
    private MethodLocation[] jrubyFrames;

    private int nrOfJRubyFrames;

    /**
     * jrubyMapping[k] is the javaFrames index of jrubyFrames[k]. It is ascending because frames
     * are added in loop order.
     */
    private int[] jrubyMapping;

    /**
     * Used as the single frame when nothing is kept, so the result stack is never empty.
     */
    private final MethodLocation noStack;

    public StackJRubyfier(StackFrames orig, StackFrames rubyStack, ProfilingSession session) {
        // The buffers start with at least one slot, which lets rubify store noStack at index 0
        // without checking.
        int initialSize = 10;
        origStack = orig;
        this.rubyStack = rubyStack;

        javaFrames = new MethodLocation[initialSize];
        jrubyFrames = new MethodLocation[initialSize];
        jrubyMapping = new int[initialSize];

        categorizer = session.getJRubyMethodCategorizer();

        javaInvocationFilters = new JavaInvocationElement[javaInvocations.length][];

        noStack = session.getMethodLocationManager().getNoStackMethodLocation();

        MethodFilter[] topFilters = new MethodFilter[javaInvocations.length];

        try {

            exitingJavaFilter = new MethodFilter(
                session,
                "<synthetic>",
                "org.jruby.embed.ScriptingContainer.call*(*)|org.jruby.embed.ScriptingContainer.run*(*)|overwrites org.jruby.javasupport.EmbedEvalUnit$EvalUnit.run()|org.jruby.Ruby.eval*(*)|org.jruby.Ruby.exec*(*)|org.jruby.Ruby.run*(*)|overwrites org.jruby.ast.Node.interpret(*)");

            for (int i = 0; i < javaInvocationFilters.length; i++) {
                javaInvocationFilters[i] = new JavaInvocationElement[javaInvocations[i].length];

                for (int j = 0; j < javaInvocationFilters[i].length; j++) {
                    javaInvocationFilters[i][j] = new JavaInvocationElement(javaInvocations[i][j], session);
                }
                // The first element of each chain feeds topInvocationFilter.
                topFilters[i] = javaInvocationFilters[i][0].filter;
            }
        } catch (FilterParseException e) {
            Trace.error(e, "Parsing failed");
            // This is not a runtime exception that we choose to throw in product code,
            // but a coding error of this class. The text consists of constant strings.
            // Therefore parsing must always succeed.
            throw new RuntimeException(e);
        }

        this.topInvocationFilter = MethodFilter.createWide("<synthetic>", topFilters, true);
    }

    /**
     * inJava gives the starting mode at startFrame. Frames below startFrame are copied but never
     * kept.
     */
    public void rubify(final int startFrame, boolean inJava, final boolean filterBoundMethods) {

        nrOfJavaFrames = origStack.getNrOfFrames();
        if (javaFrames.length < nrOfJavaFrames) {
            // Grows to at least double the old size. With length 10, 15 frames give 20 slots and
            // 25 frames give 25.
            javaFrames = new MethodLocation[Math.max(nrOfJavaFrames, javaFrames.length * 2)];
        }
        for (int i = 0; i < nrOfJavaFrames; i++) {
            javaFrames[i] = origStack.getMethodLocation(i);
        }

        if (jrubyFrames.length < nrOfJavaFrames) {
            jrubyFrames = new MethodLocation[Math.max(nrOfJavaFrames, jrubyFrames.length * 2)];
            // jrubyMapping must match jrubyFrames in length, because addJRubyFrame writes the same
            // index into both.
            jrubyMapping = new int[jrubyFrames.length];
        }

        nrOfJRubyFrames = 0;

        boolean isInJava = inJava;

        for (int i = startFrame; i < nrOfJavaFrames; i++) {
            MethodLocation location = javaFrames[i];
            MethodObject method = location.getMethod();

            // Bound JRuby methods are handled the same way in both modes and never change the
            // mode.
            if (method.isBoundJRubyMethod()) {
                // the method itself calls only JRuby code (but this does not mean that all methods called by this
                // method are JRuby methods)
                if (!filterBoundMethods) {
                    addJRubyFrame(i);
                }
            } else {

                if (!isInJava) {
                    // If this is not a method of JRuby then it can be currently still part of the JRuby stack (we might
                    // have missed the entry with sampling). If this call is interpreted or compiled code it is likely
                    // to be part of the JRuby stack (the only exception would be sun.reflect methods registered as
                    // "+")
                    if (categorizer.isCompiledJRuby(method) || categorizer.isInterpretedJRuby(method)) {
                        int lineNr = location.getLineNumber();
                        // Only frames with a line number strictly between 0 and 0xFFFF are kept as
                        // JRuby frames.
                        if (lineNr > 0 && lineNr < 0xFFFF) {
                            addJRubyFrame(i);
                        }
                    } else {
                        // we are entering a Java method that does not call JRuby methods - just skip this one
                        if (isStartingJava(i)) {
                            // Switching here lets the check at the end of the loop keep this first
                            // Java frame.
                            isInJava = true;
                        }
                    }
                } else {
                    // if the current element is a java method call exiting the process of calling JRuby another time,
                    // still count it until it returns
                    if (isExitingJava(i)) {
                        // The frame that called back into JRuby was kept while still in Java mode.
                        // From this frame on, frames are treated as JRuby again.
                        isInJava = false;
                    }
                }

                // In Java mode every frame that is not a bound method is kept.
                if (isInJava) {
                    addJRubyFrame(i);
                }
            }
        }

        if (nrOfJRubyFrames == 0) {
            jrubyFrames[0] = this.noStack;
            nrOfJRubyFrames = 1;
        }

        this.rubyStack.fillIn(jrubyFrames, nrOfJRubyFrames);
    }

    /**
     * True when the frames directly before index match one full invocation chain, read toward
     * lower indices.
     */
    private boolean isStartingJava(int index) {
        if (index < 1) {
            return false;
        }
        // Cheap reject: the frame directly before index must match the first element of some
        // chain.
        if (!topInvocationFilter.matches(javaFrames[index - 1].getMethod())) {
            return false;
        }

        for (int i = 0; i < javaInvocationFilters.length; i++) {
            // There are fewer than length frames below index, so this chain cannot fit.
            if (index < javaInvocationFilters[i].length) {
                continue;
            }

            boolean isMatch = true;
            JavaInvocationElement[] currStack = javaInvocationFilters[i];
            // The frame itself is still part of this chain, so the real target Java method lies
            // further on.
            if (currStack[0].matches(javaFrames[index])) {
                continue;
            }

            int currIndex = index - 1;
            for (int j = 0; j < currStack.length; j++) {
                if (currIndex < 0) {
                    isMatch = false;
                    break;
                }

                JavaInvocationElement curr = currStack[j];

                if (!curr.matches(javaFrames[currIndex])) {
                    isMatch = false;
                    break;
                }

                currIndex--;

                // For "+" elements, consume every further adjacent frame this element matches
                // before trying the next element.
                if (curr.matchesMultiple()) {
                    while (currIndex >= 0 && curr.matches(javaFrames[currIndex])) {
                        currIndex--;
                    }
                }

            }
            if (isMatch) {
                return true;
            }
        }

        return false;
    }

    private boolean isExitingJava(final int index) {
        if (index > 0) {
            return exitingJavaFilter.matches(javaFrames[index - 1].getMethod());
        } else {
            return false;
        }
    }

    private void addJRubyFrame(int jrubyIndex) {
        jrubyFrames[nrOfJRubyFrames] = javaFrames[jrubyIndex];
        jrubyMapping[nrOfJRubyFrames] = jrubyIndex;
        nrOfJRubyFrames += 1;
    }

    /**
     * Valid only for k below the kept-frame count of the last rubify call.
     */
    public int getJavaIndexForJRubyIndex(int index) {
        return this.jrubyMapping[index];
    }

    /**
     * Binary search over the ascending jrubyMapping. It returns the position of an exact match, or
     * else the first kept frame whose Java index is greater. For mapping [2,5,9], index 5 gives 1
     * and index 6 gives 2.
     */
    public int getTopmostJRubyIndexForJavaIndex(int index) {
        if (this.nrOfJRubyFrames == 0) {
            return 0;
        }

        int mid = nrOfJRubyFrames / 2;
        int bottom = 0;
        int top = nrOfJRubyFrames;

        while (bottom < top) {
            int javaIndex = jrubyMapping[mid];

            if (javaIndex < index) {
                bottom = mid + 1;
            } else if (javaIndex > index) {
                top = mid;
            } else {
                return mid;
            }

            mid = (top + bottom) / 2;
        }

        // No exact match: bottom is the insertion point, which equals nrOfJRubyFrames when every
        // kept frame lies below index.
        return bottom;
    }

    private static final class JavaInvocationElement {

        private final MethodFilter filter;

        private final boolean matchMultiple;

        public JavaInvocationElement(String spec, ProfilingSession session) throws FilterParseException {
            // The "+" is stripped before parsing, because it only sets matchMultiple.
            this.matchMultiple = spec.startsWith("+");
            this.filter =
                new MethodFilter(session, "<synthetic>", this.matchMultiple ? spec.substring(1) : spec);
        }

        public boolean matches(MethodLocation methodLocation) {
            return this.filter.matches(methodLocation.getMethod());
        }

        public boolean matchesMultiple() {
            return this.matchMultiple;
        }
    }
}
