/*
 * Builds a Graphviz DOT graph of the call stacks in the current dump and shows it as SVG.
 * createDotGraph first creates one node per thread and per exception stack. It then walks each
 * stack's frames from the end towards the start, merging equal frame names into one node. Each
 * frame is linked to the frame processed before it, or to its thread or exception nodes when
 * thread information is shown. Frame nodes are shaded by how many threads pass through them. The
 * text is rendered in memory; if that fails, the raw DOT file is saved and opened instead.
 */
package com.sap.dbs.bo.hanaDumpAnalyzer;

import guru.nidi.graphviz.engine.Format;
import guru.nidi.graphviz.engine.Graphviz;
import guru.nidi.graphviz.engine.GraphvizJdkEngine;
import guru.nidi.graphviz.engine.GraphvizV8Engine;
import guru.nidi.graphviz.model.MutableGraph;
import guru.nidi.graphviz.parse.Parser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public final class DotGraphView extends JPanel implements HanaDumpAnalyzerListener, FsdAnalyzerListener {
  private FSDLoadAnalyzer load;
  private HanaDumpAnalyzerModel model;
  private JButton dotGraphButton;
  private JCheckBox showThreadInformationCheckBox;

  public DotGraphView(FSDLoadAnalyzer load, HanaDumpAnalyzerModel model, final HanaDumpAnalyzer owner) {
    this.load = load;
    this.load.addListener(this);
    this.model = model;
    this.model.addListener(this);
    this.setLayout(new BorderLayout());
    dotGraphButton = new JButton("Create Stack Dot Graph");
    dotGraphButton.setIcon(Util.getPicture("graph.png"));
    dotGraphButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        owner.startWaitCursor();
        try {
          createDotGraph();
        } catch (Throwable t) {
          JOptionPane.showMessageDialog(DotGraphView.this, t.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        } finally {
          owner.stopWaitCursor();
        }
      }
    });

    // Read only when the graph is created, so toggling it has no effect until the button is
    // pressed again.
    this.showThreadInformationCheckBox = new JCheckBox("Show thread information");

    final JPanel areaPanel = new JPanel();
    areaPanel.add(dotGraphButton, BorderLayout.WEST);
    areaPanel.add(showThreadInformationCheckBox, BorderLayout.EAST);
    this.add(areaPanel, BorderLayout.CENTER);

    this.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.black), "Dot Graph"));
    selectionChanged();
  }

  /**
   * One node of the DOT graph, identified and deduplicated by contentId. parents holds the nodes
   * it points to in the output, and references holds the thread or exception nodes counted as
   * passing through it.
   */
  static class DotLine {

    public DotLine(String contentId, String details, boolean isVisible, String color) {
      this.contentId = contentId;
      this.details = details;
      this.isVisible = isVisible;
      this.color = color;
      this.parents = new HashSet<DotLine>();
      this.references = new HashSet<DotLine>();
    }

    /**
     * These counters are shared by all instances. createDotGraph resets both before each build, so
     * ids start at 0 and shading reflects only the current graph.
     */
    private static int nextId = 0;

    private static int maxReferences = 1;

    private static final String[] redScale =
      { "#ffffff", "#ffebeb", "#ffd8d8", "#ffc4c4", "#ffb1b1", "#ff9d9d", "#ff8989", "#ff7676", "#ff6262", "#ff4e4e", "#ff3b3b",
        "#ff2727", "#ff1414", "#ff0000" };

    /**
     * Assigned once at construction and used in the DOT node name "nC<id>", so every node created
     * in one build gets a different name.
     */
    private int dotId = nextId++;
    
    private String contentId;
    private String details;
    private boolean isVisible;
    private String color;
    
    private HashSet<DotLine> parents;
    private HashSet<DotLine> references;


    public String getDetails() {
      if (details != null) {
        return details;
      } else {
        // Nodes without explicit details show their thread count instead, such as "#T=3".
        return "#T=" + references.size();
      }
    }
    public String getColor() {
      if (color != null) {
        return color;
      } else {
        // Scales this node's count against the largest count seen. For example, 3 references with
        // a maximum of 6 give 3/6*13 = 6.5, which truncates to index 6. While the maximum is 0,
        // 0/0f is NaN and the int cast yields index 0.
        return redScale[((int) (references.size() / (float) maxReferences * (redScale.length - 1)))];
      }
    }

    public void addParent(DotLine parent) {
      if (parent != null) {
        parents.add(parent);
      }
    }
    
    /**
     * Because references is a set, the same thread node added twice counts only once;
     * maxReferences only ever grows.
     */
    public void addReference(DotLine reference) {
      this.references.add(reference);
      maxReferences = Math.max(maxReferences, references.size());
    }
    
    

    /**
     * Equality and hashing use only contentId, so sets and maps treat two nodes with the same text
     * as one.
     */
    @Override
    public int hashCode() {
      return contentId.hashCode();
    }
    @Override
    public boolean equals(Object obj) {
      if (this == obj)
        return true;
      if (obj == null)
        return false;
      if (getClass() != obj.getClass())
        return false;
      DotLine other = (DotLine) obj;
      if (contentId == null) {
        if (other.contentId != null)
          return false;
      } else if (!contentId.equals(other.contentId))
        return false;
      return true;
    }

    
  }

  private void createDotGraph() throws IOException {

	DotLine.maxReferences = 0;
	DotLine.nextId = 0;

    boolean plotThreads = this.showThreadInformationCheckBox.isSelected();

    StringWriter ss = new StringWriter();
    ss.write("digraph StackGraph {\n");
    ss.write("ratio=compress\n");
    ss.write("rankdir=BT\n");

    String normalThreadLegend = "";
    String exceptThreadLegend = "";
    // The thread totals feed only the legend; empty stacks are skipped here just as in the later
    // passes.
    if (plotThreads) {
      int nNormalThreads = 0;
      int nExceptThreads = 0;

      for (HanaStack stack : this.model.getStackList()) {
        if (stack.getStack().length() == 0) {
          continue;
        }

        if (stack.isExceptionStack()) {
          nExceptThreads += stack.getThreads().size();
        } else {

          nNormalThreads += stack.getThreads().size();
        }
      }

      if (nNormalThreads > 0)
        normalThreadLegend = "|{" + nNormalThreads + " Normal Threads (cyan boxes)}";
      if (nExceptThreads > 0)
        exceptThreadLegend = "|{" + nExceptThreads + " Exception Threads (orange boxes)}";
    }

    // The legend is a record node, and each optional thread-count cell is appended only when its
    // count is positive.
    ss.write("nlegend "
    		+ "[shape=record,label=\"{{#T = Number threads executing the stack process}"+ normalThreadLegend + exceptThreadLegend +"}\","
    				+ "style=filled,fillcolor=\"#ffff00\",fontname=sans];\n");

    HashMap<String, DotLine> dotLineHashMap = new HashMap<String, DotLine>();

    /* *********************************************************************************
     * preparation of threads and execution context (exceptions); they get a different color and are only
     * visible if the user wants it
     */
    for (HanaStack stack : this.model.getStackList()) {
      if (stack.getStack().length() == 0) {
        continue;
      }

      
      for (HanaThread thread: stack.getThreads()) {
        // Thread nodes are always created because frames count them as references; they are drawn
        // only when thread information is shown.
        DotLine curLine = new DotLine(
            "Thread ID: " + thread.getThreadId(), 
            "Thread Type: " + thread.getThreadType(),
            plotThreads, "#00ffff");
        dotLineHashMap.put(curLine.contentId, curLine);
      }


      if (stack.isExceptionStack()) {
        String stackFrames = stack.getStack();
        // Takes the text after "Exception_" and keeps its second colon-separated field, so
        // "Exception_12:oom" yields "oom". A marker without a colon makes the [1] index out of
        // range.
        String reason = stackFrames.substring(stackFrames.indexOf("Exception_") + "Exception_".length()).split(":")[1];

        DotLine curLine = new DotLine(
            "Exception ID: " + stack.getExceptionId(),
            "Reason: " + reason,
            plotThreads, "#ffa500");
        dotLineHashMap.put(curLine.contentId, curLine);

      }
    }
    /* *********************************************************************************/


    for (HanaStack stack : this.model.getStackList()) {
      if (stack.getStack().length() == 0) {
        continue;
      }

      DotLine parent = null;

      String stackFrames = stack.getStack();
      String[] frames = stackFrames.split(";");
      // The exception marker is the last ';'-separated element, and the offset drops it from the
      // walk.
      int offset = (stack.isExceptionStack() ? 1 : 0); // exclude "Exception_xxx:yyy" from the stack frame dot graph

      for (int i = 0; i < frames.length - offset; i++) {
        // Iterates from the last frame towards the first, so parent always holds the frame
        // processed just before this one.
        String frame = frames[frames.length - i - 1 - offset];

        // Cuts everything from the first '(' so overloads merge into one node, and escapes angle
        // brackets before the name is placed in a record label.
        frame = frame.split("\\(")[0].replaceAll("<", "&lt;").replaceAll(">", "&gt;");

        // Reusing the node of an already-seen frame name is what merges identical frames from
        // different stacks.
        DotLine curLine = dotLineHashMap.get(frame);
        if (curLine == null) {
          curLine = new DotLine(frame, null, true, null);
          dotLineHashMap.put(frame, curLine);
        }

        /* assign parents (going bottom up) */
        if (plotThreads && (parent == null)) {
          if (!stack.isExceptionStack()) {
            for (HanaThread thread: stack.getThreads()) {
              curLine.addParent(dotLineHashMap.get("Thread ID: " + thread.getThreadId()));
            }
          } else {
            curLine.addParent(dotLineHashMap.get("Exception ID: " + stack.getExceptionId()));
          }

        } else {
          curLine.addParent(parent);
        }

        parent = curLine;

        /* count the threads or the exception running through this frame */
        if (!stack.isExceptionStack()) {
          for (HanaThread thread: stack.getThreads()) {
            curLine.addReference(dotLineHashMap.get("Thread ID: " + thread.getThreadId()));
          }
        } else {
          curLine.addReference(dotLineHashMap.get("Exception ID: " + stack.getExceptionId()));
        }
      }

    }

    for (DotLine line : dotLineHashMap.values()) {
      if (!line.isVisible)
        continue;

      ss.write("nC" + line.dotId + "\n");
      String frame = "";
      // Without thread information, parentless nodes are the first frames walked in each stack,
      // and they get a thick blue outline.
      if (!plotThreads && line.parents.size() == 0) {
        frame = "color=blue,penwidth=5,";
      }
      ss.write("[shape=record," + frame + "label=\"{" + line.contentId + "\n" + line.getDetails() + "}\","
          + "style=filled,fillcolor=\"" + line.getColor() + "\",fontname=sans];\n");
    }


    for (DotLine line : dotLineHashMap.values()) {
      for (DotLine child : line.parents) {

        // Each edge runs from a node to one of its recorded parents, which may be a frame, thread
        // or exception node.
        ss.write("nC" + line.dotId + " -> " + "nC" + child.dotId + "\n");
      }
    }

    ss.write("}\n");
    ss.close();

    // render the image in memory; on failure save a dot file instead
    try {
      File dotGraphicFile =
          new File(Util.getOutputDir(true, model.getFileName(), "", false) + "dotgraph.SVG");
      // deleteOnExit removes the output file when the JVM terminates.
      dotGraphicFile.deleteOnExit();

      MutableGraph g = Parser.read(ss.toString());
      // Uses the V8 engine first with the JDK engine as the alternative, and gives the renderer
      // 32000000 bytes of total memory.
      Graphviz.useEngine(new GraphvizV8Engine(), new GraphvizJdkEngine());
      Graphviz.fromGraph(g).totalMemory(32000000).render(Format.SVG).toFile(dotGraphicFile);

      Desktop.getDesktop().open(dotGraphicFile);

    } catch (Throwable t) {
      File dotGraph =
          new File(Util.getOutputDir(true, model.getFileName(), "", false) + "dotgraph.dot");
      dotGraph.deleteOnExit();
      BufferedWriter bw = null;
      OutputStreamWriter osw = null;
      FileOutputStream fos = null;
      try {
        fos = new FileOutputStream(dotGraph);
        osw = new OutputStreamWriter(fos, StandardCharsets.UTF_8);
        bw = new BufferedWriter(osw);
        bw.write(ss.toString());
        bw.close();
        JOptionPane.showMessageDialog(this, "Saved dot graph at " + dotGraph.getAbsolutePath(), "",
            JOptionPane.INFORMATION_MESSAGE);
        Desktop.getDesktop().open(dotGraph);
      } finally {
        // Closes all three layers whatever happens; on success bw has already been closed once.
        Util.safeClose(bw);
        Util.safeClose(osw);
        Util.safeClose(fos);
      }

    }

  }

  public void selectionChanged() {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        // Runs on the event thread and reads whichever model is current at that moment.
        boolean enabled = DotGraphView.this.model.getStackList().size() > 0;
        dotGraphButton.setEnabled(enabled);
      }
    });

  }

  public void FsdloadDataChanged() {

  }

  public void dumpSelectionChanged(HanaDumpAnalyzerModel currentModel) {
    if (currentModel == null) {
      return;
    }
    this.model = currentModel;
    // Registers with the new model so that its later events also reach this view.
    model.addListener(this);
    selectionChanged();
  }
}
