/*
 * Renders a thread's deadlock cycle as a numbered, themed badge, with an indented variant that
 * adds a back arrow for threads that are only blocked by a cycle. The constructor prebuilds
 * MAX_CYCLES direct and MAX_CYCLES indirect trees, each decorated under NUMBER_TAG plus the slot
 * index, and all of them share one text node and one space node. getRenderer sets that text and
 * picks the tree for the cycle number, so a returned tree shows only the latest call's text.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.icons.ImageRepository;
import com.sap.jvm.profiling.presentation.typed.ColumnContext;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.entries.DeadlockCycleEntry;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererInfo;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

public final class DeadlockCycleEntryRenderer extends EntryRendererBase {
	/** number of cycles rendered with their own decoration (higher cycle numbers wrap around) */
	static final int MAX_CYCLES=8;
	public static final String NUMBER_TAG="deadlockcycle.number";
	private final RendererNode[] roots, rootsIndirect;
	private final TextNode cycleText;

	public DeadlockCycleEntryRenderer(ModelViewer viewer, RendererThemeImpl theme) {
		super(viewer, theme);
		cycleText=viewer.newTextNode(null);
		roots=new RendererNode[MAX_CYCLES];
		rootsIndirect=new RendererNode[MAX_CYCLES];
		RendererNode space=viewer.newSpaceNode(5);
		for(int i=0; i<MAX_CYCLES; i++) {
			String imageTag=NUMBER_TAG+"."+i;
			String altText=I18n.___3("Deadlock with number {0}", i+1);
			// Slot i is decorated as cycle i+1, and its alt text uses that 1-based number.
			roots[i]=viewer.newMultiChildNode(viewer.newSpaceNode(5), theme.decorate(imageTag, viewer, viewer.newMultiChildNode(space, cycleText, space), altText), space);
			
			RendererNode arrow=viewer.newImageNode(ImageRepository.getImageURI("navigation/move_back.png"), "blocked on");
			// The indirect variant is indented by 20 instead of 5 and puts the arrow before the
			// text.
			rootsIndirect[i]=viewer.newMultiChildNode(viewer.newSpaceNode(20), theme.decorate(imageTag, viewer, viewer.newMultiChildNode(space, arrow, space, cycleText, space), altText), space);
		}
	}

	@Override
	public RendererNode getRenderer(ProviderEntry entry, EntryContext context, ColumnContext columnContext) {
		DeadlockCycleEntry cycle=(DeadlockCycleEntry)entry;
		String text="";
		if(cycle.isIndirect()) {
			text=I18n.___3("deadlocked by", cycle.getDeadlockCycle());
		}
		else {
			text=I18n.___3("deadlock {0}", cycle.getDeadlockCycle());
		}
		cycleText.setText(text);
		// Cycle numbers are 1-based; 0 and negative numbers wrap into range too. Higher numbers wrap around, e.g.
		// cycle 10 gives (10-1)%8=1, the decoration of cycle 2.
		int value=cycle.getDeadlockCycle()-1;
		// floorMod keeps the index in 0..7 even for negative input, e.g. cycle -1 gives
		// floorMod(-2, 8)=6.
		value=Math.floorMod(value, roots.length);
		return cycle.isIndirect()? rootsIndirect[value]:roots[value];
	}

	@Override
	public RendererNode getMaximumVersion(RendererInfo info, EntryContext context, ColumnContext columnContext) {
		// Measures with cycle 7, which lands on slot 6, in the indirect form that carries the
		// extra indent and the arrow.
		DeadlockCycleEntry dummy=new DeadlockCycleEntry(roots.length-1, true);
		return getRenderer(dummy, context, columnContext);
	}
	
	@Override
	public String getToolTip(ProviderEntry entry, EntryContext context, ColumnContext columnContext) {
		DeadlockCycleEntry cycleEntry=(DeadlockCycleEntry)entry;
		int cycle=cycleEntry.getDeadlockCycle();
		// getRenderer wraps any number, but the tooltip treats negative cycles as no deadlock; 0
		// still counts as a cycle.
		if(cycle>=0) {
			if(cycleEntry.isIndirect()) return I18n.___3("Thread is blocked by deadlock cylce with number {0}", cycle);
			else return I18n.___3("Thread is part of deadlock cylce with number {0}", cycle);
		}
		else {
			return I18n.___2("Not part of any deadlock cycle");
		}
	}

}
