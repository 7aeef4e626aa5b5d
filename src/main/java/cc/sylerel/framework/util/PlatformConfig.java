/*
 * Lazily created singleton that holds the assets properties file, read once as UTF-8. Lookups fall
 * back to the caller's default.
 */
package cc.sylerel.framework.util;

import java.io.InputStream;
import java.util.Properties;

import cc.sylerel.framework.utils.x;

/**
 * 平台配置：assets/akconfig.properties
 */
public class PlatformConfig {
    public static final String FILE = "akconfig.properties";
    private static PlatformConfig sInstance;
    private final Properties mData = new Properties();

    /**
     * synchronized so that concurrent first calls build only one instance.
     */
    public static synchronized PlatformConfig getInstance() {
        if (sInstance == null) {
            sInstance = new PlatformConfig();
        }
        return sInstance;
    }

    private PlatformConfig() {
        try (InputStream in = x.app().getAssets().open(FILE)) {
            mData.load(new java.io.InputStreamReader(in, "UTF-8"));
        } catch (Exception e) {
            // A missing or unreadable file leaves the properties empty, so every getData returns
            // def.
            AKLogUtil.e("PlatformConfig: " + e);
        }
    }

    public String getData(String key, String def) {
        return mData.getProperty(key, def);
    }
}
