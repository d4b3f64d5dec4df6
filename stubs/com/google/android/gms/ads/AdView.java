// Stand-in for Google Mobile Ads' AdView (play-services-ads, the API before version 20).
// An empty container that layouts can hold; loadAd shows no ad, so it takes no room.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    // Used when a layout inflates the view.
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        // No ad server: the banner stays empty.
    }
}
