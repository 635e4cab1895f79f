/*
 * Builds, once per process, the table that pairs each emoticon tag with its drawable, and renders
 * tags in text as inline images. IDS and NAMES are parallel arrays: the constructor wraps entry i
 * of NAMES in brackets and maps it to entry i of IDS, so both arrays must keep the same length and
 * order. getinstance lazily creates the shared instance under the class lock. replaceFace then
 * scans the text with the TAG pattern and looks each match up in map.
 */
package com.ralsarex.mobile72.gs.util;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.ralsarex.mobile72.gs.R;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The emoticon table. In text an emoticon is its tag, the drawable's name in square brackets,
 * e.g. "[angry]"; replaceFace shows each known tag as its image.
 */
public class Face {
	/**
	 * Position i here must be the drawable for NAMES[i]; adding or removing an entry in only one
	 * array shifts every later pairing.
	 */
	private static final int[] IDS = {
			R.drawable.angry, R.drawable.bb_thumb, R.drawable.bingo_org, R.drawable.bobotiaopi_org, R.drawable.bs2_thumb,
			R.drawable.bz_thumb, R.drawable.cake, R.drawable.ciya_org, R.drawable.cj_thumb, R.drawable.clock,
			R.drawable.clock_thumb, R.drawable.come_thumb, R.drawable.cool_thumb, R.drawable.crazy, R.drawable.cry,
			R.drawable.cz_thumb, R.drawable.d_thumb, R.drawable.dizzy, R.drawable.fuyun, R.drawable.geili,
			R.drawable.good_thumb, R.drawable.gz_thumb, R.drawable.hate, R.drawable.heart, R.drawable.hei_thumb,
			R.drawable.hs_thumb, R.drawable.hufen_org, R.drawable.j_org, R.drawable.k_thumb, R.drawable.kbs_thumb,
			R.drawable.kelian_org, R.drawable.kl_thumb, R.drawable.laugh, R.drawable.lazu_org, R.drawable.ldln_thumb,
			R.drawable.liwu_org, R.drawable.love, R.drawable.m_thumb, R.drawable.mb_thumb, R.drawable.money_thumb,
			R.drawable.moon, R.drawable.nm_thumb, R.drawable.no_thumb, R.drawable.ok_thumb, R.drawable.otm,
			R.drawable.panda, R.drawable.pig, R.drawable.qq_thumb, R.drawable.rabbit, R.drawable.rain,
			R.drawable.sad, R.drawable.sad_thumb, R.drawable.sb_thumb, R.drawable.shame_thumb, R.drawable.shenma,
			R.drawable.shoufa_org, R.drawable.shoutao_org, R.drawable.sk_thumb, R.drawable.sleep_thumb, R.drawable.sleepy,
			R.drawable.smile, R.drawable.sun, R.drawable.sw_thumb, R.drawable.sweat, R.drawable.t_thumb,
			R.drawable.tooth, R.drawable.totoyouai_org, R.drawable.tz_thumb, R.drawable.unheart, R.drawable.weiguan,
			R.drawable.weijin_org, R.drawable.weiwu, R.drawable.wennuanmaozi_org, R.drawable.wq_thumb, R.drawable.ws_thumb,
			R.drawable.x_thumb, R.drawable.xi_org, R.drawable.ye_thumb, R.drawable.yellow_org, R.drawable.yhh_thumb,
			R.drawable.yinyuehe_org, R.drawable.yw_thumb, R.drawable.z2_thumb, R.drawable.zgl_thumb, R.drawable.zhh_thumb,
			R.drawable.zhi
	};
	/**
	 * These are the tag bodies in grid order. Each must contain only lower-case letters, digits
	 * and underscores, or TAG can never match it.
	 */
	private static final String[] NAMES = {
			"angry", "bb_thumb", "bingo_org", "bobotiaopi_org", "bs2_thumb", "bz_thumb", "cake", "ciya_org",
			"cj_thumb", "clock", "clock_thumb", "come_thumb", "cool_thumb", "crazy", "cry", "cz_thumb",
			"d_thumb", "dizzy", "fuyun", "geili", "good_thumb", "gz_thumb", "hate", "heart",
			"hei_thumb", "hs_thumb", "hufen_org", "j_org", "k_thumb", "kbs_thumb", "kelian_org", "kl_thumb",
			"laugh", "lazu_org", "ldln_thumb", "liwu_org", "love", "m_thumb", "mb_thumb", "money_thumb",
			"moon", "nm_thumb", "no_thumb", "ok_thumb", "otm", "panda", "pig", "qq_thumb",
			"rabbit", "rain", "sad", "sad_thumb", "sb_thumb", "shame_thumb", "shenma", "shoufa_org",
			"shoutao_org", "sk_thumb", "sleep_thumb", "sleepy", "smile", "sun", "sw_thumb", "sweat",
			"t_thumb", "tooth", "totoyouai_org", "tz_thumb", "unheart", "weiguan", "weijin_org", "weiwu",
			"wennuanmaozi_org", "wq_thumb", "ws_thumb", "x_thumb", "xi_org", "ye_thumb", "yellow_org", "yhh_thumb",
			"yinyuehe_org", "yw_thumb", "z2_thumb", "zgl_thumb", "zhh_thumb", "zhi"
	};
	/**
	 * Matches a bracketed run of lower-case letters, digits or underscores. "[Angry]" is not
	 * matched at all, while "[foo]" is matched but not found in map.
	 */
	private static final Pattern TAG = Pattern.compile("\\[[a-z0-9_]+\\]");

	private static Face instance;

	/**
	 * The tags in the order the emoticon grid shows them.
	 */
	public final String[] imagename;
	/**
	 * Tag to drawable id.
	 */
	public final HashMap<String, Integer> map;

	private Face() {
		imagename = new String[NAMES.length];
		map = new HashMap<String, Integer>();
		for (int i = 0; i < NAMES.length; i++) {
			imagename[i] = "[" + NAMES[i] + "]";
			map.put(imagename[i], IDS[i]);
		}
	}

	/**
	 * Synchronized so that two threads calling it for the first time cannot build two tables.
	 */
	public static synchronized Face getinstance() {
		if (instance == null) {
			instance = new Face();
		}
		return instance;
	}

	/**
	 * The text with every known tag drawn as its emoticon; unknown tags stay text. Null gives an
	 * empty text.
	 */
	public Spanned replaceFace(String content, Resources res) {
		SpannableString text = new SpannableString(content == null ? "" : content);
		// find resumes after each match. In "[[angry]" the first bracket fails to start a match,
		// and the match begins at the second.
		Matcher m = TAG.matcher(text);
		while (m.find()) {
			Integer id = map.get(m.group());
			if (id != null) {
				Drawable d = res.getDrawable(id);
				// ImageSpan draws the drawable within its bounds, which stay empty until they are
				// set here; this line gives the emoticon its intrinsic size.
				d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
				text.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BOTTOM), m.start(), m.end(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return text;
	}
}
