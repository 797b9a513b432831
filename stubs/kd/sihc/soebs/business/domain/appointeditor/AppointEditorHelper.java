/*
 * Sibling app replacement: writes the appointment and removal form of the persons, one section a
 * person, as a document in the file service (java.io.tmpdir/fileservice/soebs/appointeditor; the
 * stand-in has no Word renderer, so the .doc file holds the text; an empty field is left empty) and
 * gives its download URL.
 */
package kd.sihc.soebs.business.domain.appointeditor;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.UUID;

import kd.sdk.sihc.soebs.business.service.cadreinfo.appointeditor.common.Person;

public class AppointEditorHelper {
    public static String appointEditorUrl(List<Person> persons) {
        StringBuilder text = new StringBuilder();
        for (Person person : persons) {
            text.append("姓名: ").append(orEmpty(person.getXingMing())).append('\n')
                .append("现任职务: ").append(orEmpty(person.getXianRenZhiWu())).append('\n')
                .append("拟任职务: ").append(orEmpty(person.getNiRenZhiWu())).append('\n')
                .append("拟免职务: ").append(orEmpty(person.getNiMianZhiWu())).append('\n')
                .append("简历: ").append(orEmpty(person.getJianLi())).append("\n\n");
        }
        try {
            Path dir = Files.createDirectories(Paths.get(System.getProperty("java.io.tmpdir"), "fileservice", "soebs", "appointeditor"));
            Path file = dir.resolve(UUID.randomUUID() + ".doc");
            Files.write(file, text.toString().getBytes(StandardCharsets.UTF_8));
            return file.toString();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** An empty field stays empty. */
    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }
}
