/*
 * Builds the limited-shop hub scene. initScene loads three atlases synchronously. It then adds
 * everything to one full-size contents layer: a background, a border, a title, a horizontally
 * scrolling row of shop buttons, a rotating event bar, two floating icons and a close button. The
 * button row has one entry per open limited-deco shop from LimitedShopUtil, or a single
 * closed-shop button when none are open. Tapping an open shop shows its sub-scene and hides this
 * one, and closing that sub-scene closes this one too. TextObjects created along the way are
 * collected in textObjects so that disposeScene can release them along with the atlases and the
 * event bar.
 */
package com.quatera.android.alice.gameobject.limitedshop;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.quatera.android.alice.framework.Platform;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.gameobject.SceneObject;
import com.quatera.android.alice.gameobject.common.CloseButton;
import com.quatera.android.alice.gameobject.common.MessageScene;
import com.quatera.android.alice.gameobject.common.SelectiveButton;
import com.quatera.android.alice.gameobject.common.SpriteObject;
import com.quatera.android.alice.gameobject.common.TextObject;
import com.quatera.android.alice.gameobject.limitedshop.limiteddeco.LimitedDecoInfo;
import com.quatera.android.alice.gameobject.limitedshop.limiteddeco.LimitedDecoShopScene;
import com.quatera.android.alice.gameobject.limitedshop.sale.SaleInfo;
import com.quatera.android.alice.gameobject.limitedshop.sale.SaleShopScene;
import com.quatera.android.alice.model.AtlasConstants;
import com.quatera.android.alice.utils.PositionUtils;

import java.util.ArrayList;
import java.util.List;

public class LimitedShopScene extends SceneObject {

    /**
     * Atlas paths loaded in initScene and unloaded in disposeScene; both loop over this one array,
     * so every load has a matching unload.
     */
    static final String[] ATLASES = {
            AtlasConstants.SHOP_BACKGROUND(),
            AtlasConstants.COMMON(),
            AtlasConstants.POPUP()
    };
    private TextureAtlas bg;
    private TextureAtlas commonAtlas;
    private TextureAtlas popupAtlas;
    /**
     * Open limited-deco shops, read once in initScene; the event bar is built from this list, so
     * it must be set before that bar.
     */
    private List<LimitedDecoInfo> openedLimitedInfos;
    private LimitedDecoInfo premiumInfo;
    private SaleInfo saleInfo;
    private EventInfomationBar eventInfomationBar;

    /**
     * Game-size layer that holds every visible element; it is sized and added to the scene before
     * any child is positioned on it.
     */
    private final Group contentsLayer = new Group();
    /**
     * Tap handler for the placeholder button shown when no limited-deco shop is open; it plays a
     * tap sound and shows a message scene with the localized n98 title and content.
     */
    private final Runnable showMessageClosedDecoshop = new Runnable() {
        @Override
        public void run() {
            final String title = rootStage.localizableUtil.getText("n98title");
            final String content = rootStage.localizableUtil.getText("n98content");
            rootStage.seManager.play("button_tap1");
            final MessageScene message = new MessageScene(rootStage, title, content);
            message.showScene(false);
        }
    };
    /**
     * Same as the handler above, but with the n97 texts; it is used by the closed sale-shop
     * button.
     */
    private final Runnable showMessageClosedSaleShop = new Runnable() {
        @Override
        public void run() {
            final String title = rootStage.localizableUtil.getText("n97title");
            final String content = rootStage.localizableUtil.getText("n97content");
            rootStage.seManager.play("button_tap1");
            final MessageScene message = new MessageScene(rootStage, title, content);
            message.showScene(false);
        }
    };
    /**
     * Collects each TextObject made here or handed to the ShopUtil helpers; disposeScene disposes
     * each one, so new text objects should be added here.
     */
    private final List<TextObject> textObjects = new ArrayList<>();

    public LimitedShopScene(RootStage rootStage) {
        super(rootStage);
    }

