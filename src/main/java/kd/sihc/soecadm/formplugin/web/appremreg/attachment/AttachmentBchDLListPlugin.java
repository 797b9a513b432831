/*
 * Collects attachments for the records whose ids arrive in the "appremregids" custom parameter,
 * then lets the user download them as one package through a background job. afterCreateNewData
 * gathers the base attachments and any extras from the IAttachmentDownloadService extension point.
 * It stores them in the page cache under "attinfo" and fills one entry row per id. afterBindData
 * hides activity checkboxes that have no data and sets captions on the four folder-layout radio
 * options. click reads the cached list written at creation, keeps only attachments that still
 * exist and match the chosen activities, and dispatches the job; closedCallBack downloads the URL
 * the job returns.
 */
package kd.sihc.soecadm.formplugin.web.appremreg.attachment;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.container.Container;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.RadioEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.JobType;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.form.JobForm;
import kd.bos.schedule.form.JobFormInfo;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.sdk.sihc.soecadm.business.servicehelper.ServiceFactory;
import kd.sdk.sihc.soecadm.extpoint.IAttachmentDownloadService;
import kd.sdk.sihc.soecadm.extpoint.impl.AttachmentDownloadServiceImpl;
import kd.sihc.soecadm.business.application.service.allattachmentdownload.AllAttachmentDownloadApplicationService;
import kd.sihc.soecadm.business.queryservice.AppRemRegQueryService;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 附件批量下载列表页面
 */
public class AttachmentBchDLListPlugin extends AbstractFormPlugin {

    /**
     * Bill types of batch dispatch documents; when filtering in click, attachments from either
     * type count as belonging to the soecadm_waitdisp activity.
     */
    public static final ImmutableList<String> dispNumList = ImmutableList.of("soecadm_dispbatchnooa","soecadm_dispbatchoa","soecadm_dispbatch");

    /**
     * Keys of the activity checkboxes. Each key is a boolean model property read in click, a
     * control key hidden in afterBindData, and a value compared with an attachment's "FBillType".
     */
    private static final List<String> activityList = ImmutableList.of("soecadm_motion" ,"soecadm_demrec",
            "soecadm_reviewfile", "soecadm_personalrep", "soecadm_solicitsup", "soecadm_complaintrep",
            "soecadm_invrecord", "soecadm_discdeci", "soecadm_pubper", "soecadm_outaudit", "soecadm_intconvo",
            "soecadm_convo", "soecadm_waitdisp", "soecadm_announce");


    /**
     * Static, so one instance is shared by every form instance of this plugin.
     */
    private static final AllAttachmentDownloadApplicationService attService = ServiceFactory.getService(AllAttachmentDownloadApplicationService.class);

    private static final AppRemRegQueryService appRemRegQueryService = ServiceFactory.getService(AppRemRegQueryService.class);

    private static final Log log = LogFactory.getLog(AttachmentBchDLListPlugin.class);

    /**
     * Key of the confirm button; click ignores every other source.
     */
    public static final String BTNOK = "btnok";

