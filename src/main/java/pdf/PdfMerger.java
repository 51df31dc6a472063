package pdf;

import com.itextpdf.text.Document;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.y0_2;

import java.io.FileOutputStream;

/**
 * Concatenates the pages of every file in paths, in order, into one file at destPath. Returns true
 * on success; on any Exception it prints the trace, closes what was opened and returns false. An
 * Error is rethrown after the same cleanup.
 */
public class PdfMerger {

    public static boolean merge(String[] paths, String destPath){
        boolean result = false;
        PdfReader pdfReader = null;
        Document document = null;
        y0_2 pdfWrite = null;
        try {
            // paths[0] only supplies the page size of the output, and it is read again inside the
            // loop. An empty array throws here and the method returns false.
            PdfReader pdfReader0 =  new PdfReader(paths[0]);
            document = new Document(pdfReader0.E(1));
            pdfWrite = new y0_2(document, new FileOutputStream(destPath));
            document.a();

            for (String path : paths) {
                pdfReader = new PdfReader(path);
                int n = pdfReader.w();
                for (int j = 1; j <= n; j++) {
                    // A new page is started before each imported page, so every source page
                    // becomes one output page.
                    document.c();
                    pdfWrite.L0(pdfWrite.k1(pdfReader, j));
                }
                pdfReader.j();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (pdfReader != null) {
                pdfReader.j();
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
                pdfReader.j();
            }
            if (pdfWrite != null) {
                pdfWrite.close();
            }
            if (document != null) {
                document.close();
            }
            throw e;
        }
        // Only the last reader can still be open here; each earlier reader is closed at the end of
        // its own loop pass.
        if (pdfReader != null) {
            pdfReader.j();
        }
        pdfWrite.close();
        document.close();

        result = true;
        return result;

    }
}
