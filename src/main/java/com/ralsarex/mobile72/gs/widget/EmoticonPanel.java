package com.ralsarex.mobile72.gs.widget;

import android.content.Context;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ralsarex.mobile72.gs.activity.adapter.MoodAdapter;
import com.ralsarex.mobile72.gs.util.Face;

/**
 * Grid of the faces in Face order. A click hands the face's tag, drawn as its image, to the
 * listener.
 */
public class EmoticonPanel extends GridView implements AdapterView.OnItemClickListener {

	public interface OnEmoticonClickListener {
		void onEmotionItemClick(SpannableString spannableStr);
	}

	private OnEmoticonClickListener mListener;

	public EmoticonPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		setNumColumns(7);
		setAdapter(new MoodAdapter(context));
		setOnItemClickListener(this);
	}

	public void setOnEmoticonClickListener(OnEmoticonClickListener listener) {
		mListener = listener;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mListener != null) {
			Face face = Face.getinstance();
			mListener.onEmotionItemClick(new SpannableString(face.replaceFace(face.imagename[position], getResources())));
		}
	}
}
