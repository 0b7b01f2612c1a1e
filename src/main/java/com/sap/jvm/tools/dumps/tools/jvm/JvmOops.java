package com.sap.jvm.tools.dumps.tools.jvm;

import com.sap.jvm.tools.dumps.api.MemoryCallback;

import java.util.HashMap;
import java.util.HashSet;

public final class JvmOops extends DumpContentHolder {

	private final int symbolOopLengthOffset;
	private final int symbolOopNameOffset;
	private final int klassNameOffset;
	private final long symbolKlassAddress;
	private final long klassKlassAddress;
	private final long compilerICHolderKlassAddress;
	private final long constantPoolKlassAddress;
	private final long constantPoolCacheKlassAddress;
	private final long methodKlassAddress;
	private final long methodDataKlassAddress;
	private final long constMethodKlassAddress;
	private final long arrayKlassKlassAddress;
	private final long instanceKlassKlassAddress;
	private final long objArrayKlassKlassAddress;
	private final long systemObjArrayKlassKlassAddress;
	private final long typeArrayKlassKlassAddress;
	private final int klassOopOffset;
	private final int arrayLengthOffset;
	private final int layoutHelperOffset;
	
	private final HashMap<Long, Integer> shiftCache;
	
	private final Jvm jvm; 
	
	/**
	 * Resolves every field offset and well-known klass oop once, so the lookups below are plain
	 * address comparisons and reads.
	 */
	JvmOops(Jvm jvm) {
		super(jvm.getDump());
		
		this.jvm = jvm;
		
		this.symbolOopLengthOffset = this.getOffset("jvm!symbolOopDesc._length");
		this.symbolOopNameOffset = this.getOffset("jvm!symbolOopDesc._body");
		this.klassNameOffset = this.getOffset("jvm!Klass._name");
		this.klassOopOffset =  this.getOffset("jvm!oopDesc._klass");
		this.arrayLengthOffset = this.getOffset("jvm!arrayOopDesc._length");

		// getAddress gives the location of the Universe field; the extra memory.getAddress reads
		// the klass oop stored there, which is the value the is...Klass checks compare against.
		this.klassKlassAddress = this.memory.getAddress(this.getAddress("jvm!Universe::_klassKlassObj"));
		this.compilerICHolderKlassAddress = this.memory.getAddress(this.getAddress("jvm!Universe::_compiledICHolderKlassObj"));
		this.constantPoolKlassAddress = this.memory.getAddress(this.getAddress("jvm!Universe::_constantPoolKlassObj"));
		this.constantPoolCacheKlassAddress = this.memory.getAddress(this.getAddress("jvm!Universe::_constantPoolCacheKlassObj"));
		this.symbolKlassAddress = this.memory.getAddress(this.getAddress("jvm!Universe::_symbolKlassObj"));
		this.methodKlassAddress = this.memory.getAddress(this.getAddress("jvm!Universe::_methodKlassObj"));
		this.methodDataKlassAddress = this.memory.getAddress(this.getAddress("jvm!Universe::_methodDataKlassObj"));
		this.constMethodKlassAddress = this.memory.getAddress(this.getAddress("jvm!Universe::_constMethodKlassObj"));
		this.arrayKlassKlassAddress = this.memory.getAddress(this.getAddress("jvm!Universe::_arrayKlassKlassObj"));
		this.instanceKlassKlassAddress = this.memory.getAddress(this.getAddress("jvm!Universe::_instanceKlassKlassObj"));
		this.objArrayKlassKlassAddress = this.memory.getAddress(this.getAddress("jvm!Universe::_objArrayKlassKlassObj"));
		this.systemObjArrayKlassKlassAddress = this.memory.getAddress(this.getAddress("jvm!Universe::_systemObjArrayKlassObj"));
		this.typeArrayKlassKlassAddress = this.memory.getAddress(this.getAddress("jvm!Universe::_typeArrayKlassKlassObj"));
		
		this.layoutHelperOffset = this.getOffset("jvm!Klass._layout_helper");
		
		this.shiftCache = new HashMap<Long, Integer>();		
	}
	
