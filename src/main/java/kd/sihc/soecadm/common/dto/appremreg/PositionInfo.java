/*
 * Plain mutable carrier for the position data entered when confirming a transfer, keyed by
 * appRemRegId. Each field is set and read through its own getter and setter with no checks, and a
 * field that is never set stays null.
 */
package kd.sihc.soecadm.common.dto.appremreg;

/**
 * 确认调动时填写的拟任信息（单位、组织、任职形式、职务、岗位、标准岗位、实际调动日期、职等、职级、干部类别）
 */
public class PositionInfo {
    private Long appRemRegId;
    /**
     * Company, org, job, position, standard position, grade, level and category are held as Long
     * ids, not as loaded objects.
     */
    private Long company;
    private Long org;
    /**
     * A string code, not an id. In the registration form service, pattern 0 picks the standard
     * position, 2 picks the job and any other value picks the position.
     */
    private String postPattern;
    private Long job;
    private Long position;
    private Long stPosition;
    /**
     * A mutable Date, and the getter returns the stored instance itself, so a caller who changes
     * it also changes this object.
     */
    private java.util.Date actTranDate;
    private Long jobGrade;
    private Long jobLevel;
    private Long cadreCategory;

    public Long getAppRemRegId() {
        return appRemRegId;
    }

    public void setAppRemRegId(Long appRemRegId) {
        this.appRemRegId = appRemRegId;
    }

    public Long getCompany() {
        return company;
    }

    public void setCompany(Long company) {
        this.company = company;
    }

    public Long getOrg() {
        return org;
    }

    public void setOrg(Long org) {
        this.org = org;
    }

    public String getPostPattern() {
        return postPattern;
    }

    public void setPostPattern(String postPattern) {
        this.postPattern = postPattern;
    }

    public Long getJob() {
        return job;
    }

    public void setJob(Long job) {
        this.job = job;
    }

    public Long getPosition() {
        return position;
    }

    public void setPosition(Long position) {
        this.position = position;
    }

    public Long getStPosition() {
        return stPosition;
    }

    public void setStPosition(Long stPosition) {
        this.stPosition = stPosition;
    }

    public java.util.Date getActTranDate() {
        return actTranDate;
    }

    public void setActTranDate(java.util.Date actTranDate) {
        this.actTranDate = actTranDate;
    }

    public Long getJobGrade() {
        return jobGrade;
    }

    public void setJobGrade(Long jobGrade) {
        this.jobGrade = jobGrade;
    }

    public Long getJobLevel() {
        return jobLevel;
    }

    public void setJobLevel(Long jobLevel) {
        this.jobLevel = jobLevel;
    }

    public Long getCadreCategory() {
        return cadreCategory;
    }

    public void setCadreCategory(Long cadreCategory) {
        this.cadreCategory = cadreCategory;
    }
}