    /**
     * Entry field keys written per row in afterCreateNewData.
     */
    public static final String NAME = "name";
    public static final String APPREMTYPE = "appremtype";
    public static final String ATTAMT = "attamt";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        addClickListeners(BTNOK);
    }


    @Override
    public void afterCreateNewData(EventObject e) {

        // Order of this list decides the order of the entry rows created below.
        List<Long> appRemRegIdList = this.getView().getFormShowParameter().getCustomParam("appremregids");

        // 附件包归档 参数
        List<Map<String, Object>> attachmentList = new ArrayList<>(16);

        // An exception anywhere in this block is only logged. If it happens after the base
        // attachments were fetched, those are kept; if the first call fails, the list stays empty
        // and every row is filled from the registration query instead.
        try {
            // 所有的附件
            attachmentList = attService.getDownloadAttachments(appRemRegIdList, Collections.emptyList());

            // 附件包归档 扩展点
            HRPluginProxy<IAttachmentDownloadService> proxy = HRPlugInProxyFactory.create(new AttachmentDownloadServiceImpl(),
                    IAttachmentDownloadService.class,
                    "kd.sdk.sihc.soecadm.extpoint.IAttachmentDownloadService#getExtraAttachments",
                    null);
            // The callback returns null when no plugin is present. Only the first element of the
            // returned list is used, and only if it is not null.
            List<List<Map<String, Object>>> lists = proxy.callReplaceIfPresent(plugin -> {
                if (plugin != null) {
                    return plugin.getExtraAttachments();
                } else {
                    return null;
                }
            });
            if (!lists.isEmpty() && lists.get(0) != null) {
                // 获取需要下载的信息
                List<Map<String, Object>> extraAttachments = lists.get(0);
                // Converts the extension's raw entries into the same map shape as the base
                // attachments, so later code can read "appremregid", "attPkId" and "FBillType"
                // from either kind.
                List<Map<String, Object>> maps = attService.generateListMapOfExtraAttachments(extraAttachments);
                if (!maps.isEmpty()) {
                    // 附件集合
                    attachmentList.addAll(maps);
                }
            }
        } catch (Exception exception) {
            log.error("AttachmentBchDLListPlugin.getDownloadAttachments.error->{}", exception.getMessage());
        }
        // One id per attachment, so an id with several attachments appears several times;
        // removeAll below drops every copy.
        List<Long> hasAttAppRemRegIdList = attachmentList.stream().map(map -> (Long) map.get("appremregid")).collect(Collectors.toList());
        // Ids with no attachment at all. For example, ids [1,2,3] with attachments for 1, 1 and 3
        // leave [2].
        List<Long> noAttAppRemRegIdList = new ArrayList<>(appRemRegIdList.size());
        noAttAppRemRegIdList.addAll(appRemRegIdList);
        noAttAppRemRegIdList.removeAll(hasAttAppRemRegIdList);

        // Only ids without attachments need this query, because the other rows take their name,
        // type and time from an attachment map.
        DynamicObject[] appRemRegDys = appRemRegQueryService.getAppRemRegInfos(noAttAppRemRegIdList, "appremper.name, appremtype, createtime");

        // 保存附件基本信息到缓存
        this.getPageCache().put("attinfo", SerializationUtils.serializeToBase64(attachmentList));

        // 遍历生成分录数据
        for (Long appRemRegId : appRemRegIdList) {
            // A row is created for every id, even if neither branch below finds data; such a row
            // stays blank.
            int newEntryRow = this.getModel().createNewEntryRow("entryentity");
            // 获取指定单据的信息
            Map<String, Object> map = attachmentList.stream().filter(att -> appRemRegId.equals(att.get("appremregid"))).findFirst().orElse(null);
            // 填充
            if(map != null){
                // Values come from the first attachment map of this id; every map of one id is
                // assumed to carry the same person data.
                this.getModel().setValue(NAME, map.get("personName"), newEntryRow);
                this.getModel().setValue(APPREMTYPE, map.get("appremtypeenum"), newEntryRow);
                this.getModel().setValue("createtime", map.get("createtime"), newEntryRow);
                // Counts all attachments of this id. For example, three maps for id 1 give the
                // localized "附件" text with "3" filled into its %s slot.
                Long amt = attachmentList.stream().filter(att -> appRemRegId.equals(att.get("appremregid"))).count();
                this.getModel().setValue(ATTAMT, String.format(ResManager.loadKDString("附件%s", "AttachmentBchDLListPlugin_0",
                                                                                        "sihc-soecadm-formplugin", new Object[0]),
                                                                                        amt.toString()),newEntryRow);
            }else {
                // 获取指定单据的信息
                DynamicObject appRemRegDy = Arrays.stream(appRemRegDys).filter(dynamicObject -> appRemRegId.equals(dynamicObject.getLong("id"))).findFirst().orElse(null);
                // A row stays empty when the id is found neither in the attachments nor in the
                // query result.
                if(null != appRemRegDy){
                    this.getModel().setValue(NAME, appRemRegDy.get("appremper.name"), newEntryRow);
                    this.getModel().setValue(APPREMTYPE, appRemRegDy.get("appremtype"), newEntryRow);
                    this.getModel().setValue("createtime", appRemRegDy.get("createtime"), newEntryRow);
                    // Rows reached through this branch had no attachment, so the count is always
                    // "0".
                    this.getModel().setValue(ATTAMT, String.format(ResManager.loadKDString("附件%s", "AttachmentBchDLListPlugin_0",
                                                    "sihc-soecadm-formplugin", new Object[0]),"0"),newEntryRow);
                }
            }
            // No row index is given, so this sets a non-entry field, and "all activities" starts
            // out selected; the loop sets it once per id.
            this.getModel().setValue("allactivity", "1");
        }
    }

    @Override
    public void afterBindData(EventObject e) {

        List<Long> appRemRegIdList = this.getView().getFormShowParameter().getCustomParam("appremregids");
        // Only the key set is used here: an activity key is present when at least one of the given
        // records has data for it.
        Map<String, Set<Long>> processSelectParam = attService.getProcessSelectParam(appRemRegIdList);

        // 隐藏没有相关数据的活动选项
        Set<String> activitySet = processSelectParam.keySet();
        // Hides each checkbox whose activity has no data, so the user can only choose activities
        // that exist for these records.
        for (String activity : activityList) {
            if (!activitySet.contains(activity)) {
                this.getView().setVisible(false, activity);
            }
        }

        // 输入文件夹模式文字
        RadioEdit radiofield1 = this.getControl("radiofield");
        RadioEdit radiofield2 = this.getControl("radiofield1");
        RadioEdit radiofield3 = this.getControl("radiofield2");
        RadioEdit radiofield4 = this.getControl("radiofield3");

        // The four captions describe the folder layouts the job can build: by employee, by
        // activity, employee then activity, and activity then employee. The chosen option reaches
        // the job as "radiogroupfield".
        radiofield1.setCaption(new LocaleString(ResManager.loadKDString("按员工分组 附件文件夹按照【姓名_任免单类型_任免单创建时间】命名 例如：任免活动附件_20230808 / 张三_任_20230808 / *****.docx",
                "AttachmentBchDLListPlugin_5", "sihc-soecadm-formplugin", new Object[0])));
        radiofield2.setCaption(new LocaleString(ResManager.loadKDString("按活动分组 附件文件夹按照【活动分组名称】命名 例如：任免活动附件_20230808 / 民主推荐 / *****.docx",
                "AttachmentBchDLListPlugin_6", "sihc-soecadm-formplugin", new Object[0])));
        radiofield3.setCaption(new LocaleString(ResManager.loadKDString("按员工分组 > 活动名称分组 附件文件夹按照【姓名_任免单类型_任免单创建时间】>【活动分组名称】命名，例如：任免活动附件_20230808 / 张三_任_20230808 / 民主推荐 / *****.docx",
                "AttachmentBchDLListPlugin_1", "sihc-soecadm-formplugin", new Object[0])));
        radiofield4.setCaption(new LocaleString(ResManager.loadKDString("按活动分组 > 员工姓名分组 附件文件夹按照【民主推荐】>【姓名_任免单类型_任免单创建时间】，例如：任免活动附件_20230808 / 民主推荐 / 张三_任_20230808 / *****.docx",
                "AttachmentBchDLListPlugin_2", "sihc-soecadm-formplugin", new Object[0])));
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // The cast assumes every click event here comes from a button; only BTNOK is registered in
        // registerListener.
        Button source = (Button)evt.getSource();
        if (BTNOK.equals(source.getKey())) {
            // 获取之前查询到的所有附件信息
            List<Map<String, Object>> attachmentList = (List<Map<String, Object>>) SerializationUtils.deSerializeFromBase64(this.getPageCache().get("attinfo"));

            // Primary keys of every cached attachment, sent to the service to find which still
            // exist.
            List<Long> attIdList= attachmentList.stream().map(map -> (Long) map.get("attPkId")).collect(Collectors.toList());

           // 获取仍然存在的附件ID
            List<Long> existsAttIdList= attService.getExistsAttIdList(attIdList);

            // 过滤被删除的附件 及 数据库中的附件ID不再集合中的附件信息
            attachmentList.removeIf(map -> !existsAttIdList.contains(map.get("attPkId")));

            // When nothing remains, the tip is shown on the parent view, sendFormAction pushes it
            // to the client, and this dialog closes, so no job is started.
            if (ObjectUtils.isEmpty(attachmentList)) {
               this.getView().getMainView().showTipNotification(ResManager.loadKDString("选择的数据暂无附件。", "AppRemRegButtonPlugin_0", "sihc-soecadm-opplugin", new Object[0]));
               this.getView().sendFormAction(this.getView().getMainView());
               this.getView().close();
               return;
            }

            // 获取被选中的活动
            Container flexPanel = this.getView().getControl("flexpanelap6");
            // Each item's value is read from the model under its own key and cast to Boolean. This
            // assumes every item in the panel is bound to a boolean property of the same key.
            List<Control> items = flexPanel.getItems();
            List<Control> controlItems = new ArrayList<>(10);
            // 获取所有被选中的活动
            for (Control item : items) {
                Boolean controlBoolean = (Boolean) item.getModel().getValue(item.getKey());
                if (controlBoolean.equals(true)) {
                    controlItems.add(item);
                }
            }
            // 是否有选择的活动
            if (controlItems.isEmpty()) {
                this.getView().showTipNotification(ResManager.loadKDString("至少选择一个下载活动。", "AttachmentBchDLListPlugin_3",
                                                                            "sihc-soecadm-formplugin", new Object[0]));
                return;
            }
            // 后台任务参数
            List<String> activityKeys = Lists.newArrayListWithCapacity(0);
            // Parameters handed to the task class named in dispatch: "radiogroupfield", "attinfo",
            // "allactivity", "time" and "pageId".
            Map<String, Object> params = Maps.newHashMapWithExpectedSize(5);
            // 模式
            params.put("radiogroupfield", Integer.parseInt((String) this.getModel().getValue("radiogroupfield")));
            // 所有活动是否被选中
            boolean all = getModel().getDataEntity().getBoolean("allactivity");

            // 如果所有活动被选中的时
            if (all) {
                // 传入附件集合信息
                params.put("attinfo", attachmentList);

                //  传入活动------》空集合
                params.put("allactivity", activityKeys);

                // "time" holds the number of attachments passed to the job; with all activities
                // selected this is the full list size.
                params.put("time", attachmentList.size());
                // 指定活动被选中的时
            } else {
                // 获取所有被选中的入口
                List<String> selectActivityList = activityList.stream().filter(activity -> getModel().getDataEntity().getBoolean(activity)).collect(Collectors.toList());
                // 过滤出指定活动的附件信息
                List<Map<String, Object>> selectedAttachments = attachmentList.stream()
                        .filter(map -> {
                            // "FBillType" ties an attachment to an activity. Most types match an
                            // activity key directly; the two exceptions are handled next.
                            String entityNum = (String) map.get("FBillType");
                            // 批次单据按 soecadm_waitdisp 活动判断
                            if(dispNumList.contains(entityNum)){
                                // Batch dispatch documents are included only when the
                                // soecadm_waitdisp checkbox is selected.
                                return selectActivityList.contains("soecadm_waitdisp");
                            }else if("soecadm_pubbat".equals(entityNum)){

                                // soecadm_pubbat attachments follow the soecadm_pubper checkbox.
                                return selectActivityList.contains("soecadm_pubper");
                            }
                            return selectActivityList.contains(entityNum);
                        }).collect(Collectors.toList());

                // 传入附件信息
                params.put("attinfo", selectedAttachments);

                //  传入活动------》选择的活动
                params.put("allactivity", selectActivityList);

                // Can be 0 when the selected activities have none of the remaining attachments.
                params.put("time",selectedAttachments.size());
            }

            // Passes this page's id to the job in its parameters.
            params.put("pageId", this.getView().getPageId());
            // The job is dispatched only when at least one attachment is left; otherwise the user
            // is asked to leave and reopen the dialog.
            int time =(int) params.get("time");
            if(time > 0){
                // 调用动态后台任务
                this.dispatch(params);
            }else {
                this.getView().showTipNotification(
                        ResManager.loadKDString("所选活动没有附件或已被删除，请退出并重新进入。",
                                "SingleAttachmentDownLoadTask_4",
                                "sihc-soecadm-business",
                                new Object[0]));
            }
        }
    }

    /**
     * 如果选择了所有活动 则去掉 指定活动
     * 如果选择了一个以上活动，则去掉 所有活动
     * 
     * @param e 属性修改事件
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        // Keeps "allactivity" and the individual activity checkboxes exclusive. The rule fires
        // only when a box becomes true, so clearing a box does not re-select the others.
        String name = e.getProperty().getName();
        // 修改后的值
        Object newValue = e.getChangeSet()[0].getNewValue();
        if("allactivity".equals(name)){
            // Turning on "all activities" clears every individual activity checkbox.
            if((Boolean) newValue){
                for (String activity : activityList) {
                    getModel().setValue(activity, false);
                }
            }
        }else if(activityList.contains(name)){
            // For example, ticking soecadm_motion while "allactivity" is true sets "allactivity"
            // to false.
            if ((Boolean) newValue) {
                getModel().setValue("allactivity", false);
            }
        }
    }

    /**
     * 调用动态后台任务
     *
     * @param params 入口参数
     */
    private void dispatch(Map<String, Object> params) {
        // Builds a realtime job with a fresh random id; the task class is given by its fully
        // qualified name and receives the params map.
        JobInfo jobInfo = new JobInfo();
        jobInfo.setAppId(this.getView().getFormShowParameter().getServiceAppId());
        jobInfo.setJobType(JobType.REALTIME);
        jobInfo.setName(ResManager.loadKDString("附件批量下载中",
                "AttachmentBchDLListPlugin_4", "sihc-soecadm-formplugin", new Object[0]));
        jobInfo.setId(UUID.randomUUID().toString());
        jobInfo.setTaskClassname("kd.sihc.soecadm.business.application.service.allattachmentdownload.AttachmentDownLoadTask");
        jobInfo.setParams(params);
        // The action id "taskcloseback" is what closedCallBack matches to route the result to
        // taskCallBack.
        CloseCallBack closeCallBack = new CloseCallBack(this, "taskcloseback");
        JobFormInfo jobFormInfo = new JobFormInfo(jobInfo);
        jobFormInfo.setCloseCallBack(closeCallBack);
        // The user cannot send the job to the background but may stop it.
        jobFormInfo.setCanBackground(false);
        jobFormInfo.setCanStop(true);
        JobForm.dispatch(jobFormInfo, this.getView());
    }

    /**
     * 后台任务回调页面
     *
     * @param closedCallBackEvent 关闭回调事件
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // Ignores callbacks from any other action id.
        if (StringUtils.equals(closedCallBackEvent.getActionId(), "taskcloseback")) {
            this.taskCallBack(closedCallBackEvent.getReturnData());
        }
    }

    private void taskCallBack(Object returnData) {
        // A null return value is ignored, and the dialog stays open.
        if (returnData == null) {
            return;
        }

        if (returnData instanceof Map) {
            Map<String, Object> result = (Map<String, Object>)returnData;
            // The result must be a Map holding a non-blank "taskinfo" JSON string; any other shape
            // is ignored.
            if (result.containsKey("taskinfo")) {
                String taskInfoStr = (String)result.get("taskinfo");
                if (StringUtils.isNotBlank(taskInfoStr)) {
                    TaskInfo taskInfo = SerializationUtils.fromJsonString(taskInfoStr, TaskInfo.class);
                    // Only a finished task triggers the download; otherwise the dialog stays open.
                    if (taskInfo.isTaskEnd()) {
                        String data = taskInfo.getData();
                        // The task's data is a JSON object whose "url" entry gives the package to
                        // download. The dialog closes after the download starts; a task that was
                        // stopped or failed hands back no data, and the dialog stays open.
                        Map map = JSON.parseObject(data, Map.class);
                        if (map == null) {
                            return;
                        }
                        String url = (String) map.get("url");
                        this.getView().download(url);
                        this.getView().close();
                    }
                }
            }
        }
    }
}
