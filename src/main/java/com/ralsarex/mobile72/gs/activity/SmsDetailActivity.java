/*
 * Shows one message passed in the intent and offers reply, favourite or unfavourite, and forward,
 * depending on the box it came from. onCreate fills the views from the Sms extra and hides or
 * relabels controls by smsbox_tag. onClick starts the reply or forward screen, a forward-type
 * dialog, or a background favourite request. The two request tasks share favsmstask's progress
 * dialog and result handling, and the inherited task field holds whichever one is running so a new
 * click cancels the old one first.
 */
package com.ralsarex.mobile72.gs.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralsarex.mobile72.gs.R;
import com.ralsarex.mobile72.gs.activity.base.BasetaskActivity;
import com.ralsarex.mobile72.gs.app.ChmobileApplication;
import com.ralsarex.mobile72.gs.util.AlertUtil;
import com.ralsarex.mobile72.gs.util.CleanUtil;
import com.telnenix.android.school.exception.SchoolException;
import com.telnenix.android.school.model.FavoriteSms;
import com.telnenix.android.school.model.Sms;
import com.telnenix.android.school.request.CancelFavSmsRequest;
import com.telnenix.android.school.request.FavoriteSmsRequest;

public class SmsDetailActivity extends BasetaskActivity implements
        View.OnClickListener {
    private TextView smstime;
    private ImageButton smsreply_btn;
    private TextView contact_label;
    private ImageButton smsfav_btn;
    private ImageButton smsforward_btn;
    private Button titlebtn_cancel;
    private TextView contact_name;
    private TextView sms_content;
    private Sms sms;
    
    /**
     * Box the message came from: 0 by default, 1 shows the receiver and hides reply and favourite,
     * 2 treats the message as already favourited.
     */
    private int smsbox_tag;
    private int query_type;

    private static final int DIALOG_FORWARD_QUERYTYPE = 1;// 转发短信对话框 使用其他信息类型
    private static final int DIALOG_FORWARD_ADMIN = 2;// 管理员转发对话框

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smsdetail);
        smstime = (TextView) findViewById(R.id.smstime);

        smsreply_btn = (ImageButton) findViewById(R.id.smsreply_btn);
        contact_label = (TextView) findViewById(R.id.contact_label);
        smsfav_btn = (ImageButton) findViewById(R.id.smsfav_btn);
        titlebtn_cancel = (Button) findViewById(R.id.titlebtn_cancel);
        smsforward_btn = (ImageButton) findViewById(R.id.smsforward_btn);

        contact_name = (TextView) findViewById(R.id.contact_name);
        sms_content = (TextView) findViewById(R.id.sms_content);

        smsreply_btn.setOnClickListener(this);
        titlebtn_cancel.setOnClickListener(this);
        smsforward_btn.setOnClickListener(this);
        smsfav_btn.setOnClickListener(this);

        Intent intent = getIntent();
        if (intent != null) {
        	smsbox_tag = intent
                    .getIntExtra("smsbox_tag", 0);
            query_type = intent.getIntExtra("query_type", 1);
            // The Sms from the "smsetail" extra is dereferenced at once, so the caller must supply
            // it.
            sms = (Sms) intent.getSerializableExtra("smsetail");
            sms_content.setText(sms.getContent());

            // Query type 1 sets message type 2 and any other sets 1; this changed Sms is what
            // favsmstask sends.
            if (query_type == 1)
                sms.setType(2);
            else
                sms.setType(1);
            if (smsbox_tag == 1) {
                contact_name.setText(sms.getReceiverName());
            } else {
                contact_name.setText(sms.getSenderName());
            }
            smstime.setText(sms.getDate());
            switch (smsbox_tag) {
            case 1:
                contact_label.setText("收件人:");
                smsreply_btn.setVisibility(View.GONE);
                smsfav_btn.setVisibility(View.GONE);
                break;
            // For box 2 the favourite button shows the unfavourite image, and a click sends
            // CancelFavSms instead of favsmstask.
            case 2:
                smsfav_btn
                        .setImageResource(R.drawable.smsbtn_unfav);
                contact_label.setText("发件人:");
                break;
            case 0:
            	contact_label.setText("发件人:");
            	break;
            default:
            	break;
            }
        }

    }

    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.titlebtn_cancel:
            finish();
            break;
        case R.id.smsreply_btn:
            Intent replyin = new Intent("com.ralsarex.mobile72.gs.sms.reply");
            replyin.putExtra("query_type", query_type);
            replyin.putExtra("content", sms_content.getText().toString());
            replyin.putExtra("sendername", contact_name.getText().toString());
            // The reply screen is reached by action string; senderid goes as text while msgid
            // keeps the id's own type.
            replyin.putExtra("senderid", String.valueOf(sms.getSenderId()));
            replyin.putExtra("msgid", sms.getId());
            startActivity(replyin);
            break;
        case R.id.smsfav_btn:
            // Cancelling the previous task first keeps one request at a time; box 1 hides this
            // button, and any box other than 0 or 2 starts nothing.
            CleanUtil.cancelTask(task);
            if (smsbox_tag == 0) {
                if (sms != null) {
                    task = new favsmstask().execute();
                }
            } else if (smsbox_tag == 2) {
                task = new CancelFavSms().execute();
            }
            break;
        case R.id.smsforward_btn:
            // Type 3 forwards at once as query type 1, type 1 picks the type in a dialog, and any
            // other type forwards only when isAdmin is true, through the admin dialog; otherwise
            // the click does nothing.
            if (ChmobileApplication.fetchMyselfType() == 3) {
                forwardsms(1);
            }else if(ChmobileApplication.fetchMyselfType() == 1) {
            	showDialog(DIALOG_FORWARD_QUERYTYPE);
            }else if(ChmobileApplication.isAdmin()){// 当前身份不是管理员，但是兼有管理员权限
            	showDialog(DIALOG_FORWARD_ADMIN);//弹出对话框选择短信类型
            }
            break;
        default:
            break;
        }

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
        case DIALOG_FORWARD_QUERYTYPE:
            dialog = new AlertDialog.Builder(SmsDetailActivity.this)
                    .setTitle("选择短信类型")
                    .setItems(getResources().getStringArray(R.array.query_type),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    // The chosen row maps to the entry at the same index in
                                    // query_type_id, which must hold integer text, e.g. row 0
                                    // forwards with the number parsed from query_type_id[0].
                                    int type = Integer
                                            .parseInt(getResources()
                                                    .getStringArray(
                                                            R.array.query_type_id)[which]);
                                    forwardsms(type);
                                }

                            }).create();
            break;
        case DIALOG_FORWARD_ADMIN://跳转到管理员发送短信界面
        	dialog=new AlertDialog.Builder(SmsDetailActivity.this)
        	.setTitle("选择短信类型")
        	.setItems(getResources().getStringArray(R.array.manager_sendsms_type),
        			new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent=new Intent(SmsDetailActivity.this,ManagerSmsNewActivity.class);
							intent.putExtra("content", sms_content.getText().toString());
							// Row 0 sends receiver_type 2, row 1 sends 1, row 2 sends 0, and any
							// other row starts nothing; only the content is carried over.
							switch (which) {
							case 0:
								intent.putExtra("receiver_type",2);
								startActivity(intent);
								break;
							case 1:
								intent.putExtra("receiver_type",1);
								startActivity(intent);
								break;
							case 2:
								intent.putExtra("receiver_type",0);
								startActivity(intent);
								break;
							default:
								break;
							}
						}
					}
        			).create();
        	break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    /**
     * The parameter shadows the field, so the forward uses the type chosen here rather than the
     * one this message was opened with.
     */
    private void forwardsms(int query_type) {
        Intent forwardin = new Intent("com.ralsarex.mobile72.gs.sms.forward");
        forwardin.putExtra("query_type", query_type);
        forwardin.putExtra("content", sms_content.getText().toString());
        startActivity(forwardin);// 再次转发（只需要提供短信内容即可）
    }

    private class favsmstask extends
            AsyncTask<Void, Void, com.telnenix.android.school.model.Result> {

        @Override
        protected com.telnenix.android.school.model.Result doInBackground(
                Void... params) {
            // On SchoolException the error goes to doError and null is returned, which
            // onPostExecute treats as nothing to report.
            try {
                return getXxtApi()
                        .favoriteSms(new FavoriteSmsRequest(sms));
            } catch (SchoolException e) {
                doError(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(
                com.telnenix.android.school.model.Result result) {
            // The progress dialog is dismissed whatever the outcome; a result of 1 closes the
            // screen after its message is shown, any other keeps it open.
            mProgressDialog.dismiss();
            if (result != null) {
                AlertUtil.showText(SmsDetailActivity.this, result.getMessage());
                if (result.getResult() == 1)
                    finish();
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            mProgressDialog.setMessage("正在提交...");
            mProgressDialog.show();
            super.onPreExecute();
        }

    }

    /**
     * Reuses the progress dialog and result handling, replacing only the request; it requires a
     * box-2 message to be a FavoriteSms, since the cast throws ClassCastException for a plain Sms.
     */
    private class CancelFavSms extends favsmstask {
        @Override
        protected com.telnenix.android.school.model.Result doInBackground(Void... params) {
            try {
                FavoriteSms fs = (FavoriteSms) sms;
                return getXxtApi().cancelFavoriteSms(
                        new CancelFavSmsRequest(fs.getId()));
            } catch (SchoolException e) {
                doError(e);
            }
            return null;
        }
    }
}
