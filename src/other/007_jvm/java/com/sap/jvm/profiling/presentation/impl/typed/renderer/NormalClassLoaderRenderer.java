/*
 * Renders class-loader entries of a profiling model as viewer nodes and builds their tooltip text.
 * The constructor creates the text nodes once and wraps them into three themed layouts. Each
 * render call only sets text on those shared nodes and returns one layout, so a returned node
 * shows whatever the most recent call wrote. getMaximumVersion and getMinimumVersion fill the same
 * nodes with sample text, and the static getAsMultiLine is also used by NormalClassRenderer for
 * its class tooltips.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.core.type.ClassLoaderObject;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.TypedModelListener;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClassLoader;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public final class NormalClassLoaderRenderer extends MultiEntryRendererBase {

  /**
   * Theme tags passed to theme.decorate; the layouts reuse NormalClassRenderer's package and class
   * tags, so loader class names get the same styling as class names.
   */
  public final static String IMAGE_TAG = "classLoader.image";
  public final static String NAME_TAG = "classLoader.name";
  public final static String URLS_TAG = "classLoader.urls";

  // Attributes for text rendering
  private final TextNode loaderClass;
  /**
   * loaderPackage and loaderClass are the same instances inside both noNameAndURLs and noName, so
   * one setText shows up in whichever of the two is returned.
   */
  private final TextNode loaderPackage;
  private final TextNode name;
  private final TextNode urls;
  /**
   * Shared by the other, skipped and combined summary rows; each of those calls overwrites it.
   */
  private final TextNode text;

  // Decorated renderers
  private final RendererNode noNameAndURLs;
  /**
   * noName shows package, class and URL summary, noURLs shows only the name node, and
   * noNameAndURLs shows package and class alone.
   */
  private final RendererNode noName;
  private final RendererNode noURLs;

  public NormalClassLoaderRenderer(ModelViewer viewer, RendererThemeImpl theme, TypedModelListener listener) {
    super(listener);

    loaderPackage = viewer.newTextNode();
    loaderClass = viewer.newTextNode();
    name = viewer.newTextNode();
    urls = viewer.newTextNode();
    text = viewer.newTextNode();

    noNameAndURLs = theme.decorate(IMAGE_TAG, viewer, viewer.newOrderedMultiChildNode(new int[] {1, 0}, new RendererNode[] {
      viewer.newAlignNode(1, theme.decorate(NormalClassRenderer.PACKAGE_TAG, viewer, loaderPackage)),
      theme.decorate(NormalClassRenderer.CLASS_TAG, viewer, loaderClass),
    }));

    noName = theme.decorate(IMAGE_TAG, viewer, viewer.newOrderedMultiChildNode(new int[] {1, 2, 0}, new RendererNode[] {
      viewer.newAlignNode(1, theme.decorate(NormalClassRenderer.PACKAGE_TAG, viewer, loaderPackage)),
      theme.decorate(NormalClassRenderer.CLASS_TAG, viewer, loaderClass),
      theme.decorate(URLS_TAG, viewer, urls),
    }));

    // Used both for named loaders and for the bootstrap, no-stack and inlined-away labels, all of
    // which go into the name node.
    noURLs = theme.decorate(IMAGE_TAG, viewer, theme.decorate(NAME_TAG, viewer, name));
  }

  /**
   * Sets long sample text and returns noName, the layout with the most parts, presumably so the
   * caller can size for the widest row; this overwrites text left by getRenderer.
   */
  public RendererNode getMaximumVersion(EntryContext context) {
    loaderPackage.setText("a.very.long.package.name.your.will.seldom.see.in.real.live");
    loaderClass.setText("AClassLoaderClassWithAVeryLongName");
    urls.setText("URLS (lkjlkjkljljl.jar, kjsdhkjhakjhkj.jar, kjhsdkjahskdjhas.jarjkashdkjhaksjd.jar askjdhkajhsdkj.jar adjhakjshdkhj.jar asdkjhaskdj.jarasdjashkdjhask.jar asdjkhasjkdhkj.jar asdjhaksjdhkjash.jars");
    return noName;
  }

  /**
   * Sample short text in the layout without name or URLs, the smaller counterpart of
   * getMaximumVersion.
   */
  public RendererNode getMinimumVersion(EntryContext context) {
    loaderPackage.setText("com.sap.vmc.core.impl.sapjvm.");
    loaderClass.setText("sharing.NativeSharedClassLoaderImpl");
    return noNameAndURLs;
  }

  /**
   * Checks run in order: special loaders first, then a non-empty name, then URLs. Example: an
   * unnamed URLClassLoader with two URLs gets package "java.net.", class "URLClassLoader" and "
   * (short URLs)" in noName.
   */
  public RendererNode getRenderer(ProviderEntry entry, EntryContext context) {
    ClassLoaderObject loader = ((NormalClassLoader) entry).getClassLoader();

    if (loader.isBootstrapClassLoader()) {
      name.setText(I18n.___2("<bootstrap>"));
      return noURLs;
    }

    if (loader.isNoStack()) {
      name.setText(I18n.___2("<no stack>"));
      return noURLs;
    }

    if (loader.isInlinedAway()) {
      name.setText(I18n.___2("<inlined away>"));
      return noURLs;
    }

    // Only the bootstrap, no-stack and inlined-away cases are assumed to lack a class object,
    // which is why they return before this point.
    assert loader.getClassObject() != null;

    String packageName = loader.getClassObject().getPackageName();
    // The default package yields no text, so no stray leading dot appears before the class name.
    if (packageName.length() == 0) {
      loaderPackage.setText("");
    } else {
      loaderPackage.setText(packageName + ".");
    }
    loaderClass.setText(loader.getClassObject().getName());

    // This local shadows the name field, hence this.name below.
    String name = loader.getName();
    // A named loader shows only its name; the package and class text just set are not part of
    // noURLs.
    if (name.length() > 0) {
      this.name.setText(name);
      return noURLs;
    }

    // The leading space separates the URL summary from the class name in the same row.
    if (loader.getNrOfURLs() > 0) {
      urls.setText(" (" + ((NormalClassLoader) entry).getShortURLs() + ")");
      return noName;
    }

    return noNameAndURLs;
  }

  /**
   * Each summary passes the count twice to I18n._n: once to pick singular or plural, once to fill
   * {0}.
   */
  public RendererNode getRendererForOtherChildren(ProviderEntry[] otherEntries, EntryContext context) {
    text.setText(I18n._n("{0} other loader", "{0} other loaders", otherEntries.length, otherEntries.length));
    return text;
  }

  public RendererNode getRendererForSkippedChildren(ProviderEntry[] skippedEntries, EntryContext context) {
    text.setText(I18n._n("{0} skipped loader", "{0} skipped loaders", skippedEntries.length, skippedEntries.length));
    return text;
  }

  public RendererNode getRendererForCombinedItems(ProviderEntry[] combinedEntries, EntryContext context) {
    text.setText(I18n._n("{0} loader", "{0} loaders", combinedEntries.length, combinedEntries.length));
    return text;
  }

  public String getToolTip(ProviderEntry entry, EntryContext context) {
    ClassLoaderObject loader = ((NormalClassLoader) entry).getClassLoader();
    return getAsMultiLine(loader, "");
  }

  /**
   * Builds the label, then " (id 0x<hex>)", then one line per URL. Example with indent "": an
   * unnamed loader of class a.L, id 255 and one URL gives "a.L (id 0xff)\n\nURLs:\n    url\n".
   */
  public static String getAsMultiLine(ClassLoaderObject loader, String indent) {
    StringBuilder result = new StringBuilder(indent);
    if (loader.isBootstrapClassLoader()) {
      result.append(I18n.___2("<bootstrap>"));
    } else {
      String name = loader.getName();
      // An unnamed loader falls back to its class's full name. No-stack and inlined-away loaders
      // have no class object, so they get the same labels as in getRenderer.
      if (name.length() == 0 && loader.isNoStack()) {
        result.append(I18n.___2("<no stack>"));
      } else if (name.length() == 0 && loader.isInlinedAway()) {
        result.append(I18n.___2("<inlined away>"));
      } else if (name.length() == 0) {
        result.append(loader.getClassObject().getFullName());
      } else {
        result.append(I18n.___3("Loader '{0}'", name));
      }
    }
    // The id is appended in every case, including bootstrap and the special labels.
    result.append(" (id 0x");
    result.append(Long.toHexString(loader.getId()));
    result.append(")");

    if (loader.getNrOfURLs() > 0) {
      result.append("\n\n");
      result.append(indent);
      result.append("URLs:\n");
      for (int i = 0; i < loader.getNrOfURLs(); i++) {
        result.append(indent);
        result.append("    ");
        try {
          // URL strings are percent-decoded as UTF-8, so "%20" shows as a space; if the encoding
          // is unsupported the raw string is used.
          result.append(URLDecoder.decode(loader.getURLString(i), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
          result.append(loader.getURLString(i));
        }
        result.append('\n');
      }
    }

    return result.toString();
  }

  /**
   * Lists the irrelevant loaders' names, unindented, below the count.
   */
  public String getToolTipForOtherChildren(ProviderEntry[] otherEntries, EntryContext context) {
    return I18n._n(
      "{0} loader which is considered irrelevant:\n\n{1}",
      "{0} loaders which are considered irrelevant:\n\n{1}",
      otherEntries.length,
      otherEntries.length,
      getEntryNames(otherEntries, "", context));
  }

  public String getToolTipForCombinedItems(ProviderEntry[] combinedEntries, EntryContext context) {
    return I18n._n(
      "{0} loader",
      "{0} loaders",
      combinedEntries.length,
      combinedEntries.length);
  }

  /**
   * The expand-action variant asserts the flag is false and gives only the count, no names.
   */
  public String getToolTipForOtherChildren(ProviderEntry[] otherEntries, EntryContext context, boolean expandedIrrelevantDirectly) {
    assert expandedIrrelevantDirectly == false;
    return I18n._n(
      "Show the {0} loader which is considered irrelevant.",
      "Show the {0} loaders which are considered irrelevant.",
      otherEntries.length,
      otherEntries.length);
  }

  /**
   * Unlike the irrelevant list, skipped names get a three-space indent.
   */
  public String getToolTipForSkippedChildren(ProviderEntry[] skippedEntries, EntryContext context) {
    return I18n._n(
      "{0} loader which is skipped:\n\n{1}",
      "{0} loaders which are skipped:\n\n{1}",
      skippedEntries.length,
      skippedEntries.length,
      getEntryNames(skippedEntries, "   ", context));
  }

  public String getToolTipForSkippedChildren(ProviderEntry[] skippedEntries, EntryContext context,
      boolean skippedIrrelevantDirectly) {
    assert skippedIrrelevantDirectly == false;
    return I18n._n(
      "Show the {0} loader which is skipped.",
      "Show the {0} loaders which are skipped.",
      skippedEntries.length,
      skippedEntries.length);
  }

  /**
   * Entry names come from the loader entry's own asString.
   */
  protected String getEntryName(ProviderEntry entry, EntryContext context) {
    return ((NormalClassLoader) entry).asString();
  }

}
