/*
 * Host platform stand-in: a text in several languages.
 */
package kd.bos.dataentity.entity;

public interface ILocaleString {
    String getLocaleValue();
}
