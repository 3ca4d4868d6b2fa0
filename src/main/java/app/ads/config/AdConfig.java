/*
 * Ad configuration type exposing a single boolean query, isEnabled.
 */
package app.ads.config;

public class AdConfig
{
    public boolean isEnabled() { throw null; }
}
