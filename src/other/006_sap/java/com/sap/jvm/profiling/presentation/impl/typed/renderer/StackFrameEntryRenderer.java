package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.core.type.MethodLocation;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.ColumnContext;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.presentation.typed.entries.StackFrameEntry;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;

public final class StackFrameEntryRenderer extends MethodRendererBase {

   public static final String TAG = "threaddump.stackframe";
   
   private final RendererNode rootWithLineNr;

   public StackFrameEntryRenderer(ModelViewer viewer, RendererThemeImpl theme) {
      super(viewer, TAG, theme);
      // Wraps the inherited root with a spacer and the inherited otherText node, which getRenderer
      // fills with the source position.
      rootWithLineNr = viewer.newMultiChildNode(root, viewer.newSpaceNode(4), otherText);
   }

   @Override
   protected MethodLocation getLocation(ProviderEntry entry) {
      return ((StackFrameEntry)entry).getMethodLocation();
   }

   @Override
   public RendererNode getRenderer(ProviderEntry entry, EntryContext context, ColumnContext columnContext) {
      // Must run first so the base fills root's shared nodes for this entry. rootWithLineNr wraps
      // that same root, so either return value shows this frame.
      RendererNode parent = super.getRenderer(entry, context, columnContext);
      MethodLocation location = getLocation(entry);
      String fileName = location.getMethod().getMethodClass().getFilename();
      // A line number of 0 means the position is unknown, so no suffix is shown.
      if (location.getLineNumber()!=0) {
         if (fileName!=null && fileName.length()>0) {
            otherText.setText(String.format("(%s:%d)", fileName, location.getLineNumber()));
         } else {
            otherText.setText(String.format(I18n.___2("(line %d)"), location.getLineNumber()));            
         }         
         return rootWithLineNr;
      } else {
         return parent;         
      }
   }

   @Override
   protected ClassObject getReceiver(ProviderEntry entry) {
      return null;
   }
}
