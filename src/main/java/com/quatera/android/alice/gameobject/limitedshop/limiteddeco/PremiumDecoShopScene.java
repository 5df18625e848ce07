/*
 * Builds the limited deco shop screen and keeps it on screen until the close button is tapped.
 * initScene loads three atlases synchronously, then fills a full-size contents layer with a
 * background, a title panel, a horizontally scrolling row of item buttons built from
 * LimitedDecoInfo's items, a border, two roulette purchase buttons showing heart prices, and a
 * close button. Every TextObject made along the way is collected in textObjects, including those
 * handed to ShopUtil helpers, so that disposeScene can dispose them after it unloads the atlases.
 * Both prices are fixed once in the constructor from the info's single-spin cost.
 */
package com.quatera.android.alice.gameobject.limitedshop.limiteddeco;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.gameobject.SceneObject;
import com.quatera.android.alice.gameobject.common.CloseButton;
import com.quatera.android.alice.gameobject.common.SelectiveButton;
import com.quatera.android.alice.gameobject.common.SpriteObject;
import com.quatera.android.alice.gameobject.common.TextObject;
import com.quatera.android.alice.gameobject.limitedshop.ItemImageMaker;
import com.quatera.android.alice.gameobject.limitedshop.ShopUtil;
import com.quatera.android.alice.model.AtlasConstants;
import com.quatera.android.alice.staticdata.MarketSd;
import com.quatera.android.alice.utils.LocalizableUtil;
import com.quatera.android.alice.utils.PositionUtils;

import java.util.ArrayList;
import java.util.List;

public class PremiumDecoShopScene extends SceneObject {
    /**
     * Loaded and unloaded as one set, while initScene fetches each atlas by the same
     * AtlasConstants calls, so an atlas added here and used must also be fetched there.
     */
    private static final String[] ATLASES = new String[]{
            AtlasConstants.SHOP_BACKGROUND(),
            AtlasConstants.COMMON(),
            AtlasConstants.POPUP()
    };
    private TextureAtlas bgAtlas;
    private TextureAtlas popupAtlas;
    private TextureAtlas commonAtlas;
    private final Group contentsLayer = new Group();
    /**
     * disposeScene disposes only what is in this list, so any TextObject created for this scene
     * must be added here.
     */
    private final List<TextObject> textObjects = new ArrayList<>();
    private final LimitedDecoInfo limitedInfo;

    private final int roulettePriceOfOne;
    private final int roulettePriceOfFive;

    public PremiumDecoShopScene(RootStage rootStage, LimitedDecoInfo limitedInfo) {
        super(rootStage);
        this.limitedInfo = limitedInfo;
        roulettePriceOfOne = limitedInfo.getRouletteCostOfOne();
        // The five-spin price is four times the single price, e.g. a single cost of 30 shows 120
        // on the five-spin button.
        roulettePriceOfFive = roulettePriceOfOne * 4;
    }

