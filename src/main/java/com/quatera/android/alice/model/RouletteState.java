/*
 * Tracks up to three roulette campaigns, each tied to a data file whose name is built from an
 * index of 1 to 3. loadS3 downloads each campaign and, on the game thread, overwrites the local
 * file only when the downloaded id is higher. getRoulette reads that file back and rejects it if
 * any decoration id is unknown. Per-campaign progress lives in the roulettes map, which loadJson
 * and saveJson move in and out of the save data under "rouletteState". isPopupDialog compares the
 * time-based state from calcState with the stored state to decide on a popup, and asks the save
 * manager to persist the change.
 */
package com.quatera.android.alice.model;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.quatera.android.alice.framework.Platform;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.model.api.ApiDecoRoulette;
import com.quatera.android.alice.model.api.DecoRoulette;
import com.quatera.android.alice.utils.StorageUtil;

import java.util.Date;

public class RouletteState {

    /**
     * The %d is filled with the roulette index, so there is one file per campaign, for example
     * DecoRoulette_2.dat for index 2.
     */
    private static final String PLIST_FILENAME_FORMAT = "DecoRoulette_%d.dat";
    private static final String SAVE_BASE = "save/";

    /**
     * Keyed by data file name. Entries are loaded by loadJson or created lazily by setLastId and
     * isPopupDialog. The initial capacity of 3 matches the three indexes used throughout.
     */
    final ObjectMap<String, RouletteRecord> roulettes = new ObjectMap<String, RouletteRecord>(3, 0.9f);

    private final RootStage rootStage;

    public static String getDecoRouletteDatFileName(int index) {
        return String.format(PLIST_FILENAME_FORMAT, Integer.valueOf(index));
    }

    private static String getPath(String plistFileName) {
        return SAVE_BASE + plistFileName;
    }

    public RouletteState(RootStage rootStage) {
        this.rootStage = rootStage;
    }

    /**
     * Issues one request per index from 1 to 3, and each anonymous callback captures that index's
     * own file name and path.
     */
    public void loadS3() {
        for (int index = 1; index < 4; index++) {
            final String plistFileName = getDecoRouletteDatFileName(index);
            final String path = getPath(plistFileName);

            ApiDecoRoulette api = new ApiDecoRoulette(Gdx.net) {
                @Override
                public void onGetDecoRoulette(final byte[] bytes, final DecoRoulette newDecoRoulette) {
                    // A download whose decoration ids are not all present in market data is
                    // dropped before anything is written, so the local file keeps its previous
                    // content.
                    if (hasInvalidDecoId(newDecoRoulette)) {
                        Platform.logF("skip: New DecoRoulette.dat(id %d) has invalid deco id.", newDecoRoulette.id);
                        return;
                    }
                    // The comparison and the write are posted to the game thread rather than run
                    // inside the network callback.
                    Platform.runGameThread(new Runnable() {
                        @Override
                        public void run() {
                            // Both ids start at 0. If the local file is missing or invalid,
                            // getRoulette returns null and current.id throws, so the local id
                            // counts as 0. newId is assigned before that throw and keeps the
                            // downloaded value, so any positive new id triggers a save.
                            int newId = 0;
                            int currentId = 0;
                            try {
                                newId = newDecoRoulette.id;
                                DecoRoulette current = getRoulette(plistFileName);
                                currentId = current.id;
                            } catch (Exception e) {
                                Platform.log("failure: Could not load local " + path);
                            }
                            try {
                                Platform.logF("%s currentId: %d , newId: %d", path, currentId, newDecoRoulette.id);
                                // Only a strictly higher id replaces the file: a new id of 5 over
                                // a local 5 is skipped, while 6 over 5 is saved. The raw
                                // downloaded bytes are written, not a re-encoded object.
                                if (newId > currentId) {
                                    Platform.log("save: " + path);
                                    StorageUtil.save(rootStage, path, bytes);
                                } else {
                                    Platform.log("skip: " + path + " is up to date.");
                                }
                            } catch (Exception ex) {
                                Platform.logE("failure: save " + path, ex);
                            }
                        }
                    });
                }

                @Override
                public void onFailure(int status, String responseBody) {
                    Platform.logF("Failed to get %s status: %d body: %s", path, status, responseBody);
                }
            };
            String url = HttpConstants.getDecoRouletteUrl(rootStage, index);
            api.conect(url);
        }
    }

