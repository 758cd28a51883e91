/*
 * Holds ad playback state for one player as public fields set and read by callers. Its only logic
 * maps ad type names to numeric ids and classifies those ids as mid-roll or post-roll, logging the
 * current id on each check.
 */
package com.quarilor.tv;

public class GLAdManager {

    public String adType = "VODPreroll";
    public int adTypeId = 1;
    public String adRequester = "";
    public int adNetwork = -1;
    public int skippableAfter = -1;
    public int glAdDuration = 10;
    public boolean isSkippable = true;
    public long midrollPausePosition = 0;
    public boolean isResumingAfterMidroll = false;

    public boolean isInAdDurationRequest =  false;

    public int intMidrollDuration = 10;

    public long lngReplacementStart = 0;

    public String errorVideoURL = "";

    public String videoURL = "";

    public String playVideoURL = "";

    public boolean shouldStartActivity = false;

    GLAdManager() {

    }

    /**
     * Post-roll ids are 0, 5 and 15.
     */
    public boolean isPostRoll() {
        Common.Log("isPostRoll", "this.adTypeId:"+adTypeId);
        // 0, 5 and 15 are the ids getAdTypeID gives for Video_Live_PostRoll, VODPostroll and
        // Video_72HrsLive_PostRoll.
        return adTypeId == 0 || adTypeId == 5 || adTypeId == 15;
    }

    public boolean isMidRoll() {
        Common.Log("isMidroll", "this.adTypeId:"+adTypeId);
        // Mid-roll ids 2, 4 and 14 match Video_Live_MidRoll, VODMidroll and
        // Video_72HrsLive_MidRoll in getAdTypeID.
        return adTypeId == 2 || adTypeId == 4 || adTypeId == 14;
    }

    /**
     * Maps adType to its id with case-sensitive names. Unknown names and Video_Live_PreRoll give 1,
     * and Video_Live_PostRoll gives 0.
     */
    public int getAdTypeID() {

        // The checks are independent ifs on distinct exact names, so at most one matches;
        // "VODMidroll" sets 4, which isMidRoll accepts, while "vodmidroll" stays 1.
        int intAdTypeID = 1;
        //Video_Live_PostRoll|Video_Live_PreRoll|Video_Live_MidRoll|VODPreroll|VODMidroll|VODPostroll

        if (adType.equals("Video_Live_PostRoll")) {
            intAdTypeID = 0;
        }

        if (adType.equals("Video_Live_PreRoll")) {
            // keeps the default type
        }

        if (adType.equals("Video_Live_MidRoll")) {
            intAdTypeID = 2;
        }

        if (adType.equals("VODPreroll")) {
            intAdTypeID = 3;
        }

        if (adType.equals("VODMidroll")) {
            intAdTypeID = 4;
        }

        if (adType.equals("VODPostroll")) {
            intAdTypeID = 5;
        }

        if (adType.equals("Video_72HrsLive_PreRoll")) {
            intAdTypeID = 13;
        }

        if (adType.equals("Video_72HrsLive_MidRoll")) {
            intAdTypeID = 14;
        }

        if (adType.equals("Video_72HrsLive_PostRoll")) {
            intAdTypeID = 15;
        }

        return intAdTypeID;
    }
}
