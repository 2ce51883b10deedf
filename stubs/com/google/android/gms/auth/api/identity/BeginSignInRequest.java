package com.google.android.gms.auth.api.identity;

/**
 * Stand-in for One Tap's BeginSignInRequest, with its builder, its password options and its
 * Google ID token options.
 */
public class BeginSignInRequest {

    final String serverClientId;

    private BeginSignInRequest(Builder builder) {
        serverClientId = builder.tokenOptions != null ? builder.tokenOptions.serverClientId : null;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private GoogleIdTokenRequestOptions tokenOptions;

        /** Sets the password request options. */
        public Builder setPasswordRequestOptions(PasswordRequestOptions options) {
            // The options are dropped in this stub, while the real builder keeps them in the
            // request so One Tap can offer saved passwords.
            return this;
        }

        /** Sets the Google ID token request options. */
        public Builder setGoogleIdTokenRequestOptions(GoogleIdTokenRequestOptions options) {
            tokenOptions = options;
            return this;
        }

        public BeginSignInRequest build() {
            return new BeginSignInRequest(this);
        }
    }

    public static class PasswordRequestOptions {
        public static Builder builder() {
            return new Builder();
        }

        public static class Builder {
            /** Sets whether passwords are supported. */
            public Builder setSupported(boolean supported) {
                return this;
            }

            public PasswordRequestOptions build() {
                return new PasswordRequestOptions();
            }
        }
    }

    public static class GoogleIdTokenRequestOptions {
        private final String serverClientId;

        private GoogleIdTokenRequestOptions(String serverClientId) {
            this.serverClientId = serverClientId;
        }

        public static Builder builder() {
            return new Builder();
        }

        public static class Builder {
            private String serverClientId;

            /** Sets whether Google ID tokens are supported. */
            public Builder setSupported(boolean supported) {
                return this;
            }

            /** Sets the server's client id. */
            public Builder setServerClientId(String serverClientId) {
                this.serverClientId = serverClientId;
                return this;
            }

            /** Sets whether only accounts that already signed in are offered. */
            public Builder setFilterByAuthorizedAccounts(boolean filterByAuthorizedAccounts) {
                // The flag is ignored here, while the real builder keeps it so that One Tap offers
                // only accounts that signed in before.
                return this;
            }

            public GoogleIdTokenRequestOptions build() {
                return new GoogleIdTokenRequestOptions(serverClientId);
            }
        }
    }
}
