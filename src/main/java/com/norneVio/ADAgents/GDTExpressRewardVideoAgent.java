/*
 * Manages express reward video ads keyed by ADParam id. load() starts a load at once unless a held
 * ad already uses the same code, in which case the request waits in videoParamArray; loadVideo()
 * builds the SDK ad with a listener and stores it in videoArray. The listener reports status to
 * the ADParam, and after a load failure, a cache timeout or a close it drops the ad and starts one
 * waiting request. openVideo() shows a stored ad after a validity check, and the shared
 * isVideoComplete flag decides at close whether the open counts as success.
 */
package com.norneVio.ADAgents;

import android.app.Activity;
import android.util.SparseArray;
import android.widget.Toast;

import com.norneVio.ADError;
import com.norneVio.ADParam;
import com.norneVio.utils.HandlerUtil;
import com.libVigame.VigameLog;
import com.qq.e.ads.rewardvideo2.ExpressRewardVideoAD;
import com.qq.e.ads.rewardvideo2.ExpressRewardVideoAdListener;
import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.VideoAdValidity;

import java.lang.reflect.Field;
import java.util.Map;

public class GDTExpressRewardVideoAgent {

    private String TAG = "GDTExpressRewardVideoAgent";
    private Activity mActivity;

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    /**
     * Holds only the most recently created ad; open and load lookups go through videoArray
     * instead.
     */
    private ExpressRewardVideoAD mRewardVideoAD;
    /**
     * Ads by ADParam id. An entry is added right after loadAD() and removed on load error, cache
     * timeout or close, which frees its code for a waiting request.
     */
    private SparseArray<ExpressRewardVideoAD> videoArray = new SparseArray<>();
    /**
     * Requests held back because their code matched a held ad. SparseArray keeps keys sorted, so
     * valueAt(0) is the waiting request with the lowest id, not the first one queued.
     */
    private SparseArray<ADParam> videoParamArray = new SparseArray<>();
    /**
     * One flag for every ad. It is cleared in openVideo() and set by onReward, onVideoComplete or
     * one onError case, so it describes whichever ad was opened last.
     */
    private boolean isVideoComplete;

    /**
     * Per id: false while loading, true after onVideoCached. The delayed check in onAdLoaded
     * removes the entry.
     */
    private SparseArray<Boolean> isVideoCache = new SparseArray<>();

    public GDTExpressRewardVideoAgent() {
        isVideoComplete = false;
    }

    public void load(final ADParam adParam) {
        VigameLog.i(TAG, "loadVideo  adParam id =" + adParam.getId());

        if (videoArray.size() < 1) {
            loadVideo(adParam);
        } else {

            int moreAdParamNumber = 0;
            for (int i = 0; i < videoArray.size(); i++) {

                ExpressRewardVideoAD expressRewardVideoAD = videoArray.valueAt(i);

                // The code comes from the reflection helper. If that returns null, equals is false
                // and this ad does not hold the request back. Re-putting the same id overwrites
                // it, so one request waits only once even if several ads match.
                if (adParam.getCode().equals(getExpressRewardAdCode(expressRewardVideoAD))) {
                    VigameLog.i(TAG, "Already have one same code ad,put it to the next load");
                    moreAdParamNumber++;
                    videoParamArray.put(adParam.getId(), adParam);
                }
            }

            if (moreAdParamNumber == 0) {
                VigameLog.i(TAG, "Don't have the same code ad,load it now");
                loadVideo(adParam);
            }
        }
    }

