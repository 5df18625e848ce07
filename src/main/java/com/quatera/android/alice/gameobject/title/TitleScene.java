/*
 * Builds the title screen and routes the player from it to the next scene. initScene loads the
 * three atlases listed in ATLASES and blocks until they are ready, then starts the title music and
 * lays out the background, a language-specific logo, a version label, the play/options/help
 * buttons, a credit button and a LineInfo panel. It then starts the roulette and invite-campaign
 * downloads and may show an interstitial. Tapping Play starts an action that polls, every half
 * second, the force-update state and then the device-clock state before moving to LoadingScene.
 * The option, help and credit sub-scenes turn lineInfo.isShowInfoEnabled off while open and back
 * on when they close. disposeScene releases what initScene created, so it depends on initScene
 * having run first.
 */
package com.quatera.android.alice.gameobject.title;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.quatera.android.alice.framework.PackageType;
import com.quatera.android.alice.framework.Platform;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.gameobject.SceneObject;
import com.quatera.android.alice.gameobject.common.MessageScene;
import com.quatera.android.alice.gameobject.common.SelectiveButton;
import com.quatera.android.alice.gameobject.common.SpriteObject;
import com.quatera.android.alice.gameobject.common.TextObject;
import com.quatera.android.alice.gameobject.credit.CreditScene;
import com.quatera.android.alice.gameobject.help.HelpScene;
import com.quatera.android.alice.gameobject.loading.LoadingScene;
import com.quatera.android.alice.gameobject.option.OptionScene;
import com.quatera.android.alice.model.AtlasConstants;
import com.quatera.android.alice.model.HttpConstants;
import com.quatera.android.alice.model.InviteCampaignManager;
import com.quatera.android.alice.model.api.ApiUuid;
import com.quatera.android.alice.utils.PositionUtils;

import java.util.Calendar;

public class TitleScene extends SceneObject {
	/**
	 * initScene loads this list and disposeScene unloads it, so both always handle the same
	 * atlases.
	 */
	static final String[] ATLASES = {
			AtlasConstants.TITLE(),
			AtlasConstants.BACKGROUND(),
			AtlasConstants.BUTT()
	};

	private final Group base = new Group();
	/**
	 * Created in initScene; onPlay and the three sub-scene buttons switch its isShowInfoEnabled
	 * flag.
	 */
	LineInfo lineInfo;
	TextObject ver;
	/**
	 * When true, initScene may show an interstitial once the timing test in isShowInterstitial
	 * passes.
	 */
	private final boolean checkChartboost;

	public TitleScene(final RootStage rootStage, final boolean checkChartboost) {
		super(rootStage);
		this.checkChartboost = checkChartboost;
	}

	/**
	 * Never asks for an interstitial.
	 */
	public TitleScene(final RootStage rootStage) {
		this(rootStage, false);
	}

	@Override
	public void initScene(final AssetManager assetManager) {

		// The wait layer is hidden on entry; onPlay shows it again while it waits for API results.
		rootStage.gameData.waitLayer.setVisible(false);

		for (String atlas : ATLASES) {
			assetManager.load(atlas, TextureAtlas.class);
		}
		// finishLoading blocks until every queued atlas is loaded, which the assetManager.get
		// calls below need.
		assetManager.finishLoading();

		rootStage.bgmManager.play("alice_title");

		this.addActor(base);

		base.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);

		//bg-image
		TextureAtlas atlas = assetManager.get(AtlasConstants.BACKGROUND(), TextureAtlas.class);
		SpriteObject so = new SpriteObject(atlas.findRegion("background"));
		base.addActor(so);
		// Centres base within its parent first, then centres the background within base.
		PositionUtils.setCenter(base);
		PositionUtils.setCenter(so);

		// logo
		atlas = assetManager.get(AtlasConstants.TITLE(), TextureAtlas.class);
		String key = "alice_logo_en";
		
