/*
 * Models one test participant with public fields for id, birth date, gender, body size, age and
 * three health flags. It implements IParticipant by mapping its nested Gender to the definitions
 * Gender and by converting the stored height and weight into a requested Unit. Each constructor
 * sets a different subset of fields; anything not passed keeps its default, such as age 0, false
 * flags or a null dob. No constructor derives age from dob: getYearsOfAge is a static helper whose
 * result a caller would store with setAge.
 */
package com.talvara.balance.participant;

import android.util.Log;

import com.talvara.balance.definitions.Unit;
import com.talvara.balance.entities.Balance;
import com.talvara.balance.interfaces.IParticipant;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class Participant implements IParticipant {

    /**
     * Separate from definitions.Gender, which getGender translates to; UNDEFINED maps to null
     * there.
     */
    public enum Gender {
        UNDEFINED, MALE, FEMALE;
    }
    /**
     * Fixes the version of the serialized form, since IParticipant extends Serializable.
     */
    private static final long serialVersionUID = 1L;
    public String id;
    public Calendar dob;
    public Gender gender;
    public double height;
    public double weight;
    /**
     * Starts at -999 and keeps that value until setCurrentFallsHistoryID is called; no constructor
     * assigns it.
     */
    private int currentFallsHistoryID = -999;
    public Date creationDate;
    public int age = 0;
    public boolean walkingAid = false;
    public boolean parkinsons = false;
    public boolean stroke = false;

    /**
     * Only the ID is set here; gender stays null, and getGender() then returns null.
     */
    public Participant(String id) {
        this.id = id;
    }

    /**
     * Logs the gender at debug level; the constructors that take an age do not log.
     */
    public Participant(String id, Date creationDate, Gender gender, double height, double weight ) {
        this.id = id;
        this.creationDate = creationDate;
        this.gender = gender;
        this.height = height;
        this.weight = weight;
        Log.d("Participant", "Participant create: "+gender);
    }

    public Participant(String id, Date creationDate, Gender gender, double height, double weight, Calendar dob ) {
        this.id = id;
        this.creationDate = creationDate;
        this.dob = dob;
        this.gender = gender;
        this.height = height;
        this.weight = weight;
        Log.d("Participant", "Participant create: "+gender);
    }

    /**
     * Has no id parameter, so id stays null until the public field is assigned.
     */
    public Participant(Date creationDate, Gender gender, double height, double weight ) {
        this.creationDate = creationDate;
        this.gender = gender;
        this.height = height;
        this.weight = weight;
        Log.d("Participant", "Participant create: "+gender);
    }

    public Participant(String id, Date creationDate, int age, Gender gender, double height, double weight ) {
        this.id = id;
        this.creationDate = creationDate;
        this.age = age;
        this.gender = gender;
        this.height = height;
        this.weight = weight;
    }

    public Participant(String id, Date creationDate, int age, Calendar dob, Gender gender, double height, double weight ) {
        this.id = id;
        this.creationDate = creationDate;
        this.age = age;
        this.dob = dob;
        this.gender = gender;
        this.height = height;
        this.weight = weight;
    }

    /**
     * The walk argument fills walkingAid.
     */
    public Participant(String id, Date creationDate, int age, Calendar dob, Gender gender, double height, double weight, boolean walk, boolean parkinsons, boolean stroke) {
        this.id = id;
        this.creationDate = creationDate;
        this.age = age;
        this.dob = dob;
        this.gender = gender;
        this.height = height;
        this.weight = weight;
        this.walkingAid = walk;
        this.stroke = stroke;
        this.parkinsons = parkinsons;
    }

    /**
     * UNDEFINED falls to the default branch and yields six spaces. A null gender throws
     * NullPointerException from the switch.
     */
    public static String gender2ui( Gender gender ) {
        switch (gender) {
            case MALE   : return "Male";
            case FEMALE : return "Female";
            default     : return "      ";
        }
    }

    public double getHeight() {
        return this.height;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public double getWeight() {
        return this.weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    // Returns years of age
    public static int getYearsOfAge( Calendar birthdate ) {
        Calendar today = Calendar.getInstance();

        // Compares full Calendar instants, so a birthdate later today also throws, not just one on
        // a later day.
        if (birthdate.after(today)) {
            throw new IllegalArgumentException("Can't be born in the future");

        }

        // Starts from the year difference and subtracts one if this year's birthday has not yet
        // come, that is, if the birth month is later or the month is the same with a later day.
        // For example, years 30 apart with the birth month after the current month give 29. On the
        // birthday itself the day test fails and 30 stands.
        int year1 = today.get(Calendar.YEAR);
        int year2 = birthdate.get(Calendar.YEAR);
        int age = year1 - year2;

        int month1 = today.get(Calendar.MONTH);
        int month2 = birthdate.get(Calendar.MONTH);

        if (month2 > month1) {
            age--;
        } else if (month1 == month2) {
            int day1 = today.get(Calendar.DAY_OF_MONTH);
            int day2 = birthdate.get(Calendar.DAY_OF_MONTH);
            if (day2 > day1) {
                age--;
            }
        }
        return age;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public com.talvara.balance.definitions.Gender getGender() {
        // Null is checked first because a switch on null throws. UNDEFINED also yields null, so
        // callers get null in both cases.
        if (gender == null) {
            return null;
        }
        switch (gender) {
            case MALE   : return com.talvara.balance.definitions.Gender.MALE;
            case FEMALE : return com.talvara.balance.definitions.Gender.FEMALE;
            default     : return null;
        }
    }

    @Override
    public float getLastHeight(Unit u) {
        // Any unit other than METRIC divides by 2.54, so a stored 170 returns about 66.93.
        if ( u == Unit.METRIC) {
            return (float) height;
        } else {
            return (float) height / 2.54f;
        }
    }

    @Override
    public float getLastWeight(Unit u) {
        // IMPERIAL divides by 0.45359236 and any other non-METRIC unit by 6.350293. A stored 70
        // returns about 154.32 or about 11.02.
        if ( u == Unit.METRIC ) {
            return (float) weight;
        } else if ( u == Unit.IMPERIAL ) {
            return (float) weight / 0.45359236f;
        } else {
            return (float) weight / 6.350293f; // Stone
        }
    }


    public int getCurrentFallsHistoryID() {
        return currentFallsHistoryID;
    }

    public void setCurrentFallsHistoryID(int currentFallsHistoryID) {
        this.currentFallsHistoryID = currentFallsHistoryID;
    }

    @Override
    public int getAge() {
        return age;
    }

    /**
     * Stores the age as given, with no check against dob.
     */
    public void setAge(int age1) {
        age = age1;
    }

    @Override
    public boolean getWalkingAid() {
        return walkingAid;
    }

    public void setWalkingAid(boolean walkingAid) {
        this.walkingAid = walkingAid;
    }

    @Override
    public boolean getParkinsons() {
        return parkinsons;
    }

    public void setParkinsons(boolean parkinsons) {
        this.parkinsons = parkinsons;
    }

    @Override
    public boolean getStroke() {
        return stroke;
    }

    @Override
    public double getFtssTime() {
        return 0;
    }

    public void setStroke(boolean stroke) {
        this.stroke = stroke;
    }

    @Override
    public ArrayList<Balance> getHistory() {
        return null;
    }

    @Override
    public String getFirstName() {
        return "";
    }

    @Override

    public void setFirstName(String firstName) {
    }

    @Override
    public String getLastName() {
        return "";
    }

    @Override
    public void setLastName(String lastName) {
    }

    @Override
    public void setGender(com.talvara.balance.definitions.Gender gender) {
    }

}
