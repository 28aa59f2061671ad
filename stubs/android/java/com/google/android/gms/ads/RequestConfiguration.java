// Stands in for the ad service's request configuration.
package com.google.android.gms.ads;

import java.util.List;

public class RequestConfiguration {
    public static final int TAG_FOR_UNDER_AGE_OF_CONSENT_FALSE = 0;
    public static final int TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE = 1;
    public static final int TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE = 1;
    public static final String MAX_AD_CONTENT_RATING_PG = "PG";
    public static final String MAX_AD_CONTENT_RATING_MA = "MA";

    List<String> testDeviceIds;
    int tagForUnderAgeOfConsent = -1;
    int tagForChildDirectedTreatment = -1;
    String maxAdContentRating = "";

    public static class Builder {
        private final RequestConfiguration c = new RequestConfiguration();

        public Builder setTestDeviceIds(List<String> ids) {
            c.testDeviceIds = ids;
            return this;
        }

        public Builder setTagForUnderAgeOfConsent(int tag) {
            c.tagForUnderAgeOfConsent = tag;
            return this;
        }

        public Builder setTagForChildDirectedTreatment(int tag) {
            c.tagForChildDirectedTreatment = tag;
            return this;
        }

        public Builder setMaxAdContentRating(String rating) {
            c.maxAdContentRating = rating;
            return this;
        }

        /**
         * build hands out the builder's one instance, so setters called afterwards still change
         * it, unlike the library, whose configurations stay fixed once built.
         */
        public RequestConfiguration build() {
            return c;
        }
    }
}
