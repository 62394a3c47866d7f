package com.mellavo.pao.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.mellavo.pao.R;
import com.mellavo.pao.data.model.Event;

/**
 * Shows the page of the "url" extra under a Toolbar titled by "com.mellavo.eesy.EXTRA_TITLE"
 * (evaluations, event feedback, privacy policy, terms). Without a url it shows an error toast and
 * closes.
 */
public class WebActivity extends FirebaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.container_toolbar_fragment);
        setupActionBar(true, getIntent().getStringExtra("com.mellavo.eesy.EXTRA_TITLE"));

        String url = getIntent().getStringExtra("url");
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(this, getString(R.string.error_invalid_data), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        WebView webView = new WebView(this);
        // Forms need scripts, and their links stay in this screen.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        ((ViewGroup) findViewById(R.id.main_container)).addView(webView);
        webView.loadUrl(url);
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
