/*
 * Sibling app replacement: the saved edit records of appointment and removal forms
 * (soebs_appedirecord: billid, name, xianrenzhiwu, nirenzhiwu, nimianzhiwu, jianli), read back as
 * Person records.
 */
package kd.sihc.soebs.business.application.service.appedirecord;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Store;
import kd.sdk.sihc.soebs.business.service.cadreinfo.appointeditor.common.Person;

public class AppEdiRecordApplication {
    public List<Person> getPersonFromAppEdiRecord(QFilter filter) {
        List<Person> persons = new ArrayList<>();
        for (DynamicObject record : Store.query("soebs_appedirecord", filter)) {
            Person person = new Person();
            person.setBillId(record.getLong("billid"));
            person.setXingMing(record.getString("name"));
            person.setXianRenZhiWu(record.getString("xianrenzhiwu"));
            person.setNiRenZhiWu(record.getString("nirenzhiwu"));
            person.setNiMianZhiWu(record.getString("nimianzhiwu"));
            person.setJianLi(record.getString("jianli"));
            persons.add(person);
        }
        return persons;
    }
}
