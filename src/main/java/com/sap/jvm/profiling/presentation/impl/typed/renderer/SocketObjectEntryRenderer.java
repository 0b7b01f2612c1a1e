/*
 * Renders a socket entry as an icon-decorated line with the usage text, the remote host and port,
 * and, for non-accepting sockets, the local port. The constructor builds one node tree per
 * SocketObjectUsage in advance, and all of these trees share the same four mutable text nodes.
 * getRenderer only writes the current socket's values into those nodes and returns the prebuilt
 * tree for its usage. A returned tree therefore shows the last entry passed to getRenderer or
 * getMaximumVersion, and it must be used before the next call. getToolTip assembles the same
 * information as a plain string.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.presentation.typed.ColumnContext;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.presentation.typed.entries.SocketObjectEntry;
import com.sap.jvm.profiling.thread.SocketObject;
import com.sap.jvm.profiling.thread.SocketObjectUsage;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererInfo;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SocketObjectEntryRenderer extends EntryRendererBase {

   public static final String PACKAGE_TAG = "classObject.package";
   public static final String CLASS_TAG = "classObject.class";

   /**
    * Prebuilt tree per socket usage; the constructor fills it for every enum value, and
    * getRenderer and getMaximumVersion look it up.
    */
   private final Map<SocketObjectUsage, RendererNode> images;

   /**
    * Shared text holders that each getRenderer call overwrites; every tree in images references
    * these same instances, so the text is not copied per usage.
    */
   private final TextNode tagText;
   private final TextNode remoteHostText;
   private final TextNode remotePortText;
   private final TextNode localPortText;
   private final RendererNode smallSpace;
   private final RendererNode mediumSpace;


   public SocketObjectEntryRenderer(ModelViewer viewer, RendererThemeImpl theme) {
      super(viewer, theme);
      tagText = viewer.newTextNode(null);
      remoteHostText = viewer.newTextNode(null);
      remotePortText = viewer.newTextNode(null);
      localPortText = viewer.newTextNode(null);
      smallSpace = viewer.newSpaceNode(3);
      mediumSpace = viewer.newSpaceNode(5);

      images = new HashMap<SocketObjectUsage, RendererNode>();
      // construct images, similar to thread renderer

      for (SocketObjectUsage usage : SocketObjectUsage.values()) {

         // Theme key for the usage icon, built from the lower-cased usage tag.
         final String imageTag = "socketobjectusage.image." + usage.getTag().toLowerCase();
         final String altText = usage.getUsageText();

         List<RendererNode> renderers = new ArrayList<RendererNode>();

         // usage text and remote host
         renderers.add(mediumSpace);
         renderers.add(tagText);
         renderers.add(smallSpace);
         renderers.add(viewer.newChangeBoldNode(true, remoteHostText));

         renderers.add(smallSpace);
         renderers.add(viewer.newTextNode(":"));
         renderers.add(smallSpace);
         renderers.add(viewer.newChangeBoldNode(true, remotePortText));
         // Accepting sockets get no local-port suffix, because their single port field already
         // shows the local port (see getRenderer).
         if (usage != SocketObjectUsage.ACCEPTING) {
            renderers.add(mediumSpace);
            renderers.add(viewer.newTextNode("(local port:"));
            renderers.add(smallSpace);
            renderers.add(viewer.newChangeBoldNode(true, localPortText));
            renderers.add(viewer.newTextNode(")"));
         }
         // This sentence is wrapped by theme.decorate with the usage icon and alt text, then
         // stored under its usage.
         RendererNode[] sentence = renderers.toArray(new RendererNode[0]);

         // add icon
         images.put(usage, viewer.newMultiChildNode(theme.decorate(imageTag, viewer, viewer
            .newMultiChildNode(sentence), altText)));
      }
   }

   public RendererNode getRenderer(ProviderEntry entry, EntryContext context,
      ColumnContext columnContext) {
      SocketObjectEntry socketEntry = (SocketObjectEntry)entry;
      SocketObject socketObject = socketEntry.getSockeObject();
      // Only the text nodes change here; the tree returned at the end is the cached one for this
      // socket's usage.
      tagText.setText(socketObject.getSocketUsage().getUsageText());
      remoteHostText.setText(socketObject.getEffectiveRemoteHostname());
      // special case for accepts: only the local port is shown
      if (socketObject.getSocketUsage() == SocketObjectUsage.ACCEPTING) {
         // For accepting sockets the remote-port node carries the local port. localPortText keeps
         // whatever the previous entry set, but the accepting tree does not contain that node.
         remotePortText.setText(Integer.toString(socketObject.getLocalPort()));
      } else {
         remotePortText.setText(Integer.toString(socketObject.getRemotePort()));
         localPortText.setText(Integer.toString(socketObject.getLocalPort()));
      }
      return images.get(socketObject.getSocketUsage());
   }

   /**
    * Supplies a sizing sample: a long text goes into tagText, while the remote host and port nodes
    * keep the last values they held.
    */
   public RendererNode getMaximumVersion(RendererInfo info, EntryContext context,
      ColumnContext columnContext) {
      // this is probably upper bound
      tagText.setText("reading from 00:00:00:00:00:00:00:00 : 0000 (local port : 00000)");
      // The connecting tree is returned because it includes the local-port suffix, so the widest
      // layout is measured.
      return images.get(SocketObjectUsage.CONNECTING);
   }

   @Override
   public String getToolTip(ProviderEntry entry, EntryContext context,
      ColumnContext columnContext) {
      // For a connecting socket to host h on remote port 80 from local port 51234, the result is
      // the usage text followed by " h:80 (local port: 51234)". An accepting socket on local port
      // 8080 yields the usage text followed by " h:8080".
      StringBuilder result = new StringBuilder();
      SocketObjectEntry socketEntry = (SocketObjectEntry)entry;
      SocketObject socketObject = socketEntry.getSockeObject();
      result.append(socketObject.getSocketUsage().getUsageText());
      result.append(' ');
      result.append(socketObject.getEffectiveRemoteHostname());
      result.append(":");
      if (socketObject.getSocketUsage() == SocketObjectUsage.ACCEPTING) {
         result.append(Integer.toString(socketObject.getLocalPort()));
      } else {
         result.append(Integer.toString(socketObject.getRemotePort()));
         result.append(" (local port: ");
         result.append(Integer.toString(socketObject.getLocalPort()));
         result.append(')');
      }
      return result.toString();
   }

}
