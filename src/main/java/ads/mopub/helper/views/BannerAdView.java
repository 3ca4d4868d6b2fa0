package ads.mopub.helper.views;

import android.content.Context;

import com.mopub.mobileads.MoPubView;

/**
 * MoPub banner view whose refreshing follows its screen: pause() when the screen pauses,
 * resume() when it resumes.
 */
public class BannerAdView extends MoPubView
{
    public BannerAdView(Context context)
    {
        super(context);
    }

    /**
     * Stops the banner from refreshing while its screen is paused.
     */
    public void pause()
    {
        setAutorefreshEnabled(false);
    }

    /**
     * Lets the banner refresh again.
     */
    public void resume()
    {
        setAutorefreshEnabled(true);
    }
}
