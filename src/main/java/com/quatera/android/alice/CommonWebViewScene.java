package com.quatera.android.alice;

import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.android.alice.framework.Platform;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.gameobject.SceneObject;
import com.quatera.android.alice.gameobject.common.CloseButton;
import com.quatera.android.alice.gameobject.common.FillRectObject;
import com.quatera.android.alice.gameobject.common.SelectiveButton;
import com.quatera.android.alice.gameobject.common.SpriteObject;
import com.quatera.android.alice.model.AtlasConstants;
import com.quatera.android.alice.model.HttpConstants;
import com.quatera.android.alice.utils.PositionUtils;

public class CommonWebViewScene extends SceneObject {
	LinearLayout layout;
	WebViewClient webClient;
	/**
	 * Created only inside the UI-thread runnable in initScene, so it stays null until that
	 * runnable runs; closeLogic checks for this.
	 */
	WebView webView;
	private SelectiveButton backButton;
	private SelectiveButton forwardButton;
	private String url;
	private RootStage root;

	public CommonWebViewScene(RootStage rootStage, String url) {
		super(rootStage);
		this.url = url;
		this.root = rootStage;
	}

	// シーンの初期化
	@Override
	public void initScene(AssetManager assetManager) {
		assetManager.load(AtlasConstants.WEBFORMATION(), TextureAtlas.class);
		// Blocks until the atlas is loaded, so the get call below cannot fail for an atlas still
		// in the queue.
		assetManager.finishLoading();

		FillRectObject mask = new FillRectObject(102);
		// Twice the game size, so the mask still covers the whole screen after it is centered.
		mask.setSize(RootStage.GAME_WIDTH * 2, RootStage.GAME_HEIGHT * 2);
		addActor(mask);
		PositionUtils.setCenter(mask);

		Group baseScene = new Group();
		addActor(baseScene);

		TextureAtlas atlas = root.assetManager.get(AtlasConstants.WEBFORMATION(), TextureAtlas.class);
		SpriteObject format = new SpriteObject(atlas.findRegion("webformation"));
		baseScene.setSize(format.getWidth() * format.getScaleX(), format.getHeight() * format.getScaleY());
		PositionUtils.setCenter(baseScene);
		baseScene.addActor(format);
		PositionUtils.setCenter(format);

		FillRectObject window = new FillRectObject(-1);
		// Two game units wider on each side than the 720x480 area the WebView is sized to.
		window.setSize(724, 484);
		baseScene.addActor(window);
		PositionUtils.setCenter(window);

		{
			backButton = new SelectiveButton(root.assetManager, AtlasConstants.COMMON(), "back01") {
				@Override
				public void onTap() {
					// WebView methods must be called on the Android UI thread, so each button tap
					// posts its work there.
					Platform.runUiThread(new Runnable() {
						@Override
						public void run() {
							if(webView.canGoBack()) {
								Platform.log("goBack");
								webView.goBack();
							}
						}
					});
				}
			};
			backButton.setSelectiveScale(0.8f, 0.88000005f);
			backButton.setColor(1, 1, 1, 0.7058824f);
			baseScene.addActor(backButton);
			PositionUtils.setLeft(backButton, 100);
			PositionUtils.setTop(backButton, 20);
		}

		{
			SelectiveButton button = new SelectiveButton(root.assetManager, AtlasConstants.COMMON(), "next01") {
				@Override
				public void onTap() {
					Platform.runUiThread(new Runnable() {
						@Override
						public void run() {
							if(webView.canGoForward()) {
								Platform.log("goForward");
								webView.goForward();
							}
						}
					});
				}
			};
			button.setSelectiveScale(0.8f, 0.88000005f);
			button.setColor(1, 1, 1, 0.7058824f);
			baseScene.addActor(button);
			PositionUtils.setLeft(button, 200);
			PositionUtils.setTop(button, 20);
			this.forwardButton = button;
		}

		// 閉じるボタン
		{
			final CloseButton button = new CloseButton(root.assetManager) {
				@Override
				public void onTap() {
					closeLogic();
				}
			};
			baseScene.addActor(button);
			PositionUtils.setRight(button, 40);
			PositionUtils.setTop(button, 0);
		}

		// This cast requires the running libGDX application to be MainActivity; its frame hosts
		// the native views.
		final MainActivity context = (MainActivity) Gdx.app;
		Platform.runUiThread(new Runnable() {
			@Override
			public void run() {
				// Scales game units to pixels by height. For example, a screen twice GAME_HEIGHT
				// tall gives scale 2, making the WebView 1440x960 px.
				float scale = (float)Gdx.graphics.getHeight() / RootStage.GAME_HEIGHT;
				int width = (int)(720 * scale);
				int height = (int)(480 * scale);

				layout = new LinearLayout(context);
				layout.setGravity(Gravity.CENTER);
				context.frame.addView( layout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT) );
				
				webClient = new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						boolean res = false;
						if(url.startsWith("file://")) {
							Platform.log("stop:" + url);
							view.stopLoading();
						} else {
							boolean isOK = isWebViewUrl(url);
							if(isOK) {
								Platform.log("show:" + url);
			            		res = super.shouldOverrideUrlLoading(view, url);
			            	} else {
			            		Platform.log("browser:" + url);
			            		view.stopLoading();
								Gdx.net.openURI(url);
			            	}
						}
						return res;
					}

					@Override
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);
						// History state is read here on the UI thread, and refreshButtons then
						// hops to the game thread to change the actors.
						refreshButtons(webView.canGoBack(), webView.canGoForward());
					}
				};

				webView = new WebView(context);
				webView.setWebViewClient(webClient);
				WebSettings settings = webView.getSettings();
				settings.setJavaScriptEnabled(true);
				webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
				webView.setBackgroundColor(0xFFAAAAAA);
				
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(width, height);
				layout.addView(webView, param);
				// Clears the memory and disk cache before loading, so each time the scene opens it
				// fetches the page fresh.
				webView.clearCache(true);
				webView.loadUrl(url);
			}			
		});
	}

	/**
	 * A plain prefix match against HttpConstants.WEBVIEW_START; the first match returns true. An
	 * empty list sends every url to the browser.
	 */
	private static boolean isWebViewUrl(String url) {
		for(String str : HttpConstants.WEBVIEW_START) {
			if(url.startsWith(str)) {
				return true;
			}
		}
		return false;
	}

	// シーンの破棄
	@Override
	public void disposeScene(AssetManager assetManager) {
		// Releases the atlas that initScene loaded.
		assetManager.unload(AtlasConstants.WEBFORMATION());
	}

	private void closeLogic() {
		root.seManager.play("button_tap2");

		// Teardown order: hide, stop loading, detach and destroy the WebView, then remove its
		// layout from the frame. closeSceneImmediate below runs on the calling thread without
		// waiting for this runnable.
		Platform.runUiThread(new Runnable() {
			@Override
			public void run() {
				if(webView != null) {
					MainActivity context = (MainActivity) Gdx.app;
					webView.setVisibility(View.INVISIBLE);
					webView.stopLoading();
					layout.removeAllViews();
					webView.removeAllViews();
					webView.destroy();

					context.frame.removeView(layout);
				}
			}			
		});
		closeSceneImmediate();
	}

	@Override
	public void onBack() {
		closeLogic();
	}

	/**
	 * Button actors belong to the stage, so their colour changes on the game thread. Alpha 1.0
	 * means history exists in that direction and 0.5 means it does not, replacing the initial
	 * 0.706 once the first page finishes.
	 */
	private void refreshButtons(final boolean back, final boolean forward) {
		Platform.runGameThread(new Runnable() {
			@Override
			public void run() {
				backButton.setColor(1, 1, 1, back ? 1.0f : 0.5f);
				forwardButton.setColor(1, 1, 1, forward ? 1.0f : 0.5f);
			}
		});
	}
}
