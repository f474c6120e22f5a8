/*
 * Shows time, mileage and calorie totals for one selected sport type, and starts a map-based
 * session for that type. onCreateView inflates and caches the layout once, running init and then
 * initView. onStart rebinds icons on the host activity's toolbar, redraws the figures and requests
 * fresh totals. onStop hides those icons again. Server results replace dataList, and setParamsData
 * shows the entry whose type matches the selected key. On a first visit, a chain of three
 * highlight masks introduces the toolbar icons and the start button.
 */
package com.dm.liuliu.module.sport.fragment;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.dm.liuliu.R;
import com.dm.liuliu.application.MyApp;
import com.dm.liuliu.common.request.bean.SportDataScreeningRequestBean;
import com.dm.liuliu.common.request.impl.SportDataScreeningRequest;
import com.dm.liuliu.common.utils.AppHelper;
import com.dm.liuliu.common.utils.PopupWindowHelper;
import com.dm.liuliu.common.utils.PreferenceUtils;
import com.dm.liuliu.constant.LocalConstants;
import com.dm.liuliu.entity.SportDataScreening;
import com.dm.liuliu.entity.SportType;
import com.dm.liuliu.module.CustomBaseFragment;
import com.dm.liuliu.module.person.activity.PersonalInfoActivity;
import com.dm.liuliu.module.sport.activity.SportMapActivity;
import com.dm.liuliu.module.sport.activity.SportRecordActivity;
import com.mitalia.commonutils.utils.CommonAppUtils;
import com.mitalia.commonutils.utils.DateHelper;
import com.mitalia.customdialog.utils.CustomDialog;
import com.mitalia.customdialog.utils.CustomDialog.OnActionClickCallback;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import zhy.com.highlight.HighLight;
import zhy.com.highlight.HighLight.MarginInfo;
import zhy.com.highlight.HighLight.OnPosCallback;
import zhy.com.highlight.HighLight.ViewPosInfo;

/**
 * Covers inflating the sport type popup layout with a null parent in onClick.
 */
@SuppressLint("InflateParams")
public class SportFragment extends CustomBaseFragment implements View.OnClickListener {

	/**
	 * Cached across onCreateView calls, so init and initView run once per fragment instance.
	 */
	private View convertView;

	private Toolbar toolbar;

	private TextView toolbarTitle;

	/**
	 * This icon and the sport type icon belong to the activity's shared toolbar. They are shown in
	 * initToolbar and hidden in restoreToolbar.
	 */
	private ImageView toolbarRecord;

	private ImageView toolbarSportType;

	private View btnStart;

	private TextView textTitle1;

	private TextView textValue1;

	private TextView textTitle2;

	private TextView textValue2;

	private TextView textTitle3;

	private TextView textValue3;

	private TextView typeText;

	private Context context;

	/**
	 * Latest per-type summaries from the server, replaced as a whole on each successful response.
	 */
	private List<SportDataScreening> dataList;

	/**
	 * Selected type. It defaults to the first entry of sportTypeList and is passed to
	 * SportMapActivity.
	 */
	private SportType sportType;

	private List<SportType> sportTypeList;

	private SportDataScreeningRequest sportDataScreeningRequest;

	/**
	 * Always prints two decimals, so 3.456 becomes "3.46" and 0 becomes "0.00".
	 */
	private final DecimalFormat decimalFormat = new DecimalFormat("0.00");

	private SportDataScreening sportDataScreening;

	private List<HighLight> maskList;

	/**
	 * Set at the end of initView and checked in onStart before fetching data.
	 */
	private boolean inited;

	public static SportFragment newInstance() {
		SportFragment f = new SportFragment();

		return f;
	}

