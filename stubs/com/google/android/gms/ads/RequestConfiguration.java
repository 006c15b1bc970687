// Stand-in for the Google Mobile Ads request configuration (ad services, see AdView): holds the
// maximum ad content rating.
package com.google.android.gms.ads;

public class RequestConfiguration {
    public static final String MAX_AD_CONTENT_RATING_G = "G";

    private final String maxAdContentRating;

    private RequestConfiguration(Builder builder) {
        maxAdContentRating = builder.maxAdContentRating;
    }

    public static class Builder {
        private String maxAdContentRating;

        public Builder setMaxAdContentRating(String rating) {
            maxAdContentRating = rating;
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration(this);
        }
    }
}
