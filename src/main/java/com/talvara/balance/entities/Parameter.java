/*
 * One measured parameter with its name, description, key value, norm and deviance.
 */
package com.talvara.balance.entities;

import java.io.Serializable;

public interface Parameter extends Serializable {

    String getName();

    float getKeyValue();

    String getDescription();

    float getKeyNorm();

    float getDeviance();
}
