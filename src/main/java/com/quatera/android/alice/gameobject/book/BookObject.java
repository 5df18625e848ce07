/*
 * Shows one chapter of the book as a two-page spread that starts on a title spread and turns two
 * pages at a time. The constructor counts the chapter's pages, fills four shared text objects (two
 * page texts, two page numbers) through settingTitle and places them on two white half-stage
 * pages. next and back rewrite those same four objects with the chapter's text, and they set the
 * flags that the scene reads to enable or disable its arrows. draw adds a vertical spine line with
 * a ShapeRenderer shared by all instances, so init must be called before the first draw and
 * dispose afterwards.
 */
package com.quatera.android.alice.gameobject.book;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.gameobject.common.FillRectObject;
import com.quatera.android.alice.gameobject.common.TextObject;
import com.quatera.android.alice.model.Constants;
import com.quatera.android.alice.staticdata.Book;
import com.quatera.android.alice.utils.PositionUtils;

import java.util.ArrayList;
import java.util.List;

public class BookObject extends HorizontalGroup {
    /**
     * Body text uses a smaller font at SCALE_BOOK, and the title spread uses SCALE_TITLE, which is
     * re-applied when back returns to the title.
     */
    private static final float FONT_TITLE = 20f;
    private static final float FONT_BOOK = 11f;
    private static final float FONT_PAGE_NUM = 16f;
    private static final float SCALE_TITLE = 1.6f;
    private static final float SCALE_BOOK = 1.5f;

    private final RootStage rootStage;
    private final int pageId;
    /**
     * Number of the left page, kept odd (1, 3, 5, ...); the right page is nowPage + 1, and 1 is
     * the title spread.
     */
    private int nowPage = 1;
    private final int maxPageNumber;
    /**
     * Largest odd left-page number: a total of 8 gives 7, and a total of 7 stays 7.
     */
    private int maxPage4Calc;
    private boolean maximunPage = false;
    private boolean minimumPage = true;

    /**
     * Static, so it is shared by every instance and is created and released only through init and
     * dispose.
     */
    private static ShapeRenderer SHAPE_RENDERER;

    /**
     * Four entries in a fixed order: 0 is the left page text, 1 the right page text, 2 the left
     * page number and 3 the right page number.
     */
    private static List<TextObject> TEXT_OBJECT_LIST;

    public BookObject(int pageId, RootStage rootStage) {
        this.pageId = pageId;
        this.rootStage = rootStage;
        // Reset for each new book so that settingTitle creates four fresh entries; initComponents
        // reads indices 0 to 3, so settingTitle must run before it.
        TEXT_OBJECT_LIST = new ArrayList<>(4);
        maxPageNumber = getMaxPageNumber();
        maxPage4Calc = maxPageNumber;
        if (maxPageNumber % 2 == 0)
            maxPage4Calc--;
        settingTitle();
        initComponents();
    }

    public static void init() {
        SHAPE_RENDERER = new ShapeRenderer();
    }

    public static void dispose() {
        SHAPE_RENDERER.dispose();
        for (TextObject to : TEXT_OBJECT_LIST) {
            to.dispose();
        }
    }

    /**
     * Counts from 2 for the title spread and adds one per page up to the first empty entry; for
     * example, pages {"a","b","c",""} give 5.
     */
    private int getMaxPageNumber() {
        final Book book = rootStage.dataHolders.bookHolder.findById(pageId);
        int max_page = 2;
        for (String p : book.pages) {
            if (p.isEmpty()) break;
            max_page++;
        }
        return max_page;
    }

