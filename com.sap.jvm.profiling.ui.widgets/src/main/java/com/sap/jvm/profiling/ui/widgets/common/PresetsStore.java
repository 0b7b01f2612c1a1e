/*
 * Keeps presets in a map keyed by name and loads them lazily from an XML memento file in the
 * workspace directory on the first public call. Every change rewrites the whole file. Subclasses
 * turn a preset's settings into, and back from, a memento element; the name and user flag are
 * written here. A separate name set tracks the presets flagged as user presets. The public and
 * private methods are synchronized on the store, so checkInit, load and save never run
 * concurrently on the same instance.
 */
package com.sap.jvm.profiling.ui.widgets.common;

import com.sap.jvm.profiling.ui.runtime.ProfilingRuntime;
import com.sap.jvm.tracing.Trace;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.ui.IMemento;
import org.eclipse.ui.XMLMemento;

public abstract class PresetsStore<T extends Preset> {

   /**
    * File name resolved against the workspace directory in checkInit.
    */
   private final String                   FILE;

   private static final String            PRESETS            = "Presets";
   private static final String            PRESET             = "Preset";
   private static final String            PRESET_NAME        = "Name";
   private static final String            PRESET_USERFLAG    = "IsUser";

   private boolean                        initialized = false;
   private final HashMap<String, T> presets     = new HashMap<String, T>();
   private final HashSet<String>          userPresetNames    = new HashSet<String>();
   private File                           persistanceLocation;

   public PresetsStore(String fileName) {
      this.FILE = fileName;
   }

   /**
    * Adds a new preset to the store.
    * 
    * @param newPreset the new preset to store.
    */
   public synchronized void addPreset(T newPreset) {
      checkInit();
      presets.put(newPreset.getName(), newPreset);
      if (newPreset.isUserPreset()) {
         userPresetNames.add(newPreset.getName());
      }
      save();
   }

   /**
    * Resets the given preset to its default values.
    */
   public synchronized T resetPreset(String presetName) {
      checkInit();
      T preset = presets.get(presetName);
      if (preset != null && preset.hasDefault()) {
         preset.resetToDefaults();
         save();
      }
      
      return preset;
   }

   /**
    * @return an array with the names of the stored presets, optionally
    *         only of the user presets.
    */
   public synchronized String[] getAvailablePresetNames(boolean onlyUserPresets) {
      checkInit();
      // The names are copied into a new array in the set's unspecified order; PresetSelection
      // sorts them before showing them.
      Set<String> names = onlyUserPresets ? userPresetNames : presets.keySet();
      String[] result = names.toArray(new String[names.size()]);

      return result;
   }

   /**
    * Gets the store's parameter of a given name.
    * 
    * @param name  the name of the stored parameters to return.
    * @return the found parameters; <code>null</code> if not found.
    */
   public synchronized T getPreset(String name) {
      checkInit();
      return presets.get(name);
   }

   /**
    * Deletes a stored parameter from the store.
    * 
    * @param name  the name of the stored parameters to remove.
    */
   public synchronized void deletePreset(String name) {
      checkInit();
      T preset = presets.remove(name);
      if (preset != null && preset.isUserPreset()) {
         userPresetNames.remove(name);
      }
      save();
   }

   private synchronized void checkInit() {
      if (!initialized) {
         // The location is resolved on first use, so the profiling runtime must be available by
         // then.
         persistanceLocation = new File(ProfilingRuntime.getRuntime().getWorkspaceDirectory(), FILE);
         load();
         initialized = true;
      }
   }

   private synchronized void load() {
      presets.clear();

      try {
         XMLMemento root = null;
         // A missing file leaves the store empty. Any exception while reading is traced, keeping
         // the presets read so far.
         if (persistanceLocation.exists()) {
            root = XMLMemento.createReadRoot(new FileReader(persistanceLocation));
         }

         if (root == null) {
            // no stored configurations
            return;
         }

         IMemento[] presetElements = root.getChildren(PRESET);
         for (int i = 0; i < presetElements.length; i++) {
            loadPreset(presetElements[i]);
         }
      } catch (Exception e) {
         Trace.error("Could not load configuration presets.", e);
      }
   }

   private synchronized void loadPreset(IMemento presetElement) {
      String name = presetElement.getString(PRESET_NAME);
      
      String userFlag = presetElement.getString(PRESET_USERFLAG);
      // An element without the IsUser attribute counts as a user preset.
      boolean user = true;
      if (userFlag != null) {
         user = Boolean.parseBoolean(userFlag);
      }
      
      T preset = loadPresetSettings(name, user, presetElement);
      // The map key comes from the subclass-built preset, while the user set uses the name read
      // from the element.
      presets.put(preset.getName(), preset);
      if (user) {
         userPresetNames.add(name);
      }
   }
   
   public abstract T loadPresetSettings(String name, boolean userPreset, IMemento presetElement);

   public abstract void savePresetSettings(T preset, IMemento presetElement);

   private synchronized void save() {
      XMLMemento root = XMLMemento.createWriteRoot(PRESETS);

      for (T preset : presets.values()) {
         IMemento presetElement = root.createChild(PRESET);
         savePreset(presetElement, preset);
      }

      try {
         // A failed write is only traced; the in-memory presets stay as changed.
         root.save(new FileWriter(persistanceLocation));
      } catch (IOException e) {
         Trace.error("Could not save presets.", e);
      }
   }

   private synchronized void savePreset(IMemento presetElement, T preset) {
      presetElement.putString(PRESET_NAME, preset.getName());
      presetElement.putString(PRESET_USERFLAG, Boolean.toString(preset.isUserPreset()));
      savePresetSettings(preset, presetElement);
   }
}
