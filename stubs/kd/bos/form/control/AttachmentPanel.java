/*
 * Host platform stand-in: an attachment panel: the files it shows, each a map (uid, name, url).
 */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;

public class AttachmentPanel extends Control {
    private final List<UploadListener> uploadListeners = new ArrayList<>();
    private final List<Map<String, Object>> data = new ArrayList<>();

    public void addUploadListener(UploadListener listener) {
        uploadListeners.add(listener);
    }

    public void bindData(List<Map<String, Object>> attachments) {
        data.clear();
        data.addAll(attachments);
    }

    public List<Map<String, Object>> getAttachmentData() {
        return new ArrayList<>(data);
    }

    /** Takes a file off the panel. */
    public void remove(Map<String, Object> attachment) {
        data.remove(attachment);
    }

    /**
     * The user uploads a file to a temporary url (stand-in driver); a null url is a file still
     * uploading. A finished upload gets its uid and the listeners hear it.
     */
    public void upload(String name, String tempUrl) {
        Map<String, Object> file = new LinkedHashMap<>();
        file.put("name", name);
        file.put("url", tempUrl);
        data.add(file);
        if (tempUrl != null) {
            file.put("uid", "rc-upload-" + UUID.randomUUID());
            UploadEvent event = new UploadEvent(this, new Object[]{new LinkedHashMap<>(file)});
            uploadListeners.forEach(l -> l.afterUpload(event));
        }
    }

    /** The user removes the file at this index (stand-in driver). */
    public void remove(int index) {
        Map<String, Object> removed = new LinkedHashMap<>(data.remove(index));
        UploadEvent event = new UploadEvent(this, new Object[]{removed});
        uploadListeners.forEach(l -> l.afterRemove(event));
    }
}
