// A stand-in for Tencent's ad SDK (GDT), which no registry serves: only what the agent calls.
// It plays the SDK's part in-process, posting every callback to the main looper.
package com.qq.e.ads.rewardvideo2;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.qq.e.comm.util.VideoAdValidity;

import java.util.Collections;
import java.util.UUID;

public class ExpressRewardVideoAD {

    // The placement id must stay the first declared String field: the agent reads it by reflection.
    private String posId;

    /**
     * Off by default. A test that turns it on stands for the SDK itself: loadAD and showAD then
     * deliver nothing, and the test calls the callbacks it needs on {@link #newestListener}.
     */
    public static boolean testDeliversCallbacks;
    public static ExpressRewardVideoAdListener newestListener;

    private static final long CACHE_LIFETIME_MS = 30 * 60 * 1000L;
    private static final int VIDEO_DURATION_MS = 15 * 1000;

    private ExpressRewardVideoAdListener listener;
    private Handler handler = new Handler(Looper.getMainLooper());
    private boolean cached;
    private boolean shown;
    private long expireTime;

    public ExpressRewardVideoAD(Context context, String posId, ExpressRewardVideoAdListener listener) {
        this.posId = posId;
        this.listener = listener;
        newestListener = listener;
    }

    public void loadAD() {
        if (testDeliversCallbacks) {
            return;
        }
        handler.post(() -> {
            listener.onAdLoaded();
            cached = true;
            expireTime = SystemClock.elapsedRealtime() + CACHE_LIFETIME_MS;
            listener.onVideoCached();
        });
    }

    public void showAD(Activity activity) {
        shown = true;
        if (testDeliversCallbacks) {
            return;
        }
        handler.post(() -> {
            listener.onShow();
            listener.onExpose();
            listener.onVideoComplete();
            listener.onReward(Collections.singletonMap("transId", UUID.randomUUID().toString()));
            listener.onClose();
        });
    }

    public VideoAdValidity checkValidity() {
        if (shown) {
            return VideoAdValidity.SHOWED;
        }
        if (!cached) {
            return VideoAdValidity.NONE_CACHE;
        }
        if (SystemClock.elapsedRealtime() >= expireTime) {
            return VideoAdValidity.OVERDUE;
        }
        return VideoAdValidity.VALID;
    }

    public boolean hasShown() {
        return shown;
    }

    public int getVideoDuration() {
        return VIDEO_DURATION_MS;
    }

    public String getECPMLevel() {
        return "";
    }
}
