/*
 * Resolves text of the form "module!name" by splitting at the first '!' and asking the dump's
 * module of that name for a symbol address or a field offset. The OrFail variants treat a result
 * of -1 as not found and throw instead of returning it.
 */
package com.sap.jvm.tools.dumps.impl.common;

import com.sap.jvm.tools.dumps.api.Dump;
import com.sap.jvm.tools.dumps.api.Module;
import com.sap.jvm.tools.dumps.api.SymbolResolver;

public class SymbolResolverImpl implements SymbolResolver {

   private final Dump dump;

   public SymbolResolverImpl(Dump dump) {
      this.dump = dump;
   }

   @Override
   public long getAddress(String symbol) {
      // The first '!' splits the text, so "m!a!b" gives module "m" and symbol "a!b".
      int exPos = symbol.indexOf('!');
      if (exPos < 0) {
         throw new RuntimeException("Missing '!' in symbol name " + symbol);
      }
      String moduleName = symbol.substring(0, exPos);
      String symbolName = symbol.substring(exPos + 1);

      Module module = dump.getModuleFromName(moduleName);

      return module.getSymbolAddress(symbolName);
   }

   @Override
   public int getOffset(String field) {
      int exPos = field.indexOf('!');
      if (exPos < 0) {
         throw new RuntimeException("Missing '!' in field " + field);
      }
      String moduleName = field.substring(0, exPos);

      // A '.' must appear after position 0, as in "m!Type.field"; it is only checked, and all text
      // after the '!' is passed to the module unchanged.
      int dotPos = field.lastIndexOf('.');
      if (dotPos <= 0) {
         throw new RuntimeException("Missing '.' in field " + field);
      }

      Module module = dump.getModuleFromName(moduleName);

      return module.getFieldOffset(field.substring(exPos + 1));
   }

   @Override
   public long getAddressOrFail(String symbol) throws RuntimeException {
      long result = getAddress(symbol);
      // -1 is the not-found value, so a symbol actually at that address cannot be told apart and
      // throws too.
      if (result == -1) {
         throw new RuntimeException("Could not find symbol " + symbol);
      }

      return result;
   }

   @Override
   public int getOffsetOrFail(String field) throws RuntimeException {
      int result = getOffset(field);
      if (result == -1) {
         throw new RuntimeException("Could not find field " + field);
      }

      return result;
   }

}
