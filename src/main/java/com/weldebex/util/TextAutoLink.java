package com.weldebex.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.weldebex.db.Constants;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextAutoLink {

	// @昵称：中英文、数字、下划线和减号
	private static final Pattern MENTION = Pattern
			.compile("@([\\p{L}\\d_-]+)");

	/**
	 * Each @name becomes a link to weibo://weibo.view/?uid=name. Spans already in the text, such
	 * as smileys, are kept. The caller sets the movement method.
	 */
	public static void extractMention2Link(TextView v) {
		SpannableString s = SpannableString.valueOf(v.getText());
		Matcher matcher = MENTION.matcher(s);
		boolean found = false;
		while (matcher.find()) {
			s.setSpan(new URLSpan(Constants.SCHEMA + "?"
					+ Constants.PARAM_UID + "=" + matcher.group(1)),
					matcher.start(), matcher.end(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			found = true;
		}
		if (found)
			v.setText(s);
	}
}
