/*
 * Shows the signed-in user's profile header and a menu of profile, album, picture-book, account,
 * invite and settings entries, each opening its own screen. initView inflates the layout and looks
 * up the views; main then builds the two table rows, registers for user-change notices, fills in
 * user data and wires click handlers, in that order. The notice receiver re-runs initData when the
 * account, avatar or nickname changes, so the header stays current while the fragment lives.
 * Results from the settings screen either relaunch the app through LogoActivity or restart the
 * host activity.
 */
package com.norvetra.activity.more;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvetra.LogoActivity;
import com.norvetra.activity.more.favorite.MyAlbumActivity;
import com.norvetra.activity.study.StudyPictureCacheActivity;
import com.norvetra.base.BaseFragment;
import com.norvetra.login.database.AppConfigUtil;
import com.norvetra.notice.NoticeManageCenter;
import com.norvetra.sharesdk.ShareUtil;
import com.norvetra.util.CustomImageLoader;
import com.norvetra.util.IntentUtil;
import com.norvetra.util.tabview.BasicItem;
import com.norvetra.util.tabview.UISingleView;
import com.norvetra.util.tabview.UITableView;
import com.ihimee.chs.R;

public class MyFragment extends BaseFragment {

    /**
     * Result codes checked in onActivityResult for the SET_CODE request: 32 sends the user to
     * LogoActivity, and 33 restarts the host activity.
     */
    public static final int EXIT_CODE = 32;
    public static final int LANGUAGE_CODE = 33;

    /**
     * Request code for SetActivity, so onActivityResult can tell its result apart from any other.
     */
    private static final int SET_CODE = 31;
    private ImageView photoView;
    private TextView userNameView;
    private UISingleView accountView, myFavoritesView, moreAccountView;
    private UISingleView myPictureBookView;
    private UITableView containerView;

    @Override
    protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container; mView is kept because initListener also
        // looks up the photo layout through it.
        mView = inflater.inflate(R.layout.more_me, container, false);

