/*
 * Holds an age range and a nested CGGlobalAgeSignals, with a builder that gathers both as flat
 * fields and assembles them into one result. Both bounds start at -1 and keep that value when
 * never set. toJsonString serializes through Gson, so the nested signals appear as an object under
 * "ageSignals" next to the two bounds.
 */
package com.caltanix.sdk.compliancesuite.regionalcompliance;

import androidx.annotation.NonNull;

import com.caltanix.sdk.proguardkeep.Proguard;
import com.google.gson.Gson;

public class CGGlobalAgeComplianceResult implements Proguard {

    private int lowerBound = -1;
    private int upperBound = -1;
    private CGGlobalAgeSignals ageSignals;

    public int getLowerBound() {
        return lowerBound;
    }

    public void setLowerBound(int lowerBound) {
        this.lowerBound = lowerBound;
    }

    public int getUpperBound() {
        return upperBound;
    }

    public void setUpperBound(int upperBound) {
        this.upperBound = upperBound;
    }

    public CGGlobalAgeSignals getAgeSignals() {
        return ageSignals;
    }

    public void setAgeSignals(CGGlobalAgeSignals ageSignals) {
        this.ageSignals = ageSignals;
    }

    public String toJsonString(){
        // A new Gson with default settings is created per call, so null fields such as an unset
        // installID are left out of the output.
        Gson gson=new Gson();
        return gson.toJson(this);
    }

    public static Builder builder(){
        return new Builder();
    }

    @NonNull
    @Override
    public String toString() {
        return "CGGlobalAgeComplianceResult{" +
                "ageSignals=" + ageSignals +
                ", lowerBound=" + lowerBound +
                ", upperBound=" + upperBound +
                '}';
    }

    /**
     * The builder fields mirror the result and signal defaults; build can be called repeatedly,
     * and each call creates a fresh result and signals object from the current values.
     */
    public static class Builder {
        private int userStatus = -1;
        private int lowerBound = -1;
        private int upperBound = -1;
        private String installID;
        private String significantDate;

        public Builder setUserStatus(int userStatus) {
            this.userStatus = userStatus;
            return this;
        }

        public Builder setLowerBound(int lowerBound) {
            this.lowerBound = lowerBound;
            return this;
        }

        public Builder setUpperBound(int upperBound) {
            this.upperBound = upperBound;
            return this;
        }

        public Builder setInstallID(String installID) {
            this.installID = installID;
            return this;
        }

        public Builder setSignificantDate(String significantDate) {
            this.significantDate = significantDate;
            return this;
        }
        public CGGlobalAgeComplianceResult build() {
            CGGlobalAgeComplianceResult result=new CGGlobalAgeComplianceResult();
            result.setLowerBound(this.lowerBound);
            result.setUpperBound(this.upperBound);
            // Signals are attached even when none of their setters were called, so getAgeSignals
            // on a built result is never null.
            CGGlobalAgeSignals ageSignals=new CGGlobalAgeSignals();
            ageSignals.setUserStatus(this.userStatus);
            ageSignals.setInstallID(this.installID);
            ageSignals.setSignificantDate(this.significantDate);
            result.setAgeSignals(ageSignals);
            return result;
        }

    }
}
