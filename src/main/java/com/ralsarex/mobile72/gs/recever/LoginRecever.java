package com.ralsarex.mobile72.gs.recever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LoginRecever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Opens the activity for this action, whatever the incoming broadcast carried.
        Intent lintent = new Intent("com.ralsarex.mobile72.gs.login");
        // A receiver has no activity task of its own to start the screen in.
        lintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(lintent);
    }

}
