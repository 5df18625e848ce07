/*
 * Runs a card-flipping minigame scene: it loads its atlases, lays out the background, three
 * characters, the table and an intro dialog, then waits on a full-screen blocker for one tap that
 * removes the dialog and calls startGame. startGame deals one CardView per model card in a snake
 * order and adds the message banner, the heart counter, the close button and hidden test buttons.
 * MiniGameModel holds the game rules and drives the view back through MiniGameController, which
 * updates text and life, turns card faces up and down, shuffles, and chains tap-to-continue waits
 * on the same blocker. The blocker's and the game area's touchability decide whether cards can be
 * tapped, and cardViews is kept in card-index order so indices from the model map straight to
 * views. TextObjects come from makeText and are disposed, together with the ATLASES entries, in
 * disposeScene.
 */
package com.quatera.android.alice.gameobject.minigame;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.quatera.android.alice.framework.Platform;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.gameobject.SceneObject;
import com.quatera.android.alice.gameobject.common.CloseButton;
import com.quatera.android.alice.gameobject.common.ConfirmScene;
import com.quatera.android.alice.gameobject.common.SelectiveButton;
import com.quatera.android.alice.gameobject.common.SpriteAnimationObject;
import com.quatera.android.alice.gameobject.common.SpriteObject;
import com.quatera.android.alice.gameobject.common.TextObject;
import com.quatera.android.alice.model.AtlasConstants;
import com.quatera.android.alice.staticdata.CardGame;
import com.quatera.android.alice.staticdata.Chara;
import com.quatera.android.alice.utils.PositionUtils;

/**
 * ミニゲームのプレイ画面
 */
public class MiniGamePlayScene extends SceneObject {

    /**
     * Loaded synchronously in initScene and unloaded in disposeScene. The POPUP, COMMON and
     * SPARKLES atlases are also read from the asset manager but are not listed here, so this scene
     * neither loads nor unloads them.
     */
    private static final String[] ATLASES = {
            AtlasConstants.TABLE01(),
            AtlasConstants.BACKGROUND01(),
            AtlasConstants.HEAD(),
            AtlasConstants.MINIGAME(),
            AtlasConstants.SNACKS(),
            AtlasConstants.CHARACTERS(),
    };
    /**
     * The game area is columnNum times this wide, e.g. 4 columns give 548. The cards themselves
     * step 123 apart horizontally in createDealAnimation.
     */
    private static final int WIDTH_PER_COLUMN = 137;    // 1列あたりのゲームエリアの幅

    private final Group base = new Group();
    /**
     * Collects every TextObject built through makeText, including the ones made for card faces, so
     * disposeScene can dispose them. The array is unordered with an initial capacity of 3.
     */
    private final Array<TextObject> textObjects = new Array<TextObject>(false, 3);
    /**
     * An invisible full-screen actor kept above the rest of base. While it is touchable it takes
     * every tap, so cards underneath can't be hit, and its ClickListener runs whatever step is
     * waiting for a tap.
     */
    private final Actor touchWaitBlocker = new Actor();
    private final HorizontalGroup hearts = new HorizontalGroup();
    /**
     * After startGame, element i is the view for card index i. openCardViews,
     * startShuffleAnimation and the hidden buttons rely on this.
     */
    private final Array<CardView> cardViews;
    private final MiniGameModel model;
    private final TextObject messageText;       // カードカウントのメッセージ：枠下部
    private final TextureAtlas.AtlasRegion iconBack;    // カードの裏面画像
    /**
     * Assigned only in startGame, so MiniGameController.waitToBeTouched must not run before the
     * game has started.
     */
    private SpriteObject arrow;     // タップ待ちのときに表示される矢印

    public MiniGamePlayScene(RootStage rootStage, CardGame cardGame) {
        super(rootStage);
        touchWaitBlocker.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
        // Starts disabled; initScene enables it once the intro dialog exists.
        touchWaitBlocker.setTouchable(Touchable.disabled);
        // The controller is an inner class of this scene, so the model reaches this instance's
        // views through it.
        this.model = new MiniGameModel(rootStage, cardGame, new MiniGameController());
        this.cardViews = new Array<CardView>(false, model.size);
        this.messageText = makeText(256, 64);
        this.iconBack = rootStage.textureRegionMapping.findByKey("icon_back");
    }

