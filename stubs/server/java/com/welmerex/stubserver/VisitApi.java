package com.welmerex.stubserver;

/** Placeholder: its requests are registered by the work on its jobs. */
public class VisitApi {

    static void register(StubServer s) {
    }
}
