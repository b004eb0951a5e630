package com.melredor.sdk;

/**
 * Handed to MelreDorListener.onScreenCapturer; nothing in this SDK captures the screen yet.
 */
public interface IScreenCapturerCallBack {
}
