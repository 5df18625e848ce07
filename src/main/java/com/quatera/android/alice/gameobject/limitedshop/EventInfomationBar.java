/*
 * Shows a status panel with three text lines for each event that has not closed: its name, its end
 * date, and a blinking red countdown to the end. The constructor filters the events, and build
 * must run next to lay out the background and the first event's lines. changeInfomation then
 * cycles through the open events in order, and act refreshes the countdown every frame from the
 * stored end time. dispose releases every text object that was created.
 */
package com.quatera.android.alice.gameobject.limitedshop;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.quatera.android.alice.framework.Platform;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.gameobject.common.SpriteObject;
import com.quatera.android.alice.gameobject.common.TextObject;
import com.quatera.android.alice.utils.PositionUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

class EventInfomationBar extends Group {
    private static final int FONTSIZE = 10;
    private final RootStage rootStage;
    private final TextureAtlas atlas;
    /**
     * Only the events not closed when the bar was constructed; later closings are not reflected
     * here.
     */
    private final List<LimitedEvent> openedEvents;
    /**
     * Index into openedEvents of the event on display, kept in range by the modulo in
     * changeInfomation.
     */
    private int idxCurrentEvent;
    private TextObject toEventName;
    private TextObject toLastDate;
    private TextObject toToEventEnd;
    /**
     * End time of the displayed event, read by both countdown methods, so it must change together
     * with idxCurrentEvent.
     */
    private long currentLastDateInMillis;
    private final List<TextObject> textObjects;


    public EventInfomationBar(RootStage rootStage, TextureAtlas popupAtlas, List<LimitedEvent> events) {
        idxCurrentEvent = 0;
        textObjects = new ArrayList<>();

        this.rootStage = rootStage;
        this.atlas = popupAtlas;
        //有効なイベントを抜き出す。
        openedEvents = getOpenedEvent(events);

    }

    public void build() {
        SpriteObject so = new SpriteObject(atlas.findRegion("crop_status"));

        so.setScale(0.9f);
        // The group size is the sprite's scaled size, so centre-relative placement of the text
        // lines uses the 0.9-scaled background.
        setSize(so.getWidth() * so.getScaleX(), so.getHeight() * so.getScaleY());
        addActor(so);
        PositionUtils.setCenter(so);

        // With no open events, no text objects are made; act and changeInfomation must then not
        // reach the text fields.
        if (!openedEvents.isEmpty()) {
            final LimitedEvent event = openedEvents.get(idxCurrentEvent);
            // Set before initInfomation because the date line and the countdown both read this
            // field.
            currentLastDateInMillis = event.getEventEndDDateInMillis();
            initInfomation(event);
        }
    }

    private List<LimitedEvent> getOpenedEvent(List<LimitedEvent> events) {
        final List<LimitedEvent> ret = new ArrayList<>();
        for (LimitedEvent event : events) {
            if (!event.isClosed()) {
                ret.add(event);
            }
        }
        return ret;
    }

    private void initInfomation(LimitedEvent event) {
        //EventName
        final float xOffset = 16 * 4;
        toEventName = createTextObject(event.getEventName(rootStage), Color.BLACK);
        addActor(toEventName);
        PositionUtils.setCenterRelativePosition(toEventName, xOffset, 30.0f);
        //last date
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        // Formatting in the platform time zone keeps the date the same calendar day the platform
        // reports, not the device default.
        sdf.setTimeZone(Platform.getTimeZone());
        String text = event.getHeaderEventEndDate(rootStage) + ":" + sdf.format(currentLastDateInMillis);
        toLastDate = createTextObject(text, Color.BLACK);
        addActor(toLastDate);
        PositionUtils.setCenterRelativePosition(toLastDate, xOffset, 0.0f);

        //time to event end.
        text = getTimetoEventEndFromCurrent();
        toToEventEnd = createTextObject(text, Color.RED);
        addActor(toToEventEnd);
        PositionUtils.setCenterRelativePosition(toToEventEnd, xOffset, -20.0f);

        addBlinkAction(toToEventEnd);

    }

    //開催中のイベントが2件以上あれば、情報切り替えが可能。
    public boolean canChangeInfomation() {
        return openedEvents.size() >= 2;
    }

    /**
     * Difference is end minus now, so it turns negative once the event end has passed.
     */
    private String getTimetoEventEndFromCurrent() {
        final Calendar cal = Calendar.getInstance();
        final long diff = currentLastDateInMillis - cal.getTimeInMillis();
        final String ret = ShopUtil.convertDateStringFromMillis(rootStage, diff);
        return ret;
    }

    private void addBlinkAction(TextObject to) {
        // Fades to transparent over 0.5 s and back over 0.5 s, repeating forever: a one-second
        // blink.
        Action action = Actions.forever(Actions.sequence(Actions.alpha(0.0f, 0.5f), Actions.alpha(1.0f, 0.5f)));
        to.addAction(action);
    }


    /**
     * Needs at least one open event; an empty list makes the modulo throw ArithmeticException.
     * With three events, index 2 becomes 3 % 3 = 0, wrapping to the first.
     */
    public void changeInfomation() {
        idxCurrentEvent++;
        idxCurrentEvent %= this.openedEvents.size();
        final LimitedEvent event = openedEvents.get(idxCurrentEvent);
        changeInfomation(event);
    }

    private void changeInfomation(LimitedEvent event) {

        //EventName
        String text = event.getEventName(rootStage);

        toEventName.setText(text, (float) FONTSIZE, TextObject.TextAlign.LEFT, 0xFFFFFFFF);
        //last date
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        sdf.setTimeZone(Platform.getTimeZone());
        text = event.getHeaderEventEndDate(rootStage) + ":" + sdf.format(event.getEventEndDDateInMillis());
        toLastDate.setText(text, (float) FONTSIZE, TextObject.TextAlign.LEFT, 0xFFFFFFFF);

        // Updated before updateToEventEnd, which reads it to compute the new countdown.
        currentLastDateInMillis = event.getEventEndDDateInMillis();

        //time to event end.
        updateToEventEnd();
    }

    private void updateToEventEnd() {
        final Calendar cal = Calendar.getInstance();
        final long diff = currentLastDateInMillis - cal.getTimeInMillis();

        final LimitedEvent event = openedEvents.get(idxCurrentEvent);
        final String text = event.getHeaderToEventEndDate(rootStage) + ":" + ShopUtil.convertDateStringFromMillis(rootStage, diff);
        toToEventEnd.setText(text, (float) FONTSIZE, TextObject.TextAlign.LEFT, 0xFFFFFFFF);

    }


    private TextObject createTextObject(String text, Color color) {
        // Each object is recorded in textObjects so dispose can release it later.
        final TextObject to = new TextObject(256, 32);

        to.setColor(color);
        to.setScale(1.5f);

        to.setText(text, (float) FONTSIZE, TextObject.TextAlign.LEFT, 0xFFFFFFFF);
        textObjects.add(to);
        return to;
    }

    @Override
    public void act(float delta) {
        // Runs the blink action first, then rewrites the countdown each frame; needs build to have
        // created toToEventEnd.
        super.act(delta);
        if (!openedEvents.isEmpty()) {
            updateToEventEnd();
        }
    }

    public void dispose() {
        for (TextObject to : textObjects) {
            to.dispose();
        }
    }

}
