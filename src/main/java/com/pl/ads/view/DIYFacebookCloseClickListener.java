/*
 * Closes the DIYFacebook ad screen; finish only schedules the activity's end, so the DIYFacebook
 * is still notified and the shared static cleared afterwards.
 */
package com.pl.ads.view;

import android.view.View;

class DIYFacebookCloseClickListener implements View.OnClickListener {

    final DIYFacebookActivity activity;

    DIYFacebookCloseClickListener(DIYFacebookActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.finish();
        if (DIYFacebookActivity.mDiyFacebook != null) {
            DIYFacebookActivity.mDiyFacebook.adsClosed();
        }
        DIYFacebookActivity.mDiyFacebook = null;
    }

}
