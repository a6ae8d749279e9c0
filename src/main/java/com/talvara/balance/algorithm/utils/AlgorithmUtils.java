package com.talvara.balance.algorithm.utils;

import android.content.Context;
import android.util.Log;

import com.talvara.balance.algorithm.EvaluatedParameter;
import com.talvara.balance.algorithm.IMU_signals;
import com.talvara.balance.entities.SensorData;
import com.talvara.balance.interfaces.IParticipant;
import com.talvara.balance.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;

import org.apache.commons.math.MathException;
import org.apache.commons.math.distribution.NormalDistributionImpl;
import org.apache.commons.math3.complex.Complex;
import org.apache.commons.math3.transform.DftNormalization;
import org.apache.commons.math3.transform.FastFourierTransformer;
import org.apache.commons.math3.transform.TransformType;

/**
 * Shared numeric helpers for the balance algorithms. Most methods catch their own exceptions and
 * report failure as null or NaN rather than throwing.
 */
public class AlgorithmUtils {

    public static final String TAG = "Balance:AlgorithmUtils";

    /**
     * Static method to return the Fast Fourier Transform of the signal,
     * zero-padded to the next power of two if needed
     * @param time signal values
     * @return Returns the complex values FFT of the signal
     */
    public static Complex[] fft(double[] time) {
        try {
            int signalLength = time.length;
            // This is log2 of the length. A length that is already a power of two is passed
            // through unchanged. Any other length is zero-padded up to the next power of two, e.g.
            // 1000 samples -> k≈9.97, kRound=512, kCeil=1024, so 24 zeros are appended.
            double k = Math.log(signalLength) / Math.log(2);
            double kRound = Math.pow(2, (int) k);
            double kCeil = Math.pow(2, (int) k + 1);

            if (signalLength != (int) (kRound)) {
                // Padding goes into a new array, so the caller's array is never modified.
                double[] temp = time;
                time = new double[(int) kCeil];
                for (int i = 0; i < temp.length; i++) {
                    time[i] = temp[i];
                }
                for (int i = temp.length; i < kCeil; i++) {
                    time[i] = 0;
                }
            }
            FastFourierTransformer transformer = new FastFourierTransformer(DftNormalization.STANDARD);
            return transformer.transform(time, TransformType.FORWARD);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Exception in calculating PSD" + e.toString(), e);
            // Callers get null on any failure, e.g. an empty input. psd() does not check for this
            // and would throw.
            return null;
        }
    }

    /**
     * Static method to return the frequencies of the Fast Fourier Transform
     * @param time signal values
     * @param fs sample rate
     * @return Returns the frequencies of the FFT
     */
    public static double[] getPsdFreq(double[] time, double fs) {
        try {
            int signalLength = time.length;
            double k = Math.log(signalLength) / Math.log(2);

            double[] freq = new double[signalLength];
            for (int i = 0; i < signalLength; i++)
                freq[i] = ((double) i / 2) / (double) signalLength * fs;
            return freq;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Exception in calculating PSD freq" + e.toString(), e);
            return null;
        }
    }

    /**
     * @param time Double[]
     * @param sampleRate
     * @return Returns the PSD of the signal
     */
    public static double[] psd(double[] time, double sampleRate) {
        //Variable decleration
        Complex[] fftDg;
        double[] psd;
        int psdSizeN;

        fftDg = fft(time);
        // Keeps the positive-frequency half without the DC bin (hence i+1 below), e.g. 1024 FFT
        // points -> 511 PSD values.
        psdSizeN = (int)(fftDg.length / 2.0) - 1;
        psd = new double[psdSizeN];

        // The factor fftDg.length/time.length scales by padded length over original length. It
        // equals 1 when no padding was done.
        for (int i = 0; i < psdSizeN; i++)
            psd[i] = 1.0 / (time.length * 2.0 * sampleRate) * ((double)fftDg.length / time.length) * (Math.pow(fftDg[i + 1].abs(), 2));

        return psd;
    }

    /**
     * @param x
     * @param a
     * @param b
     * @param zi
     * @return
     */
    public static ArrayList<Double> filterDoubleArray(ArrayList<Double> x, ArrayList<Double> a, ArrayList<Double> b, ArrayList<Double> zi) {
        // Second-order IIR in difference-equation form. It requires a normalised denominator
        // (a[0]==1), three coefficients each, at least six samples and two initial states. If any
        // of these fail, the same input list is returned, not a copy.
        if (a.size() != 3 || a.get(0) != 1.0
                || b.size() != 3
                || x.size() < 6
                || zi.size() < 2) {
            Log.w(TAG, "filterDoubleArray, cannot filter data, return unfiltered data");
            System.out.println("filterDoubleArray - cannot filter data, return unfiltered data");
            return x;
        } else {
            ArrayList<Double> filtered_X = new ArrayList<Double>(x);
            Collections.copy(filtered_X,x);

            //first two samples use the initial states scaled by the first input value
            filtered_X.set(0, b.get(0) * x.get(0) + zi.get(0) * x.get(0));
            // The initial states are multiplied by the first input sample x[0] for both of the
            // first two outputs.
            filtered_X.set(1, b.get(0) * x.get(1) + b.get(1) * x.get(0) + zi.get(1) * x.get(0) - a.get(1) * filtered_X.get(0));

            //calculate the rest of the filtered signal y_(j)
            for (int i = 2; i < x.size(); i++) {
                // Reads earlier outputs from filtered_X itself, so samples must be computed in
                // increasing index order.
                filtered_X.set(i, b.get(0) * x.get(i) + b.get(1) * x.get(i-1) + b.get(2) * x.get(i-2) - a.get(1) * filtered_X.get(i-1) - a.get(2) * filtered_X.get(i-2));
            }

            //return values
            return filtered_X;
        }
    }

