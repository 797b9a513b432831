/*
 * Sibling app stand-in: the parser of the publication scene. A template's placeholder ${x} takes
 * the parameter x, where x is a variable's field name or its display name (from the label map); a
 * block ${#list}...${/list} is repeated for each map of the list parameter, its placeholders
 * taking that map's values first. A placeholder without a value gives an empty text.
 */
package kd.sihc.soebs.business.domain.tempmanage.impl;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PublicityManageImpl {
    private static final Pattern BLOCK = Pattern.compile("\\$\\{#(\\w+)}(.*?)\\$\\{/\\1}", Pattern.DOTALL);
    private static final Pattern HOLDER = Pattern.compile("\\$\\{([^#/}][^}]*)}");

    @SuppressWarnings("unchecked")
    public String parseMessage(String template, Map<String, Object> params, Map<String, String> labels, Object extParams) {
        if (template == null) {
            return null;
        }
        StringBuffer out = new StringBuffer();
        Matcher block = BLOCK.matcher(template);
        while (block.find()) {
            Object items = params.get(block.group(1));
            StringBuilder rows = new StringBuilder();
            for (Map<String, Object> item : items instanceof List ? (List<Map<String, Object>>) items
                : Collections.<Map<String, Object>>emptyList()) {
                rows.append(fill(block.group(2), item, params, labels));
            }
            block.appendReplacement(out, Matcher.quoteReplacement(rows.toString()));
        }
        block.appendTail(out);
        return fill(out.toString(), Collections.emptyMap(), params, labels);
    }

    private static String fill(String text, Map<String, Object> item, Map<String, Object> params, Map<String, String> labels) {
        StringBuffer out = new StringBuffer();
        Matcher holder = HOLDER.matcher(text);
        while (holder.find()) {
            String field = holder.group(1);
            for (Map.Entry<String, String> label : labels.entrySet()) {
                if (label.getValue().equals(field)) {
                    field = label.getKey();
                }
            }
            Object value = item.containsKey(field) ? item.get(field) : params.get(field);
            holder.appendReplacement(out, Matcher.quoteReplacement(value == null ? "" : String.valueOf(value)));
        }
        holder.appendTail(out);
        return out.toString();
    }
}
