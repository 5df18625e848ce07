/*
 * Shows the mini game's help as a paged popup: a full-screen backdrop, a framed window with a
 * title and subtitle, a horizontal strip of MAX_PAGE pages seen through a one-page scroll pane,
 * arrow buttons, a page counter and a skip/OK button. Arrow taps and flings both go through
 * goNextPage or goPreviousPage, which move the scroll by one PAGE_WIDTH, change pageNum and call
 * refresh to bring the arrows, counter and button label in line. Closing before the last page asks
 * for confirmation, while on the last page it closes at once. Each TextObject made through
 * makeText is kept so disposeScene can free it.
 */
package com.quatera.android.alice.gameobject.minigame;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Array;
import com.quatera.android.alice.framework.Platform;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.gameobject.SceneObject;
import com.quatera.android.alice.gameobject.common.CommonButton;
import com.quatera.android.alice.gameobject.common.ConfirmScene;
import com.quatera.android.alice.gameobject.common.FillRectObject;
import com.quatera.android.alice.gameobject.common.SelectiveButton;
import com.quatera.android.alice.gameobject.common.SpriteObject;
import com.quatera.android.alice.gameobject.common.TextObject;
import com.quatera.android.alice.model.AtlasConstants;
import com.quatera.android.alice.utils.PositionUtils;

public class MiniGameHelpScene extends SceneObject {
    /**
     * Width of one page cell in the strip and also the scroll step, so page index 2 starts at x =
     * 2 * 700 = 1400.
     */
    private static final int PAGE_WIDTH = 700;
    private static final int PAGE_HEIGHT = 290;
    private static final int MAX_PAGE = 4;
    /**
     * Loaded in initScene and unloaded in disposeScene from this one list, so the two stay paired.
     */
    private static final String[] ATLASES = new String[]{AtlasConstants.CREDITS(), AtlasConstants.MINIGAME_HELP()};
    private final Group window = new Group();
    private final Group pages = new Group();
    private final ScrollPane scroll;
    private CommonButton button;
    private SelectiveButton nextArrow, prevArrow;
    private TextObject pageLabel;
    /**
     * One-based current page, kept between 1 and MAX_PAGE; it changes only together with a
     * one-page scroll, so the counter matches the visible page.
     */
    private int pageNum = 1;
    /**
     * Text objects gathered by makeText for disposal; the false flag makes the array unordered.
     */
    private final Array<TextObject> textObjects = new Array<>(false, 16, TextObject.class);

    public MiniGameHelpScene(final RootStage rootStage) {
        super(rootStage);
        // The strip holds every page side by side: 700 * 4 = 2800 wide and 290 high.
        pages.setSize(PAGE_WIDTH * MAX_PAGE, PAGE_HEIGHT);
        scroll = new ScrollPane(pages);
        // The viewport is exactly one page wide.
        scroll.setSize(PAGE_WIDTH, pages.getHeight());
        // Drag scrolling is off, so the view moves only in whole-page steps; flings still reach
        // the gesture listener below.
        scroll.setFlickScroll(false);
        scroll.addListener(new ActorGestureListener() {
            @Override
            public void fling(InputEvent event, float velocityX, float velocityY, int button) {
                Platform.logF("swipe %f %f %d", velocityX, velocityY, button);
                swipe(velocityX);
            }
        });
    }

