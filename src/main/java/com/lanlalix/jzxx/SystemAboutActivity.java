package com.lanlalix.jzxx;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

public class SystemAboutActivity extends SuperActivity implements View.OnClickListener {
	
	private Button navBack;
	
	private WebView webView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_about_layout);
		initView();
		
	}
	
	private void initView(){
		navBack = (Button) findViewById(R.id.second_nav_back);
		navBack.setOnClickListener(this);
		
		webView = (WebView) findViewById(R.id.webview_copyright);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);

		// Loaded from the assets packaged with the app, so it needs no network.
		webView.loadUrl("file:///android_asset/copyright.html");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.second_nav_back:
			finish();
			break;

		default:
			break;
		}
	}
}
