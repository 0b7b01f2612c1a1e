package com.sap.jvm.tools.dumps.api;

import com.sap.jvm.tools.dumps.impl.elf.ElfFile;
import com.sap.jvm.tools.dumps.impl.elf.hp.HPCore;
import com.sap.jvm.tools.dumps.impl.elf.linux.LinuxCore;
import com.sap.jvm.tools.dumps.impl.minidump.MiniDump;

import java.io.IOException;

/**
 * The factory for dump files.
 */
public final class DumpFactory {
  /**
   * Returns a dump for the given dump file.
   * 
   * @param dumpFile
   *          The path to the dump file.
   * @param symbolSearchPaths
   *          The paths where symbol files for shared libraries are located.
   * @return The corresponding dump file instance, or null if the file is not a supported dump.
   */
  public static Dump getDump(final String dumpFile, final String... symbolSearchPaths) throws IOException {
    // check for ELF files
    if (ElfFile.isElfFile(dumpFile)) {
      // check for HPCore
      HPCore hpCore = new HPCore(dumpFile);
      // An ELF file that is not an HP core is always returned as a LinuxCore, so null comes back
      // only for non-ELF input.
      if (hpCore.isHPCore()) {
        return hpCore;
      }

      // return a linux core
      return new LinuxCore(dumpFile, symbolSearchPaths);
    }

    // check for a mini dump
    MiniDump minDump = new MiniDump(dumpFile, symbolSearchPaths);
    if (minDump.isMiniDump()) {
      return minDump;
    }
    // This is closed only when it is rejected; a returned MiniDump stays open and belongs to the
    // caller.
    minDump.close();

    // return null
    return null;
  }
}
