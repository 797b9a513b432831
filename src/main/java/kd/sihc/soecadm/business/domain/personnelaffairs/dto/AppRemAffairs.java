/*
 * Mutable holder for the base, person, removal and appointment parts of one change.
 * AppRemAffairsService reads the base and person parts and prefers the appointment part over the
 * removal part.
 */
package kd.sihc.soecadm.business.domain.personnelaffairs.dto;

/**
 * 任免异动：基础信息、人员信息，及免职或任职的职位信息
 */
public class AppRemAffairs {
    private AppRemAffairsBaseInfo baseInfo;
    private AppRemAffairsPersonInfo personInfo;
    /**
     * Either part may be null, but the bill service needs at least one of them set.
     */
    private AppRemAffairsPositionInfo removeInfo;
    private AppRemAffairsPositionInfo appointInfo;

    public AppRemAffairsBaseInfo getBaseInfo() {
        return baseInfo;
    }

    public void setBaseInfo(AppRemAffairsBaseInfo baseInfo) {
        this.baseInfo = baseInfo;
    }

    public AppRemAffairsPersonInfo getPersonInfo() {
        return personInfo;
    }

    public void setPersonInfo(AppRemAffairsPersonInfo personInfo) {
        this.personInfo = personInfo;
    }

    public AppRemAffairsPositionInfo getRemoveInfo() {
        return removeInfo;
    }

    public void setRemoveInfo(AppRemAffairsPositionInfo removeInfo) {
        this.removeInfo = removeInfo;
    }

    public AppRemAffairsPositionInfo getAppointInfo() {
        return appointInfo;
    }

    public void setAppointInfo(AppRemAffairsPositionInfo appointInfo) {
        this.appointInfo = appointInfo;
    }
}
