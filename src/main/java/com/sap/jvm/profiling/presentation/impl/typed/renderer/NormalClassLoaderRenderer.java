/*
 * Shows a class loader through one of three prebuilt trees that share four text nodes. getRenderer
 * first turns any entry into a NormalClassLoaderPers. It then shows a name only for bootstrap,
 * no-stack, inlined-away and named loaders. Otherwise it shows the loader's package and class,
 * adding a short URL list when the loader has URLs. Tooltips give a multi-line text with the id in
 * hex and every URL decoded, and the group tooltips choose singular or plural text through
 * I18n._n. The static getAsMultiLine is also called by NormalClassRenderer.getAsString.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.core.type.ClassLoaderObject;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.ColumnContext;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClassLoader;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClassLoaderPers;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClassPers;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererInfo;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public final
class
    NormalClassLoaderRenderer
extends
    MultiEntryRendererBase
{
    public static final String IMAGE_TAG   = "classLoader.image";
    public static final String NAME_TAG = "classLoader.name";
    public static final String URLS_TAG    = "classLoader.urls";

    /**
     * Shared by all three trees. Each call overwrites only the nodes its chosen tree shows, so
     * other nodes keep older text.
     */
    private final TextNode loaderClass, loaderPackage, name, urls;
    private final RendererNode noNameAndURLs, noName, noURLs;

    public
    NormalClassLoaderRenderer(
        final ModelViewer viewer,
        final RendererThemeImpl theme
    )
    {
        super(viewer, theme);

        this.setCombinedTexts(I18n.___2("{0} loaders"),
                              I18n.___2("{0} other loaders"),
                              I18n.___2("{0} skipped loaders"));

        this.loaderPackage = viewer.newTextNode(null);
        this.loaderClass   = viewer.newTextNode(null);
        this.name              = viewer.newTextNode(null);
        this.urls              = viewer.newTextNode(null);

        // The tree for loaders with no name and no URLs. Its children are a space, the package and
        // the class, passed together with the order array {0, 2, 1}.
        this.noNameAndURLs =
                        theme.decorate(
                                IMAGE_TAG,
                                viewer,
                                viewer.newOrderedMultiChildNode(
                                    new int[] {0, 2, 1},
                                    new RendererNode[] {
                                            viewer.newSpaceNode(4),
                                            viewer.newAlignNode(
                                                1,
                                                theme.decorate(
                                                    NormalClassRenderer.PACKAGE_TAG,
                                                    viewer,
                                                    this.loaderPackage
                                                )
                                            ),
                                            theme.decorate(NormalClassRenderer.CLASS_TAG, viewer, this.loaderClass)
                                    }
                                )
                        );

        // Same as noNameAndURLs, with the URL text added as a fourth child and the order array {0,
        // 2, 3, 1}.
        this.noName = theme.decorate(
                            IMAGE_TAG,
                            viewer,
                            viewer.newOrderedMultiChildNode(
                                new int[] {0, 2, 3, 1},
                                new RendererNode[] {
                                  viewer.newSpaceNode(4),
                                  viewer.newAlignNode(
                                      1,
                                      theme.decorate(
                                          NormalClassRenderer.PACKAGE_TAG,
                                          viewer,
                                          this.loaderPackage
                                      )
                                  ),
                                  theme.decorate(NormalClassRenderer.CLASS_TAG, viewer, this.loaderClass),
                                  theme.decorate(URLS_TAG, viewer, this.urls)
                                }
                            )
                      );

        // Only a space and the name node. It serves both placeholder texts and loaders that have a
        // name.
        this.noURLs =
            theme.decorate(
                IMAGE_TAG,
                viewer,
                viewer.newMultiChildNode(
                    viewer.newSpaceNode(4),
                    theme.decorate(NAME_TAG, viewer, this.name)
                )
            );
    }

    public RendererNode
    getMaximumVersion(
        final RendererInfo info,
        final EntryContext context,
        final ColumnContext columnContext
    )
    {
        // Long samples fill the package, class and URL nodes, and the tree returned is the one
        // with the most parts. The name node is left unchanged.
        this.loaderPackage.setText("a.very.long.package.name.your.will.seldom.see.in.real.live");
        this.loaderClass.setText  ("AClassLoaderClassWithAVeryLongName");
        this.urls.setText             ("URLS (lkjlkjkljljl.jar, kjsdhkjhakjhkj.jar, kjhsdkjahskdjhas.jarjkashdkjhaksjd.jar askjdhkajhsdkj.jar adjhakjshdkhj.jar asdkjhaskdj.jarasdjashkdjhask.jar asdjkhasjkdhkj.jar asdjhaksjdhkjash.jars");
        return this.noName;
    }

    @Override
    public RendererNode
    getMinimumVersion(
        final RendererInfo info,
        final EntryContext context,
        final ColumnContext columnContext
    )
    {
        // A realistic minimum sample. The dot at the end of the package text matches the dot that
        // getRenderer appends.
        this.loaderPackage.setText("com.sap.vmc.core.impl.sapjvm.");
        this.loaderClass.setText  ("sharing.NativeSharedClassLoaderImpl");
        return this.noNameAndURLs;
    }

    public RendererNode
    getRenderer(final ProviderEntry entry, final EntryContext context, final ColumnContext columnContext)
    {
        final NormalClassLoaderPers loader = this.getSimplified(entry);

        // Checks run in this order, so a bootstrap loader shows "<bootstrap>" even if another flag
        // is also set.
        if(loader.isBootstrapClassLoader())
        {
            this.name.setText(I18n.___2("<bootstrap>"));
            return this.noURLs;
        }
        if(loader.isNoStack())
        {
            this.name.setText(I18n.___2("<no stack>"));
            return this.noURLs;
        }
        if(loader.isInlinedAway())
        {
            this.name.setText(I18n.___2("<inlined away>"));
            return this.noURLs;
        }

        // getName() must not be null, since length() is called on it. Any non-empty name takes
        // priority over the class display.
        final String loaderName = loader.getName();
        if(loaderName.length() > 0)
        {
            this.name.setText(loaderName);
            return this.noURLs;
        }

        // A missing class object leaves both package and class text empty instead of failing.
        final NormalClassPers loaderClass = loader.getClassObject();

        // The dot is added only for a non-empty package: "com.x" becomes "com.x.", while the
        // default package gives "".
        final String packageName = (loaderClass == null) ? "" : loaderClass.getPackageName();
        if(packageName.length() == 0)
        {
            this.loaderPackage.setText("");
        }
        else
        {
            this.loaderPackage.setText(packageName + ".");
        }

        this.loaderClass.setText((loaderClass == null) ? "" : loaderClass.getName());

        // With at least one URL, the short URL form appears in parentheses after the class, for
        // example " (a.jar)".
        if(loader.getNrOfURLs() > 0)
        {
            this.urls.setText(" (" + loader.getShortURLs() + ")");
            return this.noName;
        }
        return this.noNameAndURLs;
    }

    /**
     * Passes a NormalClassLoaderPers through unchanged and wraps a NormalClassLoader's loader in a
     * new one. Any other entry type throws ClassCastException.
     */
    private NormalClassLoaderPers
    getSimplified(
        final ProviderEntry entry
    )
    {
        final NormalClassLoaderPers loader;
        if (entry instanceof NormalClassLoaderPers)
            loader = (NormalClassLoaderPers)entry;
        else
            loader = new NormalClassLoaderPers(((NormalClassLoader)entry).getClassLoader());
        return loader;
    }

    @Override
    public String
    getToolTip(final ProviderEntry entry, final EntryContext context, final ColumnContext columnContext)
    {
        return getAsMultiLine(getSimplified(entry), "");
    }

    /**
     * Wraps a raw ClassLoaderObject so that callers outside this class, such as
     * NormalClassRenderer.getAsString, can use the same text.
     */
    public static String
    getAsMultiLine(
        final ClassLoaderObject loader,
        final String indent
    )
    {
        return getAsMultiLine(new NormalClassLoaderPers(loader), indent);
    }

    private static String
    getAsMultiLine(
        final NormalClassLoaderPers loader,
        final String indent
    )
    {
        // The indent starts only the first line; later lines add it themselves. An unnamed loader
        // of class a.L with id 255 gives "a.L (id 0xff)". A negative id prints as 16 hex digits,
        // because Long.toHexString treats the value as unsigned.
        final StringBuilder result = new StringBuilder(indent);
        if(loader.isBootstrapClassLoader())
        {
            result.append(I18n.___2("<bootstrap>"));
        }
        else
        {
            final String name = loader.getName();
            if(name.length() == 0)
            {
                // When there is no name and no class object, only the id part remains.
                result.append((loader.getClassObject() == null) ? "" : loader.getClassObject().getFullName());
            }
            else
            {
                result.append(I18n.___2("Loader '{0}'", name));
            }
        }
        result.append(" (id 0x");
        result.append(Long.toHexString(loader.getId()));
        result.append(")");

        if(loader.getNrOfURLs() > 0)
        {
            // A blank line separates the header from the URL list, and each URL sits on its own
            // line, indented 4 spaces past the indent.
            result.append("\n\n");
            result.append(indent).append("URLs:\n");
            for(int i = 0; i < loader.getNrOfURLs(); ++i)
            {
                result.append(indent)
                      .append("    ");
                try
                {
                    // URLDecoder turns %xx escapes and '+' into plain characters, so "a%20b.jar"
                    // shows as "a b.jar". The Java platform always supports UTF-8, so the catch
                    // only falls back to the raw string.
                    result.append(URLDecoder.decode(loader.getURLString(i), "UTF-8"));
                }
                catch (UnsupportedEncodingException e)
                {
                    result.append(loader.getURLString(i));
                }
                result.append('\n');
            }
        }
        return result.toString();
    }

    @Override
    public String
    getToolTipForOtherChildren(
        final ProviderEntry[] entries,
        final EntryContext context,
        final ColumnContext columnContext
    )
    {
        // {0} receives the count and {1} receives the names listed by getEntryNames; the count
        // also picks singular or plural.
        return I18n._n("{0} loader which is considered irrelevant:\n\n{1}",
                       "{0} loaders which are considered irrelevant:\n\n{1}",
                       entries.length,
                       entries.length, this.getEntryNames(entries, "", context));
    }

    @Override
    public String
    getToolTipForCombinedItems(
        final ProviderEntry[] entries,
        final EntryContext context,
        final ColumnContext columnContext
    )
    {
        return I18n._n("{0} loader", "{0} loaders", entries.length, entries.length);
    }

    @Override
    public String
    getToolTipForOtherChildren(
        final ProviderEntry[] entries,
        final EntryContext context,
        final ColumnContext columnContext,
        final boolean expanded
    )
    {
        // Only the collapsed case has text. With assertions off, an expanded call gets the same
        // "Show the..." text.
        assert !expanded;

        return I18n._n("Show the {0} loader which is considered irrelevant.",
                       "Show the {0} loaders which are considered irrelevant.",
                       entries.length,
                       entries.length);
    }

    @Override
    public String
    getToolTipForSkippedChildren(
        final ProviderEntry[] entries,
        final EntryContext context,
        final ColumnContext columnContext
    )
    {
        // Skipped names are listed with an indent of three spaces, while the irrelevant list uses
        // none.
        return I18n._n("{0} loader which is skipped:\n\n{1}",
                       "{0} loaders which are skipped:\n\n{1}",
                       entries.length,
                       entries.length,
                       this.getEntryNames(entries, "   ", context));
    }

    @Override
    public String
    getToolTipForSkippedChildren(
        final ProviderEntry[] entries,
        final EntryContext context,
        final ColumnContext columnContext,
        final boolean expanded
    )
    {
        assert !expanded;

        return  I18n._n("Show the {0} loader which is skipped.",
                        "Show the {0} loaders which are skipped.",
                        entries.length,
                        entries.length);
    }

    @Override
    protected String
    getEntryName(final ProviderEntry entry, final EntryContext context)
    {
        // Names come from NormalClassLoader.asString, with a plain cast and no handling of other
        // entry types.
        return ((NormalClassLoader)entry).asString();
    }
}
