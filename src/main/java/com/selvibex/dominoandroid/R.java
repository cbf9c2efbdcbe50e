package com.selvibex.dominoandroid;

public final class R {
    private R() {
    }
}
