/*
 * Decides, through the Google consent SDK, whether ads should be personalized, and keeps the
 * answer in default shared preferences under ads_preference, where true means non-personalized.
 * requestConsent asks the SDK for the current status. For users in or possibly in the EEA with no
 * status yet, it shows the consent dialog; otherwise it stores any known choice and may open
 * StartAppActivity. The dialog buttons record the choice in both the SDK and preferences, and its
 * learn-more link opens a scrollable list of privacy policy links. buildAdRequest reads the stored
 * preference to shape each ad request.
 */
package com.torsatix.recovermyfiles;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.consent.AdProvider;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;

public class ConsentManager {

    Context context;
    /**
     * Kept as a field so the button listeners created in showConsentDialog can cancel the dialog
     * that holds them.
     */
    private AlertDialog dialog;
    private String privacyPolicyUrl = "https://www.apps.example/apps_privacy_policy.html";
    private SharedPreferences prefs;
    private String prefKey = "ads_preference";
    private Boolean falseValue = false;
    private Boolean trueValue = true;
    /**
     * Set by the dialog buttons and by the NON_PERSONALIZED branch of requestConsent.
     * buildAdRequest reads the stored preference rather than this field.
     */
    public boolean nonPersonalized;

    ConsentManager(Context context) {
        this.context = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    private void saveNonPersonalized() {
        prefs.edit().putBoolean(prefKey, trueValue).apply();
    }

    private void savePersonalized() {
        prefs.edit().putBoolean(prefKey, falseValue).apply();
    }

    /**
     * Builds the dialog by hand inside a ScrollView so a long provider list stays reachable. It
     * shows a linked app name pointing to the app's privacy policy, an explanatory line, then one
     * link per ad provider.
     */
    private void showPrivacyPolicy() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context,
                R.style.ThemeOverlay_AppCompat_Dialog_Alert);
        ScrollView scrollView = new ScrollView(context);
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(40, 20, 40, 20);

        TextView textView = new TextView(context);
        String myApp = "<a href=" + privacyPolicyUrl + ">" +
                context.getResources().getString(R.string.app_name) + "</a>";
        Spanned spanned = Html.fromHtml(myApp);
        textView.setText(spanned);
        // LinkMovementMethod makes the anchor tappable; without it the text looks like a link but
        // taps do nothing.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        linearLayout.addView(textView, layoutParams);

        TextView tv = new TextView(context);
        tv.setText(R.string.google_partners);
        tv.setPadding(40, 40, 40, 20);
        linearLayout.addView(tv);

        // Adds one linked row per provider the SDK reports. With no providers, the dialog shows
        // only the app link and the explanatory text.
        for (AdProvider adProvider : ConsentInformation.getInstance(context).getAdProviders()) {
            String link = "<a href=" + adProvider.getPrivacyPolicyUrlString() + ">" + adProvider.getName() + "</a>";
            textView = new TextView(context);
            textView.setText(Html.fromHtml(link));
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            linearLayout.addView(textView, layoutParams);
        }

        scrollView.addView(linearLayout);

        builder.setTitle(R.string.privacy_policy)
                .setView(scrollView)
                .setPositiveButton(R.string.dialog_close, null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Returns a plain request unless a non-personalized choice is stored, in which case it
     * attaches the npa extra for the AdMob adapter. The stored value defaults to false, so a user
     * who never answered gets the plain request.
     */
    AdRequest buildAdRequest() {
        if (!readNonPersonalized()) {
            AdRequest.Builder builder = new AdRequest.Builder();
            return builder.build();
        } else {
            // "npa" = "1" asks AdMob for non-personalized ads.
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            AdRequest.Builder builder = new AdRequest.Builder();
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
            return builder.build();
        }

    }

    /**
     * Asks the SDK to refresh the consent status asynchronously, and the listener then routes by
     * region and status. launchAfter only controls whether StartAppActivity opens on the paths
     * handled in this listener.
     */
    public void requestConsent(Boolean launchAfter) {
        ConsentInformation consentInformation = ConsentInformation.getInstance(context);
        String[] publisherIds = {"pub-0000000000000000"};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                Log.d("consent", "User's consent status successfully updated: " + consentStatus);
                // Outside the EEA no preference is written, so whatever was stored earlier, or the
                // false default, is kept.
                if (ConsentInformation.getInstance(context).isRequestLocationInEeaOrUnknown()) {
                    Log.d("consent", "User is from EU");
                    // UNKNOWN means no choice has been made yet. The dialog then takes over
                    // navigation, so StartAppActivity is not opened on this path.
                    if (consentStatus == ConsentStatus.UNKNOWN) {
                        showConsentDialog(false);
                    } else if (consentStatus == ConsentStatus.NON_PERSONALIZED) {
                        nonPersonalized = true;
                        saveNonPersonalized();
                        if (launchAfter)
                            context.startActivity(new Intent(context, StartAppActivity.class));
                    } else if (consentStatus == ConsentStatus.PERSONALIZED) {
                        savePersonalized();
                        if (launchAfter)
                            context.startActivity(new Intent(context, StartAppActivity.class));
                    }
                } else {
                    Log.d("consent", "User is NOT from EU");
                    if (launchAfter)
                        context.startActivity(new Intent(context, StartAppActivity.class));
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String s) {
                Log.d("consent", "User's consent status failed to update: " + s);
                if (launchAfter)
                    context.startActivity(new Intent(context, StartAppActivity.class));
            }
        });
    }

    /**
     * Shows the consent prompt as a non-cancellable dialog, so back or an outside tap cannot
     * dismiss it. showClose adds a Close button that dismisses without recording a choice;
     * requestConsent passes false, which leaves only Yes or No.
     */
    public void showConsentDialog(boolean showClose) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context,
                R.style.ThemeOverlay_AppCompat_Dialog_Alert);
        View view = LayoutInflater.from(context).inflate(R.layout.eu_consent, null);
        builder.setView(view).setCancelable(false);

        if (showClose) {
            builder.setPositiveButton(R.string.dialog_close, null);
        }

        dialog = builder.create();
        dialog.show();

        Button btnYes = view.findViewById(R.id.btn_eu_consent_yes);
        Button btnNo = view.findViewById(R.id.btn_eu_consent_no);

        // Each button writes the choice in three places: the SDK status, the nonPersonalized field
        // and the preference that buildAdRequest reads. Both buttons open StartAppActivity
        // whatever launchAfter was.
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                Toast.makeText(context, context.getString(R.string.thank_you), Toast.LENGTH_SHORT).show();
                ConsentInformation.getInstance(context).setConsentStatus(ConsentStatus.PERSONALIZED);
                nonPersonalized = false;
                savePersonalized();
                context.startActivity(new Intent(context, StartAppActivity.class));
            }
        });

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                Toast.makeText(context, context.getString(R.string.thank_you), Toast.LENGTH_SHORT).show();
                ConsentInformation.getInstance(context).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
                nonPersonalized = true;
                saveNonPersonalized();
                context.startActivity(new Intent(context, StartAppActivity.class));
            }
        });

        TextView learnMore = view.findViewById(R.id.tv_eu_learn_more);
        learnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPrivacyPolicy();
            }
        });

    }

    /**
     * Re-reads default preferences and returns false when nothing has been stored, so requests are
     * personalized by default.
     */
    Boolean readNonPersonalized() {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(prefKey, falseValue);
    }
}
