/*
 * Turns appointment/removal change DTOs into soecadm_appremaffairs bills, saves them in one batch,
 * and loads bills by filter. Each bill gets the base fields, then the person fields, then the
 * fields of one position part: the appointment part when present, otherwise the removal part.
 */
package kd.sihc.soecadm.business.domain.personnelaffairs;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soecadm.business.domain.personnelaffairs.dto.AppRemAffairs;
import kd.sihc.soecadm.business.domain.personnelaffairs.dto.AppRemAffairsPositionInfo;

/**
 * 任免异动单（soecadm_appremaffairs）：每条异动一张，含基础、人员信息和一条任职或免职职位信息
 */
public class AppRemAffairsService {
    private static final HRBaseServiceHelper AFFAIRS = HRBaseServiceHelper.create("soecadm_appremaffairs");

    public DynamicObject[] saveBills(List<AppRemAffairs> affairsList) {
        DynamicObject[] bills = new DynamicObject[affairsList.size()];
        for (int i = 0; i < bills.length; i++) {
            AppRemAffairs affairs = affairsList.get(i);
            DynamicObject bill = new DynamicObject("soecadm_appremaffairs");
            // DTO map keys are bill field names and are set directly. A key repeated across parts
            // is overwritten by the later part.
            affairs.getBaseInfo().getFields().forEach(bill::set);
            affairs.getPersonInfo().getFields().forEach(bill::set);
            // When both parts are set, only the appointment goes onto the bill. With neither set,
            // position is null and the next line throws.
            AppRemAffairsPositionInfo position = affairs.getAppointInfo() != null ? affairs.getAppointInfo() : affairs.getRemoveInfo();
            // appremtype comes from the part's type number and is written before the part's own
            // fields.
            bill.set("appremtype", position.getType().getNumber());
            for (Map.Entry<String, Object> field : position.getFields().entrySet()) {
                bill.set(field.getKey(), field.getValue());
            }
            bills[i] = bill;
        }
        // All bills are saved in one call, and the same array is returned in list order.
        AFFAIRS.save(bills);
        return bills;
    }

    public DynamicObject[] queryBills(QFilter[] filters) {
        return AFFAIRS.loadDynamicObjectArray(filters);
    }
}
