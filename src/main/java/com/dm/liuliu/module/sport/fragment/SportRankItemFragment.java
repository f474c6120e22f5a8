/*
 * Shows one ranking list for a single sport type and rank period, with a header holding the
 * current user's avatar and rank. Both types come from the fragment arguments. The view is built
 * once and cached, and page 1 loads after a 500 ms delay behind a loading prompt. Pull-to-refresh
 * reloads page 1 and replaces the rows, while load-more asks for currentPage + 1 and appends; both
 * share one lazily created SportRankRequest and filter, and onActivityResult swaps in a new filter
 * and reloads.
 */
package com.dm.liuliu.module.sport.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.dm.liuliu.R;
import com.dm.liuliu.application.MyApp;
import com.dm.liuliu.common.adapter.SportRankListAdapter;
import com.dm.liuliu.common.request.bean.RankRequestBean;
import com.dm.liuliu.common.request.impl.SportRankRequest;
import com.dm.liuliu.common.utils.ImageHelper;
import com.dm.liuliu.common.utils.ToastHelper;
import com.dm.liuliu.common.view.PromptView;
import com.dm.liuliu.entity.SportRankFilter;
import com.dm.liuliu.entity.SportRankItem;
import com.dm.liuliu.entity.SportRankType;
import com.dm.liuliu.entity.SportRankUser;
import com.dm.liuliu.entity.SportType;
import com.dm.liuliu.module.CustomBaseFragment;

import java.util.ArrayList;
import java.util.List;

public class SportRankItemFragment extends CustomBaseFragment {
    /**
     * Argument keys for the serialized sport type and rank type; newInstance writes them and
     * onCreateView reads them back.
     */
    private static final String SPORT_TYPE_DATA = "sportTypeData";
    private static final String SPORT_RANK_TYPE_DATA = "sportRankTypeData";

    private Context context;
    private Activity activity;
    private Handler handler;
    private View convertView;

    /**
     * Created by the first fetch and reused by refresh and load-more; onDestroy releases it only
     * if a fetch ever created it.
     */
    private SportRankRequest sportRankRequest;

    private SwipeToLoadLayout swipeToLoadLayout;
    private View headerView;
    private ListView dataListView;
    private SportRankListAdapter dataListAdapter;
    private PromptView promptView;

    /**
     * Backing list handed to the adapter at construction; it is only changed in place
     * (clear/addAll), so the adapter sees every change after notifyDataSetChanged.
     */
    private List<SportRankItem> dataList;
    private SportRankUser user;
    private ImageView icon;
    private TextView rank;
    private ImageView iconTag;

    /**
     * Last page merged into dataList. For example, after a refresh it is 1 and load-more asks for
     * page 2; if page 2 has rows it becomes 2, otherwise it stays 1 and the next load-more asks
     * for page 2 again.
     */
    private int currentPage = 1;
    private SportType sportType;
    private SportRankType sportRankType;
    /**
     * Null until the first fetch creates a default filter; onActivityResult replaces it with the
     * one returned in the result intent.
     */
    private SportRankFilter filter;

    public static SportRankItemFragment newInstance(SportType entity, SportRankType rankType) {
        SportRankItemFragment fragment = new SportRankItemFragment();
        Bundle args = new Bundle();
        args.putSerializable(SPORT_TYPE_DATA, entity);
        args.putSerializable(SPORT_RANK_TYPE_DATA, rankType);
        // getValue is called on entity, so entity must not be null here.
        args.putString("title", entity.getValue());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Cancels requests tied to context, then drops pending delayed fetches so no getLatestData
        // or getMoreData runs after the fragment is destroyed.
        MyApp.getInstance().cancelHttpRequest(context);
        handler.removeCallbacksAndMessages(null);
        if (sportRankRequest != null) {
            sportRankRequest.onDestory();
        }
        super.onDestroy();
    }

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are read again on every call, even when the cached view is reused below.
        sportType = (SportType) getArguments().getSerializable(SPORT_TYPE_DATA);
        sportRankType = (SportRankType) getArguments().getSerializable(SPORT_RANK_TYPE_DATA);

