/*
 * Holds the fixed folder on external storage where restored images are written.
 */
package com.torsatix.recovermyfiles;

import android.os.Environment;

import java.io.File;

public class StoragePaths {
	public final static String restoredDir =
			Environment.getExternalStorageDirectory() + File.separator + "Restored Images";
}
