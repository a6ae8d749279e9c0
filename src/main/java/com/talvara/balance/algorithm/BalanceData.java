/*
 * Holds one balance test result for a participant: an id, the test date, four float scores, a
 * parameter list, a falls history with its own id, and a flag for algorithm scaling, all exposed
 * through the Balance interface. The constructors differ only in which of these values are known
 * when the object is created. Every constructor except the no-argument one sets the parameter
 * list, and the full constructor stores whatever list it is given. The falls history and its id
 * are set afterwards through their own setters.
 */
package com.talvara.balance.algorithm;

import com.talvara.balance.entities.Balance;
import com.talvara.balance.entities.Parameter;
import com.talvara.balance.interfaces.IParticipant;
import com.talvara.balance.participant.FallsHistory;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BalanceData implements Balance {

	private IParticipant mParticipant = null;
	private boolean algoScalingOn = false;
	private FallsHistory fallshistory = null;
	/**
	 * Stays -999 until setCurrentFallsHistoryID is called; it is kept apart from fallshistory, so
	 * setting one never changes the other.
	 */
	private int currentFallsHistoryID = -999;
	private int id;
	private Date mDate;
	private List<Parameter> all;
	/**
	 * Java zero-initialises float fields, so any score not passed to a constructor reads as 0, not
	 * NaN.
	 */
	private float mfreScore, mclinicalFreScore, mcombinedFreScore, mbalanceScore;

	public BalanceData() {

	}

	public BalanceData(int id, Date mDate, IParticipant participant) {
		this.id = id;
		this.mDate = mDate;
		this.mParticipant = participant;
		all = new ArrayList<Parameter>();

	}

	public BalanceData(int id, Date mDate, IParticipant participant, float fre, float clinical_fre, float combined_fre,
			float balance, List<Parameter> al) {
		this.id = id;
		this.mDate = mDate;
		this.mfreScore = fre;
		this.mclinicalFreScore = clinical_fre;
		this.mcombinedFreScore = combined_fre;
		this.mbalanceScore = balance;
		this.mParticipant = participant;
		// The caller's list reference is stored as is, so later changes the caller makes to that
		// list show through getAllParameters.
		all = al;
	}

	public BalanceData(IParticipant participant) {
		this.mParticipant = participant;
		all = new ArrayList<Parameter>();
	}

	public BalanceData(IParticipant participant, Date sensorDate) {
		this.mParticipant = participant;
		all = new ArrayList<Parameter>();
		this.mDate = sensorDate;
	}

	@Override
	public List<Parameter> getAllParameters() {

		// Returns the live list, so callers that add to it change this object's parameters.
		return all;
	}

	@Override
	public void setAllParameters(List<Parameter> allParams) {

	}

	@Override
	public float getFreScore() {
		return this.mfreScore;
	}

	@Override
	public void setFreScore(float freScore) {
		this.mfreScore = freScore;
	}

	@Override
	public float getClinicalFreScore() {
		return this.mclinicalFreScore;
	}

	@Override
	public float getBalanceScore() {
		return this.mbalanceScore;
	}

	@Override
	public void setClinicalFreScore(float clinicalFreScore) {
		this.mclinicalFreScore = clinicalFreScore;
	}

	@Override
	public float getCombinedFreScore() {

		return this.mcombinedFreScore;
	}

	@Override
	public void setCombinedFreScore(float combinedFreScore) {
		this.mcombinedFreScore = combinedFreScore;
	}

	@Override
	public Date getTestDate() {

		return this.mDate;
	}

	@Override
	public IParticipant getParticipant() {
		return this.mParticipant;
	}

	@Override
	public void turnAlgoScalingOn() {
		// Nothing in this class resets algoScalingOn, so once it is turned on it stays on for the
		// life of the object.
		algoScalingOn = true;

	}

	@Override
	public boolean isScalingOn() {
		return algoScalingOn;
	}

	@Override
	public void setBalanceScore(float balanceScore) {

	}

	@Override
	public FallsHistory getFallshistory() {
		return fallshistory;
	}

	@Override
	public void setFallshistory(FallsHistory f) {
		fallshistory = f;
	}

	/**
	 * @return the id of the current falls history, or -999 if none has been set.
	 */
	public int getCurrentFallsHistoryID() {
		return currentFallsHistoryID;
	}

	public void setCurrentFallsHistoryID(int id) {
		this.currentFallsHistoryID = id;
	}

}
