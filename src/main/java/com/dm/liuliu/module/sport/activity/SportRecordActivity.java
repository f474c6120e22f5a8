/*
 * Shows the signed-in user's sport records as a list topped by a header with total time, distance
 * and calories. initContentData fetches summary entries and sums them into the header. Only when
 * that returns entries does it schedule getLatestData 500 ms later to load page 1 of the records.
 * Pull-to-refresh reloads page 1 and load-more fetches the page after currentPage, both after a
 * 500 ms delay posted on the shared handler. PromptView shows loading, empty and error states, and
 * tapping a row opens SportRecordDetailActivity with that record's id.
 */
package com.dm.liuliu.module.sport.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.dm.liuliu.R;
import com.dm.liuliu.application.MyApp;
import com.dm.liuliu.common.adapter.SportRecordListAdapter;
import com.dm.liuliu.common.request.bean.SportDataScreeningRequestBean;
import com.dm.liuliu.common.request.bean.SportRecordRequestBean;
import com.dm.liuliu.common.request.impl.SportDataScreeningRequest;
import com.dm.liuliu.common.request.impl.SportRecordRequest;
import com.dm.liuliu.common.utils.AppHelper;
import com.dm.liuliu.common.utils.ToastHelper;
import com.dm.liuliu.common.view.PromptView;
import com.dm.liuliu.entity.SportData;
import com.dm.liuliu.entity.SportDataScreening;
import com.dm.liuliu.module.CustomBaseActivity;
import com.mitalia.commonutils.utils.DateHelper;

import java.util.ArrayList;
import java.util.List;

public class SportRecordActivity extends CustomBaseActivity implements View.OnClickListener {

    /**
     * The activity itself, used both to build the requests and as the key for cancelling HTTP
     * requests in onDestroy.
     */
    private Context context;

    private View toolbarBack;

    private TextView toolbarTitle;

    private Toolbar toolbar;

    private List<SportData> dataList;

    private SportRecordListAdapter dataListAdapter;

    private View headerView;

    private ListView dataListView;

    private PromptView promptView;

    private SportDataScreeningRequest sportDataScreeningRequest;

    private SportRecordRequest sportRecordRequest;

    private Handler handler;

    private SwipeToLoadLayout swipeToLoadLayout;

    /**
     * Holds the header's three text views so that later summary results can update them.
     */
    private SportRecordActivity.ViewHolder holder;

    /**
     * Last page loaded into dataList. It is reset to 1 by getLatestData and advanced by
     * getMoreData.
     */
    private int currentPage = 1;

    /**
     * Sum of the summary entries' total_time. It is multiplied by 1000 before being passed to
     * DateHelper.getTimeString.
     */
    private long timeValue;

    /**
     * Sum of mileage, concatenated with the distance unit for display.
     */
    private float distanceValue;

