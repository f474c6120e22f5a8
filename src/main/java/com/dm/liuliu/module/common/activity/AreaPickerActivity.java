/*
 * Lets the user choose a province, city and district, either from three linked wheel pickers or
 * from a one-shot device location, and returns the choice to the caller. The intent extra "mode"
 * hides the district wheel, or both the city and district wheels, and sets how many parts the
 * label text holds. Wheel changes cascade downward: a province change rebuilds the city adapter,
 * and that rebuilds the district adapter. Scroll and change events enlarge the text of the centred
 * item. Both ways of picking fill the shared Site entity and the label, and the toolbar confirm
 * returns them as "siteText" and "siteData".
 */
package com.dm.liuliu.module.common.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.dm.liuliu.R;
import com.dm.liuliu.common.utils.AppHelper;
import com.dm.liuliu.entity.Site;
import com.dm.liuliu.module.CustomBaseActivity;
import com.mitalia.commonutils.area.AreaUtils;
import com.mitalia.commonutils.area.CityModel;
import com.mitalia.commonutils.area.DistrictModel;
import com.mitalia.commonutils.utils.Log;
import com.mitalia.lbs.location.LocationHelper;
import com.mitalia.picker.widget.adapter.AbstractWheelTextAdapter;
import com.mitalia.picker.widget.view.OnWheelChangedListener;
import com.mitalia.picker.widget.view.OnWheelScrollListener;
import com.mitalia.picker.widget.view.WheelView;

import java.util.ArrayList;
import java.util.List;