    /**
     * @param x_input
     * @param a
     * @param b
     * @param zi
     * @return
     */
    public static ArrayList<Double> callFilterDoubleArray(ArrayList<Double> x_input, ArrayList<Double> a, ArrayList<Double> b, ArrayList<Double> zi) {
        //remove nan entries
        ArrayList<Double> x = getNoNanArray(x_input);

        // Forward-backward (zero-phase) filtering. The same preconditions as filterDoubleArray are
        // checked here against the NaN-free signal, so the result can be shorter than x_input.
        if (a.size() != 3 || a.get(0) != 1.0
                || b.size() != 3
                || x.size() < 6
                || zi.size() < 2) {
            //we return the NaN-free input array if not all requirements are met
            Log.w(TAG, "filterFloatArray, cannot filter data, return unfiltered data");
            System.out.println("filterFloatArray - cannot filter data, return unfiltered data");
            return x;
        } else {
            // Number of samples mirrored onto each end before filtering. They are removed again at
            // the end.
            final int NFACT = 6; // Extension factor to remove the start-up transients

            //create empty array for the extended signal: original length + NFACT entries on each side
            ArrayList<Double> xi = new ArrayList<>(x.size() + 2*(NFACT));

            //data_in_1 = [(2*x[0] - x[NFACT:1:-1]) , x, (2*x[end] - x[end-1:end-NFACT])];
            for (int i = 0; i < NFACT; i++) {
                // Point reflection about the first sample: i=0..5 uses x[6], x[5] .. x[1], giving
                // 2*x[0]-x[6], .. 2*x[0]-x[1].
                xi.add(2*x.get(0) - x.get(NFACT-i));
            }
            //extend array by original signal
            xi.addAll(x);
            //extend again
            for (int i = 0; i < NFACT; i++) {
                // Point reflection about the last sample: i=0..5 uses x[n-2] .. x[n-7].
                xi.add(2*x.get(x.size()-1) - x.get(x.size()-2-i));
            }

            // This allocation is replaced by the result of the first pass on the next statement.
            ArrayList<Double> first_pass_array = new ArrayList<>(xi.size());

            //first pass of filter
            first_pass_array = filterDoubleArray(xi, a, b, zi);

            //reverse array
            Collections.reverse(first_pass_array);

            //second pass of filter
            ArrayList<Double> filtered_signal = filterDoubleArray(first_pass_array, a, b, zi);

            //reverse array
            Collections.reverse(filtered_signal);

            //take first and last element NFACT times out, and return output
            for (int i = 0; i < NFACT; i++) {
                // Removing NFACT from each end makes the output length equal the NaN-free input
                // length.
                filtered_signal.remove(0);
                filtered_signal.remove(filtered_signal.size()-1);
            }

            return (filtered_signal);
        }

    }

    /**
     * Holder for a second-order filter: a and b with three entries, zi with two, matching the
     * checks in filterDoubleArray.
     */
    public static class FilterCoefficients {
        public ArrayList<Double> a;
        public ArrayList<Double> b;
        public ArrayList<Double> zi;
        public FilterCoefficients() {
            this.a = new ArrayList<Double>(3);
            this.b = new ArrayList<Double>(3);
            this.zi = new ArrayList<Double>(2);
        }
    }

    /**
     * Fixed coefficients for the low-pass used with callFilterDoubleArray. a[0] must stay exactly
     * 1.0 or the filter returns its input unfiltered.
     */
    public static FilterCoefficients getLPfiltCoefficients() {
        //Denominator a
        ArrayList<Double> a = new ArrayList<Double>(3);
        a.add(1.0);
        a.add(-0.071897755870129);
        a.add(0.172486832444305);

        //Numerator b
        ArrayList<Double> b = new ArrayList<Double>(3);
        b.add(0.275147269143544);
        b.add(0.550294538287088);
        b.add(0.275147269143544);

        //Initial states zi
        ArrayList<Double> zi = new ArrayList<Double>(2);
        zi.add(0.724852730856456);
        zi.add(0.102660436699239);

        FilterCoefficients FC = new FilterCoefficients();
        FC.a = a;
        FC.b = b;
        FC.zi = zi;
        return FC;
    }

    /**
     * @param x
     * @param y
     * @return
     */
    public static double getDoubleArrayTrapz(ArrayList<Double> x, ArrayList<Double> y) {
        // Trapezoidal integral of y over x. It returns 0 for fewer than two points and NaN for
        // unequal sizes.
        double trapz = 0;

        if (x.size() != y.size()) {
            Log.w(TAG, "getFloatArrayTrapez, x.size() != y.size()");
            System.out.println("getFloatArrayTrapez - x.size() != y.size()");
            return Float.NaN;
        } else {
            for (int i = 0; i < x.size()-1; i++) {
                trapz += ((x.get(i+1) - x.get(i)) / 2) * (y.get(i) + y.get(i+1));
            }
            return trapz;
        }
    }

    /**
     * @param x
     * @param y
     * @return
     */
    public static double[] getDoubleArrayTrapz(double[] x, double[] y) {
        // Cumulative trapezoid: entry i holds the integral up to x[i+1]. The last entry is never
        // written and stays 0, e.g. x={0,1,2}, y={1,1,1} -> {1,2,0}. getMedianFrequency relies on
        // this layout.
        try {
            double[] return_array;
            double trapz = 0;

            if (x.length != y.length) {
                Log.w(TAG, "getDoubleArrayTrapz, x.length != y.length");
                System.out.println("getFloatArrayTrapz - x.length != y.length");
                return null;
            } else {
                return_array = new double[x.length];
                for (int i = 0; i < x.length - 1; i++) {
                    trapz += ((x[i + 1] - x[i]) / 2) * (y[i] + y[i + 1]);
                    return_array[i] = trapz;
                }
                return return_array;
            }
        } catch(Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Exception in calculating trapz" + e.toString(), e);
            return null;
        }
    }

    /**
     * @param x
     * @param y
     * @return
     */
    public static double maxNaN(double x, double y) {
        // The result is NaN only when both inputs are NaN.
        if(Double.isNaN(x))
            return y;
        if(Double.isNaN(y))
            return x;
        else
            return Math.max(x, y);
    }

    /**
     * @param x
     * @param y
     * @return
     */
    public static double minNaN(double x, double y) {
        // The result is NaN only when both inputs are NaN.
        if(Double.isNaN(x))
            return y;
        if(Double.isNaN(y))
            return x;
        else
            return Math.min(x, y);
    }

    /**
     * @param values
     * @return
     */
    public static double getStandardDeviation(ArrayList<Double> values) {
        double mean = getDoubleArrayMean(values);
        double sum = 0;

        for (int i = 0; i < values.size(); i++)
            sum += Math.pow(Math.abs(values.get(i) - mean), 2);

        // Sample standard deviation (divides by n-1). A single value gives 0/0 = NaN.
        return Math.sqrt(sum / (values.size() - 1));
    }