    private double calorieValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sport_record_list);

        AppHelper.initActivityStyle(this);

        init();

        initToolbar();

        initView();
    }

    @Override
    protected void onDestroy() {

        // Cancels HTTP requests registered under this activity's context, so callbacks stop
        // touching views that are being destroyed.
        MyApp.getInstance()
             .cancelHttpRequest(context);

        // Removes delayed getLatestData and getMoreData calls that have not run yet, so no new
        // request starts after destroy.
        handler.removeCallbacksAndMessages(null);

        if (sportDataScreeningRequest != null) {

            sportDataScreeningRequest.onDestory();
        }

        if (sportRecordRequest != null) {

            sportRecordRequest.onDestory();
        }

        super.onDestroy();
    }

    private void init() {

        // context must be set before the requests are built, since they take it in their
        // constructors.
        context = this;

        dataList = new ArrayList<>();

        sportDataScreeningRequest = new SportDataScreeningRequest(context);

        sportRecordRequest = new SportRecordRequest(context);

        handler = new Handler();
    }

    private void initToolbar() {

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        toolbar.setTitle("");

        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);

        toolbarTitle.setText(R.string.title_activity_sport_record);

        toolbarBack = toolbar.findViewById(R.id.toolbar_back);

        toolbarBack.setVisibility(View.VISIBLE);

        toolbarBack.setOnClickListener(this);
    }

    @SuppressLint("InflateParams")
    private void initView() {

        promptView = (PromptView) findViewById(R.id.promptView);

        promptView.setOnClickCallback(new PromptView.OnClickCallback() {

            @Override
            public void onErrorPromptClick(final View v) {

                initContentData();
            }

            @Override
            public void onEmptyPromptClick(final View v) {

                initContentData();
            }
        });

        swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);

        swipeToLoadLayout.setOnLoadMoreListener(new OnLoadMoreListener() {

            @Override
            public void onLoadMore() {

                // The 500 ms delay runs before the request starts. The load-more spinner is
                // stopped only in the request's onFinish.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        getMoreData();
                    }
                }, 500);
            }
        });

        swipeToLoadLayout.setOnRefreshListener(new OnRefreshListener() {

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

        dataListView = (ListView) findViewById(R.id.swipe_target);

        // The header is inflated without a parent, which the InflateParams suppression on this
        // method covers.
        headerView = getLayoutInflater().inflate(R.layout.listview_sport_record_header, null);

        holder = new ViewHolder(headerView);

        // Before any data arrives, the header shows zero totals. For example, the distance reads
        // "0.0" plus the unit, since a zero float concatenates as "0.0".
        holder.time.setText(DateHelper.getTimeString(timeValue * 1000));

        holder.distance.setText(distanceValue + this.getString(R.string.distance_unit));

        holder.calorie.setText(calorieValue + this.getString(R.string.calorie_unit));

        // The header must be added before setAdapter, because older Android versions reject
        // addHeaderView once an adapter is set.
        dataListView.addHeaderView(headerView);

        dataListAdapter = new SportRecordListAdapter(this, dataList,
            new SportRecordListAdapter.OnClickCallBack() {

                @Override
                public void onClick(final SportData entity, final View v) {

                    Intent intent = new Intent(SportRecordActivity.this,
                        SportRecordDetailActivity.class);

                    Bundle bundle = new Bundle();

                    bundle.putString("id", entity.getId());

                    intent.putExtras(bundle);

                    SportRecordActivity.this.startActivity(intent);
                }
            });

        dataListView.setAdapter(dataListAdapter);

        // Hides the list and shows the empty prompt while the adapter has no rows. initContentData
        // then replaces the prompt with the loading bar.
        if (dataListAdapter.isEmpty()) {

            dataListView.setVisibility(View.GONE);

            promptView.showEmptyView();

        } else {

            dataListView.setVisibility(View.VISIBLE);
        }

        initContentData();
    }

    private void initContentData() {

        // The uid is turned into a string by concatenation.
        SportDataScreeningRequestBean bean = new SportDataScreeningRequestBean(
            "" + MyApp.getInstance()
                      .getUser_2()
                      .getUid());

        promptView.showLoaddingBar();

        sportDataScreeningRequest.doPost(bean,
            new SportDataScreeningRequest.ResponseCallback() {

                @Override
                public void onError(final String msg) {

                    promptView.showErrorView();
                }

                @Override
                public void onFinish() {

                    promptView.hideLoaddingBar();
                }

                @Override
                public void onSuccess(final String msg,
                                      final List<SportDataScreening> resultEntity) {

                    // Totals are reset and recomputed only when entries arrive. For example,
                    // entries with calories 10.5 and 4.5 and total_time 60 and 30 give 15.0 and
                    // getTimeString(90000). A null or empty result shows the empty prompt and
                    // never loads the record list.
                    if (resultEntity != null && resultEntity.size() > 0) {

                        calorieValue = 0;

                        timeValue = 0;

                        distanceValue = 0;

                        for (SportDataScreening sport : resultEntity) {

                            calorieValue = calorieValue + sport.getCalorie();

                            distanceValue = distanceValue + sport.getMileage();

                            timeValue = timeValue + sport.getTotal_time();
                        }

                        holder.time.setText(DateHelper.getTimeString(timeValue * 1000));

                        holder.distance.setText(
                            distanceValue + SportRecordActivity.this.getString(R.string.distance_unit));

                        holder.calorie.setText(
                            calorieValue + SportRecordActivity.this.getString(R.string.calorie_unit));

                        // The list is fetched only after the summary succeeds, so the header and
                        // the list are filled in order.
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {

                                getLatestData();
                            }
                        }, 500);

                    } else {

                        promptView.showEmptyView();
                    }
                }
            });
    }

    /**
     * Loads page 1 and replaces dataList only when the result is non-null. An error leaves the
     * current rows as they are. onFinish stops the refresh spinner whatever the outcome.
     */
    private void getLatestData() {

        SportRecordRequestBean bean = new SportRecordRequestBean();

        bean.setUid("" + MyApp.getInstance()
                              .getUser_2()
                              .getUid());

        sportRecordRequest.page(1)
                          .doPost(bean, new SportRecordRequest.ResponseCallback() {

                              @Override
                              public void onFinish() {

                                  swipeToLoadLayout.setRefreshing(false);

                                  promptView.hideLoaddingBar();
                              }

                              @Override
                              public void onError(final String msg) {

                              }

                              @Override
                              public void onSuccess(final String msg,
                                                    final List<SportData> resultEntity) {

                                  if (resultEntity != null) {

                                      dataList.clear();

                                      dataList.addAll(resultEntity);

                                      dataListAdapter.notifyDataSetChanged();

                                      // After a refresh, the next load-more asks for page 2.
                                      currentPage = 1;
                                  }

                                  // An empty result hides the list and shows the empty prompt,
                                  // which lets the user retry through initContentData.
                                  if (dataListAdapter.isEmpty()) {

                                      dataListView.setVisibility(View.GONE);

                                      promptView.showEmptyView();

                                  } else {

                                      dataListView.setVisibility(View.VISIBLE);
                                  }
                              }
                          });
    }

    /**
     * Requests the page after currentPage. For example, with currentPage 2 it asks for page 3, and
     * a non-null result sets currentPage to 3 and appends the rows. A null result only shows the
     * no-more-data toast. A non-null but empty list still advances currentPage.
     */
    private void getMoreData() {

        SportRecordRequestBean bean = new SportRecordRequestBean();

        bean.setUid("" + MyApp.getInstance()
                              .getUser_2()
                              .getUid());

        sportRecordRequest.page(currentPage + 1)
                          .doPost(bean, new SportRecordRequest.ResponseCallback() {

                              @Override
                              public void onError(final String msg) {

                              }

                              @Override
                              public void onFinish() {

                                  // Stops the load-more spinner whether the request succeeded or
                                  // failed.
                                  swipeToLoadLayout.setLoadingMore(false);

                                  promptView.hideLoaddingBar();
                              }

                              @Override
                              public void onSuccess(final String msg,
                                                    final List<SportData> resultEntity) {

                                  if (resultEntity != null) {

                                      currentPage++;

                                      dataList.addAll(resultEntity);

                                      dataListAdapter.notifyDataSetChanged();

                                  } else {

                                      ToastHelper.getInstance(SportRecordActivity.this)
                                                 .showToast(R.string.no_more_data);
                                  }
                              }
                          });

    }

    @Override
    public void onClick(final View v) {

        switch (v.getId()) {

        case R.id.toolbar_back:

            this.finish();

            break;

        default:

            break;
        }
    }

    /**
     * Wraps the header's views. It is built once in initView, and the summary callback writes into
     * it.
     */
    private class ViewHolder {

        TextView time;

        TextView distance;

        TextView calorie;

        public ViewHolder(final View root) {

            this.time = (TextView) root.findViewById(R.id.time_value);

            this.distance = (TextView) root.findViewById(R.id.distance_value);

            this.calorie = (TextView) root.findViewById(R.id.calorie_value);
        }
    }
}
