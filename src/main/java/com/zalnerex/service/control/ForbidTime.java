/*
 * Model of a school's control rules as parsed from the control server's reply. It holds one
 * NightForbid curfew, a list of LongTime class periods and a list of scene entries. The lists
 * start empty, but setPeriods can replace the periods with null. The curfew starts null, and
 * ControlService then falls back to the default curfew. NightForbid converts its times of day
 * through a new NightControl on every call.
 */
package com.zalnerex.service.control;

import java.util.ArrayList;
import java.util.List;

/**
 * 禁用时间: the nightly curfew, the class periods and the scenes of a school.
 */
public class ForbidTime {
    private NightForbid curfew;
    /**
     * Empty by default, so an object built without periods gives an empty list rather than null.
     */
    private List<LongTime> periods = new ArrayList<>();
    private List<SceneInfo> scenes = new ArrayList<>();

    public NightForbid getCurfew() {
        return curfew;
    }

    public void setCurfew(NightForbid curfew) {
        this.curfew = curfew;
    }

    public List<LongTime> getPeriods() {
        return periods;
    }

    public void setPeriods(List<LongTime> periods) {
        this.periods = periods;
    }

    public List<SceneInfo> getScenes() {
        return scenes;
    }

    /**
     * One class period. ControlService compares both ends, inclusively, with a millisecond
     * instant.
     */
    public static class LongTime {
        private long beginTime;
        private long endTime;

        public long getBeginTime() {
            return beginTime;
        }

        public void setBeginTime(long beginTime) {
            this.beginTime = beginTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }
    }

    /**
     * Begin and end are times of day, as in {@link NightControl}.
     */
    public static class NightForbid {
        private long beginTime;
        private long endTime;

        /**
         * No curfew: begin equals end.
         */
        public static NightForbid getDefaultNightForbid() {
            return new NightForbid();
        }

        public long getBeginTime() {
            return beginTime;
        }

        public void setBeginTime(long beginTime) {
            this.beginTime = beginTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }

        /**
         * Builds a new NightControl from both raw times on each call, and the formatted value
         * comes from it; getFormatEndTime does the same.
         */
        public long getFormatBeginTime() {
            return new NightControl(beginTime, endTime).getFormatBeginTime();
        }

        public long getFormatEndTime() {
            return new NightControl(beginTime, endTime).getFormatEndTime();
        }
    }
}
