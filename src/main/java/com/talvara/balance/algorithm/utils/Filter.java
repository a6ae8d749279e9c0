package com.talvara.balance.algorithm.utils;

/**
 * Causal second-order (biquad) low- or high-pass IIR filter, fed one sample at a time. With a
 * resonance of 0 dB it is a Butterworth filter; a positive resonance raises the gain at the
 * cutoff by that many dB. The filter starts at rest (all past inputs and outputs 0).
 */
public class Filter {

    public enum PassType {
        Lowpass,
        Highpass
    }

    private final double b0, b1, b2, a1, a2;
    private double x1, x2, y1, y2;

    /**
     * @param sampleRate      sampling frequency in Hz
     * @param cutoffFrequency cutoff frequency in Hz, below sampleRate / 2
     * @param passType        low-pass or high-pass
     * @param resonance       gain at the cutoff in dB above the Butterworth response
     */
    public Filter(double sampleRate, double cutoffFrequency, PassType passType, int resonance) {
        // At 0 dB, q = √0.5 ≈ 0.707, the Butterworth value; 6 dB gives q ≈ 1.41.
        double q = Math.sqrt(0.5) * Math.pow(10, resonance / 20.0);
        // Example: 100 Hz sampling with a 10 Hz cutoff gives w0 ≈ 0.628 rad.
        double w0 = 2 * Math.PI * cutoffFrequency / sampleRate;
        double cos = Math.cos(w0);
        double alpha = Math.sin(w0) / (2 * q);
        double a0 = 1 + alpha;
        if (passType == PassType.Lowpass) {
            b0 = (1 - cos) / 2 / a0;
            b1 = (1 - cos) / a0;
        } else {
            b0 = (1 + cos) / 2 / a0;
            b1 = -(1 + cos) / a0;
        }
        b2 = b0;
        a1 = -2 * cos / a0;
        a2 = (1 - alpha) / a0;
    }

    /**
     * Filters the next input sample.
     */
    public void Update(double newInput) {
        // All coefficients are already divided by a0, so a0 does not appear here.
        double y = b0 * newInput + b1 * x1 + b2 * x2 - a1 * y1 - a2 * y2;
        // The history shifts only after y is computed from the old values.
        x2 = x1;
        x1 = newInput;
        y2 = y1;
        y1 = y;
    }

    /**
     * @return the output for the last sample given to Update
     */
    public double getValue() {
        return y1;
    }
}
