/*
 * Image view that first shows a placeholder bitmap, then the cached or downloaded bitmap for a
 * URL, optionally reshaped into a circle or rounded rectangle. setImageUrl records the URL and
 * param, draws the placeholder, and asks ImageLoaderManager for the bitmap while passing callBack.
 * A cached bitmap is shown at once, while a later one arrives through onReady and is posted to the
 * view's thread. mUrl is the shared state that ties them together: a result for any other URL is
 * dropped. Shape mode, stroke width, corner radius and param are read each time a bitmap is shown.
 */
package com.ralnevio.onecityapp.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ralnevio.onecityapp.bbs.cache.BitmapCallback;
import com.ralnevio.onecityapp.bbs.cache.ImageLoaderManager;
import com.ralnevio.onecityapp.bbs.model.BitmapParam;
import com.ralnevio.onecityapp.bbs.util.BitmapUtil;
import com.ralnevio.onecityapp.utils.DensityUtil;

public class AsyncImageView extends ImageView {

    /** 需要绘制边框时的宽度 */
    private int defStrokenWidth = 1;
    /**
     * Shaping in loadDefaultImage and showBitmap only happens when param is non-null, since param
     * supplies the target size.
     */
    private ImgMode bitmapShowType = ImgMode.DEFAULT;

    public enum ImgMode {
        DEFAULT, CIRCLE, ROUND
    }

    public enum ImgAnimState {
        OPEN, CLOSE
    }

    private Context mContext;
    private String mUrl;
    private BitmapParam param;
    private Integer mDefaultImage;
    /**
     * Last placeholder decoded by loadDefaultImage; stays null until setImageUrl runs with a
     * non-null default image id.
     */
    public Bitmap defaultBp;
    private BitmapCallback callBack = new BitmapCallback() {

        @Override
        public void onReady(final String url, final Bitmap bitmap) {

            // Posting moves the URL check and display onto the view's UI thread.
            post(new Runnable() {

                @Override
                public void run() {
                    // Drops stale results, e.g. setImageUrl called with URL A, then B before A
                    // finished: A's bitmap arrives, differs from mUrl, and is ignored.
                    if (!TextUtils.equals(url, mUrl)) {
                        return;
                    }
                    if (complementListen != null) {
                        complementListen.complement();
                    }

                    showBitmap(bitmap, false, url);
                }
            });
        }
    };
    /** 圆角半径 */
    private int defaultCorRadios;
    private ImgAnimState anmiFlag;
    private ScaleType imgType;

    public AsyncImageView(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    public void setStrokenWidth(int strokenWidth) {
        this.defStrokenWidth = strokenWidth;
    }
    /**
     * Runs from both constructors; the default corner radius is 20 dp in pixels, e.g. 60 pixels at
     * density 3.
     */
    private void init() {
        anmiFlag = ImgAnimState.OPEN;
        // 默认矩形的圆角
        defaultCorRadios = DensityUtil.dip2px(mContext, 20);
    }

    private LoadComplement complementListen;

    public interface LoadComplement {
        public void complement();
    }

    public void setLoadComplement(LoadComplement complement) {
        this.complementListen = complement;
    }

    public void setBitmapShowType(ImgMode bitmapShowType) {
        this.bitmapShowType = bitmapShowType;
    }

    public void setDefaultImage(Integer defaultImage) {
        this.mDefaultImage = defaultImage;
    }

    /**
     * Decodes the resource scaled by param and shapes it like the real image, so placeholder and
     * final bitmap match.
     */
    private void loadDefaultImage() {
        if (mDefaultImage != null) {

            defaultBp = BitmapUtil.getSampleBitmap(mContext, mDefaultImage, param);
            if (bitmapShowType == ImgMode.CIRCLE && param != null) {
                defaultBp = BitmapUtil.zoomDrawable(defaultBp, param.getDesWidth(), param.getDesHeight(), ImgMode.CIRCLE, defStrokenWidth);
            }
            if (bitmapShowType == ImgMode.ROUND && param != null) {
                defaultBp = BitmapUtil.zoomDrawableRoundCocer(defaultBp, param.getDesWidth(), param.getDesHeight(), defaultCorRadios);
            }
            setImageBitmap(defaultBp);
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        this.mDefaultImage = resId;
    }

    public String getmUrl() {
        return mUrl;
    }

    public void setmUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    /**
     * The fields are set first because loadDefaultImage reads param and the callback compares
     * against mUrl. On a cache miss showBitmap gets null and does nothing, so the placeholder
     * stays until callBack delivers the bitmap.
     */
    public void setImageUrl(Integer defaultIcon, String url, BitmapParam param) {
        this.mDefaultImage = defaultIcon;
        this.param = param;
        this.mUrl = url;

        // 加载默认图片
        loadDefaultImage();
        // 存在则从缓存中取图片，不存在则取默认图片
        Bitmap cachBitmap = ImageLoaderManager.getInstance(mContext).getBitmap(url, callBack, param);

        // The listener fires here only on a cache hit; otherwise the callback fires it when the
        // bitmap arrives.
        if (cachBitmap != null && complementListen != null) {
            complementListen.complement();
        }
        // 展示图片
        showBitmap(cachBitmap, false, null);
    }

    public ImgAnimState getAnmiFlag() {
        return anmiFlag;
    }

    public void setAnmiFlag(ImgAnimState anmiFlag) {
        this.anmiFlag = anmiFlag;
    }

    public ScaleType getImgType() {
        return imgType;
    }

    public void setImgType(ScaleType imgType) {
        this.imgType = imgType;
    }

    /**
     * A null bitmap leaves the current image untouched. Scale type falls back to CENTER_CROP when
     * imgType is unset; CIRCLE applies defStrokenWidth as the border, ROUND applies
     * defaultCorRadios.
     */
    private void showBitmap(Bitmap bitmap, boolean defaultImage, String url) {

        if (bitmap != null) {

            if (getImgType() != null) {
                setScaleType(getImgType());
            } else {
                setScaleType(ScaleType.CENTER_CROP);
            }

            if (bitmapShowType == ImgMode.CIRCLE && param != null) {

                bitmap = BitmapUtil.zoomDrawable(bitmap, param.getDesWidth(), param.getDesHeight(), ImgMode.CIRCLE, defStrokenWidth);
            }

            if (bitmapShowType == ImgMode.ROUND && param != null) {
                bitmap = BitmapUtil.zoomDrawableRoundCocer(bitmap, param.getDesWidth(), param.getDesHeight(), defaultCorRadios);

            }

            setImageBitmap(bitmap);

        }

    }

}
