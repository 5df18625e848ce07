/*
 * Shop entry for a heart product, built from a Heart record or, when that record is null, a
 * placeholder whose name and middle text come from localized keys. A tap plays a sound and passes
 * priceKey to userData.buyHeart with two callbacks. The first opens a message dialog with a
 * localized title and body, and the second is empty. It starts unlocked, reports zero for every
 * cost, level and unlock value, and ignores lock and tick taps. The price shown comes from
 * rootStage.itemPrice keyed by the product id, the same lookup hasValidPriceKey checks.
 */
package com.quatera.android.alice.gameobject.shop.heart;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.gameobject.common.MessageScene;
import com.quatera.android.alice.gameobject.common.SpriteObject;
import com.quatera.android.alice.gameobject.common.TextObject;
import com.quatera.android.alice.gameobject.shop.Item;
import com.quatera.android.alice.gameobject.shop.ShopSceneBase;
import com.quatera.android.alice.model.AtlasConstants;
import com.quatera.android.alice.staticdata.Heart;
import com.quatera.android.alice.utils.PositionUtils;

public class HeartItem extends Item<Heart> {
    public final String priceKey;
    private static final String PLUS_FORMAT = "+%d";
    private TextureAtlas.AtlasRegion region;

    HeartItem(final RootStage rootStage, ShopSceneBase shop, Heart plist) {
        super(rootStage, shop, plist);
        isLocked = false;
        // The product id doubles as the price lookup key; it is null for the placeholder.
        priceKey = plist != null ? plist.product_id : null;
    }

    @Override
    public void onTap() {
        rootStage.seManager.play("button_tap1");
        // When each Runnable runs is decided inside buyHeart; the first shows a dialog whose onOk
        // is empty.
        rootStage.userData.buyHeart(rootStage, priceKey,
                new Runnable() {
                    @Override
                    public void run() {
                    final String title = rootStage.localizableUtil.getText("n6title");
                    final String content = rootStage.localizableUtil.getText("n6content");
                    final MessageScene msg = new MessageScene(rootStage, title, content) {
                        @Override
                        public void onOk() {
                        }
                    };
                    msg.showScene(false);
                    }
                },

                new Runnable() {
                    @Override
                    public void run() {
                    }
                }
        );
    }

    @Override
    protected void onLockTap() {

    }

    @Override
    protected void onTickTap() {

    }

    @Override
    public TextureAtlas.AtlasRegion findRegion() {
        // The region is looked up once and cached; a record with spare1 equal to 2 uses the coin
        // image instead of the heart.
        if (region != null) {
            return region;
        } else {
            final TextureAtlas commonAtlas = rootStage.assetManager.get(AtlasConstants.COMMON(), TextureAtlas.class);
            String key = "heart_large";
            if (plist != null && plist.spare1 == 2) {
                key = "coin_large";
            }
            region = commonAtlas.findRegion(key);
            return region;
        }
    }

    @Override
    protected SpriteObject makeItemImage() {
        return new SpriteObject(findRegion()) {
            {
                // Height is trimmed by 5 before the 2x scale, and touch is disabled so the image
                // itself takes no taps.
                setSize(sprite.getWidth(), sprite.getHeight() - 5);
                setScale(2);
                setTouchable(Touchable.disabled);
            }
        };
    }

    private String getItemName() {
        return plist == null ? rootStage.localizableUtil.getText("tapjoy_item_upper") : plist.getDescription(rootStage);
    }

    @Override
    final protected TextObject makeItemName() {
        final String name = getItemName();
        TextObject to;
        // A null or empty name yields null instead of a text object.
        if (name != null && !name.isEmpty()) {
            to = shop.makeText(128, 32);
            to.setText(name, 12, TextObject.TextAlign.CENTER, TextObject.TextVAlign.TOP, 110, 0);
            to.setColor(Color.BLACK);
            to.setScale(1.6f);
        } else {
            to = null;
        }
        return to;
    }

    @Override
    protected Integer getCostCoin() {
        return 0;
    }

    @Override
    protected Integer getCostHeart() {
        return 0;
    }

    @Override
    protected Integer getRequiredLv() {
        return 0;
    }

    @Override
    protected Integer getUnlockHeart() {
        return 0;
    }

    @Override
    protected void initContents() {
        super.initContents();
        // The placeholder shows wrapped localized text 40 above the bottom; a real product shows
        // "+N" at 60 (virtual_currency 5 gives "+5") and its price at 25.
        if (plist == null) {
            TextObject to = shop.makeText(128, 32);
            final String text = rootStage.localizableUtil.getText("tapjoy_item_middle");
            to.setText(text, 14, TextObject.TextAlign.CENTER, 120);
            to.setColor(Color.BLACK);
            to.setScale(1.5f);
            layer.addActor(to);
            PositionUtils.setCenter(to);
            PositionUtils.setBottom(to, 40);
        } else {
            TextObject to = shop.makeText(128, 32);
            final String plus = String.format(PLUS_FORMAT, plist.virtual_currency);
            to.setText(plus, 20, TextObject.TextAlign.CENTER, -1);
            to.setColor(Color.BLACK);
            to.setScale(1.5f);
            layer.addActor(to);
            PositionUtils.setCenter(to);
            PositionUtils.setBottom(to, 60);

            to = shop.makeText(64, 32);
            String priceString = rootStage.itemPrice.get(priceKey);
            // A product with no known price shows an empty label.
            if (priceString == null) {
                priceString = "";
            }
            to.setText(priceString, 15, TextObject.TextAlign.CENTER, -1);
            to.setColor(Color.BLACK);
            to.setScale(1.5f);
            layer.addActor(to);
            PositionUtils.setCenter(to);
            PositionUtils.setBottom(to, 25);
        }
    }

    boolean hasValidPriceKey() {
        return rootStage.itemPrice.containsKey(priceKey);
    }

}
