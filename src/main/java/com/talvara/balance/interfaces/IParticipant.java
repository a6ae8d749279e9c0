/*
 * Serializable participant contract covering identity, names, gender, age, FTSS time, three health
 * flags and a Balance history list. It also gives the latest height and weight as floats, in
 * whichever Unit the caller asks for.
 */
package com.talvara.balance.interfaces;

import com.talvara.balance.definitions.Gender;
import com.talvara.balance.definitions.Unit;
import com.talvara.balance.entities.Balance;

import java.io.Serializable;
import java.util.ArrayList;

public interface IParticipant extends Serializable {

    int getAge();

    double getFtssTime();

    boolean getWalkingAid();

    boolean getParkinsons();

    boolean getStroke();

    ArrayList<Balance> getHistory();

    String getFirstName();

    void setFirstName(String firstName);

    String getLastName();

    void setLastName(String lastName);

    Gender getGender();

    void setGender(Gender gender);

    String getId();

    float getLastHeight(Unit u);

    float getLastWeight(Unit u);
}
