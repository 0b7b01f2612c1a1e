/*
 * Turns a Java stack into a JRuby-oriented one: rubify copies origStack, walks it from startFrame
 * keeping selected frames, fills rubyStack with them and records each kept frame's index in
 * origStack. The walk alternates between a Ruby mode, which keeps JRuby frames, and a Java mode,
 * which keeps every frame. isStartingJava and isExitingJava decide the switches by matching frames
 * just before the current one against parsed method filters. The two index methods translate
 * positions using the mapping of the latest rubify call, and the frame buffers are reused and
 * grown across calls.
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
     * Each inner array is one invocation chain matched against frames at decreasing indices, first
     * element first; a leading '+' lets that element match a run of consecutive frames.
     */
    private static String[][] javaInvocations =
            new String[][] {
                    new String[] { "+sun.reflect.*(*)", "+java.lang.reflect.*(*)",
                            "+org.jruby.javasupport.JavaMethod.invoke*(*)|org.jruby.javasupport.JavaConstructor.newInstance*(*)",
                            "+org.jruby.java.invokers.*(*)", "org.jruby.runtime.callsite.CachingCallSite.*(*)" },
                    new String[] { "+java.lang.invoke.MethodHandleImpl*(*)" }
            };
    private final JavaInvocationElement[][] javaInvocationFilters;
    private final MethodFilter topInvocationFilter;
    private final MethodFilter exitingJavaFilter;
    private final JRubyMethodCategorizer categorizer;
    private final StackFrames origStack, rubyStack;
    private MethodLocation[] javaFrames;
    private int nrOfJavaFrames;
    private MethodLocation[] jrubyFrames;
    private int nrOfJRubyFrames;
    /**
     * Holds the origStack index of each kept frame; rubify adds entries in increasing Java index
     * order, which the binary search relies on.
     */
    private int[] jrubyMapping;
    private final MethodLocation noStack;

    public StackJRubyfier(StackFrames origStack, StackFrames rubyStack, ProfilingSession session) {
        this.origStack = origStack;
        this.rubyStack = rubyStack;
        javaFrames = new MethodLocation[10];
        jrubyFrames = new MethodLocation[10];
        jrubyMapping = new int[10];
        categorizer = session.getJRubyMethodCategorizer();
        javaInvocationFilters = new JavaInvocationElement[javaInvocations.length][];
        noStack = session.getMethodLocationManager().getNoStackMethodLocation();
        MethodFilter[] topFilters = new MethodFilter[javaInvocations.length];
        try {
            exitingJavaFilter =
                    new MethodFilter(
                            session,
                            "<synthetic>",
                            "org.jruby.embed.ScriptingContainer.call*(*)|org.jruby.embed.ScriptingContainer.run*(*)|overwrites org.jruby.javasupport.EmbedEvalUnit$EvalUnit.run()|org.jruby.Ruby.eval*(*)|org.jruby.Ruby.exec*(*)|org.jruby.Ruby.run*(*)|overwrites org.jruby.ast.Node.interpret(*)");
            for (int i = 0; i < javaInvocationFilters.length; i++) {
                javaInvocationFilters[i] = new JavaInvocationElement[javaInvocations[i].length];
                for (int j = 0; j < javaInvocationFilters[i].length; j++) {
                    javaInvocationFilters[i][j] =
                            new JavaInvocationElement(javaInvocations[i][j], session);
                }
                topFilters[i] = javaInvocationFilters[i][0].filter;
            }
        }
        catch (FilterParseException e) {
            Trace.error("Parsing failed", e);
            throw new RuntimeException(e);
        }
        topInvocationFilter = MethodFilter.createWide("<synthetic>", topFilters, true);
    }

    public void rubify(int startFrame, boolean startInJava, boolean skipBoundMethods) {
        nrOfJavaFrames = origStack.getNrOfFrames();
        if (javaFrames.length < nrOfJavaFrames) {
            javaFrames = new MethodLocation[Math.max(nrOfJavaFrames, javaFrames.length * 2)];
        }
        for (int i = 0; i < nrOfJavaFrames; i++) {
            javaFrames[i] = origStack.getMethodLocation(i);
        }
        // Both arrays are replaced together so they keep equal length, and no walk keeps more
        // frames than origStack has.
        if (jrubyFrames.length < nrOfJavaFrames) {
            jrubyFrames = new MethodLocation[Math.max(nrOfJavaFrames, jrubyFrames.length * 2)];
            jrubyMapping = new int[jrubyFrames.length];
        }
        int lineNr;
        MethodObject method;
        MethodLocation location;
        nrOfJRubyFrames = 0;
        boolean isInJava = startInJava;
        for (int i = startFrame; i < nrOfJavaFrames; i++) {
            location = javaFrames[i];
            method = location.getMethod();

            // Bound JRuby method frames are kept unless skipBoundMethods is set, and they never
            // change the mode.
            if (method.isBoundJRubyMethod()) {
                if (!skipBoundMethods) {
                    addJRubyFrame(i);
                }
                continue;
            }
            if (!isInJava) {
                // In Ruby mode, frames the categorizer reports as compiled or interpreted JRuby
                // are kept only when their line number lies in 1..65534, and they never switch to
                // Java mode.
                if (categorizer.isCompiledJRuby(method) || categorizer.isInterpretedJRuby(method)) {
                    lineNr = location.getLineNumber();
                    if (lineNr > 0 && lineNr < 65535) {
                        addJRubyFrame(i);
                    }
                    continue;
                }
                // Any other frame in Ruby mode is dropped unless the frames before it match an
                // invocation chain; in that case Java mode starts and this frame is kept below.
                if (isStartingJava(i)) {
                    isInJava = true;
                }
            }
            else if (isExitingJava(i)) {
                isInJava = false;
            }
            if (isInJava) {
                addJRubyFrame(i);
            }
        }
        // When nothing was kept, the noStack location stands in so rubyStack is never empty; no
        // mapping entry is written for it.
        if (nrOfJRubyFrames == 0) {
            jrubyFrames[0] = noStack;
            nrOfJRubyFrames = 1;
        }
        rubyStack.fillIn(jrubyFrames, nrOfJRubyFrames);
    }

    // Checks whether the frames below the given index form one of the known Java invocation chains.
    private boolean isStartingJava(int index) {
        // Index 0 has no earlier frame, and the preceding frame must match the first element of
        // some chain before any chain is walked.
        if (index < 1) {
            return false;
        }
        if (!topInvocationFilter.matches(javaFrames[index - 1].getMethod())) {
            return false;
        }
        int currIndex;
        for (int i = 0; i < javaInvocationFilters.length; i++) {
            if (index < javaInvocationFilters[i].length) {
                continue;
            }
            boolean isMatch = true;
            JavaInvocationElement[] currStack = javaInvocationFilters[i];
            // If the current frame still matches the chain's first element, this chain is skipped,
            // so Java mode waits for the first frame past that element's run.
            if (currStack[0].matches(javaFrames[index])) {
                continue;
            }
            else {
                currIndex = index - 1;
                // Walks earlier frames from index - 1 downward, and a '+' element consumes every
                // following frame it matches. Example: for chain {+MethodHandleImpl*}, with frames
                // 4 and 3 matching and frame 5 not, index 5 matches.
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

        }
        return false;
    }

    /**
     * Java mode ends at a frame when the frame just before it matches exitingJavaFilter, so index
     * 0 never ends it.
     */
    private boolean isExitingJava(int index) {
        if (index > 0) {
            return exitingJavaFilter.matches(javaFrames[index - 1].getMethod());
        }
        return false;
    }

    private void addJRubyFrame(int index) {
        jrubyFrames[nrOfJRubyFrames] = javaFrames[index];
        jrubyMapping[nrOfJRubyFrames] = index;
        nrOfJRubyFrames++;
    }

    public int getJavaIndexForJRubyIndex(int index) {
        return jrubyMapping[index];
    }

    /**
     * Returns the kept position whose Java index equals index, or else the first kept position
     * with a larger Java index, which can equal the kept count. Example: with mapping [2,5,9] and
     * index 6, mid 1 (5<6) sets bottom 2, then mid 2 (9>6) sets top 2, giving 2.
     */
    public int getTopmostJRubyIndexForJavaIndex(int index) {
        if (nrOfJRubyFrames == 0) {
            return 0;
        }
        int mid = nrOfJRubyFrames / 2;
        int bottom = 0;
        int top = nrOfJRubyFrames;
        while (bottom < top) {
            int javaIndex = jrubyMapping[mid];
            if (javaIndex < index) {
                bottom = mid + 1;
            }
            else if (javaIndex > index) {
                top = mid;
            }
            else {
                return mid;
            }
            mid = (top + bottom) / 2;
        }
        return bottom;
    }

    private static final class JavaInvocationElement {
        private final MethodFilter filter;
        private final boolean matchMultiple;

        public JavaInvocationElement(String spec, ProfilingSession session)
                throws FilterParseException {
            matchMultiple = spec.startsWith("+");
            filter =
                    new MethodFilter(session, "<synthetic>", matchMultiple ? spec.substring(1)
                            : spec);
        }

        public boolean matches(MethodLocation location) {
            return filter.matches(location.getMethod());
        }

        public boolean matchesMultiple() {
            return matchMultiple;
        }
    }
}
