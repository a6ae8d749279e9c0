package com.talvara.balance.datastore;

import com.talvara.balance.entities.SensorData;
import com.talvara.balance.interfaces.IBalance;
import com.talvara.balance.interfaces.IParticipant;

/**
 * Data Processor Interface
 * which will be implemented by all the algorithm specific data processors.
 */
public interface BalanceDataProcessor {
    /**
     * Starts processing with the given balance, sensor data and participant; useLegFeat chooses
     * whether leg features are used.
     */
    void beginProcessing(final IBalance iBalance, final boolean useLegFeat,
                         final SensorData glsd, final IParticipant participant);

    /**
     * Resets any state kept from an earlier beginProcessing.
     */
    void clear();
}
