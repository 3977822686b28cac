/*
 * Reports storage sizes in bytes by multiplying StatFs block size by block counts. Two methods sum
 * the external storage directory with /mnt/sdcard2 and /mnt/internal_sd when those exist and are
 * writable; the other two measure the data directory alone. Each method returns 0 if any step
 * throws, because its result is assigned only after every StatFs read has succeeded.
 */
package com.mirovik.star.filemanager.util;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public final class StorageInfo {

	public static long getAvailableStorage() {
		long size = 0;
		try {
			File sdcard = Environment.getExternalStorageDirectory();

			File sdcard2 = null;
			File sdcard3 = null;
			if (new File("/mnt/sdcard2").exists()) {
				sdcard2 = new File("/mnt/sdcard2");
			}
			if (new File("/mnt/internal_sd").exists()) {
				sdcard3 = new File("/mnt/internal_sd");
			}

			// These stay 0 when an extra path is missing or not writable, so that path adds
			// nothing to the sum.
			long blockSize = 0;
			long blockSizeLong = 0;

			long availableBlocks = 0;
			long availableBlocksLong = 0;

			if (sdcard2 != null && sdcard2.exists() && sdcard2.canWrite()) {
				StatFs stat = new StatFs(sdcard2.getPath());
				// The block size is widened to long, so products such as 4096 bytes × 2,000,000
				// blocks = 8,192,000,000 stay exact.
				blockSize = stat.getBlockSize();
				availableBlocks = stat.getAvailableBlocks();
			}

			if (sdcard3 != null && sdcard3.exists() && sdcard3.canWrite()) {
				StatFs stat = new StatFs(sdcard3.getPath());
				blockSizeLong = stat.getBlockSize();
				availableBlocksLong = stat.getAvailableBlocks();
			}

			StatFs stat = new StatFs(sdcard.getPath());
			long blockSizeInternal = stat.getBlockSize();
			long availableBlocksInternal = stat.getAvailableBlocks();

			// Example: external 4096 × 1000 plus sdcard2 4096 × 500 plus nothing from internal_sd
			// gives 6,144,000 bytes of free space.
			size = blockSizeInternal * availableBlocksInternal + blockSize
					* availableBlocks + blockSizeLong * availableBlocksLong;

		} catch (Exception e) {
		}
		return size;
	}

	/**
	 * Same sources as getAvailableStorage but read with getBlockCount, so it counts whole capacity
	 * rather than free space.
	 */
	public static long getTotalStorage() {
		long totalSize = 0;
		try {
			File sdcard = Environment.getExternalStorageDirectory();

			File sdcard2 = null;
			File sdcard3 = null;
			if (new File("/mnt/sdcard2").exists()) {
				sdcard2 = new File("/mnt/sdcard2");
			}
			if (new File("/mnt/internal_sd").exists()) {
				sdcard3 = new File("/mnt/internal_sd");
			}
			long blockSizeSdCard = 0;
			long blockSizeSdCard2 = 0;
			long blockSizeSdCard3 = 0;

			long totalBlocksSdCard = 0;
			long totalBlocksSdCard2 = 0;
			long totalBlocksSdCard3 = 0;

			StatFs stat = new StatFs(sdcard.getPath());
			blockSizeSdCard = stat.getBlockSize();
			totalBlocksSdCard = stat.getBlockCount();

			if (sdcard2 != null && sdcard2.exists() && sdcard2.canWrite()) {
				StatFs stat_sdcard2 = new StatFs(sdcard2.getPath());
				blockSizeSdCard2 = stat_sdcard2.getBlockSize();
				totalBlocksSdCard2 = stat_sdcard2.getBlockCount();
			}

			if (sdcard3 != null && sdcard3.exists() && sdcard3.canWrite()) {
				StatFs stat_sdcard3 = new StatFs(sdcard3.getPath());
				blockSizeSdCard3 = stat_sdcard3.getBlockSize();
				totalBlocksSdCard3 = stat_sdcard3.getBlockCount();
			}

			// These adds run only after all three StatFs reads, so a failure in any of them leaves
			// totalSize at 0.
			totalSize += blockSizeSdCard * totalBlocksSdCard;
			totalSize += blockSizeSdCard2 * totalBlocksSdCard2;
			totalSize += blockSizeSdCard3 * totalBlocksSdCard3;
		} catch (Exception e) {
		}
		return totalSize;
	}

	public static long getInternalTotalSize() {
		long size = 0;
		try {
			// Measures only the partition holding Environment.getDataDirectory(), without any
			// external paths.
			File sdcard = Environment.getDataDirectory();
			StatFs stat = new StatFs(sdcard.getPath());
			long blockSize = stat.getBlockSize();
			long totalBlocks = stat.getBlockCount();
			size = blockSize * totalBlocks;
		} catch (Exception e) {
		}
		return size;
	}

	public static long getInternalAvailableSize() {
		long size = 0;
		try {
			File sdcard = Environment.getDataDirectory();
			StatFs stat = new StatFs(sdcard.getPath());
			long blockSize = stat.getBlockSize();
			// totalBlocks holds the available block count here, so this method returns free bytes,
			// not capacity.
			long totalBlocks = stat.getAvailableBlocks();
			size = blockSize * totalBlocks;
		} catch (Exception e) {
		}
		return size;
	}

}
