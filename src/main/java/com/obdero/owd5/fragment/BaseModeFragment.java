/*
 * Shows one thermostat or group, supplied by a subclass through getObject, and lets the user
 * change its regulation mode and set point. Clicks on the mode icons, the resume and start
 * buttons, and slider drags write into that object, and then postIfNeeded and updateLayout run.
 * updateLayout redraws the views from the object and animates currentSetPoint toward the object's
 * set point, and onAnimationUpdate moves the slider and the degree text with it. currentSetPoint
 * is shared by the slider, the animator, setComfort and manualSet, and editing_comfort marks the
 * span from tapping the comfort icon to pressing start. In COMFORT and BOOST a CountDownTimer
 * shows the time left and, when it ends, switches back to AUTO or MANUAL.
 */
package com.obdero.owd5.fragment;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.obdero.owd5.R;
import com.obdero.owd5.ThermostatHelper;
import com.obdero.owd5.view.PercentSlider;

import json.groups.OWDBase;
import json.groups.OWDGroupContent;
import json.groups.OWDThermostat;

import valdalia.ui.IDHolder;
import valdalia.ui.Layout;

import org.threeten.bp.Instant;

/**
 * Subclasses supply the object and decide how changes are sent; this class listens both to its own
 * set point animation and to the clicks on the mode icons and buttons.
 */
