/*
 * Shows the popup that follows a roulette spin. It dims the screen and draws a 1.2x pay_popup
 * window holding a heading, a cloud badge when every target item's id is already in buyFlag, the
 * drawn items with blinking rare labels, a footer text and an OK button that closes the scene. One
 * drawn item is shown large, while a larger result is laid out as a row of three above a row of
 * two. Font sizes depend on whether the language is English, all text objects are collected for
 * disposal, and a "ding" sound plays once the layout is built.
 */
package com.quatera.android.alice.gameobject.limitedshop.limiteddeco;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.gameobject.SceneObject;
import com.quatera.android.alice.gameobject.common.CommonButton;
import com.quatera.android.alice.gameobject.common.FillRectObject;
import com.quatera.android.alice.gameobject.common.SpriteObject;
import com.quatera.android.alice.gameobject.common.TextObject;
import com.quatera.android.alice.gameobject.limitedshop.ItemImageMaker;
import com.quatera.android.alice.model.AtlasConstants;
import com.quatera.android.alice.model.GameData;
import com.quatera.android.alice.staticdata.MarketSd;
import com.quatera.android.alice.utils.PositionUtils;

import java.util.ArrayList;
import java.util.List;

class RouletteResultScene extends SceneObject {

    private final Group window = new Group();

    private TextureAtlas popupAtlas;

    private final List<TextObject> textObjects = new ArrayList<>();

    /**
     * Chosen once in the constructor: English uses FONTSIZE.EN and every other language uses
     * DEFAULT.
     */
    private final FONTSIZE fontSize;

    private final List<LimitedDecoItem> result;
    private final List<LimitedDecoItem> targets;

    RouletteResultScene(RootStage rootStage, List<LimitedDecoItem> result, List<LimitedDecoItem> targets) {
        super(rootStage);
        this.result = result;
        this.targets = targets;
        fontSize = rootStage.gameData.lang == GameData.Lang.EN ? FONTSIZE.EN : FONTSIZE.DEFAULT;
    }

    @Override
    public void initScene(AssetManager assetManager) {
        assetManager.load(AtlasConstants.POPUP(), TextureAtlas.class);
        assetManager.finishLoading();

        popupAtlas = assetManager.get(AtlasConstants.POPUP(), TextureAtlas.class);

        {
            FillRectObject fo = new FillRectObject(0x66);
            fo.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
            addActor(fo);
            PositionUtils.setCenter(fo);
        }
        {
            // The window is scaled 1.2 as a whole while its size comes from the sprite, so
            // children are placed in unscaled window coordinates and drawn larger.
            window.setScale(1.2f);
            addActor(window);
            SpriteObject so = new SpriteObject(popupAtlas.findRegion("pay_popup"));
            window.setSize(so.getWidth() * so.getScaleX(), so.getHeight() * so.getScaleY());
            PositionUtils.setCenter(window);
            window.addActor(so);
            PositionUtils.setCenter(so);
        }
        {
            String text = rootStage.localizableUtil.getText("mini_text52");
            TextObject to = new TextObject(512, 64);
            to.setScale(1.5f);
            to.setText(text, fontSize.CONGRATULATIONS, TextObject.TextAlign.CENTER, -1, -1, 0xff);
            window.addActor(to);
            PositionUtils.setCenter(to);
            PositionUtils.setTop(to, 50f);
            textObjects.add(to);
        }

        // Reads buyFlag when the scene is built, so it counts whatever ids are recorded by that
        // time.
        if (isCompleted()) {
            Group completed = makeCompleted();
            window.addActor(completed);
            PositionUtils.setTop(completed, 120f);
            PositionUtils.setLeft(completed, 20f);
        }

        // Exactly one result uses the single layout; any other size uses the five-item layout,
        // which reads indices 0 to 4 and so needs at least five results.
        if (result.size() == 1) {
            deployOneDeco();
        } else {
            deployFiveDeco();
        }

        {
            String text = rootStage.localizableUtil.getText("roulette_text29");
            TextObject to = new TextObject(256, 64);
            to.setColor(Color.BLACK);
            to.setScale(1.5f);
            to.setText(text, 13f, TextObject.TextAlign.LEFT, 150);
            window.addActor(to);
            PositionUtils.setBottom(to, 90f);
            PositionUtils.setLeft(to, 70f);
            textObjects.add(to);
        }
        {
            String text = rootStage.localizableUtil.getText("button1_OK");
            CommonButton button = new CommonButton(assetManager, text) {
                @Override
                public void onTap() {
                    rootStage.seManager.play("button_tap1");
                    closeScene();
                }
            };
            button.setScale(0.9f);
            window.addActor(button);
            PositionUtils.setBottom(button, 90f);
            PositionUtils.setRight(button, 65f);
        }

        rootStage.seManager.play("ding");
    }

    @Override
    public void onBack() {
        // Keeps the base back behavior and adds the tap sound after it.
        super.onBack();
        rootStage.seManager.play("button_tap1");
    }

    @Override
    public void disposeScene(AssetManager assetManager) {
        assetManager.unload(AtlasConstants.POPUP());
        for (TextObject to : textObjects) {
            to.dispose();
        }
    }

