package com.sap.jvm.profiling.presentation.impl.thread.report;

import com.sap.jvm.profiling.core.type.MethodLocation;
import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.core.type.MonitorObject;
import com.sap.jvm.profiling.core.type.MonitorObjectUsage;
import com.sap.jvm.profiling.core.type.StackFrames;
import com.sap.jvm.profiling.i18n.DataFormatter;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.icons.ImageRepository;
import com.sap.jvm.profiling.presentation.description.DescriptionViewer;
import com.sap.jvm.profiling.presentation.description.renderer.Margin;
import com.sap.jvm.profiling.presentation.description.renderer.RendererStyle;
import com.sap.jvm.profiling.presentation.description.renderer.ToggleNode;
import com.sap.jvm.profiling.presentation.impl.typed.thread.ThreadDumpReportProviderImpl;
import com.sap.jvm.profiling.presentation.typed.ColumnContext;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.EntryRenderer;
import com.sap.jvm.profiling.presentation.typed.TypedModelRendererFactory;
import com.sap.jvm.profiling.presentation.typed.entries.BaseQuantity;
import com.sap.jvm.profiling.presentation.typed.entries.MonitorObjectEntry;
import com.sap.jvm.profiling.presentation.typed.entries.NormalMethod;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.presentation.typed.entries.SocketObjectEntry;
import com.sap.jvm.profiling.snapshot.thread.compare.hints.ThreadDumpHint;
import com.sap.jvm.profiling.snapshot.thread.compare.hints.ThreadDumpHintUrgency;
import com.sap.jvm.profiling.thread.ThreadDumpItem;
import com.sap.jvm.profiling.viewer.renderer.OverlayImageNode;
import com.sap.jvm.profiling.viewer.renderer.PercentageBarNode;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 
 * This class contains services to make the generation of the thread dump report more easy.
 */
public class ThreadDumpReportNodes 
{
  // font sizes
  public static final int SMALL_TEXT_SPACE = 5;
  public static final int SMALL_FONT_SIZE = -1;
  public static final int NORMAL_FONT_SIZE = 0;
  public static final int MEDIUM_FONT_SIZE = 2;
  public static final int LARGE_FONT_SIZE = 4;
  public static final int MAX_THREADS_IN_LIST = 20;
  
  /* DescriptionViewer to be rendered */
  private final DescriptionViewer viewer;
  
  /* map to hold already generated image renderers */
  private final Map<ImageDescription, RendererNode> imageRenderers;
  
  private RendererNode linebrk, smallspace;
  
  private final URI[] urgencyIconURI;
  
  private final RendererNode[] plusMinusIcon;
  
  private final RendererNode[] expandCollapseIcon;
  
  private final RendererNode[] rightDownArrowIcon;
  
  private final RendererNode[] zoomIcon;
  
  private final RendererNode[] checkboxIcon;
  
  private final RendererNode[] directoryIcon;
  
  private final RendererNode[] moreLessIcon;
  
  private final EntryContext entryContex;
  
  private final RendererNode questionIcon;
  
  private final RendererNode blockedImage, blockingImage, deadlockImage;
  
  /**
   * 
   * @param viewer DescriptionViewer to be rendered
   * @param entryContex EntryContext associates with the DescriptionViewer
   */
  public ThreadDumpReportNodes(DescriptionViewer viewer, EntryContext entryContex)
  {
    this.viewer = viewer;
    this.entryContex = entryContex;
    // The cache must exist before the icon fields below are filled, because each of them goes
    // through image().
    imageRenderers= new HashMap<ImageDescription, RendererNode>();
    linebrk= viewer.newLineBreakNode();
    smallspace = viewer.newSpaceNode(SMALL_TEXT_SPACE);
    
    // Each urgency id is used as an array index. The ids must therefore be distinct and lie in
    // 0..values().length-1. An urgency without an entry here fails the assertion in urgencyImage.
    urgencyIconURI = new URI[ThreadDumpHintUrgency.values().length];
    urgencyIconURI[ThreadDumpHintUrgency.NOTE.getId()]        = ImageRepository.getImageURI("decorators/info.gif");
    urgencyIconURI[ThreadDumpHintUrgency.ERROR.getId()]       = ImageRepository.getImageURI("navigation/false.gif");
    urgencyIconURI[ThreadDumpHintUrgency.SUSPICION.getId()]   = ImageRepository.getImageURI("decorators/help_contents.gif");
    urgencyIconURI[ThreadDumpHintUrgency.WARNING.getId()]     = ImageRepository.getImageURI("decorators/warning.gif"); 
    
    plusMinusIcon = new RendererNode[] {
        image(ImageRepository.getImageURI("navigation/plus.gif"),  I18n.___2("Show more details")),
        image(ImageRepository.getImageURI("navigation/minus.gif"), I18n.___2("Show less details"))
    };
    expandCollapseIcon = new RendererNode[] {
        image(ImageRepository.getImageURI("navigation/expand.gif"),  I18n.___2("Show more details")),
        image(ImageRepository.getImageURI("navigation/collapse.gif"), I18n.___2("Show less details"))
    };
    
    blockedImage = image(ImageRepository.getImageURI("views/monitor_locked.gif"), I18n.___2("Blocked thread"));
    blockingImage = image(ImageRepository.getImageURI("views/key_lock.png"), I18n.___2("Blocking thread"));
    deadlockImage = image(ImageRepository.getImageURI("types/deadlock_cycle.png"), I18n.___2("Deadlock cycle"));
    
    rightDownArrowIcon = new RendererNode[] {
        image(ImageRepository.getImageURI("report/arrow_right.gif"),  I18n.___2("Show more details")),
        image(ImageRepository.getImageURI("report/arrow_down.gif"), I18n.___2("Show less details"))
    };
    
    zoomIcon = new RendererNode[] {
        image(ImageRepository.getImageURI("navigation/zoom_in.gif"),  I18n.___2("Show more details")),
        image(ImageRepository.getImageURI("navigation/zoom_out.gif"), I18n.___2("Show less details"))
    };
    
    checkboxIcon = new RendererNode[] {
        image(ImageRepository.getImageURI("decorators/checkbox_selected.gif"), I18n.___2("Activated")),
        image(ImageRepository.getImageURI("decorators/checkbox.gif"),          I18n.___2("Deactivated"))
    };
    
    directoryIcon = new RendererNode[] {
        image(ImageRepository.getImageURI("decorators/folder_opened.gif"),          I18n.___2("Collapse section")),
        image(ImageRepository.getImageURI("decorators/folder_closed_disabled.gif"), I18n.___2("Expand section"))
    };
    
    moreLessIcon = new RendererNode[] {
        image(ImageRepository.getImageURI("decorators/called_method.gif"),  I18n.___2("Show more Details")),
        image(ImageRepository.getImageURI("decorators/calling_method.gif"), I18n.___2("Show less details"))
    };
    questionIcon = image(ImageRepository.getImageURI("decorators/help_contents.gif"), I18n.___2("Show description"));
  }
  
