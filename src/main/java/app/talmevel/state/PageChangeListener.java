/*
 * Tab change handler in which only onPageSelected does anything. On every selection it shows the
 * action bar again.
 */
package app.talmevel.state;

import androidx.viewpager.widget.ViewPager;

import app.bravevel.support.ScrollUtils;

import com.welbeto.songnote.ui.ixdevan.TalmeVelActivity;

import java.util.Objects;

public class PageChangeListener implements ViewPager.OnPageChangeListener {

    public final TalmeVelActivity activity;

    public PageChangeListener(final TalmeVelActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // On page 1 the audio fragment hides its buttons and the info fragment hides its
        // instrument button.
        if (position == 1){
            this.activity.audioFragment.resetButtons();
            this.activity.infoFragment.hideInstrumentButton();
            Objects.requireNonNull(this.activity.jalrinoFragment);
        } else if (position == 0) {
            // On page 0 the pager's current item is handed to setActiveTab.
            TalmeVelActivity.setActiveTab(this.activity, this.activity.viewPager.getCurrentItem());
        }
        ScrollUtils.showActionBar(this.activity);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

}