public class AreaPickerActivity extends CustomBaseActivity implements View.OnClickListener,
    OnWheelChangedListener, OnWheelScrollListener {
  private static final String TAG = "huazhe";
  /**
   * Values of the "mode" extra; when no extras arrive, mode keeps its default of 0, which is
   * MODE_ALL.
   */
  public static final int MODE_ALL = 0x00;
  public static final int MODE_PROVICE_CITY = 0x01;
  public static final int MODE_PROVICE = 0x02;

  protected String currentProviceName;
  protected String currentCityName;
  protected String currentDistrictName = "";
  protected String currentZipCode = "";
  /**
   * Text sizes for the centred wheel item and for the other items; they are passed to each adapter
   * and used again by setTextviewSize.
   */
  private int maxsize = 20;
  private int minsize = 14;
  private Toolbar toolbar;
  private TextView toolbarTitle;
  private View toolbarBack;
  private View toolbarConfirm;

  private View weelviewBox;
  private WheelView viewProvince;
  private WheelView viewCity;
  private WheelView viewDistrict;
  private View btnSelect;
  private View btnCancel;
  private TextView locationValue;
  private LocationHelper locationHelper;
  private AMapLocation locationData;
  private Dialog loadingDialog;
  /**
   * True while a location request runs; it blocks a second request from the use-current-location
   * row.
   */
  public boolean running;
  private AreaWheelAdapter provinceAdapter;
  private AreaWheelAdapter cityAdapter;
  private AreaWheelAdapter districtAdapter;
  /**
   * Holds whichever choice came last, from location or from the wheels, and this is what confirm
   * returns as "siteData".
   */
  private Site entity;
  private View useCurrentLocationLayout;
  private View locationLayout;
  private int mode;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_area_picker);

    AppHelper.initActivityStyle(this);

    // init must run first because it sets mode, which setUpViews reads; initView then assigns
    // locationValue, which the location callback writes to.
    init();
    initToolbar();
    initView();
    initAreaPicker();
  }

  @Override
  protected void onDestroy() {
    // locationHelper is created in init, so it exists by the time this runs.
    locationHelper.onDestory();
    super.onDestroy();
  }

  private void init() {
    entity = new Site();
    if (getIntent().getExtras() != null)
      mode = getIntent().getExtras().getInt("mode");

    locationHelper = new LocationHelper(this, new LocationHelper.OnLocationCallback() {

      @Override
      public void onLocationStop() {
        running = false;
        if (loadingDialog != null)
          loadingDialog.dismiss();
      }

      @Override
      public void onLocationStart() {
        running = true;
        Log.d(TAG, "onLocationStart");
        // A new loading dialog is built on each start, and onLocationStop and onLocationFinish
        // dismiss the latest one.
        loadingDialog = AppHelper.initLoadingDialog(AreaPickerActivity.this, R.string.locating);
        loadingDialog.show();

      }

      @Override
      public void onLocationFinish(AMapLocation loc) {
        if (loadingDialog != null)
          loadingDialog.dismiss();
        running = false;
        locationData = loc;
        // default covers MODE_ALL and any unknown mode and joins province, city and district with
        // spaces; the other two modes leave out the trailing parts.
        switch (mode) {
          default:
            locationValue.setText(locationData.getProvince() + " " + locationData.getCity() + " "
                + locationData.getDistrict());
            break;
          case MODE_PROVICE_CITY:
            locationValue.setText(locationData.getProvince() + " " + locationData.getCity());
            break;
          case MODE_PROVICE:
            locationValue.setText(locationData.getProvince());
            break;
        }

        // The entity receives all three parts even when mode hides some of them from the label.
        entity.setProvince(locationData.getProvince());
        entity.setDistrict(locationData.getDistrict());
        entity.setCity(locationData.getCity());
      }
    });
  }

  private void initView() {

    locationValue = (TextView) findViewById(R.id.area_picker_location_value);
    String locationStr = null;
    if (getIntent().getExtras() != null)
      locationStr = getIntent().getExtras().getString("siteText");
    // A "siteText" from the caller fills the label beforehand; confirming without a new choice
    // returns it unchanged, along with the Site created in init, which has none of its area
    // setters called.
    if (!TextUtils.isEmpty(locationStr))
      locationValue.setText(locationStr);

    useCurrentLocationLayout = findViewById(R.id.area_picker_use_current_location_layout);
    useCurrentLocationLayout.setOnClickListener(this);

    locationLayout = findViewById(R.id.area_picker_location_layout);
    locationLayout.setOnClickListener(this);
  }

  private void initToolbar() {
    toolbar = (Toolbar) findViewById(R.id.toolbar);
    toolbar.setTitle("");
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    toolbar = (Toolbar) findViewById(R.id.toolbar);
    toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
    toolbarTitle.setText(R.string.title_activity_personal_info_edit_area);
    toolbarBack = toolbar.findViewById(R.id.toolbar_back);
    toolbarBack.setOnClickListener(this);
    toolbarBack.setVisibility(View.VISIBLE);

    toolbarConfirm = toolbar.findViewById(R.id.toolbar_confirm);
    toolbarConfirm.setOnClickListener(this);
    toolbarConfirm.setVisibility(View.VISIBLE);
  }

  private void initAreaPicker() {

    setUpViews();
    setUpListener();
    setUpData();
  }

  private void setUpViews() {
    viewProvince = (WheelView) findViewById(R.id.area_picker_province);
    viewCity = (WheelView) findViewById(R.id.area_picker_city);
    viewDistrict = (WheelView) findViewById(R.id.area_picker_district);

    // Hidden wheels still receive adapters and keep updating, so the current city and district
    // names are tracked in every mode.
    switch (mode) {
      case MODE_PROVICE_CITY:
        viewDistrict.setVisibility(View.GONE);
        break;
      case MODE_PROVICE:
        viewCity.setVisibility(View.GONE);
        viewDistrict.setVisibility(View.GONE);
        break;
      case MODE_ALL:

        break;
    }

    btnSelect = findViewById(R.id.area_picker_select);
    btnCancel = findViewById(R.id.area_picker_cancel);
    weelviewBox = findViewById(R.id.area_picker_wheelview_box);
  }

  private void setUpListener() {
    viewProvince.addChangingListener(this);
    viewCity.addChangingListener(this);
    viewDistrict.addChangingListener(this);
    btnSelect.setOnClickListener(this);
    btnCancel.setOnClickListener(this);
  }

  private void setUpData() {
    provinceAdapter = new AreaWheelAdapter(this, AreaUtils.getInstance(this).getProvinceDatas(), 0,
        maxsize, minsize);
    // Seeds the current names from the first province, that province's first city and that city's
    // first district, zip code included.
    if (AreaUtils.getInstance(this).getProvinceList() != null
        && !AreaUtils.getInstance(this).getProvinceList().isEmpty()) {
      currentProviceName = AreaUtils.getInstance(this).getProvinceList().get(0).getName();
      List<CityModel> cityList =
          AreaUtils.getInstance(this).getProvinceList().get(0).getCityList();
      if (cityList != null && !cityList.isEmpty()) {
        currentCityName = cityList.get(0).getName();
        List<DistrictModel> districtList = cityList.get(0).getDistrictList();
        currentDistrictName = districtList.get(0).getName();
        currentZipCode = districtList.get(0).getZipcode();
      }
    }
    viewProvince.setViewAdapter(provinceAdapter);

    viewProvince.setVisibleItems(5);
    viewCity.setVisibleItems(5);
    viewDistrict.setVisibleItems(5);
    viewProvince.addScrollingListener(this);
    viewCity.addScrollingListener(this);
    viewDistrict.addScrollingListener(this);
    // updateCities ends by calling updateAreas, so the district wheel is filled for the first city
    // here as well.
    updateCities();
    updateAreas();
  }

  /**
   * Serves a fixed String array to a wheel, drawing each item into R.id.wheel_text of
   * wheelview_area_item, with the big and small text sizes passed on to the base adapter.
   */
  private class AreaWheelAdapter extends AbstractWheelTextAdapter {
    String[] data;

    protected AreaWheelAdapter(Context context, String[] data, int current_selected, int size_big,
        int size_small) {
      super(context, R.layout.wheelview_area_item, 0, current_selected, size_big,
          size_small);
      this.data = data;
      setItemTextResource(R.id.wheel_text);
    }

    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
      View view = super.getItem(index, cachedView, parent);
      return view;
    }

    @Override
    public int getItemsCount() {
      // data must not be null; both update methods put a one-item array in place of a missing
      // lookup.
      return data.length;
    }

    @Override
    protected CharSequence getItemText(int index) {
      return data[index];
    }

  }

  private void updateAreas() {
    int pCurrent = viewCity.getCurrentItem();
    // Indexes the current province's city array by the city wheel's position, so
    // currentProviceName must already be up to date; updateCities makes sure of this by calling
    // this method last.
    currentCityName = AreaUtils.getInstance(this).getCitisDatasMap().get(currentProviceName)[pCurrent];
    String[] areas =
        AreaUtils.getInstance(this).getDistrictDatasMap().get(currentCityName);

    // A city with no district entry gets a single blank item, so the wheel always has something to
    // show and areas[0] exists.
    if (areas == null) {
      areas = new String[] {""};
    }
    districtAdapter = new AreaWheelAdapter(this, areas, 0, maxsize, minsize);
    viewDistrict.setViewAdapter(districtAdapter);
    // Each city change resets the district wheel to its first entry.
    viewDistrict.setCurrentItem(0);
    currentDistrictName = areas[0];
  }

  private void updateCities() {
    int pCurrent = viewProvince.getCurrentItem();
    // The name comes from the same array that feeds the province wheel, so wheel positions and
    // names line up.
    currentProviceName = AreaUtils.getInstance(this).getProvinceDatas()[pCurrent];
    String[] cities =
        AreaUtils.getInstance(this).getCitisDatasMap().get(currentProviceName);
    if (cities == null) {
      cities = new String[] {""};
    }
    cityAdapter = new AreaWheelAdapter(this, cities, 0, maxsize, minsize);
    viewCity.setViewAdapter(cityAdapter);
    // A province change resets the city wheel to its first entry before the districts are rebuilt.
    viewCity.setCurrentItem(0);
    updateAreas();
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.area_picker_use_current_location_layout:
        // Ignored while a request is running, so repeated taps do not start overlapping requests.
        if (!running)
          locationHelper.startLocation(true);
        break;
      case R.id.area_picker_location_layout:
        // The location row shows the wheel box, and cancel or select hides it again; each checks
        // the current visibility first.
        if (weelviewBox != null && weelviewBox.getVisibility() == View.INVISIBLE)
          weelviewBox.setVisibility(View.VISIBLE);
        break;
      case R.id.area_picker_cancel:
        if (weelviewBox != null && weelviewBox.getVisibility() == View.VISIBLE)
          weelviewBox.setVisibility(View.INVISIBLE);
        break;
      case R.id.area_picker_select:
        switch (mode) {
          default:
            locationValue.setText(currentProviceName + " " + currentCityName + " "
                + currentDistrictName);
            break;
          case MODE_PROVICE_CITY:
            locationValue.setText(currentProviceName + " " + currentCityName);
            break;
          case MODE_PROVICE:
            locationValue.setText(currentProviceName);
            break;
        }

        // A wheel choice overwrites any earlier location result in the entity.
        entity.setProvince(currentProviceName);
        entity.setDistrict(currentDistrictName);
        entity.setCity(currentCityName);

        if (weelviewBox != null && weelviewBox.getVisibility() == View.VISIBLE)
          weelviewBox.setVisibility(View.INVISIBLE);

        break;
      case R.id.toolbar_back:
        setResult(RESULT_CANCELED);
        finish();
        break;
      case R.id.toolbar_confirm:
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // Returns whatever the label shows, which may be the text passed in, the location result
        // or the wheel choice.
        String str = locationValue.getText().toString();
        bundle.putString("siteText", str);
        bundle.putSerializable("siteData", entity);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
        break;
      default:
        break;
    }

  }


  /**
   * Matches by text, not by position: every item view from the adapter whose text equals the
   * centred item's text gets maxsize (20), and every other one gets minsize (14).
   */
  public void setTextviewSize(String curriteItemText, AreaWheelAdapter adapter) {
    ArrayList<View> arrayList = adapter.getTestViews();
    int size = arrayList.size();
    String currentText;
    for (int i = 0; i < size; i++) {
      TextView textvew = (TextView) arrayList.get(i);
      currentText = textvew.getText().toString();
      if (curriteItemText.equals(currentText)) {
        textvew.setTextSize(maxsize);
      } else {
        textvew.setTextSize(minsize);
      }
    }
  }

  @Override
  public void onScrollingStarted(WheelView wheel) {

  }

  @Override
  public void onScrollingFinished(WheelView wheel) {
    // Applies the sizes again once the wheel settles, because the centred item may have changed
    // during the scroll.
    String currentText;
    if (wheel == viewProvince) {
      currentText = (String) provinceAdapter.getItemText(wheel.getCurrentItem());
      setTextviewSize(currentText, provinceAdapter);
    } else if (wheel == viewCity) {
      currentText = (String) cityAdapter.getItemText(wheel.getCurrentItem());
      setTextviewSize(currentText, cityAdapter);
    } else if (wheel == viewDistrict) {
      currentText = (String) districtAdapter.getItemText(wheel.getCurrentItem());
      setTextviewSize(currentText, districtAdapter);
    }
  }

  @Override
  public void onChanged(WheelView wheel, int oldValue, int newValue) {
    String currentText;
    // A province change also rebuilds cities and districts, a city change rebuilds districts, and
    // a district change only updates the current names.
    if (wheel == viewProvince) {
      currentText = (String) provinceAdapter.getItemText(wheel.getCurrentItem());
      setTextviewSize(currentText, provinceAdapter);
      updateCities();
    } else if (wheel == viewCity) {
      currentText = (String) cityAdapter.getItemText(wheel.getCurrentItem());
      setTextviewSize(currentText, cityAdapter);
      updateAreas();
    } else if (wheel == viewDistrict) {
      currentText = (String) districtAdapter.getItemText(wheel.getCurrentItem());
      setTextviewSize(currentText, districtAdapter);
      // newValue is the new wheel position within the current city's district array; the zip code
      // is then looked up by district name.
      currentDistrictName =
          AreaUtils.getInstance(this).getDistrictDatasMap().get(currentCityName)[newValue];
      currentZipCode = AreaUtils.getInstance(this).getZipcodeDatasMap().get(currentDistrictName);
    }
  }

}
