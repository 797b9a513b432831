/*
 * Host platform stand-in: starts a background job with its progress form. The job runs at once,
 * in-process: the progress form (bos_jobform) is shown on the page, the task class runs with the
 * job's parameters, and the form closes returning {"taskinfo": <TaskInfo as JSON>}, the ended task
 * carrying the custom data the task fed back (none when the task failed); the page hears its
 * close call-back.
 */
package kd.bos.schedule.form;

import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.mvc.form.FormView;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.executor.AbstractTask;

public class JobForm {
    public static void dispatch(JobFormInfo jobFormInfo, IFormView view) {
        JobInfo job = jobFormInfo.getJobInfo();
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("bos_jobform");
        parameter.setCaption(job.getName());
        parameter.setCloseCallBack(jobFormInfo.getCloseCallBack());
        view.showForm(parameter);
        IFormView progress = ((FormView) view).getShownForms().get(((FormView) view).getShownForms().size() - 1);
        AbstractTask task;
        try {
            task = (AbstractTask) Class.forName(job.getTaskClassname()).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no task class " + job.getTaskClassname(), e);
        }
        TaskInfo taskInfo = new TaskInfo();
        taskInfo.setId(job.getId());
        taskInfo.setTaskEnd(true);
        try {
            task.execute(RequestContext.get(), job.getParams());
            taskInfo.setData(SerializationUtils.toJsonString(task.getCustomData()));
        } catch (RuntimeException e) {
            // a failed task ends the job without data
        }
        Map<String, Object> result = new HashMap<>();
        result.put("taskinfo", SerializationUtils.toJsonString(taskInfo));
        progress.returnDataToParent(result);
        progress.close();
    }
}