    @Override
    public void initScene(final AssetManager assetManager) {
        // Queues the atlases; they are not usable until finishLoading returns.
        for (String atlas : ATLASES) {
            assetManager.load(atlas, TextureAtlas.class);
        }
        // Blocks until every queued asset has loaded, so the assetManager.get calls below find
        // their atlases.
        assetManager.finishLoading();
        addActor(base);
        base.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
        {   // 背景
            TextureAtlas atlas = assetManager.get(AtlasConstants.BACKGROUND01(), TextureAtlas.class);
            SpriteObject so;
            base.addActor(so = new SpriteObject(atlas.findRegion("background01")));
            PositionUtils.setCenter(so);
        }
        PositionUtils.setCenter(base);
        {   // 中央付近のキャラ表示
            // Drawn left to right as subguest1, the game's own character, then subguest2, at x
            // offsets -300, 0 and 300 from centre (i * 300 - 300).
            int[] charaIds = {
                    model.cardGame.subguest1,
                    model.cardGame.id,
                    model.cardGame.subguest2,
            };
            for (int i = 0; i < charaIds.length; i++) {
                int id = charaIds[i];
                Chara chara = rootStage.dataHolders.charaHolder.findById(id);

                final Array<TextureAtlas.AtlasRegion> regions = new Array<TextureAtlas.AtlasRegion>(true, chara.anim_frames, TextureAtlas.AtlasRegion.class);
                // Collects frames by two-digit numbered key, e.g. a sprite file name s gives s01,
                // s02 and so on, stopping at the first key with no region. If s01 itself is
                // missing, the animation gets no frames.
                loop:
                for (int j = 1; ; j++) {
                    String key = String.format("%s%02d", chara.chara_sprite_file, j);
                    Platform.logF("=== chara anime frame %s", key);
                    TextureAtlas.AtlasRegion region = rootStage.textureRegionMapping.findByKey(key);
                    if (region == null) {
                        break loop;
                    }
                    regions.add(region);
                }
                SpriteAnimationObject sao = new SpriteAnimationObject(regions.toArray(), 0.1f, null);
                sao.setScale(1.7142859f);
                base.addActor(sao);
                PositionUtils.setCenterRelativePosition(sao, i * 300 - 300, 100);
            }
        }
        {   // テーブルの表示
            SpriteObject so = new SpriteObject(assetManager.get(AtlasConstants.TABLE01(), TextureAtlas.class).findRegion("table01"));
            base.addActor(so);
            PositionUtils.setBottom(so, 0);
        }
        final Group messageArea = new Group();    // スタート後終了したらこのエリアすべてを一括で削除
        {   // 開始時のメッセージエリア
            base.addActor(messageArea);
            SpriteObject so = new SpriteObject(assetManager.get(AtlasConstants.POPUP(), TextureAtlas.class).findRegion("dialogue_window"));
            messageArea.addActor(so);
            so.setScale(1.2571429f);
            // The group is sized to the scaled window so that the centring and bottom alignment
            // below place the whole dialog, not the unscaled sprite.
            messageArea.setSize(so.getWidth() * so.getScaleX(), so.getHeight() * so.getScaleY());
            PositionUtils.setCenter(messageArea);
            PositionUtils.setBottom(messageArea, 0);
        }
        Chara chara = rootStage.dataHolders.charaHolder.findById(model.cardGame.id);
        {   // キャラ名
            TextObject to = makeText(256, 32);
            to.setText(chara.getName(rootStage), 16, TextObject.TextAlign.LEFT, 256);
            to.setScale(1.5f);
            to.setColor(Color.BLACK);
            messageArea.addActor(to);
            PositionUtils.setLeft(to, 110);
            PositionUtils.setTop(to, 30);
        }
        {   // 開始時のキャラフェイス表示
            // A null face means no head image was found. The first frame of the character's
            // animation is used instead, with its own right and bottom offsets.
            SpriteObject so = getFaceImage(chara);
            if (so == null) {
                so = getAnimationFirstFrame(chara);
                messageArea.addActor(so);
                PositionUtils.setRight(so, 0);
                PositionUtils.setBottom(so, -40);
            } else {
                messageArea.addActor(so);
                PositionUtils.setRight(so, -30);
            }
        }
        {   // 開始時のキャラコメント
            TextObject to = makeText(512, 64);
            String text = rootStage.localizableUtil.getText(model.cardGame.start_message_key);
            to.setText(text, 16, TextObject.TextAlign.LEFT, TextObject.TextVAlign.TOP, 270, 0);
            to.setScale(1.5f);
            to.setColor(Color.BLACK);
            messageArea.addActor(to);
            PositionUtils.setLeft(to, 120);
            PositionUtils.setTop(to, 75);
        }

        // Added after every other child of base so it lies on top and receives the intro tap.
        base.addActor(touchWaitBlocker);
        // すべての要素の後にタッチイベントのリスナーを追加
        touchWaitBlocker.setTouchable(Touchable.enabled);
        touchWaitBlocker.addListener(new ClickListener() {
            // テキスト表示時に使用　messageAreaの消去
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                rootStage.seManager.play("button_tap1");
                // Disabling the blocker and dropping this listener before anything else makes the
                // intro tap one-shot, so a second tap can't call startGame again. The same blocker
                // is reused later by waitToBeTouched.
                touchWaitBlocker.setTouchable(Touchable.disabled);
                touchWaitBlocker.clearListeners();
                messageArea.remove();
                startGame(assetManager);
            }
        });
    }

    /**
     * 導入後のスタート
     */
    private void startGame(AssetManager assetManager) {
        {   // カードを表示
            final Group gameArea = new Group();  // カードを配り終わるまでタッチを受け付けないようにする用
            base.addActor(gameArea);
            // For example, 4 columns give a 548 by 520 area, pinned to the top and centred
            // horizontally.
            gameArea.setSize(model.columnNum * WIDTH_PER_COLUMN, 520);
            // Touch stays off until the deal callback of the last dealt card enables it, so
            // cards can't be tapped mid-deal.
            gameArea.setTouchable(Touchable.disabled);
            PositionUtils.setCenter(gameArea);
            PositionUtils.setTop(gameArea, 0);
            // Views are created from the last index down, so card 0 is the last child added and is
            // drawn on top. The reverse below restores index order in cardViews.
            for (int i = model.size - 1; i >= 0; i--) {
                CardView cardView = new CardView(assetManager, i);
                cardViews.add(cardView);
                gameArea.addActor(cardView);
                PositionUtils.setCenter(cardView);
                // Each card starts at the centre with zero scale; its deal action grows it and
                // moves it to its grid slot.
                cardView.setScale(0);

                // Every card gets the same callback, but createDealAnimation runs it only for the
                // card dealt last.
                SequenceAction seq = createDealAnimation(i, new Runnable() {
                    @Override
                    public void run() {
                        gameArea.setTouchable(Touchable.enabled);
                    }
                });
                cardView.addAction(seq);
            }
            // After this, cardViews.get(i) is the view whose cardIndex is i.
            cardViews.reverse();
        }
        // UIの表示
        {   // メッセージ・ライフ表示
            TextureAtlas popupAtlas = assetManager.get(AtlasConstants.POPUP(), TextureAtlas.class);
            {
                Group area = new Group();
                area.setSize(480, 120);
                base.addActor(area);
                PositionUtils.setCenterRelativePosition(area, -150, 0);
                PositionUtils.setBottom(area, 0);

                SpriteObject so = new SpriteObject(popupAtlas.findRegion("event_banner"));
                area.addActor(so);
                PositionUtils.setCenterRelativePosition(so, 0, -10);

                messageText.setScale(1.5f);
                messageText.setColor(Color.BLACK);
                area.addActor(messageText);
                PositionUtils.setCenter(messageText);
                // The banner starts with a text filled in from the game's turn_over_count.
                String text = rootStage.localizableUtil.getText("new_mini_text01", model.cardGame.turn_over_count);
                updateMessage(text);

                // タップ待ちの点滅表示
                TextureAtlas commonAtlas = rootStage.assetManager.get(AtlasConstants.COMMON(), TextureAtlas.class);
                arrow = new SpriteObject(commonAtlas.findRegion("heart_small"));
                area.addActor(arrow);
                final float baseScale = arrow.getScaleX();
                arrow.setScale(baseScale);
                PositionUtils.setCenter(arrow);
                PositionUtils.setBottom(arrow, 5);
                arrow.setVisible(false);
                // Tap-wait pulse, repeated forever: the height squashes to half over 0.2 s, holds
                // 0.5 s, bounces back over 0.5 s, then holds 1 s. It stays hidden until
                // waitToBeTouched shows it.
                final Action action = Actions.forever(Actions.sequence(
                        Actions.scaleTo(baseScale, 0.5f * baseScale, 0.2f),
                        Actions.delay(0.5f),
                        Actions.scaleTo(baseScale, 1.0f * baseScale, 0.5f, Interpolation.bounceOut),
                        Actions.delay(1.0f)
                ));
                arrow.addAction(action);

            }
            // The life panel sits 250 right of centre, beside the message area placed 150 left of
            // centre.
            Group area = new Group();
            {
                area.setSize(280, 120);
                base.addActor(area);
                PositionUtils.setCenterRelativePosition(area, 250, 0);
                PositionUtils.setBottom(area, 0);
            }
            {
                SpriteObject so = new SpriteObject(popupAtlas.findRegion("dialogue_window"));
                area.addActor(so);
                so.setScale(0.4f);
                PositionUtils.setCenter(so);
            }
            {
                area.addActor(hearts);
                // Starts with one heart per chance from the model's chanceCount; the controller
                // redraws it later.
                updateLife(model.chanceCount);
            }
        }
        {   // タッチ受付ブロッカー
            // Moved back on top because the game area, banners, hearts and panels were added to
            // base after the blocker.
            touchWaitBlocker.toFront();
        }
        {   // 閉じるボタン表示
            CloseButton close = new CloseButton(assetManager) {
                @Override
                public void onTap() {
                    confirmClose();
                }
            };
            // The touch area is matched to the button's own size and centred on it.
            close.touchArea.setSize(close.getWidth(), close.getHeight());
            PositionUtils.setCenter(close.touchArea);
            base.addActor(close);
            PositionUtils.setRight(close, 0);
            PositionUtils.setTop(close, 0);
        }
        // デバッグ用ボタン
        {
            // Hidden button: fixes every card's position in the model, marks every card as
            // matched, then asks the model to clear the game.
            SelectiveButton sb = new SelectiveButton(iconBack) {
                @Override
                public void onTap() {
                    model.determineAllCardPostion();
                    for (int i = 0; i < cardViews.size; i++) {
                        model.getCard(i).isMatched = true;
                    }
                    model.gameClear();
                }
            };
            base.addActor(sb);
            PositionUtils.setTop(sb, 10);
            sb.setVisible(false);
        }
        {
            // Hidden button: after fixing positions, runs the effect of every SHUFFLE card
            // present, showing its message first.
            SelectiveButton sb = new SelectiveButton(iconBack) {
                @Override
                public void onTap() {
                    model.determineAllCardPostion();
                    for (int i = 0; i < cardViews.size; i++) {
                        CardView cardView = cardViews.get(i);
                        final Card card = cardView.getCard();
                        if (card != null && card.type == MiniGameConstants.CardType.SHUFFLE) {
                            updateMessage(card.effect.getMessage());
                            card.effect.run();
                        }
                    }
                }
            };
            base.addActor(sb);
            PositionUtils.setTop(sb, 160);
            sb.setVisible(false);
        }
        {
            // Hidden button: replays the deal animation for every card and re-enables the card's
            // parent, the game area, when the last-dealt card lands.
            SelectiveButton sb = new SelectiveButton(iconBack) {
                @Override
                public void onTap() {
                    for (int i = 0; i < cardViews.size; i++) {
                        final CardView cardView = cardViews.get(i);
                        cardView.addAction(createDealAnimation(i, new Runnable() {
                            public void run() {
                                cardView.getParent().setTouchable(Touchable.enabled);
                            }
                        }));
                    }
                }
            };
            base.addActor(sb);
            PositionUtils.setTop(sb, 310);
            sb.setVisible(false);
        }
        {
            // Hidden button: same as the shuffle one but for CHANCE cards.
            SelectiveButton sb = new SelectiveButton(iconBack) {
                @Override
                public void onTap() {
                    model.determineAllCardPostion();
                    for (int i = 0; i < cardViews.size; i++) {
                        CardView cardView = cardViews.get(i);
                        final Card card = cardView.getCard();
                        if (card != null && card.type == MiniGameConstants.CardType.CHANCE) {
                            updateMessage(card.effect.getMessage());
                            card.effect.run();
                        }
                    }
                }
            };
            base.addActor(sb);
            PositionUtils.setTop(sb, 460);
            sb.setVisible(false);
        }
    }

    /**
     * カード登場アニメーションのアクションシーケンスを作成
     * @param cardIndex 該当カードの位置を0座標で表したときのIndex(左上から順番、左上が0）
     * @param afterAnimation 最後のカードのアニメーション終了後に呼ばれるコールバック
     * @return アニメーション系アクションのSequenceAction
     */
    private SequenceAction createDealAnimation(final int cardIndex, final Runnable afterAnimation) {
        // Splits the index into a row and a column. For example, with 4 columns, index 5 is row 1,
        // column 1, and its slot is (123, 375 - 129) = (123, 246), so rows step down 129 from the
        // top.
        int y = cardIndex / model.columnNum;
        int x = cardIndex % model.columnNum;
        int distX = x * 123;
        float distY = 375 - y * 129;  // 左上0座標
        int dealOrder;  // カードの登場の順序 (行ごとに折り返し)
        // Snake order: even rows deal left to right, odd rows right to left. With 4 columns, row
        // 1's columns 3, 2, 1, 0 get orders 4, 5, 6, 7; index 5 gives 8 - 1 - 1 = 6, and index 9
        // (row 2, column 1) gives 1 + 8 = 9.
        if (y % 2 == 0) {
            dealOrder = x + (y / 2) * model.columnNum * 2;
        } else {
            dealOrder = ((y % 2) * model.columnNum * 2 - x - 1) + (y / 2) * model.columnNum * 2;
        }
        // In the snake, the last card is the rightmost of an even last row or the leftmost of an
        // odd one. For example, 8 cards in 4 columns: lastRow 1 is odd, so lastDealtIndex is 4,
        // whose dealOrder is 7.
        final int lastRow = (model.size - 1) / model.columnNum;
        final int lastDealtIndex = lastRow % 2 == 0 ? model.size - 1 : lastRow * model.columnNum;
        // Timeline per card: wait dealOrder * 0.1 s, grow and move for 0.3 s, then 0.1 s later the
        // check below runs. With 8 cards the last card starts at 0.7 s, lands at 1.0 s and fires
        // the callback at 1.1 s.
        return Actions.sequence(
                Actions.delay(dealOrder * 0.1f),
                Actions.parallel(
                        Actions.scaleTo(1.0f, 1.0f, 0.3f, Interpolation.pow2),
                        Actions.moveTo(distX, distY, 0.3f, Interpolation.pow2)
                ), // カードの登場アニメ座標２つ同時
                Actions.delay(0.1f, Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // The callback fires only from the card dealt last in the snake order, 0.1
                        // s after that card's own move.
                        if (cardIndex == lastDealtIndex) {  // 最後のカードが登場アニメが終わったあとのアクション実行
                            afterAnimation.run();
                        }
                    }
                }))
        );
    }

    /**
     * カードを中央に集めるアニメーションのアクションシーケンスを作成
     * dealのアニメーションの逆順になっている
     * @param cardIndex 該当カードの位置を0座標で表したときのIndex(左上から順番、左上が0）
     * @return アニメーション系アクションのSequenceAction
     */
    private SequenceAction createCollectAnimation(final int cardIndex) {
        // A single fixed target for every card, whatever columnNum is; cards shrink to zero there.
        final float distX = 271.5f;
        final float distY = 187.5f;       // カードがすべて消えるY座標
        int y = cardIndex / model.columnNum;
        int x = cardIndex % model.columnNum;
        int collectOrder;  // カード集合の順序 [配る順の逆]
        // collectOrder is size - 1 - dealOrder, so the deal runs backwards. With 8 cards in 4
        // columns, index 4 (dealt last) collects first with 0 and index 0 collects last with 7.
        // Since no dealOrder is negative, card 0 always has the largest collect delay, which
        // startShuffleAnimation relies on.
        if (y % 2 == 0) {
            collectOrder = model.size - 1 - (x + (y / 2) * model.columnNum * 2);
        } else {
            collectOrder = model.size - 1 - ((y % 2) * model.columnNum * 2 - x - 1 + (y / 2) * model.columnNum * 2);
        }

        return Actions.sequence(
                Actions.delay(collectOrder * 0.1f),
                Actions.parallel(
                        Actions.scaleTo(0.0f, 0.0f, 0.3f, Interpolation.pow2),
                        Actions.moveTo(distX, distY, 0.3f, Interpolation.pow2)
                )
        );
    }

    //==========================================================
    // Back
    //==========================================================
    @Override
    public void onBack() {
        // The back key shows the same confirmation as the close button.
        confirmClose();
    }

    private void confirmClose() {
        ConfirmScene cs = new ConfirmScene(rootStage,
                rootStage.localizableUtil.getText("n48title"),
                rootStage.localizableUtil.getText("n48content")) {
            @Override
            public void onYes() {
                // Stops all blinking and resets scales; disabling touch on the whole scene keeps
                // cards from being tapped behind the result screen.
                MiniGamePlayScene.this.refreshCardViews(false);
                MiniGamePlayScene.this.setTouchable(Touchable.disabled);
                new FinishScene(rootStage, MiniGamePlayScene.this.model, MiniGameConstants.ResultStatus.CANCELED).showScene(false);
            }

            @Override
            public void onNo() {
            }
        };
        rootStage.seManager.play("button_tap1");
        cs.showScene(false);
    }

    // 枠下部のメッセージ更新
    private void updateMessage(String text) {
        // Wrapped at width 250 inside the 256-wide messageText.
        messageText.setText(text, 16, TextObject.TextAlign.LEFT, 250);
    }

    // 更新するたびに一度削除する
    private void updateLife(int chanceCount) {
        // Rebuilds the hearts from scratch. The width grows by one heart per chance and the height
        // is that of the hearts, so 3 hearts of width w give a width of 3w; 0 chances leave the
        // group empty at size 0 before it is recentred.
        hearts.clear();
        hearts.setSize(0, 0);
        TextureAtlas atlas = rootStage.assetManager.get(AtlasConstants.COMMON(), TextureAtlas.class);
        for (int i = 0; i < chanceCount; i++) {
            SpriteObject so = new SpriteObject(atlas.findRegion("heart_small")) {{
                // Instance initializer: sizes each heart to its texture size times TEXTURE_SCALE,
                // so the widths added to hearts match what is drawn.
                setSize(sprite.getWidth() * RootStage.TEXTURE_SCALE, sprite.getHeight() * RootStage.TEXTURE_SCALE);
            }};
            hearts.addActor(so);
            hearts.sizeBy(so.getWidth(), 0);
            hearts.setHeight(so.getHeight());
        }
        PositionUtils.setCenter(hearts);
    }

    /**
     * Resets every card's blink and scale. With refreshAnimation true, only the card that is the
     * model's firstCard starts blinking again, otherwise none do; sparkles are then recomputed for
     * each card.
     */
    private void refreshCardViews(boolean refreshAnimation) {
        for (int i = 0; i < cardViews.size; i++) {
            final CardView cardView = cardViews.get(i);
            cardView.clearSelectAnimation();
            cardView.setSelectiveScale(1, 1);
            if (refreshAnimation) {
                cardView.refreshSelectAnimation();
            } else {
                cardView.clearSelectAnimation();
            }
            cardView.refreshMatchEffect();
        }
    }

    /**
     * Four character ids map to fixed head images. Any other id derives its key from
     * card_sprite_file, passed through StageSelectionScene.stripFilenameExt, with the first
     * "card_" replaced by "head_". Null is returned when no region has that key, and the scale is
     * only applied to found images.
     */
    private SpriteObject getFaceImage(final Chara chara) {
        SpriteObject result;
        switch (chara.id) {
            case 512:  // トランプの兵隊
                result = new SpriteObject(rootStage.textureRegionMapping.findByKey("head_card"));
                break;
            case 597:  // 白うさぎ
                result = new SpriteObject(rootStage.textureRegionMapping.findByKey("head_whiterabbit2"));
                break;
            case 598:  // 芋虫
                result = new SpriteObject(rootStage.textureRegionMapping.findByKey("head_caterpillar"));
                break;
            case 599:  // ダイナ
                result = new SpriteObject(rootStage.textureRegionMapping.findByKey("head_dinah"));
                break;
            default:
                String imageName = StageSelectionScene.stripFilenameExt(chara.card_sprite_file).replaceFirst("card_", "head_");
                TextureAtlas.AtlasRegion region = rootStage.textureRegionMapping.findByKey(imageName);
                if (region == null) {
                    return null;
                }
                result = new SpriteObject(region);
                break;
        }
        result.setScale(1.2857143f);
        return result;
    }

    /**
     * キャラアニメーションの最初のフレームを取得
     */
    private SpriteObject getAnimationFirstFrame(final Chara chara) {
        // Uses the same numbered-key scheme as the animation loop in initScene, taking only frame
        // 01.
        String key = String.format("%s%02d", chara.chara_sprite_file, 1);
        TextureAtlas.AtlasRegion region = rootStage.textureRegionMapping.findByKey(key);
        SpriteObject result = new SpriteObject(region);
        result.setScale(1.7142859f);
        return result;
    }

    @Override
    public void disposeScene(AssetManager assetManager) {
        // Only ATLASES entries are unloaded, matching what initScene loaded.
        for (String atlas : ATLASES) {
            assetManager.unload(atlas);
        }
        for (TextObject to : textObjects) {
            to.dispose();
        }
    }

    /**
     * Every TextObject in the scene should be created here so that disposeScene releases it.
     */
    private TextObject makeText(int width, int height) {
        TextObject to = new TextObject(width, height);
        textObjects.add(to);
        return to;
    }

    /**
     * ミニゲームのカード表示
     */
    class CardView extends SelectiveButton {
        /**
         * Fixed at construction. The card shown is looked up from the model by this index on every
         * call, so a shuffle can change which card this view represents.
         */
        private final int cardIndex;    // カードをタップしたときに必要
        private final SpriteObject imageBase;
        private final SpriteAnimationObject matchEffect;
        /**
         * Created lazily on the first turnOver and dropped by removeImage; null means no face has
         * been built for the current card.
         */
        private Actor image;    // カードの表面画像

        public CardView(AssetManager assetManager, final int cardIndex) {
            // The button's own image is the card back; the face parts are layered over it.
            super(iconBack);    // カードの裏面

            this.cardIndex = cardIndex;

            final TextureAtlas atlas = assetManager.get(AtlasConstants.MINIGAME(), TextureAtlas.class);
            // カードの表面
            imageBase = new SpriteObject(atlas.findRegion("icon_base"));
            addActor(imageBase);
            PositionUtils.setCenter(imageBase);
            imageBase.setVisible(false);

            setSelectiveScale(1, 1);
            // 123 by 129 matches the grid step in createDealAnimation, so neighbouring cards'
            // touch areas tile without overlapping.
            touchArea.setSize(123, 129);
            PositionUtils.setCenterRelativePosition(touchArea, 0, 5);

            TextureAtlas ta = rootStage.assetManager.get(AtlasConstants.SPARKLES(), TextureAtlas.class);
            TextureAtlas.AtlasRegion[] ars = {
                    ta.findRegion("sparkle1"),
                    ta.findRegion("sparkle2"),
                    ta.findRegion("sparkle3"),
                    ta.findRegion("sparkle4"),
            };
            // Sparkles tinted yellow by the 0.4 blue channel, hidden until refreshMatchEffect
            // shows them.
            matchEffect = new SpriteAnimationObject(ars, 0.1f, null);
            matchEffect.setScale(0.5714286f);
            matchEffect.setColor(1, 1, 0.4f, 1);
            addActor(matchEffect);
            PositionUtils.setCenter(matchEffect);
            matchEffect.setVisible(false);
        }

        //==========================================================
        // Event
        //==========================================================
        @Override
        public void onTap() {
            // 表が見えていないカードのみめくる
            if (image == null || !image.isVisible()) {
                // The model decides whether the turn is allowed. Its callback reveals the face,
                // and once the model's turnOverCount is zero or below, this card also starts
                // blinking.
                model.turn(cardIndex, new Runnable() {
                    @Override
                    public void run() {
                        turnOver();
                        if (model.turnOverCount <= 0) {
                            addSelectAnimation();
                        }
                    }
                });
            }
        }

        //==========================================================
        // Card
        //==========================================================
        private void turnOver() {
            imageBase.setVisible(true);
            if (image == null) {
                final Card card = getCard();
                // Built once per card face. Its TextObjects go through makeText so the scene
                // disposes them.
                image = CardImageUtil.createCardImage(rootStage, card, new CardImageUtil.TextObjectCreator() {
                    @Override
                    public TextObject create(int width, int height) {
                        return makeText(width, height);
                    }
                });
                // Inserted below matchEffect so the sparkles draw over the face.
                addActorBefore(matchEffect, image);
                // カード画像の位置
                final Vector2 relativePosition = CardImageUtil.getCardImageRelativePosition(card);
                PositionUtils.setCenterRelativePosition(image, relativePosition.x, relativePosition.y);
            } else if (!image.isVisible()) {
                image.setVisible(true);
            }
        }

        private void turnDown() {
            clearSelectAnimation();
            final Card card = getCard();
            // Matched cards keep their face up; only unmatched ones are hidden. A view with no
            // card is left unchanged.
            if (card != null && !card.isMatched) {
                imageBase.setVisible(false);
                if (image != null) {
                    image.setVisible(false);
                }
            }
        }

        private Card getCard() {
            return model.getCard(cardIndex);
        }

        private void addSelectAnimation() {
            // An endless alpha pulse from the current alpha to 0.4 and back to 1, 0.5 s each way.
            SequenceAction seq = new SequenceAction(Actions.alpha(0.4f, 0.5f, Interpolation.pow2), Actions.alpha(1, 0.5f, Interpolation.pow2));
            RepeatAction selectAnimation = Actions.repeat(-1, seq);
            image.addAction(selectAnimation);

            // すべてのカードの点滅タイミングを揃える
            for (final CardView cardView : cardViews) {
                if (cardView.image != null) {
                    for (final Action action : cardView.image.getActions()) {
                        action.restart();
                    }
                }
            }
        }

        private void clearSelectAnimation() {
            if (image != null) {
                // clearActions removes every action on the face, not just the blink, and white
                // restores the full alpha the pulse may have left at 0.4.
                image.clearActions();
                image.setColor(Color.WHITE);
            }
        }

        private void refreshSelectAnimation() {
            final Card card = getCard();
            // Only the card the model holds as firstCard blinks after a refresh.
            if (card != null && card == model.firstCard) {
                this.addSelectAnimation();
            } else {
                clearSelectAnimation();
            }
        }

        private void refreshMatchEffect() {
            final Card card = getCard();
            // Sparkles show only for a card that exists, is matched and has no effect.
            matchEffect.setVisible(card != null && !card.hasEffect() && card.isMatched);
        }

        private void removeImage() {
            // Dropping the face makes the next turnOver build a fresh image from whatever card the
            // model then holds at this index.
            if (image != null) {
                image.remove();
                image = null;
                imageBase.setVisible(false);
            }
        }
    }

    /**
     * モデルから画面を操作するためのコントローラ
     */
    class MiniGameController {

        void updateMessage(String text) {
            MiniGamePlayScene.this.updateMessage(text);
        }

        /**
         * Chains tap waits: each tap runs the first callback and then re-arms with the rest. For
         * example, with A and B, tap 1 runs A, tap 2 runs B, and the empty call then disables the
         * blocker and hides the arrow. Calling with no callbacks cancels any wait.
         */
        void waitToBeTouched(final Runnable... afterTouchedCallbacks) {
            if (afterTouchedCallbacks.length == 0) {
                MiniGamePlayScene.this.touchWaitBlocker.setTouchable(Touchable.disabled);
                MiniGamePlayScene.this.touchWaitBlocker.clearListeners();
                MiniGamePlayScene.this.arrow.setVisible(false);
            } else {
                final Runnable callback = afterTouchedCallbacks[0];
                // One callback leaves an empty tail, which ends the chain on the next tap.
                final Runnable[] tail = new Runnable[Math.max(afterTouchedCallbacks.length - 1, 0)];
                for (int i = 0; i < tail.length; i++) {
                    tail[i] = afterTouchedCallbacks[i + 1];
                }
                MiniGamePlayScene.this.touchWaitBlocker.setTouchable(Touchable.enabled);
                MiniGamePlayScene.this.touchWaitBlocker.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        super.clicked(event, x, y);
                        // Null entries are allowed and simply consume a tap.
                        if (callback != null) {
                            callback.run();
                        }
                        MiniGamePlayScene.this.touchWaitBlocker.setTouchable(Touchable.disabled);
                        MiniGamePlayScene.this.touchWaitBlocker.clearListeners();
                        // Disabling the blocker and clearing its listener before recursing leaves
                        // exactly one listener active for the next step.
                        MiniGameController.this.waitToBeTouched(tail);
                    }
                });
                MiniGamePlayScene.this.arrow.setVisible(true);
            }
        }

        void updateLife(int chanceCount) {
            MiniGamePlayScene.this.updateLife(chanceCount);
        }

        void openCardViews(IntMap<Card> cards) {
            // Map keys are card indices, which match positions in cardViews.
            for (IntMap.Entry<Card> entry : cards) {
                final CardView cardView = cardViews.get(entry.key);
                cardView.turnOver();
            }
        }

        void refreshCardViews(boolean refreshAnimation) {
            MiniGamePlayScene.this.refreshCardViews(refreshAnimation);
        }

        /**
         * Closes every card. turnDown hides only unmatched faces, so matched ones stay up.
         */
        void closeCardViews() {
            for (CardView cardView : cardViews) {
                cardView.clearSelectAnimation();
                cardView.turnDown();
                cardView.setSelectiveScale(1, 1);
            }
        }

        void addMatchEffect() {
            for (CardView cardView : cardViews) {
                cardView.refreshMatchEffect();
            }
        }

        void startShuffleAnimation(final IntMap<Card> cards, final Runnable afterAnimation) {
            // Every card view shares the game area as its parent, so the last one's parent is the
            // area to lock.
            final CardView lastCardView = cardViews.get(cardViews.size - 1);
            final Group gameArea = lastCardView.getParent();
            gameArea.setTouchable(Touchable.disabled);    // デッキの引き取りの時に触れないように
            for (int i = 0; i < cardViews.size; i++) {
                final int cardIndex = i;
                final CardView cardView = cardViews.get(cardIndex);
                // Per card: a 0.1 s delay, the collect animation, then this runnable, which swaps
                // the face for the shuffled card.
                final SequenceAction seq = Actions.sequence(    // 集合開始アクション
                        createCollectAnimation(i),
                        Actions.run(new Runnable() {
                            public void run() {
                                cardView.clearSelectAnimation();
                                cardView.removeImage();
                                // Cards listed in the map come back face-up after the shuffle.
                                if (cards.containsKey(cardIndex)) {
                                    cardView.turnOver();
                                }
                                // Card 0 collects last, so its runnable starts the redeal once
                                // every card has gathered.
                                if (cardIndex == 0) {
                                    gameArea.setTouchable(Touchable.disabled);   // シャッフル中と場に出る時も触れないように
                                    for (int i = 0; i < cardViews.size; i++) {
                                        CardView cardView = cardViews.get(i);
                                        cardView.refreshMatchEffect();
                                        cardView.refreshSelectAnimation();
                                        // Each card is redealt from the collect point. Only the
                                        // last-dealt card's callback re-enables touch and calls
                                        // afterAnimation, so afterAnimation runs once.
                                        cardView.addAction(createDealAnimation(i, new Runnable() {
                                            public void run() {
                                                gameArea.setTouchable(Touchable.enabled);
                                                // This runs once, from the last dealt card's
                                                // deal callback, after touch has been enabled again.
                                                afterAnimation.run();
                                            }
                                        }));
                                    }
                                }
                            }
                        }));
                cardView.addAction(Actions.delay(0.1f, seq));
            }
        }
    }

}
