package kd.sdk.sihc.soecadm.extpoint;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 扩展点：录入页面的值转存到业务数据。默认实现不转存其他字段，扩展可补充映射。
 */
public interface InputPageObjectTransferService {
    /**
     * @param inputData 录入页面的数据
     * @param target    要写入的业务数据（记录或分录行）
     */
    default void transfer(DynamicObject inputData, DynamicObject target) {
    }
}
