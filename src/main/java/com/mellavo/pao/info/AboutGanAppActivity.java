package com.mellavo.pao.info;

import android.content.pm.PackageManager;
import android.os.Bundle;

import com.mellavo.eesylib.util.PrintException;
import com.mellavo.pao.R;
import com.mellavo.pao.data.model.Event;
import com.mellavo.pao.ui.FirebaseActivity;

/**
 * The app's name and version and a line about the app. AboutMellavoActivity shows the same with
 * its own title and a line about the app's maker.
 */
public class AboutGanAppActivity extends FirebaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.container_info_detail);
        setupActionBar(true, getString(getTitleRes()));

        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            PrintException.print(this, e);
        }
        InfoAdapter.showDetail(this, new InfoAdapter.Row(null, 0, getString(R.string.app_name),
                getString(R.string.about_version, version), null, null), getString(getDescriptionRes()));
    }

    protected int getTitleRes() {
        return R.string.navigation_about_ganapp;
    }

    protected int getDescriptionRes() {
        return R.string.about_app_desc;
    }

    @Override
    public boolean listenToEvent() {
        return false;
    }

    @Override
    public void eventOutput(Event event) {
        // do nothing
    }
}
