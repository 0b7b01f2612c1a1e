/*
 * Builds an SWT page for choosing a profiling trace and editing its options: a preset bar on top,
 * a list of traces on the left and the selected trace's option page on the right. Each TraceItem
 * keeps its settings in a string-keyed CfgContext, and its "KEY_ENABLEMENT" value marks whether
 * that trace is switched on. The page keeps a LinkedHashMap from each item to its row widgets, and
 * that insertion order drives keyboard navigation, validity checks and export. Value changes go
 * from TraceItem.setValue to the page's propertyChange and on to the page's own listeners, which
 * the constructor uses to enable preset saving. TraceItem can also write its settings as JVM
 * command-line flags or JvmProf commands, and can save and restore them in a per-trace temp file.
 * Callers construct the page first and then add items with initAvailableProfilingTraces before
 * presets or selection are used.
 */
package com.sap.jvm.profiling.ui.cfg;

import com.sap.jvm.profiling.core.ProfilingCapabilities;
import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.method.command.RequestedMethodParameter;
import com.sap.jvm.profiling.method.response.MethodParameterIncludeType;
import com.sap.jvm.profiling.snapshot.filter.ProfilingFilterStoreEntry;
import com.sap.jvm.profiling.snapshot.filter.ProfilingMethodParameterGroupStore;
import com.sap.jvm.profiling.ui.cfg.presets.CfgPreset;
import com.sap.jvm.profiling.ui.cfg.presets.CfgPresetsStore;
import com.sap.jvm.profiling.ui.cfg.traces.AllocationCfgTraceItem;
import com.sap.jvm.profiling.ui.cfg.traces.IOCfgTraceItem;
import com.sap.jvm.profiling.ui.cfg.traces.MethodParameterCfgTraceItem;
import com.sap.jvm.profiling.ui.cfg.traces.NetworkCfgTraceItem;
import com.sap.jvm.profiling.ui.cfg.traces.PerformanceHotspotCfgTraceItem;
import com.sap.jvm.profiling.ui.cfg.traces.SynchronizationCfgTraceItem;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;
import com.sap.jvm.profiling.ui.runtime.ProfilingRuntime;
import com.sap.jvm.profiling.ui.widgets.common.PresetSelection;
import com.sap.jvm.profiling.ui.widgets.configuration.Configuration;
import com.sap.jvm.tracing.Trace;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.regex.Pattern;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;

/**
 * This implementation includes the complete UI page for the available profiling traces.
 */
public class CfgUIPage implements PresetSelection.ConfigurableWithPresets, PropertyChangeListener {

    /**
     * Builds six new items on every call. Their order here becomes the order of the rows and of
     * arrow-key navigation, because addTraceItem stores them in insertion order.
     */
    public static TraceItem[] createDefaultProfilingTraces() {
        return new TraceItem[] {
                new AllocationCfgTraceItem(),
                new PerformanceHotspotCfgTraceItem(),
                new MethodParameterCfgTraceItem(),
                new IOCfgTraceItem(),
                new SynchronizationCfgTraceItem(),
                new NetworkCfgTraceItem() };
    }

    /**
     * When true, the page uses bordered ViewForms, large images, a larger bold font and an inline
     * description for the selected row. When false, it uses group boxes and small images.
     */
    private boolean flatStyle;
    /**
     * When true, the rows use radio buttons and a click always selects its row instead of toggling
     * it.
     */
    private boolean radioSelection;
    /**
     * Three-column grid holding, for each trace, a button, an image label and a text label, plus
     * an optional full-width description row.
     */
    private Composite tracesClient;
    /**
     * Its content is swapped to the selected item's options composite. A null content shows an
     * empty options area.
     */
    private ViewForm optionsClient;
    /**
     * Bold font two points larger than the parent font. It is used for row text only in flat
     * style.
     */
    private Font fontStyled;
    /**
     * Receives a null event whenever an item value or the selection changes.
     */
    private final List<PropertyChangeListener> propertyListeners = new ArrayList<>();
    /**
     * Insertion order matters: the first entry is where Shift+Tab leaves the list, and the first
     * checked entry decides validity and export.
     */
    private final Map<TraceItem, ItemComponents> item2UIComponents = new LinkedHashMap<>();
    /**
     * Holds only the items whose isEnabled() was true when they were added. getNext and
     * getPrevious walk this list.
     */
    private final LinkedList<TraceItem> selectableItems = new LinkedList<>();
    /**
     * The item whose options page was last shown by selectionChanged. It is null before any
     * selection and after removeAllItems.
     */
    private TraceItem selectedItem;
    private PresetSelection presetSelection;