  /**
   * @return an image indicating that the thread is blocked     
   */
  public RendererNode blockedIcon()
  {
    return blockedImage;
  }
  
  /**
   * 
   * @return an image indicating that the thread blocks other threads
   */
  public RendererNode blockingIcon()
  {
    return blockingImage;
  }
  
  /**
   * 
   * @return an icon indicating that a deadlock occurred
   */
  public RendererNode deadlockIcon()
  {
    return deadlockImage;
  }
  
  /**
   * @param proportion 0 <= proportion <= 1 
   * @return a percentage bar filled proportion
   */
  public RendererNode bar(double proportion)
  {
    assert 0 <= proportion && proportion <= 1;  // valid percentage proportion
    
    PercentageBarNode percentageNode = viewer.newPercentageBarNode();
    percentageNode.setPercentage(1, proportion, 0);
    RendererNode result = viewer.newStyleNode(percentageNode, RendererStyle.IMG);
    result = viewer.getRendererTheme().decorate("threaddumpreport.percentage-bar", viewer, result);
    return result;
  }


  /**
   * @param val enumerator of proportion
   * @param maxVal denominator of proportion
   * @return percentage bar
   */
  public RendererNode bar(int val, int maxVal)
  {
    // The cast avoids integer division, which would turn every proportion below 1 into 0. maxVal
    // must be positive: 0 gives NaN or Infinity, which fails the assertion when assertions are
    // enabled.
    return bar(((double) val) / maxVal);
  }
  
  /**
   * @param proportion 0 <= proportion <= 1 
   * @param numDec number of digits after decimal point
   * @return the proportion formatted as percentage text
   */
  public RendererNode percentage(double proportion, int numDec)
  {
    assert 0 <= proportion && proportion <= 1;
    return text(DataFormatter.getPercentage(proportion, numDec));
  }
  
  /**
   * @param val enumerator for fraction
   * @param maxVal denominator for fraction
   * @param numDec number of digits after decimal point
   * @return percentage value
   */
  public RendererNode percentage(long val, long maxVal, int numDec)
  {
    assert 0 <= val && val <= maxVal;
    // maxVal must be positive. With val and maxVal both 0 the first assertion passes, but the NaN
    // then fails the range check in percentage(double, int).
    return percentage(((double) val) / maxVal, numDec);
  }
  
  /**
   * @param value 
   * @param numDec number of digits after decimal point
   * @return formated representation of value
   */
  public String floatValue(double value, int numDec)
  {
    return DataFormatter.getNumberText(value, numDec);
  }
  
  /**
   * @return a single line break
   */
  public RendererNode lineBreak()
  {
    return linebrk;
  }

  /**
   * @param node original RendererNode
   * @return original RendererNode changed to smaller font size
   */
  public RendererNode smallFont(RendererNode node)
  {
    return viewer.newFontSizeChangeNode(SMALL_FONT_SIZE, node);
  }
  
  /**
   * @param node original RendererNode
   * @return original RendererNode changed to normal font size
   */
  public RendererNode normalFont(RendererNode node)
  {
    return viewer.newFontSizeChangeNode(NORMAL_FONT_SIZE, node);
  }
  
  /**
   * @param node original RendererNode
   * @return original RendererNode changed to medium font size
   */
  public RendererNode mediumFont(RendererNode node)
  {
    return viewer.newFontSizeChangeNode(MEDIUM_FONT_SIZE, node);
  }
  
  /**
   * @param node original RendererNode
   * @return original RendererNode changed to larger font size
   */
  public RendererNode largeFont(RendererNode node)
  {
    return viewer.newFontSizeChangeNode(LARGE_FONT_SIZE, node);
  }
  
  /**
   * @param node original RendererNode
   * @return original RendererNode changed to bold (text) style 
   */
  public RendererNode bold(RendererNode node)
  {
    return viewer.newChangeBoldNode(true, node);
  }
  
  /**
   * @param node original RendererNode
   * @return original RendererNode changed to non-bold (text) style 
   */
  public RendererNode notBold(RendererNode node)
  {
    return viewer.newChangeBoldNode(false, node);
  }

  /**
   * @param node original RendererNode
   * @return original RendererNode placed on the right side of the line
   */
  public RendererNode postAlign(RendererNode node)
  {
    return viewer.newStyleNode(node, RendererStyle.POST_ALIGN_NODE, true);
  }
  
  /**
   * @param obj
   * @return the RendererNode itself or a text node representing the input object
   */
  private RendererNode convert2Node(final Object obj)
  {
    RendererNode result = null;
    if(obj instanceof RendererNode)
    {
      result = (RendererNode) obj;
    }
    else if(obj instanceof String)
    {
      result = text((String) obj);
    }
    else if(obj instanceof Integer)
    {
      result = text(Integer.toString((Integer) obj));
    }
    else if(obj instanceof Long)
    {
      result = text(Long.toString((Long) obj));
    }
    else if(obj instanceof Float)
    {
      result = text(Float.toString((Float) obj));
    }
    else if(obj instanceof Double)
    {
      result = text(Double.toString((Double) obj));
    }
    else
    {
      // Types not listed here break the assertion when assertions are enabled, and otherwise fall
      // back to toString(). A null obj throws a NullPointerException, so callers filter out nulls
      // first.
      assert (false);
      result = text(obj.toString());
    }
    return result;
  }
  
  /**
   * @param lineParts might consist of one RendererNode, one String or one value
   * @return a line which consists of several LinePart(s) 
   */
  public RendererNode line (final Object... lineParts)
  {
    final ArrayList<RendererNode> formatedLine = new ArrayList<RendererNode>();
    RendererNode lineNode = null;
    for (int i=0; i<lineParts.length; ++i) 
    {
      final Object linePart = lineParts[i];
      if(linePart != null)
      {
        if(linePart instanceof RendererNode[])
        {
          RendererNode[] parts = (RendererNode[]) linePart;
          for (int j=0; j<parts.length; ++j)
          {
            if(parts[j] != null)
            {
              lineNode = convert2Node (parts[j]);
              formatedLine.add(lineNode);
            }
          }
        }
        else
        {
          lineNode = convert2Node(linePart);
          formatedLine.add(lineNode);
        }
      }
    }
    
    RendererNode[] result;
    int size = formatedLine.size();
    
    if(size>1)
    {
      // One small space goes between each pair of parts, with none at the end. For example, 3
      // parts give 5 children (part, space, part, space, part). No parts give an empty multi-child
      // node, and one part gives just that node.
      size = 2 * size - 1; 
    }
    
    result = new RendererNode[size];
    int i=0;
    for(RendererNode node: formatedLine)
    {
      if(i < size)
      {
        result[i++] = node;
      }
      
      if(i < size)
      {
        result[i++] = smallspace;
      }
    }
    
    return viewer.newMultiChildNode(result);
  }