        photoView = mView.findViewById(R.id.my_photo_image);
        userNameView = mView.findViewById(R.id.user_name);
        accountView = mView.findViewById(R.id.my_account_view);
        myFavoritesView = mView.findViewById(R.id.my_favorites_view);
        containerView = mView.findViewById(R.id.container_view);
        moreAccountView = mView.findViewById(R.id.more_account_view);
        myPictureBookView = mView.findViewById(R.id.my_picture_view);
    }

    @Override
    protected void main() {
        accountView.setLeftDrawable(R.drawable.icon_my_account);
        moreAccountView.setLeftDrawable(R.drawable.icon_more_account);
        myFavoritesView.setLeftDrawable(R.drawable.icon_my_album);
        myPictureBookView.setLeftDrawable(R.drawable.icon_my_picture);

        BasicItem settingItem = new BasicItem(getString(R.string.setting_main));
        settingItem.setDrawable(R.drawable.icon_setting);

        BasicItem inviteItem = new BasicItem(getString(R.string.invite_friend_str));
        inviteItem.setDrawable(R.drawable.icon_invitation);

        // The order of adding sets the row indexes: invite is index 0 and settings index 1, and
        // the table click listener depends on that.
        containerView.addBasicItem(inviteItem);
        containerView.addBasicItem(settingItem);
        // Rows are added first and then committed in one step, after both are present.
        containerView.commit();

        // This registration is paired with the unregister call in onDestroy.
        registerReceiver();
        initData();
        initListener();
    }

    private void initData() {
        // Values are read from the current person on every call, so the receiver can call initData
        // again to refresh the header.
        userNameView.setText(getPerson().getNickName());

        String userName = getPerson().getUserName();
        accountView.setRightSubTitle(userName);

        CustomImageLoader imageLoader = CustomImageLoader.getInstance();
        imageLoader.downLoad(application.getPerson().getAvatar(), photoView,
                        imageLoader.getBuilder(CustomImageLoader.CustomImageType.SMALL_AVATAR), null);

        // GONE rather than INVISIBLE, so a hidden picture-book row takes no space in the list.
        myPictureBookView.setVisibility(getPerson().isShowPicture() ? View.VISIBLE : View.GONE);
    }

    private void initListener() {
        mView.findViewById(R.id.me_photo_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtil.start_activity(getActivity(), MySelfActivity.class);
            }
        });

        accountView.setClickListener(new UISingleView.ClickListener() {
            @Override
            public void onClick(int index) {
                IntentUtil.start_activity(getActivity(), MyAccountActivity.class);
            }
        });

        myFavoritesView.setClickListener(new UISingleView.ClickListener() {
            @Override
            public void onClick(int index) {
                IntentUtil.start_activity(getActivity(), MyAlbumActivity.class);
            }
        });

        myPictureBookView.setClickListener(new UISingleView.ClickListener() {
            @Override
            public void onClick(int index) {
                IntentUtil.start_activity(getActivity(), StudyPictureCacheActivity.class);
            }
        });

        containerView.setClickListener(new UITableView.ClickListener() {
            @Override
            public void onClick(int index) {
                // Index 0 is the invite row because it was added first; any other index is treated
                // as settings.
                if (index == 0) {
                    ShareUtil mShareUtil = new ShareUtil(getActivity());
                    String logoUrl = AppConfigUtil.getAppLogoPath(getActivity());
                    String content = AppConfigUtil.getInviteDesc(getActivity());
                    String linkUrl = AppConfigUtil.getInviteUrl(getActivity());
                    // The invite_title format gets the app name inserted into it.
                    String title = String.format(getString(R.string.invite_title),
                            getString(R.string.app_name));
                    // The array is positional: logo URL, title, description, link URL.
                    mShareUtil.share(getString(R.string.invite_friend_str),
                            new String[]{logoUrl, title, content, linkUrl});
                } else {
                    Intent intent = new Intent(getActivity(), SetActivity.class);
                    // Started through the fragment, so the result returns to this fragment's
                    // onActivityResult with SET_CODE.
                    startActivityForResult(intent, SET_CODE);
                }
            }
        });

        moreAccountView.setClickListener(new UISingleView.ClickListener() {
            @Override
            public void onClick(int index) {
                IntentUtil.start_activity(getActivity(), AccountManagerActivity.class);
            }
        });
    }

    private NoticeManageCenter.NoticeReceiver mNoticeReceiver = new NoticeManageCenter.NoticeReceiver() {
        @Override
        public void onReceive(Intent intent) {
            // All three handled actions lead to the same full reload; the action string must match
            // one registered in registerReceiver to arrive here.
            if (intent.getAction().equals("norvetra.action.CHANGE_ACCOUNT")) {
                initData();
            } else if (intent.getAction().equals("norvetra.action.UPDATE_USER_AVATAR")) {
                initData();
            } else if (intent.getAction().equals("norvetra.action.UPDATE_USER_NICKNAME")) {
                initData();
            }
        }
    };

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter("norvetra.action.CHANGE_ACCOUNT");
        filter.addAction("norvetra.action.UPDATE_USER_AVATAR");
        filter.addAction("norvetra.action.UPDATE_USER_NICKNAME");
        NoticeManageCenter.getInstance().registerReceiver(mNoticeReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NoticeManageCenter.getInstance().unregisterReceiver(mNoticeReceiver);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes, and result codes other than 32 or 33, are ignored.
        if (requestCode == SET_CODE) {
            if (resultCode == EXIT_CODE) {
                Bundle bundle = new Bundle();
                // first_start is false here because the user is returning from settings, not
                // opening the app for the first time.
                bundle.putBoolean("first_start", false);
                IntentUtil.start_activity(getActivity(), LogoActivity.class, bundle);
                getActivity().finish();
            } else if (resultCode == LANGUAGE_CODE) {
                // Finishing the activity and then starting it again with its own intent brings up
                // a fresh instance, whose views are built anew.
                getActivity().finish();
                Intent intent = getActivity().getIntent();
                startActivity(intent);
            }
        }
    }
}
