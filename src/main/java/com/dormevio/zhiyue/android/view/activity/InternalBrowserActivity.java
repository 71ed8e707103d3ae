package com.dormevio.zhiyue.android.view.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.view.activity.factory.InternalBrowserFactory;

/**
 * The in-app browser: shows the page InternalBrowserFactory gives, with the device's cookie when
 * asked. A page of the app's server that ends a sign-in goes to its done address with a result:
 * the browser then closes with it (0 as RESULT_OK, any other code as it is).
 */
public class InternalBrowserActivity extends FrameActivity implements FrameActivity.FrameHeader1btn {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.internal_browser);
		((TextView) findViewById(R.id.header_title)).setText(InternalBrowserFactory.getTitle(getIntent()));
		String url = InternalBrowserFactory.getUrl(getIntent());
		if (InternalBrowserFactory.isNeedCookie(getIntent())) {
			// The cookie is set for the page's own URL before loadUrl, so the first request
			// already carries the device id.
			CookieManager.getInstance().setCookie(url,
					"device=" + ((ZhiyueApplication) getApplication()).getUserSettings().getDeviceId());
		}
		WebView web = (WebView) findViewById(R.id.browser_web);
		web.getSettings().setJavaScriptEnabled(InternalBrowserFactory.isJavaScript(getIntent()));
		web.getSettings().setBuiltInZoomControls(InternalBrowserFactory.isZoom(getIntent()));
		if (InternalBrowserFactory.getUserAgent(getIntent()) != null) {
			web.getSettings().setUserAgentString(InternalBrowserFactory.getUserAgent(getIntent()));
		}
		web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Any other address returns false and loads in this WebView as usual.
				if (!url.startsWith(ZhiyueUrl.genSnsDoneUrl())) {
					return false;
				}
				// The done address is expected to carry an integer result; parseInt accepts
				// nothing else.
				int result = Integer.parseInt(Uri.parse(url).getQueryParameter("result"));
				// For example, result=0 closes with RESULT_OK (-1), and result=3 closes with 3.
				setResult(result == 0 ? RESULT_OK : result);
				finish();
				// Returning true keeps the WebView from loading the done address itself.
				return true;
			}
		});
		web.loadUrl(url);
	}

	@Override
	public void btnActionHeaderLeft(View header) {
		finish();
	}
}
