/*
 * Shows the friend-list screen: a header, sort controls, a scrolling list of friend rows, a
 * refresh button and a close button. initScene loads the three atlases, chooses header positions
 * from the aspect ratio, and builds the first list. The friends list is shared state for all
 * actions: it is sorted with currentComparator, reversed when isDescending is false, and then
 * drawn by setUpScroll, which disposes the old rows and builds new ones. The two sort buttons,
 * refresh, and the delete flow (confirm, then API call, then message, then refresh) all end in
 * that same sort-and-draw path. disposeScene unloads the atlases and disposes the labels, rows and
 * switch buttons.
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
import com.quatera.android.alice.gameobject.common.ConfirmScene;
import com.quatera.android.alice.gameobject.common.MessageScene;
import com.quatera.android.alice.gameobject.common.SelectiveButton;
import com.quatera.android.alice.gameobject.common.SpriteObject;
import com.quatera.android.alice.gameobject.common.TextObject;
import com.quatera.android.alice.gameobject.common.TextObject.TextAlign;
import com.quatera.android.alice.model.AtlasConstants;
import com.quatera.android.alice.model.HttpConstants;
import com.quatera.android.alice.model.api.ApiFriendRemove;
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

public class FriendListScene extends SceneObject {
	private final List<TextObject> textObjects = new ArrayList<TextObject>();
	private final List<FriendInformationBar> bars = new ArrayList<FriendInformationBar>();
	/**
	 * Both sort buttons are kept here only so disposeScene can dispose them.
	 */
	private final List<SwichTextButton> textSwichButtons = new ArrayList<SwichTextButton>();
	
	private static final String[] ATLASES = {
		AtlasConstants.COMMON(),
		AtlasConstants.SOCIAL(),
		AtlasConstants.FRIEND_LIST_BACKGROUND(),
	};
	
	private TextureAtlas bg;
	private TextureAtlas common;
	private TextureAtlas social;
	private ScrollPane scrollPane;
	private SwichTextButton sortButtonLeft;
	private SwichTextButton sortButtonRight;
	
	/**
	 * Horizontal offsets from the centre for the header labels and sort buttons; VERTICALLY_LONG
	 * is used when width/height is below 1.5.
	 */
	enum HeaderPositionX {
		NORMAL(-310, -140, -50, 70, 210, 350),
		VERTICALLY_LONG(-280, -170, -80, 30, 210, 350);
		
		public final int name;
		public final int level;
		public final int lastLogin;
		public final int dateAdded;
		public final int sortButtonL;
		public final int sortButtonR;
		HeaderPositionX(int name, int level, int lastLogin, int dateAdded, int sortButtonL, int sortButtonR) {
			this.name = name;
			this.level = level;
			this.lastLogin = lastLogin;
			this.dateAdded = dateAdded;
			this.sortButtonL = sortButtonL;
			this.sortButtonR = sortButtonR;
		}
	}
	
	/**
	 * The order is login, level, date added, favorite. It matches the order of the texts passed to
	 * sortButtonRight, whose first three texts are the same keys used for the last-login, level
	 * and date-added headers.
	 */
	private static final List<Comparator<FriendData>> comparators = new ArrayList<Comparator<FriendData>>() {{
			add(FriendData.decendingOrderByLogin);
			add(FriendData.decendingOrderByLevel);
			add(FriendData.decendingOrderByDateAdded);
			add(FriendData.decendingOrderByFavorite);
	}};
	/**
	 * Must stay equal to comparators.get(iComparator); both start at index 0.
	 */
	private Comparator<FriendData> currentComparator = FriendData.decendingOrderByLogin;
	private int iComparator = 0;
	/**
	 * When true, the comparator's order is used as is; when false, the sorted list is reversed
	 * after each sort.
	 */
	private boolean isDescending = true;
	
	private final Group contentsLayer = new Group();
	/**
	 * Holds the FriendInformationBar rows; scrollPane wraps it and setUpScroll resizes it.
	 */
	private final VerticalGroup vg = new VerticalGroup(); 
	
	private List<FriendData> friends = new ArrayList<FriendData>();
	
	public FriendListScene(RootStage rootStage) {
		super(rootStage);
	}
	 
	@Override
	public void initScene(final AssetManager assetManager) {
		for(String atlas:ATLASES) {
			assetManager.load(atlas, TextureAtlas.class);
		}
		// Blocks until every atlas is loaded, so the get calls below cannot fail because a load is
		// still pending.
		assetManager.finishLoading();
		
		bg = assetManager.get(AtlasConstants.FRIEND_LIST_BACKGROUND(), TextureAtlas.class);
		social = assetManager.get(AtlasConstants.SOCIAL(), TextureAtlas.class);
		common = assetManager.get(AtlasConstants.COMMON(), TextureAtlas.class);
		
		contentsLayer.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
		this.addActor(contentsLayer);
		PositionUtils.setCenter(contentsLayer);
		
		SpriteObject background = new SpriteObject(bg.findRegion("friend_list_background"));
		contentsLayer.addActor(background);
		PositionUtils.setCenter(background);

		TextObject to = new TextObject(256, 64);
		String text = rootStage.localizableUtil.getText("friend_text16");
		to.setColor(Color.BLACK);
		to.setText(text, 28f, TextAlign.CENTER, -1);
		to.setScale(1.5f);
		textObjects.add(to);
		contentsLayer.addActor(to);
		PositionUtils.setCenterRelativePosition(to, -210, 230);
		
		// Assigns the field declared further down (refresh); the inner call goes to the scene's
		// private refresh() method, not to this button.
		refresh = new SelectiveButton(social.findRegion("refresh_button")) {
			@Override
			public void onTap() {
				FriendListScene.this.refresh();
			}
		};
		
		contentsLayer.addActor(refresh);
		PositionUtils.setCenterRelativePosition(refresh, 100, 180);
		
		HeaderPositionX hpx;
		// Uses the same 1.5 aspect-ratio threshold that FriendInformationBar uses to scale its
		// rows.
		if(rootStage.getWidth()/rootStage.getHeight() < 1.5f) {
			hpx = HeaderPositionX.VERTICALLY_LONG;
		} else {
			hpx = HeaderPositionX.NORMAL;
		}
		to = new TextObject(64, 32);
		text = rootStage.localizableUtil.getText("friend_text14");
		to.setColor(Color.WHITE);
		to.setText(text, 25f, TextAlign.CENTER, -1);
		to.setScale(1f);
		textObjects.add(to);
		contentsLayer.addActor(to);
		PositionUtils.setCenterRelativePosition(to, hpx.name, 110);
		
		to = new TextObject(128, 32);
		text = rootStage.localizableUtil.getText("friend_text9");
		to.setColor(Color.WHITE);
		to.setText(text, 25f, TextAlign.CENTER, -1);
		to.setScale(1f);
		textObjects.add(to);
		contentsLayer.addActor(to);
		PositionUtils.setCenterRelativePosition(to, hpx.level, 110);
		
		to = new TextObject(128, 64);
		text = rootStage.localizableUtil.getText("friend_text8");
		to.setColor(Color.WHITE);
		to.setText(text, 23f, TextAlign.CENTER, -1);
		to.setScale(1f);
		textObjects.add(to);
		contentsLayer.addActor(to);
		PositionUtils.setCenterRelativePosition(to, hpx.lastLogin, 100);
		
		to = new TextObject(128, 32);
		text = rootStage.localizableUtil.getText("friend_text10");
		to.setColor(Color.WHITE);
		to.setText(text, 25f, TextAlign.CENTER, -1);
		to.setScale(1f);
		textObjects.add(to);
		contentsLayer.addActor(to);
		PositionUtils.setCenterRelativePosition(to, hpx.dateAdded, 110);
		
		List<String> texts = new ArrayList<String>();
		texts.add(rootStage.localizableUtil.getText("friend_text6"));
		texts.add(rootStage.localizableUtil.getText("friend_text7"));
		sortButtonLeft = new SwichTextButton(social.findRegion("button"), texts, new Runnable(){
			@Override
			public void run() {
				// The list is sorted again from scratch and then reversed if needed, rather than
				// just reversing the current order, so the result depends only on the comparator
				// and the direction.
				isDescending = !isDescending;
				Collections.sort(friends, currentComparator);
				if(!isDescending) {
					Collections.reverse(friends);
				}
				setUpScroll(friends);
			}});
		textSwichButtons.add(sortButtonLeft);
		contentsLayer.addActor(sortButtonLeft);
		PositionUtils.setCenterRelativePosition(sortButtonLeft, hpx.sortButtonL, 105);
		
		List<String> texts1 = new ArrayList<String>();
		texts1.add(rootStage.localizableUtil.getText("friend_text8"));
		texts1.add(rootStage.localizableUtil.getText("friend_text9"));
		texts1.add(rootStage.localizableUtil.getText("friend_text10"));
		texts1.add(rootStage.localizableUtil.getText("friend_text12"));
		sortButtonRight = new SwichTextButton(social.findRegion("button"), texts1, new Runnable(){
			@Override
			public void run() {
				// Wraps around: after the last comparator (index 3), the next tap goes back to
				// login order at index 0.
				iComparator++;
				if(iComparator >= comparators.size()) {
					iComparator = 0;
				}
				currentComparator = comparators.get(iComparator);
				Collections.sort(friends, currentComparator);
				if(!isDescending) {
					Collections.reverse(friends);
				}
				setUpScroll(friends);
			}});
		textSwichButtons.add(sortButtonRight);
		contentsLayer.addActor(sortButtonRight);
		PositionUtils.setCenterRelativePosition(sortButtonRight, hpx.sortButtonR, 105);
		
		
		friends = getFriendData();
		// No reverse is needed here, because isDescending starts true.
		Collections.sort(friends,this.currentComparator);
		setUpScroll(friends);
		scrollPane = new ScrollPane(vg);
		// The width comes from vg after setUpScroll and the height is fixed at 340. Only vertical
		// scrolling is enabled.
		scrollPane.setSize(vg.getWidth(), 340f);
		scrollPane.setScrollingDisabled(true, false);
		contentsLayer.addActor(scrollPane);
        PositionUtils.setCenterRelativePosition(scrollPane,-10f,-120f);
		
        
		CloseButton close = new CloseButton(assetManager) {
			@Override
			public void onTap() {
				rootStage.seManager.play("button_tap2");
				FriendListScene.this.closeScene();
			}
		};
		contentsLayer.addActor(close);
		PositionUtils.setTop(close, 10f);
		PositionUtils.setRight(close, 10f);
	}

	@Override
	public void disposeScene(AssetManager assetManager) {
		for(String atlas:ATLASES) {
			assetManager.unload(atlas);
		}
		
		for(TextObject to:textObjects) {
			to.dispose();
		}
		
		for(FriendInformationBar bar:bars) {
			bar.dispose();
		}
		
		for(SwichTextButton b:textSwichButtons) {
			b.dispose();
		}
	}
	
	
	private List<FriendData> getFriendData() {
		List<FriendData> ret = new ArrayList<FriendData>();
		List<Friend> friendList = MapUtil.getLocalFriendList(rootStage);
		int i = 0;
		for(Friend friend:friendList) {
			// Skips only entries whose action_type is "receive" (any case) and whose apply is "1";
			// all other entries are kept.
			if(!"receive".equalsIgnoreCase(friend.action_type) || !"1".equals(friend.apply)) {
				boolean isFavorite = rootStage.userData.favorite.contains(friend.code);
				FriendData f = new FriendData(friend, isFavorite);
				ret.add(f);
				i++;
			}
		}
		return ret;
	}
	
	
	private void setUpScroll(List<FriendData> friends) {
		// Every row is rebuilt on each call, and the previous rows are disposed first through
		// clearAllList.
		clearAllList();
		float width = 0f;
		float height = 0f;
		for(FriendData friendData:friends) {
			FriendInformationBar bar = new FriendInformationBar(this,rootStage,friendData);
			bars.add(bar);
			vg.addActor(bar);
			width = bar.getWidth();
			height = bar.getHeight();
		}
		// vg takes the last row's width and height rather than the total height; with an empty
		// list it becomes 0×0.
		vg.setSize(width,height);
	}
	
	private void clearAllList() {
		// Rows are removed from the group before their labels are disposed, then the tracking list
		// is emptied so the rows are not disposed twice.
		vg.clear();
		for(FriendInformationBar bar:bars) {
			bar.dispose();
		}
		bars.clear();
	}
	
	SelectiveButton refresh;
	/**
	 * 再読み込みした結果を画面に表示させる
	 */
	private void refresh() {
		//通信中ウィンドウを表示させて画面を切り替える
		rootStage.gameData.waitLayer.setVisible(true);
		// The list stays empty while the request runs, so old rows are not shown behind the wait
		// layer.
		clearAllList();
		MapUtil.refreshFriendListAndSave(rootStage, 
			new Runnable(){
				public void run(){
					rootStage.gameData.waitLayer.setVisible(false);
					// Reloads from the locally saved list and applies the current comparator and
					// direction, so the sort choice survives a refresh.
					friends = getFriendData();
					Collections.sort(friends, currentComparator);
					if(!isDescending) {
						Collections.reverse(friends);
					}
					setUpScroll(friends);
					
					// After each completed refresh, the button is greyed and disabled for 5
					// seconds; the delayed action turns it back on and restores full colour.
					Action action = Actions.delay(5f, Actions.run(new Runnable() {
						@Override
						public void run() {
							refresh.setEnabled(true);
							refresh.setColor(1f, 1f, 1f, 1f);
						}}));
					refresh.addAction(action);
					refresh.setColor(0.5f, 0.5f, 0.5f, 1f);
					refresh.setEnabled(false);
				}
		});
	}

	/**
	 * 選択したフレンドを削除する
	 */
	public void delete(final FriendData friendData) {
		String title = rootStage.localizableUtil.getText("n122title", "");
		String content = rootStage.localizableUtil.getText("n122content", "");
		// Only onYes goes on to the API call; onNo leaves the list unchanged.
		ConfirmScene confirm = new ConfirmScene(rootStage, title, content) {
			@Override
			public void onYes() {
				execDelete(friendData);
			}
			@Override
			public void onNo() {
				//何もしない
			}
		};
		confirm.showScene(false);
	}
	
	/**
	 * APIを実行してフレンドを削除する
	 */
	private void execDelete(final FriendData friendData) {
		Platform.log("delete friend:code=" + friendData.friend.code);
		
		rootStage.gameData.waitLayer.setVisible(true);
		ApiFriendRemove api = new ApiFriendRemove(Gdx.net){
			@Override
			public void onSuccess() {
				// Callbacks pass their UI work to the game thread through Platform.runGameThread
				// before touching scene actors.
				Platform.runGameThread(new Runnable() {
					@Override
					public void run() {
						rootStage.gameData.waitLayer.setVisible(false);
						String title = rootStage.localizableUtil.getText("n104title", "");
						String content = rootStage.localizableUtil.getText("n104content", "");
						MessageScene dialog = new MessageScene(rootStage, title, content) {
							@Override
							public void disposeScene(AssetManager assetManager) {
								super.disposeScene(assetManager);
								// The list reloads when the success message scene is disposed, not
								// at the moment the API succeeds.
								FriendListScene.this.refresh();
							}
						};
						dialog.showScene(false);
					}});
			}
			@Override
			public void onFailure(int status, String responseBody) {
				Platform.runGameThread(new Runnable() {
					@Override
					public void run() {
						rootStage.gameData.waitLayer.setVisible(false);
						String title = rootStage.localizableUtil.getText("n7title", "");
						String content = rootStage.localizableUtil.getText("n7content", "");
						MessageScene dialog = new MessageScene(rootStage, title, content);
						dialog.showScene(false);
					}});
			}
		};
		Locale current = Locale.getDefault();
		String country = current.getCountry();
		String language = current.getLanguage();
		// LinkedHashMap keeps the parameters in insertion order in the query string.
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("code", rootStage.userData.getCode());
		params.put("friend_code", friendData.friend.code);
		params.put("platform", HttpConstants.getOsName());
		params.put("model", rootStage.environment.getModelName());
		params.put("os", rootStage.environment.getOsVersion());
		params.put("lang", language);
		params.put("country", country);
		params.put("app_ver", "1.5");
		// The timestamp is in whole seconds, for example 1,700,000,000,123 ms becomes 1700000000.
		params.put("tstamp", Long.toString(System.currentTimeMillis() / 1000L));
		String paramsString = HttpParametersUtils.convertHttpParameters(params);
		String url = HttpConstants.getFriendRemoveBaseUrl(rootStage.userData.isDebugMode()) + "?" + paramsString;
		try {
			api.connect(url);
		} catch (Exception ex) {
			Platform.logE("error", ex);
			// A failure to connect takes the same path as a server failure, with status 0 and an
			// empty body, so the wait layer is hidden and the error message is shown.
			api.onFailure(0, "");
		}
	}
	
	@Override
	public void onBack() {
		// Back is ignored while the wait layer is visible, so the scene cannot close during a
		// request.
		if(!rootStage.gameData.waitLayer.isVisible()) {
			super.onBack();
		}
	}

	/**
	 * フレンドのファームを表示する
	 * @param friendData 選択したフレンドの情報
	 */
	public void showFarm(FriendData friendData) {
		List<Friend> showList = new ArrayList<Friend>();
		for(FriendData fd:friends) {
			showList.add(fd.friend);
		}
		// The whole current sorted list is passed on, together with the index of the chosen
		// friend, matched by code ignoring case. If no code matches, no scene is shown.
		for(int i = 0; i < friends.size(); i++) {
			if(friends.get(i).friend.code.equalsIgnoreCase(friendData.friend.code)) {
				ViewFarmScene viewFarmScene = new ViewFarmScene(rootStage, 2, showList, i);
				viewFarmScene.showScene(false);
				break;
			}
		}
	}
}