	/**
	 * 
	 * @param address an object address
	 * @return the klass oop of the passed object
	 */
	public long getKlassOop(long address) {
		// Reads the klass pointer from the object header. The caller must pass a mapped oop
		// address, because no check is made here.
		return this.memory.getAddress(address + this.klassOopOffset);
	}
	
	/**
	 * 
	 * @param address an address of a symbol oop
	 * @return the string represented by the symbol oop as utf-8 string
	 */
	public String getSymbolOopContent(long address) {
		assert this.isSymbolKlass(getKlassOop(address));
		// The length is read as an unsigned 16-bit value, so a symbol body holds 0 to 65535 UTF-8
		// bytes.
		return this.memory.getUTF8String(address + this.symbolOopNameOffset, this.memory.getUint16(address + this.symbolOopLengthOffset));
	}
	
	/**
	 * 
	 * @param address a klass oop
	 * @return the address of the name symbol oop of the klass oop
	 */
	public long getKlassOopName(long address) {
		// A name of 0 means the klass has no name symbol. Callers must test for 0 before calling
		// getSymbolOopContent.
		return this.memory.getAddress(this.klassOopToKlass(address) + this.klassNameOffset);
	}

	/**
	 * 
	 * @param address a klass oop
	 * @return the address of the klass wrapped by the klass oop
	 */
	public long klassOopToKlass(long address) {
		// The klass starts two address-sized words after the klass oop, for example +16 with
		// 8-byte addresses. klassToKlassOop is the exact inverse.
		return address + 2 * this.memory.getAddressSize();
	}
	
	public long klassToKlassOop(long address) {
		return address - 2 * this.memory.getAddressSize();
	}
	
	
	
	/**
	 * iterates over all entries in the system dictionary and calls the call back with the address of the entries
	 * @param callback 
	 */
	public void visitKlassOops(MemoryCallback callback) {
		// Walks every bucket chain of the system dictionary. A bucket with no entries is 0 and is
		// skipped, and each chain ends at a 0 next pointer.
		long dictAddress = getAddress("jvm!SystemDictionary::_dictionary");
		int oopEntryOffset = getOffset("jvm!HashtableEntry._literal");
		int nextEntryOffset = getOffset("jvm!BasicHashtableEntry._next");
		int hashTableSizeOffset = getOffset("jvm!BasicHashtable._table_size");
		int hashTableBucketsOffset = getOffset("jvm!BasicHashtable._buckets");
		long dict = this.memory.getAddress(dictAddress);
		int nrOfBuckets = this.memory.getInt32(dict + hashTableSizeOffset);
		long buckets = this.memory.getAddress(dict + hashTableBucketsOffset);
		for (int i = 0; i < nrOfBuckets; i++) {
			long bucket = this.memory.getAddress(buckets + i * this.memory.getAddressSize());
			while (bucket != 0) {
				long klassOop = this.memory.getAddress(bucket + oopEntryOffset);
				// The next pointer is read before the callback runs, so the walk does not depend
				// on what the callback does.
				bucket = this.memory.getAddress(bucket + nextEntryOffset);			
				callback.visitAddress(klassOop);
			}
		}
	}
	
	
	/**
	 * checks if an oop is one of the klasses in the system dictionary
	 * @param address
	 * @return true if the oop is one of the klasses in the system dictionary, otherwise false
	 */
	public boolean isInSystemDictionary(final long address) {
		// A one-element array lets the anonymous callback set the result, since it can only
		// capture final locals. The walk always visits every entry, even after a match.
		final boolean[] result = new boolean[1];
		this.visitKlassOops( new MemoryCallback() {
			
			@Override
			public void visitAddress(long addr) {
				if (addr == address) {
					result[0] = true;
				}
				
			}
		});
		return result[0];
	}
	
