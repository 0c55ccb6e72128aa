package com.seldania.sdk;

/**
 * Declares no attribute resources.
 */
public final class R$attr {
}
