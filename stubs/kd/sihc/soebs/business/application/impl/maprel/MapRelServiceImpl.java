/*
 * Sibling app stand-in: builds the target records of a mapping relation. A relation is a
 * soebs_maprel record: number, srcentity, srcentry (the entry whose rows each make one target
 * record; empty for the bill itself), tgtentity, and the rows of its entry fieldentry: tgtfield
 * takes srcfield, read from the entry row when it starts with "row." and from the bill otherwise
 * (the path "row.id" gives the row's own id); a srcfield in single quotes is a constant. The
 * records are made, not stored; the caller stores them.
 */
package kd.sihc.soebs.business.application.impl.maprel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Store;
import kd.sihc.soebs.business.application.maprel.IMapRelService;
import kd.sihc.soebs.common.constants.dto.response.MapRelHandleResVal;
import kd.sihc.soebs.common.constants.dto.response.ResponseDTO;

public class MapRelServiceImpl implements IMapRelService {
    @Override
    public ResponseDTO<MapRelHandleResVal> getMappingObjList(String mapNumber, Long billId) {
        List<DynamicObject> relations = Store.query("soebs_maprel", new QFilter("number", "=", mapNumber));
        if (relations.isEmpty()) {
            return ResponseDTO.fail("no mapping relation " + mapNumber);
        }
        DynamicObject relation = relations.get(0);
        DynamicObject bill = Store.load(relation.getString("srcentity"), billId);
        if (bill == null) {
            return ResponseDTO.fail("no source bill " + billId);
        }
        String entry = relation.getString("srcentry");
        List<DynamicObject> rows = entry == null || entry.isEmpty() ? Collections.singletonList(bill)
            : bill.getDynamicObjectCollection(entry);
        List<DynamicObject> targets = new ArrayList<>();
        for (DynamicObject row : rows) {
            DynamicObject target = new DynamicObject(relation.getString("tgtentity"));
            for (DynamicObject field : relation.getDynamicObjectCollection("fieldentry")) {
                String source = field.getString("srcfield");
                Object value = source.startsWith("'") ? source.substring(1, source.length() - 1)
                    : source.startsWith("row.") ? row.get(source.substring(4)) : bill.get(source);
                target.set(field.getString("tgtfield"), value);
            }
            targets.add(target);
        }
        return ResponseDTO.success(new MapRelHandleResVal(
            Collections.singletonList(Pair.of(relation.getString("tgtentity"), targets))));
    }
}
