/*
 * Stand-in for the Balloon tooltip library (com.skydoves.balloon), which no registry serves: only
 * the members the app calls. How the balloon appears and goes.
 */
package com.skydoves.balloon;

/**
 * Only FADE, unlike the library, which also has NONE, ELASTIC, CIRCULAR and OVERSHOOT.
 */
public enum BalloonAnimation {
    FADE
}
