/*
 * A strip the width of the game that shows ticker text fetched from a server and scrolls it right
 * to left forever; tapping it opens an info page in a web view. init() must run once after
 * construction: it builds the children, starts the scroll, starts the request and adds the click
 * listener. The group stays hidden until a reply arrives. The reply is stored in both
 * gameData.lineText and userData.lineText, and act() copies gameData.lineText into the text object
 * on every frame. When the fetched text differs from the saved text, the info page opens on its
 * own.
 */
package com.quatera.android.alice.gameobject.title;

import com.badlogic.gdx.Net;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.quatera.android.alice.framework.Platform;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.gameobject.SceneObject;
import com.quatera.android.alice.gameobject.common.FillRectObject;
import com.quatera.android.alice.gameobject.common.TextObject;
import com.quatera.android.alice.model.HttpConstants;
import com.quatera.android.alice.utils.AbstractHttp;
import com.quatera.android.alice.utils.PositionUtils;

public class LineInfo extends Group {
    private final RootStage rootStage;
    TextObject lineText;
    /**
     * When false, showInfo() does nothing, so both taps and the automatic opening on new text are
     * ignored.
     */
    public boolean isShowInfoEnabled = true;

    public LineInfo(RootStage rootStage) {
        this.rootStage = rootStage;
        this.setSize(RootStage.GAME_WIDTH, 40);
    }

    public void init() {
        //hide on start
        setVisible(false);

        // The background is 64 tall, taller than the group's height of 40, and is centred on the
        // group, so it reaches past the group's bounds.
        FillRectObject bg = new FillRectObject(0x80);
        bg.setSize(RootStage.GAME_WIDTH, 64);
        addActor(bg);
        PositionUtils.setCenter(bg);

        lineText = new TextObject(1024, 32);
        // Starts empty; act() replaces it on every frame with gameData.lineText at size 24.
        lineText.setText("", 26.0f, TextObject.TextAlign.LEFT, -1);
        lineText.setSize(1024, 32);
        lineText.setColor(1.0f, 1.0f, 1.0f, 1.0f);
        addActor(lineText);
        PositionUtils.setCenter(lineText);

        //scroll action
        final float baseY = getY();
        // Each loop places the text at x = GAME_WIDTH, just past the right edge, then slides it to
        // x = -1024, where the 1024-wide text is fully off the left edge. GAME_WIDTH is an int, so
        // the duration uses integer division: with 1136 it is 11360/1136 = 10 seconds, and with
        // 640 it would be 6400/1136 = 5.
        Action action = Actions.forever(Actions.sequence(
                Actions.moveTo(RootStage.GAME_WIDTH, baseY),
                Actions.moveTo(-1024, baseY, RootStage.GAME_WIDTH * 10 / 1136)
        ));
        lineText.addAction(action);

        //connect
        connect();

        //click event
        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Only the first pointer (index 0) opens the page, so a tap made with a second
                // finger does nothing.
                if (event.getPointer() == 0) {
                    showInfo();
                }
            }
        });
    }

    private void showInfo() {
        if (isShowInfoEnabled) {
            String url = HttpConstants.getInfoUrl(rootStage);
            SceneObject webViewScene = this.rootStage.environment.getWebViewScene(url);
            // getWebViewScene can return null, and in that case nothing is shown.
            if (webViewScene != null) {
                webViewScene.showScene(false);
            }
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        String text = rootStage.gameData.lineText;
        // Setting the text on every frame lets changes to gameData.lineText appear without any
        // other call; setText runs even when the text has not changed.
        lineText.setText(text, 24.0f, TextObject.TextAlign.LEFT, -1);
    }

    public void dispose() {
        lineText.dispose();
    }

    private void connect() {
        String url = HttpConstants.getLineInfoUrl(rootStage);
        new AbstractHttp(url) {
            @Override
            public void onSuccess(Net.HttpResponse httpResponse) {
                try {
                    String responseText = new String(httpResponse.getResult(), "UTF-8");
                    // The reply is cut to 1000 characters, so the text that is compared, saved and
                    // shown is the shortened one.
                    if (responseText.length() > 1000) {
                        responseText = responseText.substring(0, 1000);
                    }
                    final String text = responseText;
                    Platform.runGameThread(new Runnable() {
                        @Override
                        public void run() {
                            //保存済みのラインテキストと異なれば、WebViewを表示させる
                            if(!text.equals(rootStage.userData.lineText)) {
                                Platform.log("show info /webview");
                                showInfo();
                            }
                            // Both copies are updated together and a save is requested, so the
                            // next launch compares new replies against this text.
                            rootStage.gameData.lineText = rootStage.userData.lineText = text;
                            rootStage.saveDataManager.requestSave();

                            // The strip becomes visible only after a successful reply; if the
                            // request fails, it stays hidden.
                            setVisible(true);
                        }
                    });
                } catch (Exception e) {
                    // Any exception while decoding or posting is only printed, so the strip stays
                    // hidden and nothing is saved.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Net.HttpResponse httpResponse) {
                // The failure response can be null and is checked first; nothing is retried, and
                // the state stays as it was.
                if (httpResponse != null) {
                    Platform.log("http error : line info \n" + httpResponse.getResultAsString());
                }
            }
        }.connect(15000);
    }
}