	/**
	 * returns all klass oops with klass name name
	 * @param name a klass name
	 * @return all klass oops with klass name name
	 */ 
	public long[] getKlassOopsByName(final String name) {
		// The set drops duplicate klass oops. The order of the returned array is unspecified, and
		// it is empty when nothing matches.
		final HashSet<Long> tmpResult = new HashSet<Long>();
		this.visitKlassOops( new MemoryCallback() {
			
			@Override
			public void visitAddress(long address) {
				long symbol = getKlassOopName(address);
				// Klasses without a name symbol are skipped before the symbol is read.
				if (symbol != 0 && name.equals(getSymbolOopContent(symbol))) {
					tmpResult.add(address);
				}
				
			}
		});
		long[] result = new long[tmpResult.size()];
		
		int index = 0;
		for (long address : tmpResult) {
			result[index] = address;
			index++;
		}
		return result;
		
	}
	
	/**
	 * returns all instance klasses whose super klass chain contains klassOop
	 * @param klassOop a klass oop address
	 * @return all instance klasses whose super klass chain contains klassOop
	 */
	public long[] getAllSubKlasses(final long klassOop) {
		final HashSet<Long> tmpResult = new HashSet<Long>();
		// The offset is read once here and not for every visited entry.
		final int superOffset = this.getOffset("jvm!Klass._super");
		this.visitKlassOops( new MemoryCallback() {
			
			@Override
			public void visitAddress(long address) {
				long klassKlassOop = getKlassOop(address);
				// Only instance klasses are considered. Array klasses and the fixed klasses never
				// appear in the result.
				if (klassKlassOop != instanceKlassKlassAddress) {
					return;
				}
				// The walk starts at the super klass, so klassOop itself is never reported as its
				// own subklass. It stops at the first match or at a 0 super.
				long superKlassOop = memory.getAddress(klassOopToKlass(address) + superOffset);
				while (superKlassOop != 0) {
					if (superKlassOop == klassOop) {
						tmpResult.add(address);
						break;
					}
					superKlassOop = memory.getAddress(klassOopToKlass(superKlassOop) + superOffset);
				}				
			}
		});
		long[] result = new long[tmpResult.size()];
		
		int index = 0;
		for (long address : tmpResult) {
			result[index] = address;
			index++;
		}
		return result;
	}
	
	
	
	/**
	 * checks if an oop is the klass oop of a klass klass oop
	 * @param address a klass oop
	 * @return true if an oop is the klass oop of a klass klass oop, otherwise false
	 */
	public boolean isKlassKlass(long address) {
		return address == this.klassKlassAddress;
	}
	
	public boolean isSymbolKlass(long address) {
		return address == this.symbolKlassAddress;
	}
	
	public boolean isMethodKlass(long address) {
		return address == this.methodKlassAddress;
	}
	
	public boolean isMethodDataKlass(long address) {
		return address == this.methodDataKlassAddress;
	}
	
	public boolean isConstMethodKlass(long address) {
		return address == this.constMethodKlassAddress;
	}
	
	public boolean isConstantPoolKlass(long address) {
		return address == this.constantPoolKlassAddress;
	}
	
	public boolean isConstantPoolCacheKlass(long address) {
		return address == this.constantPoolCacheKlassAddress;
	}
	
	public boolean isArrayKlassKlass(long address) {
		return address == this.arrayKlassKlassAddress;
	}
	
	public boolean isObjArrayKlassKlass(long address) {
		return address == this.objArrayKlassKlassAddress;
	}
	
	public boolean isTypeArrayKlassKlass(long address) {
		return address == this.typeArrayKlassKlassAddress;
	}
	
	public boolean isSystemObjArrayKlassKlass(long address) {
		return address == this.systemObjArrayKlassKlassAddress;
	}
	
	public boolean isInstanaceKlassKlass(long address) {
		return address == this.instanceKlassKlassAddress;
	}
	
	public boolean isCompiledICHolderKlass(long address) {
		return address == this.compilerICHolderKlassAddress;
	}
	
	/**
	 * True for the fixed klass oops taken from Universe. Validation uses these as the end of the
	 * klass chain.
	 */
	public boolean isSingletonKlass(long address) {
		return isKlassKlass(address) || isSymbolKlass(address)
			|| isMethodKlass(address) || isConstMethodKlass(address)
			|| isMethodDataKlass(address) || isArrayKlassKlass(address)
			|| isObjArrayKlassKlass(address) || isSystemObjArrayKlassKlass(address)
			|| isTypeArrayKlassKlass(address) || isInstanaceKlassKlass(address)
			|| isConstantPoolKlass(address) || isConstantPoolCacheKlass(address)
			|| isCompiledICHolderKlass(address);
	}
	
