/*
 * Shows one image full-screen from a SelpicImageItem passed in the fragment arguments, with a
 * spinning progress indicator until the image has loaded. onAttach keeps the host activity,
 * prepares the rotation animation and sets a square decode size equal to the screen width;
 * initView uses both, so it depends on onAttach having run first. The DragImageView loads the
 * item's imagePath, and its load callback stops the spinner and hides the progress layout. For
 * editable items, a toggle icon flips the item's selection flag and reports it with the item's
 * position to the host, which must be a ShowImagesActivity because the callbacks cast mContext to
 * that type. The drag view's completion callback asks that activity to close.
 */
package com.ralnevio.onecityapp.bbs.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.ralnevio.onecityapp.bbs.model.BitmapParam;
import com.ralnevio.onecityapp.bbs.model.SelpicImageItem;
import com.ralnevio.onecityapp.utils.DensityUtil;
import com.ralnevio.onecityapp.widget.AsyncImageView;
import com.ralnevio.onecityapp.widget.DragImageView;
import com.ralnevio.wanbotongcheng.R;

public class ImgShowFragment extends Fragment {
	public final static String KEY_URL = "imgurl";
	private DragImageView dragImageView;
	/**
	 * Starts at 300 and is replaced in onAttach by the screen width in pixels.
	 */
	private int WH = 300;
	private ImageView editView;
	private Activity mContext;
	private View pview;
	private ImageView progressView;
	private Animation anim;
	private BitmapParam bp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
		// A LinearInterpolator keeps the loading rotation at a constant speed instead of easing in
		// and out.
		anim = AnimationUtils.loadAnimation(mContext, R.anim.roate_load);
		LinearInterpolator lin = new LinearInterpolator();
		anim.setInterpolator(lin);
		bp = new BitmapParam();
		// The decode target is a square as wide as the screen, so a 1080 px wide screen requests
		// about 1080x1080.
		DisplayMetrics dm = DensityUtil.getDisplayMetrics(getActivity());
		WH = dm.widthPixels;
		bp.setDesHeight(WH);
		bp.setDesWidth(WH);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the root layout's XML layout params are not resolved
		// against the container.
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.showimgs_item, null);
		initView(view);
		return view;
	}

	private void initView(View v) {
		progressView = (ImageView) v.findViewById(R.id.showimg_progress);
		pview = v.findViewById(R.id.showimg_progress_ly);
		// The arguments must hold a SelpicImageItem under KEY_URL, or obj is null and reading
		// obj.isedit throws.
		final SelpicImageItem obj = (SelpicImageItem) getArguments()
				.getSerializable(KEY_URL);
		dragImageView = (DragImageView) v.findViewById(R.id.showimg_item_icon);
		dragImageView.setImgType(ImageView.ScaleType.FIT_CENTER);
		editView = (ImageView) v.findViewById(R.id.showimg_edit);
		if (obj.isedit) {
			editView.setVisibility(View.VISIBLE);
			editView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The new flag is stored on the item itself and also passed with the item's
					// position to the host activity through setEdit.
					obj.isSelected = !obj.isSelected;
					if (obj.isSelected) {
						editView.setImageResource(R.drawable.icon_data_select);
					} else {
						editView.setImageResource(R.drawable.icon_data_unselect);
					}
					((ShowImagesActivity) mContext).setEdit(obj.isSelected,
							obj.position);
				}
			});
			// Sets the icon to match the item's current flag before any tap.
			if (obj.isSelected) {
				editView.setImageResource(R.drawable.icon_data_select);
			} else {
				editView.setImageResource(R.drawable.icon_data_unselect);
			}
		} else {
			editView.setVisibility(View.GONE);
		}
		dragImageView.setmActivity(mContext);
		pview.setVisibility(View.VISIBLE);
		// The spinner starts before the load request, and only the load-complete callback stops it
		// and hides its layout.
		progressView.startAnimation(anim);
		dragImageView
				.setLoadComplement(new AsyncImageView.LoadComplement() {

					@Override
					public void complement() {
						progressView.clearAnimation();
						pview.setVisibility(View.GONE);
					}
				});
		dragImageView.setImageUrl(null, obj.imagePath, bp);
		dragImageView.setScreen_H(DensityUtil.getDisplayMetrics(mContext).heightPixels);
		dragImageView.setScreen_W(DensityUtil.getDisplayMetrics(mContext).widthPixels);
		// Caps the image at twice the screen width in both directions, so a 1080 px wide screen
		// allows up to 2160x2160.
		dragImageView.setMaxW(DensityUtil.getDisplayMetrics(mContext).widthPixels*2);
		dragImageView.setMaxH(DensityUtil.getDisplayMetrics(mContext).widthPixels*2);
		dragImageView
				.setComplementListen(new DragImageView.ListenComplement() {

					@Override
					public void complement() {
						((ShowImagesActivity) mContext).close();
					}
				});

	}

	/**
	 * Grows the view from zero to full size around its centre over one second, and setFillAfter
	 * keeps the final full-size state.
	 */
	private void setAnim(ImageView imageView) {
		ScaleAnimation at = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		AnimationSet as = new AnimationSet(true);
		as.addAnimation(at);
		as.setDuration(1000);
		as.setFillAfter(true);
		imageView.startAnimation(as);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
