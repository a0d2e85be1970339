package com.weldebex.util;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.weldebex.qingdaoWeibo.R;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns smiley codes such as "[微笑]" into their pictures. init must run before getInstance.
 */
public class SmileyParser {

	// 表情图片，顺序与 R.array.show_smiley_texts 一致
	public static final int[] SHOW_SMILEY_RES_IDS = { R.drawable.smiley_0,
			R.drawable.smiley_1, R.drawable.smiley_2, R.drawable.smiley_3,
			R.drawable.smiley_4, R.drawable.smiley_5, R.drawable.smiley_6,
			R.drawable.smiley_7 };

	private static SmileyParser sInstance;

	private final Context mContext;
	private final Pattern mPattern;
	private final HashMap<String, Integer> mSmileyToRes;

	/**
	 * Builds the parser once; the list adapters call this for every new row.
	 */
	public static void init(Context context) {
		if (sInstance == null)
			sInstance = new SmileyParser(context.getApplicationContext());
	}

	public static SmileyParser getInstance() {
		return sInstance;
	}

	private SmileyParser(Context context) {
		mContext = context;
		String[] texts = context.getResources().getStringArray(
				R.array.show_smiley_texts);
		mSmileyToRes = new HashMap<String, Integer>();
		// 所有表情代码合成一个正则，如 \Q[微笑]\E|\Q[哈哈]\E
		StringBuilder regex = new StringBuilder();
		for (int i = 0; i < texts.length; i++) {
			mSmileyToRes.put(texts[i], SHOW_SMILEY_RES_IDS[i]);
			if (i > 0)
				regex.append('|');
			regex.append(Pattern.quote(texts[i]));
		}
		mPattern = Pattern.compile(regex.toString());
	}

	/**
	 * Each smiley code found in text is covered by an ImageSpan of its picture.
	 */
	public CharSequence addSmileySpans(CharSequence text) {
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		Matcher matcher = mPattern.matcher(text);
		while (matcher.find()) {
			int resId = mSmileyToRes.get(matcher.group());
			builder.setSpan(new ImageSpan(mContext, resId), matcher.start(),
					matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return builder;
	}
}
