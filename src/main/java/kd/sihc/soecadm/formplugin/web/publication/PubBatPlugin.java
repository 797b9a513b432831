/*
 * Runs the publication batch bill form: it numbers a new bill, switches between template mode and
 * attachment mode, keeps the two publication dates bounded by each other, and manages the list of
 * people to publish. The constructor fills per-instance maps, and the framework events
 * (preOpenForm, itemClick, propertyChanged) look up their handler by control key, form id or
 * property name. Choosing a template renders its rich text: customParamHandle gathers batch
 * fields, receiver rows and per-person data from HR services, and a scene-specific parser turns
 * them into text. The page cache carries state between events of the same page under the keys
 * "isChanged", "pubPerId" and "pubperid".
 */
package kd.sihc.soecadm.formplugin.web.publication;

import com.google.common.base.Joiner;
import com.google.common.collect.Maps;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.IBillView;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.sihc.soecadm.enums.PostPatterEnum;
import kd.sihc.soebs.business.domain.config.AppConfigService;
import kd.sihc.soebs.business.domain.integration.IntegrateDocSysService;
import kd.sihc.soebs.business.domain.tempmanage.impl.PublicityManageImpl;
import kd.sihc.soebs.business.queryservice.TempManageQueryService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.constants.TempManageConstants;
import kd.sihc.soebs.common.enums.TempManageEnum;
import kd.sihc.soebs.common.util.FormBizChangeUtils;
import kd.sihc.soecadm.business.application.external.HrcsBizDataPermissionService;
import kd.sihc.soecadm.business.application.service.operate.IOperateExecutionApplicationService;
import kd.sihc.soecadm.business.application.service.operate.impl.OperateExecutionApplicationService;
import kd.sihc.soecadm.business.application.service.publication.IPubBatApplicationService;
import kd.sihc.soecadm.business.application.service.publication.impl.PubBatApplicationService;
import kd.sihc.soecadm.business.domain.appremreg.service.PersonDomainService;
import kd.sihc.soecadm.business.queryservice.cadrefile.IQueryCadreFileQueryService;
import kd.sihc.soecadm.business.queryservice.cadrefile.impl.QueryCadreFileImplQueryServiceImpl;
import kd.sihc.soecadm.business.queryservice.publication.IPubQueryService;
import kd.sihc.soecadm.business.queryservice.publication.impl.PubQueryService;
import kd.sihc.soecadm.common.enums.publication.PubOperateEnum;
import kd.sihc.soecadm.common.utils.DateUtils;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;

/**
 * 公示批次-单据插件
 *
 */
public class PubBatPlugin extends AbstractFormPlugin implements BeforeF7SelectListener {

    /**
     * These services are created once when the class loads and are shared by every form instance,
     * unlike the handler maps below.
     */
    private static final IOperateExecutionApplicationService operateService = new OperateExecutionApplicationService();
    private static final IPubBatApplicationService pubBatApplicationService = new PubBatApplicationService();
    private static final IPubQueryService pubQueryService = new PubQueryService();
    /**
     * Template query service from the soebs ServiceFactory; it supplies the template F7 filter,
     * the template record and the template variables used in rendering.
     */
    private static final TempManageQueryService tempManageQueryService =
        ServiceFactory.getService(TempManageQueryService.class);
    private static final Log logger = LogFactory.getLog(PubBatPlugin.class);
    /**
     * Fetched from the soecadm ServiceFactory, not the soebs one imported above; it supplies the
     * admin-org and org permission filters for the person picker.
     */
    private static final HrcsBizDataPermissionService hrcsBizDataPermissionService =
        kd.sihc.soecadm.business.servicehelper.ServiceFactory.getService(
            HrcsBizDataPermissionService.class);

    // 处理函数绑定当前插件实例，因此按实例保存
    private final Map<String, Consumer<IFormView>> ITEM_CLICK_MAP = Maps.newHashMapWithExpectedSize(16);
    /**
     * Keyed by the id of the form being opened; preOpenForm calls the matching handler to set the
     * caption (and, for completed batches, the status) before the form is built.
     */
    private final Map<String, BiConsumer<DynamicObject, BillShowParameter>> LAB_MAP =
        Maps.newHashMapWithExpectedSize(16);
    /**
     * Keyed by property name; propertyChanged passes each handler only the new value of the first
     * change entry.
     */
    private final Map<String, Consumer<Object>> PROPERTY_CHANGE_MAP = new HashMap<>();
    /**
     * Changing any of these properties writes "isChanged"="1" to the page cache. pubstartdate and
     * pubenddate are also in PROPERTY_CHANGE_MAP, so both their date handler and the flag take
     * effect.
     */
    private final List<String> PROPERTY_CHANGE_TEMP_LIST = new ArrayList<>();
    /**
     * Clicking any of these items sets the "isChanged" flag. btn_del is also in ITEM_CLICK_MAP,
     * and the flag is written after its handler runs, even when the handler stops early with a
     * tip.
     */
    private final List<String> ADD_NEW_ENTRY_LIST = new ArrayList<>();

