/*
 * Base for a named configuration that is flagged as user-created or not. Subclasses report whether
 * a default exists and override resetToDefaults, which does nothing here.
 */
package com.sap.jvm.profiling.ui.widgets.common;

public abstract class Preset {

   private final String name;

   private final boolean isUserPreset;

   public Preset(String name, boolean userPreset) {
      this.name = name;
      this.isUserPreset = userPreset;
   }

   /**
    * @return the name of this configuration
    */
   public String getName() {
      return name;
   }

   public boolean isUserPreset() {
      return isUserPreset;
   }

   public abstract boolean hasDefault();

   public void resetToDefaults() {
   }
}
