/*
 * Sibling app stand-in: template constants. PUBLICITY_KEY is the id of the publication use scene.
 */
package kd.sihc.soebs.common.constants;

public interface TempManageConstants {
    String PUBLICITY_KEY = "1010";
}
