package com.google.android.exoplayer2.trackselection;

/** Stand-in for ExoPlayer 2: the default track selector; it keeps its Parameters. */
public class DefaultTrackSelector extends TrackSelector {

    public static class Parameters {
        public final String preferredAudioLanguage;

        Parameters(String preferredAudioLanguage) {
            this.preferredAudioLanguage = preferredAudioLanguage;
        }

        public ParametersBuilder buildUpon() {
            return new ParametersBuilder(preferredAudioLanguage);
        }
    }

    public static class ParametersBuilder {
        private String preferredAudioLanguage;

        ParametersBuilder(String preferredAudioLanguage) {
            this.preferredAudioLanguage = preferredAudioLanguage;
        }

        public ParametersBuilder setPreferredAudioLanguage(String preferredAudioLanguage) {
            this.preferredAudioLanguage = preferredAudioLanguage;
            return this;
        }

        public Parameters build() {
            return new Parameters(preferredAudioLanguage);
        }
    }

    private Parameters parameters = new Parameters(null);

    public DefaultTrackSelector(TrackSelection.Factory adaptiveTrackSelectionFactory) {
    }

    public Parameters getParameters() {
        return parameters;
    }

    /**
     * The parameters are only stored and no track is reselected, whereas ExoPlayer's selector
     * applies them, picking the audio of the preferred language.
     */
    public void setParameters(Parameters parameters) {
        this.parameters = parameters;
    }
}
