/*
 * Runs GDTExpressRewardVideoAgent under Robolectric and checks the outcomes each ADParam logs. The
 * SDK classes post their load and play callbacks to the main looper, so tests idle the looper to
 * deliver them. With ExpressRewardVideoAD.testDeliversCallbacks on, those callbacks stay silent
 * and the test fires chosen ones through newestListener.
 */
package com.norneVio.ADAgents;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.norneVio.ADParam;
import com.qq.e.ads.rewardvideo2.ExpressRewardVideoAD;
import com.qq.e.comm.util.AdError;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GDTExpressRewardVideoAgentTest {

    private GDTExpressRewardVideoAgent agent = new GDTExpressRewardVideoAgent();
    private ADParam first = new ADParam(1, "placement-A");

    @Before
    public void setUp() {
        agent.setActivity(Robolectric.buildActivity(Activity.class).setup().get());
    }

    @After
    public void tearDown() {
        // The flag is static and would otherwise silence the SDK for later tests.
        ExpressRewardVideoAD.testDeliversCallbacks = false;
    }

    private void idle() {
        // Runs every task already due on the main looper, including ones they post, without moving
        // the clock.
        shadowOf(getMainLooper()).idle();
    }

    private void loadAndOpenFirst() {
        agent.load(first);
        idle();
        // Set only after the load is delivered, so showAD plays nothing and the test picks the
        // callbacks that follow.
        ExpressRewardVideoAD.testDeliversCallbacks = true;
        first.setStatusOpening();
        agent.openVideo(first);
    }

    private boolean reported(String line) {
        return ShadowLog.getLogsForTag("ADParam").stream().anyMatch(log -> log.msg.equals(line));
    }

    @Test
    public void loadSucceedsOnceVideoIsCached() {
        agent.load(first);
        idle();
        // Five seconds is when an uncached video fails its load (see the timeout test below);
        // LoadSuccess holding shows a cached video is past that check.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(ADParam.ADItemStaus_LoadSuccess, first.getStatus());
    }

    @Test
    public void requestForLoadedPlacementWaitsUntilItsAdCloses() {
        ADParam queued = new ADParam(2, "placement-A");
        ADParam other = new ADParam(3, "placement-B");
        agent.load(first);
        agent.load(queued);
        agent.load(other);
        idle();
        // Request 2 shares placement-A, so it waits Idle behind request 1, while placement-B loads
        // at once.
        assertEquals(ADParam.ADItemStaus_Idle, queued.getStatus());
        assertEquals(ADParam.ADItemStaus_LoadSuccess, other.getStatus());

        agent.openVideo(first);
        // This idle plays the ad through onClose and then delivers request 2's waiting load.
        idle();
        assertEquals(ADParam.ADItemStaus_LoadSuccess, queued.getStatus());
    }

    @Test
    public void watchedToTheEndIsOpenSuccess() {
        agent.load(first);
        idle();
        first.setStatusOpening();
        agent.openVideo(first);
        idle();
        assertTrue(reported("id 1 openSuccess"));
        // openSuccess sets Opened, so Closed here means the close was reported after it.
        assertEquals(ADParam.ADItemStaus_Closed, first.getStatus());
    }

    @Test
    public void clickAndShowEventsReachParam() {
        agent.load(first);
        idle();
        agent.openVideo(first);
        idle();
        // Fired after the close, the click still reaches request 1.
        ExpressRewardVideoAD.newestListener.onClick();
        for (String event : new String[]{"event 3", "event 7", "event 10", "event 11", "clicked"}) {
            assertTrue(event, reported("id 1 " + event));
        }
    }

    @Test
    public void sdkLoadErrorFailsLoadAndLoadsWaitingRequest() {
        ADParam queued = new ADParam(2, "placement-A");
        // The SDK is silent while both loads start, so request 1 hangs until the error. It is back
        // on before the error, so request 2's load, begun after request 1 fails, is delivered.
        ExpressRewardVideoAD.testDeliversCallbacks = true;
        agent.load(first);
        agent.load(queued);
        ExpressRewardVideoAD.testDeliversCallbacks = false;
        ExpressRewardVideoAD.newestListener.onError(new AdError(5004, "no ad"));
        idle();
        assertTrue(reported("id 1 load fail 5004 no ad"));
        assertEquals(ADParam.ADItemStaus_LoadSuccess, queued.getStatus());
    }

    @Test
    public void videoNotCachedWithinFiveSecondsFailsLoadAndLoadsWaitingRequest() {
        ADParam queued = new ADParam(2, "placement-A");
        ExpressRewardVideoAD.testDeliversCallbacks = true;
        agent.load(first);
        agent.load(queued);
        ExpressRewardVideoAD.newestListener.onAdLoaded();
        ExpressRewardVideoAD.testDeliversCallbacks = false;
        // With onAdLoaded but no onVideoCached, five seconds fail request 1 with 101 and let
        // request 2 load within the same advance.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(reported("id 1 load fail 101 video not cached in time"));
        assertEquals(ADParam.ADItemStaus_LoadSuccess, queued.getStatus());

        agent.openVideo(first);
        assertTrue(reported("id 1 openFail 202 no ad loaded"));
    }

    @Test
    public void closedBeforeRewardIsOpenFailWithToast() {
        loadAndOpenFirst();
        // A close with no onVideoComplete or onReward before it is not rewarded: 201 plus a toast.
        ExpressRewardVideoAD.newestListener.onClose();
        assertTrue(reported("id 1 openFail 201 video closed before the reward"));
        assertEquals("视频未播放完成,不能获取奖励", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openWithoutUsableAdAnswersNoDataOrToast() {
        agent.openVideo(new ADParam(9, "placement-A"));
        assertTrue(reported("id 9 openFail 202 no ad loaded"));

        ExpressRewardVideoAD.testDeliversCallbacks = true;
        // Loaded but never cached: a toast of its own along with 202.
        agent.load(first);
        agent.openVideo(first);
        assertEquals("广告素材未缓存成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(reported("id 1 openFail 202 no ad loaded"));

        ExpressRewardVideoAD.testDeliversCallbacks = false;
        // placement-A is still held by request 1, where a new request would wait.
        ADParam other = new ADParam(2, "placement-B");
        agent.load(other);
        idle();
        // 31 minutes passes the SDK's 30-minute cache lifetime, so the ad has expired and a third
        // toast text is expected.
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(31));
        agent.openVideo(other);
        assertEquals("广告已经过期！", ShadowToast.getTextOfLatestToast());
        assertTrue(reported("id 2 openFail 202 no ad loaded"));
    }

    @Test
    public void errorWhileOpeningFailsOpenAndKeepsAd() {
        loadAndOpenFirst();
        ExpressRewardVideoAD.newestListener.onError(new AdError(5002, "render failed"));
        // An error during play reports the same 201 as an early close; with no close following,
        // the status stays Opening.
        assertTrue(reported("id 1 openFail 201 video closed before the reward"));
        assertEquals(ADParam.ADItemStaus_Opening, first.getStatus());

        agent.openVideo(first);
        assertEquals("广告已经展示过！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void repeatedShowErrorKeepsReward() {
        loadAndOpenFirst();
        // Error 4015 is expected not to fail the open: the close after it still reports
        // openSuccess, though onReward never came.
        ExpressRewardVideoAD.newestListener.onError(new AdError(4015, "同一条广告不允许多次展示"));
        ExpressRewardVideoAD.newestListener.onClose();
        assertTrue(reported("id 1 openSuccess"));
    }
}
