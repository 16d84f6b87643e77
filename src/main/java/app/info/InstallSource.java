package app.info;

/**
 * Represents installation source of the app.
 */
public enum InstallSource {
    /**
     * These codes are what toString returns, so changing one changes every place the enum is
     * printed.
     */
    DEVELOPER(1),
    USER_SIDELOAD(2),
    TEST_DISTRIBUTION(3),
    APP_STORE(4);
    private final int code;
    InstallSource(int code){
        this.code = code;
    }

    /**
     * Returns the installation source code.
     *
     */
    public int getCode(){
        return this.code;
    }

    /**
     * Maps an installer package name to an InstallSource.
     * A null package is treated as a development install; any other value
     * is treated as an app store install.
     *
     * @param installSourcePackage the installer package name
     * @return InstallSource enum for the installing source.
     */
    public static InstallSource fromInstallerPackage(String installSourcePackage) {
        // Only DEVELOPER or APP_STORE can come out of this method. An empty installer name still
        // counts as APP_STORE.
        if(installSourcePackage != null){
            return APP_STORE;
        }
        else{
            return DEVELOPER;
        }
    }

    /**
     * Prints the numeric code, e.g. "4" for APP_STORE, so valueOf cannot parse this output back.
     */
    @Override
    public String toString(){
        return Integer.toString(this.code);
    }
}
