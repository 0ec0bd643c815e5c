/*
 * Serializable record of one local notification, shaped for DbUtils: id is the generated key,
 * every other field is int, long or String, and a private no-argument constructor exists for
 * reflective loading.
 */
package com.elvano.push.localpush;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A stored local notification; game_id holds the game's identifier.
 */
public class NotifyEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Filled in by DbUtils.saveBindingId; left out of toJson.
     */
    private int id;
    private int game_id;
    private String alertTitle;
    private String alertBody;
    /**
     * Only 1 means sound, as isSound reads it.
     */
    private int isSound;
    private String userInfo;
    /**
     * Epoch milliseconds, since it is compared with System.currentTimeMillis and given to
     * AlarmManager.
     */
    private long fireDate;
    /**
     * 0 fires once; LocalAlarmManager reads 1 as hourly and 2 as daily.
     */
    private int repeat;

    private NotifyEntity() {
    }

    public NotifyEntity(int gameId, String alertTitle, String alertBody, int isSound, String userInfo,
                        long fireDate, int repeat) {
        this.game_id = gameId;
        this.alertTitle = alertTitle;
        this.alertBody = alertBody;
        this.isSound = isSound;
        this.userInfo = userInfo;
        this.fireDate = fireDate;
        this.repeat = repeat;
    }

    public int getGameId() {
        return game_id;
    }

    public String getAlertTitle() {
        return alertTitle;
    }

    public String getAlertBody() {
        return alertBody;
    }

    public boolean isSound() {
        return isSound == 1;
    }

    public long getFireDate() {
        return fireDate;
    }

    public int getRepeat() {
        return repeat;
    }

    /**
     * The entry under the keys that savePush takes.
     */
    public Map<String, Object> toJson() {
        Map<String, Object> map = new HashMap<String, Object>();
        // The game id goes out under the key identifier.
        map.put("identifier", game_id);
        map.put("alertTitle", alertTitle);
        map.put("alertBody", alertBody);
        map.put("isSound", isSound);
        map.put("userInfo", userInfo);
        map.put("fireDate", fireDate);
        map.put("repeat", repeat);
        return map;
    }

    @Override
    public String toString() {
        // Follows HashMap order, so the key order in the text is not fixed.
        return "NotifyEntity" + toJson();
    }
}
