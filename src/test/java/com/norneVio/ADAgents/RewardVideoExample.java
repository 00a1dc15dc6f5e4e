/*
 * Loads two requests for placement-A and one for placement-B, plays the first two to their close,
 * opens a request that was never loaded, then prints each loaded request's final status. Request 2
 * waits behind request 1 and loads during the idle that plays request 1. By the tests'
 * expectations the printout shows status 5 for ids 1 and 2 and status 1 for id 3.
 */
package com.norneVio.ADAgents;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.norneVio.ADParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Runs the agent the way the game's ad framework does, and prints what it reports:
 * mvn -B test -Dtest=RewardVideoExample
 */
@RunWith(RobolectricTestRunner.class)
public class RewardVideoExample {

    @Test
    public void run() {
        // Sends Android log output, and so every ADParam report, to standard output.
        ShadowLog.stream = System.out;
        GDTExpressRewardVideoAgent agent = new GDTExpressRewardVideoAgent();
        agent.setActivity(Robolectric.buildActivity(Activity.class).setup().get());

        ADParam first = new ADParam(1, "placement-A");
        ADParam queued = new ADParam(2, "placement-A");
        ADParam other = new ADParam(3, "placement-B");
        agent.load(first);
        agent.load(queued);
        agent.load(other);
        shadowOf(getMainLooper()).idle();

        first.setStatusOpening();
        agent.openVideo(first);
        shadowOf(getMainLooper()).idle();

        queued.setStatusOpening();
        agent.openVideo(queued);
        shadowOf(getMainLooper()).idle();

        agent.openVideo(new ADParam(4, "placement-A"));

        for (ADParam adParam : new ADParam[]{first, queued, other}) {
            System.out.println("ADParam id " + adParam.getId() + " (" + adParam.getCode() + ") status " + adParam.getStatus());
        }
    }
}
