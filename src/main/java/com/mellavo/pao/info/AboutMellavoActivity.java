package com.mellavo.pao.info;

import com.mellavo.pao.R;

/**
 * The app's name and version and a line about its maker.
 */
public class AboutMellavoActivity extends AboutGanAppActivity {

    @Override
    protected int getTitleRes() {
        return R.string.navigation_about_mellavo;
    }

    @Override
    protected int getDescriptionRes() {
        return R.string.about_maker_desc;
    }
}
