/*
 * Mixin that cancels a list operation with a tip when more rows are selected than the fixed limit.
 */
package kd.sihc.soecadm.formplugin.web.common;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;

/**
 * 列表操作的选择数量校验：超过上限时提示并取消操作
 */
public interface ListSelectCountCheck {
    int MAX_SELECT_COUNT = 1000;

    default void listSelectCountCheck(IFormView view, BeforeDoOperationEventArgs args, ListSelectedRowCollection selectedRows) {
        // A null selection passes. The test is strictly greater, so 1000 rows pass and 1001 are
        // cancelled. The limit is put into the message's %s.
        if (selectedRows != null && selectedRows.size() > MAX_SELECT_COUNT) {
            view.showTipNotification(String.format(ResManager.loadKDString("最多可选择%s条数据执行。", "ActivityListCommon_0",
                "sihc-soecadm-formplugin"), MAX_SELECT_COUNT));
            args.setCancel(true);
        }
    }
}
