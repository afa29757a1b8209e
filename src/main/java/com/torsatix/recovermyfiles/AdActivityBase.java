/*
 * Declares two ad-related entry points, showAd and a boolean onActivityResult hook, with no
 * fields.
 */
package com.torsatix.recovermyfiles;

import android.content.Intent;

public class AdActivityBase {

    public void showAd(){
        throw null;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        throw null;
    }

}