    /**
     * Writes the title spread. On the first call the list is empty, so it creates the entries in
     * index order; when back calls it again, it reuses them and restores the title scale that
     * setPageText replaced.
     */
    private void settingTitle() {
        final String title = rootStage.localizableUtil.getText("book_title");
        // pageId is 1-based here, because it indexes BOOK_NUMBER at pageId - 1.
        final String chapter = rootStage.localizableUtil.getText("chapter") + " " + Constants.BOOK_NUMBER[pageId - 1];
        final String chapter_name = rootStage.localizableUtil.getText("chapter_name" + pageId);

        final TextObject left_page;
        if (!TEXT_OBJECT_LIST.isEmpty()) {
            left_page = TEXT_OBJECT_LIST.get(0);
            left_page.setScale(SCALE_TITLE);
        } else {
            left_page = createTitleText();
            TEXT_OBJECT_LIST.add(left_page);
        }
        left_page.setText(title, FONT_TITLE, TextObject.TextAlign.LEFT, TextObject.TextVAlign.TOP, 250, 1, -1);
        left_page.setColor(0f, 0f, 0f, 1f);

        final TextObject right_page;
        if (1 < TEXT_OBJECT_LIST.size()) {
            right_page = TEXT_OBJECT_LIST.get(1);
            right_page.setScale(SCALE_TITLE);
        } else {
            right_page = createTitleText();
            TEXT_OBJECT_LIST.add(right_page);
        }
        right_page.setText(chapter + "\\n" + chapter_name, FONT_TITLE, TextObject.TextAlign.LEFT, TextObject.TextVAlign.TOP, 250, 1, -1);
        right_page.setColor(0f, 0f, 0f, 1f);

        final TextObject left_page_number_text;
        if (2 < TEXT_OBJECT_LIST.size()) {
            left_page_number_text = TEXT_OBJECT_LIST.get(2);
        } else {
            left_page_number_text = createPageNumberText();
            TEXT_OBJECT_LIST.add(left_page_number_text);
        }
        left_page_number_text.setText(getPageNumber(true), FONT_PAGE_NUM, TextObject.TextAlign.CENTER, -1);

        final TextObject right_page_number_text;
        if (3 < TEXT_OBJECT_LIST.size()) {
            right_page_number_text = TEXT_OBJECT_LIST.get(3);
        } else {
            right_page_number_text = createPageNumberText();
            TEXT_OBJECT_LIST.add(right_page_number_text);
        }
        right_page_number_text.setText(getPageNumber(false), FONT_PAGE_NUM, TextObject.TextAlign.CENTER, -1);
    }

    private TextObject createTitleText() {
        TextObject text = new TextObject(256, 256);
        text.setColor(0f, 0f, 0f, 1f);
        text.setScale(SCALE_TITLE);
        return text;
    }

    private TextObject createPageNumberText() {
        TextObject text = new TextObject(64, 64);
        text.setColor(0f, 0f, 0f, 1f);
        text.setScale(1.4f);
        return text;
    }

    /**
     * For example, with nowPage 3 and 7 pages in total, this gives "3/7" on the left and "4/7" on
     * the right.
     */
    private String getPageNumber(final boolean left) {
        String pageNumber;
        if (left) {
            pageNumber = nowPage + "/" + maxPageNumber;
        } else {
            pageNumber = (nowPage + 1) + "/" + maxPageNumber;
        }
        return pageNumber;
    }

    /**
     * The HorizontalGroup with zero spacing lays the two half-width groups side by side; each has
     * a white background, its text 30 units above center and its page number near the bottom edge.
     */
    private void initComponents() {
        float pageWidth = RootStage.GAME_WIDTH / 2;
        float pageHeight = RootStage.GAME_HEIGHT;
        int white = Color.WHITE.toIntBits();
        space(0f);
        {
            Group g = new Group();
            g.setSize(pageWidth, pageHeight);
            FillRectObject bg = new FillRectObject(white);
            bg.setSize(pageWidth, pageHeight);
            g.addActor(bg);
            TextObject text = TEXT_OBJECT_LIST.get(0);
            g.addActor(text);
            PositionUtils.setCenterRelativePosition(text, 0, 30f);
            TextObject number = TEXT_OBJECT_LIST.get(2);
            g.addActor(number);
            PositionUtils.setCenterRelativePosition(number, -10f, -pageHeight / 2 + 15f);
            addActor(g);
        }
        {
            Group g = new Group();
            g.setSize(pageWidth, pageHeight);
            FillRectObject bg = new FillRectObject(white);
            bg.setSize(pageWidth, pageHeight);
            g.addActor(bg);
            TextObject text = TEXT_OBJECT_LIST.get(1);
            g.addActor(text);
            PositionUtils.setCenterRelativePosition(text, 0, 30f);
            TextObject number = TEXT_OBJECT_LIST.get(3);
            g.addActor(number);
            PositionUtils.setCenterRelativePosition(number, -10f, -pageHeight / 2 + 15f);
            addActor(g);
        }
    }

    /**
     * The scene2d batch and the ShapeRenderer cannot draw at the same time, so the batch is ended,
     * the spine line is drawn, and the batch's blend state is restored before the batch begins
     * again.
     */
    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        batch.end();
        boolean blend = batch.isBlendingEnabled();
        int blend_src = batch.getBlendSrcFunc();
        int blend_dst = batch.getBlendDstFunc();
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        Gdx.gl.glEnable(GL20.GL_BLEND);

