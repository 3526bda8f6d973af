// Stand-in for the ad network (an ad service is not rebuilt): a banner that shows the word Ad, and
// an interstitial that closes at once and then lets the action run.
package com.adnetwork;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdNetwork {

    public static TextView banner(Context context, String unitId) {
        TextView banner = new TextView(context);
        banner.setText("Ad");
        banner.setGravity(Gravity.CENTER);
        banner.setTextColor(Color.BLACK);
        banner.setBackgroundColor(Color.rgb(255, 235, 59));
        banner.setContentDescription(unitId);
        return banner;
    }

    public static void showInterstitial(Context context, String unitId, final Runnable onClosed) {
        Dialog interstitial = new Dialog(context);
        interstitial.setTitle("Ad");
        interstitial.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onClosed.run();
            }
        });
        interstitial.show();
        interstitial.dismiss();
    }
}
