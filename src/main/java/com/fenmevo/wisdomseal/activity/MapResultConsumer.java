/*
 * Consumer that casts each accepted object to a Map and passes it to
 * LoadAppActivity.LoadAppResultHandler.handle; andThen chains through the library's default.
 */
package com.fenmevo.wisdomseal.activity;

import j$.util.function.Consumer$_CC;

import java.util.Map;
import java.util.function.Consumer;

public final class MapResultConsumer implements Consumer {
    public Consumer andThen(Consumer consumer) {
        return Consumer$_CC.$default$andThen(this, consumer);
    }

    @Override
    public final void accept(Object obj) {
        // An argument that is not a Map throws ClassCastException here.
        LoadAppActivity.LoadAppResultHandler.handle((Map) obj);
    }
}
