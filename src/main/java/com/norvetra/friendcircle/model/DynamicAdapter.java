/*
 * Binds a timeline of posts into a list, giving each row a header (avatar, nickname, delete link),
 * optional text, a media block sized by post kind, a time, a more button and a comment area.
 * getItemViewType and getView apply the same image-count thresholds, so a recycled row always
 * already holds the right media layout as child 0 of its media frame. getView fills the row,
 * addComment rebuilds the praise line and the comment rows, and the more button opens a popup
 * built by initPopListener before showPopWindow places it. Every user action is passed to the
 * DynamicItemUIInterface callback.
 */
package com.norvetra.friendcircle.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norvetra.activity.more.favorite.BaseImage;
import com.norvetra.base.model.MyPerson;
import com.norvetra.service.AudioManagerUtil;
import com.norvetra.util.CustomImageLoader;
import com.norvetra.util.DateFormat;
import com.norvetra.util.DeviceUtil;
import com.norvetra.util.DialogUtil;
import com.norvetra.util.DialogUtil.AlertDialogListener;
import com.norvetra.util.Helper;
import com.norvetra.util.audiopaly.CommentPlayView;
import com.norvetra.util.expression.EmojiUtil;
import com.ihimee.chs.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友圈列表适配器
 */
public class DynamicAdapter extends BaseAdapter {
	/**
	 * View-type ids returned by getItemViewType. They span 0 to 5, so they stay below the count of
	 * 6 from getViewTypeCount, as the list framework requires.
	 */
	private final static int TEXT = 0;
	private final static int IMAGE_ONE_LINE = 2; // 2 - 3
	private final static int IMAGE_TWO_LINE = 3; // 4 - 6
	private final static int IMAGE_THREE_LINE = 4; // more than 6
	private final static int IMAGE_SIZE_ONE = 1; // one image
	private final static int VIDEO = 5; // one video
	private Context mContext;

	private LayoutInflater inflater;

	/**
	 * The list the activity passed in, used directly. Posts, image small-URLs and comment
	 * nicknames are changed in place while rows are bound.
	 */
	private ArrayList<DynamicItem> mList;
	private DynamicItemUIInterface uiInterface;
	/**
	 * Half the display width, worked out on first use by getViewSize and then kept. A value of 0
	 * means it has not been computed yet.
	 */
	private int itemMaxWidth = 0;
	private MyPerson person;
	private AudioManagerUtil audioManagerUtil;
	/**
	 * String forms of negative post ids. A listed id hides the retry button and changes the toast
	 * shown by the more button.
	 */
	private List<String> uploadFileList;

