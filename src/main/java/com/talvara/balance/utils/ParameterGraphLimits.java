/*
 * Holds a mean and the values one to four standard deviations below and above it. All values start
 * as NaN until they are set. setSTD derives every band from the mean stored at the time it is
 * called, so the mean must be set first; setValues calls the two setters in that order. For
 * example, mean 10 and std 2 give twoStd 4, meanminustwostd 6 and meanplusfourstd 18.
 */
package com.talvara.balance.utils;

public class ParameterGraphLimits {
    double mean;
    double oneStd;
    double twoStd;
    double threeStd;
    double fourStd;
    double meanminusonestd;
    double meanminustwostd;
    double meanminusthreestd;
    double meanminusfourstd;
    double meanplusonestd;
    double meanplustwostd;
    double meanplusthreestd;
    double meanplusfourstd;

    /**
     * NaN marks values that have not been set. Any band computed from a NaN mean or std is also
     * NaN.
     */
    public ParameterGraphLimits(){
        mean=Double.NaN;
        oneStd=Double.NaN;
        twoStd=Double.NaN;
        threeStd=Double.NaN;
        fourStd=Double.NaN;
        meanminusonestd=Double.NaN;
        meanminustwostd=Double.NaN;
        meanminusthreestd=Double.NaN;
        meanminusfourstd=Double.NaN;
        meanplusonestd=Double.NaN;
        meanplustwostd=Double.NaN;
        meanplusthreestd=Double.NaN;
        meanplusfourstd=Double.NaN;

    }

    public double getMean() {
        return mean;
    }

    /**
     * The mean is set before the std because setSTD reads this.mean.
     */
    public void setValues(double mean, double std){
        setMean(mean);
        setSTD(std);
    }

    /**
     * This does not recompute the bands, so calling it after setSTD leaves the bands based on the
     * old mean.
     */
    public void setMean(double mean) {
        this.mean = mean;
    }

    /**
     * Each multiple is a plain product of the one-std value. A negative std swaps which bands lie
     * above and below the mean.
     */
    public void setSTD( double ONEstd) {
        this.oneStd=ONEstd;
        this.twoStd=oneStd*2;
        this.threeStd=oneStd*3;
        this.fourStd=oneStd*4;

        this.meanminusonestd=mean-oneStd;
        this.meanminustwostd=mean-twoStd;
        this.meanminusthreestd=mean-threeStd;
        this.meanminusfourstd=mean-fourStd;

        this.meanplusonestd=mean+oneStd;
        this.meanplustwostd=mean+twoStd;
        this.meanplusthreestd=mean+threeStd;
        this.meanplusfourstd=mean+fourStd;

    }

    public double getOneStd() {
        return oneStd;
    }

    public double getTwoStd() {
        return twoStd;
    }

    public double getThreeStd() {
        return threeStd;
    }

    public double getFourStd() {
        return fourStd;
    }

    public double getMeanminusonestd() {
        return meanminusonestd;
    }

    public double getMeanminustwostd() {
        return meanminustwostd;
    }

    public double getMeanminusthreestd() {
        return meanminusthreestd;
    }

    public double getMeanminusfourstd() {
        return meanminusfourstd;
    }

    public double getMeanplusonestd() {
        return meanplusonestd;
    }

    public double getMeanplustwostd() {
        return meanplustwostd;
    }

    public double getMeanplusthreestd() {
        return meanplusthreestd;
    }

    public double getMeanplusfourstd() {
        return meanplusfourstd;
    }
}
