/*
 * Shows incoming friend requests as a scrollable list that the player can sort, refresh, approve
 * or reject. initScene loads three atlases and builds the header, two sort buttons and a scroll
 * pane. It then fills the list from the locally saved friend list. pendingFriends is the shared
 * state: every sort, refresh and request rebuilds the bars from it through setUpScroll. Its order
 * is the current comparator's descending order, reversed when isDescending is false. Approve and
 * reject send a query to the server and show a message dialog on the game thread, and success
 * refreshes the list once that dialog is disposed.
 */
package com.quatera.android.alice.gameobject.map;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.net.HttpParametersUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.quatera.android.alice.framework.Platform;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.gameobject.SceneObject;
import com.quatera.android.alice.gameobject.common.CloseButton;
import com.quatera.android.alice.gameobject.common.MessageScene;
import com.quatera.android.alice.gameobject.common.SelectiveButton;
import com.quatera.android.alice.gameobject.common.SpriteObject;
import com.quatera.android.alice.gameobject.common.TextObject;
import com.quatera.android.alice.model.AtlasConstants;
import com.quatera.android.alice.model.HttpConstants;
import com.quatera.android.alice.model.api.ApiFriendApprove;
import com.quatera.android.alice.model.api.ApiFriendReject;
import com.quatera.android.alice.model.api.Friend;
import com.quatera.android.alice.utils.MapUtil;
import com.quatera.android.alice.utils.PositionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FriendApprovalScene extends SceneObject {
	/**
	 * initScene loads these atlases and disposeScene unloads them from this same array, so an
	 * atlas added here stays in step in both places.
	 */
	private static final String[] ATLASES = new String[] {AtlasConstants.COMMON(), AtlasConstants.SOCIAL(), AtlasConstants.FRIEND_LIST_BACKGROUND()};

	private SelectiveButton refresh;
	private SwichTextButton sortButtonRight;
	private SwichTextButton sortButtonLeft;
	/**
	 * Every TextObject, bar and switch button created here is collected so disposeScene can
	 * dispose it. bars is also emptied by clearAllList each time the list is rebuilt.
	 */
	private final List<TextObject> textObjects = new ArrayList<>();
	private final List<PendingFriendInformationBar> bars = new ArrayList<>();
	private final List<SwichTextButton> swichTextButtons = new ArrayList<>();
	/**
	 * True keeps the list in the comparator's own descending order; false reverses it after
	 * sorting.
	 */
	private boolean isDescending = true;
	/**
	 * The right sort button cycles through these in order: last login, then level, then back to
	 * last login.
	 */
	private static final List<Comparator<FriendData>> comparators = new ArrayList<Comparator<FriendData>>() {
		{
			add(FriendData.decendingOrderByLogin);
			add(FriendData.decendingOrderByLevel);
		}
	};
	/**
	 * Must stay in step with iComparator; both start at index 0, the last-login order.
	 */
	private Comparator<FriendData> currentComparator = comparators.get(0);
	private int iComparator = 0;
	private TextureAtlas social;
	private TextureAtlas bg;
	private TextureAtlas common;
	private final Group contentsLayer = new Group();
	private ScrollPane scrollPane;
	private final VerticalGroup vg = new VerticalGroup();
	/**
	 * Replaced as a whole on each refresh; its current order is the order the bars are shown in.
	 */
	private List<FriendData> pendingFriends = new ArrayList<>();

	public FriendApprovalScene(final RootStage rootStage) {
		super(rootStage);
	}

	@Override
	public void initScene(AssetManager assetManager) {
		for (final String atlas : ATLASES) {
			assetManager.load(atlas, TextureAtlas.class);
		}
		// Blocks until every atlas is loaded, so the get calls below find them ready.
		assetManager.finishLoading();
		bg = assetManager.get(AtlasConstants.FRIEND_LIST_BACKGROUND(), TextureAtlas.class);
		social = assetManager.get(AtlasConstants.SOCIAL(), TextureAtlas.class);
		common = assetManager.get(AtlasConstants.COMMON(), TextureAtlas.class);

		contentsLayer.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
		addActor(contentsLayer);
		PositionUtils.setCenter(contentsLayer);

		final SpriteObject background = new SpriteObject(bg.findRegion("friend_list_background"));
		contentsLayer.addActor(background);
		PositionUtils.setCenter(background);

		final TextObject titleText = new TextObject(256, 64);
		String text = rootStage.localizableUtil.getText("friend_text24");
		titleText.setColor(Color.BLACK);
		titleText.setText(text, 28, TextObject.TextAlign.CENTER, -1);
		titleText.setScale(1.5f);
		textObjects.add(titleText);
		contentsLayer.addActor(titleText);
		PositionUtils.setCenterRelativePosition(titleText, -220, 230);

		refresh = new SelectiveButton(social.findRegion("refresh_button")) {
			@Override
			public void onTap() {
				FriendApprovalScene.this.refresh();
			}
		};
		contentsLayer.addActor(refresh);
		PositionUtils.setCenterRelativePosition(refresh, 100, 180);

		// Screens narrower than 3:2 use the tighter header layout
		HeaderPositionX positionX;
		if (rootStage.getWidth() / rootStage.getHeight() < 1.5f) {
			positionX = HeaderPositionX.VERTICALLY_LONG;
		} else {
			positionX = HeaderPositionX.NORMAL;
		}

		final TextObject nameLabel = new TextObject(64, 32);
		text = rootStage.localizableUtil.getText("friend_text14");
		nameLabel.setColor(Color.WHITE);
		nameLabel.setText(text, 25, TextObject.TextAlign.CENTER, -1);
		nameLabel.setScale(1f);
		textObjects.add(nameLabel);
		contentsLayer.addActor(nameLabel);
		PositionUtils.setCenterRelativePosition(nameLabel, positionX.name, 110);

		final TextObject levelLabel = new TextObject(128, 32);
		text = rootStage.localizableUtil.getText("friend_text9");
		levelLabel.setColor(Color.WHITE);
		levelLabel.setText(text, 25, TextObject.TextAlign.CENTER, -1);
		levelLabel.setScale(1f);
		textObjects.add(levelLabel);
		contentsLayer.addActor(levelLabel);
		PositionUtils.setCenterRelativePosition(levelLabel, positionX.level, 110);

		final TextObject lastLoginLabel = new TextObject(128, 64);
		text = rootStage.localizableUtil.getText("friend_text8");
		lastLoginLabel.setColor(Color.WHITE);
		lastLoginLabel.setText(text, 23, TextObject.TextAlign.CENTER, -1);
		lastLoginLabel.setScale(1f);
		textObjects.add(lastLoginLabel);
		contentsLayer.addActor(lastLoginLabel);
		PositionUtils.setCenterRelativePosition(lastLoginLabel, positionX.lastLogin, 100);

		final List<String> texts = new ArrayList<>();
		texts.add(rootStage.localizableUtil.getText("friend_text6"));
		texts.add(rootStage.localizableUtil.getText("friend_text7"));

		// Flips the direction, re-sorts in the comparator's descending order, then reverses for
		// ascending. For example, levels 3, 7, 5 sort to 7, 5, 3 and then become 3, 5, 7.
		sortButtonLeft = new SwichTextButton(social.findRegion("button"), texts, new Runnable() {
			@Override
			public void run() {
				isDescending = !isDescending;
				Collections.sort(pendingFriends, currentComparator);
				if (!isDescending) {
					Collections.reverse(pendingFriends);
				}
				setUpScroll();
			}
		});
		swichTextButtons.add(sortButtonLeft);
		contentsLayer.addActor(sortButtonLeft);
		PositionUtils.setCenterRelativePosition(sortButtonLeft, positionX.sortButtonL, 105);

		final List<String> rightTexts = new ArrayList<>();
		rightTexts.add(rootStage.localizableUtil.getText("friend_text8"));
		rightTexts.add(rootStage.localizableUtil.getText("friend_text9"));

		sortButtonRight = new SwichTextButton(social.findRegion("button"), rightTexts, new Runnable() {
			@Override
			public void run() {

				// Moves to the next comparator and wraps from index 1 back to 0; the current
				// direction is kept.
				iComparator++;
				if (iComparator >= comparators.size()) {
					iComparator = 0;
				}
				currentComparator = comparators.get(iComparator);
				Collections.sort(pendingFriends, currentComparator);
				if (!isDescending) {
					Collections.reverse(pendingFriends);
				}
				setUpScroll();
			}
		});
		swichTextButtons.add(sortButtonRight);
		contentsLayer.addActor(sortButtonRight);
		PositionUtils.setCenterRelativePosition(sortButtonRight, positionX.sortButtonR, 105);

		// No reverse is needed here because isDescending starts true.
		pendingFriends = getPendingFriends();
		Collections.sort(pendingFriends, currentComparator);

		// vg is filled before the ScrollPane wraps it.
		setUpScroll();
		scrollPane = new ScrollPane(vg);
		scrollPane.setSize(RootStage.GAME_WIDTH, 350);
		// Only vertical scrolling is allowed.
		scrollPane.setScrollingDisabled(true, false);
		contentsLayer.addActor(scrollPane);
		PositionUtils.setCenterRelativePosition(scrollPane, -10, -120);

		final CloseButton close = new CloseButton(assetManager) {
			@Override
			public void onTap() {
				FriendApprovalScene.this.rootStage.seManager.play("button_tap2");
				FriendApprovalScene.this.closeScene();
			}
		};
		contentsLayer.addActor(close);
		PositionUtils.setTop(close, 10);
		PositionUtils.setRight(close, 10);
	}

	@Override
	public void disposeScene(final AssetManager assetManager) {
		for (final String atlas : ATLASES) {
			assetManager.unload(atlas);
		}
		for (final TextObject to : textObjects) {
			to.dispose();
		}
		for (final PendingFriendInformationBar bar : bars) {
			bar.dispose();
		}
		for (final SwichTextButton b : swichTextButtons) {
			b.dispose();
		}
	}

	/**
	 * Keeps only friends whose action_type is "receive" in any letter case and whose apply is
	 * exactly "1". Every entry is marked not favourite. An empty local list gives an empty scroll
	 * list.
	 */
	private List<FriendData> getPendingFriends() {
		final List<FriendData> ret = new ArrayList<>();
		final List<Friend> friendList = MapUtil.getLocalFriendList(rootStage);
		for (final Friend friend : friendList) {
			if ("receive".equalsIgnoreCase(friend.action_type) && "1".equals(friend.apply)) {
				final FriendData f = new FriendData(friend, false);
				ret.add(f);
			}
		}

		return ret;
	}

	/**
	 * Disposes the old bars first, then adds one bar per friend in pendingFriends order. Each bar
	 * is given this scene.
	 */
	private void setUpScroll() {
		clearAllList();
		for (final FriendData friendData : pendingFriends) {
			final PendingFriendInformationBar bar = new PendingFriendInformationBar(this, rootStage, friendData);
			bars.add(bar);
			vg.addActor(bar);
		}
	}

	@Override
	public void onBack() {
		// Back is ignored while the wait layer is showing, so the scene does not close during a
		// request.
		if (!rootStage.gameData.waitLayer.isVisible()) {
			super.onBack();
		}
	}

	/**
	 * Shows the wait layer and empties the list at once. The callback re-reads the local friend
	 * list, sorts it with the current comparator and direction, and rebuilds the bars.
	 */
	private void refresh() {
		rootStage.gameData.waitLayer.setVisible(true);
		clearAllList();

		MapUtil.refreshFriendListAndSave(rootStage, new Runnable() {
			@Override
			public void run() {
				rootStage.gameData.waitLayer.setVisible(false);
				pendingFriends = getPendingFriends();
				Collections.sort(pendingFriends, currentComparator);
				if (!isDescending) {
					Collections.reverse(pendingFriends);
				}
				setUpScroll();

				// Keep the refresh button disabled for a few seconds after each refresh
				final Action action = Actions.delay(5f, Actions.run(new Runnable() {
					@Override
					public void run() {
						refresh.setEnabled(true);
						refresh.setColor(1f, 1f, 1f, 1f);
					}
				}));
				refresh.addAction(action);
				refresh.setColor(0.5f, 0.5f, 0.5f, 1f);
				refresh.setEnabled(false);
			}
		});
	}

	/**
	 * Detaches the bars from vg before disposing them, then forgets them so the next rebuild
	 * starts empty.
	 */
	private void clearAllList() {
		vg.clear();
		for (final PendingFriendInformationBar bar : bars) {
			bar.dispose();
		}
		bars.clear();
	}

	/**
	 * Shows the wait layer, then sends the reject request. Success shows the n106 message and
	 * refreshes when that dialog is disposed; failure shows the network error. Both callbacks
	 * switch to the game thread before touching the stage.
	 */
	public void reject(final FriendData friendData) {
		Platform.log("reject friend:code=" + friendData.friend.code);
		rootStage.gameData.waitLayer.setVisible(true);
		final ApiFriendReject reject = new ApiFriendReject(Gdx.net) {
			@Override
			public void onSuccess() {
				Platform.runGameThread(new Runnable() {
					@Override
					public void run() {
						FriendApprovalScene.this.rootStage.gameData.waitLayer.setVisible(false);
						final String title = FriendApprovalScene.this.rootStage.localizableUtil.getText("n106title", "");
						final String content = FriendApprovalScene.this.rootStage.localizableUtil.getText("n106content", "");
						final MessageScene dialog = new MessageScene(FriendApprovalScene.this.rootStage, title, content) {
							@Override
							public void disposeScene(AssetManager assetManager) {
								super.disposeScene(assetManager);
								FriendApprovalScene.this.refresh();
							}
						};
						dialog.showScene(false);
					}
				});
			}

			@Override
			public void onFailure(int status, String responseBody) {
				Platform.runGameThread(new Runnable() {
					@Override
					public void run() {
						FriendApprovalScene.this.rootStage.gameData.waitLayer.setVisible(false);
						FriendApprovalScene.this.showNetworkError();
					}
				});
			}
		};
		final Locale current = Locale.getDefault();
		final String country = current.getCountry();
		final String language = current.getLanguage();

		// LinkedHashMap keeps insertion order, so the query string lists the parameters in exactly
		// this order.
		final Map<String, String> params = new LinkedHashMap<>();
		params.put("code", rootStage.userData.getCode());
		params.put("friend_code", friendData.friend.code);
		params.put("platform", HttpConstants.getOsName());
		params.put("model", rootStage.environment.getModelName());
		params.put("os", rootStage.environment.getOsVersion());
		params.put("lang", language);
		params.put("country", country);
		params.put("app_ver", "1.5");
		final long current2 = System.currentTimeMillis();
		// Timestamp in whole seconds, truncated: 12,345 ms becomes "12".
		params.put("tstamp", Long.toString(current2 / 1000L));
		final String paramsString = HttpParametersUtils.convertHttpParameters(params);

		// The debug flag chooses which base URL the query is appended to.
		final String url = HttpConstants.getFriendRejectBaseUrl(rootStage.userData.isDebugMode()) + "?" + paramsString;
		// An exception thrown by connect is logged and handled as a failure, not rethrown.
		try {
			reject.connect(url);
		} catch (final Exception ex) {
			Platform.logE("friend reject error", ex);
			// Goes through the same onFailure, so the wait layer is hidden and the network error
			// dialog shown.
			reject.onFailure(0, "");
		}
	}

	/**
	 * Same flow and parameters as reject, with the approve endpoint and the n105 message.
	 */
	public void approve(final FriendData friendData) {
		Platform.log("approve friend:code=" + friendData.friend.code);
		rootStage.gameData.waitLayer.setVisible(true);
		final ApiFriendApprove api = new ApiFriendApprove(Gdx.net) {
			@Override
			public void onSuccess() {
				Platform.runGameThread(new Runnable() {
					@Override
					public void run() {
						FriendApprovalScene.this.rootStage.gameData.waitLayer.setVisible(false);
						final String title = FriendApprovalScene.this.rootStage.localizableUtil.getText("n105title", "");
						final String content = FriendApprovalScene.this.rootStage.localizableUtil.getText("n105content", "");
						final MessageScene dialog = new MessageScene(FriendApprovalScene.this.rootStage, title, content) {
							@Override
							public void disposeScene(AssetManager assetManager) {
								super.disposeScene(assetManager);
								FriendApprovalScene.this.refresh();
							}
						};
						dialog.showScene(false);
					}
				});
			}

			@Override
			public void onFailure(int status, String responseBody) {
				Platform.runGameThread(new Runnable() {
					@Override
					public void run() {
						FriendApprovalScene.this.rootStage.gameData.waitLayer.setVisible(false);
						FriendApprovalScene.this.showNetworkError();
					}
				});
			}
		};
		final Locale current = Locale.getDefault();
		final String country = current.getCountry();
		final String language = current.getLanguage();

		final Map<String, String> params = new LinkedHashMap<>();
		params.put("code", rootStage.userData.getCode());
		params.put("friend_code", friendData.friend.code);
		params.put("platform", HttpConstants.getOsName());
		params.put("model", rootStage.environment.getModelName());
		params.put("os", rootStage.environment.getOsVersion());
		params.put("lang", language);
		params.put("country", country);
		params.put("app_ver", "1.5");
		final long current2 = System.currentTimeMillis();
		params.put("tstamp", Long.toString(current2 / 1000L));
		final String paramsString = HttpParametersUtils.convertHttpParameters(params);

		final String url = HttpConstants.getFriendApproveBaseUrl(rootStage.userData.isDebugMode()) + "?" + paramsString;
		try {
			api.connect(url);
		} catch (final Exception ex) {
			Platform.logE("friend approve error", ex);
			api.onFailure(0, "");
		}
	}

	/**
	 * Unlike the success dialogs, closing this one does not trigger a refresh.
	 */
	private void showNetworkError() {
		final String title = rootStage.localizableUtil.getText("n65title", "");
		final String content = rootStage.localizableUtil.getText("n65content", "");
		final MessageScene dialog = new MessageScene(rootStage, title, content);
		dialog.showScene(false);
	}

	/**
	 * Horizontal offsets from the screen centre for the header labels and the sort buttons. The
	 * sort button offsets are the same in both layouts. For example, a 1024x768 stage gives 1.33,
	 * so the name label sits at -280 instead of -310.
	 */
	enum HeaderPositionX {
		NORMAL(-310, -130, 10, 210, 350),
		VERTICALLY_LONG(-280, -160, -30, 210, 350);

		public final int name;
		public final int level;
		public final int lastLogin;
		public final int sortButtonL;
		public final int sortButtonR;

		HeaderPositionX(final int name, final int level, final int lastLogin, final int sortButtonL, final int sortButtonR) {
			this.name = name;
			this.level = level;
			this.lastLogin = lastLogin;
			this.sortButtonL = sortButtonL;
			this.sortButtonR = sortButtonR;
		}
	}
}
