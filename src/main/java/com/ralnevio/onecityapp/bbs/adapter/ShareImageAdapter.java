/*
 * Shows a grid of image thumbnails from a list of addresses, each sized by a BitmapParam and
 * loaded through FinalBitmap, and opens ImagePagerActivity at the tapped image. When showAll is
 * false the grid is capped at six cells and a tap sends the list given to setImageLists. When it
 * is true, every address from setItems is shown and sent. The cell size comes either from the
 * screen width in initParams or from a BitmapParam passed by the caller.
 */
package com.ralnevio.onecityapp.bbs.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnevio.onecityapp.bbs.model.BitmapParam;
import com.ralnevio.onecityapp.shop.activity.ImagePagerActivity;
import com.ralnevio.onecityapp.utils.Util;
import com.ralnevio.wanbotongcheng.R;

import java.io.ByteArrayOutputStream;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class ShareImageAdapter extends BaseAdapter {

    private FinalBitmap fb;
    private BitmapParam bp;

    private List<String> imgurls;
    private Context context;
    private boolean showAll;

    private List<String> imgs;

    /**
     * Replaces the shown addresses without redrawing; call notifyDataSetChanged afterward if the
     * grid is already on screen.
     */
    public void setItems(List<String> list) {
        imgurls = list;
    }

    public ShareImageAdapter(Context context, boolean showAll) {
        this.context = context;
        this.showAll = showAll;
        initParams();
        initFinalBitmap(context);
    }

    /**
     * 初始化需要的bitmap宽、高
     */
    private void initParams() {
        //获取屏幕宽度
        int screenWidth = Util.getDisplayMetrics(context).widthPixels;

        // Three equal cells share the screen width minus 16dp: with a 1080-pixel screen and a
        // 48-pixel margin each side is (1080 - 48) / 3 = 344 pixels, and integer division drops
        // any remainder.
        int width = (screenWidth - Util.dip2px(context, 16)) / 3;

        int picWidth = width;
        int picHeight = width;

        bp = new BitmapParam(picWidth, picHeight);
    }

    /**
     * Skips initParams, so the given BitmapParam sets the cell size directly.
     */
    public ShareImageAdapter(Context context, boolean showall, BitmapParam bp) {
        this.context = context;
        this.showAll = showall;
        this.bp = bp;
        initFinalBitmap(context);
    }

    private void initFinalBitmap(Context context) {
        fb = FinalBitmap.create(context);
        fb.configDiskCachePath(context.getCacheDir().getPath().toString());// 路径
        fb.configMemoryCacheSize(5 * 1024 * 1024);
        fb.configDiskCacheSize(5 * 1024 * 1024);
        fb.configLoadingImage(R.drawable.ec_image_default);
    }

    /**
     * Must be called before any tap when showAll is false, because the click handler then reads
     * this list instead of imgurls.
     */
    public void setImageLists(List<String> imgs) {
        this.imgs = imgs;
    }

    @Override
    public int getCount() {
        // 未显示全部时最多显示6张
        return imgurls == null ? 0 : (!showAll && imgurls.size() > 6 ? 6 : imgurls.size());
    }

    @Override
    public Object getItem(int position) {
        return imgurls == null ? null : imgurls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        String url = imgurls.get(position);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call, so convertView is never reused and each cell gets
        // its own click listener.
        View view = inflater.inflate(R.layout.ec_catalog_list_item, null);
        ImageView image = (ImageView) view.findViewById(R.id.icon_image);
        fb.display(image, url);
        ((TextView) view.findViewById(R.id.title)).setVisibility(View.GONE);
        // Replacing the layout params applies the computed square size to the image on every bind.
        image.setLayoutParams(new RelativeLayout.LayoutParams(bp.getDesWidth(), bp.getDesHeight()));

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ImagePagerActivity.class);
                if (showAll) {
                    intent.putExtra("imageUrls",
                            imgurls.toArray(new String[imgurls.size()]));
                } else {
                    intent.putExtra("imageUrls",
                            imgs.toArray(new String[imgs.size()]));
                }
                // 打开图片浏览界面
                intent.putExtra("image_position", position);
                context.startActivity(intent);
            }
        });
        return view;
    }

    @SuppressWarnings("unused")
    private byte[] Bitmap2Bytes(Bitmap bm) {
        byte[] bs = null;
        if (bm != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
            bs = baos.toByteArray();
        }
        return bs;
    }
}
