/*
 * Replaces native SWT tool tips with ones shown through ToolTipWindow, keyed by widget in one
 * static map that every registration and every hover listener share. The add methods and addAll
 * put an entry for a control or tool item, a dispose listener that drops it again and a hover
 * listener. On a hover the displayer finds the entry, asks it for the text at the mouse position
 * and hands control, position and text to ToolTipWindow.displayNormal. An entry holds either fixed
 * text or a provider that is asked on every hover.
 */
package com.sap.jvm.profiling.ui.tooltip;

import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Widget;

public final class ToolTips {
    /**
     * An entry lives until the widget's dispose event reaches ToolTipRemover; a second add for the
     * same widget replaces the earlier entry.
     */
    private static HashMap<Widget, ToolTip> toolTips = new HashMap<Widget, ToolTip>();

    private static final class NormalToolTip implements ToolTip {
        private final String text;

        public NormalToolTip(String text) {
            this.text = text;
        }

        /**
         * The mouse position is ignored, so every hover yields the same text.
         */
        public String getText(Point mousePos) {
            return text;
        }

        public boolean isNormalToolTip() {
            return true;
        }
    }

    private static final class NormalDynamicToolTip implements ToolTip {
        private final NormalToolTipProvider provider;

        public NormalDynamicToolTip(NormalToolTipProvider provider) {
            this.provider = provider;
        }

        /**
         * The text is computed anew on each hover, so it can depend on where inside the control
         * the mouse rests.
         */
        public String getText(Point mousePos) {
            return provider.getText(mousePos);
        }

        public boolean isNormalToolTip() {
            return true;
        }
    }

    private static final class ToolTipRemover implements DisposeListener {
        public void widgetDisposed(DisposeEvent e) {
            toolTips.remove(e.widget);
        }
    }

    private static final class ToolTipDisplayer implements Listener {
        public void handleEvent(Event event) {
            Object widget = event.widget;
            // On a ToolBar the entries are kept per ToolItem, so the hover point picks the item
            // under the mouse; hovering over empty toolbar space shows nothing.
            if (widget instanceof ToolBar) {
                ToolBar toolBar = (ToolBar) widget;
                widget = toolBar.getItem(new Point(event.x, event.y));
                if (widget == null) {
                    return;
                }
            }
            ToolTip toolTip = toolTips.get(widget);
            if (toolTip == null) {
                return;
            }
            assert(toolTip.isNormalToolTip());
            String text = toolTip.getText(new Point(event.x, event.y));
            // A null text shows nothing and leaves any open tip alone; an empty text still reaches
            // displayNormal, which closes the open tip without opening a new one.
            if (text == null) {
                return;
            }
            // The tip is anchored to the widget that fired, which is the ToolBar itself even when
            // an item was resolved, because the event coordinates are relative to it.
            ToolTipWindow.displayNormal((Control) event.widget, new Point(event.x,
                    event.y), text);
        }
    }

    private interface ToolTip {
        public boolean isNormalToolTip();

        public String getText(Point mousePos);
    }

    public static void add(Control control, String toolTip) {
        toolTips.put(control, new NormalToolTip(toolTip));
        control.addDisposeListener(new ToolTipRemover());
        control.addListener(SWT.MouseHover, new ToolTipDisplayer());
        // Clearing the native text keeps SWT from showing its own tool tip as well.
        control.setToolTipText(null);
    }
    public static void add(ToolItem item, String toolTip) {
        toolTips.put(item, new NormalToolTip(toolTip));
        item.addDisposeListener(new ToolTipRemover());
        item.addListener(SWT.MouseHover, new ToolTipDisplayer());
        item.setToolTipText(null);
    }

    /**
     * Walks the controls recursively and moves each non-empty native tool tip text into the map;
     * the composite's own text is cleared even when it was empty.
     */
    public static void addAll(Composite composite) {
        String text = composite.getToolTipText();
        composite.setToolTipText(null);
        if (text != null && text.length() > 0) {
            ToolTips.add(composite, text);
        }
        for (Control control : composite.getChildren()) {
            if (control instanceof Composite) {
                ToolTips.addAll((Composite) control);
            } else {
                text = control.getToolTipText();
                if (text != null && text.length() > 0) {
                    ToolTips.add(control, text);
                    control.setToolTipText(null);
                }
            }
        }

        // Tool items only get a map entry and no listener of their own; the hover listener added
        // to the toolbar here finds them through the item under the mouse.
        if (composite instanceof ToolBar) {
            composite.addDisposeListener(new ToolTipRemover());
            composite.addListener(SWT.MouseHover, new ToolTipDisplayer());
            composite.setToolTipText(null);
            for (ToolItem toolItem : ((ToolBar) composite).getItems()) {
                text = toolItem.getToolTipText();
                if (text != null && text.length() > 0) {
                    toolTips.put(toolItem, new NormalToolTip(text));
                    toolItem.setToolTipText(null);
                }
            }
        }
    }

    /**
     * Unlike the text variants, this leaves the native tool tip text as it is.
     */
    public static void add(Control control, NormalToolTipProvider provider) {
        toolTips.put(control, new NormalDynamicToolTip(provider));
        control.addDisposeListener(new ToolTipRemover());
        control.addListener(SWT.MouseHover, new ToolTipDisplayer());
    }
}