  public RendererNode line (final RendererNode... lineParts)
  {
    // The cast to Object[] makes the call resolve to line(Object...) with each node as its own
    // part. Without it the call would pick this same overload and recurse until the stack
    // overflows.
    return line ((Object[])lineParts);
  }

  public RendererNode line (final List<RendererNode> lineParts)
  {
    // The list is copied into an array and passed on, so each element becomes its own part as in
    // line(RendererNode...).
    return line (lineParts.toArray(new RendererNode[0]));
  }

  /**
   * @param lines several line parts
   * @return several lines
   */
  public RendererNode lines (final Object... lines)
  {
    final ArrayList<RendererNode> formatedLines = new ArrayList<RendererNode>();
    RendererNode lineNode = null;
    for (int i=0; i<lines.length; ++i) 
    {
      final Object line = lines[i];
      if(line != null)
      {
        if(line instanceof RendererNode[])
        {
          RendererNode[] lineParts = (RendererNode[]) line;
          for (int j=0; j<lineParts.length; ++j)
          {
            if(lineParts[j] != null)
            {
              RendererNode node = lineParts[j];
              // A linebrk as the last element of an array argument is dropped, because this method
              // already puts a linebrk between lines and keeping it would leave an empty line. The
              // test compares by identity, so it only catches the shared linebrk instance.
              if(node != linebrk || j!=lineParts.length-1)
              {
                formatedLines.add(node);
              }
            }
          }
        }
        else
        {
          lineNode = convert2Node(line);
          formatedLines.add(lineNode);
        }
      }
    }
    
    RendererNode[] result;
    int size = formatedLines.size();
    
    if(size>1){
      // One linebrk goes between each pair of lines, with none after the last. For example, 3
      // lines give 5 children.
      size = 2 * size - 1; 
    }
    
    result = new RendererNode[size];
    
    int i=0;
    for(RendererNode node : formatedLines)
    {
      if(i < size)
      {
        result[i++] = node;
      }
      
      if(i < size)
      {
        result[i++] = linebrk;
      }
    }
    
    return viewer.newMultiChildNode(result);
  }
  
  public RendererNode lines (final RendererNode... lines)
  {
    // The cast to Object[] makes the call resolve to lines(Object...) with each node as its own
    // line. Without it the call would pick this same overload and recurse until the stack
    // overflows.
    return lines ((Object[])lines);
  }

  public RendererNode lines (final List<RendererNode> lines)
  {
    // The list is copied into an array and passed on, so each element becomes its own line as in
    // lines(RendererNode...).
    return lines (lines.toArray(new RendererNode[0]));
  }
  
  /**
   * @param text plain text
   * @return text renderer for text
   */
  public RendererNode text(final String text)
  {
    // Text nodes must not start or end with whitespace, because the spacing between parts comes
    // only from the smallspace nodes added by line(). A null text throws a NullPointerException
    // here.
    assert text.equals(text.trim());
    return viewer.newTextNode(text);
  }
  
  /**
   * @param entry Entry(of ModelObject) to be rendered
   * @return render of entry
   */
  public RendererNode value(final ProviderEntry entry)
  {
    try
    {
      EntryRenderer entryRenderer = TypedModelRendererFactory.getRenderer(viewer, viewer.getRendererTheme().getSpec(),entry);
      return entryRenderer.getRenderer(entry, entryContex, new ColumnContext());
    }
    catch(Exception e)
    {
      // A part that fails to render is shown as "<unknown>", so the rest of the report is still
      // built.
      e.printStackTrace();
      return viewer.newTextNode("<unknown>");
    }
  }
  
  /**
   * @param value absolute value
   * @param maxValue value for 100%
   * @param prototype prototype of value
   * @return render for value
   */
  public RendererNode valueBar(final long value,final long maxValue, final BaseQuantity<?> prototype)
  {
    try
    {
      ProviderEntry entry = prototype.create(value, maxValue);
      EntryRenderer entryRenderer = TypedModelRendererFactory.getRenderer(viewer,  viewer.getRendererTheme().getSpec(), entry);
      return entryRenderer.getRenderer(entry, entryContex, new ColumnContext());
    }
    catch(Exception e)
    {
      e.printStackTrace();
      // If the entry cannot be created or rendered, the raw value and maximum are shown as text
      // instead.
      return viewer.newTextNode(Long.toString(value) + " max: " + Long.toString(maxValue));
    }
  }

  /**
   * @param textPattern
   * @param arguments text arguments
   * @return text with replaced arguments
   */
  public RendererNode replace(final String textPattern, final Object... arguments)
  {
    final ArrayList<ReplacementNode> replacements = new ArrayList<ReplacementNode>(arguments.length + 1);
    // A "\n" in the pattern always becomes the shared line-break node. This happens even when no
    // arguments are given.
    replacements.add(new ReplacementNode("\n", lineBreak()));
    for (int i=0; i<arguments.length; ++i)
    {
      if(arguments[i] != null)
      {
        RendererNode replacement = convert2Node(arguments[i]);
        // The argument replaces the marker "{i}", where i is its position in the arguments, and it
        // is always rendered in bold.
        replacements.add(new ReplacementNode("{" + i + "}", bold(replacement)));
      }
      else
      {
        // For a null argument, its marker is removed from the output without any replacement text.
        replacements.add(new ReplacementNode("{" + i + "}", null));
      }
    }
    
    return replaceImpl(textPattern, replacements);
  }

  /**
   * A text marker and the node which replaces it.
   */
  private static class ReplacementNode
  {
    public final String marker;
    public final RendererNode replacement;
    
    public ReplacementNode(String marker, RendererNode replacement)
    {
      this.marker = marker;
      this.replacement = replacement;
    }
  }
  
