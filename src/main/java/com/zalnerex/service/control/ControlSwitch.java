/*
 * Three independent flags decide whether the period, curfew and scene controls take part in a
 * check. A caller turns one off with its setter while the others keep their values.
 */
package com.zalnerex.service.control;

/**
 * Which controls a check looks at; all on by default, as in {@link ControlReq}.
 */
public class ControlSwitch {
    private boolean longTime = true;
    private boolean nightForbid = true;
    private boolean scene = true;

    public boolean isLongTime() {
        return longTime;
    }

    public void setLongTime(boolean longTime) {
        this.longTime = longTime;
    }

    public boolean isNightForbid() {
        return nightForbid;
    }

    public void setNightForbid(boolean nightForbid) {
        this.nightForbid = nightForbid;
    }

    public boolean isScene() {
        return scene;
    }

    public void setScene(boolean scene) {
        this.scene = scene;
    }
}
