/*
 * Composes and sends a text message. onCreate reads the launching intent's action and extras to
 * fix the message type and, for a reply, the single recipient. The contact picker fills in
 * recipients through onActivityResult, and the send button checks the input and then starts a
 * background task that builds a TextSmsRequest and shows the server's reply message. The state set
 * in onCreate and onActivityResult (num, contact_id, group_id, msg_type, msg_id) is read by
 * sendsms and by the task, so recipients must be set before sending. The base edit activity gets
 * the text box and the character limit through getedittext and getlimit.
 */
package com.ralsarex.mobile72.gs.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralsarex.mobile72.gs.R;
import com.ralsarex.mobile72.gs.activity.base.BaseEditActivity;
import com.ralsarex.mobile72.gs.app.ChmobileApplication;
import com.ralsarex.mobile72.gs.util.AlertUtil;
import com.ralsarex.mobile72.gs.util.CleanUtil;
import com.ralsarex.mobile72.gs.util.DateFormatUtil;
import com.telnenix.android.school.exception.SchoolException;
import com.telnenix.android.school.request.SmsRequest.SmsType;
import com.telnenix.android.school.request.TextSmsRequest;

import java.util.Date;

public class SmsNewActivity extends BaseEditActivity implements View.OnClickListener {
    private Button contact_add;
    private TextView contact_name;
    private TextView contact_num;
    private TextView contact_label;
    private Button inserttemplate;
    private Button titlebtn_cancel;
    private Button titlebtn_send;

    private EditText sms_edit;

    /**
     * Count of selected recipients; sendsms refuses to send while it is zero or less. It is set to
     * 1 for a reply and to the picker's count otherwise.
     */
    private int num = 0;

    private String contact_id;
    private String group_id;
    /**
     * Numeric message kind, turned into an SmsType by getsmstype; only kinds 2, 3, 4 and 10 may be
     * sent to a group.
     */
    private int msg_type;
    private int receiver_type = 0;// 0 个人 1 班级
    /**
     * Id of the message being replied to; it stays 0 unless the reply action supplied msgid.
     */
    private long msg_id;
    private int query_type;
    /**
     * Send task currently running, kept so it can be cancelled before a new send and in onStop.
     */
    private AsyncTask<?, ?, ?> task;