  /**
   * @param textPattern
   * @param replacements should not contain null elements!
   * @return RendererNode representing the text with replaced arguments
   */
  private RendererNode replaceImpl(String textPattern, final List<ReplacementNode> replacements)
  {
    // Every occurrence of every marker contributes its start and end offset. After sorting, the
    // text between consecutive distinct offsets is either a marker or plain text. For example,
    // "a{0}b" gives cut points [1, 4] and parts "a", "{0}", "b".
    ArrayList<Integer> cutPoints = new ArrayList<Integer>();
    for(ReplacementNode rep: replacements)
    {
      findMarker (textPattern, cutPoints, rep.marker,0);
    }
    
    // Sorting puts the offsets of all markers in text order. Adjacent markers share an offset (the
    // end of one is the start of the next), and the check below skips the empty part this would
    // give.
    Collections.sort(cutPoints);
    
    if(cutPoints.size() == 0)
    {
      return viewer.newTextNode(textPattern);
    }
    
    //create static strings
    ArrayList<String> parts = new ArrayList<String>(cutPoints.size()+1);
    
    int lastPos = 0;
    
    for (int cutPoint : cutPoints)
    {
      if(cutPoint != lastPos)
      {
        parts.add(textPattern.substring(lastPos, cutPoint));
        lastPos = cutPoint;
      }
    }
    
    if(lastPos != textPattern.length())
    {
      parts.add(textPattern.substring(lastPos));
    }
    
    List<RendererNode> result = new ArrayList<RendererNode>(parts.size());
    for (int i=0; i<parts.size(); ++i)
    {
      String part = parts.get(i);
      boolean replaced = false;
      for(ReplacementNode rep: replacements)
      {
        // Any part whose text equals a marker is replaced, even if that text was not cut out as a
        // marker. A marker with a null replacement is dropped from the output.
        if(part.equals(rep.marker))
        {
          if(rep.replacement!=null)
          {
            result.add(rep.replacement);
          }
          replaced = true;
          break;
        }
      }
      if(!replaced)
      {
        RendererNode node = viewer.newTextNode(part); 
        result.add(node);
      }
    }
    
    return viewer.newMultiChildNode(result.toArray(new RendererNode[0]));
  }
  
  /**
   * Collects the start and end positions of all occurrences of marker.
   * @param textPattern
   * @param cutPoints 
   * @param marker
   * @param startPos
   */
  private void findMarker(final String textPattern, final ArrayList<Integer> cutPoints, final String marker, int startPos)
  {
    // The search resumes after the end of each match, so occurrences never overlap. There is one
    // recursive call per occurrence. The marker must not be empty, otherwise the position never
    // advances.
    int pos = textPattern.indexOf(marker, startPos);
    if(pos>=0)
    {
      cutPoints.add(pos);
      cutPoints.add(pos+marker.length());
      findMarker(textPattern,cutPoints,marker, pos+marker.length());
    }
  }
  
  /**
   * description of image 
   */
  final class ImageDescription
  {
    private URI imageURI;
    private final String description;
    
    public ImageDescription(URI imageURI, String description)
    {
      this.imageURI = imageURI;
      this.description = description;
    }
    
    public URI getImageURI(){
      return imageURI;
    }
    
    public String getDescription() {
      return description;
    }
    
    @Override
    public int hashCode() 
    {
      final int prime = 31;
      int result = 1;
      result = prime * result
          + getOuterType().hashCode();
      result = prime * result + ((description == null) ? 0 : description.hashCode());
      result = prime * result + ((imageURI == null) ? 0 : imageURI.hashCode());
      return result;
    }
    
    @Override
    public boolean equals(Object obj)
    {
      if (this == obj)
        return true;
      if (obj == null)
        return false;
      if (getClass() != obj.getClass())
        return false;
      final ImageDescription other = (ImageDescription) obj;
      // The outer instance is part of equality and of the hash, so keys from different
      // ThreadDumpReportNodes never match.
      if (!getOuterType().equals(other.getOuterType()))
        return false;
      if (description == null) {
        if (other.description != null)
          return false;
      } else if (!description.equals(other.description))
        return false;
      if (imageURI == null) {
        if (other.imageURI != null)
          return false;
      } else if (!imageURI.equals(other.imageURI))
        return false;
      return true;
    }

    private ThreadDumpReportNodes getOuterType()
    {
      return ThreadDumpReportNodes.this;
    }
  }
  
  /**
   * @param imageURI
   * @param description
   * @return image renderer, cached per image and description
   */
  public RendererNode image (URI imageURI, String description)
  {
    // The cache key is the pair of URI and description. The same image with a different tooltip
    // text therefore gets its own node.
    ImageDescription imageDesc = new ImageDescription(imageURI, description);
    
    RendererNode result = imageRenderers.get(imageDesc);
    
    if(result == null)
    {
      result= viewer.newImageNode(imageURI, description);
      imageRenderers.put(imageDesc, result);
    }
    
    // The cached image node is wrapped in a new IMG style node on every call, so one image node
    // can be shared by several places in the tree.
    return viewer.newStyleNode(result, RendererStyle.IMG);
  }
  
  /**
   * @param imageURI of the image
   */
  RendererNode urgencyImage (URI imageURI, String description, ThreadDumpHintUrgency urgency)
  {
    // The overlay is looked up by urgency id in the table filled by the constructor.
    URI urgencyOverlay = urgencyIconURI[urgency.getId()];
    assert urgencyOverlay != null;
    OverlayImageNode iconNode = viewer.newOverlayImageNode(new URI[] {imageURI,urgencyOverlay}, null, description);
    // The indices list the base image first and the urgency overlay second, in the same order as
    // the URI array.
    iconNode.setIndices(new int[] {0,1});
    return iconNode;
  }

  public ToggleNode expandCollapseToggle (RendererNode[] icons, boolean opened)
  {
    assert icons.length == 2;
    // icons[0] is the "show more" icon and icons[1] the "show less" icon. The first toggle state
    // is the one shown initially, so an opened section starts with icons[1].
    int index = opened ? 1 : 0;
    
    return viewer.newToggleNode(icons[index], icons[1-index]);
  }
  
  /**
   * @param child
   * @return a linkstyled RendererNode
   */
  private RendererNode linkStyle (RendererNode child)
  {
    return viewer.newColorNode(0xFF,-1,-1,-1,-1,-1,-1, child);
  }
  
  /**
   * 
   * @param nodes
   * @param numVisible number of nodes which are visible
   */
  RendererNode moreLess(RendererNode[] nodes, int numVisible)
  {
    // render show more/less
    Margin verticalGap = new Margin(0,10);
    RendererNode moreDetailsText = text (String.format(I18n.___2("%d more"),nodes.length - numVisible));
    moreDetailsText = linkStyle(moreDetailsText);
    moreDetailsText = line(moreLessIcon[0], moreDetailsText);
    moreDetailsText = viewer.newMarginNode(moreDetailsText,verticalGap);
    
    RendererNode lessDetailsText = text (I18n.___2("less"));
    lessDetailsText = linkStyle(lessDetailsText);
    lessDetailsText = line(moreLessIcon[1], lessDetailsText);
    lessDetailsText = viewer.newMarginNode(lessDetailsText,verticalGap);
    int effNumVisible= numVisible;
    // Short lists that are only slightly over the limit are shown in full instead of behind a
    // "more" link. For example, with numVisible 4, a list of 5 nodes gives 5 < 6, so all 5 are
    // shown. A list of 6 nodes shows 4 and hides 2.
    if(numVisible<10 && nodes.length < 1.5*numVisible)
    {
      effNumVisible = nodes.length;
    }
    return list(nodes, effNumVisible, moreDetailsText, lessDetailsText);
  }
  
