package com.melredor.sdk;

/**
 * Result type of MelreDorListener.onInitResult; nothing in this SDK reports one yet.
 */
public class MLInitResult {
}
