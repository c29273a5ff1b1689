/*
 * Shows a swipeable pager over image paths passed in the Intent, starting at a given index, with
 * an "n/total" title. Each path becomes a SelpicImageItem that starts selected and carries the
 * edit flag. setEdit changes the selection of one page. On back, close returns the still-selected
 * paths under KEY_RETURN_IMGLIST with RESULT_OK when the edit flag is set; otherwise it returns
 * nothing.
 */
package com.ralnevio.onecityapp.bbs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.ralnevio.onecityapp.bbs.adapter.ImgPagerAdapter;
import com.ralnevio.onecityapp.bbs.model.SelpicImageItem;
import com.ralnevio.onecityapp.core.base.BaseActivity;
import com.ralnevio.onecityapp.utils.StringUtil;
import com.ralnevio.wanbotongcheng.R;

import java.util.ArrayList;
import java.util.List;

public class ShowImagesActivity extends BaseActivity {

	public static final String KEY_IMGLIST = "imgurllist";
	public static final String KEY_RETURN_IMGLIST = "returnimgurllist";
	public static final String KEY_POSITION = "position";
	public static final String KEY_EDIT = "edit";

	private ViewPager mViewPager;
	private List<String> myurlList;
	private List<SelpicImageItem> urlList;
	private ImgPagerAdapter mAdapter;
	private int position = 0;
	private boolean isedit;
	private TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showimgs);

		// Missing extras fall back to no list, position 0 and view-only mode.
		myurlList = getIntent().getStringArrayListExtra(KEY_IMGLIST);
		position = getIntent().getIntExtra(KEY_POSITION, 0);
		isedit = getIntent().getBooleanExtra(KEY_EDIT, false);

		urlList = new ArrayList<SelpicImageItem>();
		// Every item starts selected, so leaving an edit session untouched returns the full
		// original list.
		if (!StringUtil.isNULLorEmpty(myurlList)) {
			for (int i = 0; i < myurlList.size(); i++) {
				SelpicImageItem item = new SelpicImageItem();
				item.imagePath = myurlList.get(i);
				item.isSelected = true;
				item.isedit = isedit;
				urlList.add(item);
			}
		}
		
		init();
	}

	private void init() {
		mViewPager = (ViewPager) findViewById(R.id.showimgs_viewpager);
		title = (TextView)findViewById(R.id.showimg_title);
		// The title is 1-based: position 2 in a list of 5 shows "3/5".
		title.setText((position + 1) + "/" + urlList.size());
		mAdapter = new ImgPagerAdapter(getSupportFragmentManager(), urlList);

		mViewPager.setAdapter(mAdapter);
		mViewPager.setCurrentItem(position);

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int arg0) {
				// arg0 is the 0-based page index, so the title counts the same way as in init.
				title.setText((arg0 + 1) + "/" + urlList.size());
			}
		});

	}

	public void setEdit(boolean isedit, int pos) {
		// pos indexes urlList directly; a value outside 0 to size-1 throws
		// IndexOutOfBoundsException.
		urlList.get(pos).isSelected = isedit;
	}

	public void close() {
		// The returned paths keep their original order, minus any deselected ones: for example, A,
		// B, C with B deselected return A, C.
		if (isedit) {
			ArrayList<String> dd = new ArrayList<String>();
			for (int i=0;i<urlList.size();i++) {
				SelpicImageItem obj = urlList.get(i);
				if (obj.isSelected) {
					dd.add(obj.imagePath);
				}
			}
			Intent intent = new Intent();
			intent.putStringArrayListExtra(KEY_RETURN_IMGLIST, dd);
			setResult(RESULT_OK, intent);
		}

		finish();

	}

	private boolean isUse = true;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed through close so the edit result is set before finish; returning true
		// stops the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			close();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	/**
	 * Side effect: each read of the position sets isUse to false.
	 */
	public int getPosition() {
		setUse(false);
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public boolean isUse() {
		return isUse;
	}

	public void setUse(boolean isUse) {
		this.isUse = isUse;
	}
}
