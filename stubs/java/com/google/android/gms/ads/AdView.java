/* Stand-in for Google Mobile Ads (an ad service, not rebuilt): only what HomeActivity calls. */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

/** A plain grey box where the ad would show. */
public class AdView extends TextView {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.LTGRAY);
    }

    /**
     * Shows fixed text at once; the SDK fetches an ad.
     */
    public void loadAd(AdRequest adRequest) {
        setText("Ad");
    }
}