    @Override
    public void initScene(AssetManager assetManager) {
        for (String atlas : ATLASES) assetManager.load(atlas, TextureAtlas.class);

        // Sized to twice the game area and centred, so it covers the whole screen behind the
        // window.
        FillRectObject rect = new FillRectObject(0x66);
        rect.setSize(RootStage.GAME_WIDTH * 2, RootStage.GAME_HEIGHT * 2);
        addActor(rect);
        PositionUtils.setCenter(rect);

        // Blocks until the queued atlases are ready, since get is called on them below.
        assetManager.finishLoading();

        addActor(window);
        {
            final TextureAtlas atlas = assetManager.get(AtlasConstants.CREDITS(), TextureAtlas.class);
            // The initializer shrinks the frame to 0.88 of its scale and sets the actor size to
            // the scaled sprite, so getWidth and getHeight below give the drawn size.
            SpriteObject so = new SpriteObject(atlas.findRegion("credits")) {
                {
                    setScale(getScaleX() * 0.88f);
                    setSize(sprite.getWidth() * getScaleX(), sprite.getHeight() * getScaleY());
                }
            };
            // The window takes the frame's scaled size, so centring a child in the window centres
            // it on the frame.
            window.setSize(so.getWidth(), so.getHeight());
            PositionUtils.setCenter(window);
            window.addActor(so);
        }

        window.addActor(scroll);

        TextObject to = makeText(256, 32);
        to.setScale(1.5f);
        to.setColor(Color.BLACK);
        String text = rootStage.localizableUtil.getText("help1_title", "");
        to.setText(text, 26f, TextObject.TextAlign.CENTER, -1);
        window.addActor(to);
        PositionUtils.setCenter(to);
        PositionUtils.setTop(to, 30f);

        to = makeText(512, 32);
        to.setScale(1.5f);
        to.setColor(Color.BLACK);
        text = rootStage.localizableUtil.getText("help1_subtitle", "");
        to.setText(text, 18f, TextObject.TextAlign.CENTER, -1);
        window.addActor(to);
        PositionUtils.setCenter(to);
        PositionUtils.setTop(to, 80f);

        // Centred only now, after the window has its size.
        PositionUtils.setCenter(scroll);

        // Each page gets a background, a numbered tutorial picture and its text, all offset by
        // pageX within the strip.
        for (int page = 0; page < MAX_PAGE; page++) {
            int pageX = page * PAGE_WIDTH;
            {
                TextureAtlas atlas = assetManager.get(AtlasConstants.POPUP(), TextureAtlas.class);
                SpriteObject pageBackground = new SpriteObject(atlas.findRegion("tutorial"));
                pages.addActor(pageBackground);
                pageBackground.setScaleX(pageBackground.getScaleX() * 0.9f);
                pageBackground.setScaleY(pageBackground.getScaleY() * 0.85f);
                pageBackground.setX(pageX);

                atlas = assetManager.get(AtlasConstants.MINIGAME_HELP(), TextureAtlas.class);
                // The region index is one-based, so page 0 uses tutorial index 1.
                SpriteObject pageTutorial = new SpriteObject(atlas.findRegion("tutorial", page+1));
                pageTutorial.setScale(pageTutorial.getScaleX() * 0.9f);
                pages.addActor(pageTutorial);
                pageTutorial.setPosition(pageX + 36, 38);

                to = makeText(256, 256);
                to.setScale(1.5f);
                to.setColor(Color.BLACK);
                text = rootStage.localizableUtil.getText("help1_page"+(page+1), "");
                // Text wraps at 200 and hangs from the top.
                to.setText(text, 14f, TextObject.TextAlign.LEFT, TextObject.TextVAlign.TOP, 200, 0f);
                pages.addActor(to);
                // Places the text in the right part of its page, 355 past the page's left edge.
                to.setPosition(pageX + 355, -127);
            }
        }

        nextArrow = new SelectiveButton(assetManager, AtlasConstants.COMMON(), "new_key") {
            @Override
            public void onTap() {
                goNextPage();
            }
        };
        float scale = nextArrow.getScaleX() * 1.3f;
        nextArrow.setSelectiveScale(scale, scale * 1.1f);
        window.addActor(nextArrow);
        PositionUtils.setCenter(nextArrow);
        PositionUtils.setRight(nextArrow, -40f);

        prevArrow = new SelectiveButton(assetManager, AtlasConstants.COMMON(), "new_key") {
            @Override
            public void onTap() {
                goPreviousPage();
            }
        };
        prevArrow.setFlip(true);
        scale = prevArrow.getScaleX() * 1.3f;
        prevArrow.setSelectiveScale(scale, scale * 1.1f);
        window.addActor(prevArrow);
        PositionUtils.setCenter(prevArrow);
        PositionUtils.setLeft(prevArrow, 0f);
        // Hidden at start because pageNum begins at 1; refresh keeps it in step afterwards.
        prevArrow.setVisible(false);

        pageLabel = makeText(64, 32);
        pageLabel.setScale(1.5f);
        pageLabel.setColor(Color.BLACK);
        // Shows, for example, 1/4 at start.
        text = String.format("%d/%d", pageNum, MAX_PAGE);
        pageLabel.setText(text, 16f, TextObject.TextAlign.RIGHT, -1);
        window.addActor(pageLabel);
        PositionUtils.setCenterRelativePosition(pageLabel, -30f, -160f);

        // The button starts with the skip label; refresh switches it to OK on the last page.
        String skip = rootStage.localizableUtil.getText("help_common1", "");
        button = new CommonButton(assetManager, skip) {
            @Override
            public void onTap() {
                close();
            }
        };
        button.setScale(button.getScaleX() * 0.9f);
        // Size is set to the scaled size so positioning uses the drawn bounds.
        button.setSize(button.getWidth() * button.getScaleX(), button.getHeight() * button.getScaleY());
        window.addActor(button);
        PositionUtils.setCenterRelativePosition(button, -20f, -220f);

        // Recording the flag stops the title scene from opening this popup automatically again.
        rootStage.userData.miniGameHelpShown = true;
        rootStage.saveDataManager.requestSave();
    }

