/*
 * Builds a map screen where the player picks a garden to visit. It shows a horizontally scrolling
 * row of icons (recommended, random, random beginner, then one per friend from the locally stored
 * friend list) above a row of social buttons and a close button. Recommended and random icons
 * fetch a list from the server and open ViewFarmScene with it, while a friend icon opens
 * ViewFarmScene on that friend. Friend icons are kept apart in friendIcons so they can be removed,
 * disposed and re-added by addFriendList after a refresh or after the friend-list and approval
 * scenes are disposed. The wait layer's visibility serves as a busy flag that also blocks onBack.
 */
package com.quatera.android.alice.gameobject.map;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.net.HttpParametersUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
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
import com.quatera.android.alice.gameobject.map.campaign.InviteCampaignScene;
import com.quatera.android.alice.model.AtlasConstants;
import com.quatera.android.alice.model.HttpConstants;
import com.quatera.android.alice.model.InviteCampaignManager;
import com.quatera.android.alice.model.api.ApiFriendList;
import com.quatera.android.alice.model.api.Friend;
import com.quatera.android.alice.utils.MapUtil;
import com.quatera.android.alice.utils.PositionUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SelectGardenScene extends SceneObject {
    /**
     * Loaded with a blocking finishLoading in initScene and unloaded in disposeScene, so every
     * instance owns one load of each atlas.
     */
    private static final String[] ATLASES = {
            AtlasConstants.MAP_BG(),
            AtlasConstants.SOCIAL(),
    };

    private TextureAtlas bg;
    private TextureAtlas social;
    private final Group contentsLayer = new Group();
    private HorizontalGroup gardens;
    private ScrollPane scroll;
    private TextObject toPageNumber;
    private int allPageNumber;
    private SpriteObject pageNumber;
    private CloseButton close;
    private int currentPageNumber = 1;
    private SelectiveButton refresh;
    private GardenIcon recommendGarden;
    private GardenIcon randomGarden;
    private GardenIcon randomBeginnerGarden;
    private SelectiveButton friendList;
    private SelectiveButton friendsApproval;
    private SelectiveButton friendRequest;
    private SelectiveButton InvitationCode;
    /**
     * Set to true in showOsusume and not cleared anywhere in this class.
     */
    public boolean osusume = false;

    private final List<TextObject> textObjects = new ArrayList<TextObject>();
    /**
     * Holds the three fixed icons; together with friendIcons its size gives createIcon the slot
     * index of the next icon.
     */
    private final List<GardenIcon> gardenIcons = new ArrayList<GardenIcon>();
    /**
     * Per-friend icons, the only ones torn down and rebuilt when the friend list changes.
     */
    private final List<GardenIcon> friendIcons = new ArrayList<GardenIcon>();

    public SelectGardenScene(RootStage rootStage) {
        super(rootStage);
    }

    @Override
    public void initScene(AssetManager am) {
        for (String atlas : ATLASES) {
            am.load(atlas, TextureAtlas.class);
        }
        // Blocks until both atlases are ready, so the am.get calls below cannot fail for an
        // unloaded asset.
        am.finishLoading();

        bg = am.get(AtlasConstants.MAP_BG(), TextureAtlas.class);
        social = am.get(AtlasConstants.SOCIAL(), TextureAtlas.class);

        contentsLayer.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
        addActor(contentsLayer);
        PositionUtils.setCenter(contentsLayer);

        TextObject to;

        SpriteObject background = new SpriteObject(bg.findRegion("map_bg"));
        contentsLayer.addActor(background);
        PositionUtils.setCenter(background);

        gardens = new HorizontalGroup();
        gardens.space(25);
        gardens.pad(0, 30, 0, 30);

        // Built directly, but GOLD and TOP match what createIcon gives slot 0 (0 % 2 = 0, 0 % 3 =
        // 0).
        recommendGarden = new GardenIcon(am, rootStage.localizableUtil.getText("ma1text4"), null, GardenIcon.AliceColor.GOLD, GardenIcon.Position.TOP);
        recommendGarden.setTapListener(new Runnable() {
            @Override
            public void run() {
                showOsusume();
            }
        });
        // Must be added before the next createIcon call, since the slot index comes from the list
        // sizes: random gets slot 1 (BOTTOM, BROWN) and beginner slot 2 (TOP, RED).
        gardenIcons.add(recommendGarden);
        gardens.addActor(recommendGarden);

        randomGarden = createIcon(am, rootStage.localizableUtil.getText("ma1text5"), null);
        randomGarden.setTapListener(new Runnable() {
            @Override
            public void run() {
                showRandom(false);
            }
        });
        gardenIcons.add(randomGarden);
        gardens.addActor(randomGarden);

        randomBeginnerGarden = createIcon(am, rootStage.localizableUtil.getText("ma1text5"), rootStage.localizableUtil.getText("ma1text6"));
        randomBeginnerGarden.setTapListener(new Runnable() {
            @Override
            public void run() {
                showRandom(true);
            }
        });
        gardenIcons.add(randomBeginnerGarden);
        gardens.addActor(randomBeginnerGarden);

        // Friend icons are appended after the fixed three, starting at slot 3 (BOTTOM, GOLD).
        addFriendList(am);

        scroll = new ScrollPane(gardens);
        scroll.setupOverscroll(300f, 300f, 300f);
        // One icon tall and scrolling only horizontally, because the second argument disables
        // vertical scrolling.
        scroll.setSize(RootStage.GAME_WIDTH, recommendGarden.getHeight());
        scroll.setScrollingDisabled(false, true);
        scroll.addListener(new InputListener() {
            @Override
            public void exit(InputEvent event, float x, float y, int pointer, Actor toActor) {
            }
        });

        HorizontalGroup bottomItems = new HorizontalGroup();
        bottomItems.center().left();
        bottomItems.space(20);

        final String code = rootStage.userData.getCode();
        // Social buttons, including refresh, exist only when the user has a non-empty code;
        // otherwise refresh stays null, which refresh() checks.
        if (code != null && !code.isEmpty()) {
            friendList = new SelectiveButton(social.findRegion("map_button01")) {
                @Override
                public void onTap() {
                    Platform.log("友達リストクリック");
                    rootStage.seManager.play("button_tap2");

                    // Anonymous subclass so that disposing the friend list scene also rebuilds
                    // this scene's friend icons from the local list, picking up any changes made
                    // there.
                    new FriendListScene(rootStage) {
                        @Override
                        public void disposeScene(AssetManager assetManager) {
                            super.disposeScene(assetManager);
                            for (GardenIcon icon : friendIcons) {
                                icon.remove();
                                icon.dispose();
                            }
                            friendIcons.clear();
                            addFriendList(rootStage.assetManager);
                        }
                    }.showScene(false);
                }
            };
            final String text1 = rootStage.localizableUtil.getText("map_text2");
            to = createTextObject(text1, Color.BLACK);
            friendList.addActor(to);
            PositionUtils.setCenter(to);
            bottomItems.addActor(friendList);
            friendsApproval = new SelectiveButton(social.findRegion("map_button02")) {
                @Override
                public void onTap() {
                    Platform.log("友達承認クリック");

                    // Same rebuild on dispose as the friend list scene, so approvals show up as
                    // icons here.
                    new FriendApprovalScene(rootStage){
                        @Override
                        public void disposeScene(AssetManager assetManager) {
                            super.disposeScene(assetManager);
                            for (GardenIcon icon : friendIcons) {
                                icon.remove();
                                icon.dispose();
                            }
                            friendIcons.clear();
                            addFriendList(rootStage.assetManager);
                        }
                    }.showScene(false);
                }
            };
            final String text2 = rootStage.localizableUtil.getText("map_text3");
            to = createTextObject(text2, Color.BLACK);
            friendsApproval.addActor(to);
            PositionUtils.setCenter(to);
            bottomItems.addActor(friendsApproval);
            friendRequest = new SelectiveButton(social.findRegion("map_button03")) {
                @Override
                public void onTap() {
                    Platform.log("友達申請クリック");
                    rootStage.seManager.play("button_tap2");
                    new FriendRequestScene(rootStage).showScene(false);
                }
            };
            final String text3 = rootStage.localizableUtil.getText("map_text4");
            to = createTextObject(text3, Color.BLACK);
            friendRequest.addActor(to);
            PositionUtils.setCenter(to);
            bottomItems.addActor(friendRequest);
            InvitationCode = new SelectiveButton(social.findRegion("map_button04")) {
                @Override
                public void onTap() {
                    Platform.log("招待コードクリック");
                    rootStage.seManager.play("button_tap2");

                    InviteCampaignManager campaignManager = new InviteCampaignManager(rootStage);
                    // With an active campaign the campaign scene opens; otherwise a message shows
                    // the user's own code.
                    if (campaignManager.isCampaignEnabled()) {
                        final InviteCampaignScene scene = new InviteCampaignScene(rootStage, campaignManager.getCampaign());
                        scene.showScene(false);
                    } else {
                        final String text1 = rootStage.localizableUtil.getText("n127title", "");
                        final String text2 = rootStage.localizableUtil.getText("n127content", "");
                        final String text3 = rootStage.localizableUtil.getText("invite_text6", "");
                        // Joined with the two characters backslash and n (not a newline
                        // character), then the invite label and the code.
                        final String text4 = text2 +"\\n"+ text3 + rootStage.userData.getCode();
                        final MessageScene messageScene = new MessageScene(rootStage, text1, text4);
                        messageScene.showScene(false);
                    }
                }
            };
            final String text4 = rootStage.localizableUtil.getText("map_text5");
            to = createTextObject(text4, Color.BLACK);
            InvitationCode.addActor(to);
            PositionUtils.setCenter(to);
            bottomItems.addActor(InvitationCode);
            refresh = new SelectiveButton(social.findRegion("refresh_button")) {
                @Override
                public void onTap() {
                    refresh();
                }
            };
            bottomItems.addActor(refresh);
        }

        close = new CloseButton(am) {
            @Override
            public void onTap() {
                rootStage.seManager.play("button_tap2");
                closeScene();
            }
        };

        contentsLayer.addActor(scroll);
        PositionUtils.setCenterRelativePosition(scroll, 0, 50);
        contentsLayer.addActor(bottomItems);
        PositionUtils.setLeft(bottomItems, 0);
        PositionUtils.setBottom(bottomItems, 60);
        contentsLayer.addActor(close);
        PositionUtils.setTop(close, 5);
        PositionUtils.setRight(close, 5);

        // Runs last, once the row and the refresh button exist, because refresh() clears
        // friendIcons and its callback re-adds icons to gardens and greys out the button.
        autoRefresh();
    }

    /**
     * Each label is recorded in textObjects so disposeScene can dispose it.
     */
    private TextObject createTextObject(final String text, final Color color) {
        final TextObject to = new TextObject(128, 64);
        to.setText(text, 16.0f, TextObject.TextAlign.CENTER, TextObject.TextVAlign.CENTER, -1, 1.5f);
        to.setColor(color);
        to.setScale(1.5F);
        textObjects.add(to);
        return to;
    }

    /**
     * Disposes resources only; it does not detach actors from the stage.
     */
    @Override
    public void disposeScene(AssetManager assetManager) {
        for (String atlas : ATLASES) {
            assetManager.unload(atlas);
        }

        for (TextObject to : textObjects) {
            to.dispose();
        }

        for (GardenIcon icon : gardenIcons) {
            icon.dispose();
        }

        for (GardenIcon icon : friendIcons) {
            icon.dispose();
        }
    }

    /**
     * Friends whose apply is "1" are skipped. showList and index count only the shown friends, so
     * a tap hands ViewFarmScene the tapped friend's position in that filtered list. Example: [A
     * apply "1", B, C] gives showList [B, C], with B at 0 and C at 1.
     */
    private void addFriendList(AssetManager assetManager) {
        final List<Friend> friendList = MapUtil.getLocalFriendList(rootStage);

        int i = 0;
        final List<Friend> showList = new ArrayList<Friend>();
        for (final Friend f : friendList) {
            // Comparing from the literal means a null apply counts as shown rather than throwing.
            if (!"1".equals(f.apply)) {
                showList.add(f);
                final int index = i;
                final GardenIcon icon = createIcon(assetManager, f.name, "LV:" + f.lv + " (" + f.code + ")");
                icon.setTapListener(new Runnable() {
                    @Override
                    public void run() {
                        // showList is captured by reference and is fully built by the time any tap
                        // can happen.
                        new ViewFarmScene(rootStage, 2, showList, index).showScene(false);
                    }
                });
                gardens.addActor(icon);
                // Added right after creation so the next createIcon call sees a larger index.
                friendIcons.add(icon);
                i++;
            }
        }
    }

    /**
     * The icon is not stored here; the caller must add it to gardenIcons or friendIcons before
     * creating another, or the next icon reuses the same slot.
     */
    private GardenIcon createIcon(final AssetManager assetManager, final String name, final String user) {
        // Position alternates TOP/BOTTOM by parity and colour cycles GOLD/BROWN/RED by index mod
        // 3, e.g. slot 4 gives TOP and BROWN, slot 5 gives BOTTOM and RED.
        final int index = gardenIcons.size() + friendIcons.size();
        GardenIcon.Position pos = GardenIcon.Position.TOP;
        if (index % 2 == 1) {
            pos = GardenIcon.Position.BOTTOM;
        }
        GardenIcon.AliceColor color = GardenIcon.AliceColor.GOLD;
        switch (index % 3) {
            case 1:
                color = GardenIcon.AliceColor.BROWN;
                break;
            case 2:
                color = GardenIcon.AliceColor.RED;
                break;
        }
        GardenIcon icon = new GardenIcon(assetManager, name, user, color, pos);
        return icon;
    }

    @Override
    public void onBack() {
        // Ignored while the wait layer is up, so the scene cannot be left mid-request.
        if (!rootStage.gameData.waitLayer.isVisible()) {
            super.onBack();
        }
    }

    private void refresh() {
        // Stamped before the request, so autoRefresh stays quiet for the next five minutes even if
        // this refresh fails.
        rootStage.gameData.lastAutoFriendRefreshTime = System.currentTimeMillis();
        rootStage.gameData.waitLayer.setVisible(true);
        // Old friend icons are removed up front and the row stays without them until the callback
        // rebuilds it from the local list.
        for (GardenIcon icon : friendIcons) {
            icon.remove();
            icon.dispose();
        }
        friendIcons.clear();
        MapUtil.refreshFriendListAndSave(rootStage, new Runnable() {
            @Override
            public void run() {
                Platform.log("refresh and save success/or failure");
                rootStage.gameData.waitLayer.setVisible(false);
                addFriendList(rootStage.assetManager);
                // the refresh button only exists for users with a code
                if (refresh == null) {
                    return;
                }
                // Greyed at half brightness and disabled now, then re-enabled with full colour
                // after a five-second delay, giving a cooldown between manual refreshes.
                final Action action = Actions.delay(5, Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        refresh.setEnabled(true);
                        refresh.setColor(1, 1, 1, 1);
                    }
                }));
                refresh.addAction(action);
                refresh.setColor(0.5f, 0.5f, 0.5f, 1);
                refresh.setEnabled(false);
            }
        });

    }

    private void autoRefresh() {
        final long now = System.currentTimeMillis();
        // 300 * 1000 ms is five minutes; opening the scene refreshes only if the last refresh is
        // older than that.
        if ((now - rootStage.gameData.lastAutoFriendRefreshTime) > (300 * 1000)) {
            refresh();
        }
    }

    private void showOsusume() {
        osusume = true;
        rootStage.gameData.waitLayer.setVisible(true);

        // Both callbacks go through Platform.runGameThread before touching the wait layer or
        // showing scenes.
        final ApiFriendList api = new ApiFriendList(Gdx.net) {
            @Override
            public void onSuccess(final List<Friend> friends, byte[] bytes) {
                Platform.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        rootStage.gameData.waitLayer.setVisible(false);
                        // Mode 0 with start index 0 opens the server-provided recommended list at
                        // its first entry.
                        final ViewFarmScene view = new ViewFarmScene(rootStage, 0, friends, 0);
                        view.showScene(false);
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, String errorReason) {
                Platform.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        rootStage.gameData.waitLayer.setVisible(false);
                    }
                });
            }
        };

        // The device's default locale supplies the lang and country parameters.
        final Locale current = Locale.getDefault();
        final String country = current.getCountry();
        final String language = current.getLanguage();
        // LinkedHashMap keeps insertion order, so the query string lists parameters in the order
        // they are put.
        final Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("platform", HttpConstants.getOsName());
        params.put("model", rootStage.environment.getModelName());
        params.put("os", rootStage.environment.getOsVersion());
        params.put("lang", language);
        params.put("country", country);
        params.put("app_ver", "1.5");
        // Timestamp in whole seconds since the epoch.
        params.put("tstamp", Long.toString(System.currentTimeMillis() / 1000));
        // The libGDX helper URL-encodes each key and value and joins them as key=value pairs
        // separated by &.
        final String paramsString =  HttpParametersUtils.convertHttpParameters(params);

        final String url = HttpConstants.getOsusumeListBaseUrl(rootStage.userData.isDebugMode()) + "?"+paramsString ;

        // Errors thrown while connecting are logged and handled as a failure.
        try {
            api.connect(url);
        } catch (Exception e) {
            Platform.logE("", e);
            // Routing a connect error through onFailure makes it hide the wait layer just as a
            // server failure would.
            api.onFailure(0, "");
        }
    }

    /**
     * Same request flow as showOsusume, with an extra type parameter, a different base URL and
     * ViewFarmScene mode 1; it does not set osusume.
     */
    private void showRandom(boolean friendOrBeginner) {
        // パラメータ type = 1:一般フレンド, 2:ビギナーフレンド
        rootStage.gameData.waitLayer.setVisible(true);

        final ApiFriendList api = new ApiFriendList(Gdx.net) {
            @Override
            public void onSuccess(final List<Friend> friends, byte[] bytes) {
                Platform.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        rootStage.gameData.waitLayer.setVisible(false);
                        final ViewFarmScene view = new ViewFarmScene(rootStage, 1, friends, 0);
                        view.showScene(false);
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, String errorReason) {
                Platform.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        rootStage.gameData.waitLayer.setVisible(false);
                    }
                });
            }
        };

        final Locale current = Locale.getDefault();
        final String country = current.getCountry();
        final String language = current.getLanguage();
        final Map<String, String> params = new LinkedHashMap<String, String>();
        // true selects "2" and false selects "1".
        params.put("type", (friendOrBeginner ? "2" : "1"));
        params.put("platform", HttpConstants.getOsName());
        params.put("model", rootStage.environment.getModelName());
        params.put("os", rootStage.environment.getOsVersion());
        params.put("lang", language);
        params.put("country", country);
        params.put("app_ver", "1.5");
        params.put("tstamp", Long.toString(System.currentTimeMillis() / 1000));
        final String paramsString =  HttpParametersUtils.convertHttpParameters(params);

        final String url = HttpConstants.getRandomListBaseUrl(rootStage.userData.isDebugMode()) + "?"+paramsString ;

        // Connect errors are logged and routed through onFailure, which hides the wait layer.
        try {
            api.connect(url);
        } catch (Exception e) {
            Platform.logE("", e);
            api.onFailure(0, "");
        }
    }
}
