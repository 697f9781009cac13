package Datas;

/**
 * Container bean holding a flag.
 */
public final class FlagHolder {
    /**
     * The flag is false by default, and this class only reads it.
     */
    private boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }


}
