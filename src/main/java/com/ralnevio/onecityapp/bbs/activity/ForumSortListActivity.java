/*
 * Lists the forum categories given by the launching intent and opens a ForumSortActivity for the
 * one tapped, passing that single entity under the same extra key. The title bar's left button
 * closes the screen.
 */
package com.ralnevio.onecityapp.bbs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnevio.onecityapp.bbs.adapter.ForumSortListAdapter;
import com.ralnevio.onecityapp.bbs.model.ForumSortEntity;
import com.ralnevio.onecityapp.core.base.BaseActivity;
import com.ralnevio.wanbotongcheng.R;

import java.util.List;

public class ForumSortListActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * The same string as ForumSortActivity.KEY_OBJ, but here the extra holds a whole serialized
	 * List of entities, not a single one.
	 */
	public static final String KEY_OBJ = "forumSortEntity" ;
	private ListView listView ;
	private ImageView img_back ;
	private TextView tv_title ;
	private List<ForumSortEntity> forumSort;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.csl_activity_forum_sort_list);
		getIntentData();
		initViews();
	}
	
	private void getIntentData(){
		// Unchecked cast: the sender must put a serializable List of ForumSortEntity under
		// KEY_OBJ, and a missing extra yields null.
		forumSort = (List<ForumSortEntity>) getIntent().getSerializableExtra(KEY_OBJ);
	}

	private void initViews() {
		img_back = (ImageView) findViewById(R.id.pub_second_base_title_left) ;
		img_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.pub_second_base_title_middle) ;
		tv_title.setText("论坛");
		initListView()	;	
	}
	
	private void initListView() {
		listView = (ListView) findViewById(R.id.forum_sort_list_lv);
		ForumSortListAdapter adapter = new ForumSortListAdapter(this, forumSort) ;
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent= new Intent(ForumSortListActivity.this,ForumSortActivity.class);
				// position indexes forumSort directly because no header row is added to this
				// ListView; the chosen entity travels under the key that ForumSortActivity reads.
				intent.putExtra(KEY_OBJ, forumSort.get(position));
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pub_second_base_title_left:
			finish();
			break;

		default:
			break;
		}
	}
}
