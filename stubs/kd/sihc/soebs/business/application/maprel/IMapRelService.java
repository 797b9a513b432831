/*
 * Sibling app stand-in: mapping relations from a source bill to target records.
 */
package kd.sihc.soebs.business.application.maprel;

import kd.sihc.soebs.common.constants.dto.response.MapRelHandleResVal;
import kd.sihc.soebs.common.constants.dto.response.ResponseDTO;

public interface IMapRelService {
    ResponseDTO<MapRelHandleResVal> getMappingObjList(String mapNumber, Long billId);
}
