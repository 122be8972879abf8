package com.google.android.play.agesignals;

import java.util.Date;

/** Part of the Play Age Signals stand-in: the user's age signals; every field may be missing. */
public class AgeSignalsResult {
    private final Integer userStatus;
    private final String installId;
    private final Date mostRecentApprovalDate;
    private final Integer ageLower;
    private final Integer ageUpper;

    private AgeSignalsResult(Builder builder) {
        userStatus = builder.userStatus;
        installId = builder.installId;
        mostRecentApprovalDate = builder.mostRecentApprovalDate;
        ageLower = builder.ageLower;
        ageUpper = builder.ageUpper;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Integer userStatus() {
        return userStatus;
    }

    public String installId() {
        return installId;
    }

    public Date mostRecentApprovalDate() {
        return mostRecentApprovalDate;
    }

    public Integer ageLower() {
        return ageLower;
    }

    public Integer ageUpper() {
        return ageUpper;
    }

    @Override
    public String toString() {
        return "AgeSignalsResult{userStatus=" + userStatus + ", ageLower=" + ageLower + ", ageUpper=" + ageUpper + "}";
    }

    public static class Builder {
        private Integer userStatus;
        private String installId;
        private Date mostRecentApprovalDate;
        private Integer ageLower;
        private Integer ageUpper;

        public Builder setUserStatus(Integer userStatus) {
            this.userStatus = userStatus;
            return this;
        }

        public Builder setInstallId(String installId) {
            this.installId = installId;
            return this;
        }

        public Builder setMostRecentApprovalDate(Date date) {
            this.mostRecentApprovalDate = date;
            return this;
        }

        public Builder setAgeLower(int ageLower) {
            this.ageLower = ageLower;
            return this;
        }

        public Builder setAgeUpper(int ageUpper) {
            this.ageUpper = ageUpper;
            return this;
        }

        public AgeSignalsResult build() {
            return new AgeSignalsResult(this);
        }
    }
}
