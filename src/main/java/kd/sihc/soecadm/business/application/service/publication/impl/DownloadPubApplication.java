/*
 * Writes each publication batch's body into an HTML file under the system temp directory and asks
 * the view to download it, one file per batch.
 */
package kd.sihc.soecadm.business.application.service.publication.impl;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.operate.AbstractOperate;

/**
 * 下载公示：每个公示批次的公示正文写成一个 html 文件（以单据编号命名），交给页面下载
 */
public class DownloadPubApplication {
    public void downloadHandle(List<DynamicObject> pubBatList, AbstractOperate operate, IFormView view) {
        try {
            // The directory is java.io.tmpdir/soecadm/pub and is created if absent. Files.write
            // overwrites any earlier file with the same bill number.
            Path dir = Files.createDirectories(Paths.get(System.getProperty("java.io.tmpdir"), "soecadm", "pub"));
            for (DynamicObject pubBat : pubBatList) {
                String content = pubBat.getString("pubcontent_tag");
                Path file = dir.resolve(pubBat.getString("billno") + ".html");
                // A null body gives an empty html body. The content is inserted as it is, with no
                // escaping.
                Files.write(file, ("<html><body>" + (content == null ? "" : content) + "</body></html>")
                    .getBytes(StandardCharsets.UTF_8));
                // Each file is offered by its file URI, so there is one download request per
                // batch.
                view.download(file.toUri().toString());
            }
        } catch (IOException e) {
            // An I/O error ends the loop, so later batches are not written.
            throw new UncheckedIOException(e);
        }
    }
}
