/*
 * Supplies the pages of a ViewPager from a fixed switch: position 0 builds a new
 * SCREENTOUCH_ScreenShotFragment and position 1 a new SCREENTOUCH_ScreenRecordingFragment. The
 * page count comes from the caller, not from the switch.
 */
package com.obnotra.screenshotcapture.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import com.obnotra.screenshotcapture.fragment.SCREENTOUCH_ScreenRecordingFragment;
import com.obnotra.screenshotcapture.fragment.SCREENTOUCH_ScreenShotFragment;

public class SCREENTOUCH_MyAdapter extends FragmentPagerAdapter {
    private int numOfTabs;

    public SCREENTOUCH_MyAdapter(FragmentManager fm, int numberOfTabs) {
        // With this behavior only the visible fragment is resumed; off-screen pages stay at most
        // started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.numOfTabs = numberOfTabs;
    }


    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new SCREENTOUCH_ScreenShotFragment();
            case 1:
                return new SCREENTOUCH_ScreenRecordingFragment();
            default:
                // Any position other than 0 or 1 gets null.
                return null;
        }
    }

    @Override
    public int getCount() {
        return numOfTabs;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Reporting POSITION_NONE for every object makes notifyDataSetChanged tear down and
        // rebuild each page instead of keeping it in place.
        return PagerAdapter.POSITION_NONE;
    }
}
