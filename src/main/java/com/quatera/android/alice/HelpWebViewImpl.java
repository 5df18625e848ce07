package com.quatera.android.alice;

import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.badlogic.gdx.Gdx;
import com.quatera.android.alice.framework.Environment;
import com.quatera.android.alice.framework.Platform;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.gameobject.help.HelpScene;
import com.quatera.android.alice.model.HttpConstants;

/**
 * The help page: a WebView in the activity's frame, full width, below HelpScene's top bar. Every
 * call runs on the UI thread, in order, so setVisible and remove may come before the view exists.
 */
public class HelpWebViewImpl implements Environment.HelpWebView {
	private final MainActivity activity;
	private WebView webView;

	public HelpWebViewImpl(final MainActivity activity, final RootStage rootStage) {
		this.activity = activity;
		final String url = HttpConstants.getHelpUrl(rootStage);
		Platform.runUiThread(new Runnable() {
			@Override
			public void run() {
				// Game units are mapped to pixels by height, as in CommonWebViewScene.
				float scale = (float) Gdx.graphics.getHeight() / RootStage.GAME_HEIGHT;
				int top = (int) (HelpScene.TOP_BAR_HEIGHT * scale);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.TOP);
				params.topMargin = top;
				webView = new WebView(activity);
				webView.setWebViewClient(new WebViewClient());
				activity.frame.addView(webView, params);
				webView.loadUrl(url);
			}
		});
	}

	@Override
	public void setVisible(final boolean visible) {
		Platform.runUiThread(new Runnable() {
			@Override
			public void run() {
				if (webView != null) {
					webView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
				}
			}
		});
	}

	@Override
	public void remove() {
		Platform.runUiThread(new Runnable() {
			@Override
			public void run() {
				if (webView != null) {
					webView.stopLoading();
					activity.frame.removeView(webView);
					webView.destroy();
					webView = null;
				}
			}
		});
	}
}
