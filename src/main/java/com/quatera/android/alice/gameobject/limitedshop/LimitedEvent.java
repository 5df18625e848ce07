/*
 * Describes one limited-time event: its display name, end time in milliseconds, two header labels,
 * and whether it has closed.
 */
package com.quatera.android.alice.gameobject.limitedshop;

import com.quatera.android.alice.gameobject.RootStage;

//イベント情報
public interface LimitedEvent {
    String getEventName(RootStage rootStage);

    long getEventEndDDateInMillis();

    String getHeaderEventEndDate(RootStage rootStage);

    String getHeaderToEventEndDate(RootStage rootStage);

    boolean isClosed();
}
