package com.mellavo.pao.company;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.pao.R;
import com.mellavo.pao.data.model.Company;
import com.mellavo.pao.info.InfoAdapter;
import com.mellavo.pao.info.InfoListActivity;
import com.mellavo.pao.ui.WebActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The partners or the exhibitors: the launcher passes the node (Company.PARTNER_KEY_NODE or
 * EXHIBITOR_KEY_NODE) and the entry's title. Rows show logo, name and category label, in
 * Company.Sorter order, and open the company's web page.
 */
public class CompaniesActivity extends InfoListActivity {
    private String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActionBar(true, getIntent().getStringExtra("com.mellavo.eesy.EXTRA_TITLE"));

        path = getIntent().getStringExtra("com.mellavo.eesy.EXTRA_KEY_ID");
        if (!Company.PARTNER_KEY_NODE.equals(path) && !Company.EXHIBITOR_KEY_NODE.equals(path)) {
            Toast.makeText(this, getString(R.string.error_invalid_data), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected DatabaseReference query(DatabaseReference root, ValueEventListener listener) {
        return Company.query(root, path, listener);
    }

    @Override
    protected List<InfoAdapter.Row> parseRows(DataSnapshot dataSnapshot) {
        List<Company> companies = new ArrayList<>();
        for (DataSnapshot data : dataSnapshot.getChildren()) {
            companies.add(Company.parse(data));
        }
        Collections.sort(companies, new Company.Sorter());

        List<InfoAdapter.Row> rows = new ArrayList<>();
        for (Company company : companies) {
            // A company with a web page opens it, titled with its name; one without opens nothing.
            Intent intent = null;
            if (!TextUtils.isEmpty(company.webUrl)) {
                intent = new Intent(this, WebActivity.class);
                intent.putExtra("url", company.webUrl);
                intent.putExtra("com.mellavo.eesy.EXTRA_TITLE", company.name);
            }
            rows.add(new InfoAdapter.Row(company.logoUrl, R.drawable.ic_image_default_small,
                    company.name, company.categoryLabel, null, intent));
        }
        return rows;
    }
}
