/*
 * A single character card in the gallery, with its lock state, overlay marks and unlock or deploy
 * flow. The constructor picks a lock state from the character id, the live flag and the user's
 * data, and decorate draws the matching mark on the card. Tapping a locked card opens a confirm
 * dialog: if the user has too few hearts it goes to the heart scene, otherwise it deploys with
 * cost. deploy closes the gallery and starts farm placement. Only when placement succeeds does a
 * paid deploy deduct hearts, record the character as living and open the friendship scene.
 */
package com.quatera.android.alice.gameobject.gallery;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.android.alice.framework.Platform;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.gameobject.common.ConfirmScene;
import com.quatera.android.alice.gameobject.common.SelectiveButton;
import com.quatera.android.alice.gameobject.common.SpriteObject;
import com.quatera.android.alice.gameobject.common.TextObject;
import com.quatera.android.alice.gameobject.farm.FarmScene;
import com.quatera.android.alice.gameobject.friendship.FriendShipScene;
import com.quatera.android.alice.model.AtlasConstants;
import com.quatera.android.alice.model.FriendShipManager;
import com.quatera.android.alice.model.TextureRegionMapping;
import com.quatera.android.alice.model.UserData;
import com.quatera.android.alice.staticdata.Chara;
import com.quatera.android.alice.staticdata.MarketSd;
import com.quatera.android.alice.utils.PositionUtils;

class CharaItem extends TabItem {

    /**
     * A factor applied on top of the card's own scale in createSprite, so both the card and its
     * selected view shrink by it.
     */
    protected float scale = 0.7f;

	final Chara item;

	CharaItem(GalleryScene scene, Chara item, boolean live) {
		this.scene = scene;
		this.item = item;
        setMarketSd(scene.getRootStage().dataHolders.marketSdHolder.findById(item.id));

        // Id 500 is always unlocked. In live mode a character is UNLOCK when the farm decoration
        // map has its id, otherwise UNDEPLOY. Outside live mode, chara_type 2 is MARKET_LOCK. Any
        // other type is MARKET_LOCK only while its group id exceeds the unlocked market count,
        // otherwise LOCK; for example, group 3 with count 2 gives MARKET_LOCK, and group 2 with
        // count 2 gives LOCK.
        if(isAlice()) {
			setLockState(GalleryScene.LockState.UNLOCK);
		} else if(live) {
			final UserData userData = scene.getUserData();
			if(userData.getFarmDecoCountMap().containsKey(item.id)) {
				setLockState(GalleryScene.LockState.UNLOCK);
			} else {
				setLockState(GalleryScene.LockState.UNDEPLOY);
			}
		} else {
			if(item.chara_type == 2) {
				setLockState(GalleryScene.LockState.MARKET_LOCK);
			}
			else {
				final boolean lock = item.group_id > scene.getUserData().unlockMarketCount;
				setLockState(lock ? GalleryScene.LockState.MARKET_LOCK : GalleryScene.LockState.LOCK);
			}
		}
	}

	@Override
	public Integer getUnlockHeart() {
		// A character without market data costs 0 hearts, so the confirm and deploy steps treat it
		// as free.
		return getMarketSd() == null ? 0 : getMarketSd().unlock_jewel;
	}

	public boolean isAlice() {
		return item.id == 500;
	}

	@Override
	public Integer getId() {
		return item.id;
	}

	@Override
	public String getName() {
		String name;
		// Any language other than Japanese, Korean or Chinese falls back to the English name.
		switch (scene.getGameData().lang) {
		case JA:
			name = item.name_ja;
			break;
		case KO:
			name = item.name_ko;
			break;
		case ZH:
			name = item.name_zh;
			break;
		default:
			name = item.name_en;
			break;
		}
		return name;
	}

	@Override
	public TextObject getNameText() {
		final String name = getName();
		// The text object is built once and cached in to, so later calls return the same object
		// with the name used at first creation.
		if (to == null) {
			to = scene.makeTextObject(256, 48);
			to.setColor(Color.BLACK);
			to.setText(name, 24f, TextObject.TextAlign.CENTER, -1);
		}
		return to;
	}

	@Override
	public String getCardSpriteKey() {
		String key = item.card_sprite_file;
		// Strips a trailing ".png" to get the atlas key, so "card.png" becomes "card"; keys
		// without the suffix are returned unchanged.
		if (key.endsWith(".png")) {
			key = key.substring(0, key.length() - 4);
		}
		return key;
	}

	/**
	 * スプライト生成
	 */
	@Override
	public void createSprite(AssetManager assetManager, TextureRegionMapping mapping) {
		String key = getCardSpriteKey();
		TextureAtlas.AtlasRegion region = mapping.findByKey(key);
		final SelectiveButton card = new SelectiveButton(region) {
			@Override
			public void onTap() {
				scene.showSelectedItem(scene.charaTab, CharaItem.this);
			}
		};

        // This local shadows the field. For example, a card created at scale 1 ends at 0.7, and
        // the selected sprite gets the same value so both views match.
        float scale = card.getScaleX() * this.scale;
        card.setScale(scale);
        card.setSelectiveScale(scale, scale);

        cardSprite = card;
        SelectedItem selectedItem = new SelectedItem(scene, this);
        selectedSprite = selectedItem;
        selectedSprite.setScale(scale);
	}

