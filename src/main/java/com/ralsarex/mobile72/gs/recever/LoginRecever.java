package com.ralsarex.mobile72.gs.recever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LoginRecever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Opens the activity for this action, whatever the incoming broadcast carried.
        Intent lintent = new Intent("com.ralsarex.mobile72.gs.LOGION");
        context.startActivity(lintent);
    }

}
