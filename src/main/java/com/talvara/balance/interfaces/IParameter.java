/*
 * Serializable read-only view of a named, described parameter with its value, norm and deviance.
 */
package com.talvara.balance.interfaces;

import java.io.Serializable;

public interface IParameter extends Serializable {

    float getKeyNorm();

    String getDescription();

    String getName();

    float getDeviance();

    float getKeyValue();
}