    @Override
    public void initScene(AssetManager assetManager) {
        for (String atlas : ATLASES) {
            assetManager.load(atlas, TextureAtlas.class);
        }
        // Blocks until all three atlases are loaded, so the get calls below can fetch them at
        // once.
        assetManager.finishLoading();

        bg = assetManager.get(AtlasConstants.SHOP_BACKGROUND(), TextureAtlas.class);
        popupAtlas = assetManager.get(AtlasConstants.POPUP(), TextureAtlas.class);
        commonAtlas = assetManager.get(AtlasConstants.COMMON(), TextureAtlas.class);

        this.contentsLayer.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
        addActor(this.contentsLayer);
        PositionUtils.setCenter(this.contentsLayer);
        {
            final SpriteObject so = new SpriteObject(this.bg.findRegion("shop_background"));
            this.contentsLayer.addActor(so);
            PositionUtils.setCenter(so);
        }
        {
            ShopUtil.addBorder(this.contentsLayer, this.popupAtlas);
        }
        {
            final Group title = this.makeTitle();
            this.contentsLayer.addActor(title);
            PositionUtils.setCenter(title);
            PositionUtils.setTop(title, 20.0f);
        }
        {
            final HorizontalGroup hg = new HorizontalGroup();
            hg.space(10);
            hg.pad(0, 20, 0, 20);
            // The closed-shop button is added only when this list is empty, so hg always has at
            // least one child, which setUpScrollPane relies on.
            this.openedLimitedInfos = LimitedShopUtil.getOpenedLimitedDecoInfos(this.rootStage);
            if (this.openedLimitedInfos.isEmpty()) {
                final SelectiveButton goLimitedDecoShopButton = this.makeClosedLimitedDecoShopButton();
                hg.addActor(goLimitedDecoShopButton);

            } else {
                for (final LimitedDecoInfo limitedDecoInfo : this.openedLimitedInfos) {
                    final SelectiveButton goLimitedDecoShopButton = this.makeGoLimitedDecoShopButton(limitedDecoInfo);
                    hg.addActor(goLimitedDecoShopButton);
                }
            }
            this.setUpScrollPane(hg);
        }
        {
            // Copies the open deco shops into a LimitedEvent list for the bar; with no open shop,
            // the list is empty.
            final List<LimitedEvent> events = new ArrayList<>();
            events.addAll(openedLimitedInfos);
            this.eventInfomationBar = new EventInfomationBar(this.rootStage, this.popupAtlas, events);
            this.eventInfomationBar.build();
            this.contentsLayer.addActor(this.eventInfomationBar);
            PositionUtils.setCenter(this.eventInfomationBar);
            PositionUtils.setBottom(eventInfomationBar, 20.0f);
            // The rotating action is attached only after the bar is positioned, because it reads
            // the current position as the bar's resting spot.
            if (this.eventInfomationBar.canChangeInfomation()) {
                this.AddChangeInfomationAction(this.eventInfomationBar);
            }
        }
        {
            // Two copies of the same icon at 0.9 scale, mirrored 300 units left and right of
            // center and 250 below it, each with addHuwahuwaAction applied.
            final TextureAtlas.AtlasRegion atlas = this.commonAtlas.findRegion("sale_percent_icon");
            final SpriteObject so1 = new SpriteObject(atlas);
            so1.setScale(0.9f);
            ShopUtil.addHuwahuwaAction(so1);
            this.contentsLayer.addActor(so1);
            PositionUtils.setCenterRelativePosition(so1, -300.0f, -250.0f);

            final SpriteObject so2 = new SpriteObject(atlas);
            so2.setScale(0.9f);
            ShopUtil.addHuwahuwaAction(so2);
            this.contentsLayer.addActor(so2);
            PositionUtils.setCenterRelativePosition(so2, 300.0f, -250.0f);
        }
        {
            // 閉じるボタン
            final CloseButton close = new CloseButton(assetManager) {
                @Override
                public void onTap() {
                    rootStage.seManager.play("button_tap2");
                    // Closes the hub after the close sound starts.
                    LimitedShopScene.this.closeScene();
                }
            };
            this.contentsLayer.addActor(close);
            PositionUtils.setRight(close, 15f);
            PositionUtils.setTop(close, 13f);
        }
    }

    @Override
    public void disposeScene(AssetManager assetManager) {
        // eventInfomationBar is assigned only in initScene, so this method must run after
        // initScene.
        for (String atlas : ATLASES) {
            assetManager.unload(atlas);
        }
        for (final TextObject to : this.textObjects) {
            to.dispose();
        }
        this.eventInfomationBar.dispose();
    }

