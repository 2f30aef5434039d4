/*
 * An immutable pass or fail outcome with a detail string. Passed results carry an empty string;
 * failed results carry the given info.
 */
package com.obraria.check;

public class CheckResult {

    private final boolean failed;
    private final String info;

    private CheckResult(boolean failed, String info) {
        this.failed = failed;
        this.info = info;
    }

    public static CheckResult passed() {
        return new CheckResult(false, "");
    }

    public static CheckResult failed(String info) {
        return new CheckResult(true, info);
    }

    public boolean isFailed() {
        return failed;
    }

    public String getInfo() {
        return info;
    }
}
