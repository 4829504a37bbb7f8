/*
 * Feeds a chat ListView with one row per ChatItem, choosing among fourteen row types from the
 * message's file type and from whether its sender ID equals the local user's ID. getView builds
 * the matching ChatItemView class on first use and stores the view as its own tag for recycling.
 * It then fills the view with the item, the matching avatar and the callback, and passes it to the
 * shared ChatPlayManager with the item's path. getViewByPosition maps an adapter position to the
 * on-screen child when that row is visible.
 */
package com.norvetra.chat.model;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.norvetra.chat.ChatPlayManager;
import com.norvetra.chat.view.ChatContentLeftView;
import com.norvetra.chat.view.ChatContentRightView;
import com.norvetra.chat.view.ChatImageVoiceLeftView;
import com.norvetra.chat.view.ChatImageVoiceRightView;
import com.norvetra.chat.view.ChatItemView;
import com.norvetra.chat.view.ChatPhotoLeftView;
import com.norvetra.chat.view.ChatPhotoRightView;
import com.norvetra.chat.view.ChatRecallView;
import com.norvetra.chat.view.ChatVideoLeftView;
import com.norvetra.chat.view.ChatVideoRightView;
import com.norvetra.chat.view.ChatVoiceLeftView;
import com.norvetra.chat.view.ChatVoiceRightView;
import com.ihimee.chs.R;

import java.util.ArrayList;

public class ChatAdapter extends BaseAdapter {
	/**
	 * Compared with each item's sender ID to pick right-side rows for the local user and left-side
	 * rows for others, and to pick the avatar.
	 */
	private String myId;
	/**
	 * The codes must stay within 0..13 because ListView requires every getItemViewType result to
	 * be below getViewTypeCount.
	 */
	private final int TEXT_LEFT = 0;
	private final int TEXT_RIGHT = 1;
	private final int AUDIO_LEFT = 2;
	private final int AUDIO_RIGHT = 3;
	private final int IMAGE_LEFT = 4;
	private final int IMAGE_RIGHT = 5;
	private final int VIDEO_LEFT = 6;
	private final int VIDEO_RIGHT = 7;
	private final int IMAGE_VOICE_LEFT = 8;
	private final int IMAGE_VOICE_RIGHT = 9;
	private final int RECALL_LEFT = 10;
	private final int RECALL_RIGHT = 11;
	private final int UNKNOW_LEFT = 12;
	private final int UNKNOW_RIGHT = 13;
	
	/**
	 * Held by reference, so changes the owner makes to this list show up here after the list is
	 * told to refresh.
	 */
	private ArrayList<ChatItem> mChatList;
	private String myAvatar;
	private String friendAvatar;
	private ChatPlayManager playManager;
	private ChatItemView.ChatCallBack callBack;
		
	public ChatAdapter(ChatPlayManager playManager,ArrayList<ChatItem> mChatList, String myId, String myAvatar, String friendAvatar, ChatItemView.ChatCallBack chatCallBack) {
		this.playManager = playManager;
		this.mChatList = mChatList;
		this.myId = myId;
		this.myAvatar = myAvatar;
		this.friendAvatar = friendAvatar;
		this.callBack = chatCallBack;
	}
	
	
	@Override
	public int getViewTypeCount() {
		// item view types range from TEXT_LEFT (0) to UNKNOW_RIGHT (13)
		return 14;
	}
	
	/**
	 * Each known file type maps to a left/right pair of codes, photos and image tasks share the
	 * image pair, and any other value falls into the unknown pair. For example, file type 5 sent
	 * by myId gives IMAGE_RIGHT. The sender ID must not be null, since equals is called on it.
	 */
	public int getItemViewType(int position) {
		ChatItem mChatItem = getItem(position);
		String sendId = mChatItem.getSenderID();
		int fileType = mChatItem.getFileType();
		if (fileType == ChatFileType.CHAT_TEXT.value) {
			// 按文本处理
			if (sendId.equals(myId)) {
				return TEXT_RIGHT;
			} else {
				return TEXT_LEFT;
			}
		} else if (fileType == ChatFileType.CHAT_SOUND.value) {
			// 声音
			if (sendId.equals(myId)) {
				return AUDIO_RIGHT;
			} else {
				return AUDIO_LEFT;
			}
		} else if (fileType == ChatFileType.CHAT_PHOTO.value|| fileType == ChatFileType.CHAT_IMAGE_TASK.value) {
			// 按图片处理
			if (sendId.equals(myId)) {
				return IMAGE_RIGHT;
			} else {
				return IMAGE_LEFT;
			}
		} else if (fileType == ChatFileType.CHAT_VIDEO.value) {
			// 按视频处理
			if (sendId.equals(myId)) {
				return VIDEO_RIGHT;
			} else {
				return VIDEO_LEFT;
			}
		} else if(fileType == ChatFileType.CHAT_SOUND_IMAGE.value){
			if (sendId.equals(myId)) {
				return IMAGE_VOICE_RIGHT;
			} else {
				return IMAGE_VOICE_LEFT;
			}
		} else if (fileType == ChatFileType.RECALL_MESSAGE.value) {
			// Here a message from myId returns RECALL_LEFT, the reverse of the other branches, and
			// getView builds the same ChatRecallView for both codes.
			if (sendId.equals(myId)) {
				return RECALL_LEFT;
			} else {
				return RECALL_RIGHT;
			}	
		}
			else {
			// 按未知处理
			if (sendId.equals(myId)) {
				return UNKNOW_RIGHT;
			} else {
				return UNKNOW_LEFT;
			}
		}
	}
	
