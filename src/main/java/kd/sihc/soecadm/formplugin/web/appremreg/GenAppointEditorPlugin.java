/*
 * Builds downloadable appointment-editor documents for appointment/removal registrations, either
 * from rows selected in a list or from the registration open in a form. After an export operation
 * succeeds, afterDoOperation loads the registrations, turns them into Person records through
 * getPersonList, and passes them to AppointEditorHelper to get a download URL. getPersonList
 * combines previously saved edit records with freshly generated Person data. A registration whose
 * valid status is 1 or 2 keeps its saved record. Any other registration gets the generated data,
 * with four fields copied from its saved record. beforeDoOperation stops the list export when more
 * than MAX_SELECT_COUNT rows are selected.
 */
package kd.sihc.soecadm.formplugin.web.appremreg;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseList;
import kd.sdk.sihc.soebs.business.service.cadreinfo.appointeditor.common.Person;
import kd.sihc.soebs.business.application.service.appedirecord.AppEdiRecordApplication;
import kd.sihc.soebs.business.domain.appointeditor.AppointEditorHelper;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soecadm.business.application.external.AppRemPersonExternalService;
import kd.sihc.soecadm.business.application.service.appremreg.AppRemGenAppointEditorService;
import kd.sihc.soecadm.business.domain.discussiondecision.service.DiscDeciDomainService;
import kd.sihc.soecadm.business.queryservice.AppRemRegQueryService;

/**
 * 任免审批表导出
 */
public class GenAppointEditorPlugin extends HRCoreBaseList {

    private static final AppRemPersonExternalService appRemPersonExternalService = ServiceFactory.getService(AppRemPersonExternalService.class);
    private static final DiscDeciDomainService discDeciDomainService = ServiceFactory.getService(DiscDeciDomainService.class);
    private static final AppRemGenAppointEditorService appointEditorService = ServiceFactory.getService(AppRemGenAppointEditorService.class);

    /**
     * Upper limit on selected rows for the list export, also inserted into the tip text. It is an
     * instance field, not a constant.
     */
    int MAX_SELECT_COUNT = 100;

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        // 导出
        if (HRStringUtils.equals("exportappoint", operateKey) && args.getListSelectedData().size() > MAX_SELECT_COUNT) {
            this.getView().showTipNotification(String.format(
                    ResManager.loadKDString("最多可选择%s条数据执行。", "ActivityListCommon_0",
                            "sihc-soecadm-formplugin", new Object[0]), MAX_SELECT_COUNT));
            // Cancelling keeps the export from running, for example when 101 rows are selected
            // against the limit of 100.
            args.setCancel(true);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        if ("exportappoint".equals(operateKey) && args.getOperationResult().isSuccess()) {
            // Reloads the full registrations from the selected primary keys, because list rows
            // carry only the displayed fields.
            DynamicObject[] appRemRegs = getAppRemRegs();
            // An empty selection produces no download.
            if (appRemRegs.length > 0) {
                List<Person> personList = getPersonList(appRemRegs);
                String downLoadUrl = AppointEditorHelper.appointEditorUrl(personList);
                this.getView().download(downLoadUrl);
            }
        } else if ("exportappointdet".equals(operateKey) && args.getOperationResult().isSuccess()) {
            // The detail export works on the form's current entity, wrapped as a one-element array
            // so it can share the list path.
            DynamicObject dataEntity = this.getView().getModel().getDataEntity();
            List<Person> personList = getPersonList(new DynamicObject[]{dataEntity});
            String downLoadUrl = AppointEditorHelper.appointEditorUrl(personList);
            this.getView().download(downLoadUrl);
        }
    }