	/**
	 * 
	 * @param klassOop the address of a klass oop
	 * @return the name of the klass oop. Must be an instance klass oop. If the klass oop lies in another package then there is an '.' 
	 * between the first names e.g. java.lang.String
	 */
	public String getInstanceKlassName(long klassOop) {
		assert this.isInstanaceKlassKlass(this.getKlassOop(klassOop));
		// Internal names use '/', so java/lang/String becomes java.lang.String.
		return this.getSymbolOopContent(this.getKlassOopName(klassOop)).replace('/', '.');
	}
	
	public String getTypeArrayKlassName(long klassOop) {
		assert this.isTypeArrayKlassKlass(this.getKlassOop(klassOop));
		String raw = this.getSymbolOopContent(this.getKlassOopName(klassOop));
		// Maps primitive array descriptors to Java source syntax. Any other name is returned as
		// stored.
		if ("[B".equals(raw)) {
			return "byte[]";
		} else if ("[Z".equals(raw)) {
			return "boolean[]";
		} else if ("[S".equals(raw)) {
			return "short[]";
		} else if ("[C".equals(raw)) {
			return "char[]";
		} else if ("[I".equals(raw)) {
			return "int[]";
		} else if ("[J".equals(raw)) {
			return "long[]";
		} else if ("[F".equals(raw)) {
			return "float[]";
		} else if ("[D".equals(raw)) {
			return "double[]";
		} else {
			return raw;
		}
	}
	
	public long getOopSize(long oop) {
		// TODO some kind of caching would be nice
		long klassOop = this.getKlassOop(oop);
		long klassKlassOop = this.getKlassOop(klassOop);
		
		if (this.isTypeArrayKlassKlass(klassKlassOop)) {
			
			// The shift is cached per type array klass oop, so the name symbol is read and
			// compared only once per klass.
			Integer shift = this.shiftCache.get(klassOop); 
			
			if (shift == null) {
				String raw = this.getSymbolOopContent(this.getKlassOopName(klassOop));
				if ("[B".equals(raw)) {
					shift = 0;
				} else if ("[Z".equals(raw)) {
					shift = 0;
				} else if ("[S".equals(raw)) {
					shift = 1;
				} else if ("[C".equals(raw)) {
					shift = 1;
				} else if ("[I".equals(raw)) {
					shift = 2;
				} else if ("[J".equals(raw)) {
					shift = 3;
				} else if ("[F".equals(raw)) {
					shift = 2;
				} else if ("[D".equals(raw)) {
					shift = 3;
				}
				this.shiftCache.put(klassOop, shift);
			}
			// The element size is 1 << shift, for example 4 bytes for "[I" with shift 2.
			int size = 1 << shift;
			
			long length = this.getArrayLength(oop);
			
			// '+' binds tighter than '&', so the whole sum is rounded up to a multiple of the
			// element size. For example, with 8-byte addresses, arrayLengthOffset 8 and an int[3]:
			// start = oop + 16, end = (oop + 16 + 12 + 7) & ~7 = oop + 32, so the size is 32.
			long start = oop + this.arrayLengthOffset + this.memory.getAddressSize() + size - 1 & ~(size - 1);
			long end = start + length * size + 7 & ~7;
			return end - oop;

		} else if (this.isObjArrayKlassKlass(klassKlassOop) || this.isSystemObjArrayKlassKlass(klassKlassOop)) {
			int size = this.memory.getAddressSize();
			
			long length = this.getArrayLength(oop);
			
			// Elements start after the 4-byte length, rounded up to the address size. For example,
			// with 8-byte addresses and arrayLengthOffset 8: (oop + 8 + 4 + 7) & ~7 = oop + 16.
			long start = oop + this.arrayLengthOffset + 4 + size - 1 & ~(size - 1);
			long end = start + length * size + 7 & ~7;
			return end - oop;
			
		} else if (this.isInstanaceKlassKlass(klassKlassOop)) {
			// For instance klasses the layout helper holds the instance size in bytes, and it must
			// be positive.
			int size = this.memory.getInt32(this.klassOopToKlass(klassOop) + this.layoutHelperOffset);
			assert size > 0;
			return size;
		} else if (this.isSymbolKlass(klassOop)) {
			int length = this.memory.getUint16(oop + this.symbolOopLengthOffset);
			// The size is the header plus the body bytes, rounded up to 8. For example, with body
			// offset 12 and length 5, (12 + 5 + 7) & ~7 = 24.
			long end = oop + this.symbolOopNameOffset + length + 7 & ~7;
			return end - oop;
		} else {
			// the size of any other kind of oop is not determined
			return -1;
		}
	}
	
