/*
 * Runs the restore of the selected images off the UI thread behind a non-cancelable progress
 * dialog, copying each file with a channel transfer and then asking the media scanner to index the
 * copy.
 */
package com.torsatix.recovermyfiles;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Copies each image into StoragePaths.restoredDir under a fresh timestamped name, then reports to
 * handler with what 2000 and, as obj, the last copy error or null when every copy succeeded.
 */
public class RestoreTask extends AsyncTask<String, String, String> {

	private ProgressDialog progressDialog;
	private Context context;
	private ArrayList<ImageItem> images;
	private Handler handler;

	public RestoreTask(Context context, ArrayList<ImageItem> images, Handler handler) {
		this.context = context;
		this.handler = handler;
		this.images = images;
	}


	/**
	 * The name is the current time to the second followed by the loop index; for example, index 3
	 * gives the timestamp followed by 3.png. The index keeps names distinct when several copies
	 * finish within one second, and .png is appended whatever the source format.
	 */
	public String createFileName(int position) {
		Date date = new Date();
		SimpleDateFormat simpleDate =  new SimpleDateFormat("yyyyMMdd_HH_mm_ss",Locale.KOREA);
		return simpleDate.format(date) + position + ".png";
	}

	@Override
	protected String doInBackground(String... args) {
		String error = null;
		// A failed copy does not stop the loop, so later images are still attempted.
		for (int i=0; i<this.images.size(); i++) {
			File from = new File(this.images.get(i).getPath());
			File folder = new File(StoragePaths.restoredDir);
			File to = new File(StoragePaths.restoredDir + File.separator + createFileName(i));

			try {
				// mkdirs creates restoredDir together with any missing parents and does nothing if
				// the folder already exists.
				if (!to.exists()) {
					folder.mkdirs();
				}
				copyFile(from, to);
				// Scanning starts only after copyFile returns, so a file whose copy threw is never
				// indexed.
				new MediaScanner(this.context, to);
			} catch (IOException e) {
				e.printStackTrace();
				error = e.toString();
			}
		}

		return error;
	}

	public void copyFile(File in, File out) throws IOException {
		// try-with-resources closes both streams even when transferTo throws, and the IOException
		// propagates to doInBackground.
		try (FileInputStream fis  = new FileInputStream(in);
			 FileOutputStream fos = new FileOutputStream(out)) {
			FileChannel inChannel  = fis.getChannel();
			FileChannel outChannel = fos.getChannel();
			inChannel.transferTo(0, inChannel.size(), outChannel);
		}
	}

	@Override
	protected void onPostExecute(String results) {
		if (progressDialog != null) {
			progressDialog.cancel();
			progressDialog = null;
		}

		if (this.handler != null) {
			Message message = Message.obtain();
			message.what = 2000;
			message.obj = results;
			this.handler.sendMessage(message);
		}

		super.onPostExecute(results);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		progressDialog = new ProgressDialog(this.context);
		progressDialog.setCancelable(false);
		progressDialog.setMessage(this.context.getResources().getString(R.string.photo_restoring));
		progressDialog.show();
	}

}
