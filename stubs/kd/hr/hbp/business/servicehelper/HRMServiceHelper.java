/*
 * HR base platform stand-in: calls a service of another HR app. Only the person services of hrpi
 * are served, from the in-memory store: getPersonBaseInfo gives the values of the hrpi_person
 * record (a reference as its name), listFieldsFilterInfo the records of an entity that meet a
 * filter, getUserIdByPersonInfo the user of each person from hrpi_personuserrel records (person,
 * user); the data permission service of hrcs gives filters on the orgs the current user was
 * permitted (Host.grantOrgs): admin orgs on the entity, HR management orgs under "bos_org"; its
 * getDataRule gives the user's data rule set through Host.setDataRule (user, entity, permission item).
 */
package kd.hr.hbp.business.servicehelper;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Host;
import kd.bos.standin.Store;

public class HRMServiceHelper {
    /** Calls a service of an app in a cloud; the stand-in serves the same calls as invokeHRMPService. */
    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object[] params) {
        return invokeHRMPService(appId, serviceName, methodName, params);
    }

    public static Object invokeHRMPService(String appId, String serviceName, String methodName, Object[] params) {
        String call = appId + "." + serviceName + "." + methodName;
        if ("hrpi.IHRPIPersonService.getPersonBaseInfo".equals(call)) {
            Map<String, Object> info = new HashMap<>();
            DynamicObject person = Store.load("hrpi_person", params[0]);
            if (person != null) {
                person.values().forEach((k, v) -> info.put(k, v instanceof DynamicObject ? ((DynamicObject) v).getString("name") : v));
            }
            return info;
        }
        if ("hrpi.IHRPIPersonService.getUserIdByPersonInfo".equals(call)) {
            Map<Long, Map<String, Long>> users = new HashMap<>();
            Object persons = ((Map<?, ?>) params[0]).get("person");
            for (DynamicObject rel : Store.query("hrpi_personuserrel", new QFilter("person", "in", persons))) {
                users.computeIfAbsent(rel.getLong("person"), k -> new HashMap<>()).put("user", rel.getLong("user"));
            }
            Map<String, Object> ret = new HashMap<>();
            ret.put("success", true);
            ret.put("data", users);
            return ret;
        }
        if ("hpfs.IHPFSPersonChangeService.personChangeNotice".equals(call)) {
            // The personnel change service records each change it receives as an hpfs_chgnotice
            // record; a change of an employee that has left is refused.
            Map<?, ?> change = (Map<?, ?>) params[0];
            boolean accepted = onJob(change.get("employee"));
            Map<String, Object> answer = new HashMap<>();
            answer.put("success", accepted);
            answer.put("message", accepted ? null : "employee has left");
            if (accepted) {
                DynamicObject notice = new DynamicObject("hpfs_chgnotice");
                change.forEach((k, v) -> notice.set((String) k, v));
                notice.set("affairs", change.get("id"));
                notice.set("id", null);
                Store.save(notice);
            }
            return answer;
        }
        if ("hrpi.IHRPIEmployeeService.checkEmployeeStatus".equals(call)) {
            Map<Long, Boolean> onJob = new HashMap<>();
            for (Object id : (java.util.Collection<?>) params[0]) {
                onJob.put((Long) id, onJob(id));
            }
            return onJob;
        }
        if ("hrpi.IHRPIPersonSyncService.listFieldsFilterInfo".equals(call)) {
            return Store.query((String) params[2], (QFilter) params[1]).toArray(new DynamicObject[0]);
        }
        if ("hrcs.IHRCSBizDataPermissionService.getUserAdminOrgF7Filter".equals(call)) {
            Set<Long> orgs = Host.permittedOrgs(RequestContext.get().getCurrUserId(), (String) params[0]);
            QFilter filter = new QFilter((String) params[1], "in", orgs);
            return params[2] == null ? filter : filter.or((String) params[2], "in", orgs);
        }
        if ("hrcs.IHRCSDataPermissionService.getDataRule".equals(call)) {
            return Host.dataRule(((Number) params[0]).longValue(), (String) params[2], (String) params[3]);
        }
        if ("hrcs.IHRCSBizDataPermissionService.getUserOrgFilter".equals(call)) {
            return new QFilter((String) params[0], "in", Host.permittedOrgs(RequestContext.get().getCurrUserId(), "bos_org"));
        }
        throw new IllegalArgumentException("no HR service " + call);
    }

    /** An employee is on the job unless its hrpi_employee record is marked "leave". */
    private static boolean onJob(Object employeeId) {
        DynamicObject employee = Store.load("hrpi_employee", employeeId);
        return employee == null || !employee.getBoolean("leave");
    }
}
