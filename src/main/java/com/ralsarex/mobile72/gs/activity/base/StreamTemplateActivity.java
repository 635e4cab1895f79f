/*
 * Template screen made of a title, a loading bar, a list, a floating icon menu and a bottom
 * container of CommonFrame panels. onCreate wires these views from R.layout.stream_template.
 * onPostCreate then lets subclasses fill the float menu through onCreateFloatMenu. Frames added
 * with addFrame are toggled by showFrame. The back key closes an open emoticon panel or frame
 * before leaving the screen.
 */
package com.ralsarex.mobile72.gs.activity.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsarex.mobile72.gs.R;
import com.ralsarex.mobile72.gs.activity.UserProfileActivity;
import com.ralsarex.mobile72.gs.data.model.User;
import com.ralsarex.mobile72.gs.widget.CommonFrame;

import java.util.ArrayList;
import java.util.List;

/**
 *模板activity
 */
public abstract class StreamTemplateActivity extends BaseActivity implements
		OnClickListener, OnFloatMenuSelectedListener {

	static final String TAG = "StreamTemplateActivity";
	private TextView mTitleLabelView;
	private View mLoadingBar;
	protected ListView mListView;
	private FloatMenuPanel mFloatMenuPanel;
	/**
	 * Every frame added through addFrame, in order. showFrame and onKeyDown iterate it, so a frame
	 * attached any other way is ignored by both.
	 */
	private List<CommonFrame> mFrames = new ArrayList<CommonFrame>();
	private FrameLayout mBottomContent;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stream_template);
        findViewById(R.id.back_button).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitleLabelView = (TextView) findViewById(R.id.title_text);
        // Selecting the title lets a marquee-ellipsized TextView scroll a long title, if the
        // layout sets marquee.
        mTitleLabelView.setSelected(true);
        mLoadingBar = findViewById(R.id.loadingBar);
        mListView = (ListView) findViewById(R.id.list);
        LinearLayout floatLayout = (LinearLayout) findViewById(R.id.float_menu_layout);
        mFloatMenuPanel = new FloatMenuPanel(this, floatLayout);
        mFloatMenuPanel.setOnFloatMenuSelectedListener(this);
        mBottomContent = (FrameLayout) findViewById(R.id.bottom_container);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // This runs after the subclass's onCreate has finished, so subclass fields are ready when
        // the menu items are added.
        onCreateFloatMenu(mFloatMenuPanel);
    }


	@Override
	public void onFloatMenuSelected(FloatMenuItem menuItem) {
	}

	protected ListView getListView()
	{
		return mListView;
	}

    protected void addFrame(CommonFrame frame)
    {
        mFrames.add(frame);
        mBottomContent.addView(frame);
    }

    /**
     * The call acts as a toggle. It shows the given frame only if it is not already shown, and
     * hides every other frame. With frames A and B, showFrame(A) shows A and hides B, and a second
     * showFrame(A) hides A too. A frame not in mFrames gets all frames hidden.
     */
    public void showFrame(CommonFrame frame)
    {
        for(CommonFrame f : mFrames)
        {
            if(f == frame && !frame.isShown())
            {
                frame.setVisibility(View.VISIBLE);
            }
            else
            {
                f.hideFrame();
            }
        }
    }

    protected void onCreateFloatMenu(FloatMenuPanel floatMenuPanel) {
	}

	public void showFloatPanel()
	{
		mFloatMenuPanel.show();
	}

	public void hideFloatPanel()
	{
		mFloatMenuPanel.hide();
	}

	public void showLoadingBar(boolean loading)
	{
		mLoadingBar.setVisibility(loading ? View.VISIBLE : View.GONE);
	}

	public void setTitleLabel(String label)
	{
		mTitleLabelView.setText(label);
	}

	protected void browerUseSpace(User user)
	{
		Intent intent = new Intent(this,UserProfileActivity.class);
		intent.putExtra("user", user);
		startActivity(intent);
	}

    /**
     * The progress bar is looked up on every call rather than cached.
     */
    public void showTitleProgressBar() {
        findViewById(R.id.title_progressbar).setVisibility(View.VISIBLE);
    }

    public void hideTitleProgressBar() {
        findViewById(R.id.title_progressbar).setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled by the first shown frame: an open emoticon panel closes alone, otherwise
        // the frame hides and the float menu returns. Either way the event is consumed. With no
        // frame shown, default handling applies.
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            for(CommonFrame f : mFrames)
            {
                if(f.isShown())
                {
                    if(f.isShowEmoticonPanel())
                    {
                        f.hideEmoticonPanel();
                        return true;
                    }
                    else
                    {
                        f.hideFrame();
                        mFloatMenuPanel.show();
                        return true;
                    }
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