    @Override
    public void initScene(AssetManager assetManager) {
        for (String atlas : ATLASES) {
            assetManager.load(atlas, TextureAtlas.class);
        }
        // finishLoading blocks until every queued atlas is ready, which the get calls below depend
        // on.
        assetManager.finishLoading();

        bgAtlas = assetManager.get(AtlasConstants.SHOP_BACKGROUND(), TextureAtlas.class);
        popupAtlas = assetManager.get(AtlasConstants.POPUP(), TextureAtlas.class);
        commonAtlas = assetManager.get(AtlasConstants.COMMON(), TextureAtlas.class);

        // Sized to the game area and centered, so the children placed with PositionUtils below are
        // laid out inside the full game rectangle.
        contentsLayer.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
        addActor(contentsLayer);
        PositionUtils.setCenter(contentsLayer);

        SpriteObject so = new SpriteObject(bgAtlas.findRegion("shop_background"));
        contentsLayer.addActor(so);
        PositionUtils.setCenter(so);

        Group title = makeTitle();
        contentsLayer.addActor(title);
        PositionUtils.setCenter(title);
        PositionUtils.setTop(title, 20f);

        HorizontalGroup decos = new HorizontalGroup();
        decos.pad(0f, 10f, 0f, 10f);

        {
            // One maker serves every item; setMarketSd switches it to the next item before each
            // makeImage call.
            ItemImageMaker maker = new ItemImageMaker(rootStage);
            final TextureAtlas shopAtlas = this.popupAtlas;
            for (LimitedDecoItem item : limitedInfo.getItems()) {
                final MarketSd msd = item.getMarketSd();
                Actor actor = maker.setMarketSd(msd).makeImage();
                SelectiveButton button = ShopUtil.makeButton(shopAtlas, msd.getName(rootStage), null, null, actor, null, textObjects);
                // Disabled buttons and their children are skipped by scene2d hit testing, so
                // touches on an item reach the ScrollPane and drag the row instead of pressing the
                // button.
                button.setTouchable(Touchable.disabled);
                // A rare value of 0 means no band; 1 and 2 get localized band text from
                // getRareText, and any other nonzero value gets a band with empty text.
                if (msd.rare != 0) {
                    addRareBand(button, msd.rare);
                }
                decos.addActor(button);
            }

        }

        // The pane is the full game width and 400 high; when the item row is wider than the screen
        // it scrolls sideways, and the two arrows are attached beside it.
        ScrollPane sp = new ScrollPane(decos);
        sp.setSize(RootStage.GAME_WIDTH, 400f);
        contentsLayer.addActor(sp);
        PositionUtils.setCenter(sp);
        ShopUtil.addLeftArrow(contentsLayer, sp, commonAtlas);
        ShopUtil.addRightArrow(contentsLayer, sp, commonAtlas);
        addScrollAction(sp);


        // Added after the scroll pane, so scene2d draws the border on top of the items.
        ShopUtil.addBorder(contentsLayer, popupAtlas);

        HorizontalGroup purchaseButtons = new HorizontalGroup();
        purchaseButtons.space(10f);
        contentsLayer.addActor(purchaseButtons);
        // The group is offset from the center by -100 in x and -230 in y, with 10 units between
        // the five-spin button on the left and the one-spin button on the right.
        PositionUtils.setCenterRelativePosition(purchaseButtons, -100f, -230f);
        {
            SelectiveButton fiveButton = new SelectiveButton(commonAtlas.findRegion("roulette", 5)) {
                @Override
                public void onTap() {
                }
            };

            SpriteObject fiveHeart = new SpriteObject(commonAtlas.findRegion("heart_large"));
            fiveHeart.setScale(0.7f);
            fiveButton.addActor(fiveHeart);
            PositionUtils.setCenterRelativePosition(fiveHeart, -50f, 20f);

            // Shows the precomputed roulettePriceOfFive left-aligned beside the heart icon.
            TextObject fivePriceText = new TextObject(64, 32);
            fivePriceText.setColor(Color.BLACK);
            fivePriceText.setScale(1.5f);
            fivePriceText.setText(String.valueOf(roulettePriceOfFive), 14f, TextObject.TextAlign.LEFT, -1);
            fiveButton.addActor(fivePriceText);
            PositionUtils.setCenterRelativePosition(fivePriceText, 30f, 20f);
            textObjects.add(fivePriceText);

            String text = rootStage.localizableUtil.getText("roulette_text36");
            TextObject fiveLabelText = new TextObject(128, 32);
            fiveLabelText.setColor(Color.BLACK);
            fiveLabelText.setScale(1.5f);
            fiveLabelText.setText(text, 14f, TextObject.TextAlign.CENTER, -1);
            fiveButton.addActor(fiveLabelText);
            PositionUtils.setCenterRelativePosition(fiveLabelText, 0f, -15f);
            textObjects.add(fiveLabelText);

            purchaseButtons.addActor(fiveButton);
        }

        {
            // Same layout as the five-spin button, using the single price and a different label
            // key.
            SelectiveButton oneButton = new SelectiveButton(commonAtlas.findRegion("roulette", 1)) {
                @Override
                public void onTap() {
                }
            };
            SpriteObject oneHeart = new SpriteObject(commonAtlas.findRegion("heart_large"));
            oneHeart.setScale(0.7f);
            oneButton.addActor(oneHeart);
            PositionUtils.setCenterRelativePosition(oneHeart, -50f, 20f);

            TextObject onePriceText = new TextObject(64, 32);
            onePriceText.setColor(Color.BLACK);
            onePriceText.setScale(1.5f);
            onePriceText.setText(String.valueOf(roulettePriceOfOne), 14f, TextObject.TextAlign.LEFT, -1);
            oneButton.addActor(onePriceText);
            PositionUtils.setCenterRelativePosition(onePriceText, 30f, 20f);
            textObjects.add(onePriceText);

            String text = rootStage.localizableUtil.getText("roulette_text35");
            TextObject oneLabelText = new TextObject(128, 32);
            oneLabelText.setColor(Color.BLACK);
            oneLabelText.setScale(1.5f);
            oneLabelText.setText(text, 14f, TextObject.TextAlign.CENTER, -1);
            oneButton.addActor(oneLabelText);
            PositionUtils.setCenterRelativePosition(oneLabelText, 0f, -15f);
            textObjects.add(oneLabelText);

            purchaseButtons.addActor(oneButton);
        }

        // Plays the tap sound before closeScene so the sound starts while the scene is still open.
        CloseButton close = new CloseButton(assetManager) {
            @Override
            public void onTap() {
                rootStage.seManager.play("button_tap2");
                closeScene();
            }
        };
        contentsLayer.addActor(close);
        PositionUtils.setRight(close, 15f);
        PositionUtils.setTop(close, 13f);
    }

