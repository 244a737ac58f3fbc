// Stand-in for the ad SDK's banner view (no registry here serves the ad SDK): a plain View that
// never shows an ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/**
 * A plain View here, unlike the SDK's AdView, which is a ViewGroup.
 */
public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }
}
