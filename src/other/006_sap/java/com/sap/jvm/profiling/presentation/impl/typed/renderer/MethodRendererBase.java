/*
 * Renders profiled methods as tree cells, summary rows and tooltips. The constructor builds every
 * node tree once: themed text nodes, three method trees for no receiver, same-class receiver and
 * different-class receiver, a visibility and modifier icon overlay, and a "line N" link. Each
 * render call writes fresh texts into these shared nodes and returns one root, so a returned node
 * shows only the latest call's data. Subclasses map an entry to its location and optional receiver
 * through getLocation and getReceiver. The group renderers and tooltips classify entries as
 * methods or lines with getNrSkippedMethodsAndLines.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.core.ProfilingCapabilities;
import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.core.type.MethodLocation;
import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.core.type.NonArrayClassObject;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.icons.ImageRepository;
import com.sap.jvm.profiling.presentation.typed.ColumnContext;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.MethodFormat;
import com.sap.jvm.profiling.presentation.typed.MethodIconFormat;
import com.sap.jvm.profiling.presentation.typed.entries.NormalMethodPers;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.presentation.typed.entries.StackFrameEntry;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.LinkNode;
import com.sap.jvm.profiling.viewer.renderer.LinkType;
import com.sap.jvm.profiling.viewer.renderer.LongAndShortTextNode;
import com.sap.jvm.profiling.viewer.renderer.OverlayImageNode;
import com.sap.jvm.profiling.viewer.renderer.RendererInfo;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.RendererNodeUtils;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

import java.net.URI;

public abstract class MethodRendererBase extends MultiEntryRendererBase {

  /**
   * Theme tags passed to theme.decorate to style each part. The SAME and DIFFERENT variants style
   * the package and class of a receiver that equals or differs from the method's declaring class.
   */
  public static final String PACKAGE_TAG = "MethodObj.package";
  public static final String SAME_PACKAGE_TAG = "MethodObj.package.same";
  public static final String DIFFERENT_PACKAGE_TAG = "MethodObj.package.different";

  public static final String CLASS_TAG = "MethodObj.class";
  public static final String SAME_CLASS_TAG = "MethodObj.class.same";
  public static final String DIFFERENT_CLASS_TAG = "MethodObj.class.different";
  
  public static final String METHOD_TAG = "MethodObj.method";
  public static final String MODIFICATION_LABEL_TAG = "MethodObj.label";
  public static final String SIGNATURE_TAG = "MethodObj.signature";
  public static final String RETURN_TYPE_TAG = "MethodObj.returnType";

  /**
   * Positions in the URI array given to methodType in the constructor, so their order must match
   * that array. Indices 0 to 4 pick the base visibility icon (UNKNOWN plays that role despite its
   * name) and 5 to 10 pick decorators stacked on it.
   */
  public static final int PUBLIC_INDEX = 0;
  public static final int PROTECTED_INDEX = 1;
  public static final int PRIVATE_INDEX = 2;
  public static final int PACKAGE_PRIVATE_INDEX = 3;
  public static final int UNKNOWN = 4;
  public static final int STATIC_INDEX = 5;
  public static final int FINAL_INDEX = 6;
  public static final int STATIC_FINAL_INDEX = 7;
  public static final int NATIVE_INDEX = 8;
  public static final int MPT_INDEX = 9;
  public static final int PROFILING_INDEX = 10;

  /**
   * Text nodes filled anew by every render call. The package and class nodes come in three sets
   * because each method tree owns its own pair.
   */
  private final TextNode packageText;
  private final TextNode samePackageText;
  private final TextNode differentPackageText;
  private final TextNode classText;
  private final TextNode sameClassText;
  private final TextNode differentClassText;
  private final TextNode methodText;
  private final TextNode modificationLabelText;

  /**
   * Decorates methodText alone. It is returned for the "<no stack>" and "<inlined away>"
   * placeholders, which have no package, signature or icon.
   */
  private final RendererNode methodOnlyRoot;

  /**
   * Each holds a short form for display and a long form. The long form always carries the full
   * signature or return type, whatever the method format says.
   */
  private final LongAndShortTextNode signatureText;
  private final LongAndShortTextNode returnTypeText;

  /**
   * Tree used for NormalMethodPers entries and for locations without an explicit receiver; also
   * the tree measured by the minimum and maximum versions.
   */
  protected final RendererNode root;
  private final RendererNode sameRoot;
  private final RendererNode differentRoot;

  /**
   * Shared by the "line N" link and by every group summary text, so each of these calls overwrites
   * the previous text.
   */
  protected final TextNode otherText;
  /**
   * Wraps otherText. Its data is set to the MethodLocation whose line it shows.
   */
  private final LinkNode<?> lineNrLink;
  private final RendererNode otherRoot;

  private final MethodFormat methodFormat;
  
  /**
   * Icon overlay shared by all three method trees. setMethodType replaces its index list on each
   * render.
   */
  private final OverlayImageNode methodType;

  /**
   * Builds every node up front, so the render methods only set texts and icon indices and never
   * allocate nodes.
   */
  public MethodRendererBase(ModelViewer modelViewer, String name, RendererThemeImpl theme) {
    super(modelViewer, theme);
    packageText = modelViewer.newTextNode(null);
    samePackageText = modelViewer.newTextNode(null);
    differentPackageText = modelViewer.newTextNode(null);
    classText = modelViewer.newTextNode(null);
    sameClassText = modelViewer.newTextNode(null);
    differentClassText = modelViewer.newTextNode(null);
    methodText = modelViewer.newTextNode(null);
    modificationLabelText = modelViewer.newTextNode(null);
    signatureText = modelViewer.newLongAndShortTextNode();
    returnTypeText = modelViewer.newLongAndShortTextNode();
    // Starts with no indices selected (empty int array). The URI order defines the meaning of the
    // *_INDEX constants.
    methodType =
      modelViewer.newOverlayImageNode(new URI[] {
        ImageRepository.getImageURI("decorators/method_public.gif"),
        ImageRepository.getImageURI("decorators/method_protected.gif"),
        ImageRepository.getImageURI("decorators/method_private.gif"),
        ImageRepository.getImageURI("decorators/method_package_private.gif"),
        ImageRepository.getImageURI("decorators/method_unknown.gif"),
        ImageRepository.getImageURI("decorators/dec_static.gif"),
        ImageRepository.getImageURI("decorators/dec_final.gif"),
        ImageRepository.getImageURI("decorators/dec_static_final.png"),
        ImageRepository.getImageURI("decorators/dec_native.gif"),
        ImageRepository.getImageURI("decorators/dec_mpt.gif"),
        ImageRepository.getImageURI("decorators/dec_profiling.gif"),
        }, new int[0], "");
    RendererNode packageNode =
      modelViewer.newAlignNode(1, theme.decorate(PACKAGE_TAG,
                                                 modelViewer,
                                                 packageText));
    RendererNode samePackageNode =
      modelViewer.newAlignNode(1, theme.decorate(SAME_PACKAGE_TAG,
                                                 modelViewer,
                                                 samePackageText));
    RendererNode differentPackageNode =
      modelViewer.newAlignNode(1, theme.decorate(DIFFERENT_PACKAGE_TAG,
                                                 modelViewer,
                                                 differentPackageText));
    RendererNode classNode = modelViewer.newAlignNode(1, 
                                                      theme.decorate(CLASS_TAG,
                                                                     modelViewer,
                                                                     classText));
    RendererNode sameClassNode = modelViewer.newAlignNode(1, 
                                                          theme.decorate(SAME_CLASS_TAG,
                                                                         modelViewer,
                                                                         sameClassText));
    RendererNode differentClassNode = modelViewer.newAlignNode(1, 
                                                          theme.decorate(DIFFERENT_CLASS_TAG,
                                                                         modelViewer,
                                                                         differentClassText));
    RendererNode methodNode = modelViewer.newAlignNode(1, theme.decorate(METHOD_TAG,
                                                                         modelViewer,
                                                                         methodText));
    RendererNode labelNode = modelViewer.newAlignNode(1, theme.decorate(MODIFICATION_LABEL_TAG,
                                                                        modelViewer,
                                                                        modificationLabelText));
    RendererNode signatureNode = modelViewer.newAlignNode(-1, theme.decorate(SIGNATURE_TAG,
                                                                             modelViewer,
                                                                             signatureText));
    RendererNode returnTypeNode =
      modelViewer.newAlignNode(-1, theme.decorate(RETURN_TYPE_TAG,
                                                  modelViewer,
                                                  returnTypeText));
    // methodNode, labelNode, signatureNode and returnTypeNode are the same objects in all three
    // trees, so only the package and class children differ between them.
    RendererNode node =
      modelViewer.newOrderedMultiChildNode(new int[] { 2, 1, 0, 3, 4, 5 }, new RendererNode[] { packageNode,
        classNode,
        methodNode, 
        labelNode,
        signatureNode,
        returnTypeNode });
    RendererNode sameNode =
      modelViewer.newOrderedMultiChildNode(new int[] { 2, 1, 0, 3, 4, 5 }, new RendererNode[] { samePackageNode,
        sameClassNode,
        methodNode, 
        labelNode,
        signatureNode,
        returnTypeNode });
    RendererNode differentNode =
      modelViewer.newOrderedMultiChildNode(new int[] { 2, 1, 0, 3, 4, 5 }, new RendererNode[] { differentPackageNode,
        differentClassNode,
        methodNode, 
        labelNode,
        signatureNode,
        returnTypeNode });
    // ALWAYS puts the icon in front of every tree. IF_ONLY_ICON adds it only when the themed tree
    // for this renderer name does not already start with an image. The decorate call on the line
    // below exists just to make that test.
    MethodIconFormat iconFormat = theme.getSpec().getMethodIconFormat();
    boolean firstIsIcon = RendererNodeUtils.firstIsImage(theme.decorate(name, modelViewer, node));
    if (iconFormat == MethodIconFormat.ALWAYS || (iconFormat == MethodIconFormat.IF_ONLY_ICON && !firstIsIcon)) {
      // Icon, a 4-unit space, then the method texts. The same methodType node sits in all three
      // roots.
      root =
          theme.decorate(name, modelViewer, modelViewer.newMultiChildNode(methodType,
                                                                          modelViewer.newSpaceNode(4),
                                                                          node));
      sameRoot =
          theme.decorate(name, modelViewer, modelViewer.newMultiChildNode(methodType,
                                                                          modelViewer.newSpaceNode(4),
                                                                          sameNode));
      differentRoot =
              theme.decorate(name, modelViewer, modelViewer.newMultiChildNode(methodType,
                                                                              modelViewer.newSpaceNode(4),
                                                                              differentNode));
    } else {
      root = theme.decorate(name, modelViewer, node);
      sameRoot = theme.decorate(name, modelViewer, sameNode);
      differentRoot = theme.decorate(name, modelViewer, differentNode);
    }
    // The format is read once here, so format choices are fixed for this renderer's lifetime.
    methodFormat = theme.getSpec().getMethodFormat();
    otherText = modelViewer.newTextNode(null);
    // lineNrLink and otherRoot both show otherText; which one is returned decides whether the text
    // acts as a link.
    lineNrLink = modelViewer.newLinkNode(null, LinkType.CTRL_AND_HOVER_ACTIVE, otherText);
    otherRoot = theme.decorate(name, modelViewer, otherText);
    methodOnlyRoot = theme.decorate(name, modelViewer, methodText);
  }
  
  /**
   * Must return the location for any entry passed to getRenderer, getToolTip or getEntryName,
   * because those dereference it. getNrSkippedMethodsAndLines treats a null result as a method.
   */
  protected abstract MethodLocation getLocation(ProviderEntry entry);
  /**
   * Returns null when the entry has no explicit receiver. The callers then use the method's
   * declaring class and the plain root tree.
   */
  protected abstract ClassObject getReceiver(ProviderEntry entry);

  /**
   * Fills the shared texts with long sample strings so the caller can size the widest rendering.
   * The texts stay until the next render call overwrites them. Only the short forms of signature
   * and return type are set.
   */
  public RendererNode getMaximumVersion(RendererInfo rendererInfo, EntryContext entryContext, ColumnContext columnContext) {
    packageText.setText("aquiet.extensive.package.name.we.seldom.see.out.there.");
    classText.setText("AClassNameOfAn$InnerClassThisIs");
    methodText.setText("aLengthyMethodName");
    modificationLabelText.setText("#1234_Old");
    signatureText.setShortText("(Aboringsignaturebutwithalotofcharactersinitsoitsquietlong)");
    returnTypeText.setShortText("a.quiet.extensive.package.name.we.seldom.see.out.there.");
    return root;
  }

  /**
   * Same as getMaximumVersion but with short samples and an empty modification label, giving the
   * narrowest expected rendering.
   */
  @Override
  public RendererNode getMinimumVersion(RendererInfo rendererInfo, EntryContext entryContext, ColumnContext column) {
    packageText.setText("a.small.package.");
    classText.setText("ANormalClass.");
    methodText.setText("theMethodName");
    modificationLabelText.setText("");
    signatureText.setShortText("()");
    returnTypeText.setShortText("void");
    return root;
  }

  /**
   * Chooses what to show for one entry, in this order: a NormalMethodPers goes to its own
   * overload; "<no stack>" and "<inlined away>" show only the method text; a location with a line
   * number shows the "line N" link unless the entry is a StackFrameEntry; everything else shows
   * the full method tree. The tree is chosen by receiver.
   */
  public RendererNode getRenderer(ProviderEntry entry, EntryContext entryContext, ColumnContext column) {
    boolean appendLineNr = false;
    if (entry instanceof NormalMethodPers) {
      return getRenderer((NormalMethodPers)entry);
    } else {
      if (entry instanceof StackFrameEntry) {
        appendLineNr = true;
      }
    }
    MethodLocation location = getLocation(entry);
    assert location != null;
    if (location.isNoStack()) {
      methodText.setText(I18n.___2("<no stack>"));
      return methodOnlyRoot;
    }
    if (location.isInlinedAway()) {
      methodText.setText(I18n.___2("<inlined away>"));
      return methodOnlyRoot;
    }
    if (location.getLineNumber() != 0) {
      otherText.setText("line " + location.getLineNumber());
      lineNrLink.setData(location);
      if (!appendLineNr) return lineNrLink;
    }
    ClassObject receiver = getReceiver(entry);
    MethodObject method = location.getMethod();
    boolean hasExplicitReceiver = receiver != null;
    // hasExplicitReceiver is captured before the fallback so the receiver-based tree choice below
    // still sees whether one was given.
    receiver = receiver == null ? method.getMethodClass() : receiver;
    boolean isJavaScript = receiver.isSyntheticJavaScriptClass();
    String packageName = receiver.getPackageName();
    // Synthetic JavaScript classes end with ":" instead of ".", giving for example "Foo:bar"
    // rather than "Foo.bar".
    String className = receiver.getName() + (isJavaScript?":":".");
    String methodName = method.getName();
    String signatureName = getSignature(method);
    String returnTypeName = getReturnType(method);
    // --- actually set the texts
    if (packageName.length() > 0) {
      packageName += ".";
    }
    methodText.setText(methodName);
    // fill the modification label
    modificationLabelText.setText("");
    signatureText.setShortText("(" + (isJavaScript?"":signatureName) + ")");
    signatureText.setLongText("(" + (isJavaScript?"":method.getSignature()) + ")");
    returnTypeText.setShortText(isJavaScript?(method.getDefinitionLine() + ":" + method.getDefinitionColumn()):returnTypeName);
    returnTypeText.setLongText(isJavaScript?(method.getDefinitionLine() + ":" + method.getDefinitionColumn()):method.getReturnType());
    // Sets the icon overlay before returning, since all three trees show it.
    setMethodType(method, entry, entryContext);
    // Only the chosen tree's package and class texts are written. The other trees keep stale
    // texts, which is harmless because they are not returned.
    if (hasExplicitReceiver) {
      if (receiver.equals(method.getMethodClass())) {
        samePackageText.setText(packageName);
        sameClassText.setText(className);
        return sameRoot;
      }
      else {
        differentPackageText.setText(packageName);
        differentClassText.setText(className);
        return differentRoot;
      }
    }
    else {
      packageText.setText(packageName);
      classText.setText(className);
    return root;
    }
  }

  /**
   * Simpler path for NormalMethodPers entries: no line number and no receiver, so the result is
   * always root or methodOnlyRoot. A null modification label is shown as empty text.
   */
  private RendererNode getRenderer(NormalMethodPers method) {
    if (method.isNoStack()) {
      methodText.setText(I18n.___2("<no stack>"));
      return methodOnlyRoot;
    }
    if (method.isInlinedAway()) {
      methodText.setText(I18n.___2("<inlined away>"));
      return methodOnlyRoot;
    }
    String packageName = method.getPackageName();
    String className = method.getClassName() + ".";
    String methodName = method.getName();
    // These two expressions apply the same rules as getSignature and getReturnType, here to the
    // NormalMethodPers getters.
    String signatureName = methodFormat.hasShortSignature() ? getShortVersion(method.getSignature()) : method.getSignature();
    String returnTypeName = methodFormat.hasShortReturnType() ? getShortVersion(method.getReturnType()) : (methodFormat.showReturnType() ? method.getReturnType() : "");
    // --- actually set the texts
    // fill the package text
    if (packageName.length() > 0) {
      packageName += ".";
    }
    String label = method.getModificationLabel();
    if (label == null) label = "";
    packageText.setText(packageName);
    classText.setText(className);
    methodText.setText(methodName);
    modificationLabelText.setText(label);
    signatureText.setShortText("(" + signatureName + ")");
    signatureText.setLongText("(" + method.getSignature() + ")");
    returnTypeText.setShortText(returnTypeName);
    returnTypeText.setLongText(method.getReturnType());
    setMethodType(method);
    return root;
  }

  /**
   * Short form keeps only the last dotted part of each comma-separated type (see getShortVersion);
   * otherwise the full signature is used.
   */
  private String getSignature(MethodObject method) {
    if (methodFormat.hasShortSignature()) {
      return getShortVersion(method.getSignature());
    } else {
      return method.getSignature();
    }
  }

  /**
   * A short return type takes precedence. Without it, showReturnType decides between the full type
   * and an empty string, so a hidden return type leaves an empty short text while the long text
   * keeps the full type.
   */
  private String getReturnType(MethodObject method) {
    if (methodFormat.hasShortReturnType()) {
      return getShortVersion(method.getReturnType());
    } else {
      return methodFormat.showReturnType() ? method.getReturnType() : "";
    }
  }
  
  @Override
  public RendererNode getRendererForOtherChildren(ProviderEntry[] entries, EntryContext entryContext, ColumnContext columnContext) {
    int[] tuple = getNrSkippedMethodsAndLines(entries);
    if (tuple[2] == entries.length) return null;
    String result = null;
    if (tuple[0] == 0) {
      result =
          I18n._n("{0} other line", "{0} other lines", tuple[1], new Object[] { tuple[1] });
    }
    else if (tuple[1] == 0) {
      result = I18n._n("{0} other method", "{0} other methods", tuple[0], new Object[] { tuple[0] });
    }
    else {
      result = 
         I18n.__("sequence of two elements", "{0}, {1}", new Object[]
            { 
              formatText(I18n._n("{0} other method", "{0} other methods", tuple[0]), new Object[] { Integer.valueOf(tuple[0]) }),
              formatText(I18n._n("{0} other line", "{0} other lines", tuple[1]), new Object[] { Integer.valueOf(tuple[1]) })
            });
    }
    otherText.setText(result);
    return otherRoot;
  }
  
  private int[] getNrSkippedMethodsAndLines(ProviderEntry[] entries) {
    int[] result = new int[] { 0, 0, 0 };
    for (ProviderEntry entry : entries) {
      if (entry == null) {
        result[2]++;
      }
      if (entry == null || entry instanceof NormalMethodPers) {
        result[1]++;
      }
      else {
        MethodLocation location = getLocation(entry);
        if (location == null || location.getLineNumber() == 0) {
          result[0]++;
        }
        else {
          result[1]++;
        }
      }
    }
    return result;
  }

  /**
   * Unlike the other-children version, this has no all-null check. An empty array gives counts {0,
   * 0, 0} and takes the lines branch with count 0.
   */
  @Override
  public RendererNode getRendererForSkippedChildren(ProviderEntry[] entries, EntryContext entryContext, ColumnContext columnContext) {
    int[] tuple = getNrSkippedMethodsAndLines(entries);
    String result = null;
    if (tuple[0] == 0) {
      result = I18n._n("{0} skipped line", "{0} skipped lines", tuple[1], new Object[] { tuple[1] }); 
    }
    else if (tuple[1] == 0) {
      result = I18n._n("{0} skipped method", "{0} skipped methods", tuple[0], new Object[] { tuple[0] });
    }
    else {
      result = 
         I18n.__("sequence of two elements", "{0}, {1}", new Object[]
            { 
              formatText(I18n._n("{0} skipped method", "{0} skipped methods", tuple[0]), new Object[] { Integer.valueOf(tuple[0]) }),
              formatText(I18n._n("{0} skipped line", "{0} skipped lines", tuple[1]), new Object[] { Integer.valueOf(tuple[1]) })
            });
    }
    otherText.setText(result);
    return otherRoot;
  }

  /**
   * Returns otherText itself rather than otherRoot, so the combined text is shown without the
   * theme decoration for this renderer name.
   */
  @Override
  public RendererNode getRendererForCombinedItems(ProviderEntry[] entries, EntryContext entryContext, ColumnContext columnContext) {
    int[] tuple = getNrSkippedMethodsAndLines(entries);
    String result = null;
    if (tuple[0] == 0) {
      result = I18n._n("{0} line", "{0} lines", tuple[1], new Object[] { tuple[1] }); 
    }
    else if (tuple[1] == 0) {
      result = I18n._n("{0} method", "{0} methods", tuple[0], new Object[] { tuple[0] });
    }
    else {
      result = 
         I18n.__("sequence of two elements", "{0}, {1}", new Object[]
            { 
              formatText(I18n._n("{0} method", "{0} methods", tuple[0]), new Object[] { Integer.valueOf(tuple[0]) }),
              formatText(I18n._n("{0} line", "{0} lines", tuple[1]), new Object[] { Integer.valueOf(tuple[1]) })
            });
    }
    otherText.setText(result);
    return otherText;
  }

  /**
   * Tooltip for one entry. With no explicit receiver it reports, in order: a trace-method note, a
   * JavaScript description with a source excerpt, or the full name with any generated-class info.
   * With a receiver it adds " called on class X" when X differs from the declaring class.
   * getLocation must not return null here.
   */
  @Override
  public String getToolTip(ProviderEntry entry, EntryContext context, ColumnContext column) {
    if (entry instanceof NormalMethodPers) {
      return getToolTip((NormalMethodPers)entry);
    }
    MethodLocation location = getLocation(entry);
    if (location.isNoStack()) return I18n.___2("Represents activities without having a stack trace");
    ClassObject receiver = getReceiver(entry);
    if (receiver == null) {
      if (context.isTraceMethod(location.getMethod())) {
        return I18n.___2("{0} (a method parameter trace covers this)", new Object[] { location.getMethod().getFullName() });
      }
      receiver = location.getMethod().getMethodClass();
      if (receiver.isSyntheticJavaScriptClass()) {
        String source = null;
        if (receiver instanceof NonArrayClassObject) {
          source = ((NonArrayClassObject)receiver).getSourceCode();
          if (source != null) {
            // Splits on "\n" optionally surrounded by "\r", so "\n", "\r\n" and "\n\r" endings all
            // work.
            String[] lines = source.split("[\r]?\n[\r]?");
            source = "";
            int linesLeft = 15;
            int line = location.getLineNumber();
            if (line == 0) line = location.getMethod().getDefinitionLine();
            for (int i = line - 5; i < line + 20; i++) {
              if (i > 0 && i <= lines.length) {
                source += i + "    " + lines[i - 1] + "\n";
              }
              linesLeft--;
              if (linesLeft == 0) break;
            }
          }
        }
        // Not localized. The source part is added whenever source code exists, even when the
        // excerpt window produced no lines.
        return location.getMethod().getName() + "() defined in " + receiver.getName() + " at " + location.getMethod().getDefinitionLine() + ":" + location.getMethod().getDefinitionColumn() +
               (source != null ? "\n\nSource:\n" + source : "");
      }
      // The generated-class text, when non-null, goes on its own line after the method name.
      String info = NormalClassRenderer.getGeneratedClassText(location.getMethod().getMethodClass());
      return location.getMethod().getFullName() + (info != null ? "\n" + info : "");
    } else {
      String info = NormalClassRenderer.getGeneratedClassText(location.getMethod().getMethodClass());
      if (location.getMethod().getMethodClass().equals(receiver)) {
        return location.getMethod().getFullName() + (info != null ? "\n" + info : "");
      } else {
        return location.getMethod().getFullName() + " called on class " + receiver.getFullName() + (info != null ? "\n" + info : "");
      }
    }
  }

  /**
   * Adds the note about same-named methods only when a modification label exists; an empty label
   * still counts as present.
   */
  private String getToolTip(NormalMethodPers method) {
    if (method.isNoStack()) return I18n.___2("Represents activities without having a stack trace");
    StringBuilder result = new StringBuilder(method.getFullName());
    String label = method.getModificationLabel();
    if (label == null) return result.toString();
    result.append("\n");
    result.append(I18n.___2("This is one of multiple methods with the same name."));
    return result.toString();
  }

  /**
   * Tooltip for the expand toggle of an entry. It depends only on the expanded state.
   */
  @Override
  public String getToolTip(ProviderEntry entry, 
                           EntryContext context,
                           ColumnContext column,
                           boolean expanded) {
    if (expanded) return I18n.___2("Click to hide line numbers");
    return I18n.___2("Click to show line numbers");
  }

  /**
   * Same counting and all-null rule as getRendererForOtherChildren, followed by the entry names
   * from getEntryNames.
   */
  @Override
  public String getToolTipForOtherChildren(ProviderEntry[] entries, EntryContext context, ColumnContext column) {
    int[] tuple = getNrSkippedMethodsAndLines(entries);
    if (tuple[2] == entries.length) return null;
    String result = null;
    if (tuple[0] == 0) {
      result = 
          I18n._n("{0} line which is considered irrelevant:\n\n", "{0} lines which are considered irrelevant:\n\n", 
                                   tuple[1], new Object[] { tuple[1] }); 
    }
    else if (tuple[1] == 0) {
      result = 
          I18n._n("{0} method which is considered irrelevant:\n\n", "{0} methods which are considered irrelevant:\n\n", 
                                   tuple[0], new Object[] { tuple[0] });
    }
    else {
      result = 
         I18n.__("ex.: 3 methods and 1 line which are considerred irrelevant", "{0} and {1} which are considered irrelevant:\n\n", new Object[]
            { 
              formatText(I18n._n("{0} method", "{0} methods", tuple[0]), new Object[] { Integer.valueOf(tuple[0]) }),
              formatText(I18n._n("{0} line", "{0} lines", tuple[1]), new Object[] { Integer.valueOf(tuple[1]) })
            });
    }
    return result + getEntryNames(entries, "", context);
  }


  /**
   * Joins mixed counts with "{0} and {1}", while the renderer uses "{0}, {1}".
   */
  @Override
  public String getToolTipForCombinedItems(ProviderEntry[] entries, EntryContext context, ColumnContext column) {
    int[] tuple = getNrSkippedMethodsAndLines(entries);
    String result = null;
    if (tuple[0] == 0) {
      result = I18n._n("{0} line", "{0} lines", tuple[1], new Object[] { tuple[1] }); 
    }
    else if (tuple[1] == 0) {
      result = I18n._n("{0} method", "{0} methods", tuple[0], new Object[] { tuple[0] });
    }
    else {
      result = 
         I18n.__("sequence of two elements", "{0} and {1}", new Object[]
            { 
              formatText(I18n._n("{0} method", "{0} methods", tuple[0]), new Object[] { Integer.valueOf(tuple[0]) }),
              formatText(I18n._n("{0} line", "{0} lines", tuple[1]), new Object[] { Integer.valueOf(tuple[1]) })
            });
    }
    return result;
  }

  /**
   * Action hint for a collapsed group; the assert allows only the collapsed state. It returns null
   * when all entries are null.
   */
  @Override
  public String getToolTipForOtherChildren(ProviderEntry[] entries, EntryContext context, ColumnContext column, boolean expanded) {
    assert !expanded;
    int[] tuple = getNrSkippedMethodsAndLines(entries);
    if (tuple[2] == entries.length) return null;
    String result = null;
    if (tuple[0] == 0) {
      result = 
          I18n._n( "Show the {0} line which is considered irrelevant.", "Show the {0} lines which are considered irrelevant.", 
                                   tuple[1], new Object[] { tuple[1] }); 
    }
    else if (tuple[1] == 0) {
      result = 
          I18n._n("Show the {0} method which is considered irrelevant.", "Show the {0} methods which are considered irrelevant.", 
                                   tuple[0], new Object[] { tuple[0] });
    }
    else {
      result = 
         I18n.__("ex.: Show the 3 methods and 1 line which are considered irrelevant.", "Show the {0} and {1} which are considered irrelevant.", new Object[]
            { 
              formatText(I18n._n("{0} method", "{0} methods", tuple[0]), new Object[] { Integer.valueOf(tuple[0]) }),
              formatText(I18n._n("{0} line", "{0} lines", tuple[1]), new Object[] { Integer.valueOf(tuple[1]) })
            });
    }
    return result;
  }
  
  /**
   * Header counting the skipped entries, followed by their names from getEntryNames. There is no
   * all-null check.
   */
  @Override
  public String getToolTipForSkippedChildren(ProviderEntry[] entries, EntryContext context, ColumnContext column) {
    int[] tuple = getNrSkippedMethodsAndLines(entries);
    String result = null;
    if (tuple[0] == 0) {
      result = 
          I18n._n( "{0} line which is skipped:\n\n", "{0} lines which are skipped:\n\n", 
                                   tuple[1], new Object[] { tuple[1] }); 
    }
    else if (tuple[1] == 0) {
      result = 
          I18n._n("{0} method which is skipped:\n\n", "{0} methods which are skipped:\n\n", 
                                   tuple[0], new Object[] { tuple[0] });
    }
    else {
      result = 
         I18n.__("ex.: 3 methods and 1 line which are skipped", "{0} and {1} which are skipped:\n\n",
          new Object[]
            { 
              formatText(I18n._n("{0} method", "{0} methods", tuple[0]), new Object[] { Integer.valueOf(tuple[0]) }),
              formatText(I18n._n("{0} line", "{0} lines", tuple[1]), new Object[] { Integer.valueOf(tuple[1]) })
            });
    }
    return result + getEntryNames(entries, "", context);
  }

  /**
   * Action hint for collapsed skipped children; the assert allows only the collapsed state.
   */
  @Override
  public String getToolTipForSkippedChildren(ProviderEntry[] entries, EntryContext context, ColumnContext column, boolean expanded) {
    assert !expanded;
    int[] tuple = getNrSkippedMethodsAndLines(entries);
    String result = null;
    if (tuple[0] == 0) {
      result = 
          I18n._n( "Show the {0} line which is skipped.", "Show the {0} lines which are skipped.", 
                                   tuple[1], new Object[] { tuple[1] }); 
    }
    else if (tuple[1] == 0) {
      result = 
          I18n._n("Show the {0} method which is skipped.", "Show the {0} methods which are skipped.", 
                                   tuple[0], new Object[] { tuple[0] });
    }
    else {
      result = 
         I18n.__("ex.: Show the 3 methods and 1 line which are skipped", "Show the {0} and {1} which are skipped:\n\n",
          new Object[]
            { 
              formatText(I18n._n("{0} method", "{0} methods", tuple[0]), new Object[] { Integer.valueOf(tuple[0]) }),
              formatText(I18n._n("{0} line", "{0} lines", tuple[1]), new Object[] { Integer.valueOf(tuple[1]) })
            });
    }
    return result;
  }

  /**
   * Name used in group tooltips: the full name for a NormalMethodPers, "line N" for a location
   * with a line number, the full method name without a receiver, otherwise receiver name + "(" +
   * signature + ")" + return type.
   */
  @Override
  protected String getEntryName(ProviderEntry entry, EntryContext contexts) {
    if (entry instanceof NormalMethodPers) return ((NormalMethodPers)entry).getFullName();
    MethodLocation location = getLocation(entry);
    ClassObject receiver = getReceiver(entry);
    if (location.getLineNumber() != 0) {
      return formatText(I18n.___2("line {0}"), new Object[] { Integer.valueOf(location.getLineNumber()) });
    }
    MethodObject method = location.getMethod();
    if (receiver == null) return method.getFullName();
    return receiver.getFullName() + "(" + method.getSignature() + ")" + method.getReturnType();
  }
  
  /**
   * @param longVersion Long version of a signature or class name.
   * @return Short version of the given string.
   */
  private static String getShortVersion(String longVersion) {
    // An empty string is returned as is, since the loop below would otherwise append nothing.
    if (longVersion.length() < 1) return longVersion;
    StringBuffer result = new StringBuffer();
    int index = 0;
    // Each comma-separated segment keeps only the text after its last dot, and segments are
    // rejoined with ", ". lastIndexOf can reach back into an earlier segment, so the startIndex >
    // index test falls back to the whole segment. Example: "java.lang.String,int" becomes "String"
    // then "int", giving "String, int".
    while (index != longVersion.length()) {
      int newIndex = longVersion.indexOf(',', index);
      if (newIndex == -1) newIndex = longVersion.length();
      int startIndex = longVersion.lastIndexOf('.', newIndex) + 1;
      if (startIndex > index)
        result.append(longVersion.substring(startIndex, newIndex));
      else
        result.append(longVersion.substring(index, newIndex));
      if (newIndex != longVersion.length()) {
        result.append(", ");
        index = newIndex + 1;
      } else
        index = newIndex;
    }
    return result.toString();
  }
  
  /**
   * Picks the base icon by visibility: public, then protected, private, unknown, else
   * package-private. It then adds at most one static/final decorator, plus native, MPT and
   * profiling ones, in that fixed order. The array is sized exactly and the final assert checks
   * that.
   */
  private void setMethodType(MethodObject method, ProviderEntry entry, EntryContext context) {
    int typeIndex;
    if (method.isPublic()) {
      typeIndex = PUBLIC_INDEX;
    } else if (method.isProtected()) {
      typeIndex = PROTECTED_INDEX;
    } else if (method.isPrivate()) {
      typeIndex = PRIVATE_INDEX;
    } else if (method.hasUnknownVisibility()) {
      typeIndex = UNKNOWN;
    } else {
      assert method.isPackagePrivate();
      ProfilingSession session = method.getSession();
      ProfilingCapabilities capabilities = session.getCapabilities();
      // When the session has system info but lacks the additional-method-attributes capability,
      // the code treats package-private as undetermined and shows the unknown icon.
      boolean profilingSessionWithoutAccessFlags = session.getSystemInfo() != null &&
        !capabilities.hasAdditionalMethodAttributes();
      if (profilingSessionWithoutAccessFlags) typeIndex = UNKNOWN;
      else typeIndex = PACKAGE_PRIVATE_INDEX;
    }
    boolean isStatic = method.isStatic();
    boolean isFinal = method.isFinal();
    // A method also counts as final when its declaring class is final, since it cannot be
    // overridden then.
    boolean isFinalInSense = isFinal || method.getMethodClass().isFinal();
    boolean isNative = method.isNative();
    boolean isMPT = context != null && context.isTraceMethod(method);
    boolean isProfiling = method.isProfilingMethod();
    // Example: a native static method of a final class with public visibility gives {0, 7, 8}:
    // public, static-final, native.
    int[] indices = new int[1 + (isStatic || isFinalInSense ? 1 : 0) + (isNative ? 1 : 0) + (isMPT ? 1 : 0) + (isProfiling ? 1 : 0)];
    indices[0] = typeIndex;
    int pos = 1;
    if (isStatic && isFinalInSense) indices[pos++] = STATIC_FINAL_INDEX;
    else if (isStatic) indices[pos++] = STATIC_INDEX;
    else if (isFinalInSense) indices[pos++] = FINAL_INDEX;
    if (isNative) indices[pos++] = NATIVE_INDEX;
    if (isMPT) indices[pos++] = MPT_INDEX;
    if (isProfiling) indices[pos++] = PROFILING_INDEX;
    assert pos == indices.length;
    methodType.setIndices(indices);
  }
  
  /**
   * Starts from UNKNOWN and leaves it when no visibility flag is set. Only static, final and
   * native decorators are added, because this entry carries no class, trace context or profiling
   * flag.
   */
  private void setMethodType(NormalMethodPers method) {
    int typeIndex = UNKNOWN;
    if (method.isPublic()) {
      typeIndex = PUBLIC_INDEX;
    } else if (method.isProtected()) {
      typeIndex = PROTECTED_INDEX;
    } else if (method.isPrivate()) {
      typeIndex = PRIVATE_INDEX;
    } else if (method.isPackagePrivate()) {
      typeIndex = PACKAGE_PRIVATE_INDEX;
    } else {
      assert method.isUnknownType() : "Illegal method type";
    }
    boolean isStatic = method.isStatic();
    //Here it is not possible to check for final of the receiver class...
    boolean isFinal = method.isFinal();
    boolean isNative = method.isNative();
    int[] indices = new int[1 + (isStatic || isFinal ? 1 : 0) + (isNative ? 1 : 0)];
    indices[0] = typeIndex;
    int pos = 1;
    if (isStatic && isFinal) indices[pos++] = STATIC_FINAL_INDEX;
    else if (isStatic) indices[pos++] = STATIC_INDEX;
    else if (isFinal) indices[pos++] = FINAL_INDEX;
    if (isNative) indices[pos++] = NATIVE_INDEX;
    assert pos == indices.length;
    methodType.setIndices(indices);
  }

}
