/*
 * Shows and posts comments for one subject, identified by the subjectId and type intent extras.
 * The list loads in pages on a background thread through ECCommentListAction: page 0 replaces the
 * list, a full page of 10 enables pull-up loading and advances page, and a shorter page limits the
 * list to pull-down refresh. Posting needs a logged-in user from DataCache. A successful post
 * clears the input, reloads from page 0 and sets isPublish, so leaving by the back arrow or back
 * key returns RESULT_OK to the caller.
 */
package com.ralnevio.onecityapp.shop.activity.infoActivity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnevio.onecityapp.bbs.model.CommentEntity;
import com.ralnevio.onecityapp.core.base.BaseActivity;
import com.ralnevio.onecityapp.core.base.DataCache;
import com.ralnevio.onecityapp.core.protocol.ProtocolManager;
import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.shop.activity.ECYellowPageDetailActivity;
import com.ralnevio.onecityapp.shop.activity.myActivity.ECLoginActivity;
import com.ralnevio.onecityapp.shop.activity.myActivity.model.LoginEntity;
import com.ralnevio.onecityapp.shop.adapter.ECYellowPageDiscussItemAdapter;
import com.ralnevio.onecityapp.shop.protocol.action.ECCommentListAction;
import com.ralnevio.onecityapp.shop.protocol.result.ECCommentListResult;
import com.ralnevio.onecityapp.utils.ImageLoaderOptions;
import com.ralnevio.onecityapp.utils.SubmitCommentsUtils;
import com.ralnevio.onecityapp.widget.emoji.EmojiEditText;
import com.ralnevio.wanbotongcheng.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

public class CommentActivity extends BaseActivity implements View.OnClickListener {
    public static final int COOMENT_REQUEST_CODE = 500;

