package kd.sihc.soecadm.business.application.external;

/**
 * 任免人员的外部服务
 */
public class AppRemPersonExternalService {
}
