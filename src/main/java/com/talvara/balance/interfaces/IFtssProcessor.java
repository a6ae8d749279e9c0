/*
 * Single-method contract that produces FtssParameters from an FTSS record and SensorData, given a
 * cutoff and a gender flag.
 */
package com.talvara.balance.interfaces;

import android.content.Context;

import com.talvara.balance.algorithm.FtssParameters;
import com.talvara.balance.entities.FTSS;
import com.talvara.balance.entities.SensorData;

public interface IFtssProcessor {
    FtssParameters process(FTSS ftss, SensorData sensorData, Context context, int ftssCutoff, boolean femaleGender);
}