    public void loadVideo(final ADParam adParam) {

        // Marked as uncached before loading, so the five-second check can tell whether
        // onVideoCached ever arrived.
        isVideoCache.put(adParam.getId(), false);

        mRewardVideoAD = new ExpressRewardVideoAD(mActivity, adParam.getCode(), new ExpressRewardVideoAdListener() {
            @Override
            public void onAdLoaded() {
                // Reads the ad that the put after loadAD() stored under this id.
                ExpressRewardVideoAD loadedAD = videoArray.get(adParam.getId());
                VigameLog.d(TAG, "onAdloadExpressed: VideoDuration " + loadedAD.getVideoDuration() + ", ECPMLevel " + loadedAD.getECPMLevel());
                adParam.setEventStatus(3);

                /**
                 * loaded 后 5 秒内 onVideoCached 仍未回调，则视为加载失败
                 */
                HandlerUtil.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The null check covers an id whose entry is already gone. For a loaded
                        // but uncached ad the load fails, its slot is freed and the lowest-id
                        // waiting request is loaded.
                        if (isVideoCache.get(adParam.getId()) != null && !isVideoCache.get(adParam.getId())) {
                            adParam.setStatusLoadFail(ADError.Error_Load_Video_Cache_Failed, ADError.Error_Load_Video_Cache_Failed_String);
                            videoArray.remove(adParam.getId());

                            if (videoParamArray.size() > 0) {
                                ADParam findAdParam = videoParamArray.valueAt(0);
                                videoParamArray.remove(findAdParam.getId());
                                loadVideo(findAdParam);
                            }
                        }
                        // Removed whether or not caching succeeded, so a later check for this id
                        // sees null and does nothing.
                        isVideoCache.remove(adParam.getId());
                    }
                }, 5 * 1000);
            }

            @Override
            public void onVideoCached() {
                VigameLog.d(TAG, "loadExpressVideo onVideoCached: ");
                isVideoCache.put(adParam.getId(), true);
                adParam.setStatusLoadSuccess();
            }

            @Override
            public void onShow() {
                VigameLog.d(TAG, "loadExpressVideo onShow: ");
                adParam.setEventStatus(7);
            }

            @Override
            public void onExpose() {
                VigameLog.d(TAG, "loadExpressVideo onExpose: ");
                adParam.setEventStatus(10);
            }


            @Override
            public void onReward(Map<String, Object> info) {
                // transId is only logged; the reward just sets the shared flag.
                Object transId = info.get("transId");
                VigameLog.d(TAG, "loadExpressVideo onReward " + transId);
                isVideoComplete = true;
            }

            @Override
            public void onClick() {
                VigameLog.d(TAG, "loadExpressVideo onClick: ");
                adParam.onClicked();
            }

            @Override
            public void onVideoComplete() {
                VigameLog.d(TAG, "loadExpressVideo onVideoComplete: ");
                isVideoComplete = true;
                adParam.setEventStatus(11);
            }

            @Override
            public void onClose() {
                VigameLog.i(TAG, "loadExpressVideo onADClose");
                // A close counts as success only if reward or completion was seen since the last
                // openVideo(); otherwise the open fails and a toast is shown.
                if (isVideoComplete) {
                    adParam.openSuccess();
                } else {
                    adParam.openFail(ADError.Error_Open_RewardVideo_Not_Rewarded, ADError.Error_Open_RewardVideo_Not_Rewarded_String);
                    Toast.makeText(mActivity, "视频未播放完成,不能获取奖励", Toast.LENGTH_SHORT).show();
                }
                adParam.setStatusClosed();

                // Freeing the slot lets a request with the same code load; the lowest-id waiting
                // request starts next.
                videoArray.remove(adParam.getId());

                if (videoParamArray.size() > 0) {
                    ADParam findAdParam = videoParamArray.valueAt(0);
                    videoParamArray.remove(findAdParam.getId());
                    loadVideo(findAdParam);
                }
            }

