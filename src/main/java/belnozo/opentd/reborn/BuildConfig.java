package belnozo.opentd.reborn;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "belnozo.opentd.reborn";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 595;
    public static final String VERSION_NAME = "5.2.595";
}