@Layout.InitAllViews
public abstract class BaseModeFragment extends BaseFragment
        implements ValueAnimator.AnimatorUpdateListener, View.OnClickListener {

    /**
     * Hours for comfort mode, limited to 1 to 23 by initNumberPickers and read when start is
     * pressed.
     */
    NumberPicker numberPicker;

    RecyclerView list;
    protected TextView name;
    View resume_btn;
    TextView description;
    TextView timer_text;
    TextView sub_description;
    ImageView icon_image;
    /**
     * Container of the hour picker; while it is visible, comfort is being set up and updateLayout
     * leaves the mode views alone.
     */
    View numberPickers;
    TextView degrees_primary;
    TextView degrees_secondary;
    TextView degrees;
    ScrollView scrollView;
    PercentSlider slider;

    View group_mode_bar;
    View start_btn;

    /**
     * True from the comfort icon click until start is pressed; while true, lifting the slider
     * keeps the dragged value for setComfort instead of applying it as a manual set point.
     */
    boolean editing_comfort = false;

    @Override
    public void onActivityCreated (Bundle savedInstanceState) {
        super.onActivityCreated (savedInstanceState);

        name = getView().findViewById(R.id.name);
        list = getView().findViewById(R.id.list);
        group_mode_bar = getView().findViewById(R.id.group_mode_bar);
        resume_btn = getView().findViewById(R.id.resume_btn);
        start_btn = getView().findViewById(R.id.start_btn);
        numberPickers = getView().findViewById(R.id.numberPickers);
        description = getView().findViewById(R.id.description);
        timer_text = getView().findViewById(R.id.timer_text);
        sub_description = getView().findViewById(R.id.sub_description);
        icon_image = getView().findViewById(R.id.icon_image);
        scrollView = getView().findViewById(R.id.scrollView);
        numberPicker = getView().findViewById(R.id.numberPicker);
        degrees_primary = getView().findViewById(R.id.degrees_primary);
        degrees_secondary = getView().findViewById(R.id.degrees_secondary);
        degrees = getView().findViewById(R.id.degrees);
        slider = getView().findViewById(R.id.slider);

        getView().findViewById(R.id.icon_boost).setOnClickListener(this);
        getView().findViewById(R.id.icon_comfort).setOnClickListener(this);
        getView().findViewById(R.id.icon_eco).setOnClickListener(this);
        start_btn.setOnClickListener(this);
        resume_btn.setOnClickListener(this);

        // Reset each time the view is created, so a new view does not start in comfort setup.
        editing_comfort = false;

        initNumberPickers();

        slider.setCallback(new PercentSlider.PercentSliderCallback() {

            // True while a drag is under way, so the first onChange of each drag does the one-time
            // setup and onLift knows whether anything moved.
            boolean change = false;

            @Override
            public boolean onChange (float percent) {
                if(!change){
                    // Keeps the scroll view from taking over the touch as a scroll while the thumb
                    // is dragged.
                    scrollView.requestDisallowInterceptTouchEvent(true);
                    change = true;

                    setEditing(true);
                }
                if(getObject() == null){ return false;}

                // Maps the slider position linearly onto the set point range and truncates: with
                // min 10 and max 30, 0.5 gives 20 and 0.99 gives 10 + 19 = 29.
                currentSetPoint = minSetPoint() + (int)(percent*(maxSetPoint() - minSetPoint()));
                ThermostatHelper.setDegrees(degrees_primary, degrees_secondary, currentSetPoint);
                return true;
            }

            @Override
            public boolean onLift (float percent) {
                // Released on every lift, even when no drag was seen, so scrolling works again.
                scrollView.requestDisallowInterceptTouchEvent(false);
                if(change){
                    change = false;
                    if(getObject() == null){ return false;}
                    // During comfort setup the value stays in currentSetPoint for the start
                    // button; otherwise it is applied at once as a manual set point.
                    if(!editing_comfort) {
                        manualSet(currentSetPoint);
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void onStart () {
        super.onStart();
        // Without an object there is nothing to show, so the screen is removed from the back
        // stack.
        if (getObject() == null) { getFragmentManager().popBackStack(); }
    }

    /**
     * Both degree parts take the primary color while a value is being edited and black otherwise.
     */
    private void setEditing(boolean editing){

        degrees_primary.setTextColor(ContextCompat.getColor(getContext(),editing?R.color.primary:R.color.black));
        degrees_secondary.setTextColor(ContextCompat.getColor(getContext(),!editing?R.color.black:R.color.primary));
    }

    @Override
    public void onClick (View v) {

        if (getObject() == null) { return; }

        switch (v.getId()) {
            case R.id.start_btn: {
                // Ends comfort setup: resets the colors, hides the hour picker and applies comfort
                // with the chosen hours and the slider's current value; updateLayout then redraws
                // in full because the picker is no longer visible.
                editing_comfort = false;
                degrees_primary.setTextColor(getResources().getColor(R.color.black));
                degrees_secondary.setTextColor(getResources().getColor(R.color.black));
                numberPickers.setVisibility(View.GONE);
                setComfort(numberPicker.getValue());
                break;
            }

            case R.id.resume_btn: {
                // Returns to AUTO if the last primary mode was auto, otherwise MANUAL. Timer
                // expiry uses the same rule.
                setRegulationMode(getObject().getLastPrimaryModeIsAuto()?ThermostatHelper.RegulationMode.AUTO:ThermostatHelper.RegulationMode.MANUAL);
                break;
            }
            case R.id.icon_comfort:{
                // Only enters comfort setup; the early return skips postIfNeeded and updateLayout,
                // so nothing is stored until start is pressed.
                numberPickers.setVisibility(View.VISIBLE);
                group_mode_bar.setVisibility(View.GONE);
                degrees_primary.setTextColor(getResources().getColor(R.color.colorPrimary));
                degrees_secondary.setTextColor(getResources().getColor(R.color.colorPrimary));
                description.setText(R.string.hint_comfort_mode);
                editing_comfort = true;
                setEditing(true);
                return;
            }
            case R.id.icon_eco:{
                setRegulationMode(ThermostatHelper.RegulationMode.ECO);
                break;
            }
            case R.id.icon_boost:{
                setBoost();
                break;
            }
        }

        // The other branches changed the object, so it is sent if needed and the screen is
        // redrawn.
        postIfNeeded();
        updateLayout();

    }

    /**
     * Boost lasts one hour from the time ThermostatHelper.getCalendar gives for the object.
     */
    protected void setBoost() {
        OWDBase object = getObject();
        object.setRegulationMode(ThermostatHelper.RegulationMode.BOOST);
        object.setBoostEndTime(ThermostatHelper.getDate(ThermostatHelper.getCalendar(object).plusHours(1)));
    }

    /**
     * Only AUTO and MANUAL update the last primary mode, so after ECO, BOOST or COMFORT the resume
     * button and timer expiry go back to whichever of the two was set last.
     */
    protected void setRegulationMode(int regulationMode) {
        getObject().setRegulationMode(regulationMode);
        if (regulationMode == ThermostatHelper.RegulationMode.AUTO || regulationMode == ThermostatHelper.RegulationMode.MANUAL) {
            getObject().setLastPrimaryModeIsAuto(regulationMode == ThermostatHelper.RegulationMode.AUTO);
        }
    }

    /**
     * Comfort at the shown set point until now plus the hours, in the object's own time zone.
     */
    protected void setComfort(int timeInHours) {
        // Uses currentSetPoint, which holds the value dragged during comfort setup, or else the
        // last animated set point.
        OWDBase object = getObject();
        object.setRegulationMode(ThermostatHelper.RegulationMode.COMFORT);
        object.setComfortSetpoint(currentSetPoint);
        object.setComfortEndTime(ThermostatHelper.getDate(ThermostatHelper.getCalendar(object).plusHours(timeInHours)));
    }

    /**
     * May return null; onStart, onClick, updateLayout, the slider callback and the timer's
     * onFinish check for that.
     */
    protected abstract OWDBase getObject ();

    /**
     * Applies a dragged set point at once in MANUAL mode, then sends and redraws the same way a
     * click does.
     */
    protected void manualSet (int setPoint) {
        getObject().setRegulationMode(ThermostatHelper.RegulationMode.MANUAL);
        getObject().setManualModeSetpoint(setPoint);
        postIfNeeded();
        updateLayout();
    }

    /**
     * Counts down COMFORT or BOOST; updateLayout and onStop cancel it before replacing or dropping
     * it, so one runs at a time.
     */
    private CountDownTimer timer;

    protected abstract void postIfNeeded();
    /**
     * Set point now on screen; the slider writes it during a drag and the animator between
     * layouts.
     */
    protected int currentSetPoint;

    public int minSetPoint () {
        return ThermostatHelper.minSetPoint(getObject());
    }

    public int maxSetPoint () {
        return ThermostatHelper.maxSetPoint(getObject());
    }

    /**
     * Moves the shown set point to a new target; null until the first updateLayout.
     */
    ValueAnimator anim;

    public void updateLayout () {
        OWDBase object = getObject();
        // Also stops when the fragment is detached, since getString and the color lookups need an
        // activity.
        if (object == null || getActivity() == null) { return; }

        boolean is_group = object instanceof OWDGroupContent;

        name.setText(is_group ? getString(R.string.zone_title) + " " + object.getGroupName() :
                ((OWDThermostat) object).getThermostatName());


        // While the hour picker is open only the name is refreshed, so the comfort setup in
        // progress is not overwritten.
        if (numberPickers.getVisibility() == View.VISIBLE) { return; }

        setEditing(false);
        // The thumb can be dragged only in regulation modes AUTO and MANUAL.
        slider.thumbEnabled((numberPickers.getVisibility() != View.VISIBLE) && (object.getRegulationMode() == ThermostatHelper.RegulationMode.MANUAL || object.getRegulationMode() == ThermostatHelper.RegulationMode.AUTO));
        // The mode icons are offered only in AUTO; in every other mode the resume button shows
        // instead.
        group_mode_bar.setVisibility(object.getRegulationMode() == ThermostatHelper.RegulationMode.AUTO ? View.VISIBLE : View.GONE);
        resume_btn.setVisibility(object.getRegulationMode() == ThermostatHelper.RegulationMode.AUTO ? View.GONE : View.VISIBLE);
        description.setText(ThermostatHelper.ModeString.text(object, true));
        sub_description.setVisibility(ThermostatHelper.ModeString.subDescription(object) != null ? View.VISIBLE : View.GONE);
        sub_description.setText(ThermostatHelper.ModeString.subDescription(object));
        icon_image.setImageResource(ThermostatHelper.imageRes(object));
        int newSetPoint = is_group ? ThermostatHelper.getSetPoint((OWDGroupContent) object) : ThermostatHelper.getSetPoint((OWDThermostat) object);

        // On the first layout the animation starts at its target, so the value appears without
        // sliding; a running animation is cancelled, and the next one starts from where it
        // stopped, because currentSetPoint keeps the last animated value.
        if (anim == null) {
            currentSetPoint = newSetPoint;
        } else if (anim.isRunning()) {
            anim.cancel();
        }

        // Any earlier countdown is dropped, so only the timer for the current mode runs.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // COMFORT and BOOST run until an end time, shown as a countdown
        if (object.getRegulationMode() == ThermostatHelper.RegulationMode.COMFORT || object.getRegulationMode() == ThermostatHelper.RegulationMode.BOOST) {
            setupTimer(object);
        } else {
            timer_text.setVisibility(View.GONE);
        }
        // Animates currentSetPoint over 300 ms; onAnimationUpdate applies each value.
        anim = ValueAnimator.ofInt(currentSetPoint, newSetPoint).setDuration(300);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.addUpdateListener(this);
        anim.start();
    }

    private void setupTimer (OWDBase object) {
        timer_text.setVisibility(View.VISIBLE);
        Instant now = Instant.now();

        // Milliseconds left until the comfort end (COMFORT) or boost end (BOOST). If that time has
        // passed, the value is zero or negative and CountDownTimer calls onFinish at once.
        long time = ThermostatHelper
                .getCalendar(object, object.getRegulationMode() == ThermostatHelper.RegulationMode.COMFORT ? object.getComfortEndTime() : object.getBoostEndTime())
                .toInstant().toEpochMilli() - now.toEpochMilli();

        timer = new CountDownTimer(time, 1000) {

            @Override
            public void onTick (long ms) {
                // Shown as hours, minutes and seconds: 3725000 ms is 3725 s, which gives 01:02:05.
                long sec = ms / 1000;
                timer_text.setText(String.format("%02d:%02d:%02d",
                        sec / 3600, (sec / 60) % 60, sec % 60));
            }

            @Override
            public void onFinish () {
                timer_text.setText("00:00:00");
                // The object may have been removed meanwhile; the screen then leaves on its update.
                if (getObject() == null) { return; }
                // Reverts to AUTO or MANUAL by the same rule as the resume button and redraws.
                setRegulationMode(getObject().getLastPrimaryModeIsAuto()?ThermostatHelper.RegulationMode.AUTO:ThermostatHelper.RegulationMode.MANUAL);
                updateLayout();
            }
        };
        timer.start();
    }

    @Override
    public void onStop () {
        // Stops the countdown so that onFinish cannot change the object while the fragment is
        // stopped; the next updateLayout creates a new one.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onStop();
    }

    @Override
    public void onAnimationUpdate (ValueAnimator animation) {
        currentSetPoint = (int) animation.getAnimatedValue();
        // Inverse of the slider mapping: with min 10 and max 30, a set point of 15 gives 0.25.
        slider.setPercent((float) (currentSetPoint - minSetPoint()) / (float) (maxSetPoint() - minSetPoint()));
        ThermostatHelper.setDegrees(degrees_primary, degrees_secondary, currentSetPoint);
    }


    private void initNumberPickers() {
        // Comfort lasts 1 to 23 hours, starting at 1; the wheel stops at both ends instead of
        // wrapping.
        numberPicker.setMinValue(1);
        numberPicker.setMaxValue(23);
        numberPicker.setValue(1);
        numberPicker.setWrapSelectorWheel(false);
    }

    /**
     * Base for list rows bound to a group; updateGroup rebinds, so a group update redraws the row
     * through updateView.
     */
    public abstract class GroupHolder extends IDHolder<OWDGroupContent> implements GroupUpdate {
        protected OWDGroupContent group;

        public GroupHolder (View itemView) {
            super(itemView);
        }

        abstract void updateView (OWDGroupContent group);

        @Override
        public void bindObject (OWDGroupContent object) {
            this.group = object;
            updateView(this.group);
        }

        @Override
        public int groupId () {
            // -1 stands for no bound group.
            return group == null ? -1 : group.getGroupId();
        }

        @Override
        public void updateGroup (OWDGroupContent group) {
            bindObject(group);
        }
    }
}
