/*
 * Immutable result: both values are set once in the constructor and only read back through the
 * getters, so a result cannot change after it is built.
 */
package kd.sihc.soecadm.business.domain.personnelaffairs.personChange;

/**
 * 人事异动通知的结果：成功与否及失败信息
 */
public class PerChgResDto {
    private final boolean boolenRes;
    private final String errorInfo;

    public PerChgResDto(boolean boolenRes, String errorInfo) {
        this.boolenRes = boolenRes;
        this.errorInfo = errorInfo;
    }

    public boolean isBoolenRes() {
        return boolenRes;
    }

    public String getErrorInfo() {
        return errorInfo;
    }
}
