/*
 * Holds the magnitudes, indices and times of detected signal events in three lists, each starting
 * empty.
 */
package com.talvara.balance.algorithm;

import java.util.ArrayList;

public class SignalEvents {

	ArrayList<Double> mags;
	ArrayList<Integer> idxs;
	ArrayList<Double> times;
	
	public SignalEvents() {
		
		mags = new ArrayList<Double>();
		idxs = new ArrayList<Integer>();
		times = new ArrayList<Double>();
		
	}
	
}
