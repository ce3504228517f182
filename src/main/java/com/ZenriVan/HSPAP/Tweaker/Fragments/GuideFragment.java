/*
 * Shows a three-page swipeable guide. The parent fragment inflates a layout holding a page
 * indicator and registers three TabFragment pages, each given its position in a Bundle built by
 * make. It rewrites the indicator text whenever a tab is selected. Each page reads that position
 * back from its arguments to choose its image, background colour, title and summary.
 */
package com.ZenriVan.HSPAP.Tweaker.Fragments;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ZenriVan.HSPAP.Tweaker.Base.BaseTabSwipeFragment;
import com.ZenriVan.HSPAP.Tweaker.R;
import com.actionbarsherlock.app.ActionBar;
import com.ZenriVan.SFUIFontsEverywhere.SFUIFonts;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Fragment;
import org.holoeverywhere.app.TabSwipeInterface;
import org.holoeverywhere.widget.TextView;

public class GuideFragment extends BaseTabSwipeFragment {

    /**
     * The listener registered in onHandleTabs writes to this field, so it stays null until
     * onCreateView has run.
     */
    TextView textPageIndicator;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_guide_parent);
        textPageIndicator = (TextView) v.findViewById(R.id.text_page_indicator);
        // The total of 3 is a literal that matches the three tabs added in onHandleTabs and is
        // repeated in the tab listener, so changing the page count means changing both.
        textPageIndicator.setText("1 " + getActivity().getString(R.string.of) + " " + 3);
        SFUIFonts.MEDIUM.apply(getActivity(), textPageIndicator);
        return v;
    }

    /**
     * Packs a page index under the key that TabFragment reads back; onHandleTabs passes 0, 1 and
     * 2.
     */
    private static Bundle make(int position) {
        Bundle ret = new Bundle();
        ret.putInt("bundle:guide_position", position);
        return ret;
    }

    public static class TabFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_guide);
            TextView title = (TextView) v.findViewById(R.id.title);
            TextView summary = (TextView) v.findViewById(R.id.summary);
            ImageView image = (ImageView) v.findViewById(R.id.imageView1);

            SFUIFonts.MEDIUM.apply(getActivity(), title);
            SFUIFonts.LIGHT.apply(getActivity(), summary);

            // Position 0, given to the first tab, has no case and falls to default, so the pages
            // show the zero, one and two texts in that order; any other unlisted value would also
            // show the zero page.
            switch (getArguments().getInt("bundle:guide_position")) {
                case 1:
                    image.setBackgroundResource(R.color.fragment_task_error_window_background);
                    image.setImageResource(R.drawable.ic_main_button_error);
                    title.setText(R.string.guide_one_title);
                    summary.setText(R.string.guide_one_summary);
                    break;
                case 2:
                    image.setBackgroundResource(R.color.theme_window_background);
                    image.setImageResource(R.drawable.ic_guide_settings);
                    title.setText(R.string.guide_two_title);
                    summary.setText(R.string.guide_two_summary);
                    break;
                default:
                    image.setBackgroundResource(R.color.fragment_task_blue_text_enabled);
                    image.setImageResource(R.drawable.ic_main_button_disabled);
                    title.setText(R.string.guide_zero_title);
                    summary.setText(R.string.guide_zero_summary);
                    break;
            }

            return v;
        }

    }

    @Override
    public void onHandleTabs() {
        // Labels are one-based while positions are zero-based: "#1" carries position 0, which is
        // why the indicator adds one.
        addTab("#1", TabFragment.class, make(0));
        addTab("#2", TabFragment.class, make(1));
        addTab("#3", TabFragment.class, make(2));
        // Standard navigation mode means the action bar shows no tab strip.
        getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        setOnTabSelectedListener(new TabSwipeInterface.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position) {
                // Example: selecting position 2 shows "3 of 3".
                textPageIndicator.setText((position + 1) + " "
                        + getActivity().getString(R.string.of) + " " + 3);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle(getString(R.string.guide));
    }
}