	@Override
	public void onDestroy() {
		// Cancels pending HTTP work tied to this context before the request object is released.
		MyApp.getInstance().cancelHttpRequest(context);

		if (sportDataScreeningRequest != null) {
			sportDataScreeningRequest.onDestory();
		}

		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Only the first call builds the view. Later calls return the cached instance.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.fragment_sport, container,
					false);
			init();
			initView();
			setViewData();
		}

		// A reused view may still be attached to the previous container. Returning it while it has
		// a parent would make the framework throw when it adds the view again.
		ViewGroup parent = (ViewGroup) convertView.getParent();
		if (parent != null) {
			parent.removeView(convertView);
		}
		return convertView;
	}

	@Override
	public void onStart() {
		// Must run before changeSportType(), which writes to toolbarSportType. The lookup is
		// repeated on every start because the toolbar lives in the activity, not in this view.
		initToolbar();
		changeSportType();

		// Fetches every time the fragment starts, so figures refresh after returning from a
		// session.
		if (inited) {
			getLatestData();
		}
		super.onStart();
	}

	@Override
	public void onStop() {
		// Hides the icons so other screens sharing the toolbar do not show them. This depends on
		// initToolbar having run in onStart.
		restoreToolbar();
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	public void initToolbar() {
		toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);

		toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);

		toolbarSportType = (ImageView) toolbar
				.findViewById(R.id.toolbar_sport_type);

		toolbarRecord = (ImageView) toolbar.findViewById(R.id.toolbar_record);

		toolbarTitle.setText("");

		toolbarRecord.setVisibility(View.VISIBLE);
		toolbarRecord.setOnClickListener(this);

		toolbarSportType.setVisibility(View.VISIBLE);
		toolbarSportType.setOnClickListener(this);
	}

	public void restoreToolbar() {
		toolbarRecord.setVisibility(View.GONE);
		toolbarSportType.setVisibility(View.GONE);
	}

	/**
	 * sportType is only defaulted when null, so an earlier selection survives.
	 */
	private void init() {
		context = getContext();

		sportTypeList = new ArrayList<SportType>();
		initSportTypeList();
		if (sportType == null) {
			sportType = sportTypeList.get(0);
		}

		dataList = new ArrayList<SportDataScreening>();
	}

	private void initSportTypeList() {
		// The three LocalConstants arrays are parallel. Index i in each describes the same type,
		// so the image and key arrays must be at least as long as the names array.
		for (int i = 0; i < LocalConstants.SPORT_TYPE_NAMES.length; i++) {
			SportType entity = new SportType();
			entity.setImageId(LocalConstants.SPORT_TYPE_IMAGES[i]);
			entity.setKey(LocalConstants.SPORT_TYPES[i]);
			entity.setStringId(LocalConstants.SPORT_TYPE_NAMES[i]);
			sportTypeList.add(entity);
		}
	}

	@SuppressLint("NewApi")
	private void initView() {
		// The listener waits for the first layout so the highlight targets have on-screen bounds.
		// It removes itself on its first call, so the introductory check runs once.
		ViewTreeObserver vto = convertView.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// The removal method was renamed at API 16, so the older name is used below that
				// level.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					convertView.getViewTreeObserver()
							.removeOnGlobalLayoutListener(this);
				} else {
					convertView.getViewTreeObserver()
							.removeGlobalOnLayoutListener(this);
				}
				if (needIntroductory()) {
					showTipMask();
				}
			}
		});

		btnStart = convertView.findViewById(R.id.sport_btn_start);

		textTitle1 = (TextView) convertView
				.findViewById(R.id.sport_data_title1);
		textTitle2 = (TextView) convertView
				.findViewById(R.id.sport_data_title2);
		textTitle3 = (TextView) convertView
				.findViewById(R.id.sport_data_title3);
		textValue1 = (TextView) convertView
				.findViewById(R.id.sport_data_value1);
		textValue2 = (TextView) convertView
				.findViewById(R.id.sport_data_value2);
		textValue3 = (TextView) convertView
				.findViewById(R.id.sport_data_value3);
		typeText = (TextView) convertView.findViewById(R.id.sport_type_text);

		btnStart.setOnClickListener(this);

		inited = true;
	}

	private void setViewData() {

	}

	@Override
	public void onClick(View v) {
		View popView;
		View ziyoushi;
		View suhua;
		View shuajie;
		View malasong;
		View lunhuaqiu;
		View cancel;
		Intent intent;
		switch (v.getId()) {
		case R.id.sport_btn_start:
			// A weight of zero or less blocks the start. The dialog offers to open the personal
			// info screen instead.
			if (MyApp.getInstance().getUser_2().getWeight() <= 0) {
				AppHelper.initBaseStyleDialog(context)
						.centerView(R.string.no_weight_prompt)
						.addButton(R.string.go_now, new OnActionClickCallback() {

							@Override
							public boolean onClickCallback(CustomDialog dialog,
									View centerView, View responseView) {
								Intent intent = new Intent(getContext(),
										PersonalInfoActivity.class);
								getContext().startActivity(intent);
								return false;
							}
						})
						.addButton(R.string.cancel, new OnActionClickCallback() {

							@Override
							public boolean onClickCallback(CustomDialog dialog,
									View centerView, View responseView) {
								return false;
							}
						}).show();
				return;
			}
			
			// Checked after the weight check, so a user missing both sees only the weight prompt
			// first.
			if (!CommonAppUtils.GPSEnable(getContext())) {
				AppHelper.initBaseStyleDialog(context)
						.centerView(R.string.gps_require_prompt)
						.addButton(R.string.gps_require_confirm, new OnActionClickCallback() {

							@Override
							public boolean onClickCallback(CustomDialog dialog,
									View centerView, View responseView) {
								// Opens location settings first. If no activity handles that
								// action, it falls back to general settings, and a second failure
								// is ignored.
								Intent intent = new Intent();
								intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								try {
									getContext().startActivity(intent);
								} catch (ActivityNotFoundException e) {
									intent.setAction(Settings.ACTION_SETTINGS);
									try {
										getContext().startActivity(intent);
									} catch (Exception e1) {
									}
								}
								return false;
							}
						})
						.addButton(R.string.cancel, new OnActionClickCallback() {

							@Override
							public boolean onClickCallback(CustomDialog dialog,
									View centerView, View responseView) {
								return false;
							}
						}).show();
				return;
			}

			intent = new Intent(getContext(), SportMapActivity.class);
			Bundle bundle = new Bundle();
			// Passes the selected type as a Serializable extra under the key "sportType".
			bundle.putSerializable("sportType", sportType);
			intent.putExtras(bundle);

			startActivity(intent);
			break;
		case R.id.toolbar_sport_type:
			// Every popup item uses this fragment as its listener, so each choice returns to the
			// cases below.
			popView = getActivity().getLayoutInflater().inflate(
					R.layout.window_sport_type, null);
			ziyoushi = popView.findViewById(R.id.pw_sport_type_ziyoushi);
			suhua = popView.findViewById(R.id.pw_sport_type_suhua);
			shuajie = popView.findViewById(R.id.pw_sport_type_shuajie);
			malasong = popView.findViewById(R.id.pw_sport_type_malasong);
			lunhuaqiu = popView.findViewById(R.id.pw_sport_type_lunhuaqiu);
			cancel = popView.findViewById(R.id.pw_cancel);

			ziyoushi.setOnClickListener(this);
			suhua.setOnClickListener(this);
			shuajie.setOnClickListener(this);
			malasong.setOnClickListener(this);
			lunhuaqiu.setOnClickListener(this);
			cancel.setOnClickListener(this);

			PopupWindowHelper.showBottomPopupWindow(getActivity(), v, popView);

			break;
		case R.id.toolbar_record:
			intent = new Intent(getContext(), SportRecordActivity.class);
			startActivity(intent);
			break;
		case R.id.pw_cancel:
			PopupWindowHelper.dismissCurrent();
			break;
		// All five type cases do the same thing: close the popup, then resolve the type from the
		// tapped view's text.
		case R.id.pw_sport_type_ziyoushi:
			PopupWindowHelper.dismissCurrent();
			changeSportType(v);
			break;
		case R.id.pw_sport_type_suhua:
			PopupWindowHelper.dismissCurrent();
			changeSportType(v);
			break;
		case R.id.pw_sport_type_shuajie:
			PopupWindowHelper.dismissCurrent();
			changeSportType(v);
			break;
		case R.id.pw_sport_type_malasong:
			PopupWindowHelper.dismissCurrent();
			changeSportType(v);
			break;
		case R.id.pw_sport_type_lunhuaqiu:
			PopupWindowHelper.dismissCurrent();
			changeSportType(v);
			break;
		default:
			break;
		}
	}

	/**
	 * Matches the tapped view's text against each name resource. For example, text equal to
	 * getString(SPORT_TYPE_NAMES[2]) selects sportTypeList.get(2). If no name matches, the
	 * selection stays unchanged. The view must be a TextView.
	 */
	public void changeSportType(View v) {
		TextView tv = (TextView) v;
		for (int i = 0; i < LocalConstants.SPORT_TYPE_NAMES.length; i++) {
			int nameId = LocalConstants.SPORT_TYPE_NAMES[i];
			if (getString(nameId).equals(tv.getText())) {
				this.sportType = sportTypeList.get(i);
				changeSportType();
				break;
			}
		}
	}

	public void changeSportType() {
		// Updates the label, the toolbar icon and the three figures for the current sportType.
		typeText.setText(sportType.getStringId());
		toolbarSportType.setImageResource(sportType.getImageId());
		setParamsData();
	}

	private void setParamsData() {
		// Reset first so a type with no data shows zeros rather than the previous type's figures.
		// If several entries share a key, the last one wins.
		sportDataScreening = null;
		for (SportDataScreening sds : dataList) {
			if (sportType.getKey().equals(sds.getType())) {
				sportDataScreening = sds;
			}
		}
		if (sportDataScreening != null) {
			// Multiplying by the long literal 1000L makes the product a long before it goes to
			// getTimeString.
			textValue1.setText(DateHelper.getTimeString(sportDataScreening
					.getTotal_time() * 1000L));
			textValue2.setText(""
					+ decimalFormat.format(sportDataScreening.getMileage()));
			textValue3.setText(""
					+ decimalFormat.format(sportDataScreening.getCalorie()));
		} else {
			// Zero placeholders used when the server has no entry for this type.
			textValue1.setText(DateHelper.getTimeString(0L));
			textValue2.setText("" + decimalFormat.format(0d));
			textValue3.setText("" + decimalFormat.format(0d));
		}
	}

	private void getLatestData() {
		// The user id is sent as a string.
		SportDataScreeningRequestBean bean = new SportDataScreeningRequestBean(
				"" + MyApp.getInstance().getUser_2().getUid());

		// Created once and reused for later fetches, then released in onDestroy.
		if (sportDataScreeningRequest == null) {
			sportDataScreeningRequest = new SportDataScreeningRequest(context);
		}
		sportDataScreeningRequest
				.doPost(
						bean,
						new SportDataScreeningRequest.ResponseCallback() {

							@Override
							public void onFinish() {

							}

							@Override
							public void onError(String msg) {

							}

							@Override
							public void onSuccess(String msg,
									List<SportDataScreening> resultEntity) {
								// A null list keeps the previous data. onError and onFinish do
								// nothing, so a failed fetch leaves the old figures on screen.
								if (resultEntity != null) {
									dataList.clear();
									dataList.addAll(resultEntity);
									setParamsData();
								}
							}
						});
	}

	private boolean needIntroductory() {
		// Defaults to true, so a missing preference counts as a first visit.
		return PreferenceUtils.getPrefBoolean(getContext(), "isFirstSport",
				true);
	}

	private void showTipMask() {
		if (maskList == null) {
			maskList = new ArrayList<HighLight>();
		}
		// Each HighLight wraps one target and one tip layout. For a 48x48 icon with top 10, the
		// tip gets leftMargin 24 and topMargin 58, and the highlight radii are 24.
		maskList.add(new HighLight(getActivity()).addHighLight(
				R.id.toolbar_sport_type, R.layout.mask_sport_type,
				new OnPosCallback() {
					@Override
					public void getPos(ViewPosInfo vpi, float rightMargin,
							float bottomMargin, RectF rectF,
							MarginInfo marginInfo) {
						marginInfo.leftMargin = rectF.width() / 2;
						marginInfo.topMargin = rectF.top + rectF.height();
						vpi.radiusX = rectF.width() / 2;
						vpi.radiusY = rectF.height() / 2;
					}
				}));
		maskList.add(new HighLight(getActivity()).addHighLight(
				R.id.toolbar_record, R.layout.mask_record,
				new OnPosCallback() {
					@Override
					public void getPos(ViewPosInfo vpi, float rightMargin,
							float bottomMargin, RectF rectF,
							MarginInfo marginInfo) {
						// Uses a right margin instead of a left one, unlike the sport type tip.
						marginInfo.rightMargin = rectF.width() / 2;
						marginInfo.topMargin = rectF.top + rectF.height();
						vpi.radiusX = rectF.width() / 2;
						vpi.radiusY = rectF.height() / 2;
					}
				}));
		maskList.add(new HighLight(getActivity()).addHighLight(
				R.id.sport_btn_circle, R.layout.mask_start,
				new OnPosCallback() {
					@Override
					public void getPos(ViewPosInfo vpi, float rightMargin,
							float bottomMargin, RectF rectF,
							MarginInfo marginInfo) {
						// Centres the tip horizontally on the start button and sets it above the
						// button. For right 600 and width 200, leftMargin is 500.
						marginInfo.leftMargin = rectF.right - rectF.width()
								/ 2;
						marginInfo.bottomMargin = rectF.height() + bottomMargin;
						vpi.radiusX = rectF.width() / 2;
						vpi.radiusY = rectF.height() / 2;
					}
				}));
		showTipMaskList(maskList);
	}

	private void showTipMaskList(List<HighLight> list) {
		if (list == null || list.isEmpty()) {
			return;
		}

		// Each mask's click shows the next one, and the last mask gets no callback. The
		// first-visit flag is cleared while this chain is built, before any mask is clicked.
		for (int i = 0; i < list.size(); i++) {
			final HighLight current = list.get(i);
			if (i == list.size() - 1) {
				PreferenceUtils.setPrefBoolean(getContext(), "isFirstSport",
						false);
			} else {
				final HighLight next = list.get(i + 1);
				current.setClickCallback(new HighLight.OnClickCallback() {
					@Override
					public void onClick() {
						next.show();
					}
				});
			}
		}
		// Only the first mask is shown directly. The rest follow through the click callbacks.
		list.get(0).show();
	}

}