	public int getArrayLength(long oop) {
		assert  this.isArrayKlassKlass(this.getKlassOop(this.getKlassOop(oop))) || 
				this.isObjArrayKlassKlass(this.getKlassOop(this.getKlassOop(oop))) || 
				this.isSystemObjArrayKlassKlass(this.getKlassOop(this.getKlassOop(oop))) ||
				this.isTypeArrayKlassKlass(this.getKlassOop(this.getKlassOop(oop)));
		// The caller must pass an array oop. The length is a 32-bit value at arrayLengthOffset.
		return this.memory.getInt32(oop + this.arrayLengthOffset);
	}
	
	
	/**
	 * @param level 0 if it is the original oop, 1 if it is the klass oop, 2 if it is the klass klass oop, 3 if it is the klass klass klass oop
	 * @param oop the address of the OOP to check
	 * @return the reason for the OOP being invalid or null if OOP is valid
	 */
	private String getInvalidOopReasonImpl(int level, long oop) {
		// The check order matches isValidOopImpl, so both give the same verdict. Alignment, heap
		// range and mapping are tested before the klass word is read, so no unmapped memory is
		// read.
		if ((oop & 7) != 0) {
			return "The " + getLevelName(level) + " is not properly aligned";
		}
		
		JvmHeap heap = this.jvm.getJvmHeap();
		if (!heap.isInUsedHeap(oop)) {
			return "The " + getLevelName(level) + " is not properly aligned";
		}
		// Two address-sized words cover the header that getKlassOop reads.
		if (!this.memory.isMapped(oop, 2 * this.memory.getAddressSize())) {
			return "The address of the " + getLevelName(level) + " is not mapped";
		}
		
		JvmOops oops = this.jvm.getJvmOops();
		// The fixed klasses end the recursion as valid, wherever their klass pointer leads.
		if (oops.isSingletonKlass(oop)) {
			return null;
		}

		// A valid chain reaches a fixed klass within three steps. This cutoff also stops a cyclic
		// klass chain from recursing forever.
		if (level == 3) {
			return "The " + getLevelName(level) + " must be a leaf klass";
		}
				
		long klassOop = this.getKlassOop(oop);		
		// The klass oop is validated first, so reading its klass pointer below stays within
		// checked memory.
		String klassReason = getInvalidOopReasonImpl(level + 1, klassOop);
		if (klassReason != null) {
			return klassReason;
		}
		
		long klassKlassOop = this.getKlassOop(klassOop);
		
		// array and instance oops are not required to be in the perm generation
		if (this.isArrayKlassKlass(klassKlassOop) || this.isObjArrayKlassKlass(klassKlassOop) 
				|| this.isSystemObjArrayKlassKlass(klassKlassOop) || this.isInstanaceKlassKlass(klassKlassOop)
				|| this.isTypeArrayKlassKlass(klassKlassOop)) {
			return null;
		}
		
		// Every other kind of oop, such as methods, symbols or constant pools, must lie in the
		// used perm generation.
		if (!heap.isInUsedPerm(oop)) {
			return "The " + getLevelName(level) + " must be in the perm generation";
		}
		
		return null;
	}
	
	
	
	/**
	 * Any level of 3 or more gets the last name.
	 */
	private static String getLevelName(int level) {
		if (level == 0) {
			return "oop";
		} else if (level == 1) {
			return "klass oop";
		} else if (level == 2) {
			return "klass klass oop";
		} else {
			return "klass klass klass oop";
		}		
	}
	

