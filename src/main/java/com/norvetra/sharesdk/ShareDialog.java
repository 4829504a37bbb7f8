/*
 * A bottom-anchored dialog showing share platforms in a grid. The constructor sets the layout,
 * connects the grid to the inner PlatformAdapter, wires the item-tap and cancel handlers, and
 * stretches the window across the bottom. The adapter reads platformList, which setPlatformList
 * refills and then refreshes. A tap closes the dialog and passes the tapped PlatformModel to the
 * listener, if one is set.
 */
package com.norvetra.sharesdk;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ihimee.chs.R;

import java.util.ArrayList;

/**
 * Bottom dialog listing the share platforms; a tap closes it and hands the platform to the
 * listener.
 */
public class ShareDialog extends Dialog {
    private TextView titleView;
    /**
     * Owned by the dialog and filled only by copying, so a caller's later changes to its own list
     * do not change the grid.
     */
    private ArrayList<PlatformModel> platformList = new ArrayList<PlatformModel>();
    private PlatformAdapter mAdapter;
    private OnShareClickListener mOnShareClickListener;

    public ShareDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.share_dialog);
        titleView = (TextView) findViewById(R.id.share_dialog_title);
        GridView gridView = (GridView) findViewById(R.id.share_dialog_grid);
        mAdapter = new PlatformAdapter();
        gridView.setAdapter(mAdapter);
        // Positions come from the grid, which shows platformList, so position indexes that same
        // list.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog closes before the listener runs. With no listener, a tap only closes
                // it.
                dismiss();
                if (mOnShareClickListener != null) {
                    mOnShareClickListener.onItemClick(platformList.get(position));
                }
            }
        });
        findViewById(R.id.share_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Stretches the window to full width and content height, and pins it to the bottom edge so
        // the grid sits as a sheet along the bottom of the screen.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(params);
    }

    /**
     * Overridden so the text goes into the layout's own title view instead of the window's title
     * bar.
     */
    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    /**
     * Clears the list before copying, so each call replaces the platforms rather than adding to
     * them. An empty list leaves the grid empty, and notifyDataSetChanged redraws it.
     */
    public void setPlatformList(ArrayList<PlatformModel> list) {
        platformList.clear();
        platformList.addAll(list);
        mAdapter.notifyDataSetChanged();
    }

    public void setOnShareClickListener(OnShareClickListener listener) {
        this.mOnShareClickListener = listener;
    }

    public interface OnShareClickListener {
        void onItemClick(PlatformModel platform);
    }

    private class PlatformAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return platformList.size();
        }

        @Override
        public Object getItem(int position) {
            return platformList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused when offered. Icon and title views are looked up on each bind,
            // because no holder is kept.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.share_platform_item, parent, false);
            }
            // The icon comes from the model's resource id and the text from its title, so every
            // model needs a valid drawable id.
            PlatformModel model = platformList.get(position);
            ((ImageView) convertView.findViewById(R.id.share_platform_icon)).setImageResource(model.getIconId());
            ((TextView) convertView.findViewById(R.id.share_platform_title)).setText(model.getTitle());
            return convertView;
        }
    }
}