            @Override
            public void onError(AdError adError) {
                VigameLog.i("GDTAgent", "loadVideo   adError " + adError.getErrorMsg());
                String errorCode = adError.getErrorCode() + "";

                // Error codes 4014 or 4015, or an ADParam that is opening or opened, are handled
                // as show-time errors: the ad stays in videoArray and no waiting request starts.
                // One specific message marks the video complete, so the later close reports
                // success.
                if ((errorCode.equals("4015") || errorCode.equals("4014")) ||
                        adParam.getStatus() == ADParam.ADItemStaus_Opening || adParam.getStatus() == ADParam.ADItemStaus_Opened) {
                    // 特殊处理 4014 4015
                    if (adError.getErrorMsg().contains("同一条广告不允许多次展示")) {
                        isVideoComplete = true;
                    } else {
                        adParam.openFail(ADError.Error_Open_RewardVideo_Not_Rewarded, ADError.Error_Open_RewardVideo_Not_Rewarded_String);
                    }
                } else {
                    // Any other error is a load failure. The slot is freed and the queue advances
                    // as in onClose.
                    adParam.setStatusLoadFail(adError.getErrorCode(), adError.getErrorMsg());

                    videoArray.remove(adParam.getId());

                    if (videoParamArray.size() > 0) {
                        ADParam findAdParam = videoParamArray.valueAt(0);
                        videoParamArray.remove(findAdParam.getId());
                        loadVideo(findAdParam);
                    }
                }
            }
        });

        mRewardVideoAD.loadAD();

        // Stored after loadAD() returns. onAdLoaded looks the ad up under this id, so it relies on
        // this put having run first.
        videoArray.put(adParam.getId(), mRewardVideoAD);
    }

    public void closeVideo(final ADParam adParam) {

    }

    public void openVideo(final ADParam adParam) {

        // Reset before the show so a reward from an earlier ad cannot make this close look
        // successful.
        isVideoComplete = false;

        final ExpressRewardVideoAD rewardVideoAD = videoArray.get(adParam.getId());

        // Null when this id never loaded or its ad was removed after a failure, timeout or close.
        if (rewardVideoAD == null) {
            adParam.openFail(ADError.Error_Open_No_Data, ADError.Error_Open_No_Data_String);
            return;
        }

        VideoAdValidity videoAdValidity = rewardVideoAD.checkValidity();
        // For SHOWED, NONE_CACHE and OVERDUE a toast is shown and the open fails.
        switch (videoAdValidity) {
            case SHOWED:
                Toast.makeText(mActivity, "广告已经展示过！", Toast.LENGTH_SHORT).show();
                adParam.openFail(ADError.Error_Open_No_Data, ADError.Error_Open_No_Data_String);
                break;
            case NONE_CACHE:
                Toast.makeText(mActivity, "广告素材未缓存成功！", Toast.LENGTH_SHORT).show();
                adParam.openFail(ADError.Error_Open_No_Data, ADError.Error_Open_No_Data_String);
                break;
            case OVERDUE:
                Toast.makeText(mActivity, "广告已经过期！", Toast.LENGTH_SHORT).show();
                adParam.openFail(ADError.Error_Open_No_Data, ADError.Error_Open_No_Data_String);
                break;
            case VALID:
            default:
                // Even a VALID ad is not shown twice. If hasShown() is true, the open fails with
                // no data.
                if (rewardVideoAD != null && !rewardVideoAD.hasShown()) {
                    rewardVideoAD.showAD(null);
                } else {
                    adParam.openFail(ADError.Error_Open_No_Data, ADError.Error_Open_No_Data_String);
                }
                break;
        }

    }


    /**
     * 通过反射读取广告对象中第一个 String 类型的字段，作为广告位 code
     */
    private String getExpressRewardAdCode(ExpressRewardVideoAD expressRewardVideoAD) {
        // Scans only the fields declared on the ad's own class, not its superclasses. It returns
        // the first whose value is a String, in the order getDeclaredFields() gives, which
        // reflection does not fix. It returns null if no field holds a String or if access fails.
        try {
            Class clazz = expressRewardVideoAD.getClass();
            Field[] fields = clazz.getDeclaredFields();
            for (Field field : fields) {

                // The field is looked up again by name on the same class before access is forced
                // and its value read.
                Field declaredField = clazz.getDeclaredField(field.getName());
                declaredField.setAccessible(true);
                Object value = declaredField.get(expressRewardVideoAD);

                if (value instanceof String) {
                    return (String) value;
                }
            }
        } catch (NoSuchFieldException e) {
            VigameLog.i(TAG, "NoSuchFieldException:" + e.getMessage());
        } catch (IllegalAccessException e) {
            VigameLog.i(TAG, "IllegalAccessException:" + e.getMessage());
        }

        return null;
    }
}
