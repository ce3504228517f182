/*
 * Starts or stops TaskService from one button and draws one of three looks: off, on or error. The
 * button click, three broadcast receivers (drawError, drawNormalEnabled, drawNormalDisabled) and
 * onResume move the screen between these looks. The click and the receivers go through
 * onServiceOn, onServiceOff, onError and onErrorGone, while onResume snaps the look directly. Two
 * pieces of shared state control this: currentStateOnFragmentsScreen records which look is drawn,
 * and isWeCanChangeState locks out clicks while a transition runs. On API 12 and up, transitions
 * are alpha and scale animations paired with a looping raw-resource video; below that, they are
 * instant visibility swaps. A banner ad and a periodic ad-preferences dialog, both driven by
 * default shared preferences, start 500 ms after the view is created.
 */
package com.ZenriVan.HSPAP.Tweaker.Fragments;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.VideoView;

import com.ZenriVan.HSPAP.Tweaker.Base.BaseFragment;
import com.ZenriVan.HSPAP.Tweaker.R;
import com.ZenriVan.HSPAP.Tweaker.Services.TaskService;
import com.ZenriVan.SFUIFontsEverywhere.CustomTypefaceSpan;
import com.ZenriVan.SFUIFontsEverywhere.SFUIFonts;
import com.ZenriVan.SFUIFontsEverywhere.SFUIFontsPath;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.preference.PreferenceManager;
import org.holoeverywhere.preference.SharedPreferences;
import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.CheckBox;
import org.holoeverywhere.widget.LinearLayout;
import android.widget.RelativeLayout;
import org.holoeverywhere.widget.TextView;
import org.holoeverywhere.widget.Toast;

/**
 * The receivers are registered in onResume and unregistered in onPause, so state broadcasts only
 * change the look while the fragment is resumed.
 */
public class TaskFragment extends BaseFragment {
    /**
     * Holds the banner AdView. It is emptied and set to GONE whenever banners are off or the
     * banner fails to build.
     */
    LinearLayout adLayout;
    /**
     * Default shared preferences, assigned in onCreateView. The ad methods and onResume read it,
     * so none of them may run before onCreateView.
     */
    SharedPreferences sPref;
    /**
     * Lock for the main button. Each transition sets it to false, and a runnable posted 650 ms
     * after that transition's animations start sets it back to true. While it is false, a tap only
     * shows a toast.
     */
    boolean isWeCanChangeState = true;
    private ImageView mTaskButton, mCircleBg, videoviewOverlay;
    /**
     * Runs every delayed step of the transitions and the 500 ms ad start on the thread that
     * created the fragment. A posted runnable still runs after the look has changed, which is why
     * some of them re-check the state first.
     */
    private final Handler handler = new Handler();
    /**
     * Scale that grows the circle to cover the screen. It stays 0 until the first on transition
     * computes it, and is reused after that.
     */
    private float mFullScreenScale;
    private ImageView mTaskError, mErrorBg;
    /**
     * Written at the very start of each transition, before its delayed steps run. Those steps
     * compare it against the state they were posted for.
     */
    private int currentStateOnFragmentsScreen = 0; //0 - OFF state; 1 - ON state; 2 - Error state;
    /**
     * Only bound on API 12 and up, so it stays null below that. Every use of it in this class sits
     * behind an SDK_INT >= 12 check.
     */
    VideoView videoview;
    /**
     * Three slogan sets: the plain ones show in the off look, the En ones in the on look, and the
     * Err ones in the error look. Each transition fades or shows one set and hides the other two.
     */
    private TextView slogan1, slogan2, slogan1Err, slogan2Err, slogan1En, slogan2En;
    private ImageView sloganLine, sloganLineErr, sloganLineEn;

