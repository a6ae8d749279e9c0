/*
 * Holds the magnitudes and indices of signal maxima and minima in four lists that start empty.
 */
package com.talvara.balance.algorithm;

import java.util.ArrayList;

public class Peaks {

	ArrayList<Double> maxMags;
	ArrayList<Integer> maxIdxs;
	ArrayList<Double> minMags;
	ArrayList<Integer> minIdxs;
	
	public Peaks() {
		
		maxMags = new ArrayList<Double>();
		maxIdxs = new ArrayList<Integer>();
		minMags = new ArrayList<Double>();
		minIdxs = new ArrayList<Integer>();
		
	}
}
