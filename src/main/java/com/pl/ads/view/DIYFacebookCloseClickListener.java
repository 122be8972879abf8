package com.pl.ads.view;

import android.view.View;

/**
 * Close handler that finishes the activity, then reports close once and clears the source.
 */
class DIYFacebookCloseClickListener implements View.OnClickListener {

    final DIYFacebookActivity this$0;

    DIYFacebookCloseClickListener(DIYFacebookActivity this$0) {
        this.this$0 = this$0;
    }

    public void onClick(View v) {
        // finish only schedules destruction, so the code after it still runs.
        this$0.finish();
        if (DIYFacebookActivity.mDiyFacebook != null) {
            DIYFacebookActivity.mDiyFacebook.adsClosed();
        }
        DIYFacebookActivity.mDiyFacebook = null;
    }

}
