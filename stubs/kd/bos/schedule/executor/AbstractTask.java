/*
 * Host platform stand-in: the base of a background job's task; the task feeds back custom data
 * (e.g. a result URL) that the job's progress form hands to the page.
 */
package kd.bos.schedule.executor;

import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;

public abstract class AbstractTask {
    private final Map<String, Object> customData = new HashMap<>();

    public abstract void execute(RequestContext requestContext, Map<String, Object> params);

    public void feedbackCustomdata(Map<String, Object> data) {
        customData.putAll(data);
    }

    public Map<String, Object> getCustomData() {
        return customData;
    }
}