    /**
     * Returns null when the file cannot be read or parsed, or when any of its decoration ids is
     * missing from market data, so callers must handle null.
     */
    public DecoRoulette getRoulette(String plistFileName) {
        DecoRoulette roulette = null;
        String path = getPath(plistFileName);
        try {
            byte[] data = StorageUtil.load(rootStage, path);
            roulette = DecoRoulette.create(data);
            if (hasInvalidDecoId(roulette)) {
                roulette = null;
            }
        } catch (Exception e) {
            Platform.log("DecoRoulette.dat read error");
            roulette = null;
        }
        return roulette;
    }

    public int getLastId(String plistFileName) {
        RouletteRecord roulette = findByFileName(plistFileName);
        // Returns 0 when no record exists for the file.
        return roulette == null ? 0 : roulette.lastId;
    }

    /**
     * A new record takes id as both its id and its lastId. An existing record only has lastId
     * updated, and its id and state are left untouched.
     */
    public void setLastId(String plistFileName, int id) {
        RouletteRecord roulette = findByFileName(plistFileName);
        if (roulette == null) {
            roulette = new RouletteRecord();
            roulettes.put(plistFileName, roulette);
            roulette.id = id;
        }
        roulette.lastId = id;
    }

    public int getState(String plistFileName) {
        DecoRoulette roulette = getRoulette(plistFileName);
        return calcState(roulette, System.currentTimeMillis());
    }

    /**
     * Makes sure a record exists for the file even when no roulette data is available, so the next
     * save writes an entry for it. Returns false whenever getRoulette yields null.
     */
    public boolean isPopupDialog(String plistFileName) {
        boolean result = false;
        DecoRoulette current = getRoulette(plistFileName);
        RouletteRecord save = findByFileName(plistFileName);
        if (save == null) {
            save = new RouletteRecord();
            roulettes.put(plistFileName, save);
        }
        if (current != null) {
            Platform.logF("roulette / %s id current %d saved %d", plistFileName, current.id, save.id);
            result = isPopupDialog(current, save);
        }
        return result;
    }

