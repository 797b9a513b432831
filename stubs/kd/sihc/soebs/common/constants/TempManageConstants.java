/*
 * Sibling app stand-in: template constants. PUBLICITY_KEY is the id of the publication use scene,
 * OUTMESSAGE_KEY that of the dispatch text.
 */
package kd.sihc.soebs.common.constants;

public interface TempManageConstants {
    String PUBLICITY_KEY = "1010";
    String OUTMESSAGE_KEY = "1020";
}
