/*
 * Records a live sport session on a map. Location fixes from a LocationHelper become MapPoints in
 * a SportData entity's track; after each accepted point the speed, distance and calorie totals are
 * recomputed and pushed to the data-box fragment. Points are recorded only while the running flag
 * is set, and the FragmentListener start, stop and resume callbacks toggle it. Session state is
 * cached in preferences on each onStop unless needSave was cleared, and restored on the next
 * launch if the cache is under five minutes old. Finishing either uploads the entity or discards
 * the cache and closes the screen.
 */
package com.dm.liuliu.module.sport.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.dm.liuliu.R;
import com.dm.liuliu.application.MyApp;
import com.dm.liuliu.common.request.impl.UploadSportDataRequest;
import com.dm.liuliu.common.utils.AppHelper;
import com.dm.liuliu.common.utils.PreferenceUtils;
import com.dm.liuliu.common.utils.ToastHelper;
import com.dm.liuliu.entity.SportData;
import com.dm.liuliu.entity.SportParam;
import com.dm.liuliu.entity.SportType;
import com.dm.liuliu.module.CustomBaseActivity;
import com.dm.liuliu.module.sport.fragment.SportDataBoxFragment;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.mitalia.commonutils.utils.Log;
import com.mitalia.customdialog.utils.CustomDialog;
import com.mitalia.lbs.location.LocationHelper;
import com.mitalia.lbs.map.AMapHelper;
import com.mitalia.lbs.map.MapLocationListener;
import com.mitalia.lbs.map.MapPoint;
import com.mitalia.lbs.map.MapUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Owns the SportData entity and exposes it through getSportData; the FragmentListener methods at
 * the end map the fragment's timer events onto the session.
 */