    /**
     * The popup fires only when the state rises: a stored state of 1 with a current state of 2
     * gives true, while 2 to 2 or 3 to 2 gives false. State 0, meaning inactive, clears the stored
     * state. Every call with non-null data requests a save.
     */
    boolean isPopupDialog(DecoRoulette current, RouletteRecord save) {
        boolean result = false;
        int currentState = 0;
        if (current != null) {
            currentState = calcState(current, System.currentTimeMillis());
            Platform.logF("roulette / id %d state current %d saved %d", current.id, currentState, save.state);

            // A new campaign id resets the stored state to 0, so any active state of the new
            // campaign counts as a rise.
            if (current.id != save.id) {
                save.state = 0;
                save.id = current.id;
            }

            if (currentState == 0) {
                save.state = 0;

                if (rootStage != null) {
                    rootStage.saveDataManager.requestSave();
                }
            } else {
                result = (currentState > save.state);

                save.state = currentState;

                if (rootStage != null) {
                    rootStage.saveDataManager.requestSave();
                }

                // no popup until the tutorial has progressed far enough
                if (rootStage != null && rootStage.userData.tutorial < 100) {
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * Returns 0 outside the window from start_time to start_time plus hour hours, both ends
     * inclusive. Inside the window it returns 1, or 2 once the half is passed, or 3 in the last 27
     * hours, which takes precedence over the half check. Example with hour 72 starting at T: at
     * T+10h the state is 1, at T+40h it is 2 (past the half at T+36h), and at T+50h it is 3 (after
     * T+45h). With hour 48 the half falls inside the last 27 hours, so state 2 never occurs.
     */
    static int calcState(DecoRoulette decoRoulette, long now) {
        int state = 0;
        if (decoRoulette != null) {
            final long fromDate = decoRoulette.start_time.getTime();
            // hour is cast to long before multiplying, so large values do not overflow int; 48
            // hours gives 172,800,000 ms.
            final long term = (long)decoRoulette.hour * 60L * 60L * 1000L;
            final long limitDate = fromDate + term;
            Platform.log("roulette /from:" + new Date(fromDate) + "/limit" + new Date(limitDate) + "/hour=" + decoRoulette.hour);
            if (now >= fromDate && limitDate >= now) {
                state++;
                final long before27hours = limitDate - (27 * 60 * 60 * 1000L);
                if (!(before27hours < now && now <= limitDate)) {
                    final long halfDate = fromDate + (term / 2);
                    if (halfDate < now && now <= limitDate) {
                        Platform.log("roulette: half over");
                        state++;
                    }
                } else {
                    Platform.log("roulette: before 27hours");
                    state += 2;
                }
            }
        }
        return state;
    }

    /**
     * Clears the map first, then reads only the three known file-name keys under "rouletteState".
     * Any other keys are ignored, and missing fields default to 0.
     */
    void loadJson(JsonValue root) {
        roulettes.clear();

        JsonValue rouletteObjs = root.get("rouletteState");
        if (rouletteObjs != null) {
            for (int index = 1; index < 4; index++) {
                final String filename = getDecoRouletteDatFileName(index);
                JsonValue row = rouletteObjs.get(filename);
                if (row != null) {
                    RouletteRecord roulette = new RouletteRecord();
                    roulette.id = row.getInt("id", 0);
                    roulette.state = row.getInt("state", 0);
                    roulette.lastId = row.getInt("lastId", 0);
                    roulette.notifyId = row.getInt("notifyId", 0);
                    roulette.notifyTime = row.getLong("notifyTime", 0L);
                    roulettes.put(filename, roulette);
                }
            }
        }
    }

    /**
     * Writes every record in the map, keyed by file name, using the same five field names that
     * loadJson reads. It must be called while a JSON object is open, because it writes a named
     * object.
     */
    void saveJson(Json json) {
        json.writeObjectStart("rouletteState");
        for (ObjectMap.Entry<String, RouletteRecord> entry : roulettes) {
            RouletteRecord roulette = entry.value;
            json.writeObjectStart(entry.key);
            json.writeValue("id", Integer.valueOf(roulette.id));
            json.writeValue("state", Integer.valueOf(roulette.state));
            json.writeValue("lastId", Integer.valueOf(roulette.lastId));
            json.writeValue("notifyId", Integer.valueOf(roulette.notifyId));
            json.writeValue("notifyTime", Long.valueOf(roulette.notifyTime));
            json.writeObjectEnd();
        }
        json.writeObjectEnd();
    }

    RouletteRecord findByFileName(String plistFileName) {
        return roulettes.get(plistFileName);
    }

    /**
     * Returns true if any id in deco_ids has no market entry, so an empty list passes. It
     * dereferences roulette, so a null argument throws; inside getRoulette the catch turns that
     * into a null result.
     */
    private boolean hasInvalidDecoId(DecoRoulette roulette) {
        for (int id : roulette.deco_ids) {
            if (rootStage.dataHolders.marketSdHolder.findById(id) == null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Saved progress for one campaign: the campaign id last compared, the state last shown, lastId
     * as set by callers, and notification fields that this class only loads and saves.
     */
    class RouletteRecord {
        int id;
        int state;
        int lastId;
        int notifyId;
        long notifyTime;
    }
}
