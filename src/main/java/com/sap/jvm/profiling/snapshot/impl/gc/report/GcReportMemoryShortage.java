/*
 * Builds the memory-shortage section of a GC report from a stream of GC statistics fed one at a
 * time through handle. Only full GCs are looked at: each one with forced soft-reference clearing
 * is recorded by GC number, attributed to Java heap, permanent generation or metaspace by its
 * cause, and tracked for runs of consecutive occurrences. getReport, getSeverity and
 * getReportTitle then read these accumulated counters, so they reflect every statistic handled so
 * far.
 */
package com.sap.jvm.profiling.snapshot.impl.gc.report;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.memory.event.GcCause;
import com.sap.jvm.profiling.memory.event.GcStatistic;
import com.sap.jvm.profiling.snapshot.gc.GcReportBuilder;
import com.sap.jvm.profiling.snapshot.gc.GcReportNode;

import java.util.ArrayList;

/**
 * GC report section about memory shortage.
 */
public class GcReportMemoryShortage implements GcReportBuilder {
  /** Threshold for yellow highlighting: 1 GC with forced clearing of soft references */
  public static final int YELLOW_SOFTREF_CLEAR_THRESHOLD = 0;
  /** Threshold for red highlighting: 2 GCs with forced clearing of soft references */
  public static final int RED_SOFTREF_CLEAR_THRESHOLD = 1;
  
  /**
   * GC numbers of full GCs with forced soft-reference clearing, in arrival order; its size is the
   * shortage count and it also feeds the filter option of the report link.
   */
  private ArrayList<Long> gcsWithMemShortage = new ArrayList<>();
  private int memoryShortageCausedByJavaHeap;
  private int memoryShortageCausedByPermGen;
  private int memoryShortageCausedByMetaspace;
  private int fullGcCount;
  private int clusterCount;
  /**
   * Length of the current run of consecutive full GCs with forced clearing; only a full GC without
   * forced clearing resets it, so minor GCs between them do not break a run.
   */
  private int currentClusterSize;
  /**
   * Longest run seen so far, kept as a running maximum.
   */
  private int largestClusterSize;
  
  public GcReportMemoryShortage() {
  }
  
  
  @Override
  public void handle(GcStatistic statistic) {
    // Non-full GCs change no state at all, neither counters nor the current run.
    if (statistic.isFullGc()) {
      fullGcCount++;
      if (statistic.isForcedSoftRefClear()) {
        gcsWithMemShortage.add(statistic.getGcNr());
        // A full GC caused by forced maximum compaction still counts as a shortage and extends the
        // run, but is attributed to no cause, so the three cause counters may sum to less than the
        // list size.
        if (statistic.getCause() != GcCause.FORCED_MAXIMUM_COMPACTION) {
          if (statistic.getCause() == GcCause.PERMANENT_GENERATION_FULL)
            memoryShortageCausedByPermGen++;
          else if (statistic.getCause() == GcCause.METASPACE_FULL || 
                   statistic.getCause() == GcCause.METADATA_GC_CLEAR_SOFT_REFS)
            memoryShortageCausedByMetaspace++;
          else
            memoryShortageCausedByJavaHeap++;
        }
        
        // A run becomes a cluster once it reaches two, and is counted exactly once at that point;
        // e.g. full GCs forced, forced, forced, not forced, forced, forced give run sizes 1, 2, 3,
        // 0, 1, 2, so clusterCount is 2 and largestClusterSize is 3.
        currentClusterSize++;
        if (currentClusterSize == 2) 
          clusterCount++;
        largestClusterSize = Math.max(largestClusterSize, currentClusterSize);
      }
      else
        currentClusterSize = 0;
    }
  }


  @Override
  public String getReportTitle() {
    return I18n._ts(I18n.TextType.XTIT, "Memory Shortage");
  }


