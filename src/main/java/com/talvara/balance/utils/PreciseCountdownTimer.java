/*
 * Declares a class with no fields, constructors or methods.
 */
package com.talvara.balance.utils;

public class PreciseCountdownTimer {
}
