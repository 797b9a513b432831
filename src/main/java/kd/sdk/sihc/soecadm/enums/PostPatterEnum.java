package kd.sdk.sihc.soecadm.enums;

/**
 * How a post is given: by standard position, by position or by job.
 */
public enum PostPatterEnum {
    STDPOSITION("0"),
    POSITION("1"),
    JOB("2");

    private final String number;

    PostPatterEnum(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
