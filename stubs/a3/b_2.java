package a3;

/**
 * Stand-in for One Tap's BeginSignInRequest, with its builder a_2, its password options e_2 and
 * its Google ID token options b_3.
 */
public class b_2 {

    final String serverClientId;

    private b_2(a_2 builder) {
        serverClientId = builder.tokenOptions != null ? builder.tokenOptions.serverClientId : null;
    }

    public static a_2 q() {
        return new a_2();
    }

    public static class a_2 {
        private b_3 tokenOptions;

        /** Sets the password request options. */
        public a_2 f(e_2 options) {
            return this;
        }

        /** Sets the Google ID token request options. */
        public a_2 c(b_3 options) {
            tokenOptions = options;
            return this;
        }

        public b_2 a() {
            return new b_2(this);
        }
    }

    public static class e_2 {
        public static a_2 q() {
            return new a_2();
        }

        public static class a_2 {
            /** Sets whether passwords are supported. */
            public a_2 b(boolean supported) {
                return this;
            }

            public e_2 a() {
                return new e_2();
            }
        }
    }

    public static class b_3 {
        private final String serverClientId;

        private b_3(String serverClientId) {
            this.serverClientId = serverClientId;
        }

        public static a_2 q() {
            return new a_2();
        }

        public static class a_2 {
            private String serverClientId;

            /** Sets whether Google ID tokens are supported. */
            public a_2 d(boolean supported) {
                return this;
            }

            /** Sets the server's client id. */
            public a_2 c(String serverClientId) {
                this.serverClientId = serverClientId;
                return this;
            }

            /** Sets whether only accounts that already signed in are offered. */
            public a_2 b(boolean filterByAuthorizedAccounts) {
                return this;
            }

            public b_3 a() {
                return new b_3(serverClientId);
            }
        }
    }
}
