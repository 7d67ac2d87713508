package com.alvovan.lib.testing;

import com.alvovan.stubs.server.StandInServer;

import org.junit.rules.ExternalResource;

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
}
