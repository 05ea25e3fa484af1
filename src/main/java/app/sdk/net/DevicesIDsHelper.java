package app.sdk.net;

/**
 * The makers, upper case, whose OAID comes from a bound vendor service (see app.net.OaidTask).
 */
public class DevicesIDsHelper {
    public static final String[] knownBrands = {"HUAWEI"};
}
