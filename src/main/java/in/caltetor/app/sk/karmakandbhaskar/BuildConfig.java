package in.caltetor.app.sk.karmakandbhaskar;

/**
 * The build's facts, as the manifest gives them. Device reads these fields by reflection.
 */
public final class BuildConfig {
    public static final String APPLICATION_ID = "in.caltetor.app.sk.karmakandbhaskar";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0";
}
