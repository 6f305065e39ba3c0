package norbelio.fip;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.UUID;

import org.apache.log4j.Logger;

/**
 * The properties of a destination, kept in a file in its root directory.
 * The file is written with a new random UUID when it is first needed.
 */
public class DestinationProperties {
	private static Logger logger = Logger.getLogger(DestinationProperties.class);
	public static final String FILENAME = "destination.properties";

	private Properties properties = new Properties();

	/**
	 * Loads the properties file if it exists; otherwise creates it with a fresh UUID. ipaddr
	 * appears only in the file's header comment.
	 */
	public DestinationProperties(String destinationRoot, String ipaddr) throws IOException {
		File file = new File(destinationRoot, FILENAME);
		if (file.exists()) {
			try (FileInputStream in = new FileInputStream(file)) {
				properties.load(in);
			}
		} else {
			// A UUID is made only when the file is missing, so every later instance for this root
			// reads back the same one.
			properties.setProperty("uuid", UUID.randomUUID().toString());
			try (FileOutputStream out = new FileOutputStream(file)) {
				properties.store(out, "FIP destination, first asked for by "+ipaddr);
			}
			logger.info("Created "+file);
		}
	}

	public String getDestinationUuid() {
		return properties.getProperty("uuid");
	}
}
