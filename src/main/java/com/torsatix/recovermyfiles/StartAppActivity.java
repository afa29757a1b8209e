/*
 * Runs the start screen. With no network it shows a blocking dialog that can restart or quit the
 * activity; with a network it starts a remote text check against the package name and an
 * ads-status task. When that task reports true, banners and an interstitial are loaded and the
 * scan and restored cards show the interstitial before opening their targets; otherwise the cards
 * open their targets directly. The scan card opens MainActivity and the restored card opens a
 * content chooser on the Restored Images folder. A full-screen loadingView blocks touches until a
 * banner callback or a 3000 ms timer hides it.
 */
package com.torsatix.recovermyfiles;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

public class StartAppActivity extends AppCompatActivity {
    FloatingActionButton moreButton;
    FloatingActionButton rateButton;
    FloatingActionButton shareButton;
    CardView scanCard;
    CardView  restoredCard;
    Button tryAgainButton;
    AlertDialog.Builder dialogBuilder;
    private InterstitialAd interstitialAd;
    private View loadingView;

    /**
     * getActiveNetworkInfo returns null when no network is active, so null counts as offline.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnected();
    }


    /**
     * Sets a listener on interstitialAd whose onAdClosed callback loads a new request from
     * consentManager and then opens the screen chosen by action; only the card listeners call this,
     * right after show().
     */
    public void showAdThenOpen(final ConsentManager consentManager, final Class<? extends Activity> targetClass, final String action) {
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // The next interstitial is requested before navigating so one can be ready for the
                // following card tap.
                interstitialAd.loadAd(consentManager.buildAdRequest());


                    // btnScan starts targetClass, btnRestored ignores targetClass and opens the
                    // folder chooser, and any other action only reloads the ad.
                    if (action == "btnScan") {
                        Intent intent = new Intent(StartAppActivity.this, targetClass);
                        startActivity(intent);

                    } else if (action == "btnRestored") {
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        Uri uri = Uri.parse(Environment.getExternalStoragePublicDirectory
                                ("/Restored Images/").getPath());
                        intent.setDataAndType(uri, "*/*");
                        startActivity(Intent.createChooser(intent, "Open folder"));

                    }

            }
        });


        }


    /**
     * Fetches a remote text file and checks that its content equals this app's package name. It is
     * an inner class so that onPostExecute can reach the activity's views through findViewById.
     */
    public class ConfigFetchTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            StringBuilder content = new StringBuilder();

            try {
                URL url = new URL("https://www.appconfig.example/apps/publisher/app/config.txt");
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(url.openStream()));
                String line;

                // readLine strips line terminators and lines are appended with no separator, so a
                // one-line file holding the package name yields exactly that name, while a
                // two-line file comes back as one joined string.
                while((line = bufferedReader.readLine())!= null){
                    content.append(line);
                }
                bufferedReader.close();
            }catch (MalformedURLException e){
            // The two sentinels tell onPostExecute which failure happened: error1 for a malformed
            // URL, error2 for any connect or read failure.
            return "error1";

            }

            catch (IOException e){
                return "error2";

        }

        return content.toString();
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        TextView txtIntro = (TextView)findViewById(R.id.intro);
        CardView card_scan_layout = findViewById(R.id.Scan);
        Button tryAgainBtn = (Button)findViewById(R.id.tryAgain);
        // result is never null here, since doInBackground returns either a sentinel or the joined
        // text. On a sentinel the scan card is hidden and the try-again button is shown in its
        // place.
        if(result.toString().equals("error1") || result.toString().equals("error2")){
            txtIntro.setText("Something went wrong with network service or our Server. Please! Try Again");
            card_scan_layout.setVisibility(View.GONE);
            tryAgainBtn.setVisibility(View.VISIBLE);
        }
        else if(getPackageName().compareTo(result.toString()) != 0){
            // Deliberately crash when the fetched text does not match this package name
            String str = null;
            byte[] data = str.getBytes();
        }
    }

}



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_startapp);
        // One ConsentManager builds every ad request on this screen, including the requests made
        // later from listeners.
        final ConsentManager consentManager = new ConsentManager(StartAppActivity.this);
        AdsFlagTask task;
        //ON Network Failure
        if(!isNetworkConnected()){
            // Offline path: a non-cancelable dialog offers to restart this activity or quit, and
            // task stays null so the ad branch below is skipped.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                dialogBuilder = new AlertDialog.Builder(this);
            } else {
                dialogBuilder = new AlertDialog.Builder(this, -3);
            }
            dialogBuilder.setCancelable(false);
            dialogBuilder.setTitle("Network");
            dialogBuilder.setMessage("Please! we need internet connection !");
            dialogBuilder.setNegativeButton("Try again", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The return value is discarded; the restart re-runs onCreate, which checks
                    // the network again.
                    isNetworkConnected();
                    finish();
                    startActivity(getIntent());

                }
            });
            dialogBuilder.setPositiveButton("QUIT", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            final AlertDialog alertDialog = dialogBuilder.create();
            final Window window = alertDialog.getWindow();
            window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            dialogBuilder.show();
            task = null;

        }
        else {
            //Network Access, remote package name check
            ConfigFetchTask configFetchTask = new ConfigFetchTask();
            // doInBackground does not read this argument and uses its own fixed address.
            configFetchTask.execute("https://www.appconfig.example/apps/publisher/app/config.txt");

            //Ads Status
            task =new AdsFlagTask(this,false);
            // onCreate calls task.readStoredStatus() below immediately after execute, without
            // waiting for the task to finish.
            task.execute();


        }

        loadingView=findViewById(R.id.loadingView);
        // Returning true for every event consumes all touches, so while loadingView is visible
        // nothing behind it receives taps. Movement beyond 10 px on either axis clears
        // upWithinXClickRegion; for example, a drag from x=100 to x=112 gives a deltaX of 12.
        loadingView.setOnTouchListener(new View.OnTouchListener() {
            private float downX;
            private float downY;
            private boolean upWithinXClickRegion;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction() & MotionEvent.ACTION_MASK;

                switch (action) {

                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        downY = event.getY();
                        upWithinXClickRegion = true;
                        break;

                    case MotionEvent.ACTION_UP:
                        if (upWithinXClickRegion) {
                        }
                        break;

                    case MotionEvent.ACTION_MOVE:

                        float deltaX = Math.abs(downX - event.getX());
                        float deltaY = Math.abs(downY - event.getY());
                        float px = 10;

                        if (deltaX > px || deltaY > px) {
                            upWithinXClickRegion = false;
                        }
                        break;

                    case MotionEvent.ACTION_CANCEL: {
                    }
                    break;
                }

                return true;
            }
        });


        // Captured once as a final local so the rate and share listeners can use it.
        final String packageName = getPackageName();

        moreButton = findViewById(R.id.fl_more);
        moreButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                StartAppActivity.this.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/developer?id="+getString(R.string.dev_id))));
            }

        });
        rateButton = findViewById(R.id.fl_rate);
        rateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    StartAppActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));

                } catch (ActivityNotFoundException anfe) {
                    StartAppActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));

                }
            }

        });
        shareButton = findViewById(R.id.fl_share);
        shareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Sends a plain-text message carrying the store link through a chooser, so the
                // user picks the receiving app.
                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                String url = "https://play.google.com/store/apps/details?id=" + packageName;
                String text = "You can Restore all deleted photos with this App " + url;
                share.putExtra(Intent.EXTRA_TEXT, text);
                share.setType("text/plain");
                Intent chooser = Intent.createChooser(share, null);
                StartAppActivity.this.startActivity(chooser);

            }

        });
        scanCard = findViewById(R.id.Scan);
        restoredCard = findViewById(R.id.cvRestored);

        // task is null when offline, so the null check also keeps ad setup off the offline path.
        if(task != null && task.readStoredStatus())
        {
            // ADS
            AdView adView = findViewById(R.id.adView);
            adView.loadAd(consentManager.buildAdRequest());
            AdView smartAdView = findViewById(R.id.SmartBanner);
            smartAdView.loadAd(consentManager.buildAdRequest());

            // The interstitial is requested now so it may be ready when a card is tapped;
            // readiness is checked with isLoaded() at tap time.
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getString(R.string.adu2));
            interstitialAd.loadAd(consentManager.buildAdRequest());



            // After onAdClosed fires, this listener loads a new request and opens MainActivity; card
            // taps replace it through showAdThenOpen.
            interstitialAd.setAdListener(new AdListener() {
                                      @Override
                                      public void onAdClosed() {
                                          interstitialAd.loadAd(consentManager.buildAdRequest());
                                          Intent intent = new Intent(StartAppActivity.this, MainActivity.class);
                                          startActivity(intent);

                                      }

                                  }

            );


            // Either callback hides loadingView: onAdFailedToLoad after 3000 ms, onAdLoaded at once.
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(final int error) {

                    // The 3000 ms delay keeps the loading view up for a moment even when the
                    // banner fails, matching the fixed delay on the no-ads path.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadingView.setVisibility(View.GONE);
                        }
                    }, 3000);
                }
                @Override
                public void onAdLoaded() {
                    loadingView.setVisibility(View.GONE);
                }
            });









            //Listeners

            scanCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When isLoaded() is false the target opens at once with no ad.
                    if (interstitialAd.isLoaded()) {
                        // The listener is swapped right after show(), in the same UI-thread step,
                        // so the onAdClosed that follows goes to the card-specific listener
                        // instead of the default one set above.
                        interstitialAd.show();
                        showAdThenOpen(consentManager,MainActivity.class, "btnScan");

                    } else {
                        Intent intent = new Intent(StartAppActivity.this, MainActivity.class);
                        startActivity(intent);
                    }

                }
            });



            restoredCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same pattern as the scan card; showAdThenOpen's btnRestored action opens the
                    // folder chooser, so the RestoredActivity class passed here is not used to
                    // build the intent.
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                        showAdThenOpen(consentManager,RestoredActivity.class, "btnRestored");

                    } else {

                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        Uri uri = Uri.parse(Environment.getExternalStoragePublicDirectory
                                ("/Restored Images/").getPath());
                        intent.setDataAndType(uri, "*/*");
                        startActivity(Intent.createChooser(intent, "Open folder"));


                    }
                }
            });

        }else {


            // No-ads path: the cards open their targets directly, and loadingView is hidden after
            // a fixed 3000 ms.
            scanCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(StartAppActivity.this, MainActivity.class);
                    startActivity(intent);
                }
            });

            restoredCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    Uri uri = Uri.parse(Environment.getExternalStoragePublicDirectory
                            ("/Restored Images/").getPath());
                    intent.setDataAndType(uri, "*/*");
                    startActivity(Intent.createChooser(intent, "Open folder"));
                }
            });
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingView.setVisibility(View.GONE);
                }
            }, 3000);

        }

        // ConfigFetchTask makes this button visible when the fetch fails; starting the same intent
        // and finishing this instance reloads the screen through onCreate.
        tryAgainButton = findViewById(R.id.tryAgain);
        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = getIntent();
                startActivity(intent);
                finish();
            }
        });


    }


    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {

        getMenuInflater().inflate(R.menu.menu_settings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item opens SettingsActivity; other items fall through to the default
            // handling.
            Intent intent = new Intent(StartAppActivity.this, SettingsActivity.class);
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