    @Override
    public void disposeScene(AssetManager assetManager) {
        // Unloads every atlas queued in initScene, then disposes all collected text objects.
        for (String atlas : ATLASES) {
            assetManager.unload(atlas);
        }
        for (TextObject to : textObjects) {
            to.dispose();
        }
    }

    private Group makeTitle() {
        Group ret = new Group();

        {
            SpriteObject so = new SpriteObject(popupAtlas.findRegion("dialogue_window"));
            so.setScale(0.8f);
            ret.setSize(so.getWidth() * so.getScaleX(),
                    so.getHeight() * so.getScaleY());
            ret.addActor(so);
            PositionUtils.setCenter(so);
        }
        {
            TextObject to = new TextObject(256, 32);
            String text = rootStage.localizableUtil.getText("roulette_text31");
            to.setColor(Color.BLACK);
            to.setScale(1.5f);
            to.setText(text, 16f, TextObject.TextAlign.CENTER, -1);
            ret.addActor(to);
            PositionUtils.setCenterRelativePosition(to, 0f, 30f);
            textObjects.add(to);
        }
        {
            TextObject to = new TextObject(256, 32);
            String text = rootStage.localizableUtil.getText("roulette_text28");
            to.setColor(Color.RED);
            to.setScale(1.5f);
            to.setText(text, 14f, TextObject.TextAlign.CENTER, -1);
            ret.addActor(to);
            PositionUtils.setCenterRelativePosition(to, 0f, -30f);
            textObjects.add(to);
        }

        return ret;
    }


    private void addScrollAction(ScrollPane scrollPane) {
    }


    /**
     * Passing textObjects lets the text made by ShopUtil for the band be disposed together with
     * the scene.
     */
    private void addRareBand(SelectiveButton button, int rare) {
        final String text = getRareText(rare);
        ShopUtil.addBandAnimation(button, commonAtlas, text, textObjects);
    }

    /**
     * Maps rare 1 and 2 to localized keys; any other value returns the empty string it starts
     * with.
     */
    private String getRareText(int rare) {
        String text = "";

        LocalizableUtil util = rootStage.localizableUtil;
        switch (rare) {
            case 1:
                text = util.getText("roulette_text12");
                break;
            case 2:
                text = util.getText("roulette_text11");
                break;
        }

        return text;
    }
}