	public DynamicAdapter(Context context, ArrayList<DynamicItem> dynamics,
			DynamicItemUIInterface dynamicItemUIInterface, MyPerson person, List<String> uploadFileList) {
		audioManagerUtil = new AudioManagerUtil(context);
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		mList = dynamics;
		uiInterface = dynamicItemUIInterface;
		this.person = person;
		this.uploadFileList = uploadFileList;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int location) {
		return mList.get(location);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Must cover every id from getItemViewType. The ids run 0 to 5, which makes six types.
	 */
	@Override
	public int getViewTypeCount() {
		return 6;
	}

	/**
	 * Picks the media layout kind. For example, 5 images fail size > 6 and pass size > 3, giving
	 * IMAGE_TWO_LINE (3). Kinds other than video, image and text, such as MESSAGE, keep the
	 * default 0, which is the TEXT type.
	 */
	@Override
	public int getItemViewType(int position) {
		int type = mList.get(position).getType();
		int itemViewType = 0;
		if (type == DynamicType.VIDEO.value) {
			itemViewType = VIDEO;
		} else if (type == DynamicType.IMAGE.value) {
			// An image post with 0 or 1 URL falls through to IMAGE_SIZE_ONE.
			int size = mList.get(position).getImagesURL().size();
			if (size > 6) {
				itemViewType = IMAGE_THREE_LINE;
			} else if (size > 3) {
				itemViewType = IMAGE_TWO_LINE;
			} else if (size > 1) {
				itemViewType = IMAGE_ONE_LINE;
			} else {
				itemViewType = IMAGE_SIZE_ONE;
			}
		} else if (type == DynamicType.TEXT.value) {
			itemViewType = TEXT;
		}

		return itemViewType;
	}

	/**
	 * Builds the view once per recycled row and rebinds it on each call. Every listener and
	 * visibility set in one branch is reset in the other branch, because a recycled view keeps its
	 * old state.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final DynamicItem dynamic = mList.get(position);
		FrameLayout photoLayout;
		CustomImageLoader imageLoader = CustomImageLoader.getInstance();
		ViewHolder holder;
		int dynamicType = dynamic.getType();
		// The media layout is chosen only when the row is first inflated. Reuse is correct only
		// because the framework hands back views of the same getItemViewType, whose thresholds
		// match the ones below.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.sns_timeline_item_layout, null);
			holder = new ViewHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			holder.nick = (TextView) convertView.findViewById(R.id.nickname);
			holder.content = (TextView) convertView.findViewById(R.id.desc);
			holder.mediaLayout = (FrameLayout) convertView.findViewById(R.id.media_layout);
			holder.photoNumber = (TextView) convertView.findViewById(R.id.photo_num);
			if (dynamicType == DynamicType.IMAGE.value) {
				int size = dynamic.getImagesURL().size();
				if (size > 6) {
					photoLayout = (FrameLayout) inflater.inflate(R.layout.sns_timeline_imagesline3, null);
				} else if (size > 3) {
					photoLayout = (FrameLayout) inflater.inflate(R.layout.sns_timeline_imagesline2, null);
				} else if (size > 1) {
					photoLayout = (FrameLayout) inflater.inflate(R.layout.sns_timeline_imagesline1, null);
				} else {
					photoLayout = (FrameLayout) inflater.inflate(R.layout.sns_timeline_image_size1, null);
				}
				// The grid is added as the media frame's first child. Binding later reads it back
				// with getChildAt(0).
				holder.mediaLayout.addView(photoLayout);

			} else if (dynamicType == DynamicType.VIDEO.value) {
				// Only video rows set videoThumbnail, and it is read only for video posts.
				photoLayout = (FrameLayout) inflater.inflate(R.layout.sns_timeline_video, null);
				holder.videoThumbnail = (ImageView) photoLayout.findViewById(R.id.video_thumbnail);
				holder.mediaLayout.addView(photoLayout);
				holder.photoNumber.setVisibility(View.GONE);
			} else {
				// Text and other rows hide the media frame and the photo count for as long as the
				// view lives, because this branch runs only on inflation.
				holder.mediaLayout.setVisibility(View.GONE);
				holder.photoNumber.setVisibility(View.GONE);
			}
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.location = (TextView) convertView.findViewById(R.id.location);
			holder.delete = (TextView) convertView.findViewById(R.id.album_del);
			holder.retrySend = (TextView) convertView.findViewById(R.id.retry_send);
			holder.more = (ImageView) convertView.findViewById(R.id.more);
			holder.commentLayout = (LinearLayout) convertView.findViewById(R.id.comment_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Posts by the signed-in user show that user's own avatar and nickname rather than the
		// copies stored on the post, and get a delete link behind a confirm dialog.
		if (dynamic.getUserID() == Integer.valueOf(person.getId())) {
			imageLoader.downLoad(person.getAvatar(), holder.avatar);
			holder.nick.setText(person.getNickName());
			holder.delete.setVisibility(View.VISIBLE);
			holder.delete.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					DialogUtil.showSureDialog(mContext, mContext.getString(R.string.delete_alert),
							new AlertDialogListener() {

								@Override
								public void onSureClick() {
									uiInterface.deleteDynamic(dynamic);
								}

								@Override
								public void onClearClick() {

								}
							});
				}
			});

		} else {
			imageLoader.downLoad(dynamic.getUserHeadURL(), holder.avatar);
			holder.nick.setText(dynamic.getNickName());
			holder.delete.setVisibility(View.GONE);
			// Clears the listener a recycled own-post row may still carry, so delete cannot fire
			// on another user's post.
			holder.delete.setOnClickListener(null);
		}

		holder.avatar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				uiInterface.onPhotoClick(dynamic);
			}
		});

		// An empty or null content hides the text view and drops any long-press copy listener left
		// from a recycled row.
		if (TextUtils.isEmpty(dynamic.getContent())) {
			holder.content.setVisibility(View.GONE);
			holder.content.setOnLongClickListener(null);
		} else {
			holder.content.setVisibility(View.VISIBLE);
			holder.content.setLinkTextColor(mContext.getResources().getColor(R.color.dynamic_nickname));
			// Auto-linking and the link movement method make URLs, phone numbers and similar links
			// in the post tappable. Emoji codes are then turned into images sized to the text.
			holder.content.setAutoLinkMask(Linkify.ALL);
			holder.content.setMovementMethod(LinkMovementMethod.getInstance());
			SpannableString msp = EmojiUtil.getInstance(mContext).formatTextEomji(dynamic.getContent(),
					holder.content.getTextSize());
			holder.content.setText(msp);
			holder.content.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					DialogUtil.showSimpleDialog(v.getContext(), mContext.getString(R.string.copy),
							new OnClickListener() {

								@Override
								public void onClick(View v) {
									Helper.copyTextToClipboard(v.getContext(), dynamic.getContent());
								}
							});
					return true;
				}
			});
			Helper.removeUnderlines(holder.content);
		}
		if (dynamicType == DynamicType.IMAGE.value) {
			final ArrayList<BaseImage> imageList = dynamic.getImagesURL();
			final int imageSize = imageList.size();
			// The count badge appears only above 9 images. The text is still set every time, so it
			// is ready whenever the badge shows.
			holder.photoNumber.setVisibility(imageList.size() > 9 ? View.VISIBLE : View.GONE);

			holder.photoNumber.setText(String.format(mContext.getString(R.string.dyanmic_photo_number), imageSize));

			// Child 0 is the grid layout added on inflation. Its own children are the image slots.
			FrameLayout layout = (FrameLayout) holder.mediaLayout.getChildAt(0);

			// A single image is sized to its aspect ratio by getViewSize. A multi-image grid keeps
			// the fixed slot sizes from its layout.
			if (imageSize == 1) {
				ImageView child = (ImageView) layout.getChildAt(0);
				BaseImage mImage = imageList.get(0);
				// A missing thumbnail URL is filled from the full image and written back to the
				// model, so later binds see the URL already set.
				if (TextUtils.isEmpty(mImage.getSmallImage())) {
					mImage.setSmallImage(mImage.getBigImage());
				}
				int[] pSize = getViewSize(mContext, mImage.getWidth(), mImage.getHeight());
				child.getLayoutParams().width = pSize[0];
				child.getLayoutParams().height = pSize[1];
				child.setTag(0);
				child.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						uiInterface.photoBrowse(dynamic.getImagesURL(), (Integer) v.getTag());
					}
				});
				imageLoader.downLoad(mImage.getSmallImage(), child);
			} else {
				// A grid can hold more slots than there are images. For example, the three-line
				// layout may get 7 images, and the extra slots are blanked below.
				int size = layout.getChildCount();
				for (int i = 0; i < size; i++) {
					ImageView child = (ImageView) layout.getChildAt(i);
					// The slot index is kept in the tag, so one listener form reports which image
					// was tapped to photoBrowse.
					child.setTag(i);
					child.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							uiInterface.photoBrowse(imageList, (Integer) v.getTag());
						}
					});
					if (i < imageList.size()) {
						String smallUrl = imageList.get(i).getSmallImage();
						if (TextUtils.isEmpty(smallUrl)) {
							smallUrl = imageList.get(i).getBigImage();
							imageList.get(i).setSmallImage(smallUrl);
						}
						imageLoader.downLoad(smallUrl, child);

					} else {
						// Unused slots get the transparent drawable and no click listener. This
						// stops an old image or handler from a recycled row showing through.
						child.setOnClickListener(null);
						child.setImageResource(R.drawable.trans);
					}
				}
			}
		} else if (dynamicType == DynamicType.VIDEO.value) {
			imageLoader.downLoad(dynamic.getVideoItem().getThumbPath(), holder.videoThumbnail);
			// The click handler sits on the whole video layout, not only on the thumbnail.
			holder.mediaLayout.getChildAt(0).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					uiInterface.videoBrowse(dynamic.getVideoItem());
				}
			});
		} else if (dynamicType == DynamicType.TEXT.value || dynamicType == DynamicType.MESSAGE.value) {

		} else {
			// Unknown post kinds show a placeholder string in the content view, replacing any text
			// set above.
			holder.content.setVisibility(View.VISIBLE);
			holder.content.setText(R.string.unknow_type);
		}

		String time = DateFormat.formatPhotoTime(parent.getContext(), dynamic.getCreateTime());
		holder.time.setText(time);

		holder.more.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A negative id marks a post that exists only locally. A listed id toasts one
				// message and any other negative id toasts another. A positive id opens the action
				// popup. An id of 0 does nothing.
				if (dynamic.getDynamicID() < 0) {
					if (uploadFileList.contains(String.valueOf(dynamic.getDynamicID()))) {
						Helper.toast(mContext, mContext.getString(R.string.dyanmic_unupload));
					} else {
						Helper.toast(mContext, mContext.getString(R.string.dyanmic_send_again));
					}
				} else if (dynamic.getDynamicID() > 0) {
					showPopWindow(v, dynamic);
				}
			}
		});

		if (dynamic.getDynamicID() < 0) {
			Helper.log("DynamicAdapter id:" + dynamic.getDynamicID());
		}

		// Retry is offered only for posts with an id of 0 or below that are not in uploadFileList.
		if (dynamic.getDynamicID() > 0 || uploadFileList.contains(String.valueOf(dynamic.getDynamicID()))) {
			holder.retrySend.setVisibility(View.GONE);
		} else {
			holder.retrySend.setVisibility(View.VISIBLE);
			holder.retrySend.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					uiInterface.retrySend(v, dynamic);
				}
			});
		}

		// Comment rows are rebuilt on every bind, because a recycled row still holds the previous
		// post's comments.
		holder.commentLayout.removeAllViews();
		if (dynamic.getComments().size() > 0) {
			holder.commentLayout.setVisibility(View.VISIBLE);
			addComment(holder.commentLayout, dynamic);
		} else {
			holder.commentLayout.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * 增加评论
	 * 
	 * @param commentLayout
	 * @param dynamic
	 */
	private void addComment(LinearLayout commentLayout, final DynamicItem dynamic) {
		// Splits comments into praises, which are gathered into one name line, and other comments,
		// each drawn as its own row in list order.
		ArrayList<DynamicComment> commentList = dynamic.getComments();
		DynamicComment comment;
		StringBuilder b = new StringBuilder();
		ArrayList<DynamicComment> cList = new ArrayList<DynamicComment>();
		for (int i = 0; i < commentList.size(); i++) {
			comment = commentList.get(i);
			// The current user's praise shows their profile nickname rather than the name stored
			// on the comment.
			if (comment.getType() == CommentType.PRAISE.type) {
				if (comment.getUserID() == Integer.valueOf(person.getId())) {
					b.append(person.getNickName() + ",");
				} else {
					b.append(comment.getNickName() + ",");
				}
			} else {
				cList.add(comment);
			}
		}

		String pStr = b.toString();
		if (pStr.length() > 0) {
			// Drops the trailing comma. For example, "Ann,Bob," becomes "Ann,Bob".
			pStr = pStr.substring(0, pStr.length() - 1);
			TextView pTView = (TextView) inflater.inflate(R.layout.sns_timeline_comment_praise, null);
			Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_heart_nor);
			// Scales the heart icon to 1.3 times the text size, rounded. For example, 14px text
			// gives (int) (18.2 + 0.5), which is 18px.
			int imageSize = (int) (pTView.getTextSize() * 1.3 + 0.5);
			ImageSpan span = new ImageSpan(mContext, Bitmap.createScaledBitmap(bitmap, imageSize, imageSize, true));
			SpannableString ss = new SpannableString("   " + pStr + "  ");
			// The image span replaces the first of the three leading spaces, so the heart sits
			// before the names with two spaces of gap.
			ss.setSpan(span, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			pTView.setText(ss);
			commentLayout.addView(pTView);
		}
		// With no text or voice comments, the praise line, if any, is all that is shown.
		if (cList.size() == 0) {
			return;
		}

		// A 1px divider is added only when both a praise line and at least one other comment are
		// present.
		if (pStr.length() > 0) {
			TextView lineView = new TextView(commentLayout.getContext());
			LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 1);
			lineView.setBackgroundColor(Color.parseColor("#FFe1e1e3"));
			params.bottomMargin = 2;
			params.topMargin = 2;
			commentLayout.addView(lineView, params);
		}
		for (int i = 0; i < cList.size(); i++) {
			comment = cList.get(i);
			final DynamicComment cmt = comment;
			boolean isMyComment = false;
			// Own comments take the profile nickname, which changes the comment model in place,
			// and get delete or copy handling instead of tap-to-reply.
			if (comment.getUserID() == Integer.valueOf(person.getId())) {
				comment.setNickName(person.getNickName());
				isMyComment = true;
			}
			if (comment.getType() == CommentType.VOICE.type) {
				LinearLayout audioCommentLayout = (LinearLayout) inflater.inflate(
						R.layout.sns_timeline_comment_audio, null);
				TextView tv = (TextView) audioCommentLayout.findViewById(R.id.nick_name);
				CommentPlayView playView = (CommentPlayView) audioCommentLayout.findViewById(R.id.comment_play_view);
				tv.setText(comment.getNickName() + ":");
				// Every voice row shares the adapter's single AudioManagerUtil for playback.
				playView.setInfo(comment.getVoiceDuration(), comment.getVoiceURL(), audioManagerUtil);
				commentLayout.addView(audioCommentLayout);
				// For voice comments, a long press on your own comment offers delete, while a tap
				// on anyone else's replies to it.
				if (isMyComment) {
					audioCommentLayout.setOnLongClickListener(new OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {
							deleteCommentDialog(dynamic, cmt);
							return true;
						}

					});
				} else {
					audioCommentLayout.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							uiInterface.comment(dynamic, cmt, cmt.getType());
						}
					});
				}

			} else {
				TextView commentView = (TextView) inflater.inflate(R.layout.sns_timeline_comment_text, null);
				commentView.setLinkTextColor(mContext.getResources().getColor(R.color.dynamic_nickname));
				commentView.setAutoLinkMask(Linkify.ALL);
				commentView.setMovementMethod(LinkMovementMethod.getInstance());
				SpannableStringBuilder style = new SpannableStringBuilder(comment.getNickName());
				style.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.dynamic_nickname)), 0,
						comment.getNickName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				// A positive reply-user id adds the reply phrase and the target's name. The start
				// and end are read from the builder's length so that only that name is coloured.
				if (cmt.getReplyUserId() > 0) {
					style.append(mContext.getString(R.string.dynamic_reply_comment));
					int startPoint = style.toString().length();
					style.append(cmt.getReplyUserName());
					int endPoint = style.toString().length();
					style.setSpan(
							new ForegroundColorSpan(mContext.getResources().getColor(R.color.dynamic_nickname)),
							startPoint, endPoint, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}

				style.append(": ");
				SpannableString msp = EmojiUtil.getInstance(mContext).formatTextEomji(comment.getContent(),
						commentView.getTextSize());
				style.append(msp);
				commentView.setText(style);
				Helper.removeUnderlines(commentView);

				// Both branches attach the same long-press menu. Only other users' comments also
				// get a tap that opens a reply.
				if (isMyComment) {
					commentView.setOnLongClickListener(new OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							onCommentOnLongClick(dynamic, cmt);
							return true;
						}
					});
				} else {
					commentView.setOnLongClickListener(new OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							onCommentOnLongClick(dynamic, cmt);
							return true;
						}
					});
					commentView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							uiInterface.comment(dynamic, cmt, cmt.getType());
						}
					});
				}

				commentLayout.addView(commentView);
			}

		}
	}

	private void onCommentOnLongClick(final DynamicItem dynamic, final DynamicComment cmt) {
		// Menu index 0 is always copy. Index 1, delete, exists only when the comment is the
		// current user's.
		String[] titleItem = { mContext.getString(R.string.copy) };
		if (cmt.getUserID() == Integer.valueOf(person.getId())) {
			titleItem = new String[] { mContext.getString(R.string.copy), mContext.getString(R.string.delete) };
		}
		DialogUtil.showListDialog(mContext, "", titleItem, new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position == 0) {
					Helper.copyTextToClipboard(mContext, cmt.getContent());
					Helper.toast(mContext, mContext.getString(R.string.copyed));
				} else if (position == 1) {
					uiInterface.deleteComment(dynamic, cmt);
				}
			}
		});
	}

	/**
	 * long click to delete comment
	 * 
	 * @param dynamic
	 * @param cmt
	 */
	private void deleteCommentDialog(final DynamicItem dynamic, final DynamicComment cmt) {
		// The only item is delete, so any item click deletes the comment.
		DialogUtil.showListDialog(mContext, "", new String[] { mContext.getString(R.string.delete) },
				new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						uiInterface.deleteComment(dynamic, cmt);
					}
				});
	}

	/**
	 * Opens the action popup next to the more button. The popup is a fresh inflation each time, so
	 * no state carries over between opens.
	 */
	protected void showPopWindow(View parent, final DynamicItem dynamic) {
		View popView = inflater.inflate(R.layout.jx_dynamic_popwindow, null);
		final PopupWindow pw = new PopupWindow(popView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);

		// initPopListener measures the view, and the measured width and height used below are
		// valid only after it returns.
		popView = initPopListener(dynamic, popView, pw);
		int[] location = new int[2];
		parent.getLocationOnScreen(location);
		pw.setContentView(popView);
		pw.setFocusable(true);
		pw.setOutsideTouchable(true);
		pw.setBackgroundDrawable(new BitmapDrawable());
		// Centres the popup vertically on the button. For example, a button at y 800 that is 40
		// tall with a popup 100 tall gives 800 - (50 - 20), which is 770.
		int y = Math.abs(location[1] - (popView.getMeasuredHeight() / 2 - parent.getHeight() / 2));
		// Places the popup's right edge at the button's left edge.
		int x = location[0] - popView.getMeasuredWidth();
		pw.showAtLocation(parent, Gravity.TOP | Gravity.LEFT, x, y);

	}

	/**
	 * Sets up the praise, comment and share actions, then measures the popup with unspecified
	 * bounds so the caller can position it.
	 */
	private View initPopListener(final DynamicItem dynamic, View popView, final PopupWindow pw) {
		View praiseView = popView.findViewById(R.id.praise_view_btn);
		View commentView = popView.findViewById(R.id.comment_view_btn);
		View shareView = popView.findViewById(R.id.share_view_btn);
		TextView praiseTxt = (TextView) popView.findViewById(R.id.praise_text);

		// An empty share URL hides both the share button and its divider.
		if (TextUtils.isEmpty(dynamic.getShareUrl())) {
			shareView.setVisibility(View.GONE);
			popView.findViewById(R.id.share_view_divide).setVisibility(View.GONE);
		} else {
			shareView.setVisibility(View.VISIBLE);
			popView.findViewById(R.id.share_view_divide).setVisibility(View.VISIBLE);
		}

		ArrayList<DynamicComment> commentList = dynamic.getComments();
		for (int i = 0; i < commentList.size(); i++) {
			DynamicComment comment = commentList.get(i);
			if (comment.getType() == CommentType.PRAISE.type
					&& comment.getUserID() == Integer.valueOf(person.getId())) {
				// If the current user has already praised, their praise comment is stored in the
				// button tag and the label switches to the clear text. Tapping then deletes that
				// comment instead of adding a praise.
				praiseView.setTag(comment);
				praiseTxt.setText(R.string.jx_praise_clear_str);
				break;
			}
		}

		praiseView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pw.dismiss();
				DynamicComment comment = (DynamicComment) v.getTag();
				if (comment != null) {
					uiInterface.deleteComment(dynamic, comment);
				} else {
					uiInterface.comment(dynamic, null, CommentType.PRAISE.type);
				}
			}
		});
		commentView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pw.dismiss();
				uiInterface.comment(dynamic, null, CommentType.TEXT.type);
			}
		});

		shareView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pw.dismiss();
				uiInterface.onShareClick(dynamic);
			}
		});

		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		popView.measure(w, h);
		return popView;
	}

	/**
	 * Cached child views of one row, stored in the row's tag when it is inflated.
	 */
	class ViewHolder {
		ImageView videoThumbnail;
		ImageView avatar;
		TextView nick;
		TextView content;
		TextView time;
		TextView location;
		TextView delete;
		ImageView more;
		FrameLayout mediaLayout;
		TextView photoNumber;
		LinearLayout commentLayout;
		TextView retrySend;
	}

	/**
	 * Callbacks through which the adapter hands every row action to its host. The adapter itself
	 * changes no data on the server.
	 */
	public interface DynamicItemUIInterface {
		void retrySend(View view, DynamicItem dynamic);

		/**
		 * replyTo is null for a new praise or a top-level text comment made from the popup. It is
		 * the tapped comment when replying.
		 */
		void comment(DynamicItem dynamic, DynamicComment replyTo, int commentType);

		void deleteComment(DynamicItem dynamic, DynamicComment comment);

		void deleteDynamic(DynamicItem dynamic);

		void onPhotoClick(DynamicItem dynamic);

		void onShareClick(DynamicItem item);

		void videoBrowse(DynamicVideo item);

		void photoBrowse(ArrayList<BaseImage> imageList, int position);
	}

	/**
	 * Fits a single image inside a square whose side is half the screen width. The longer side is
	 * scaled to fill the square, and the shorter side is kept at no less than a third of it.
	 */
	private int[] getViewSize(Context context, float dwidth, float dheight) {
		if (itemMaxWidth == 0) {
			itemMaxWidth = DeviceUtil.getDisplayWidth(context) / 2;
		}
		int[] viewSize;
		// Missing dimensions fall back to a full square. Equal dimensions also give a full square.
		if (dwidth == 0 || dheight == 0) {
			viewSize = new int[] { itemMaxWidth, itemMaxWidth };
		} else if (dwidth > dheight) {
			if (dwidth > itemMaxWidth) {
				// The division is in float because dwidth is a float. For example, with a max of
				// 540, a 2000x500 image gives 540 / 2000 * 500, which is 135, then raised to the
				// floor of 180.
				float height = (itemMaxWidth / dwidth) * dheight;
				if (height < itemMaxWidth / 3) {
					height = itemMaxWidth / 3;
				}
				viewSize = new int[] { itemMaxWidth, (int) height };
			} else {
				// A landscape image already narrower than the max is not scaled. It gets a fixed
				// full-width, half-height box, for example 540x270.
				viewSize = new int[] { itemMaxWidth, itemMaxWidth / 2 };
			}
		} else if (dwidth < dheight) {
			if (dheight > itemMaxWidth) {
				float width = (itemMaxWidth / dheight) * dwidth;
				if (width < itemMaxWidth / 3) {
					width = itemMaxWidth / 3;
				}
				viewSize = new int[] { (int) width, itemMaxWidth };
			} else {
				// A small portrait image gets a fixed half-width, full-height box, for example
				// 270x540.
				viewSize = new int[] { itemMaxWidth / 2, itemMaxWidth };
			}
		} else {
			viewSize = new int[] { itemMaxWidth, itemMaxWidth };
		}
		return viewSize;
	}
}
