/*
 * Groups the SignalEvents for each sit and stand phase and their timings with the IMU signals; no
 * constructor sets them, so every field starts null.
 */
package com.talvara.balance.algorithm;

public class SitToStandEvents {

	// Acceleration
	public SignalEvents sit_start;
	public SignalEvents stand_end;
	public SignalEvents sit_end;
	public SignalEvents stand_start;
	public SignalEvents mid_stand;

	// Timing
	public SignalEvents sit_time;
	public SignalEvents stand_time;
	public SignalEvents sit_stand_sit_time;

	public IMU_signals.AngularVelocities angularVelocities_signals;
	public IMU_signals.Acceleration_signals acceleration_signals;


}
