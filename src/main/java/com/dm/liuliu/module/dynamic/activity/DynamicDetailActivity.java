/*
 * Shows one feed post with its author, text, photos, praises and comments, and lets the user
 * praise, comment, follow the author, share, report, copy the text or delete their own post. The
 * screen starts in one of two ways. If a serialized Dynamic arrives in the intent extras, it is
 * drawn at once and then refreshed. If only an id arrives, a loading prompt shows until the detail
 * request returns. Each network action creates its request object in a field on first use, and its
 * callbacks update the shared entity and then the views held in the ViewHolder. Changes reach
 * other screens through local broadcasts: the whole entity goes out on back, a removal goes out on
 * delete, and follow changes are both sent and received.
 */
package com.dm.liuliu.module.dynamic.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.dm.liuliu.R;
import com.dm.liuliu.application.MyApp;
import com.dm.liuliu.common.adapter.CommentListAdapter;
import com.dm.liuliu.common.adapter.ImageGridAdapter;
import com.dm.liuliu.common.adapter.PraiseGridAdapter;
import com.dm.liuliu.common.request.MsgResponseCallback;
import com.dm.liuliu.common.request.bean.CommentDataRequestBean;
import com.dm.liuliu.common.request.bean.CommentRequestBean;
import com.dm.liuliu.common.request.bean.DeleteCommentRequestBean;
import com.dm.liuliu.common.request.bean.DynamicDeleteRequestBean;
import com.dm.liuliu.common.request.bean.DynamicDetailRequestBean;
import com.dm.liuliu.common.request.bean.FollowUserRequestBean;
import com.dm.liuliu.common.request.bean.PraiseDataRequestBean;
import com.dm.liuliu.common.request.bean.PraiseRequestBean;
import com.dm.liuliu.common.request.bean.ReportRequestBean;
import com.dm.liuliu.common.request.impl.CommentDataRequest;
import com.dm.liuliu.common.request.impl.CommentRequest;
import com.dm.liuliu.common.request.impl.DeleteCommentRequest;
import com.dm.liuliu.common.request.impl.DynamicDeleteRequest;
import com.dm.liuliu.common.request.impl.DynamicDetailRequest;
import com.dm.liuliu.common.request.impl.DynamicPraiseDataRequest;
import com.dm.liuliu.common.request.impl.DynamicPraiseRequest;
import com.dm.liuliu.common.request.impl.FollowUserRequest;
import com.dm.liuliu.common.request.impl.ReportRequest;
import com.dm.liuliu.common.utils.AppHelper;
import com.dm.liuliu.common.utils.ImageHelper;
import com.dm.liuliu.common.utils.PopupWindowHelper;
import com.dm.liuliu.common.utils.ToastHelper;
import com.dm.liuliu.common.view.PromptView;
import com.dm.liuliu.entity.Comment;
import com.dm.liuliu.entity.Dynamic;
import com.dm.liuliu.entity.Praise;
import com.dm.liuliu.module.BaseCommentlToolActivity;
import com.dm.liuliu.module.common.activity.GalleryActivity;
import com.dm.liuliu.module.common.activity.PersonalPageActivity;
import com.mitalia.commonutils.utils.DateHelper;
import com.mitalia.customdialog.utils.CustomDialog;
import com.mitalia.thirdplatform.utils.ShareEntity;
import com.mitalia.thirdplatform.utils.UmengHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The base class supplies popCommentTool, getCommentEditText and setAutoPopupWindow. A submitted
 * comment comes back to this class through the overridden onCommentSumbitClick.
 */
