/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves: only the
 * members the app calls. The row under the chart naming each data set next to its colour.
 */
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