  /**
   * @param nodes 
   * @param numVisible number of visible nodes
   * @param moreNode node to be rendered to show the hidden nodes 
   * @param lessNode node to be rendered to hide the hidden nodes again
   * @return the visible nodes, followed by the expandable hidden nodes
   */
  RendererNode list (RendererNode[] nodes, int numVisible, RendererNode moreNode, RendererNode lessNode)
  {
    if(nodes.length <= numVisible)
    {
      return lines(nodes);
    }
    
    RendererNode[] visibleNodes = new RendererNode[numVisible];

    System.arraycopy(nodes, 0, visibleNodes, 0, visibleNodes.length);
    
    RendererNode [] hiddenNodes = new RendererNode[nodes.length - numVisible];
    System.arraycopy(nodes, numVisible, hiddenNodes, 0, hiddenNodes.length);
    
    // The three toggles share one expand group, so clicking either link flips all of them
    // together. In the first state only moreNode is shown. In the second state the hidden nodes
    // and lessNode are shown.
    ToggleNode moreDetailsToggle = viewer.newToggleNode(moreNode, viewer.newNopNode());
    ToggleNode hiddenStackToggle = viewer.newToggleNode(viewer.newNopNode(), lines(hiddenNodes));
    ToggleNode lessDetailsToggle = viewer.newToggleNode(viewer.newNopNode(), lessNode);
    RendererNode moreDetails = viewer.newExpandNode(moreDetailsToggle, new ToggleNode[]{moreDetailsToggle, hiddenStackToggle, lessDetailsToggle});
    RendererNode lessDetails = viewer.newExpandNode(lessDetailsToggle, new ToggleNode[]{moreDetailsToggle, hiddenStackToggle, lessDetailsToggle});
    
    return lines(visibleNodes, 
        viewer.newMultiChildNode(moreDetails, viewer.newMultiChildNode(hiddenStackToggle, lessDetails)));
  }
  
  /**
   * @param item
   * @param expanded
   * @param provider
   * @return top of stack
   */
  RendererNode threadLinkAndStack(ThreadDumpItem item, boolean expanded, ThreadDumpReportProviderImpl provider)
  {
    RendererNode threadLink = provider.threadLink(item, viewer);
    StackFrames frames = provider.getSummary().getThreadDumps().getStackFrame(item.getStackTraceIndex());
    // The stack starts with SMALL_TEXT_SPACE (5) frames visible and all frames counted, with
    // nothing skipped at the top. The rest sits behind the "all methods" link.
    RendererNode stack = stack(provider, item, SMALL_TEXT_SPACE, frames.getNrOfFrames(), 0);
    stack = viewer.newMarginNode(stack, stackMargin());
    stack = smallFont(stack);
    return toggleNode(threadLink, stack, expanded);
  }

  /**
   * @param title the title line
   * @param child child node to be added if the title line is expanded
   * @param icons plus/minus icons
   * @param expanded <code>true</code> if the title line is expanded
   * @param prepend is the expand plus icon to be prepended instead of appended to the line.
   * @return expanded title-line and the child
   */
  public RendererNode toggleNode(RendererNode title, RendererNode child, RendererNode[] icons, boolean expanded, boolean prepend)
  {
    // The first state of a toggle is the one shown initially. An expanded node therefore starts
    // with the child visible, and a collapsed one starts with nothing.
    ToggleNode detailInfoToggle = expanded ? 
        viewer.newToggleNode(child, viewer.newNopNode()): 
          viewer.newToggleNode(viewer.newNopNode(), child);
    ToggleNode toggleNode = expandCollapseToggle(icons, expanded);
    // Grouping the detail toggle with the icon toggle keeps the icon and the child in step when
    // either one is flipped.
    RendererNode expandNode = viewer.newExpandNode(toggleNode, new ToggleNode[] {detailInfoToggle,toggleNode});
    expandNode = viewer.newStyleNode(expandNode, RendererStyle.IMG);
    RendererNode titleLine = prepend ? line(expandNode,title): line(title,expandNode);
    
    return viewer.newMultiChildNode(titleLine, detailInfoToggle);
  }
  
  /**
   * @param titleOpen title node of the first toggle state
   * @param childOpen child node of the first toggle state
   * @param titleClosed title node of the second toggle state
   * @param childClosed child node of the second toggle state
   * @return the toggleable title and the child
   */ 
  public RendererNode toggleNode(RendererNode titleOpen, RendererNode childOpen, RendererNode titleClosed, RendererNode childClosed)
  {                                 
    ToggleNode childToggle = viewer.newToggleNode(childOpen, childClosed);
    ToggleNode titleToggle = viewer.newToggleNode(titleOpen, titleClosed);
    // Both toggles flip together, so the title and the child always show the same state (open or
    // closed).
    RendererNode expandNode = viewer.newExpandNode(titleToggle, new ToggleNode[] {childToggle,titleToggle});
    return viewer.newMultiChildNode(expandNode, childToggle);
  }

  /**
   * synonym for <code>{@link #toggleNode(RendererNode, RendererNode, RendererNode[], boolean, boolean)}</code>
   */
  RendererNode toggleNode(RendererNode title, RendererNode child, boolean expanded)
  {
    return toggleNode(title, child, expandCollapseIcon, expanded, true);
  }
  
  /**
   * @param item
   * @param frameIndex
   * @param topFrame
   * @return the objects of the frame or <code>null</code> if there are none
   */
  private RendererNode frameObjects(final ThreadDumpItem item, final int frameIndex, boolean topFrame)
  {
    List<RendererNode> frameObjects = new ArrayList<RendererNode>();
    
    if(topFrame)
    {
      // A monitor object takes precedence over a socket. Only the top frame shows either one.
      if(item.getMonitorObject() != null)
      {
        MonitorObjectUsage usage=null;
        // Only the two wait states have a matching usage. With any other status the assertion
        // fails, and without assertions the entry is built with a null usage.
        switch(item.getStatus())
        {
          case THREAD_STATUS_LOCK_WAIT: 
            usage = MonitorObjectUsage.BLOCKED; 
            break;
          case THREAD_STATUS_OBJECT_WAIT: 
            usage = MonitorObjectUsage.WAITING; 
            break;
          default:
            assert false; 
            break;
        }
        RendererNode monitorRenderer = value(new MonitorObjectEntry(item.getMonitorObject(), usage));
        frameObjects.add(monitorRenderer);
      }
      else if (item.getSocketInfo() != null)
      {
        RendererNode socketRenderer = value(new SocketObjectEntry(item.getSocketInfo()));
        frameObjects.add(socketRenderer);
      }
    }
    
    // Monitors held by this frame are always shown as LOCKED, after any blocking or waiting object
    // of the top frame.
    List<MonitorObject> objs = frameIndex >= 0 ? item.getFrameMonitorObjects(frameIndex): item.getNoFrameMonitorObjects(); 
    if (objs != null)
    {
      for(MonitorObject monitor:objs)
      {
        RendererNode monitorRenderer = value(new MonitorObjectEntry(monitor, MonitorObjectUsage.LOCKED));
        frameObjects.add(monitorRenderer);
      }
    }
    
    if (frameObjects.isEmpty())
    {
      return null;
    }
    
    return lines(frameObjects);
  }

