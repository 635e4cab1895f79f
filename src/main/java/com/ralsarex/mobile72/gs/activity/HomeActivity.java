/*
 * Home screen that shows the signed-in user's name, avatar and first class, and routes taps on two
 * grids of menu items to other screens. Both grids map the tapped index to an action. The lower
 * grid does it in its click listener, and the top grid does it through the Handler handed to its
 * adapter. A broadcast receiver refreshes the avatar while the activity lives, and it is
 * unregistered in onDestroy. A result of RESULT_LOGOUT from the settings screen signs the user
 * out. Two back presses within 3 seconds stop the IM service and end the process.
 */
package com.ralsarex.mobile72.gs.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsarex.mobile72.gs.R;
import com.ralsarex.mobile72.gs.activity.adapter.HomeTopMenuAdapter;
import com.ralsarex.mobile72.gs.activity.adapter.HomemenuAdapter;
import com.ralsarex.mobile72.gs.activity.base.CheckUpdateActivity;
import com.ralsarex.mobile72.gs.app.ChmobileApplication;
import com.ralsarex.mobile72.gs.app.Constants;
import com.ralsarex.mobile72.gs.data.model.Clazz;
import com.ralsarex.mobile72.gs.data.model.User;
import com.ralsarex.mobile72.gs.im.app.ThreadsList;
import com.ralsarex.mobile72.gs.util.Chmobileutil;
import com.ralsarex.mobile72.gs.util.FileUtil;
import com.ralsarex.mobile72.gs.util.ImageDownloader;
import com.ralsarex.mobile72.gs.util.LogUtil;
import com.ralsarex.mobile72.gs.widget.SimpleListPopupWindow;
import com.umeng.update.UmengUpdateAgent;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HomeActivity extends CheckUpdateActivity {

    /**
     * Static, so every HomeActivity instance shares it. isExit marks an armed first back press.
     */
    private static Boolean isExit = false;
    final String TAG = "HomeActivity";

    private TextView name;
    private TextView summary;
    private GridView homemenu, hometopmenu;
    private ImageView profile_image;
    private HomeReceiver homereceiver;
    private TextView msgcenternum;

    private SimpleListPopupWindow mPopupWin;

    /**
     * Request code for SetActivity, matched in onActivityResult to recognise a sign-out coming
     * back from settings.
     */
    private final int REQUESTCODE_SET = 1;


    HomemenuAdapter homemenuadapter;
    HomeTopMenuAdapter hometopmenuadapter;

    /**
     * Read once when the instance is constructed, so it keeps pointing at the old user even after
     * onActivityResult sets ChmobileApplication.mUser to null.
     */
    User user = ChmobileApplication.mUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);

        // Registered here and unregistered in onDestroy, so avatar refreshes arrive only while
        // this activity exists.
        homereceiver = new HomeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ralsarex.mobile72.gs.changeavatar");
        registerReceiver(homereceiver, filter);

        UmengUpdateAgent.setUpdateOnlyWifi(false); // 目前我们默认在Wi-Fi接入情况下才进行自动提醒。如需要在其他网络环境下进行更新自动提醒，则请添加该行代码
        UmengUpdateAgent.update(this);

        checkversion(true);

        // The same list backs both the class popup and the summary text below. Its first element
        // is the class shown by default.
        List<Clazz> clazzes = ChmobileApplication.mUser.clazz;

        mPopupWin = new SimpleListPopupWindow(this);
        mPopupWin.setOnItemClickListener(null);

        // Each popup row reads "school name + space + class name" in 12sp text, matching the
        // summary line.
        mPopupWin.setAdapter(new SimpleListPopupWindow.PopupWinAdapter<Clazz>(this, clazzes) {
            @Override
            public void bindData(int position, TextView view, Clazz data) {
                view.setText(data.school.name + " " + data.name);
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            }
        });

        name = (TextView) findViewById(R.id.name);
        msgcenternum = (TextView) findViewById(R.id.msgcenternum);
        profile_image = (ImageView) findViewById(R.id.profile_image);
        profile_image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent("com.ralsarex.mobile72.gs.userprofile.mine"));
            }
        });

        summary = (TextView) findViewById(R.id.summary);
        homemenu = (GridView) findViewById(R.id.homemenu);
        hometopmenu = (GridView) findViewById(R.id.hometopmenu);

        name.setText(User.getName(user));

        ImageDownloader.detelefile(user.profile_url);
        ImageDownloader.getinstace(getApplicationContext()).download(user.profile_url, profile_image);
        // With no classes, the summary keeps its layout text and gets no click listener, so the
        // popup can never open. A null first class gives an empty summary that still opens the
        // popup.
        if (clazzes.size() > 0) {
            Clazz clazz = clazzes.get(0);
            if (clazz != null) {
                summary.setText(clazz.school.name + " " + clazz.name);
            } else {
                summary.setText("");
            }
            summary.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mPopupWin.show(summary);
                }
            });
        }

        // Defaults to -1 when the launching intent carries no "i_xxt" extra, and is passed through
        // unchanged to the menu adapter.
        int i_xxt = getIntent().getIntExtra("i_xxt", -1);

        homemenuadapter = new HomemenuAdapter(this, ChmobileApplication.mUser.type, i_xxt);

        // The top-menu adapter receives the handler below, which acts only on messages with what
        // == 1 and reads the item index from arg1.
        hometopmenuadapter = new HomeTopMenuAdapter(this, ChmobileApplication.mUser.type, handler);

        homemenu.setAdapter(homemenuadapter);

        hometopmenu.setAdapter(hometopmenuadapter);

        homemenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped grid index is remapped first, so the cases refer to logical entries
                // rather than grid slots. The default toast shows the raw, unmapped position.
                switch (gethomememuposition(position)) {
                    case 0:
                        startActivity(new Intent(HomeActivity.this, DynamicTabHost.class));
                        break;
                    case 1:
                        Intent jxhdin = new Intent(HomeActivity.this, SmsActivity.class);
                        jxhdin.putExtra("query_type", 1);
                        startActivity(jxhdin);
                        break;
                    case 2:
                        Intent bgdxin = new Intent(HomeActivity.this, SmsActivity.class);
                        bgdxin.putExtra("query_type", 2);
                        startActivity(bgdxin);
                        break;
                    case 3:
                        startActivity(new Intent("com.ralsarex.mobile72.gs.contacts.view"));
                        break;
                    case 4:
                        startActivityForResult(new Intent(HomeActivity.this, SetActivity.class), REQUESTCODE_SET);
                        break;
                    case 5:
                        startActivity(new Intent(HomeActivity.this, CheapieListActivity.class));
                        break;
                    default:
                        Toast.makeText(HomeActivity.this, String.valueOf(position), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
        
        // Started here for every user. The tab-based home screen, by contrast, starts it only when
        // shequLogined() is true.
        ChmobileApplication.getApplication().startImServiceIfNeed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_LOGOUT from SetActivity is handled as sign-out: saved token and user files go,
        // mUser is cleared, the IM service stops and the login screen replaces this one.
        if (requestCode == REQUESTCODE_SET && resultCode == RESULT_LOGOUT) {
            FileUtil.deleteFile(getFilesDir() + "/token");
            FileUtil.deleteFile(getFilesDir() + "/user");
            ChmobileApplication.mUser = null;
            // stop im service
            ChmobileApplication.getApplication().stopImService();
            Intent login = new Intent("com.ralsarex.mobile72.gs.login");
            startActivity(login);
            finish();
        }
    }

    /**
     * Users whose type is not 1 have no entry at slot 2 (the query_type 2 SMS screen), so every
     * index from 2 up shifts by one. For example, a type-2 user tapping slot 2 gets logical 3
     * (contacts), and slot 4 maps to 5 (CheapieListActivity).
     */
    private int gethomememuposition(int position) {
        if (user.type != 1 && position >= 2) {
            position++;
        }
        return position;
    }

    /**
     * Created as a field initializer, so it exists before onCreate hands it to the top-menu
     * adapter.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                int position = msg.arg1;
                // When hjteacher() is false, entry 0 (FamiliarityNumTab) is absent and indices
                // shift by one. For example, arg1 = 0 opens the thread list and arg1 = 3 opens the
                // SMS compose action.
                if (!Chmobileutil.hjteacher()) {
                    position++;
                }
                switch (position) {
                    case 0:
                        startActivity(new Intent(HomeActivity.this, FamiliarityNumTab.class));
                        break;
                    case 1:
                        ThreadsList.browerThreads(HomeActivity.this);
                        break;
                    case 2:
                        startActivity(new Intent(HomeActivity.this, WriteActivity.class));
                        break;
                    case 3:
                        showPhotoChoiceDialog();
                        break;
                    case 4:
                        startActivity(new Intent("com.ralsarex.mobile72.gs.sms.new"));
                        break;
                    default:
                        break;
                }
            }
        }
    };

    private void showPhotoChoiceDialog() {
        // Dialog rows come from the takePhoto_method string array, and the chosen row index is
        // passed to SendPhotoActivity as the "type" extra.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.takePhoto_method));
        new AlertDialog.Builder(this).setTitle(R.string.takePhoto)
                .setAdapter(adapter, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(HomeActivity.this, SendPhotoActivity.class);
                        intent.putExtra("type", which);
                        // Only indices equal to TYPE_TAKE_PHOTO or TYPE_LOCAL_PHOTO launch the
                        // activity. Any other row closes the dialog without acting.
                        switch (which) {
                            case Constants.TYPE_TAKE_PHOTO:
                                startActivity(intent);
                                break;
                            case Constants.TYPE_LOCAL_PHOTO:
                                startActivity(intent);
                                break;

                            default:
                                break;
                        }
                    }
                }).create().show();
    }

    /**
     * One Timer per instance, cancelled in onDestroy, but the flag its tasks change is static.
     */
    Timer tExit = new Timer();

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!isExit) {
                isExit = true;
                Toast.makeText(this, "点击两次退出", Toast.LENGTH_SHORT).show();
                // 3000 ms window for the second back press. A TimerTask runs only once, so each
                // first press schedules a new one.
                tExit.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        isExit = false;
                    }
                }, 3000);
            } else {
                ChmobileApplication.getApplication().stopImService();
                finish();
                // finish() only schedules the close, so killing the process right after ends it at
                // once, and nothing after this call runs.
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }
        // Every key returns false here, and super.onKeyDown is never called, so the activity's
        // default key handling from this method does not run.
        return false;
    }

    private class HomeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil.d(TAG, action);
            if ("com.ralsarex.mobile72.gs.changeavatar".equals(action)) {
                // Reloads the avatar from the profile_url of the user captured at construction,
                // into the same ImageView set up in onCreate.
                ImageDownloader.getinstace(getApplicationContext()).download(user.profile_url, profile_image);
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(homereceiver);
        // The cancelled timer no longer disarms a first back press, so it is disarmed here.
        tExit.cancel();
        isExit = false;
    }

}
