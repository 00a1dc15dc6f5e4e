/*
 * Holds one ad request's id, placement code and status. Each status change, open outcome, event or
 * click becomes one log line of the form "id <id> <what>". Open failures, events and clicks only
 * log and leave the status as it was.
 */
package com.norneVio;

import com.libVigame.VigameLog;

/**
 * The caller's request for one ad: the agent moves its status and reports each outcome, with the
 * id and any code and message, through VigameLog.
 */
public class ADParam {

    /**
     * Status values in the order a request normally passes through them; a new request starts
     * Idle.
     */
    public static final int ADItemStaus_Idle = 0;
    public static final int ADItemStaus_LoadSuccess = 1;
    public static final int ADItemStaus_LoadFail = 2;
    public static final int ADItemStaus_Opening = 3;
    public static final int ADItemStaus_Opened = 4;
    public static final int ADItemStaus_Closed = 5;

    private String TAG = "ADParam";
    private int id;
    private String code;
    private int status = ADItemStaus_Idle;

    public ADParam(int id, String code) {
        this.id = id;
        this.code = code;
    }

    public int getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public int getStatus() {
        return status;
    }

    public void setStatusLoadSuccess() {
        setStatus(ADItemStaus_LoadSuccess, "load success");
    }

    public void setStatusLoadFail(int errorCode, String msg) {
        setStatus(ADItemStaus_LoadFail, "load fail " + errorCode + " " + msg);
    }

    /** Called by the caller before openVideo. */
    public void setStatusOpening() {
        setStatus(ADItemStaus_Opening, "opening");
    }

    public void setStatusClosed() {
        setStatus(ADItemStaus_Closed, "closed");
    }

    /**
     * Sets Opened, not Closed; the tests expect setStatusClosed to follow, so a fully watched ad
     * ends at Closed.
     */
    public void openSuccess() {
        setStatus(ADItemStaus_Opened, "openSuccess");
    }

    public void openFail(int errorCode, String msg) {
        report("openFail " + errorCode + " " + msg);
    }

    public void setEventStatus(int event) {
        report("event " + event);
    }

    public void onClicked() {
        report("clicked");
    }

    private void setStatus(int newStatus, String what) {
        status = newStatus;
        report(what);
    }

    /**
     * The tests match these lines exactly, e.g. id 1 with openFail 201 gives "id 1 openFail 201
     * video closed before the reward".
     */
    private void report(String what) {
        VigameLog.i(TAG, "id " + id + " " + what);
    }
}