public class SportMapActivity extends CustomBaseActivity implements View.OnClickListener,
		SportDataBoxFragment.FragmentListener {

	private static final String TAG = "huazhe";
	/**
	 * 5 × 60 × 1000 = 300000 ms; restoreSportData compares this with the time since the cache
	 * timestamp was last written.
	 */
	private static final long DEFAULT_SPORT_TEMP_OVERDUE_TIME = 5 * 60 * 1000;// 5分钟有效期
	/**
	 * Only fixes after the first successful one are filtered by this; the first fix is used
	 * whatever its accuracy.
	 */
	private static final float VALID_ACCURACY = 30f; // 地图定位 最小精度
	/**
	 * Distances come from calculateLineDistance, which setSportData divides by 1000 to get
	 * kilometres, so this is about two metres; closer points are dropped so jitter while standing
	 * still adds no points or mileage.
	 */
	private static final float VALID_POINT_MIN_DISTANCE = 2f; // 地图定位 最小误差
	private static final float DEFAULT_ZOOM_LEVEL = 18f; // 默认地图缩放层级

	AMapHelper aMapHelper;
	/**
	 * Makes sure the default zoom is applied only once, on the first successful fix.
	 */
	private boolean hasMoveCamera = false;
	private Context context;

	/**
	 * Used only for calories; a weight of zero or less leaves the calorie value unchanged.
	 */
	private float userWeight;// 当前用户体重

	private View btnExpandToggle;

	LocationHelper locationHelper;
	/**
	 * Latest fix, stored even when it failed; null until the first location callback, and read by
	 * initStartData and stopSport.
	 */
	private AMapLocation loc;
	private TextView locationPrompt;

	private SportDataBoxFragment boxFragment;
	private List<SportParam> sportParams;
	private SportType sportType;
	private SportData entity;
	private UploadSportDataRequest uploadSportDataRequest;
	/**
	 * Created in onActivate and dismissed on the first successful fix.
	 */
	private CustomDialog locatingDialog;
	float latPlus = 0f;
	float lngPlus = 0f;
	/**
	 * Separates the first successful fix, which shows the start prompt, from later fixes, which
	 * feed the track.
	 */
	private boolean isLocationSuccess = false;

	/**
	 * True when init loaded a cached session; setViewData then redraws its saved track.
	 */
	private boolean isRestore = false;

	/**
	 * Gates recording: fixes update the map marker regardless, but become track points only while
	 * this is true.
	 */
	private boolean running;
	private boolean needSave = true;  // 为 false 时 onStop 不再保存临时数据

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sport_map);

		// Order matters: init creates locationHelper, which the map's onActivate uses; setViewData
		// needs aMapHelper for restored tracks; initFragment needs the sportParams that init
		// filled.
		init();
		setUpMapIfNeeded();
		initView();

		// 设置View显示
		setViewData();
		initFragment(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Guarded by a null check, so only the first call actually builds the map.
		setUpMapIfNeeded();
	}

	@Override
	protected void onStop() {
		if (needSave) {
			// Refreshes the cache and its timestamp so a relaunch within five minutes resumes this
			// session.
			saveSportDataTemp();
		}

		super.onStop();
	}

	@Override
	protected void onDestroy() {
		MyApp.getInstance().cancelHttpRequest(context);
		locationHelper.onDestory();

		if (uploadSportDataRequest != null) {
			uploadSportDataRequest.onDestory();
		}

		super.onDestroy();
	}

	private void init() {
		context = this;

		// Requires the launching intent to carry extras with a serializable "sportType".
		sportType = (SportType) getIntent().getExtras().getSerializable("sportType");

		// 恢复数据
		if (restoreSportData()) {
			// restoreSportData has already replaced entity and sportParams with the cached values.
			isRestore = true;
		} else {
			// A fresh session starts with an empty, non-null record list so size and get calls on
			// it work.
			entity = new SportData();
			entity.setRecord(new ArrayList<MapPoint>());

			sportParams = new ArrayList<SportParam>();
			initDefault();
			isRestore = false;
		}
		userWeight = Float.parseFloat(String.valueOf(MyApp.getInstance().getUser_2().getWeight()));
		locationHelper = new LocationHelper(getApplicationContext(), new LocationHelper.OnLocationCallback() {
			@Override
			public void onLocationStop() {
			}

			@Override
			public void onLocationStart() {
			}

			@Override
			public void onLocationFinish(AMapLocation locationData) {
				// The prompt is refreshed on every callback; only error code 0 goes on to move the
				// map or record points.
				loc = locationData;
				setLocationStatusViewData(loc);
				if (locationData.getErrorCode() == 0) {
					if (!isLocationSuccess) {
						aMapHelper.setLocationChange(loc);

						if (!hasMoveCamera) {
							aMapHelper.zoomTo(DEFAULT_ZOOM_LEVEL);
							hasMoveCamera = true;
						}

						// Swaps the locating dialog for the start prompt; Start begins the
						// fragment timer, while Cancel closes the screen without caching.
						locatingDialog.dismiss();
						AppHelper.initBaseStyleDialog(context).centerView(R.string.sport_start_prompt)
								.addButton(R.string.start, new CustomDialog.OnActionClickCallback() {
									@Override
									public boolean onClickCallback(CustomDialog dialog, View centerView,
											View responseView) {
										boxFragment.startTimer();
										return false;
									}
								}).addButton(R.string.cancel, new CustomDialog.OnActionClickCallback() {

									@Override
									public boolean onClickCallback(CustomDialog dialog, View centerView,
											View responseView) {
										dialog.dismiss();
										needSave = false;
										finish();
										return true;
									}
								}).show();

						// From now on fixes take the else branch and are filtered by accuracy.
						isLocationSuccess = true;
					} else {
						if (loc.getAccuracy() <= VALID_ACCURACY) {
							aMapHelper.setLocationChange(loc);

							if (isRunning()) {
								// 过程点
								MapPoint mapPoint = new MapPoint();
								mapPoint.setLat(loc.getLatitude());
								mapPoint.setLng(loc.getLongitude());
								// Point times are stored in seconds.
								mapPoint.setPoint_time(System.currentTimeMillis() / 1000);
								mapPoint.setEvevation((int) loc.getAltitude());
								// Converts metres per second to km/h: 2.5 × 3.6 = 9.0.
								mapPoint.setSpeed(Float
										.parseFloat(String.valueOf(loc.getSpeed() * 3.6)));

								// 判断点是否有效
								if (isValidPoint(mapPoint)) {
									// 画折线图

									aMapHelper.addPolyLine(entity.getRecord(), mapPoint);
									// 添加点
									entity.getRecord().add(mapPoint);

									// 重置运动数据
									setSportData();

									// The polyline receives the record before the new point is
									// appended, then the totals are recomputed from the enlarged
									// record and pushed to the fragment.
									boxFragment.setParamsValue(entity);
								}
							}
						}

					}
				}
			}
		});
	}

	private void initDefault() {

		// Five parameters in display order: average, slowest and fastest speed, total distance and
		// calories.
		sportParams.add(new SportParam(getString(R.string.average_speed), getString(R.string.speed_unit)));
		sportParams.add(new SportParam(getString(R.string.slowest_speed), getString(R.string.speed_unit)));
		sportParams.add(new SportParam(getString(R.string.fastest_speed), getString(R.string.speed_unit)));
		sportParams.add(new SportParam(getString(R.string.distance_total), getString(R.string.distance_unit)));
		sportParams.add(new SportParam(getString(R.string.calorie), getString(R.string.calorie_unit)));
	}

	private void initView() {

		btnExpandToggle = findViewById(R.id.show_toggle);
		btnExpandToggle.setOnClickListener(this);
		locationPrompt = (TextView) findViewById(R.id.text_location_prompt);
	}

	private void initFragment(Bundle savedInstanceState) {
		// Reuses the fragment the fragment manager restored under the same tag that is used for the
		// replace, so a rebuilt activity keeps its fragment.
		if (boxFragment == null && savedInstanceState != null) {
			boxFragment = (SportDataBoxFragment) getSupportFragmentManager().findFragmentByTag(
					"sportDataBoxFragment");
		}

		if (boxFragment == null) {
			boxFragment = SportDataBoxFragment.newInstance(sportParams, sportType);
		}

		// Replacing under the same tag that is looked up above is what lets a rebuilt activity
		// find the fragment again.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.box, boxFragment, "sportDataBoxFragment").commit();
	}

	private void setViewData() {
		if (isRestore) {
			restoreSportDataView();
		}

	}

	private void setLocationStatusViewData(AMapLocation loc) {
		if (loc.getErrorCode() == 0) {
			locationPrompt.setText(R.string.locate_success_prompt);
			locationPrompt.setTextColor(ContextCompat.getColor(this, R.color.system_color));
		} else {
			locationPrompt.setText(R.string.locate_error_prompt);
			locationPrompt.setTextColor(ContextCompat.getColor(this, R.color.system_orange));
		}
	}

	/**
	 * 初始化地图
	 */
	private void setUpMapIfNeeded() {
		if (aMapHelper == null) {
			aMapHelper = AMapHelper.newInstance(this, R.id.map);
			aMapHelper.setMapLocationListener(new MapLocationListener() {
				@Override
				public void onActivate() {
					// Location starts only once the map activates its location layer, and the
					// blocking locating dialog is shown until a successful fix arrives.
					locationHelper.startLocation(false, 1);
					locatingDialog = AppHelper.initLoadingDialog(SportMapActivity.this, R.string.sport_locating)
							.addButton(R.string.cancel, new CustomDialog.OnActionClickCallback() {

								@Override
								public boolean onClickCallback(CustomDialog dialog, View centerView,
										View responseView) {
									dialog.dismiss();
									needSave = false;
									finish();
									return true;
								}
							});
					locatingDialog.show();
				}

				@Override
				public void onDeactivate() {
					locationHelper.stopLocation();
				}
			});
			aMapHelper.getMap().getUiSettings().setMyLocationButtonEnabled(true);
			aMapHelper.getMap().setMyLocationEnabled(true);
			aMapHelper.setMapLocationType(2);
			aMapHelper.getMap().getUiSettings().setZoomControlsEnabled(false);
		}
	}

	/**
	 * Reads the latest fix, so loc must already be set when the timer starts.
	 */
	private void initStartData() {
		entity.setType(sportType.getKey());
		entity.setBegin_time(System.currentTimeMillis() / 1000);
		entity.setBegin_location(loc.getPoiName());
		entity.setProvince(loc.getProvince());
		entity.setCity(loc.getCity());
	}

	/**
	 * 保存临时运动数据
	 */
	private boolean saveSportDataTemp() {
		// Params and entity are stored as separate JSON strings, and each is skipped when null or
		// empty.
		Gson gson = new Gson();
		if (sportParams != null && !sportParams.isEmpty()) {
			String jsonStr = gson.toJson(sportParams);
			if (!TextUtils.isEmpty(jsonStr)) {
				PreferenceUtils.setPrefString(this, "sportParamsTemp", jsonStr);

				Log.d(TAG, "saveSportParams success");
			}
		}

		if (entity != null) {
			String jsonStr = gson.toJson(entity);
			if (!TextUtils.isEmpty(jsonStr)) {
				PreferenceUtils.setPrefString(this, "sportDataTemp", jsonStr);

				Log.d(TAG, "saveSportData success");
			}

		}

		// The timestamp is written even if nothing else was, and each stop restarts the
		// five-minute window; the method always returns true.
		PreferenceUtils.setPrefLong(this, "sportTempTime", System.currentTimeMillis());
		return true;
	}

	/**
	 * 清理运动数据缓存
	 */
	private void clearSportDataTemp() {
		Log.d("clearSportDataTemp");
		// Removing the timestamp as well means the next restore sees the default 0 and takes the
		// overdue path.
		PreferenceUtils.remove(this, "sportDataTemp");
		PreferenceUtils.remove(this, "sportParamsTemp");
		PreferenceUtils.remove(this, "sportTempTime");
	}

	private boolean restoreSportData() {
		// With no cache the default 0 makes the difference the whole current epoch time, far above
		// 300000, so the cache is cleared and false returned.
		long tempTime = PreferenceUtils.getPrefLong(this, "sportTempTime", 0); // 获取缓存时间

		if (System.currentTimeMillis() - tempTime > DEFAULT_SPORT_TEMP_OVERDUE_TIME) {
			// 过期，清理缓存
			Log.d("restoreSportData overdue");
			clearSportDataTemp();
			return false;
		} else {
			// 恢复数据
			try {
				String jsonStr = PreferenceUtils.getPrefString(this, "sportDataTemp", "");
				String paramsJsonStr = PreferenceUtils.getPrefString(this, "sportParamsTemp",
						"");

				Gson gson = new Gson();
				JsonParser parser = new JsonParser();
				// Empty strings are not parsed, leaving the field null unless it was already set.
				if (!TextUtils.isEmpty(jsonStr)) {
					JsonElement je = parser.parse(jsonStr);
					if (je != null) {
						entity = gson.fromJson(je, SportData.class);
					}

				}

				if (!TextUtils.isEmpty(paramsJsonStr)) {
					JsonElement paramsElement = parser.parse(paramsJsonStr);
					if (paramsElement != null && paramsElement.isJsonArray()) {
						JsonArray paramsArray = paramsElement.getAsJsonArray();
						// A TypeToken is needed so Gson builds a List of SportParam rather than
						// generic maps.
						sportParams = gson.fromJson(paramsArray, new TypeToken<List<SportParam>>() {
						}.getType());
					}
				}

				// Both parts must be present; if only one parsed, false is returned and init
				// replaces the entity and params with fresh defaults.
				if (entity != null && sportParams != null) {

					ToastHelper.getInstance(this).showToast(R.string.sport_restore_prompt);
					return true;
				}
			} catch (JsonParseException e) {
				// A malformed cache is logged and treated as absent, so a new session starts.
				Log.w(TAG, "restoreSportData exception ", e);
				return false;
			}
			Log.d(TAG, "restoreSportData error");
			return false;
		}

	}

	private void restoreSportDataView() {
		// Redraws the whole cached track at once, unlike addPolyLine, which extends it point by
		// point.
		aMapHelper.drawPolyLine(entity.getRecord());
	}

	/**
	 * 检查新来的点是否有效
	 * @param currentPoint
	 * @return boolean
	 */
	private boolean isValidPoint(MapPoint currentPoint) {
		boolean isValidPoint = true;
		// The first point is always accepted; later ones must be at least VALID_POINT_MIN_DISTANCE
		// from the last recorded point.
		if (entity.getRecord().size() > 0) {
			// 已有点时，判断上个点和当前点的距离
			MapPoint lastIndexPoint = entity.getRecord().get(entity.getRecord().size() - 1);
			if (MapUtils.calculateLineDistance(lastIndexPoint, currentPoint) >= VALID_POINT_MIN_DISTANCE) {
				isValidPoint = true;
			} else {
				isValidPoint = false;
			}
		}

		return isValidPoint;
	}

	private void setSportData() {
		// 最慢速度=所有点中大于0的最小速度
		final MapPoint mapPoint = entity.getRecord().get(entity.getRecord().size() - 1);
		if (entity.getWorst_speed() == 0) {
			entity.setWorst_speed(mapPoint.getSpeed());
		} else if (entity.getWorst_speed() > mapPoint.getSpeed() && mapPoint.getSpeed() > 0) {
			entity.setWorst_speed(mapPoint.getSpeed());
		}

		// 最快速度=所有点速度中的最快的
		if (entity.getBest_speed() < mapPoint.getSpeed()) {
			entity.setBest_speed(mapPoint.getSpeed());
		}

		// 里程=所有点的距离相加
		if (entity.getRecord().size() >= 2) {
			MapPoint mapPoint1 = entity.getRecord().get(entity.getRecord().size() - 1);
			MapPoint mapPoint2 = entity.getRecord().get(entity.getRecord().size() - 2);
			// Stopping marks the last point type 1, so the segment joining it to the first point
			// after a resume adds no mileage; e.g. 1500 m adds 1.5 km.
			if (mapPoint1.getType() != 1 && mapPoint2.getType() != 1) {
				float distance = MapUtils.calculateLineDistance(mapPoint1, mapPoint2) / 1000;
				entity.setMileage(entity.getMileage() + distance);
			}

		}

		// 平均速度=总里程/运动时间
		if (entity.getTotal_time() > 0) {
			// (KM/H)
			entity.setAv_speed(entity.getMileage() * 1000 * 3.6f / entity.getTotal_time());

			// 默认平均速度应该小于最快速度
			if (entity.getAv_speed() >= entity.getBest_speed()) {
				// E.g. average 10 with best speed 10 and current speed 8 becomes (10 + 8) / 2 = 9.
				entity.setAv_speed((entity.getAv_speed() + mapPoint.getSpeed()) / 2);
			}
		}

		// 卡路里 = 当前用户体重(kg)*路程(KM)*1.036
		if (userWeight > 0) {
			// E.g. 60 kg over 5 km gives 60 × 5 × 1.036 = 310.8.
			entity.setCalorie(userWeight * entity.getMileage() * 1.036);
		}

	}

	@Override
	public SportData getSportData() {

		// Returns the live entity that recording keeps mutating, not a snapshot.
		return entity;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.show_toggle:
			boxFragment.expandToggle();
			// The map is reloaded after the fragment toggles its expanded state.
			aMapHelper.getMap().reloadMap();
			break;
		default:
			break;
		}
	}

	public boolean isRunning() {
		return running;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	public void startSport() {
		setRunning(true);
	}

	public void resumeSport() {
		setRunning(true);
	}

	public void stopSport() {
		// End time is in seconds; the end location is set only if a fix was ever received.
		entity.setEnd_time(System.currentTimeMillis() / 1000);
		if (loc != null) {
			entity.setEnd_location(loc.getPoiName());
		}
		
		if (entity.getRecord() != null && entity.getRecord().size() > 0){
			// This type-1 marker is what setSportData checks to leave the pause gap out of the
			// mileage.
			entity.getRecord().get(entity.getRecord().size() - 1).setType(1);
		}

		setRunning(false);
	}

	public void finishSport() {
		setRunning(false);
	}

	public void doUploadSportData() {
		// A session needs at least two points to upload; otherwise the user may continue or
		// discard it.
		if (entity.getRecord().size() >= 2) {

			// 合法
			AppHelper.initBaseStyleDialog(this).centerView(R.string.sport_finish_prompt)
					.addButton(R.string.sport_finish_confirm, new CustomDialog.OnActionClickCallback() {
						@Override
						public boolean onClickCallback(CustomDialog dialog, View centerView, View responseView) {
							// The cache is cleared only after a successful upload, so a failed
							// upload stays cached for onStop.
							uploadSportDataToServer(entity);
							return false;
						}
					}).addButton(R.string.sport_finish_confirm2, new CustomDialog.OnActionClickCallback() {
						@Override
						public boolean onClickCallback(CustomDialog dialog, View centerView, View responseView) {
							// Discards the cached session, stops further saving and closes the screen.
							clearSportDataTemp();
							needSave = false;
							finish();
							return false;
						}
					}).addButton(R.string.sport_finish_cancel, new CustomDialog.OnActionClickCallback() {
						@Override
						public boolean onClickCallback(CustomDialog dialog, View centerView, View responseView) {
							// 取消

							return false;
						}
					}).show();

		} else {
			// 无效，继续还是放弃
			AppHelper.initBaseStyleDialog(this).centerView(R.string.sport_invalid_prompt)

					.addButton(R.string.continue_text, new CustomDialog.OnActionClickCallback() {
						@Override
						public boolean onClickCallback(CustomDialog dialog, View centerView, View responseView) {
							// Continue just leaves the session as it is.
							return false;
						}
					}).addButton(R.string.finish, new CustomDialog.OnActionClickCallback() {
						@Override
						public boolean onClickCallback(CustomDialog dialog, View centerView, View responseView) {
							clearSportDataTemp();
							needSave = false;
							finish();
							return false;
						}
					}).show();
		}
	}

	public void uploadSportDataToServer(SportData entity) {
		// Dismissed in onFinish, on both success and error.
		final Dialog loadingDialog = AppHelper.initLoadingDialog(this, R.string.uploading);
		loadingDialog.show();

		if (uploadSportDataRequest == null) {
			// Created once and reused for later uploads; onDestroy releases it.
			uploadSportDataRequest = new UploadSportDataRequest(this);
		}

		uploadSportDataRequest.doPost(entity, new UploadSportDataRequest.ResponseCallback() {

			@Override
			public void onFinish() {
				loadingDialog.dismiss();

			}

			@Override
			public void onSuccess(String data, SportData sportData) {
				AppHelper.initBaseStyleDialog(SportMapActivity.this).centerView(R.string.has_club_register)
						.addButton(R.string.confirm, new CustomDialog.OnActionClickCallback() {

							@Override
							public boolean onClickCallback(CustomDialog dialog, View centerView,
									View responseView) {
								// After a confirmed success the cache is cleared and saving
								// disabled before closing, so the uploaded session is not
								// restored.
								dialog.dismiss();
								clearSportDataTemp();
								needSave = false;
								finish();

								return true;
							}
						}).show();

			}

			@Override
			public void onError(String error) {
				super.onError(error);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed, so the screen closes only through the dialogs' finish actions.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ToastHelper.getInstance(this).showToast(R.string.sport_back_press_prompt);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onStartTimer() {
		// Start data is captured before running is set, so begin time and location are in place
		// before the first point is recorded.
		initStartData();
		startSport();
	}

	@Override
	public void onStopTimer() {
		stopSport();
	}

	@Override
	public void onResumeTimer() {
		resumeSport();
	}

	@Override
	public void toDoUploadSportData() {

		doUploadSportData();
	}

}
