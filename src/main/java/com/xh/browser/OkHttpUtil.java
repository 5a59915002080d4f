/*
 * Maps a platform environment name to its server's base URL, using a properties file from the
 * app's assets that is read once.
 */
package com.xh.browser;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class OkHttpUtil {
    /**
     * Platform environment name = base URL of its school server.
     */
    private static final String ENVIRONMENTS = "environments.properties";
    private static Properties environments;

    /**
     * The base URL of the environment's server; null for an unknown environment.
     */
    public static synchronized String getUrl(String environment) {
        // Reads the file only on the first call; if reading fails, the empty Properties stays, so
        // every later lookup returns null and the file is not read again.
        if (environments == null) {
            environments = new Properties();
            // Needs MyApplication.onCreate to have run, since getInstance is null before that.
            try (InputStream in = MyApplication.getInstance().getAssets().open(ENVIRONMENTS)) {
                environments.load(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // A null name returns null without a lookup, since Properties rejects a null key.
        return environment == null ? null : environments.getProperty(environment);
    }
}
