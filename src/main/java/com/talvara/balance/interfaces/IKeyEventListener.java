/*
 * Argument-free callback for a key event; no key details are passed.
 */
package com.talvara.balance.interfaces;

public interface IKeyEventListener {
    void onKeyEvent();
}