    /**
     * @param values
     * @return
     */
    public static double getStandardDeviation(double[] values) {
        double mean = getDoubleArrayMean(values);
        double sum = 0;

        for (int i = 0; i < values.length; i++)
            sum += Math.pow(Math.abs(values[i] - mean), 2);

        // Sample standard deviation (divides by n-1). A single value gives 0/0 = NaN.
        return Math.sqrt(sum / (values.length - 1));
    }

    /**
     * The entries of values whose row in signal is not NaN, as getNoNanArray keeps them of signal.
     */
    private static <T> ArrayList<T> getNoNanRows(ArrayList<Double> signal, ArrayList<T> values) {
        ArrayList<T> return_array = new ArrayList<T>(signal.size());
        for (int i = 0; i < signal.size(); i++) {
            if (!Double.isNaN(signal.get(i))) {
                return_array.add(values.get(i));
            }
        }
        return return_array;
    }

    /**
     * @param array
     * @return
     */
    public static ArrayList<Double> getNoNanArray(ArrayList<Double> array) {
        ArrayList<Double> return_array = new ArrayList<Double>(array.size());
        for (int i = 0; i < array.size(); i++) {
            if (!Double.isNaN(array.get(i))) {
                return_array.add(array.get(i));
            }
        }
        return return_array;
    }

    /**
     * @param array
     * @return
     */
    public static ArrayList<Double> getAbsArray(ArrayList<Double> array) {
        ArrayList<Double> return_array = new ArrayList<Double>(array.size());
        for (int i = 0; i < array.size(); i++)
            return_array.add(Math.abs(array.get(i)));
        return return_array;
    }

    /**
     * @param array
     * @return
     */
    public static ArrayList<Double> getAbsArray(double[] array) {
        ArrayList<Double> return_array = new ArrayList<Double>(array.length);
        for (int i = 0; i < array.length; i++)
            return_array.add(Math.abs(array[i]));
        return return_array;
    }

    /**
     * @param array
     * @return
     */
    public static double getDoubleArrayAbsMean(ArrayList<Double> array) {
        // An empty list gives 0/0 = NaN.
        return getDoubleArrayAbsSum(array) / array.size();
    }

    /**
     * @param array
     * @return
     */
    public static double getDoubleArrayAbsMean(double[] array) {
        return getDoubleArrayAbsSum(array) / array.length;
    }

    /**
     * @param array
     * @return
     */
    public static float getShortArrayMean(ArrayList<Short> array) {
        // The sum is a float, so the mean is float division, not integer division.
        return getShortArraySum(array) / array.size();
    }

    /**
     * @param array
     * @return
     */
    public static double getDoubleArrayMean(ArrayList<Double> array) {
        ArrayList<Double> temp = new ArrayList<Double>();
        temp = getNoNanArray(array);
        // NaN entries are left out of the sum but still counted in the divisor, e.g. {1, NaN, 3}
        // -> 4/3.
        return getDoubleArraySum(temp) / array.size();
    }

    /**
     * @param array
     * @return
     */
    public static double getDoubleArrayMean(double[] array) {
        // No NaN filtering here. Any NaN entry makes the mean NaN, and an empty array gives NaN.
        return getDoubleArraySum(array) / array.length;
    }

    /**
     * @param val1
     * @param val2
     * @return
     */
    public static double getMeanNan(double val1, double val2) {
        //in case one of both entries is not a number (nan), set output value to the other entry
        //set output value to Nan, if both input entries are Nan
        double output;
        if (!Double.isNaN(val1) && !Double.isNaN(val2))
            output = (val1 + val2) / 2;
        else if (!Double.isNaN(val1) && Double.isNaN(val2))
            output = val1;
        else if (Double.isNaN(val1) && !Double.isNaN(val2))
            output = val2;
        else
            output = Float.NaN;
        return output;
    }

    /**
     * @param values
     * @return
     */
    public static double getDoubleArrayAbsSum(ArrayList<Double> values) {
        double sum = 0;

        for (int i = 0; i < values.size(); i++)
            sum += Math.abs(values.get(i));

        return sum;
    }

    /**
     * @param values
     * @return
     */
    public static double getDoubleArrayAbsSum(double[] values) {
        double sum = 0;

        for (int i = 0; i < values.length; i++)
            sum += Math.abs(values[i]);

        return sum;
    }

    /**
     * @param values
     * @return
     */
    public static float getShortArraySum(ArrayList<Short> values) {
        float sum = 0;

        for (int i = 0; i < values.size(); i++) {
            sum += values.get(i);
        }

        return sum;
    }

    /**
     * @param values
     * @return
     */
    public static double getDoubleArraySum(ArrayList<Double> values) {
        double sum = 0;

        for (int i = 0; i < values.size(); i++) {
            sum += values.get(i);
        }

        return sum;
    }

    /**
     * @param values
     * @return
     */
    public static double getDoubleArraySum(double[] values) {
        double sum = 0;

        for (int i = 0; i < values.length; i++) {
            sum += values[i];
        }

        return sum;
    }

    /**
     * @param sigVals
     * @return
     */
    public static int findSmallestIndex(double[] sigVals) {
        //latency corresponds to the sample indices at which the signal is minimal
        //get the smallest value
        double smallestValue = sigVals[0];
        //and the corresponding index
        int smallestValueIndex = 0;
        // Strict < keeps the first index on ties. An empty array throws on sigVals[0].
        for (int i = 1; i < sigVals.length; i++) {
            if (sigVals[i] < smallestValue) {
                smallestValue = sigVals[i];
                smallestValueIndex = i;
            }
        }
        return smallestValueIndex;
    }

