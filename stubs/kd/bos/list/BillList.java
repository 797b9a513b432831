/*
 * Host platform stand-in: the grid of a list; its columns as maps (listFieldKey, fixed), made
 * from the list's columns.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.Control;
import kd.bos.mvc.list.ListView;

public class BillList extends Control {
    private List<Map<String, Object>> columns;

    public List<Map<String, Object>> getListFieldsControlColumns() {
        if (columns == null) {
            columns = new ArrayList<>();
            for (ListColumn column : ((ListView) getView()).getColumns()) {
                Map<String, Object> map = new LinkedHashMap<>();
                map.put("listFieldKey", column.getListFieldKey());
                map.put("fixed", false);
                columns.add(map);
            }
        }
        return columns;
    }

    public void setListFieldsControlColumns(List<Map<String, Object>> columns) {
        this.columns = columns;
    }
}
