// Stand-in for Play services' Scope (Play services are not available here).
package com.google.android.gms.common.api;

public final class Scope {
    /**
     * The uri is dropped.
     */
    public Scope(String uri) {
    }
}