	/**
	 * @param level 0 if it is the original oop, 1 if it is the klass oop, 2 if it is the klass klass oop, 3 if it is the klass klass klass oop
	 * @param oop the address of the OOP to check
	 * @return true if OOP is valid, false otherwise
	 */
	
	private boolean isValidOopImpl(int level, long oop) {
		// Keep this method in step with getInvalidOopReasonImpl. Both must accept and reject the
		// same oops.
		if ((oop & 7) != 0) {
			return false;
		}
		
		JvmHeap heap = this.jvm.getJvmHeap();
		if (!heap.isInUsedHeap(oop)) {
			return false;
		}
		if (!this.memory.isMapped(oop, 2 * this.memory.getAddressSize())) {
			return false;
		}
		
		JvmOops oops = this.jvm.getJvmOops();
		if (oops.isSingletonKlass(oop)) {
			return true;
		}

		if (level == 3) {		
			return false;
		}
				
		long klassOop = this.getKlassOop(oop);		
		if (!this.isValidOopImpl(level + 1, klassOop)) {
			return false;
		}
		
		long klassKlassOop = this.getKlassOop(klassOop);
		
		// array and instance oops are not required to be in the perm generation
		if (this.isArrayKlassKlass(klassKlassOop) || this.isObjArrayKlassKlass(klassKlassOop) 
				|| this.isSystemObjArrayKlassKlass(klassKlassOop) || this.isInstanaceKlassKlass(klassKlassOop)
				|| this.isTypeArrayKlassKlass(klassKlassOop)) {
			return true;
		}
		
		return heap.isInUsedPerm(oop);
	}
	
	/**
	 * @param oop the address of the OOP to check
	 * @return true if OOP is valid, false otherwise
	 */
	public boolean isValidOop(long oop) {
		return isValidOopImpl(0, oop);
	}
	
	/**
	 * @param oop the address of the OOP to check
	 * @return the reason for the OOP being invalid
	 */
	public String getInvalidOopReason(long oop) {
		// Precondition: the oop is invalid. For a valid oop the result is null.
		assert !this.isValidOop(oop);
		return this.getInvalidOopReasonImpl(0, oop);
	}
	
	
	
