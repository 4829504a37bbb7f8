/*
 * Shows an image decoded from the file path passed in the launching intent, with an overlay view
 * stacked above it, and on confirm saves the image view's clip() result to a temporary path that
 * it returns as the activity result. A boolean extra chooses between the square pair of views and
 * the free-form pair. The two init methods fill the shared mImageView and mRectView fields, so one
 * of them must run before the bitmap is set and before the confirm button can cast mImageView.
 */
package com.norvetra.util.clip;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.norvetra.base.BaseActivity;
import com.norvetra.util.Helper;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.ihimee.chs.R;

public class ClipActivity extends BaseActivity {
    public static final String CLIP_TYPE_SQUARE = "clip_type_square";
    public final static String IMAGE_PATH = "imagePath";
    public final static String RESULT_IMAGE_PATH = "resultImagePath";

    private FrameLayout clipLayout;
    private ImageView mImageView;
    private View mRectView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clip_layout);

        clipLayout = (FrameLayout) findViewById(R.id.clip_layout);
        // A missing extra reads as false, so the free-form layout is the default.
        boolean isSquare = getIntent().getBooleanExtra(CLIP_TYPE_SQUARE, false);
        initTopBar();

        if(isSquare){
            initSquareClipLayout();
        }else{
            initClipLayout();
        }

        String imagePath = getIntent().getStringExtra(IMAGE_PATH);
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);

        // mImageView was assigned by whichever init method ran above, so this must come after that
        // branch.
        mImageView.setImageBitmap(bitmap);

    }


    private void initClipLayout() {
        mImageView = new ClipImageView(this);
        mImageView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // The image view is added first and the overlay second; a FrameLayout draws later children
        // on top, so the overlay sits above the image.
        clipLayout.addView(mImageView);

        /** 上面覆盖一层带四个角的图层 */
        mRectView = new ClipView(this);
        mRectView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        clipLayout.addView(mRectView);
    }

    private void initSquareClipLayout() {
        mImageView = new SquareImageView(this);
        mImageView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        clipLayout.addView(mImageView);

        /** 上面覆盖一层带四个角的图层 */
        mRectView = new SquareClipView(this);
        mRectView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        clipLayout.addView(mRectView);
    }

    @Override
    protected void main() {

    }

    private void initTopBar() {
        TopBar mTopBar = (TopBar) this.findViewById(R.id.clip_topbar);
        mTopBar.setRightBtnText(R.string.sure_str);
        mTopBar.setTopBarClickListener(new TopBarClickListener() {

            @Override
            public void rightBtnClick() {
                String picturePath = Helper.getTempImagePath();
                // The runtime type of mImageView tells which init method ran, so the cast always
                // matches the view that was created.
                if(mImageView instanceof SquareImageView){
                    Bitmap bitmap = ((SquareImageView)mImageView).clip();
                    Helper.savePic(bitmap, picturePath);
                }else{
                    Bitmap bitmap = ((ClipImageView)mImageView).clip();
                    Helper.savePic(bitmap, picturePath);
                }
                // The caller reads the saved file's path from the RESULT_IMAGE_PATH extra of this
                // result intent.
                Intent intent = new Intent();
                intent.putExtra(RESULT_IMAGE_PATH,picturePath);
                setResult(RESULT_OK,intent);
                finish();
            }
            
            @Override
            public void leftBtnClick() {
                // No result is set here, so the caller receives RESULT_CANCELED and no path.
                finish();
            }
        });
    }

}