        // Views, listeners and the first load are set up once per fragment instance; later calls
        // return the same view with its list contents intact.
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.fragment_sport_rank_item, container, false);
            // Inflated without a parent because it is attached through addHeaderView rather than
            // to a container.
            headerView = inflater.inflate(R.layout.listview_sport_rank_header, null);
            init();
            initView();
        }

        // The cached view may still be attached to the previous container
        ViewGroup parent = (ViewGroup) convertView.getParent();
        if (parent != null) {
            parent.removeView(convertView);
        }

        return convertView;
    }

    private void init() {
        // Captured on first view creation; onDestroy later uses this context to cancel requests.
        context = getContext();
        activity = getActivity();
        dataList = new ArrayList<>();
        handler = new Handler();
    }

    private void initView() {
        promptView = (PromptView) convertView.findViewById(R.id.promptView);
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

        swipeToLoadLayout = (SwipeToLoadLayout) convertView.findViewById(R.id.swipeToLoadLayout);
        swipeToLoadLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Fetch is delayed 500 ms and posted on handler so that onDestroy can cancel it.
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

        dataListView = (ListView) convertView.findViewById(R.id.swipe_target);
        // The header is added before setAdapter, which older ListView versions require.
        dataListView.addHeaderView(headerView);
        dataListAdapter = new SportRankListAdapter(activity, dataList, sportType);
        dataListView.setAdapter(dataListAdapter);

        icon = (ImageView) headerView.findViewById(R.id.sport_rank_header_icon);
        rank = (TextView) headerView.findViewById(R.id.sport_rank_header_rank);
        iconTag = (ImageView) headerView.findViewById(R.id.sport_rank_header_icon_tag);

        // dataList is still empty here, so the list starts hidden; onLoadDataError relies on GONE
        // to tell that nothing has been shown yet.
        if (dataListAdapter.isEmpty()) {
            dataListView.setVisibility(View.GONE);
        }

        initContentData();
    }

    private void getLatestData() {
        if (sportRankRequest == null) {
            sportRankRequest = new SportRankRequest(getContext());
        }

        // Request fields come from the filter and the two argument types; getMoreData builds the
        // same request and differs only in page number and success handler.
        RankRequestBean rankRequestBean = new RankRequestBean();
        String routUrl = "api/record/getRank/page/";

        if (filter == null) {
            filter = new SportRankFilter();
        }

        // A null or empty search type is sent as "0".
        if (TextUtils.isEmpty(filter.getSearchType())) {
            rankRequestBean.setSearchType("0");
        } else {
            rankRequestBean.setSearchType(filter.getSearchType());
        }
        // Concatenation with "" turns each filter value into a String for the request bean.
        rankRequestBean.setGoodfriend(filter.getGoodfriend() + "");
        rankRequestBean.setCity(filter.getCity() + "");
        rankRequestBean.setProvince(filter.getProvince() + "");
        rankRequestBean.setLat(filter.getLat());
        rankRequestBean.setLng(filter.getLng());

        rankRequestBean.setRankDay(sportRankType.getType());
        rankRequestBean.setSportType(sportType.getKey());
        rankRequestBean.setType(sportType.getKey());
        // getUser_2 must return a user here, or the fetch throws before any request is sent.
        rankRequestBean.setUid(MyApp.getInstance().getUser_2().getUid() + "");
        // Refresh always asks for page 1; success replaces the list, and the finish handler clears
        // the prompt and both swipe indicators.
        sportRankRequest.page(1).routeUrl(routUrl).doPost(rankRequestBean, new SportRankRequest.ResponseCallback() {
            @Override
            public void onSuccess(SportRankUser entity, List<SportRankItem> entities) {
                onUpdateSuccess(entity, entities);
            }

            @Override
            public void onError(String info) {
                onLoadDataError();
            }

            @Override
            public void onFinish() {
                onLoadDataFinish();
            }
        });
    }

    private void getMoreData() {
        if (sportRankRequest == null) {
            sportRankRequest = new SportRankRequest(getContext());
        }

        RankRequestBean rankRequestBean = new RankRequestBean();
        String routUrl = "api/record/getRank/page/";

        if (filter == null) {
            filter = new SportRankFilter();
        }

        if (TextUtils.isEmpty(filter.getSearchType())) {
            rankRequestBean.setSearchType("0");
        } else {
            rankRequestBean.setSearchType(filter.getSearchType());
        }
        rankRequestBean.setGoodfriend(filter.getGoodfriend() + "");
        rankRequestBean.setCity(filter.getCity() + "");
        rankRequestBean.setProvince(filter.getProvince() + "");
        rankRequestBean.setLat(filter.getLat());
        rankRequestBean.setLng(filter.getLng());

        rankRequestBean.setRankDay(sportRankType.getType());
        rankRequestBean.setSportType(sportType.getKey());
        rankRequestBean.setType(sportType.getKey());
        rankRequestBean.setUid(MyApp.getInstance().getUser_2().getUid() + "");
        // Requests the page after currentPage; currentPage itself only advances in
        // onLoadMoreSuccess once rows arrive.
        sportRankRequest.page(currentPage + 1).routeUrl(routUrl).doPost(rankRequestBean, new SportRankRequest.ResponseCallback() {
            @Override
            public void onSuccess(SportRankUser entity, List<SportRankItem> entities) {
                onLoadMoreSuccess(entity, entities);
            }

            @Override
            public void onError(String info) {
                onLoadDataError();
            }

            @Override
            public void onFinish() {
                onLoadDataFinish();
            }
        });
    }

    /**
     * Used for the first load and for taps on the error or empty prompt: shows the loading bar,
     * then fetches page 1 after 500 ms.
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

    private void setHeaderData() {
        ImageHelper.with(getContext()).showImage(user.getAvatar(), icon);
        // A rank of 0 is shown as blank text rather than "0".
        if (user.getRank() == 0) {
            rank.setText("");
        } else {
            rank.setText(user.getRank() + "");
        }

    }

    /**
     * A null list is treated like an empty one: rows are cleared and currentPage goes back to 1
     * either way. The header changes only when entity is non-null, so the previous user data stays
     * otherwise.
     */
    private void onUpdateSuccess(SportRankUser entity, List<SportRankItem> entities) {
        if (entities != null) {
            dataList.clear();
            dataList.addAll(entities);
            dataListAdapter.notifyDataSetChanged();
            currentPage = 1;
        } else {
            dataList.clear();
            dataListAdapter.notifyDataSetChanged();
            currentPage = 1;
        }

        if (entity != null) {
            user = entity;
            setHeaderData();
        }

        // No rows hides the list and shows the empty prompt, whose tap retries through
        // initContentData.
        if (dataListAdapter.isEmpty()) {
            dataListView.setVisibility(View.GONE);
            promptView.showEmptyView();
        } else {
            dataListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The user entity is ignored on load-more, so the header only changes on refresh. A null or
     * empty page shows a no-more-data toast and leaves currentPage unchanged.
     */
    private void onLoadMoreSuccess(SportRankUser entity, List<SportRankItem> entities) {
        if (entities != null && entities.size() > 0) {
            currentPage++;
            dataList.addAll(entities);
            dataListAdapter.notifyDataSetChanged();
        } else {
            ToastHelper.getInstance(getContext()).showToast(R.string.no_more_data);
        }
    }

    private void onLoadDataFinish() {
        promptView.hidePrompt();
        swipeToLoadLayout.setRefreshing(false);
        swipeToLoadLayout.setLoadingMore(false);
    }

    private void onLoadDataError() {
        // The error prompt appears only while the list is hidden, that is before any rows were
        // shown; with rows on screen a failed fetch leaves them in place without a prompt.
        if (dataListView.getVisibility() == View.GONE) {
            promptView.showErrorView();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // data and its extras must be non-null; the filter is read under "sportRnkFilter" and page
        // 1 is reloaded with it at once.
        filter = (SportRankFilter) data.getExtras().get("sportRnkFilter");
        getLatestData();
        super.onActivityResult(requestCode, resultCode, data);
    }

}