    /**
     * Builds the title plate. The group is sized to the dialogue window at 0.7 scale (a 400 by 100
     * region gives 280 by 70), so centering works on the scaled size. A black localized label is
     * centered on top.
     */
    private Group makeTitle() {
        final Group ret = new Group();
        {
            final SpriteObject so = new SpriteObject(this.popupAtlas.findRegion("dialogue_window"));
            so.setScale(0.7f);
            ret.setSize(so.getWidth() * so.getScaleX(), so.getHeight() * so.getScaleY());
            ret.addActor(so);
            PositionUtils.setCenter(so);
        }
        {
            final TextObject to = new TextObject(256, 32);
            final String text = this.rootStage.localizableUtil.getText("roulette_text1");
            to.setColor(Color.BLACK);
            to.setScale(1.5f);
            to.setText(text, 26, TextObject.TextAlign.CENTER, -1);
            ret.addActor(to);
            PositionUtils.setCenter(to);
            this.textObjects.add(to);
        }
        return ret;
    }

    /**
     * Builds the button for one open limited-deco shop. The category is the title and the
     * owned/total count is the footer (3 owned of 10 gives "3/10"), with an item image from the
     * info. Completed shops get the roulette_text22 band; all others get the roulette_text23 band.
     */
    private SelectiveButton makeGoLimitedDecoShopButton(final LimitedDecoInfo openedLimitedInfo) {
        final Runnable showLimitedDecoShop = new Runnable() {
            @Override
            public void run() {
                Platform.log("click Go LimitedDecoShop Button!");
                rootStage.seManager.play("button_tap1");
                // Closing the sub-shop first closes this hub and then runs the sub-shop's own
                // close, so both scenes close together.
                final LimitedDecoShopScene limitedShop = new LimitedDecoShopScene(rootStage, openedLimitedInfo) {
                    @Override
                    public void closeScene(final Runnable onClose) {
                        this.rootStage.seManager.play("button_tap2");
                        LimitedShopScene.this.closeScene();
                        super.closeScene(onClose);
                    }
                };
                // When showScene runs this callback, the hub is hidden, not closed; it is closed
                // only through the sub-shop's closeScene.
                limitedShop.showScene(false, new Runnable() {
                    @Override
                    public void run() {
                        LimitedShopScene.this.setVisible(false);
                    }
                });
            }
        };


        final String title = openedLimitedInfo.getCategory();
        final String footer = openedLimitedInfo.getNumberAlreadyHave() + "/" + openedLimitedInfo.getAllNumberLimitedItems();
        final ItemImageMaker imageMaker = new ItemImageMaker(this.rootStage, openedLimitedInfo.getMarketSdDisplayedOntheTop());
        final Actor itemImage = imageMaker.makeImage();

        final SelectiveButton button = ShopUtil.makeButtonBackgroundRoulette(this.popupAtlas,
                title, null, footer, itemImage, showLimitedDecoShop, textObjects);

        if (openedLimitedInfo.isCompleted()) {
            this.addCompletedAnimation(button);
        } else {
            this.addLimitAnimation(button);
        }
        return button;
    }

    /**
     * Placeholder button with roulette_text4 as its title and roulette_text6 in the center, with
     * no footer or image; tapping it shows the closed-shop message.
     */
    private SelectiveButton makeClosedLimitedDecoShopButton() {
        final String title = this.rootStage.localizableUtil.getText("roulette_text4");
        final String center = this.rootStage.localizableUtil.getText("roulette_text6");
        final SelectiveButton button = ShopUtil.makeButtonBackgroundRoulette(this.popupAtlas, title, center, null, null, showMessageClosedDecoshop, textObjects);
        ShopUtil.decorateClosedShop(button);
        return button;
    }