    /**
     * Scales by densityDpi / 160, the density of a baseline screen. For example, 10 dp on a 320
     * dpi screen gives 10 * 2 = 20 px.
     */
    public static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }

    /**
     * Returns the scale at which the circle's diameter equals twice the screen's longest side. For
     * example, a 1920x1080 display with a circle_size of 200 px gives 2 * (1920 / 200) = 19.2.
     */
    private float getMeasureScale() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float longestSide = Math.max(outMetrics.heightPixels, outMetrics.widthPixels);
        return 2 * (longestSide / getActivity().getResources().getDimensionPixelSize(R.dimen.circle_size));
    }

    /**
     * Asks the ActivityManager, through the base class's getSystemService, for every running
     * service with no size cap, then matches by fully qualified class name. The result reflects
     * the moment of the call and may differ between two calls in the same method.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The live banner. A new one replaces it each time loadAndSetupBannerAD shows ads; onPause and
     * onResume pause and resume it; onDestroy releases it.
     */
    public AdView adView;

    /**
     * Does nothing once the fragment is detached. The banner preference defaults to false, so no
     * banner is built until that flag has been stored as true.
     */
    public void loadAndSetupBannerAD(){
        FragmentActivity activity = this.getActivity();
        if (activity != null){
            Boolean bShowADs = sPref.getBoolean("preferences:show_banner_advertisement", false);
            if (!bShowADs) {
                // Detaches the banner from whatever parent holds it, then clears and hides the
                // container so it takes no layout space.
                if (adView != null)
                    if (adView.getParent()!=null)
                        ((ViewGroup)this.adView.getParent()).removeView(this.adView);

                adLayout.removeAllViews();
                adLayout.setVisibility(View.GONE);
            }else {
                try{
                    // Releases the previous AdView before creating a replacement, so repeated
                    // calls do not leave an old banner loading.
                    if (adView != null)
                        adView.destroy();
                    adView = new AdView(activity);
                    adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
                    // The integer resource selects the size: 0 gives a smart banner and 1 a
                    // standard banner. Any other value leaves the size unset.
                    int adSize = getResources().getInteger(R.integer.banner_size);
                    switch (adSize){
                        case 0:
                            adView.setAdSize(AdSize.SMART_BANNER);
                            break;
                        case 1:
                            adView.setAdSize(AdSize.BANNER);
                            break;
                    }
                    AdRequest.Builder builder = new AdRequest.Builder();
                    // The location lookup has its own try block so that a missing permission or
                    // provider only drops the location; the ad request still goes out. The last
                    // known network location is attached only when one exists.
                    try{
                        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                        Location location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        if (location != null)
                            builder.setLocation(location);
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                    AdRequest request = builder.build();
                    adLayout.addView(adView);
                    adLayout.setVisibility(View.VISIBLE);
                    adView.loadAd(request);

                }catch (Exception ex){
                    ex.printStackTrace();
                    if (adView != null)
                        if (adView.getParent()!=null)
                            ((ViewGroup)this.adView.getParent()).removeView(this.adView);

                    adLayout.removeAllViews();
                    adLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        sPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        View result = inflater.inflate(R.layout.fragment_task);
        adLayout = (LinearLayout)result.findViewById(R.id.mainRtLt);
        slogan1 = (TextView) result.findViewById(R.id.slogan_1);
        slogan2 = (TextView) result.findViewById(R.id.slogan_2);
        sloganLine = (ImageView) result.findViewById(R.id.blue_line);
        slogan1En = (TextView) result.findViewById(R.id.slogan_1_en);
        slogan2En = (TextView) result.findViewById(R.id.slogan_2_en);
        sloganLineEn = (ImageView) result.findViewById(R.id.blue_line_en);
        slogan1Err = (TextView) result.findViewById(R.id.slogan_1_err);
        slogan2Err = (TextView) result.findViewById(R.id.slogan_2_err);
        sloganLineErr = (ImageView) result.findViewById(R.id.blue_line_err);
        mErrorBg = (ImageView) result.findViewById(R.id.bg_error);
        mTaskError = (ImageView) result.findViewById(R.id.task_error);
        mCircleBg = (ImageView) result.findViewById(R.id.bg);
        mTaskButton = (ImageView) result.findViewById(R.id.task_button);
        // The video and its overlay image are only used on API 12 and up. Once the player is
        // prepared, it loops, does not hold the screen on, and hides the overlay. The overlay is
        // shown again elsewhere whenever start() leaves the video not playing.
        if(Build.VERSION.SDK_INT >= 12){
            videoviewOverlay = (ImageView) result.findViewById(R.id.videoview_overlay);
            videoview = (VideoView) result.findViewById(R.id.videoview);
            videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    mediaPlayer.setLooping(true);
                    mediaPlayer.setScreenOnWhilePlaying(false);
                    videoviewOverlay.setVisibility(View.INVISIBLE);
                }
            });
            // An android.resource URI that names the raw video by its resource id inside this
            // app's package.
            Uri uri = Uri.parse("android.resource://" + TaskFragment.this.getActivity().getPackageName() + "/" + R.raw.task_video);
            videoview.setVideoURI(uri);
            // Without a media controller, tapping the video shows no playback controls.
            videoview.setMediaController(null);
        }


        SFUIFonts.LIGHT.apply(TaskFragment.this.getActivity(), slogan1);
        SFUIFonts.LIGHT.apply(TaskFragment.this.getActivity(), slogan2);
        SFUIFonts.LIGHT.apply(TaskFragment.this.getActivity(), slogan1En);
        SFUIFonts.LIGHT.apply(TaskFragment.this.getActivity(), slogan2En);
        SFUIFonts.LIGHT.apply(TaskFragment.this.getActivity(), slogan1Err);
        SFUIFonts.LIGHT.apply(TaskFragment.this.getActivity(), slogan2Err);

        // Spans the slogan in three parts: light up to just before "3G", medium on the two
        // characters of "3G", and light from there to the end. For "Boost 3G now", indexOf gives
        // 6, so the spans cover 0..5, 6..8 and 8..12, leaving the space before "3G" unspanned. If
        // "3G" is at index 0, the first span is empty. The resource must contain "3G": otherwise
        // indexOf returns -1 and the second span gets a negative start.
        SpannableString s = new SpannableString(getResources().getString(R.string.app_slogan));
        s.setSpan(new CustomTypefaceSpan("", Typeface.createFromAsset(TaskFragment.this.getActivity().getAssets(), SFUIFontsPath.LIGHT)), 0, s.toString().indexOf("3G") <= 0 ? 0 : s.toString().indexOf("3G") - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        s.setSpan(new CustomTypefaceSpan("", Typeface.createFromAsset(TaskFragment.this.getActivity().getAssets(), SFUIFontsPath.MEDIUM)), s.toString().indexOf("3G"), s.toString().indexOf("3G") + 2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        s.setSpan(new CustomTypefaceSpan("", Typeface.createFromAsset(TaskFragment.this.getActivity().getAssets(), SFUIFontsPath.LIGHT)), s.toString().indexOf("3G") + 2, s.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        slogan1.setText(s);

        // Applies the same three-part styling to the on-look slogan, so the same "3G" requirement
        // applies to this string resource.
        s = new SpannableString(getResources().getString(R.string.app_slogan_en));
        s.setSpan(new CustomTypefaceSpan("", Typeface.createFromAsset(TaskFragment.this.getActivity().getAssets(), SFUIFontsPath.LIGHT)), 0, s.toString().indexOf("3G") <= 0 ? 0 : s.toString().indexOf("3G") - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        s.setSpan(new CustomTypefaceSpan("", Typeface.createFromAsset(TaskFragment.this.getActivity().getAssets(), SFUIFontsPath.MEDIUM)), s.toString().indexOf("3G"), s.toString().indexOf("3G") + 2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        s.setSpan(new CustomTypefaceSpan("", Typeface.createFromAsset(TaskFragment.this.getActivity().getAssets(), SFUIFontsPath.LIGHT)), s.toString().indexOf("3G") + 2, s.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        slogan1En.setText(s);

        // Decides by the real service state from isMyServiceRunning, not by the drawn state, so a
        // tap on the error look still stops or starts the service. While a transition holds the
        // lock, the tap changes nothing and only a toast appears.
        mTaskButton.setOnClickListener(new View.OnClickListener() {
                                           @Override
                                           public void onClick(View v) {
                                               if (!isMyServiceRunning(TaskService.class)) {
                                                   if (isWeCanChangeState) {
                                                       onServiceOn();
                                                   } else {
                                                       Toast.makeText(TaskFragment.this.getActivity(), getString(R.string.disabling), Toast.LENGTH_LONG).show();
                                                   }
                                               } else {
                                                   if (isWeCanChangeState) {
                                                       onServiceOff();
                                                   } else {
                                                       Toast.makeText(TaskFragment.this.getActivity(), getString(R.string.enabling), Toast.LENGTH_LONG).show();
                                                   }
                                               }
                                           }
                                       }
        );
        // Both ad steps run 500 ms after the view is created. Each checks getActivity for null
        // before touching it, so they are harmless if the fragment has detached by then.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showDisableADDialog();
                loadAndSetupBannerAD();
            }
        },500);
        return result;
    }

    /**
     * Shows the ad-preferences dialog only when four conditions all hold: the stored counter is a
     * nonzero multiple of 5, interstitials are enabled, and the dialog flag is true. For example,
     * a count of 10 shows the dialog, resets the count to 0 and clears the flag. The next call
     * then sees a count of 0, takes the else branch and sets the flag back to true.
     */
    public void showDisableADDialog(){
        int count = sPref.getInt("preferences:show_interstitial_advertisement_count", 0);
        if (count != 0 && count % 5 == 0 && sPref.getBoolean("preferences:show_interstitial_advertisement", true) && sPref.getBoolean("preferences:show_advertisement_dialog", true)) {
            final Context activity = TaskFragment.this.getActivity();
            if (activity != null) {

                // Both preferences are committed synchronously before the dialog is built, so it
                // cannot reappear until the counter reaches a multiple of 5 again, even if
                // building it throws.
                sPref.edit().putBoolean("preferences:show_advertisement_dialog", false).commit();
                sPref.edit().putInt("preferences:show_interstitial_advertisement_count", 0).commit();

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.dialog_content_advertisement, null);
                final Button cancel = (Button) view.findViewById(R.id.cancel);
                final Button apply = (Button) view.findViewById(R.id.apply);
                final TextView intAdsSummary = (TextView) view.findViewById(R.id.TextView04);
                final CheckBox intAds = (CheckBox)view.findViewById(R.id.TextView06);

                SFUIFonts.MEDIUM.apply(activity, (TextView) view.findViewById(R.id.title));
                SFUIFonts.LIGHT.apply(activity, (Button) view.findViewById(R.id.cancel));
                SFUIFonts.LIGHT.apply(activity, (Button) view.findViewById(R.id.apply));
                SFUIFonts.LIGHT.apply(activity, (TextView) view.findViewById(R.id.TextView05));
                SFUIFonts.LIGHT.apply(activity, intAdsSummary);
                SFUIFonts.LIGHT.apply(activity, (TextView) view.findViewById(R.id.TextView051));
                SFUIFonts.LIGHT.apply(activity, (TextView) view.findViewById(R.id.TextView041));

                // The listener is registered before setChecked. That way, when the stored value
                // differs from the checkbox's initial state, the summary text updates to match.
                intAds.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        intAdsSummary.setText(isChecked ? R.string.advertisement_interstitials_summary : R.string.advertisement_interstitials_disabled_summary);
                    }
                });
                intAds.setChecked(sPref.getBoolean("preferences:show_interstitial_advertisement", true));

                // Lets a tap anywhere on the row flip the checkbox, which in turn updates the
                // summary through the listener above.
                final RelativeLayout interstitialToggleLayout = (RelativeLayout)view.findViewById(R.id.make_toggle_intestitials);
                interstitialToggleLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        intAds.setChecked(!intAds.isChecked());
                    }
                });

                // Only sends the show_buy_dialog broadcast; this fragment does not open anything
                // itself.
                final RelativeLayout buyNoAdLayout = (RelativeLayout)view.findViewById(R.id.make_buy_no_ad);
                buyNoAdLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().sendBroadcast(new Intent("intent_name:show_buy_dialog"));
                    }
                });

                // With banners off, the dialog becomes informational. The checkbox and both rows
                // are disabled, Cancel is hidden, and Apply takes Cancel's label. Apply still
                // saves, but the disabled checkbox still holds the stored value, so it writes back
                // the same value.
                if (!sPref.getBoolean("preferences:show_banner_advertisement", false)) {
                    ((TextView) view.findViewById(R.id.TextView041)).setText(getString(R.string.advertisement_banners_disabled_summary));
                    intAdsSummary.setTextColor(getActivity().getResources().getColor(R.color.dialog_summary_text_color_disabled));
                    ((TextView) view.findViewById(R.id.TextView041)).setTextColor(getActivity().getResources().getColor(R.color.dialog_summary_text_color_disabled));
                    ((TextView) view.findViewById(R.id.TextView051)).setTextColor(getActivity().getResources().getColor(R.color.dialog_summary_text_color));
                    ((TextView) view.findViewById(R.id.TextView05)).setTextColor(getActivity().getResources().getColor(R.color.dialog_summary_text_color));
                    intAds.setEnabled(false);
                    interstitialToggleLayout.setClickable(false);
                    buyNoAdLayout.setClickable(false);
                    cancel.setVisibility(RelativeLayout.GONE);

                    apply.setText(cancel.getText());

                }else{
                    ((TextView) view.findViewById(R.id.TextView041)).setText(getString(R.string.advertisement_banners_summary));
                }

                // Saves the checkbox state and closes the dialog. The alert field is read at click
                // time; it has been assigned further down before any click can happen.
                apply.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sPref.edit().putBoolean("preferences:show_interstitial_advertisement", intAds.isChecked()).commit();
                        alert.dismiss();
                    }
                });

                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert.dismiss();
                    }
                });


                builder.setView(view);
                // Kept in a field so the hideAnyDialog receiver can dismiss the dialog from
                // outside.
                alert = builder.create();
                alert.show();
            }
        }
        else if(!sPref.getBoolean("preferences:show_advertisement_dialog", true)){
            sPref.edit().putBoolean("preferences:show_advertisement_dialog", true).commit();
        }
    }

    /**
     * Releases the banner together with the fragment. The AdView is not used after this point.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adView != null)
            adView.destroy();
    }

    /**
     * The last ad-preferences dialog built by showDisableADDialog. It is null until the first one
     * is shown.
     */
    AlertDialog alert = null;

    /**
     * Closes the ad dialog when the hide_any_dialog broadcast arrives, but only if a dialog exists
     * and is currently showing.
     */
    private BroadcastReceiver hideAnyDialog = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (alert != null && alert.isShowing())
                alert.dismiss();
        }

    };

    @TargetApi(12)
    public void onError(){
        currentStateOnFragmentsScreen = 2;
        if(Build.VERSION.SDK_INT >= 12){
            // Locked from the start, so taps are blocked both during the wait for the video to end
            // and during the fades.
            isWeCanChangeState = false;

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A transition that came meanwhile has drawn its own look.
                    if (currentStateOnFragmentsScreen != 2) return;
                    videoview.pause();
                    // Pausing first and then seeking to the duration keeps the video on its final
                    // frame instead of restarting the loop.
                    videoview.seekTo(videoview.getDuration());
                    mTaskError.animate().alpha(1.0f).setInterpolator(new AccelerateInterpolator()).setDuration(300);
                    mErrorBg.animate().alpha(1.0f).setInterpolator(new AccelerateInterpolator()).setDuration(300);

                    slogan1Err.animate().alpha(1.0f).setInterpolator(new AccelerateInterpolator()).setDuration(600);
                    slogan2Err.animate().alpha(1.0f).setInterpolator(new AccelerateInterpolator()).setDuration(600);
                    sloganLineErr.animate().alpha(1.0f).setInterpolator(new AccelerateInterpolator()).setDuration(600);
                    slogan1En.animate().alpha(0.0f).setInterpolator(new AccelerateInterpolator()).setDuration(600);
                    slogan2En.animate().alpha(0.0f).setInterpolator(new AccelerateInterpolator()).setDuration(600);
                    sloganLineEn.animate().alpha(0.0f).setInterpolator(new AccelerateInterpolator()).setDuration(600);
                    slogan1.animate().alpha(0.0f).setInterpolator(new AccelerateInterpolator()).setDuration(600);
                    slogan2.animate().alpha(0.0f).setInterpolator(new AccelerateInterpolator()).setDuration(600);
                    sloganLine.animate().alpha(0.0f).setInterpolator(new AccelerateInterpolator()).setDuration(600);
                    // Unlocks 650 ms after the fades start, just after the 600 ms slogan fades
                    // have ended.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isWeCanChangeState = true;
                        }
                    },650);
                }
            },videoview.getDuration()-videoview.getCurrentPosition());
        }else{
            isWeCanChangeState = false;
            mCircleBg.setVisibility(View.INVISIBLE);
            mTaskError.setVisibility(View.VISIBLE);
            mErrorBg.setVisibility(View.VISIBLE);

            slogan1En.setVisibility(View.INVISIBLE);
            slogan2En.setVisibility(View.INVISIBLE);
            sloganLineEn.setVisibility(View.INVISIBLE);
            slogan1.setVisibility(View.INVISIBLE);
            slogan2.setVisibility(View.INVISIBLE);
            sloganLine.setVisibility(View.INVISIBLE);

            slogan1Err.setVisibility(View.VISIBLE);
            slogan2Err.setVisibility(View.VISIBLE);
            sloganLineErr.setVisibility(View.VISIBLE);
            // Below API 12, the error look keeps the enabled button image.
            mTaskButton.setImageResource(R.drawable.ic_main_button_enabled);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isWeCanChangeState = true;
                }
            },650);
        }
    }

    /**
     * Ignores repeated error broadcasts while the error look is already drawn, so the wait and
     * fades are not queued twice.
     */
    private BroadcastReceiver drawError = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (currentStateOnFragmentsScreen != 2) {
                onError();
            }
        }
    };

    @TargetApi(12)
    public void onErrorGone(){
        if(Build.VERSION.SDK_INT >= 12){
            isWeCanChangeState = false;
            if (isMyServiceRunning(TaskService.class)) {
                currentStateOnFragmentsScreen = 1;
                mTaskError.animate().alpha(0.0f).setInterpolator(new AccelerateInterpolator()).setDuration(300);
                mErrorBg.animate().alpha(0.0f).setInterpolator(new AccelerateInterpolator()).setDuration(300);

                // Restarts the video only after the 300 ms error fade has ended. If playback did
                // not begin, for example because the player is not prepared yet, the overlay
                // covers the video until onPrepared hides it.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        videoview.start();
                        if (!videoview.isPlaying())
                            videoviewOverlay.setVisibility(View.VISIBLE);
                    }
                }, 300);

                slogan1Err.animate().alpha(0.0f).setInterpolator(new AccelerateInterpolator()).setDuration(600);
                slogan2Err.animate().alpha(0.0f).setInterpolator(new AccelerateInterpolator()).setDuration(600);
                sloganLineErr.animate().alpha(0.0f).setInterpolator(new AccelerateInterpolator()).setDuration(600);

                slogan1En.animate().alpha(1.0f).setInterpolator(new AccelerateInterpolator()).setDuration(600);
                slogan2En.animate().alpha(1.0f).setInterpolator(new AccelerateInterpolator()).setDuration(600);
                sloganLineEn.animate().alpha(1.0f).setInterpolator(new AccelerateInterpolator()).setDuration(600);
                slogan1.animate().alpha(0.0f).setInterpolator(new AccelerateInterpolator()).setDuration(600);
                slogan2.animate().alpha(0.0f).setInterpolator(new AccelerateInterpolator()).setDuration(600);
                sloganLine.animate().alpha(0.0f).setInterpolator(new AccelerateInterpolator()).setDuration(600);

            } else {
                currentStateOnFragmentsScreen = 0;
                // Pauses at once, then waits 300 ms, until the button has faded back in, before
                // making the video fully transparent.
                videoview.pause();


                mTaskError.animate().alpha(0.0f).setInterpolator(new AccelerateInterpolator()).setDuration(300);
                mErrorBg.animate().alpha(0.0f).setInterpolator(new AccelerateInterpolator()).setDuration(300);
                mTaskButton.animate().alpha(1.0f).setInterpolator(new AccelerateInterpolator()).setDuration(300);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        videoview.setAlpha(0f);
                    }
                }, 300);

                slogan1Err.animate().alpha(0.0f).setInterpolator(new AccelerateInterpolator()).setDuration(600);
                slogan2Err.animate().alpha(0.0f).setInterpolator(new AccelerateInterpolator()).setDuration(600);
                sloganLineErr.animate().alpha(0.0f).setInterpolator(new AccelerateInterpolator()).setDuration(600);
                slogan1En.animate().alpha(0.0f).setInterpolator(new AccelerateInterpolator()).setDuration(600);
                slogan2En.animate().alpha(0.0f).setInterpolator(new AccelerateInterpolator()).setDuration(600);
                sloganLineEn.animate().alpha(0.0f).setInterpolator(new AccelerateInterpolator()).setDuration(600);
                slogan1.animate().alpha(1.0f).setInterpolator(new AccelerateInterpolator()).setDuration(600);
                slogan2.animate().alpha(1.0f).setInterpolator(new AccelerateInterpolator()).setDuration(600);
                sloganLine.animate().alpha(1.0f).setInterpolator(new AccelerateInterpolator()).setDuration(600);
                mCircleBg.animate().scaleX(1.0f).scaleY(1.0f).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(600);
            }
            // Both API 12+ branches share this unlock. It fires 650 ms after the fades start,
            // after the longest 600 ms animation.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isWeCanChangeState = true;
                }
            }, 650);
        }else{
            // Below API 12, applies the same visibility and button-image swaps as onServiceOn or
            // onServiceOff.
            isWeCanChangeState = false;
            if (isMyServiceRunning(TaskService.class)) {
                currentStateOnFragmentsScreen = 1;
                mCircleBg.setVisibility(View.VISIBLE);
                mTaskError.setVisibility(View.INVISIBLE);
                mErrorBg.setVisibility(View.INVISIBLE);

                slogan1En.setVisibility(View.VISIBLE);
                slogan2En.setVisibility(View.VISIBLE);
                sloganLineEn.setVisibility(View.VISIBLE);
                slogan1.setVisibility(View.INVISIBLE);
                slogan2.setVisibility(View.INVISIBLE);
                sloganLine.setVisibility(View.INVISIBLE);

                slogan1Err.setVisibility(View.INVISIBLE);
                slogan2Err.setVisibility(View.INVISIBLE);
                sloganLineErr.setVisibility(View.INVISIBLE);
                mTaskButton.setImageResource(R.drawable.ic_main_button_enabled);
            } else {
                currentStateOnFragmentsScreen = 0;
                mCircleBg.setVisibility(View.INVISIBLE);
                mTaskError.setVisibility(View.INVISIBLE);
                mErrorBg.setVisibility(View.INVISIBLE);

                slogan1En.setVisibility(View.INVISIBLE);
                slogan2En.setVisibility(View.INVISIBLE);
                sloganLineEn.setVisibility(View.INVISIBLE);
                slogan1.setVisibility(View.VISIBLE);
                slogan2.setVisibility(View.VISIBLE);
                sloganLine.setVisibility(View.VISIBLE);

                slogan1Err.setVisibility(View.INVISIBLE);
                slogan2Err.setVisibility(View.INVISIBLE);
                sloganLineErr.setVisibility(View.INVISIBLE);
                mTaskButton.setImageResource(R.drawable.ic_main_button_disabled);
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isWeCanChangeState = true;
                }
            }, 650);
        }
    }

    /**
     * Routes an enabled-status broadcast by the drawn look. From error it calls onErrorGone; from
     * off it calls onServiceOn, which starts the service if it is not running. When the on look is
     * already drawn, it only restarts a stopped video.
     */
    private BroadcastReceiver drawNormalEnabled = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (currentStateOnFragmentsScreen == 2) {
                onErrorGone();
            } else if (currentStateOnFragmentsScreen != 1) {
                onServiceOn();
            } else if (Build.VERSION.SDK_INT >= 12) {
                try {
                    // After onPause's stopPlayback, resume reopens the video before start. The
                    // overlay is shown if playback still has not begun.
                    if (!videoview.isPlaying()) {
                        videoview.resume();
                        videoview.start();
                        if (!videoview.isPlaying())
                            videoviewOverlay.setVisibility(View.VISIBLE);
                    }
                }catch (Exception e){e.printStackTrace();}
            }
        }
    };

    /**
     * Routes a disabled-status broadcast: from error it calls onErrorGone, and from on it calls
     * onServiceOff, which stops the service if it is running. The off look ignores it.
     */
    private BroadcastReceiver drawNormalDisabled = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (currentStateOnFragmentsScreen == 2) {
                onErrorGone();
            } else if (currentStateOnFragmentsScreen != 0) {
                onServiceOff();
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        if (adView != null)
            adView.pause();
        try{
        TaskFragment.this.getActivity().unregisterReceiver(hideAnyDialog);
        TaskFragment.this.getActivity().unregisterReceiver(drawError);
        TaskFragment.this.getActivity().unregisterReceiver(drawNormalEnabled);
        TaskFragment.this.getActivity().unregisterReceiver(drawNormalDisabled);
        }catch (Exception e){
            e.printStackTrace();
        }

        // Stopping playback releases the video player; drawNormalEnabled and onResume cover or
        // restart the video afterwards.
        if (Build.VERSION.SDK_INT >= 12){
                try {
                    videoview.stopPlayback();
                } catch (Exception e) {e.printStackTrace();}

        }
    }


    @TargetApi(12)
    @Override
    public void onResume() {
        super.onResume();
        setTitle(getString(R.string.task));

        // If banners were switched off while the fragment was away, the existing banner is
        // detached, hidden and released instead of resumed.
        if (adView != null){
            adView.resume();
            Boolean bShowADs = sPref.getBoolean("preferences:show_banner_advertisement", false);
            if (!bShowADs) {
                if (adView != null)
                    if (adView.getParent()!=null)
                        ((ViewGroup)this.adView.getParent()).removeView(this.adView);

                adLayout.removeAllViews();
                adLayout.setVisibility(View.GONE);
                if (adView != null)
                    adView.destroy();
            }
        }

        // Each receiver listens for one action string. Registration comes before any status
        // request below, so the reply broadcasts can reach them.
        try{
            TaskFragment.this.getActivity().registerReceiver(hideAnyDialog, new IntentFilter("intent_name:hide_any_dialog"));
            TaskFragment.this.getActivity().registerReceiver(drawError, new IntentFilter("intent_name:draw_error"));
            TaskFragment.this.getActivity().registerReceiver(drawNormalEnabled, new IntentFilter("intent_name:draw_normal_enabled"));
            TaskFragment.this.getActivity().registerReceiver(drawNormalDisabled, new IntentFilter("intent_name:draw_normal_disabled"));
        }catch (Exception e){
            e.printStackTrace();
        }

        // With the service running and a non-off look drawn, it asks for the current status by
        // broadcast right away. With the off look drawn, the request waits 700 ms and is skipped
        // if the fragment has detached by then.
        if (isMyServiceRunning(TaskService.class)){
            if (currentStateOnFragmentsScreen != 0){
                getActivity().sendBroadcast(new Intent("intent_name:ask_current_status"));
                if (Build.VERSION.SDK_INT >= 12) {
                    // On the on look, a video that onPause stopped is not playing, so the overlay
                    // is shown over it.
                    if (currentStateOnFragmentsScreen == 1) {
                        try{
                            if (!videoview.isPlaying())
                             videoviewOverlay.setVisibility(View.VISIBLE);
                        }catch (Exception e){e.printStackTrace();}
                    }
                }
            }else {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(getActivity()!=null)
                            getActivity().sendBroadcast(new Intent("intent_name:ask_current_status"));
                    }
                }, 700);
            }
        }else{
            // If the service is not running but the look is not off, it snaps to the off look
            // immediately, using zero-duration animations and direct alpha and scale sets. This
            // path takes no lock and posts no delayed steps.
            if (currentStateOnFragmentsScreen != 0) {
                currentStateOnFragmentsScreen = 0;
                if (Build.VERSION.SDK_INT >= 12) {
                    mTaskError.animate().alpha(0.0f).setInterpolator(new AccelerateInterpolator()).setDuration(0);
                    mErrorBg.animate().alpha(0.0f).setInterpolator(new AccelerateInterpolator()).setDuration(0);
                    mTaskButton.animate().alpha(1.0f).setInterpolator(new AccelerateInterpolator()).setDuration(0);

                    videoview.setAlpha(0f);

                    slogan1Err.setAlpha(0.0f);
                    slogan2Err.setAlpha(0.0f);
                    sloganLineErr.animate().alpha(0.0f).setInterpolator(new AccelerateInterpolator()).setDuration(0);
                    slogan1En.setAlpha(0.0f);
                    slogan2En.setAlpha(0.0f);
                    sloganLineEn.animate().alpha(0.0f).setInterpolator(new AccelerateInterpolator()).setDuration(0);
                    slogan1.setAlpha(1.0f);
                    slogan2.setAlpha(1.0f);
                    sloganLine.animate().alpha(1.0f).setInterpolator(new AccelerateInterpolator()).setDuration(0);
                    mCircleBg.setScaleX(1.0f);
                    mCircleBg.setScaleY(1.0f);
                } else {
                    mCircleBg.setVisibility(View.INVISIBLE);
                    mTaskError.setVisibility(View.INVISIBLE);
                    mErrorBg.setVisibility(View.INVISIBLE);

                    slogan1En.setVisibility(View.INVISIBLE);
                    slogan2En.setVisibility(View.INVISIBLE);
                    sloganLineEn.setVisibility(View.INVISIBLE);
                    slogan1.setVisibility(View.VISIBLE);
                    slogan2.setVisibility(View.VISIBLE);
                    sloganLine.setVisibility(View.VISIBLE);

                    slogan1Err.setVisibility(View.INVISIBLE);
                    slogan2Err.setVisibility(View.INVISIBLE);
                    sloganLineErr.setVisibility(View.INVISIBLE);
                    mTaskButton.setImageResource(R.drawable.ic_main_button_disabled);
                }
            }
        }
    }

    @TargetApi(12)
    public void onServiceOff() {
        currentStateOnFragmentsScreen = 0;
        if (isMyServiceRunning(TaskService.class))
            getActivity().stopService(new Intent(getActivity(), TaskService.class));

        if (Build.VERSION.SDK_INT >= 12) {
            isWeCanChangeState = false;

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A transition that came meanwhile has drawn its own look.
                    if (currentStateOnFragmentsScreen != 0) return;
                    // Pauses right away but waits 300 ms, until the button has faded back in,
                    // before making the video fully transparent.
                    videoview.pause();
                    mTaskError.animate().alpha(0.0f).setInterpolator(new AccelerateInterpolator()).setDuration(300);
                    mErrorBg.animate().alpha(0.0f).setInterpolator(new AccelerateInterpolator()).setDuration(300);
                    mTaskButton.animate().alpha(1.0f).setInterpolator(new AccelerateInterpolator()).setDuration(300);

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            videoview.setAlpha(0f);
                        }
                    }, 300);

                    slogan1Err.animate().alpha(0.0f).setInterpolator(new AccelerateInterpolator()).setDuration(600);
                    slogan2Err.animate().alpha(0.0f).setInterpolator(new AccelerateInterpolator()).setDuration(600);
                    sloganLineErr.animate().alpha(0.0f).setInterpolator(new AccelerateInterpolator()).setDuration(600);
                    slogan1En.animate().alpha(0.0f).setInterpolator(new AccelerateInterpolator()).setDuration(600);
                    slogan2En.animate().alpha(0.0f).setInterpolator(new AccelerateInterpolator()).setDuration(600);
                    sloganLineEn.animate().alpha(0.0f).setInterpolator(new AccelerateInterpolator()).setDuration(600);
                    slogan1.animate().alpha(1.0f).setInterpolator(new AccelerateInterpolator()).setDuration(600);
                    slogan2.animate().alpha(1.0f).setInterpolator(new AccelerateInterpolator()).setDuration(600);
                    sloganLine.animate().alpha(1.0f).setInterpolator(new AccelerateInterpolator()).setDuration(600);

                    // Shrinks the circle from its full-screen scale back to 1 over the same 600 ms
                    // as the slogan fades.
                    mCircleBg.animate().scaleX(1.0f).scaleY(1.0f).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(600);

                    // Unlocks 650 ms after the delayed fades start, so taps stay blocked from the
                    // moment of the call until then.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isWeCanChangeState = true;
                        }
                    }, 650);
                }
            },videoview.getDuration()-videoview.getCurrentPosition());
        } else {
            isWeCanChangeState = false;
            mCircleBg.setVisibility(View.INVISIBLE);
            mTaskError.setVisibility(View.INVISIBLE);
            mErrorBg.setVisibility(View.INVISIBLE);

            slogan1En.setVisibility(View.INVISIBLE);
            slogan2En.setVisibility(View.INVISIBLE);
            sloganLineEn.setVisibility(View.INVISIBLE);
            slogan1.setVisibility(View.VISIBLE);
            slogan2.setVisibility(View.VISIBLE);
            sloganLine.setVisibility(View.VISIBLE);

            slogan1Err.setVisibility(View.INVISIBLE);
            slogan2Err.setVisibility(View.INVISIBLE);
            sloganLineErr.setVisibility(View.INVISIBLE);
            mTaskButton.setImageResource(R.drawable.ic_main_button_disabled);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isWeCanChangeState = true;
                }
            }, 650);
        }
    }

    @TargetApi(12)
    public void onServiceOn() {
        currentStateOnFragmentsScreen = 1;
        if (!isMyServiceRunning(TaskService.class))
            getActivity().startService(new Intent(getActivity(), TaskService.class));

        if (Build.VERSION.SDK_INT >= 12) {

            isWeCanChangeState = false;
            // Computed lazily on the first on transition, when the activity and its display are
            // available, and reused after that.
            if(mFullScreenScale<=0)
                mFullScreenScale = getMeasureScale();
            mTaskError.animate().alpha(0.0f).setInterpolator(new AccelerateInterpolator()).setDuration(300);
            mErrorBg.animate().alpha(0.0f).setInterpolator(new AccelerateInterpolator()).setDuration(300);

            slogan1En.animate().alpha(1.0f).setInterpolator(new AccelerateInterpolator()).setDuration(600);
            slogan2En.animate().alpha(1.0f).setInterpolator(new AccelerateInterpolator()).setDuration(600);
            sloganLineEn.animate().alpha(1.0f).setInterpolator(new AccelerateInterpolator()).setDuration(600);
            slogan1.animate().alpha(0.0f).setInterpolator(new AccelerateInterpolator()).setDuration(600);
            slogan2.animate().alpha(0.0f).setInterpolator(new AccelerateInterpolator()).setDuration(600);
            sloganLine.animate().alpha(0.0f).setInterpolator(new AccelerateInterpolator()).setDuration(600);

            slogan1Err.animate().alpha(0.0f).setInterpolator(new AccelerateInterpolator()).setDuration(600);
            slogan2Err.animate().alpha(0.0f).setInterpolator(new AccelerateInterpolator()).setDuration(600);
            sloganLineErr.animate().alpha(0.0f).setInterpolator(new AccelerateInterpolator()).setDuration(600);

            // Grows the circle over 600 ms until its diameter is twice the screen's longest side.
            mCircleBg.animate().scaleX(mFullScreenScale).scaleY(mFullScreenScale).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(600);

            videoview.start();
            // After 300 ms, it hides the button, rewinds and shows the video so it becomes visible
            // from its first frame, and shows the overlay if playback has not begun.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mTaskButton.animate().alpha(0.0f).setInterpolator(new AccelerateInterpolator()).setDuration(300);
                    videoview.seekTo(0);
                    videoview.setAlpha(1f);
                    if (!videoview.isPlaying())
                        videoviewOverlay.setVisibility(View.VISIBLE);
                }
            }, 300);
            // Unlocks 650 ms after the transition starts, after the 600 ms scale and fades have
            // ended.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isWeCanChangeState = true;
                }
            }, 650);
        } else {
            isWeCanChangeState = false;
            mCircleBg.setVisibility(View.VISIBLE);
            mTaskError.setVisibility(View.INVISIBLE);
            mErrorBg.setVisibility(View.INVISIBLE);

            slogan1En.setVisibility(View.VISIBLE);
            slogan2En.setVisibility(View.VISIBLE);
            sloganLineEn.setVisibility(View.VISIBLE);
            slogan1.setVisibility(View.INVISIBLE);
            slogan2.setVisibility(View.INVISIBLE);
            sloganLine.setVisibility(View.INVISIBLE);

            slogan1Err.setVisibility(View.INVISIBLE);
            slogan2Err.setVisibility(View.INVISIBLE);
            sloganLineErr.setVisibility(View.INVISIBLE);
            // Below API 12, the on look switches the button to the enabled image; the off look
            // switches it back to the disabled image.
            mTaskButton.setImageResource(R.drawable.ic_main_button_enabled);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isWeCanChangeState = true;
                }
            }, 650);
        }
    }
}
