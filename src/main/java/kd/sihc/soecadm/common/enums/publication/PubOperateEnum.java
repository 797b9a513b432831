/*
 * Each constant's code is its own name in lower case; BAR_PUSHPUB gives bar_pushpub. A control or
 * operation key from the page can therefore be matched against getCode.
 */
package kd.sihc.soecadm.common.enums.publication;

/**
 * 公示的按钮与操作编码
 */
public enum PubOperateEnum {
    BAR_DOWNLOAD("bar_download"),
    PERM_DOWNLOAD("perm_download"),
    BAR_SUBMIT("bar_submit"),
    BAR_SAVE("bar_save"),
    BTN_SAVE("btn_save"),
    BAR_PUSHPUB("bar_pushpub"),
    BTN_ENTERANDPUSH("btn_enterandpush"),
    BAR_PREVIEW("bar_preview"),
    BTN_PREVIEW("btn_preview"),
    TBL_INPPUB("tbl_inppub");

    private final String code;

    PubOperateEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