    /**
     * Builds the sale-shop button from saleInfo. A closed sale gets the roulette_text6 center
     * text, the closed decoration and the closed-sale message. An open sale gets a roulette_text3
     * footer and the limit band. Its tap opens SaleShopScene with the same close-together and
     * hide-on-show handling as the deco shops.
     */
    private SelectiveButton makeGoSaleShopButton() {
        final String title = this.rootStage.localizableUtil.getText("roulette_text2");
        final SpriteObject so = new SpriteObject(this.commonAtlas.findRegion("shop_icon"));
        final SelectiveButton button;
        if (this.saleInfo.isClosed()) {
            final String center = this.rootStage.localizableUtil.getText("roulette_text6");
            button = ShopUtil.makeButton(this.popupAtlas, title, center, null, so, showMessageClosedSaleShop, textObjects);
            ShopUtil.decorateClosedShop(button);
        } else {
            final String footer = this.rootStage.localizableUtil.getText("roulette_text3");
            final Runnable showSaleShop = new Runnable() {
                @Override
                public void run() {
                    Platform.log("click Go SaleShop Button!");
                    rootStage.seManager.play("button_tap1");
                    final SaleShopScene saleShop = new SaleShopScene(rootStage, saleInfo) {
                        @Override
                        public void closeScene(final Runnable onClose) {
                            this.rootStage.seManager.play("button_tap2");
                            LimitedShopScene.this.closeScene();
                            super.closeScene(onClose);
                        }
                    };
                    saleShop.showScene(false, new Runnable() {
                        @Override
                        public void run() {
                            LimitedShopScene.this.setVisible(false);
                        }
                    });
                }
            };
            button = ShopUtil.makeButton(this.popupAtlas, title, null, footer, so, showSaleShop, this.textObjects);
            this.addLimitAnimation(button);
        }
        return button;
    }

    private SelectiveButton makeGoTeaPartyButton() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    private SelectiveButton makeGoInvitationButton() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * The two band helpers differ only in their localized text; textObjects is passed on so the
     * band text can be disposed with the rest.
     */
    private void addLimitAnimation(final SelectiveButton button) {
        final String text = this.rootStage.localizableUtil.getText("roulette_text23");
        ShopUtil.addBandAnimation(button, this.commonAtlas, text, this.textObjects);
    }

    private void addCompletedAnimation(final SelectiveButton button) {
        final String text = this.rootStage.localizableUtil.getText("roulette_text22");
        ShopUtil.addBandAnimation(button, this.commonAtlas, text, this.textObjects);
    }

    /**
     * Loops forever. After 5 seconds the bar slides off the left edge in 0.2 s, jumps just past
     * the right edge, swaps its information, then slides back to its start in 0.2 s. The start is
     * read from the bar's current position, so this must be called after the bar is placed.
     */
    private void AddChangeInfomationAction(final EventInfomationBar bar) {
        final float leftX = -bar.getWidth();
        final float rightX = RootStage.GAME_WIDTH + bar.getWidth();
        final float centerX = bar.getX();
        final float centerY = bar.getY();

        final Action action = Actions.forever(
                Actions.sequence(
                        Actions.delay(5.0f),
                        Actions.moveTo(leftX, centerY, 0.2f),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                // The jump and the swap happen while the bar is off screen, so the
                                // content change is never seen.
                                bar.setPosition(rightX, centerY);
                            }
                        }),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                bar.changeInfomation();
                            }
                        }),
                        Actions.moveTo(centerX, centerY, 0.2f)
                )
        );
        bar.addAction(action);
    }

    /**
     * Sizes a scroll pane to the content width, using the first button's width and height for
     * every button. For example, three 300-wide buttons with 10 spacing and 20 padding on each
     * side give 900 + 20 + 40 = 960.
     */
    private void setUpScrollPane(final HorizontalGroup hg) {
        final ScrollPane sp = new ScrollPane(hg);
        // The first flag leaves horizontal scrolling enabled; the second disables vertical
        // scrolling.
        sp.setScrollingDisabled(false, true);
        final float baseWidth = hg.getChildren().get(0).getWidth();
        final float height = hg.getChildren().get(0).getHeight();
        final int nShops = hg.getChildren().size;
        float width = (nShops * baseWidth) + (hg.getSpace() * (nShops - 1)) + hg.getPadLeft() + hg.getPadRight();
        // Content wider than the game screen is clamped here, and the rest is reached by
        // scrolling.
        width = Math.min(width, RootStage.GAME_WIDTH);
        sp.setSize(width, height);
        this.contentsLayer.addActor(sp);
        PositionUtils.setCenterRelativePosition(sp, 0, 0);
    }
}
