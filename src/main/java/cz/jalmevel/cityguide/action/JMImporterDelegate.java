/*
 * Names each downloaded file after the MD5 of its source URL plus an extension guessed from the
 * URL text. The progress and data callbacks do nothing.
 */
package cz.jalmevel.cityguide.action;

import java.net.URL;
import java.util.Set;

import org.taltevik.ImportProgress;
import org.taltevik.ImporterDelegate;
import org.taltevik.utils.ImportUtils;

/**
 * Importer delegate for guide purposes
 */
public class JMImporterDelegate implements ImporterDelegate {

    @Override
    public String resolveImportFileName(URL sourceUrl) {
        if (sourceUrl != null) {
            String urlRepr = sourceUrl.toString();
            String extension;
            // Matching runs on a lower-cased copy, but the hash is taken from the original text,
            // so URLs that differ only in case get different names.
            if (urlRepr.toLowerCase().endsWith(".pdf")) {
                extension = ".pdf";
            } else if (urlRepr.toLowerCase().endsWith(".jpg")) {
                extension = ".jpg";
            } else if (urlRepr.toLowerCase().endsWith(".jpeg")) {
                extension = ".jpeg";
            } else if (urlRepr.toLowerCase().endsWith(".png")) {
                extension = ".png";
            } else if (urlRepr.toLowerCase().contains(".pdf")) {
                extension = ".pdf";
            } else if (urlRepr.toLowerCase().contains(".jpg")) {
                extension = ".jpg";
            } else if (urlRepr.toLowerCase().contains(".jpeg")) {
                extension = ".jpeg";
            } else if (urlRepr.toLowerCase().contains(".png")) {
                extension = ".png";
            } else {
                extension = "";
            }
            return ImportUtils.md5(urlRepr) + extension;
        }
        return null;
    }

    @Override
    public void onProgress(ImportProgress importProgress) {

    }

    @Override
    public void addData(Set set) {

    }

    @Override
    public void retreiveData(Set set) {

    }
}
