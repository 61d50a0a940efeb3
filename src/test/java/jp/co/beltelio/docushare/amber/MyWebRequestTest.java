/*
 * Checks that MyWebRequest.createWebRequest stores the arguments passed to it, by reference, in
 * the matching fields of the returned WebRequest.
 */
package jp.co.beltelio.docushare.amber;

import static org.junit.jupiter.api.Assertions.assertSame;

import java.lang.reflect.Proxy;
import java.util.Locale;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jp.co.beltelio.docushare.amber.vdf.VDFManager;

import org.junit.jupiter.api.Test;

class MyWebRequestTest {

    private static Object proxy(Class<?> type) {
        // Every method of the proxy returns null, which suffices because these objects are only
        // passed along and compared by reference.
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, m, a) -> null);
    }

    @Test
    void handsEveryArgumentOnToWebRequest() throws Exception {
        ServletContext context = (ServletContext) proxy(ServletContext.class);
        HttpServletRequest request = (HttpServletRequest) proxy(HttpServletRequest.class);
        HttpServletResponse response = (HttpServletResponse) proxy(HttpServletResponse.class);
        String[] encodings = { "UTF-8" };
        VDFManager vdf = new VDFManager();

        WebRequest web = MyWebRequest.createWebRequest(context, "/root", "http://host/", null, request, response,
                "UTF-8", encodings, "file.bin", vdf, Locale.JAPAN);

        // assertSame demands the very objects passed in, not copies or equal values; the null
        // fourth argument is not checked.
        assertSame(context, web.context);
        assertSame("/root", web.rootPath);
        assertSame("http://host/", web.httpRoot);
        assertSame(request, web.request);
        assertSame(response, web.response);
        assertSame("UTF-8", web.formEncoding);
        assertSame(encodings, web.allowableEncodings);
        assertSame("file.bin", web.defaultFileName);
        assertSame(vdf, web.vdfmanager);
        assertSame(Locale.JAPAN, web.locale);
    }
}