        // Alpha follows parentAlpha, so the line fades together with the group.
        SHAPE_RENDERER.setColor(0f, 0f, 0f, parentAlpha);
        SHAPE_RENDERER.setProjectionMatrix(batch.getProjectionMatrix());
        // Using the batch's transform keeps the coordinates local: the line runs at half the stage
        // width from the bottom to this group's height.
        SHAPE_RENDERER.setTransformMatrix(batch.getTransformMatrix());
        SHAPE_RENDERER.begin(ShapeRenderer.ShapeType.Line);
        final int lineStartX = RootStage.GAME_WIDTH / 2;
        SHAPE_RENDERER.line(lineStartX, 0, lineStartX, getHeight());
        SHAPE_RENDERER.end();

        Gdx.gl.glDisable(GL20.GL_BLEND);
        if (blend) {
            batch.enableBlending();
            batch.setBlendFunction(blend_src, blend_dst);
        } else {
            batch.disableBlending();
        }

        batch.begin();
    }

    private void setPageText(final String left_book, final TextObject left_page) {
        left_page.setText(left_book, FONT_BOOK, TextObject.TextAlign.LEFT, TextObject.TextVAlign.TOP, 250, 1, -1);
        left_page.setScale(SCALE_BOOK);
    }

    /**
     * Book page n is stored in book.pages[n - 3] because pages 1 and 2 are the title spread.
     * Stepping past maxPage4Calc undoes the step and only sets maximunPage. With 7 pages in total,
     * nowPage 7 shows pages[4] on the left and a blank right page.
     */
    public void next() {
        nowPage += 2;
        minimumPage = false;
        if (maxPage4Calc < nowPage) {
            maximunPage = true;
            nowPage -= 2;
        } else {
            maximunPage = false;

            final Book book = rootStage.dataHolders.bookHolder.findById(pageId);

            final TextObject left_page = TEXT_OBJECT_LIST.get(0);
            final String left_book = book.pages[nowPage - 2 - 1];
            setPageText(left_book, left_page);

            final TextObject right_page = TEXT_OBJECT_LIST.get(1);
            // A right page exists only while nowPage + 1 does not exceed the total; otherwise the
            // text and the number are left blank.
            final String right_book = nowPage < maxPageNumber ? book.pages[nowPage - 2] : "";
            setPageText(right_book, right_page);

            final TextObject left_num = TEXT_OBJECT_LIST.get(2);
            left_num.setText(getPageNumber(true), FONT_PAGE_NUM, TextObject.TextAlign.CENTER, -1);

            final TextObject right_num = TEXT_OBJECT_LIST.get(3);
            if (nowPage < maxPageNumber) {
                right_num.setText(getPageNumber(false), FONT_PAGE_NUM, TextObject.TextAlign.CENTER, -1);
            } else {
                right_num.setText("", FONT_PAGE_NUM, TextObject.TextAlign.CENTER, -1);
            }

            // True exactly when this spread is the last one, so the scene can disable its forward
            // arrow immediately.
            maximunPage = !(maxPage4Calc > nowPage);
        }
    }

    /**
     * Steps back two pages. Reaching page 1 rebuilds the title spread through settingTitle;
     * otherwise it uses the same page-to-index mapping as next. The scene disables its back arrow
     * while minimumPage is true.
     */
    public void back() {
        nowPage -= 2;
        maximunPage = false;
        if (nowPage == 1) {
            minimumPage = true;
            settingTitle();
        } else {
            Book book = rootStage.dataHolders.bookHolder.findById(pageId);

            final TextObject left_page = TEXT_OBJECT_LIST.get(0);
            final String left_book = book.pages[nowPage - 2 - 1];
            setPageText(left_book, left_page);

            final TextObject right_page = TEXT_OBJECT_LIST.get(1);
            final String right_book = book.pages[nowPage - 2];
            setPageText(right_book, right_page);

            final TextObject left_num = TEXT_OBJECT_LIST.get(2);
            left_num.setText(getPageNumber(true), FONT_PAGE_NUM, TextObject.TextAlign.CENTER, -1);

            final TextObject right_num = TEXT_OBJECT_LIST.get(3);
            right_num.setText(getPageNumber(false), FONT_PAGE_NUM, TextObject.TextAlign.CENTER, -1);
        }
    }

    public boolean isMaximunPage() {
        return maximunPage;
    }

    public boolean isMinimumPage() {
        return minimumPage;
    }
}
