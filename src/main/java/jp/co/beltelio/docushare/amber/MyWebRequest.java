/*
 * Builds a WebRequest for a DocuShare session from the servlet context, HTTP request and response,
 * encoding settings, VDF manager and locale, handing all of the work to
 * WebRequest.createWebRequest.
 */
package jp.co.beltelio.docushare.amber;

import com.xerox.docushare.DSException;
import com.xerox.docushare.DSSession;

import java.util.Locale;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jp.co.beltelio.docushare.amber.vdf.VDFManager;

/**
 * Holds no state, so its one static method needs no instance.
 */
public class MyWebRequest {
  /**
     * 本メソッドは、WebRequest#createWebRequest()をコールするのみ。
     * 同名の引数はそのままコールしているので、WebRequest#createWebRequestの
     * ドキュメントを参照のこと。
     */	
  public static WebRequest createWebRequest(
        ServletContext context, 
        String rootPath, 
        String httpRoot,
        DSSession session, 
        HttpServletRequest request, 
        HttpServletResponse response,
        String formEncoding,
        String[] allowableEncodings, 
        String defaultFileName,
        VDFManager vdfmanager,
        Locale locale)
        throws DSException, DSWebException {
      // Any null or invalid argument reaches WebRequest.createWebRequest unchecked, and any
      // DSException or DSWebException it throws reaches the caller unchanged.
      return WebRequest.createWebRequest(
       context, 
       rootPath, 
       httpRoot,
       session, 
       request, 
       response,
       formEncoding,
       allowableEncodings,
       defaultFileName,
       vdfmanager,
       locale);
    }
}
