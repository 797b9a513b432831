/*
 * Host platform stand-in: hears an attachment panel's uploads and removals.
 */
package kd.bos.form.control.events;

public interface UploadListener {
    default void afterUpload(UploadEvent evt) {
    }

    default void afterRemove(UploadEvent evt) {
    }
}
