/*
 * Builds and runs a limited-time decoration roulette shop. initScene loads three atlases and lays
 * out the background, the event title, the heart balance, a scrollable strip of display-only item
 * previews and two spin buttons. A spin tap compares the user's hearts with that button's price,
 * then opens either a heart-purchase prompt or a confirmation. Confirming shows a Roulette scene,
 * blocks taps, waits 3.7 seconds, closes it and passes the RouletteLogic draw to a
 * RouletteResultScene whose closing lifts the block. The single spin starts at a first-time price
 * and switches to the regular price after any draw here; every TextObject built is tracked so
 * disposeScene can release it along with the atlases.
 */
package com.quatera.android.alice.gameobject.limitedshop.limiteddeco;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.quatera.android.alice.framework.Platform;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.gameobject.SceneObject;
import com.quatera.android.alice.gameobject.common.CloseButton;
import com.quatera.android.alice.gameobject.common.ConfirmScene;
import com.quatera.android.alice.gameobject.common.SelectiveButton;
import com.quatera.android.alice.gameobject.common.SpriteObject;
import com.quatera.android.alice.gameobject.common.TextObject;
import com.quatera.android.alice.gameobject.limitedshop.ItemImageMaker;
import com.quatera.android.alice.gameobject.limitedshop.LimitedShopUtil;
import com.quatera.android.alice.gameobject.limitedshop.ShopUtil;
import com.quatera.android.alice.gameobject.shop.heart.HeartScene;
import com.quatera.android.alice.model.AtlasConstants;
import com.quatera.android.alice.staticdata.MarketSd;
import com.quatera.android.alice.utils.LocalizableUtil;
import com.quatera.android.alice.utils.PositionUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LimitedDecoShopScene extends SceneObject {
    /**
     * Hidden until a roulette is shown. It holds one actor whose hit test claims every point, and
     * since it is added after contentsLayer it is hit-tested first, so while visible it swallows
     * all touches on this scene.
     */
    private final Group tapBlockLayer = new Group();
    private final Group contentsLayer = new Group();
    /**
     * Collects every TextObject created here and is also handed to the ShopUtil helpers, so
     * disposeScene can dispose each entry in one pass.
     */
    private final List<TextObject> availableTexts = new ArrayList<>();
    private final LimitedDecoInfo limitedInfo;
    /**
     * Loaded together in initScene and unloaded together in disposeScene, so both loops must keep
     * using this same array.
     */
    private static final String[] ATLASES = new String[]{
        AtlasConstants.SHOP_BACKGROUND(),
        AtlasConstants.COMMON(),
        AtlasConstants.POPUP(),
    };

    private final int rouletteCostOfOne;
    private final int rouletteCostOfFive;
    private final int rouletteCostOfOneFirst;
    /**
     * Starts from limitedInfo.isPurchasedEvent and only ever changes from false to true, in
     * changeCostOfOneAndDescription.
     */
    private boolean isPurchased;

    /**
     * Current single-spin price: the first-time price while isPurchased is false, the regular
     * price afterwards. Both the tap check and getCostHeart read it.
     */
    private int costOfOne;

    private TextureAtlas bgAtlas;
    private TextureAtlas popupAtlas;
    private TextureAtlas commonAtlas;
    /**
     * Kept as fields because act and changeCostOfOneAndDescription rewrite their text after
     * layout.
     */
    private TextObject toUserHeart;
    private TextObject toRun1Heart;
    private TextObject toRun1Description;

    public LimitedDecoShopScene(RootStage rootStage, LimitedDecoInfo limitedInfo) {
        super(rootStage);
        this.limitedInfo = limitedInfo;

        this.rouletteCostOfOne = limitedInfo.getRouletteCostOfOne();
        // The five-spin price is four times the regular single price and never uses the first-time
        // price, e.g. a regular price of 100 gives 400.
        this.rouletteCostOfFive = rouletteCostOfOne * 4; // 掛け算であることに注意する
        this.rouletteCostOfOneFirst = limitedInfo.getRouletteCostOfOneFirst();
        this.isPurchased = limitedInfo.isPurchasedEvent(rootStage);
        this.costOfOne = isPurchased ? rouletteCostOfOne : rouletteCostOfOneFirst;
    }

    /**
     * Returns null instead of a scene when the event info reports it closed, so callers must check
     * the result before showing it.
     */
    public static SceneObject create(RootStage rootStage, int datIndex) {
        final LimitedDecoInfo limitedInfo = LimitedShopUtil.getLimitedDecoInfo(rootStage, datIndex);
        return limitedInfo.isClosed() ? null : new LimitedDecoShopScene(rootStage, limitedInfo);
    }

    @Override
    public void initScene(final AssetManager assetManager) {

        for (final String key : ATLASES) {
            assetManager.load(key, TextureAtlas.class);
        }
        // finishLoading blocks until all three atlases are loaded, so the get calls that follow
        // find them ready.
        assetManager.finishLoading();
        bgAtlas = assetManager.get(AtlasConstants.SHOP_BACKGROUND(), TextureAtlas.class);
        popupAtlas = assetManager.get(AtlasConstants.POPUP(), TextureAtlas.class);
        commonAtlas = assetManager.get(AtlasConstants.COMMON(), TextureAtlas.class);

        contentsLayer.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
        addActor(contentsLayer);
        PositionUtils.setCenter(contentsLayer);

        // タップブロック用
        tapBlockLayer.addActor(new Actor() {
            // Ignores the coordinates and the touchable flag, so this zero-size actor answers
            // every hit test that reaches it.
            @Override
            public Actor hit(float x, float y, boolean touchable) {
                return this;
            }
        });
        addActor(tapBlockLayer);
        // Starts hidden so the shop is usable; the Roulette override turns it on and the result
        // scene's close turns it off.
        tapBlockLayer.setVisible(false);

        final SpriteObject so = new SpriteObject(bgAtlas.findRegion("shop_background"));
        contentsLayer.addActor(so);
        PositionUtils.setCenter(so);

        final Group title = makeTitle();
        contentsLayer.addActor(title);
        PositionUtils.setCenter(title);
        PositionUtils.setTop(title, 20);

        final Group heart = makeUserHeart();
        contentsLayer.addActor(heart);
        PositionUtils.setTop(heart, 20);
        PositionUtils.setLeft(heart, 13);

        final HorizontalGroup decos = new HorizontalGroup();
        decos.pad(0, 10, 0, 10);

        final ItemImageMaker maker = new ItemImageMaker(rootStage);
        for (LimitedDecoItem limitedItem : limitedInfo.getItems()) {
            final MarketSd msd = limitedItem.getMarketSd();
            final Actor actor = maker.setMarketSd(msd).makeImage();

            // The button receives availableTexts so its label text can be disposed with the rest.
            // Previews are disabled so that tapping an item does nothing.
            final SelectiveButton button = ShopUtil.makeButton(popupAtlas, msd.getName(rootStage), null, null, actor, null, availableTexts);
            button.setTouchable(Touchable.disabled);

            // Rare 0 gets no band; 1 and 2 map to localized labels in getRareText, and any other
            // value gets a band with empty text.
            if (msd.rare != 0) addRareBand(button, msd.rare);
            decos.addActor(button);
        }

        // Full-width, 400-unit-tall scroller around the previews; the arrows added next are tied
        // to this pane.
        final ScrollPane sp = new ScrollPane(decos);
        sp.setSize(RootStage.GAME_WIDTH, 400);
        contentsLayer.addActor(sp);
        PositionUtils.setCenter(sp);

        ShopUtil.addLeftArrow(contentsLayer, sp, commonAtlas);
        ShopUtil.addRightArrow(contentsLayer, sp, commonAtlas);
        ShopUtil.addBorder(contentsLayer, popupAtlas);

        final HorizontalGroup purchaseButtons = new HorizontalGroup();
        purchaseButtons.space(10);

        contentsLayer.addActor(purchaseButtons);
        PositionUtils.setCenterRelativePosition(purchaseButtons, -100, -230);

        // The heart check runs at tap time, before any confirmation. For example, 399 hearts
        // against a five-spin cost of 400 routes to the heart-purchase prompt.
        SelectiveButton button = new SelectiveButton(commonAtlas.findRegion("roulette", 5)) {
            @Override
            public void onTap() {
                if (rootStage.userData.heart < rouletteCostOfFive) {
                    goToHeartConfirmScene();
                } else {
                    showRouletteConfirm(RouletteType.ROULETTE_FIVE);
                }
            }
        };
        SpriteObject so1 = new SpriteObject(commonAtlas.findRegion("heart_large"));
        so1.setScale(0.7f);
        button.addActor(so1);
        PositionUtils.setCenterRelativePosition(so1, -50, 20);
        TextObject to = new TextObject(64, 32);
        to.setColor(Color.BLACK);
        to.setScale(1.5f);
        to.setText(String.valueOf(rouletteCostOfFive), 14, TextObject.TextAlign.LEFT, -1);
        button.addActor(to);
        PositionUtils.setCenterRelativePosition(to, 30, 20);
        availableTexts.add(to);

        String text = rootStage.localizableUtil.getText("roulette_text36");
        TextObject to1 = new TextObject(128, 32);
        to1.setColor(Color.BLACK);
        to1.setScale(1.5f);
        to1.setText(text, 14, TextObject.TextAlign.CENTER, -1);
        button.addActor(to1);
        PositionUtils.setCenterRelativePosition(to1, 0, -15);
        availableTexts.add(to1);

        purchaseButtons.addActor(button);

        // Compares against costOfOne as it stands at the tap, so the first-time price applies
        // until a draw has completed.
        button = new SelectiveButton(commonAtlas.findRegion("roulette", 1)) {
            @Override
            public void onTap() {
                if (rootStage.userData.heart < costOfOne) {
                    goToHeartConfirmScene();
                } else {
                    showRouletteConfirm(RouletteType.ROULETTE_ONE);
                }
            }
        };
        SpriteObject so2 = new SpriteObject(commonAtlas.findRegion("heart_large"));
        so2.setScale(0.7f);
        button.addActor(so2);
        PositionUtils.setCenterRelativePosition(so2, -50, 20);

        // Before the first draw the price label is a localized string built from both prices;
        // afterwards it shows only the regular price, matching what changeCostOfOneAndDescription
        // writes later.
        if (isPurchased) {
            text = String.valueOf(costOfOne);
        } else {
            text = rootStage.localizableUtil.getText("roulette_text37", rouletteCostOfOne, rouletteCostOfOneFirst);
        }
        toRun1Heart = new TextObject(64, 32);
        toRun1Heart.setColor(Color.BLACK);
        toRun1Heart.setScale(1.5f);
        toRun1Heart.setText(text, 14, TextObject.TextAlign.LEFT, -1);
        button.addActor(toRun1Heart);
        PositionUtils.setCenterRelativePosition(toRun1Heart, 30, 20);
        availableTexts.add(toRun1Heart);

        text = getRouletteOneDescription(isPurchased);
        toRun1Description = new TextObject(128, 32);
        toRun1Description.setColor(Color.BLACK);
        toRun1Description.setScale(1.5f);
        toRun1Description.setText(text, 14, TextObject.TextAlign.CENTER, -1);
        button.addActor(toRun1Description);
        PositionUtils.setCenterRelativePosition(toRun1Description, 0, -15);
        availableTexts.add(toRun1Description);

        purchaseButtons.addActor(button);

        // Plays the tap sound and closes this shop scene.
        CloseButton close = new CloseButton(assetManager) {
            @Override
            public void onTap() {
                LimitedDecoShopScene.this.rootStage.seManager.play("button_tap2");
                LimitedDecoShopScene.this.closeScene();
            }
        };
        contentsLayer.addActor(close);
        PositionUtils.setRight(close, 15);
        PositionUtils.setTop(close, 13);
    }

    @Override
    public void disposeScene(AssetManager assetManager) {
        for (String key : ATLASES) {
            assetManager.unload(key);
        }
        for (TextObject to : availableTexts) {
            to.dispose();
        }
    }

    /**
     * The group is sized to the 0.8-scaled dialog sprite so the three text lines can be centered
     * on it at offsets 30, 0 and -30.
     */
    private Group makeTitle() {
        final Group ret = new Group();
        final SpriteObject so = new SpriteObject(popupAtlas.findRegion("dialogue_window"));
        so.setScale(0.8f);
        ret.setSize(so.getWidth() * so.getScaleX(), so.getHeight() * so.getScaleY());
        ret.addActor(so);
        PositionUtils.setCenter(so);

        TextObject to = new TextObject(512, 32);
        String text = limitedInfo.getCategory() + " " + limitedInfo.getEventNameSimple();
        to.setColor(Color.BLACK);
        to.setScale(1.5f);
        to.setText(text, 16, TextObject.TextAlign.CENTER, -1);
        ret.addActor(to);
        PositionUtils.setCenterRelativePosition(to, 0, 30);
        availableTexts.add(to);

        TextObject to1 = new TextObject(256, 32);

        // The end date is formatted as year/month/day in the platform time zone rather than the
        // JVM default.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        sdf.setTimeZone(Platform.getTimeZone());
        String eventEndDate = sdf.format(limitedInfo.getEventEndDDateInMillis());
        text = limitedInfo.getHeaderEventEndDate(rootStage) + ": " + eventEndDate;
        to1.setColor(Color.RED);
        to1.setScale(1.5f);
        to1.setText(text, 14, TextObject.TextAlign.CENTER, -1);
        ret.addActor(to1);
        PositionUtils.setCenterRelativePosition(to1, 0, 0);
        availableTexts.add(to1);

        final TextObject to2 = new TextObject(256, 32);
        text = rootStage.localizableUtil.getText("roulette_text28");
        to2.setColor(Color.RED);
        to2.setScale(1.5f);
        to2.setText(text, 14, TextObject.TextAlign.CENTER, -1);
        ret.addActor(to2);
        PositionUtils.setCenterRelativePosition(to2, 0, -30);
        availableTexts.add(to2);

        return ret;
    }

    /**
     * The panel's size comes from the sprite's non-uniform scale (0.45 by 0.85), so the heart icon
     * and the count sit at -50 and +70 from its center.
     */
    private Group makeUserHeart() {
        Group result = new Group();

        final SpriteObject so = new SpriteObject(popupAtlas.findRegion("description_bar"));
        so.setScaleX(0.45f);
        so.setScaleY(0.85f);
        result.setSize(so.getWidth() * so.getScaleX(), so.getHeight() * so.getScaleY());
        result.addActor(so);
        PositionUtils.setCenter(so);

        final SpriteObject so1 = new SpriteObject(commonAtlas.findRegion("heart_large"));
        so1.setScale(0.75f);
        result.addActor(so1);
        PositionUtils.setCenterRelativePosition(so1, -50, 0);

        // Only the initial value is set here; act rewrites it every frame.
        String text = String.valueOf(rootStage.userData.heart);
        toUserHeart = new TextObject(128, 64);
        toUserHeart.setScale(1.5f);
        toUserHeart.setColor(Color.BLACK);
        toUserHeart.setText(text, 13, TextObject.TextAlign.LEFT, -1);
        result.addActor(toUserHeart);
        PositionUtils.setCenterRelativePosition(toUserHeart, 70, 0);
        availableTexts.add(toUserHeart);

        return result;
    }

    /**
     * The parameter, not the field, selects the text, so changeCostOfOneAndDescription can request
     * the post-purchase wording directly. Before purchase the text includes the event discount
     * rate.
     */
    private String getRouletteOneDescription(boolean isPurchased) {
        return isPurchased ?
                rootStage.localizableUtil.getText("roulette_text35") :
                rootStage.localizableUtil.getText("roulette_text27", limitedInfo.getDiscountRate());
    }

    private void addRareBand(SelectiveButton button, int rare) {
        final String text = getRareText(rare);
        ShopUtil.addBandAnimation(button, commonAtlas, text, availableTexts);
    }

    /**
     * Maps rare level 1 and 2 to their localized labels; any other level yields an empty string.
     */
    private String getRareText(int rare) {
        final LocalizableUtil util = rootStage.localizableUtil;
        switch (rare) {
            case 1:
                return util.getText("roulette_text12");
            case 2:
                return util.getText("roulette_text11");
            default:
                return "";
        }
    }

    /**
     * Confirmation text comes from the RouletteType. onNo is empty, so declining leaves costs and
     * UI untouched.
     */
    private void showRouletteConfirm(final RouletteType rouletteType) {
        final String title = rouletteType.getConfirmTitle(rootStage);
        final String content = rouletteType.getConfirmContents(rootStage);
        final ConfirmScene confirm = new ConfirmScene(rootStage, title, content) {
            @Override
            public void onYes() {
                rootStage.seManager.play("button_tap1");
                // The tap block is turned on when the roulette is shown and stays on until the
                // result scene closes, covering the delay and the scene transitions in between.
                final Roulette roulette = new Roulette(rootStage) {
                    @Override
                    public void showScene(boolean useQueue, Runnable onShow) {
                        tapBlockLayer.setVisible(true);
                        super.showScene(useQueue, onShow);
                    }
                };
                roulette.addAction(startRoulette(roulette, rouletteType));
                // The action must be added before showing so the 3.7-second timer starts with the
                // roulette.
                roulette.showScene(false);
            }

            @Override
            public void onNo() {
            }
        };
        confirm.showScene(false);
    }

    /**
     * Waits 3.7 seconds, then closes the roulette. The result is built only in the close callback,
     * so it appears after the roulette has finished closing.
     */
    private Action startRoulette(final Roulette roulette, final RouletteType rouletteType) {
        return Actions.sequence(
            Actions.delay(3.7f),
            Actions.run(new Runnable() {
                @Override
                public void run() {
                    roulette.closeScene(new Runnable() {
                        @Override
                        public void run() {
                            goRoulettResultScene(rouletteType);
                        }
                    });
                }
            })
        );
    }

    private void goRoulettResultScene(final RouletteType rouletteType) {
        // The cost is read before changeCostOfOneAndDescription runs, so the first single draw is
        // billed at the first-time price. With a first-time price of 50 and a regular price of
        // 100, the first single spin passes 50 and later ones pass 100.
        final int costHeart = getCostHeart(rouletteType);

        final List<LimitedDecoItem> targets = limitedInfo.getItems();
        // The draw is chosen by the enum constant: one item wrapped in a list, or the five-item
        // selection. RouletteLogic is built per draw from the event's dat index.
        final List<LimitedDecoItem> result = rouletteType.getHitDecos(
            new RouletteLogic(rootStage, limitedInfo.getDatIndex()), targets, costHeart);

        // UIの情報を更新(初回時のみ)
        changeCostOfOneAndDescription();

        // Hiding the tap block on close returns control to the shop; this is the only place it is
        // hidden again after a spin.
        final RouletteResultScene rouletteResult = new RouletteResultScene(rootStage, result, targets) {
            @Override
            public void closeScene() {
                tapBlockLayer.setVisible(false);
                super.closeScene();
            }
        };
        rouletteResult.showScene(false);
    }

    /**
     * 1回回すボタン関連のUI表記を変更する
     */
    private void changeCostOfOneAndDescription() {
        // Runs at most once per scene; later draws skip it because isPurchased stays true.
        if (!isPurchased) {
            this.isPurchased = true;
            this.costOfOne = rouletteCostOfOne;
            toRun1Heart.setText(String.valueOf(costOfOne), 14, TextObject.TextAlign.LEFT, -1);
            toRun1Description.setText(getRouletteOneDescription(true), 14, TextObject.TextAlign.CENTER, -1);
        }

    }

    private int getCostHeart(final RouletteType rouletteType) {
        // Any type other than ROULETTE_ONE is charged the five-spin price.
        return rouletteType == RouletteType.ROULETTE_ONE ? costOfOne : rouletteCostOfFive;
    }

    /**
     * Shown when hearts are short; confirming opens the heart shop on top of this scene, and act
     * shows the new balance when the user returns.
     */
    private void goToHeartConfirmScene() {
        final String title = rootStage.localizableUtil.getText("n81title", "");
        final String content = rootStage.localizableUtil.getText("n81content", "");
        ConfirmScene confirm = new ConfirmScene(rootStage, title, content) {
            @Override
            public void onYes() {
                rootStage.seManager.play("button_tap1");
                new HeartScene(rootStage).showScene(false);
            }

            @Override
            public void onNo() {
            }
        };
        confirm.showScene(false);
    }

    @Override
    public void act(final float delta) {
        super.act(delta);

        if (toUserHeart != null) {
            String text = String.valueOf(rootStage.userData.heart);
            toUserHeart.setText(text, 13, TextObject.TextAlign.LEFT, -1);
        }
    }

    /**
     * Each constant supplies its own confirmation title, body and draw method, so the shop code
     * needs no branching on the type beyond the cost.
     */
    private enum RouletteType {
        ROULETTE_ONE {
            @Override
            String getConfirmTitle(RootStage rootStage) {
                return rootStage.localizableUtil.getText("n100title", "");
            }

            @Override
            String getConfirmContents(RootStage rootStage) {
                return rootStage.localizableUtil.getText("n100content", "");
            }

            @Override
            List<LimitedDecoItem> getHitDecos(RouletteLogic logic, List<LimitedDecoItem> targetDecos, int costHeart) {
                // Wraps the single pick in a fixed-size one-element list so both types return a
                // list.
                return Arrays.asList(logic.selectOneForDecoRoulette(targetDecos, costHeart));
            }
        },
        ROULETTE_FIVE {
            @Override
            String getConfirmTitle(RootStage rootStage) {
                return rootStage.localizableUtil.getText("n101title", "");
            }

            @Override
            String getConfirmContents(RootStage rootStage) {
                // The five-spin confirmation appends an extra localized note to the base content.
                String content = rootStage.localizableUtil.getText("n101content", "");
                content += rootStage.localizableUtil.getText("roulette_text30", "");
                return content;
            }

            @Override
            List<LimitedDecoItem> getHitDecos(RouletteLogic logic, List<LimitedDecoItem> targetDecos, int costHeart) {
                return logic.selectFiveForDecoRoulette(targetDecos, costHeart);
            }
        };

        abstract String getConfirmTitle(RootStage rootStage);

        abstract String getConfirmContents(RootStage rootStage);

        abstract List<LimitedDecoItem> getHitDecos(RouletteLogic logic, List<LimitedDecoItem> targetDecos, int costHeart);
    }
}