    /**
     * Rebuilds every page-dependent element from pageNum. It runs after every page change attempt,
     * even when pageNum stayed put at an end.
     */
    private void refresh() {
        nextArrow.setVisible(!isLastPage());
        prevArrow.setVisible(!isFirstPage());
        String text = String.format("%d/%d", pageNum, MAX_PAGE);
        pageLabel.setText(text, 16f, TextObject.TextAlign.RIGHT, -1);

        TextObject label = button.label;
        // On page 4 of 4 this picks button1_OK; on other pages, help_common1.
        String s = isLastPage() ? "button1_OK" : "help_common1";
        text = rootStage.localizableUtil.getText(s, "");
        // Wraps the new label to the width of the button's sprite.
        label.setText(text, 25f, TextObject.TextAlign.CENTER, (int) button.spriteObject.getWidth());
    }

    /**
     * On the last page plays one sound and closes. Otherwise it plays another and shows a
     * confirmation; only Yes closes the help, while No leaves it open on the same page.
     */
    private void close() {
        if (isLastPage()) {
            rootStage.seManager.play("button_tap2");
            closeScene();
        } else {
            rootStage.seManager.play("button_tap1");
            String title = rootStage.localizableUtil.getText("help_common1", "");
            String content = rootStage.localizableUtil.getText("help_common2", "");
            new ConfirmScene(rootStage, title, content) {
                @Override
                public void onYes() {
                    rootStage.seManager.play("button_tap2");
                    // The qualified this closes the help scene rather than the confirmation.
                    MiniGameHelpScene.this.closeScene();
                }

                @Override
                public void onNo() {
                }
            }.showScene(false);
        }
    }

    @Override
    public void onBack() {
        close();
    }

    private boolean isFirstPage() {
        return pageNum == 1;
    }

    private boolean isLastPage() {
        return pageNum == MAX_PAGE;
    }

    /**
     * A negative X velocity, a leftward fling, goes forward; zero or positive goes back. Flings
     * above 5000 in magnitude are ignored, so -3000 turns to the next page while 6000 does
     * nothing.
     */
    private void swipe(float velocity) {
        boolean forward = velocity < 0f;
        if (Math.abs(velocity) > 5000) return;
        if (forward) {
            goNextPage();
        } else {
            goPreviousPage();
        }
    }

    private void goPreviousPage() {
        if (pageNum > 1) {
            // Scrolls to a one-page rectangle a page to the left, for example from scrollX 700 to
            // 0.
            scroll.scrollTo(scroll.getScrollX() - PAGE_WIDTH, 0, PAGE_WIDTH, 0);
            pageNum--;
        }
        refresh();
    }

    private void goNextPage() {
        if (pageNum < MAX_PAGE) {
            scroll.scrollTo(scroll.getScrollX() + PAGE_WIDTH, 0, PAGE_WIDTH, 0);
            pageNum++;
        }
        refresh();
    }

    /**
     * Every text object should come from here so disposeScene frees it; one made directly would
     * not be disposed.
     */
    public final TextObject makeText(int width, int height) {
        TextObject to = new TextObject(width, height);
        textObjects.add(to);
        return to;
    }

    @Override
    public void disposeScene(AssetManager assetManager) {
        // Unloads the atlases, then disposes each tracked text and the button; the count is only
        // logged.
        for (String atlas : ATLASES) assetManager.unload(atlas);
        int i = 0;
        for (TextObject to : textObjects) {
            i++;
            to.dispose();
        }
        Platform.logF("dispose text %d", i);
        button.dispose();
    }
}
