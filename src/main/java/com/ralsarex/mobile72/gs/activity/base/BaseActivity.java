/*
 * Gives every screen in this package the same error handling, token-expiry exit, analytics hooks
 * and access to the two shared API clients. Subclasses pass any background failure to doError,
 * which moves to the UI thread and shows a message based on the exception type and status code.
 * Some errors call handleTokenExpires, which opens the token-expiry screen over a cleared stack
 * and closes this one.
 */
package com.ralsarex.mobile72.gs.activity.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ralsarex.mobile72.gs.R;
import com.ralsarex.mobile72.gs.app.ChmobileApplication;
import com.ralsarex.mobile72.gs.app.Constants;
import com.ralsarex.mobile72.gs.util.AlertUtil;
import com.umeng.analytics.MobclickAgent;
import com.telnenix.android.school.SchoolApi;
import com.telnenix.android.school.exception.SchoolException;
import com.telnenix.api.school.android.ClientException;
import com.telnenix.api.school.android.Mobile72Client;

public class BaseActivity extends Activity implements Constants {

    private static final String TAG = "BaseActivity";

    public static final int RESULT_LOGOUT = 2;

    /**
     * Can be called from any thread, since all UI work is posted with runOnUiThread. Exceptions
     * that are neither ClientException nor SchoolException show nothing.
     */
    public void doError(final Exception exception) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (exception instanceof ClientException) {
                    ClientException e = (ClientException) exception;
                    // 401 shows the auth message, 100 or 500 the network message, 400 goes to
                    // token expiry, 200 is silent, and any other code shows the exception's own
                    // message.
                    if (e.getStatusCode() == 401) {
                        AlertUtil.showText(BaseActivity.this, R.string.auth_failed);
                    } else if (e.getStatusCode() == 100
                            || e.getStatusCode() == 500) {
                        AlertUtil.showText(BaseActivity.this, R.string.net_failed);
                    } else if (e.getStatusCode() == 400) {
                        handleTokenExpires();
                    } else if (e.getStatusCode() != 200) {
                        AlertUtil.showText(BaseActivity.this, e.getMessage());
                    }
                } else if (exception instanceof SchoolException) {
                    SchoolException e = (SchoolException) exception;
                    AlertUtil.showText(BaseActivity.this, e.getMessage());
                    // A token-expired error first shows the message, then also leaves through the
                    // token-expiry screen.
                    if (e.getExceptionType() == SchoolException.TYPE_TOKEN_EXPIRED) {
                        handleTokenExpires();
                    }
                }
            }
        });
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP brings an existing matching activity forward and removes the ones
     * above it, and finish() also removes this screen from the back stack.
     */
    protected void handleTokenExpires() {
        Intent i = new Intent("com.ralsarex.mobile72.gs.home.tokenexpires");
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The analytics agent must get matching onResume and onPause calls from each activity, so
        // every subclass that overrides these must still call super.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Both getters return static clients kept on the application object, so all screens share one
     * instance each, and none is created here.
     */
    public Mobile72Client getApi() {
        return ChmobileApplication.client;
    }

    public SchoolApi getXxtApi() {
        return ChmobileApplication.mXxtApis;
    }
}
