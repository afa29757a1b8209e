/*
 * Scans external storage in the background for files that decode as images, collecting each as an
 * unselected ImageItem. onPreExecute shows a non-cancelable progress dialog, doInBackground walks
 * the directory tree recursively from the storage root, and onPostExecute dismisses the dialog,
 * hands the list to the handler as message 1000, then sets the rate-us overlay's visibility from
 * shared preferences. The results field is filled across the whole recursion and is the list
 * doInBackground returns.
 */
package com.torsatix.recovermyfiles;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import java.io.File;
import java.util.ArrayList;

public class ImageSearchTask extends AsyncTask<String, Void, ArrayList<ImageItem>> {
	
	private final String tag = ImageSearchTask.class.getName();
	MainActivity activity;

	private ProgressDialog progressDialog;
	private Context context;
	private ArrayList<ImageItem> results;
	private Handler handler;
	
	SharedPreferences prefs;
    LinearLayout overlay;

	public ImageSearchTask(Context context, Handler handler,MainActivity activity) {
		this.context = context;
		this.handler = handler;
		this.results = new ArrayList<ImageItem>();
        this.activity=activity;
	}

    @Override
    protected ArrayList<ImageItem> doInBackground(String... params) {

		String root = Environment.getExternalStorageDirectory().getAbsolutePath();
		Logger.log(this.tag, "root = " + root);

		File[] files = listFiles(root);
		collectImages(files);

		return results;
	}
	/**
	 * Reads alreadyRateUs from the rateus preferences: 1 hides the overlay, 0 shows it, and any
	 * other value leaves its visibility unchanged. It runs on the UI thread from onPostExecute.
	 */
	public void hideOverlayIfRated(){
        overlay= activity.findViewById(R.id.overlay);
	    prefs= activity.getSharedPreferences("rateus",Context.MODE_PRIVATE);
	    if(prefs.getInt("alreadyRateUs",0)==1){
	        overlay.setVisibility(View.GONE);
        }else if(prefs.getInt("alreadyRateUs",0)==0){
               overlay.setVisibility(View.VISIBLE);
        }
    }
	
	@Override
	protected void onPostExecute(ArrayList<ImageItem> results) {
		if (progressDialog != null) {
			progressDialog.cancel();
			progressDialog = null;
		}
		if (this.handler != null) {
			Message message = Message.obtain();
			message.what = 1000;
			message.obj = results;
			this.handler.sendMessage(message);
		}
		this.hideOverlayIfRated();
		super.onPostExecute(results);
	}

	/**
	 * Depth-first: each directory is listed and fully recursed into before the next sibling is
	 * examined.
	 */
	public void collectImages(File[] files) {
		// Unreadable or missing directories give no listing
		if (files == null) {
			return;
		}
		for(int i=0; i<files.length; i++) {
			if (files[i].isDirectory() == true) {
				File[] list = listFiles(files[i].getPath());
				collectImages(list);
			} else {
				// inJustDecodeBounds reads only the header, so no pixels are allocated; a file
				// that cannot be decoded leaves outWidth and outHeight at -1 and is skipped.
				BitmapFactory.Options opt = new BitmapFactory.Options();
				opt.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(files[i].getPath(), opt);
				if (opt.outWidth != -1 && opt.outHeight != -1) {
					this.results.add(new ImageItem(files[i].getPath(), false));
				}
			}
		}
	}

	public File[] listFiles(String parentPath) {
		File parent = new File(parentPath);
		// Returns null for a path that is not a directory, which collectImages then skips.
		if (parent.isDirectory() != true) { return null; }
		 return parent.listFiles();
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
