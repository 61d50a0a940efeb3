/* Stand-in for the DocuShare web classes (see README): the real ones cannot be had here. */
package jp.co.beltelio.docushare.amber;

import com.xerox.docushare.DSException;
import com.xerox.docushare.DSSession;

import java.util.Locale;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jp.co.beltelio.docushare.amber.vdf.VDFManager;

/** A web request of the server's own pages; the stand-in only holds what it was made from. */
public class WebRequest {
    public final ServletContext context;
    public final String rootPath;
    public final String httpRoot;
    public final DSSession session;
    public final HttpServletRequest request;
    public final HttpServletResponse response;
    public final String formEncoding;
    public final String[] allowableEncodings;
    public final String defaultFileName;
    public final VDFManager vdfmanager;
    public final Locale locale;

    private WebRequest(ServletContext context, String rootPath, String httpRoot, DSSession session,
            HttpServletRequest request, HttpServletResponse response, String formEncoding,
            String[] allowableEncodings, String defaultFileName, VDFManager vdfmanager, Locale locale) {
        this.context = context;
        this.rootPath = rootPath;
        this.httpRoot = httpRoot;
        this.session = session;
        this.request = request;
        this.response = response;
        this.formEncoding = formEncoding;
        this.allowableEncodings = allowableEncodings;
        this.defaultFileName = defaultFileName;
        this.vdfmanager = vdfmanager;
        this.locale = locale;
    }

    public static WebRequest createWebRequest(ServletContext context, String rootPath, String httpRoot,
            DSSession session, HttpServletRequest request, HttpServletResponse response, String formEncoding,
            String[] allowableEncodings, String defaultFileName, VDFManager vdfmanager, Locale locale)
            throws DSException, DSWebException {
        return new WebRequest(context, rootPath, httpRoot, session, request, response, formEncoding,
                allowableEncodings, defaultFileName, vdfmanager, locale);
    }
}