  /**
   * @param provider for link creation
   * @param frames 
   * @param item
   * @param frameIndex
   * @param showFrameObjects
   * @return formatted frame  
   */
  private RendererNode frame(final ThreadDumpReportProviderImpl provider, final StackFrames frames, final ThreadDumpItem item, final int frameIndex, boolean showFrameObjects)
  {
    RendererNode frameRenderer = null;
    
    if(frameIndex>=0)
    {
      final MethodObject pureMethod = frames.getMethod(frameIndex);
      final RendererNode methodRenderer = value(new NormalMethod(pureMethod));
      
      MethodLocation methodLocation = frames.getMethodLocation(frameIndex);
      
      RendererNode lineRenderer = null;
      int lineNo = methodLocation.getLineNumber();
      String fileName = methodLocation.getMethod().getMethodClass().getFilename();
      
      // A line number of 0 means it is unknown. The file name is used only when it is non-empty.
      if(lineNo != 0)
      {
        // there is a valid line number
        if(fileName != null && fileName.length()>0)
        {
          lineRenderer = text(String.format("(%s:%d)", fileName, lineNo));
        }
        else
        {
          lineRenderer = text(I18n.___2("(line {0})", new Object[] {lineNo}));
        }
      }
      else
      {
        // we do not know the line number
        lineRenderer = text(I18n.___2("line: unknown"));
      }
      
      // The link carries the method id as text, and the method is registered with the provider so
      // the link can be resolved.
      lineRenderer = provider.link(viewer, "method-source-lookup", Long.toString(pureMethod.getId()), lineRenderer);
      provider.addMethodLink(pureMethod);
      
      frameRenderer = line(methodRenderer, lineRenderer);
    }
    
    if(showFrameObjects)
    {
      // StackFrames keeps the top frame at the highest index, while the item's per-frame monitor
      // lists count from the top. For example, with 10 frames, frameIndex 9 is the top frame and
      // maps to list index 0.
      RendererNode frameObjects = frameObjects(item, frameIndex >= 0 ? frames.getNrOfFrames() - frameIndex - 1 : -1,frameIndex==frames.getNrOfFrames()-1);
      // Frame objects become an arrow toggle under the method line, which starts open. Without
      // objects, the plain method line is kept.
      if (frameObjects != null && frameIndex>=0)
      {
        frameObjects = viewer.newMarginNode(frameObjects, new Margin(20,10));
        frameRenderer = toggleNode(frameRenderer, frameObjects, rightDownArrowIcon, true, false);
      }
      else if (frameIndex<0)
      {
        frameRenderer = frameObjects;
      }
    }
    
    return frameRenderer;
  }

  /**
   * @param provider
   * @param item
   * @param maxVisibleFrames indicates how many frames are to be shown
   * @param maxFrames number of upper frames to be considered. The remaining bottom frames
   * are considered equal for all stacks and hence are ignored. 
   * @param numSkipFrames the number of top frames which are considered equal for all threads
   * and hence are ignored
   * @param frameObjects 
   * @return the rendered stack
   */
  private RendererNode stackImpl(final ThreadDumpReportProviderImpl provider, final ThreadDumpItem item, 
      final int maxVisibleFrames, final int maxFrames, final int numSkipFrames, final boolean frameObjects)
  {
    // Host names are resolved before any frame is rendered, so the socket entry of the top frame
    // can show them. This is done only when frame objects are shown.
    if(frameObjects && item.getSocketInfo() != null)
    {
      item.getSocketInfo().resolveHostnames(provider.getEntryContext().getSession().getHostNameManager());
    }
    
    RendererNode result = null;
    StackFrames frames = provider.getSummary().getThreadDumps().getStackFrame(item.getStackTraceIndex());
    int nrOfFrames = frames.getNrOfFrames();
    // The visible frames never exceed what remains after skipping. For example, with 30 frames,
    // maxFrames 30, numSkipFrames 2 and maxVisibleFrames 5, 5 frames are visible and 23 are
    // hidden. The caller must keep numSkipFrames <= maxFrames <= nrOfFrames, otherwise the array
    // sizes become negative or the frame indices go below zero.
    int numVisibleFrames = Math.min(maxVisibleFrames, maxFrames - numSkipFrames);
    int numHiddenFrames = maxFrames - numVisibleFrames - numSkipFrames;
    RendererNode[] visibleFrames = new RendererNode[numVisibleFrames];
    for(int i=0;i<numVisibleFrames;++i)
    {
      // The walk runs from the top of the stack downwards, starting below the skipped top frames.
      // With the numbers above, it reaches indices 27 down to 23.
      int frameIndex = nrOfFrames-1-numSkipFrames-i;
      visibleFrames[i]= frame(provider, frames, item, frameIndex, frameObjects);
    }

    if(numSkipFrames>0)
    {
      result = skipTopFramesNote(numSkipFrames);
      // The note about the skipped top frames comes before the visible frames, separated by a line
      // break.
      result = viewer.newMultiChildNode(result, lineBreak(), lines(visibleFrames));
    }
    else
    {
      result= lines(visibleFrames);
    }
    
    RendererNode noneFrameObjects = frame(provider, frames, item, -1, frameObjects);
    if(noneFrameObjects != null)
    {
      noneFrameObjects = viewer.newMarginNode(noneFrameObjects,new Margin(0,10));
    }
    
    if(numHiddenFrames == 0)
    {
      if(noneFrameObjects != null)
      {
        result = lines(visibleFrames, noneFrameObjects);
      }
      
      // The frames below maxFrames are not rendered, so a note marks that the stack was cut at the
      // bottom.
      if(maxFrames < nrOfFrames)
      {
        // frames where skipped at the bottom
        result = skipBottomFramesNote(result);
      }
    }
    else
    {
      RendererNode [] hiddenFrames = new RendererNode[numHiddenFrames];
      for(int i=0;i<numHiddenFrames;++i)
      {
        // This continues downwards right after the last visible frame. With the numbers above, it
        // reaches indices 22 down to 0.
        int frameIndex = nrOfFrames-1-numVisibleFrames-numSkipFrames - i;
        hiddenFrames[i]= frame(provider, frames, item, frameIndex, frameObjects);
      }
      
      RendererNode hiddenStackRenderer = noneFrameObjects != null ? lines(hiddenFrames, noneFrameObjects): lines(hiddenFrames);
      
      if(maxFrames < nrOfFrames)
      {
        // frames where skipped at the bottom
        hiddenStackRenderer = skipBottomFramesNote(hiddenStackRenderer);
      }
      
      RendererNode moreDetailsText = lines(I18n.___2("all methods"));
      moreDetailsText = linkStyle(moreDetailsText);
      moreDetailsText = line(moreLessIcon[0], moreDetailsText);
      moreDetailsText = viewer.newMarginNode(moreDetailsText,new Margin(0,10));
      
      RendererNode lessDetailsText = lines(I18n.___2("less methods"));
      lessDetailsText = linkStyle(lessDetailsText);
      lessDetailsText = line(moreLessIcon[1], lessDetailsText);
      lessDetailsText = viewer.newMarginNode(lessDetailsText,new Margin(0,10));
      
      // The three toggles share one expand group, so clicking either link flips all of them
      // together. In the first state only the "all methods" link is shown. In the second state the
      // hidden frames and the "less methods" link are shown.
      ToggleNode moreDetailsToggle = viewer.newToggleNode(moreDetailsText, viewer.newNopNode());
      ToggleNode hiddenStackToggle = viewer.newToggleNode(viewer.newNopNode(), hiddenStackRenderer);
      ToggleNode lessDetailsToggle = viewer.newToggleNode(viewer.newNopNode(), lessDetailsText);
      RendererNode moreDetails = viewer.newExpandNode(moreDetailsToggle, new ToggleNode[]{moreDetailsToggle, hiddenStackToggle, lessDetailsToggle});
      RendererNode lessDetails = viewer.newExpandNode(lessDetailsToggle, new ToggleNode[]{moreDetailsToggle, hiddenStackToggle, lessDetailsToggle});
    
      result = lines(result, viewer.newMultiChildNode(moreDetails, 
          lines(hiddenStackToggle, lessDetails)));
    }
    
    return smallFont(result);
  }
  
