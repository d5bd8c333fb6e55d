/*
 * Displays a web page whose URL and title come from the launching intent. JavaScript is enabled,
 * the cache is bypassed, and a bottom bar jumps to other screens. A progress dialog with a
 * spinning image stays up until a page finishes loading. A load error shows a toast plus an alert
 * with the error description. Leaving through the hardware back key or the nav back button deletes
 * the app cache directory's files and the WebView database files before finishing.
 */
package com.lanlalix.jzxx;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlalix.jzxx.util.DialogUtil;

import java.io.File;

public class LingJiaoActivity extends SuperActivity implements View.OnClickListener {
	private Button nvaBackBtn;
	private WebView webView;
	private Dialog progressDialog;

	  /** 唯一的一个Alert对话框 */
    private AlertDialog alertDialog;
    private Button bottomBarIndexBtn;
	private Button bottomBarLocationBtn;
	private Button bottomBarFindPerson;
	private Button bottomBarSetting;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lingjiao_layout);
		webView = ((WebView) findViewById(R.id.webview));
		this.progressDialog = DialogUtil.createProgressDialog(this,
				"努力加载，请稍后...");
		// The dialog's layout must contain progress_img. The animation starts before show so the
		// image is already spinning when the dialog appears.
		ImageView img = (ImageView) this.progressDialog
				.findViewById(R.id.progress_img);
		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.progress_anim);
		img.startAnimation(animation);
		this.progressDialog.show();
		 // One alert is created up front and reused for every load error. Later errors overwrite
		 // its title and message instead of opening more dialogs.
		 alertDialog = new AlertDialog.Builder(this).create();  
		webView.setWebViewClient(new MyWebViewClient());
		WebSettings webSettings = webView.getSettings();
		// LOAD_NO_CACHE makes every load go to the network and ignore cached copies.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// 设置WebView支持多窗口
		webView.getSettings().setSupportMultipleWindows(true);
		webView.setWebChromeClient(new WebChromeClient());
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webSettings.setJavaScriptEnabled(true);
		Intent intent = getIntent();
		String url = intent.getStringExtra("url");
		String title = intent.getStringExtra("title");
		webView.loadUrl(url);
		webView.setWebViewClient(new MyWebViewClient());
		TextView mainTv = (TextView) findViewById(R.id.main_title);
		mainTv.setText(title);
		initBottomBar();
		nvaBackBtn = (Button) findViewById(R.id.second_nav_back);
		nvaBackBtn.setOnClickListener(this);
	}
	
	// 初始化底部菜单
	public void initBottomBar() {
		bottomBarIndexBtn = (Button) findViewById(R.id.bottom_bar_index);
		bottomBarLocationBtn = (Button) findViewById(R.id.bottom_bar_location);
		bottomBarFindPerson = (Button) findViewById(R.id.bottom_bar_findperson);
		bottomBarSetting = (Button) findViewById(R.id.bottom_bar_setting);

		bottomBarIndexBtn.setOnClickListener(this);
		bottomBarLocationBtn.setOnClickListener(this);
		bottomBarFindPerson.setOnClickListener(this);
		bottomBarSetting.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.second_nav_back:
			closeWebKitCash();
			this.finish();
			break;
		// 底部导航
		case R.id.bottom_bar_index:
			
			// Each bottom-bar entry opens its screen through moveToActivity with false and then
			// applies the same slide-in/slide-out transition.
			moveToActivity(MainActivity.class, false);
			this.overridePendingTransition(R.anim.slide_right_in,
					R.anim.slide_left_out);

			break;
		case R.id.bottom_bar_location:
			
			moveToActivity(MyLocationActivity.class, false);
			this.overridePendingTransition(R.anim.slide_right_in,
					R.anim.slide_left_out);
			break;

		case R.id.bottom_bar_findperson:
			moveToActivity(ContactActivity.class, false);
			this.overridePendingTransition(R.anim.slide_right_in,
					R.anim.slide_left_out);
			break;

		case R.id.bottom_bar_setting:
			moveToActivity(SystemSettingActivity.class, false);
			this.overridePendingTransition(R.anim.slide_right_in,
					R.anim.slide_left_out);
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isFinsh;
		// Only the first back press finishes the activity. Auto-repeat events from a held key and
		// all other keys go to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			closeWebKitCash();
			this.finish();
			isFinsh = true;
		} else {
			isFinsh = super.onKeyDown(keyCode, event);
		}
		return isFinsh;
	}

	class MyWebViewClient extends WebViewClient {
		/**
		 * Returning true after loading the URL here keeps every followed link inside this WebView
		 * rather than handing it to another app.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		/**
		 * This can fire once per loaded page, so the isShowing check keeps later pages from
		 * dismissing the dialog again.
		 */
		public void onPageFinished(WebView view, String url) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

		}

		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			 
			Toast.makeText(LingJiaoActivity.this, "加载出错！",
					Toast.LENGTH_LONG).show();
			  alertDialog.setTitle("消息");  
			  alertDialog.setMessage(description);  
			  // The listener does nothing; pressing OK only closes the alert, which an AlertDialog
			  // button does by default.
			  alertDialog.setButton("OK", new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialog,
						int which) {
				} 
				  
			  }); 
			  alertDialog.show(); 

		}
	}
	/**
	 * Deletes each entry directly under the cache directory and then the directory itself.
	 * File.delete removes only files and empty directories, so a subdirectory that still has
	 * contents, and therefore its parent, are left in place.
	 */
	public void closeWebKitCash() {  
	    File file = getCacheDir();  
	    if (file != null && file.exists() && file.isDirectory()) {  
	        for (File item : file.listFiles()) {  
	            item.delete();  
	        }  
	        file.delete();  
	    }  
	    // deleteDatabase removes the named database and its files and returns false when none
	    // exists. The result is ignored.
	    deleteDatabase("webview.db");  
	    deleteDatabase("webviewCache.db");  
	}  

}
