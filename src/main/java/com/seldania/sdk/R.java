package com.seldania.sdk;

public final class R {
}