		// Japanese, Korean and Chinese get their own logo regions; every other language keeps the
		// English key.
		switch (rootStage.gameData.lang) {
			case JA:
				key = "alice_logo_jp";
				break;
			case KO:
				key = "alice_logo_kn";
				break;
			case ZH:
				key = "alice_logo_ch";
				break;
			default:
				break;
		}
		
		
		so = new SpriteObject(atlas.findRegion(key));
		base.addActor(so);
		// Pins the logo 10 units from the top-right corner.
		PositionUtils.setRight(so, 10);
		PositionUtils.setTop(so, 10);

		ver = new TextObject(256, 32);
		String text = "ver " + Platform.getAppVersion();
		if (PackageType.isDebugModePackage()) {
			text += " /DEBUG";
		}
		ver.setText(text, 24, TextObject.TextAlign.CENTER, -1);
		ver.setColor(0, 0.25f, 0, 1);
		base.addActor(ver);
		PositionUtils.setCenter(ver);
		PositionUtils.setBottom(ver, 10);


		Group buttons = new Group();
		base.addActor(buttons);

		//playボタン
		String keySuffix = "";
		// Uses the same language mapping as the logo, but as a suffix; with the default language
		// the regions are plain "play", "options" and "help".
		switch (rootStage.gameData.lang) {
			case JA:
				keySuffix = "_jp";
				break;
			case KO:
				keySuffix = "_kn";
				break;
			case ZH:
				keySuffix = "_ch";
				break;
			default:
				break;
		}
		
		final SelectiveButton play = new SelectiveButton(assetManager, AtlasConstants.BUTT(), "play" + keySuffix) {
			@Override
			public void onTap() {
				onPlay();
			}
		};

		//optionボタン
		SelectiveButton options = new SelectiveButton(assetManager, AtlasConstants.BUTT(), "options" + keySuffix) {
			@Override
			public void onTap() {
				rootStage.seManager.play("button_tap1");
				final OptionScene optionScene = new OptionScene(rootStage) {
					@Override
					public void closeScene() {
						lineInfo.isShowInfoEnabled = true;
						super.closeScene();
					}
				};
				optionScene.showScene(false);
				// The closeScene override above turns the flag back on when the option scene
				// closes.
				lineInfo.isShowInfoEnabled = false;
			}
		};

		//helpボタン
		SelectiveButton help = new SelectiveButton(assetManager, AtlasConstants.BUTT(), "help" + keySuffix) {
			@Override
			public void onTap() {
				rootStage.seManager.play("button_tap1");
				final HelpScene help = new HelpScene(rootStage) {
					@Override
					public void closeScene() {
						lineInfo.isShowInfoEnabled = true;
						super.closeScene();
					}
				};
				help.showScene(false);
				lineInfo.isShowInfoEnabled = false;
			}
		};

		// Sizes the group so the three buttons leave a 5-unit gap: with 100x50 buttons it becomes
		// 205x105, play sits bottom-left, options top-left and help bottom-right.
		buttons.setSize(play.getWidth() + help.getWidth() + 5, play.getHeight() + options.getHeight() + 5);
		PositionUtils.setLeft(buttons, 15);
		PositionUtils.setBottom(buttons, 10);
		buttons.addActor(play);
		PositionUtils.setLeft(play, 0);
		PositionUtils.setBottom(play, 0);
		buttons.addActor(options);
		PositionUtils.setLeft(options, 0);
		PositionUtils.setTop(options, 0);
		buttons.addActor(help);
		PositionUtils.setRight(help, 0);
		PositionUtils.setBottom(help, 0);

		//クレジット
		SelectiveButton sb = new SelectiveButton(assetManager, AtlasConstants.COMMON(), "poppin_logo") {
			@Override
			public void onTap() {
				rootStage.seManager.play("button_tap2");
				final CreditScene creditScene = new CreditScene(rootStage) {
					@Override
					public void closeScene() {
						lineInfo.isShowInfoEnabled = true;
						super.closeScene();
					}
				};
				creditScene.showScene(false);
				lineInfo.isShowInfoEnabled = false;
			}
		};
		base.addActor(sb);
		// Actor.sizeBy adds 5 to both the width and the height of the credit button.
		sb.sizeBy(5);
		PositionUtils.setBottom(sb, 0);
		PositionUtils.setRight(sb, 0);

