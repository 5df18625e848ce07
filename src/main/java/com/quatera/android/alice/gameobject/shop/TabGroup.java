/*
 * Abstract tab strip whose subclasses supply a banner sprite and fill buttons in initTabs. addTabs
 * centers the banner, lays the buttons out in a horizontal row and selects one. A selected
 * TabButton rebuilds the shop's shared itemsGroup from its own lazily created items, enlarges
 * itself, disables its touch and shows its label, while every other button is reset. Since addTabs
 * and select both read buttons, initTabs must assign it before they run.
 */
package com.quatera.android.alice.gameobject.shop;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.utils.Array;
import com.quatera.android.alice.framework.Platform;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.gameobject.common.SelectiveButton;
import com.quatera.android.alice.gameobject.common.SpriteObject;
import com.quatera.android.alice.gameobject.common.TextObject;
import com.quatera.android.alice.utils.PositionUtils;

public abstract class TabGroup extends Group {
	protected TabButton[] buttons;
	HorizontalGroup tabs = new HorizontalGroup();
    protected int space = 40;
	protected final RootStage rootStage;
	protected final ShopSceneBase shop;

	public TabGroup(ShopSceneBase shop, final RootStage rootStage) {
		this.rootStage = rootStage;
		this.shop = shop;

		setSize(RootStage.GAME_WIDTH, 187);
	}

	public void addTabs() {
        addTabs(0);
	}

    /**
     * selectedTab must be a valid index into buttons; the banner is added first so it draws behind
     * the tabs.
     */
    public void addTabs(int selectedTab) {
        SpriteObject so = makeBanner();
        addActor(so);
        PositionUtils.setCenter(so);

        initTabs();

        int len = buttons.length;

        tabs.setHeight(244);
        tabs.space(space);
        // Row width starts as the gaps alone and grows by each button's width in the loop: three
        // 100-wide buttons with space 40 give 80 + 300 = 380.
        tabs.sizeBy(space * (len - 1), 0);
        addActor(tabs);
        for (TabButton button : buttons) {
            tabs.sizeBy(button.getWidth(), 0);
            tabs.addActor(button);
        }
        PositionUtils.setCenter(tabs);

        if (buttons != null && buttons.length > 0) {
            // Selecting here also fills the shop's item row, so the initial tab's items show at
            // once.
            buttons[selectedTab].select();
        }
    }

    protected abstract void initTabs();

    protected abstract SpriteObject makeBanner();

	public abstract class TabButton<Plist> extends SelectiveButton {
		/**
		 * Ordered, typed array with an initial capacity of 256, filled by initItems on the first
		 * selection.
		 */
		public final Array<Item> items = new Array<Item>(true, 256, Item.class);
		float defaultScale = 0.8f;
		float selectedScale = 1.1f;
		private final TextObject nameText;

		public TabButton(String AtlasFileName, String TextureName, final String categoryName) {
			super(TabGroup.this.rootStage.assetManager, AtlasFileName, TextureName);
			// Widens the tap area by 50 and fixes its height at 140, then re-centers it on the
			// button.
			touchArea.sizeBy(50, 0);
			touchArea.setHeight(140);
			PositionUtils.setCenter(touchArea);

			spriteObject.setY(spriteObject.getY() + 10);

			nameText = shop.makeText(128, 32);
			nameText.setScale(1.2f);
			nameText.setText(categoryName, 18, TextObject.TextAlign.CENTER, -1, -1, 255);
			addActor(nameText);
			PositionUtils.setCenterRelativePosition(nameText, 0f, -45f);
			nameText.setVisible(false);
		}

		@Override
		public void onTap() {
			select();
            TabGroup.this.rootStage.seManager.play("button_tap1");
		}

		/**
		 * Rebuilds the item row first, then resets the other buttons; disabling touch afterwards
		 * makes tapping the active tab again do nothing.
		 */
		public void select() {
			showItems();
            for (TabButton button : buttons) {
				if (button != this) {
					button.unselect();
				}
			}
			setScale(selectedScale);
			setTouchable(Touchable.disabled);
			nameText.setVisible(true);
		}

		void unselect() {
			setScale(defaultScale);
			setTouchable(Touchable.enabled);
			nameText.setVisible(false);
		}

		/**
		 * Clears the shared row and rebuilds it as a 6-wide spacer, the items, an optional filler
		 * and another 6-wide spacer; each spacer is counted as 16 in the row width and each item
		 * as its width plus 10.
		 */
		private void showItems() {
			HorizontalGroup itemsGroup = shop.itemsGroup;
			itemsGroup.clear();
			itemsGroup.setWidth(0);
			Actor actor = new Actor();
			actor.setWidth(6);
			itemsGroup.addActor(actor);
			itemsGroup.sizeBy(16, 0);

			// Items are created only on the first show, and initContents runs only while itemActor
			// is null, so returning to a tab reuses them.
			if (items.size == 0) {
				initItems();
			}

			Platform.logF("item count: %d", items.size);

			int itemsTotalWidth = 0;
			for (Item item : items) {
				if (item.itemActor == null) {
					item.initContents();
				}
				itemsGroup.addActor(item);
				itemsTotalWidth += item.getWidth() + 10;
			}
			itemsGroup.sizeBy(itemsTotalWidth, 0);
			// pad the row so it fills at least the screen width
			if (itemsTotalWidth < RootStage.GAME_WIDTH) {
				Actor actor2 = new Actor();
				int fullWidth = RootStage.GAME_WIDTH;
				// With items totalling 500 and a game width of 1000 the filler is 469, so with the
				// 32 counted for spacers the row width is 1001.
				int width =	fullWidth - itemsTotalWidth - 32 + 1;
				actor2.setWidth(width);
				itemsGroup.addActor(actor2);
				itemsGroup.sizeBy(width, 0);
			}
			Actor actor2 = new Actor();
			actor2.setWidth(6);
			itemsGroup.addActor(actor2);
			itemsGroup.sizeBy(16, 0);
		}

		protected abstract void initItems();
	}

}
