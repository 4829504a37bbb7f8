/*
 * Binds unread notification rows, each a DynamicMessage, into a list: a preview of the post, the
 * sender's avatar, nickname and formatted time, and one body that is text, voice or praise. The
 * preview switches on getMsgType against DynamicType, while the body switches on getType against
 * CommentType. Child views are found once per inflation and cached in the holder tag, and the one
 * AudioManagerUtil made in the constructor is handed to every voice row.
 */
package com.norvetra.friendcircle.model;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvetra.service.AudioManagerUtil;
import com.norvetra.util.CustomImageLoader;
import com.norvetra.util.DateFormat;
import com.norvetra.util.audiopaly.CommentPlayView;
import com.norvetra.util.expression.EmojiUtil;
import com.ihimee.chs.R;

import java.util.ArrayList;

/**
 * 未读新消息
 *
 */
public class NewMessageAdapter extends BaseAdapter {
    private ArrayList<DynamicMessage> datas;
    /**
     * Single audio helper shared by all rows, so voice playback from different rows goes through
     * the same instance.
     */
    private AudioManagerUtil audioManagerUtil;

    public NewMessageAdapter(Context mContext, ArrayList<DynamicMessage> datas) {
        audioManagerUtil = new AudioManagerUtil(mContext);
        this.datas = datas;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder mViewHolder;
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            convertView = inflater.inflate(R.layout.jx_new_message_item, null);
            mViewHolder.avatarView = (ImageView) convertView.findViewById(R.id.avatar_view);
            mViewHolder.previewView = (ImageView) convertView.findViewById(R.id.preview_view);
            mViewHolder.previewTextView = (TextView) convertView.findViewById(R.id.preview_text_view);
            mViewHolder.praiseView = (ImageView) convertView.findViewById(R.id.praise_view);

            mViewHolder.usernameView = (TextView) convertView.findViewById(R.id.username_view);
            mViewHolder.descView = (TextView) convertView.findViewById(R.id.desc_view);
            mViewHolder.timeView = (TextView) convertView.findViewById(R.id.time_view);
            mViewHolder.commentView = (CommentPlayView) convertView.findViewById(R.id.comment_play_view);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        DynamicMessage message = datas.get(position);
        // Text posts show their description in the text preview; making the image INVISIBLE rather
        // than GONE keeps the preview slot's space in the layout.
        if (message.getMsgType() == DynamicType.TEXT.value) {
            mViewHolder.previewView.setVisibility(View.INVISIBLE);
            mViewHolder.previewTextView.setVisibility(View.VISIBLE);
            mViewHolder.previewTextView.setBackgroundColor(viewGroup.getResources().getColor(R.color.white_smoke));
            mViewHolder.previewTextView.setText(message.getDesc());
        } else {
            mViewHolder.previewTextView.setVisibility(View.INVISIBLE);
            mViewHolder.previewView.setVisibility(View.VISIBLE);
            CustomImageLoader.getInstance().downLoad(message.getPhotoPath(), mViewHolder.previewView);
        }

        CustomImageLoader.getInstance().downLoad(message.getHeadImage(), mViewHolder.avatarView);
        mViewHolder.usernameView.setText(message.getNickName());
        String timeStr = DateFormat.formatPhotoTime(viewGroup.getContext(), message.getTime());
        mViewHolder.timeView.setText(timeStr);

        // All three body views are reset to GONE before one is shown, because a recycled row can
        // still show the body of the type it last held; a type matching none of the three leaves
        // the row with no body.
        mViewHolder.descView.setVisibility(View.GONE);
        mViewHolder.commentView.setVisibility(View.GONE);
        mViewHolder.praiseView.setVisibility(View.GONE);

        if (message.getType() == CommentType.TEXT.type){
            mViewHolder.descView.setVisibility(View.VISIBLE);
            // Emoji codes in the content are turned into spans sized to the description view's
            // text size.
            SpannableString msg = EmojiUtil.getInstance(viewGroup.getContext()).formatTextEomji(message.getContent(), mViewHolder.descView.getTextSize());
            mViewHolder.descView.setText(msg);
        } else if (message.getType() == CommentType.VOICE.type){
            mViewHolder.commentView.setVisibility(View.VISIBLE);
            // Voice rows pass duration, file path and the shared audio helper to the play view.
            mViewHolder.commentView.setInfo(message.getVoiceDuration(),message.getVoicePath(),audioManagerUtil);
        } else if (message.getType() == CommentType.PRAISE.type){
            mViewHolder.praiseView.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * Cached child views of one inflated row, stored as the row view's tag.
     */
    class ViewHolder {
        ImageView avatarView;
        ImageView previewView;
        TextView previewTextView;
        ImageView praiseView;

        TextView usernameView;
        TextView descView;
        TextView timeView;
        CommentPlayView commentView;
    }
}
