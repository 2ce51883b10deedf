package com.google.firebase;

/**
 * Stand-in for FirebaseOptions, with its builder.
 */
public class FirebaseOptions {

    public final String applicationId;
    public final String gcmSenderId;
    public final String apiKey;
    public final String storageBucket;
    public final String databaseUrl;
    public final String projectId;

    private FirebaseOptions(Builder builder) {
        applicationId = builder.applicationId;
        gcmSenderId = builder.gcmSenderId;
        apiKey = builder.apiKey;
        storageBucket = builder.storageBucket;
        databaseUrl = builder.databaseUrl;
        projectId = builder.projectId;
    }

    public static class Builder {
        private String applicationId;
        private String gcmSenderId;
        private String apiKey;
        private String storageBucket;
        private String databaseUrl;
        private String projectId;

        public Builder setApplicationId(String applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        public Builder setGcmSenderId(String gcmSenderId) {
            this.gcmSenderId = gcmSenderId;
            return this;
        }

        public Builder setApiKey(String apiKey) {
            this.apiKey = apiKey;
            return this;
        }

        public Builder setStorageBucket(String storageBucket) {
            this.storageBucket = storageBucket;
            return this;
        }

        public Builder setDatabaseUrl(String databaseUrl) {
            this.databaseUrl = databaseUrl;
            return this;
        }

        public Builder setProjectId(String projectId) {
            this.projectId = projectId;
            return this;
        }

        public FirebaseOptions build() {
            // No field is checked here, while the real builder throws when the application id is
            // missing or blank.
            return new FirebaseOptions(this);
        }
    }
}