		lineInfo = new LineInfo(rootStage);
		base.addActor(lineInfo);
		lineInfo.init();
		PositionUtils.setCenter(lineInfo);
		PositionUtils.setTop(lineInfo, 0);

		// ルーレット現在情報のダウンロード
		rootStage.userData.rouletteState.loadS3();

		// 招待キャンペーンデータを取得
		InviteCampaignManager manager = new InviteCampaignManager(rootStage);
        manager.downloadCampaign();
		// Both the constructor flag and the time test must hold before the interstitial is shown.
		if (checkChartboost && isShowInterstitial()) {
			rootStage.environment.getChartboostManager().showInterstitial();
		}

	}

	private void onPlay() {
		rootStage.seManager.play("game_start");
		// A tutorial value below 100 resets the save data before the game starts.
		if (rootStage.userData.tutorial < 100) {
			rootStage.saveDataManager.reset();
		}
		lineInfo.isShowInfoEnabled = false;

		// Runs asynchronously and does not hold up the polling below.
		getInviteCode();
		// Polls every 0.5s: force update check first, then the device clock check
		RepeatAction repeat = Actions.forever(null);

		// A null state starts a TimeCheat check. CONNECTING keeps waiting with the wait layer
		// shown. CHEAT shows a warning whose OK clears the state, so the next tap checks again.
		// FAILED shows a network error and stops. Any other state goes to LoadingScene.
		final Runnable checkTimeCheat = new Runnable() {
			@Override
			public void run() {
				if (rootStage.gameData.deviceClockState == null) {
					rootStage.gameData.waitLayer.setVisible(true);
					new TimeCheat(rootStage).check();
				} else {
					switch (rootStage.gameData.deviceClockState) {
						case CONNECTING:
							rootStage.gameData.waitLayer.setVisible(true);
							Platform.log("waiting time check api...");
							break;
						case CHEAT:
							String title = rootStage.localizableUtil.getText("n47title", "");
							String content = rootStage.localizableUtil.getText("n47content", "");
							MessageScene ms = new MessageScene(rootStage, title, content) {
								@Override
								public void onOk() {
									rootStage.gameData.deviceClockState = null;
									rootStage.gameData.waitLayer.setVisible(false);
								}
							};
							rootStage.gameData.waitLayer.setVisible(false);
							ms.showScene(false);
							repeat.finish();
							break;
						case FAILED:
							rootStage.gameData.waitLayer.setVisible(false);
							showNetworkErrorDialog();
							// A new check is started even though polling stops, so a later Play
							// tap finds whatever state this check leaves rather than null.
							new TimeCheat(rootStage).check();
							repeat.finish();
							break;
						default:
							rootStage.gameData.waitLayer.setVisible(false);
							rootStage.goToScene(new LoadingScene(rootStage));
							repeat.finish();
							break;
					}
				}
			}
		};

		// A null state starts a ForceUpdate check. NEED_UPDATE shows a dialog whose button opens
		// the review URL and ends polling. Any other state hands the polling over to
		// checkTimeCheat.
		final Runnable checkUpdate = new Runnable() {
			@Override
			public void run() {
				if (rootStage.gameData.forceUpdateState == null) {
					rootStage.gameData.waitLayer.setVisible(true);
					new ForceUpdate(rootStage).check();
				} else {
					switch (rootStage.gameData.forceUpdateState) {
						case CONNECTING:
							rootStage.gameData.waitLayer.setVisible(true);
							Platform.log("waiting force update api...");
							break;
						case NEED_UPDATE:
							String title = rootStage.localizableUtil.getText("force_update_title", "");
							String content = rootStage.localizableUtil.getText(ForceUpdate.getContentKey(), "");
							MessageScene ms = new MessageScene(rootStage, title, content) {
								{
									String text = rootStage.localizableUtil.getText("force_update_botton", "");
									okButton.label.setText(text, 25, TextObject.TextAlign.CENTER, -1);
								}

								@Override
								public void onOk() {
									// The dialog only opens the URL and leaves forceUpdateState
									// unchanged, so polling stays stopped.
									Gdx.net.openURI(HttpConstants.getReviewUrl(rootStage));
								}
							};
							rootStage.gameData.waitLayer.setVisible(false);
							ms.showScene(false);
							repeat.finish();
							break;
						default:
							// Only the inner sequence is replaced while the forever action keeps
							// running, so from the next cycle checkTimeCheat runs every 0.5s
							// instead of checkUpdate.
							repeat.setAction(Actions.sequence(
									Actions.run(checkTimeCheat),
									Actions.delay(0.5f)
							));
							break;
					}
				}
			}
		};

		repeat.setAction(Actions.sequence(
				Actions.run(checkUpdate),
				Actions.delay(0.5f)
		));

		// Attaching the action to the scene makes it advance with the scene's act calls.
		addAction(repeat);
	}

	private void showNetworkErrorDialog() {
		String title = rootStage.localizableUtil.getText("n7title", "");
		String content = rootStage.localizableUtil.getText("n7content", "");

		MessageScene ms = new MessageScene(rootStage, title, content);
		ms.showScene(false);

	}

	@Override
	public void disposeScene(final AssetManager assetManager) {
		Platform.log("disposeScene");
		for (String atlas : ATLASES) {
			assetManager.unload(atlas);
		}
		rootStage.bgmManager.stop();
		// lineInfo and ver are only assigned in initScene.
		lineInfo.dispose();
		ver.dispose();
	}

	@Override
	public void onBack() {
		// The app exits only after closeScene has run its callback.
		closeScene(new Runnable() {
			@Override
			public void run() {
				Platform.log("exit");
				Gdx.app.exit();
			}
		});
	}


	// 招待コードを取得
	private void getInviteCode() {
		// A fetch is made only when no invite code is stored yet; the if guards the whole try
		// block.
		if (rootStage.userData.getCode().isEmpty()) try {
			new ApiUuid(Gdx.net) {
				@Override
				public void onSuccess(final String code) {
					// The code is applied through Platform.runGameThread, so the user data change
					// and the save happen on the game thread.
					Platform.runGameThread(new Runnable() {
						@Override
						public void run() {
							// Debug mode keeps its code in a separate field from the release code.
							if (rootStage.userData.isDebugMode()) rootStage.userData.code_debug = code; else rootStage.userData.code = code;
							rootStage.saveDataManager.saveImmediate();
						}
					});
				}

				@Override
				public void onFailure(int statusCode, String errorMessage) {
				}
			}.connect(HttpConstants.getUuidBaseUrl(rootStage.userData.isDebugMode()) + "?uuid=" + rootStage.userData.uuid);
		} catch (Exception e) {
			Platform.logE("get invite code error", e);
		}
	}

	/**
	 * With no purchase recorded (lastPurchase <= 0), the result is true once more than 7 days have
	 * passed since createdDate; otherwise it is true once more than 30 days have passed since
	 * lastPurchase. For example, an account created on day 0 qualifies after day 7. compareTo
	 * returning -1 means the shifted time is strictly earlier than now.
	 */
	private boolean isShowInterstitial() {
		if (rootStage.userData.lastPurchase <= 0) {
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(rootStage.userData.createdDate);
			cal.add(Calendar.DATE, 7);
			return (cal.compareTo(Calendar.getInstance()) == -1);
		} else {
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(rootStage.userData.lastPurchase);
			cal.add(Calendar.DATE, 30);
			return (cal.compareTo(Calendar.getInstance()) == -1);
		}

	}

}
