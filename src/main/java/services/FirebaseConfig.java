/*
 * A plain mutable holder; every option is a public string, null until assigned.
 */
package services;

/**
 * The Firebase options read from the game settings.
 */
public class FirebaseConfig {
    public String applicationId;
    public String gcmSenderId;
    public String apiKey;
    public String projectId;
    public String databaseUrl;
    public String storageBucket;
}
