/*
 * Holds detection thresholds; only the three counts are set, copied from Constants, while th1 to
 * th4 and t1 to t3 start at 0.0.
 */
package com.talvara.balance.algorithm;

import com.talvara.balance.Constants;

public class Thresholds {

	public double th1;
	public double th2;
	public double th3;
	public double th4;
	
	public double t1;
	public double t2;
	public double t3;
	
	public int STS_total;
	public int max_peaks;
	public int N_STS;
	
	public Thresholds() {
		
		STS_total = Constants.STS_total;
		max_peaks = Constants.max_peaks;
		N_STS = Constants.N_STS;
		
	}
}