    /**
     * The group takes the cloud's size so the caller can place it with setTop and setLeft; the
     * text is centered on the cloud.
     */
    private Group makeCompleted() {
        final Group group = new Group();

        SpriteObject so = new SpriteObject(popupAtlas.findRegion("cloud"));
        group.setSize(so.getWidth(), so.getHeight());
        group.addActor(so);
        PositionUtils.setCenter(so);

        String text = rootStage.localizableUtil.getText("roulette_text22");
        TextObject to = new TextObject(128, 64);
        to.setColor(Color.BLACK);
        to.setScale(1.3f);
        to.setText(text, fontSize.COMPLETE, TextObject.TextAlign.CENTER, -1);
        group.addActor(to);
        PositionUtils.setCenterRelativePosition(to, 0f, 0f);
        textObjects.add(to);

        return group;
    }

    /**
     * The image is fitted to 180 units and placed 30 above the center, with a rare label 120 above
     * the center when rare is above 0.
     */
    private void deployOneDeco() {
        MarketSd msd = result.get(0).getMarketSd();
        ItemImageMaker maker = new ItemImageMaker(rootStage, msd);
        Actor deco = maker.makeImage();
        deco.scaleBy(getFitScaleBy(deco, 180f));
        window.addActor(deco);
        PositionUtils.setCenterRelativePosition(deco, 0f, 30f);

        if (msd.rare > 0) {
            TextObject to = makeRareLabel(msd);
            textObjects.add(to);
            window.addActor(to);
            PositionUtils.setCenterRelativePosition(to, 0f, 120f);
        }
    }

    /**
     * rare 1 uses roulette_text12 and any other value uses roulette_text11; callers call this only
     * for rare above 0. The label fades out over 0.6 s and back in over 0.6 s, repeating forever
     * in a 1.2 s cycle.
     */
    private TextObject makeRareLabel(MarketSd msd) {
        String text;
        String key = "roulette_text11";
        if (msd.rare == 1) {
            key = "roulette_text12";
        }
        text = rootStage.localizableUtil.getText(key);
        TextObject to = new TextObject(128, 32);
        // Channels given as 0-255 values divided by 255: green about 0.5, blue about 0.25.
        to.setColor(0, 0x80 / 255f, 0x40 / 255f, 1f); // 濃い緑
        to.setScale(1.5f);
        to.setText(text, 20f, TextObject.TextAlign.CENTER, -1);
        RepeatAction blink = Actions.forever(Actions.sequence(
                Actions.alpha(0f, 0.6f, Interpolation.pow2),
                Actions.alpha(1f, 0.6f, Interpolation.pow2)
        ));
        to.addAction(blink);
        return to;
    }

    private void deployFiveDeco() {
        List<Actor> decos = new ArrayList<>();

        ItemImageMaker maker = new ItemImageMaker(rootStage);
        for (LimitedDecoItem item : result) {
            MarketSd msd = item.getMarketSd();
            maker.setMarketSd(msd).makeImage();
            decos.add(maker.makeImage());
        }

        // The top row holds results 0 to 2 at x = -130, 2 and 134 (i * 132 - 130) and y 80, each
        // fitted to 100, with labels 60 higher at y 140.
        for (int i = 0; i < 3; i++) {
            Actor deco = decos.get(i);
            deco.scaleBy(getFitScaleBy(deco, 100f));
            window.addActor(deco);
            PositionUtils.setCenterRelativePosition(deco, i * 132 - 130, 80f);

            MarketSd msd = result.get(i).getMarketSd();
            if (msd.rare > 0) {
                TextObject to = makeRareLabel(msd);
                textObjects.add(to);
                window.addActor(to);
                PositionUtils.setCenterRelativePosition(to, i * 132 - 130, 140f);
            }
        }
        // The bottom row holds results 3 and 4 at x = -130 and 2 and y -45, with labels at y 15.
        for (int i = 0; i < 2; i++) {
            Actor deco = decos.get(i + 3);
            deco.scaleBy(getFitScaleBy(deco, 100f));
            window.addActor(deco);
            PositionUtils.setCenterRelativePosition(deco, i * 132 - 130f, -45f);

            MarketSd msd = result.get(i + 3).getMarketSd();
            if (msd.rare > 0) {
                TextObject to = makeRareLabel(msd);
                textObjects.add(to);
                window.addActor(to);
                PositionUtils.setCenterRelativePosition(to, i * 132 - 130f, 15f);
            }
        }
    }

    /**
     * スプライトのアスペクト比を保持したまま、幅と高さの大きい方がsizeに合うscaleByを返す。
     */
    private float getFitScaleBy(Actor deco, float size) {
        // scaleBy adds to the current scale, so the current scaleX is subtracted; e.g. a 200x100
        // image at scale 1 fitted to 100 gives 100/200 - 1 = -0.5 and ends at scale 0.5, 100 wide.
        // The same amount is added to both axes, so the fit holds when scaleX equals scaleY.
        float w = deco.getWidth();
        float h = deco.getHeight();
        float base = w > h ? w : h;
        return size / base - deco.getScaleX();
    }

    /**
     * Returns true only when every target's id is in buyFlag; an empty target list also returns
     * true.
     */
    private boolean isCompleted() {
        for (LimitedDecoItem item : targets) {
            if (!rootStage.userData.buyFlag.contains(item.getMarketSd().id)) {
                return false;
            }
        }
        return true;
    }

    /**
     * CONGRATULATIONS sizes the heading and COMPLETE sizes the cloud text; English uses the
     * smaller pair, 30 and 10 against 36 and 12.
     */
    private enum FONTSIZE {
        EN(30, 10),
        DEFAULT(36, 12);

        public final int CONGRATULATIONS;
        public final int COMPLETE;

        FONTSIZE(int CONGRATULATIONS, int COMPLETE) {
            this.CONGRATULATIONS = CONGRATULATIONS;
            this.COMPLETE = COMPLETE;
        }
    }
}
