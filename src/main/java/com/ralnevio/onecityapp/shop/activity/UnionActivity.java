/*
 * Shows the ec_more_union layout with its title taken from R.string.union, and closes when the
 * back view is tapped.
 */
package com.ralnevio.onecityapp.shop.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralnevio.onecityapp.core.base.BaseActivity;
import com.ralnevio.wanbotongcheng.R;

public class UnionActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ec_more_union);
		
		((TextView)findViewById(R.id.ec_title)).setText(R.string.union);
		
		findViewById(R.id.ec_back).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				UnionActivity.this.finish();			
			}});
	}
}
