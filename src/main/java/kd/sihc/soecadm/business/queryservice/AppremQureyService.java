package kd.sihc.soecadm.business.queryservice;

/**
 * 任免查询服务
 */
public class AppremQureyService {
}