    /**
     * @param array
     * @param searchValue
     * @return
     */
    public static int findIndex(double[] array, double searchValue) {
        //If there are more than one elements with the value to be searched for, the index of the first occurrence
        //of the value is returned
        //if the search value is larger or smaller than all values in the array, we find the index with the largest
        //or smallest array entry

        //get the maximum and minimum values of the array
        double arrayMaxValue = maxValue(array);
        // Clamping the search value to [min, max] makes an out-of-range search land on the nearest
        // extreme value.
        double arrayMinValue = minValue(array);

        //if the search value, that's searched for is larger than the maximum value of the array, then we just look for the maximum value
        //if the search value is smaller than the minimum value of the array, then we just look for the minimum value
        if (searchValue > arrayMaxValue) {
            searchValue = arrayMaxValue;
        }
        if (searchValue < arrayMinValue) {
            searchValue = arrayMinValue;
        }

        //now set end_initial_value to the absolute value of the difference between the first entry in the array and the search value
        double end_initial_value = Math.abs(array[0] - searchValue);

        //set end_index to index=0
        int end_index = 0;
        //now loop through the array except its last entry, compare the absolute value of the difference between current array entry and search value
        //as soon as this difference is smaller than the previously stored end_initial_value, set end_intial_value to the difference of
        //the current array entry and search value and the end_index to the current index
        for (int i = 0; i < (array.length - 1); i++) {
            // The scan covers indices 0..length-2 only, and strict < keeps the earliest index on
            // ties.
            if (Math.abs((array[i]) - searchValue ) < end_initial_value) {
                end_initial_value = Math.abs(array[i] - searchValue);
                end_index = i;
            }
        }
        return end_index;
    }

    /**
     *
     * @param array
     * @param searchValue
     * @return
     */
    public static int closestElementTo(ArrayList<Long> array, Long searchValue) {

        //start with the largest possible difference
        Long end_initial_value = Long.MAX_VALUE;

        //set end_index to index=0
        int end_index = 0;
        //now loop through the whole array, compare the absolute value of the difference between current array entry and search value
        //as soon as this difference is smaller than the previously stored end_initial_value, set end_intial_value to the difference of
        //the current array entry and search value and the end_index to the current index
        for (int i = 0; i < array.size(); i++) {
            // Ties keep the earliest index. An empty list returns 0.
            if (Math.abs(array.get(i) - searchValue) < end_initial_value) {
                end_initial_value = Math.abs(array.get(i) - searchValue);
                end_index = i;
            }
        }
        return end_index;
    }

    /**
     * @param array
     * @return
     */
    private static double maxValue(double[] array) {
        //returns the maximum value of an array
        double maxValue = array[0];
        // Starting at 0 re-checks array[0], which does no harm. An empty array throws.
        for (int i=0; i < array.length; i++) {
            if (array[i] > maxValue) {
                maxValue = array[i];
            }
        }
        return maxValue;
    }

    /**
     * @param array
     * @return
     */
    private static double minValue(double[] array) {
        //returns the minimum value of an array
        double minValue = array[0];
        for (int i = 0; i < array.length; i++) {
            if (array[i] < minValue) {
                minValue = array[i];
            }
        }
        return minValue;
    }

    /**
     * @param array
     * @return
     */
    public static double[] cumSum(double[] array) {
        // Running sum, e.g. {1,2,3} -> {1,3,6}.
        double[] out = new double[array.length];
        double currentSum = 0;
        for (int i = 0; i < array.length; i++) {
            currentSum += array[i];
            out[i] = currentSum;
        }
        return out;
    }

