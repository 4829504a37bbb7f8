/*
 * Comment input bar that switches between a text row with an emoji panel, a share-function panel
 * and a voice-record area, all inflated from one layout in initView. Each mode button goes through
 * toggleFunListener to functionChange, which runs only after setCommentListener has been called.
 * functionChange resets the three button icons first, then sets panel visibility and shows or
 * hides the keyboard for the chosen mode. textLayoutState decides whether the plus or the send
 * button shows; it runs on every text change and when record mode is left. Sent text, record start
 * and record dialog results all go out through the shared CommentListener.
 */
package com.norvetra.util.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norvetra.chat.model.ChatFileType;
import com.norvetra.util.Helper;
import com.norvetra.util.expression.EmojiContainer;
import com.norvetra.util.expression.EmojiItem;
import com.norvetra.util.expression.EmojiUtil;
import com.norvetra.util.expression.FunctionContainer;
import com.norvetra.util.expression.FunsItem;
import com.ihimee.chs.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论框
 */
public class CommentLayout extends RelativeLayout {
    /**
     * Toggles record mode; its icon shows a keyboard while record mode is on and a voice icon
     * otherwise.
     */
    private ImageView recordModelBtn; // 模式切换
    private ImageView emojiModelBtn; // 表情切换
    private ImageView plusModelBtn; // +号按钮
    private Button sendTextBtn; // 发送
    private EditText textContentEdit; // 文本编辑框
    private ImageView startRecordBtn;// 开始录音
    /**
     * Visible while record mode is on, even when the record area is collapsed; functionChange
     * reads its visibility to tell whether record mode is active.
     */
    private ImageView recordTagBtn; // 录音展开/隐藏
    private RelativeLayout recordContainerLayout;
    /**
     * Holds the text row; it is hidden while record mode is on and shown again by every other
     * mode.
     */
    private LinearLayout mContainerLayout;
    private EmojiContainer mEmojiContainer; // 表情
    private FunctionContainer mFunContainer; // 分享功能

    private RecordAlertDialog mRecordAlertDialog;
    private CommentListener mCommentListener;
    /**
     * When false, textLayoutState keeps the send button visible and no longer switches the plus
     * button.
     */
    private boolean plusEnabled = true;
    /**
     * Passed to showRecordDialog each time recording starts.
     */
    private int maxTime = 180;// 录音时长
    /**
     * Stays zero until record mode is first opened; functionChange then computes it once and
     * reuses it, and it is also passed to the record dialog.
     */
    private int recordHeight = 0;// 录音区域高度（全为按钮高度）

    public CommentLayout(Context context) {
        super(context);
        initView();
    }

    public CommentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * 初始化
     */
    private void initView() {
        // Inflated without attaching, so that it can be added below with explicit full-width,
        // wrap-content params.
        LinearLayout mChildLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.comment_dialog_layout, this, false);
        mContainerLayout = (LinearLayout) mChildLayout.findViewById(R.id.content_layout);
        mEmojiContainer = (EmojiContainer) mChildLayout.findViewById(R.id.face_gridview);
        mFunContainer = (FunctionContainer) mChildLayout.findViewById(R.id.function_container);

        recordModelBtn = (ImageView) mChildLayout.findViewById(R.id.record_model_btn);
        emojiModelBtn = (ImageView) mChildLayout.findViewById(R.id.emoji_model_btn);
        textContentEdit = (EditText) mChildLayout.findViewById(R.id.text_content_edit);
        textContentEdit.setSelection(0);

        recordContainerLayout = (RelativeLayout) mChildLayout.findViewById(R.id.record_layout);
        recordTagBtn = (ImageView) mChildLayout.findViewById(R.id.record_tag_btn);
        startRecordBtn = (ImageView) mChildLayout.findViewById(R.id.record_view);
        sendTextBtn = (Button) mChildLayout.findViewById(R.id.send_text_btn);
        plusModelBtn = (ImageView) mChildLayout.findViewById(R.id.plus_btn);