    /**
     * Constructor for the configuration page.
     * @param parent The page is created as child of this composite
     * @param flatStyle <code>true</code> If the page should be created with a flat UI style,
     *                  otherwise <code>false</code> can be used.
     * @param radioSelection <code>true</code> If only one trace can be selected, otherwise <code>false</code>
     */
    public CfgUIPage(Composite parent, boolean flatStyle, boolean radioSelection) {
        this.flatStyle = flatStyle;
        this.radioSelection = radioSelection;
        final Composite client = parent;
        // Replaces the parent's layout. The top area is pinned to the top edge at its natural
        // height, and the main area fills everything below it.
        client.setLayout(new FormLayout());

        final Composite topArea;
        final Composite mainArea;
        FormData formData;

        topArea = new Composite(client, SWT.NONE);
        formData = new FormData();
        formData.left = new FormAttachment(0);
        formData.right = new FormAttachment(100);
        formData.top = new FormAttachment(0);
        topArea.setLayoutData(formData);
        topArea.setLayout(new FillLayout());

        mainArea = new Composite(client, SWT.NONE);
        formData = new FormData();
        formData.left = new FormAttachment(0);
        formData.right = new FormAttachment(100);
        formData.bottom = new FormAttachment(100);
        // Attaching the top edge to topArea places the main area directly under the preset bar.
        formData.top = new FormAttachment(topArea);
        mainArea.setLayoutData(formData);

        // Passing this page lets PresetSelection call back into savePreset, loadPreset,
        // deletePreset and getAvailablePresetNames.
        presetSelection = new PresetSelection(topArea, SWT.NONE, this);
        presetSelection.setText(I18n._ts(TextType.XGRP, "Analysis settings"));
        presetSelection.setDeleteConfirmMessage(I18n._ts(TextType.XMSG, "Do you really want to delete analysis settings preset {0}?"));
        presetSelection.setOverwriteConfirmMessage(I18n._ts(TextType.XMSG, "Do you really want to change the analysis settings of preset {0}?"));
        // Registered before any outside listener, so the Save action is refreshed first on every
        // change. It is enabled only while isValidSelection holds.
        this.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                presetSelection.setEnableSave(isValidSelection());
            }

        });

        // Two columns: the trace list takes its natural width, and the options area grabs the
        // remaining width.
        mainArea.setLayout(new GridLayout(2, false));

        if (flatStyle) {
            final ViewForm tracecForm = new ViewForm(mainArea, SWT.FLAT | SWT.BORDER);
            tracecForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true));
            tracesClient = new Composite(tracecForm, SWT.NONE);
            tracesClient.addKeyListener(new KeyAdapter() {
            });
            // Focus is moved later through asyncExec so the current focus event finishes first.
            // Focus then goes to the selected row's button, or to the first tab stop when nothing
            // is selected.
            tracesClient.addListener(SWT.FocusIn, new Listener() {
                public void handleEvent(Event event) {
                    Display.getDefault().asyncExec(new Runnable() {
                        public void run() {
                            if (selectedItem != null) {
                                // selectedItem is always a key of the map here, because
                                // removeAllItems clears both together.
                                item2UIComponents.get(selectedItem).checkB.forceFocus();
                            } else {
                                tracesClient.traverse(SWT.TRAVERSE_TAB_NEXT);
                            }
                        }
                    });
                }
            });
            tracecForm.setContent(tracesClient);
        } else {
            final Group tracesGroup = new Group(mainArea, SWT.NONE);
            tracesGroup.setText(I18n._s(" Profiling Analysis"));
            tracesGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true));
            FillLayout layout = new FillLayout();
            layout.marginWidth = 5;
            layout.marginHeight = 5;
            tracesGroup.setLayout(layout);
            tracesClient = new Composite(tracesGroup, SWT.BORDER);
        }
        // Three columns match the row built by ItemComponents; each description area spans all
        // three.
        GridLayout layout = new GridLayout(3, false);
        layout.verticalSpacing = 2;
        layout.horizontalSpacing = 2;
        this.tracesClient.setLayout(layout);
        // Must be set before items are added, because ItemComponents copies this background onto
        // each row's widgets.
        this.tracesClient.setBackground(tracesClient.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));

        if (flatStyle) {
            final ViewForm optionsForm = new ViewForm(mainArea, SWT.FLAT | SWT.BORDER);
            optionsForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
            optionsClient = new ViewForm(optionsForm, SWT.FLAT);
            optionsForm.setContent(optionsClient);
        } else {
            final Group optionsGroup = new Group(mainArea, SWT.NONE);
            optionsGroup.setText(I18n._s("Analysis Options"));
            optionsGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
            FillLayout layout2 = new FillLayout();
            layout2.marginWidth = 5;
            layout2.marginHeight = 5;
            optionsGroup.setLayout(layout2);
            optionsClient = new ViewForm(optionsGroup, SWT.FLAT);
        }
        // No options page is shown until a trace is selected.
        this.optionsClient.setContent(null);

        // Derives a bold variant two points larger than the first font data of the parent. For
        // example, a 9-point parent font gives an 11-point bold font.
        FontData fData = parent.getFont().getFontData()[0];
        fData.setStyle(SWT.BOLD);
        fData.setHeight(fData.getHeight() + 2);
        fontStyled = new Font(parent.getDisplay(), fData);

        // The menu is set on tracesClient at the end of the constructor, before any item exists.
        // This matters because ItemComponents copies the parent's menu onto each row's labels when
        // the row is created.
        Menu ctxMenu = new Menu(tracesClient);
        final MenuItem exportAsCmdLineItem = new MenuItem(ctxMenu, SWT.PUSH);
        exportAsCmdLineItem.setImage(ProfilingIconsPlugin.getImage("navigation/cmd.gif"));
        exportAsCmdLineItem.setText(I18n._s("Export as Command Line Flags..."));
        // Enables the export entry only while at least one item has its enablement set, and stops
        // at the first one found.
        ctxMenu.addMenuListener(new MenuListener() {

            public void menuShown(MenuEvent e) {
                for (TraceItem i : item2UIComponents.keySet()) {
                    if (i.getBooleanValue("KEY_ENABLEMENT")) {
                        exportAsCmdLineItem.setEnabled(true);
                        return;
                    }
                }
                exportAsCmdLineItem.setEnabled(false);
            }

            public void menuHidden(MenuEvent e) {}

        });
        exportAsCmdLineItem.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // Exports only the first enabled item in map order. The dialog is opened with a
                // null parent.
                for (TraceItem i : item2UIComponents.keySet()) {
                    if (i.getBooleanValue("KEY_ENABLEMENT")) {
                        CfgExportCommandLineDialog.openDialog(null, i);
                        return;
                    }
                }
            }

        });

        final MenuItem exportAsJvmProfItem = new MenuItem(ctxMenu, SWT.PUSH);
        exportAsJvmProfItem.setImage(ProfilingIconsPlugin.getImage("navigation/export_for_jvm_prof.png"));
        exportAsJvmProfItem.setText(I18n._s("Export as JvmProf Commands"));
        // Same rule as the first entry: enabled only while some item is enabled.
        ctxMenu.addMenuListener(new MenuListener() {

            public void menuShown(MenuEvent e) {
                for (TraceItem i : item2UIComponents.keySet()) {
                    if (i.getBooleanValue("KEY_ENABLEMENT")) {
                        exportAsJvmProfItem.setEnabled(true);
                        return;
                    }
                }
                exportAsJvmProfItem.setEnabled(false);
            }

            public void menuHidden(MenuEvent e) {}

        });
        exportAsJvmProfItem.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // Opens the JvmProf export for the first enabled item in map order.
                for (TraceItem i : item2UIComponents.keySet()) {
                    if (i.getBooleanValue("KEY_ENABLEMENT")) {
                        CfgExportJvmProfDialog.openDialog(null, i);
                        return;
                    }
                }
            }

        });
        this.tracesClient.setMenu(ctxMenu);
    }

    public void savePreset(String presetName) {
        // Presets saved from the preset bar are always stored as user presets.
        savePreset(presetName, true);
    }

    public void deletePreset(String presetName) {
        CfgPresetsStore.getInstance().deletePreset(presetName);
    }

    public String[] getAvailablePresetNames() {
        // Returns whatever the shared store reports, called with the flag set to true.
        return CfgPresetsStore.getInstance().getAvailablePresetNames(true);
    }

    public void savePreset(String name, boolean userPreset) {
        // Collects each item's cloneContext() result keyed by trace type. If two items shared a
        // type, the later one in map order would win.
        HashMap<ProfilingTraceType, CfgContext> traceSettings = new HashMap<ProfilingTraceType, CfgContext>();
        for (TraceItem item : item2UIComponents.keySet()) {
            // The private config field of the nested class is reachable here because TraceItem is
            // nested in this class.
            traceSettings.put(item.getTraceType(), item.config.cloneContext());
        }
        CfgPreset newPreset = new CfgPreset(name, traceSettings, userPreset);
        CfgPresetsStore.getInstance().addPreset(newPreset);
    }

    public void loadPreset(String name) {
        final CfgPreset preset = CfgPresetsStore.getInstance().getPreset(name);

        // An unknown preset name is ignored silently: nothing changes and no listener is notified.
        if (preset == null) {
            return;
        }

        Map<ProfilingTraceType, CfgContext> settings = preset.getSettings();

        for (TraceItem item : item2UIComponents.keySet()) {
            // Items with no entry in the preset keep their current settings.
            CfgContext itemSettings = settings.get(item.getTraceType());
            if (itemSettings != null) {
                // Uses the single-argument setDataMap, so an item's readOnly flag is left as it
                // was.
                item.setDataMap(itemSettings.cloneContext().getDataMap());
                this.tracesClient.layout();
            }
        }


        // Pushes the loaded enablement values into the buttons and the editable state of the
        // filter fields.
        refreshStates();

        // Notifies once after all items are updated, so the Save action is re-evaluated against
        // the loaded preset.
        notifyPropertyListeners();
    }

    public boolean hasDefault(String presetName) {
        // Presets have no defaults, so PresetSelection is told there is nothing to reset to.
        return false;
    }


    public void loadDefaults(String presetName) {
        // No support for defaults

    }

    /**
     * Returns the information if just one trace can be selected.
     * @return <code>true</code> If only one trace can be selected, otherwise <code>false</code>
     */
    public boolean isRadioSelectionMode() {
        return radioSelection;
    }

    /**
     * Returns the information if the current selection is valid.
     * @return <code>true</code> If the current selection is valid, otherwise <code>false</code>
     */
    public boolean isValidSelection() {

        // Only the first checked row in map order decides validity. For example, with check boxes
        // and rows A and B both checked, only A.isValid() counts. With nothing checked the
        // selection counts as valid.
        for (Entry<TraceItem, ItemComponents> item : item2UIComponents.entrySet()) {
            if (item.getValue().isSelected()) {
                return item.getKey().isValid();
            }
        }

        return true;
    }

    /**
     * Returns an appropriate message that indicates why the current selection is not valid.
     * @return Message that indicates why the current selection is not valid
     */
    public String getInvalidMessage() {
        // Mirrors isValidSelection: returns the message of the first checked row, or null when no
        // row is checked.
        for (Entry<TraceItem, ItemComponents> item : item2UIComponents.entrySet()) {
            if (item.getValue().isSelected()) {
                return item.getKey().getInvalidMessage();
            }
        }

        return null;
    }

    /**
     * Returns null for a null item, for an item not in selectableItems, such as a disabled one,
     * and for the last item; there is no wrap-around. With the list [A, B, C], getNext(B) is C and
     * getNext(C) is null.
     */
    private TraceItem getNext(TraceItem item) {
        if (item != null) {
            int idx = this.selectableItems.indexOf(item);
            if (idx != -1 && this.selectableItems.getLast() != item) {
                return this.selectableItems.get(idx + 1);
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Mirror of getNext. With [A, B, C], getPrevious(B) is A and getPrevious(A) is null.
     */
    private TraceItem getPrevious(TraceItem item) {
        if (item != null) {
            int idx = this.selectableItems.indexOf(item);
            if (idx != -1 && this.selectableItems.getFirst() != item) {
                return this.selectableItems.get(idx - 1);
            } else {
                return null;
            }
        } else {
            return null;
        }
    }


    /**
     * Adds the available profiling traces
     * @param capabilities Capabilities passed to each trace, ignored if <code>null</code>
     *
     * @param config Configuration object to restore old configuration for the JVM that is currently profiled.
     *               If the parameter is <code>null<code>, only the default configuration will be used
     */
    public void initAvailableProfilingTraces(ProfilingCapabilities capabilities, Configuration config) {
        // Creates new item instances on every call, so calling it again without removeAllItems
        // adds a second set of rows.
        TraceItem[] items = createDefaultProfilingTraces();
        for (TraceItem item : items) {
            // Capabilities are set before addTraceItem, so they are already in place when the
            // item's options page is built.
            if (capabilities != null) {
                item.setCapabilities(capabilities);
            }
            addTraceItem(item, config);
        }
    }

    /**
     * Syncs every row with its stored enablement. A read-only item keeps its filter fields
     * non-editable even when enabled. Because setSelection(true) forces focus, the last enabled
     * row ends up with keyboard focus.
     */
    public void refreshStates() {
        for (Entry<TraceItem, ItemComponents> i : item2UIComponents.entrySet()) {
            boolean selection = i.getKey().getBooleanValue("KEY_ENABLEMENT");
            i.getValue().setSelection(selection);
            i.getKey().enableStateChanged(i.getKey().readOnly ? false : selection);
        }
    }

    /**
     * Returns all available trace items in this configuration page.
     * @return The items shown in the configuration page
     */
    public TraceItem[] getTraceItems() {
        // Returns the items in the order they were added.
        return this.item2UIComponents.keySet().toArray(new TraceItem[this.item2UIComponents.size()]);
    }

    /**
     * Returns the trace item with the given configuration item.
     * @param configurationKey Key of the configuration category
     * @return Instance of TraceItem with the given configuration category, otherwise <code>null</code>
     */
    public TraceItem getTraceItem(String configurationKey) {
        // Linear search that compares each item's trace-type key. Returns the first match, or null
        // when none matches.
        for (TraceItem item : this.item2UIComponents.keySet()) {
            if (item.getTraceType().asKey().equals(configurationKey)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Enables this item as the current selection.
     * @param item The trace item to select
     */
    public void setSelection(TraceItem item) {
        // Forces the item on even if it is already enabled, and turns off every other item. A null
        // argument clears the selection and the options area.
        selectionChanged(item, true);
    }

    /**
     * Adds a profiling trace to the configuration page
     * @param item Profiling trace configuration item
     * @param config Configuration object to restore old configuration for the JVM that is currently profiled.
     *               If the parameter is <code>null<code>, only the default configuration will be used.
     */
    private void addTraceItem(final TraceItem item, Configuration config) {
        // The back-reference lets dataMapChanged find this item's row. Registering the page as
        // listener routes the item's value changes to the page's listeners.
        item.page = this;
        item.addPropertyChangeListener(this);

        // A state saved for this configuration takes precedence over the defaults. It does not
        // carry the enablement value, so a restored item keeps whatever enablement its context
        // already had. When config is null or nothing could be restored, the item's initial data
        // is used if it has any.
        if (config == null || !item.restoreOptionState(config)) {
            // No old configuration available, load default data
            if (item.getInitialConfigData() != null) {
                item.config.setDataMap(item.getInitialConfigData());
            }
        }
        // Attached only after the initial data is set, because dataMapChanged looks up this item's
        // row, which does not exist yet at this point.
        item.config.addContextListener(item);

        // The options composite stays hidden until selectionChanged or showOpionPage makes it the
        // content of optionsClient.
        Composite cmp = new Composite(optionsClient, SWT.NONE);
        cmp.setLayout(new FillLayout());
        // Built before the row, so that the filter text fields exist before any later data-map
        // update writes into them.
        item.createOptionPage(cmp);
        // Appends the button, the image label, the text label and an optional description to the
        // three-column grid, in that order.
        final ItemComponents uiItem = new ItemComponents(tracesClient, cmp, item.getDescription());

        uiItem.lblImage.setImage(flatStyle ? item.getImage() : item.getSmallImage());
        uiItem.lblTxt.setFont(flatStyle ? fontStyled : uiItem.lblImage.getFont());
        uiItem.lblTxt.setText(item.getText());

        // Any mouse release moves focus to the list. Only button 1, the left button, changes the
        // selection, toggling the row unless radio mode is on.
        uiItem.addMouseListener(new MouseAdapter() {
            public void mouseUp(MouseEvent e) {
                tracesClient.forceFocus();
                if (e.button == 1) {
                    selectionChanged(item, false);
                }
            }
        });

        // Runs after the selection listener that the ItemComponents constructor registered
        // earlier, since SWT notifies listeners in the order they were added. Checking a row turns
        // off every other enabled item, so one click leaves at most one item enabled even in
        // check-box mode. The new value is stored last, which notifies listeners.
        uiItem.checkB.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                boolean selection = ((Button) e.getSource()).getSelection();
                item.enableStateChanged(item.readOnly ? false : selection);
                if (selection) {
                    for (Entry<TraceItem, ItemComponents> i : item2UIComponents.entrySet()) {
                        if (item != i.getKey() && i.getKey().getBooleanValue("KEY_ENABLEMENT")) {
                            i.getKey().enableStateChanged(false);
                            i.getKey().setValue("KEY_ENABLEMENT", false);
                            i.getValue().setSelection(false);
                        }
                    }
                }
                item.setValue("KEY_ENABLEMENT", selection);
            }
        });

        // The initial button state comes from the stored enablement, whether it was restored or
        // taken from the defaults.
        uiItem.setSelection(item.getBooleanValue("KEY_ENABLEMENT"));
        uiItem.setEnable(item.isEnabled());
        if (item.isEnabled()) {
            // Disabled items are left out of arrow-key navigation.
            selectableItems.add(item);
        }
        // Registered before the setDataMap call below, so a data-map callback can find the row.
        item2UIComponents.put(item, uiItem);
        // Hands the item's current map back to its context now that the row and the context
        // listener both exist, so the row and the filter fields can be refreshed from the stored
        // values.
        item.setDataMap(item.getDataMap());

        tracesClient.layout();
    }

    /**
     * Removes all profiling traces and options from this configuration page.
     */
    public void removeAllItems() {
        // The options area is cleared first so it never shows a composite that is about to be
        // disposed.
        optionsClient.setContent(null);

        for (ItemComponents comps : item2UIComponents.values()) {
            // Disposes each row's button, labels and options composite.
            comps.dispose();
        }
        item2UIComponents.clear();
        selectableItems.clear();
        selectedItem = null;
        // Description areas are not disposed by ItemComponents.dispose, so every remaining child
        // of the list is disposed here.
        for (Control cl : tracesClient.getChildren()) {
            cl.dispose();
        }
        tracesClient.layout();
    }

    /**
     * Adds a property event listener.
     */
    public void addPropertyChangeListener(PropertyChangeListener propertyListener) {
        // A listener that is already registered, by equals, is not added again.
        if (propertyListeners.indexOf(propertyListener) == -1) {
            propertyListeners.add(propertyListener);
        }
    }

    /**
     * Property event listener that delegates all events as coming from this page to classes that
     * are registered as listeners for this object.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        // The incoming event is dropped; listeners are told only that something changed.
        notifyPropertyListeners();
    }

    private void notifyPropertyListeners() {
        for (PropertyChangeListener l : propertyListeners) {
            // Listeners receive a null event and must not read it.
            l.propertyChange(null);
        }
    }

    /**
     * Clears every row and every item's enablement first, so at most one item is enabled
     * afterwards. In toggle mode the new state is the opposite of the state before clearing. For
     * example, clicking enabled row A turns A off, while clicking B when A is on turns A off and B
     * on.
     */
    private void selectionChanged(TraceItem selection, boolean forceSelection) {
        final boolean wasSelected;
        if (selection == null) {
            wasSelected = false;
        } else {
            // Read before the loop below resets it to false.
            wasSelected = selection.getBooleanValue("KEY_ENABLEMENT");
        }

        for (Entry<TraceItem, ItemComponents> item : item2UIComponents.entrySet()) {
            item.getValue().setVisibleDescription(false);
            item.getValue().setSelection(false);
            // Each changed value also notifies the page's listeners through the item's listener,
            // in addition to the final notification at the end.
            item.getKey().setValue("KEY_ENABLEMENT", false);
        }

        // Set even when the row was toggled off, so the options page stays on the clicked item.
        selectedItem = selection;
        if (selection == null) {
            this.optionsClient.setContent(null);
        } else {
            ItemComponents uiItem = item2UIComponents.get(selection);
            // The description is shown only in flat style. DescrArea reports a zero size
            // otherwise, and the layout call below applies the change.
            uiItem.setVisibleDescription(flatStyle);
            if (isRadioSelectionMode() || forceSelection) {
                uiItem.setSelection(true);
                selection.enableStateChanged(!selection.readOnly);
                selection.setValue("KEY_ENABLEMENT", true);
            } else {
                uiItem.setSelection(!wasSelected);
                selection.enableStateChanged(selection.readOnly ? false : !wasSelected);
                selection.setValue("KEY_ENABLEMENT", !wasSelected);
            }
            // Shows the clicked item's options page whether it ended up enabled or not.
            this.optionsClient.setContent(uiItem.optionsComposite);
        }

        tracesClient.layout();
        notifyPropertyListeners();
    }

    /**
     * Groups the widgets of one row in the trace list. listener holds the shared mouse listener so
     * that setEnable can detach it from the image label and attach it again.
     */
    private class ItemComponents {
        Button checkB;
        Label lblImage, lblTxt;
        DescrArea descrText;
        Composite optionsComposite;
        MouseListener listener;

        public ItemComponents(Composite parent, Composite optionsComposite, String description) {
            // The button style follows the page's radioSelection mode. The button has no text of
            // its own; the labels beside it carry the image and the name.
            this.checkB = new Button(parent, (radioSelection ? SWT.RADIO : SWT.CHECK) | SWT.FLAT);
            this.lblImage = new Label(parent, SWT.NONE);
            this.lblTxt = new Label(parent, SWT.NONE);
            this.optionsComposite = optionsComposite;
            // The text label takes any spare width. The description sits on its own row spanning
            // all three columns.
            lblTxt.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
            if (description != null && description.length() > 0) {
                this.descrText = new DescrArea(parent, description);
                this.descrText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1));
            }

            // The row's widgets copy the list background so each row blends into the list.
            checkB.setBackground(parent.getBackground());
            lblImage.setBackground(parent.getBackground());
            lblTxt.setBackground(parent.getBackground());
            // The menu is copied once, at creation, so it must already be set on the parent; the
            // constructor sets it before any row is added.
            this.lblTxt.setMenu(parent.getMenu());
            this.lblImage.setMenu(parent.getMenu());
            // Draws the focus rectangle around the text label while the button has focus, because
            // the button itself has no text to show focus on.
            this.lblTxt.addListener(SWT.Paint, new Listener() {
                public void handleEvent(Event event) {
                    GC gc = event.gc;
                    if (ItemComponents.this.checkB.isFocusControl()) {
                        Rectangle rect = lblTxt.getBounds();
                        gc.drawFocus(0, 0, rect.width, rect.height);
                    }
                }
            });
            // Repaints the label so the focus rectangle appears or disappears.
            checkB.addFocusListener(new FocusListener() {
                public void focusLost(FocusEvent e) {
                    ItemComponents.this.lblTxt.redraw();
                }
                public void focusGained(FocusEvent e) {
                    ItemComponents.this.lblTxt.redraw();
                }
            });
            // Reacts only when the button becomes checked. It finds the owning item by identity
            // and selects it unless it is already selectedItem. Programmatic setSelection calls do
            // not fire this event in SWT, so selectionChanged cannot re-enter it.
            checkB.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    if (ItemComponents.this.checkB.getSelection()) {
                        for (Entry<TraceItem, ItemComponents> entry : item2UIComponents.entrySet()) {
                            if (entry.getValue() == ItemComponents.this) {
                                if (selectedItem != entry.getKey()) {
                                    selectionChanged(entry.getKey(), false);
                                }
                                return;
                            }
                        }

                    }
                }
            });
            // Shift+Tab on the first row is cancelled and replayed later from the list container,
            // so focus leaves the list instead of moving to another row. Tab keeps its default
            // behaviour. The arrow keys move the selection relative to selectedItem, not the
            // focused row, and do nothing at either end.
            checkB.addTraverseListener(new TraverseListener() {
                public void keyTraversed(TraverseEvent e) {
                    switch (e.detail) {
                    case SWT.TRAVERSE_TAB_PREVIOUS:
                        // The first row is found by identity against the first value in map order.
                        if (item2UIComponents.values().iterator().next() == ItemComponents.this) {
                            e.doit = false;
                            Display.getDefault().asyncExec(new Runnable() {
                                public void run() {
                                    ItemComponents.this.checkB.getParent().traverse(SWT.TRAVERSE_TAB_PREVIOUS);
                                }
                            });
                        } else {
                            e.doit = true;
                        }
                        break;
                    case SWT.TRAVERSE_TAB_NEXT:
                        e.doit = true;
                        break;
                    case SWT.TRAVERSE_ARROW_PREVIOUS : {
                        TraceItem prevItem = getPrevious(selectedItem);
                        if (prevItem != null) {
                            selectionChanged(prevItem, true);
                        }
                        break;
                    } case SWT.TRAVERSE_ARROW_NEXT : {
                        TraceItem nextItem = getNext(selectedItem);
                        if (nextItem != null) {
                            selectionChanged(nextItem, true);
                        }
                        break;
                    }
                    }
                }
            });

            // Accessible name is the trace text, the image has no name
            checkB.getAccessible().addAccessibleListener(new AccessibleAdapter() {
                @Override
                public void getName(AccessibleEvent e) {
                    // Only the button itself is named, using the owning item's display text; the
                    // name stays unset if the row is no longer in the map.
                    if (e.childID == ACC.CHILDID_SELF) {
                        for (Entry<TraceItem, ItemComponents> entry : item2UIComponents.entrySet()) {
                            if (entry.getValue() == ItemComponents.this) {
                                e.result = entry.getKey().getText();
                                return;
                            }
                        }
                    }
                }
            });
            lblImage.getAccessible().addAccessibleListener(new AccessibleAdapter() {
                @Override
                public void getName(AccessibleEvent e) {
                    // A null name means the image is not announced separately from the button.
                    e.result = null;
                }
            });
        }

        /**
         * The listener is removed first so repeated calls never register it twice. A disabled row
         * loses its image click handling, while the button and the text label are disabled
         * instead.
         */
        public void setEnable(boolean enable) {
            checkB.setEnabled(enable);
            lblTxt.setEnabled(enable);
            lblImage.removeMouseListener(listener);
            if (enable) {
                lblImage.addMouseListener(listener);
            }
        }

        /**
         * The description area is not disposed here; removeAllItems disposes it together with the
         * other children of the list.
         */
        public void dispose() {
            checkB.dispose();
            lblImage.dispose();
            lblTxt.dispose();
            optionsComposite.dispose();
        }

        /**
         * One listener is shared by the button and both labels, and it is stored for setEnable.
         */
        public void addMouseListener(MouseAdapter mouseListener) {
            this.listener = mouseListener;
            checkB.addMouseListener(listener);
            lblImage.addMouseListener(listener);
            lblTxt.addMouseListener(listener);
        }

        /**
         * Selecting a row highlights its label in the system selection colours and moves keyboard
         * focus to its button, so every programmatic selection also moves focus.
         */
        public void setSelection(boolean selection) {
            checkB.setSelection(selection);
            if (selection) {
                lblTxt.setBackground(tracesClient.getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION));
                lblTxt.setForeground(tracesClient.getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT));
                checkB.forceFocus();
            } else {
                // Restores the list's own colours when the row is not selected.
                lblTxt.setBackground(tracesClient.getBackground());
                lblTxt.setForeground(tracesClient.getForeground());
            }
        }

        public void showOpionPage() {
            // Swaps in the options page only when this row is checked and both widgets are still
            // alive, so a data change on an unchecked item leaves the current options page alone.
            if (optionsClient != null && !optionsClient.isDisposed() && isSelected() && !this.optionsComposite.isDisposed()) {
                optionsClient.setContent(optionsComposite);
            }
        }

        public boolean isSelected() {
            // Reads the button state, not the stored enablement; the two can differ until they are
            // synced.
            return this.checkB.getSelection();
        }

        /**
         * Only records the flag. It takes effect at the next layout, when computeSize reads it.
         */
        public void setVisibleDescription(boolean visible) {
            this.descrText.show = visible;

        }

        /**
         * Pale box holding a wrapping grey label, with 1 pixel of padding outside and 3 by 5
         * pixels inside.
         */
        private class DescrArea extends Composite {
            private boolean show = false;

            public DescrArea(Composite parent, String description) {
                super(parent, SWT.FLAT);
                FillLayout layout = new FillLayout();
                layout.marginWidth = 1;
                layout.marginHeight = 1;
                setLayout(layout);
                Composite margin = new Composite(this, SWT.NONE);
                layout = new FillLayout();
                layout.marginHeight = 3;
                layout.marginWidth = 5;
                margin.setLayout(layout);
                margin.setBackground(new Color(parent.getDisplay(), 255, 255, 235));
                Label text = new Label(margin, SWT.WRAP);
                text.setForeground(text.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
                text.setBackground(margin.getBackground());
                text.setText(description);
            }

            @Override
            public Point computeSize(int wHint, int hHint, boolean changed) {
                // When shown, the width is the parent's width minus 10, so the wrapping label
                // computes the height for that width. For a 300-pixel-wide list the height is
                // computed for 290 pixels. When hidden, the area takes no space.
                if (show) {
                    return super.computeSize(getParent().getSize().x - 10, hHint, changed);
                }

                return new Point(0, 0);
            }

        }
    }

    /**
     * A single trace type to be shown in the configuration dialog. Each profiling trace configuration
     * contains a configuration page, an error text and a description.
     */
    public static abstract class TraceItem implements CfgContextListener, CfgExportJvmProfDialog.ExportJvmProfProvider,
            CfgExportCommandLineDialog.ExportCmdLineProvider {
        /**
         * JVM flags written by the command-line export. The keys that end in "=" take a value that
         * is appended directly after them.
         */
        private static final String ARG_PROFILING = "-XX:+Profiling";
        private static final String ARG_PRF_FILE = "-XX:ProfilingFilename=";

        private static final String ARG_MPT_TRC = "-XX:+ProfilingParameterTrace";
        private static final String ARG_MPT_CPU_TIME = "-XX:+ProfilingTraceCpuTimeInMethodParameters";
        private static final String ARG_MPT_ELAPSED_TIME = "-XX:+ProfilingTraceElapsedTimeInMethodParameters";
        private static final String ARG_MPT_STACK_TRACE = "-XX:+ProfilingTraceStackTraceInMethodParameters";
        private static final String ARG_MPT_NAME = "-XX:ProfilingParameterTraceName=";
        private static final String ARG_MPT_METHOD = "-XX:ProfilingParameterTraceMethod=";
        private static final String ARG_MPT_DESCR = "-XX:ProfilingParameterTraceDescription=";
        private static final String ARG_MPT_WITH_OVERWRITTEN = "-XX:ProfilingParameterTraceWithOverwritten=";
        private static final String ARG_MPT_ONLY_DECLARED = "-XX:ProfilingParameterTraceOnlyDeclaredClass=";
        private static final String ARG_MPT_IDX = "-XX:ProfilingParameterTraceParameterIndex=";
        private static final String ARG_MPT_MOD = "-XX:ProfilingParameterTraceModifiers=";

        private static final String ARG_IGNORE_UNRECOGNIZED = "-XignoreUnrecognizedOptions";
        private static final String ARG_THREAD_FILTER = "-XX:ProfilingThreadFilter=";

        /**
         * Keywords for the JvmProf export; the keys that end in "=" take a value.
         */
        private static final String JPC_PROFILING = "start profiling";
        private static final String JPC_PRF_FILE = "dest=";
        private static final String JPC_USER = "user=";
        private static final String JPC_SESSION = "session=";
        private static final String JPC_REQUEST = "request=";
        private static final String JPC_APPLICATION = "application=";
        private static final String JPC_TENANT = "tenant=";
        private static final String JPC_SPEC = "spec=";
        private static final String JPC_METHOD = "method=";
        private static final String JPC_INDEX = "index=";
        private static final String JPC_MODIFIER = "modifier=";
        private static final String JPC_INCLUDE = "includeType=";
        private static final String JPC_DESCR = "description=";

        /**
         * Holds this item's settings by string key; the page reads and writes them through
         * setValue and the getters.
         */
        private final CfgContext config = new CfgContext();
        /**
         * Set by addTraceItem; until then it is null, and dataMapChanged cannot run.
         */
        private CfgUIPage page;
        /**
         * Set only by setDataMap with saveEnabledOptions true. A read-only item never makes its
         * filter fields editable.
         */
        private boolean readOnly; /* options stay non-editable */
        private final List<PropertyChangeListener> itemPropertyListeners = new ArrayList<>();
        /**
         * Starts false, so notifyConfigurationPageProperyChange stays silent until dataMapChanged
         * has run at least once; from then on it is false only during that callback.
         */
        private boolean notifyListeners;

        /**
         * Subclasses set this to false to build the options page without the five filter fields.
         * appendJvmProfFilterCommands and isAnyThreadFilterDefined read those fields directly, so
         * they need them to have been created by createOptionPage.
         */
        protected boolean allowThreadFilters = true;

        /**
         * Created only by createOptionPage, and only when allowThreadFilters is true.
         */
        private Text txtUser, txtSession, txtApplication, txtRequest, txtTenant;

        /**
         * Created lazily by getBoldFont and reused for every later control.
         */
        private Font boldFont;

        /**
         * Any of these characters in a value (a closing bracket, quotes, brackets, &, |, ;, :,
         * space, tab, $, %, !, * or =) causes key and value to be wrapped in double quotes
         * together. For example, the key plus "C:\a b.prf" is quoted because of the colon and the
         * space, while "out.prf" is not.
         */
        private static Pattern unsafeOptionCharacters = Pattern.compile("[]\"\\()&|;: \t'$%!*=]");
        /**
         * Matches the empty string, "*" and "**", which all count as no filter for that field.
         */
        private static Pattern emptyThreadFilter = Pattern.compile("()|([*])|([*][*])");
        private ProfilingCapabilities capabilities;

        /**
         * Returns the display text of the current trace.
         * @return Display text of the trace
         */
        public abstract String getText();

        /**
         * Returns the large image for this trace.
         * @return The large image
         */
        public abstract Image getLargeImage();

        /**
         * Returns the disabled large image for this trace.
         * @return A disabled large image
         */
        public abstract Image getLargeImageDisabled();

        /**
         * Returns an image to be used as wizard title for this trace item.
         * @return Image for the wizard title
         */
        public abstract Image getWizardImage();

        /**
         * Returns the image used in the flat style configuration page to represent this item.
         * @return Image for this trace item used in the configuration
         */
        public abstract Image getImage();

        /**
         * Returns the small image used in the configuration page.
         * @return Image for the configuration page
         */
        public abstract Image getSmallImage();

        /**
         * Returns the textual description for this trace.
         * @return Description of this trace
         */
        public abstract String getDescription();

        /**
         * @return the default configuration data for this profiling option
         */
        public abstract Map<String, String> getInitialConfigData();


        /**
         * Retrieve the ProfilingTraceType for this trace item.
         * @return ProfilingTraceType which is handled from this trace type
         */
        public abstract ProfilingTraceType getTraceType();

        /**
         * Appends the VM options for this profiling option.
         */
        protected void createVmOptions(StringBuilder options, String prfFile, boolean singleLine) {
            // Each option is followed by a space or a newline. With "out.prf" and singleLine true
            // this writes "-XX:+Profiling -XX:ProfilingFilename=out.prf ". A blank file name
            // leaves the filename option out.
            appendVMOption(ARG_PROFILING, options, singleLine);

            if (prfFile != null && prfFile.trim().length() > 0) {
                appendVMOption(ARG_PRF_FILE, prfFile, options, singleLine);
            }
        }

        protected static void appendVMOption(String option, StringBuilder options, boolean singleLine) {
            options.append(option);
            // Every option, including the last one, is followed by a separator, so the output ends
            // with a space or a newline.
            options.append(singleLine ? ' ' : '\n');
        }

        protected static void appendVMOption(String key, String value, StringBuilder options, boolean singleLine) {
            // Key and value are quoted as one token. An empty value gives, for example, a quoted
            // "-XX:ProfilingParameterTraceModifiers=" with nothing after the equals sign.
            if (value.length() == 0               /* always quote empty arguments. */
                    || unsafeOptionCharacters.matcher(value).find()) /* quote unsafe special characters. */ {
                options.append('"');
                options.append(key);
                options.append(value);
                options.append('"');
            } else {
                options.append(key);
                options.append(value);
            }

            options.append(singleLine ? ' ' : '\n');
        }

        protected static void appendVMOption(String key, boolean value, StringBuilder options, boolean singleLine) {
            // Booleans are written as "true" or "false" and then go through the same quoting rule.
            appendVMOption(key, String.valueOf(value), options, singleLine);
        }

        protected static void appendVMOption(String key, int value, StringBuilder options, boolean singleLine) {
            appendVMOption(key, String.valueOf(value), options, singleLine);
        }

        /**
         * Appends the JvmProf commands for this profiling option.
         */
        protected void createJvmProfCommands(StringBuilder options, String prfFile) {
            // Writes the start command, an optional destination and then a newline. With "out.prf"
            // this gives "start profiling dest=out.prf " followed by a newline.
            appendJvmProfCommand(JPC_PROFILING, options);

            if (prfFile != null && prfFile.trim().length() > 0) {
                appendJvmProfCommand(JPC_PRF_FILE, prfFile, options);
            }

            options.append('\n');
        }

        protected static void appendJvmProfCommand(String key, boolean value, StringBuilder options) {
            appendJvmProfCommand(key, String.valueOf(value), options);
        }

        protected static void appendJvmProfCommand(String key, int value, StringBuilder options) {
            appendJvmProfCommand(key, String.valueOf(value), options);
        }

        protected static void appendJvmProfCommand(String key, String value, StringBuilder options) {
            // JvmProf values use the same quoting rule as VM options and are always separated by
            // spaces.
            appendVMOption(key, value, options, true);
        }

        protected static void appendJvmProfCommand(String command, StringBuilder options) {
            options.append(command);
            options.append(' ');
        }

        protected void appendJvmProfFilterCommands(StringBuilder options) {
            // Reads the live text fields, not the stored context. A blank value or "*" is skipped,
            // but "**" is written, unlike in appendThreadFilterOptions.
            String user = txtUser.getText().trim();
            if (user != null && user.length() > 0 && !user.equals("*")) {
                appendJvmProfCommand(JPC_USER, user, options);
            }
            String session = txtSession.getText().trim();
            if (session != null && session.length() > 0 && !session.equals("*")) {
                appendJvmProfCommand(JPC_SESSION, session, options);
            }
            String request = txtRequest.getText().trim();
            if (request != null && request.length() > 0 && !request.equals("*")) {
                appendJvmProfCommand(JPC_REQUEST, request, options);
            }
            String application = txtApplication.getText().trim();
            if (application != null && application.length() > 0 && !application.equals("*")) {
                appendJvmProfCommand(JPC_APPLICATION, application, options);
            }
            String tenant = txtTenant.getText().trim();
            if (tenant != null && tenant.length() > 0 && !tenant.equals("*")) {
                appendJvmProfCommand(JPC_TENANT, tenant, options);
            }
        }

        protected void appendJVmProfMPTCommands(StringBuilder options) {
            // For each parameter writes spec, an optional single-line description, method, index,
            // the lower-case include type and one modifier entry per modifier, all separated by
            // spaces. No newline is added here.
            for (RequestedMethodParameter param : getMethodParameters()) {
                appendJvmProfCommand(JPC_SPEC, param.getName(), options);
                if (param.getDescription() != null && param.getDescription().length() > 0) {
                    appendJvmProfCommand(JPC_DESCR, asSingleLine(param.getDescription()), options);
                }
                appendJvmProfCommand(JPC_METHOD, param.getMethod(), options);
                appendJvmProfCommand(JPC_INDEX, param.getIndex(), options);
                appendJvmProfCommand(JPC_INCLUDE, param.getIncludeType().name().toLowerCase(), options);
                for (String mod : param.getModifiers()) {
                    appendJvmProfCommand(JPC_MODIFIER, mod, options);
                }
            }
        }

        /**
         * Null becomes an empty string, and each carriage return or line feed becomes a space, so
         * "a\r\nb" becomes "a  b".
         */
        private static String asSingleLine(String str) {
            if (str == null) {
                return "";
            }
            return str.replace('\r', ' ').replace('\n', ' ');
        }

        /**
         * Built from the stored values, not the text fields, in the order user, request, session,
         * application, tenant, joined with " && ". For example, user "adm*" and tenant "t1" give
         * "user=adm* && tenant=t1". Since the filter contains spaces and "=", it is written
         * quoted, after the flag for ignoring unrecognized options. When every field is empty, "*"
         * or "**", nothing is written.
         */
        protected void appendThreadFilterOptions(StringBuilder options, boolean singleLine) {
            CfgContext ctx = getConfigurationContext();
            StringBuilder filter = new StringBuilder();
            if (!emptyThreadFilter.matcher(ctx.getStringValue("KEY_USER_FILTER")).matches()) {
                filter.append("user=" + ctx.getStringValue("KEY_USER_FILTER"));
            }
            if (!emptyThreadFilter.matcher(ctx.getStringValue("KEY_REQUEST_FILTER")).matches()) {
                if (filter.length() != 0) {
                    filter.append(" && ");
                }
                filter.append("request=" + ctx.getStringValue("KEY_REQUEST_FILTER"));
            }
            if (!emptyThreadFilter.matcher(ctx.getStringValue("KEY_SESSION_FILTER")).matches()) {
                if (filter.length() != 0) {
                    filter.append(" && ");
                }
                filter.append("session=" + ctx.getStringValue("KEY_SESSION_FILTER"));
            }
            if (!emptyThreadFilter.matcher(ctx.getStringValue("KEY_APPLICATION_FILTER")).matches()) {
                if (filter.length() != 0) {
                    filter.append(" && ");
                }
                filter.append("application=" + ctx.getStringValue("KEY_APPLICATION_FILTER"));
            }
            if (!emptyThreadFilter.matcher(ctx.getStringValue("KEY_TENANT_FILTER")).matches()) {
                if (filter.length() != 0) {
                    filter.append(" && ");
                }
                filter.append("tenant=" + ctx.getStringValue("KEY_TENANT_FILTER"));
            }
            if (filter.length() > 0) {
                appendVMOption(ARG_IGNORE_UNRECOGNIZED, options, singleLine);
                appendVMOption(ARG_THREAD_FILTER, filter.toString(), options, singleLine);
            }
        }

        /**
         * Writes nothing when there are no parameters. Otherwise the four trace switches are
         * written once, followed by seven options per parameter.
         */
        protected void appendMPTVmOptions(StringBuilder options, boolean singleLine) {
            List<RequestedMethodParameter> params = getMethodParameters();
            if (!params.isEmpty()) {
                appendVMOption(ARG_MPT_TRC, options, singleLine);
                appendVMOption(ARG_MPT_CPU_TIME, options, singleLine);
                appendVMOption(ARG_MPT_ELAPSED_TIME, options, singleLine);
                appendVMOption(ARG_MPT_STACK_TRACE, options, singleLine);
                for (RequestedMethodParameter param : getMethodParameters()) {
                    appendVMOption(ARG_MPT_NAME, param.getName(), options, singleLine);
                    appendVMOption(ARG_MPT_DESCR, asSingleLine(param.getDescription()), options, singleLine);
                    appendVMOption(ARG_MPT_METHOD, param.getMethod(), options, singleLine);
                    appendVMOption(ARG_MPT_IDX, param.getIndex(), options, singleLine);
                    appendVMOption(ARG_MPT_WITH_OVERWRITTEN, param.getIncludeType() == MethodParameterIncludeType.INCLUDE_OVERWRITTEN, options, singleLine);
                    appendVMOption(ARG_MPT_ONLY_DECLARED, param.getIncludeType() == MethodParameterIncludeType.ONLY_DECLARED_CLASS, options, singleLine);
                    // Joins the modifiers with ":" and then drops the leading colon. For example,
                    // ["public", "static"] gives ":public:static", which becomes "public:static"
                    // and is quoted because of the colon. An empty list gives an empty value,
                    // which is also quoted.
                    StringBuilder mods = new StringBuilder();
                    for (int i = 0; i < param.getModifiers().size(); i++) {
                        mods.append(':');
                        mods.append(param.getModifiers().get(i));
                    }
                    appendVMOption(ARG_MPT_MOD, mods.substring(Math.min(mods.length(), 1)), options, singleLine);
                }
            }
        }

        /**
         * Unlike the instance version, this always writes the profiling flag and the four trace
         * switches, even for null or empty entries. Entries that are not method parameters are
         * skipped, and null modifiers give an empty value.
         */
        public static void appendMPTVmOptions(ProfilingFilterStoreEntry[] entries, StringBuilder options, String prfFile, boolean singleLine) {
            appendVMOption(ARG_PROFILING, options, singleLine);

            if (prfFile != null && prfFile.trim().length() > 0) {
                appendVMOption(ARG_PRF_FILE, prfFile, options, singleLine);
            }
            appendVMOption(ARG_MPT_TRC, options, singleLine);
            appendVMOption(ARG_MPT_CPU_TIME, options, singleLine);
            appendVMOption(ARG_MPT_ELAPSED_TIME, options, singleLine);
            appendVMOption(ARG_MPT_STACK_TRACE, options, singleLine);
            if (entries != null) {
                for (ProfilingFilterStoreEntry entry : entries) {
                    if (entry.isMethodParameter()) {
                        appendVMOption(ARG_MPT_NAME, entry.getName(), options, singleLine);
                        appendVMOption(ARG_MPT_DESCR, asSingleLine(entry.getDescription()), options, singleLine);
                        appendVMOption(ARG_MPT_METHOD, entry.getMethod(), options, singleLine);
                        appendVMOption(ARG_MPT_IDX, entry.getParameterIndex(), options, singleLine);
                        appendVMOption(ARG_MPT_WITH_OVERWRITTEN, entry.getParameterIncludeType() == MethodParameterIncludeType.INCLUDE_OVERWRITTEN, options, singleLine);
                        appendVMOption(ARG_MPT_ONLY_DECLARED, entry.getParameterIncludeType() == MethodParameterIncludeType.ONLY_DECLARED_CLASS, options, singleLine);
                        StringBuilder mods = new StringBuilder();
                        if (entry.getParameterModifiers() != null) {
                            for (String modifier : entry.getParameterModifiers()) {
                                mods.append(':');
                                mods.append(modifier);
                            }
                            appendVMOption(ARG_MPT_MOD, mods.substring(Math.min(mods.length(), 1)), options, singleLine);
                        } else {
                            appendVMOption(ARG_MPT_MOD, "", options, singleLine);
                        }
                    }
                }
            }
        }

        /**
         * Writes two lines: the start-profiling line, then "start method parameter trace" followed
         * by the spec groups. entries must be non-null, and every entry is written, with no
         * isMethodParameter check.
         */
        public static void appendJVmProfMPTCommands(ProfilingFilterStoreEntry[] entries, String prfFile, StringBuilder options) {
            appendJvmProfCommand(JPC_PROFILING, options);

            if (prfFile != null && prfFile.trim().length() > 0) {
                appendJvmProfCommand(JPC_PRF_FILE, prfFile, options);
            }

            options.append('\n');

            appendJvmProfCommand("start method parameter trace", options);
            for (ProfilingFilterStoreEntry entry : entries) {
                appendJvmProfCommand(JPC_SPEC, entry.getName(), options);
                if (entry.getDescription() != null && entry.getDescription().length() > 0) {
                    appendJvmProfCommand(JPC_DESCR, asSingleLine(entry.getDescription()), options);
                }
                appendJvmProfCommand(JPC_METHOD, entry.getMethod(), options);
                appendJvmProfCommand(JPC_INDEX, entry.getParameterIndex(), options);
                appendJvmProfCommand(JPC_INCLUDE, entry.getParameterIncludeType().name().toLowerCase(), options);
                if (entry.getParameterModifiers() != null) {
                    for (String mod : entry.getParameterModifiers()) {
                        appendJvmProfCommand(JPC_MODIFIER, mod, options);
                    }
                }
            }

            options.append('\n');
        }

        /**
         * Loads this item's XML text into the runtime's shared method-parameter store and returns
         * what lookUpInGlobalStore reports. No stored data, or a null lookup result, gives an
         * empty immutable list.
         */
        protected List<RequestedMethodParameter> getMethodParameters() {
            String mptData = getConfigurationContext().getStringValue("KEY_METHOD_PARAMETERS");
            if (mptData != null && mptData.trim().length() > 0) {
                ProfilingMethodParameterGroupStore<?> store = ProfilingRuntime.getRuntime().getMethodParameterGroupStore();
                store.loadFromXMLSerializedRepresentation(mptData);

                List<RequestedMethodParameter> params = store.lookUpInGlobalStore();
                if (params != null) {
                    return params;
                }
            }
            return Collections.emptyList();
        }

        /**
         * The base version writes only the start-profiling line; overriding createJvmProfCommands
         * changes what this returns.
         */
        public String exportJvmProfConfiguration(String destinationPath) {
            StringBuilder options = new StringBuilder();
            createJvmProfCommands(options, destinationPath);
            return options.toString();
        }

        public String exportCmdLineConfiguration(String destinationPath, boolean singleLine) {
            StringBuilder options = new StringBuilder();
            // The base version writes only the profiling flag and the optional filename;
            // overriding createVmOptions changes what this returns.
            createVmOptions(options, destinationPath, singleLine);
            return options.toString();
        }

        /**
         * Reads the live text fields. A field counts as defined when it is non-blank and not "*";
         * here "**" counts as defined.
         */
        protected boolean isAnyThreadFilterDefined() {
            String txt = txtUser.getText().trim();
            if (txt != null && txt.length() > 0 && !txt.equals("*")) {
                return true;
            }
            txt = txtSession.getText().trim();
            if (txt != null && txt.length() > 0 && !txt.equals("*")) {
                return true;
            }
            txt = txtApplication.getText().trim();
            if (txt != null && txt.length() > 0 && !txt.equals("*")) {
                return true;
            }
            txt = txtRequest.getText().trim();
            if (txt != null && txt.length() > 0 && !txt.equals("*")) {
                return true;
            }
            txt = txtTenant.getText().trim();
            if (txt != null && txt.length() > 0 && !txt.equals("*")) {
                return true;
            }

            return false;
        }

        /**
         * Sub classes can specify if the current configuration is valid or not to indicate
         * that the configuration is not valid in the UI.
         * @return <code>true</code> If the configuration is valid, otherwise <code>false</code>
         */
        public boolean isValid() {
            return true;
        }

        /**
         * If <code>isValid</code> returns <code>false</code> an appropriate message that indicates
         * the problem with the current configuration can be shown for this trace item.
         * @return <code>null</code> If the trace item is valid, otherwise an appropriate error message
         */
        public String getInvalidMessage() {
            return null;
        }


        protected static class PageParts {
            public Composite annotationFilterPart;
            public Composite mainPart;
            public Composite body;
        }

        /**
         * Implementations can call this method in order to fill the given parent composite with a
         * configuration page used to configure the profiling trace.
         * @return The parts of the created page: the thread filter part, the main part and the body
         *         containing both.
         */
        protected PageParts createOptionPage(Composite parent) {
            // Returns a one-column body holding two parts. The first part uses three columns, each
            // row a bold label with a text field spanning two columns; the second part is left
            // without a layout for the subclass to fill. The first part is created even when
            // filters are off, and then stays empty.
            Composite main = new Composite(parent, SWT.NONE);
            main.setLayout(new GridLayout());
            Composite cmp = new Composite(main, SWT.NONE);
            cmp.setLayout(new GridLayout(3, false));
            cmp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
            if (allowThreadFilters) {
                createLabel(cmp, I18n._s("User"), true).setToolTipText(I18n._s("Report profiling data only for users which match this pattern."));

                txtUser = createText(cmp, null, new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
                txtUser.addModifyListener(new ModifyListener() {
                    public void modifyText(ModifyEvent e) {
                        setValue("KEY_USER_FILTER", txtUser.getText());
                    }
                });
                // The modify listener is added before this call, so setText writes the same value
                // back through setValue, which makes no change because setValue skips equal
                // values.
                txtUser.setText(getStringValue("KEY_USER_FILTER"));

                createLabel(cmp, I18n._s("Session"), true).setToolTipText(I18n._s("Report profiling data only for sessions which match this pattern."));
                txtSession = createText(cmp, null, new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
                txtSession.addModifyListener(new ModifyListener() {
                    public void modifyText(ModifyEvent e) {
                        setValue("KEY_SESSION_FILTER", txtSession.getText());
                    }
                });
                txtSession.setText(getStringValue("KEY_SESSION_FILTER"));

                createLabel(cmp, I18n._s("Request"), true).setToolTipText(I18n._s("Report profiling data only for requests which match this pattern."));

                txtRequest = createText(cmp, null, new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
                txtRequest.addModifyListener(new ModifyListener() {
                    public void modifyText(ModifyEvent e) {
                        setValue("KEY_REQUEST_FILTER", txtRequest.getText());
                    }
                });
                txtRequest.setText(getStringValue("KEY_REQUEST_FILTER"));

                createLabel(cmp, I18n._s("Application"), true).setToolTipText(I18n._s("Report profiling data only for applications which match this pattern."));
                txtApplication = createText(cmp, null, new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
                txtApplication.addModifyListener(new ModifyListener() {
                    public void modifyText(ModifyEvent e) {
                        setValue("KEY_APPLICATION_FILTER", txtApplication.getText());
                    }
                });
                txtApplication.setText(getStringValue("KEY_APPLICATION_FILTER"));

                createLabel(cmp, I18n._s("Tenant"), true).setToolTipText(I18n._s("Report profiling data only for tenants which match this pattern."));
                txtTenant = createText(cmp, null, new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
                txtTenant.addModifyListener(new ModifyListener() {
                    public void modifyText(ModifyEvent e) {
                        setValue("KEY_TENANT_FILTER", txtTenant.getText());
                    }
                });
                txtTenant.setText(getStringValue("KEY_TENANT_FILTER"));
            }

            PageParts parts = new PageParts();
            parts.annotationFilterPart = cmp;

            cmp = new Composite(main, SWT.NONE);
            cmp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
            parts.mainPart = cmp;

            parts.body = main;
            return parts;
        }

        /**
         * Returns the profiling capabilities for the given profiling configuration.
         * @return Capabilities for this profiling configuration
         */
        public ProfilingCapabilities getCapabilities() {
            return capabilities;
        }

        /**
         * Sets the profiling capabilities for this configuration.
         * @param capabilities Capabilities for this profiling configuration
         */
        public void setCapabilities(ProfilingCapabilities capabilities) {
            this.capabilities = capabilities;
        }

        /**
         * Subclasses return false to disable the row and keep it out of arrow-key navigation.
         */
        protected boolean isEnabled() {
            return true;
        }

        /**
         * Returns the default serialized data for the given profiling trace.
         * @return Default serialized data from the preference store
         */
        public String getDefaultSerializedData() {
            IPreferenceStore store = ProfilingRuntime.getPreferenceStore();
            // Looks up the default string stored under this trace type's key in the runtime
            // preference store.
            return store.getDefaultString(getTraceType().asKey());
        }

        /**
         * Notification of the UI components that the enable state for this profiling configuration changed.
         * @param enable <code>true</code> If the thread filter fields shall be editable
         */
        protected void enableStateChanged(boolean enable) {
            // Only toggles whether the filter text can be edited; the fields stay visible and can
            // still take focus.
            if (allowThreadFilters) {
                txtUser.setEditable(enable);
                txtSession.setEditable(enable);
                txtApplication.setEditable(enable);
                txtRequest.setEditable(enable);
                txtTenant.setEditable(enable);
            }
        }


        /**
         * Called when values in the configuration have changed, updates the local UI data.
         * @param key Key of the changed value
         */
        protected void configValueUpdate(String key) {
            // Copies one stored value into its text field, showing "*" for null or empty. The
            // field's modify listener then stores "*". Keys other than the five filters are
            // ignored.
            if (allowThreadFilters) {
                String value = getStringValue(key);
                if (key.equals("KEY_USER_FILTER")) {
                    value = getStringValue("KEY_USER_FILTER");
                    if (value == null || value.equals("")) {
                        value = "*";
                    }
                    txtUser.setText(value);
                } else if (key.equals("KEY_SESSION_FILTER")) {
                    value = getStringValue("KEY_SESSION_FILTER");
                    if (value == null || value.equals("")) {
                        value = "*";
                    }
                    txtSession.setText(value);
                } else if (key.equals("KEY_APPLICATION_FILTER")) {
                    value = getStringValue("KEY_APPLICATION_FILTER");
                    if (value == null || value.equals("")) {
                        value = "*";
                    }
                    txtApplication.setText(value);
                } else if (key.equals("KEY_REQUEST_FILTER")) {
                    value = getStringValue("KEY_REQUEST_FILTER");
                    if (value == null || value.equals("")) {
                        value = "*";
                    }
                    txtRequest.setText(value);
                } else if (key.equals("KEY_TENANT_FILTER")) {
                    value = getStringValue("KEY_TENANT_FILTER");
                    if (value == null || value.equals("")) {
                        value = "*";
                    }
                    txtTenant.setText(value);
                }
            }
        }

        /**
         * Derived classes may return the contained configuration context.
         */
        public CfgContext getConfigurationContext() {
            return this.config;
        }

        /**
         * Listening to configuration context changes.
         */

        public final void contextCleared(Map<String, String> emptyData) {}

        public final void contextClearing(Map<String, String> data) {}

        /**
         * Notifications are suppressed while the fields are refreshed, and the finally block turns
         * them back on even if a refresh throws. For the enablement key this updates the row, may
         * swap in the options page and sets editability; any other key goes to configValueUpdate.
         * Values are read from config, not from newMap, and the page and row must already exist.
         */
        public final void dataMapChanged(Map<String, String> oldMap, Map<String, String> newMap) {
            notifyListeners = false;
            try {
                for (Entry<String, String> entry : newMap.entrySet()) {
                    if (entry.getKey().equals("KEY_ENABLEMENT")) {
                        boolean selection = config.getBooleanValue(entry.getKey());
                        ItemComponents itemComponents = page.item2UIComponents.get(this);
                        itemComponents.setSelection(selection);
                        itemComponents.showOpionPage();
                        enableStateChanged(readOnly ? false : selection);
                    } else {
                        configValueUpdate(entry.getKey());
                    }
                }
            } finally {
                notifyListeners = true;
            }
        }

        /**
         * Single-value changes do not refresh the UI; only a replaced data map does.
         */
        public final void valueChanded(String key, String oldValue, String newValue) {}

        /**
         * Sets the specified value for the given key in the (persistence) context map.
         * @param key The key of the (persistence) context map to set a new value
         * @param value The value for the given key in the (persistence) context map
         */
        public void setValue(String key, boolean value) {
            // Stores and notifies only on a real change, so widgets that write back an unchanged
            // value cause no events.
            if (config.getBooleanValue(key) != value) {
                config.setValue(key, value);
                notifyConfigurationPageProperyChange();
            }
        }

        /**
         * Sets the specified value for the given key in the (persistence) context map.
         * @param key The key of the (persistence) context map to set a new value
         * @param value The value for the given key in the (persistence) context map
         */
        public void setValue(String key, String value) {
            // The current stored value for the key must be non-null, because equals is called on
            // it.
            if (!config.getStringValue(key).equals(value)) {
                config.setValue(key, value);
                notifyConfigurationPageProperyChange();
            }
        }

        /**
         * Gets the boolean value for the given key from the (persistence) context map.
         * @param key The key of the (persistence) context map to return the value
         */
        public boolean getBooleanValue(String key) {
            return config.getBooleanValue(key);
        }

        /**
         * Gets the String value for the given key from the (persistence) context map.
         * @param key The key of the (persistence) context map to return the value
         */
        public String getStringValue(String key) {
            return config.getStringValue(key);
        }

        protected Map<String, String> getDataMap() {
            // Returns the context's own map; restoreOptionState writes into it directly, without
            // any listener being told.
            return config.getDataMap();
        }

        public Map<String, String> getDataMapCopy() {
            // The copy is taken entry by entry into a new HashMap, so changes to the returned map
            // do not touch the item's settings.
            Map<String, String> copy = new HashMap<>();
            for (Entry<String, String> e : config.getDataMap().entrySet()) {
                copy.put(e.getKey(), e.getValue());
            }
            return copy;
        }

        /**
         * Replaces the contained data with the given map.
         * @param data Inserted data instance.
         */
        public void setDataMap(Map<String, String> data) {
            setDataMap(data, false);
        }

        /**
         * Replaces the contained data with the given map.
         * @param data Inserted data instance.
         * @param saveEnabledOptions Specify if the enable state shall be overwritten.
         */
        public void setDataMap(Map<String, String> data, boolean saveEnabledOptions) {
            // Marks the item read-only when the data's enablement value parses as true, in any
            // letter case. A missing value gives false.
            if (saveEnabledOptions) {
                // an enabled option in the given data makes this item read-only
                this.readOnly = Boolean.parseBoolean(data.get("KEY_ENABLEMENT"));
            }
            config.setDataMap(data);
        }

        /**
         * Converts serializable internal data (the Map) into a String.
         */
        public String serializeToString() {
            return this.config.serializeToString();
        }

        /**
         * UI dependent method to save a state of the options UI for this trace item.
         * The data is persisted in a temporary file.
         */
        public void saveOptionsState(Configuration cfg) {
            try {
                // The file is named after the trace type's enum constant name, inside the
                // configuration's temp directory, and is overwritten on each save. I/O errors are
                // logged, not thrown.
                File tmpFile = new File(ProfilingRuntime.getRuntime().getConfigurationTempDir(cfg), getTraceType().name());
                FileWriter writer = new FileWriter(tmpFile);
                writer.write(this.config.serializeToString());
                writer.flush();
                writer.close();
            } catch (IOException e) {
                Trace.error("The trace item state could not be saved!", e);
            }
        }

        /**
         * Restores the options state saved by <code>saveOptionsState</code>, except the enable state.
         * @return <code>true</code> If a saved state was restored, otherwise <code>false</code>
         */
        protected boolean restoreOptionState(Configuration cfg) {
            // Reads the whole file in chunks of 1024 characters. Every key except the enablement
            // key is copied straight into the context map, so the item starts disabled unless its
            // existing context says otherwise. Returns true only when deserialization yields data;
            // any exception is logged and gives false, and addTraceItem then falls back to the
            // defaults.
            try {
                File tmpFile = new File(ProfilingRuntime.getRuntime().getConfigurationTempDir(cfg), getTraceType().name());
                if (tmpFile.exists()) {
                    FileReader reader = new FileReader(tmpFile);
                    try {
                        StringBuilder builder = new StringBuilder();
                        char[] buffer = new char[1024];
                        int length = 0;
                        while ((length = reader.read(buffer)) != -1) {
                            builder.append(buffer, 0, length);
                        }
                        CfgContext data = CfgContext.deserializeFromString(new String(builder.toString()));
                        if (data != null) {
                            for (Entry<String, String> e : data.getDataMap().entrySet()) {
                                // disable by default
                                if (!e.getKey().equals("KEY_ENABLEMENT")) {
                                    config.getDataMap().put(e.getKey(), e.getValue());
                                }
                            }
                            return true;
                        } else {
                            return false;
                        }
                    } finally {
                        reader.close();
                    }
                } else {
                    return false;
                }
            } catch (Exception e) {
                Trace.error("The trace item state could not be loaded!", e);
                return false;
            }
        }

        public Label createLabel(Composite parent, String text, boolean bold) {
            Label lbl = new Label(parent, SWT.NONE);
            if (text != null) {
                lbl.setText(text);
            }
            if (bold) {
                lbl.setFont(getBoldFont(lbl));
            }
            return lbl;
        }
        public Label createSeparator(Composite parent) {
            return new Label(parent, SWT.HORIZONTAL | SWT.SEPARATOR);
        }
        public Label createSpace(Composite parent) {
            return new Label(parent, SWT.NONE);
        }

        /**
         * Created once from the first control passed in, using its font name and height in bold,
         * and reused for every later control.
         */
        protected Font getBoldFont(Control parent) {
            if (boldFont == null) {
                FontData fData = parent.getFont().getFontData()[0];
                boldFont = new Font(parent.getDisplay(), fData.getName(), fData.getHeight(), SWT.BOLD);
            }

            return boldFont;
        }


        public Button createCheckButton(Composite parent, String text) {
            return createCheckButton(parent, text, false);
        }

        public Button createCheckButton(Composite parent, String text, boolean bold) {
            Button button = new Button(parent, SWT.CHECK);
            if (text != null) {
                button.setText(text);
            }
            if (bold) {
                button.setFont(getBoldFont(button));
            }
            return button;
        }

        public Button createRadioButton(Composite parent, String text, boolean bold) {
            Button button = new Button(parent, SWT.RADIO);
            if (text != null) {
                button.setText(text);
            }
            if (bold) {
                button.setFont(getBoldFont(button));
            }
            return button;
        }

        /**
         * The text field sits inside a bordered ViewForm, and the layout data goes on that form.
         * The returned text field is what callers edit, but its position is controlled by its
         * parent form.
         */
        public Text createText(Composite parent, String text, Object layoutData) {
            ViewForm form = new ViewForm(parent, SWT.FLAT | SWT.BORDER);
            Text txt = new Text(form, SWT.FLAT);
            if (text != null) {
                txt.setText(text);
            }
            form.setContent(txt);
            if (layoutData != null) {
                form.setLayoutData(layoutData);
            }
            return txt;
        }

        public Composite createComposite(Composite parent) {
            return new Composite(parent, SWT.NONE);
        }

        public void paintBordersFor(Composite filter) {}

        /**
         * Adds a property event listener to this trace item.
         */
        public void addPropertyChangeListener(PropertyChangeListener propertyListener) {
            // A listener already registered, by equals, is not added again.
            if (itemPropertyListeners.indexOf(propertyListener) == -1) {
                itemPropertyListeners.add(propertyListener);
            }
        }

        /**
         * Notifies all listeners for this trace item registered listeners
         */
        protected void notifyConfigurationPageProperyChange() {
            // Listeners receive a null event. Nothing is sent while notifyListeners is false,
            // which is the case before the first dataMapChanged and during each one.
            if (notifyListeners) {
                for (PropertyChangeListener l : itemPropertyListeners) {
                    l.propertyChange(null);
                }
            }
        }
    }
}