    //get used memory
    public static long getUsedMemorySize() {
        long freeSize = 0;
        long totalSize = 0;
        // Stays -1 only if reading the runtime figures throws.
        long usedSize = -1;
        try {
            Runtime info = Runtime.getRuntime();
            freeSize = info.freeMemory();
            totalSize = info.totalMemory();
            usedSize = totalSize - freeSize;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return usedSize;
    }

    /**
     * @param sampleRate
     * @param cutoffFrequency
     * @param signal
     * @return
     */
    public static IMU_signals.Acceleration_signals filterTriaxialLP(double sampleRate,
                                                                    double cutoffFrequency,
                                                                    IMU_signals.Acceleration_signals signal) {
        IMU_signals.Acceleration_signals filteredAccel = new IMU_signals.Acceleration_signals();
        // Each axis gets its own Filter, so filter state never carries over from one axis to the
        // next. The filtering is causal and single pass.
        Filter filterX = new Filter(sampleRate, cutoffFrequency, Filter.PassType.Lowpass, 0);
        for(int i=0; i<signal.accelX.size(); i++) {
            filterX.Update(signal.accelX.get(i));
            filteredAccel.accelX.add(filterX.getValue());
        }

        Filter filterY = new Filter(sampleRate, cutoffFrequency, Filter.PassType.Lowpass, 0);
        for(int i=0; i<signal.accelY.size(); i++) {
            filterY.Update(signal.accelY.get(i));
            filteredAccel.accelY.add(filterY.getValue());
        }

        Filter filterZ = new Filter(sampleRate, cutoffFrequency, Filter.PassType.Lowpass, 0);
        for(int i=0; i<signal.accelZ.size(); i++) {
            filterZ.Update(signal.accelZ.get(i));
            filteredAccel.accelZ.add(filterZ.getValue());
        }

        return filteredAccel;
    }

    /**
     * @param sampleRate
     * @param cutoffFrequency
     * @param signal
     * @return
     */
    public static IMU_signals.Acceleration_signals filterTriaxialHP(double sampleRate,
                                                                    double cutoffFrequency,
                                                                    IMU_signals.Acceleration_signals signal) {
        IMU_signals.Acceleration_signals filteredAccel = new IMU_signals.Acceleration_signals();
        // Each axis gets its own Filter, so filter state never carries over from one axis to the
        // next. The filtering is causal and single pass.
        Filter filterX = new Filter(sampleRate, cutoffFrequency, Filter.PassType.Highpass, 0);
        for(int i=0; i<signal.accelX.size(); i++) {
            filterX.Update(signal.accelX.get(i));
            filteredAccel.accelX.add(filterX.getValue());
        }

        Filter filterY = new Filter(sampleRate, cutoffFrequency, Filter.PassType.Highpass, 0);
        for(int i=0; i<signal.accelY.size(); i++) {
            filterY.Update(signal.accelY.get(i));
            filteredAccel.accelY.add(filterY.getValue());
        }

        Filter filterZ = new Filter(sampleRate, cutoffFrequency, Filter.PassType.Highpass, 0);
        for(int i=0; i<signal.accelZ.size(); i++) {
            filterZ.Update(signal.accelZ.get(i));
            filteredAccel.accelZ.add(filterZ.getValue());
        }

        return filteredAccel;
    }

    /**
     * Reverses the lists in place and returns the same object that was passed in.
     */
    public static IMU_signals.Acceleration_signals reverseTriaxial(IMU_signals.Acceleration_signals signal) {
        //reverse signals, e.g. after filtering
        Collections.reverse(signal.accelX);
        Collections.reverse(signal.accelY);
        Collections.reverse(signal.accelZ);

        return signal;
    }

    /**
     * @param timeStamps
     * @param fs
     * @return
     */
    public static ArrayList<Double> getElapsedTime(ArrayList<Long> timeStamps, double fs) {
        // Uses only the count of timestamps: entry i is i/fs, whatever the raw timestamp values
        // are.
        ArrayList<Double> elapsedTime = new ArrayList<>(timeStamps.size());
        for (int i = 0; i < timeStamps.size(); i++) {
            elapsedTime.add(i/fs);
        }
        return elapsedTime;
    }

    public static ArrayList<Double> getTimeStampsInSeconds(ArrayList<Long> TimeStampsRaw) {
        try {
            //initialise and set defaults
            ArrayList<Integer> deltaT = new ArrayList<>(TimeStampsRaw.size());
            ArrayList<Double> deltaT_s = new ArrayList<>(TimeStampsRaw.size());
            ArrayList<Double> TimeStampsInSeconds = new ArrayList<>(TimeStampsRaw.size());

            //counter rollover value and ticks per second for the timestamp conversion
           int maxVal = 65536;
           // Raw timestamps come from a wrapping tick counter. 65536 is the wrap value and 32768
           // ticks make one second.
           int ticksPerSecond = 32768;
            //if highest value in TimeStampsRaw is smaller than 2048, use the smaller counter range
            if (Collections.max(TimeStampsRaw) < 2048) {
                // A maximum below 2048 switches to an 11-bit counter running at 1024 ticks per
                // second. An empty list makes Collections.max throw, and null is returned.
                maxVal = 2048;
                ticksPerSecond = 1024;
            }

            //set default values for first element in array
            deltaT.add(0);
            deltaT_s.add(0.0);
            TimeStampsInSeconds.add(0.0);

            //perform time stamps conversion
            for (int i = 1; i < TimeStampsRaw.size(); i++) {
                deltaT.add((int)(TimeStampsRaw.get(i) - TimeStampsRaw.get(i-1)));
                if (deltaT.get(i) < 0) {
                    // Undoes one counter wrap per step, e.g. 65530 -> 4 gives -65526+65536 = 10
                    // ticks, or about 0.305 ms. A gap spanning more than one wrap cannot be
                    // recovered.
                    deltaT.set(i, deltaT.get(i) + maxVal);
                }
                deltaT_s.add((double) deltaT.get(i) / ticksPerSecond);
                // Accumulates step durations, so the first entry is always 0.0 and the output has
                // the same length as the input.
                TimeStampsInSeconds.add(deltaT_s.get(i) + TimeStampsInSeconds.get(i-1));
            }

            //if everything went well, return array containing TimeStampsInSeconds
            return TimeStampsInSeconds;
        } catch (Exception e) {
            Log.e(TAG, "Exception processing timestamps" + e.toString());
            Log.e(TAG, "Exception: " + Log.getStackTraceString(e));
            Utils.appendErrorLog(TAG, "Exception processing timestamps");
            Utils.appendErrorLog(TAG, Log.getStackTraceString(e));
            return null;//this value needs to be checked later on to see, if the operation was successful
        }
    }

    /**
     * @param struct
     * @return
     */
    public static double getSamplePeriodShimmer(ArrayList<Double> struct) {
        double sum = 0;
        for (int i = 1; i < struct.size(); i++)
            sum += struct.get(i) - struct.get(i-1);
        // Mean spacing of consecutive values, which equals (last-first)/(n-1). Fewer than two
        // entries give NaN or a division by zero.
        return sum / (struct.size() - 1);
    }

    /**
     * @param struct
     * @return
     */
    public static double getSamplePeriod(ArrayList<Long> struct) {
        double sum = 0;
        // The last 10 differences are left out of the mean, e.g. 21 entries -> differences 1..10,
        // divided by 10. Needs more than 11 entries.
        for (int i = 1; i < struct.size() - 10; i++)
            sum += struct.get(i) - struct.get(i-1);
        return sum / (struct.size() - 11);
    }

    /**
     * This function is aligning the sensorData with each other, considering, e.g., that the gyro sensor starts sending data
     * before an accelerometer is present, or several sensors stop sending data before another sensor does.
     * If the initial/final values of all sensors will be extracted, cut and the mean of all will be taken, there may be issues
     * as not all final values stop sending data at the same point in time.
     * This will be also addressed here.
     * Currently this is just for one pair of sensors (e.g. gyro + acc).
     *
     * @param data
     * @return
     */
    public static SensorData alignSensorData(SensorData data) {
        //here, we need to consider that one of the two sensors may send with a considerably smaller frequency
        SensorData returnData = new SensorData();

        //check for Nan entries and remove them shortcut vector
        SensorData internalData1 = new SensorData();
        SensorData internalData2 = new SensorData();
        //if there is Nan in the acceleration signal, remove all Nan
        if (data.accelX.contains(Double.NaN)) {
            internalData1.accelX = getNoNanArray(data.accelX);
            // The other axes and timestamps drop the same rows as X.
            internalData1.accelY = getNoNanRows(data.accelX, data.accelY);
            internalData1.accelZ = getNoNanRows(data.accelX, data.accelZ);
            internalData1.accelTimestamp = getNoNanRows(data.accelX, data.accelTimestamp);
        }
        //otherwise, set data for internal 1 variable
        else {
            internalData1.accelX = data.accelX;
            internalData1.accelY = data.accelY;
            internalData1.accelZ = data.accelZ;
            internalData1.accelTimestamp = data.accelTimestamp;
        }
        //if there is Nan in the gyro signal, remove all Nan
        if (data.gyroX.contains(Double.NaN)) {
            internalData1.gyroX = getNoNanArray(data.gyroX);
            internalData1.gyroY = getNoNanRows(data.gyroX, data.gyroY);
            internalData1.gyroZ = getNoNanRows(data.gyroX, data.gyroZ);
            internalData1.gyroTimestamp = getNoNanRows(data.gyroX, data.gyroTimestamp);
        }
        //otherwise, set data for internal 1 variable
        else {
            internalData1.gyroX = data.gyroX;
            internalData1.gyroY = data.gyroY;
            internalData1.gyroZ = data.gyroZ;
            internalData1.gyroTimestamp = data.gyroTimestamp;
        }

        //get the start offset
        if (internalData1.accelX.size() != internalData1.gyroX.size()) {
            //get the difference between the first two timestamps of both signal timestamps, which is then either positive or negative
            if ((internalData1.gyroTimestamp.get(0) - internalData1.accelTimestamp.get(0)) < 0) {
                //find the index in the gyro timestamp vector closest to the first accel timestamp
                int closestTimeStamp = closestElementTo(internalData1.gyroTimestamp, internalData1.accelTimestamp.get(0));

                //next, set all entries in GyroX and GyroTimestamp to only the values >= closestTimeStamp
                //also it is necessary to set these values to the internal data 2
                internalData2.gyroX = new ArrayList<>(internalData1.gyroX.subList(closestTimeStamp, internalData1.gyroX.size()));
                // Drops the gyro samples that started before the first accel sample.
                internalData2.gyroY = new ArrayList<>(internalData1.gyroY.subList(closestTimeStamp, internalData1.gyroY.size()));
                internalData2.gyroZ = new ArrayList<>(internalData1.gyroZ.subList(closestTimeStamp, internalData1.gyroZ.size()));
                internalData2.gyroTimestamp = new ArrayList<>(internalData1.gyroTimestamp.subList(closestTimeStamp, internalData1.gyroTimestamp.size()));
                //also, set AccX and accTimestamp to the values obtained from internal data 1
                internalData2.accelX = internalData1.accelX;
                internalData2.accelY = internalData1.accelY;
                internalData2.accelZ = internalData1.accelZ;
                internalData2.accelTimestamp = internalData1.accelTimestamp;
            }
            //2nd case: the first timestamp in internalData1.gyroTimestamp vector is larger than first entry in accTimestamp vector
            //so what we need to do here is a bit different than before ...
            else if ((internalData1.gyroTimestamp.get(0) - internalData1.accelTimestamp.get(0)) > 0) {
                //find the index in the accel timestamp vector closest to the first gyro timestamp
                int closestTimeStamp = closestElementTo(internalData1.accelTimestamp, internalData1.gyroTimestamp.get(0));

                //next, set all entries in AccX and accTimestamp to only the values >= closestTimeStamp
                //also it is necessary to set these values to the internal data 2
                internalData2.accelX = new ArrayList<>(internalData1.accelX.subList(closestTimeStamp, internalData1.accelX.size()));
                // Drops the accel samples that started before the first gyro sample.
                internalData2.accelY = new ArrayList<>(internalData1.accelY.subList(closestTimeStamp, internalData1.accelY.size()));
                internalData2.accelZ = new ArrayList<>(internalData1.accelZ.subList(closestTimeStamp, internalData1.accelZ.size()));
                internalData2.accelTimestamp = new ArrayList<>(internalData1.accelTimestamp.subList(closestTimeStamp, internalData1.accelTimestamp.size()));
                //also, set gyro_x and gyro_timestamp to the values obtained from internal data 1
                internalData2.gyroX = internalData1.gyroX;
                internalData2.gyroY = internalData1.gyroY;
                internalData2.gyroZ = internalData1.gyroZ;
                internalData2.gyroTimestamp = internalData1.gyroTimestamp;
            }
            //3rd case: first elements in both signals are equal
            else {
                //set the variables of the second return struct to values house in the first struct
                internalData2.accelX = internalData1.accelX;
                internalData2.accelY = internalData1.accelY;
                internalData2.accelZ = internalData1.accelZ;
                internalData2.accelTimestamp = internalData1.accelTimestamp;
                internalData2.gyroX = internalData1.gyroX;
                internalData2.gyroY = internalData1.gyroY;
                internalData2.gyroZ = internalData1.gyroZ;
                internalData2.gyroTimestamp = internalData1.gyroTimestamp;
            }

            //get the difference between the last two timestamps of both signal timestamps, which is then either positive or negative
            if ((internalData2.gyroTimestamp.get(internalData2.gyroTimestamp.size()-1) - internalData2.accelTimestamp.get(internalData2.accelTimestamp.size()-1)) > 0) {
                //find the index in the gyro timestamp vector closest to the last accel timestamp
                int closestTimeStamp = closestElementTo(internalData2.gyroTimestamp, internalData2.accelTimestamp.get(internalData2.accelTimestamp.size()-1));

                //next, set all entries in GyroX and GyroTimestamp to only the values before closestTimeStamp
                //also it is necessary to set these values to the output returnData
                returnData.gyroX = new ArrayList<>(internalData2.gyroX.subList(0, closestTimeStamp));
                // subList(0, closest) excludes the closest sample itself.
                returnData.gyroY = new ArrayList<>(internalData2.gyroY.subList(0, closestTimeStamp));
                returnData.gyroZ = new ArrayList<>(internalData2.gyroZ.subList(0, closestTimeStamp));
                returnData.gyroTimestamp = new ArrayList<>(internalData2.gyroTimestamp.subList(0, closestTimeStamp));
                //also, set AccX and accTimestamp to the values obtained from internal data 2
                returnData.accelX = internalData2.accelX;
                returnData.accelY = internalData2.accelY;
                returnData.accelZ = internalData2.accelZ;
                returnData.accelTimestamp = internalData2.accelTimestamp;
            }
            //2nd case: the last timestamp in internalData2.gyroTimestamp vector is smaller than the last entry in accTimestamp vector
            else if ((internalData2.gyroTimestamp.get(internalData2.gyroTimestamp.size()-1) - internalData2.accelTimestamp.get(internalData2.accelTimestamp.size()-1)) < 0) {
                //find the index in the accel timestamp vector closest to the last gyro timestamp
                int closestTimeStamp = closestElementTo(internalData2.accelTimestamp, internalData2.gyroTimestamp.get(internalData2.gyroTimestamp.size()-1));

                //next, set all entries in AccX and accTimestamp to only the values before closestTimeStamp
                //also it is necessary to set these values to the output data struct
                returnData.accelX = new ArrayList<>(internalData2.accelX.subList(0, closestTimeStamp));
                // subList(0, closest) excludes the closest sample itself.
                returnData.accelY = new ArrayList<>(internalData2.accelY.subList(0, closestTimeStamp));
                returnData.accelZ = new ArrayList<>(internalData2.accelZ.subList(0, closestTimeStamp));
                returnData.accelTimestamp = new ArrayList<>(internalData2.accelTimestamp.subList(0, closestTimeStamp));
                //also, set gyro_x and gyro_timestamp to the values obtained from internal data 2
                returnData.gyroX = internalData2.gyroX;
                returnData.gyroY = internalData2.gyroY;
                returnData.gyroZ = internalData2.gyroZ;
                returnData.gyroTimestamp = internalData2.gyroTimestamp;
            }
            //3rd case: both signals end at the same time: keep them as they are
            else {
                returnData = internalData2;
            }
        }
        //in the unlikely case, both signals have equal length: then do nothing
        else {
            returnData = internalData1;
        }
        return returnData;
    }

    /**
     * This function calculates the Spectral entropy
     * @param participant participant data (not used here)
     * @param psd_signals PSD and frequencies of all three axes
     * @param context not used here
     * @return double Spectral Entropy
     */
    public static double getSpectralEntropy(IParticipant participant, IMU_signals.PSD_signals psd_signals, Context context) {
        // The entropy band covers 0.5..30 Hz. Its indices are found with findIndex on freq_X, and
        // the Y/Z channels are assumed to share the same frequency axis.
        double[] fq_limits = {0.5, 30.0};
        try {
            //sum psd values in each channel
            int freqLength = psd_signals.freq_X.length;
            double sumAcr = 0;
            double sumAp = 0;
            double sumVt = 0;

            for (int i=0; i < freqLength; i++) {
                // Normalisation uses total power over all bins, not just the band, so band values
                // need not sum to 1.
                sumAcr += psd_signals.psd_X[i]; sumAp += psd_signals.psd_Y[i]; sumVt += psd_signals.psd_Z[i];
            }

            //find frequency limits
            int fs = findIndex(psd_signals.freq_X, fq_limits[0]);
            int fe = findIndex(psd_signals.freq_X, fq_limits[1]);

            //initialise
            double[] psd_norm_acr = new double[fe-fs+1];
            double[] psd_norm_ap = new double[fe-fs+1];
            double[] psd_norm_vt = new double[fe-fs+1];

            int m = 0;
            for(int i = 0; i < freqLength; i++) {
                if(i >= fs && i <= fe) {
                    psd_norm_acr[m] = psd_signals.psd_X[i] / sumAcr;
                    psd_norm_ap[m] = psd_signals.psd_Y[i] / sumAp;
                    psd_norm_vt[m] = psd_signals.psd_Z[i] / sumVt;
                    m++;
                }
            }

            //init
            double s_acr = 0;
            double s_ap = 0;
            double s_vt = 0;
            double[] s = new double[3];
            double log_length = Math.log(psd_norm_acr.length);

            for(int i = 0; i < psd_norm_acr.length; i++) {
                // A zero PSD value yields 0*log(0) = NaN, which propagates to the result.
                s_acr += -psd_norm_acr[i]*Math.log(psd_norm_acr[i]);
                s_ap += -psd_norm_ap[i]*Math.log(psd_norm_ap[i]);
                s_vt += -psd_norm_vt[i]*Math.log(psd_norm_vt[i]);
            }

            //get output
            s[0] = s_acr / log_length;
            s[1] = s_ap / log_length;
            s[2] = s_vt / log_length;

            return getDoubleArrayMean(s);
        } catch (Exception e) {
            Log.e(TAG, "Exception in calculating spectral entropy" + e.toString(), e);
            Utils.appendErrorLog(TAG, "Exception in calculating spectral entropy");
            Utils.appendErrorLog(TAG, Log.getStackTraceString(e));
            return Double.NaN;
        }
    }

    /**
     * This method calculates the spectral edge frequency
     * @param participant participant data (not used here)
     * @param psd_signals PSD and frequencies of all three axes
     * @param context not used here
     * @return mean spectral edge frequency (SEF) of the three axes at 90% of the band power
     */
    public static double getSpectralEdgeFrequency (IParticipant participant, IMU_signals.PSD_signals psd_signals, Context context) {
        double[] fq_limits = {0.0, 5.0};
        try {
            //sum psd in each channel
            double sum_acr = 0;
            double sum_ap = 0;
            double sum_vt = 0;
            int index_power_band_acr_start, index_power_band_acr_end, index_acr90, index_ap90, index_vt90;
            int fqx_length = psd_signals.freq_X.length;//Note: this assumes, that frequencies in all channels are equal;

            // The 0 Hz lower limit skips the search and starts at bin 0.
            index_power_band_acr_start = (fq_limits[0] > 0) ? findIndex(psd_signals.freq_X, fq_limits[0]) : 0;
            index_power_band_acr_end = findIndex(psd_signals.freq_X, fq_limits[1]);

            for(int i=0; i < fqx_length; i++) {
                if(i >= index_power_band_acr_start && i <= index_power_band_acr_end) {
                    sum_acr += psd_signals.psd_X[i];
                    sum_ap += psd_signals.psd_Y[i];
                    sum_vt += psd_signals.psd_Z[i];
                }
            }

            // The cumulative sum runs over all bins from 0, while the 90% target uses only the
            // band power up to 5 Hz.
            index_acr90 = findIndex(cumSum(psd_signals.psd_X), 0.9 * sum_acr);
            index_ap90 = findIndex(cumSum(psd_signals.psd_Y), 0.9 * sum_ap);
            index_vt90 = findIndex(cumSum(psd_signals.psd_Z), 0.9 * sum_vt);

            double sef_acr = psd_signals.freq_X[index_acr90];
            double sef_ap = psd_signals.freq_Y[index_ap90];
            double sef_vt = psd_signals.freq_Z[index_vt90];

            return getDoubleArrayMean(new double[]{sef_acr, sef_ap, sef_vt});
        } catch (Exception e) {
            Log.e(TAG, "Exception in calculating spectral edge frequency" + e.toString(), e);
            Utils.appendErrorLog(TAG, "Exception in calculating spectral edge frequency");
            Utils.appendErrorLog(TAG, Log.getStackTraceString(e));
            return Double.NaN;
        }
    }

    /**
     * @param participant participant data (not used here)
     * @param psd_signals PSD and frequencies of all three axes
     * @param context not used here
     * @return
     */
    public static double getMedianFrequency (IParticipant participant, IMU_signals.PSD_signals psd_signals, Context context) {
        //Compute the median frequency of a signal's power spectrum, i.e. the frequency at which half of the signal's energy is located
        // to the left of this frequency and half to the right of it
        try {
            //get integrated PSD with Trapz function
            double[] medianfq_X_integrated = getDoubleArrayTrapz(psd_signals.freq_X, psd_signals.psd_X);
            double[] medianfq_Y_integrated = getDoubleArrayTrapz(psd_signals.freq_Y, psd_signals.psd_Y);
            double[] medianfq_Z_integrated = getDoubleArrayTrapz(psd_signals.freq_Z, psd_signals.psd_Z);

            // Total power is taken from the second-to-last entry, because the last cumulative
            // entry is always 0.
            double medianfq_X_integrated_half = 0.5 * medianfq_X_integrated[medianfq_X_integrated.length-2];    //-2, because the last entry of the cumulative trapz array is not filled
            double medianfq_Y_integrated_half = 0.5 * medianfq_Y_integrated[medianfq_Y_integrated.length-2];
            double medianfq_Z_integrated_half = 0.5 * medianfq_Z_integrated[medianfq_Z_integrated.length-2];

            //define median frequency as the frequency value that is between two trapz values,
            //which are closest to the 50%, in case, the value itself is not found
            int index_acr50 = findIndex(medianfq_X_integrated, medianfq_X_integrated_half);
            int index_ap50 = findIndex(medianfq_Y_integrated, medianfq_Y_integrated_half);
            int index_vt50 = findIndex(medianfq_Z_integrated, medianfq_Z_integrated_half);

            // The index found in the cumulative array is one bin behind the frequency it
            // integrates up to, since entry i covers up to freq[i+1].
            double mf_acr = psd_signals.freq_X[index_acr50];
            double mf_ap = psd_signals.freq_Y[index_ap50];
            double mf_vt = psd_signals.freq_Z[index_vt50];

            return getDoubleArrayMean(new double[]{mf_acr, mf_ap, mf_vt});
        } catch (Exception e) {
            Log.e(TAG, "Exception in calculating median frequency" + e.toString(), e);
            Utils.appendErrorLog(TAG, "Exception in calculating median frequency");
            Utils.appendErrorLog(TAG, Log.getStackTraceString(e));
            return Double.NaN;
        }
    }

    /**
     * @param evaluatedParameter
     * @return
     */
    public  static double getParameterScore(EvaluatedParameter evaluatedParameter) throws MathException {
        try {
            double score = 0;

            NormalDistributionImpl normalDistribution = new NormalDistributionImpl(evaluatedParameter.populationMean, evaluatedParameter.populationStdDev);
            double tempScore = normalDistribution.cumulativeProbability(evaluatedParameter.value);

            // "Positive" uses the upper tail and every other type the lower tail, e.g. mean 10, sd
            // 2, value 12 -> CDF ≈0.841, so "Positive" scores ≈0.159.
            if (evaluatedParameter.parameterType.equals("Positive")) {
                score = 1 - tempScore;
            }
            else if (evaluatedParameter.parameterType.equals("Negative")) {
                score = tempScore;
            }
            else {
                score = tempScore;
            }
            return score;

        } catch (MathException e) {
            //log this exception and return NaN
            Log.e(TAG, "Exception in calculating percentile FTSS score" + e.toString(), e);
            Utils.appendErrorLog(TAG, "Exception in calculating percentile FTSS score");
            Utils.appendErrorLog(TAG, Log.getStackTraceString(e));
            return Double.NaN;
        }

    }

    /**
     * @param struct
     * @return CoV = Coefficient of Variation, measure for the variability of movement
     */
    public static double getCoefficientVariation(ArrayList<Double> struct) {
        // Expressed in percent. A mean of 0 gives an infinite or NaN result.
        return getStandardDeviation(struct) / getDoubleArrayMean(struct) * 100;
    }

    /**
     * @param values
     * Calculate the mean of the differences between consecutive values
     * @return
     */
    public static double getJerk(ArrayList<Double> values) {
        ArrayList<Double> jerkTemp;
        double jerk;
        try {
            ArrayList<Double> jerkTemp2 = new ArrayList<Double>();
            // The loop stops at size-2, so the last difference, values[n-1]-values[n-2], is not
            // included.
            for (int i = 1; i < values.size()-1; i++) {
                jerkTemp2.add(values.get(i) - values.get(i-1));
            }
            //remove Nan from array to be safe
            jerkTemp = getNoNanArray(jerkTemp2);
            // A result of NaN means no valid differences were available.
            jerk = getDoubleArrayMean(jerkTemp);
            return jerk;
        } catch (Exception e) {
            Log.e(TAG, "Exception in calculating jerk" + e.toString(), e);
            Utils.appendErrorLog(TAG, "Exception in calculating jerk");
            Utils.appendErrorLog(TAG, Log.getStackTraceString(e));
            return Double.NaN;
        }
    }

    /**
     * @param input
     * @param indexLatency
     * @return
     */
    public static double[] get_angular_velocity_timepoint(double[] input, ArrayList<Integer> indexLatency) {
        double[] outputAngVel = new double[indexLatency.size()];
        try {
            for (int i = 0; i < indexLatency.size(); i++) {
                // If an index is out of range, the entries filled so far are kept and the rest
                // stay 0.
                outputAngVel[i] = input[indexLatency.get(i)];
            }
            return outputAngVel;
        } catch (Exception e) {
            Log.e(TAG, "Exception in calculating angular velocity at timepoint" + e.toString(), e);
            Utils.appendErrorLog(TAG, "angular velocity at timepoint");
            Utils.appendErrorLog(TAG, Log.getStackTraceString(e));
            return outputAngVel;
        }
    }

    /**
     * @param values
     * @return
     */
    public static double getSkewness(ArrayList<Double> values) {
        double skewness = 0;
        try {
            double mean = getDoubleArrayMean(values);
            double sd = 0;
            double cube = 0;

            // Central moments use division by n (population form).
            for (int i = 0; i < values.size(); i++) {
                sd += Math.pow((values.get(i) - mean), 2);
                cube += Math.pow((values.get(i) - mean), 3);
            }
            cube = cube / values.size();
            sd = sd / values.size();

            // A constant input gives 0/0 = NaN. The value 0 is returned only if an exception was
            // caught.
            skewness = cube / (float)Math.pow(sd, 1.5);
        } catch (Exception e) {
            Log.e(TAG, "Exception calculating skewness" + e.toString());
            Utils.appendErrorLog(TAG, "getSkewness, Exception calculating skewness");
            Log.e(TAG, "Exception: " + Log.getStackTraceString(e));
            Utils.appendErrorLog(TAG, Log.getStackTraceString(e));
        }
        return skewness;
    }
}
