/*
 * Exposes a static AdManager instance through getInstance, plus an AdConfig accessor.
 */
package app.ads;

import app.ads.config.AdConfig;

public class AdManager
{
    private static AdManager instance;

    public static AdManager getInstance()
    {
        return instance;
    }

    public AdConfig getConfig() { throw null; }


}