    private static final int REQUESTCODE_ADDCONTACTS = 10;
    static final int LIMIT = 210;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smsnew);
        contact_add = (Button) findViewById(R.id.contact_add);
        titlebtn_send = (Button) findViewById(R.id.titlebtn_send);
        contact_name = (TextView) findViewById(R.id.contact_name);
        contact_num = (TextView) findViewById(R.id.contact_num);
        contact_label = (TextView) findViewById(R.id.contact_label);
        inserttemplate = (Button) findViewById(R.id.inserttemplate);
        titlebtn_cancel = (Button) findViewById(R.id.titlebtn_cancel);
        tv_text_limit = (TextView) findViewById(R.id.tv_text_limit);
        sms_edit = (EditText) findViewById(R.id.sms_edit);
        initedittext();
        contact_add.setOnClickListener(this);
        inserttemplate.setOnClickListener(this);
        titlebtn_cancel.setOnClickListener(this);
        titlebtn_send.setOnClickListener(this);
        Intent intent = getIntent();
        if (intent != null) {
            String action = intent.getAction();
            // query_type defaults to 1 and is forwarded to the contact picker. For user type 1,
            // query_type 1 gives msg_type 2 and any other value gives 1; every other user type
            // starts at 8.
            query_type = intent.getIntExtra("query_type", 1);
            if(ChmobileApplication.fetchMyselfType() == 1){
                msg_type = query_type == 1 ? 2 : 1;
            }else {
                msg_type = 8;
            }
            if ("com.ralsarex.mobile72.gs.sms.new".equals(action)) {
                // For a new message, user type 3 is forced to 8, while other user types may
                // replace the default with a msg_type extra.
                if(ChmobileApplication.fetchMyselfType() == 3){
                    msg_type = 8;
                }else{
                    msg_type = intent.getIntExtra("msg_type", msg_type);
                }
            } else if ("com.ralsarex.mobile72.gs.sms.reply".equals(action)) {
                // A reply has exactly one known recipient, so the count is set to 1 and the
                // add-contact button is hidden. User type 1 replies as type 7 and type 3 as type
                // 6; other user types keep the default chosen above.
                num = 1;
                contact_id = intent.getStringExtra("senderid");
                contact_name.setText(intent.getStringExtra("sendername"));
                contact_add.setVisibility(View.INVISIBLE);
                msg_id = intent.getLongExtra("msgid", 0);
                if(ChmobileApplication.fetchMyselfType() == 1){
                    msg_type = 7;
                }else if(ChmobileApplication.fetchMyselfType() == 3){
                    msg_type = 6;
                }
            } else if ("com.ralsarex.mobile72.gs.sms.forward".equals(action)) {
                // A forward only prefills the text; recipients still have to be picked.
                sms_edit.setText(intent.getStringExtra("content"));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.titlebtn_cancel:
            finish();
            break;
        case R.id.titlebtn_send:
            sendsms();
            break;
        case R.id.contact_add:
            // User type 4 cannot open the contact picker.
            if(ChmobileApplication.fetchMyselfType() != 4){
                Intent intent = new Intent("com.ralsarex.mobile72.gs.contacts.select");
                intent.putExtra("query_type", query_type);
                startActivityForResult(intent, REQUESTCODE_ADDCONTACTS);
            }
            break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUESTCODE_ADDCONTACTS || resultCode == RESULT_OK) {
            if (data != null) {
                // Picker results replace all earlier recipients: count, display names, ids and
                // group id.
                num = data.getIntExtra("num", 0);
                contact_num.setText("已选:" + num + "人");
                contact_name.setText(data.getStringExtra("contacts"));
                contact_id = data.getStringExtra("ids");
                group_id = data.getStringExtra("group_id");
            }
        }
    }

    @Override
    public EditText getedittext() {
        return sms_edit;
    }

    private void sendsms() {
        // Checks run in this order: a recipient count, then non-empty text, then an id to send to.
        if (num <= 0) {
            AlertUtil.showText(this, "请选择联系人");
        } else if (TextUtils.isEmpty(sms_edit.getText().toString())) {
            AlertUtil.showText(this, "不能发送空消息");
        } else {
            // A group id is used only for message types 2, 3, 4 or 10. For example, a type 8
            // message that has a group id but no contact id is rejected with the choose-contact
            // prompt.
            if (!TextUtils.isEmpty(group_id)
                    && (msg_type == 2 || msg_type == 3 || msg_type == 4 || msg_type == 10))
                receiver_type = 1;
            else if (!TextUtils.isEmpty(contact_id)) {
                receiver_type = 0;
            } else {
                AlertUtil.showText(this, "请选择联系人");
                return;
            }
            // Cancelling first keeps at most one send in flight when the button is pressed
            // repeatedly.
            CleanUtil.cancelTask(task);
            task = new sendsmstask().execute();
        }
    }

    /**
     * Runs the send off the UI thread, with the progress dialog shown for the length of the
     * request.
     */
    private class sendsmstask extends AsyncTask<Void, Void, com.telnenix.android.school.model.Result> {

        @Override
        protected void onPreExecute() {
            mProgressDialog.setMessage("正在提交...");
            mProgressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected com.telnenix.android.school.model.Result doInBackground(Void... params) {
            com.telnenix.android.school.model.Result result = null;
            try {
                // The request carries the current user as sender, the receiver kind and ids chosen
                // earlier, the reply message id and the current time as formatted by
                // DateFormatUtil.
                long sendid = ChmobileApplication.mXxtUser.getId() ;
                result = getXxtApi().sendSms(
                        new TextSmsRequest(getsmstype(msg_type), sendid, receiver_type,
                                contact_id, group_id, msg_id, DateFormatUtil
                                        .format2(new Date()), sms_edit.getText().toString()));
            } catch (SchoolException ex) {
                // On a SchoolException the error goes to doError and null is returned, which
                // onPostExecute reports as a failed send.
                doError(ex);
            }
            return result;
        }

        @Override
        protected void onPostExecute(com.telnenix.android.school.model.Result result) {
            super.onPostExecute(result);
            mProgressDialog.dismiss();
            if (result != null) {
                AlertUtil.showText(SmsNewActivity.this, result.getMessage());
                // The screen closes only when the server result code is 1; otherwise the server's
                // message is shown and the draft stays.
                if (result.getResult() == 1)
                    finish();
            } else {
                AlertUtil.showText(SmsNewActivity.this, "发送失败！");
            }
        }
    }

    @Override
    protected void onStop() {
        // Stops a pending send so it does not finish after the screen is no longer visible.
        CleanUtil.cancelTask(task);
        super.onStop();
    }

    @Override
    public int getlimit() {
        return LIMIT;
    }

    /**
     * Turns msg_type into the request's SmsType. Values not listed here, such as 5 or 9, fall back
     * to JOB.
     */
    private SmsType getsmstype(int msgType) {
        SmsType smsType = SmsType.JOB;
        switch (msgType) {
        case 1: {
            smsType = SmsType.JOB;
        }
            break;
        case 2: {
            smsType = SmsType.HOME_SCHOOL_INTERACT_NOTIFICATION;
        }
            break;
        case 3: {
            smsType = SmsType.HOME_SCHOOL_INTERACT_COMMENT;
        }
            break;
        case 4: {
            smsType = SmsType.HOME_SCHOOL_INTERACT_GRADE;
        }
            break;
        case 6: {// 学生回复
            smsType = SmsType.REPLY_BY_PARENT;
        }
            break;
        case 7: {// 老师回复
            smsType = SmsType.REPLY_BY_TEACHER;
        }
            break;
        case 8: {
            smsType = SmsType.SEND_BY_PARENT;
        }
            break;
        case 10: {
            smsType = SmsType.HOME_SCHOOL_INTERACT_HOMEWORK;
        }
            break;
        }
        return smsType;
    }
}
