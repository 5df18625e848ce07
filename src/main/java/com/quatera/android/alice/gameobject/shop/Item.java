/*
 * Draws one shop tile: a framed selectable button holding the item image and an overlay layer. The
 * layer shows the item's name, its price or warehouse stock, and, when locked, a lock marker with
 * the required level. The generic PLIST is the item's data record; when it is a MarketSd, its id
 * is looked up in the player's warehouse, so stocked items show a box count instead of a price.
 * The constructor only sizes the frame and layer, while initContents builds everything through the
 * abstract hooks and reads isLocked at that moment, so it has to run after construction.
 * goToHeartScene and goToCoinScene open a confirm dialog that leads to the heart scene while
 * hiding the shop.
 */
package com.quatera.android.alice.gameobject.shop;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.gameobject.common.ConfirmScene;
import com.quatera.android.alice.gameobject.common.SelectiveButton;
import com.quatera.android.alice.gameobject.common.SpriteObject;
import com.quatera.android.alice.gameobject.common.TextObject;
import com.quatera.android.alice.gameobject.shop.heart.HeartScene;
import com.quatera.android.alice.model.AtlasConstants;
import com.quatera.android.alice.staticdata.MarketSd;
import com.quatera.android.alice.utils.PositionUtils;

import java.util.Locale;

/**
 * アイテム
 */
public abstract class Item<PLIST> extends SelectiveButton {
    protected final RootStage rootStage;
    public final ShopSceneBase shop;
    public final PLIST plist;
    /**
     * Read once by initContents to decide whether to draw the lock, so it must be set before that
     * call; unlock clears it.
     */
    public boolean isLocked = true;
    /**
     * Built by makeItemImage; setLockColor tints its children if it is a Group, or the actor
     * itself if it is a SpriteObject.
     */
    protected Actor itemActor;
    protected TextObject costText;
    /**
     * Set by initContents; it stays null when there is no stock and both the coin and heart costs
     * are 0 or less.
     */
    protected SpriteObject costIcon;
    /**
     * Overlay the same size as the button, drawn above the item image because initContents adds it
     * after the image.
     */
    protected final Group layer = new Group();
    private final int saleRate;

    /**
     * Level label; a required level of 12 is shown as "LV 12".
     */
    private static final String REQ_LV_FORMAT = "LV %d";
    private static final String SALE_FORMAT = "%d%%\\noff !";


    public Item(RootStage rootStage, ShopSceneBase shop,
                PLIST plist) {
        super(rootStage.assetManager, AtlasConstants.POPUP(), "frame_back");
        this.rootStage = rootStage;
        this.shop = shop;
        this.plist = plist;

        setSelectiveScale(1.0f, 1.0f);

        float width = this.getWidth();
        float height = this.getHeight();
        layer.setSize(width, height);
        // Touch is off, so taps pass to the button; it is switched on only when a lock or tick
        // listener is attached.
        layer.setTouchable(Touchable.disabled);

        saleRate = 0;
    }