        // All panels and the arrow start hidden, so the bar first shows only the text row.
        mEmojiContainer.setVisibility(View.GONE);
        mFunContainer.setVisibility(View.GONE);
        recordContainerLayout.setVisibility(GONE);
        recordTagBtn.setVisibility(GONE);
        android.widget.RelativeLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(mChildLayout, params);
        // Must run after the lookups above, because it registers listeners on those views.
        initViewListener();
        initAlertView();
    }

    /**
     * 初始化事件监听
     */
    private void initViewListener() {
        recordModelBtn.setOnClickListener(toggleFunListener);
        plusModelBtn.setOnClickListener(toggleFunListener);
        emojiModelBtn.setOnClickListener(toggleFunListener);
        recordTagBtn.setOnClickListener(toggleFunListener);
        startRecordBtn.setOnClickListener(startRecordViewListener);
        sendTextBtn.setOnClickListener(textSendListener);
        textContentEdit.addTextChangedListener(textWatcherListener);
        textContentEdit.setOnTouchListener(onEditTouchListener);
        mEmojiContainer.onEmojiClick(mOnEmojiClickListener);
    }

    /**
     * 设置提示文字
     */
    public void setCommentHint(String hintStr) {
        textContentEdit.setHint(hintStr);
    }

    /**
     * 功能切换(+号，录音，表情)
     */
    private void functionChange(View view) {

        // Every branch starts from the normal icons; only the record branches switch the record
        // icon to the keyboard afterwards.
        recordModelBtn.setImageResource(R.drawable.comment_setmode_voice_btn_normal);
        emojiModelBtn.setImageResource(R.drawable.exp_change_normal);
        plusModelBtn.setImageResource(R.drawable.comment_setmode_plus_btn_normal);
        if (view.getId() == recordModelBtn.getId()) {
            // Computed only on the first open. For example, a record view height of 471 px plus a
            // 29 dp edge of 87 px gives 558 px. The params object is changed in place and takes
            // effect at the next layout, such as the one the visibility change below causes.
            if (recordHeight == 0) {
                int edgePadding = Helper.dip2px(getContext(), 29);
                recordHeight = getRecordViewHeight() + edgePadding;
                android.view.ViewGroup.LayoutParams params = recordContainerLayout.getLayoutParams();
                params.height = recordHeight;
            }
            mEmojiContainer.setVisibility(GONE);
            mFunContainer.setVisibility(GONE);
            // Closing record mode brings back the text row and restores the buttons. The arrow
            // shows while record mode is on, also when the record area is collapsed.
            if (recordTagBtn.getVisibility() == VISIBLE) {// 录音模式 已开启

                mContainerLayout.setVisibility(VISIBLE);
                recordContainerLayout.setVisibility(GONE);
                recordTagBtn.setVisibility(GONE);
                recordLayoutState(false);
            } else {// 录音区域 未显示

                recordContainerLayout.setVisibility(VISIBLE);
                recordTagBtn.setVisibility(VISIBLE);
                mContainerLayout.setVisibility(GONE);
                recordModelBtn.setImageResource(R.drawable.comment_setmode_keyboard_btn_normal);
                recordTagBtn.setImageResource(R.drawable.aio_arrowdown_nor);
                recordLayoutState(true);
                // The text row is gone in record mode, so the keyboard is hidden too.
                hideInput();
            }
        } else if (view.getId() == recordTagBtn.getId()) {
            // Still in record mode either way, so the mode button keeps offering the keyboard.
            recordModelBtn.setImageResource(R.drawable.comment_setmode_keyboard_btn_normal);
            // The arrow points up while the area is collapsed and down while it is open.
            if (recordContainerLayout.getVisibility() == VISIBLE) {
                recordContainerLayout.setVisibility(GONE);
                recordTagBtn.setImageResource(R.drawable.aio_arrowup_nor);
            } else {
                recordTagBtn.setImageResource(R.drawable.aio_arrowdown_nor);
                recordContainerLayout.setVisibility(VISIBLE);
            }
        } else if (view.getId() == emojiModelBtn.getId()) {
            recordTagBtn.setVisibility(GONE);
            recordContainerLayout.setVisibility(GONE);
            mFunContainer.setVisibility(GONE);
            mContainerLayout.setVisibility(VISIBLE);
            // A second tap closes the emoji panel and brings the keyboard back; the first tap
            // opens it and hides the keyboard.
            if (mEmojiContainer.getVisibility() == VISIBLE) {
                mEmojiContainer.setVisibility(GONE);
                Helper.showInputMethod(textContentEdit);
            } else {
                mEmojiContainer.setVisibility(VISIBLE);
                hideInput();
            }
        } else if (view.getId() == plusModelBtn.getId()) {
            recordTagBtn.setVisibility(GONE);
            recordContainerLayout.setVisibility(GONE);
            mEmojiContainer.setVisibility(GONE);
            mContainerLayout.setVisibility(VISIBLE);

            // The function panel uses the same height formula as the record area, but recomputes
            // it on every tap instead of caching it.
            int edgePadding = Helper.dip2px(getContext(), 29);
            android.view.ViewGroup.LayoutParams params = mFunContainer.getLayoutParams();
            params.height = getRecordViewHeight() + edgePadding;

            // Closing the function panel does not reopen the keyboard, unlike the emoji branch.
            if (mFunContainer.getVisibility() == VISIBLE) {// FUN 已显示
                mFunContainer.setVisibility(GONE);
            } else {// FUN 未显示
                mFunContainer.setVisibility(VISIBLE);
                hideInput();
            }
        }
    }

    /**
     * 获取录音内容的高度 全为按钮高度
     */
    private int getRecordViewHeight() {
        // The height models a grid of 7 columns and 3 rows, with 8 padding gaps across and 4 down.
        // With a padding of 15 px on a 1080 px wide screen: margin = 120, item width = (1080 -
        // 120) / 7 = 137 after integer division, and height = 137 * 3 + 60 = 471.
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        int padding = Helper.dip2px(getContext(), 5);
        int margin = padding * 8;

        int itemWidth = (dm.widthPixels - margin) / 7;
        return itemWidth * 3 + padding * 4;
    }

    /**
     * 初始化弹窗
     */
    private void initAlertView() {
        // Results from the dialog are passed straight on to mCommentListener.
        mRecordAlertDialog = new RecordAlertDialog(getContext(), new RecordListener() {
            @Override
            public void onSendClick(String voicePath, int duration) {
                mCommentListener.onVoiceSuccess(voicePath, duration);
            }

            @Override
            public void onClearClick() {
                mCommentListener.onVoiceClear();
            }
        });
    }

    /**
     * INVISIBLE rather than GONE keeps the buttons' space, so the row does not shift. Leaving
     * record mode hands off to textLayoutState, which picks plus or send from the current text.
     */
    private void recordLayoutState(boolean selected) {
        if (selected) {
            if (sendTextBtn.getVisibility() == VISIBLE) {
                sendTextBtn.setVisibility(View.INVISIBLE);
            }
            if (plusModelBtn.getVisibility() == VISIBLE) {
                plusModelBtn.setVisibility(View.INVISIBLE);
            }
        } else {
            textLayoutState();
        }
    }

    /**
     * +号，发送
     */
    private void textLayoutState() {
        if (plusEnabled) {
            // The text is trimmed, so input of only spaces keeps the plus button: "  " shows plus,
            // while " a" shows send.
            String content = textContentEdit.getText().toString().trim();
            if (content.length() > 0) {
                sendTextBtn.setVisibility(View.VISIBLE);
                plusModelBtn.setVisibility(View.GONE);
            } else {
                sendTextBtn.setVisibility(View.GONE);
                plusModelBtn.setVisibility(View.VISIBLE);
            }
        } else {
            // The plus button's visibility is left as setAddEnabled set it.
            sendTextBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 文本监听事件
     */
    TextWatcher textWatcherListener = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void afterTextChanged(Editable text) {
            // Runs on every edit, including emoji inserts and the clear after sending. Emoji keys
            // in the text are first formatted at the edit's text size, and then the plus/send
            // choice is refreshed.
            EmojiUtil.getInstance(getContext()).formatTextEomji(textContentEdit.getText(), textContentEdit.getTextSize());
            textLayoutState();
        }
    };

    /**
     * 录音监听事件
     */
    View.OnClickListener startRecordViewListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Does nothing until a CommentListener is set. Otherwise it notifies the start, opens
            // the dialog with maxTime, and then passes the bar's current height and recordHeight
            // to it.
            if (mCommentListener != null) {
                mCommentListener.onVoiceStart();
                mRecordAlertDialog.showRecordDialog(maxTime);
                mRecordAlertDialog.setContentHeight(getHeight(), recordHeight);
            }
        }
    };

    EmojiContainer.OnEmojiClickListener mOnEmojiClickListener = new EmojiContainer.OnEmojiClickListener() {
        @Override
        public void onEmojiClick(EmojiItem mFaceItem) {
            String faceStr = mFaceItem.getKey();
            // The delete entry dispatches a delete key-down event to the edit, so text before the
            // cursor is removed the way the keyboard's delete key would remove it.
            boolean isDelete = faceStr.equals("[删除]");
            if (isDelete) {
                KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.KEYCODE_ENDCALL);
                textContentEdit.dispatchKeyEvent(event);
            } else {
                int index = textContentEdit.getSelectionStart();
                Editable edit = textContentEdit.getEditableText();
                // A negative start means there is no cursor, and a start at or past the end
                // appends the key. Any other start inserts at the cursor: start 3 in "hello" gives
                // "hel" + key + "lo".
                if (index < 0 || index >= edit.length()) {
                    edit.append(faceStr);
                } else {
                    edit.insert(index, faceStr);
                }
            }
        }
    };

    /**
     * 发送文本
     */
    View.OnClickListener textSendListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mCommentListener != null) {
                // The text is sent as typed, without trimming. Clearing it afterwards fires the
                // watcher, which switches back to the plus button when plus is enabled.
                String content = textContentEdit.getText().toString();
                mCommentListener.onSendText(content);
                textContentEdit.setText("");
            }
        }
    };

    /**
     * 点击FUN弹出键盘处理
     */
    View.OnClickListener toggleFunListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The mode buttons do nothing until setCommentListener has been called.
            if (mCommentListener != null) {
                functionChange(v);
            }
        }
    };

    /**
     * 点击编辑框处理 (表情按钮恢复,面板隐藏)
     */
    OnTouchListener onEditTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Hides the function and emoji panels and shows the keyboard; the record area is left
            // as it is. Returning false lets the edit still handle the touch itself, for example
            // to place the cursor.
            hideFaceView();
            return false;
        }
    };

    public void setCommentListener(CommentListener listener) {
        mCommentListener = listener;
    }

    /**
     * Builds the panel list in the order image, video, image task (only when isTeacher is false),
     * then image voice, so a teacher gets 3 items and others get 4.
     */
    public void setFunctionListener(boolean isTeacher, FunctionContainer.IFunctionListener listener) {
        List<FunsItem> dataList = new ArrayList<FunsItem>();
        FunsItem item1 = new FunsItem(R.string.image, R.drawable.comment_image_btn_normal, ChatFileType.CHAT_PHOTO);
        FunsItem item2 = new FunsItem(R.string.video, R.drawable.comment_video_btn_normal, ChatFileType.CHAT_VIDEO);
        FunsItem item3 = new FunsItem(R.string.image_voice, R.drawable.comment_image_voice_btn_normal, ChatFileType.CHAT_SOUND_IMAGE);
        FunsItem item4 = new FunsItem(R.string.image_work, R.drawable.comment_image_task_btn_normal, ChatFileType.CHAT_IMAGE_TASK);
        dataList.add(item1);
        dataList.add(item2);
        if (!isTeacher) {
            dataList.add(item4);
        }
        dataList.add(item3);
        mFunContainer.setAdapter(dataList);
        mFunContainer.onClickFunction(listener);
    }

    /**
     * Turning it back on does not show the plus button here; the next textLayoutState call does
     * that.
     */
    public void setAddEnabled(boolean plus) {
        this.plusEnabled = plus;
        if (!plusEnabled) {
            plusModelBtn.setVisibility(GONE);
            sendTextBtn.setVisibility(VISIBLE);
        }
    }

    public void hideSendVoiceView() {
        // Nothing in this class shows this button again.
        recordModelBtn.setVisibility(GONE);
    }

    public void hideEmojiView() {
        emojiModelBtn.setVisibility(GONE);
    }

    /**
     * 功能是否已显示
     */
    public boolean isShowFunctionView() {
        // True while any of the three panels is visible; a record area collapsed with the arrow
        // counts as hidden.
        return (mFunContainer.getVisibility() == VISIBLE)
                || (mEmojiContainer.getVisibility() == VISIBLE)
                || (recordContainerLayout.getVisibility() == VISIBLE);
    }

    /**
     * 隐藏功能面板
     */
    public void hideFunctionView() {
        // Closes one panel per call, checking the function panel first, then emoji, then record;
        // closing the record area also leaves record mode and restores the text row.
        if (mFunContainer.getVisibility() == VISIBLE) {
            mFunContainer.setVisibility(GONE);
        } else if (mEmojiContainer.getVisibility() == VISIBLE) {
            mEmojiContainer.setVisibility(GONE);
        } else if (recordContainerLayout.getVisibility() == VISIBLE) {// 录音区域 已显示

            mContainerLayout.setVisibility(VISIBLE);
            recordContainerLayout.setVisibility(GONE);
            recordTagBtn.setVisibility(GONE);
            recordModelBtn.setImageResource(R.drawable.comment_setmode_voice_btn_normal);
            recordLayoutState(false);
        }
    }

    /**
     * 隐藏表情
     */
    private void hideFaceView(){
        mFunContainer.setVisibility(GONE);
        mEmojiContainer.setVisibility(GONE);
        emojiModelBtn.setImageResource(R.drawable.exp_change_normal);
        // The keyboard is shown even if no panel was open.
        Helper.showInputMethod(textContentEdit);
    }
    
    public void hideInput() {
        Helper.hideInputMethod(getContext(), textContentEdit);
    }
}
