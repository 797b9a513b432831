/*
 * Builds one Person per registration for the appointment approval form, in input order. Name,
 * proposed posts and resume are copied from the registration; the current post is built from the
 * employee's org relations from PersonDomainService.
 */
package kd.sihc.soecadm.business.application.service.appremreg;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.sihc.soebs.business.service.cadreinfo.appointeditor.common.Person;
import kd.sdk.sihc.soecadm.enums.PostPatterEnum;
import kd.sihc.soecadm.business.domain.appremreg.service.PersonDomainService;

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
            // The employee's relations are fetched separately for each registration.
            person.setXianRenZhiWu(curPositionName(appRemReg.getLong("employee.id")));
            person.setNiRenZhiWu(appRemReg.getString("apositionname"));
            person.setNiMianZhiWu(appRemReg.getString("rpositionname"));
            person.setJianLi(appRemReg.getString("appremper.resume"));
            persons.add(person);
        }
        return persons;
    }

    /**
     * 现任职务：该雇员在组织人事的任职，公司+行政组织+按任职类型取的职务/标准岗位/岗位，多条以“、”分隔
     */
    private static String curPositionName(Long employeeId) {
        return PersonDomainService.getListEmpposorgrels(employeeId).stream().map(empposorgrel -> {
            String postPattern = (String) empposorgrel.get("apositiontype");
            // apositiontype "2" reads job, "0" reads stdposition, and any other value, null
            // included, reads position.
            String post = PostPatterEnum.JOB.getNumber().equals(postPattern) ? "job"
                : PostPatterEnum.STDPOSITION.getNumber().equals(postPattern) ? "stdposition" : "position";
            // Company, org and post are joined with no separator, and missing parts count as
            // empty. A non-String value makes the cast in name throw ClassCastException.
            return name(empposorgrel.get("company")) + name(empposorgrel.get("adminorg")) + name(empposorgrel.get(post));
        }).filter(HRStringUtils::isNotEmpty).collect(Collectors.joining("、"));
    }

    private static String name(Object name) {
        return name == null ? "" : (String) name;
    }
}