    protected void initContents() {
        {
            itemActor = makeItemImage();
            addActor(itemActor);
            PositionUtils.setCenter(itemActor);
        }

        TextureAtlas commonAtlas = rootStage.assetManager.get(AtlasConstants.COMMON(), TextureAtlas.class);

        addActor(layer);

        // アイテムの名前
        {
            TextObject name = this.makeItemName();
            if (name != null) {
                layer.addActor(name);
                PositionUtils.setCenter(name);
                PositionUtils.setTop(name, 22);
            }
        }

        // Stock defaults to 0, so records that are not MarketSd, or that are absent from the
        // warehouse, show a price instead.
        Integer souko = 0;
        if(plist instanceof MarketSd) {
            MarketSd msd = (MarketSd)plist;
            souko = rootStage.userData.warehouse.get(msd.id);
            if(souko == null) {
                souko = 0;
            }
        }

        // Items in stock show the box icon and the count in place of the price, whatever their
        // cost.
        if(souko > 0) {
            costIcon = new SpriteObject(commonAtlas.findRegion("box_icon"));
            costIcon.setSize(24f, 30f);
            costIcon.setPosition(70f, 171f);
            // Shrinks the box icon to a quarter of its current scale, on top of the size set
            // above.
            costIcon.setScale(costIcon.getScaleX()*0.25f);
            costText = shop.makeText(64, 16);
            costText.setScale(1.5f);
            costText.setText(Integer.toString(souko), 14, TextObject.TextAlign.LEFT, -1, -1, 255);
            // The count starts 15px right of the icon's right edge and 5px above its bottom.
            costText.setPosition(costIcon.getX() + costIcon.getWidth() + 15, costIcon.getY() + 5);

            layer.addActor(costIcon);
            layer.addActor(costText);
        } else {
            costText = shop.makeText(64, 16);
            costText.setScale(1.5f);
            // Auto-unboxing in the comparisons below throws a NullPointerException if either hook
            // returns null, so both must return a number.
            Integer cost_coin = this.getCostCoin();
            Integer cost_heart = this.getCostHeart();

            // The coin cost wins when both costs are positive; the heart price is shown only when
            // the coin cost is 0 or less.
            if(cost_coin > 0) {
                costText.setText(cost_coin.toString(), 14, TextObject.TextAlign.LEFT, -1, -1, 255);
                costIcon = new SpriteObject(commonAtlas.findRegion("coin_small"));
                costIcon.setSize(24f, 30f);
                costIcon.setPosition(70f, 171f);
            } else if(cost_heart > 0) {
                costText.setText(cost_heart.toString(), 14, TextObject.TextAlign.LEFT, -1, -1, 255);
                costIcon = new SpriteObject(commonAtlas.findRegion("heart_small"));
                costIcon.setSize(26f, 30f);
                costIcon.setPosition(75f, 171f);
            }

            // With no positive cost the icon stays null, and the text is registered for disposal
            // but never added.
            if(cost_coin > 0 || cost_heart > 0) {
                layer.addActor(costIcon);
                layer.addActor(costText);
                // Placed after the icon is chosen: a coin icon at x 70 with width 24 puts the text
                // at x 99, y 176.
                costText.setPosition(costIcon.getX() + costIcon.getWidth() + 5, costIcon.getY() + 5);
            }
        }

        if (isLocked) {
            layer.setTouchable(Touchable.enabled);
            layer.addListener(new ClickListener(){
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    // Only the first touch pointer triggers the lock action; taps from other
                    // fingers do nothing.
                    if(event.getPointer() == 0) {
                        onLockTap();
                    }
                }
            });
            Integer reqLv = this.getRequiredLv();
            TextObject to = shop.makeText(64, 16);
            to.setScale(1.5f);

            // A required level of 999 or more shows the localized locked label instead of a level
            // number.
            if(reqLv >= 999) {
                String localizedStr = rootStage.localizableUtil.getText("button21_LOCKED");
                to.setText(localizedStr, 14, TextObject.TextAlign.LEFT, -1, -1, 255);
            } else {
                to.setText(String.format(REQ_LV_FORMAT, reqLv), 14, TextObject.TextAlign.LEFT, -1, -1, 255);
            }
            to.setPosition(100f, 120f);
            layer.addActor(to);

            SpriteObject heart = new SpriteObject(commonAtlas.findRegion("heart_small"));
            heart.setPosition(100f, 105f);
            to = shop.makeText(32, 16);
            to.setText(this.getUnlockHeart().toString(), 14, TextObject.TextAlign.LEFT, -1, -1, 255);
            to.setPosition(135f, 105f);
            to.setScale(1.5f);

            SpriteObject lock = new SpriteObject(commonAtlas.findRegion("lock"));
            lock.rotateBy(18f);
            lock.setScale(1.5f / 1.4f);
            lock.setPosition(55f, 90f);
            layer.addActor(lock);
            // Z-index 0 draws the lock beneath the layer's other children.
            lock.setZIndex(0);

            this.setLockColor(true);
        }

