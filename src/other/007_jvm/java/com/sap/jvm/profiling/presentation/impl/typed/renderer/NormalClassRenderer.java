/*
 * Renders class entries as a themed package-plus-class-name node and builds their tooltips.
 * Entries may be NormalClass or NormalClassPers; getRenderer turns a NormalClass into a
 * NormalClassPers so later checks use one type. As in the loader renderer, the text nodes are
 * shared and overwritten by every call. The static helpers getAsString and getGeneratedClassText
 * give text for other callers, with getAsString delegating the loader part to
 * NormalClassLoaderRenderer.getAsMultiLine.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.core.type.ClassLoaderObject;
import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.TypedModelListener;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClass;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClassPers;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

public class NormalClassRenderer extends MultiEntryRendererBase {

  /**
   * PACKAGE_TAG and CLASS_TAG are also used by NormalClassLoaderRenderer to style loader class
   * names.
   */
  public final static String IMAGE_TAG = "classObject.image";
  public final static String PACKAGE_TAG = "classObject.package";
  public final static String CLASS_TAG = "classObject.class";

  private final TextNode packageText;
  private final TextNode classText;
  /**
   * Holds special labels and summary counts and is returned bare, without the IMAGE_TAG decoration
   * that root has.
   */
  private final TextNode text;

  private final RendererNode root;

  public NormalClassRenderer(ModelViewer viewer, RendererThemeImpl theme, TypedModelListener listener) {
    super(listener);

    this.packageText = viewer.newTextNode();
    this.classText = viewer.newTextNode();
    this.text = viewer.newTextNode();

    // root wraps one ordered child holding the aligned package and class nodes.
    root = theme.decorate(IMAGE_TAG, viewer,
      viewer.newMultiChildNode(new RendererNode[] {
        viewer.newOrderedMultiChildNode(new int[] {1, 0}, new RendererNode[] {
          viewer.newAlignNode(1, theme.decorate(PACKAGE_TAG, viewer, packageText)),
          viewer.newAlignNode(1, theme.decorate(CLASS_TAG, viewer, classText)),
        }),
      }));
  }

  /**
   * A NormalClass is wrapped in a new NormalClassPers on each call; any other entry type fails the
   * cast.
   */
  public RendererNode getRenderer(ProviderEntry entry, EntryContext context) {
    NormalClassPers classEntry = (entry instanceof NormalClassPers) ? (NormalClassPers)entry : new NormalClassPers(((NormalClass)entry).getClassObject());

    // No-stack and inlined-away entries show a plain label instead of package and class.
    if (classEntry.isNoStack()) {
      text.setText(I18n.___2("<no stack>"));
      return text;
    }

    if (classEntry.isInlinedAway()) {
      text.setText(I18n.___2("<inlined away>"));
      return text;
    }

    String packageName = classEntry.getPackageName();
    String className = classEntry.getName();

    // The dot is added only for a real package: "java.lang" and "String" become "java.lang." and
    // "String", while the default package leaves the package node empty.
    if (packageName.length() > 0) {
      packageName = packageName + ".";
    }

    packageText.setText(packageName);
    classText.setText(className);

    return root;
  }

  /**
   * Example with indent "": "Class:\n    a.B\n\nClass loader:\n" followed by the loader's lines,
   * each indented four more spaces than the class header.
   */
  public static String getAsString(ClassObject clazz, String indent) {
    StringBuilder result = new StringBuilder(indent);
    result.append(I18n.___2("Class:\n"));

    result.append(indent);
    result.append("    ");
    result.append(clazz.getFullName());
    ClassLoaderObject loader = clazz.getClassLoader();

    result.append("\n\n");
    result.append(indent);
    result.append(I18n.___2("Class loader:\n"));
    result.append(NormalClassLoaderRenderer.getAsMultiLine(loader, indent + "    "));
    return result.toString();
  }

  /**
   * Sample text for the widest case; like getMinimumVersion it overwrites the live nodes and
   * returns root.
   */
  public RendererNode getMaximumVersion(EntryContext context) {
    packageText.setText("a.quiet.extensive.package.name.we.seldom.see.out.there.");
    classText.setText("AClassNameOfAn$InnerClassThisIs");
    return root;
  }

  public RendererNode getMinimumVersion(EntryContext context) {
    packageText.setText("a.small.package.");
    classText.setText("ANormalClass.");
    return root;
  }

  public RendererNode getRendererForOtherChildren(ProviderEntry[] otherEntries, EntryContext context) {
    text.setText(I18n._n("{0} other class", "{0} other classes", otherEntries.length, otherEntries.length));
    return text;
  }

  public RendererNode getRendererForSkippedChildren(ProviderEntry[] skippedEntries, EntryContext context) {
    text.setText(I18n._n("{0} skipped class", "{0} skipped classes", skippedEntries.length, skippedEntries.length));
    return text;
  }

  public RendererNode getRendererForCombinedItems(ProviderEntry[] combinedEntries, EntryContext context) {
    text.setText(I18n._n("{0} class", "{0} classes", combinedEntries.length, combinedEntries.length));
    return text;
  }

  /**
   * For runtime-generated reflection accessor classes, matched by the three name prefixes, returns
   * the loader's display name; any other class gives null, which getToolTip treats as no extra
   * line.
   */
  public static String getGeneratedClassText(ClassObject clazz) {
    String fullName = clazz.getFullName();

    if (fullName.startsWith("sun.reflect.GeneratedSerializationConstructorAccessor") || fullName.startsWith("sun.reflect.GeneratedConstructorAccessor") || fullName.startsWith("sun.reflect.GeneratedMethodAccessor")) {
      return clazz.getClassLoader().getDisplayName();
    }

    return null;
  }

  /**
   * NormalClass tooltips may carry a second line from getGeneratedClassText; NormalClassPers
   * tooltips show only the full name.
   */
  public String getToolTip(ProviderEntry entry, EntryContext context) {
    if (entry instanceof NormalClass) {
      ClassObject clazz = ((NormalClass)entry).getClassObject();
      String info = getGeneratedClassText(clazz);
      return clazz.getFullName() + (info != null ? "\n" + info : "");
    }

    NormalClassPers pers = (NormalClassPers) entry;
    return pers.getFullName();
  }

  /**
   * Line i is prefixed by indent repeated i times, giving a staircase: with "   " the first name
   * has no indent, the second three spaces and the third six.
   */
  private String getClassNames(Object[] otherEntries, String indent) {
    StringBuilder result = new StringBuilder();

    for (int i = 0; i < otherEntries.length; i++) {
      for (int k = 0; k < i; k++) {
        result.append(indent);
      }
      // Entries must be NormalClassPers or NormalClass; anything else fails the cast.
      String fullName = (otherEntries[i] instanceof NormalClassPers) ? ((NormalClassPers) otherEntries[i]).getFullName() : ((NormalClass) otherEntries[i]).getClassObject().getFullName();
      result.append(fullName);
      result.append('\n');
    }

    return result.toString();
  }

  public String getToolTipForOtherChildren(ProviderEntry[] otherEntries, EntryContext context) {
    return I18n._n(
      "{0} class which is considered irrelevant:\n\n{1}",
      "{0} classes which are considered irrelevant:\n\n{1}",
      otherEntries.length,
      otherEntries.length,
      getClassNames(otherEntries, ""));
  }

  public String getToolTipForCombinedItems(ProviderEntry[] combinedEntries, EntryContext context) {
    return I18n._n(
      "{0} class",
      "{0} classes",
      combinedEntries.length,
      combinedEntries.length);
  }

  /**
   * Unlike the loader renderer, this expand-action tooltip also lists the class names.
   */
  public String getToolTipForOtherChildren(ProviderEntry[] otherEntries, EntryContext context, boolean expandedIrrelevantDirectly) {
    assert expandedIrrelevantDirectly == false;
    return I18n._n(
      "Show the {0} class which is considered irrelevant:\n\n{1}",
      "Show the {0} classes which are considered irrelevant:\n\n{1}",
      otherEntries.length,
      otherEntries.length,
      getClassNames(otherEntries, ""));
  }

  public String getToolTipForSkippedChildren(ProviderEntry[] skippedEntries, EntryContext context) {
    return I18n._n(
      "{0} class which is skipped:\n\n{1}",
      "{0} classes which are skipped:\n\n{1}",
      skippedEntries.length,
      skippedEntries.length,
      getClassNames(skippedEntries, "   "));
  }

  /**
   * This variant has no assert on the flag and ignores it.
   */
  public String getToolTipForSkippedChildren(ProviderEntry[] skippedEntries, EntryContext context, boolean skippedIrrelevantDirectly) {
    return I18n._n(
      "Show the {0} class which is skipped:\n\n{1}",
      "Show the {0} classes which are skipped:\n\n{1}",
      skippedEntries.length,
      skippedEntries.length,
      getClassNames(skippedEntries, "   "));
  }

  /**
   * Class tooltips build their name lists with getClassNames, so this returns null.
   */
  protected String getEntryName(ProviderEntry entry, EntryContext context) {
    return null;
  }

}