	@Override
	public int getCount() {
		return mChatList.size();
	}
	
	@Override
	public ChatItem getItem(int position) {
		return mChatList.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// Every row reports the same id 0, so ids cannot tell rows apart.
		return 0;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ChatItemView itemView = null;
		int itemType = getItemViewType(position);
		// ListView only hands back a recycled view of the same view type, so the view built here
		// and the tag read in the else branch always match itemType.
		if (convertView == null) {
			if (itemType == TEXT_LEFT) {
				itemView = new ChatContentLeftView(parent.getContext());
			} else if (itemType == TEXT_RIGHT) {
				itemView = new ChatContentRightView(parent.getContext());
			} else if (itemType == AUDIO_LEFT) {
				itemView = new ChatVoiceLeftView(parent.getContext());
			} else if (itemType == AUDIO_RIGHT) {
				itemView = new ChatVoiceRightView(parent.getContext());
			} else if (itemType == IMAGE_LEFT) {
				itemView = new ChatPhotoLeftView(parent.getContext());
			} else if (itemType == IMAGE_RIGHT) {
				itemView = new ChatPhotoRightView(parent.getContext());
			} else if (itemType == VIDEO_LEFT) {
				itemView = new ChatVideoLeftView(parent.getContext());
			} else if (itemType == VIDEO_RIGHT) {
				itemView = new ChatVideoRightView(parent.getContext());
			} else if (itemType == IMAGE_VOICE_LEFT) {
				itemView = new ChatImageVoiceLeftView(parent.getContext());
			} else if (itemType == IMAGE_VOICE_RIGHT) {
				itemView = new ChatImageVoiceRightView(parent.getContext());
			} else if (itemType == RECALL_LEFT) {
				itemView = new ChatRecallView(parent.getContext());
			} else if (itemType == RECALL_RIGHT) {
				itemView = new ChatRecallView(parent.getContext());
			} else if (itemType == UNKNOW_LEFT) {
				itemView = new ChatContentLeftView(parent.getContext());
			} else if (itemType == UNKNOW_RIGHT) {
				itemView = new ChatContentRightView(parent.getContext());
			}
			convertView = itemView;
			// Storing the view as its own tag lets the recycled path recover the ChatItemView with
			// a cast of the tag.
			convertView.setTag(itemView);
		} else {
			itemView = (ChatItemView) convertView.getTag();
		}	
		ChatItem chatItem = getItem(position);
		// The unknown-type text is written into the ChatItem itself, so the item in mChatList
		// keeps that content after this call.
		if (itemType == UNKNOW_LEFT || itemType == UNKNOW_RIGHT) {
			chatItem.setContent(parent.getContext().getString(R.string.unknow_type));
		}	
		//增加头像信息
		if (chatItem.getSenderID().equals(myId)) {
			chatItem.setSenderAvatar(myAvatar);
		} else {
			chatItem.setSenderAvatar(friendAvatar);
		}	
		itemView.setInfo(position, chatItem, callBack);
		itemView.setCurrentUrl(chatItem.getPath());
		// The play manager receives the view together with the item's path so it can apply its
		// state for that path to the row.
		playManager.setChatState(itemView, chatItem.getPath());
		
		// Download state is set both ways on every bind because a recycled view may still show the
		// previous item's download.
		if (itemView instanceof ChatPlayManager.IPlayListener) {

			if (chatItem.getSendType()==ChatState.PROGRESS.value) {
				((ChatPlayManager.IPlayListener) itemView).startDownload();
			}else {
				((ChatPlayManager.IPlayListener) itemView).stopDownload();
			}
		}

		return convertView;
	}
	
	/**
	 * 获取指定位置的view
	 */
	public View getViewByPosition(int pos, ListView listView) {
	    // Example: first visible position 5 with one header gives first = 4, six children give
	    // last = 9, and pos 7 maps to child index 3. Any pos outside 4..9 returns null.
	    final int firstListItemPosition = listView.getFirstVisiblePosition() - listView.getHeaderViewsCount();
	    final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;
	    if (pos < firstListItemPosition || pos > lastListItemPosition ) {
	        return null;
	    } else {
	        final int childIndex = pos - firstListItemPosition;
	        return listView.getChildAt(childIndex);
	    }
	}

}
