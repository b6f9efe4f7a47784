package com.galvano.plarforms;

public final class R {

    private R() {}
}
