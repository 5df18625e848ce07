/*
 * Builds the invite-campaign popup: it loads its atlases synchronously, fills a centered layer
 * with the campaign title, deadline, running applicant total, gift text, the user's invite code
 * with a copy button, heart reward tiers, an optional gift image, a notes button, share controls
 * that differ by platform, and a close button. Once the layout exists, checkInvite asks the server
 * how many people applied with the user's code. The reply is handed back to the game thread, where
 * it updates total, redraws the total label and may show a bonus popup. While the request runs,
 * the wait layer is shown and onBack is ignored. Each TextObject made here goes into textObjects
 * so disposeScene can release it along with the atlases.
 */
package com.quatera.android.alice.gameobject.map.campaign;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.net.HttpParametersUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.quatera.android.alice.framework.Platform;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.gameobject.SceneObject;
import com.quatera.android.alice.gameobject.common.CloseButton;
import com.quatera.android.alice.gameobject.common.CommonButton;
import com.quatera.android.alice.gameobject.common.MessageScene;
import com.quatera.android.alice.gameobject.common.SelectiveButton;
import com.quatera.android.alice.gameobject.common.SpriteObject;
import com.quatera.android.alice.gameobject.common.TextObject;
import com.quatera.android.alice.gameobject.common.TextObject.TextAlign;
import com.quatera.android.alice.model.AtlasConstants;
import com.quatera.android.alice.model.HttpConstants;
import com.quatera.android.alice.model.InviteCampaignManager;
import com.quatera.android.alice.model.UserData;
import com.quatera.android.alice.model.api.ApiInvitationGetApply;
import com.quatera.android.alice.staticdata.MarketSd;
import com.quatera.android.alice.utils.PositionUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class InviteCampaignScene extends SceneObject {

    /**
     * Atlases loaded in initScene and unloaded in disposeScene; both loops walk this same array,
     * so each load is matched by one unload.
     */
    private static final String[] ATLASES = {
            AtlasConstants.COMMON(), 
            AtlasConstants.SOCIAL(),
            AtlasConstants.FRIENDS_SEARCH_BG()
    };
    private TextureAtlas common;
    private TextureAtlas bg;
    private TextureAtlas social;
    /**
     * Campaign data from the caller; its limit, heart, bonus, deco_id, start_time and hour fields
     * drive the texts, reward tiers and deadline shown here.
     */
    InviteCampaignManager.Invitation invitation;
    /**
     * Every TextObject made by this scene, including those inside the heart list and share
     * buttons, is added here so disposeScene can dispose all of them.
     */
    List<TextObject> textObjects = new ArrayList<>();
    /**
     * Applicant count from the server; it stays 0, and the label shows 0, until a reply arrives
     * with a positive count.
     */
    int total = 0;
    /**
     * Sized to the full game area and centered; nearly every widget is positioned relative to this
     * layer, not the scene.
     */
    private final Group contentsLayer = new Group();

    public InviteCampaignScene(RootStage rootStage, InviteCampaignManager.Invitation invitation) {
        super(rootStage);
        this.invitation = invitation;
    }

    @Override
    public void initScene(AssetManager am) {
        for (String atlas : ATLASES) {
            am.load(atlas, TextureAtlas.class);
        }
        // Blocks until every queued atlas is ready, so the am.get calls below find them loaded.
        am.finishLoading();

        common = am.get(AtlasConstants.COMMON(), TextureAtlas.class);
        bg = am.get(AtlasConstants.FRIENDS_SEARCH_BG(), TextureAtlas.class);
        social = am.get(AtlasConstants.SOCIAL(), TextureAtlas.class);


        contentsLayer.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
        addActor(contentsLayer);
        PositionUtils.setCenter(contentsLayer);

        // bg
        SpriteObject o = new SpriteObject(bg.findRegion("friends_search_BG"));
        contentsLayer.addActor(o);
        PositionUtils.setCenter(o);

        // タイトル
        {
            TextObject f1 = new TextObject(512, 32);
            String text = getTitleText();
            f1.setColor(Color.BLACK);
            f1.setText(text, 23, TextAlign.CENTER, -1);
            f1.setScale(1.2f);
            textObjects.add(f1);
            contentsLayer.addActor(f1);
            PositionUtils.setCenterRelativePosition(f1, 0, 238);
        }

        // 期間
        {
            TextObject f1 = new TextObject(256, 32);
            String text = rootStage.localizableUtil.getText("invite_text2", getGiftTimeLimit());
            f1.setColor(Color.BLACK);
            f1.setText(text, 22, TextAlign.CENTER, -1);
            f1.setScale(1.4f);
            textObjects.add(f1);
            contentsLayer.addActor(f1);
            PositionUtils.setCenterRelativePosition(f1, 0, 170);
        }

        // トータル
        {
            // The field must be assigned before refreshTotal, which writes into it; checkInvite
            // later writes into the same object.
            totalText = new TextObject(256, 32);
            totalText.setColor(Color.BLACK);
            totalText.setScale(1.4f);
            textObjects.add(totalText);
            contentsLayer.addActor(totalText);
            PositionUtils.setCenterRelativePosition(totalText, 0, 120);
            // Shows the initial total of 0 until the server reply arrives.
            refreshTotal();
        }

        {
            String itemName = getGiftItemName();
            // The joiner is the two-character sequence backslash and n, not a newline character;
            // the combined string is passed to setText unchanged.
            String text = rootStage.localizableUtil.getText("invite_text14", invitation.bonus_number, itemName)
                + "\\n" + rootStage.localizableUtil.getText("invite_text15", "");
            TextObject f1 = new TextObject(512, 128);
            f1.setColor(Color.BLACK);
            f1.setText(text, 20, TextAlign.LEFT, 500);
            textObjects.add(f1);
            contentsLayer.addActor(f1);
            PositionUtils.setCenterRelativePosition(f1, 0, 45);
            f1.setScale(1.2f);
        }

        // Only the iOS branch assigns this, once per share button, so it ends up holding the last
        // button built.
        Group postButton;
        // 招待コードを共有しよう。
        {
            Group group = new Group();
            contentsLayer.addActor(group);
            PositionUtils.setCenterRelativePosition(group, -50, -135);

            {
                TextObject f1 = new TextObject(256, 64);
                String text = rootStage.localizableUtil.getText("invite_text6");
                f1.setColor(Color.BLACK);
                f1.setText(text, 18, TextAlign.CENTER, -1);
                f1.setScale(1.5f);
                textObjects.add(f1);
                group.addActor(f1);
                PositionUtils.setCenterRelativePosition(f1, -100, 0);
            }

            {
                SpriteObject o1 = new SpriteObject(social.findRegion("invite_code"));
                group.addActor(o1);
                PositionUtils.setCenterRelativePosition(o1, 120, 0);
            }

            {
                TextObject f1 = new TextObject(128, 32);
                String text = rootStage.userData.getCode();
                f1.setColor(Color.BLUE);
                f1.setText(text, 18, TextAlign.CENTER, -1);
                f1.setScale(1.5f);
                textObjects.add(f1);
                group.addActor(f1);
                PositionUtils.setCenterRelativePosition(f1, 120, 0);
            }

            // copies the invite code to the clipboard
            {
                // Tapping copies the user's invite code to the system clipboard and confirms with
                // a message popup.
                SelectiveButton button = new SelectiveButton(social.findRegion("icon_blue")) {
                    @Override
                    public void onTap() {
                        Gdx.app.getClipboard().setContents(rootStage.userData.getCode());
                        String title = rootStage.localizableUtil.getText("n39title");
                        String content = rootStage.localizableUtil.getText("n39content");
                        MessageScene msg = new MessageScene(rootStage, title, content);
                        msg.showScene(false);
                    }
                };
                group.addActor(button);
                PositionUtils.setCenterRelativePosition(button, 280, 0);

                TextObject f1 = new TextObject(64, 32);
                String text = rootStage.localizableUtil.getText("fi_text11");
                f1.setColor(Color.BLACK);
                f1.setText(text, 18, TextAlign.CENTER, -1);
                // The label is a child of the button, so dividing by the button's scale keeps its
                // on-screen scale at 1.5; for a button scale of 0.8 the label gets 1.875, and
                // 1.875 × 0.8 = 1.5. The scale is read only once, here.
                f1.setScaleX(1.5f / button.getScaleX());
                f1.setScaleY(1.5f / button.getScaleY());
                textObjects.add(f1);
                button.addActor(f1);
                PositionUtils.setCenterRelativePosition(f1, 0, 0);
            }
        }

        // ハート付与リスト
        {
            Group group = createHeartList();
            contentsLayer.addActor(group);
            PositionUtils.setCenterRelativePosition(group, 0, -20);
        }

        {
            // Null when deco_id has no market entry; in that case no gift image is added.
            AtlasRegion region = getGiftItemRegion();
            if (region != null) {
                SpriteObject o1 = new SpriteObject(region);
                contentsLayer.addActor(o1);

                // Shrinks the region to fit a 128×128 box while keeping its aspect ratio, and
                // never enlarges it; a 256×64 region gives scaleX 0.5 and scaleY 1, so min is 0.5
                // and it draws at 128×32.
                float boundWidth = 128;
                float boundHeight = 128;
                float scaleX = 1, scaleY = 1;
                if (region.getRotatedPackedWidth() > boundWidth) {
                    scaleX = boundWidth / region.getRotatedPackedWidth();
                }
                if (region.getRotatedPackedHeight() > boundHeight) {
                    scaleY = boundHeight / region.getRotatedPackedHeight();
                }
                float scale = Math.min(scaleX, scaleY);


                o1.setScale(scale);
                PositionUtils.setCenterRelativePosition(o1, -320, -20);
            }
        }
        // warning button with the invite notes
        String warningTitle = rootStage.localizableUtil.getText("friend_text27", "");
        {
            // Kept in a field because disposeScene disposes it; the tap handler reuses
            // warningTitle as the popup title.
            warning = new CommonButton(am, warningTitle, 20) {
                @Override
                public void onTap() {
                    String content = rootStage.localizableUtil.getText("invite_text10");
                    MessageScene msg = new MessageScene(rootStage, warningTitle, content);
                    msg.showScene(false);
                }
            };
            contentsLayer.addActor(warning);
            PositionUtils.setBottom(warning, 10);
            PositionUtils.setRight(warning, 10);

            warning.setSelectiveScale(0.8f, 0.88000005f);
        }

        // Built once, with each %@ placeholder replaced by the user's invite code, and captured by
        // every share handler below.
        String msg = invitation.getText(rootStage).replace("%@", rootStage.userData.getCode());

        // Off iOS, a single banner button sends msg through the social manager's sendMessage; on
        // iOS, a row of four pulsing share buttons is built instead.
        if (Gdx.app.getType() != ApplicationType.iOS) {
            AtlasRegion region = am.get(AtlasConstants.POPUP(), TextureAtlas.class).findRegion("event_banner");
            SelectiveButton sendButton = new SelectiveButton(region) {
                @Override
                public void onTap() {
                    String title = rootStage.localizableUtil.getText("friend_text31", "");
                    rootStage.environment.getSocialManager().sendMessage(title, msg);
                }
            };
            contentsLayer.addActor(sendButton);
            PositionUtils.setCenterRelativePosition(sendButton, 0, -230);

            sendButton.setSelectiveScale(0.8f, 0.88000005f);

            String text = rootStage.localizableUtil.getText("friend_text26", "");
            TextObject f1 = new TextObject(512, 32);
            f1.setColor(0.1f, 0, 0, 1);
            f1.setText(text, 18, TextAlign.CENTER, -1);
            f1.setScale(1.4f);
            textObjects.add(f1);
            sendButton.addActor(f1);
            PositionUtils.setCenter(f1);
        } else if (Gdx.app.getType() == ApplicationType.iOS) {
            final HorizontalGroup hg = new HorizontalGroup();
            hg.space(10);
            contentsLayer.addActor(hg);
            PositionUtils.setCenterRelativePosition(hg, -280, -220);

            {
                AtlasRegion region = am.get(AtlasConstants.COMMON(), TextureAtlas.class).findRegion("letter_icon");

                // Sends msg by mail with a localized subject.
                postButton = makePostButton(region, new Runnable() {
                    @Override
                    public void run() {
                        String subject = rootStage.localizableUtil.getText("friend_text28");
                        rootStage.environment.getSocialManager().sendMail(subject, msg);
                    }
                });
                hg.addActor(postButton);
            }
            {
                // Uses the overload that looks up a region by name and index.
                AtlasRegion region = am.get(AtlasConstants.SOCIAL(), TextureAtlas.class).findRegion("common", 102);

                postButton = makePostButton(region, new Runnable() {
                    @Override
                    public void run() {
                        rootStage.environment.getSocialManager().postMessageToFaceBook(msg);
                    }
                });
                hg.addActor(postButton);
            }
            {
                AtlasRegion region = am.get(AtlasConstants.SOCIAL(), TextureAtlas.class).findRegion("common", 204);

                postButton = makePostButton(region, new Runnable() {
                    @Override
                    public void run() {
                        rootStage.environment.getSocialManager().tweet(msg);
                    }
                });
                hg.addActor(postButton);
            }
            {
                AtlasRegion region = am.get(AtlasConstants.SOCIAL(), TextureAtlas.class).findRegion("line_icon");

                postButton = makePostButton(region, new Runnable() {
                    @Override
                    public void run() {
                        rootStage.environment.getSocialManager().postMessageToLine(msg);
                    }
                });
                hg.addActor(postButton);
            }
        }
        
        // close button
        {
            CloseButton closeButton = new CloseButton(am) {
                @Override
                public void onTap() {
                    rootStage.seManager.play("button_tap2");
                    closeScene();
                }
            };
            contentsLayer.addActor(closeButton);
            PositionUtils.setTop(closeButton, 10);
            PositionUtils.setRight(closeButton, 10);
        }
        // Called last because its callback calls refreshTotal, which needs totalText to exist.
        checkInvite();
    }

    /**
     * Builds two side-by-side three-row columns: applicant-count ranges, right-aligned on the
     * left, and the heart reward for each range, left-aligned on the right.
     */
    private Group createHeartList() {
        Group group = new Group();
        TextObject f1 = new TextObject(256, 128);

        // Each tier starts one past the end of the previous tier; with limit1=3, limit2=5 and
        // limit_max=10 the rows cover 1–3, 4–5 and 6–10.
        String text = getLimitText(1, invitation.limit1);
        String text2 = getLimitText(invitation.limit1 + 1, invitation.limit2);
        String text3 = getLimitText(invitation.limit2 + 1, invitation.limit_max);
        text = text + "\\n" + text2 + "\\n" + text3;
        f1.setColor(Color.BLACK);
        f1.setText(text, 22, TextAlign.RIGHT, -1);
        textObjects.add(f1);
        group.addActor(f1);
        f1.setScale(1.2f);
        PositionUtils.setCenterRelativePosition(f1, -200, -20);


        String heartText = rootStage.localizableUtil.getText("invite_text13", invitation.heart1);
        String heart2Text = rootStage.localizableUtil.getText("invite_text13", invitation.heart2);
        String heart3Text = rootStage.localizableUtil.getText("invite_text13", invitation.heart3);
        // Rows are joined with the same literal backslash-n sequence as the range column, so the
        // rows of the two columns line up.
        heartText = heartText + "\\n" + heart2Text + "\\n" + heart3Text;

        f1 = new TextObject(256, 128);
        f1.setColor(Color.BLACK);
        f1.setText(heartText, 22, TextAlign.LEFT, -1);
        textObjects.add(f1);
        group.addActor(f1);
        f1.setScale(1.2f);
        PositionUtils.setCenterRelativePosition(f1, 150, -20);

        return group;
    }

    /**
     * Uses the single-number text invite_text11 when the range holds one value, such as 1..1, and
     * the range text invite_text12 otherwise.
     */
    private String getLimitText(int start, int end) {
        String text;
        if (start == end) {
            text = rootStage.localizableUtil.getText("invite_text11", start);
        } else {
            text = rootStage.localizableUtil.getText("invite_text12", start, end);
        }
        return text;
    }

    TextObject totalText;
    CommonButton warning;

    /**
     * Unloads the atlases, then disposes each tracked text object and the warning button.
     */
    @Override
    public void disposeScene(AssetManager am) {
        for (String atlas : ATLASES) {
            am.unload(atlas);
        }
        for (TextObject o : textObjects) {
            o.dispose();
        }
        // The warning button is created with the AssetManager and is not in textObjects, so it is
        // disposed on its own.
        warning.dispose();
    }

    private String getTitleText() {
        return invitation.getTitle(rootStage);
    }

    /**
     * Deadline is start_time plus hour hours in milliseconds; for hour=48 that adds 172,800,000
     * ms. The 1000L literal makes the final multiplication run in long arithmetic.
     */
    private String getGiftTimeLimit() {
        long mills = invitation.start_time + (invitation.hour * 60 * 60 * 1000L);
        // The pattern has no year, and formatting uses the platform's time zone, not the JVM
        // default.
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd HH:mm");
        sdf.setTimeZone(Platform.getTimeZone());
        return sdf.format(mills);
    }

    private int getTotal() {
        return total;
    }

    /**
     * Returns null when deco_id has no market entry, and otherwise the texture mapped to that
     * entry's default image key.
     */
    private AtlasRegion getGiftItemRegion() {
        MarketSd msd = rootStage.dataHolders.marketSdHolder.findById(invitation.deco_id);
        if (msd == null) {
            return null;
        }
        return rootStage.textureRegionMapping.findByMarketSdName(msd.getDefaultImageKey());
    }

    /**
     * Falls back to "---" when deco_id has no market entry, so the gift sentence still renders.
     */
    private String getGiftItemName() {
        MarketSd msd = rootStage.dataHolders.marketSdHolder.findById(invitation.deco_id);
        if (msd == null) {
            return "---";
        }
        return msd.getName(rootStage);
    }

    @Override
    public void onBack() {
        // Back is ignored while the wait layer is visible, which is while the invite request is
        // pending.
        if (!rootStage.gameData.waitLayer.isVisible()) {
            super.onBack();
        }
    }

    private void refreshTotal() {
        String text = rootStage.localizableUtil.getText("invite_text16", getTotal());
        totalText.setText(text, 22, TextAlign.CENTER, -1);
    }

    /**
     * Shows the wait layer, builds a GET URL whose query string describes the user's code and
     * device, and connects. Both callbacks switch to the game thread before touching UI state, and
     * both hide the wait layer.
     */
    private void checkInvite() {
        rootStage.gameData.waitLayer.setVisible(true);
        final ApiInvitationGetApply api = new ApiInvitationGetApply(Gdx.net) {
            @Override
            public void onSuccess(final int count) {
                Platform.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        rootStage.gameData.waitLayer.setVisible(false);
                        // A count of 0 or less leaves total and the label unchanged and shows no
                        // bonus popup. checkBonus takes count directly, so running it before total
                        // is set does not matter.
                        if (count > 0) {
                            checkBonus(count);
                            total = count;
                            refreshTotal();
                        }
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, byte[] content) {
                Platform.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        rootStage.gameData.waitLayer.setVisible(false);
                    }
                });
            }
        };
        try {
            Locale current = Locale.getDefault();
            String country = current.getCountry();
            String lang = current.getLanguage();

            // LinkedHashMap keeps insertion order, so the query parameters appear in the order
            // they are put.
            Map<String, String> params = new LinkedHashMap<String, String>();
            params.put("code", rootStage.userData.getCode());
            params.put("type", "code");
            params.put("platform", HttpConstants.getOsName());
            params.put("model", rootStage.environment.getModelName());
            params.put("os", rootStage.environment.getOsVersion());
            params.put("lang", lang);
            params.put("country", country);
            params.put("app_ver", "1.5");
            // Unix time in whole seconds.
            params.put("tstamp", Long.toString(System.currentTimeMillis() / 1000L));
            String _params = HttpParametersUtils.convertHttpParameters(params);
            String url_ = HttpConstants.getInvitationGetApply(rootStage.userData.isDebugMode());

            String url = url_ + "?" + _params;

            api.connect(url);
        } catch (Exception e) {
            // Any exception while building the URL or connecting is sent to onFailure with status
            // 0 and no body, so the wait layer is still hidden.
            api.onFailure(0, null);
        }
    }

    /**
     * Asks a new InviteCampaignManager for the bonus matching this invitation and applicant count;
     * null means no popup. The hearts-only message is the default, and it is replaced by the
     * item-and-hearts message only when deco_id is positive and a market entry exists.
     */
    private void checkBonus(int count) {
        UserData userData = rootStage.userData;
        InviteCampaignManager.InviteBonus bonus =
                new InviteCampaignManager(rootStage).getBonus(invitation, count);
        if (bonus != null) {
            String title = rootStage.localizableUtil.getText("n112title", "");
            String content = rootStage.localizableUtil.getText("n112content", bonus.heart);
            if (bonus.deco_id > 0) {
                MarketSd msd = rootStage.dataHolders.marketSdHolder.findById(bonus.deco_id);
                if (msd != null) {
                    title = rootStage.localizableUtil.getText("n111title", "");
                    content = rootStage.localizableUtil.getText("n111content", msd.getName(rootStage), bonus.heart);
                }
            }
            MessageScene msg = new MessageScene(rootStage, title, content);
            msg.showScene(false);
        }
    }

    /**
     * Builds a 120×120 cell with a SHARE label pinned to its top and a pulsing icon button
     * centered below it; tapping the icon runs onTap.
     */
    private Group makePostButton(AtlasRegion region, final Runnable onTap) {
        Group ret = new Group();
        ret.setSize(120, 120);
        SelectiveButton postButton;
        {
            String text = rootStage.localizableUtil.getText("button6_SHARE");
            TextObject f1 = new TextObject(128, 64);
            f1.setColor(Color.BLACK);
            f1.setScale(1.2f);
            f1.setText(text, 20, TextAlign.CENTER, -1);
            ret.addActor(f1);
            PositionUtils.setCenter(f1);
            PositionUtils.setTop(f1, 0);
            textObjects.add(f1);
        }

        // The button's own onTap is left empty because its touch listeners are replaced just
        // below.
        postButton = new SelectiveButton(region) {
            @Override
            public void onTap() {
            }
        };
        {
            // Clearing first removes the button's existing listeners, so only the gesture listener
            // added here reacts. Its arguments are halfTapSquareSize 20, tapCountInterval 0.2 s,
            // longPressDuration 1.0 s and maxFlingDelay 0.15 s.
            postButton.touchArea.clearListeners();
            ActorGestureListener listener = new ActorGestureListener(20, 0.2f, 1.0f, 0.15f) {
                @Override
                public void tap(final InputEvent event, final float x, final float y, final int count, final int button) {
                    onTap.run();
                }
            };
            postButton.touchArea.addListener(listener);
        }
        ret.addActor(postButton);
        PositionUtils.setCenter(postButton);

        // The letter icon sits 10 units lower than the other icons.
        if ("letter_icon".equals(region.name)) {
            PositionUtils.setBottom(postButton, -10);
        } else {
            PositionUtils.setBottom(postButton, 0);
        }

        // Grows by 0.3 over 0.5 s and then shrinks by 0.3 over 0.5 s, repeating forever; scaleBy
        // is relative, so each one-second cycle returns to the starting scale.
        final Action action = Actions.forever(Actions.sequence(
                Actions.scaleBy(0.3F, 0.3F, 0.5F),
                Actions.scaleBy(-0.3F, -0.3F, 0.5F)));
        postButton.addAction(action);

        return ret;
    }


}
