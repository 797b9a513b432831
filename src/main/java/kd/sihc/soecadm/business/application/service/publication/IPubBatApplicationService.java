package kd.sihc.soecadm.business.application.service.publication;

import java.util.List;

import kd.bos.form.IFormView;

/**
 * 公示批次应用服务
 */
public interface IPubBatApplicationService {
    /**
     * 把选中的公示人员加入批次的人员分录
     */
    void setValueHandle(IFormView view, List<Long> pubPerIdList);
}