  @Override
  public GcReportNode getReport() {
    // Number of full GCs with forced clearing, duplicates included since the list is not
    // deduplicated.
    int softRefClearCount = gcsWithMemShortage.size();
    
    ArrayList<GcReportNode> lines = new ArrayList<>();
    
    lines.add(new GcReportNode.ComposedText(I18n._ssn("There was one full GC in this snapshot.",
                                                      "There were {0} full GCs in this snapshot.",
                                                      fullGcCount), 
                                            GcReportNode.getNumber(fullGcCount, false)));
    // With several full GCs the share is shown, e.g. 2 of 8 gives 25%; with exactly one full GC
    // only a yes-sentence is added, and with zero full GCs nothing about clearing is added.
    if (fullGcCount > 1) {
      lines.add(new GcReportNode.ComposedText(I18n._ssn("Clearing of soft references was forced in {0} full GC ({1}).",
                                                        "Clearing of soft references was forced in {0} full GCs ({1}).",
                                                        softRefClearCount), 
                                              GcReportNode.getNumber(softRefClearCount, softRefClearCount > 1),
                                              GcReportNode.getPercentage(100.0 * softRefClearCount / fullGcCount, softRefClearCount > 1)));
    } 
    else if (fullGcCount == 1 && softRefClearCount == 1)
      lines.add(new GcReportNode.Text(I18n._s("Clearing of soft references was forced for this full GC.")));

    if (memoryShortageCausedByJavaHeap > 0) {
      // The "all" wording is used only when neither of the other two causes occurred; otherwise
      // the count is stated.
      if (memoryShortageCausedByPermGen == 0 && memoryShortageCausedByMetaspace == 0)
        lines.add(new GcReportNode.Text(I18n._ssn("The memory shortage was caused by insufficient Java heap.", 
                                                  "All memory shortages were caused by insufficient Java heap.", 
                                                  memoryShortageCausedByJavaHeap)));
      else
        lines.add(new GcReportNode.Text(I18n._ssn("{0} memory shortage was caused by insufficient Java heap.",
                                                  "{0} memory shortages were caused by insufficient Java heap.",
                                                  memoryShortageCausedByJavaHeap,
                                                  memoryShortageCausedByJavaHeap)));
    }
    
    if (memoryShortageCausedByPermGen > 0) {
      // Here the "all" wording depends only on the Java heap counter being zero.
      if (memoryShortageCausedByJavaHeap == 0)
        lines.add(new GcReportNode.Text(I18n._ssn("The memory shortage was caused by insufficient permanent generation space.", 
                                                  "All memory shortages were caused by insufficient permanent generation space.", 
                                                  memoryShortageCausedByPermGen)));
      else
        lines.add(new GcReportNode.Text(I18n._ssn("{0} memory shortage was caused by insufficient permanent generation space.",
                                                  "{0} memory shortages were caused by insufficient permanent generation space.",
                                                  memoryShortageCausedByPermGen,
                                                  memoryShortageCausedByPermGen)));
    }
    
    if (memoryShortageCausedByMetaspace > 0) {
      if (memoryShortageCausedByJavaHeap == 0)
        lines.add(new GcReportNode.Text(I18n._ssn("The memory shortage was caused by insufficient metaspace.", 
                                                  "All memory shortages were caused by insufficient metaspace.", 
                                                  memoryShortageCausedByMetaspace)));
      else
        lines.add(new GcReportNode.Text(I18n._ssn("{0} memory shortage was caused by insufficient metaspace.",
                                                  "{0} memory shortages were caused by insufficient metaspace.",
                                                  memoryShortageCausedByMetaspace,
                                                  memoryShortageCausedByMetaspace)));
    }
    
    // A single cluster is reported with its size; more than one also states the count.
    if (clusterCount == 1) {
      lines.add(new GcReportNode.Text(I18n._s("{0} memory shortages occurred in a cluster, i.e. one directly after the other.",
                                              largestClusterSize)));
    }
    if (clusterCount > 1) {
      lines.add(new GcReportNode.Text(I18n._s("The memory shortages occurred in clusters, i.e. one directly after the other.\n" +
                                              "There were {0} clusters, the largest containing {1} successive GCs.",
                                              clusterCount, largestClusterSize)));
    }
    // The link carries the recorded GC numbers as its filter option, and is added only when at
    // least one shortage exists.
    if (softRefClearCount > 0) {
      lines.add(new GcReportNode.Text(""));
      lines.add(new GcReportNode.ComposedText(I18n._ts(I18n.TextType.YMSG, "See the filtered {0} statistic for a list of full GCs with forced clearing of soft references."),
                                              new GcReportNode.Link("gc_report_gc_statistic",
                                                                    GcReportNode.getOptionString(gcsWithMemShortage),
                                                                    new GcReportNode.Text("Garbage Collections"))));
    }
    
    return new GcReportNode.Paragraph(lines.toArray(new GcReportNode[lines.size()]));
  }
  

  @Override
  public Severity getSeverity() {
    // No full GC gives NOTHING; otherwise two or more shortages give RED, one gives YELLOW and
    // none gives GREEN.
    if (fullGcCount == 0)
      return Severity.NOTHING;
    else 
      return gcsWithMemShortage.size() > 1 ? Severity.RED : 
             gcsWithMemShortage.size() > 0 ? Severity.YELLOW : 
             Severity.GREEN;
  }
}
