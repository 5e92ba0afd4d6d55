/*
 * Shows a web page inside the app: the URL comes from the launching intent's web_url extra, the
 * WebView loads it, and the back button closes the screen.
 */
package com.fenvoria.fsymanage;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

/**
 * 打开消息中的链接（extra "web_url"）
 */
public class WebView_Test extends Activity {

	private Button btn_bar_back;
	private TextView tv_title;
	private WebView webview;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set first, because the findViewById lookups below search this layout
		// and would return null without it.
		setContentView(R.layout.activity_web_view_test);

		btn_bar_back = (Button) findViewById(R.id.btn_bar_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		webview = (WebView) findViewById(R.id.webview);

		tv_title.setText("消息详情");

		btn_bar_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 页面内的链接仍在本界面打开
		webview.setWebViewClient(new WebViewClient());
		webview.loadUrl(getIntent().getStringExtra("web_url"));
	}
}