	@Override
	public void decorate(AssetManager assetManager, TextureRegionMapping mapping, Group base, int idx) {
		final TextureAtlas atlas = assetManager.get(AtlasConstants.COMMON(), TextureAtlas.class);
		final GalleryScene.LockState lockState = getLockState();
		// Exactly one overlay is added per state; the final else covers UNLOCK and any other
		// state, and also adds the friendship level badge.
		if (isAlice()) {
			// アリスの場合「配置ずみの場合と同じ」マークをつける
			SpriteObject so = new SpriteObject(atlas.findRegion("tick_green"));
			getCardSprite().addActor(so);
			so.setZIndex(2);
			PositionUtils.setCenterRelativePosition(so, 0, 0);
		} else if (lockState == GalleryScene.LockState.MARKET_LOCK) {
			// カード裏を真ん中に乗せる
			SpriteObject so = new SpriteObject(mapping.findByKey("card_back"));
			getCardSprite().addActor(so);
			so.setZIndex(2);
			PositionUtils.setCenterRelativePosition(so, 0, 0);
		} else if (lockState == GalleryScene.LockState.LOCK) {
			// カギを真ん中に乗せる
			SpriteObject so = new SpriteObject(atlas.findRegion("lock"));
			getCardSprite().addActor(so);
			so.setZIndex(2);
			PositionUtils.setCenterRelativePosition(so, 0, 0);
		} else if (lockState == GalleryScene.LockState.UNDEPLOY) {
			// 未配置の場合は何も乗せない
		} else {
			// 農場配置ずみ
			final SpriteObject so = new SpriteObject(atlas.findRegion("tick_green"));
			getCardSprite().addActor(so);
			so.setZIndex(2);
			PositionUtils.setCenterRelativePosition(so, 0, 0);
			// 好感度レベルを表示する
			final Group g = makeFriendLevelIcon(atlas);
			getCardSprite().addActor(g);
			PositionUtils.setTop(g, 40);
			PositionUtils.setRight(g, 40);
		}

		// Rows lay cards out 150 units apart, so index 2 sits 300 units from the left.
		PositionUtils.setLeft(base, 150f * idx);
		PositionUtils.setTop(base, 40);
	}

	@Override
	public SelectedItem getSelectedSprite() {
		return selectedSprite;
	}

	@Override
	public void onLockTap() {
		final RootStage rootStage = scene.getRootStage();
		final UserData userData = scene.getUserData();
		rootStage.seManager.play("knock");
		String title = rootStage.localizableUtil.getText("n44title");
		String cont = rootStage.localizableUtil.getText("n44content", getName(), getUnlockHeart());
		final ConfirmScene cs = new ConfirmScene(rootStage, title, cont) {
			@Override
			public void onNo() {
			}

			@Override
			public void onYes() {
				final UserData userData = scene.getUserData();
				// Hearts are checked again when Yes is pressed, using the current user data; if
				// the user is short, nothing is spent.
				if (userData.heart < getUnlockHeart()) {
					CharaItem.this.goToHeartScene();
				} else {
					deploy(true);
				}
			}
		};
		cs.showScene(false);
	}

	@Override
	public void onDeployTap() {
		deploy(false);
	}

	protected void unlock() {
		final RootStage rootStage = scene.getRootStage();
		// Passing the negated cost deducts it. The id is added to livingChara in the same step,
		// before the lock state switches to UNLOCK.
		rootStage.userData.addHeart(-getUnlockHeart());
		rootStage.userData.livingChara.add(getId());

		rootStage.seManager.play("item_unlocked");
		setLockState(GalleryScene.LockState.UNLOCK);
	}

	protected void deploy(final boolean withCost) {
		final RootStage rootStage = scene.getRootStage();
		final UserData userData = scene.getUserData();
		final int id = getId();
		final MarketSd msd = getMarketSd();
		// The gallery closes first, and placement begins only in its close callback. If no farm
		// scene exists at that point, nothing further happens and no cost is taken.
		this.scene.closeScene(new Runnable() {
			@Override
			public void run() {
				final FarmScene farm = rootStage.gameData.farmScene;
				if (farm != null) {
					UserData userData = rootStage.userData;
					Integer souko = userData.warehouse.get(msd.id);
					// Tells the farm whether the warehouse holds a positive count of this item,
					// which means a stored one is available for placement.
					boolean hasSouko = souko != null && souko.intValue() > 0;
					farm.startNewDeco(msd, hasSouko, new Runnable() {
						@Override
						public void run() {
							Platform.log("配置した");
							// The cost is paid only in the success callback, so cancelling
							// placement spends nothing; a free deploy skips unlock and the
							// friendship scene.
							if(withCost) {
								unlock();
								new FriendShipScene(rootStage, getId(), 50, null).showScene(true);
							}
							checkQuest(msd.id);
						}
					}, new Runnable() {
						@Override
						public void run() {
							Platform.log("配置キャンセル");
						}
					});
				}
			}
		});
	}

	private void checkQuest(int msdId) {
	}

	private Group makeFriendLevelIcon( TextureAtlas atlas) {
		final Group g = new Group();
		g.setScale(0.95f);
		getCardSprite().addActor(g);
		PositionUtils.setCenterRelativePosition(g, 200, 0);
		SpriteObject icon = new SpriteObject(atlas.findRegion("sale_percent_icon"));
		{
			// The icon's size is set to its scaled size so that the centering below uses the
			// visible dimensions.
			final float scale = icon.getScaleX() * 0.7f;
			icon.setScale(scale);
			icon.setSize(icon.getWidth() * icon.getScaleX(), icon.getHeight() * icon.getScaleY());
		}
		g.addActor(icon);
		PositionUtils.setCenter(icon);

		// The number on the badge is the friendship level read for this character when the card is
		// decorated.
		FriendShipManager f_manager = new FriendShipManager(scene.getRootStage());
		int lv = f_manager.getFriendLevel(getId());
		final TextObject to = scene.makeTextObject(32, 32);
		to.setScale(1.5F);
		to.setText(String.valueOf(lv), 24, TextObject.TextAlign.CENTER, -1, -1, 255);
		g.addActor(to);
		PositionUtils.setCenterRelativePosition(to, -5, 5);
		return g;
	}
}
