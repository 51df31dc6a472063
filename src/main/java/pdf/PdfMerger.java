/*
 * Joins PDF files into one with PdfCopy, appending every page of each input in array order. The
 * first page of the first input sets the output Document's starting page size. merge returns true
 * only after it closes the writer and document. Any Exception closes whatever is open and returns
 * false, while an Error is closed the same way and then rethrown.
 */
package pdf;

import com.lowagie.text.Document;
import com.lowagie.text.pdf.PdfCopy;
import com.lowagie.text.pdf.PdfReader;

import java.io.FileOutputStream;

public class PdfMerger {

    public static boolean merge(String[] paths, String destPath){
        boolean result = false;
        PdfReader pdfReader = null;
        Document document = null;
        PdfCopy pdfWrite = null;
        try {
            // An empty paths array throws here, and the Exception handler turns that into false.
            // This reader only supplies the page size; the loop opens the first file again.
            PdfReader pdfReader0 =  new PdfReader(paths[0]);
            document = new Document(pdfReader0.getPageSize(1));
            pdfReader0.close();
            // FileOutputStream creates or truncates destPath before any page is copied, so a
            // failed merge can leave an incomplete file there.
            pdfWrite = new PdfCopy(document, new FileOutputStream(destPath));
            document.open();

            for (String path : paths) {
                pdfReader = new PdfReader(path);
                int n = pdfReader.getNumberOfPages();
                // PdfReader numbers pages from 1, so j runs from 1 to n inclusive.
                for (int j = 1; j <= n; j++) {
                    document.newPage();
                    pdfWrite.addPage(pdfWrite.getImportedPage(pdfReader, j));
                }
                pdfReader.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (pdfReader != null) {
                pdfReader.close();
            }
            if (pdfWrite != null) {
                pdfWrite.close();
            }
            if (document != null) {
                document.close();
            }
            return result;
        } catch (Error e) {
            if (pdfReader != null) {
                pdfReader.close();
            }
            if (pdfWrite != null) {
                pdfWrite.close();
            }
            if (document != null) {
                document.close();
            }
            throw e;
        }
        if (pdfReader != null) {
            pdfReader.close();
        }
        pdfWrite.close();
        document.close();

        result = true;
        return result;

    }
}
