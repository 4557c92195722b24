package com;

import backend.BackendServer;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

/**
 * Runs the tests against one backend stand-in on a free port of 127.0.0.1, started before the
 * first application is created, and tells Retrofit it runs on Android (callbacks on the main
 * thread), as Start does for the device.
 */
public class AppTestRunner extends RobolectricTestRunner {
    static {
        System.setProperty("java.vm.name", "Dalvik");
        try {
            System.setProperty("olatv.server", BackendServer.start(0).url());
        } catch (IOException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }
}
