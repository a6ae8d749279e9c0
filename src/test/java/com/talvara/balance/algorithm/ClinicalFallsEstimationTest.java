/*
 * estimate builds one fixed participant and a falls-history questionnaire in which only four
 * answers vary, then runs ClinicalFallsEstimation on them. An all-No questionnaire must give an
 * estimate strictly between 0 and 50. Answering Yes on polypharmacy, vision and dizziness must
 * raise it, and a past fall alone must give exactly 50.
 */
package com.talvara.balance.algorithm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.talvara.balance.participant.FallsHistory;
import com.talvara.balance.participant.Participant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

/** The clinical falls risk estimate follows the falls-history questionnaire. */
@RunWith(RobolectricTestRunner.class)
public class ClinicalFallsEstimationTest {

    private double estimate(String fallen, String polypharmacy, String vision, String dizzy) {
        Context context = RuntimeEnvironment.getApplication();
        Participant participant = new Participant("p1", new Date(), 70, Participant.Gender.MALE, 175, 75);
        // The four answers go into their own slots; every other answer is fixed at N or 0.
        FallsHistory history = new FallsHistory("p1", 0, new Date(), fallen, "0", "N", polypharmacy,
                "N", "N", dizzy, vision, "N", "0", "N", "N");
        return new ClinicalFallsEstimation().calculate(participant, history, context);
    }

    @Test
    public void estimateFollowsTheQuestionnaire() {
        double none = estimate("N", "N", "N", "N");
        assertTrue(none > 0 && none < 50);
        assertTrue(estimate("N", "Y", "Y", "Y") > none);
        assertEquals(50, estimate("Y", "N", "N", "N"), 1e-9);
    }
}
