/*
 * Asks the system media scanner to index one file: the constructor connects,
 * onMediaScannerConnected starts the scan, and onScanCompleted disconnects, so each instance
 * handles a single file.
 */
package com.torsatix.recovermyfiles;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

public class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

	private MediaScannerConnection scanner;
	private File file;

	public MediaScanner(Context context, File file) {
		this.file = file;
		this.scanner = new MediaScannerConnection(context, this);
		this.scanner.connect();
	}

	@Override
	public void onMediaScannerConnected() {
		this.scanner.scanFile(this.file.getAbsolutePath(), null);
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		this.scanner.disconnect();
	}

}
