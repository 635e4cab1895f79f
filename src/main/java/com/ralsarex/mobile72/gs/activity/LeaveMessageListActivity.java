/*
 * Lists one user's leave messages page by page and lets the viewer reply to them. Tapping a
 * message opens MessagePanelActivity for a result. onActivityResult reads the reply details back
 * and starts a ReplyMessageTask. Its listener shows a shared progress dialog while the reply is
 * sent, then shows a success or failure notice and reloads the list with doRetrieve on success.
 * The inner adapter binds each message's sender avatar, name, content and relative time, and
 * routes avatar taps to the sender's profile.
 */
package com.ralsarex.mobile72.gs.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.ralsarex.mobile72.gs.R;
import com.ralsarex.mobile72.gs.activity.adapter.CommonListAdapter;
import com.ralsarex.mobile72.gs.activity.adapter.OnUserProfileImageClick;
import com.ralsarex.mobile72.gs.activity.base.SimpleListActivity;
import com.ralsarex.mobile72.gs.data.model.LeaveMessage;
import com.ralsarex.mobile72.gs.data.model.Result;
import com.ralsarex.mobile72.gs.data.model.User;
import com.ralsarex.mobile72.gs.task.GeneraTask;
import com.ralsarex.mobile72.gs.task.TaskAdapter;
import com.ralsarex.mobile72.gs.task.TaskListener;
import com.ralsarex.mobile72.gs.util.AlertUtil;
import com.ralsarex.mobile72.gs.util.DateFormatUtil;
import com.telnenix.api.school.android.ClientException;
import com.telnenix.api.school.android.leavemsg.LMReplyRequestParam;

import java.util.Date;
import java.util.List;

public class LeaveMessageListActivity extends SimpleListActivity<LeaveMessage> {

    private ProgressDialog progressDialog;
    
    /**
     * Launches this screen for the given user, who is carried under the extra key "user".
     */
    public static void start(Context ctx, User user) {
        Intent intent = new Intent(ctx, LeaveMessageListActivity.class);
        intent.putExtra("user", user);
        ctx.startActivity(intent);
    }
    
    @Override
    public CommonListAdapter<LeaveMessage> getAdapter() {
        LeaveMessageAdapter adapter = new LeaveMessageAdapter(this);
        adapter.setOnUserImageClickListener(new OnUserProfileImageClick() {
            
            @Override
            public void onClick(View v, User user) {
                UserProfileActivity.start(LeaveMessageListActivity.this, user);
            }
        });
        return adapter;
    }

    @Override
    public List<LeaveMessage> getList() throws ClientException {
        // Always reloads from page 1 with 20 items per page.
        return getApi().getLeaveMessages(this, mUser.id, 1, 20);
    }

    @Override
    public List<LeaveMessage> getMore() throws ClientException {
        // Requests the page after mCurrentPage, e.g. when mCurrentPage is 2 this fetches page 3
        // with up to 20 items.
        return getApi().getLeaveMessages(this, mUser.id, mCurrentPage + 1, 20);
    }

    @Override
    public void onListItemClick(LeaveMessage t) {
        Intent intent = new Intent(this, MessagePanelActivity.class);
        intent.putExtra("replyed_name", t.sender.nickname);
        intent.putExtra("leave_msg_id", t.id);
        intent.putExtra("reply_to", mUser.id);
        startActivityForResult(intent, 0);
        overridePendingTransition(R.anim.pull_bottom_to_top, 0);
    }

    @Override
    public String getSuffix() {
        return "留言";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressDialog = new ProgressDialog(this); 
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setMessage("正在回复留言...");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return for request code 0 sends a reply; the extras must carry
        // leave_msg_id, reply_to and reply_content, and a missing long reads as 0.
        if (resultCode == Activity.RESULT_OK && requestCode == 0) {
            Bundle bundle = data.getExtras();
            long leaveMsgId = bundle.getLong("leave_msg_id");
            long replyTo = bundle.getLong("reply_to");
            String replyContent = bundle.getString("reply_content");
            
            ReplyMessageTask task = new ReplyMessageTask();
            task.setTaskListener(mListener);
            // The argument order replyTo, leaveMsgId, content must match the index casts in
            // _doInBackground.
            task.execute(Long.valueOf(replyTo), Long.valueOf(leaveMsgId), replyContent);
        }    
    }

    private TaskListener<Result> mListener = new TaskAdapter<Result>() {

        @Override
        public void onPreExecute(GeneraTask<Result> task) {
            progressDialog.show();
        }

        @Override
        public void onPostExecute(GeneraTask<Result> task, Result result) {
            progressDialog.dismiss();
            
            // Only a non-null result whose result field equals 1 counts as success; any other
            // value, or no result, reports failure and leaves the list unchanged.
            if (result != null && result.result == 1) {
                AlertUtil.showText(LeaveMessageListActivity.this, "回复留言成功");
                doRetrieve();
            } else {
                AlertUtil.showText(LeaveMessageListActivity.this, "回复留言失败");
            }
        }

    };

    private class ReplyMessageTask extends GeneraTask<Result> {

        @Override
        public Result _doInBackground(Object... params) throws ClientException {
            long replyTo = (Long) params[0];
            long leaveMsgId = (Long) params[1];
            String replyContent = (String) params[2];
            // Combines the viewer's mUser.id with the three values that were passed in, in the
            // order the constructor takes them.
            LMReplyRequestParam reqParam = new LMReplyRequestParam(mUser.id, replyTo, leaveMsgId, replyContent);
            return getApi().replyMessage(LeaveMessageListActivity.this, reqParam.getParams());
        }

    }

    private class LeaveMessageAdapter extends CommonListAdapter<LeaveMessage> {

        public LeaveMessageAdapter(Activity ctx) {
            super(ctx);
        }

        @Override
        public void bindView(int position, CommonViewHolder holder, final LeaveMessage data) {
            mImageLoader.download(data.sender.profile_url, holder.profileView);
            holder.profileView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Ignores the tap when it is the viewer's own avatar or when no listener was
                    // set.
                    if (mUser.id != data.sender.id && mUserImageClkListener != null) {
                        mUserImageClkListener.onClick(v, data.sender);
                    }
                }
            });
            holder.prefixView.setText("留言人:");
            holder.titleView.setText(data.sender.nickname);
            holder.contentView.setText(mFace.replaceFace(data.content, getResources()));
            // The timestamp must match yyyyMMdd,HH:mm:ss; if parsing throws, the raw string is
            // shown instead.
            try {
                Date date = DateFormatUtil.parseDate(data.timestamp, "yyyyMMdd,HH:mm:ss");
                holder.dateView.setText(DateFormatUtil.getRelativeDate(date));
            } catch (ClientException e) {
                holder.dateView.setText(data.timestamp);
            }
            // Messages have no comment or share counts, so these are hidden and only the reply
            // icon is shown.
            holder.commentCountView.setVisibility(View.GONE);
            holder.shareCountView.setVisibility(View.GONE);
            holder.replyIcon.setVisibility(View.VISIBLE);
            holder.replyIcon.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.reply_icon), null, null, null);
        }

    }

}
