/*
 * Loads the emoji pages once into a process-wide singleton and turns bracketed tokens in text into
 * inline image spans. Each token matched by REGULAR is resolved first through the static map
 * filled by putEmoji. If the map has no entry, the token is looked up as a drawable resource of
 * that name. Unresolved tokens are left as plain text.
 */
package com.norvetra.util.expression;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;

import com.norvetra.base.model.BaseList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiUtil {
	
	/**
	 * Matches square brackets around 1 to 8 characters from the common CJK ideograph range or
	 * ASCII letters. The whole token, brackets included, becomes the lookup key.
	 */
	public static final String REGULAR = "\\[[\u4E00-\u9FA5|A-Z|a-z]{1,8}\\]";
	public static final String DEL_KEY = "[\u5220\u9664]";
	
	private static Map<String, Integer> sEmojisModifiedMap = new HashMap<String, Integer>();
	private static EmojiUtil mEmojiUtil;
	
	private BaseList<ArrayList<EmojiItem>> baseList = null;
	
    private Context context;
	
	private EmojiUtil(Context context) {
		this.context = context;
		
		EmojiPullParser pullParser = new EmojiPullParser();
		baseList = pullParser.faceParser(context);
	}
	
	/**
	 * Only the first caller's context is used, reduced to the application context so the singleton
	 * holds no Activity.
	 */
	public static synchronized EmojiUtil getInstance(Context context) {
		if (mEmojiUtil == null) {
			mEmojiUtil = new EmojiUtil(context.getApplicationContext());
		}
		
		return mEmojiUtil;
	}
	
	public ArrayList<ArrayList<EmojiItem>> getEmojiList() {
		
		return baseList == null ? null : baseList.getList();
	}
	
	public SpannableString formatTextEomji(String text,float fontSize) {
	    SpannableString builder = new SpannableString(text);
	    formatTextEomji(builder, fontSize);
	    
	    return builder;
	}
	
	public void formatTextEomji(Spannable text,float fontSize) {
		
		// Existing emoji spans are removed first, so re-formatting the same Spannable does not
		// stack duplicate spans.
		EmojiconSpan[] oldSpans = text.getSpans(0, text.length(), EmojiconSpan.class);
		for (int i = 0; i < oldSpans.length; i++) {
			text.removeSpan( oldSpans[i]);
		}
		
		Pattern patten = Pattern.compile(REGULAR, Pattern.CASE_INSENSITIVE);
		Matcher matcher = patten.matcher(text);
		// Images are 1.3 times the font size, rounded; for example, a 20 px font gives (int)(26.5)
		// = 26 px.
		int size = (int) (fontSize * 1.3 + 0.5);
		while (matcher.find()) {
			String key = matcher.group();
			int resourceId = getEmojiValue(key);
			
			// A result of 0 means no entry in the map, because valid resource IDs are never 0.
			if (resourceId == 0) {
				resourceId = getFaceID(context, key);
			}
			
			if (resourceId > 0) {
				// This equals matcher.end(), so the span covers exactly the matched token.
				int end = matcher.start() + key.length();
				text.setSpan(
						new EmojiconSpan(context, resourceId, size, DynamicDrawableSpan.ALIGN_BASELINE, (int)fontSize),
						matcher.start(), end,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

		}
	}
    
	public static int getEmojiValue(String key) {
		if (sEmojisModifiedMap.containsKey(key)) {
			return sEmojisModifiedMap.get(key);
		}
		
		return 0;
	}
	
	public static void putEmoji(String key, Integer resId) {
		sEmojisModifiedMap.put(key, resId);
	}
	
	/**
	 * 獲取指定表情的ID
	 * 
	 * @param context
	 * @param emoji
	 * @return
	 */
	public static int getFaceID(Context context, String emoji) {
		
		// getIdentifier returns 0 when no drawable has that name, and an empty key short-circuits
		// to 0 as well.
		return TextUtils.isEmpty(emoji) ? 0 : context.getResources().getIdentifier(emoji, "drawable", context.getPackageName());
	}
}