public class DynamicDetailActivity extends BaseCommentlToolActivity implements View.OnClickListener {
    private Context context;
    /**
     * A single holder serves the whole screen, not a list row. It is created in init, before
     * initView fills it, and every callback reaches its views through it.
     */
    ViewHolder holder = null;
    private Toolbar toolbar;
    private TextView toolbarTitle;
    private View toolbarBack;
    private View toolbarMore;
    /**
     * Runs the 500 ms delayed loads. onDestroy clears it so a pending post cannot fire after the
     * activity is gone.
     */
    private Handler handler;
    /**
     * The last comment page shown. getLatestCommentData resets it to 1, and it grows only when a
     * later page returns data, so getMoreData always asks for currentPage + 1. Example: after the
     * first load it is 1, load-more asks for page 2, and success makes it 2.
     */
    private int currentPage = 1;
    private PromptView promptView;
    /**
     * The post being shown. It is null only while a page opened by id waits for its first detail
     * response. Apart from the back button and the receiver, every path here assumes it is
     * non-null.
     */
    private Dynamic entity;
    /**
     * The id sent with the detail request. It comes from entity when one was passed in, otherwise
     * from the "dynamicId" extra.
     */
    private String dynamicId;
    /**
     * Each request object below is created lazily on first use and then reused for later calls of
     * the same kind.
     */
    private DynamicDetailRequest dynamicDetailRequest;
    private CommentDataRequest commentDataRequest;
    private CommentRequest commentRequest;
    private DynamicPraiseRequest dynamicPraiseRequest;
    private DynamicPraiseDataRequest dynamicPraiseDataRequest;
    private DynamicDeleteRequest dynamicDeleteRequest;
    private ReportRequest reportRequest;
    private FollowUserRequest followUserRequest;
    private DeleteCommentRequest deleteCommentRequest;
    /**
     * Registered in init and unregistered in onDestroy.
     */
    private MyBroadcastReceiver receiver;
    private IntentFilter intentFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // init must run before initView because initView reads holder, handler and entity, which
        // init creates.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_detail);
        AppHelper.initActivityStyle(this);
        init();
        initToolbar();
        initView();
    }


    private void init() {
        context = this;
        // Precondition: the starting intent carries an extras bundle, because getExtras() is
        // dereferenced directly here and on the next lines.
        entity = (Dynamic) this.getIntent().getExtras().getSerializable("dynamicData");
        if (entity == null) {
            dynamicId = getIntent().getExtras().getString("dynamicId");
        } else {
            dynamicId = entity.getId() + "";
        }
        // Bundle.getBoolean returns false when "autoPop" is absent, so by default no popup opens
        // on its own.
        this.setAutoPopupWindow(getIntent().getExtras().getBoolean("autoPop"));
        holder = new ViewHolder();
        handler = new Handler();
        receiver = new MyBroadcastReceiver();
        intentFilter = new IntentFilter();
        // These two actions let follow changes made on other screens update this screen's follow
        // tag.
        intentFilter.addAction("followed");
        intentFilter.addAction("cancelFollowed");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The action bar title is blanked and home-as-up is turned off because the toolbar's own
        // title view and back view take those roles.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(R.string.title_activity_dynamic_detail);
        toolbarBack = (View) toolbar.findViewById(R.id.toolbar_back);
        toolbarBack.setOnClickListener(this);
        toolbarBack.setVisibility(View.VISIBLE);
        toolbarMore = (View) toolbar.findViewById(R.id.toolbar_more);
        toolbarMore.setOnClickListener(this);
        toolbarMore.setVisibility(View.VISIBLE);
    }

    private void initView() {
        promptView = (PromptView) findViewById(R.id.promptView);
        // Both the error prompt and the empty prompt retry the full load through initContentData.
        promptView.setOnClickCallback(new PromptView.OnClickCallback() {

            @Override
            public void onErrorPromptClick(View view) {
                initContentData();
            }

            @Override
            public void onEmptyPromptClick(View view) {
                initContentData();
            }
        });
        holder.swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        holder.authorIcon = (ImageView) findViewById(R.id.dynamic_detail_author_image);
        holder.authorIconTag = (ImageView) findViewById(R.id.dynamic_detail_author_image_tag);
        holder.authorName = (TextView) findViewById(R.id.dynamic_detail_author_name);
        holder.desc = (TextView) findViewById(R.id.dynamic_detail_desc);
        holder.tagLayout = findViewById(R.id.dynamic_detail_tag_container);
        holder.tagAttention = (TextView) findViewById(R.id.dynamic_detail_tag_attention);
        holder.time = (TextView) findViewById(R.id.dynamic_detail_time);
        holder.location = (TextView) findViewById(R.id.dynamic_detail_location);
        holder.photosGridView = (GridView) findViewById(R.id.dynamic_detail_photo_gridview);
        holder.ivPraise = (ImageView) findViewById(R.id.dynamic_detail_btn_praise_icon);
        holder.share = findViewById(R.id.dynamic_detail_btn_share);
        holder.praise = findViewById(R.id.dynamic_detail_btn_praise);
        holder.praiseMore = findViewById(R.id.dynamic_detail_praise_more);
        holder.praiseCount = (TextView) findViewById(R.id.dynamic_detail_praise_count);
        holder.praiseBtnCount = (TextView) findViewById(R.id.dynamic_detail_btn_praise_count);
        holder.comment = findViewById(R.id.dynamic_detail_btn_comment);
        holder.commentBtnCount = (TextView) findViewById(R.id.dynamic_detail_btn_comment_count);
        holder.commentNoData = findViewById(R.id.dynamic_detail_comment_no_data);
        holder.commentNoData.setOnClickListener(this);
        holder.tagDelete = (TextView) findViewById(R.id.dynamic_detail_tag_delete);
        // Tapping a photo opens GalleryActivity with the adapter's full URL list and the tapped
        // index. The list is cast to Serializable so it can go into the bundle.
        holder.photosGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImageGridAdapter adapter = (ImageGridAdapter) parent.getAdapter();
                Intent intent = new Intent(context, GalleryActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("imageList", (Serializable) adapter.getPhotoUrls());
                bundle.putInt("imageClickedIndex", position);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
        holder.swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        // Pull-to-refresh is switched off, so only load-more at the bottom fetches data. Load-more
        // pages through the comments.
        holder.swipeToLoadLayout.setRefreshEnabled(false);
        holder.swipeToLoadLayout.setOnLoadMoreListener(new OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                // Load-more waits 500 ms before requesting the next comment page.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        getMoreData();
                    }
                }, 500);
            }
        });
        holder.swipeToLoadLayout.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh() {
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        getLatestData();
                    }
                }, 500);
            }
        });
        holder.tagAttention.setOnClickListener(this);
        holder.praiseMore.setOnClickListener(this);
        holder.comment.setOnClickListener(this);
        holder.tagDelete.setOnClickListener(this);
        holder.praise.setOnClickListener(this);
        holder.authorIcon.setOnClickListener(this);
        holder.share.setOnClickListener(this);
        // A long press on the post text opens a bottom popup whose copy and cancel buttons are
        // handled in onClick. Returning true consumes the press so no normal click follows.
        holder.desc.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                View view = LayoutInflater.from(DynamicDetailActivity.this).inflate(R.layout.window_dynamic_text_longclick, null);
                PopupWindowHelper.showBottomPopupWindow(DynamicDetailActivity.this, v, view);
                view.findViewById(R.id.pw_btn_copy_text).setOnClickListener(DynamicDetailActivity.this);
                view.findViewById(R.id.pw_cancel).setOnClickListener(DynamicDetailActivity.this);
                return true;
            }
        });
        // A post passed in is drawn right away and then refreshed from the server. With only an
        // id, the loading prompt runs first.
        if (entity != null) {
            setViewData();
            getLatestData();
        } else {
            initContentData();
        }
    }

    /**
     * Shows the loading bar, then fetches the detail after 500 ms. The prompt is hidden again in
     * the request's onFinish, whether it succeeds or not.
     */
    private void initContentData() {
        promptView.showLoaddingBar();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                getLatestData();
            }
        }, 500);
    }

    /**
     * Draws every field from entity, rebuilds the adapters, and starts fresh praise and comment
     * loads. It runs after each successful detail response as well as on start.
     */
    private void setViewData() {
        holder.photosGridAdapter = new ImageGridAdapter(this, entity.getPictures());
        ImageHelper.with(getApplicationContext()).showImage(entity.getAvatar(), holder.authorIcon);
        if (!TextUtils.isEmpty(entity.getLocation())) {
            holder.location.setText(entity.getLocation());
            holder.location.setVisibility(View.VISIBLE);
        } else {
            holder.location.setVisibility(View.GONE);
        }
        holder.authorName.setText(entity.getNickname());
        // create_time is in seconds and is converted to milliseconds. The long literal makes the
        // product long, so for example 1500000000 becomes 1500000000000 without int overflow.
        holder.time.setText(DateHelper.getTimeFormatText(entity.getCreate_time() * 1000l));
        holder.photosGridView.setAdapter(holder.photosGridAdapter);
        holder.desc.setText(entity.getContent());
        // A positive praise_time picks image level 1, otherwise level 0. sendPraise later switches
        // between the same two levels.
        if (entity.getPraise_time() > 0) {
            holder.ivPraise.setImageLevel(1);
        } else {
            holder.ivPraise.setImageLevel(0);
        }
        holder.praiseCount.setText(String.format(getString(R.string.praise_count), entity.getPraise()));
        holder.praiseBtnCount.setText(entity.getPraise() + "");
        holder.commentBtnCount.setText(entity.getComment() + "");
        // A Java switch on a String throws NullPointerException for null, so roleid must be
        // non-null. "2" shows the coach_l badge, "10" shows referee_l, and any other value hides
        // the badge.
        switch (entity.getRoleid()) {  
            case "2":  
                holder.authorIconTag.setImageResource(R.drawable.coach_l);  
                holder.authorIconTag.setVisibility(View.VISIBLE);
                break;  
            case "10":  
                holder.authorIconTag.setImageResource(R.drawable.referee_l);  
                holder.authorIconTag.setVisibility(View.VISIBLE);
                break; 
            default:
            	holder.authorIconTag.setVisibility(View.GONE);
            	break;
        }
        // The praise and comment adapters must exist before the two fetches below, because their
        // callbacks notify those adapters.
        initActionTag();
        initPraiseView();
        initCommentView();
        getLatestPraiseData();
        getLatestCommentData();
    }

    /**
     * Three cases. On the user's own post (uid equal to the logged-in uid), the tag row shows
     * delete and hides follow. When following is "1", the whole tag row is hidden. Otherwise the
     * follow button is shown.
     */
    private void initActionTag() {
        if (entity.getUid() == MyApp.getInstance().getUser_2().getUid()) {
            holder.tagLayout.setVisibility(View.VISIBLE);
            holder.tagDelete.setVisibility(View.VISIBLE);
            holder.tagAttention.setVisibility(View.GONE);
        } else if ("1".equals(entity.getFollowing())) {
            holder.tagAttention.setVisibility(View.GONE);
            holder.tagLayout.setVisibility(View.GONE);
        } else {
            holder.tagAttention.setVisibility(View.VISIBLE);
            holder.tagLayout.setVisibility(View.VISIBLE);
        }
    }

    private void initPraiseView() {
        holder.praiseLayout = (ViewGroup) findViewById(R.id.dynamic_detail_praise_layout);
        holder.praiseGridView = (GridView) findViewById(R.id.dynamic_detail_praise_gridview);
        // The list is replaced with an empty one when null, so later add, remove and size calls
        // never see null. This method only shows the layout; getLatestPraiseData hides it when the
        // list is empty.
        if (entity.getPraiseList() == null) {
            entity.setPraiseList(new ArrayList<Praise>());
        }
        if (entity.getPraiseList().size() > 0) {
            holder.praiseLayout.setVisibility(View.VISIBLE);
        }
        holder.praiseGridAdapter = new PraiseGridAdapter(this, entity.getPraiseList());
        holder.praiseGridView.setAdapter(holder.praiseGridAdapter);
        holder.praiseGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(DynamicDetailActivity.this, PersonalPageActivity.class);
                Bundle bundle = new Bundle();
                // Tapping a praiser's avatar opens that user's personal page, with the uid passed
                // as a string.
                bundle.putString("uid", "" + entity.getPraiseList().get(position).getUid());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    @SuppressLint("InflateParams")
    private void initCommentView() {
        holder.commentContainer = (ViewGroup) findViewById(R.id.dynamic_detail_comment_container);
        holder.commentListView = (ListView) findViewById(R.id.dynamic_detail_comment_listview);
        if (entity.getCommentList() == null) {
            entity.setCommentList(new ArrayList<Comment>());
        }
        if (entity.getCommentList().size() > 0) {
            holder.commentNoData.setVisibility(View.GONE);
        }
        // Inside this callback the parameter named entity is the tapped Comment, not the post
        // field. It hides the field for the whole body.
        holder.commentListAdapter = new CommentListAdapter(this, entity.getCommentList(), new CommentListAdapter.OnClickCallBack() {

            @Override
            public void onClick(final Comment entity, View v) {
                switch (v.getId()) {
                    case R.id.comment_item_root:
                        // On the user's own comment, a popup offers delete behind a confirmation
                        // dialog. On anyone else's comment, the comment tool opens addressed to
                        // that commenter's nickname and uid.
                        if (entity.getUid() == MyApp.getInstance().getUser_2().getUid()) {
                            View popView = getLayoutInflater().inflate(R.layout.window_comment_delete, null);
                            popView.findViewById(R.id.pw_dynamic_detail_comment_cancel).setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    PopupWindowHelper.dismissCurrent();
                                }
                            });
                            popView.findViewById(R.id.pw_dynamic_detail_comment_delete).setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    AppHelper.initBaseStyleDialog(context).centerView(R.string.delete_comment_prompt)
                                            .addButton(R.string.confirm, new CustomDialog.OnActionClickCallback() {

                                                @Override
                                                public boolean onClickCallback(CustomDialog dialog, View centerView, View responseView) {
                                                    deleteComment(entity);
                                                    return false;
                                                }
                                            }).addButton(R.string.cancel, new CustomDialog.OnActionClickCallback() {

                                                @Override
                                                public boolean onClickCallback(CustomDialog dialog, View centerView, View responseView) {
                                                    return false;
                                                }
                                            }).show();
                                    // The bottom popup closes as soon as the confirmation dialog
                                    // is shown.
                                    PopupWindowHelper.dismissCurrent();
                                }
                            });
                            PopupWindowHelper.showBottomPopupWindow(DynamicDetailActivity.this, v, popView);
                        } else {
                            popCommentTool(v, entity.getNickname(), entity.getUid() + "");
                        }
                        break;
                    case R.id.comment_item_author_image:
                        Intent intent = new Intent(DynamicDetailActivity.this, PersonalPageActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("uid", "" + entity.getUid());
                        intent.putExtras(bundle);
                        startActivity(intent);
                        break;
                    default:
                        break;
                }
            }
        });
        holder.commentListView.setAdapter(holder.commentListAdapter);
    }

    /**
     * Used when a post is already on screen. It copies only avatar, praise_time and uid from the
     * fresh response and keeps the same object. That way the praise and comment lists, and the
     * instance sent by back(), stay one object. Counts are refreshed by the separate praise and
     * comment requests.
     */
    private void updateEntity(Dynamic tempEntity) {
        entity.setAvatar(tempEntity.getAvatar());
        entity.setPraise_time(tempEntity.getPraise_time());
        entity.setUid(tempEntity.getUid());
    }

    private void getLatestData() {
        if (dynamicDetailRequest == null) {
            dynamicDetailRequest = new DynamicDetailRequest(this);
        }
        dynamicDetailRequest.doPost(new DynamicDetailRequestBean("" + dynamicId), new DynamicDetailRequest.ResponseCallback() {

            @Override
            public void onSuccess(Dynamic entity) {
                // The first response is adopted as the entity; later ones are merged into it.
                if (DynamicDetailActivity.this.entity == null) {
                    DynamicDetailActivity.this.entity = entity;
                } else {
                    updateEntity(entity);
                }
                setViewData();
            }

            @Override
            public void onError(String msg) {
                // Runs after onFinish. A page opened by id has nothing to show, so it offers a retry.
                if (DynamicDetailActivity.this.entity == null) {
                    promptView.showErrorView();
                }
            }

            @Override
            public void onFinish() {
                // Stops both swipe indicators and hides the prompt for every outcome.
                holder.swipeToLoadLayout.setRefreshing(false);
                holder.swipeToLoadLayout.setLoadingMore(false);
                promptView.hidePrompt();
            }
        });
    }

    private void getLatestPraiseData() {
        if (dynamicPraiseDataRequest == null) {
            dynamicPraiseDataRequest = new DynamicPraiseDataRequest(this);
        }
        // Refreshes the praise list and total for this post. The praise request runs separately
        // from the detail request.
        dynamicPraiseDataRequest.doPost(new PraiseDataRequestBean("" + entity.getId(), true), new DynamicPraiseDataRequest.ResponseCallback() {

            @Override
            public void onFinish() {
                holder.swipeToLoadLayout.setRefreshing(false);
                holder.swipeToLoadLayout.setLoadingMore(false);
            }

            @Override
            public void onError(String msg) {
            }

            @Override
            public void onSuccess(List<Praise> resultEntity, int count) {
                if (resultEntity != null) {
                    // The server count replaces the local total. removeAll then addAll drops local
                    // entries equal, by Praise.equals, to returned ones and appends the returned
                    // ones at the end. Example: local [A,B] and result [B,C] give [A,B,C], with no
                    // duplicate B.
                    entity.setPraise(count);
                    holder.praiseCount.setText(String.format(getString(R.string.praise_count), entity.getPraise()));
                    holder.praiseBtnCount.setText(entity.getPraise() + "");
                    entity.getPraiseList().removeAll(resultEntity);
                    entity.getPraiseList().addAll(resultEntity);
                    holder.praiseGridAdapter.notifyDataSetChanged();
                }
                // Visibility is decided even when the result is null, so an empty list always
                // hides the praise layout.
                if (entity.getPraiseList().size() > 0) {
                    holder.praiseLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.praiseLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    private void getLatestCommentData() {
        if (commentDataRequest == null) {
            commentDataRequest = new CommentDataRequest(this);
        }
        // Always asks for page 1. page() sets the page on the shared request object before doPost.
        commentDataRequest.page(1).doPost(new CommentDataRequestBean("" + entity.getId(), false, "dynamic", "api"), new CommentDataRequest.ResponseCallback() {

            @Override
            public void onFinish() {
                holder.swipeToLoadLayout.setRefreshing(false);
                holder.swipeToLoadLayout.setLoadingMore(false);
            }

            @Override
            public void onError(String msg) {

            }

            @Override
            public void onSuccess(List<Comment> resultEntity, int count) {
                if (resultEntity != null) {
                    entity.setComment(count);
                    holder.commentBtnCount.setText(entity.getComment() + "");
                    // Unlike the praise merge, page 1 clears and replaces the whole comment list.
                    // currentPage goes back to 1 so paging restarts.
                    entity.getCommentList().clear();
                    entity.getCommentList().addAll(resultEntity);
                    holder.commentListAdapter.notifyDataSetChanged();
                    currentPage = 1;
                }
                // The no-data view shows exactly when the comment list ends up empty.
                if (entity.getCommentList().size() > 0) {
                    holder.commentNoData.setVisibility(View.GONE);
                } else {
                    holder.commentNoData.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Fetches one later comment page and appends it after the comments already shown.
     */
    private void getMoreCommentData(int pageIndex) {
        if (commentDataRequest == null) {
            commentDataRequest = new CommentDataRequest(this);
        }
        commentDataRequest.page(pageIndex).doPost(new CommentDataRequestBean("" + entity.getId(), false, "dynamic", "api"), new CommentDataRequest.ResponseCallback() {

            @Override
            public void onFinish() {
                holder.swipeToLoadLayout.setRefreshing(false);
                holder.swipeToLoadLayout.setLoadingMore(false);
            }

            @Override
            public void onError(String msg) {

            }

            @Override
            public void onSuccess(List<Comment> resultEntity, int count) {
                if (resultEntity != null) {
                    entity.setComment(count);
                    holder.commentBtnCount.setText(entity.getComment() + "");
                    // removeAll before addAll keeps comments already shown, compared by
                    // Comment.equals, from appearing twice. currentPage advances only here.
                    // Example: currentPage 2 asks for page 3; ten results are appended and it
                    // becomes 3, while a null result leaves it at 2 and shows the no-more toast.
                    entity.getCommentList().removeAll(resultEntity);
                    entity.getCommentList().addAll(resultEntity);
                    holder.commentListAdapter.notifyDataSetChanged();
                    currentPage++;
                } else {
                    ToastHelper.getInstance(DynamicDetailActivity.this).showToast(R.string.no_more_comments);
                }
            }
        });
    }

    private void getMoreData() {
        getMoreCommentData(currentPage + 1);
    }

    /**
     * The parameter entity is the same post object as the field. The server toggles the praise and
     * returns a time. Here a Praise for the logged-in user is built and added to or removed from
     * the list, matched with Praise.equals.
     */
    private void sendPraise(final Dynamic entity, final View v) {
        if (dynamicPraiseRequest == null) {
            dynamicPraiseRequest = new DynamicPraiseRequest(this);
        }
        dynamicPraiseRequest.doPost(new PraiseRequestBean("" + entity.getId()), new DynamicPraiseRequest.ResponseCallback() {

            @Override
            public void onSuccess(String msg, long time) {
                if(!TextUtils.isEmpty(msg)){
                	ToastHelper.getInstance(DynamicDetailActivity.this).showToast(msg);
                }
                Praise praise = new Praise();
                praise.setNickname(MyApp.getInstance().getUser_2().getNickname());
                praise.setDid(entity.getId());
                praise.setAvatar(MyApp.getInstance().getUser_2().getAvatar());
                praise.setUid(MyApp.getInstance().getUser_2().getUid());
                praise.setCreate_time(time);
                // a zero time means the praise was withdrawn
                if (praise.getCreate_time() == 0) {
                    entity.getPraiseList().remove(praise);
                    holder.praiseGridAdapter.notifyDataSetChanged();
                    // Withdrawal: the count drops by one and the icon goes to level 0. Example: 5
                    // becomes 4. The layout hides when no praisers remain.
                    entity.setPraise(entity.getPraise() - 1);
                    holder.praiseCount.setText(getString(R.string.praise_count, entity.getPraise()));
                    holder.praiseBtnCount.setText(entity.getPraise() + "");
                    holder.ivPraise.getDrawable().setLevel(0);
                    if (entity.getPraiseList().size() == 0) {
                        holder.praiseLayout.setVisibility(View.GONE);
                    }
                } else {
                    // A new praise goes to the front of the grid, the count rises by one, and the
                    // icon goes to level 1. The layout is shown if it was hidden.
                    entity.getPraiseList().add(0, praise);
                    holder.praiseGridAdapter.notifyDataSetChanged();
                    entity.setPraise(entity.getPraise() + 1);
                    holder.praiseCount.setText(getString(R.string.praise_count, entity.getPraise()));
                    holder.praiseBtnCount.setText(entity.getPraise() + "");
                    holder.ivPraise.getDrawable().setLevel(1);
                    if (holder.praiseLayout.getVisibility() == View.GONE) {
                        holder.praiseLayout.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onError(String msg) {
            }

            @Override
            public void onFinish() {
                // Re-enables the praise button that onClick disabled, for every outcome, so only
                // one toggle is in flight at a time.
                v.setClickable(true);
            }
        });
    }

    /**
     * A loading dialog covers the request and is dismissed in onFinish. replyId comes from the
     * comment tool and is passed through unchanged.
     */
    private void sendComment(String replyId, String content) {
        final Dialog dialog = AppHelper.initLoadingDialog(this, R.string.submiting);
        dialog.show();
        if (commentRequest == null) {
            commentRequest = new CommentRequest(this);
        }
        commentRequest.doPost(new CommentRequestBean(entity.getId(), content, "api", "dynamic", "", "", replyId), new CommentRequest.ResponseCallback() {

            @Override
            public void onFinish() {
                dialog.dismiss();
            }

            @Override
            public void onError(String msg) {
            }

            @Override
            public void onSuccess(String msg, Comment resultEntity) {
                // On success the input is cleared, the popup closed, and comment page 1 reloaded,
                // so the new comment and the server count appear together.
                getCommentEditText().setText("");
                PopupWindowHelper.dismissCurrent();
                getLatestCommentData();
                if(!TextUtils.isEmpty(msg)){
                	ToastHelper.getInstance(DynamicDetailActivity.this).showToast(msg);
                }
            }
        });
    }

    private void deleteComment(final Comment comment) {
        if (deleteCommentRequest == null) {
            deleteCommentRequest = new DeleteCommentRequest(this);
        }
        deleteCommentRequest.doPost(new DeleteCommentRequestBean(comment.getId() + "", comment.getDid() + ""), new MsgResponseCallback() {

            @Override
            public void onSuccess(String msg) {
                super.onSuccess(msg);
                // The count drops only when the comment was actually in the list, so a comment
                // already removed does not lower the count twice.
                if (entity.getCommentList().remove(comment)) {
                    entity.setComment((entity.getComment() - 1));
                    holder.commentBtnCount.setText(entity.getComment() + "");
                    holder.commentListAdapter.notifyDataSetChanged();
                }
                // When the last comment is deleted, the no-data view returns.
                if (entity.getCommentList().size() == 0) {
                    holder.commentNoData.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Shows a loading dialog, dismissed in onFinish. On success, receivers of
     * "deleteSingleDynamic" get the deleted post, and the activity finishes.
     */
    private void deleteDynamic(final Dynamic entity) {
        final Dialog dialog = AppHelper.initLoadingDialog(this, R.string.dynamic_deleting);
        dialog.show();
        if (dynamicDeleteRequest == null) {
            dynamicDeleteRequest = new DynamicDeleteRequest(this);
        }
        dynamicDeleteRequest.doPost(new DynamicDeleteRequestBean("" + entity.getId()), new MsgResponseCallback() {

            @Override
            public void onSuccess(String msg) {
                super.onSuccess(msg);
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("dynamicData", entity);
                intent.putExtras(bundle);
                // 发出的广播的ACTION
                intent.setAction("deleteSingleDynamic");
                // 发送广播
                LocalBroadcastManager.getInstance(DynamicDetailActivity.this).sendBroadcast(intent);
                finish();
            }

            @Override
            public void onError(String msg) {
                super.onError(msg);
            }

            @Override
            public void onFinish() {
                dialog.dismiss();
                super.onFinish();
            }
        });
    }

    /**
     * Both the toolbar back button and the hardware back key go through here. The broadcast
     * carries the current entity, including counts and praise state changed on this screen, to
     * receivers of "updateSingleDynamic". It finishes even when entity is still null.
     */
    public void back() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("dynamicData", entity);
        intent.putExtras(bundle);
        // 发出的广播的ACTION
        intent.setAction("updateSingleDynamic");
        // 发送广播
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        finish();
    }

    /**
     * Handles the screen's buttons and the buttons of the popups it inflates, the pw_* ids.
     */
    @SuppressLint("InflateParams")
    @Override
    public void onClick(final View v) {
        // Until a page opened by id has loaded, only back works; every other action needs entity.
        if (entity == null && v.getId() != R.id.toolbar_back) {
            return;
        }
        switch (v.getId()) {
            case R.id.dynamic_detail_author_image:
                Intent intent = new Intent(this, PersonalPageActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("uid", "" + entity.getUid());
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.dynamic_detail_tag_attention:
                // Nothing is sent when the user already follows the author. On success the tag row
                // is refreshed and "followed" is broadcast with the author's uid. This activity's
                // own receiver also gets that broadcast and applies the same state again.
                if (!"1".equals(entity.getFollowing())) {
                    final Dialog dialog = AppHelper.initLoadingDialog(this, R.string.submiting);
                    dialog.show();
                    if (followUserRequest == null) {
                        followUserRequest = new FollowUserRequest(this);
                    }
                    followUserRequest.doPost(new FollowUserRequestBean(entity.getUid()), new MsgResponseCallback() {

                        @Override
                        public void onSuccess(String msg) {
                            entity.setFollowing("1");
                            initActionTag();
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putInt("uid", entity.getUid());
                            intent.putExtras(bundle);
                            // 发出的广播的ACTION
                            intent.setAction("followed");
                            // 发送广播
                            LocalBroadcastManager.getInstance(DynamicDetailActivity.this).sendBroadcast(intent);
                            super.onSuccess(msg);
                        }

                        @Override
                        public void onError(String msg) {
                            super.onError(msg);
                        }

                        @Override
                        public void onFinish() {
                            dialog.dismiss();
                            super.onFinish();
                        }
                    });
                }
                break;
            case R.id.dynamic_detail_tag_delete:
                // Deleting a post always needs confirmation; only the confirm button calls
                // deleteDynamic.
                AppHelper.initBaseStyleDialog(context).centerView(R.string.delete_confirm).addButton(R.string.confirm, new CustomDialog.OnActionClickCallback() {

                    @Override
                    public boolean onClickCallback(CustomDialog dialog, View centerView, View responseView) {
                        deleteDynamic(entity);
                        return false;
                    }
                }).addButton(R.string.cancel, new CustomDialog.OnActionClickCallback() {

                    @Override
                    public boolean onClickCallback(CustomDialog dialog, View centerView, View responseView) {
                        return false;
                    }
                }).show();
                break;
            case R.id.dynamic_detail_btn_comment:
                popCommentTool(v);
                break;
            case R.id.dynamic_detail_btn_share:
                // The share uses the post text, a title built from the author's nickname, and the
                // share URL. The cover is the first picture, or the decoded app icon when there
                // are no pictures.
                ShareEntity share = new ShareEntity().content(entity.getContent()).title(context.getString(R.string.default_dynamic_share_title, entity.getNickname()))
                        .url(entity.getShare_url());
                if (entity.getPictures() != null && !entity.getPictures().isEmpty()) {
                    share.coverUrl(entity.getPictures().get(0));
                } else {
                    share.coverBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.appicon));
                }
                AppHelper.initShareDialog(this, share, new UmengHelper.OnShareItemCallback() {

                    @Override
                    public void onItemClickCallback(View view, ShareEntity shareEntity) {
                        UmengHelper.performShare(DynamicDetailActivity.this, shareEntity, new UmengHelper.OnShareCallback() {

                            @Override
                            public Dialog onShowDialog() {
                                // Returns the shown loading dialog to performShare, along with a
                                // cancel button.
                                Dialog dialog = AppHelper.initLoadingDialog(DynamicDetailActivity.this, R.string.sharing).addButton(R.string.cancel, new CustomDialog.OnActionClickCallback() {

                                    @Override
                                    public boolean onClickCallback(CustomDialog dialog, View centerView, View responseView) {
                                        return false;
                                    }
                                });
                                dialog.show();
                                return dialog;
                            }
                        });
                    }
                }).show();
                break;
            case R.id.dynamic_detail_btn_praise:
                // Disabled before the request so repeated taps cannot send overlapping toggles.
                // sendPraise's onFinish turns it back on.
                v.setClickable(false);
                sendPraise(entity, v);
                break;
            case R.id.dynamic_detail_praise_more:
                // The praise list screen receives the whole post, not just its id.
                Intent intent2 = new Intent(this, DynamicPraiseListActivity.class);
                Bundle bundle2 = new Bundle();
                bundle2.putSerializable("dynamicData", entity);
                intent2.putExtras(bundle2);
                startActivity(intent2);
                break;
            case R.id.dynamic_detail_comment_no_data:
                popCommentTool(v);
                break;
            case R.id.toolbar_back:
                back();
                break;
            case R.id.toolbar_more:
                // Opens the "more" popup. Its cancel, report and comment buttons come back through
                // this same method.
                View popView = getLayoutInflater().inflate(R.layout.window_dynamic_detail, null);
                popView.findViewById(R.id.pw_cancel).setOnClickListener(this);
                popView.findViewById(R.id.pw_report).setOnClickListener(this);
                popView.findViewById(R.id.pw_comment).setOnClickListener(this);
                PopupWindowHelper.showBottomPopupWindow(this, v, popView);
                break;
            case R.id.pw_cancel:
                PopupWindowHelper.dismissCurrent();
                break;
            case R.id.pw_report:
                // The report goes out with the post id and the type "dynamic". The popup closes
                // without waiting for the reply.
                ReportRequestBean bean = new ReportRequestBean(entity.getId() + "", "dynamic");
                if (reportRequest == null) {
                    reportRequest = new ReportRequest(this);
                }
                reportRequest.doPost(bean, new MsgResponseCallback());
                PopupWindowHelper.dismissCurrent();
                break;
            case R.id.pw_comment:
                PopupWindowHelper.dismissCurrent();
                popCommentTool(v);
                break;
            case R.id.pw_btn_copy_text:
                // Copies the displayed post text to the clipboard as plain text with a null label.
                ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText(null, holder.desc.getText());
                clip.setPrimaryClip(clipData);
                ToastHelper.getInstance(this).showToast(R.string.copy_text_success);
                PopupWindowHelper.dismissCurrent();
                break;
            default:
                break;
        }
    }

    /**
     * Holds every view of the screen and its three adapters. It is filled by initView,
     * initPraiseView and initCommentView, and the adapters are rebuilt on each setViewData.
     */
    public class ViewHolder {
        public ImageView authorIcon;
        public ImageView authorIconTag;
        public TextView authorName;
        public TextView desc;
        public View tagLayout;
        public TextView tagAttention;
        public TextView tagDelete;
        public TextView location;
        public TextView time;
        public GridView photosGridView, praiseGridView;
        public ImageView ivPraise;
        public View praiseMore;
        public View share;
        public View praise;
        public View comment;
        public TextView praiseCount;
        public TextView praiseBtnCount;
        public TextView commentBtnCount;
        public ViewGroup praiseLayout;
        public ViewGroup commentContainer;
        public ListView commentListView;
        public SwipeToLoadLayout swipeToLoadLayout;
        public View commentNoData;
        ImageGridAdapter photosGridAdapter = null;
        CommentListAdapter commentListAdapter = null;
        PraiseGridAdapter praiseGridAdapter = null;
    }

    @Override
    protected void onDestroy() {
        // First cancels the HTTP requests tied to this context. It then clears pending handler
        // posts so a delayed getLatestData or getMoreData cannot run. Next it destroys the request
        // objects that were created, and unregisters the receiver before calling super.
        MyApp.getInstance().cancelHttpRequest(context);
        handler.removeCallbacksAndMessages(null);
        if (dynamicDetailRequest != null) {
            dynamicDetailRequest.onDestory();
        }
        if (commentRequest != null) {
            commentRequest.onDestory();
        }
        if (reportRequest != null) {
            reportRequest.onDestory();
        }
        if (followUserRequest != null) {
            followUserRequest.onDestory();
        }
        if (dynamicDeleteRequest != null) {
            dynamicDeleteRequest.onDestory();
        }
        if (deleteCommentRequest != null) {
            deleteCommentRequest.onDestory();
        }
        if (dynamicPraiseDataRequest != null) {
            dynamicPraiseDataRequest.onDestory();
        }
        if (dynamicPraiseRequest != null) {
            dynamicPraiseRequest.onDestory();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Only the first back press, with repeat count 0, is consumed and sent to back(), so the
        // update broadcast always goes out. Held-key repeats and other keys go to the default
        // handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            back();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public void onCommentSumbitClick(View v, String replyName, String replyId, String content) {
        sendComment(replyId, content);
    }

    /**
     * Keeps the follow tag in step with follow changes broadcast by any screen, this one included.
     */
    public class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive before a page opened by id has loaded are ignored, since
            // there is no author to compare with.
            if (entity == null) {
                return;
            }
            if ("followed".equals(intent.getAction())) {
                // Bundle.getInt gives 0 when "uid" is missing. Following changes only when the uid
                // matches the author: for example, "followed" with uid 7 on a post by 7 sets "1"
                // and hides the tag row. The tags are redrawn either way.
                int uid = intent.getExtras().getInt("uid");
                if (uid == entity.getUid()) {
                    entity.setFollowing("1");
                }
                initActionTag();
            } else if ("cancelFollowed".equals(intent.getAction())) {
                // "cancelFollowed" for the author sets following to "0", so initActionTag shows
                // the follow button again.
                int uid = intent.getExtras().getInt("uid");
                if (uid == entity.getUid()) {
                    entity.setFollowing("0");
                }
                initActionTag();
            }
        }

    }
}
