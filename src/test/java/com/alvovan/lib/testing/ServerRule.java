package com.alvovan.lib.testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alvovan.stubs.server.StandInServer;

import org.junit.rules.ExternalResource;

import java.util.function.BooleanSupplier;

/**
 * Starts the stand-in server for a test, points the system property alvovan.server at it and
 * stops it afterwards.
 */
public class ServerRule extends ExternalResource {
    private StandInServer mServer;

    @Override
    protected void before() {
        mServer = StandInServer.start();
        System.setProperty("alvovan.server", mServer.baseUrl());
    }

    @Override
    protected void after() {
        mServer.stop();
        System.clearProperty("alvovan.server");
    }

    public StandInServer server() {
        return mServer;
    }

    /** Idles the main looper until the condition holds, as the server's answers arrive; fails after ten seconds. */
    public static void await(BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue(condition.getAsBoolean());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