    /**
     * Returns one Person per generated entry, in the order genPersonList yields them. Saved edit
     * records decide whether an entry is reused as is, patched, or left as generated.
     */
    private List<Person> getPersonList(DynamicObject[] appRemRegDyns) {
        // 单据ID集合
        List<Long> appRemIds = Arrays.stream(appRemRegDyns).map(appRemReg -> appRemReg.getLong("id")).collect(Collectors.toList());
        // 获取任免登记信息
        AppRemRegQueryService appRemRegQueryService = ServiceFactory.getService(AppRemRegQueryService.class);
        // These stored registrations are what the status check reads and what genPersonList
        // receives.
        DynamicObject[] appRemRegs = appRemRegQueryService.getAppRemRegInfos(appRemIds);
        // 有效状态为1或2的单据
        List<Long> finishIds = Arrays.stream(appRemRegs).filter(this::isFinish).map(appRemReg -> appRemReg.getLong("id")).collect(Collectors.toList());

        AppEdiRecordApplication appEdiRecordApplication = new AppEdiRecordApplication();
        QFilter idFilter = new QFilter("billid", "in", appRemIds);
        // Saved edit records are matched to registrations by their billid.
        List<Person> personList = appEdiRecordApplication.getPersonFromAppEdiRecord(idFilter);
        List<Person> genPersonList;
        if (HRCollUtil.isNotEmpty(personList)) {
            genPersonList = Lists.newArrayListWithCapacity(16);
            // 已经存在的单据ID
            List<Long> existIds = personList.stream().map(Person::getBillId).collect(Collectors.toList());

            // Collectors.toMap throws IllegalStateException if two saved records share a billId.
            Map<Long, Person> personMap = personList.stream().collect(Collectors.toMap(Person::getBillId, person -> person));
            // 不在已有记录中的任免登记
            List<DynamicObject> notExistDyns = Arrays.stream(appRemRegs).filter(appRemReg -> !existIds.contains(appRemReg.getLong("id"))).collect(Collectors.toList());

            // 调用任免服务生成全部单据的人员信息
            List<Person> allPersonList = appointEditorService.genPersonList(appRemRegs);

            // 已经存在的单子，有效状态为1或2的直接使用，其他状态的使用新生成的信息
            for (Person person : allPersonList) {
                Long billId = person.getBillId();
                if (personMap.containsKey(billId)) {
                    Person oldPerson = personMap.get(billId);
                    // Example: if bill 7 has a saved record and valid status "1", the saved Person
                    // is used and the generated one is discarded.
                    if (finishIds.contains(billId)) {
                        genPersonList.add(oldPerson);
                        continue;
                    }
                    // 获取旧单数据的四个字段覆盖最新
                    person.setXianRenZhiWu(oldPerson.getXianRenZhiWu());
                    person.setNiRenZhiWu(oldPerson.getNiRenZhiWu());
                    person.setNiMianZhiWu(oldPerson.getNiMianZhiWu());
                    person.setJianLi(oldPerson.getJianLi());
                }
                // Generated Persons with no saved record are added unchanged.
                genPersonList.add(person);
            }
        } else {
            // When no saved records exist, every Person comes straight from the generator.
            genPersonList = appointEditorService.genPersonList(appRemRegs);
        }
        return genPersonList;
    }

    /**
     * True only for valid status "1" or "2". A null or any other value gives false.
     */
    private boolean isFinish(DynamicObject appRemReg) {
        String validstatus = appRemReg.getString("validstatus");
        return HRStringUtils.equals("1", validstatus) || HRStringUtils.equals("2", validstatus);
    }

    /**
     * 获取选中的数据行
     */
    private DynamicObject[] getAppRemRegs() {
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("soecadm_appremreg");
        // Keys are parsed through toString, so a key that is not numeric makes Long.valueOf throw
        // NumberFormatException.
        List<Long> pkIds = getSelectedRows().stream().map(selectedRow -> Long.valueOf(selectedRow.getPrimaryKeyValue().toString())).collect(Collectors.toList());
        QFilter qFilter = new QFilter("id", "in", pkIds);
        return hrBaseServiceHelper.loadDynamicObjectArray(qFilter.toArray());
    }

}
