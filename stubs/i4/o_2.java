package i4;

/**
 * Stand-in for FirebaseOptions, with its builder b_2.
 */
public class o_2 {

    public final String applicationId;
    public final String gcmSenderId;
    public final String apiKey;
    public final String storageBucket;
    public final String databaseUrl;
    public final String projectId;

    private o_2(b_2 builder) {
        applicationId = builder.applicationId;
        gcmSenderId = builder.gcmSenderId;
        apiKey = builder.apiKey;
        storageBucket = builder.storageBucket;
        databaseUrl = builder.databaseUrl;
        projectId = builder.projectId;
    }

    public static class b_2 {
        private String applicationId;
        private String gcmSenderId;
        private String apiKey;
        private String storageBucket;
        private String databaseUrl;
        private String projectId;

        public b_2 c(String applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        public b_2 e(String gcmSenderId) {
            this.gcmSenderId = gcmSenderId;
            return this;
        }

        public b_2 b(String apiKey) {
            this.apiKey = apiKey;
            return this;
        }

        public b_2 f(String storageBucket) {
            this.storageBucket = storageBucket;
            return this;
        }

        public b_2 d(String databaseUrl) {
            this.databaseUrl = databaseUrl;
            return this;
        }

        public b_2 g(String projectId) {
            this.projectId = projectId;
            return this;
        }

        public o_2 a() {
            return new o_2(this);
        }
    }
}
