// Stand-in for ExoPlayer 2.9's DefaultTrackSelector (com.google.android.exoplayer2.trackselection),
// which no package registry serves in this API: the stand-in player selects no tracks, so the
// selection constraints are accepted and not used.
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector {
    public static final class Parameters {
        private Parameters() {
        }
    }

    public static final class ParametersBuilder {
        public ParametersBuilder setPreferredAudioLanguage(String preferredAudioLanguage) {
            return this;
        }

        public ParametersBuilder setPreferredTextLanguage(String preferredTextLanguage) {
            return this;
        }

        public ParametersBuilder setSelectUndeterminedTextLanguage(boolean selectUndeterminedTextLanguage) {
            return this;
        }

        public ParametersBuilder setDisabledTextTrackSelectionFlags(int disabledTextTrackSelectionFlags) {
            return this;
        }

        public ParametersBuilder setForceLowestBitrate(boolean forceLowestBitrate) {
            return this;
        }

        public ParametersBuilder setAllowMixedMimeAdaptiveness(boolean allowMixedMimeAdaptiveness) {
            return this;
        }

        public ParametersBuilder setAllowNonSeamlessAdaptiveness(boolean allowNonSeamlessAdaptiveness) {
            return this;
        }

        public ParametersBuilder setMaxVideoSize(int maxVideoWidth, int maxVideoHeight) {
            return this;
        }

        public ParametersBuilder setMaxVideoBitrate(int maxVideoBitrate) {
            return this;
        }

        public ParametersBuilder setExceedVideoConstraintsIfNecessary(boolean exceedVideoConstraintsIfNecessary) {
            return this;
        }

        public ParametersBuilder setExceedRendererCapabilitiesIfNecessary(
                boolean exceedRendererCapabilitiesIfNecessary) {
            return this;
        }

        public ParametersBuilder setViewportSize(int viewportWidth, int viewportHeight,
                boolean viewportOrientationMayChange) {
            return this;
        }

        /**
         * Each build returns the same empty Parameters whatever was set, unlike ExoPlayer, whose
         * Parameters keep the builder's values and whose setParameters makes the player select
         * tracks again.
         */
        public Parameters build() {
            return new Parameters();
        }
    }

    public DefaultTrackSelector(AdaptiveTrackSelection.Factory adaptiveTrackSelectionFactory) {
    }

    public void setParameters(Parameters parameters) {
    }
}
