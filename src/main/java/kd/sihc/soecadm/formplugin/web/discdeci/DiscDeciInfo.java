/*
 * Plain bean carrying one discussion-decision record to the reminder page. DiscDeciSendMsgCommon
 * fills it and serializes a list of these with fastjson, which takes the property names from the
 * getters.
 */
package kd.sihc.soecadm.formplugin.web.discdeci;

/**
 * 发起免职提醒的讨论决定信息：讨论决定id、姓名、工号、公司、行政组织
 */
public class DiscDeciInfo {
    /**
     * Primary key of the discussion-decision record, read from its id field.
     */
    private Long id;
    private String name;
    private String number;
    /**
     * Company and admin org hold display names, not ids.
     */
    private String company;
    private String adminOrg;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getAdminOrg() {
        return adminOrg;
    }

    public void setAdminOrg(String adminOrg) {
        this.adminOrg = adminOrg;
    }
}
