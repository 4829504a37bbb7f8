/*
 * Loads the emoji table from an XML asset with a pull parser, registers each entry whose drawable
 * name resolves with EmojiUtil, and packs the same entries into pages for the emoji panel. The
 * result carries the page list, and code 1 when the whole document was read.
 */
package com.norvetra.util.expression;

import android.content.Context;
import android.util.Xml;

import com.norvetra.base.model.BaseList;
import com.ihimee.chs.R;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Reads the emoji list from assets/emoji.xml (&lt;emoji key="[name]" drawable="name"/&gt;), registers
 * each with EmojiUtil and splits them into pages of 7 x 3 cells, the delete key last on each page.
 */
public class EmojiPullParser {

	private static final String EMOJI_FILE = "emoji.xml";
	// 每页表情个数(最后一个为删除键)
	private static final int PAGE_SIZE = 20;

	/**
	 * Entries whose drawable name resolves to no resource (getIdentifier gives 0) are skipped and
	 * take no cell. Example: 45 resolvable entries give pages of 21, 21 and 6 items, each ending
	 * with the delete key.
	 */
	public BaseList<ArrayList<EmojiItem>> faceParser(Context context) {
		BaseList<ArrayList<EmojiItem>> baseList = new BaseList<ArrayList<EmojiItem>>();
		ArrayList<ArrayList<EmojiItem>> pageList = new ArrayList<ArrayList<EmojiItem>>();
		ArrayList<EmojiItem> page = new ArrayList<EmojiItem>();
		InputStream in = null;
		try {
			in = context.getAssets().open(EMOJI_FILE);
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG && "emoji".equals(parser.getName())) {
					String key = parser.getAttributeValue(null, "key");
					String name = parser.getAttributeValue(null, "drawable");
					int resId = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
					if (resId > 0) {
						EmojiUtil.putEmoji(key, resId);
						page.add(new EmojiItem(key, resId));
						if (page.size() == PAGE_SIZE) {
							page.add(new EmojiItem(EmojiUtil.DEL_KEY, R.drawable.emoji_delete));
							pageList.add(page);
							page = new ArrayList<EmojiItem>();
						}
					}
				}
				eventType = parser.next();
			}
			baseList.setCode(1);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// The last, partial page also ends with the delete key. This also runs after a parse
		// error, so the pages read up to then are returned, though code 1 is not set.
		if (page.size() > 0) {
			page.add(new EmojiItem(EmojiUtil.DEL_KEY, R.drawable.emoji_delete));
			pageList.add(page);
		}
		baseList.setList(pageList);
		return baseList;
	}
}
