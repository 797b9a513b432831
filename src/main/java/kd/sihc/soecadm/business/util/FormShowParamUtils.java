package kd.sihc.soecadm.business.util;

import kd.bos.form.FieldTip;

/**
 * Builds the show parameters that the form plugins hand to their views.
 */
public class FormShowParamUtils {

    /**
     * A tip with the given message, shown beside the field with the given key.
     */
    public static FieldTip getFieldTip(String message, String fieldKey) {
        return new FieldTip(fieldKey, message);
    }
}