	public String getOopType(long oop) {
		assert this.isValidOop(oop);
		JvmOops jvmOops = this.jvm.getJvmOops();
		
		// The oop is first compared with the fixed klasses themselves, then its klass, then its
		// klass klass. A fixed klass is reported before its header is read.
		if (jvmOops.isKlassKlass(oop)) {
			return "The oop is the klassKlassOop";
		} if (jvmOops.isSymbolKlass(oop)) {
			return "The oop is the symbolKlassOop";			
		} else if (jvmOops.isMethodKlass(oop)) {
			return "The oop is the methodKlassOop";
		} else if (jvmOops.isMethodDataKlass(oop)) {
			return "The oop is the methoDataKlassOop";
		} else if (jvmOops.isConstMethodKlass(oop)) {
			return "The oop is the constMethodKlassOop";
		} else if (jvmOops.isArrayKlassKlass(oop)) {
			return "The oop is the arrayKlassKlassOop";
		} else if (jvmOops.isObjArrayKlassKlass(oop)) {
			return "The oop is the objArrayKlassKlassOop";
		} else if (jvmOops.isSystemObjArrayKlassKlass(oop)) {
			return "The oop is the systemObjArrayKlassKlassOop";
		} else if (jvmOops.isTypeArrayKlassKlass(oop)) {
			return "The oop is the typeArrayKlassKlassOop";
		} else if (jvmOops.isInstanaceKlassKlass(oop)) {
			return "The oop is the instanceKlassKlassOop";
		} else if (jvmOops.isConstantPoolKlass(oop)) {
			return "The oop is the constantPoolKlassOop";
		} else if (jvmOops.isConstantPoolCacheKlass(oop)) {
			return "The oop is the constPoolCacheKlassOop";
		} else if (jvmOops.isCompiledICHolderKlass(oop)) {
			return "The oop is the compiledICHolderKlassOop";
		}
		
		
		long klassOop = this.getKlassOop(oop);
		
		if (jvmOops.isSymbolKlass(klassOop)) {
			return "The oop is a symbolOop with the follwing content:";
		} if (jvmOops.isKlassKlass(klassOop)) {
			return "The oop is a klass klass but *not* one of the known !!!";
		} else if (jvmOops.isMethodKlass(klassOop)) {
			return "The oop is a method oop";
		} else if (jvmOops.isConstMethodKlass(klassOop)) {
			return "The oop is a const method oop";
		} else if (jvmOops.isMethodDataKlass(klassOop)) {
			return "The oop is a method data oop";
		} else if (jvmOops.isArrayKlassKlass(klassOop)) {
			return "The oop is an array klass oop";
		} else if (jvmOops.isObjArrayKlassKlass(klassOop)) {
			return "The oop is an object array klass oop";
		} else if (jvmOops.isSystemObjArrayKlassKlass(klassOop)) {
			return "The oop is a system object array klass oop";
		} else if (jvmOops.isTypeArrayKlassKlass(klassOop)) {
			return "The oop is a type array klass oop";
		} else if (jvmOops.isInstanaceKlassKlass(klassOop)) {
			return "The oop is an instance klass oop";
		} else if (jvmOops.isConstantPoolKlass(klassOop)) {
			return "The oop is a constant pool oop";
		} else if (jvmOops.isConstantPoolCacheKlass(klassOop)) {
			return "The oop is a constant pool cache oop";
		} else if (jvmOops.isCompiledICHolderKlass(klassOop)) {
			return "The oop is a compiled IC holder oop";
		}
		
		
		long klassKlassOop = jvmOops.getKlassOop(klassOop);
		
		if (jvmOops.isObjArrayKlassKlass(klassKlassOop)) {
			return "The oop is an object array oop";
		} else if (jvmOops.isSystemObjArrayKlassKlass(klassKlassOop)) {
			return "The oop is a system object array oop";
		} else if (jvmOops.isArrayKlassKlass(klassKlassOop)) {
			return "The oop is an array oop";
		} else if (jvmOops.isTypeArrayKlassKlass(klassKlassOop)) {
			return "The oop is a type array oop";
		} else if (jvmOops.isInstanaceKlassKlass(klassKlassOop)) {
			return "The oop is an instance oop";
		}
		
		return "The type of the oop could not be determined";
	}
	
	 
	
	public String getOopContentDescription(long oop) {
		assert this.isValidOop(oop);
		JvmOops jvmOops = this.jvm.getJvmOops();
		long klassOop = jvmOops.getKlassOop(oop);
		
		if (jvmOops.isSymbolKlass(klassOop)) {
			return "symbol oop content: \"" + jvmOops.getSymbolOopContent(oop) + "\"";
		} else if (jvmOops.isTypeArrayKlassKlass(klassOop)) {
			return "Represent type " + this.getTypeArrayKlassName(oop);
		} else if (jvmOops.isInstanaceKlassKlass(klassOop)) {
			return "Represents the class " + jvmOops.getInstanceKlassName(oop);
		}
		
		long klassKlassOop = jvmOops.getKlassOop(klassOop);
		
		if (jvmOops.isObjArrayKlassKlass(klassKlassOop)) {
			return "The array has " + jvmOops.getArrayLength(oop) + " elements";
		} else if (jvmOops.isSystemObjArrayKlassKlass(klassKlassOop)) {
			return "The array has " + jvmOops.getArrayLength(oop) + " elements";
		} else if (jvmOops.isArrayKlassKlass(klassKlassOop)) {
			return "The array has " + jvmOops.getArrayLength(oop) + " elements";
		} else if (jvmOops.isTypeArrayKlassKlass(klassKlassOop)) {
			return "The array is of type " + this.getTypeArrayKlassName(klassOop) + " has " + jvmOops.getArrayLength(oop) + " elements";
		} else if (jvmOops.isInstanaceKlassKlass(klassKlassOop)) {
			return "The class of the instance is " + jvmOops.getInstanceKlassName(klassOop);
		}
		
		
		// null means no content description is available for this kind of oop.
		return null;
		
	}
}
