package com.zenvinix.devs.support;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import java.io.File;

import stubserver.StubServer;

/**
 * Test support: starts the stand-in server (stubs/server) once per JVM on a free loopback port and
 * sets the system property zenvinix.server to its base URL, so that Config.Constants, read when it
 * loads, points every outside address at it. Surefire registers this as a run listener, which
 * starts the server before any test class runs; url() starts it too when a test runs without it.
 */
public class StandIn extends RunListener {

    /**
     * Holds the URL once started, so later calls reuse the same server.
     */
    static final String STARTED = "zenvinix.server.standin";

    @Override
    public void testRunStarted(Description description) {
        url();
    }

    /** The stand-in's base URL, e.g. http://127.0.0.1:40123. */
    public static synchronized String url() {
        String url = System.getProperty(STARTED);
        if (url == null) {
            try {
                url = StubServer.start(0, new File("stubs/server/data/stand-in.json")).baseUrl();
            } catch (Exception e) {
                throw new IllegalStateException("stand-in server did not start", e);
            }
            // Must be set before Config.Constants loads, since it reads the property only then.
            System.setProperty("zenvinix.server", url);
            // Set last, so a failed start leaves it unset and the next call tries again.
            System.setProperty(STARTED, url);
        }
        return url;
    }

    /** The portal URL the provider list hands out, as the app keeps it for its Server. */
    public static String portalUrl() {
        return url() + "/stalker_portal/c/";
    }
}
