package kd.sihc.soecadm.business.application.service.appremreg;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.sihc.soebs.business.service.cadreinfo.appointeditor.common.Person;

/**
 * 任免审批表：由任免登记生成人员信息（姓名、现任职务、拟任职务、拟免职务、简历）
 */
public class AppRemGenAppointEditorService {
    public List<Person> genPersonList(DynamicObject[] appRemRegs) {
        List<Person> persons = new ArrayList<>(appRemRegs.length);
        for (DynamicObject appRemReg : appRemRegs) {
            Person person = new Person();
            person.setBillId(appRemReg.getLong("id"));
            person.setXingMing(appRemReg.getString("appremper.name"));
            person.setXianRenZhiWu(appRemReg.getString("curpositionname"));
            person.setNiRenZhiWu(appRemReg.getString("apositionname"));
            person.setNiMianZhiWu(appRemReg.getString("rpositionname"));
            person.setJianLi(appRemReg.getString("appremper.resume"));
            persons.add(person);
        }
        return persons;
    }
}