  RendererNode stack(final ThreadDumpReportProviderImpl provider, final ThreadDumpItem item, 
      final int maxVisibleFrames, final int maxFrames, final int numSkipFrames)
  {
    return stackImpl(provider, item, maxVisibleFrames, maxFrames, numSkipFrames, true);
  }
  
  RendererNode simpleStack(final ThreadDumpReportProviderImpl provider, final ThreadDumpItem item, 
      final int maxVisibleFrames, final int maxFrames, final int numSkipFrames)
  {
    return stackImpl(provider, item, maxVisibleFrames, maxFrames, numSkipFrames, false);
  }
  
  /**
   * @param rendererNode
   * @return rendererNode + 'skipped frames note'
   */
  private RendererNode skipBottomFramesNote(final RendererNode rendererNode)
  {
    RendererNode divergentFrames = text (I18n.___2("<skipping divergent frames>"));
    divergentFrames = viewer.newMarginNode(comment(divergentFrames), new Margin(5,10));
    return lines(rendererNode, divergentFrames);
  }
  
  /**
   * @param numSkipFrames num of skipped frames
   * @return skipped Frames Note
   */
  private RendererNode skipTopFramesNote(int numSkipFrames)
  {
    RendererNode skippedFrames = text (I18n.___2("<skipping max. {0} frames>", new Object[] {numSkipFrames}));
    return comment(skippedFrames);
  }

  /**
   * @param node to be marked as comment
   * @return text renderer for a leading comment
   */
  public RendererNode comment(final RendererNode node)
  {
    RendererNode result = viewer.newChangeItalicsNode(true, node);
    return viewer.newColorNode(0x808080, -1, -1, -1, -1, -1, -1, result);
  }
  
  /**
   * @return left margin for stack trace
   */
  public Margin stackMargin()
  {
    return new Margin(20,10);
  }
  
  /**
   * @param lock object
   * @return class of the object and id
   */
  public RendererNode lock(MonitorObject lock)
  {
    String clazz = lock.getClassObject().getFullName();
    long id = lock.getObjectId();
    return line(clazz, I18n.___2("[id = {0}]", new Object[] {id}));
  }
  
  /**
   * @param hint
   * @param hintShortRenderer hint in small font ("hint")
   * @param hintDetailedRenderer hint in large font: title
   * @param additionalDetailsRenderer additional details of hint
   * @param hintInfo title, description and icon of the hint
   * @return the hint is a toggle node: By expanding it, a detailed description is shown 
   */
  public RendererNode hint(ThreadDumpHint hint, RendererNode hintShortRenderer, RendererNode hintDetailedRenderer, 
      RendererNode additionalDetailsRenderer, ThreadDumpReportHintInfo hintInfo)
  {
    return hint(hint, hintShortRenderer, hintDetailedRenderer, additionalDetailsRenderer,
      hintInfo.getTitle(), hintInfo.getDecription(), hintInfo.getEnableIcon());
  }
  
