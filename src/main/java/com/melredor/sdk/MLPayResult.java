package com.melredor.sdk;

/**
 * Result type of MelreDorListener.onPayResult; this SDK has no payment, so none is reported.
 */
public class MLPayResult {
}
