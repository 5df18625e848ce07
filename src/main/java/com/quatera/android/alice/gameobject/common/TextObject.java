/*
 * Renders text into a fixed-size RGBA4444 pixmap through an external renderer and shows the result
 * as an image backed by one texture created in the constructor. Each setText variant compares its
 * arguments with the last ones it recorded and returns early when nothing differs. Otherwise it
 * redraws the pixmap and uploads it over the whole texture. After dispose, setText does nothing.
 */
package com.quatera.android.alice.gameobject.common;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.TextureData;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.PixmapTextureData;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.quatera.android.alice.framework.TextRenderImpl;

public class TextObject extends Image {
    String text = "";

    TextAlign align = TextAlign.CENTER;
    float size;
    int maxWidth;
    private int textrgba;
    private int edgeRgba;
    private int renderTextCount;
    private boolean isDisposed;

    private final Pixmap pmap4444;
    private final int pmapWidth;
    private final int pmapHeight;
    private final int pmapGLFormat;
    private final int pmapGLType;
    TextureData data;
    Texture tex;

    public TextObject(int w, int h) {
        pmap4444 = new Pixmap(w, h, Pixmap.Format.RGBA4444);
        pmapWidth = pmap4444.getWidth();
        pmapHeight = pmap4444.getHeight();
        pmapGLFormat = pmap4444.getGLFormat();
        pmapGLType = pmap4444.getGLType();

        // The texture does not dispose the pixmap, so later renders keep drawing into it and
        // uploading it again; dispose frees both.
        data = new PixmapTextureData(pmap4444, Pixmap.Format.RGBA4444, false, false, true);
        tex = new Texture(data);

        tex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        setDrawable(new TextureRegionDrawable(new TextureRegion(tex)));
        setSize(w, h);
        this.setTouchable(Touchable.disabled);
    }

    public void setText(final String text, float size, TextAlign align, int maxWidth) {
        setText(text, size, align, TextVAlign.CENTER, maxWidth, 0);
    }

    public void setText(final String text, float size, TextAlign align, TextVAlign valign, int maxWidth, float spacing) {
        setText(text, size, align, valign, maxWidth, spacing, -1);
    }

    public void setText(final String text, float size, TextAlign align, TextVAlign valign, int maxWidth, float spacing, int renderTextCount) {
        if (isDisposed) {
            return;
        }

        // This variant checks against, and then stores, text colour -1 and edge 0, so switching
        // from a coloured call forces a redraw. valign and spacing are not checked, so a call that
        // differs only in them returns early. The first call of either variant always redraws,
        // because the stored colour and count both start at 0 and each variant passes -1 for one
        // of them.
        if (!isRendering(text, size, align, maxWidth, -1, 0, renderTextCount)) {
            return;
        }

        this.text = text;
        this.align = align;
        this.size = size;
        this.maxWidth = maxWidth;
        this.textrgba = -1;
        this.edgeRgba = 0;
        this.renderTextCount = renderTextCount;

        TextRenderImpl.render(pmap4444, text, size, align, valign, maxWidth, spacing, renderTextCount);
        updateSubImage(data);
    }

    public void setText(final String text, float size, TextAlign align, int maxWidth, int rgba, int edgeRgba) {
        if (isDisposed) {
            return;
        }

        // This variant does not store renderTextCount, so the check compares -1 against whatever
        // the last call stored.
        if (!isRendering(text, size, align, maxWidth, rgba, edgeRgba, -1)) {
            return;
        }

        this.text = text;
        this.align = align;
        this.size = size;
        this.maxWidth = maxWidth;
        this.textrgba = rgba;
        this.edgeRgba = edgeRgba;

        TextRenderImpl.render(pmap4444, text, size, align, maxWidth, rgba, edgeRgba);
        updateSubImage(data);
    }

    public void dispose() {
        if (isDisposed) {
            return;
        }
        tex.dispose();
        pmap4444.dispose();
        isDisposed = true;
    }

    private boolean isRendering(final String text, float size, TextAlign align, int maxWidth, int rgba, int edgeRgba, int renderTextCount) {
        return !this.text.equals(text)
                || this.size != size
                || this.align != align
                || this.maxWidth != maxWidth
                || this.textrgba != rgba
                || this.edgeRgba != edgeRgba
                || this.renderTextCount != renderTextCount;
    }

    public enum TextAlign {LEFT, RIGHT, CENTER}

    public enum TextVAlign {TOP, BOTTOM, CENTER}

    /**
     * Overwrites the whole existing texture from the pixmap instead of allocating new storage; the
     * bind is needed because glTexSubImage2D writes to the currently bound 2D texture.
     */
    private void updateSubImage(TextureData data) {
        tex.bind();
        Gdx.gl.glTexSubImage2D(GL20.GL_TEXTURE_2D, 0, 0, 0, pmapWidth, pmapHeight, pmapGLFormat, pmapGLType, pmap4444.getPixels());
    }
}