    /**
     * The method references capture this instance, which is why the maps are instance fields
     * filled here rather than static constants.
     */
    public PubBatPlugin() {
        // btn_add opens the person picker and btn_del removes the selected person rows; both
        // receive the current view.
        ITEM_CLICK_MAP.put("btn_add", this::addPubPerHandle);
        ITEM_CLICK_MAP.put("btn_del", this::delPubPerHandle);
        LAB_MAP.put("soecadm_pubbat_aldyinp", this::aldyInpHandle);
        LAB_MAP.put("soecadm_pubbat_aldycompl", this::aldyComplHandle);
        PROPERTY_CHANGE_MAP.put("pubstartdate", this::startDateHandle);
        PROPERTY_CHANGE_MAP.put("pubenddate", this::endDateHandle);
        PROPERTY_CHANGE_MAP.put("pubtmpl", this::tmplHandle);
        PROPERTY_CHANGE_TEMP_LIST.add("pubpername");
        PROPERTY_CHANGE_TEMP_LIST.add("pubperno");
        PROPERTY_CHANGE_TEMP_LIST.add("aposname");
        PROPERTY_CHANGE_TEMP_LIST.add("pubtitle");
        PROPERTY_CHANGE_TEMP_LIST.add("pubstartdate");
        PROPERTY_CHANGE_TEMP_LIST.add("pubenddate");
        PROPERTY_CHANGE_TEMP_LIST.add("pubinscorg");
        PROPERTY_CHANGE_TEMP_LIST.add("pubmode");
        PROPERTY_CHANGE_TEMP_LIST.add("pubscope");
        PROPERTY_CHANGE_TEMP_LIST.add("recdept");
        PROPERTY_CHANGE_TEMP_LIST.add("receiver");
        PROPERTY_CHANGE_TEMP_LIST.add("recphone");
        PROPERTY_CHANGE_TEMP_LIST.add("recemail");
        PROPERTY_CHANGE_TEMP_LIST.add("ispubtmpl");
        ADD_NEW_ENTRY_LIST.add("btn_del");//删除按钮
        ADD_NEW_ENTRY_LIST.add("add_entry");//新增分录按钮
        ADD_NEW_ENTRY_LIST.add("del_entry");//删除分录按钮
    }