    private PullToRefreshListView mRefreshListView;
    /**
     * 评论数据集合
     */
    private ArrayList<CommentEntity> mCommentList;
    /**
     * 全部评论的adapter
     */
    private ECYellowPageDiscussItemAdapter mDiscussItemAdapter;
    //发布评论
    private TextView discussCommitTv;
    /**
     * 输入框
     */
    private EmojiEditText discussInputEt;
    /**
     * Built once in onCreate with the same drawable passed for all three arguments, then handed to
     * the list adapter.
     */
    private DisplayImageOptions imageOptions;
    /**
     * type
     */
    public final static String TYPE = "type";
    /**
     * subject_id
     */
    public final static String SUBJECT_ID = "subjectId";
    /**
     * 通过type和subject_id为key来获取评论
     */
    private String subject_id = "";
    /**
     * False until the first pull-down; that pull only sets it, and each later pull-down also
     * writes the current time into the header's last-updated label.
     */
    private boolean isFirst;
    /**
     * 评论页数
     */
    private int page;
    /**
     * Comment type from the intent extra; -1 when the extra is missing.
     */
    private int type;
    /**
     * 判断是否表发布
     */
    protected boolean isPublish;
    /**
     * 保存登录信息
     */
    private LoginEntity loginEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.csl_yellowpage_discuss);
        //设置图片显示
        ImageLoaderOptions options = new ImageLoaderOptions();
        imageOptions = options.getLoaderOptions(R.drawable.csl_pub_small_icon, R.drawable.csl_pub_small_icon, R.drawable.csl_pub_small_icon);
        // Must run before initViews, because initListView starts the first load, which sends
        // subject_id and type.
        getIntentData();
        initViews();
    }

    /**
     * 获取Intent数据
     */
    private void getIntentData() {
        subject_id = getIntent().getStringExtra(SUBJECT_ID);
        type = getIntent().getIntExtra(TYPE, -1);
    }

    private void initViews() {
        //返回键
        findViewById(R.id.return_iv).setOnClickListener(this);
        discussCommitTv = (TextView) findViewById(R.id.discuss_commit_tv);
        discussInputEt = (EmojiEditText) findViewById(R.id.discuss_input_tv);
        // The watcher switches the submit button's background and focusability as the input
        // becomes empty or non-empty.
        discussInputEt.addTextChangedListener(new DiscussChangeListener());
        discussCommitTv.setOnClickListener(this);
        initListView();
    }

    /**
     * 初始化全部评论的ListView
     */
    private void initListView() {
        mRefreshListView = (PullToRefreshListView) findViewById(R.id.disscus_lv);
        setPullToRefresh();
        mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            /**
             * 下拉刷新
             * @param refreshView
             */
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (isFirst) {
                    String label = DateUtils.formatDateTime(CommentActivity.this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    // Update the LastUpdatedLabel
                    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("最后刷新时间: " + label);
                } else {
                    isFirst = true;
                }
                // A pull-down always restarts from the first page, and onSucceed then clears the
                // old list because page is 0.
                page = 0;
                getCommentListThread();
            }

            /**
             * 上拉刷新
             * @param refreshView
             */
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Requests the page value that the previous full-page load already advanced.
                getCommentListThread();
            }
        });
        showProgress();
        getCommentListThread();
        mCommentList = new ArrayList<CommentEntity>();
        // The adapter is given mCommentList, which onSucceed later clears or extends before
        // calling notifyDataSetChanged.
        mDiscussItemAdapter = new ECYellowPageDiscussItemAdapter(this, mCommentList, imageOptions, 1);
        mRefreshListView.setAdapter(mDiscussItemAdapter);
    }

    //刷新本页
    private void runRefresh() {
        // After a successful post the list is reloaded from page 0 300 ms later, with the
        // pull-to-refresh header shown meanwhile (setRefreshing() only shows it; it does not call
        // the refresh listener).
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                page = 0;
                getCommentListThread();
                mRefreshListView.setRefreshing();
            }
        }, 300);
    }

    /**
     * 设置刷新
     */
    private void setPullToRefresh() {
        // getLoadingLayoutProxy(false, true) addresses the bottom pull-up layout and (true, false)
        // the top pull-down one, each with its own pull, refreshing and release text.
        mRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");
        mRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");
        mRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("松开加载更多");
        mRefreshListView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
        mRefreshListView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在加载");
        mRefreshListView.getLoadingLayoutProxy(true, false).setReleaseLabel("释放开始刷新");

    }

    /**
     * 判断是否已经登录
     *
     * @return
     */
    private boolean isLogined() {
        // The login state is whatever DataCache holds under "isLogined". When nothing is stored
        // there, the login screen opens and false is returned, so the post is dropped and must be
        // tapped again after logging in.
        loginEntity = (LoginEntity) DataCache.getInstance().get("isLogined");
        if (null != loginEntity) {//已经登录
            return true;
        } else {//未登录
            Intent intent = new Intent(this, ECLoginActivity.class);
            startActivity(intent);
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.return_iv:
                // The caller receives RESULT_OK only after at least one successful post.
                if (isPublish) {
                    setIntentResult();
                }
                finish();
                break;
            //发布评论
            case R.id.discuss_commit_tv:
                //关闭键盘
                closeKeyBoard();
                //用户已登录
                if (isLogined()) {
                    // Whitespace-only input counts as empty and shows the toast instead of
                    // posting.
                    String message = discussInputEt.getText().toString().trim();
                    if (!message.isEmpty()) {
                        SubmitCommentsUtils mCommentUtils = SubmitCommentsUtils.getInstance();
                        // Integer.valueOf throws NumberFormatException if loginEntity.id is not
                        // numeric.
                        mCommentUtils.setSubmitAction(subject_id, type, Integer.valueOf(loginEntity.id), message, this);
                        //监听评论
                        mCommentUtils.setCommentListener(new SubmitCommentsUtils.CommentsResultListener() {
                            @Override
                            public void OnCommentListener(int flag) {
                                // Any flag other than 500 is ignored here, leaving the typed text
                                // in place.
                                switch (flag) {
                                    //评论成功,刷新数据
                                    case 500:
                                        if (!isPublish) {
                                            isPublish = true;
                                        }
                                        discussInputEt.setText("");
                                        // Reloads from page 0 so that the new comment appears.
                                        runRefresh();
                                        break;
                                }
                            }
                        });

                    } else {
                        Toast.makeText(this, "评论内容不能为空!", 500).show();
                    }
                }
                break;
        }
    }

    /**
     * 得到评论列表方法、
     */
    private void getCommentListThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each call starts a new thread, and the action takes the page value current at
                // that moment; onSucceed later compares page to 0 to decide whether to clear the
                // list.
                final ECCommentListAction action = new ECCommentListAction(SoapAction.ACTION_TYPE.ACTION_COMMON, "commentlist");
                action.setSubjectId(subject_id);
                action.setType(type);
                action.setPage(page);
                ProtocolManager.getProtocolManager().submitAction(action);
                action.setActionListener(new SoapAction.ActionListener<ECCommentListResult>() {
                    @Override
                    public void onSucceed(ECCommentListResult result) {
                        mRefreshListView.onRefreshComplete();
                        dismissProgress();
                        // Both codes must match; any other combination shows an error toast and
                        // leaves the list and page unchanged.
                        if (result.info == 500 && result.flag == 1) {
                            if (page == 0) {
                                mCommentList.clear();
                            }
                            mCommentList.addAll(result.getCommentList());
                            mDiscussItemAdapter.notifyDataSetChanged();
                            List<CommentEntity> resultList = result.getCommentList();
                            // Exactly 10 entries count as a full page: 10 entries on page 0 enable
                            // pull-up and set page to 1, while 7 entries leave page as it is and
                            // allow only pull-down, marking the end of the comments.
                            if (resultList.size() == 10) {
                                mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                                page++;
                            } else {
                                mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            }
                        } else {
                            Toast.makeText(CommentActivity.this, "接口异常,请稍后再试...", 800).show();
                        }
                    }

                    @Override
                    public void onError(int resultCode) {
                        // Errors end the refresh animation and hide the progress dialog but keep
                        // page, so the same page is requested next time.
                        mRefreshListView.onRefreshComplete();
                        dismissProgress();
                        Toast.makeText(CommentActivity.this, "网络连接超时,请稍后再试...", 800).show();
                    }
                });
            }
        }).start();
    }

    /**
     * 输入监听器
     */
    private class DiscussChangeListener implements TextWatcher {
        private CharSequence charSequence;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Stores the latest text so that afterTextChanged can check its length.
            charSequence = s;
        }

        @Override
        public void afterTextChanged(Editable s) {
            int resId;
            // Empty input makes the button gray and unfocusable, and any text makes it yellow and
            // focusable. setFocusable does not block clicks, which is why onClick checks for empty
            // text itself.
            if (charSequence.length() == 0) {
                discussCommitTv.setFocusable(false);
                resId = R.drawable.css_discuss_gray_round;
            } else {
                discussCommitTv.setFocusable(true);
                resId = R.drawable.css_discuss_yellow_round;
            }
            setCommitTvBackgroud(resId);
        }
    }

    /**
     * setBackground  或  setBackgroundDrawable
     *
     * @param resId
     */
    private void setCommitTvBackgroud(int resId) {
        // View.setBackground exists from API 16; older versions use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= 16) {
            discussCommitTv.setBackground(getResources().getDrawable(resId));
        } else {
            discussCommitTv.setBackgroundDrawable(getResources().getDrawable(resId));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the result is set here, and the default back handling returned by super then
        // finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && isPublish) {
            setIntentResult();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 关闭键盘
     */
    private void closeKeyBoard() {
        // getCurrentFocus returns null when no view has focus; the resulting exception is caught
        // and logged instead of ending the activity.
        try {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 返回给上个页面
     */
    private void setIntentResult() {
        closeKeyBoard();
        // The intent carries no extras; the caller only sees RESULT_OK, which signals that
        // comments were posted.
        Intent intent = new Intent(this,
                ECYellowPageDetailActivity.class);
        setResult(RESULT_OK, intent);
    }
}
