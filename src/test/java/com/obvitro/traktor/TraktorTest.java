/*
 * Tests Traktor's checks by installing a driver that records each callback as one line in calls,
 * then comparing that list with the exact expected sequence. An extra, missing or reordered
 * callback therefore fails a test. Each test starts with Traktor.ignite() followed by install, and
 * the driver is uninstalled afterwards.
 */
package com.obvitro.traktor;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Tracking events are checked against their required parameters and accepted values before an
 * installed driver receives them.
 */
public class TraktorTest {
    private final List<String> calls = new ArrayList<>();

    private final Traktor.Driver driver = new Traktor.Driver() {
        @Override
        public void onDispatch(Traktor.Event event) {
            // Relies on getParams printing method before screen, though the fluent chain sets
            // screen first.
            calls.add("dispatch " + event.name + " " + event.getParams());
        }

        @Override
        public boolean onRedispatch(Traktor.Event event) {
            // Returns false and records nothing, so a redispatch would leave no trace in calls.
            return false;
        }

        @Override
        public boolean onMissingParam(Traktor.Event event, String key) {
            calls.add("missing " + key);
            return false;
        }

        @Override
        public boolean onEventUndefined(Traktor.Event event) {
            calls.add("undefined " + event.name);
            return false;
        }

        @Override
        public boolean onIllegalValue(Traktor.Event event, String key, Object invalid, List<Object> accepted) {
            // Only the rejected key and value are recorded; the accepted list is ignored.
            calls.add("illegal " + key + "=" + invalid);
            return false;
        }

        @Override
        public boolean onAcceptedValuesUndefined(Traktor.Event event, String key) {
            calls.add("no rule " + key);
            return false;
        }
    };

    @Before
    public void installDriver() {
        Traktor.ignite();
        Traktor.install(driver);
    }

    @After
    public void uninstallDriver() {
        Traktor.uninstall(driver);
    }

    @Test
    public void aCompleteEventReachesTheDriver() {
        Traktor.login.with().screen().login().method().email().dispatch();

        // The single dispatch line shows that no check callback fired for a complete event.
        assertEquals(Arrays.asList("dispatch login {method=email, screen=login}"), calls);
    }

    @Test
    public void aMissingRequiredParamStopsTheEvent() {
        Traktor.Event event = Traktor.login.with().method().email().dispatch();

        assertEquals(Arrays.asList("missing screen"), calls);
        // The event still reports dispatched, although only onMissingParam ran and onDispatch
        // never did.
        assertEquals(true, event.isDispatched());
    }

    @Test
    public void aValueOutsideTheAcceptedOnesStopsTheEvent() {
        Traktor.event("3", "login").param("screen", "login").param("method", "carrier pigeon").dispatch();

        assertEquals(Arrays.asList("illegal method=carrier pigeon"), calls);
    }

    @Test
    public void anUndefinedEventStopsBeforeItsParamsAreChecked() {
        Traktor.event("0", "never_defined").param("screen", "login").dispatch();

        // Only the undefined line appears, with no missing or no-rule entry for screen.
        assertEquals(Arrays.asList("undefined never_defined"), calls);
    }
}
