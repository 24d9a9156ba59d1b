/*
 * Robolectric tests of the InmobiAdapter and StartAppAdapter static entry points, reporting
 * through TestSupport.Events. A request made before init must report only the "not initialised"
 * error. After init, each interstitial or rewarded request must report onShown and then onClose.
 */
package com.cyratro.sdk.unityproxy.adapters;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.cyratro.sdk.TestSupport;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {
    /**
     * The exact error text a request gets before its adapter's init.
     */
    private static final List<String> NOT_INIT = Arrays.asList("onError:Mediator is not initialised");
    private static final List<String> SHOWN = Arrays.asList("onShown", "onClose");
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs the queued main-looper tasks first, since the adapters post their callbacks there.
     */
    private static List<String> heard(TestSupport.Events events) {
        shadowOf(Looper.getMainLooper()).idle();
        return events.list;
    }

    @Test
    public void inmobiShowsAndClosesOnlyAfterInit() {
        TestSupport.Events before = new TestSupport.Events();
        InmobiAdapter.requestInterstitial(app, 1L, before);
        assertEquals(NOT_INIT, heard(before));

        // After init the same request reports shown then close; rewarded requests follow the same
        // pattern.
        InmobiAdapter.init(app, "account", true, "1");
        TestSupport.Events interstitial = new TestSupport.Events();
        InmobiAdapter.requestInterstitial(app, 1L, interstitial);
        assertEquals(SHOWN, heard(interstitial));
        TestSupport.Events rewarded = new TestSupport.Events();
        InmobiAdapter.requestRewarded(app, 2L, rewarded);
        assertEquals(SHOWN, heard(rewarded));
    }

    @Test
    public void startAppShowsAndClosesOnlyAfterInit() {
        TestSupport.Events before = new TestSupport.Events();
        StartAppAdapter.requestInterstitial(app, before);
        assertEquals(NOT_INIT, heard(before));

        // StartAppAdapter follows the same rule: an error before init, then onShown and onClose
        // after it.
        StartAppAdapter.init(app, "dev", true, 0L);
        TestSupport.Events interstitial = new TestSupport.Events();
        StartAppAdapter.requestInterstitial(app, interstitial);
        assertEquals(SHOWN, heard(interstitial));
    }
}
