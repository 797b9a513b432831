/*
 * Form plugin for the publication view sub-page. Before data binds, it embeds the
 * "soebs_tempreview" preview form in the "flex_temp" container and caches that page's id. The
 * preview receives the template scene, the template id, an edit flag and the rich text, all
 * derived from the publication batch. The batch is loaded from the "pubbatid" param when present,
 * otherwise it is taken from the parent view's data entity. After a download, the download
 * permission is checked and the batch is handed to DownloadPubApplication. A successful submit is
 * passed to the operate execution service.
 */
package kd.sihc.soecadm.formplugin.web.publication;

import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.EventObject;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.RichTextEditor;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.sihc.soebs.business.queryservice.TempManageQueryService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.constants.TempManageConstants;
import kd.sihc.soecadm.business.application.service.operate.IOperateExecutionApplicationService;
import kd.sihc.soecadm.business.application.service.operate.impl.OperateExecutionApplicationService;
import kd.sihc.soecadm.business.application.service.publication.impl.DownloadPubApplication;
import kd.sihc.soecadm.business.domain.repository.permission.PermissionRepository;
import kd.sihc.soecadm.business.queryservice.publication.IPubQueryService;
import kd.sihc.soecadm.business.queryservice.publication.impl.PubQueryService;
import kd.sihc.soecadm.business.util.OperateUtils;
import kd.sihc.soecadm.common.enums.publication.PubOperateEnum;

import org.apache.commons.lang3.StringUtils;

/**
 * 公示信息-页面-子单据：视图插件
 * 
 * */
public class PubViewPlugin extends AbstractFormPlugin {

    private static final IPubQueryService pubQueryService = new PubQueryService();

    private static final DownloadPubApplication downloadPubApplication = new DownloadPubApplication();

    /**
     * Obtained from ServiceFactory rather than constructed directly.
     */
    private static final TempManageQueryService tempManageQueryService =
        ServiceFactory.getService(TempManageQueryService.class);

    private static final IOperateExecutionApplicationService operateService =
        new OperateExecutionApplicationService();

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);

        // 注册按钮事件
        this.addItemClickListeners("toolbarap");
    }

    /**
     * 按钮分发
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);

        // 下载
        if (PubOperateEnum.BAR_DOWNLOAD.getCode().equals(args.getOperateKey())) {
            // Returns early when invokeOperate reports false, so the download is skipped.
            if (!OperateUtils.invokeOperate(this.getView(), PubOperateEnum.PERM_DOWNLOAD.getCode())) {
                return;
            }

            DynamicObject pubBat;
            Long pubBatId = this.getView().getFormShowParameter().getCustomParam("pubbatid");
            // The id param takes precedence; without it the parent view must exist, because its
            // data entity becomes the batch.
            if (Objects.nonNull(pubBatId)) {
                pubBat = pubQueryService.getPubBatById(pubBatId);
            } else {
                pubBat = this.getView().getParentView().getModel().getDataEntity(true);
            }

            AbstractOperate abstractOperate = (AbstractOperate)args.getSource();
            downloadPubApplication.downloadHandle(Collections.singletonList(pubBat), abstractOperate,
                this.getView());
        }
        // 提交
        else if (PubOperateEnum.BAR_SUBMIT.getCode().equals(args.getOperateKey())) {
            OperationResult operationResult = args.getOperationResult();
            // Runs only for a non-null, successful result; a failed or missing result skips the
            // follow-up.
            if (Objects.nonNull(operationResult) && operationResult.isSuccess()) {
                operateService.pubBatOperationExecution(args, this.getView());
            }
        }
    }

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        // 模板的展示，可编辑的内容
        tempShowHandle();
    }

    private void returnDataHandle() {
        // Finds the embedded preview through the page id cached by tempShowHandle, so it depends
        // on that method having run first; it then returns the text of the emailrichtext editor to
        // the parent.
        IFormView view = this.getView().getView(this.getPageCache().get("pageId"));
        RichTextEditor editor = view.getControl("emailrichtext");
        String textContent = editor.getText();
        this.getView().returnDataToParent(textContent);
    }

    /**
     * 页面模板展示处理，默认打开预览页面
     */
    private void tempShowHandle() {
        FormShowParameter showParameter = new FormShowParameter();
        // The preview itself always opens read-only; whether the content can be edited is decided
        // by the "isedit" param instead.
        showParameter.setStatus(OperationStatus.VIEW);
        showParameter.setFormId("soebs_tempreview");
        Optional.ofNullable(showParameter.getOpenStyle()).ifPresent(style -> {
            style.setTargetKey("flex_temp");
            style.setShowType(ShowType.InContainer);
        });

        showParameter.setCustomParams(customParamHandle());

        // The id is read before showForm and cached under "pageId" so the embedded view can be
        // looked up later.
        String pageId = showParameter.getPageId();
        this.getPageCache().put("pageId", pageId);
        this.getView().showForm(showParameter);
    }

    /**
     * 自定义参数处理
     *
     */
    private Map<String, Object> customParamHandle() {
        IFormView parentView = this.getView().getParentView();

        DynamicObject pubBat;
        Long pubBatId = this.getView().getFormShowParameter().getCustomParam("pubbatid");
        if (Objects.nonNull(pubBatId)) {
            pubBat = pubQueryService.getPubBatById(pubBatId);
        } else {
            pubBat = parentView.getModel().getDataEntity(true);
        }

        Map<String, Object> map = Maps.newHashMapWithExpectedSize(16);
        // 设置公示使用场景
        map.put("parusescene", TempManageConstants.PUBLICITY_KEY);
        // 设置公示使用的模板
        map.put("partemmanage", pubBat.getLong("pubtmpl.id"));

        // 提交审核和保存按钮显示处理
        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        String pubStatus = pubBat.getString("pubstatus");
        // Save and submit are both visible only when pubstatus is "0" and this page is not in VIEW
        // status; a pubstatus of "1" hides both.
        this.getView().setVisible(("0".equals(pubStatus)) && !OperationStatus.VIEW.equals(status),
            PubOperateEnum.BAR_SAVE.getCode(), PubOperateEnum.BAR_SUBMIT.getCode());

        // 设置富文本可编辑状态
        boolean isPermExists = PermissionRepository.getInstance()
            .checkOperatePermission("soecadm_pubbat", "QXX0009");
        // "isedit" is "1" only when pubstatus is "0", the permission check passes and the page is
        // not in VIEW status; any other combination gives "0".
        map.put("isedit", ((("0".equals(pubStatus)) && isPermExists && !OperationStatus.VIEW.equals(status)) ? "1"
            : "0"));

        // 富文本的展示
        if (StringUtils.isNotEmpty(pubBat.getString("pubcontent_tag"))) {
            map.put("richtext", pubBat.getString("pubcontent_tag"));
        }

        return map;
    }

}
