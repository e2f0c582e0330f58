package config;

/**
 * A feature's settings as the remote configuration holds them.
 */
public class RemoteFeatureConfiguration {
}
