/*
 * Serves a plain-text status report for one destination root directory, and handles POST exactly
 * as GET. The "root" parameter must name an existing directory: the reply is 400 when it is absent
 * or blank, and 404 when it is not a directory. The report gives the FIP version, then the
 * destination UUID from DestinationProperties, built from the root and the caller's address. It
 * then lists one line per transaction subdirectory, sorted by transaction id. Any exception while
 * building the report turns the reply into a 500 HTML page.
 */
package norbelio.fip.jetty;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

import norbelio.fip.DestinationProperties;
import norbelio.fip.Fip;
import norbelio.fip.TransactionStatus;

/**
 * Reports the FIP version, destination UUID and the status of the
 * transactions found in a destination root directory.
 */
public class StatusServlet extends HttpServlet {
	private static Logger logger = Logger.getLogger(StatusServlet.class);
	private static final long serialVersionUID = -6582861225945098198L;

	/**
	 * When true, each request and its progress steps are logged at info level; only the
	 * constructor sets it.
	 */
	private boolean verbose = false;
	
	public StatusServlet(boolean verbose) {
		this.verbose = verbose;
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doGet(request, response);
	}

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		if (verbose) {
			logger.info(getClass().getName()+".doPost()");
			logger.info(" query: "+request.getQueryString());
		}

		// The destination root directory to report on
		String destinationRoot = request.getParameter("root");
		// Whitespace-only values count as missing, so " " gets the same 400 as no parameter at
		// all.
		if (destinationRoot == null || destinationRoot.trim().equals("")) {
			logger.error("Missing 'root' parameter");
			response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			return;
		} else {
			// Make sure it is a valid directory
			File file = new File(destinationRoot);
			if (! file.isDirectory()) {
				logger.error("Invalid 'root' parameter - not a directory");
				response.setStatus(HttpServletResponse.SC_NOT_FOUND);
				return;
			}
		}
		if (verbose) logger.info("  - have required parameters");
		
		Vector<TransactionReportLine> list = new Vector<TransactionReportLine>();
		try {
			response.setContentType("text/plain");
			PrintWriter writer = response.getWriter();
			
			writer.println("FIP version "+Fip.MAJOR_VERSION_NUMBER+"."+Fip.MINOR_VERSION_NUMBER);
			String ipaddr = request.getRemoteAddr();
			DestinationProperties props = new DestinationProperties(destinationRoot, ipaddr);
			String destinationUuid = props.getDestinationUuid();
			writer.println("Destination UUID: "+destinationUuid);
			
			// List the transaction directories in the destination root.
			File dir = new File(destinationRoot);
			// listFiles returns null if the directory cannot be listed, and the resulting
			// exception ends in the catch block as a 500. Plain files are skipped.
			for (File f : dir.listFiles()) {
				if (!f.isDirectory())
					continue;
				String dirname = f.getName();

				// Directory names are a status prefix followed by the transaction id
				for (TransactionStatus status : TransactionStatus.values()) {
					String prefix = status.getPrefix();
					if (dirname.startsWith(prefix)) {
						String txid = dirname.substring(prefix.length());
						TransactionReportLine record = new TransactionReportLine(txid, status);
						list.add(record);
					}
				}
			}
			
			// Ordering is plain string comparison of ids, so "10" sorts before "9".
			Collections.sort(list);
			
			// Include a list of transaction statuses
			writer.println("");
			writer.println("Transactions: ");
			for (TransactionReportLine record : list) {
				writer.println("   "+record.getTxId()+"  "+record.getStatus().getDescription());
			}
			
			response.setStatus(HttpServletResponse.SC_OK);
			if (verbose) logger.info("  - reply sent");
		} catch(Exception e) {
			logger.info("Error: "+e.toString());
			e.printStackTrace();
			response.setContentType("text/html");
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			PrintWriter writer = response.getWriter();
			writer.println("<h1>StatusServlet : Error</h1>");
			writer.println("<code>Exception:<br>"+e.toString()+"</code><br>");
			return;
		}
	}
	
	/**
	 * One report entry pairing a transaction id with its status. Its natural order looks only at
	 * the id, so entries with equal ids compare as equal.
	 */
	private class TransactionReportLine implements Comparable<TransactionReportLine> {
		private String txId;
		private TransactionStatus status;
		
		public TransactionReportLine(String txId, TransactionStatus status) {
			this.txId = txId;
			this.status = status;
		}
		public String getTxId() {
			return txId;
		}
		public TransactionStatus getStatus() {
			return status;
		}
		@Override
		public int compareTo(TransactionReportLine o) {
			return txId.compareTo(o.txId);
		}
	}
}
