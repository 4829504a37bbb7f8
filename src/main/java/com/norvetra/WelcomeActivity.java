/*
 * Shows a full-screen, swipeable intro of three fixed images with a page indicator. The start
 * button appears only on the last page. Pressing it finishes with RESULT_OK, which lets the
 * launching screen learn that the intro was completed. Back leaves the intro by a separate path.
 */
package com.norvetra;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.norvetra.base.BaseActivity;
import com.norvetra.util.view.FlowIndicator;
import com.ihimee.chs.R;

import java.util.ArrayList;

public class WelcomeActivity extends BaseActivity {

    /**
     * One pager page and one indicator dot are made per entry, and the last entry is where the
     * start button appears.
     */
    private int[] imageList = {
            R.drawable.welcome_1,
            R.drawable.welcome_2,
            R.drawable.welcome_3
    };

    private Button startBtn;
    private FlowIndicator point;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Android needs window features requested before setContentView, so this order must stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.welcome);

        startBtn = (Button) findViewById(R.id.welcome_start);
        startBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The result is set before finish so that the caller receives RESULT_OK.
                setResult(RESULT_OK);
                finish();
            }
        });
        point = (FlowIndicator) findViewById(R.id.welcome_point);

        initViewPager();
    }

    private void initViewPager() {
        ViewPager mPager = (ViewPager) findViewById(R.id.welcome_vPager);

        ArrayList<View> mViews = new ArrayList<View>();
        for (int i = 0; i < imageList.length; i++) {
            ImageView icon = new ImageView(this);
            ViewGroup.LayoutParams mParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            icon.setLayoutParams(mParams);
            icon.setImageResource(imageList[i]);
            icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mViews.add(icon);
        }
        // The ImageViews are built in memory, one per drawable, and handed to the adapter rather
        // than inflated.
        mPager.setAdapter(new MyPagerAdapter(mViews));
        mPager.setCurrentItem(0);
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageSelected(int position) {
                point.setSeletion(position);
                // With three images the button shows only at position 2 and is hidden when swiping
                // back to 0 or 1.
                startBtn.setVisibility(position == imageList.length - 1 ? View.VISIBLE : View.GONE);
            }

            public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels) {
            }

            public void onPageScrollStateChanged(int position) {
            }
        });
        // The dot count follows the number of built pages, so adding a drawable to imageList
        // updates both.
        point.setCount(mViews.size());
    }

    @Override
    protected void main() {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED);
        finish();
    }
}