  /**
   * @param hint
   * @param hintShortRenderer hint in small font ("hint")
   * @param hintDetailedRenderer hint in large font: title
   * @param additionalDetailsRenderer additional details of hint
   * @param hintTitle title of hint
   * @param description general description
   * @param iconKey icon
   * @return hint with additional informations
   */
  public RendererNode hint(ThreadDumpHint hint, RendererNode hintShortRenderer, RendererNode hintDetailedRenderer, 
      RendererNode additionalDetailsRenderer, String hintTitle, String description, String iconKey)
  {
    final Margin infoMargin = new Margin(70,10);

    // --- hint info
    RendererNode hintShort = mediumFont(hintShortRenderer);
    hintShort = viewer.newMarginNode(hintShort, new Margin(70,10));
    
    // The description goes through replace() with no arguments, so only its "\n" markers turn into
    // line breaks.
    RendererNode descriptionNode = replace(description);
    descriptionNode = viewer.newMarginNode(descriptionNode,new Margin(20,20));
    // The additional information starts collapsed, because expanded is false.
    descriptionNode = toggleNode(line(questionIcon, I18n.___2("Additional information")),descriptionNode, rightDownArrowIcon, false, false);
    descriptionNode = viewer.newMarginNode(descriptionNode,new Margin(0,20));
    
    // --- render detailed hint
    RendererNode hintDetailed = mediumFont(lines(hintDetailedRenderer, comment(descriptionNode)));
    hintDetailed = viewer.newStyleNode(hintDetailed, RendererStyle.NOTE_WIDE);
    
    if(additionalDetailsRenderer != null)
    {
      RendererNode additionalDetails = viewer.newMarginNode(additionalDetailsRenderer, infoMargin);
      ToggleNode detailsToggle = viewer.newToggleNode(additionalDetails, viewer.newNopNode());
      // The extra details start open, because their toggle shows the details in its first state.
      ToggleNode moreDetails= expandCollapseToggle(expandCollapseIcon, true);
      RendererNode moreDetailsIcon = viewer.newExpandNode(moreDetails, new ToggleNode[]{detailsToggle,moreDetails});
      moreDetailsIcon = viewer.newStyleNode(moreDetailsIcon, RendererStyle.IMG);
      RendererNode moreDetailsText = text (I18n.___2("Details"));
      moreDetailsText= normalFont(moreDetailsText);
      moreDetailsText= linkStyle(moreDetailsText);
      moreDetailsIcon= line(moreDetailsIcon, moreDetailsText);
      hintDetailed = lines(hintDetailed, moreDetailsIcon, detailsToggle);
    }
    
    hintDetailed = viewer.newMarginNode(hintDetailed, infoMargin);
    
    // The short form of the hint is shown first, and expanding the hint swaps it for the detailed
    // form.
    ToggleNode dataRows = viewer.newToggleNode(hintShort, hintDetailed);
    
    URI uri = ImageRepository.getImageURI(iconKey);
    
    // The urgency overlay is drawn on the hint icon, and the description doubles as the icon's
    // tooltip.
    RendererNode iconRenderer = urgencyImage(uri, description, hint.getUrgency());

    iconRenderer = viewer.newStyleNode(iconRenderer, RendererStyle.IMG);
    
    // The hint starts collapsed, showing the plus icon.
    ToggleNode plusMinus = expandCollapseToggle(plusMinusIcon,false);
    RendererNode expandRenderer = viewer.newExpandNode(plusMinus, new ToggleNode[]{dataRows,plusMinus});
    RendererNode titleRow = line(expandRenderer, iconRenderer, hintTitle);
    titleRow = largeFont(titleRow);
    
    return lines(titleRow, dataRows, linebrk);
  }
  
  private static final String[] units = new String[] {I18n.___2("per millisecond"),I18n.___2("per second"), I18n.___2("per minute"), I18n.___2("per hour")};
  private static final double[]  unitFactors = new double[] {1e-3,1,60,3600};
  
  String[] valuePerTimeStr (double valuePerSecond, String unitStr)
  {
    double value = valuePerSecond;
    int unit=0;
    // The loop starts at the finest unit and moves to coarser ones until the value reaches 1 or
    // the last unit is reached. For example, 0.5 per second gives 0.0005 per millisecond, then 0.5
    // per second, then 30 per minute, and the result is "30" "per minute".
    while((value = valuePerSecond*unitFactors[unit]) < 1 && unit<units.length-1) {
      ++unit;
    }
    int dec = decimals(value);
    String valueStr = floatValue(value,dec);
    return new String[]{valueStr, units[unit]};
  }
  
  RendererNode valuePerTime (double valuePerSecond, String unitStr)
  {
    String[] valueWithUnit = valuePerTimeStr(valuePerSecond, unitStr);
    return line(valueWithUnit[0], valueWithUnit[1]);
  }
  
  /**
   * @param method
   * @param full indicates whether full signature has to be shown  
   * @return the name of the method
   */
  RendererNode method(MethodObject method, boolean full)
  {
    String methodName = method.getName();
    String signature = method.getSignature();
    StringBuilder result = new StringBuilder();
    
    if(full)
    {
      String fullClassName = method.getMethodClass().getFullName();
      StringBuilder shortSignature = new StringBuilder();
      String[] shortSignatures = signature.split(",");
      for(int i=0;i<shortSignatures.length;++i)
      {
        if(i>0){
          shortSignature.append(',');
        }
        
        // Each parameter type is cut to the text after its last '.', so "java.lang.String,int"
        // becomes "String,int". A name without a '.' is kept whole, because lastIndexOf returns
        // -1.
        int index = shortSignatures[i].lastIndexOf('.');
        shortSignature.append(shortSignatures[i].substring(index+1));
      }
      result.append(fullClassName);
      result.append('.');
      result.append(methodName);
      result.append('(');
      result.append(shortSignature);
      result.append(')');
    }
    else
    {
      String className = method.getMethodClass().getName();
      result.append(className);
      result.append('.');
      result.append(methodName);
      // The short form shows only whether there are parameters: a non-empty signature gives
      // "(...)" and an empty one gives "()".
      if(signature.length()>0)
      {
        result.append("(...)");
      }
      else
      {
        result.append("()");
      }
    }
    
    return text(result.toString());
  }
  
  /**
   * @param valueRaw
   * @return number of decimals to be shown
   */
  public static int decimals(double valueRaw)
  {
    double value = valueRaw;
    int dec = 0;
    long factor = 1;
    // The search looks for the smallest number of decimals, at most 5, for which the truncated
    // scaled value reaches 95% of the value. For example, 12.3 gives 0 (12 >= 11.685), 1.5 gives 1
    // (1 < 1.425, but 15 >= 1.425), 0.034 gives 2, and 0 gives 0.
    while(dec<5) 
    {
      long cmpValue = (long) (factor*value);
      if(cmpValue >= 0.95*value)
      {
        break;
      }
      ++dec;
      factor *= 10;
    }
    return dec;
  }
  
  /**
   * @param milliseconds value to be converted
   * @return seconds
   */
  public static double convert2seconds(long milliseconds)
  {
    return ((double)milliseconds) / 1000;
  } 
  
  /**
   * @param milliseconds value to be converted
   * @return nano seconds
   */
  public static long convert2nanos(long milliseconds)
  {
    // This is long multiplication, so inputs whose magnitude is above Long.MAX_VALUE / 1000000
    // (about 9.2e12 ms) wrap around without any error.
    return 1000000 * milliseconds;
  }
  
  /**
   * @param milliseconds value to be converted
   * @return nano seconds
   */
  public static long convert2nanos(double milliseconds)
  {
    // The product is computed as a double, and the cast clamps values out of range to
    // Long.MIN_VALUE or Long.MAX_VALUE instead of wrapping.
    return (long) (1000000 * milliseconds);
  }

  public DescriptionViewer getViewer()
  {
    return viewer;
  }

  /**
   * @return [zoom in, zoom out] icons
   */
  public RendererNode[] getZoomIcon()
  {
    return zoomIcon;
  }

  /**
   * @return [checked, unchecked] icons
   */
  public RendererNode[] getCheckboxIcon()
  {
    return checkboxIcon;
  }

  /**
   * @return [open_dir, close_dir] icons
   */
  public RendererNode[] getDirectoryIcon()
  {
    return directoryIcon;
  }

  /**
   * @return a small space
   */
  public RendererNode smallspace()
  {
    return smallspace;
  }
}
