/*
 * Shows a box of live workout figures: up to five labelled parameter slots, a sport-type icon and
 * name, the elapsed time, and pause, continue and finish buttons. The host Activity supplies the
 * SportData object through FragmentListener and is told when the timer starts, pauses, resumes or
 * finishes. Each timer tick adds the elapsed seconds to that shared SportData, recomputes the
 * average speed and redraws time and average speed. The other figures are pushed in by the host
 * through setParamsValue. Call order matters: newInstance supplies the arguments, onAttach picks
 * up the listener, and onCreateView builds the timer and views before startTimer or setParamsValue
 * may run.
 */
package com.dm.liuliu.module.sport.fragment;

import android.animation.Animator;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dm.liuliu.R;
import com.dm.liuliu.entity.SportData;
import com.dm.liuliu.entity.SportParam;
import com.dm.liuliu.entity.SportType;
import com.dm.liuliu.module.CustomBaseFragment;
import com.mitalia.commonutils.utils.AnimationHelper;
import com.mitalia.commonutils.utils.DateHelper;
import com.mitalia.commonutils.utils.TimerHelper;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class SportDataBoxFragment extends CustomBaseFragment implements View.OnClickListener {
    public static final String SPORT_PARAMS = "sportParams";
    public static final String SPORT_TYPE = "sportType";
    /**
     * Formats every figure to two decimals, e.g. 3.14159 becomes "3.14".
     */
    private final DecimalFormat decimalFormat = new DecimalFormat("0.00");
    public ViewHolder viewHolder;
    public FragmentListener fragmentListener;
    private TimerHelper customTimer;
    /**
     * Fetched from the host on the first tick and then reused, so the totals added on each tick
     * accumulate in the host's object.
     */
    private SportData entity;
    /**
     * Cached inflated view; because it is kept, init and initView run only on the first
     * onCreateView.
     */
    private View convertView;
    /**
     * Slot i is filled from entry i, so the list must hold at most five entries or initParamsView
     * indexes past the holder's five-element lists.
     */
    private List<SportParam> sportParamList;
    private SportType sportType;
    /**
     * True while the second row and the bottom row are shown; expandToggle flips it.
     */
    private boolean expand = true;
    /**
     * Set by divideView and reused by combineView, so the buttons slide back by the same distance
     * they slid out.
     */
    private float translateX;

    /**
     * A null argument is simply left out of the Bundle, but initParamsView iterates the list and
     * reads the type, so callers must pass both.
     */
    public static SportDataBoxFragment newInstance(List<SportParam> sportParams, SportType type) {
        SportDataBoxFragment f = new SportDataBoxFragment();
        Bundle args = new Bundle();
        // The cast requires a Serializable list implementation such as ArrayList, or a
        // ClassCastException is thrown here.
        if (sportParams != null) args.putSerializable(SPORT_PARAMS, (Serializable) sportParams);
        if (type != null) args.putSerializable(SPORT_TYPE, type);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onDestroy() {
        // customTimer only exists once onCreateView has run init.
        customTimer.onDestory();
        super.onDestroy();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Otherwise the listener stays null, yet startTimer, the timer tick and every button call
        // it, so the host must implement FragmentListener.
        if (context instanceof FragmentListener) fragmentListener = (FragmentListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments are re-read on every call, but slots and labels are filled only when the
        // view is first inflated.
        sportParamList = (List<SportParam>) getArguments().getSerializable(SPORT_PARAMS);
        sportType = (SportType) getArguments().getSerializable(SPORT_TYPE);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.fragment_sport_data_box, container, false);
            init();
            initView();
        }
        // Detach the reused view from its previous parent before returning it
        ViewGroup parent = (ViewGroup) convertView.getParent();
        // A View may have only one parent; returning the cached view while it is still attached
        // would make the new container's addView throw IllegalStateException.
        if (parent != null) {
            parent.removeView(convertView);
        }
        return convertView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void init() {
        customTimer = new TimerHelper(new TimerHelper.TimeCallback() {
            @Override
            public void onTimeChange(long timeTotal, long peroid) {
                // The first tick pulls the host's SportData; this needs fragmentListener to be
                // set.
                if (entity == null)
                    entity = fragmentListener.getSportData();
                // peroid is divided by 1000 with integer division before being added: a 1000 ms
                // tick adds 1, a 500 ms tick adds 0.
                entity.setTotal_time(entity.getTotal_time() + peroid / 1000);
                // 更新平均速度
                float avSpeed = entity.getMileage() * 1000 * 3.6f / entity.getTotal_time();
                // An average above the best speed is discarded, and the previous av_speed is kept
                // and shown.
                if (avSpeed <= entity.getBest_speed())
                    entity.setAv_speed(avSpeed);

                // Needs a parameter named with the average speed string, or this field is still
                // null.
                viewHolder.textAverageSpeedValue.setText(decimalFormat.format(entity.getAv_speed()));

                // total_time is multiplied back by 1000 for DateHelper.
                viewHolder.textTimeValue.setText(DateHelper.getTimeString(entity.getTotal_time() * 1000));
            }
        });
    }

    private void initView() {
        viewHolder = new ViewHolder();
        viewHolder.boxRow1 = convertView.findViewById(R.id.box_row1);
        viewHolder.boxRow2 = convertView.findViewById(R.id.box_row2);
        viewHolder.boxRowBottom = convertView.findViewById(R.id.box_bottom);
        viewHolder.btnContinue = convertView.findViewById(R.id.btn_continue);
        viewHolder.btnContinue.setOnClickListener(this);
        viewHolder.btnParuse = convertView.findViewById(R.id.btn_paruse);
        viewHolder.btnParuse.setOnClickListener(this);
        viewHolder.btnFinish = convertView.findViewById(R.id.btn_finish);
        viewHolder.btnFinish.setOnClickListener(this);

        // The three lists are parallel: index i holds the title, value and unit views of slot i +
        // 1.
        viewHolder.textTitles = new ArrayList<>();
        viewHolder.textValues = new ArrayList<>();
        viewHolder.textUnits = new ArrayList<>();
        viewHolder.textTimeValue = (TextView) convertView.findViewById(R.id.sport_params_total_time_value);
        viewHolder.typeValue = (ImageView) convertView.findViewById(R.id.sport_params_type_value);
        viewHolder.typeText = (TextView) convertView.findViewById(R.id.sport_params_type_name);
        viewHolder.textTitle1 = (TextView) convertView.findViewById(R.id.sport_params_name1);
        viewHolder.textTitle2 = (TextView) convertView.findViewById(R.id.sport_params_name2);
        viewHolder.textTitle3 = (TextView) convertView.findViewById(R.id.sport_params_name3);
        viewHolder.textTitle4 = (TextView) convertView.findViewById(R.id.sport_params_name4);
        viewHolder.textTitle5 = (TextView) convertView.findViewById(R.id.sport_params_name5);
        viewHolder.textTitles.add(viewHolder.textTitle1);
        viewHolder.textTitles.add(viewHolder.textTitle2);
        viewHolder.textTitles.add(viewHolder.textTitle3);
        viewHolder.textTitles.add(viewHolder.textTitle4);
        viewHolder.textTitles.add(viewHolder.textTitle5);


        viewHolder.textValue1 = (TextView) convertView.findViewById(R.id.sport_params_value1);
        viewHolder.textValue2 = (TextView) convertView.findViewById(R.id.sport_params_value2);
        viewHolder.textValue3 = (TextView) convertView.findViewById(R.id.sport_params_value3);
        viewHolder.textValue4 = (TextView) convertView.findViewById(R.id.sport_params_value4);
        viewHolder.textValue5 = (TextView) convertView.findViewById(R.id.sport_params_value5);
        viewHolder.textValues.add(viewHolder.textValue1);
        viewHolder.textValues.add(viewHolder.textValue2);
        viewHolder.textValues.add(viewHolder.textValue3);
        viewHolder.textValues.add(viewHolder.textValue4);
        viewHolder.textValues.add(viewHolder.textValue5);

        viewHolder.textUnit1 = (TextView) convertView.findViewById(R.id.sport_params_unit1);
        viewHolder.textUnit2 = (TextView) convertView.findViewById(R.id.sport_params_unit2);
        viewHolder.textUnit3 = (TextView) convertView.findViewById(R.id.sport_params_unit3);
        viewHolder.textUnit4 = (TextView) convertView.findViewById(R.id.sport_params_unit4);
        viewHolder.textUnit5 = (TextView) convertView.findViewById(R.id.sport_params_unit5);
        viewHolder.textUnits.add(viewHolder.textUnit1);
        viewHolder.textUnits.add(viewHolder.textUnit2);
        viewHolder.textUnits.add(viewHolder.textUnit3);
        viewHolder.textUnits.add(viewHolder.textUnit4);
        viewHolder.textUnits.add(viewHolder.textUnit5);
        // Must run after the three lists are filled, since it reads them by index.
        initParamsView();
    }


    /**
     * Valid only after onCreateView, since init creates customTimer.
     */
    public void startTimer() {
        customTimer.start();
        fragmentListener.onStartTimer();
    }

    private void initParamsView() {
        for (int i = 0; i < sportParamList.size(); i++) {
            SportParam entity = sportParamList.get(i);
            TextView title = viewHolder.textTitles.get(i);
            TextView value = viewHolder.textValues.get(i);
            TextView unit = viewHolder.textUnits.get(i);
            title.setText(entity.getName());
            unit.setText(entity.getUnit());

            // A value view's role is chosen by matching the parameter's display name exactly
            // against these string resources. A slot whose name matches none gets its title and
            // unit but is never updated.
            if (getString(R.string.average_speed).equals(entity.getName()))
                viewHolder.textAverageSpeedValue = value;
            else if (getString(R.string.calorie).equals(entity.getName()))
                viewHolder.textCalorieValue = value;
            else if (getString(R.string.distance_total).equals(entity.getName()))
                viewHolder.textDistanceTotalValue = value;
            else if (getString(R.string.fastest_speed).equals(entity.getName()))
                viewHolder.textMaxSpeedValue = value;
            else if (getString(R.string.slowest_speed).equals(entity.getName()))
                viewHolder.textMinSpeedValue = value;
        }

        // sportType comes from the arguments and must be non-null here.
        viewHolder.typeValue.setImageResource(sportType.getImageId());
        viewHolder.typeText.setText(sportType.getStringId());
    }

    /**
     * Each of the four fields is set only if a parameter with the matching name was supplied.
     * Average speed and time are not set here; the timer tick updates them.
     */
    public void setParamsValue(SportData entity) {
        viewHolder.textDistanceTotalValue.setText(decimalFormat.format(entity.getMileage()));
        viewHolder.textMaxSpeedValue.setText(decimalFormat.format(entity.getBest_speed()));
        viewHolder.textMinSpeedValue.setText(decimalFormat.format(entity.getWorst_speed()));
        viewHolder.textCalorieValue.setText(decimalFormat.format(entity.getCalorie()));
    }

    /**
     * Collapsing hides the second row and the bottom row and leaves the first row shown.
     */
    public void expandToggle() {
        if (expand) {
            viewHolder.boxRow2.setVisibility(View.GONE);
            viewHolder.boxRowBottom.setVisibility(View.GONE);
            expand = false;
        } else {
            viewHolder.boxRow2.setVisibility(View.VISIBLE);
            viewHolder.boxRowBottom.setVisibility(View.VISIBLE);
            expand = true;
        }
    }

    /**
     * Hides the centre view and slides the left and right views outwards from it by half its x.
     * Example: x = 400 gives translateX = 200, so leftView goes from 0 to -200 and rightView from
     * 0 to 200.
     */
    private void divideView(final View view, final View leftView, final View rightView) {
        translateX = view.getX() / 2;
        view.setVisibility(View.GONE);

        leftView.setVisibility(View.VISIBLE);
        AnimationHelper.translationXView(0, -translateX, leftView, new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });

        rightView.setVisibility(View.VISIBLE);
        AnimationHelper.translationXView(0, translateX, rightView, new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
    }

    private void combineView(final View view, final View leftView, final View rightView) {
        // Reverses divideView with the stored translateX, so divideView must have run first.
        // leftView is hidden when its own slide ends.
        AnimationHelper.translationXView(-translateX, 0, leftView, new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                leftView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
        AnimationHelper.translationXView(translateX, 0, rightView, new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The centre view reappears only once the right-hand slide has finished.
                rightView.setVisibility(View.GONE);
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_continue:
                // Resumes the local timer, tells the host, then merges continue and finish back
                // into the pause button.
                customTimer.resume();
                fragmentListener.onResumeTimer();
                combineView(viewHolder.btnParuse, viewHolder.btnContinue, viewHolder.btnFinish);
                break;
            case R.id.btn_paruse:
                // Pauses the local timer and tells the host through onStopTimer before splitting
                // the pause button.
                customTimer.pause();
                fragmentListener.onStopTimer();
                divideView(viewHolder.btnParuse, viewHolder.btnContinue, viewHolder.btnFinish);
                viewHolder.btnContinue.setOnClickListener(this);
                viewHolder.btnFinish.setOnClickListener(this);
                break;
            case R.id.btn_finish:
                // Finishing only hands the upload to the host; the timer is not paused here.
                fragmentListener.toDoUploadSportData();
                break;
        }
    }


    /**
     * Contract the host Activity must implement; onAttach binds it when the Context implements it.
     */
    public interface FragmentListener {
        void toDoUploadSportData();

        /**
         * Called once, on the first tick; the returned object is mutated by the tick from then on.
         */
        SportData getSportData();

        void onStartTimer();

        void onResumeTimer();

        void onStopTimer();
    }

    /**
     * Holds the views bound in initView. The role fields below are assigned by name in
     * initParamsView and stay null when no parameter matches.
     */
    private class ViewHolder {
        int boxShowHeight;
        int boxHideHeight;

        private List<TextView> textTitles;
        private List<TextView> textValues;

        private TextView textTitle1;
        private TextView textTitle5;
        private TextView textTitle2;
        private TextView textTitle3;
        private TextView textTitle4;

        private TextView textUnit1;
        private TextView textUnit5;
        private TextView textUnit2;
        private TextView textUnit3;
        private TextView textUnit4;

        private List<TextView> textUnits;
        private TextView typeText;

        private TextView textValue1;
        private TextView textValue5;
        private TextView textValue2;
        private TextView textValue3;
        private TextView textValue4;
        private TextView textDistanceTotalValue;
        private TextView textMinSpeedValue;
        private View btnShowToggle;

        private View boxRow1, boxRow2, boxRowBottom, btnContinue, btnParuse, btnFinish;
        private ImageView typeValue;
        private TextView textCalorieValue;
        private TextView textAverageSpeedValue;
        private TextView textMaxSpeedValue;
        private TextView textTimeValue;
    }

}
