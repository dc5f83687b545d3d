package com.solnelix.android;

import java.util.Locale;

import android.content.Context;
import android.content.Intent;

import com.solnelix.android.ui.SimpleWebView;

public class Language {

	public static final Lang[] ALL = { new Lang("中文", "zh"),
			new Lang("English", "en"), new Lang("日本語", "ja"),
			new Lang("한국어", "ko"), new Lang("Français", "fr"),
			new Lang("Deutsch", "de"), new Lang("Español", "es"),
			new Lang("Português", "pt"), new Lang("Русский", "ru") };

	// Callers copy the text to the clipboard first; this opens a web translator into the
	// user's own language. The context may be a Service or adapter context, hence NEW_TASK.
	public static void translate(Context context) {
		String url = "https://translate.google.com/?sl=auto&tl="
				+ Locale.getDefault().getLanguage();
		Intent intent = new Intent(context, SimpleWebView.class);
		intent.putExtra("data", url);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

}
