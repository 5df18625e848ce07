/*
 * Mutable record for one placed tile: its grid position, sprite gid, market data, timers, and a
 * sort key derived from its position. The copy constructor copies every field except actor and
 * shares the same MarketSd reference.
 */
package com.quatera.android.alice.model;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.quatera.android.alice.staticdata.MarketSd;

public class TileData {

    public int id;
    public Actor actor;

    public boolean isFlip;

    public int gid;

    public int sdType;

    public int sort;

    public int x;
    public int y;

    public long baseTime;
    public long initTime;

    public MarketSd msd;

    public TileData() {
    }

    public TileData(TileData td) {
        this.id = td.id;
        this.isFlip = td.isFlip;
        this.gid = td.gid;
        this.sdType = td.sdType;
        this.sort = td.sort;
        this.x = td.x;
        this.y = td.y;
        this.baseTime = td.baseTime;
        this.initTime = td.initTime;
        this.msd = td.msd;
    }

    /**
     * The base key grows with the diagonal x+y and uses |x-y| as a tie-breaker, so (3,5) gives
     * 800+2=802. Items of size 22 drop 3, and gid 23 adds 450. gid 24 discards all of that and
     * recomputes from (x+1, y+1), plus an offset chosen by 6x6 area: an area sum of 8 or less
     * gives -30, 16 or more gives 200, and anything else gives 210. For example, (7,7) has areas
     * 1+1, so 1600+0-30=1570.
     */
    public void updateSort() {
        this.sort = (this.x + this.y) * 100 + Math.abs(this.x - this.y);
        if (msd != null && msd.size == 22) {
            sort -= 3;
        }

        switch(gid){
            case 23: {
                sort += 450;
                break;
            }

            case 24: {
                int areaX = (x - 1) / 6;
                int areaY = (y - 1) / 6;
                int addSort = 210;
                if (areaX + areaY <= 8) { addSort = -30; }
                if (areaX + areaY >= 16) { addSort = 200; }
                sort = (this.x+1 + (this.y+1)) * 100 + Math.abs((this.x+1) - (this.y+1)) + addSort;
            } break;

            default:
                break;
        }
    }
}