        //セールステッカー表示
        if(saleRate > 0) {
            Group stickerGroup = new Group();
            stickerGroup.setTouchable(Touchable.disabled);
            this.addActor(stickerGroup);

            SpriteObject sticker = new SpriteObject(commonAtlas.findRegion("sale_percent_icon"));
            stickerGroup.setSize(sticker.getWidth() * (100f / 70f), sticker.getHeight() * (100f / 70f));
            stickerGroup.addActor(sticker);
            PositionUtils.setCenter(sticker);

            TextObject to = shop.makeText(64, 64);
            String text = String.format(Locale.US, SALE_FORMAT, 30);
            to.setText(text, 20f, TextObject.TextAlign.LEFT, -1);
            to.setColor(Color.BLACK);
            to.setScale(1.5f);
            to.setOrigin(to.getWidth() / 2f, to.getHeight() / 2f);
            to.setRotation(35f);
            stickerGroup.addActor(to);
            PositionUtils.setCenterRelativePosition(to, 30f, 35f);

            PositionUtils.setRight(stickerGroup, -18);
            PositionUtils.setBottom(stickerGroup, 40);

            stickerGroup.setOrigin(stickerGroup.getWidth()/2, stickerGroup.getHeight()/2);
            stickerGroup.setScale(0.5f * (100f / 70f));
            SequenceAction seq = new SequenceAction(Actions.scaleTo(1f, 1f, 0.5f), Actions.scaleTo(0.45f, 0.45f, 0.5f));
            stickerGroup.addAction(Actions.repeat(-1, seq));
        }
    }

    /**
     * Marks the item with a centered green tick and makes the overlay send first-pointer taps to
     * onTickTap; passing true also greys the tile. Each call adds another listener and another
     * tick.
     */
    public final void addTick(boolean color) {
        layer.setTouchable(Touchable.enabled);
        layer.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                if(event.getPointer() == 0) {
                    onTickTap();
                }
            }
        });
        TextureAtlas atlas = rootStage.assetManager.get(AtlasConstants.COMMON(), TextureAtlas.class);
        SpriteObject buyedIcon = new SpriteObject(atlas.findRegion("tick_green"));
        layer.addActor(buyedIcon);
        PositionUtils.setCenter(buyedIcon);

        if(color) {
            this.setLockColor(true);
        }
    }

    /**
     * Tints the tile light grey when lock is true and back to white otherwise. TextObjects in the
     * layer keep their own color, except costText, which is set explicitly at the end.
     */
    protected void setLockColor(boolean lock) {
        Color color = lock ? Color.LIGHT_GRAY : Color.WHITE;
        setColor(color);
        // Direct children include both the item image and the layer itself.
        for(Actor actor : getChildren()) {
            actor.setColor(color);
        }
        for(Actor actor: layer.getChildren()) {
            if(!(actor instanceof TextObject)) {
                actor.setColor(color);
            }
        }
        if (itemActor instanceof Group) {
            for(Actor actor : ((Group)itemActor).getChildren()) {
                actor.setColor(color);
            }
        } else {
            if (itemActor instanceof SpriteObject) {
                ((SpriteObject)itemActor).setColor(color);
            }
        }
        // Both fields are null until initContents runs, so these checks only matter for calls made
        // before it.
        if(costIcon != null) {
            costIcon.setColor(color);
        }
        if(costText != null) {
            costText.setColor(color);
        }
    }

    /**
     * ロックを解除する。ハートを消費する
     */
    public void unlock() {
        this.unlock(true);
    }

    /**
     * Clears the lock and restores the white tint. With spendHeart, the unlock price is taken from
     * the player's hearts and a save is requested; the unlock sound plays in both cases.
     */
    public void unlock(boolean spendHeart) {
        this.isLocked = false;
        this.setLockColor(false);
        if(spendHeart) {
            rootStage.userData.addHeart(-this.getUnlockHeart());
            rootStage.saveDataManager.requestSave();
        }
        rootStage.seManager.play("item_unlocked");
    }

    /**
     * Asks through a confirm dialog whether to open the heart scene. On yes it opens that scene
     * with argument 1, and the callback given to showScene hides the shop; choosing no does
     * nothing.
     */
    protected final void goToHeartScene() {
        rootStage.seManager.play("button_tap1");
        String title = rootStage.localizableUtil.getText("n81title");
        String text = rootStage.localizableUtil.getText("n81content");


        ConfirmScene cs = new ConfirmScene(rootStage, title, text) {
            @Override
            public void onYes() {
                HeartScene heartScene = new HeartScene(rootStage, 1) {
                    @Override
                    public void closeScene(Runnable onCloseEnd) {
                        // Makes the shop visible again before the base close, so it does not stay
                        // hidden after the heart scene leaves.
                        shop.setVisible(true);
                        super.closeScene(onCloseEnd);
                    }
                };
                heartScene.showScene(false, new Runnable() {
                    @Override
                    public void run() {
                        shop.setVisible(false);
                    }
                });
            }

            @Override
            public void onNo() {
            }
        };
        cs.showScene(false);
    }

    /**
     * Same flow as goToHeartScene, but with the n80 texts, argument 2 and no tap sound.
     */
    protected final void goToCoinScene() {
        String title = rootStage.localizableUtil.getText("n80title");
        String text = rootStage.localizableUtil.getText("n80content");

        ConfirmScene cs = new ConfirmScene(rootStage, title, text) {
            @Override
            public void onYes() {
                HeartScene heartScene = new HeartScene(rootStage, 2) {
                    @Override
                    public void closeScene(Runnable onCloseEnd) {
                        shop.setVisible(true);
                        super.closeScene(onCloseEnd);
                    }
                };
                heartScene.showScene(false, new Runnable() {
                    @Override
                    public void run() {
                        shop.setVisible(false);
                    }
                });
            }

            @Override
            public void onNo() {
            }
        };
        cs.showScene(false);
    }

    /**
     * アイテムの画像を作成する
     */
    protected abstract Actor makeItemImage();

    /**
     * アイテムの名前TextObjectを作成する
     */
    protected abstract TextObject makeItemName();

    /**
     * ロックボタンを押したら呼ばれる
     */
    protected abstract void onLockTap();

    /**
     * Called on a first-pointer tap on a tile that addTick has marked.
     */
    protected abstract void onTickTap();

    /**
     * 表示するコイン数。0なら表示しない
     */
    protected abstract Integer getCostCoin();

    /**
     * Used only when getCostCoin is 0 or less; a value of 0 or less here as well means no price is
     * shown.
     */
    protected abstract Integer getCostHeart();

    /**
     * 解除に必要なハート数
     */
    protected abstract Integer getUnlockHeart();

    /**
     * Values of 999 or more show the localized locked label instead of "LV n".
     */
    protected abstract Integer getRequiredLv();

    public abstract TextureAtlas.AtlasRegion findRegion();
}
