/*
 * Holds public references to the views of one list row: a prefix, name, date and avatar; share and
 * comment-count views; two comment slots, each with an author and a date; body text and title; and
 * up to three images inside an image container.
 */
package com.ralsarex.mobile72.gs.activity.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DynamicViewHolder {
    public TextView mPrefixText;
    public TextView mNameText;
    public TextView mDateText;
    public ImageView mProfileView;
    public TextView mShareView;
    public TextView mCmtNumberView;
    public TextView mCmtContent;
    public TextView mCmtContent2;
    public TextView mContentText;
    public TextView mContentTitleText;
    public TextView mCmtorNameView;
    public TextView mCmtorNameView2;
    public TextView mCmtDateView;
    public TextView mCmtDateView2;
    public ImageView mImageView;
    public ImageView mImageView2;
    public ImageView mImageView3;
    public LinearLayout mImageContent;
    public View mCommentView1;
    public View mCommentView2;
}
