/*
 * Starts an embedded Jetty server with StatusServlet, built with the verbose flag, mapped at
 * /status, and returns it already running. main reads the port and -v from the arguments, then
 * blocks on join until the server stops.
 */
package norbelio.fip;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

import norbelio.fip.jetty.StatusServlet;

/**
 * FIP's version, and the start of the destination status server:
 * <code>Fip [port] [-v]</code> serves StatusServlet at /status.
 */
public class Fip {
	private static Logger logger = Logger.getLogger(Fip.class);
	public static final int MAJOR_VERSION_NUMBER = 1;
	public static final int MINOR_VERSION_NUMBER = 0;

	/**
	 * Port 0 lets Jetty pick a free port, so the log line reads the port back from the server URI
	 * rather than from the argument.
	 */
	public static Server start(int port, boolean verbose) throws Exception {
		ServletContextHandler context = new ServletContextHandler();
		context.addServlet(new ServletHolder(new StatusServlet(verbose)), "/status");
		Server server = new Server(port);
		server.setHandler(context);
		server.start();
		logger.info("Serving /status on port "+server.getURI().getPort());
		return server;
	}

	public static void main(String[] args) throws Exception {
		BasicConfigurator.configure();
		int port = 8080;
		boolean verbose = false;
		// Any argument other than -v is parsed as the port, so a non-numeric one throws
		// NumberFormatException and a later number overrides an earlier one.
		for (String arg : args) {
			if (arg.equals("-v"))
				verbose = true;
			else
				port = Integer.parseInt(arg);
		}
		start(port, verbose).join();
	}
}