    /**
     * Passed with the data entity to FormBizChangeUtils.setBizChanged in beforeClosed, just before
     * the close check runs.
     */
    private static final String[] UN_CHANGED_PROPS =
        {"pubper_id", "org", "billno", "pubstatus", "pubpername",
            "pubperno", "aposname"};

    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        super.preOpenForm(args);
        // Casts to BillShowParameter, so this plugin expects to be opened as a bill; any other
        // show parameter raises ClassCastException here.
        BillShowParameter formShowParameter = (BillShowParameter)args.getFormShowParameter();
        // 公示批次ID
        Object pkId = formShowParameter.getPkId();
        String formId = formShowParameter.getFormId();
        // 公示批次单据动态实体
        if (LAB_MAP.containsKey(formId)) {
            // Only form ids in LAB_MAP load the batch, because both caption handlers need its
            // billno; the primary key is cast to Long for the query.
            DynamicObject pubBat = pubQueryService.getPubBatById((Long)pkId);
            LAB_MAP.get(formId).accept(pubBat, formShowParameter);
        }

    }

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        //按钮
        this.addItemClickListeners("toolbar_operation");
        this.addItemClickListeners("toolbar_rec");
        this.addClickListeners("btn_view");
        //f7添加字段过滤
        BasedataEdit basedataEdit = this.getControl("pubtmpl");
        // This plugin is its own F7 listener, so beforeF7Select can restrict which templates the
        // pubtmpl field offers.
        basedataEdit.addBeforeF7SelectListener(this);

    }

    @Override
    public void beforeBindData(final EventObject eventObj) {
        super.beforeBindData(eventObj);
        // 根据是否集成公示系统显示推送按钮
        Boolean integrationOASys = IntegrateDocSysService.getInstance().isIntegrationPubSys();
        // The push-to-publication-system bar item and the enter-and-push button are shown only
        // when the integration service reports the publication system as integrated.
        this.getView()
            .setVisible(integrationOASys, PubOperateEnum.BAR_PUSHPUB.getCode(), PubOperateEnum.BTN_ENTERANDPUSH.getCode());
        //绑定单据编号
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        // An empty billno marks a new bill. Only on this first bind is a number drawn from the
        // soecadm_pubbat code rule and ispubtmpl defaulted from app config, so a saved bill keeps
        // its stored flag.
        if (StringUtils.isEmpty(dataEntity.getString("billno"))) {
            dataEntity.set("billno", CodeRuleServiceHelper.getNumber("soecadm_pubbat", dataEntity, null));
            dataEntity.set("ispubtmpl", AppConfigService.getInstance().getIsPubTmpl());//默认是否启用公示模板
            // 录入公示：列表选中的公示人员（pubper_id）及其组织
            String pubPerIds = this.getView().getFormShowParameter().getCustomParam("pubper_id");
            if (StringUtils.isNotEmpty(pubPerIds)) {
                List<Long> pubPerIdList =
                    Arrays.stream(pubPerIds.split(",")).map(Long::valueOf).collect(Collectors.toList());
                pubBatApplicationService.setValueHandle(this.getView(), pubPerIdList);
                this.getModel().setValue("org", pubQueryService.getPubPerByIdList(pubPerIdList).get(0).get("org"));
            }
        }
        // Template mode makes the template mandatory and hides the attachment panel and both save
        // items. Non-template mode makes it optional and hides the template panel and both preview
        // items.
        boolean isPubTmpl = dataEntity.getBoolean("ispubtmpl");
        BasedataEdit pubTmpl = this.getControl("pubtmpl");
        if (isPubTmpl) {
            pubTmpl.setMustInput(true);
            // A template id of 0 counts as no template chosen, so the preview button stays hidden
            // until a template is picked.
            long pubTmplId = this.getModel().getDataEntity(true).getLong("pubtmpl.id");
            this.getView().setVisible(0L != pubTmplId, "btn_view");//预览
            this.getView().setVisible(Boolean.FALSE, "flex_attachment", PubOperateEnum.BAR_SAVE.getCode(),
                PubOperateEnum.BTN_SAVE.getCode());
        } else {
            pubTmpl.setMustInput(false);
            // 把公示人员id以逗号分隔加入缓存
            String pubPerIdStr = dataEntity.getDynamicObjectCollection("per_entity").stream()
                .map(perEntry -> String.valueOf(perEntry.getLong("pubperid")))
                .collect(Collectors.joining(","));
            this.getPageCache().put("pubPerId", pubPerIdStr);
            //预览/历史预览，公示模板
            this.getView()
                .setVisible(Boolean.FALSE, "flex_pubtmpl", PubOperateEnum.BTN_PREVIEW.getCode(),
                    PubOperateEnum.BAR_PREVIEW.getCode());
        }
        // 设置时间控件显示范围
        dateHandle(dataEntity);
        // 获取并设置上级单据对应字段的值
        IFormView parentView = this.getView().getParentView();
        // The instanceof test already rejects null. Only a bill parent passes its org down,
        // through valueHandle.
        if (Objects.nonNull(parentView) && parentView instanceof IBillView) {//是单据
            valueHandle(parentView);
        }
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // Any non-null "openfromrec" custom parameter, whatever its value, hides advconap1, the
        // template panel and pubinscorg.
        Object openFromRec = formShowParameter.getCustomParam("openfromrec");
        if (openFromRec != null) {
            this.getView()
                .setVisible(Boolean.FALSE, "advconap1", "flex_pubtmpl", "pubinscorg");
        }
        // 设置单据的修改时间与创建时间
        setTimeLabel();
    }

    private void valueHandle(final IFormView parentView) {
        // Reads the parent bill's entity and copies only its org into this model through setValue.
        DynamicObject pubPer = parentView.getModel().getDataEntity(true);
        this.getModel().setValue("org", pubPer.get("org"));
    }

    /**
     * The pickers bound each other. A stored start date becomes the earliest date the end picker
     * allows, and a stored end date becomes the latest date the start picker allows. A missing
     * date leaves the other picker unbounded.
     */
    private void dateHandle(final DynamicObject dataEntity) {

        // 给公示开始截止日期控件设置最大最小日期
        Date startDate = this.getModel().getDataEntity(true).getDate("pubstartdate");
        Date endDate = this.getModel().getDataEntity(true).getDate("pubenddate");
        if (Objects.nonNull(startDate)) {
            DateEdit endDateEdit = this.getControl("pubenddate");
            endDateEdit.setMinDate(startDate);
        }
        if (Objects.nonNull(endDate)) {
            DateEdit startDateEdit = this.getControl("pubstartdate");
            startDateEdit.setMaxDate(endDate);
        }

        //设置控件显示
        Date createTime = dataEntity.getDate("createtime");
        Date modifyTime = dataEntity.getDate("modifytime");
        // Times are shown to the minute with the pattern yyyy-MM-dd HH:mm. The formatter is local
        // to this call.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        Label createTimeLbl = this.getControl("lbl_createtime");
        createTimeLbl.setText(simpleDateFormat.format(createTime));
        Label modifyTimeLbl = this.getControl("lbl_modifytime");
        modifyTimeLbl.setText(simpleDateFormat.format(modifyTime));
    }

    @Override
    public void propertyChanged(final PropertyChangedArgs args) {
        super.propertyChanged(args);
        String keyName = args.getProperty().getName();
        if (PROPERTY_CHANGE_MAP.containsKey(keyName)) {
            // Only index 0 of the change set is used. The mapped keys are header fields, so a
            // single change per event is expected.
            ChangeData changeData = args.getChangeSet()[0];
            Object newValue = changeData.getNewValue();
            PROPERTY_CHANGE_MAP.get(keyName).accept(newValue);
        }
        // A pubperid change clears the model's data-changed flag, so that change alone does not
        // leave the model marked as changed.
        if (HRStringUtils.equals(keyName, "pubperid")) {
            this.getModel().setDataChanged(false);
        }
        if (PROPERTY_CHANGE_TEMP_LIST.contains(keyName)) {
            // Same flag that itemClick and closedCallBack set; nothing in this class ever clears
            // it.
            this.getPageCache().put("isChanged", "1");//在缓存中添加是否模版字段发生了变化的数据
        }
    }

    /**
     * 跳转查看
     *
     * @param evt 事件
     */
    @Override
    public void click(final EventObject evt) {
        super.click(evt);

        // Opens soecadm_pubview modally in view status and passes this page's id. The close
        // callback key soecadm_pubview brings the returned text back through closedCallBack into
        // pubcontent_tag.
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setStatus(OperationStatus.VIEW);
        showParameter.setFormId("soecadm_pubview");
        showParameter.setCustomParam("pageId", this.getView().getPageId());
        showParameter
            .setCloseCallBack(new CloseCallBack(PubBatPlugin.class.getName(), "soecadm_pubview"));
        // The open style may be null; modal display is set only when one exists.
        Optional.ofNullable(showParameter.getOpenStyle()).ifPresent(style -> style.setShowType(ShowType.Modal));
        this.getView().showForm(showParameter);
    }

    /**
     * 单据点击事件
     *
     * @param evt 事件
     */
    @Override
    public void itemClick(final ItemClickEvent evt) {
        super.itemClick(evt);
        // Looks up the clicked item in the handler map, then checks separately whether the item
        // should set the change flag; an item can match both.
        if (ITEM_CLICK_MAP.containsKey(evt.getItemKey())) {
            ITEM_CLICK_MAP.get(evt.getItemKey()).accept(this.getView());
        }
        if (ADD_NEW_ENTRY_LIST.contains(evt.getItemKey())) {
            this.getPageCache().put("isChanged", "1");//在缓存中添加是否模版字段发生了变化的数据
        }
    }

    @Override
    public void afterDoOperation(final AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        OperationResult operationResult = args.getOperationResult();
        // Post-operation processing runs only for a present and successful result; a failed or
        // missing result skips it.
        if (Objects.nonNull(operationResult) && operationResult.isSuccess()) {
            operateService.pubBatOperationExecution(args, this.getView());
        }
    }

    @Override
    public void closedCallBack(final ClosedCallBackEvent evt) {
        super.closedCallBack(evt);
        // 完善公示人员
        if ("soecadm_pubperf7".equals(evt.getActionId())) {
            // 获取公示人员id
            ListSelectedRowCollection returnDataList = (ListSelectedRowCollection)evt.getReturnData();
            // An empty or null selection returns without touching the rows or the change flag.
            if (CollectionUtils.isEmpty(returnDataList)) {
                return;
            }
            // Each selected row's primary key is cast to Long; setValueHandle then adds those
            // people to the view.
            List<Long> pubPerIdList = returnDataList
                .stream()
                .map(selectedRow -> (Long)selectedRow.getPrimaryKeyValue())
                .collect(Collectors.toList());
            pubBatApplicationService.setValueHandle(this.getView(), pubPerIdList);
            //在缓存中添加是否模版字段发生了变化的数据
            this.getPageCache().put("isChanged", "1");
            return;
        }
        // 查看公示文本
        if ("soecadm_pubview".equals(evt.getActionId()) && Objects.nonNull(evt.getReturnData())) {
            this.getModel().setValue("pubcontent_tag", evt.getReturnData());
        }
    }

    /**
     * 重写关闭事件
     *
     * @param event 事件
     */
    @Override
    public void beforeClosed(BeforeClosedEvent event) {
        super.beforeClosed(event);
        // Sets skip-no-field on the close event, then passes UN_CHANGED_PROPS to setBizChanged
        // before the framework runs its close check.
        event.setSkipNoField(true);
        DynamicObject dataEntity = this.getModel().getDataEntity();
        FormBizChangeUtils.setBizChanged(dataEntity, UN_CHANGED_PROPS);

    }

    /**
     * 公示f7字段过滤
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String name = evt.getProperty().getName();
        // Only the pubtmpl field is filtered; other F7 fields keep their default lists.
        if ("pubtmpl".equals(name)) {
            //查询用户所在的行政组织树
            QFilter qFilterAdminOrg = tempManageQueryService.queryTplByAppAdminOrg();
            logger.info("PubBatPlugin.beforeF7Select.qFilterAdminOrg->{}", qFilterAdminOrg);
            // Combines a fixed use-scene id, enable "1", status "C" and use-scene template type
            // "1" with the admin-org filter from the template service.
            QFilter qFilter = new QFilter("usescene.id", "=", 1010L)
                .and("enable", "=", "1")
                .and("status", "=", "C")
                .and("usescene.tpltype", "=", "1")
                .and(qFilterAdminOrg);
            logger.info("PubBatPlugin.beforeF7Select.qFilter->{}", qFilter);
            ListShowParameter showParameter = (ListShowParameter)evt.getFormShowParameter();
            // setFilter replaces the list's filter with the combined one; the logs record the
            // admin-org part, the combined filter and the resulting list filters.
            showParameter.getListFilterParameter().setFilter(qFilter);
            logger.info("PubBatPlugin.beforeF7Select.getQFilters->{}",
                showParameter.getListFilterParameter().getQFilters());
        }
    }

    /**
     * 模板字段处理
     *
     * @param tmpl 模板
     */
    private void tmplHandle(Object tmpl) {
        //公示模板
        long pubTmplId = this.getModel().getDataEntity(true).getLong("pubtmpl.id");
        //未选模板时不能预览
        boolean isZero = 0L == pubTmplId;

        // The template id is read back from the model rather than from the handler argument. An id
        // of 0 means the template was cleared: preview is hidden and the rendered content is
        // emptied.
        this.getView().setVisible(!isZero, "btn_view");

        if (isZero) {
            this.getModel().setValue("pubcontent_tag", null);
        } else {
            // Starts from the fixed field labels. constructLabelVariablesMap then adds the scene's
            // template variables to the same map, and a variable with the same field name replaces
            // the fixed label.
            Map<String, String> map = Maps.newHashMapWithExpectedSize(16);
            //公示模板
            DynamicObject pubTmpl = tempManageQueryService.queryTemManageInfo(pubTmplId);
            //公示模板正文
            String documentTemplate = pubTmpl.getString("stylerichtext_tag");
            //使用场景
            Long useSceneId = pubTmpl.getDynamicObject("usescene").getLong("id");
            // The fixed labels are put in first so that template variables can override them.
            getPublicityFieldMap(map);
            //模板变量和名称(用于渲染)
            Map<String, String> labelVariableMap = constructLabelVariablesMap(useSceneId, map);
            //使用场景处理类
            PublicityManageImpl publicityManageParser =
                (PublicityManageImpl)ServiceFactory.getService(TempManageEnum.getValue(String.valueOf(useSceneId)));
            //渲染正文主题及不变动模块
            String pubContent =
                publicityManageParser.parseMessage(documentTemplate, customParamHandle(), labelVariableMap, null);
            //富文本内容
            this.getModel().setValue("pubcontent_tag", pubContent);
        }

    }

    /**
     * 截止日期处理
     *
     * @param endDate 截止日期
     */
    private void endDateHandle(Object endDate) {
        // With an end date, the start picker cannot go past it. When the end date is cleared, the
        // start picker's maximum is reset to the far-future bound written in the code.
        DateEdit startDateEdit = this.getControl("pubstartdate");
        if (Objects.nonNull(endDate)) {
            startDateEdit.setMaxDate((Date)endDate);
        } else {
            Date date = DateUtils.parseDate("2999-12-31", "yyyy-MM-dd");
            startDateEdit.setMaxDate(date);
        }
    }

    /**
     * 开始日期处理
     *
     * @param startDate 开始日期
     */
    private void startDateHandle(Object startDate) {
        // Mirror of endDateHandle: a start date becomes the end picker's minimum, and clearing it
        // resets the minimum to the early bound written in the code.
        DateEdit endDateEdit = this.getControl("pubenddate");
        if (Objects.nonNull(startDate)) {
            endDateEdit.setMinDate((Date)startDate);
        } else {
            Date date = DateUtils.parseDate("1900-01-01", "yyyy-MM-dd");
            endDateEdit.setMinDate(date);
        }
    }
    // ********设置标签业务函数

    /**
     * 已完成公示标签处理
     *
     * @param pubBat        公示批次单据动态实体
     * @param showParameter 单据显示参数
     */
    private void aldyComplHandle(DynamicObject pubBat, BillShowParameter showParameter) {
        // Completed batches open read-only; the caption is the loaded "已完成公示-%s" text filled with
        // the batch's billno.
        showParameter.setStatus(OperationStatus.VIEW);// 已完成公示，仅允许查看
        showParameter.setCaption(
            ResManager.loadKDString("已完成公示-%s", "PubBatPlugin_2", "sihc-soecadm-formplugin",
                new Object[] {pubBat.getString("billno")}));
    }

    /**
     * Sets only the caption ("已录入公示-%s" with billno) and leaves the status chosen by the caller.
     */
    private void aldyInpHandle(DynamicObject pubBat, BillShowParameter showParameter) {
        showParameter.setCaption(
            ResManager.loadKDString("已录入公示-%s", "PubBatPlugin_1", "sihc-soecadm-formplugin",
                new Object[] {pubBat.getString("billno")}));
    }

    /**
     * The delete needs at least one selected row and must leave at least one row. For example,
     * with 3 rows, selecting all 3 is refused with a tip, while selecting 2 deletes them.
     */
    private void delPubPerHandle(IFormView view) {
        EntryGrid entryGrid = view.getControl("per_entity");
        int[] selectRows = entryGrid.getSelectRows();
        if (0 == selectRows.length) {
            view.showTipNotification(
                ResManager.loadKDString("请选择要执行的数据。", "DelConvoApplicationService_0", "sihc-soecadm-business",
                    new Object[] {}));
            return;
        }
        DynamicObjectCollection existsPubPerList =
            view.getModel().getDataEntity(true).getDynamicObjectCollection("per_entity");
        // 不允许删除所有行
        if (selectRows.length == existsPubPerList.size()) {
            view.showTipNotification(
                ResManager.loadKDString("请至少保留一行数据。", "DelConvoApplicationService_0", "sihc-soecadm-business",
                    new Object[] {}));
            return;
        }
        // 把删除的公示人员id置于缓存中
        String pubPerIdStr = this.getPageCache().get("pubperid");
        List<String> delPubPerIdList = new ArrayList<>();
        if (HRStringUtils.isNotEmpty(pubPerIdStr)) {
            Collections.addAll(delPubPerIdList, pubPerIdStr.split(","));
        }
        // 记录选中行的公示人员id
        Arrays.stream(selectRows).forEach(row -> {
            // The ids must be read before deleteEntryRows runs, because the rows and their values
            // are gone afterwards.
            Long pubPerId = (Long)this.getModel().getValue("pubperid", row);
            delPubPerIdList.add(String.valueOf(pubPerId));
        });
        // skipNulls drops null list elements; the rows are deleted only after the cache is
        // written.
        this.getPageCache().put("pubperid", Joiner.on(',').skipNulls().join(delPubPerIdList));
        view.getModel().deleteEntryRows("per_entity", selectRows);

    }

    private void addPubPerHandle(IFormView view) {
        // Opens a multi-select list of soecadm_pubper people. The picker returns through
        // closedCallBack under the action id soecadm_pubperf7.
        ListShowParameter f7ShowParameter = ShowFormHelper.createShowListForm("soecadm_pubperf7", true, 2);
        ListFilterParameter filterParameter = new ListFilterParameter();
        DynamicObject dataEntity = view.getModel().getDataEntity(true);
        List<Object> pubPerIdList =
            dataEntity.getDynamicObjectCollection("per_entity").stream()
                .map(perEntry -> perEntry.get("pubperid")).collect(Collectors.toList());
        // Only people with activitystatus "0" in the bill's org who are not already on a row are
        // offered; the not-in list comes from the current pubperid values.
        QFilter qFilter = new QFilter("activitystatus", "=", "0")  //生效中的
            .and("id", "not in", pubPerIdList)
            .and("org.id", "=", Long.valueOf(dataEntity.getLong("org.id")));
        QFilter authOrgFilter = hrcsBizDataPermissionService.getUserAdminOrgF7Filter("soecadm_pubper",
            "authorg", "authentry.authorg");
        if (authOrgFilter != null) {
            // When a permission filter exists, it also admits rows whose adminorg is 0.
            authOrgFilter.or(new QFilter("perpositionentity.adminorg", "=", 0L));
        }
        // The permission and user-org filters are joined to the base filter, and the result is the
        // only filter added to the list parameter.
        qFilter.and(authOrgFilter);
        QFilter orgFilter = hrcsBizDataPermissionService.getUserOrgFilter("org");
        qFilter.and(orgFilter);
        filterParameter.getQFilters().add(qFilter);
        // The display form is switched to soebs_listf7maxselectn; the callback key stays
        // soecadm_pubperf7, which closedCallBack matches.
        f7ShowParameter.setFormId("soebs_listf7maxselectn");
        f7ShowParameter.setListFilterParameter(filterParameter);
        f7ShowParameter
            .setCloseCallBack(new CloseCallBack(PubBatPlugin.class.getName(), "soecadm_pubperf7"));
        view.showForm(f7ShowParameter);

    }

    /**
     * 构造模板变量正文标识和中文名称映射关系Map
     *
     * @return 标题、正文标识、名称
     */
    private Map<String, String> constructLabelVariablesMap(Long useSceneId, Map<String, String> map) {
        // Changes and returns the caller's map: for each template variable, its field name maps to
        // its display name, and later entries overwrite earlier ones with the same key.
        DynamicObject[] tempVariables = tempManageQueryService.getTempVariables(useSceneId);
        for (DynamicObject tempVariable : tempVariables) {
            map.put(tempVariable.getString("fieldname"),
                tempVariable.getString("name"));
        }
        return map;
    }

    /**
     * Fixed labels for the keys that customParamHandle and its helpers fill for each person and
     * receiver, plus pubtitle; template variables can replace any of them.
     */
    private void getPublicityFieldMap(Map<String, String> map) {
        map.put("fullname", "姓名");
        map.put("gender", "性别");
        map.put("birthdate", "出生年月");
        map.put("nation", "民族");
        map.put("poloutlook", "政治面貌");
        map.put("higedu", "最高学历");
        map.put("workdate", "参加工作日期");
        map.put("curposition", "现任岗位");
        map.put("appposition", "拟任岗位");
        map.put("accdepartment", "受理部门");
        map.put("accby", "受理人");
        map.put("accphone", "受理电话");
        map.put("accmailbox", "受理邮箱");
        map.put("pubtitle", "公示标题");
    }

    /**
     * 正文渲染自定义参数
     *
     * @return 参数
     */
    private Map<String, Object> customParamHandle() {
        // Builds the render parameters from the batch entity. The acc*, fullname and other person
        // keys line up with the labels from getPublicityFieldMap.
        DynamicObject pubBat = this.getModel().getDataEntity(true);
        Map<String, Object> map = Maps.newHashMapWithExpectedSize(16);
        map.put("parusescene", TempManageConstants.PUBLICITY_KEY);//用于渲染正文的使用场景
        map.put("partemmanage", pubBat.getLong("pubtmpl.id"));//用于渲染正文的模板管理id
        map.put("pubsigunit", pubBat.getString("pubinscorg"));
        map.put("pubtitle", pubBat.getString("pubtitle"));//公示标题
        // Each date is added as yyyy-MM-dd only when set; a missing date leaves its key out.
        Optional.ofNullable(pubBat.getDate("pubstartdate"))
            .ifPresent(startDate -> map.put("pubstartdate", DateFormatUtils.format(startDate, "yyyy-MM-dd")));
        Optional.ofNullable(pubBat.getDate("pubenddate"))
            .ifPresent(endDate -> map.put("pubenddate", DateFormatUtils.format(endDate, "yyyy-MM-dd")));
        // isedit is "0" (locked) when the integration is on and pushstatus is "1", or when it is
        // off and pubstatus is "3"; any other value gives "1". For example, no integration with
        // pubstatus "3" gives "0", and the save bar item is hidden.
        Boolean isPushOA = IntegrateDocSysService.getInstance().isIntegrationPubSys();
        if (isPushOA) {
            String pushStatus = pubBat.getString("pushstatus");
            map.put("isedit", "1".equals(pushStatus) ? "0" : "1");
        } else {
            String pubStatus = pubBat.getString("pubstatus");
            map.put("isedit", "3".equals(pubStatus) ? "0" : "1");
        }
        if("0".equals(map.get("isedit"))){ // 不允许再进行编辑时不显示暂存按钮
            this.getView().setVisible(Boolean.FALSE, PubOperateEnum.BAR_SAVE.getCode());
        }
        // Existing rich text is passed as "richtext" only when non-empty, so the parser receives
        // the current content alongside the template.
        if (StringUtils.isNotEmpty(pubBat.getString("pubcontent_tag"))) {
            map.put("richtext", pubBat.getString("pubcontent_tag"));//富文本输入
        }
        // 受理信息
        DynamicObjectCollection recEntryList = pubBat.getDynamicObjectCollection("rec_entity");
        if (CollectionUtils.isNotEmpty(recEntryList)) {
            // Each receiver row becomes one map. The localized receiver and recdept values are
            // read in the current locale; with no receiver rows, "accinfo" is left out.
            List<Map<String, Object>> recList = recEntryList.stream().map(recEntry -> {
                Map<String, Object> recMap = new HashMap<>();
                recMap.put("accphone", recEntry.getString("recphone"));
                recMap.put("accmailbox", recEntry.getString("recemail"));
                recMap.put("accby", recEntry.getLocaleString("receiver").getLocaleValue());
                recMap.put("accdepartment", recEntry.getLocaleString("recdept").getLocaleValue());
                return recMap;
            }).collect(Collectors.toList());
            map.put("accinfo", recList);
        }
        // 公示人员信息
        DynamicObjectCollection perEntryList = pubBat.getDynamicObjectCollection("per_entity");
        List<Long> pubPerIdList;
        // With no person rows, the single id comes from the parent view model's "id", so this path
        // needs a parent view.
        if (CollectionUtils.isEmpty(perEntryList)) {
            // 获取单据的公示人员
            Long pubPerId = (Long)this.getView().getParentView().getModel().getValue("id");
            pubPerIdList = Collections.singletonList(pubPerId);
        } else {
            // 获取批次录入的公示人员
            pubPerIdList = perEntryList.stream()
                .map(perEntry -> perEntry.getLong("pubperid"))
                .collect(Collectors.toList());
        }
        // Person records are loaded in one query by id list, and each becomes one map in
        // "accperinfo".
        List<DynamicObject> pubPerList = pubQueryService.getPubPerByIdList(pubPerIdList);
        List<Map<String, Object>> perMapList = pubPerList.stream()
            .map(pubPer -> {
                //申报库人员
                DynamicObject appRemPer = pubPer.getDynamicObject("appremper");
                Map<String, Object> perMap = new HashMap<>();
                perMap.put("fullname", pubPer.getString("fullname"));
                perMap.put("pernumber", pubPer.getString("fullnumber"));
                // Without an appremper record, only fullname and pernumber are filled; appposition
                // is skipped as well.
                if (Objects.isNull(appRemPer)) {
                    return perMap;
                }
                //人员类型
                String type = appRemPer.getString("type");
                // Type "0" takes data from HR person services and cadre files; any other type,
                // including null, uses the appremper record's own fields.
                if ("0".equals(type)) {
                    employeeHandle(appRemPer, perMap);
                } else {
                    outsiderHandle(appRemPer, perMap);
                }
                perMap.put("appposition", pubPer.getString("apositionname"));
                return perMap;
            })
            .collect(Collectors.toList());
        map.put("accperinfo", perMapList);
        return map;
    }

    /**
     * Fills gender, nation and highest education from the record's names, and shows the birth date
     * as the year only (pattern yyyy).
     */
    private void outsiderHandle(DynamicObject appRemPer, Map<String, Object> perMap) {
        //申报库人员性别
        perMap.put("gender", appRemPer.getString("gender.name"));
        // 民族
        perMap.put("nation", appRemPer.getString("nation.name"));
        // 最高学历
        perMap.put("higedu", appRemPer.getString("higedu.name"));
        // 出生日期
        Optional.ofNullable(appRemPer.getDate("birthyear"))
            .ifPresent(birthyear -> perMap.put("birthdate", DateUtils.getLocalDateStr(birthyear, "yyyy")));
    }

    /**
     * 人员类型为"雇员"的处理
     *
     * @param appRemPer 申报库-人员
     * @param perMap    人员信息Map
     */
    @SuppressWarnings("unchecked")
    private void employeeHandle(DynamicObject appRemPer, Map<String, Object> perMap) {
        //组织人事的任职
        List<Map<String, Object>> empposorgrelList =
            PersonDomainService.getListEmpposorgrels(appRemPer.getLong("employee.id"));
        //现任岗位
        StringBuilder aPositionNameStr = new StringBuilder();
        //根据公司分类任职经历数据
        Map<String, Map<String, String>> nameMap = Maps.newHashMapWithExpectedSize(16);
        //获取现任岗位字符串
        for (Map<String, Object> empposorgrel : empposorgrelList) {
            // Each position record is filed under its company and admin org.
            // generatePositionNameSB then joins them into one string, and the text after the last
            // "，" is cut off for curposition.
            String postPattern = (String)empposorgrel.get("apositiontype");
            //岗位信息生成
            generateAPositionName(empposorgrel, postPattern, nameMap);
        }
        //拼接现任岗位
        generatePositionNameSB(nameMap, aPositionNameStr);
        //档案数据
        IQueryCadreFileQueryService service = new QueryCadreFileImplQueryServiceImpl();
        // Whether the person has cadre files decides where the birthday comes from and which
        // highest-degree flag filters the education query.
        List<DynamicObject> cadreFileList = service.getCadreFileListByPersonId(appRemPer.getLong("person.id"));
        //人员基础信息
        Map<String, Object> personMap =
            (Map<String, Object>)HRMServiceHelper.invokeHRMPService("hrpi",
                "IHRPIPersonService", "getPersonBaseInfo",
                new Object[] {appRemPer.getLong("person.id")});
        //最高学历过滤
        QFilter eduFilter;
        //无档案数据时，取getPersonBaseInfo
        if (CollectionUtils.isEmpty(cadreFileList)) {
            // No cadre files: the birthday comes from person base info, and education rows are
            // filtered on ishighestdegree.
            Optional.ofNullable(personMap.get("birthday"))
                .ifPresent(birthday -> perMap.put("birthdate",
                    HRDateTimeUtils.format((Date)birthday, "yyyy-MM-dd")));
            eduFilter = new QFilter("ishighestdegree", "=", "1");
        } else {
            // 生日
            List<DynamicObject> cadFileNonTsPropList =
                service.getCadFileNonTsPropByPersonId(appRemPer.getLong("person.id"));
            // With cadre files, only the first non-time-series record's birthday is used, and
            // education rows are filtered on iscadrehighestdegree.
            if (CollectionUtils.isNotEmpty(cadFileNonTsPropList)) {
                Optional.ofNullable(cadFileNonTsPropList.get(0).getDate("birthday"))
                    .ifPresent(birthday -> perMap.put("birthdate",
                        HRDateTimeUtils.format(birthday, "yyyy-MM-dd")));
            }
            eduFilter = new QFilter("iscadrehighestdegree", "=", "1");
        }
        //人员过滤
        QFilter filter = new QFilter("person", "=", appRemPer.getLong("person.id"));
        // The political-status query runs first with the person-only filter; the education query
        // then adds the degree flag through filter.and(eduFilter).
        DynamicObject[] poloutlooks = (DynamicObject[])HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIPersonSyncService",
            "listFieldsFilterInfo", new Object[] {"politicalstatus", filter, "hrpi_perregion"});
        DynamicObject[] edus = (DynamicObject[])HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIPersonSyncService",
            "listFieldsFilterInfo", new Object[] {"education", filter.and(eduFilter), "hrpi_pereduexp"});
        // 性别
        perMap.put("gender", personMap.get("gender"));
        // 民族
        perMap.put("nation", personMap.get("folk"));
        // 首次参加工作日期
        Optional.ofNullable(personMap.get("beginservicedate"))
            .ifPresent(beginservicedate -> perMap.put("workdate",
                DateUtils.getLocalDateStr((Date)beginservicedate, "yyyy-MM-dd")));
        // 政治面貌
        if (ArrayUtils.isNotEmpty(poloutlooks) && Objects.nonNull(poloutlooks[0].getDynamicObject("politicalstatus"))) {
            // Only the first political-status record is used, and only when it holds a status
            // object.
            perMap.put("poloutlook",
                poloutlooks[0].getDynamicObject("politicalstatus").getString("name"));
        }
        // 最高学历
        if (ArrayUtils.isNotEmpty(edus) && Objects.nonNull(edus[0].getDynamicObject("education"))) {
            // Only the first education record is used, and only when it holds an education object.
            perMap.put("higedu", edus[0].getDynamicObject("education").getString("name"));
        }
        // 现任岗位
        perMap.put("curposition",
            HRStringUtils.substringBeforeLast(aPositionNameStr.toString(), "，"));
    }

    /**
     * 按集团及管理单位分级展示任职经历
     *
     * @param positionMap      岗位Map
     * @param positionNameSB 岗位名称拼接
     */
    private void generatePositionNameSB(Map<String, Map<String, String>> positionMap, StringBuilder positionNameSB) {
        // Each company adds its name, then each admin org's name followed by its position text
        // with the part after the last 、 removed, all joined by 、, then a trailing "，". Companies
        // and orgs follow HashMap order, not the order of the position records.
        positionMap.forEach((company, adminOrgMap) -> {
            //任职经历字符串
            positionNameSB.append(company);
            StringBuilder positionSB = new StringBuilder();
            adminOrgMap.forEach((adminorg, position) -> positionSB.append(adminorg)
                .append(HRStringUtils.substringBeforeLast(position, "、"))
                .append("、"));
            positionNameSB.append(HRStringUtils.substringBeforeLast(positionSB.toString(), "、")).append("，");
        });
    }

    /**
     * 提取岗位信息
     *
     * @param empposorgrel 任职经历
     * @param postPattern  任职类型：例如岗位等等
     * @param nameMap      存储信息Map
     */
    private void generateAPositionName(Map<String, Object> empposorgrel, String postPattern, Map<String, Map<String, String>> nameMap) {
        //集团组织
        String company = (String)empposorgrel.get("company");
        //行政组织
        String adminOrg = (String)empposorgrel.get("adminorg");
        // Creates the inner admin-org map the first time a company is seen.
        Map<String, String> orgMap = nameMap.get(company);
        if (orgMap == null) {
            orgMap = Maps.newHashMapWithExpectedSize(16);
            nameMap.put(company, orgMap);
        }
        String name = orgMap.get(adminOrg);
        StringBuilder stringBuilder = new StringBuilder();
        // A second record for the same company and admin org is appended after the earlier text
        // and a "，". For example, "P1" followed by "P2" gives "P1，P2".
        if (!HRStringUtils.isEmpty(name)) {
            stringBuilder.append(name).append("，");
        }
        //岗位信息
        String job = (String)empposorgrel.get("job");
        String stdPosition = (String)empposorgrel.get("stdposition");
        String position = (String)empposorgrel.get("position");
        // An empty position type returns before the put, so an existing entry stays unchanged and
        // a newly created company map may stay empty.
        if (HRStringUtils.isEmpty(postPattern)) {
            return;
        }
        // The position type picks the job, standard position or position field. If the chosen
        // field is empty, only the earlier text (with its trailing "，") is stored.
        if (HRStringUtils.equals(postPattern, PostPatterEnum.JOB.getNumber()) && !HRObjectUtils.isEmpty(job)) {
            stringBuilder.append(job);
        } else if (HRStringUtils.equals(postPattern, PostPatterEnum.STDPOSITION.getNumber()) && !HRObjectUtils.isEmpty(stdPosition)) {
            stringBuilder.append(stdPosition);
        } else if (HRStringUtils.equals(postPattern, PostPatterEnum.POSITION.getNumber()) && !HRObjectUtils.isEmpty(position)) {
            stringBuilder.append(position);
        }
        orgMap.put(adminOrg, stringBuilder.toString());
    }

    /**
     * 设置时间标签
     */
    private void setTimeLabel() {
        // Reads the times from model values and overwrites the labels that dateHandle already set
        // from the data entity, using the same minute-level pattern.
        Date createTime = (Date)this.getModel().getValue("createtime");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String createTimeString = sdf.format(createTime);

        Label createtimelabel = this.getView().getControl("lbl_createtime");
        createtimelabel.setText(createTimeString);

        Date modifyTime = (Date)this.getModel().getValue("modifytime");
        String modifyTimeString = sdf.format(modifyTime);

        Label modifylabel = this.getView().getControl("lbl_modifytime");
        modifylabel.setText(modifyTimeString);
    }
}
