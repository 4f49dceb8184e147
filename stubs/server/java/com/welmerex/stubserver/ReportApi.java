package com.welmerex.stubserver;

/** Placeholder: its requests are registered by the work on its jobs. */
public class ReportApi {

    static void register(StubServer s) {
    }
}
