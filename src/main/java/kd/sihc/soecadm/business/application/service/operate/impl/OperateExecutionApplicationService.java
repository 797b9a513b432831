/*
 * Runs after a publication batch operation succeeds. For save or submit it copies the preview
 * page's edited body onto the batch, marks a submitted batch, saves it, then updates the status of
 * every person on the batch and resets people removed from it. State is shared through the page
 * cache: pageId names the preview view, and pubperid holds a comma-separated list of removed
 * person ids, which is cleared once handled.
 */
package kd.sihc.soecadm.business.application.service.operate.impl;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.control.RichTextEditor;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soecadm.business.application.service.operate.IOperateExecutionApplicationService;
import kd.sihc.soecadm.business.queryservice.publication.impl.PubQueryService;
import kd.sihc.soecadm.common.enums.publication.PubOperateEnum;

/**
 * 公示批次保存（bar_save、btn_save）或提交（bar_submit）成功后（其他操作不写）：预览页（页面缓存 pageId）编辑的正文写回批次；
 * 提交时批次 pubstatus 为 "1"（已提交）；
 * 分录上的公示人员 activitystatus 为 "1"（已录入公示），提交时为 "2"（公示中），
 * 从分录删除的人员（页面缓存 pubperid）回到 "0"（待公示）。
 */
public class OperateExecutionApplicationService implements IOperateExecutionApplicationService {
    @Override
    public void pubBatOperationExecution(AfterDoOperationEventArgs args, IFormView view) {
        String operateKey = args.getOperateKey();
        boolean isSubmit = PubOperateEnum.BAR_SUBMIT.getCode().equals(operateKey);
        // Any other operate key returns before anything is read or saved.
        if (!isSubmit && !PubOperateEnum.BAR_SAVE.getCode().equals(operateKey)
            && !PubOperateEnum.BTN_SAVE.getCode().equals(operateKey)) {
            return;
        }
        DynamicObject pubBat = getPubBat(view);
        String previewPageId = view.getPageCache().get("pageId");
        // If no preview id is cached, or the view is not found, the stored body is left as it is.
        IFormView preview = previewPageId == null ? null : view.getView(previewPageId);
        if (preview != null) {
            pubBat.set("pubcontent_tag", ((RichTextEditor)preview.getControl("emailrichtext")).getText());
        }
        if (isSubmit) {
            pubBat.set("pubstatus", "1");
        }
        // The batch is saved first. The persons are then linked to its primary key.
        HRBaseServiceHelper.create("soecadm_pubbat").saveOne(pubBat);
        // Ids of the persons currently in per_entity. These get status "1" on save or "2" on
        // submit and are linked to this batch.
        List<Long> pubPerIdList = pubBat.getDynamicObjectCollection("per_entity").stream()
            .map(perEntry -> perEntry.getLong("pubperid")).collect(Collectors.toList());
        updatePubPer(pubPerIdList, isSubmit ? "2" : "1", pubBat.getPkValue());
        String delPubPerIdStr = view.getPageCache().get("pubperid");
        if (HRStringUtils.isNotEmpty(delPubPerIdStr)) {
            // For example, a cache of "11,12,13" with 12 still in the entries leaves [11,13],
            // which are set to "0" and unlinked with a null pubbatid. Removing current ids keeps a
            // person who was deleted and then re-added from being reset.
            List<Long> delIdList = Arrays.stream(delPubPerIdStr.split(",")).map(Long::valueOf).collect(Collectors.toList());
            delIdList.removeAll(pubPerIdList);
            updatePubPer(delIdList, "0", null);
            // Cleared so that a later save does not reset the same persons again.
            view.getPageCache().remove("pubperid");
        }
    }

    /**
     * On the soecadm_pubbat form its own data entity is used. Otherwise a pubbatid custom
     * parameter loads the batch by id, and without that parameter the parent view's data entity is
     * taken.
     */
    private DynamicObject getPubBat(IFormView view) {
        if ("soecadm_pubbat".equals(view.getEntityId())) {
            return view.getModel().getDataEntity(true);
        }
        Long pubBatId = view.getFormShowParameter().getCustomParam("pubbatid");
        return pubBatId != null ? new PubQueryService().getPubBatById(pubBatId)
            : view.getParentView().getModel().getDataEntity(true);
    }

    /**
     * An empty list returns with no query or save. Every loaded person gets the same status and
     * batch link, and all are saved in one call.
     */
    private void updatePubPer(List<Long> pubPerIdList, String activityStatus, Object pubBatId) {
        if (pubPerIdList.isEmpty()) {
            return;
        }
        List<DynamicObject> pubPerList = new PubQueryService().getPubPerByIdList(pubPerIdList);
        pubPerList.forEach(pubPer -> {
            pubPer.set("activitystatus", activityStatus);
            pubPer.set("pubbatid", pubBatId);
        });
        HRBaseServiceHelper.create("soecadm_pubper").save(pubPerList.toArray(new DynamicObject[0]));
    }
}
