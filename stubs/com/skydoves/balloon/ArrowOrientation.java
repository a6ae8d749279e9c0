/*
 * Stand-in for the Balloon tooltip library (com.skydoves.balloon), which no registry serves: only
 * the members the app calls. The side of the balloon its arrow sticks out of.
 */
package com.skydoves.balloon;

/**
 * Only RIGHT, unlike the library, which also has LEFT, TOP and BOTTOM.
 */
public enum ArrowOrientation {
    RIGHT
}
