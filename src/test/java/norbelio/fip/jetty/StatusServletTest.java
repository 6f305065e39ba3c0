/*
 * Each test starts a status server the way Fip does, on a free port, and stops it afterwards. It
 * then queries /status over HTTP, passing a temporary folder's path, URL-encoded, as the root
 * parameter.
 */
package norbelio.fip.jetty;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;

import org.eclipse.jetty.server.Server;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import norbelio.fip.Fip;

/**
 * Asks the status server, started as Fip starts it, about a destination root.
 */
public class StatusServletTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private Server server;

	@Before
	public void start() throws Exception {
		server = Fip.start(0, false);
	}

	@After
	public void stop() throws Exception {
		server.stop();
	}

	private HttpURLConnection ask(String method, File root) throws Exception {
		// A null root sends no query at all, which the server is expected to reject with 400.
		String query = root == null ? "" : "?root="+URLEncoder.encode(root.getPath(), "UTF-8");
		HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:"+server.getURI().getPort()+"/status"+query).openConnection();
		connection.setRequestMethod(method);
		return connection;
	}

	private String reply(String method, File root) throws Exception {
		HttpURLConnection connection = ask(method, root);
		assertEquals(200, connection.getResponseCode());
		return new String(connection.getInputStream().readAllBytes(), "UTF-8");
	}

	@Test
	public void reportsTransactionsSortedByIdWithOneUuid() throws Exception {
		File root = folder.getRoot();
		new File(root, "failed-300").mkdir();
		new File(root, "complete-100").mkdir();
		new File(root, "receiving-200").mkdir();
		// Only directories with a known status prefix should be listed, so other-050 and the plain
		// file complete-000 are expected to be left out of the report.
		new File(root, "other-050").mkdir();
		new File(root, "complete-000").createNewFile();
		String report = reply("GET", root);
		// The UUID is random, so it is read back from the second report line, and parsing it
		// checks that it is well formed.
		String uuid = report.split("\n")[1].substring("Destination UUID: ".length());
		UUID.fromString(uuid);
		assertEquals("FIP version 1.0\nDestination UUID: "+uuid+"\n\nTransactions: \n"
				+"   100  Complete\n   200  Being received\n   300  Failed\n", report);
		// A second request, made by POST, must give the same report, so the UUID has to stay the
		// same across requests.
		assertEquals(report, reply("POST", root));
	}

	@Test
	public void rejectsMissingRootAndPlainFile() throws Exception {
		assertEquals(400, ask("GET", null).getResponseCode());
		// A plain file given as root is expected to give 404.
		assertEquals(404, ask("GET", folder.newFile()).getResponseCode());
	}
}
