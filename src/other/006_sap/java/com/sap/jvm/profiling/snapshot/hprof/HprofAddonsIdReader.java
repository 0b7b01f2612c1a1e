/*
 * Builds an in-memory map from object addresses to object ids out of a hprof addons file, then
 * answers lookups through getIdForAddress. The constructor reads the file three times. The first
 * pass finds the range of addresses and ids, and the second counts entries per bucket of 256
 * address units. The third fills each entry into place, while offsets are turned from counts into
 * bucket start positions. Only the first ids section, in its 32- or 64-bit address form, is read;
 * sections before it are skipped by their stated length.
 */
package com.sap.jvm.profiling.snapshot.hprof;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class HprofAddonsIdReader {
	/**
	 * Per-bucket start positions into indices and the id arrays; bucket b spans offsets[b] up to
	 * offsets[b + 1], and the extra last slot holds the total entry count.
	 */
	private final int[] offsets;
	/**
	 * Low eight bits of each entry's address offset from baseAddress, which tell the entries
	 * within one bucket apart.
	 */
	private final byte[] indices;

	private final long[] longIds;
	/**
	 * Ids relative to baseId; only one of intIds and longIds is set, chosen by whether the id
	 * range fits in 32 bits.
	 */
	private final int[] intIds;
	/**
	 * Smallest address seen, after the shift by 3; baseId is likewise the smallest shifted id.
	 */
	private final long baseAddress;
	private final long baseId;

	public HprofAddonsIdReader(final File addonsFile,
			ProgressReporter reporter) throws IOException {

		FileInputStream fis;
		BufferedInputStream bis;
		DataInputStream dis;
		fis = new FileInputStream(addonsFile);
		bis = new BufferedInputStream(fis);
		dis = new DataInputStream(bis);

		String header = dis.readUTF();
		if (!header.equals("HPROF_ADDITIONAL_INFO_SAPJVM_V1.0")) {
			dis.close();
			throw new IOException(
					I18n.___2(
							"File '{0}' is no valid hprof addons file (wrong header: '{1}')",
							new Object[] { addonsFile, header }));
		}

		long minAddress = Long.MAX_VALUE;
		long maxAddress = Long.MIN_VALUE;
		long minId = Long.MAX_VALUE;
		long maxId = Long.MIN_VALUE;

		long i, nrOfIds = 0;

		try {
			while (true) {
				String tag = dis.readUTF();
				long sectionLength = dis.readLong();
				if (tag.equals("HPROF_OBJECT_IDS_INFO_SAPJVM_V1.0_32")) {
					nrOfIds = dis.readLong();
					reporter.addWork(I18n.___2("Reading addons file ..."),
							3 * nrOfIds);
					for (i = 0; i < nrOfIds; ++i) {
						reporter.reportNextOrThrow();

						// The 32-bit address is read as unsigned and divided by 8, so 0x80000010
						// becomes 0x10000002 rather than a negative value.
						long address = (dis.readInt() & 0xFFFFFFFFL) >>> 3;
						// Only the bits above the low 26 are kept as the id.
						long id = dis.readLong() >>> 26;

						minAddress = Math.min(minAddress, address);
						maxAddress = Math.max(maxAddress, address);

						minId = Math.min(minId, id);
						maxId = Math.max(maxId, id);
					}
					break;
				}
				else if (tag.equals("HPROF_OBJECT_IDS_INFO_SAPJVM_V1.0_64")) {
					nrOfIds = dis.readLong();
					reporter.addWork(I18n.___2("Reading addons file ..."),
							3 * nrOfIds);
					for (i = 0; i < nrOfIds; ++i) {
						reporter.reportNextOrThrow();

						long address = dis.readLong() >>> 3;
						long id = dis.readLong() >>> 26;

						minAddress = Math.min(minAddress, address);
						maxAddress = Math.max(maxAddress, address);

						minId = Math.min(minId, id);
						maxId = Math.max(maxId, id);
					}
					break;
				}
				else {
					// Sections with any other tag are skipped using their stated length.
					skipFully(dis, sectionLength);
				}
			}

			dis.close();
			
			// With no entries, offsets is empty, so getIdForAddress returns 0 for every address.
			if (nrOfIds == 0) {
				offsets = new int[0];
				indices = null;

				intIds = null;
				longIds = null;

				baseAddress = 0;
				baseId = 0;
				return;
			}

			// Each bucket covers 256 shifted addresses; for example, addresses 1000 to 1300 give 1
			// + 300 / 256 = 2 buckets.
			long nrOfBuckets = 1 + (maxAddress - minAddress) / 256;

			// Bucket and entry counts must fit into int array sizes.
			if (nrOfBuckets >= Integer.MAX_VALUE) {
				throw new IOException(
						I18n.___2("The addons file spans {0} bytes, which is more than we can handle.",
								new Object[] { Long.valueOf(8 * (maxAddress - minAddress)) }));
			}
			if (nrOfIds >= Integer.MAX_VALUE) {
				throw new IOException(
						I18n.___2("The addons file contains {0} entries, which is more than we can handle.",
								new Object[] { Long.valueOf(nrOfIds) }));
			}

			baseAddress = minAddress;
			baseId = minId;

			// One extra slot lets offsets[bucket + 1] mark the end of the last bucket.
			offsets = new int[1 + (int) nrOfBuckets];
			indices = new byte[(int) nrOfIds];
			// A range below 2^32 lets ids be stored as unsigned ints, which halves the memory.
			if (maxId - minId < (1L << 32)) {
				intIds = new int[(int) nrOfIds];
				longIds = null;
			}
			else {
				intIds = null;
				longIds = new long[(int) nrOfIds];
			}

			// first count bucket sizes
			
			fis = new FileInputStream(addonsFile);
			bis = new BufferedInputStream(fis);
			dis = new DataInputStream(bis);

			header = dis.readUTF();
			if (!header.equals("HPROF_ADDITIONAL_INFO_SAPJVM_V1.0")) {
				dis.close();
				throw new IOException(
						I18n.___2(
								"File '{0} is no valid hprof addons file (wrong header: '{1}')",
								new Object[] { addonsFile, header }));
			}

			while (true) {
				String tag = dis.readUTF();
				long sectionLength = dis.readLong();
				if (tag.equals("HPROF_OBJECT_IDS_INFO_SAPJVM_V1.0_32")) {
					nrOfIds = dis.readLong();
					reporter.addWork(I18n.___2("Reading addons file ..."),
							3 * nrOfIds);
					for (i = 0; i < nrOfIds; ++i) {
						reporter.reportNextOrThrow();

						long address = (dis.readInt() & 0xFFFFFFFFL) >>> 3;
						dis.readLong();

						// With baseAddress 1000, address 1300 falls in bucket (300 >>> 8) = 1.
						int bucket = (int) (address - baseAddress >>> 8);
						++offsets[bucket];
					}
					break;
				}
				else if (tag.equals("HPROF_OBJECT_IDS_INFO_SAPJVM_V1.0_64")) {
					nrOfIds = dis.readLong();
					reporter.addWork(I18n.___2("Reading addons file ..."),
							3 * nrOfIds);
					for (i = 0; i < nrOfIds; ++i) {
						reporter.reportNextOrThrow();

						long address = dis.readLong() >>> 3;
						dis.readLong();

						int bucket = (int) (address - baseAddress >>> 8);
						++offsets[bucket];
					}
					break;
				}
				else {
					skipFully(dis, sectionLength);
				}
			}

			// transform bucket sizes into cumulative offsets
			
			for (i = 1; i < offsets.length; ++i) {
				// After this loop, offsets[b] is the end of bucket b, that is, the number of
				// entries in buckets 0 to b.
				offsets[(int) i] += offsets[(int) i - 1];
			}
			// This slot already equals the total; the third pass never decrements it, because it
			// belongs to no bucket.
			offsets[offsets.length - 1] = indices.length;

			dis.close();

			// now fill in the mapping

			fis = new FileInputStream(addonsFile);
			bis = new BufferedInputStream(fis);
			dis = new DataInputStream(bis);

			header = dis.readUTF();
			if (!header.equals("HPROF_ADDITIONAL_INFO_SAPJVM_V1.0")) {
				dis.close();
				throw new IOException(
						I18n.___2(
								"File '{0} is no valid hprof addons file (wrong header: '{1}')",
								new Object[] { addonsFile, header }));
			}

			while (true) {
				String tag = dis.readUTF();
				long sectionLength = dis.readLong();
				if (tag.equals("HPROF_OBJECT_IDS_INFO_SAPJVM_V1.0_32")) {
					nrOfIds = dis.readLong();
					reporter.addWork(I18n.___2("Reading addons file ..."),
							3 * nrOfIds);
					for (i = 0; i < nrOfIds; ++i) {
						reporter.reportNextOrThrow();

						long address = (dis.readInt() & 0xFFFFFFFFL) >>> 3;
						long id = dis.readLong() >>> 26;

						int bucket = (int) (address - baseAddress >>> 8);
						// Keeps the low eight bits, so an offset of 300 is stored as 44; together
						// with the bucket, this identifies the address.
						byte index = (byte) (address - baseAddress);
						// Filling each bucket from its end backwards leaves offsets[b] at the
						// bucket's start once all its entries are placed, while offsets[b + 1]
						// then marks its end.
						int idx = --offsets[bucket];
						indices[idx] = index;
						
						if (intIds != null) {
							// The value fits because maxId - minId is below 2^32; getIdForAddress
							// reads it back as unsigned.
							intIds[idx] = (int)(id - baseId);
						}
						else {
							longIds[idx] = (id - baseId);
						}
					}
					break;
				}
				else if (tag.equals("HPROF_OBJECT_IDS_INFO_SAPJVM_V1.0_64")) {
					nrOfIds = dis.readLong();
					reporter.addWork(I18n.___2("Reading addons file ..."),
							3 * nrOfIds);
					for (i = 0; i < nrOfIds; ++i) {
						reporter.reportNextOrThrow();

						long address = dis.readLong() >>> 3;
						long id = dis.readLong() >>> 26;

						int bucket = (int) (address - baseAddress >>> 8);
						byte index = (byte) (address - baseAddress);
						int idx = --offsets[bucket];
						indices[idx] = index;

						if (intIds != null) {
							intIds[idx] = (int)(id - baseId);
						}
						else {
							longIds[idx] = (id - baseId);
						}
					}
					break;
				}
				else {
					skipFully(dis, sectionLength);
				}
			}
			
			dis.close();
		} catch (EOFException exc) {
			// An end of file reached in any of the three passes, including a file with no ids
			// section, is reported as this error.
			IOException e = new IOException(I18n.___2(
					"No ids section found in addons file {0}", new Object[] { addonsFile }));
			e.initCause(exc);
			throw e;
		}
	}

	/**
	 * Skips exactly n bytes; when skip makes no progress, reading one byte either advances the
	 * stream or throws EOFException at its end.
	 */
	private static void skipFully(DataInputStream dis, long n) throws IOException {
		while (n > 0) {
			long skipped = dis.skip(n);
			if (skipped <= 0) {
				dis.readByte();
				skipped = 1;
			}
			n -= skipped;
		}
	}

	/**
	 * Returns the id mapped to the address, or 0 when the address lies outside the bucket range or
	 * is not in the map. The address is shifted by 3 as in the constructor, its bucket is
	 * computed, and that bucket's entries are scanned for a matching low byte.
	 */
	public long getIdForAddress(long address) {
		int bucket = (int) ((address >>> 3) - baseAddress >>> 8);
		// This check also covers the empty map, where offsets.length - 1 is -1.
		if (bucket < 0 || bucket >= offsets.length - 1) {
			return 0;
		}
		byte index = (byte) ((address >>> 3) - baseAddress);
		int fromOffset = offsets[bucket];
		int toOffset = offsets[bucket + 1];
		for (int i = fromOffset; i < toOffset; ++i) {
			if (indices[i] != index)
				continue;
			if (intIds != null) {
				// Masking turns an id stored as a negative int back into its unsigned value before
				// baseId is added.
				return (intIds[i] & 0xffffffffL) + baseId;
			}
			return longIds[i] + baseId;
		}
		return 0;
	}
}
