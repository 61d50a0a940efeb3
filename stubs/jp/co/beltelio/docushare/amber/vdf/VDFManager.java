/* Stand-in for the DocuShare web classes (see README): the real ones cannot be had here. */
package jp.co.beltelio.docushare.amber.vdf;

public class VDFManager {
}
