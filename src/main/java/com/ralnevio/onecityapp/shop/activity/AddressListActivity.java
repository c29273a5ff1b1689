/*
 * Activity whose creation only runs the base class step, with no layout set.
 */
package com.ralnevio.onecityapp.shop.activity;

import android.os.Bundle;

import com.ralnevio.onecityapp.core.base.BaseActivity;

public class AddressListActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
