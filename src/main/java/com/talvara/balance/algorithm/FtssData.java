/*
 * Holds one FTSS test record for a participant: its date, time, score, the three falls risk
 * estimates, a parameter list, an attached falls history with its id, and an algorithm scaling
 * flag. The constructors differ only in which of these they fill. The no-argument one leaves the
 * parameter list null, and the others start it empty unless a list is passed in. Time, score and
 * parameter list are assigned only in constructors; their setters leave the fields unchanged.
 */
package com.talvara.balance.algorithm;

import com.talvara.balance.entities.FTSS;
import com.talvara.balance.entities.Parameter;
import com.talvara.balance.interfaces.IParticipant;
import com.talvara.balance.participant.FallsHistory;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FtssData implements FTSS{
	private int id;
	private float mFtssTime;
	private float mFtssScore;
	private float mfreScore;
	private float mclinicalFreScore;
	private float mcombinedFreScore;
	private IParticipant mParticipant = null;
	private Date mDate;
	
	/**
	 * Set only through turnAlgoScalingOn; nothing in this class clears it.
	 */
	private boolean algoScalingOn = false;

	private List<Parameter> all;

	private FallsHistory fallshistory = null;
	/**
	 * Stays -999 until setCurrentFallsHistoryID is called.
	 */
	private int currentFallsHistoryID = -999;

	/**
	 * Leaves the parameter list null, so getAllParameters returns null for objects built this way.
	 */
	public FtssData(){

	}

	public FtssData(IParticipant part){
		this.mParticipant = part;
		this.all = new ArrayList<Parameter>();
	}

	@SuppressWarnings("unused")
	public FtssData(IParticipant part, Date d){
		this.mParticipant = part;
		this.all = new ArrayList<Parameter>();
		this.mDate = d;



	}
	@SuppressWarnings("unused")
	public FtssData(IParticipant part, float ftssTime, Date d){
		this.mParticipant = part;
		this.all = new ArrayList<Parameter>();
		this.mFtssTime = ftssTime;
		this.mDate = d;


	}

	/**
	 * Keeps the caller's list reference, so later changes to that list show through
	 * getAllParameters.
	 */
	public FtssData(int id, Date testdate, IParticipant part, float freScoreIn,
			float clinicalFreScoreIn, float combinedFreScoreIn,
			float ftssTimeIn, float ftssScoreIn,
			List<Parameter> all){
		this.id = id;
		this.mDate = testdate;
		this.mFtssTime = ftssTimeIn;
		this.mFtssScore = ftssScoreIn;
		this.mfreScore = freScoreIn;
		this.mclinicalFreScore = clinicalFreScoreIn;
		this.mcombinedFreScore = combinedFreScoreIn;
		this.mParticipant = part;		
		this.all = all;
	}

	public FtssData(int id, Date testdate, IParticipant part){
		this.id = id;
		this.mDate = testdate;
		this.mParticipant = part;
		this.all = new ArrayList<Parameter>();
	}
	public Date getTestDate() {
		return mDate;
	}

	
	public IParticipant getParticipant() {
		return mParticipant;
	}

	public float getFreScore() {
		return mfreScore;
	}

	public void setFreScore(float freEstimate) {
		mfreScore = freEstimate;
	}

	public float getClinicalFreScore() {
		return mclinicalFreScore;
	}

	public float getFtssScore() {
		return mFtssScore;
	}
	
	public float getFtssTime() {
		return mFtssTime;
	}

	public void setClinicalFreScore(float clinicalFreEstimate) {
		mclinicalFreScore = clinicalFreEstimate;

	}

	public float getCombinedFreScore() {
		return mcombinedFreScore;
	}

	public void setCombinedFreScore(float combinedFreEstimate) {
		mcombinedFreScore = combinedFreEstimate;

	}

	@Override
	public List<Parameter> getAllParameters() {

		// Returns the internal list itself, so changes made by callers affect this record.
		return all;
	}

	public void setFtssTime(float FtssTime) {

	}

	public void setFtssScore(float FtssScore) {

	}

	public void setAllParameters(List<Parameter> allparams) {

	}



	public void turnAlgoScalingOn(){
		algoScalingOn = true;
	}

	public boolean isScalingOn(){
		return algoScalingOn;
	}

	@Override
	public FallsHistory getFallshistory() {
		return this.fallshistory;
	}

	@Override
	public void setFallshistory(FallsHistory fallshistory) {
		this.fallshistory = fallshistory;

	}

	public int getCurrentFallsHistoryID(){
		return this.currentFallsHistoryID;
	}
	public void setCurrentFallsHistoryID(int currentFallsHistoryID){
		this.currentFallsHistoryID = currentFallsHistoryID;
	}

}
