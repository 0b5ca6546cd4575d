/*
 * Fills the whole screen with a new WebView and loads the address that getPageUrl returns;
 * subclasses override only that hook, and here it is the "img_url" extra.
 */
package com.selnevik.dongguk.library;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows one page in a WebView: here the seat map whose address SeatMenuActivity passes as the
 * "img_url" extra. NoticeMapActivity and SearchMapActivity show their pages the same way.
 */
public class SeatMapActivity extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		WebView web = new WebView(this);
		setContentView(web);
		web.loadUrl(getPageUrl());
	}

	/* 보여줄 페이지 주소 */
	protected String getPageUrl()
	{
		return getIntent().getStringExtra("img_url");
	}
}
