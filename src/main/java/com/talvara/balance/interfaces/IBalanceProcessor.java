/*
 * Single-method contract that turns a Balance and its SensorData, with a cutoff and a gender flag,
 * into BalanceParameters.
 */
package com.talvara.balance.interfaces;

import android.content.Context;

import com.talvara.balance.algorithm.BalanceParameters;
import com.talvara.balance.entities.Balance;
import com.talvara.balance.entities.SensorData;

public interface IBalanceProcessor {
    BalanceParameters process(Balance balance, SensorData sensorData, Context context, int balanceCutoff, boolean femaleGender);
}
