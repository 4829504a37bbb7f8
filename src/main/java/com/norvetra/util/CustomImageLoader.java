/*
 * Wraps the Universal Image Loader singleton: initImageLoader configures it, and downLoad turns
 * bare file paths into file URIs and displays them into an ImageView with option builders cached
 * per image type. getBuilder keeps one mutable DisplayImageOptions.Builder per CustomImageType and
 * reapplies that type's placeholders on each call, while downLoad builds fresh options from it on
 * every request. The remaining top-level methods read or clear the library's disk and memory
 * caches. The nested CustomRoundDisplayer draws a loaded bitmap as a center-cropped rounded
 * rectangle, computing the crop with an ImageView-style scale matrix.
 */
package com.norvetra.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import com.ihimee.chs.R;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.L;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class CustomImageLoader {
    private static CustomImageLoader customImageLoader;
    public enum CustomImageType {SMALL_AVATAR, CHAT, DEFAULT}

    private Map<CustomImageType, DisplayImageOptions.Builder> listBuilder = new HashMap<CustomImageType,
            DisplayImageOptions.Builder>();

    private CustomImageLoader() {
    }

    /**
     * The lock is taken only while no instance exists; close() sets the field back to null, so the
     * next call builds a new instance with an empty builder map.
     */
    public static CustomImageLoader getInstance() {
        if (customImageLoader == null) {
            synchronized (CustomImageLoader.class) {
                if (customImageLoader == null) {
                    customImageLoader = new CustomImageLoader();
                }
            }
        }
        return customImageLoader;
    }

    /**
     * Uses the DEFAULT builder, whose placeholder is a flat colour, and no listener.
     */
    public void downLoad(String uri, ImageView imageView) {
        downLoad(uri, imageView, getBuilder(CustomImageType.DEFAULT), null);
    }

    public void downLoad(String uri, ImageView imageView, CustomImageType imageType, ImageLoadingListener listener) {
        downLoad(uri, imageView, getBuilder(imageType), listener);
    }

    public void downLoad(String uri, ImageView imageView, DisplayImageOptions.Builder builder, ImageLoadingListener
            listener) {
        if (!TextUtils.isEmpty(uri) && !uri.contains("http://") && !uri.contains("https://")
                && !uri.contains("content://") && !uri.contains("assets://")) {// 本地图片
            uri = "file:///" + uri;
        }
        // A null builder falls back to DEFAULT; build() makes new options on each call, so later
        // changes to a builder affect only later requests.
        builder = builder == null ? getBuilder(CustomImageType.DEFAULT) : builder;
        // initImageLoader must have run before this point, since the library refuses display calls
        // while it has no configuration.
        ImageLoader.getInstance().displayImage(uri, new ImageViewAware(imageView, false), builder.build(), listener);
    }

    public DisplayImageOptions.Builder getBuilder(CustomImageType imageType) {
        if (listBuilder == null) {
            listBuilder = new HashMap<CustomImageType, DisplayImageOptions.Builder>();
        }
        // The cached Builder is the same object on every call and is changed in place, so a caller
        // that alters the returned builder alters it for all later requests of that type; the
        // switch reapplies only the three placeholder settings.
        DisplayImageOptions.Builder mBuilder = listBuilder.get(imageType);
        if (mBuilder == null) mBuilder = getDefaultBuilder();
        switch (imageType) {
            case DEFAULT:
                mBuilder.showImageForEmptyUri(R.color.white_smoke).showImageOnLoading(R.color.white_smoke)
                        .showImageOnFail(R.color.white_smoke);
                break;
            case CHAT:
                mBuilder.showImageForEmptyUri(R.drawable.picture_fail).showImageOnLoading(R.color.transparent)
                        .showImageOnFail(R.drawable.picture_fail);
                break;
            case SMALL_AVATAR:
                mBuilder.showImageOnLoading(R.drawable.avatar_default).showImageForEmptyUri(R.drawable.avatar_default)
                        .showImageOnFail(R.drawable.avatar_default);
                break;

        }
        listBuilder.put(imageType, mBuilder);
        return mBuilder;
    }

    public DisplayImageOptions.Builder getDefaultBuilder() {
        // Each call returns a new builder with memory and disk caching on, EXIF orientation
        // honoured and RGB_565 bitmaps at two bytes per pixel; new Handler() binds to the calling
        // thread's looper, so this must run on a thread that has one.
        return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true).resetViewBeforeLoading(false).bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new SimpleBitmapDisplayer()).handler(new Handler());
    }

    public void initImageLoader(Context context) {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        // Five loader threads at normal priority, one in-memory size per image, disk files named
        // by URI hash code, a 50 MB (52,428,800-byte) disk cache and last-in-first-out task order
        // so the newest requests load first; library logging is turned off.
        config.threadPoolSize(5);
        config.threadPriority(Thread.NORM_PRIORITY);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new HashCodeFileNameGenerator());
        config.diskCacheSize(50 * 1024 * 1024);
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        L.writeLogs(false);
        ImageLoader.getInstance().init(config.build());
    }

    public long getDiskCacheSize() {
        // Sums the size of the library's disk cache directory through FileManager, so ImageLoader
        // must already be initialised.
        File dic = ImageLoader.getInstance().getDiskCache().getDirectory();
        return FileManager.getInstance().getFileSize(dic);
    }

    public void clearDiskCache() {
        ImageLoader.getInstance().clearDiskCache();
    }

    /**
     * Clears the memory cache but not the disk cache, and drops the singleton, so the builders
     * cached by getBuilder go with it.
     */
    public void close() {
        ImageLoader.getInstance().clearMemoryCache();
        customImageLoader = null;
    }

    public void releaseMemoryCache() {
        ImageLoader.getInstance().clearMemoryCache();
    }

    /**
     * Display hook that replaces the loaded bitmap with a rounded drawable; the radius is in
     * pixels and is used for both corner axes.
     */
    public static class CustomRoundDisplayer implements BitmapDisplayer {

        protected final int cornerRadius;

        public CustomRoundDisplayer(int cornerRadiusPixels) {
            this.cornerRadius = cornerRadiusPixels;
        }

        @Override
        public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
            // Only ImageView-backed targets are accepted; any other ImageAware throws before
            // anything is drawn.
            if (!(imageAware instanceof ImageViewAware)) {
                throw new IllegalArgumentException("ImageAware should wrap ImageView. ImageViewAware is expected.");
            }
            imageAware.setImageDrawable(new CustomRoundedDrawable(bitmap, cornerRadius));
        }

        /**
         * Paints the bitmap through a clamped shader into a rounded rectangle the size of its
         * bounds; the shader's local matrix, not the canvas, does the scaling.
         */
        class CustomRoundedDrawable extends Drawable {
            protected final float cornerRadius;

            protected final RectF mRect = new RectF();

            protected final BitmapShader bitmapShader;
            protected final Paint paint;
            float dwidth;
            float dheight;

            public CustomRoundedDrawable(Bitmap bitmap, int cornerRadius) {
                this.cornerRadius = cornerRadius;

                bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                this.dwidth = bitmap.getWidth();
                this.dheight = bitmap.getHeight();
                paint = new Paint();
                paint.setAntiAlias(true);
                paint.setShader(bitmapShader);
            }

            @Override
            protected void onBoundsChange(Rect bounds) {
                super.onBoundsChange(bounds);
                // Recomputed on every bounds change so the crop follows the current view size,
                // while the bitmap size stays fixed from construction.
                mRect.set(0, 0, bounds.width(), bounds.height());
                Matrix mDrawMatrix = configureBounds(dwidth, dheight, bounds.width(), bounds.height(),
                        ImageView.ScaleType.CENTER_CROP);
                bitmapShader.setLocalMatrix(mDrawMatrix);
            }

            @Override
            public void draw(Canvas canvas) {
                canvas.drawRoundRect(mRect, cornerRadius, cornerRadius, paint);
            }

            @Override
            public int getOpacity() {
                // TRANSLUCENT because the area outside the rounded corners is left transparent.
                return PixelFormat.TRANSLUCENT;
            }

            @Override
            public void setAlpha(int alpha) {
                paint.setAlpha(alpha);
            }

            @Override
            public void setColorFilter(ColorFilter cf) {
                paint.setColorFilter(cf);
            }

        }

        /**
         * Returns the matrix that places a dwidth by dheight bitmap in a vWidth by vHeight view
         * for the given scale type, or null when no transform is needed; its one caller,
         * onBoundsChange, passes CENTER_CROP.
         */
        private Matrix configureBounds(float dwidth, float dheight, float vWidth, float vHeight, ImageView.ScaleType
                mScaleType) {
            // A drawable is said to be in its default scale when it's size has not changed from
            // the intrinsic.
            final boolean fits = (dwidth < 0 || vWidth == dwidth) && (dheight < 0 || vHeight == dheight);
            // mMatrix is always new and so identity, which makes the MATRIX branch yield null;
            // setLocalMatrix takes a null matrix as no transform.
            Matrix mDrawMatrix;
            Matrix mMatrix = new Matrix();
            // Do nothing if the caller is using the identity matrix
            if (ImageView.ScaleType.MATRIX == mScaleType) {
                if (mMatrix.isIdentity()) {
                    mDrawMatrix = null;
                } else {
                    mDrawMatrix = mMatrix;
                }
            } else if (fits) {
                // The bitmap fits exactly, no transform needed.
                mDrawMatrix = null;
            } else if (ImageView.ScaleType.CENTER == mScaleType) {
                // Center bitmap in view, no scaling.
                mDrawMatrix = mMatrix;
                mDrawMatrix.setTranslate((int) ((vWidth - dwidth) * 0.5f + 0.5f), (int) ((vHeight - dheight) * 0.5f
                        + 0.5f));
            } else if (ImageView.ScaleType.CENTER_CROP == mScaleType) {
                mDrawMatrix = mMatrix;
                float scale = 0;
                float dx = 0, dy = 0;
                // Cross-multiplying compares aspect ratios without dividing: the relatively
                // shorter side is scaled to fill and the other is cropped equally at both ends. A
                // 400x200 bitmap in a 100x100 view gives 40,000 > 20,000, so scale is 100/200 =
                // 0.5, dx is (100 - 200) * 0.5 = -50 and the translation is (int)(-49.5) = -49.
                if (dwidth * vHeight > vWidth * dheight) {
                    scale = vHeight / dheight;
                    dx = (vWidth - dwidth * scale) * 0.5f;
                } else {
                    scale = vWidth / dwidth;
                    dy = (vHeight - dheight * scale) * 0.5f;
                }

                mDrawMatrix.setScale(scale, scale);
                mDrawMatrix.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));

            } else if (ImageView.ScaleType.CENTER_INSIDE == mScaleType) {
                mDrawMatrix = mMatrix;
                float scale;
                float dx;
                float dy;
                // Only shrinks: a bitmap that already fits keeps scale 1 and is centred; otherwise
                // the smaller ratio keeps both sides inside, so 200x50 in 100x100 gives min(0.5,
                // 2) = 0.5, dx (int)(0.5) = 0 and dy (int)(37.5 + 0.5) = 38.
                if (dwidth <= vWidth && dheight <= vHeight) {
                    scale = 1.0f;
                } else {
                    scale = Math.min(vWidth / dwidth, vHeight / dheight);
                }
                dx = (int) ((vWidth - dwidth * scale) * 0.5f + 0.5f);
                dy = (int) ((vHeight - dheight * scale) * 0.5f + 0.5f);
                mDrawMatrix.setScale(scale, scale);
                mDrawMatrix.postTranslate(dx, dy);
            } else {
                // Generate the required transform.
                RectF mTempSrc = new RectF();
                // Reached only by the four FIT_ types, which setRectToRect maps through
                // scaleTypeToScaleToFit.
                RectF mTempDst = new RectF();
                mTempSrc.set(0, 0, dwidth, dheight);
                mTempDst.set(0, 0, vWidth, vHeight);
                mDrawMatrix = mMatrix;
                mDrawMatrix.setRectToRect(mTempSrc, mTempDst, scaleTypeToScaleToFit(mScaleType));
            }
            return mDrawMatrix;

        }

        // FIT_XY, FIT_START, FIT_CENTER, FIT_END 对应的 ScaleToFit
        private final Matrix.ScaleToFit[] sS2FArray = {Matrix.ScaleToFit.FILL, Matrix.ScaleToFit.START,
                Matrix.ScaleToFit.CENTER, Matrix.ScaleToFit.END};

        /**
         * Relies on ImageView.ScaleType declaring MATRIX first, then FIT_XY, FIT_START, FIT_CENTER
         * and FIT_END, so FIT_CENTER at ordinal 3 reads index 2, CENTER; only those four types may
         * be passed.
         */
        private Matrix.ScaleToFit scaleTypeToScaleToFit(ImageView.ScaleType scaleType) {
            return sS2FArray[scaleType.ordinal() - 1];// 这里减1是除掉MATRIX，因为MATRIX不在 sS2FArray内
        }
    }
}
