package kd.sihc.soecadm.formplugin.web.common;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.form.events.BeforeCreateListColumnsArgs;

/**
 * The calculated SLA column of the activity bill lists. A bill carries the days its activity may
 * take (sla) from its creation (createtime); the column shows the days left, negative once the
 * time is over, and stays empty for a bill without an SLA.
 */
public interface DynamicCalcColumn {
    String SLA_COLUMN = "slaremain";

    /**
     * Keeps the SLA column fixed at the side of the list.
     */
    default void fixColumn(BeforeCreateListColumnsArgs args) {
        args.getListColumns().stream()
            .filter(column -> SLA_COLUMN.equals(column.getListFieldKey()))
            .forEach(column -> column.setFixed(true));
    }

    default void calcSlaColumn(PackageDataEvent e) {
        if (!SLA_COLUMN.equals(e.getColKey())) {
            return;
        }
        DynamicObject row = e.getRowData();
        Date createTime = row.getDate("createtime");
        int sla = row.getInt("sla");
        if (sla <= 0 || createTime == null) {
            e.setFormatValue("");
            return;
        }
        LocalDate start = createTime.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
        long passed = ChronoUnit.DAYS.between(start, LocalDate.now());
        e.setFormatValue(sla - passed);
    }
}
