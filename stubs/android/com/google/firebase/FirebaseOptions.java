// Stand-in for Firebase's FirebaseOptions (the real messaging needs the real Play services): the app's Firebase keys.
package com.google.firebase;

public final class FirebaseOptions {

    private final String apiKey;
    private final String applicationId;
    private final String gcmSenderId;

    private FirebaseOptions(Builder builder) {
        this.apiKey = builder.apiKey;
        this.applicationId = builder.applicationId;
        this.gcmSenderId = builder.gcmSenderId;
    }

    @Override
    public String toString() {
        return "FirebaseOptions{applicationId=" + applicationId + ", gcmSenderId=" + gcmSenderId
                + ", apiKey set=" + (apiKey != null && !apiKey.isEmpty()) + "}";
    }

    public static final class Builder {

        private String apiKey;
        private String applicationId;
        private String gcmSenderId;

        public Builder setApiKey(String apiKey) {
            this.apiKey = apiKey;
            return this;
        }

        public Builder setApplicationId(String applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        public Builder setGcmSenderId(String gcmSenderId) {
            this.gcmSenderId = gcmSenderId;
            return this;
        }

        /**
         * Any or no values build here, while the real builder throws when no application id is
         * set.
         */
        public FirebaseOptions build() {
            return new FirebaseOptions(this);
        }
    }
}
