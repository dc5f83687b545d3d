package com.solnelix.android.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.solnelix.android.ui.ExpressionData;

public class TextViewTool {

	// Shows text with every expression tag replaced by its image. Where tags overlap the longest
	// one starting at a position wins.
	public static void setContent(Context context, TextView textView, String text) {
		if (text == null) {
			textView.setText(null);
			return;
		}
		SpannableString spannable = new SpannableString(text);
		String[] tags = ExpressionData.imageTags;
		int[] ids = ExpressionData.imageIds;
		int count = Math.min(tags.length, ids.length);
		int i = 0;
		while (i < text.length()) {
			int found = -1;
			for (int t = 0; t < count; t++) {
				String tag = tags[t];
				if (tag != null && tag.length() > 0 && text.startsWith(tag, i)
						&& (found < 0 || tag.length() > tags[found].length())) {
					found = t;
				}
			}
			if (found < 0) {
				i++;
			} else {
				int end = i + tags[found].length();
				spannable.setSpan(new ImageSpan(context, ids[found]), i, end,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				i = end;
			}
		}
		textView.setText(spannable);
	}

	public static void copy(String text, Context context) {
		ClipboardManager cm = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setPrimaryClip(ClipData.newPlainText(null, text));
	}

}
